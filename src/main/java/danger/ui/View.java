package danger.ui;

import danger.app.Event;
import danger.app.Listener;
import danger.system.SysApp;

/**
    The base of all graphical views
 */
public class View extends Listener {
    /**
     * Position is in the parent's coordinates.
     */
    int mLeft;
    int mTop;
    /**
     * setSize and the constructors keep the width and height non-negative.
     */
    int mWidth;
    int mHeight;
    /**
     * The origin is added to this view's coordinates whenever they are converted upward.
     */
    protected int mOriginX;
    protected int mOriginY;
    private int mBackgroundColor;
    View mParent;           // actually (Container)
    View mNext;             // next sibling
    Window mWindow;         // the window this view belongs to
    int mState;             // hidden, focused, enabled, etc.
    Rect mWorkRect;         // working Rect to prevent allocation churn
    protected Style mStyle;

    public void onDecoded() {
    }
    /**
        Sets the keyed value. By default this method does nothing.
        @param key The key in a container
        @param value The value to set to the keyed item for this container
    */     
    public void setKeyedValue(int key, int value) {
    }   

    /**
     * The default interesting rect is the view's bounds.
     */
    public Rect getInterestingRect() {
    	Rect getRect = new Rect();
    	return getInterestingRect(getRect);
    }
    /** @return the interesting rect of this view */
    public Rect getInterestingRect(Rect rect) {
    	getBounds(rect);
    	return rect;
    }
    /** @return this view's parent container */
    public final View getParent() { return mParent; }
    /** @return this view's sibling (next) view */
    public final View getSibling() { return mNext; }

    /** Only supported by containers; a plain View throws UIException. */
    public View getFirstChild() { throw new UIException("not a container"); }

    /** Only supported by containers; a plain View throws UIException. */
    public View getLastChild() { throw new UIException("not a container"); }

    /** Only supported by containers; a plain View throws UIException. */
    public View getBottomChild() { throw new UIException("not a container"); }

    /** Only supported by containers; a plain View throws UIException.
    @param newView Adds a view to a container */
    public void addChild(View newView) {
        throw new UIException("not a container");
    }
    public void removeChild(View oldView) {
        throw new UIException("not a container");
    }
    /** Only supported by containers; a plain View throws UIException. */
    public void reflowChildren(View suggestedLevelOfItem, int index) {
        throw new UIException("not a container");
    }
    public boolean childIsOnScreen(View childQuestionMark) {
        throw new UIException("not a container");
    }
    public boolean isOnScreen() {
        // Throws NullPointerException when the view has no parent.
        return mParent.childIsOnScreen(this);
    }
    /** @param out An rect to re-use
    @return The frame rect of the view without allocating any objects */
    public final Rect getFrame(Rect out) {
        // Uses the parent's coordinates; right and bottom are one width or height beyond left and
        // top.
        out.left = mLeft;
        out.top = mTop;
        out.right = mLeft + mWidth;
        out.bottom = mTop + mHeight;
        return out;
    }
    /** @return the frame rect of this view */
    public final Rect getFrame() {
        return getFrame(new Rect());
    }
    /**
        @param out An existing rect to re-use
        @return the bounds rectangle (a rectangle of {0,0}-{width,height} ) of this view */
    public final Rect getBounds(Rect out) {
        // Bounds always start at 0,0 and ignore the origin.
        out.left = 0;
        out.top = 0;
        out.right = mWidth;
        out.bottom = mHeight;
        return out;
    }
    /** @return the bounds rectangle (a rectangle of {0,0}-{width,height} ) of this view */
    public final Rect getBounds() {
        return getBounds(new Rect());
    }
    /** @return the width of this view */
    public final int getWidth() { return mWidth; }
    /** @return the height of this view */
    public final int getHeight() { return mHeight; }
    /** @return the left side of this view */
    public final int getLeft() { return mLeft; }
    /** @return the right side of this view */
    public final int getRight() { return mLeft + mWidth; }
    /** @return the top of this view */
    public final int getTop() { return mTop; }
    /** @return the bottom of this view */
    public final int getBottom() { return mTop + mHeight; }
    /** Sets the position of this view relative to its parent */
    public void setPosition(int newLeft, int newTop) {
        // The parent is invalidated rather than this view, because invalidate() uses the already
        // updated mLeft/mTop and would miss the old location. Exceptions, such as from a null
        // parent, are ignored.
        mLeft = newLeft;
        mTop = newTop;
        if ((mState & STATE_VISIBLE) != 0)
            try {
                mParent.invalidate();
            } catch (Exception e) { } // do nothing
    }
    /** Sets the size of this view
        @param width The new width.
        @param height The new height. */
    public void setSize(int width, int height) {
        // Zero is allowed. A negative value throws before any field changes.
        if (width >= 0 && height >= 0) {
            mWidth = width;
            mHeight = height;
            if ((mState & STATE_VISIBLE) != 0)
                try {
                    mParent.invalidate();
                } catch (Exception e) { } // do nothing
        } else throw new UIException("cannot have a negative dimension");
    }
    /** Sets the position and size of this View from a frame rect */
    public void setFrame(Rect newFrame) {
        // Position is applied before size. If the rect is inverted, the new position is already
        // set when setSize throws.
        setPosition(newFrame.left, newFrame.top);
        setSize(newFrame.right - newFrame.left, newFrame.bottom - newFrame.top);
    }
    /** Sets the width of this view.  If the view is currently visible,
        its parent view is invalidated.
        @param width The new width. */
    public void setWidth(int width) {
        setSize(width, mHeight);
    }
    /** Sets the height of this view 
    @param height The new height */
    public void setHeight(int height) {
        setSize(mWidth, height);
    }
    /** Converts point p from local coordinates to global (absolute) screen coordinates. */
    public Point localToGlobal(Point p) {
        // Mutates and returns p. Each level adds its left/top and its origin, this view's own
        // origin included, until the root. Example: p.h of 3 in a view at left 10, whose parent is
        // at left 5 with origin -2, becomes 3+10+0+5-2 = 16.
        View v = this;
        do {
            p.h += v.mLeft + v.mOriginX;
            p.v += v.mTop + v.mOriginY;
            v = v.mParent;
        } while (v != null);
        return p;
    }
    /** Converts rectangle r from local coordinates to global (absolute) screen coordinates. */
    public Rect localToGlobal(Rect r) {
        View v = this;
        do {
            r.left += v.mLeft + v.mOriginX;
            r.top += v.mTop + v.mOriginY;
            r.right += v.mLeft + v.mOriginX;
            r.bottom += v.mTop + v.mOriginY;
            v = v.mParent;
        } while (v != null);
        return r;
    }
    
    /** Converts rectangle r from GLOBAL coordinates to LOCAL coordinates of
    	this view.  Does no error checking. */
    public Rect globalToLocal(Rect r) {
    	// Subtracts the same per-level offsets that localToGlobal adds, so the two conversions
    	// undo each other.
    	View v = this;
        do {
            r.left -= v.mLeft + v.mOriginX;
            r.top -= v.mTop + v.mOriginY;
            r.right -= v.mLeft + v.mOriginX;
            r.bottom -= v.mTop + v.mOriginY;
            v = v.mParent;
        } while (v != null);
        return r;
        
    }    
    /** Converts rectangle r from LOCAL coordinates to WINDOW coordinates (this window). */
    public Rect localToWindow(Rect r) {
	Window thisWindow;
	View v = this;
	thisWindow = getWindow();
        // The loop stops on reaching this view's window, so the window's own offset and origin are
        // never added. With no window it runs to the root, like localToGlobal.
        do {
            r.left += v.mLeft + v.mOriginX;
            r.top += v.mTop + v.mOriginY;
            r.right += v.mLeft + v.mOriginX;
            r.bottom += v.mTop + v.mOriginY;
            v = v.mParent;
        } while (v != null && thisWindow != v);
        return r;
    }
    /** Converts rectangle r from WINDOW coordinates (this window) to LOCAL coordinates. */
    public Rect windowToLocal(Rect r) {
	Window thisWindow;
	View v = this;
	thisWindow = getWindow();
        // Subtracts the same offsets that localToWindow adds, stopping at the same window.
        do {
            r.left -= v.mLeft + v.mOriginX;
            r.top -= v.mTop + v.mOriginY;
            r.right -= v.mLeft + v.mOriginX;
            r.bottom -= v.mTop + v.mOriginY;
            v = v.mParent;
        } while (v != null && thisWindow != v);
        return r;        
    }    
    /** Paints this view; by default clears it unless it is transparent. */
    public void paint(Pen pen) {
        if ((mState & STATE_TRANSPARENT) == 0)
            clear(pen);
    }
    /** Clear the area of this View to the background color.  This will
    usually be part of the top-level paint handler, but not always. */
    public void clear(Pen pen) {
        // The pen color is restored afterwards. The fill starts at minus the origin, so it covers
        // the view's area in origin-shifted coordinates. With an origin y of -20 and a height of
        // 100, it fills y 20 to 120.
        int prevColor = pen.getColor();
        pen.setColor(mBackgroundColor);
        pen.fillRect(-mOriginX, -mOriginY,
                     -mOriginX + mWidth, -mOriginY + mHeight);
        pen.setColor(prevColor);
    }
    /** Invalidates the entire view. */
    public void invalidate() {
        invalidate(0, 0, mWidth, mHeight);
    }
    /** Cause part of this view to be redrawn.
        Nothing happens if the view has no window or it or one of its parents is hidden.
        @param left left edge of the area to redraw.
        @param top top of the area to redraw.
        @param right right edge of the area to redraw.
        @param bottom bottom of the area to redraw.
    */
    public void invalidate(int left, int top, int right, int bottom) {
        // Walks from this view up to the root. At each level the rect is shifted by that view's
        // left/top plus its origin. Any hidden view on the way cancels the redraw. Example: a rect
        // of (0,0,10,10) in a view at (5,3), whose parent sits at (20,40), both with zero origins,
        // reaches the WindowManager as (25,43,35,53).
        View myView = this;
        if (mWindow == null)
            return;
        do {
            if ((myView.mState & STATE_VISIBLE) == 0)
                return;
            int localLeft = left + myView.mLeft + myView.mOriginX;
            int localRight = right + myView.mLeft + myView.mOriginX;
            int localTop = top + myView.mTop + myView.mOriginY;
            int localBottom = bottom + myView.mTop + myView.mOriginY;
            myView = myView.mParent;
            left = localLeft;
            right = localRight;
            top = localTop;
            bottom = localBottom;
        } while (myView != null);
        WindowManager.invalidate(mWindow, left, top, right, bottom);
    }
    
    /** Cause the given area of this view to be redrawn; does nothing for null.
    */
    public void invalidate(Rect dirty) {
    	if (dirty == null) return;
    	invalidate(dirty.left, dirty.top, dirty.right, dirty.bottom);
    	return;
    }
    
    /**
     * @return true if this view is visible.
     *          (note that this may be a logical view, not if it
     *          is actually on screen).
     */
    public boolean isVisible() {
        return (mState & STATE_VISIBLE) != 0;
    }
    /** Makes this view visible. */
    public void show() {
        // Nothing is redrawn while there is no parent or the parent is hidden.
        mState |= STATE_VISIBLE;
        if (mParent != null && (mParent.mState & STATE_VISIBLE) != 0)
            invalidate();
    }    
    /** Hides this view. */
    public void hide() {
        // The flag is cleared before anything is invalidated, so this view's own invalidate()
        // would now return at once. The parent is invalidated instead, so the area the view
        // covered gets redrawn.
        mState &= ~STATE_VISIBLE;
        if (mParent != null) mParent.invalidate();
    }
    /** Show or hide this view. */
    public final void setVisible(boolean flag) {
        if (flag)
            show();
        else
            hide();
    }
    /** Return whether this view is enabled. */
    public boolean isEnabled() {
        return (mState & STATE_ENABLED) != 0;
    }
    /** Enables this view. */
    public void enable() {
        mState |= STATE_ENABLED;
        invalidate();
    }
    /** Disables this view. */
    public void disable() {
        mState &= ~STATE_ENABLED;
        invalidate();
    }
    /** Enable or disable this view. */
    public final void setEnabled(boolean flag) {
        if (flag)
            enable();
        else
            disable();
    }
    /** @return the focused child of this view; null for a plain View */
    public View getFocusedChild() {
        return null;
    }
    /** Return whether this view is focused. */
    public boolean isFocused() {
        return ((mState & STATE_FOCUSED) != 0);
    }
    /** Set this view to be focused. */
    public void takeFocus(boolean fromUserInput) {
        // fromUserInput does not change what this default does.
        mState |= STATE_FOCUSED;
        invalidate();
    }
    /** Sets the view to NOT be focused. */
    public void loseFocus() {
        mState &= ~STATE_FOCUSED;
        // Exceptions raised while redrawing are ignored, so the focus flag is always cleared.
        try {
            invalidate();
        } catch (Exception e) { } // do nothing
    }

    /** A transparent view is not cleared when it is painted. */
    public void setTransparent(boolean flag) {
        if (flag)
            mState |= STATE_TRANSPARENT;
        else
            mState &= ~STATE_TRANSPARENT;
    }
    /** A transparent view is not cleared when it is painted. */
    public boolean isTransparent() {
        return ((mState & STATE_TRANSPARENT) != 0);
    }
    /** Set whether this view accepts focus. */
    public void setAcceptFocus(boolean flag) {
        if (flag)
            mState |= STATE_CAN_FOCUS;
        else
            mState &= ~STATE_CAN_FOCUS;
    }
    /** Return whether this view accepts focus as set by setAcceptFocus() */
    public boolean getAcceptFocus() {
        return ((mState & STATE_CAN_FOCUS) != 0);
    }
    /**
     * Return whether this view can be focused.
     * (getAcceptFocus and isEnabled and isVisible).
     */
    public boolean isFocusable() {
        // Only this view's own flags are checked, not those of its ancestors.
        return getAcceptFocus() && isEnabled() && isVisible();
    }
    /** Sets the background color to use in clear() methods.
    @param color The color to set this Component's background to. */
    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }
    /** @return the background color used in clear() calls */
    public int getBackgroundColor() {
        return mBackgroundColor;
    }
    /** Sets or clears the debug-bounds state flag of this view. */
    public void setDebugBounds(boolean flag) {
    	if (flag)
        	mState |= STATE_DEBUG_BOUNDS;
        else
        	mState &= ~STATE_DEBUG_BOUNDS;
    }
     /**
        Called when the view has been added to a Container.
        By default this method does nothing.
        */
    public void onAddedToParent() {
    }
     /**
        Called when the view has been removed from a Container.
        By default this method does nothing.
        */
    public void onRemovedFromParent() {
    }
    /**
        Called for a window paint event.
        By default this method does nothing.
        */
    protected void onWindowPaint() {
    }
    /**
        Called on every periodic pulse an application gets.
        By default this method does nothing
        */
    protected void onPeriodicPulse() {
    }
    
    /**
        Should this particular event be dropped?  By default nothing is dropped.
    */
    protected boolean shouldDropEvent(Event event) {
        return false;
    }
    /** Dispatches an event to the matching event handler of this view.
        Dropped events count as handled. */
    protected final boolean receiveEventInternal(Event event) {

        boolean result = false;
        
        // A dropped event is reported as handled and no handler sees it.
        if (shouldDropEvent(event))
            return true;

        // Event types not listed here return false.
        switch (event.type) {
            case -42:
                onWindowPaint();
                result = true;
                break;
            // onPeriodicPulse always runs after eventPeriodicPulse, whatever that returns.
            case -36:
                result = eventPeriodicPulse(event.timestamp);
                onPeriodicPulse();
                break;
            case -9:
                result = eventKeyDown((char)event.what, event);
                break;
            case -8:
                result = eventKeyUp((char)event.what, event);
                break;
            case -11:
                result = eventWidgetDown(event.what, event);
                break;
            case -10:
                result = eventWidgetUp(event.what, event);
                // An unhandled -9 widget release is passed to SysApp.jumpToChooser and then
                // counted as handled. jumpEventCompleted is called whether or not the view handled
                // it.
                if (event.what == -9) {
                    if (!result) {
                        SysApp.jumpToChooser(true);
                        result = true;
                    }
                    EventManager.jumpEventCompleted();
                }
                break;
            case -49:
                result = eventKeyRepeat((char)event.what, event);
                break;
            case -24:
                result = eventKeyHeld((char)event.what, event);
                break;
            case -12:
                result = eventWidgetHeld(event.what, event);
                break;
            // One of two notifications is sent, depending on whether the shortcut was handled.
            case -16:
                result = eventShortcut((char)event.what);
                if (result) {
                    NotificationManager.notify(1879048274);
                } else {
                    NotificationManager.notify(1879048194);
                }
                break;
        }
        return result;
    }
    /** A key was pressed.
        KeyDown, KeyUp, and KeyHeld events will be sent to the view that
        actually has the focus.
        @return true if the key is handled */
    public boolean eventKeyDown(char key, Event event) {
        return false;
    }
    /** A key is repeating.
        KeyDown, KeyUp, and KeyHeld events will be sent to the view that
        actually has the focus.
        @return true if the key is handled */
    public boolean eventKeyRepeat(char key, Event event) {
        return false;
    }
    /** A key was released.
        KeyDown, KeyUp, and KeyHeld events will be sent to the view that
        actually has the focus.
        @return true if the key is handled */
    public boolean eventKeyUp(char key, Event event) {
        return false;
    }
    /** A key was held down.
        KeyDown, KeyUp, and KeyHeld events will be sent to the view that
        actually has the focus.
        @return true if the key is handled */
    public boolean eventKeyHeld(char key, Event event) {
        return false;
    }
    /** A widget was released.
        WidgetDown, WidgetUp, and WidgetHeld events will be sent to the view that
        actually has the focus.
        @return true if the event is handled */
    public boolean eventWidgetUp(int key, Event event) {
        return false;
    }
    /** A widget was pressed.
        WidgetDown, WidgetUp, and WidgetHeld events will be sent to the view that
        actually has the focus.
        @return true if the event is handled */
    public boolean eventWidgetDown(int key, Event event) {
        return false;
    }
    /** A widget was held down.
        WidgetDown, WidgetUp, and WidgetHeld events will be sent to the view that
        actually has the focus.
        @return true if the event is handled */
    public boolean eventWidgetHeld(int key, Event event) {
        return false;
    }
    /** A shortcut was triggered.
        @return true if the event is handled */
    public boolean eventShortcut(char key) {
        return false;
    }
    /** A periodic pulse arrived.
        @return true if the event is handled */
    public boolean eventPeriodicPulse(int now) {
        return false;
    }
    /** Sends the event to the window's listener if the event has no listener,
        otherwise sends it normally.  Errors are ignored. */
    public final void sendEventToWindow(Event event) {
        // An event with no listener goes to the window's listener. Exceptions, such as from a null
        // window, are ignored.
        try {
            if (event.getListener() == null)
                mWindow.getListener().sendEvent(event);
            else
                super.sendEvent(event);
        } catch (Exception e) { } // do nothing
    }
    /** Move the view by x and y */
    public void moveBy(int dx, int dy) {
        setPosition(mLeft + dx, mTop + dy);
    }
    
    public void setTop(int whichTop) {
        setPosition(mLeft, whichTop);
    }
    public void setBottom(int whichBottom) {
        // Height is kept; with a height of 30, a bottom of 100 puts the top at 70.
        setPosition(mLeft, whichBottom - mHeight);
    }
    public void setLeft(int whichLeft) {
        setPosition(whichLeft, mTop);
    }
    public void setRight(int whichRight) {
        // Width is kept; the left edge becomes whichRight minus the width.
        setPosition(whichRight - mWidth, mTop);
    }
    public void setOrigin(int x, int y) {
        // Changing the origin does not invalidate the view.
        mOriginX = x;
        mOriginY = y;
    }
    /**
     * Only the vertical origin changes; the horizontal one is kept.
     */
    public void setOrigin(int y) {
        setOrigin(mOriginX, y);
    }
    public void resetOrigin() {
        setOrigin(0, 0);
    }
    public final Point getOrigin() {
        return getOrigin(new Point());
    }
    public final Point getOrigin(Point out) {
    	out.h = mOriginX;
    	out.v = mOriginY;
    	return out;
    }
    public final int getOriginX() {
        return mOriginX;
    }
    public final int getOriginY() {
        return mOriginY;
    }
    public void offsetOrigin(int x, int y) {
        setOrigin(mOriginX + x, mOriginY + y);
    }
    public void offsetOrigin(int y) {
        setOrigin(mOriginX, mOriginY + y);
    }
    public Window getWindow() {
        return mWindow;
    }
    public void setWindow(Window window) {
        mWindow = window;
    }
    /** @return true if the vertical extent of this view lies within the given rect */
    public boolean willFocusWithin(Rect intersectRect) {
        // Only the vertical extent is tested, in parent coordinates. Touching edges count as
        // within. Example: top 10 and height 20 fit a rect spanning 10 to 30.
        if (intersectRect.top > getTop()) return false;
        if (intersectRect.bottom < getTop() + getHeight()) return false;
        return true;
    }
    /** @return whether the rect is kept in view; false by default */
    public boolean keepRectInView(View parentView, Rect sizeAndSpot) {
        return false;
    }
    /** 
     *  @return the style of this view */
    public Style getStyle() {
    	return mStyle;
    }
    /** 
    *  @param value - set the style of this view; null means the system style */
   public void setStyle(Style value) {
       // A null style selects the shared system style.
       mStyle = (value != null ? value : Style.getSystemStyle());
       invalidate();
   }
   
   /** Create a copy of the style for this view. */
   public Style copyStyle() {
       return new Style(mStyle);
   }
    /**
        @return true if the style of this view is the default system style */
   public boolean styleIsDefault() {
   	// This is an identity test against the shared system style object.
   	boolean result = false;
   	if (mStyle == Style.getSystemStyle())
   		result = true;
   	return result;
   }
   /** Set a specific color in the style
    Use this instead of directly editing Styles to keep the local view up to date with
    the new style decisions you are calling on.
    * @param styleColorConstant - Color constant value from Style
    * @param newColorValue - new value for this color */
   public void setStyleColor(int styleColorConstant, int newColorValue) {
    // Equal values return early, so onStyleChanged only fires on a real change. The shared system
    // style is copied before editing, so other views using it are not affected. Any other style is
    // edited in place.
    if (mStyle.getColor(styleColorConstant) == newColorValue) return;
   	if (styleIsDefault()) {
   		mStyle = copyStyle();
   	}
   mStyle.setColor(styleColorConstant, newColorValue);
   onStyleChanged(styleColorConstant);
   }   
   /** Set a specific font in the style
    Use this instead of directly editing Styles to keep the local view up to date with
    the new style decisions you are calling on.
    * @param styleFontConstant - Font constant value from Style
    * @param newFontValue - new value for this font */
   public void setStyleFont(int styleFontConstant, Font newFontValue) {
       // Fonts are compared by reference, not by value.
       if (mStyle.getFont(styleFontConstant) == newFontValue) return;
       if (styleIsDefault())
           mStyle = copyStyle();
       mStyle.setFont(styleFontConstant, newFontValue);
       onStyleChanged(styleFontConstant);
   }
   /** Get a specific color right out of the style.
    * @param styleColorConstant - Color constant value from Style 
    * @return The color for this style
    */
   public int getStyleColor(int styleColorConstant) {
       return mStyle.getColor(styleColorConstant);
   }
   /** Get a specific font right out of the style.
    * @param styleFontConstant - Font constant value from Style 
    * @return The font for this style
    */
   public Font getStyleFont(int styleFontConstant) {
       return mStyle.getFont(styleFontConstant);
   }

   /** Sets the frame-related style colors (2, 18 and 10) to one color. */
   public void setStyleFrameColor(int primaryColor) {
	   // Only the first call that changes a color copies a default style; the later calls edit
	   // that copy. Each changed color calls onStyleChanged separately.
	   setStyleColor(2, primaryColor);
	   setStyleColor(18, primaryColor);
	   setStyleColor(10, primaryColor);
   }
   /** @param changedValue the style constant that changed; does nothing by default */
   protected void onStyleChanged(int changedValue) {
   }
   private final void initFields() {
       mStyle = Style.getSystemStyle();
   }
    /**
    Use this constructor to create an invisible, enabled view
    */
    public View() {
        // initFields must run first, because the background color is read from mStyle.
        initFields();
        // A new view is enabled only; it is not visible, focused or focusable until those flags
        // are set.
        mState = STATE_ENABLED;
        mWorkRect = new Rect();
        mBackgroundColor = mStyle.getBackgroundColor(false);
    }
    /**
     * Use this constructor to create a view at the specified location.
     *
     */
    public View(Rect bounds) {
        // The rect gives corners, not a size.
        this(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }
    /**
     * Use this constructor to create a view at the specified location.
     * @param left
     *                  The left (horizontal coordinate) of the new view within its container.
     * @param top
     *                  The top (vertical coordinate) of the new view within its container.
     * @param right
     *                  The right (horizontal coordinate) of the new view within its container. (Coordinate value >= left)
     * @param bottom
     *                  The bottom (vertical coordinate) of the new view within its container. (coordinate value >= top)
     */
    public View(int left, int top, int right, int bottom) {
        initFields();

        // Inverted corners are rejected; a zero width or height is allowed.
        if (left > right)
            throw new UIException("impossible size");
        if (top > bottom)
            throw new UIException("impossible size");
        mLeft = left;
        mTop = top;
        mWidth = right - left;
        mHeight = bottom - top;
        mState = STATE_ENABLED;
        mWorkRect = new Rect();
        mBackgroundColor = mStyle.getBackgroundColor(false);
    }
    /**
     * These are separate bits combined in mState.
     */
    public static final int STATE_VISIBLE = 0x1;
    public static final int STATE_FOCUSED = 0x2;
    public static final int STATE_ENABLED = 0x4;
    public static final int STATE_CAN_FOCUS = 0x8;
    public static final int STATE_TRANSPARENT = 0x10;
    public static final int STATE_DEBUG_BOUNDS = 0x20;
}
