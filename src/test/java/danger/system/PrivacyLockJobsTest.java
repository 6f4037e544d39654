package danger.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.BeforeClass;
import org.junit.Test;

import danger.app.EventType;
import danger.ui.Window;
import danger.ui.WindowManager;

/**
 * The privacy lock on the booted system: with a passcode set, boot asks for it before
 * sign-in, a wrong code shows the wrong-passcode window (with a growing delay), unguarding asks
 * again and the master code unlocks too; and the passcode rules.
 */
public class PrivacyLockJobsTest
{
	@BeforeClass
	public static void bootWithPasscode() throws Exception
	{
		Path data = Files.createTempDirectory("device");
		System.setProperty("danger.data.dir", data.toString());
		// The privacy lock guards the application in front at boot: the launcher's chooser.
		System.setProperty("danger.bundles", new File("target/bundles").getAbsolutePath());
		FileSettings flash = new FileSettings(data);
		flash.setStringValue(Security.kDeviceCodeKey, "123");
		flash.setStringValue(Settings.kDeviceMasterCodeKey, "987");
		assertTrue(TestSystem.bootActivated());
	}

	/** True when the active window is of the class of this simple name. */
	static boolean showing(String className)
	{
		Window w = WindowManager.getActiveWindow();
		return w != null && w.getClass().getSimpleName().equals(className);
	}

	/** A wrong code: the wrong-passcode window comes up; true when its OK closes it at once. */
	static boolean wrongCodeWindowClosesAtOnce(String code) throws InterruptedException
	{
		TestSystem.type(code);
		assertTrue(TestSystem.waitFor(() -> showing("WrongPasscodeWindow"), 3000));
		TestSystem.button(EventType.DEVICE_WHEEL_BUTTON, 0);
		return TestSystem.waitFor(() -> showing("SecurityScreen"), 1000);
	}

	@Test
	public void passcodeAskedAtBootAndOnUnguardMasterCodeUnlocks() throws Exception
	{
		// Boot stops at the lock screen: no sign-in yet.
		assertTrue(TestSystem.waitFor(() -> showing("SecurityScreen"), 5000));
		assertTrue(SysApp.inKeyGuardOrPrivacyLockMode());
		assertFalse(Authentication.isServiceAuthenticationInProgress());

		assertTrue(wrongCodeWindowClosesAtOnce("456"));
		TestSystem.type("123");
		assertTrue(TestSystem.waitFor(() -> !SysApp.inKeyGuardOrPrivacyLockMode(), 3000));
		// Unlocked, boot goes on to sign-in.
		assertTrue(TestSystem.waitFor(Authentication::isServiceAuthenticationInProgress, 5000));

		// Unguarding asks again; the master code unlocks.
		SystemJobsTest.JobsApp app = SystemJobsTest.launchApp();
		assertTrue(KeyguardJobsTest.holdBackToGuard());
		KeyguardJobsTest.wakeKeys();
		assertTrue(TestSystem.waitFor(() -> showing("SecurityScreen"), 3000));
		TestSystem.type("987");
		assertTrue(TestSystem.waitFor(() -> !SysApp.inKeyGuardOrPrivacyLockMode()
				&& WindowManager.getActiveScreenWindow() == app.mPage, 3000));

		// Three wrong codes are let go at once; from the fourth the window holds its OK back.
		assertTrue(KeyguardJobsTest.holdBackToGuard());
		KeyguardJobsTest.wakeKeys();
		assertTrue(TestSystem.waitFor(() -> showing("SecurityScreen"), 3000));
		assertTrue(wrongCodeWindowClosesAtOnce("111"));
		assertTrue(wrongCodeWindowClosesAtOnce("222"));
		assertTrue(wrongCodeWindowClosesAtOnce("333"));
		assertFalse(wrongCodeWindowClosesAtOnce("444"));
		assertTrue(showing("WrongPasscodeWindow"));
	}

	@Test
	public void passcodeRules()
	{
		Security security = new Security();
		// Digits are taken until the code is 3 long; then the code is complete.
		assertFalse(security.keyEntry(9));
		assertFalse(security.keyEntry(8));
		assertTrue(security.keyEntry(7));
		assertFalse(security.keyEntry(6));
		assertEquals("987", security.getLastPassCodeEntered());
		// The master code unlocks like the passcode and is not counted as a failure.
		assertTrue(security.verifyCode());
		assertEquals(0, security.getPasscodeAttempts());

		// Delays in seconds by failed attempts: none up to 3, then 10, 30, 60, then 30 per attempt.
		int[] expected = { 0, 0, 0, 10, 30, 30, 30, 30, 30, 60, 60, 60, 60, 60, 450, 480 };
		security.clearPasscode();
		for (int attempt = 1; attempt <= expected.length; attempt++)
		{
			security.keyEntry(5);
			security.keyEntry(5);
			security.keyEntry(5);
			assertFalse(security.verifyCode());
			security.clearPasscode();
			assertEquals("attempt " + attempt, expected[attempt - 1], security.computeDelay());
		}
		security.reset();
		assertEquals(0, security.computeDelay());
		assertTrue(Security.unlockDevice("123"));
		assertFalse(Security.unlockDevice("124"));
	}
}
