package danger.system;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import danger.ui.DialogWindow;
import danger.ui.Window;
import danger.ui.WindowManager;

/**
 * A build locked to other IMEIs stops at the locked-build alert (-10063) instead of booting.
 * (A build whose list holds the modem's IMEI boots: PhoneJobsTest boots that way.)
 */
public class IMEILockJobsTest
{
	@Test
	public void unlistedDeviceStopsAtTheLockedAlert()
	{
		assertFalse(TestSystem.boot("lock_to_imei_0=490154203237518", "lock_to_imei_1=356938035643809"));
		final String title = Strings.get(-9376);
		assertTrue(TestSystem.waitFor(() ->
		{
			Window w = WindowManager.getActiveWindow();
			return w instanceof DialogWindow && title.equals(((DialogWindow)w).getTitle());
		}, 5000));
		assertTrue("no system application", SysApp.sSysApp == null);
	}
}
