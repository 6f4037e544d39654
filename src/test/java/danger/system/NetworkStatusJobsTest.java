package danger.system;

import static danger.system.PhoneJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.EventType;
import danger.ui.StaticText;
import danger.ui.TitleBar;
import danger.ui.WindowManager;

/**
 * The network status on the booted system: the dialog (jump + caps + N) with its basic
 * and advanced figures, and the title bar's network indicator following the radio and the
 * connection: radio off, registered, address and connection states, activity, roaming.
 */
public class NetworkStatusJobsTest
{
	@BeforeClass
	public static void boot()
	{
		assertTrue(TestSystem.bootActivated());
	}

	static Object field(Object o, String name) throws Exception
	{
		Class<?> c = o.getClass();
		while (true)
		{
			try
			{
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			}
			catch (NoSuchFieldException e)
			{
				c = c.getSuperclass();
			}
		}
	}

	static Object radioView() throws Exception
	{
		return field(TitleBar.getInstance(), "mRadioStatus");
	}

	static int view(String name) throws Exception
	{
		Object v = field(radioView(), name);
		return v instanceof Boolean ? (((Boolean) v) ? 1 : 0) : ((Integer) v).intValue();
	}

	/** True when the radio view's signal bars (filled or empty) are drawn in the title bar. */
	static boolean barsShown()
	{
		return SystemJobsTest.shows(0x305080, 170, 10, 215, 22) || SystemJobsTest.shows(0xA1B7C9, 170, 10, 215, 22);
	}

	@Test
	public void dialogShowsBasicAndAdvancedFigures() throws Exception
	{
		SystemJobsTest.launchApp();
		assertTrue(TestSystem.waitFor(() -> NetworkStatus.instance().getState() >= 4, 10000));
		TestSystem.send(EventType.EVENT_KEY_UP, 'N', 'N', EventType.EVENT_MODIFIER_JUMP_BUTTON | EventType.EVENT_MODIFIER_CAPS);
		assertTrue(TestSystem.waitFor(() -> WindowManager.getActiveWindow() instanceof NetStatDialog, 3000));
		NetStatDialog dialog = (NetStatDialog) WindowManager.getActiveWindow();
		StaticText[] labels = (StaticText[]) field(dialog, "mLabels");
		StaticText[] values = (StaticText[]) field(dialog, "mValues");
		assertEquals(Strings.getArray(SystemStrings.kRsrc_BasicStrings)[0], labels[0].getText());
		// Not signed in; the registration the modem reports.
		assertTrue(waitFor(() -> Strings.get(SystemStrings.kRsrc_NotLoggedIn).equals(values[0].getText())
				&& values[4].getText().length() > 0, 3000));
		assertTrue(TestSystem.waitFor(() -> SystemJobsTest.drawn(30, 40, 210, 130), 3000));

		// Menu + m switches to the advanced figures.
		TestSystem.send(EventType.EVENT_WIDGET_DOWN, EventType.DEVICE_BUTTON_MENU, 0, 0);
		TestSystem.send(EventType.EVENT_KEY_DOWN, 'm', 'm', EventType.EVENT_MODIFIER_MENU_BUTTON);
		TestSystem.send(EventType.EVENT_KEY_UP, 'm', 'm', EventType.EVENT_MODIFIER_MENU_BUTTON);
		TestSystem.send(EventType.EVENT_WIDGET_UP, EventType.DEVICE_BUTTON_MENU, 0, EventType.EVENT_MODIFIER_MENU_BUTTON);
		assertTrue(waitFor(() -> Strings.getArray(SystemStrings.kRsrc_AdvancedStrings)[0].equals(labels[0].getText()), 3000));

		TestSystem.button(EventType.DEVICE_BUTTON_BACK, 0);
		assertTrue(TestSystem.waitFor(() -> !(WindowManager.getActiveWindow() instanceof NetStatDialog), 3000));
	}

	@Test
	public void indicatorFollowsRadioConnectionActivityAndRoaming() throws Exception
	{
		SystemJobsTest.launchApp();
		assertTrue(waitFor(() -> view("mNetworkState") >= 4, 10000));
		assertTrue(TestSystem.waitFor(NetworkStatusJobsTest::barsShown, 3000));

		// Radio off: the radio-off icon blinks alone, no bars.
		Hardware.enableRadio(false);
		assertTrue(waitFor(() -> view("mNetworkState") == 1, 5000));
		assertTrue(TestSystem.waitFor(() -> !barsShown(), 3000));
		assertTrue(waitFor(() -> view("mNetworkStateIconIndex") == 1, 3000));
		// Radio on: registered again, the bars come back.
		Hardware.enableRadio(true);
		assertTrue(waitFor(() -> view("mNetworkState") >= 4, 10000));
		assertTrue(TestSystem.waitFor(NetworkStatusJobsTest::barsShown, 3000));

		// The data link gets an address: the indicator moves on to the address and connection states.
		assertTrue(waitFor(() -> view("mNetworkState") >= 6
				&& view("mNetworkState") == NetworkStatus.instance().getState(), 5000));

		// Network activity animates the tower, then it stands still again.
		TestSystem.send(EventType.EVENT_NETWORK_ACTIVITY, 0, 0, 0);
		assertTrue(waitFor(() -> view("mTowerIconIndex") > 0, 2000));
		assertTrue(waitFor(() -> view("mTowerIconIndex") == 0, 5000));

		// Roaming with data off blinks the roaming icon; it stops when roaming ends.
		NetworkStatus status = NetworkStatus.instance();
		Hardware.enableRadioData(false);
		try
		{
			status.sendEvent(new Event(status, NetworkStatus.kEvent_RoamingStatus, 0, 1));
			assertTrue(waitFor(() -> view("mRoamAniState") != 0, 3000));
			status.sendEvent(new Event(status, NetworkStatus.kEvent_RoamingStatus, 0, 0));
			assertTrue(waitFor(() -> view("mIsRoaming") == 0 && view("mRoamAniState") == 0, 3000));
			assertFalse(waitFor(() -> view("mRoamAniState") != 0, 3000));
		}
		finally
		{
			Hardware.enableRadioData(true);
		}
	}
}
