package danger.ui;

import danger.app.Application;
import danger.app.Event;
import danger.app.EventType;
import danger.app.SystemEventIds;
import danger.system.Hardware;
import danger.util.DEBUG;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.WeakHashMap;

/**
 * Keeps the stack of windows on the one screen: which windows are visible and in which order,
 * which window gets the keys, where each window sits, and when each one has to paint.
 *
 * <p>Every <code>Window</code> and every <code>Application</code> has a <code>Shadow</code>
 * here. Visible windows are stacked in layers, from the bottom: application windows, floating
 * application windows, windows of the system application, floating ones of the system
 * application, system windows (see <code>makeSystem</code>), and menus on top (the action menu
 * opens at the top edge, over the title bar). A window that is shown goes to the top of its layer.
 * The title window lies right above the active page, so that dialogs and alerts shown over the
 * page cover it, or right below a page that is full screen (it covers the whole screen).
 *
 * <p>Painting: <code>invalidate</code> collects a window's dirty area and posts one paint event
 * (-42) to the window's application when the window was clean; the application then calls
 * <code>startPaint</code>, which hands out a pen clipped to the dirty area, and
 * <code>endPaint</code>, which presents the screen. Windows stacked above a painted area are
 * asked to paint it again, so that they stay on top. A window under a full-screen page does not
 * paint: nothing of it shows until the page goes.
 *
 * <p>All methods may be called from any thread.
 *
 * <p>You do not create a WindowManager object.
 */
public class WindowManager
{
	// Layers, lowest first; kept in Shadow.priority.
	private static final int kLayerApp = 0;
	private static final int kLayerAppFloating = 1;
	private static final int kLayerSystemApp = 2;
	private static final int kLayerSystemAppFloating = 3;
	private static final int kLayerSystem = 4;
	private static final int kLayerTitle = 5;
	private static final int kLayerMenu = 6;

	// A window whose paint event waits longer than this marks its application unresponsive.
	private static final int kUnresponsiveDelay = 10 * 1000;

	private static final Object sLock = new Object();

	// Visible windows, bottom first.
	private static final ArrayList sStack = new ArrayList();

	// Every attached window; hidden ones are held weakly, the stack holds the visible ones.
	private static final WeakHashMap sWindows = new WeakHashMap();

	// Window -> int[] {left, top, right, bottom}: the area handed out by startPaint.
	private static final IdentityHashMap sPainting = new IdentityHashMap();

	// Shadow -> Integer: system time at which its paint event was posted.
	private static final IdentityHashMap sPaintPosted = new IdentityHashMap();

	private static Application sSystemApp;
	private static Application sFrontApp;

	private static ScreenWindow sTitleWindow;
	// The title window was shown (and not hidden) by its owner.
	private static boolean sTitleWanted;
	// The active page wants the title bar (titled), or there is no page.
	private static boolean sTitleAllowed = true;
	// The page whose title, subtitle and icon the title bar shows.
	private static ScreenWindow sTitlePage;

	// A fresh pen from the screen: the state every paint starts from.
	private static Pen sResetPen;

	private WindowManager()
	{
	}

	/////////////////////////////////////
	// start-up

	/**
	 * Starts the window manager on the installed screen. Called once by
	 * <code>Screen.installScreen</code>.
	 */
	public static void boot()
	{
		synchronized (sLock)
		{
			sStack.clear();
			sPainting.clear();
			sPaintPosted.clear();
			sResetPen = null;
			sTitleAllowed = true;
			sTitlePage = null;
		}
	}

	/**
	 * Gives a new window its shadow. The window belongs to the current application and is hidden.
	 * Called by the <code>Window</code> constructor.
	 *
	 * @param w the new window
	 * @param modal whether the window is modal; this system has no puck whose moves it could keep
	 *            inside, and the fast-access buttons are handled by the event manager, so modal
	 *            and plain windows stack alike
	 */
	public static void attach(Window w, boolean modal)
	{
		Shadow s = new Shadow();
		Application app = Application.getCurrentApp();
		s.window = w;
		s.app = app;
		s.handler = app;
		synchronized (sLock)
		{
			// Until it is shown, the window below a new window is the top one: a menu (the top
			// layer) asks for it before it shows (MenuWindow.invalidateEdges).
			s.below = sStack.isEmpty() ? null : (Shadow) sStack.get(sStack.size() - 1);
			w.mShadow = s;
			sWindows.put(w, Boolean.TRUE);
		}
	}

	/**
	 * Gives a new application its shadow.
	 *
	 * @param a the new application
	 */
	public static void attach(Application a)
	{
		Shadow s = new Shadow();
		s.app = a;
		s.handler = a;
		a.setShadow(s);
	}

	/**
	 * Removes every window of an application that is being replaced or unloaded; the windows they
	 * covered paint again.
	 *
	 * @param a the application
	 */
	public static void detach(Application a)
	{
		synchronized (sLock)
		{
			Shadow as = a.getShadow();
			if (as != null)
			{
				as.flags |= Shadow.UNLOADING;
			}
			Window[] all = (Window[]) sWindows.keySet().toArray(new Window[0]);
			for (int i = 0; i < all.length; i++)
			{
				Shadow s = all[i].mShadow;
				if (s == null || s.app != a)
				{
					continue;
				}
				s.flags |= Shadow.UNLOADING;
				removeFromStack(s);
				sWindows.remove(all[i]);
				sPaintPosted.remove(s);
			}
			if (sFrontApp == a)
			{
				sFrontApp = null;
			}
			updateActive();
		}
	}

	/**
	 * Names the system application: its windows rank above the windows of other applications.
	 *
	 * @param a the system application
	 */
	public static void installSystemApp(Application a)
	{
		synchronized (sLock)
		{
			sSystemApp = a;
			Shadow[] visible = (Shadow[]) sStack.toArray(new Shadow[0]);
			for (int i = 0; i < visible.length; i++)
			{
				if (visible[i].app == a)
				{
					place(visible[i]);
				}
			}
			updateActive();
		}
	}

	/**
	 * Takes the window that holds the title bar. It becomes the 24-pixel strip at the top of the
	 * screen, right above the active page (below a full-screen one), and is never the active
	 * window. Called by <code>TitleBar.getInstance</code>, after it has shown the window.
	 *
	 * @param w the title window
	 */
	public static void installTitleWindow(ScreenWindow w)
	{
		synchronized (sLock)
		{
			Shadow s = w.mShadow;
			sTitleWindow = w;
			// Events for the title window come back through the title listener (-33971).
			s.handler = new TitleListener(null);
			sTitleWanted = (w.mState & View.STATE_VISIBLE) != 0;
			// It was made full screen and opaque; only the bar's strip stays.
			setFrame(w, 0, 0, Screen.getWidth(), TitleBar.TITLE_BAR_AND_GAP_HEIGHT);
			if ((s.flags & Shadow.VISIBLE) != 0)
			{
				place(s);
			}
			sTitlePage = null;
			sTitleAllowed = true;
			updateActive();
		}
	}

	/////////////////////////////////////
	// showing and hiding

	/**
	 * Makes a window visible and puts it on top of its layer. The active window and page follow,
	 * and so does the title bar.
	 *
	 * @param w the window
	 */
	public static void show(Window w)
	{
		synchronized (sLock)
		{
			Shadow s = w.mShadow;
			if (s == null)
			{
				return;
			}
			if (w == sTitleWindow)
			{
				sTitleWanted = true;
				if (!sTitleAllowed)
				{
					return;
				}
			}
			place(s);
			updateActive();
		}
	}

	/**
	 * Brings an application to the front: its visible windows go to the top of their layers.
	 *
	 * @param a the application
	 */
	public static void show(Application a)
	{
		synchronized (sLock)
		{
			sFrontApp = a;
			Shadow[] visible = (Shadow[]) sStack.toArray(new Shadow[0]);
			for (int i = 0; i < visible.length; i++)
			{
				if (visible[i].app == a && visible[i].window != sTitleWindow)
				{
					place(visible[i]);
				}
			}
			updateActive();
		}
	}

	/**
	 * Hides a window; the windows it covered paint again.
	 *
	 * @param w the window
	 */
	public static void hide(Window w)
	{
		synchronized (sLock)
		{
			Shadow s = w.mShadow;
			if (s == null)
			{
				return;
			}
			if (w == sTitleWindow)
			{
				sTitleWanted = false;
			}
			removeFromStack(s);
			updateActive();
		}
	}

	/**
	 * Marks a window as a system window: it stacks above application windows, whichever
	 * application is in front.
	 *
	 * @param w the window
	 */
	public static void makeSystem(Window w)
	{
		synchronized (sLock)
		{
			Shadow s = w.mShadow;
			s.flags |= Shadow.SPECIAL;
			if ((s.flags & Shadow.VISIBLE) != 0)
			{
				place(s);
				updateActive();
			}
		}
	}

	/**
	 * Records whether a window wants the title bar. While the active page does not, the title bar
	 * is hidden.
	 *
	 * @param w the window
	 * @param titled true if the title bar is shown with this window
	 */
	public static void setTitled(Window w, boolean titled)
	{
		synchronized (sLock)
		{
			Shadow s = w.mShadow;
			if (titled)
			{
				s.flags |= Shadow.TITLED;
			}
			else
			{
				s.flags &= ~Shadow.TITLED;
			}
			updateActive();
		}
	}

	/**
	 * Records whether a page covers the whole screen. The page sets its own frame.
	 *
	 * @param w the page
	 * @param fullScreen true if the page covers the whole screen
	 */
	public static void setFullScreen(ScreenWindow w, boolean fullScreen)
	{
		synchronized (sLock)
		{
			Shadow s = w.mShadow;
			if (fullScreen)
			{
				s.flags |= Shadow.FULLSCREEN;
			}
			else
			{
				s.flags &= ~Shadow.FULLSCREEN;
			}
			updateActive();
		}
	}

	/////////////////////////////////////
	// position and size

	/**
	 * Moves a window; takes effect at once.
	 *
	 * @param w the window
	 * @param left the new left edge, in screen coordinates
	 * @param top the new top edge, in screen coordinates
	 */
	public static void setPosition(Window w, int left, int top)
	{
		synchronized (sLock)
		{
			setFrame(w, left, top, w.mWidth, w.mHeight);
		}
	}

	/**
	 * Resizes a window; takes effect at once.
	 *
	 * @param w the window
	 * @param width the new width
	 * @param height the new height
	 */
	public static void setSize(Window w, int width, int height)
	{
		synchronized (sLock)
		{
			setFrame(w, w.mLeft, w.mTop, width, height);
		}
	}

	/////////////////////////////////////
	// painting

	/**
	 * Adds an area to a window's dirty area. When the window was clean, a paint event (-42) is
	 * posted to it.
	 *
	 * @param w the window
	 * @param left left edge, in screen coordinates
	 * @param top top edge, in screen coordinates
	 * @param right right edge (exclusive), in screen coordinates
	 * @param bottom bottom edge (exclusive), in screen coordinates
	 */
	public static void invalidate(Window w, int left, int top, int right, int bottom)
	{
		synchronized (sLock)
		{
			Shadow s = w.mShadow;
			if (s != null)
			{
				addDirty(s, left, top, right, bottom);
			}
		}
	}

	/**
	 * Makes every visible window paint again, e.g. after the colours changed.
	 */
	public static void invalidateEverything()
	{
		synchronized (sLock)
		{
			for (int i = 0; i < sStack.size(); i++)
			{
				addDirtyWhole((Shadow) sStack.get(i));
			}
		}
	}

	/**
	 * Begins painting a window. The pen's state is reset, its origin is the window's origin and
	 * its clip is the window's dirty area (in the window's coordinates, see
	 * <code>Pen.getClip</code>); the window is clean again.
	 *
	 * @param w the window
	 * @param cached the pen of the window's last paint, or null
	 * @return the pen to paint with, or null if there is nothing to paint (then
	 *         <code>endPaint</code> is not called)
	 */
	public static Pen startPaint(Window w, Pen cached)
	{
		int l, t, r, b;
		synchronized (sLock)
		{
			Shadow s = w.mShadow;
			if (s == null)
			{
				return null;
			}
			sPaintPosted.remove(s);
			if ((s.flags & (Shadow.VISIBLE | Shadow.DIRTY)) != (Shadow.VISIBLE | Shadow.DIRTY))
			{
				s.flags &= ~Shadow.DIRTY;
				return null;
			}
			s.flags &= ~Shadow.DIRTY;
			for (Shadow above = s.above; above != null; above = above.above)
			{
				if ((above.flags & Shadow.FULLSCREEN) != 0 && above.window != sTitleWindow)
				{
					return null;
				}
			}
			l = Math.max(s.dLeft, Math.max(w.mLeft, 0));
			t = Math.max(s.dTop, Math.max(w.mTop, 0));
			r = Math.min(s.dRight, Math.min(w.mLeft + w.mWidth, Screen.getWidth()));
			b = Math.min(s.dBottom, Math.min(w.mTop + w.mHeight, Screen.getHeight()));
			if (l >= r || t >= b || Screen.sRoot == null)
			{
				return null;
			}
			if (sResetPen == null)
			{
				sResetPen = Screen.sRoot.createPen(Screen.getWidth(), Screen.getHeight());
			}
			if (sResetPen == null)
			{
				return null;
			}
			sPainting.put(w, new int[] { l, t, r, b });
		}

		Pen pen = cached;
		if (pen == null)
		{
			pen = Screen.sRoot.createPen(Screen.getWidth(), Screen.getHeight());
		}
		else
		{
			pen.popAll();
			pen.copy(sResetPen);
		}
		pen.offset(w.mLeft + w.mOriginX - pen.getLeft(), w.mTop + w.mOriginY - pen.getTop());
		pen.setClipGlobal(l, t, r, b);
		return pen;
	}

	/**
	 * Ends painting a window and presents the screen. Windows stacked above the painted area are
	 * asked to paint it again.
	 *
	 * @param w the window
	 */
	public static void endPaint(Window w)
	{
		synchronized (sLock)
		{
			int[] area = (int[]) sPainting.remove(w);
			int index = sStack.indexOf(w.mShadow);
			if (area != null && index >= 0)
			{
				for (int i = index + 1; i < sStack.size(); i++)
				{
					addDirty((Shadow) sStack.get(i), area[0], area[1], area[2], area[3]);
				}
			}
		}
		if (Screen.sRoot != null)
		{
			Screen.sRoot.invalidate();
		}
	}

	/////////////////////////////////////
	// queries

	/**
	 * Returns the window that gets the keys: the top-most visible window (a menu, an alert, a
	 * dialog or a page), never the title window.
	 *
	 * @return the active window, or null if no window is visible
	 */
	public static Window getActiveWindow()
	{
		synchronized (sLock)
		{
			for (int i = sStack.size() - 1; i >= 0; i--)
			{
				Shadow s = (Shadow) sStack.get(i);
				if (s.window != sTitleWindow)
				{
					return s.window;
				}
			}
			return null;
		}
	}

	/**
	 * Returns the active page: the top-most visible <code>ScreenWindow</code> (dialogs and menus
	 * may be above it), never the title window.
	 *
	 * @return the active page, or null if no page is visible
	 */
	public static ScreenWindow getActiveScreenWindow()
	{
		synchronized (sLock)
		{
			return activePage();
		}
	}

	/**
	 * Returns an application's top-most visible window; UI events for its other windows are
	 * dropped.
	 *
	 * @param a the application
	 * @return the window, or null if the application shows none
	 */
	public static Window getFrontWindow(Application a)
	{
		synchronized (sLock)
		{
			for (int i = sStack.size() - 1; i >= 0; i--)
			{
				Shadow s = (Shadow) sStack.get(i);
				if (s.app == a && s.window != sTitleWindow)
				{
					return s.window;
				}
			}
			return null;
		}
	}

	/**
	 * Tells whether an application is the active one: it owns the active page, or, with no page
	 * visible, it was brought to the front last.
	 *
	 * @param a the application
	 * @return true if the application is active
	 */
	public static boolean isApplicationActive(Application a)
	{
		synchronized (sLock)
		{
			ScreenWindow page = activePage();
			if (page != null)
			{
				return page.mShadow.app == a;
			}
			return a != null && a == sFrontApp;
		}
	}

	/**
	 * @param w a page
	 * @return true if it is the active page
	 */
	public static boolean isScreenWindowActive(ScreenWindow w)
	{
		return w != null && w == getActiveScreenWindow();
	}

	/**
	 * @param w a window
	 * @return true if it is the active window
	 */
	public static boolean isWindowActive(Window w)
	{
		return w != null && w == getActiveWindow();
	}

	/////////////////////////////////////
	// responsiveness

	/**
	 * An application answered the check sent when it left a paint event waiting (-33971): it
	 * pumps events again.
	 *
	 * @param a the application
	 */
	public static void noLongerUnresponsive(Application a)
	{
		synchronized (sLock)
		{
			Shadow s = a.getShadow();
			if (s != null)
			{
				s.flags &= ~Shadow.UNRESPONSIVE;
			}
		}
	}

	/**
	 * The title window answered the check sent when it left a paint event waiting (-33971).
	 */
	public static void titleBarNoLongerUnresponsive()
	{
		synchronized (sLock)
		{
			if (sTitleWindow != null)
			{
				sTitleWindow.mShadow.flags &= ~Shadow.UNRESPONSIVE;
			}
		}
	}

	/////////////////////////////////////
	// debugging

	/**
	 * Prints the window stack, top first.
	 *
	 * @param visibleOnly true to print the visible windows only, false to print the hidden ones
	 *            too
	 */
	public static void dumpWindowInfo(boolean visibleOnly)
	{
		StringBuffer out = new StringBuffer();
		synchronized (sLock)
		{
			Window active = getActiveWindow();
			ScreenWindow page = activePage();
			out.append("WindowManager: ").append(sStack.size()).append(" visible window(s), front app ")
					.append(name(sFrontApp)).append('\n');
			for (int i = sStack.size() - 1; i >= 0; i--)
			{
				Shadow s = (Shadow) sStack.get(i);
				describe(out, s, s.window == active ? "active" : (s.window == page ? "page" : null));
			}
			if (!visibleOnly)
			{
				out.append("hidden:\n");
				Iterator it = sWindows.keySet().iterator();
				while (it.hasNext())
				{
					Window w = (Window) it.next();
					if (w.mShadow != null && (w.mShadow.flags & Shadow.VISIBLE) == 0)
					{
						describe(out, w.mShadow, null);
					}
				}
			}
		}
		DEBUG.p(out.toString());
	}

	/////////////////////////////////////
	// internals (call with sLock held)

	private static void describe(StringBuffer out, Shadow s, String mark)
	{
		Window w = s.window;
		out.append("  ").append(w.getClass().getName());
		if (w == sTitleWindow)
		{
			out.append(" [title]");
		}
		if (mark != null)
		{
			out.append(" [").append(mark).append(']');
		}
		out.append(" app=").append(name(s.app));
		out.append(" layer=").append(s.priority);
		out.append(" frame=(").append(w.mLeft).append(',').append(w.mTop).append(',')
				.append(w.mLeft + w.mWidth).append(',').append(w.mTop + w.mHeight).append(')');
		out.append(" flags=0x").append(Integer.toHexString(s.flags));
		if ((s.flags & Shadow.DIRTY) != 0)
		{
			out.append(" dirty=(").append(s.dLeft).append(',').append(s.dTop).append(',')
					.append(s.dRight).append(',').append(s.dBottom).append(')');
		}
		out.append('\n');
	}

	private static String name(Application a)
	{
		return (a == null) ? "none" : a.getClass().getName();
	}

	private static int layerOf(Shadow s)
	{
		Window w = s.window;
		if (w == sTitleWindow)
		{
			return kLayerTitle;
		}
		if (w instanceof BaseMenuWindow)
		{
			return kLayerMenu;
		}
		if ((s.flags & Shadow.SPECIAL) != 0)
		{
			return kLayerSystem;
		}
		boolean floating = w.isFloating();
		if (floating)
		{
			s.flags |= Shadow.FLOATING;
		}
		else
		{
			s.flags &= ~Shadow.FLOATING;
		}
		if (s.app != null && s.app == sSystemApp)
		{
			return floating ? kLayerSystemAppFloating : kLayerSystemApp;
		}
		return floating ? kLayerAppFloating : kLayerApp;
	}

	/**
	 * Makes a shadow visible on top of its layer; it paints unless it was there already.
	 */
	private static void place(Shadow s)
	{
		int layer = layerOf(s);
		int old = sStack.indexOf(s);
		if (old >= 0)
		{
			sStack.remove(old);
		}
		int at = sStack.size();
		while (at > 0 && ((Shadow) sStack.get(at - 1)).priority > layer)
		{
			at--;
		}
		// The title window goes right above the active page (below a full-screen one), on top of
		// its layer if there is no page.
		ScreenWindow page = (s.window == sTitleWindow) ? activePage() : null;
		if (page != null)
		{
			at = sStack.indexOf(page.mShadow) + (((page.mShadow.flags & Shadow.FULLSCREEN) != 0) ? 0 : 1);
			layer = page.mShadow.priority;
		}
		sStack.add(at, s);
		s.priority = layer;
		s.flags |= Shadow.VISIBLE;
		relink();
		if (old != at)
		{
			// Windows above it paint again over what it paints (see endPaint).
			addDirtyWhole(s);
		}
	}

	/**
	 * Takes a shadow out of the stack; the windows below it paint the area it covered.
	 */
	private static void removeFromStack(Shadow s)
	{
		s.flags &= ~Shadow.VISIBLE;
		int index = sStack.indexOf(s);
		if (index < 0)
		{
			return;
		}
		sStack.remove(index);
		s.above = null;
		s.below = null;
		relink();
		uncover(s, 0, index);
	}

	/**
	 * The stack positions from..to-1 paint what the window of <code>s</code> covers.
	 */
	private static void uncover(Shadow s, int from, int to)
	{
		Window w = s.window;
		for (int i = from; i < to; i++)
		{
			addDirty((Shadow) sStack.get(i), w.mLeft, w.mTop, w.mLeft + w.mWidth, w.mTop + w.mHeight);
		}
	}

	private static void relink()
	{
		Shadow below = null;
		for (int i = 0; i < sStack.size(); i++)
		{
			Shadow s = (Shadow) sStack.get(i);
			s.below = below;
			s.above = null;
			if (below != null)
			{
				below.above = s;
			}
			below = s;
		}
	}

	private static void setFrame(Window w, int left, int top, int width, int height)
	{
		if (w.mLeft == left && w.mTop == top && w.mWidth == width && w.mHeight == height)
		{
			return;
		}
		Shadow s = w.mShadow;
		int index = (s == null) ? -1 : sStack.indexOf(s);
		if (index >= 0)
		{
			uncover(s, 0, index);
		}
		w.mLeft = left;
		w.mTop = top;
		w.mWidth = width;
		w.mHeight = height;
		if (index >= 0)
		{
			addDirtyWhole(s);
		}
	}

	private static void addDirtyWhole(Shadow s)
	{
		Window w = s.window;
		addDirty(s, w.mLeft, w.mTop, w.mLeft + w.mWidth, w.mTop + w.mHeight);
	}

	/**
	 * Unions a screen rectangle, cut to the window and the screen, into the dirty area of a
	 * visible window. A window that was clean gets a new paint event.
	 */
	private static void addDirty(Shadow s, int left, int top, int right, int bottom)
	{
		Window w = s.window;
		if ((s.flags & Shadow.VISIBLE) == 0)
		{
			return;
		}
		left = Math.max(left, Math.max(w.mLeft, 0));
		top = Math.max(top, Math.max(w.mTop, 0));
		right = Math.min(right, Math.min(w.mLeft + w.mWidth, Screen.getWidth()));
		bottom = Math.min(bottom, Math.min(w.mTop + w.mHeight, Screen.getHeight()));
		if (left >= right || top >= bottom)
		{
			return;
		}
		if ((s.flags & Shadow.DIRTY) != 0)
		{
			s.dLeft = Math.min(s.dLeft, left);
			s.dTop = Math.min(s.dTop, top);
			s.dRight = Math.max(s.dRight, right);
			s.dBottom = Math.max(s.dBottom, bottom);
			checkResponsive(s);
			return;
		}
		s.dLeft = left;
		s.dTop = top;
		s.dRight = right;
		s.dBottom = bottom;
		s.flags |= Shadow.DIRTY;
		sPaintPosted.put(s, Integer.valueOf(Hardware.getSystemTime()));
		// Dispatchers refuse an event sent twice, so every paint gets a new one.
		new Event(w, EventType.EVENT_WINDOW_PAINT).sendToTarget();
	}

	/**
	 * A paint event that waits too long means the application is not pumping events: it is
	 * marked unresponsive and asked to confirm (-33971) through the window's handler.
	 */
	private static void checkResponsive(Shadow s)
	{
		Integer posted = (Integer) sPaintPosted.get(s);
		if (posted == null || Hardware.getSystemTime() - posted.intValue() < kUnresponsiveDelay)
		{
			return;
		}
		Shadow owner = (s.window == sTitleWindow || s.app == null) ? s : s.app.getShadow();
		if (owner == null || (owner.flags & Shadow.UNRESPONSIVE) != 0 || s.handler == null)
		{
			return;
		}
		owner.flags |= Shadow.UNRESPONSIVE;
		new Event(s.handler, SystemEventIds.APPLICATION_NO_LONGER_UNRESPONSIVE).sendToTarget();
	}

	private static ScreenWindow activePage()
	{
		for (int i = sStack.size() - 1; i >= 0; i--)
		{
			Shadow s = (Shadow) sStack.get(i);
			if (s.window instanceof ScreenWindow && s.window != sTitleWindow)
			{
				return (ScreenWindow) s.window;
			}
		}
		return null;
	}

	/**
	 * Shows or hides the title window as the active page wants, and shows the active page's
	 * title, subtitle and icon in the title bar.
	 */
	private static void updateActive()
	{
		ScreenWindow page = activePage();
		TitleBar bar = titleBar();
		boolean allowed = (page == null) || (page.mShadow.flags & Shadow.TITLED) != 0;
		if (sTitleWindow != null)
		{
			Shadow ts = sTitleWindow.mShadow;
			boolean shown = (ts.flags & Shadow.VISIBLE) != 0;
			boolean placed = (page == null) ? ts.priority == kLayerTitle
					: (((page.mShadow.flags & Shadow.FULLSCREEN) != 0) ? ts.above : ts.below) == page.mShadow;
			if (sTitleWanted && allowed && (!shown || !placed))
			{
				place(ts);
			}
			else if (!(sTitleWanted && allowed) && shown)
			{
				removeFromStack(ts);
			}
			if (allowed != sTitleAllowed && bar != null)
			{
				// Screen.getTitleBarHeight counts a hidden bar as 0.
				bar.setVisible(allowed);
			}
		}
		sTitleAllowed = allowed;

		if (page != sTitlePage && bar != null)
		{
			sTitlePage = page;
			if (page != null)
			{
				bar.setTitle(page.mTitle == null ? "" : page.mTitle, page.mTitleFont);
				bar.setSubTitle(page.mSubTitle, page.mSubTitleFont);
				bar.setIcon(page.mIcon);
			}
		}
	}

	/**
	 * The title bar, reached through the title window: <code>TitleBar.getInstance</code> would
	 * build a second bar while the first one is still being installed.
	 */
	private static TitleBar titleBar()
	{
		if (sTitleWindow == null)
		{
			return null;
		}
		for (int i = 0; ; i++)
		{
			View v = sTitleWindow.getChildAt(i);
			if (v == null)
			{
				return null;
			}
			if (v instanceof TitleBar)
			{
				return (TitleBar) v;
			}
		}
	}
}
