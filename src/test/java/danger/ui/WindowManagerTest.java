package danger.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import danger.app.Event;
import danger.app.Listener;
import danger.system.TestSystem;

/**
 * The window manager's rules: stacking by layer and order of showing, the active window, and the
 * paint cycle (dirty area, pen clipped to it, reset of a reused pen, windows above repainting).
 * Runs on the booted headless system; the windows are made on the test thread, so they belong to
 * the system application, whose event thread is held while a test runs so that it does not paint
 * them in between.
 */
public class WindowManagerTest
{
	private CountDownLatch mRelease;
	private Window mLow;
	private Window mHigh;

	@BeforeClass
	public static void boot()
	{
		assertTrue(TestSystem.boot());
	}

	@Before
	public void holdSystemThread() throws InterruptedException
	{
		final CountDownLatch entered = new CountDownLatch(1);
		final CountDownLatch release = new CountDownLatch(1);
		mRelease = release;
		Listener blocker = new Listener()
		{
			public boolean receiveEvent(Event e)
			{
				entered.countDown();
				try
				{
					release.await(30, TimeUnit.SECONDS);
				}
				catch (InterruptedException ex)
				{
				}
				return true;
			}
		};
		blocker.sendEvent(new Event(blocker, 12345));
		assertTrue("system thread busy", entered.await(10, TimeUnit.SECONDS));

		mLow = new Window(10, 40, 110, 100);
		mHigh = new Window(60, 70, 160, 130);
		WindowManager.makeSystem(mLow);
		WindowManager.makeSystem(mHigh);
	}

	@After
	public void releaseSystemThread()
	{
		mLow.hide();
		mHigh.hide();
		mRelease.countDown();
	}

	@Test
	public void lastShownIsActiveAndHidingRevealsTheOneBelow()
	{
		mLow.show();
		mHigh.show();
		assertSame(mHigh, WindowManager.getActiveWindow());
		assertSame(mLow, mHigh.getWindowBelow());
		assertSame(mHigh, WindowManager.getFrontWindow(mHigh.getApplication()));

		// showing again raises
		mLow.show();
		assertSame(mLow, WindowManager.getActiveWindow());
		assertSame(mHigh, mLow.getWindowBelow());

		// a window of a lower layer stays below, even shown last
		Window plain = new Window(0, 30, 50, 60);
		try
		{
			plain.show();
			assertSame(mLow, WindowManager.getActiveWindow());
		}
		finally
		{
			plain.hide();
		}

		mLow.hide();
		assertSame(mHigh, WindowManager.getActiveWindow());
		assertTrue(WindowManager.isWindowActive(mHigh));
		mHigh.hide();
		assertTrue(WindowManager.getActiveWindow() != mHigh && WindowManager.getActiveWindow() != mLow);
	}

	@Test
	public void positionAndSizeApplyAtOnce()
	{
		mLow.setPosition(5, 50);
		mLow.setSize(30, 20);
		assertEquals(new Rect(5, 50, 35, 70).toString(), mLow.getFrame().toString());
	}

	@Test
	public void titleBarLiesOverTheActivePageUnderItsDialogsAndUnderAFullScreenPage()
	{
		Window title = TitleBar.getInstance().getWindow();
		ScreenWindow page = new ScreenWindow("Page");
		ScreenWindow full = new ScreenWindow(true);
		Window dialog = new Window(10, 0, 200, 150);
		try
		{
			page.show();
			dialog.show();
			assertSame(page, title.getWindowBelow());
			assertSame(title, dialog.getWindowBelow());
			// a page that covers the whole screen covers the bar too
			full.show();
			assertSame(title, full.getWindowBelow());
			full.hide();
			assertSame(page, title.getWindowBelow());
		}
		finally
		{
			dialog.hide();
			full.hide();
			page.hide();
		}
	}

	@Test
	public void penIsClippedToTheDirtyAreaInWindowCoordinates()
	{
		mLow.show();
		// the whole window is dirty after show
		Pen pen = WindowManager.startPaint(mLow, null);
		assertNotNull(pen);
		assertEquals(new Rect(10, 40, 110, 100).toString(), pen.getClipGlobal().toString());
		WindowManager.endPaint(mLow);
		// clean now
		assertNull(WindowManager.startPaint(mLow, pen));

		// two invalidations unite; the clip is in the window's coordinates
		mLow.invalidate(5, 5, 15, 12);
		mLow.invalidate(20, 8, 30, 10);
		assertEquals(new Rect(5, 5, 30, 12).toString(), WindowManager.startPaint(mLow, pen).getClip().toString());
		WindowManager.endPaint(mLow);

		// cut to the window's frame
		WindowManager.invalidate(mLow, -50, -50, 500, 500);
		assertEquals(new Rect(10, 40, 110, 100).toString(), WindowManager.startPaint(mLow, pen).getClipGlobal().toString());
		WindowManager.endPaint(mLow);

		// a hidden window does not paint
		mLow.invalidate();
		mLow.hide();
		assertNull(WindowManager.startPaint(mLow, pen));
	}

	@Test
	public void reusedPenStartsFromAClearState()
	{
		mLow.show();
		Pen pen = WindowManager.startPaint(mLow, null);
		// a paint that leaves the pen pushed, moved and narrowed
		pen.push();
		pen.offset(7, 9);
		pen.setClip(0, 0, 3, 3);
		pen.setColor(0x123456);
		WindowManager.endPaint(mLow);

		mLow.invalidate(50, 30, 90, 50);
		Pen again = WindowManager.startPaint(mLow, pen);
		assertEquals(new Rect(50, 30, 90, 50).toString(), again.getClip().toString());
		assertEquals(new Rect(60, 70, 100, 90).toString(), again.getClipGlobal().toString());
		assertTrue(again.getColor() != (0x123456 | 0xff000000));
		WindowManager.endPaint(mLow);
	}

	@Test
	public void aWindowUnderAFullScreenPagePaintsOnlyWhenUncovered()
	{
		mLow.show();
		ScreenWindow page = new ScreenWindow(true);
		WindowManager.makeSystem(page);
		page.show();
		try
		{
			// what it painted would show over the page, as an application's over the keyguard
			mLow.invalidate();
			assertNull(WindowManager.startPaint(mLow, null));
		}
		finally
		{
			page.hide();
		}
		assertEquals(new Rect(10, 40, 110, 100).toString(), WindowManager.startPaint(mLow, null).getClipGlobal().toString());
		WindowManager.endPaint(mLow);
	}

	@Test
	public void paintingBelowMakesTheWindowAboveRepaintTheOverlap()
	{
		mLow.show();
		mHigh.show();
		WindowManager.startPaint(mHigh, null);
		WindowManager.endPaint(mHigh);
		assertNull(WindowManager.startPaint(mHigh, null));

		Pen pen = WindowManager.startPaint(mLow, null);
		assertNotNull(pen);
		WindowManager.endPaint(mLow);
		// mLow (10,40)-(110,100) overlaps mHigh (60,70)-(160,130) in (60,70)-(110,100)
		Pen high = WindowManager.startPaint(mHigh, null);
		assertNotNull(high);
		assertEquals(new Rect(60, 70, 110, 100).toString(), high.getClipGlobal().toString());
		WindowManager.endPaint(mHigh);

		// both clean; hiding the upper window makes the lower one paint what it uncovered
		assertNull(WindowManager.startPaint(mLow, pen));
		assertNull(WindowManager.startPaint(mHigh, high));
		mHigh.hide();
		assertEquals(new Rect(60, 70, 110, 100).toString(), WindowManager.startPaint(mLow, pen).getClipGlobal().toString());
		WindowManager.endPaint(mLow);
	}
}
