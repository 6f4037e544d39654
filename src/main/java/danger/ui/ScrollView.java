package danger.ui;

import danger.app.Event;
import danger.app.ResourceIDs;
import danger.system.Bitmaps;

/** A ScrollView draws only the portion of its childrens which will fit in a
    given size. As you scroll through, more of the childrens are drawn. This
    is typically used for a vertical scrolling list.
 */
public class ScrollView extends Container
{
    // The bottom of the lowest child is (mScrollBottom). Whenever the bottom of the lowest child
    // is less than the height of the ScrollView, the origin is pulled back to prevent a gap.
    int mScrollBottom;

    /**
     * Distance moved per wheel count when scrolling without a focus change. It defaults to one
     * line of the system font, and paging keeps three quarters of it as overlap.
     */
    int mScrollDelta;

    /**
     * @hide
     */
    Rect	mWorkRect1;
    /**
     * These work objects are shared by most methods, so a value read from one must be copied out
     * before the next call reuses it.
     */
    Rect	mWorkRect2;
    Point mWorkPoint;

    /** @hide */
    public void reflowChildren(View fromChild, int dy)
    {
        super.reflowChildren(fromChild, dy);

        View	bottomChild = getBottomChild();

        if (bottomChild == null) {
            // no children, don't adjust   
            // make sure we get the right size
            calcScale(); 
            return;
        }
        // Copied into an int because mWorkRect1 is filled again just below.
        mScrollBottom = bottomChild.getFrame(mWorkRect1).bottom;

        // Shrinking can leave a gap under the last child. Growth matters only when it is the
        // focused child that grew.
        if (dy < 0) {
            // we are losing potential scroll area by shrinking the child. 

            // dy < 0 means shrink
            Rect	cb = getBounds(mWorkRect1);
            Rect	fb = bottomChild.getFrame(mWorkRect2);
            Point	origin = getOrigin(mWorkPoint);

            // check if we went past the bottom.
            if (fb.bottom + origin.v < cb.bottom) {
                // the list shifts to reflect the new size
                setOrigin(cb.bottom - fb.bottom);
            } 
        } else if (getFocusedChild() == fromChild) {

            // Now adjust for focus.  If the child is focused and
            // if child's height changed by dy, then
            // make sure child (focusRect) is still in view.

            Rect    fBounds = fromChild.getInterestingRect();
            fromChild.getFrame(mWorkRect1);
            // The focus rect is in the child's coordinates; move it to content coordinates.
            fBounds.translate(mWorkRect1.left, mWorkRect1.top);
            Rect	cb = getBounds(mWorkRect2);

            // The top is tested first, so a focus rect taller than the view is aligned by its top.
            if (fBounds.top + mOriginY <= cb.top) {
                // line up top
                setOrigin(cb.top - fBounds.top);
            } else if (fBounds.bottom + mOriginY > cb.bottom) {
                // The bottom of focused child is past the bottom of list
                // We scroll to show the bottom.
                setOrigin(cb.bottom - (fBounds.bottom + dy));
            }
        }    			

        // make sure we get the right size
        calcScale(); 
        mParent.invalidate(); // UGH TEMPORARY fu
    }

    public void addChild(View child, int layer)
    {
        super.addChild(child, layer);
        mScrollBottom = getBottomChild().getFrame().bottom;

        // make sure we get the right size
        calcScale(); 
    }

    public void calcBottom()
    {
        if (getBottomChild() != null) {
            mScrollBottom = getBottomChild().getFrame().bottom;

            // make sure we get the right size
            calcScale(); 
        }
    }

    public void removeAllChildren()
    {
        super.removeAllChildren();
        // Zeroed before setOrigin so the clamp there yields origin 0 and calcThumb returns early.
        mScrollBottom = 0;
        setOrigin(0);
        calcScale();
    }

    // don't allow anyone to resize scrollers directly
    public void setSize(int w, int h)
    {
    }
	       
    /** This bypasses the setSize override. We then
      recalculate the scrollbar thumb.
     @hide
      */
    public void setActualSize(int w, int h)
    {
        // Goes to super.setSize because this class's setSize ignores every call. The thumb is then
        // rescaled for the new height.
        super.setSize(w, h);
        calcScale();
    }

    /**
      @hide
      */
    public void setActualWidth(int w) {
        setActualSize(w, mHeight);
    }

    /**
      @hide
      */
    public void setActualHeight(int h) {
        setActualSize(mWidth, h);
    }

    /** @hide */
    public boolean eventWidgetDown(int buttons, Event ev)
    {    
        boolean	result = false;
        // The focused child gets the event first; only if it declines does the list act on it.
        if (mFocused != null) {
            if (mFocused.eventWidgetDown(buttons, ev)) {
                return true;
            }
        }

        // The origin is snapshotted so the parent is repainted only when scrolling actually
        // happened.
        int ox = mOriginX;
        int oy = mOriginY;

        // Codes not listed leave result false, so the event is reported as unhandled.
        switch (buttons) {
        case -12:
            result = pageDown();
            break;

        case -10:
            result = advanceFocusOrScroll(ev.getWheelCount());
            break;
        case -8:
        case -7:
        case -1:
            result = advanceFocusOrScroll(ev.getWheelCount());
            break;
        case -6:
        case -5:
            result = reverseFocusOrScroll(ev.getWheelCount());
            break;

        default:
            break;
        }

        if (ox != mOriginX || oy != mOriginY) { // UGH TEMPORARY FU
            mParent.invalidate();
        }
        return result;

    }

    /** @hide */
    public boolean eventWidgetUp(int buttons, Event ev)
    {
        boolean	result = false;
        if (mFocused != null) {
            if (mFocused.eventWidgetUp(buttons, ev)) {
                return true;
            }
        }

        int ox = mOriginX;
        int oy = mOriginY;

        switch (buttons) {
        case -11:
            result = pageUp();
            break;

        // On the up event, -10 reverses, while on the down event it advances.
        case -10:
            result = reverseFocusOrScroll(ev.getWheelCount());
            break;
        case -1:
            result = reverseFocusOrScroll(ev.getWheelCount());
            break;

        default:
            break;
        }

        if (ox != mOriginX || oy != mOriginY) { // UGH TEMPORARY FU
            mParent.invalidate();
        }
        return result;
    }

    // focus a particular child if it can focus within the visible bounds
    protected boolean focusChangedTo(View child, boolean up)
    {
        if (child == null)
            return false;

        Point	origin = getOrigin(mWorkPoint);
        Rect	bounds = getBounds(mWorkRect1);

        // Translating by the negated origin turns the view bounds into the visible band in content
        // coordinates. With origin v -120 and bounds top 0, the band starts at 120.
        bounds.translate(-origin.h, -origin.v);

        if (child.willFocusWithin(bounds)) {
            setFocusedChild(child, up);
            return true;
        }
        return false;
    }


    /**
     * @hide
     */
    protected boolean advanceFocusOrScroll(int wheelCount)
    {
        // Moving the selection down
        View	potentialFocus = getNextFocusableChild();

        // Focus moves first; the list scrolls only when the next focusable child is not yet inside
        // the visible band.
        if (focusChangedTo(potentialFocus, true)) {
            // It gained focus, so jump!
            return true;
        } else {
            // All other cases we scroll
            offsetOrigin(-mScrollDelta * wheelCount);
            // The end-of-list notification fires only when no focusable child remains and either
            // the content is shorter than the view or the origin sits at its lowest clamp, mHeight
            // - mScrollBottom.
            if ((mHeight > mScrollBottom) && (potentialFocus == null)) {     
                NotificationManager.notify(1879048202);
            } else if (((mHeight - mScrollBottom) == mOriginY) && (potentialFocus == null)) {     
                // bottom of the list reached
                NotificationManager.notify(1879048202);
            }

        }   	
        // After scrolling, the same candidate may now lie inside the band and take focus.
        return focusChangedTo(potentialFocus, true);
    }

    /** @hide Scrolls the origin and adjusts the current
        selection to match the new position.
      */
    public void offsetOriginAndSelect(int dy)
    {
        int	oldOffset = mOriginY;

        /** first move to the destination */
        offsetOrigin(dy);

        /** now re-select the view we were looking at */
        if (dy > 0) {
            View    visibleChild;
            boolean	byBottom;

            // A move equal to dy means the origin was not clamped, so the search starts from the
            // bottom edge and works backwards. A shorter move means it stopped at the top, so the
            // search starts from the top.
            if ((mOriginY - oldOffset) >= dy) {
                visibleChild = getLastChildAboveBottom();
                byBottom = true;
            } else {
                visibleChild = getFirstChildBelowTop();
                byBottom = false;
            }

            if (visibleChild == null) {
                visibleChild = getFirstVisibleChild();
            }

            // if the child was already focused then we
            // ignore.

            if (visibleChild != mFocused) {
                // we crawl from the visibleChild
                while (visibleChild != null) {
                    // The crawl stops at the current focus or at the first child that accepts
                    // focus. Running off the list ends it with focus unchanged.
                    if (visibleChild == mFocused || 
                            (visibleChild.isFocusable() && 
                             (focusChangedTo(visibleChild, false))))   {
                        break;
                    } else if (byBottom) {
                        // work backwards from visibleChild
                        visibleChild = getPrevFocusableChild(visibleChild);
                    } else {
                        // the child is not focusable or
                        // we couldn't focus into it
                        visibleChild = getNextFocusableChild(visibleChild);
                    }  
                }
            }
        } else {
            View	visibleChild;
            boolean	fromTop;

            // Here dy is zero or negative. A move of dy or more in magnitude searches from the
            // top; a move clamped at the bottom searches backwards from the bottom.
            if ((mOriginY - oldOffset) <= dy) {
                visibleChild = getFirstChildBelowTop();
                fromTop = true;
            } else {
                visibleChild = getLastChildAboveBottom();
                fromTop = false;
            }

            if (visibleChild == null) {
                visibleChild = getFirstChildBelowTop();
                fromTop = true;
            }

            if (visibleChild != mFocused) {

                // we crawl from the visibleChild
                while (visibleChild != null) {
                    if (visibleChild == mFocused ||
                            (visibleChild.isFocusable() && 
                             (focusChangedTo(visibleChild, false)))) {
                        break;
                    } else {
                        if (fromTop == true) {
                            // from child going towards the
                            // end of the Stream
                            visibleChild = getNextFocusableChild(visibleChild);
                        } else {
                            // backwards from child to the
                            // front of the Stream
                            visibleChild = getPrevFocusableChild(visibleChild);
                        }
                    }
                }
            }   	    
        }

    }

    /** @hide */
    public boolean pageUp()
    {
        // The shift binds looser than the multiply, so this is (delta*3)>>2. With height 100 and
        // delta 16, the overlap is 12 and dy is 88, so 12 pixels of the old page stay visible.
        offsetOriginAndSelect(getHeight() - (mScrollDelta * 3 >> 2));
        mParent.invalidate(); // UGH TEMPORARY FU
        return true;
    }

    /** @hide */
    public boolean pageDown()
    {
        // This mirrors pageUp with a negative dy, moving the content up by the same
        // page-minus-overlap amount.
        offsetOriginAndSelect(-getHeight() + (mScrollDelta * 3 >> 2));
        mParent.invalidate(); // UGH TEMPORARY FU
        return true;
    }

    /** 
     * @hide
     *
     * Finds the first content child which starts at or below the top of
     * the ScrollView, or whose bottom reaches past the top by at least
     * the scroll delta.
     *
     *@return first visible (via bottom) child in the stream, or null
     */
    protected View getFirstChildBelowTop()
    {
        View	child = this.mChild;
        // The origin is never positive, so -mOriginY is the visible top in content coordinates.
        int	top = -mOriginY;
        int	bottom = top + mHeight;

        while (child != null) {
            // Children are walked in list order and the first match wins. With visible top 120 and
            // delta 16, a child at 100 of height 40 qualifies, since 140 - 16 >= 120.
            if (child.mTop >= top) {
                return child;
            } else if ((child.mTop + child.mHeight - mScrollDelta) >= top) {
                // the child's bottom end overlaps below the top by delta
                return child;
            }
            child = child.mNext;
        }
        return null;
    }

    /** @hide Finds the last content child which does not 
     * extend past the bottom of the ScrollView unless
     * the child starts above the bottom by at least delta.
     *
     *@return last visible (via top) child in the stream, or null
     */
    protected View getLastChildAboveBottom()
    {
        View	child = this.mChild;
        View	lastChild=null;
        int	top = -mOriginY;
        // Children whose bottom lies above 0 are skipped.
        int	sBottom = 0; /* scrollBottom */
        int	bottom = top + mHeight;

        // The whole list is scanned and the last qualifying child is kept.
        while (child != null) {
            int bottomChild = child.mTop + child.mHeight;

            if (bottomChild < sBottom) {
                // this is above the stream Bottom
                // ignore - never part of the selection.
            } else if ((bottomChild <= bottom) ||
                   /* child "visibly" starts above the bottom by delta*/
                   ((child.mTop + mScrollDelta) < bottom)) {
                // this is the best so far
                lastChild = child;
            }

            child = child.mNext;
        }
        return lastChild;
    }

    /** 
     *@hide
     * Finds the first content child which overlaps the visible area of
     * the ScrollView.
     * 
     *@return the first visible child in the stream, or null
     */
    protected View getFirstVisibleChild()
    {
        View	child = this.mChild;
        int	top = -mOriginY;
        int	bottom = top + mHeight;

        while (child != null) {
            // Strict comparisons mean a child that only touches an edge of the visible band is not
            // counted.
            if (child.mTop < bottom) {
                // starts above the bottom of the screen 
                if ((child.mTop + child.mHeight) > top) {
                    // and is visible (ends below top of the screen)
                    return child;
                }
            }
            child = child.mNext;
            // else keep looking for more children!
        }
        return null;
    }

    /**
     @hide */
    protected boolean reverseFocusOrScroll(int wheelCount)
    {
        View	potentialFocus = getPrevFocusableChild();

        if (focusChangedTo(potentialFocus, false)) {
            return true;
        } else {
            // A positive offset moves toward the top. The beep fires when the origin reaches 0
            // with no earlier focusable child.
            offsetOrigin(mScrollDelta * wheelCount);
            if (mOriginY == 0 && potentialFocus == null) {
                /** Beep */
                NotificationManager.notify(1879048202);
            }
        }
        return focusChangedTo(potentialFocus, false);
    }

    /** @hide */
    public void setOrigin(int x, int y)
    {
        // The bottom clamp runs before the positive clamp, so content shorter than the view ends
        // at 0. With height 100 and scroll bottom 400, y stays within -300..0.
        if ((mScrollBottom + y) < mHeight) {
            y = mHeight - mScrollBottom;
        }

        if (y > 0) {
            y = 0;
        }

        // Don't allow positive y
        super.setOrigin(x, y);

        /** Our location has now changed.
          So our scrollbar thumb should follow. */    	
        calcThumb();
    }

    /** Scrolls a View to be shown within a ScrollView. It adjusts
     * the origin of the ScrollView to try to bring the view into
     * view. 
     @return - True if the client view was moved relative to the
     * window borders, False otherwise.
     */
    public boolean keepRectInView(View child, Rect toShow)
    {
        boolean	result = false;
        // Copied so the caller's rect is left unmodified.
        Rect    r = this.mWorkRect1;
        r.left = toShow.left;
        r.top = toShow.top;
        r.right = toShow.right;
        r.bottom = toShow.bottom;

        // Offset by the child's position to put the rect in content coordinates.
        r.translate(child.mLeft, child.mTop);

        Rect	b = getBounds(mWorkRect2);
        b.translate(-mOriginX, -mOriginY);

        // now r and b are in client co-ordinates.

        if (r.top < b.top) {
            // The top is checked first, so a rect taller than the view is aligned by its top.
            offsetOrigin(b.top - r.top);
            result = true;
            mParent.invalidate(); // UGH TEMPORARY FU
        } else if (r.bottom > b.bottom) {
            offsetOrigin(-(r.bottom - b.bottom));
            result = true;
            mParent.invalidate(); // UGH TEMPORARY FU
        }
        return result;

    }

    /** This sets the scroll delta in normal displacement scrolling, 
      When paging, pageUp, pageDown move mScrollDelta less than
      a screen of data.
     */
    public void setScrollDelta(int newDelta)
    {
        mScrollDelta = newDelta;
    }

    private boolean mHasScrollbar; // default to not drawing a scroll bar.
    protected int mThumbTop;
    protected int mThumbHeight;

    protected Bitmap mTrackTop;
    protected Bitmap mTrackBottom;

    public void setHasScrollbar(boolean on)
    {
        mHasScrollbar = on;        	
    }

    public boolean getHasScrollbar() {
        return mHasScrollbar;
    }

    private final void calcScale()
    {
        // -1 marks "no thumb" when everything fits or the list is empty; drawScrollbar returns on
        // it.
        if (mScrollBottom <= mHeight || mScrollBottom == 0) {
            mThumbHeight = -1; // not drawn!
        } else {
            // Caps take 5 pixels each in this example. With height 100 and scroll bottom 400, the
            // thumb is 90*100/400 + 1 = 23.
            mThumbHeight = mHeight - mTrackTop.getHeight() - mTrackBottom.getHeight();
            // Multiplying before dividing keeps integer precision.
            mThumbHeight *= mHeight;
            mThumbHeight /= mScrollBottom;
            mThumbHeight += 1;

            calcThumb();
        }
    }

    private final void calcThumb()
    {
        // Guards the division by mScrollBottom below.
        if (mScrollBottom < 1) {
            // nothing to scroll yet
            return;
        }

        // With the same numbers and origin -200, the thumb top is 90*200/400 + 5 = 50.
        mThumbTop = mHeight - mTrackTop.getHeight() - mTrackBottom.getHeight();
        mThumbTop *= (-mOriginY);
        mThumbTop /= mScrollBottom;
        mThumbTop += mTrackTop.getHeight();
    }

    /** @hide */
    public void paint(Pen p)
    {
        super.paint(p);
        if (mHasScrollbar) {
            drawScrollbar(p);
        }

    }

    /** @hide */
    protected void drawScrollbar(Pen p)
    {	
        if (mThumbHeight == -1)
            return;  // unscaled.

        p.setColor(getBackgroundColor());

        // This 3-pixel column matches the width subtracted in getContentWidth.
        mWorkRect1.left = mWidth - 3;
        // Drawing at -mOriginY keeps the bar fixed on screen while the content scrolls.
        mWorkRect1.top = -mOriginY;
        mWorkRect1.right = mWidth;
        mWorkRect1.bottom = mWorkRect1.top + mHeight;
        p.fillRect(mWorkRect1);

        // Draw end caps
        p.drawBitmap(mWidth - mTrackTop.getWidth(), -mOriginY, mTrackTop);
        p.drawBitmap(mWidth - mTrackBottom.getWidth(),
                    mHeight - mTrackBottom.getHeight()- mOriginY, 
                    mTrackBottom);

        // Adjust the rect to the thumb rect and draw
        // away.
        mWorkRect1.top += mThumbTop;
        mWorkRect1.bottom = mWorkRect1.top + mThumbHeight;
        p.setColor(mStyle.getColor(29));
        p.fillRect(mWorkRect1);

        // Corner fixup for the thumb.
        p.drawPoint(mWorkRect1.left + 1, mWorkRect1.top - 1);
        p.drawPoint(mWorkRect1.left + 1, mWorkRect1.bottom);
    }

    /** @hide */
    public int getContentWidth()
    {
        int ret = 0;

        if (mHasScrollbar) {
            // Same 3 pixels as the scrollbar column.
            ret = 3;
        }

        return getWidth() - ret;
    }


    /**
     * Constructor which uses a default location
     * and size.
     */
    public ScrollView()
    {
        this(0, 0, 0, 0); 
    }

    /**
     * Constructs a ScrollView occupying the bounds
     * specified.
     */
    public ScrollView(Rect bounds)
    {
        this(bounds.left, bounds.top, bounds.right, bounds.bottom); 
    }

    /** Constructs a ScrollView with the specified bounds
     */
    public ScrollView(int left, int top, int right, int bottom)
    {
        super(left, top, right, bottom);

        setAcceptFocus(true);

        // Initialize the "work areas" to reduce GC.

        mWorkRect1 = new Rect();
        mWorkRect2 = new Rect();
        mWorkPoint = new Point();

        // initialize with some default
        Font	f = Font.findSystemFont();
        mScrollDelta = f.getAscent() + f.getDescent();

        // Initialize THIS last since the scroll thumb size relies on
        // the track bitmaps.
        mTrackTop = Bitmaps.get(ResourceIDs.ID_SCROLL_THUMB_UP);
        mTrackBottom = Bitmaps.get(ResourceIDs.ID_SCROLL_THUMB_DOWN);
        // mScrollBottom is still 0 here, so the thumb starts as -1.
        calcScale();
    }

}
