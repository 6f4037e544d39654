package danger.system;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import danger.io.ServiceStandIn;
import danger.ui.WindowManager;

/**
 * A new device (a fresh flash: the new-device flag set) boots out of network range and the
 * service cannot be reached: the activation screen stays up. When the network comes in range the identity check
 * is retried, its answer hides the screen and the login window asks the password.
 */
public class ActivationJobsTest
{
	private static int sPort;
	private static ServiceStandIn sService;

	@BeforeClass
	public static void boot() throws Exception
	{
		// a free port where nothing listens yet
		ServiceStandIn probe = new ServiceStandIn(0);
		sPort = probe.getPort();
		probe.close();
		TestSystem.useService(sPort);
		System.setProperty("modem.coverage", "");
		assertTrue(TestSystem.boot());
	}

	@AfterClass
	public static void stop()
	{
		if (sService != null)
			sService.close();
	}

	static boolean activationShown()
	{
		ActivationScreen screen = Authentication.sMe.mActivationScreen;
		return screen != null && screen.isVisible() && WindowManager.getActiveScreenWindow() == screen;
	}

	@Test
	public void activationScreenStaysUntilTheIdentityCheckAnswers() throws Exception
	{
		assertTrue("activation screen", TestSystem.waitFor(ActivationJobsTest::activationShown, 10000));
		assertTrue("no link out of range", PhoneJobsTest.waitFor(() -> ModemSettingsJobsTest.connectionError() != 0, 10000));
		assertTrue(activationShown());

		sService = new ServiceStandIn(sPort);
		DesktopModem.getInstance().setCoverage(new String[] { "001011" });
		assertNotNull("identity check", sService.awaitReceived(45, 0, 10000));
		assertTrue("screen hidden", TestSystem.waitFor(() -> Authentication.sMe.mActivationScreen == null, 5000));
		assertTrue("login window", TestSystem.waitFor(
				() -> WindowManager.getActiveWindow() == Authentication.sMe.mLoginWindow, 5000));
	}
}
