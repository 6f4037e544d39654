package danger.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Canvas;
import java.awt.event.KeyEvent;

import org.junit.BeforeClass;
import org.junit.Test;

import danger.app.EventType;
import danger.sleep.Sleep;
import danger.ui.DesktopKeys;
import danger.ui.WindowManager;

/**
 * The keyguard on the booted system: the idle delay or holding back guards the device, the
 * keyguard screen shows the time, the owner's message and the operator, and back + menu returns to
 * the application; and the timing rules it rests on.
 */
public class KeyguardJobsTest
{
	@BeforeClass
	public static void boot()
	{
		assertTrue(TestSystem.bootActivated());
	}

	/** The window's key handling: desktop keys in, device events out. */
	private static final DesktopKeys sKeys = new DesktopKeys();
	private static final Canvas sWindow = new Canvas();

	static void key(boolean down, int code)
	{
		KeyEvent e = new KeyEvent(sWindow, down ? KeyEvent.KEY_PRESSED : KeyEvent.KEY_RELEASED,
				System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED);
		if (down)
			sKeys.keyPressed(e);
		else
			sKeys.keyReleased(e);
	}

	/** Holds back (Esc) for the given time, then lets go. */
	static void holdBack(int ms) throws InterruptedException
	{
		key(true, KeyEvent.VK_ESCAPE);
		Thread.sleep(ms);
		key(false, KeyEvent.VK_ESCAPE);
	}

	/** Holds back until the keyguard comes on (at most 5 s), then lets go; true if it came on. */
	static boolean holdBackToGuard()
	{
		key(true, KeyEvent.VK_ESCAPE);
		boolean guarded = TestSystem.waitFor(SysApp::inKeyGuardMode, 5000);
		key(false, KeyEvent.VK_ESCAPE);
		return guarded;
	}

	/** Back + menu (Esc, F1): the wake keys of the keyguard screen. */
	static void wakeKeys()
	{
		key(true, KeyEvent.VK_ESCAPE);
		key(true, KeyEvent.VK_F1);
		key(false, KeyEvent.VK_F1);
		key(false, KeyEvent.VK_ESCAPE);
	}

	/** True while the system thread sleeps in the keyguard. */
	static boolean asleep()
	{
		try
		{
			return (Boolean) AlertJobsTest.field(AlertJobsTest.field(null, Sleep.class, "sMe"), Sleep.class, "mInSleepMode");
		}
		catch (Exception e)
		{
			return false;
		}
	}

	@Test
	public void holdingBackGuardsAndBackMenuReturnsToTheApp() throws Exception
	{
		SystemJobsTest.JobsApp app = SystemJobsTest.launchApp();
		Preferences.setStringValue("UMSG", "If found call 555");
		// Registered: the operator has a name for the keyguard screen.
		assertTrue(TestSystem.waitFor(() -> Hardware.getPhoneInterface().getOperatorAlpha() != null, 10000));

		// A short press of back does not guard.
		holdBack(500);
		Thread.sleep(300);
		assertFalse(SysApp.inKeyGuardMode());

		// Held, back repeats at the key repeat delay and rate; the keyguard comes on at a repeat.
		assertTrue(holdBackToGuard());
		assertTrue(TestSystem.waitFor(() -> WindowManager.getActiveScreenWindow() != app.mPage, 3000));
		// Clock at the top right, the message in the middle, the operator at the bottom.
		assertTrue(TestSystem.waitFor(() -> SystemJobsTest.drawn(190, 0, 240, 10)
				&& SystemJobsTest.drawn(20, 89, 220, 102)
				&& SystemJobsTest.drawn(60, 146, 180, 160), 3000));
		// The keyguard screen darkens as it shows.
		assertTrue(TestSystem.waitFor(() -> !Hardware.isBacklightOn(), 3000));

		// Other keys leave the device guarded.
		TestSystem.type("x");
		TestSystem.button(EventType.DEVICE_WHEEL_BUTTON, 0);
		Thread.sleep(300);
		assertTrue(SysApp.inKeyGuardMode());

		// The system thread sleeps in the keyguard; the keys wake it.
		assertTrue(TestSystem.waitFor(KeyguardJobsTest::asleep, 15000));
		wakeKeys();
		assertTrue(TestSystem.waitFor(() -> !SysApp.inKeyGuardMode()
				&& WindowManager.getActiveScreenWindow() == app.mPage, 3000));
		// Back is an ordinary key again: a press leaves the device unguarded.
		Thread.sleep(1600);
		holdBack(100);
		Thread.sleep(300);
		assertFalse(SysApp.inKeyGuardMode());
	}

	@Test
	public void idleDelayGuardsTheDevice() throws Exception
	{
		SystemJobsTest.launchApp();
		// The shortest idle delay is two minutes: the running keyguard timer is made to run out now.
		java.lang.reflect.Field timer = SysApp.class.getDeclaredField("mKeyGuardTimer");
		timer.setAccessible(true);
		synchronized (SysApp.sSysApp)
		{
			((SystemTimer)timer.get(SysApp.sSysApp)).setTimeout(200);
			SysApp.sSysApp.notify();
		}
		assertTrue(TestSystem.waitFor(SysApp::inKeyGuardMode, 5000));
		assertTrue(TestSystem.waitFor(() -> !Hardware.isBacklightOn(), 3000));

		// A line from the radio wakes the sleeping system thread.
		assertTrue(TestSystem.waitFor(() -> Hardware.getPhoneInterface().getOperatorAlpha() != null, 10000));
		assertTrue(TestSystem.waitFor(KeyguardJobsTest::asleep, 15000));
		DesktopModem.getInstance().setCell("00D8", "1A2B");
		assertTrue(TestSystem.waitFor(() -> !asleep(), 3000));
		wakeKeys();
		assertTrue(TestSystem.waitFor(() -> !SysApp.inKeyGuardMode(), 3000));
	}

	@Test
	public void keyguardHoldAndDelayRules() throws Exception
	{
		SystemJobsTest.launchApp();
		// The hold is measured from the first press to a repeat: 1499 ms is not enough, and a
		// release starts the measurement over.
		SysApp.updateKeyGuardKeyState(false, 9000);
		assertFalse(SysApp.updateKeyGuardKeyState(true, 10000));
		assertFalse(SysApp.updateKeyGuardKeyState(true, 11499));
		SysApp.updateKeyGuardKeyState(false, 11600);
		assertFalse(SysApp.updateKeyGuardKeyState(true, 12000));
		assertFalse(SysApp.updateKeyGuardKeyState(true, 13000));
		assertTrue(SysApp.updateKeyGuardKeyState(true, 13500));
		assertTrue(TestSystem.waitFor(SysApp::inKeyGuardMode, 3000));
		SysApp.updateKeyGuardKeyState(false, 13600);
		// A person wakes the device later than the system's own keyguard pass, not within it.
		Thread.sleep(300);
		wakeKeys();
		assertTrue(TestSystem.waitFor(() -> !SysApp.inKeyGuardMode(), 3000));

		// The idle delay is kept between 2 minutes and the screen's maximum (2 hours in colour).
		int delay = SysApp.getKeyGuardDelay();
		try
		{
			SysApp.setKeyGuardDelay(30000);
			assertEquals(120000, SysApp.getKeyGuardDelay());
			SysApp.setKeyGuardDelay(24 * 60 * 60 * 1000);
			assertEquals(2 * 60 * 60 * 1000, SysApp.getKeyGuardDelay());
			SysApp.setKeyGuardDelay(600000);
			assertEquals(600000, Preferences.getIntValue("KGDL", 0));
		}
		finally
		{
			SysApp.setKeyGuardDelay(delay);
		}
	}
}
