package danger.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;

import danger.SystemStrings;
import danger.app.EventType;
import danger.sleep.Sleep;
import danger.ui.TitleBar;
import danger.ui.Window;
import danger.ui.WindowManager;

/**
 * Phone jobs over the modem stand-in, from Boot: registration with the operator on the keyguard
 * and the signal bars in the title bar's radio view, fast polling while the network status
 * dialog is up; roaming with data roaming off; the forbidden-network-only prompt
 * and connecting to it, or the failure alert when the network is gone; the IMEI on the lock
 * screen; the call volume slider from the action menu during a call, for the phone's speaker
 * and the headset. The networks have real-style codes (5 digits, MCC digit 3 unlike MNC
 * digit 3). The build is locked to a list of IMEIs that holds the modem's, so it boots.
 */
public class PhoneJobsTest
{
	static final String kIMEI = "356938035643809";

	@BeforeClass
	public static void boot() throws Exception
	{
		// The launcher (the example app) is the page the keyguard covers.
		TestSystem.installBundle("launcher.rsrc",
			new String(Files.readAllBytes(Paths.get("examples/rsrc/launcher.txt")), StandardCharsets.UTF_8));
		System.setProperty("modem.imei", kIMEI);
		System.setProperty("modem.operators",
			"24201,Home Network,HOME;24202,Partner Network,PARTNER;24203,Barred Network,BARRED");
		System.setProperty("modem.searchMs", "300");
		assertTrue(TestSystem.bootActivated("lock_to_imei_0=490154203237518", "lock_to_imei_1=" + kIMEI));
	}

	static Phone phone()
	{
		return Hardware.getPhoneInterface();
	}

	static Object field(Object o, Class<?> c, String name) throws Exception
	{
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static Object radioView() throws Exception
	{
		return field(TitleBar.getInstance(), TitleBar.class, "mRadioStatus");
	}

	static int bars() throws Exception
	{
		return ((Integer)field(radioView(), radioView().getClass(), "mSignalStrength")).intValue();
	}

	static boolean roamingShown() throws Exception
	{
		return ((Boolean)field(radioView(), radioView().getClass(), "mIsRoaming")).booleanValue();
	}

	static Object operatorOnKeyguard() throws Exception
	{
		Object screen = field(field(null, Sleep.class, "sMe"), Sleep.class, "mKeyGuardScreen");
		return field(screen, screen.getClass(), "mOperatorAlphaName");
	}

	static boolean lockScreenUp()
	{
		Window w = WindowManager.getActiveWindow();
		return w != null && w.getClass().getSimpleName().equals("SecurityScreen");
	}

	interface Check
	{
		boolean test() throws Exception;
	}

	static boolean waitFor(Check c, long ms)
	{
		return TestSystem.waitFor(() ->
		{
			try
			{
				return c.test();
			}
			catch (Exception e)
			{
				return false;
			}
		}, ms);
	}

	static void waitHome()
	{
		assertTrue("registered at home", waitFor(() -> phone().isSIMReady() && phone().getRegistrationStatus() == Phone.kRegStatusRegisteredHome
			&& "24201".equals(phone().getOperatorNumeric()), 10000));
		// Once the SIM's records are in (after a radio reset) the phone reads the operator again on
		// its own thread, the name cleared meanwhile: let that reading end.
		synchronized (((SystemPhone)phone()).mSIMReadyEvents)
		{
		}
	}

	@Test
	public void registrationShowsOperatorOnKeyguardAndSignalBars() throws Exception
	{
		waitHome();
		assertTrue("operator name: " + phone().getOperatorAlpha(),
			waitFor(() -> "Home Network".equals(phone().getOperatorAlpha()), 5000));
		assertTrue("4 bars", waitFor(() -> bars() == 256, 5000));

		// The network status dialog (jump + caps + N) polls the signal every second.
		TestSystem.send(EventType.EVENT_KEY_UP, 'N', 'N', EventType.EVENT_MODIFIER_JUMP_BUTTON | EventType.EVENT_MODIFIER_CAPS);
		assertTrue(waitFor(() -> WindowManager.getActiveWindow() instanceof NetStatDialog, 5000));
		DesktopModem.getInstance().setSignal(13, 0);
		assertTrue("3 bars", waitFor(() -> bars() == 192, 5000));
		TestSystem.button(EventType.DEVICE_BUTTON_BACK, 0);
		assertTrue(waitFor(() -> !(WindowManager.getActiveWindow() instanceof NetStatDialog), 5000));
		DesktopModem.getInstance().setSignal(20, 0);

		SysApp.enterKeyGuardMode();
		assertTrue("keyguard shows the operator", waitFor(() -> SysApp.inKeyGuardMode()
			&& "Home Network".equals(operatorOnKeyguard()), 5000));
		TestSystem.send(EventType.EVENT_HINGE_CHANGED, EventType.WHAT_HINGE_OPENED, 0, 0);
		assertTrue(waitFor(() -> !SysApp.inKeyGuardMode(), 5000));
	}
	@Test
	public void roamingWithDataRoamingOffTurnsDataOffAndShowsRoaming() throws Exception
	{
		waitHome();
		// The service's home list names the partner network without a cell range: not home.
		Settings.setHomePLMN("MCCMNC:24201*24202");
		Settings.enableDataRoaming(false);
		DesktopModem modem = DesktopModem.getInstance();
		try
		{
			modem.setRoaming(true);
			assertTrue("roaming on the partner network", waitFor(() -> phone().getRegistrationStatus() == Phone.kRegStatusRegisteredRoam
				&& "Partner Network".equals(phone().getOperatorAlpha()), 10000));
			assertTrue("data off", waitFor(() -> !Hardware.isRadioDataEnabled(), 5000));
			assertTrue("roaming shown", waitFor(() -> roamingShown(), 5000));
			assertTrue(phone().isRoaming());

			modem.setRoaming(false);
			waitHome();
			assertTrue("data on at home", waitFor(() -> Hardware.isRadioDataEnabled(), 5000));
			assertTrue("roaming no longer shown", waitFor(() -> !roamingShown(), 5000));
		}
		finally
		{
			Settings.setHomePLMN("");
			Settings.enableDataRoaming(true);
		}
	}

	@Test
	public void forbiddenNetworkOnlyPromptsAndConnects() throws Exception
	{
		waitHome();
		DesktopModem modem = DesktopModem.getInstance();
		// The prompt comes at most once a week.
		phone().debugWipeLastFPLMNPromptTime();
		try
		{
			modem.setCoverage(new String[] { "24203" });
			assertTrue("forbidden-network prompt: " + TestSystem.activeTitle(), TestSystem.shows(SystemStrings.kRsrc_FPLMNOnlyLabel, 10000));
			// The wheel moves the focus from Cancel (the default) to Connect.
			TestSystem.wheel(1);
			TestSystem.button(EventType.DEVICE_WHEEL_BUTTON, 0);
			assertTrue("registered on the forbidden network", waitFor(() -> phone().getRegistrationStatus() == Phone.kRegStatusRegisteredRoam
				&& "24203".equals(phone().getOperatorNumeric()), 10000));
		}
		finally
		{
			modem.reset();
			waitHome();
		}
	}

	@Test
	public void forbiddenNetworkGoneBeforeConnectingShowsTheFailure() throws Exception
	{
		waitHome();
		DesktopModem modem = DesktopModem.getInstance();
		phone().debugWipeLastFPLMNPromptTime();
		try
		{
			modem.setCoverage(new String[] { "24203" });
			assertTrue("forbidden-network prompt: " + TestSystem.activeTitle(), TestSystem.shows(SystemStrings.kRsrc_FPLMNOnlyLabel, 10000));
			// The network fades while the prompt is up; Connect then fails.
			modem.setCoverageWithoutSearch(new String[0]);
			TestSystem.wheel(1);
			TestSystem.button(EventType.DEVICE_WHEEL_BUTTON, 0);
			assertTrue("failure alert", waitFor(() -> WindowManager.getActiveWindow() instanceof danger.ui.StandardAlertWindow
				&& Strings.get(SystemStrings.kRsrc_FPLMNConnectFailed).equals(((danger.ui.StandardAlertWindow)WindowManager.getActiveWindow()).getMessage()), 5000));
			TestSystem.button(EventType.DEVICE_WHEEL_BUTTON, 0);
			assertEquals(Phone.kRegStatusUnregistered, phone().getRegistrationStatus());
		}
		finally
		{
			modem.reset();
			waitHome();
		}
	}

	@Test
	public void callVolumeSliderSetsTheSpeakerAndHeadsetLevels() throws Exception
	{
		waitHome();
		DesktopModem modem = DesktopModem.getInstance();
		// After a lock screen the application in front is resumed on its own thread, and its page
		// showing again closes a menu opened before: wait until it is back in front.
		assertTrue("application in front", waitFor(() -> {
			Window w = WindowManager.getActiveWindow();
			return w != null && w.getApplication() != SysApp.sSysApp
				&& ((Integer)field(w.getApplication(), danger.app.Application.class, "mActiveState")).intValue() == 1;
		}, 5000));
		// A voice call is up: the action menu gets hang up and volume.
		TestSystem.send(EventType.EVENT_NUM_ACTIVE_VOICE_CALLS_CHANGED, 1, 0, 0);
		try
		{
			TestSystem.button(EventType.DEVICE_BUTTON_MENU, 0);
			assertTrue("action menu", waitFor(() -> WindowManager.getActiveWindow() instanceof danger.ui.MenuWindow, 5000));
			TestSystem.wheel(1);
			TestSystem.button(EventType.DEVICE_WHEEL_BUTTON, 0);
			assertTrue("volume slider: " + WindowManager.getActiveWindow(),
				waitFor(() -> WindowManager.getActiveWindow() instanceof danger.ui.PhoneVolumeSliderWindow, 5000));

			// Up two steps from 5 of 1..8 on the phone's speaker: level 7 of the modem's 0..8.
			TestSystem.wheel(-2);
			assertTrue("speaker level: " + modem.getCallVolume(), waitFor(() -> modem.getCallVolume() == 7, 5000));
			assertEquals(0, modem.getSpeaker());

			// The headset goes in: calls sound there, at the headset's own volume.
			TestSystem.send(EventType.EVENT_HEADSET_STATUS, EventType.WHAT_HEADSET_JACKED_IN, 0, 0);
			assertTrue("headset route", waitFor(() -> modem.getSpeaker() == 1 && modem.getCallVolume() == 5, 5000));
			TestSystem.wheel(3);
			assertTrue("headset level: " + modem.getCallVolume(), waitFor(() -> modem.getCallVolume() == 1, 5000));
			assertEquals(7, Settings.getIntValue("internal-volume", 0));
			assertEquals(2, Settings.getIntValue("headset-volume", 0));
			TestSystem.button(EventType.DEVICE_WHEEL_BUTTON, 0);
		}
		finally
		{
			TestSystem.send(EventType.EVENT_HEADSET_STATUS, EventType.WHAT_HEADSET_JACKED_OUT, 0, 0);
			TestSystem.send(EventType.EVENT_NUM_ACTIVE_VOICE_CALLS_CHANGED, 0, 0, 0);
		}
	}

	@Test
	public void imeiOnTheLockScreen() throws Exception
	{
		waitHome();
		Security.enableSecurity("135");
		try
		{
			SysApp.enterLockMode();
			assertTrue("lock screen", waitFor(() -> lockScreenUp(), 5000));
			TestSystem.type("*#06#");
			assertTrue("IMEI alert: " + TestSystem.activeTitle(), TestSystem.shows(SystemStrings.kRsrc_IMEI, 5000));
			assertEquals(kIMEI, ((danger.ui.StandardAlertWindow)WindowManager.getActiveWindow()).getMessage());
			TestSystem.button(EventType.DEVICE_WHEEL_BUTTON, 0);
			assertTrue(waitFor(() -> lockScreenUp(), 5000));
			TestSystem.type("135");
			assertTrue("unlocked", waitFor(() -> !SysApp.inKeyGuardOrPrivacyLockMode(), 5000));
		}
		finally
		{
			Security.disableSecurity();
		}
	}
}
