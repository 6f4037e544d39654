package danger.ui;

import danger.app.Application;
import danger.app.Event;
import danger.app.Listener;
import danger.internal.Date;
import danger.system.SystemTimer;
import danger.util.VectorUtils;
import danger.util.format.DateFormat;
import danger.util.format.StringFormat;

import java.util.Stack;
import java.util.Vector;

/**
 * A <code>Window</code> object is a top-level <code>View</code> that may serve as the
 * foundational layer for your application. A <code>Window</code> can represent a GUI screen
 * for your application, fill a portion of the screen, or float above the screen. Two types of
 * common <code>Window</code>s &mdash; <code>Page</code> and <code>Dialog</code> &mdash; are provided
 * by subclasses. (Most new applications only make use of the <code>Page</code> and
 * <code>Dialog</code> classes.)
 *
 * @see danger.ui.Dialog
 * @see danger.ui.Page
 * @see danger.ui.WindowManager
 */
public class Window extends Container
{
	private static final int kAnimSteps = 4;

	/**
	 * mState is shared, and this class also uses bits 1 and 0x20 directly, so new flags must avoid
	 * those values.
	 */
	protected static final int STATE_FULLSCREEN = 0x0040;
	protected static final int STATE_FLOATING = 0x0080;
	protected static final int STATE_DROP_ORPHANED_EVENTS = 0x0100;
	protected static final int STATE_AUTO_HIDE_IF_IDLE = 0x0200;

	// Windows automatically hide if idle for this amount of time
	private static final int kAutoDismissInterval	= 60 * 1000 / 4;	// 15 Seconds

	Shadow mShadow;
	Pen mCachedPen;
	private SystemTimer mIdleAutoHideTimer;

    // A sparse-array that is needed to map "id" to a particular child View.
    // This array can become large if an id of like Control.ID_MAX_VALUE is
	// sent to setMaxChildID(). Other NULL entries are allowed in this array,
	// this storage method exists so a speedy lookup is possible.
	int[] mIDMap;
	
	// A vector that contains the View, which can be quickly retrieved by a
	// call to getDescendantWithID(). This vector is heavily managed to provide
	// the best storage of Views to be retrieved quickly.
	Vector mChildrenWithID;
	
	// A vector that points to empty "slots" in mChildrenWithID. A push will 
	// cause one of these free slots to get associated with a View to allow
	// it to be accessed quickly.
	Stack mEmptyChildrenWithID;

	/**
	 * Adds a set of <code>View</code>s to this <code>Window</code> and associates them
	 * with an <code>EventListener</code>. The <code>ResourceFile</code> must be a
	 * <code>DialogResourceFile</code>.
	 * @param resId Resource id of the <code>ResourceFile</code>.
	 */
	public void addFromDialogResource(int resId)
	{
		addFromDialogResource(resId, null);
	}

	/**
	 * Adds a set of <code>View</code>s to this <code>Window</code> and associates them
	 * with an <code>EventListener</code>. The <code>ResourceFile</code> must be a
	 * <code>DialogResourceFile</code>.
	 * @param resId Resource id of the <code>ResourceFile</code>.
	 * @param handler Listener to associate with the <code>View</code>s.
	 */
	public void addFromDialogResource(int resId, Listener handler)
	{
		getApplication().getResources().addToWindowFromDialogResource(this, resId, handler);
	}

	/*
	 * Position methods.
	 */

	/**
	 * Sets the screen coordinate (pixels) where the upper left corner of the <code>Window</code> is positioned.
	 * Equivalent to the <code>setLeft() / setTop()</code> pair.
	 * @param left The x-coordinate in pixels.
	 * @param top The y-coordinate in pixels.
	 */
	public void setPosition(int left, int top)
	{
		WindowManager.setPosition(this, left, top);
	}

	/**
	 * Adjusts the size of the <code>Window</code>.
	 * Equivalent to the <code>setWidth() / setHeight()</code> pair.
	 * @param width The width in pixels.
	 * @param height The height in pixels.
	 */
	public void setSize(int width, int height)
	{
		WindowManager.setSize(this, width, height);
	}

	/**
	 * Shows a <code>Window</code> on screen. The window is moved to the front and
	 * made visible immediately. Request events are queued up.
	 * Call this method to show a window which was
	 * hidden with <code>hide()</code>.
	 * @see #hide()
	 */
	public void show()
	{
		// Clearing the timer restarts the idle countdown on the next pulse, so a window shown
		// again gets a full interval before auto-hiding.
		mIdleAutoHideTimer = null;
		
		if (!isVisible()) {
			// Bit 1 and the menu hiding apply only on the change from hidden to visible. Showing
			// an already visible window only goes through WindowManager.show.
			mState |= 1;
			// When the window first appears, any active menu is hidden outright, not only an
			// orphaned one.
			hideActiveMenu(false);
		}
		
		WindowManager.show(this);
	}

	/**
	 * Removes a <code>Window</code> from the screen. The window is no longer active.
	 * For the <code>Page</code> class, user interface events continue to be queued up,
	 * except for puck events.
	 * Call this method to remove a window from the screen without
	 * it being destroyed.
	 * For dialogs, this also causes the <code>Dialog</code> to properly hide itself and
	 * remove events that were pending in its queue. You can show it again
	 * by calling <code>show()</code>.
	 */
	public void hide()
	{
		// The bit is cleared before WindowManager.hide, and the orphaned-menu check runs only
		// after WindowManager.hide has been called.
		mState &= ~1;
		WindowManager.hide(this);
		hideActiveMenu(true);
	}

	protected void hideActiveMenu(boolean onlyIfOrphanedMenu)
	{
		// true hides the active menu only through hideActiveMenuIfOrphaned; false hides it
		// unconditionally.
		if (onlyIfOrphanedMenu) {
			getApplication().hideActiveMenuIfOrphaned();
		} else {
			getApplication().hideActiveMenu();
		}
	}

	/*
	 * Event handling methods.
	 */

	// Handles the onPaint event for this window.
	//
	protected final void onWindowPaint()
	{
		// The pen from the previous paint is handed back for reuse. A null return means there is
		// nothing to paint, and endPaint is then not called.
		Pen pen = WindowManager.startPaint(this, mCachedPen);
		if (pen != null) {
			mCachedPen = pen;
			// Any Throwable from paint is logged and swallowed so that endPaint still runs and the
			// error does not leave the paint event.
			try {
				paint(pen);
				
				// When bit 0x20 of mState is set, an outline in colour 0xff00 is drawn over the
				// window's full bounds after the normal paint.
				if ((mState & 0x20) != 0) {
					pen.setColor(0xff00);
					pen.drawRect(0, 0, mWidth, mHeight);
				}
			} catch (Throwable th) {
				System.err.println("Window exception: " + th);
				th.printStackTrace();
			}
			WindowManager.endPaint(this);
		}
	}
	
	// Handles the onPeriodicPulse event for this window.
	//
	protected final void onPeriodicPulse()
	{
		doAutoHide();
	}
	
	// Tests to see if the supplied Event should be dropped instead of being
	// delivered to this window.
	//
	protected final boolean shouldDropEvent(Event event)
	{
		if (event.isUIEvent()) {
			// Any UI event restarts the idle countdown, even one that is then dropped. Auto-hide
			// therefore measures time since the last UI event that reached this check.
			mIdleAutoHideTimer = null;
			
			// This window is not the frontmost window, so it cannot accept UI events.
			// All of the events that are dropped from this window fall into a few
			// categories: Pages which belong to applications other than the current one;
			// Dialog boxes that belong to applications which have been "frozen";
			// frontmost dialogs which have not been serviced for several minutes.
			//
			if (WindowManager.getFrontWindow(mShadow.app) != this && (mState & STATE_DROP_ORPHANED_EVENTS) != 0)
				return true;
		}
		
		return false;
	}


	/*
	 * Listener methods.
	 */

	/**
	 * Message passing callback is a way to communicate between windows in an application.
	 * @param what The meaning of the message, defined by the application.
	 * @param obj1 An integer argument, defined by the application.
	 * @param obj2 An object argument, defined by the application.
	 */
	public void receiveMessage(int what, int obj1, Object obj2)
	{}

	/**
	 * This falls under the category of a default menu operation. Your <code>Window</code>
	 * class is not required to implement this method. If it is implemented, the method is
	 * called whenever the <code>ActionMenu</code> is displayed and the user is about to
	 * interact with it. You can implement this method to show/hide/enable/disable menu items.
	 * If you made this method public, the application could call it itself when your menu
	 * changed due to user action.
	 */
	public void adjustActionMenuState()
	{}

	/**
	 * This falls under the category of a default menu operation. Your <code>Window</code>
	 * class is not required to implement this method. If it is implemented, the method
	 * returns the current visibility state of the <code>ActionMenu</code>. If the
	 * <code>ActionMenu</code> is not attached to your <code>Window</code>, then no menu
	 * item enable/disable/show/hide editing actions should be performed on it.
	 */
	public boolean isActionMenuVisible()
	{
		return false;
	}

	/**
	 * Centers the <code>Window</code> on the screen.
	 */
	public void centerOnScreen()
	{
		centerHorizontal();
		centerVertical();
	}

	/**
	 * Moves the <code>Window</code> along the x-axis only so it is centered horizontally on the screen.
	 * The y-axis/top position is not changed.
	 */
	public void centerHorizontal()
	{
		// Each half is truncated separately: screen 240 and width 101 give 120 - 50 = 70.
		int left = Screen.getWidth() / 2 - getWidth() / 2;

		setLeft(left);
	}

	/**
	 * Moves the <code>Window</code> along the y-axis only so it is centered vertically on the screen.
	 * The x-axis/left position is not changed.
	 */
	public void centerVertical()
    {
		int vertOffset = getHeight();

		// Here there is one division after subtracting: screen 240 and height 101 give 139 / 2 =
		// 69. Rounding can therefore differ by a pixel from centerHorizontal.
		setTop((Screen.getHeight() - vertOffset) / 2);
	}

	/**
	 * Centers the <code>Window</code> under the <code>TitleBar</code>. Essentially, this method
	 * centers the <code>Window</code> on the Screen minus the height of the <code>TitleBar</code>.
	 */
	public void centerUnderTitleBar()
	{
		int titleY = TitleBar.getInstance().getHeight();
		// Centres within the area below the title bar: title 20, screen 240 and height 100 give 20
		// + (110 - 50) = 80.
		int top = titleY + ((Screen.getHeight() - titleY) / 2 - getHeight() / 2);

		setTop(top);
		// Only the left edge changes here, so the top just set is kept.
		centerHorizontal();
	}

	/**
	 * Returns the <code>Application</code> that owns this
	 * <code>Window</code>. Used for cross-application requests such as
	 * storing preferences.
	 * @return Application Returns the <code>Application</code> that owns this
	 * <code>Window</code>.
	 */
	public Application getApplication()
	{
		return mShadow.app;
	}

	/**
	 * Returns the <code>Listener</code> associated with this <code>Window</code>.
	 * @return The <code>Listener</code> associated with this <code>Window</code>.
	 */
	public final Listener getListener()
	{
		return mShadow.handler;
	}

	/*
	 * Sets/gets floating state.
	 */

	/**
	 * Sets the floating state of the <code>Window</code>. You must do this
	 * after instantiating but before positioning and showing it.
	 * To have a <code>Window</code> always be on top of other windows,
	 * supply <code>true</code>, otherwise <code>false</code>.
	 * @param floating Set to <code>true</code> if the <code>Window</code>
	 * can float on top of other windows; otherwise, set to <code>false</code>.
	 */
	public void setFloating(boolean floating)
	{
		if (floating) {
			mState |= STATE_FLOATING;
		} else {
			mState &= ~STATE_FLOATING;
		}
		
		// If the window is now floating, and it is already visible, then its
		// z-order must be fixed.
		//
		if (floating && isVisible()) WindowManager.show(this);
	}

	/**
	 * Gets the floating state of the <code>Window</code>.
	 * Returns <code>true</code> if the <code>Window</code> can float
	 * above other windows, otherwise <code>false</code>.
	 * @return Returns <code>true</code> if the <code>Window</code> can float
	 * above other windows, otherwise <code>false</code>.
	 */
	public boolean isFloating()
	{
		return((mState & STATE_FLOATING) != 0L) ? true : false;
	}

	/**
	 * Reports whether the <code>Window</code> completely covers the Screen (except
	 * for the PuckArea). This value is static for a given class.
	 * @return Whether the <code>Window</code> completely covers the Screen.
	 */
	public boolean isFullScreen()
	{
		return ((mState & STATE_FULLSCREEN) != 0L) ? true : false;
	}

	/**
	 * Draws or hides the <code>TitleBar</code>.
	 * @param drawn Set to <code>true</code> if you want to draw an application name in the <code>TitleBar</code>, which makes it visible;
	 * <code>false</code> to make the <code>TitleBar</code> disappear.
	 */
	public void setTitled(boolean drawn)
	{
		WindowManager.setTitled(this, drawn);
	}

	/**
	 * Get the <code>Window</code> of the next-lower layer in the stack of
	 * windows.
	 * @return The <code>Window</code> of the next-lower layer in the stack of windows,
	 * or <code>null</code> if there is none.
	 */
	public Window getWindowBelow()
	{
		// Tolerates a null mShadow, unlike getApplication and getListener, which require it to be
		// set.
		return ((mShadow) != null && (mShadow.below) != null) ? mShadow.below.window : null;
	}

	/**
	 * Provides some "intelligence" to queue up puck events and have the chooser
	 * disappear while this <code>Window</code> is showing. Very few subclasses of <code>Window</code>
	 * should return <code>true</code> for this method.
	 * @return <code>true</code> if this <code>Window</code> could block user access to the
	 * drop-down chooser.
	 */
	public boolean blocksChooser()
	{
		return false;
	}

	/**
	 * Decides whether events that are queued up for this <code>Window</code> should be dropped
	 * when the <code>Window</code> is not active. Setting this to <code>false</code> is potentially
	 * dangerous to the correct operation of your program.
	 * @param drop Specify <code>true</code> to drop events when they can no longer be delivered to
	 * the <code>Window</code>; to enqueue events, set to <code>false</code>.
	 */
	public void dropOrphanedEvents(boolean drop)
	{
		if (drop) {
			mState |= STATE_DROP_ORPHANED_EVENTS;
		} else {
			mState &= ~STATE_DROP_ORPHANED_EVENTS;
		}
	}

	/**
	 * Reports whether your application is considered frozen or unresponsive by
	 * the system. Applications can be frozen by a variety of things, including
	 * hitting a breakpoint, a panic, or a trace/debugger operation. If your
	 * application can change external state such as by deleting a file, editing a
	 * database record, or permanently dismissing a <code>Window</code>, then you can
	 * check the status of this method prior to doing so.
	 * @return Whether your application is considered frozen or unresponsive by the system, which generally
	 * means the particular <code>Window</code> will never become active. It is in this state
	 * that all puck events are dispatched directly to the application.
	 */
	public boolean isUnresponsive()
	{
		// Reads bit 0x40 of the owning application's shadow flags. Needs mShadow and its app to be
		// non-null.
		return (mShadow.app.getShadow().flags & 0x40) != 0L;
	}

	/**
	 * Instructs the <code>Window</code> to automatically hide itself if
	 * 15 seconds of nothing happening occurs. The <code>Window</code> hides itself the
	 * next time a periodic pulse is sent to the application. If the <code>Puck</code>
	 * is dragged, the counter is reset so that the <code>Window</code>
	 * does not entirely disappear as soon as the <code>Puck</code>
	 * is released.
	 * @param autoHide If <code>true</code>, the <code>Window</code> automatically
	 * hides itself.
	 */
	public void autoHideIfIdle(boolean autoHide)
	{
		if (autoHide) {
			mState |= STATE_AUTO_HIDE_IF_IDLE;
		} else {
			mState &= ~STATE_AUTO_HIDE_IF_IDLE;
		}
	}

	/**
	 * Reports whether the <code>Window</code> should automatically hide itself if there is nothing
	 * happening on the screen for a certain period of time.
	 * @return <code>true</code> if the <code>Window</code> should automatically hide itself if
	 * nothing is happening on the screen; otherwise, <code>false</code>.
	 */
	public boolean autoHideIfIdle()
	{
		return ((mState & STATE_AUTO_HIDE_IF_IDLE) != 0L) ? true : false;
	}

	// Checks the current time to see if this Window wants to auto hide itself
	// or not.
	private final void doAutoHide()
	{
		if (autoHideIfIdle() == false)
			return;
		
		if (mIdleAutoHideTimer == null) {
			// The first pulse after a reset only starts the 15,000 ms timer. The window hides on
			// the first pulse after the timer expires, so the real delay is the interval plus up
			// to one pulse period.
			mIdleAutoHideTimer = new SystemTimer(kAutoDismissInterval);
		} else if (mIdleAutoHideTimer.hasExpired()) {
			autoHide();
		}
	}
	
	/**
	 * Implements the methodology for making the Window automatically hide for
	 * whatever reason.
	 */
	protected void autoHide()
	{
		hide();
	}

	/*
	 * Methods for child Views with ID's.
	 * The basic challenge presented with maintaining an array of children that
	 * have an associated ID, is that the ID might not be the image of an
	 * "array index", but instead can be a randomly chosen number. This requires
	 * a method of getting an ID into a fairly low array index.
	 * 
	 * Consider that a <Window> maintains its Views in a link list; also consider
	 * that a <Dialog> has approximately 100 Views; if a programmer has numbered
	 * all of the items in a <Dialog> from zero to one hundred, then the linked
	 * list can be directly indexed to yield the correct View. Increase the 
	 * number of Views to 250 before issuing a call to getControlWithID. Simply
	 * having the Views IDs as elements 0-249, in the Window's link list will
	 * not do since the link needs to be severed from the <Page>, deleted, and
	 * recreated.
	 * 
	 * Now it is apparent that a better method is required to provide a very 
	 * quick lookup for a child with an ID > zero. This can be met with having
	 * a map (sparse array) that looks like: [allows Views with ID's up to 5000]
	 *  0									-20
	 *  [5000]								50
	 *  [49]								24
	 *  
	 *  Unless View IDs are randomly allocated between zero and a number greater
	 *  than 5000, this method will provide for the fastest access. The 
	 *  drawback here is that off the bat, 20k is required to be allocated in
	 *  order to service ID's. This 20k is allocated whenever the <Window> calls
	 *  the method setMaxChildID.
	 */

	/**
	 * Sets the maximum child ID. Typically this is the maximum ID that would
	 * be found in the resource file used by the <code>Window</code>, but it must be at
	 * least the ID of any <code>View</code> to be added to the <code>Window</code>.
	 * Must be called before any events are processed.
	 * @param maxID The highest value for the ID attribute that a child
	 * may occupy.
	 */
	public void setMaxControlID(int maxID)
	{
		setMaxChildID(maxID);
	}
	
	/**
	 * Finds the <code>Control</code> that has the specified ID. If the <code>Control</code> is
	 * below the top level or the <code>Control</code> does not exist, this method
	 * returns <code>null</code>.
	 * @param id The value of the ID that is to be found.
	 * @return The <code>Control</code> that was specified. If the <code>Control</code> is below the
	 *  top level or the <code>Control</code> does not exist, returns <code>null</code>.
	 */
	public Control getControlWithID(int id)
	{
		View v = getChildWithID(id);
		return (v instanceof Control) ? (Control)v : null;
	}

	/**
	 * Enables the <code>Control</code> by setting the flag in the <code>Control</code>.
	 * @param id The value of the ID that is to be enabled.
	 */
	public void enableControlWithID(int id)
	{
		Control control = getControlWithID(id);
		if (control != null) {
			control.enable();
	   }
	}

	/**
	 * Disables the <code>Control</code>.
	 * @param id The value of the ID that is to be disabled.
	 */
	public void disableControlWithID(int id)
	{
		Control control = getControlWithID(id);
		if (control != null) {
			control.disable();
	   }
	}

	/**
	 * Makes the <code>Control</code> visible by setting the flag in the <code>Control</code>.
	 * @param id The value of the ID that is to be shown.
	 */
	public void showControlWithID(int id)
	{
		Control control = getControlWithID(id);
		if (control != null) {
			control.show();
	   }
	}

	/**
	 * Hides the <code>Control</code>.
	 * @param id The value of the ID that is to be hidden.
	 */
	public void hideControlWithID(int id)
	{
		Control control = getControlWithID(id);
		if (control != null) {
			control.hide();
	   }
	}

	/**
	 * Sets the <code>Control</code>'s event. By default, each control has an
	 * associated default event. Rather than using this method, consider
	 * using <code>danger.ui.Control.setEvent()</code> directly.
	 * @param id The value of the ID of the <code>Control</code>.
	 * @param event The new event to set. A copy of this event is given to
	 * the <code>Control</code>; <code>null</code> clears its event.
	 */
	public void setEventForControlWithID(int id, Event event)
	{
		Control control = getControlWithID(id);
		if (control != null) {
			if (event == null) {
				control.setEvent(null);
			} else {
				// The control receives a new Event built from the argument, not the caller's
				// instance.
				control.setEvent(new Event(event));
			}
		}
	}

	/**
	 * Sets an <code>EventListener</code> for all top-level <code>Controls</code> in the <code>Window</code>.
	 * @param listener New listener for the <code>Controls</code>.
	 */
	public void setListenerForAllControls(Listener listener)
	{
		View view = mChild;
		// Walks only the direct children through mNext. Controls nested inside child containers
		// keep their listeners.
		while (view != null) {
	            if (view instanceof Control) {
			    ((Control)view).setEventListener(listener);
	                }
	                view = view.mNext;
	            }
	}

	/**
	 * Sets format text for any <code>Button</code> or <code>Textbox</code> control, within a <code>Dialog</code> or <code>Window</code>,
	 * that supports this type of feature.
	 * @param id The value of the ID of the <code>Control</code>.
	 * @param par1 A string representing the specific parameter.
	 * @see #setFormatTextForControlWithID(int, java.lang.String, java.lang.String)
	 * @see #setFormatTextForControlWithID(int, java.lang.String, java.lang.String, java.lang.String)
	 */
	public void setFormatTextForControlWithID(int id, String par1)
	{
		setFormatTextForControlWithID(id, par1, null, null);
	}

	/**
	 * Sets format text for any <code>Button</code> or <code>Textbox</code> control, within a <code>Dialog</code> or <code>Window</code>,
	 * that supports this type of feature.
	 * @param id The value of the ID of the <code>Control</code>.
	 * @param par1 A string representing the specific parameter.
	 * @param par2 A string representing the specific parameter.
	 * @see #setFormatTextForControlWithID(int, java.lang.String)
	 * @see #setFormatTextForControlWithID(int, java.lang.String, java.lang.String, java.lang.String)
	 */
	public void setFormatTextForControlWithID(int id, String par1, String par2)
	{
		setFormatTextForControlWithID(id, par1, par2, null);
	}

	/**
	 * Sets format text for any <code>Button</code> or <code>Textbox</code> control, within a <code>Dialog</code> or <code>Window</code>,
	 * that supports this type of feature.
	 * @param id The value of the ID of the <code>Control</code>.
	 * @param par1 A string representing the specific parameter.
	 * @param par2 A string representing the specific parameter.
	 * @param par3 A string representing the specific parameter.
	 * @see #setFormatTextForControlWithID(int, java.lang.String)
	 * @see #setFormatTextForControlWithID(int, java.lang.String, java.lang.String)
	 */
	public void setFormatTextForControlWithID(int id, String par1, String par2,
						   String par3)
	{
		// Unused trailing parameters reach StringFormat as null.
		String[] array = {par1, par2, par3};
		setFormatTextForControlWithID(id, array);
	}

	/**
	 * Sets format text for any <code>Button</code> or <code>Textbox</code> control, within a <code>Dialog</code> or <code>Window</code>,
	 * that supports this type of feature.
	 * @param id The value of the ID of the <code>Control</code>.
	 * @param pars An <code>Array</code> representing a series of parameters.
	 */
	public void setFormatTextForControlWithID(int id, String[] pars)
	{
		Control control = getControlWithID(id);
		if (control != null) {    
			// The control's current title serves as the format, so a second call formats the
			// result of the first, not the original template. Buttons are resized afterwards
			// because the title length may change.
			String text = StringFormat.withFormat(control.getTitle(), pars);
			control.setTitle(text);

			// Re-calculate the size of the button
			if (control instanceof Button) {
				((Button)control).calcSize();
			}
		}
	}

	/**
	 * Sets format text for any <code>StaticText</code> or <code>StaticTextBox</code> control, within a
	 * <code>Dialog</code> or <code>Window</code>, that supports this type of feature.
	 * @param id The value of the ID of the <code>StaticText</code> control.
	 * @param par1 A string representing a specific parameter.
	 * @see #setFormatTextForTextControlWithID(int, java.lang.String, java.lang.String)
	 * @see #setFormatTextForTextControlWithID(int, java.lang.String, java.lang.String, java.lang.String)
	 */
	public void setFormatTextForTextControlWithID(int id, String par1)
	{
		setFormatTextForTextControlWithID(id, par1, null, null);
	}

	/**
	 * Sets format text for any <code>StaticText</code> or <code>StaticTextBox</code> control, within a
	 * <code>Dialog</code> or <code>Window</code>, that supports this type of feature.
	 * @param id The value of the ID of the <code>StaticText</code> control.
	 * @param par1 A string representing a specific parameter.
	 * @param par2 A string representing a specific parameter.
	 * @see #setFormatTextForTextControlWithID(int, java.lang.String)
	 * @see #setFormatTextForTextControlWithID(int, java.lang.String, java.lang.String, java.lang.String)
	 */
	public void setFormatTextForTextControlWithID(int id, String par1,
							   String par2)
	{
		setFormatTextForTextControlWithID(id, par1, par2, null);
	}

	/**
	 * Sets format text for any <code>StaticText</code> or <code>StaticTextBox</code> control, within a
	 * <code>Dialog</code> or <code>Window</code>, that supports this type of feature.
	 * @param id The value of the ID of the <code>StaticText</code> control.
	 * @param par1 A string representing a specific parameter.
	 * @param par2 A string representing a specific parameter.
	 * @param par3 A string representing a specific parameter.
	 * @see #setFormatTextForTextControlWithID(int, java.lang.String)
	 * @see #setFormatTextForTextControlWithID(int, java.lang.String, java.lang.String)
	 */
	public void setFormatTextForTextControlWithID(int id,
							   String par1, String par2,
							   String par3)
	{
		String[] array = {par1, par2, par3};
		setFormatTextForTextControlWithID(id, array);
	}

	/**
	 * Sets format text for any <code>StaticText</code> or <code>StaticTextBox</code> control, within a
	 * <code>Dialog</code> or <code>Window</code>, that supports this type of feature.
	 * @param id The value of the ID of the <code>StaticText</code> control.
	 * @param pars A <code>String</code> array representing a series of parameters. 
	 */
	public void setFormatTextForTextControlWithID(int id, String[] pars)
	{
		Control control = getControlWithID(id);
		if (control instanceof StaticText) {
			// Only StaticText is resized to fit; a StaticTextBox keeps its size. Any other
			// control, or an id with no control, is ignored.
			String st = StringFormat.withFormat(((StaticText)control).getText(), pars);
			((StaticText)control).setText(st);
			((StaticText)control).calcSizeToFit();
	   } else if (control instanceof StaticTextBox) {
			String st = StringFormat.withFormat(((StaticTextBox)control).getText(), pars);
			((StaticTextBox)control).setText(st);
	   }
	}

	/**
	 * Sets formatted text for any <code>Button</code> or <code>Textbox</code> control, within a <code>Dialog</code> or <code>Window</code>
	 * that supports this type of feature.
	 * @param id The value of the ID of the <code>Control</code>.
	 * @param date Formatted date.
	 */
	public void setFormatDateForControlWithID(int id, Date date)
	{
		Control control = getControlWithID(id);
		if (control != null) {    
			// As with text formatting, the current title serves as the date format and is
			// overwritten.
			String text = DateFormat.withFormat(control.getTitle(), date);
			control.setTitle(text);

			// Re-calculate the size of the button
			if (control instanceof Button) {
				((Button)control).calcSize();
			}
		}
	}

	/**
	 * Sets formatted text for any <code>StaticText</code> or <code>StaticTextBox</code> control,
	 * within a <code>Dialog</code> or <code>Window</code>, that supports this type of feature.
	 * @param id The value of the ID for the <code>StaticText</code> or <code>StaticTextBox</code>
	 * @param date Formatted date
	 */
	public void setFormatDateForTextControlWithID(int id, Date date)
	{
		Control control = getControlWithID(id);
		if (control instanceof StaticText) {
			String st = DateFormat.withFormat(((StaticText)control).getText(), date);
			((StaticText)control).setText(st);
			((StaticText)control).calcSizeToFit();
	   } else if (control instanceof StaticTextBox) {
			String st = DateFormat.withFormat(((StaticTextBox)control).getText(), date);
			((StaticTextBox)control).setText(st);
	   }
	}

	/**
	 * Sets the size of the sparse-array that is used to get quick access to a
	 * child with an ID > 0. The calculation for the size needed is
	 * sizeof(int) * (maxID + 1). Values of <code>maxID</code> that are not
	 * positive leave the current map unchanged.
	 * @param maxID The highest value for the ID attribute that a child
	 * may occupy.
	 */
	public void setMaxChildID(int maxID)
	{
		if (maxID > 0) {
			int size = maxID + 1;
			// A fresh array replaces any earlier one, so all existing id-to-slot mappings are
			// discarded. Call this before adding children with positive ids. maxID 5000 allocates
			// 5001 ints, about 20 KB.
			mIDMap = new int[size];
			// Unassigned ids hold -1, which names no slot.
			for (int i = 0; i < size; i++) {
				mIDMap[i] = -1;
			}
		}
	}
	
	/**
	 * This method serves as an alternative to <code>getControlWithId()</code>,
	 * but can be used when a specific child needs to be gotten.
	 *
	 * @param id The value of the ID that is to be found.
	 * @return The Control that was specified. If the Control doesn't exist,
	 * returns null.
	 */
	public View getDescendantWithID(int id)
	{
		// Non-positive ids bypass mIDMap and name a slot directly, as the negation of
		// getIDOfChild: id -3 reads slot 3, id 0 reads slot 0. A positive id goes through mIDMap,
		// so setMaxChildID must already have been called with a value of at least that id, or the
		// array access fails.
		int idx = (id <= 0) ? -id : mIDMap[id];
		// Freed slots hold null, so a removed view's id yields null here. So does any slot index
		// past the end of the vector.
		return (idx >= 0 && idx < mChildrenWithID.size()) ? (View)mChildrenWithID.elementAt(idx) : null;
	}
	
	/**
	 * This method serves as a quick method of determining the ID of a 
	 * specific child within this parent View. This search is not recursive.
	 *
	 * @param v The child View.
	 * @return The ID of this child View.
	 */
	public int getIDOfChild(View v)
	{
		// Returns the negated slot index, which is the id getDescendantWithID accepts for views
		// without a positive id; a view in slot 4 gives -4.
		return -VectorUtils.eqIndexOf(mChildrenWithID, v);
	}
	
	/**
	 * This method provides a quick search for an ID that may *not* have been 
	 * originally intended to be assigned.
	 *
	 * @param v The child View.
	 * @return The ID that was explicitly assigned to this child View, or the
	 * negated slot index if none was assigned.
	 */
	public int getExplicitIDOfChild(View v)
	{
		// Can do a vectorSearch from mIDMap; then do a look ahead from zero to
		// see what entries have this slot; then if no slots, return the child ID.
		int idx = VectorUtils.eqIndexOf(mChildrenWithID, v);
		
		// Find out if this is anything but negative slots
		int nbrZeroSlots = mIDMap.length;
		// Starts at 1 because addToChildIDList only writes mIDMap for positive ids, so entry 0
		// never holds an assignment. The lowest positive id that maps to the slot wins.
		for (int iLoop = 1; iLoop < nbrZeroSlots; iLoop++) {
			// If slot 3 has mIDMap[7] = 3, this returns 7. With no such entry the method returns
			// -3, which getDescendantWithID(-3) resolves back to the same slot.
			if (mIDMap[iLoop] == idx) return iLoop;
		}
	
		// There was no positive access to the calculated index, so the negative
		// is the desired result.
		return -idx;
	}

	/**
	 * Furnishes a method of adding a View to the layer above it, but
	 * nonetheless also providing a method by which this View can be accessed
	 * by a quick ID search. This method searches the child ID list for the
	 * parent and finds the next available slot to obtain an index shortly
	 * after this call has returned. Rather than having to search the childIDMap,
	 * this View is now directly accessable by call to getDescendantWithID().
	 */
	protected void addToChildIDList(View v, int id)
	{
		// This method adds no view with an id of zero or less to the list.
		if (id > 0) {
			int index = addToChildIDList(v);
			
			// The map stores the slot, not the view: id 250 taking slot 3 sets mIDMap[250] = 3. An
			// id above the value given to setMaxChildID fails here.
			mIDMap[id] = index;
		}
	}
	/**
	 * Furnishes a method of adding a View to the layer above it, but
	 * nonetheless also providing a method by which this View can be accessed
	 * by a quick ID search. This method searches the child ID list for the
	 * parent and finds the next available slot to obtain an index shortly
	 * after this call has returned. Rather than having to search the childIDMap,
	 * this View is now directly accessable by call to getDescendantWithID().
	 */
	protected int addToChildIDList(View v)
	{
		int indexToOccupy = 0;
		
		// Start by adding v to the list of all children, then endeavor to
		// organize the children that do have an ID.
		//
		if (mEmptyChildrenWithID.size() > 0) {
			// This is most usually the case; just pull one of the free slots
			// from the top of the stack.
			indexToOccupy = ((Integer)mEmptyChildrenWithID.pop()).intValue();
			
			mChildrenWithID.setElementAt(v, indexToOccupy);
		} else {
			// There were no empty slots available, so just obtain the size of
			// this vector, add "v"; the child will automatically be placed at
			// the size index, which would be (size - 1)
			indexToOccupy = mChildrenWithID.size();

			// With no free slot the vector grows by one: with 4 entries, the new view gets index
			// 4.
			mChildrenWithID.addElement(v);
		}
		
		// Nothing left to do here, but return the access to the child that was
		// assigned.
		return indexToOccupy;
	}
   
	protected void removeChildFromIDList(View v)
	{
		// First off, convert the View to an ID
		int idx = -getIDOfChild(v);
		// The guard treats a negative index as v holding no slot, so removing a view that was
		// never added does nothing.
		if (idx < 0) return;
		
		Integer integer = new Integer(idx);
		// The slot is nulled rather than removed so that every later slot keeps its index.
		// Shifting them would break the negative ids and mIDMap entries that point at them.
		mChildrenWithID.setElementAt(null, idx);
		// Ids that mapped to the freed slot no longer name any slot.
		if (mIDMap != null) {
			for (int i = 1; i < mIDMap.length; i++) {
				if (mIDMap[i] == idx) mIDMap[i] = -1;
			}
		}
		// The freed index goes on the stack for the next addToChildIDList to reuse, last freed
		// first.
		mEmptyChildrenWithID.push(integer);
	}
	
	private final void removeAllFromIDList()
	{
		mChildrenWithID.removeAllElements();
		mEmptyChildrenWithID.removeAllElements();
	}

	private final void resetBusyPaintCount()
	{
		mBusyPaintCount = 0;
	}
	
	protected int mBusyPaintCount;
	
	/**
	 * Constructs a floating <code>Window</code> that covers the
	 * entire screen. Only use this for temporary <code>Window</code>s. Once the
	 * <code>Window</code> is destroyed, you cannot recreate or reactivate it.
	 * <code>Windows</code> created with this constructor are initially not modal.
	 */
	public Window()
	{
		this(false, 0, 0, Screen.getWidth(), Screen.getHeight());
	}
	
	/**
	 * Constructs a floating <code>Window</code> that covers the
	 * specified rectangular area.
	 * @param rect The rectangular area that the window
	 * covers, starting from the upper left portion of the screen.
	 */
	public Window(Rect rect)
	{
		// The rect's right and bottom are passed as coordinates, not as width and height.
		this(false, rect.left, rect.top, rect.right, rect.bottom);
	}
	
	/**
	 * Constructs a floating <code>Window</code> that covers the
	 * specified rectangular area.
	 * If true is passed for the <code>modal</code> parameter, then these
	 * features will be given to the <code>Window</code>:
	 * <OL>
	 *   <LI>The puck will not leave the <code>Dialog</code>.
	 *   <LI>The fast access buttons will not work.
	 * </OL>
	 * Only use this for temporary <code>Window</code>s. Once the <code>Window</code> is
	 * destroyed, you cannot recreate or reactivate it. Setting
	 * <code>modal</code> to <code>true</code> does not prevent keyboard entry from allowing
	 * the main menu to be activated.
	 * @param modal Defines the modality of the <code>Window</code>
	 * @param rect The rectangular area that the window
	 * covers, starting from the upper left portion of the screen.
	 */
	public Window(boolean modal, Rect rect)
	{
		this(modal, rect.left, rect.top, rect.right, rect.bottom);
	}
	
	/**
	 * Constructs a floating <code>Window</code> that covers the
	 * specified rectangular area.
	 * Only use this for temporary <code>Window</code>s. Once the <code>Window</code> is
	 * destroyed, you cannot recreate or reactivate it.
	 * <code>Windows</code> created with this constructor are initially not modal.
	 *
	 * @param left x-coordinate of where the upper left corner of
	 * <code>Window</code> starts
	 * @param top y-coordinate of where the upper left corner of
	 * <code>Window</code> starts
	 * @param right x-coordinate of where the lower right corner of
	 * <code>Window</code> finishes
	 * @param bottom y-coordinate of where the lower right corner of
	 * <code>Window</code> finishes
	 */
	public Window(int left, int top, int right, int bottom)
	{
		this(false, left, top, right, bottom);
	}
	
	/**
	 * Constructs a floating <code>Window</code> that covers the
	 * specified rectangular area.
	 * If true is passed for the <code>modal</code> parameter, then these
	 * features will be given to the <code>Window</code>:
	 * <OL>
	 *   <LI>The puck will not leave the <code>Dialog</code>.
	 *   <LI>The fast access buttons will not work.
	 * </OL>
	 * Only use this for temporary <code>Window</code>s. Once the <code>Window</code> is
	 * destroyed, you cannot recreate or reactivate it. Setting
	 * <code>modal</code> to <code>true</code> does not prevent keyboard entry from allowing
	 * the main menu to be activated.
	 *
	 * @param modal Defines the modality of the <code>Window</code>
	 * @param left x-coordinate of where the upper left corner of
	 * <code>Window</code> starts
	 * @param top y-coordinate of where the upper left corner of
	 * <code>Window</code> starts
	 * @param right x-coordinate of where the lower right corner of
	 * <code>Window</code> finishes
	 * @param bottom y-coordinate of where the lower right corner of
	 * <code>Window</code> finishes
	 */
	public Window(boolean modal, int left, int top, int right, int bottom)
	{   
		// Initialize the View.
		//
		super(left, top, right, bottom);
		
		resetBusyPaintCount();
		
		// mWindow already points at this window when WindowManager.attach runs.
		mWindow = this;
		// Windows start with orphaned UI events dropped; keeping them requires an explicit
		// dropOrphanedEvents(false).
		mState |= STATE_DROP_ORPHANED_EVENTS;
		
		// Attach the View hierarchy to the Window in the WindowManager layer.
		//
		WindowManager.attach(this, modal);
		
		// Setup what is needed to allow Views with non-negative ID numbers to
		// be quickly searched.
		mChildrenWithID = new Vector();
		// The ID list exists only from here on. Anything that reaches addToChildIDList before this
		// point, including work done inside attach, would find it null.
		mEmptyChildrenWithID = new Stack();
	}
}
