// Stand-in for the device's display driver: a BufferedImage framebuffer, shown in a desktop window when a display exists.
package danger.ui;

import danger.app.EventType;
import danger.system.Hardware;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.concurrent.TimeUnit;

/**
 * The desktop screen. Install it with {@code Screen.installScreen(new DesktopScreen())} (size from
 * the system properties danger.screen.width and danger.screen.height, default 240 x 160) or
 * {@code new DesktopScreen(w, h)}. It draws into one framebuffer (getFramebuffer returns a copy of
 * it). When a display exists (not GraphicsEnvironment.isHeadless(), so -Djava.awt.headless=true
 * forces headless) it opens a window showing the framebuffer at twice its size, and DesktopKeys
 * turns key presses in that window into device events. Either way it sends the minute tick (-17)
 * at each minute of the device's clock.
 */
public class DesktopScreen extends ScreenImpl
{
	/** The window shows each framebuffer pixel as kScale x kScale pixels. */
	private static final int kScale = 2;

	/** The framebuffer of the last screen made. */
	private static BufferedImage sFramebuffer;

	private static boolean sTickStarted;
	private static int sTickMinute = -1;

	private final BufferedImage mFramebuffer;
	private Canvas mCanvas;

	/**
	 * A screen of danger.screen.width x danger.screen.height (default 240 x 160).
	 */
	public DesktopScreen()
	{
		this(Integer.getInteger("danger.screen.width", 240).intValue(),
			Integer.getInteger("danger.screen.height", 160).intValue());
	}

	public DesktopScreen(int width, int height)
	{
		super(width, height);
		mFramebuffer = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		synchronized (DesktopPen.sLock)
		{
			java.awt.Graphics2D g = mFramebuffer.createGraphics();
			g.setColor(java.awt.Color.WHITE);
			g.fillRect(0, 0, width, height);
			g.dispose();
		}
		sFramebuffer = mFramebuffer;
		if (!GraphicsEnvironment.isHeadless())
		{
			openWindow();
		}
		startMinuteTick();
	}

	/**
	 * Returns a copy of the current framebuffer (TYPE_INT_RGB), or null before a screen is made.
	 */
	public static BufferedImage getFramebuffer()
	{
		BufferedImage fb = sFramebuffer;
		if (fb == null)
		{
			return null;
		}
		synchronized (DesktopPen.sLock)
		{
			BufferedImage copy = new BufferedImage(fb.getWidth(), fb.getHeight(), BufferedImage.TYPE_INT_RGB);
			copy.setData(fb.getData());
			return copy;
		}
	}

	/////////////////////////////////////
	// ScreenImpl

	Font createFont(String name)
	{
		// called from ScreenImpl's constructor, before this class's fields are set
		return DesktopFont.create(name);
	}

	Pen createPen(int width, int height)
	{
		return new DesktopPen(mFramebuffer, width, height, findDefaultFont());
	}

	Pen createBitmapPen(Bitmap bmp, int x, int y)
	{
		return new DesktopPen(bmp, x, y, findDefaultFont());
	}

	void invalidate()
	{
		present();
	}

	void off2On()
	{
		present();
	}

	private void present()
	{
		if (mCanvas != null)
		{
			mCanvas.repaint();
		}
	}

	/////////////////////////////////////
	// window and minute tick

	private void openWindow()
	{
		final int w = mFramebuffer.getWidth(), h = mFramebuffer.getHeight();
		Frame frame = new Frame("Handheld");
		mCanvas = new Canvas()
		{
			public void paint(Graphics g)
			{
				g.drawImage(getFramebuffer(), 0, 0, w * kScale, h * kScale, null);
			}

			public void update(Graphics g)
			{
				paint(g);
			}
		};
		mCanvas.setPreferredSize(new Dimension(w * kScale, h * kScale));
		DesktopKeys keys = new DesktopKeys();
		mCanvas.addKeyListener(keys);
		mCanvas.addFocusListener(keys);
		mCanvas.setFocusTraversalKeysEnabled(false);
		frame.add(mCanvas);
		frame.setResizable(false);
		frame.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				// closing the window is pulling the battery
				System.exit(0);
			}
		});
		frame.pack();
		frame.setVisible(true);
		mCanvas.requestFocus();
	}

	/**
	 * Sends -17 at each minute of the device's clock (Hardware.getDate, which setDate moves), on
	 * the host input thread (once per process).
	 */
	private static synchronized void startMinuteTick()
	{
		if (sTickStarted)
		{
			return;
		}
		sTickStarted = true;
		scheduleMinuteCheck();
	}

	/**
	 * The device's clock moves in whole host seconds, so it is read just after each host second.
	 */
	private static void scheduleMinuteCheck()
	{
		DesktopKeys.sInput.schedule(() ->
		{
			try
			{
				int minute = Hardware.getDate() / 60;
				if (sTickMinute >= 0 && minute != sTickMinute)
				{
					DesktopKeys.post(EventType.EVENT_MINUTE_TICK, 0, 0, 0);
				}
				sTickMinute = minute;
			}
			finally
			{
				scheduleMinuteCheck();
			}
		}, 1005L - System.currentTimeMillis() % 1000L, TimeUnit.MILLISECONDS);
	}
}
