package danger.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

import danger.app.Alarm;

/**
 * Registration when switched on out of range: the modem has ended its search before it is asked, so
 * its answer is the standard "+CREG: 2,0" (no cell), which the phone shows as unregistered; the
 * registration watchdog is armed at boot, and when its 20 minutes are up in automatic mode it has
 * the modem select a network again, which brings back a modem that had stopped searching.
 */
public class PhoneOutOfRangeJobsTest
{
	@BeforeClass
	public static void boot()
	{
		System.setProperty("modem.coverage", "");
		System.setProperty("modem.searchMs", "0");
		assertTrue(TestSystem.boot());
	}

	static Object field(Object o, Class<?> c, String name) throws Exception
	{
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void unregisteredAtBootAndTheWatchdogSelectsTheNetworkAgain() throws Exception
	{
		Phone phone = Hardware.getPhoneInterface();
		// 4 (unknown) until the modem's first answer.
		assertTrue(TestSystem.waitFor(() -> phone.getRegistrationStatus() != 4, 10000));
		assertEquals("unregistered, not searching", "Unregistered", phone.debugGetRegStatus());

		Alarm alarm = (Alarm)field(phone, SystemPhone.class, "mRegistrationAlarm");
		assertNotNull("watchdog made", alarm);
		Object node = field(alarm, Alarm.class, "mNode");
		assertTrue("watchdog armed", ((Boolean)field(node, node.getClass(), "active")).booleanValue());
		int left = ((Integer)field(node, node.getClass(), "wake")).intValue() - Hardware.getAbsoluteTime();
		assertTrue("fires in 20 minutes: " + left, left > 20 * 60 - 60 && left <= 20 * 60);

		// The home network comes back, but the modem doesn't search by itself.
		DesktopModem.getInstance().setCoverageWithoutSearch(new String[] { "001011" });
		alarm.resetWake(0);
		assertTrue("registered again", TestSystem.waitFor(() -> phone.getRegistrationStatus() == Phone.kRegStatusRegisteredHome, 5000));
	}
}
