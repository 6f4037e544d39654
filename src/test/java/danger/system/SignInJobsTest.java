package danger.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import danger.SystemStrings;
import danger.io.NetworkObject;
import danger.io.ServiceStandIn;
import danger.io.ServiceStandInFrame;
import danger.ui.Container;
import danger.ui.PasswordTextField;
import danger.ui.ProgressWindow;
import danger.ui.StandardAlertWindow;
import danger.ui.Window;
import danger.ui.WindowManager;
import danger.util.format.StringFormat;

/**
 * The first sign-in of a new device (a fresh flash) against the service stand-in. The identity
 * check names the user, the login window asks the password without an error; a wrong one gives
 * alert -1184 and, after OK, the prompt again; the right one shows the alert that the device is
 * ready; the password and SIM are stored and the device is new no more. When the password changes
 * at the service, the device is refused and asked again, now with the error, and the progress
 * window shows its done text; the next boot's path logs in with the stored password without
 * asking (quick login).
 */
public class SignInJobsTest
{
	private static ServiceStandIn sService;

	@BeforeClass
	public static void boot() throws Exception
	{
		sService = new ServiceStandIn(0);
		TestSystem.useService(sService.getPort());
		assertTrue(TestSystem.boot());
	}

	@AfterClass
	public static void stop()
	{
		sService.close();
	}

	/** Waits until the login window is shown with the password field taking the keys. */
	static boolean loginWindowUp(long ms)
	{
		return TestSystem.waitFor(() -> {
			Window w = WindowManager.getActiveWindow();
			return w != null && w == Authentication.sMe.mLoginWindow && w.isVisible()
					&& ((Container)w).getFocusedChild() instanceof PasswordTextField;
		}, ms);
	}

	/** The text the login progress window shows now, or null without one. */
	static String progressText() throws Exception
	{
		ProgressWindow w = Authentication.sMe.mLoginProgressWindow;
		if (w == null)
			return null;
		Field f = ProgressWindow.class.getDeclaredField("mProgressText");
		f.setAccessible(true);
		return ((danger.ui.StaticText)f.get(w)).getText();
	}

	@Test
	public void newDeviceSignsInKnownDeviceIsAskedAgainAfterAChangeNextBootLogsInQuickly() throws Exception
	{
		assertTrue(Settings.isNewDevice());
		ServiceStandInFrame check = sService.awaitReceived(NetworkObject.TYPE_IDENTITY_CHECK, 0, 10000);
		assertNotNull("identity check", check);
		assertTrue("login window: " + TestSystem.activeTitle(), loginWindowUp(5000));
		assertEquals(StringFormat.fromRsrc(SystemStrings.kRsrc_FixedUserLoginMessage, "user"), ((StandardAlertWindow)Authentication.sMe.mLoginWindow).getMessage());

		TestSystem.type("wrong\n\n");
		ServiceStandInFrame login = sService.awaitReceived(NetworkObject.TYPE_SERVICE_LOGIN, 0, 5000);
		assertNotNull("login sent", login);
		assertEquals("wrong", login.getString("password"));
		assertTrue("alert -1184: " + TestSystem.activeTitle(), TestSystem.shows(SystemStrings.kRsrc_InvalidPasswordLabel, 5000));

		TestSystem.type("\n");
		assertNotNull("identity check again", sService.awaitReceived(NetworkObject.TYPE_IDENTITY_CHECK, 1, 5000));
		assertTrue("login window again: " + TestSystem.activeTitle(), loginWindowUp(5000));

		TestSystem.type("password\n\n");
		assertNotNull("second login", sService.awaitReceived(NetworkObject.TYPE_SERVICE_LOGIN, 1, 5000));
		SignInResultsTest.expectAlert(Strings.get(SystemStrings.kRsrc_UpgradeSuccessLabel), StringFormat.fromRsrc(SystemStrings.kRsrc_UpgradeSuccessMessage, Strings.get(SystemStrings.kRsrc_DeviceName)));
		// stored on the system's thread after the alert, the new-device flag removed last
		assertTrue("new no more", TestSystem.waitFor(() -> !Settings.isNewDevice(), 5000));
		assertEquals("password", Settings.getPassword());
		assertEquals(Authentication.getSIMID(), Settings.getCachedSIMID());

		// The password changes at the service and the link drops: the login after it is refused
		// (alert -1184); the device, signed in to the account now, is asked again with the error.
		sService.getAccount("user").mPassword = "secret";
		sService.drop();
		assertTrue("alert -1184 after the change: " + TestSystem.activeTitle(), TestSystem.shows(SystemStrings.kRsrc_InvalidPasswordLabel, 20000));
		TestSystem.type("\n");
		assertNotNull("identity check of a known device", sService.awaitReceived(NetworkObject.TYPE_IDENTITY_CHECK, 2, 5000));
		assertTrue("login window with the error: " + TestSystem.activeTitle(), loginWindowUp(5000));
		assertEquals(Strings.get(SystemStrings.kRsrc_InvalidPasswordMessage), ((StandardAlertWindow)Authentication.sMe.mLoginWindow).getMessage());
		TestSystem.type("secret\n\n");
		final String done = Strings.get(SystemStrings.kRsrc_LoginProgressSuccess);
		assertTrue("done text", TestSystem.waitFor(() -> {
			try
			{
				return done.equals(progressText());
			}
			catch (Exception e)
			{
				return false;
			}
		}, 5000));
		assertTrue(TestSystem.waitFor(() -> "secret".equals(Settings.getPassword()), 5000));

		// This device goes off; the next boot in the same data folder (a process of its own)
		// logs in with the stored password without an identity check or a prompt.
		danger.io.Service.shutdown(true);
		int checks = sService.getReceived(NetworkObject.TYPE_IDENTITY_CHECK).size();
		int sent = sService.getReceived(NetworkObject.TYPE_SERVICE_LOGIN).size();
		int logins = sService.getLoginCount();
		File data = TestSystem.dataFolder();
		Process next = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "-Djava.awt.headless=true", "-Dfile.encoding=UTF-8",
				"-Ddanger.data.dir=" + data, "-Ddanger.bundles=" + System.getProperty("danger.bundles"),
				"danger.system.Boot").redirectErrorStream(true).redirectOutput(new File(data, "next-boot.txt")).start();
		try
		{
			ServiceStandInFrame quick = sService.awaitReceived(NetworkObject.TYPE_SERVICE_LOGIN, sent, 20000);
			assertNotNull("quick login on the next boot", quick);
			assertEquals("secret", quick.getString("password"));
			assertTrue(TestSystem.waitFor(() -> sService.getLoginCount() == logins + 1, 5000));
			assertEquals("no identity check", checks, sService.getReceived(NetworkObject.TYPE_IDENTITY_CHECK).size());
		}
		finally
		{
			next.destroy();
			next.waitFor();
		}
	}
}
