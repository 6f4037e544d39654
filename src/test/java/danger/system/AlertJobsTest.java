package danger.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

import danger.app.Event;
import danger.app.EventType;
import danger.audio.VolumeManager;
import danger.sleep.Sleep;
import danger.ui.Bitmap;
import danger.ui.DialogWindow;
import danger.ui.FlashAlert;
import danger.ui.MarqueeAlert;
import danger.ui.NotificationManager;
import danger.ui.Pen;
import danger.ui.WindowManager;

/**
 * Alerts on the booted system: a flash alert shows and goes by itself; system alerts wait
 * in one queue and the one of the highest priority is shown (phone, alarm, generic, missed-call
 * digest), in keyguard on the keyguard screen; marquee alerts run in the title bar and the
 * keyguard takes them over; pending icons show in the title bar while visible.
 */
public class AlertJobsTest
{
	@BeforeClass
	public static void boot()
	{
		assertTrue(TestSystem.bootActivated());
	}

	/** A system alert that stays up until it is removed. */
	static FlashAlert alert(String title)
	{
		FlashAlert a = new FlashAlert(null, title, title + " message", 1);
		a.SetDuration(0);
		return a;
	}

	static boolean showing(String title)
	{
		return TestSystem.waitFor(() -> title.equals(TestSystem.activeTitle()), 3000);
	}

	@Test
	public void flashAlertGoesByItselfAndTheQueueShowsTheHighestPriority() throws Exception
	{
		SystemJobsTest.JobsApp app = SystemJobsTest.launchApp();
		app.mEvents.clear();

		// A flash alert that interrupts the person comes up, goes after its time and says so.
		app.run(() -> FlashAlert.DisplayAlert("Flash", "Saved", null, true, 800,
				new Event(app.mRecorder, 7001)));
		assertTrue(showing("Flash"));
		assertTrue(TestSystem.waitFor(() -> drawnOverPage(), 3000));
		assertTrue(app.next(7001) != null);
		assertTrue(TestSystem.waitFor(() -> WindowManager.getActiveScreenWindow() == app.mPage
				&& WindowManager.getActiveWindow() == app.mPage, 3000));

		// Posted lowest first, each new one of a higher priority takes the screen.
		FlashAlert digest = alert("Missed");
		FlashAlert generic = alert("Generic");
		FlashAlert alarm = alert("Alarm");
		FlashAlert phone = alert("Call");
		app.run(() -> {
			NotificationManager.missedPhoneCallNotify(digest);
			return null;
		});
		assertTrue(showing("Missed"));
		app.run(() -> {
			NotificationManager.systemAlertNotify(generic);
			return null;
		});
		assertTrue(showing("Generic"));
		app.run(() -> {
			NotificationManager.systemAlarmNotify(alarm);
			return null;
		});
		assertTrue(showing("Alarm"));
		app.run(() -> {
			NotificationManager.incomingPhoneCallNotify(phone);
			return null;
		});
		assertTrue(showing("Call"));
		// The same pass hides the lower ones just after it shows the top one.
		assertTrue(TestSystem.waitFor(() -> !(generic.isVisible() || alarm.isVisible() || digest.isVisible()), 3000));

		// A lower one posted now waits; removing the top one shows the next below it.
		FlashAlert later = alert("Later");
		app.run(() -> {
			NotificationManager.systemAlertNotify(later);
			return null;
		});
		Thread.sleep(300);
		assertEquals("Call", TestSystem.activeTitle());
		NotificationManager.removeSystemAlert(phone);
		assertTrue(showing("Alarm"));
		NotificationManager.removeSystemAlert(alarm);
		assertTrue(showing("Later"));
		NotificationManager.removeSystemAlert(later);
		assertTrue(showing("Generic"));

		// In keyguard the generic alert leaves the screen for the keyguard screen's alert box.
		SysApp.enterKeyGuardMode();
		assertTrue(TestSystem.waitFor(() -> SysApp.inKeyGuardMode() && !generic.isVisible(), 3000));
		assertTrue(TestSystem.waitFor(() -> "Generic".equals(keyguardAlertTitle()), 3000));
		// Back brings up the hint over the alert box; menu while back is held wakes.
		TestSystem.send(EventType.EVENT_WIDGET_DOWN, EventType.DEVICE_BUTTON_BACK, 0, 0);
		Thread.sleep(300);
		TestSystem.send(EventType.EVENT_WIDGET_DOWN, EventType.DEVICE_BUTTON_MENU, 0, EventType.EVENT_MODIFIER_BACK_BUTTON);
		TestSystem.send(EventType.EVENT_WIDGET_UP, EventType.DEVICE_BUTTON_MENU, 0, EventType.EVENT_MODIFIER_BACK_BUTTON);
		TestSystem.send(EventType.EVENT_WIDGET_UP, EventType.DEVICE_BUTTON_BACK, 0, 0);
		assertTrue(TestSystem.waitFor(() -> !SysApp.inKeyGuardMode(), 3000));
		assertTrue(showing("Generic"));

		NotificationManager.removeSystemAlert(generic);
		assertTrue(showing("Missed"));
		NotificationManager.removeSystemAlert(digest);
		assertTrue(TestSystem.waitFor(() -> WindowManager.getActiveWindow() == app.mPage, 3000));
	}

	/** Something other than the page is drawn in the middle of the screen. */
	static boolean drawnOverPage()
	{
		return SystemJobsTest.drawn(60, 60, 180, 100);
	}

	/** The title of the alert box on the keyguard screen, or null. */
	static String keyguardAlertTitle()
	{
		try
		{
			Object sleep = field(null, Sleep.class, "sMe");
			Object screen = field(sleep, Sleep.class, "mKeyGuardScreen");
			DialogWindow box = (DialogWindow) field(screen, screen.getClass(), "mAlert");
			return box != null && box.isVisible() ? box.getTitle() : null;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	static Object field(Object o, Class<?> c, String name) throws Exception
	{
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void marqueeAlertsRunInTheTitleBarAndKeyguardTakesThemOver() throws Exception
	{
		SystemJobsTest.launchApp();
		BufferedImage before = TestSystem.screen();
		NotificationManager.marqueeAlertNotify(new MarqueeAlert("Radio reset, reconnecting", null, 20));
		NotificationManager.marqueeAlertNotify(new MarqueeAlert("Second notice", null, 20));
		// The marquee covers the right part of the title bar.
		assertTrue(TestSystem.waitFor(() -> differs(before, 100, 0, 170, 20), 3000));

		// Holding back guards the device with the marquee alerts queued.
		assertTrue(KeyguardJobsTest.holdBackToGuard());
		// The keyguard screen darkens and mutes as it shows, just after the mode is entered.
		assertTrue(TestSystem.waitFor(() -> !Hardware.isBacklightOn(), 3000));
		assertTrue(TestSystem.waitFor(() -> VolumeManager.isMuted(4), 3000));
		assertTrue(TestSystem.waitFor(NotificationManager::isMarqueeAlertDisplaying, 3000));

		KeyguardJobsTest.wakeKeys();
		assertTrue(TestSystem.waitFor(() -> !SysApp.inKeyGuardMode(), 3000));
		// The keyguard screen unmutes as it hides, just after the mode is left.
		assertTrue(TestSystem.waitFor(() -> !VolumeManager.isMuted(4), 3000));
	}

	/** True when the screen area differs from the earlier copy. */
	static boolean differs(BufferedImage before, int left, int top, int right, int bottom)
	{
		BufferedImage now = TestSystem.screen();
		for (int y = top; y < bottom; y++)
			for (int x = left; x < right; x++)
				if (now.getRGB(x, y) != before.getRGB(x, y))
					return true;
		return false;
	}

	/** A pending icon of one colour. */
	static Bitmap icon(int rgb)
	{
		Bitmap b = new Bitmap(16, 9);
		Pen p = b.createPen();
		p.setColor(rgb);
		p.fillRect(0, 0, 16, 9);
		return b;
	}

	/** True when the title bar shows a pixel near this colour. */
	static boolean barShows(int rgb)
	{
		BufferedImage screen = TestSystem.screen();
		for (int y = 0; y < 22; y++)
			for (int x = 0; x < 240; x++)
			{
				int p = screen.getRGB(x, y);
				if (Math.abs(((p >> 16) & 0xff) - ((rgb >> 16) & 0xff)) < 12
						&& Math.abs(((p >> 8) & 0xff) - ((rgb >> 8) & 0xff)) < 12
						&& Math.abs((p & 0xff) - (rgb & 0xff)) < 12)
					return true;
			}
		return false;
	}

	@Test
	public void pendingIconsShowInTheTitleBarWhileVisible() throws Exception
	{
		SystemJobsTest.JobsApp app = SystemJobsTest.launchApp();
		app.run(() -> {
			NotificationManager.registerPendingIcon("mail", icon(0xFF00FF), icon(0xFF00FF));
			NotificationManager.registerPendingIcon("voicemail", icon(0x00FFFF), icon(0x00FFFF));
			return null;
		});
		assertFalse(barShows(0xFF00FF));
		NotificationManager.setPendingIconVisible("mail", true);
		assertTrue(TestSystem.waitFor(() -> barShows(0xFF00FF), 3000));
		NotificationManager.setPendingIconVisible("voicemail", true);
		assertTrue(TestSystem.waitFor(() -> barShows(0x00FFFF), 3000));
		NotificationManager.setPendingIconVisible("mail", false);
		NotificationManager.setPendingIconVisible("voicemail", false);
		assertTrue(TestSystem.waitFor(() -> !barShows(0xFF00FF) && !barShows(0x00FFFF), 3000));
	}
}
