// Stand-in for the device's keyboard, wheel and buttons: maps desktop keys to device input events.
package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.system.Hardware;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Desktop key map (README repeats it):
 * <pre>
 * Up / Down            wheel back / forward    (-10 / -11, what -1; repeats while held)
 * Enter                wheel press              (button -2)
 * Ctrl+Enter           keyboard's return        (a keyboard key, char '\r')
 * Esc                  back button              (button -3, modifier 8 while held)
 * F1                   menu button              (button -4, modifier 16 while held)
 * F2                   jump button              (button -9, modifier 32 while held)
 * F3                   power switch             (-14 down, repeated while held; -15 up)
 * Left / Right         left / right buttons     (button -5 / -7)
 * PageUp / PageDown    page buttons             (button -11 / -12)
 * printable, Backspace keyboard keys            (-9 down, -49 repeat while held, -8 up; what = data = char)
 * Shift / Alt          caps / alt               (-13 meta what -2 / -3 on press, back on release; modifier 1 / 2)
 * </pre>
 * A button sends -11 on press and again at each repeat, -12 once when held kHoldMs, -10 on
 * release; its own modifier bit is set from its press to its release, both included. Held keys,
 * the wheel and buttons repeat after the key repeat delay (seconds) at the key repeat rate (per
 * second) that Hardware holds at the press. Each event goes into EventManager.processEvent on the
 * one host input thread (sInput), which also runs the repeats and the minute tick, and wakes the
 * sleeping device.
 */
public final class DesktopKeys extends KeyAdapter implements FocusListener
{
	/** The host input thread. */
	static final ScheduledExecutorService sInput = Executors.newSingleThreadScheduledExecutor(r ->
	{
		Thread t = new Thread(r, "HostInput");
		t.setDaemon(true);
		return t;
	});

	private static final int kHoldMs = 1000;
	private static final int kPowerRepeatMs = 500;

	/** Held keys by key code: the repeat or hold task and what to send on release. */
	private final Map<Integer, Held> mHeld = new HashMap<Integer, Held>();
	private int mModifiers;
	private int mRepeatDelayMs;
	private int mRepeatMs;

	private static final class Held
	{
		ScheduledFuture<?> task;
		Runnable release;
	}

	/**
	 * Sends one event (built now, so its time is now) into the event manager.
	 */
	static void post(int type, int what, int data, int modifiers)
	{
		try
		{
			EventManager.processEvent(new Event(null, type, what, data, modifiers));
			Hardware.wakeupFromSleep();
		}
		catch (RuntimeException e)
		{
			// the host thread must outlive a failure (e.g. input before the system is up)
			e.printStackTrace();
		}
	}

	public void keyPressed(KeyEvent e)
	{
		final int code = e.getKeyCode();
		// Ctrl+Enter is the keyboard's return; Enter alone is the wheel press
		final char ch = (code == KeyEvent.VK_ENTER && e.isControlDown()) ? '\r' : e.getKeyChar();
		sInput.execute(() -> press(code, ch));
	}

	public void keyReleased(KeyEvent e)
	{
		final int code = e.getKeyCode();
		sInput.execute(() -> release(code));
	}

	public void focusGained(FocusEvent e)
	{
	}

	public void focusLost(FocusEvent e)
	{
		// keys let go outside the window would stay held
		sInput.execute(() ->
		{
			for (Integer code : mHeld.keySet().toArray(new Integer[0]))
			{
				release(code.intValue());
			}
		});
	}

	private void press(int code, char ch)
	{
		if (mHeld.containsKey(code))
		{
			// the desktop's own auto-repeat; repeats come from the tasks below
			return;
		}
		Held h = new Held();
		mRepeatDelayMs = Hardware.getKeyRepeatDelay() * 1000;
		mRepeatMs = 1000 / Hardware.getKeyRepeatRate();
		switch ((ch == '\r') ? KeyEvent.VK_UNDEFINED : code)
		{
			case KeyEvent.VK_UP:
				h.task = repeat(EventType.EVENT_WIDGET_UP, EventType.DEVICE_WHEEL, 0, mRepeatDelayMs, mRepeatMs, true);
				break;
			case KeyEvent.VK_DOWN:
				h.task = repeat(EventType.EVENT_WIDGET_DOWN, EventType.DEVICE_WHEEL, 0, mRepeatDelayMs, mRepeatMs, true);
				break;
			case KeyEvent.VK_ENTER:
				button(h, EventType.DEVICE_WHEEL_BUTTON, EventType.EVENT_MODIFIER_NONE);
				break;
			case KeyEvent.VK_ESCAPE:
				button(h, EventType.DEVICE_BUTTON_BACK, EventType.EVENT_MODIFIER_BACK_BUTTON);
				break;
			case KeyEvent.VK_F1:
				button(h, EventType.DEVICE_BUTTON_MENU, EventType.EVENT_MODIFIER_MENU_BUTTON);
				break;
			case KeyEvent.VK_F2:
				button(h, EventType.DEVICE_BUTTON_JUMP, EventType.EVENT_MODIFIER_JUMP_BUTTON);
				break;
			case KeyEvent.VK_LEFT:
				button(h, EventType.DEVICE_ARROW_LEFT, EventType.EVENT_MODIFIER_NONE);
				break;
			case KeyEvent.VK_RIGHT:
				button(h, EventType.DEVICE_ARROW_RIGHT, EventType.EVENT_MODIFIER_NONE);
				break;
			case KeyEvent.VK_PAGE_UP:
				button(h, EventType.DEVICE_WHEEL_PAGE_UP, EventType.EVENT_MODIFIER_NONE);
				break;
			case KeyEvent.VK_PAGE_DOWN:
				button(h, EventType.DEVICE_WHEEL_PAGE_DOWN, EventType.EVENT_MODIFIER_NONE);
				break;
			case KeyEvent.VK_F3:
				h.task = repeat(EventType.EVENT_POWER_SWITCH_DOWN, 0, 0, 0, kPowerRepeatMs, false);
				h.release = () -> post(EventType.EVENT_POWER_SWITCH_UP, 0, 0, mModifiers);
				break;
			case KeyEvent.VK_SHIFT:
				meta(h, EventType.EVENT_MODIFIER_CAPS, EventType.DEVICE_META_CAPS, EventType.EVENT_MODIFIER_ALT, EventType.DEVICE_META_ALT);
				break;
			case KeyEvent.VK_ALT:
				meta(h, EventType.EVENT_MODIFIER_ALT, EventType.DEVICE_META_ALT, EventType.EVENT_MODIFIER_CAPS, EventType.DEVICE_META_CAPS);
				break;
			default:
				if (code == KeyEvent.VK_BACK_SPACE)
				{
					ch = 8;
				}
				if (ch == KeyEvent.CHAR_UNDEFINED || (ch < ' ' && ch != 8 && ch != '\r') || ch == 127)
				{
					return;
				}
				final char key = ch;
				post(EventType.EVENT_KEY_DOWN, key, key, mModifiers);
				h.task = repeat(EventType.EVENT_KEY_REPEAT, key, key, mRepeatDelayMs, mRepeatMs, false);
				h.release = () -> post(EventType.EVENT_KEY_UP, key, key, mModifiers);
				break;
		}
		mHeld.put(code, h);
	}

	private void release(int code)
	{
		Held h = mHeld.remove(code);
		if (h == null)
		{
			return;
		}
		if (h.task != null)
		{
			h.task.cancel(false);
		}
		if (h.release != null)
		{
			h.release.run();
		}
	}

	/**
	 * Press now and at each repeat, held once after kHoldMs, release later; bit is this button's
	 * modifier.
	 */
	private void button(Held h, final int what, final int bit)
	{
		mModifiers |= bit;
		final ScheduledFuture<?> repeats = repeat(EventType.EVENT_WIDGET_DOWN, what, 0, mRepeatDelayMs, mRepeatMs, true);
		h.task = sInput.schedule(() -> post(EventType.EVENT_WIDGET_HELD, what, 0, mModifiers), kHoldMs, TimeUnit.MILLISECONDS);
		h.release = () ->
		{
			repeats.cancel(false);
			post(EventType.EVENT_WIDGET_UP, what, 0, mModifiers);
			mModifiers &= ~bit;
		};
	}

	/**
	 * Caps or alt: modifier bit and meta what; the other meta stays on if still held.
	 */
	private void meta(Held h, final int bit, int what, final int otherBit, final int otherWhat)
	{
		mModifiers |= bit;
		post(EventType.EVENT_KEY_META, what, 0, mModifiers);
		h.release = () ->
		{
			mModifiers &= ~bit;
			post(EventType.EVENT_KEY_META, ((mModifiers & otherBit) != 0) ? otherWhat : EventType.DEVICE_META_NONE, 0, mModifiers);
		};
	}

	/**
	 * Sends the event now if sendNow, then again every periodMs after delayMs while held.
	 */
	private ScheduledFuture<?> repeat(final int type, final int what, final int data, int delayMs, int periodMs, boolean sendNow)
	{
		if (sendNow)
		{
			post(type, what, data, mModifiers);
		}
		return sInput.scheduleAtFixedRate(() -> post(type, what, data, mModifiers),
			(delayMs > 0) ? delayMs : 0, periodMs, TimeUnit.MILLISECONDS);
	}
}
