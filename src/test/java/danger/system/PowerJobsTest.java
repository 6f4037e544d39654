package danger.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.BeforeClass;
import org.junit.Test;

import danger.SystemStrings;
import danger.app.EventType;
import danger.ui.DialogWindow;
import danger.ui.Window;
import danger.ui.WindowManager;

/**
 * Power off from the power switch on the booted system: a press asks (alert -10064), a second
 * press or the alert's button confirms, "powering off" shows, the settings reach the flash and the
 * process is asked to end; holding the switch powers off without asking.
 */
public class PowerJobsTest
{
	private static Path sData;

	@BeforeClass
	public static void boot() throws Exception
	{
		sData = Files.createTempDirectory("device");
		System.setProperty("danger.data.dir", sData.toString());
		assertTrue(TestSystem.boot());
	}

	/** True when the active window is the system alert with this title string. */
	static boolean alertShown(int titleId)
	{
		Window w = WindowManager.getActiveWindow();
		return w instanceof DialogWindow && Strings.get(titleId).equals(((DialogWindow) w).getTitle());
	}

	/** Presses and releases the power switch. */
	static void pressPowerSwitch()
	{
		TestSystem.send(EventType.EVENT_POWER_SWITCH_DOWN, 0, 0, 0);
		TestSystem.send(EventType.EVENT_POWER_SWITCH_UP, 0, 0, 0);
	}

	@Test
	public void pressAsksThenConfirmPowersOffAndHoldPowersOffAtOnce() throws Exception
	{
		// A press asks; back cancels and the system stays on.
		pressPowerSwitch();
		assertTrue(TestSystem.waitFor(() -> alertShown(SystemStrings.kRsrc_ConfirmPowerOffTitle), 3000));
		TestSystem.button(EventType.DEVICE_BUTTON_BACK, 0);
		assertTrue(TestSystem.waitFor(() -> !alertShown(SystemStrings.kRsrc_ConfirmPowerOffTitle), 3000));

		// A press asks; the alert's Power Off button confirms.
		pressPowerSwitch();
		assertTrue(TestSystem.waitFor(() -> alertShown(SystemStrings.kRsrc_ConfirmPowerOffTitle), 3000));
		TestSystem.wheel(1);
		TestSystem.button(EventType.DEVICE_WHEEL_BUTTON, 0);
		assertTrue(TestSystem.waitFor(() -> alertShown(SystemStrings.kRsrc_AboutToPowerOffDialogTitle), 3000));
		assertTrue(TestSystem.waitFor(() -> TestSystem.sExitStatus == 0, 5000));
		// The flash holds the shutdown time.
		assertTrue(new FileSettings(sData).getIntValue(Settings.kLastShutdown, -1) != -1);

		// Holding the switch for 3 s powers off without asking (the switch repeats while held).
		TestSystem.sExitStatus = -1;
		long end = System.currentTimeMillis() + 3300;
		while (System.currentTimeMillis() < end)
		{
			TestSystem.send(EventType.EVENT_POWER_SWITCH_DOWN, 0, 0, 8);
			Thread.sleep(250);
		}
		assertTrue(TestSystem.waitFor(() -> TestSystem.sExitStatus == 0, 5000));
		assertTrue(!alertShown(SystemStrings.kRsrc_ConfirmPowerOffTitle));
		TestSystem.send(EventType.EVENT_POWER_SWITCH_UP, 0, 0, 0);
	}
}
