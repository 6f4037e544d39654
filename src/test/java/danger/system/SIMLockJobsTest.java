package danger.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import danger.SystemStrings;
import danger.app.EventType;

/**
 * A SIM that asks its PIN at power-on stops boot at the PIN prompt; a wrong PIN counts the
 * SIM's tries down and asks again; the last wrong one blocks the SIM and the PUK with a new PIN
 * unblocks it; a network-locked SIM asks for the network PIN.
 */
public class SIMLockJobsTest
{
	@BeforeClass
	public static void boot()
	{
		System.setProperty("modem.pinLocked", "true");
		System.setProperty("modem.pin", "2468");
		System.setProperty("modem.puk", "11223344");
		System.setProperty("modem.searchMs", "200");
		assertTrue(TestSystem.boot());
	}

	@Test
	public void wrongPinCountsDownThenPukUnblocksAndNetworkPinUnlocks()
	{
		DesktopModem modem = DesktopModem.getInstance();
		assertTrue("PIN prompt at boot: " + TestSystem.activeTitle(), TestSystem.shows(SystemStrings.kRsrc_EnterPINCodeLabel, 10000));

		TestSystem.type("1111#");
		assertTrue("wrong PIN asks again: " + TestSystem.activeTitle(), TestSystem.shows(SystemStrings.kRsrc_IncorrectPINCodeLabel, 5000));
		assertEquals(2, modem.getPINRetries());

		TestSystem.type("1112#");
		assertTrue(TestSystem.waitFor(() -> modem.getPINRetries() == 1, 5000));
		assertTrue(TestSystem.shows(SystemStrings.kRsrc_IncorrectPINCodeLabel, 5000));
		TestSystem.type("1113#");
		assertTrue("blocked SIM asks the PUK: " + TestSystem.activeTitle(), TestSystem.shows(SystemStrings.kRsrc_NeedsPUKLabel, 5000));
		assertEquals(0, modem.getPINRetries());

		TestSystem.type("11223344#");
		assertTrue("new PIN: " + TestSystem.activeTitle(), TestSystem.shows(SystemStrings.kRsrc_EnterNewPINLabel, 5000));
		TestSystem.type("9753");
		TestSystem.wheel(1);
		TestSystem.type("9753");
		TestSystem.wheel(1);
		TestSystem.button(EventType.DEVICE_WHEEL_BUTTON, 0);
		assertTrue("PUK accepted: " + TestSystem.activeTitle(), TestSystem.shows(SystemStrings.kRsrc_PUKAcceptedLabel, 5000));
		assertEquals(3, modem.getPINRetries());
		TestSystem.button(EventType.DEVICE_WHEEL_BUTTON, 0);

		// The network-locked SIM after a radio restart.
		System.setProperty("modem.pinLocked", "false");
		System.setProperty("modem.netLock", "13579");
		modem.reset();
		assertTrue("network PIN: " + TestSystem.activeTitle(), TestSystem.shows(-9079, 10000));
		TestSystem.type("24680#");
		assertTrue("wrong network PIN: " + TestSystem.activeTitle(), TestSystem.shows(-9146, 5000));
		TestSystem.type("13579#");
		assertTrue("reboot after the network PIN", TestSystem.waitFor(() -> TestSystem.sExitStatus == 3, 5000));
	}
}
