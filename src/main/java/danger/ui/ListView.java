/*
 * A scrollable single-selection list control that keeps MenuItem entries in a Vector and tracks
 * the highlighted index in the inherited mValue, where -1 means nothing is selected. Adding,
 * removing, sorting-on-insert and moving the highlight all adjust mValue so it keeps pointing at a
 * valid item. Changing the font, line height, margins or size recomputes how many whole rows fit.
 * paint picks a window of rows around the selection, draws them and then a right-edge scrollbar
 * sized by calcScrollThumb. Wheel and key events move the highlight and ask the parent to keep the
 * selected row visible, and auto-resize grows the control to hold every row and reflows its
 * parent.
 */
package danger.ui;

import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceDatabase;
import danger.app.ResourceIDs;
import danger.util.Collections;
import danger.util.VectorUtils;

import java.util.Comparator;
import java.util.Vector;

public class ListView extends Control
{
    static final int kBorderSideMargin = 2;	/* space between left field & text */
    static final int kBorderTopMargin = 2;	/* space between top field & text */
    static final int kTextOffset = 3;		/* # pixels to raise pen for text */
    static final int kSelectionArcSize = 3;     /* default arc size when drawing selection */

    protected Font mFont;
    /**
     * Holds only MenuItem objects; every read casts elements back to MenuItem.
     */
    protected Vector mListItems;
    protected Comparator mComparator;
    protected int mLineHeight;
    /**
     * Count of whole rows that fit between the top and bottom margins, kept current by
     * recalcDisplayArea.
     */
    protected int mNumDisplayLines;
    protected int mLeftMargin;
    protected int mTopMargin;
    protected int mRightMargin;
    protected int mBottomMargin;
    /**
     * Scratch rectangle reused by drawScrollbar on each paint instead of allocating a new one.
     */
    private Rect mWorkRect1;
    private boolean mHasScrollbar;
    /**
     * Set to -1 by calcScrollThumb when all entries fit, which tells drawScrollbar to draw
     * nothing.
     */
    protected int mThumbHeight;
    protected int mThumbTop;
    protected Bitmap mTrackTop;
    protected Bitmap mTrackBottom;
    protected boolean mAutoResize;
    protected boolean mInsertSorted;
    protected boolean mCanFocusWhenEmpty;

    /*****************************
     * Data Handling
     *****************************/

    public final MenuItem addItem(String label)
    {
		return addItem(label, null, 0, 0, null);
    }

    public final MenuItem addItem(String label, int event)
    {
		return addItem(label, null, event, 0, null);
    }

    public final MenuItem addItem(String label, int event, int param,
							  Object ref)
    {
		return addItem(label, null, event, param, ref);
    }

    public final MenuItem addItem(String label, Listener dst,
							  int event, int param, Object ref)
    {
		MenuItem mi = new MenuItem();

		mi.setTitle(label);
		// Passing Integer.MIN_VALUE as the event skips setEvent, so the item carries no event.
		if (event != Integer.MIN_VALUE) {
	    	mi.setEvent(dst, event, param, ref);
        }
		if (mInsertSorted) {
	    	VectorUtils.insertSorted(mListItems, mi, mComparator);
	    	// An insert at or before the selected index pushes the selected item down one, so
	    	// mValue is bumped to follow it: with mValue 2 and the new item landing at index 1,
	    	// mValue becomes 3.
	    	if ((mValue >= 0) && (VectorUtils.eqIndexOf(mListItems, mi) <= mValue)) {
	    		++mValue;
	    	}
        } else {
	    	mListItems.addElement(mi);
        }
		// The first item added to an empty list becomes the selection, moving mValue from -1 to 0.
		if (-1 == mValue){
	    	mValue = 0;
        }
        if (mAutoResize) {
            doAutoResize();
        }

		return mi;
    }

    public MenuItem getSelectedItem()
    {
		return (mValue < 0) ? null : (MenuItem)mListItems.elementAt(mValue);
    }

    public MenuItem getItem(int i)
    {
		// No range check here; an out-of-range i makes elementAt throw.
		return (MenuItem)mListItems.elementAt(i);
    }

    public String getItemText(int i)
    {
		MenuItem mi = (MenuItem)mListItems.elementAt(i);

		if (mi != null) {
	    	return mi.getTitle();
        } else {
	    	return null;
        }
    }

    public void setItem(int i, String title, int event,
						int param, Object ref)
    {
		setItem(i, title, null, event, param, ref);
    }

    public void setItem(int i, String title, Listener dst,
						int event, int param, Object ref)
    {
		MenuItem mi = (MenuItem)mListItems.elementAt(i);

		if (mi != null) {
	    	mi.setTitle(title);
	    	mi.setEvent(dst, event, param, ref);
		}
    }

    public void removeItem(int i)
    {
		// The count is read before removal, so c is the old size.
		int c = mListItems.size();
		mListItems.removeElementAt(i);
        // A selection after the removed row shifts up to stay on the same item; a selection on the
        // removed row keeps its index, now the next item, unless it was the last row, where it
        // moves to the new last row (c 5, i 4, mValue 4 gives 3), or the list is now empty, giving
        // -1.
        if (mValue > i) {
            --mValue;
        } else if (mValue == i) {
            if (c == 1) {
                /* only item removed, nothing left to select */
                mValue = -1;
            } else if (i == c - 1) {
                /* last item */
                --mValue;
            }
        }

        if (mAutoResize) {
            doAutoResize();
        }
    }

    public void removeAllItems()
    {
		mListItems.removeAllElements();
		mValue = -1;
        if (mAutoResize) {
            doAutoResize();
        }
    }

    public int itemCount()
    {
		return mListItems.size();
    }

    /*****************************
     * Configuration
     *****************************/

    public void setHasBorder(boolean border)
    {
		int x, y, l, b;

		mHasBorder = border;

		if (border) {
	    	// A border sets all four margins to kBorderSideMargin; no border sets them to zero.
	    	x = y = l = b = kBorderSideMargin;
        } else {
	    	x = y = l = b = 0;
        }

		setMargins(x, y, l, b);
    }

    public void setMargins(int l, int t, int r, int b)
    {
		mLeftMargin = l;
		mTopMargin = t;
		mRightMargin = r;
		mBottomMargin = b;
		recalcDisplayArea();
    }

    /**
     * Centers the selection in the window of mNumDisplayLines rows, clamped to the ends: with 5
     * lines (half 2) and 20 items, mValue 10 gives 8 so rows 8 to 12 show, mValue 19 gives 15, and
     * mValue 1 gives 0. Auto-resize shows every row, so it always starts at 0.
     */
    int getFirstVisibleEntryIndex()
    {
		int firstVisibleIndex;

        if (mAutoResize) return 0;

		if (mValue <= (mNumDisplayLines / 2)) {
	    	firstVisibleIndex = 0;
		}
        else {
	    	int entryCount = mListItems.size();

	    	if ((mValue + (mNumDisplayLines / 2)) >= entryCount) {
				firstVisibleIndex = entryCount - mNumDisplayLines;
	    	} else {
				firstVisibleIndex = mValue - (mNumDisplayLines / 2);
	    	}
		}

		// Needed when there are fewer items than display lines, where entryCount minus
		// mNumDisplayLines goes negative.
		if (firstVisibleIndex < 0) {
	    	firstVisibleIndex = 0;
		}

		return (firstVisibleIndex);
    }

    public void setHasScrollbar(boolean hasScrollbar)
    {
        this.mHasScrollbar = hasScrollbar;
    }

    public boolean getHasScrollbar() { return mHasScrollbar; }

    /**
     * Sizes the thumb as the visible share of the track between the two end bitmaps, multiplying
     * before dividing so the integer math keeps precision: with mHeight 100 and 5-pixel end
     * bitmaps the track is 90; 5 lines of 30 entries gives 90*5/30 = 15, plus one is 16, and top
     * 10 gives 90*10/30 = 30, plus 5 is a thumb top of 35.
     */
    private final void calcScrollThumb(int top, int totalEntries)
    {
    	int scrollableHeight;

    	if (totalEntries <= mNumDisplayLines) {
            /* don't draw the thing */
    		mThumbHeight = -1;
            return;
    	} else {
	    	scrollableHeight = (mHeight - mTrackTop.getHeight() - mTrackBottom.getHeight());
	    	mThumbHeight = scrollableHeight;
	    	mThumbHeight *= mNumDisplayLines;
	    	mThumbHeight /= totalEntries;
	    	++mThumbHeight; /* protect against round(up|down) error */

	    	mThumbTop = scrollableHeight;
	    	mThumbTop *= top;
	    	mThumbTop /= totalEntries;
            mThumbTop +=  mTrackTop.getHeight();
    	}
    }

    public int getContentWidth()
    {
		int x = 0;

		if (mHasScrollbar) {
	    	// Three pixels match the strip drawScrollbar fills at mWidth - 3.
	    	x = 3;		/* account for space for the scrollbar */
		}

		return (getWidth()-x);
    }

    private final void drawScrollbar(Pen g)
    {
        if (mThumbHeight == -1) { /* don't draw if no thumb */
            return;
        }
        /*
          Draws the scrollbar.  Assumes it's at right side of list
        */

		// clear the scroll region
		g.setColor(getBackgroundColor());
		// The strip spans the control's full height, starting at -mOriginY.
		mWorkRect1.left = mWidth - 3;
		mWorkRect1.top = -mOriginY;
		mWorkRect1.right = mWidth;
		mWorkRect1.bottom = mWorkRect1.top + mHeight;
		g.fillRect(mWorkRect1);

		// draw top
		g.drawBitmap(mWidth - mTrackTop.getWidth(), -mOriginY, mTrackTop);

		// draw bottom
		g.drawBitmap(mWidth - mTrackBottom.getWidth(),
                    mHeight - mTrackBottom.getHeight() - mOriginY, mTrackBottom);

		// draw thumb
		mWorkRect1.top += mThumbTop;
		// The thumb keeps the strip's left and right edges and is shifted down by mThumbTop; the
		// two points add a pixel above and below it in its second column.
		mWorkRect1.bottom = mWorkRect1.top + mThumbHeight;
		g.setColor(mStyle.getColor(29));
		g.fillRect(mWorkRect1);
		g.drawPoint(mWorkRect1.left + 1, mWorkRect1.top - 1);
		g.drawPoint(mWorkRect1.left + 1, mWorkRect1.bottom);
    }

    protected void drawBackground(Pen g, Rect r)
    {
		g.setColor(getBackgroundColor());

		// erase the background
		g.fillRoundRect(r, 5, 5);
		// now draw the border
		drawIdleBox(g, r, true);
    }

    public final void paint(Pen g)
    {
		Rect r = getBounds();
		int mc = mListItems.size();
		int lastVisibleIndex;
		int i;
		boolean focused;

        focused = isFocused(); /* State/focus mechanism */

		drawBackground(g, r);

		g.setFont(mFont);
		// calcScrollThumb runs on every paint so mThumbHeight matches the current first row and
		// item count before drawScrollbar reads it.
		i = getFirstVisibleEntryIndex();
		lastVisibleIndex = i + mNumDisplayLines;

		boolean hasScrollbar = mHasScrollbar;
        calcScrollThumb(i, mListItems.size());

		// Clamps the window when the list ends before the display lines run out.
		if (lastVisibleIndex > mc) {
	    	lastVisibleIndex = mc;
        }

		// The row rectangle starts at the margins and is moved down one line per row.
		r.left = mLeftMargin;
		r.top = mTopMargin;
		r.right = getWidth() - mRightMargin;
		r.bottom = r.top + mLineHeight;

		int vt = g.getVisibleTop();
		int vb = g.getVisibleBottom();

		boolean highlightEntry;

		for (/* i=first */; i < lastVisibleIndex; ++i) {
	    	highlightEntry = false;

            // Rows wholly above the pen's visible top are skipped but still advance the rectangle,
            // so later rows land in the right place.
            if (r.bottom < vt) {
                r.translate(0, mLineHeight);
                continue;
            }

	    	// The selection is only highlighted while the control has focus.
	    	if (focused && (i == mValue)) {
                highlightEntry = true;
	    	}
	    	if (highlightEntry) {
		    	drawSelection(g, r);
	    	}

	    	MenuItem mi = (MenuItem)mListItems.elementAt(i);

	    	// Text is inset three pixels on each side, then restored so the rectangle can be
	    	// reused for the next row.
	    	r.left += 3;
	    	r.right -= 3;

	    	drawListItem(g, mi, r, highlightEntry);

	    	r.left -= 3;
	    	r.right += 3;

	    	r.translate(0, mLineHeight);

            // Drawing stops once a row starts below the visible bottom.
            if (r.top > vb) {
                break;
            }
		}

        // With auto-resize every row is shown, so no scrollbar is drawn.
        if (!autoResize()) {
            if (mHasScrollbar)
            {
                drawScrollbar(g);
            }
        }
    }

    /**
     * Entering forward selects the first item, or -1 when empty; entering backward selects the
     * last, which is also -1 for an empty list.
     */
    public void takeFocus(boolean fwd)
    {
		if (fwd) {
	    	if (itemCount() == 0) {
                mValue = -1;
	    	} else {
                mValue = 0;
            }
        } else {
	    	mValue = mListItems.size() - 1;
        }
		super.takeFocus(fwd);
    }

    public void setFocusWhenEmpty(boolean f) { mCanFocusWhenEmpty = f; }
    public boolean canFocusWhenEmpty() { return mCanFocusWhenEmpty; }

    /**
     * An empty list can take focus only when mCanFocusWhenEmpty is set, which initFields makes
     * true.
     */
    public boolean isFocusable()
    {
        return (super.isFocusable()
                && ((mListItems.size() > 0)
                    || mCanFocusWhenEmpty));
    }

	/**
	 * Fills r with the selected row's rectangle: margins 2, line height 12, mValue 7 and first
	 * visible 5 give top 2 + 24 = 26. With auto-resize the first visible index is 0, so both
	 * branches give the same offset.
	 */
	public Rect getInterestingRect(Rect r)
	{
        int i = getFirstVisibleEntryIndex();
		r.left = mLeftMargin;
		r.top = mTopMargin;
		r.right = getWidth() - mRightMargin;
		r.bottom = r.top + mLineHeight;
        if (mAutoResize) {
            r.translate(0, mLineHeight * mValue);
        } else {
            r.translate(0, mLineHeight * (mValue - i));
        }
		return r;
	}

    protected void drawListItem(Pen g, MenuItem mi, Rect r, boolean highlight)
    {
		g.setColor(mStyle.getLabelColor(isEnabled(), highlight));
		drawItem(g, r, mi, highlight);
    }

    protected void drawSelection(Pen g, Rect r)
    {
        // The bottom is pulled in one pixel so the highlight leaves a gap above the next row, and
        // restored afterwards since r is reused.
        --r.bottom;
		g.setColor(mStyle.getColor(30));
        g.fillRoundRect(r, kSelectionArcSize, kSelectionArcSize);
        ++r.bottom;
    }

    protected void drawItem(Pen g, Rect r, MenuItem mi, boolean selected)
    {
		// Text is drawn on a baseline one ascent below the row top.
		g.drawText(r.left, r.top + mFont.getAscent(), mi.getTitle());
    }

    protected void recalcDisplayArea()
    {
        // Integer division drops any partial row: height 50 with margins 2 and 2 and line height
        // 12 gives 46/12 = 3 rows.
        mNumDisplayLines = (getHeight() - mTopMargin - mBottomMargin) / mLineHeight;
    }

    /**
     * Trims the height to whole rows, so the example above becomes 3*12 + 4 = 40.
     */
    public void snapHeight()
    {
        if (autoResize()) {
            return;
        }
        setHeight(mLineHeight * mNumDisplayLines + mTopMargin + mBottomMargin);
    }

    /**
     * Case -12 advances a page of mNumDisplayLines per wheel count, -10, -8 and -1 advance by the
     * wheel count, and -6 moves back; events that move nothing fall through to the superclass.
     */
    public boolean eventWidgetDown(int d, Event e)
    {
		switch (d)
	    {
			case -12:
		    	if (advanceHilite(mNumDisplayLines * e.getWheelCount())) {
                    return true;
                }
				break;
			case -10:
			case -8:
			case -1:
		    	if (advanceHilite(e.getWheelCount())) {
                    return true;
                }
				break;
			case -6:
		    	if (reverseHilite(e.getWheelCount())) {
                    return true;
                }
				break;
			default:
				break;
		};

		return super.eventWidgetDown(d, e);
    }

    /**
     * Case -11 moves back a page per wheel count, -10 and -1 move back by the wheel count, and -2
     * sends the selected item's event.
     */
    public final boolean eventWidgetUp(int d, Event e)
    {
		switch (d) {
			case -11:
		    	if (reverseHilite(e.getWheelCount() * mNumDisplayLines)) {
                    return true;
                }
				break;
			case -10:
			case -1:
		    	if (reverseHilite(e.getWheelCount())) {
                    return true;
                }
				break;
			case -2:
		    	select();
		    	return true;
			default:
				break;
		};

		return super.eventWidgetUp(d, e);
    }

    /**
     * Every key press is consumed, whether or not a prefix match is found.
     */
    public boolean eventKeyDown(char c, Event keyEvent)
    {
        // Override this if don't want prefix search
        handlePrefixHilite(c);
        return true;
    }

    public boolean eventKeyUp(char c, Event keyEvent)
    {
		// Enter acts on release, sending the selected item's event.
		if ('\r' == c)
	    {
			select();
			return true;
	    }

		return false;
    }

    /**
     * A lowercase typed letter matches titles case-insensitively; any other character must match
     * the first title character exactly. Dividers are skipped in both passes.
     */
    private final void handlePrefixHilite(char c)
    {
		boolean ignoreCase = false;
		int startIndex = -1;
		int i;
		int c_indx = -1;
		int c_candidate;

		if (Character.isLowerCase(c)) {
            ignoreCase = true;
        }

		if (ignoreCase) {
            c = Character.toLowerCase(c);
        }

		int count = mListItems.size();

		// find the index of the last match. If there is no such match then exit.
		for (i = count - 1; (i >= 0) && (c_indx == -1); i--) {
	    	MenuItem mi = (MenuItem)mListItems.elementAt(i);
	    	if (mi.isDivider()) continue;
	    	char t = mi.getTitle().charAt(0);
	    	if (ignoreCase) {
                t = Character.toLowerCase(t);
            }

	    	if (t == c) {
                c_indx = i;
            }
		}

		// No title starts with the character, so the selection stays put.
		if (c_indx == -1) {
            return;
        }

		//
		// Select the item with the smallest index that matches the given character
		// and that is larger than the current index.
		//
		// If the last matching index is reached without a larger match, instead
		// choose the smallest matching index (startIndex).  This effectively
		// wraps the search
		//

		for (i = 0; i < count; i++) {
	    	MenuItem mi = (MenuItem)mListItems.elementAt(i);
	    	if (mi.isDivider()) continue;
	    	char t = mi.getTitle().charAt(0);
	    	if (ignoreCase) {
                t = Character.toLowerCase(t);
            }

	    	if (t == c) {
                if (startIndex == -1) {
                    startIndex = i;
                }
                // The candidate defaults to mValue, so matches at or before the selection are
                // passed over.
                c_candidate = mValue;

                if (i > mValue) {
                    c_candidate = i;
                } else if (i == c_indx) {
                    c_candidate = startIndex;
                }

                if (mValue != c_candidate) {
                    mValue = c_candidate;
                    invalidate();
                    return;
                }
			}
        }
    }

    /**
     * Clamps the new index to the last item: 10 items, mValue 8 and n 5 give 9. On a change it
     * asks the parent to scroll the selected row into view and repaints; exceptions there are
     * swallowed, but mValue has already changed and true is still returned.
     */
    protected boolean advanceHilite(int n)
    {
		int newValue = (mValue + n) < (mListItems.size() - 1) ?
	    	(mValue + n):
	    	(mListItems.size() - 1);

		if (mValue != newValue) {
	    	mValue = newValue;
            try {
                getInterestingRect(mImportantRect);
                mParent.keepRectInView(this, mImportantRect);
                invalidate();
            } catch (Exception e) {}
	    	return (true);
		} else {
	    	return (false);
        }
    }

    /**
     * Clamps at index 0; an empty list returns false without touching mValue.
     */
    protected boolean reverseHilite(int n)
    {
		if (mListItems.size() == 0) {
	    	return (false);
		}
		int newValue = ((mValue - n) > -1) ? (mValue - n) : 0;

		if (mValue != newValue) {
	    	mValue = newValue;
            try {
                getInterestingRect(mImportantRect);
                mParent.keepRectInView(this, mImportantRect);
                invalidate();
            } catch (Exception e) {}
	    	return (true);
		} else {
	    	return (false);
        }
    }

    public void setSelection(int x)
    {
        // Indexes outside the list are ignored, so the selection is unchanged.
        if (x < 0 || x >= mListItems.size()) {
            return;
        }
        mValue = x;
        try {
            getInterestingRect(mImportantRect);
            // The control repaints itself here only when keepRectInView returns false.
            if (!mParent.keepRectInView(this, mImportantRect)) {
                invalidate();
            }
        } catch (Exception e) {}
    }

    public void setSelection(MenuItem item)
    {
        setSelection(VectorUtils.eqIndexOf(mListItems, item));
    }

    void select()
    {
		// With no selection (mValue -1) nothing is sent. Disabled items send
		// nothing.
		MenuItem mi = (mValue < 0) ? null : (MenuItem)mListItems.elementAt(mValue);
		if ((mi != null) && (!mi.isDisabled())) {
	    	mi.sendEvent();
		}
    }

    public void setLineHeight(int h)
    {
		mLineHeight = h;
        if (mAutoResize) {
            doAutoResize();
        } else {
            recalcDisplayArea();
        }
    }

    public void setFont(Font f)
    {
		mFont = f;
		// A row is one pixel taller than the font's ascent plus descent.
		mLineHeight = mFont.getAscent() + mFont.getDescent() + 1;
        if (mAutoResize) {
            doAutoResize();
        } else {
            recalcDisplayArea();
        }
    }

    public void setValue(int x)
    {
    	super.setValue(x);
    }

    public void setSize(int x, int y)
    {
		super.setSize(x, y);
		// Only the row count is refreshed here; auto-resize is not reapplied.
		recalcDisplayArea();
    }

    public final void autoResize(boolean x)
    {
        mAutoResize = x;
        if (mAutoResize) {
            doAutoResize();
        }
    }

    public final boolean autoResize()
    {
        return mAutoResize;
    }

    /**
     * Sets the height to hold every row and tells the parent the change so it can reflow: 4 items
     * at line height 12 with margins 2 and 2 give 52, and an old height of 40 passes a delta of
     * 12.
     */
    void doAutoResize()
    {
        int oldHeight = getHeight();
		Rect r = new Rect();
		calcListSize(r);
		setHeight(r.getHeight());
        recalcDisplayArea();
        if (mParent != null) {
            mParent.reflowChildren(this, getHeight()-oldHeight);
        }
    }

    void calcListSize(Rect r)
	{
		r.top = 0;
		r.left = 0;
		r.right = getWidth();
		r.bottom = (mListItems.size() * mLineHeight)
				+ mTopMargin
				+ mBottomMargin;
	}

    /**
     * The six pixels of padding equal the three-pixel text inset that paint applies on each side.
     */
    public void resizeToFitWidestItem()
    {
        // combined left and right text padding
        final int kLRPadding = 6;
		int maxWidth = 0;
        int n = mListItems.size();
        for (int i = 0; i < n; i++) {
            MenuItem item = (MenuItem)mListItems.elementAt(i);
            int width = mFont.getWidth(item.getTitle());
            maxWidth = Math.max(maxWidth, width);
        }
        setWidth(maxWidth + kLRPadding + mLeftMargin + mRightMargin);
    }

    public void sort()
    {
		// mValue is not adjusted, so after sorting it indexes whichever item now sits at that
		// position.
		Collections.sort(mListItems, mComparator);
    }

    public void setComparator(Comparator c) { mComparator = c; }
    public void setInsertSorted(boolean s) { mInsertSorted = s; }
    public boolean getInsertSorted() { return mInsertSorted; }

    private final void initFields() {
        mNumDisplayLines = 0;
        mLeftMargin = kBorderSideMargin;
        mTopMargin = kBorderTopMargin;
        mRightMargin = kBorderSideMargin;
        mBottomMargin = kBorderTopMargin;
        mCanFocusWhenEmpty = true;
    }

    public ListView()
    {
        initFields();
		// Items are MenuItems
		mFont = Font.findSystemFont();
		// The list starts empty with no selection.
		mValue = -1;
		mListItems = new Vector();
        mComparator = null;

		mLineHeight = mFont.getAscent() + mFont.getDescent() + 1;
        mWorkRect1 = new Rect();

        // The end bitmaps bound the scrollbar track; calcScrollThumb subtracts their heights.
        mTrackTop = ResourceDatabase.getSysBitmap(ResourceIDs.ID_SCROLL_THUMB_UP);
        mTrackBottom = ResourceDatabase.getSysBitmap(ResourceIDs.ID_SCROLL_THUMB_DOWN);
    }
}
