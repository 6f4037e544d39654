package danger.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import danger.SystemStrings;
import danger.app.EventType;
import danger.ui.WindowManager;

/**
 * SIM events on the booted system: the SIM taken out or put in through the modem's settings
 * file raises the host's SIM event (-59); a removed SIM brings up the no-SIM alert, another SIM
 * put in brings up the new-SIM flash alert and the device restarts once it is gone.
 */
public class SIMEventJobsTest
{
	@BeforeClass
	public static void boot() throws Exception
	{
		TestSystem.writeModemSettings("modem.simPresent=true\n");
		assertTrue(TestSystem.bootActivated());
	}

	@Test
	public void removedSIMAlertsAndNewSIMFlashesThenRestarts() throws Exception
	{
		SystemJobsTest.JobsApp app = SystemJobsTest.launchApp();
		assertTrue(TestSystem.waitFor(() -> NetworkStatus.instance().getState() >= 4, 10000));
		// Booted: the boot's own SIM check is done and sign-in is under way.
		assertTrue(TestSystem.waitFor(Authentication::isServiceAuthenticationInProgress, 5000));

		// Taken out: the device says there is no SIM; its button closes the alert.
		TestSystem.writeModemSettings("modem.simPresent=false\n");
		assertTrue("no-SIM alert: " + TestSystem.activeTitle(), TestSystem.shows(SystemStrings.kRsrc_MissingSIMLabel, 10000));
		TestSystem.button(EventType.DEVICE_WHEEL_BUTTON, 0);
		assertTrue(TestSystem.waitFor(() -> WindowManager.getActiveWindow() == app.mPage, 3000));
		assertEquals(-1, TestSystem.sExitStatus);

		// Another one put in: after the presence check the new-SIM alert shows for 3 s, then the
		// restart.
		TestSystem.writeModemSettings("modem.simPresent=true\nmodem.imsi=001019876543210\n");
		assertTrue("new-SIM alert: " + TestSystem.activeTitle(), TestSystem.shows(SystemStrings.kRsrc_NewSIMDetectedLabel, 10000));
		assertEquals(-1, TestSystem.sExitStatus);
		assertTrue(TestSystem.waitFor(() -> TestSystem.sExitStatus == 3, 5000));
		assertTrue(!Strings.get(SystemStrings.kRsrc_NewSIMDetectedLabel).equals(TestSystem.activeTitle()));
	}
}
