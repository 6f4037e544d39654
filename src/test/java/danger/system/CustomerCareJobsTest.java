package danger.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import danger.SystemStrings;
import danger.io.ServiceStandIn;

/**
 * Customer-care commands pushed by the service to a signed-in device: remote lock with a
 * passcode (keyguard with the privacy lock), unlock, master code, clear sign-in data and clear
 * settings (each with its alert), restart.
 */
public class CustomerCareJobsTest
{
	private static ServiceStandIn sService;

	@BeforeClass
	public static void bootAndSignIn() throws Exception
	{
		sService = new ServiceStandIn(0);
		TestSystem.useService(sService.getPort());
		assertTrue(TestSystem.boot());
		ServiceJobsTest.signIn(sService);
	}

	@AfterClass
	public static void stop()
	{
		sService.close();
	}

	@Test
	public void lockUnlockMasterCodeClearAndRestart()
	{
		// an application in front, as a person uses the device
		SystemJobsTest.launchApp();
		assertEquals(1, sService.pushCustomerCare(CustomerCareTools.kCmd_LockDevice, 135));
		assertTrue("locked", TestSystem.waitFor(() -> "135".equals(Settings.getDevicePassCode())
				&& SysApp.inKeyGuardOrPrivacyLockMode(), 5000));

		// Pushed while the system thread sleeps in the keyguard, the command wakes it.
		assertTrue("asleep", TestSystem.waitFor(KeyguardJobsTest::asleep, 15000));
		assertEquals(1, sService.pushCustomerCare(CustomerCareTools.kCmd_UnlockDevice, 0));
		assertTrue("unlocked", TestSystem.waitFor(() -> !Security.isSecurityEnabled(), 5000));

		assertEquals(1, sService.pushCustomerCare(CustomerCareTools.kCmd_MasterSecurityCode, 357));
		assertTrue("master code", TestSystem.waitFor(() -> "357".equals(Settings.getDeviceMasterCode()), 5000));

		assertEquals("password", Settings.getPassword());
		assertEquals(1, sService.pushCustomerCare(CustomerCareTools.kCmd_ClearFlashAuthData, 0));
		assertTrue("sign-in data cleared", TestSystem.waitFor(() -> Settings.getPassword() == null, 5000));
		assertTrue("alert -1169", TestSystem.shows(SystemStrings.kRsrc_ClearAuthSettingsLabel, 5000));

		assertEquals(1, sService.pushCustomerCare(CustomerCareTools.kCmd_ClearUserFlashData, 0));
		assertTrue("settings cleared", TestSystem.waitFor(() -> Settings.getDeviceMasterCode() == null, 5000));
		assertEquals(-1, Settings.getIntValue(Settings.kServicePort, -1));
		assertTrue("alert -1133", TestSystem.shows(SystemStrings.kRsrc_ClearFlashSettingsLabel, 5000));

		assertEquals(1, sService.pushCustomerCare(CustomerCareTools.kCmd_RestartDevice, 0));
		assertTrue("restart", TestSystem.waitFor(() -> TestSystem.sExitStatus == 3, 5000));
	}
}
