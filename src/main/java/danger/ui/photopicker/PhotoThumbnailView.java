/*
 * Paints a compact map of the gallery as a row of up to six rounded groups, each standing for six
 * records in two rows of three tiny cells. A cell is a grey box, or a check-mark bitmap when its
 * record is selected. The focused record's cell is only measured during the loop and is drawn
 * enlarged afterwards. Arrow bitmaps appear when groups lie before or after the drawn window. The
 * view registers as a gallery observer and repaints on refreshes and on -33 events.
 */
package danger.ui.photopicker;

import danger.app.Event;
import danger.app.PhotoRecord;
import danger.app.ResourceIDs;
import danger.app.Timer;
import danger.system.Bitmaps;
import danger.ui.Bitmap;
import danger.ui.Pen;
import danger.ui.Rect;

class PhotoThumbnailView extends PhotoBaseView implements GalleryObserverInterface, ResourceIDs {
    private static final int kThumbsWide = 3;
    private static final int kPageCount = 5;
    private static final int kDefaultRate	= 1000;

    private Timer mTimer;
    private int mCounter, mViewMode;

    private Rect mBorderRect, mThumbRect, mInsetRect, mFocusedRect;

    private Bitmap mCheckMarkBitmap, mFocusedCheckMarkBitmap;
    private Bitmap mLeftArrowBitmap, mRightArrowBitmap;

    public boolean receiveEvent(Event ev) {
	boolean value=true;

	switch (ev.type) {
	// Each such event advances mCounter through 0 to 36 and then back to 0, and forces a repaint.
	case -33:
	    /* wrap the counter back to zero after 36 */
	    mCounter++;
	    if (mCounter > 36) {
		mCounter = 0;
	    }
	    invalidate();
	    break;
	default:
	    value = super.receiveEvent(ev);
	}
	return value;
    }

    public void setViewMode(int mode) {
	mViewMode = mode;
	invalidate();
    }

    public void refreshDataView(Event ev) {
	invalidate();
    }

    public void paint(Pen pen) {

    int lastPage = 0, firstPage = 0, totalPages = 0, currentSlot = 0;
    int pageCount = 0, counter = 0, focusIndex = 0;
    boolean drawFocus = false;
    PhotoRecord curRecord;

	if (mGalleryProxy.getRecordCount() == 0) {
	    paintChildren(pen);
	    return;
	}

	// Each group covers kThumbsWide*2 = 6 records. For example, 14 records give lastPage (14-1)/6
	// = 2.
	lastPage = (mGalleryProxy.getRecordCount() - 1)/(kThumbsWide*2);
	// Group holding the focused record. Past group 5 the window slides: focused index 40 is in
	// group 6, so firstPage becomes 1.
	currentSlot = mGalleryProxy.getFocusedIndex()/(kThumbsWide*2);
	if (currentSlot > kPageCount) {
	    firstPage = currentSlot - kPageCount;
	}
	// A count minus one, since the loop below is inclusive: at most 6 groups, firstPage through
	// firstPage+5.
	totalPages = Math.min(lastPage - firstPage, kPageCount);
	focusIndex = mGalleryProxy.getFocusedIndex();

	// Reset on every paint because the loop shifts these rects 34 pixels per group. A 24-wide
	// border leaves a 10-pixel gap.
	mBorderRect.left = 14;
	mBorderRect.right = mBorderRect.left + 24;
	mBorderRect.top = 4;
	mBorderRect.bottom = mBorderRect.top + 15;

	mInsetRect.setTo(mBorderRect);
	mInsetRect.inset(1,1);

	pen.setSize(1,1);

	/* draw first-page and last-page arrows */

	if ( firstPage != 0 ) {		// draw left arrow
	    pen.drawBitmap(0, 5, mLeftArrowBitmap);
	}

	// The right arrow shows only when the last group lies beyond the 6-group window.
	if ( (firstPage+kPageCount) < lastPage ) {	// draw right arrow
	    pen.drawBitmap(getWidth()-7, 5, mRightArrowBitmap);
	}

        for ( pageCount = firstPage; pageCount <= (firstPage+totalPages); pageCount++ ) {

            /* draw the black border surrounding the mini-group */

	    pen.setColor(0);
            pen.drawRoundRect(mBorderRect, 3, 3);

	    pen.setColor(mStyle.getBackgroundColor(true, false));
	    pen.fillRoundRect(mInsetRect, 3, 3);

	    // Cells are 6x5 pixels stepped 7 across. After the third cell they restart 6 pixels lower
	    // for the second row.
	    mThumbRect.left = mInsetRect.left + 1;
	    mThumbRect.top = mInsetRect.top + 1;
	    mThumbRect.right = mThumbRect.left + 6;
	    mThumbRect.bottom = mThumbRect.top + 5;

        // Caps the last group at its remaining records. With 14 records, group 2 draws min(6,
        // 14-12) = 2 cells.
        for ( counter = 0; counter < Math.min(kThumbsWide * 2, mGalleryProxy.getRecordCount() - (kThumbsWide * 2) * pageCount); counter++ ) {
		curRecord = mGalleryProxy.getRecordAtIndex((pageCount*2)*kThumbsWide+counter);

		// The focused cell is not painted here. Its rect is kept and drawn once after all groups,
		// over its neighbours.
		if ( focusIndex == (pageCount*(kThumbsWide*2)) + counter ) {
		    if (mGalleryProxy.isRecordSelected(curRecord)) {
			drawFocus = true;
		    }

		    mFocusedRect.setTo(mThumbRect);

		    // Grows the cell by 4 pixels toward the group's outer edge. For example, case 1 widens
		    // 2 each side and rises 4, giving 10x9.
		    switch(counter) {
		    case 0:
			mFocusedRect.left -= 4;
			mFocusedRect.top -= 4;
			break;
		    case 1:
			mFocusedRect.left -= 2;
			mFocusedRect.right += 2;
			mFocusedRect.top -= 4;
			break;
		    case 2:
			mFocusedRect.right += 4;
			mFocusedRect.top -= 4;
			break;
		    case 3:
			mFocusedRect.left -= 4;
			mFocusedRect.bottom += 4;
			break;
		    case 4:
			mFocusedRect.left -= 2;
			mFocusedRect.right += 2;
			mFocusedRect.bottom += 4;
			break;
		    case 5:
			mFocusedRect.right += 4;
			mFocusedRect.bottom += 4;
			break;
		    }
		} else {
		    if (mGalleryProxy.isRecordSelected(curRecord)) {
			pen.drawBitmap(mThumbRect.left, mThumbRect.top, mCheckMarkBitmap);
		    } else {
			pen.setColor(0xCCCCCC);
			pen.fillRect(mThumbRect);
			pen.setColor(0xBBBBBB);
			pen.drawRect(mThumbRect);
		    }
		}

		if (counter == 2) {
		    mThumbRect.setPosition(mInsetRect.left+1, mInsetRect.top+7);
		} else {
		    mThumbRect.translate(7, 0);
		}
		
	    }
	    mBorderRect.translate(34, 0);
	    mInsetRect.translate(34, 0);
	}

	// drawFocus picks the focused check-mark bitmap for a selected focused record. Otherwise a
	// grey box with a black outline marks focus.
	if (drawFocus) {
	    pen.drawBitmap(mFocusedRect.left, mFocusedRect.top, mFocusedCheckMarkBitmap);
	} else {
	    pen.setColor(0xCCCCCC);
	    pen.fillRect(mFocusedRect);
	    pen.setColor(0);
	    pen.drawRect(mFocusedRect);
	}

	paintChildren(pen);
    }

    private void this_() {
	mCounter = 0;
    }

    /**
     * The view does not take focus. The timer is built at kDefaultRate with this view as its
     * listener, and refreshDataView answers gallery refreshes with a full repaint.
     */
    public PhotoThumbnailView(PhotoGalleryProxy proxy) {
	super(proxy);
	this_();
	setAcceptFocus(false);
	mGalleryProxy.addObserver(this);
	mViewMode = 1;
	mBorderRect = new Rect();
	mThumbRect  = new Rect();
	mInsetRect  = new Rect();
	mFocusedRect = new Rect();
	mCheckMarkBitmap = Bitmaps.get(ID_ICON_PHOTO_CHECK_MARK);
	mFocusedCheckMarkBitmap = Bitmaps.get(ID_ICON_PHOTO_CHECK_FOCUS);
	mLeftArrowBitmap = Bitmaps.get(ID_ICON_PHOTO_LEFT_ARROW);
	mRightArrowBitmap = Bitmaps.get(ID_ICON_PHOTO_RIGHT_ARROW);
	mTimer = new Timer(kDefaultRate, true, this);
    }
    
}
