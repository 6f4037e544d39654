package danger.ui.photopicker;

import danger.app.Event;
import danger.app.PhotoRecord;
import danger.app.ResourceIDs;
import danger.system.Bitmaps;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.Menu;
import danger.ui.NotificationManager;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.util.Vector;

/**
 * Shows one page of six thumbnails in a 3 x 2 grid. Pages start at multiples of kPhotosPerPage.
 */
class PhotoBrowserView extends PhotoBaseView
									  implements	GalleryObserverInterface,
									  								PhotoPickerCommands,
									  								ResourceIDs
{
	public	static final	int kPhotosPerPage          = 6;
	private	static final	int kGalleryImageWidth		= 72; 
	private	static final	int kGalleryImageHeight		= 54;
	
	/**
	 * Fewer than six on the last page. Slots past this count are drawn as empty placeholders.
	 */
	private					int mBitmapsToDraw;			// Need to be able to handling less than full set

	private					int mStartIndex;				// Record[index]; index of entry (UID) at bitmap[0]
	
	// The iamges we are displaying
	private PhotoCachedEntry[]  mEntries;
	
	// Splash screen
	private Bitmap    mSplashScreen;
	
	private	     Rect		mImageRect;
	private	     Rect		mFrameRect;
	/**
	 * refreshDataView sets this under mUpdateSyncObject, and paint clears it before rebuilding.
	 * mSyncObject guards mEntries between updateBitmaps and the decode callback in receiveEvent.
	 */
	private      boolean    mPendingUpdate;
	private      Object     mSyncObject;
    private      Object     mUpdateSyncObject;
	
    
    private final void initBitmaps() 
    {
        mEntries = new PhotoCachedEntry[kPhotosPerPage];
        int w = kGalleryImageWidth;
        int h = kGalleryImageHeight;
        for ( int n = 0; n < kPhotosPerPage; n++)
        {
            mEntries[n] = new PhotoCachedEntry(w,h);
        }
        updateBitmaps();
        invalidate();        
    }
    

  private final void updateBitmaps() 
  {
    // Integer division rounds down to the page start. Focus 8 gives start 6, and focus -1 gives 0.
    mStartIndex    = mGalleryProxy.getFocusedIndex() / kPhotosPerPage * kPhotosPerPage;
    
    // Example: 8 records with start 6 gives 2 to draw.
    mBitmapsToDraw = Math.min(kPhotosPerPage, mGalleryProxy.getRecordCount() - mStartIndex);
    
    Vector snapshot = mGalleryProxy.getRecordsStartingAtIndex(mStartIndex, mBitmapsToDraw);
    
    //
    // NOTE: 
    // We use a new array b/c we don't know that the source records
    // have remained in their same indeces, if an item in the record array is deleted,
    // things can get scrambled.  We then compare the new array to the cached array and for
    // matches between records, we copy Bitmap references from the cache to avoid recreating bitmaps
    // that we have already created.  This allows us to scroll quite quickly.
    //
    
    synchronized (mSyncObject)
    {
        int count   = snapshot.size();
        int toDraw  = kPhotosPerPage;
        PhotoRecord record;
        // Always six slots long. Slots past the snapshot size stay null.
        PhotoCachedEntry [] entries = new PhotoCachedEntry[toDraw];
        
        // Copy the records' bitmaps.
        for( int n = 0; n < count; n++)
        {
            try {
                // find out if we already has the item in our cache
                record      = (PhotoRecord)snapshot.elementAt(n);
                int match   = -1;
                for ( int j = 0; j < kPhotosPerPage; j++)
                {
                    // The match uses object identity, so a record returned as a new instance gets
                    // a fresh bitmap.
                    if ( (mEntries[j] != null) && (mEntries[j].mRecord == record))
                    {
                        match = j;
                        break;
                    }
                }
                
                // Create a new record Bitmap
                entries[n]         = new PhotoCachedEntry(kGalleryImageWidth, kGalleryImageHeight);
                entries[n].mRecord = record;
                if ( match != -1 )
                {
                    // The record is already in the cache, reuse it's bitmap
                    entries[n].mBitmap = mEntries[match].mBitmap;
                }
                else
                {
                    // The record is not in the cache, scale in its decoded bitmap, fetched asynchronously.
                    entries[n].mBitmap.copyScaled(record.getDecodedBitmapAsync(this));
                }
            }
            catch (Exception e) {
                DEBUG.p("PhotoBrowserView.UpdateBitmaps() caught exception = "+e);
                DEBUG.p("** Show Dana if it is *not* StringIndexOutOfBoundsException");
                e.printStackTrace();
            }
        }
        // swap
        mEntries = entries;
    }
  }
	
	public void onAddedToParent()
	{
		super.onAddedToParent();
		
		initBitmaps();
	}
	
	public void adjustActionMenuState(Menu pMenu)
	{
		buildBrowserZoomActionMenu(pMenu);
	}
	
	public boolean eventKeyUp(char c, danger.app.Event event)
	{
		// A NUL character is not consumed.
		if(c < 1)
		{
			return false;
		}
		if(c == '\b')	// Backspace
		{
			// Backspace posts command kCmd_Delete for the focused uid to the proxy, the same command the
			// delete menu item uses.
			Event event1 = new Event(mGalleryProxy, kCmd_Delete, 0, mGalleryProxy.getFocusedUid(), null );
			sendEventToWindow(event1);
		} else if (c == '\r') {
			handleWheelButton(event);	// Does select / unselect in browser mode
		} else {
			return super.eventKeyUp(c,event);
		}
		
		return true;

	}
	
	public boolean receiveEvent(danger.app.Event event)
	{
	    int type  = event.type;
        int what  = event.what;
	    // Type -47 with what 6 carries a decoded record. The slot is found by uid rather than
	    // identity, and only the first matching slot is refreshed.
	    if ( ( type == -47 ) && ( what == 6 ))
	    {
	        synchronized( mSyncObject )
	        {
	            PhotoRecord record = (PhotoRecord)event.argument;
	            int uid = record.getUid();
	            for (int n = 0; n < mEntries.length; n++)
	            {
	                if ( mEntries[n] != null && mEntries[n].mRecord.getUid() == uid )
	                {
	                    mEntries[n].mBitmap.copyScaled(record.getDecodedBitmap());
	                    invalidate();
	                    return true;
	                }
	            }
	        }
	    }
	    return super.receiveEvent(event);
	}
	
	public boolean handleBackButton()
	{
		// Mode 2 posts kCmd_ExitPicker to the parent; every other mode posts kCmd_EmailMarked.
		if(mParent.getMode() == 2)
		{
			Event setViewEvent1 = new Event(mParent, kCmd_ExitPicker);
			sendEventToWindow(setViewEvent1);
		}
		else 
		{
	        sendEventToWindow(new Event(mParent, kCmd_EmailMarked));
		}
		return true;
	}
	
	public boolean advanceFocusedIndex(int pDelta)
	{
		// There is no clamping here. The sum goes to the proxy unchanged.
		setFocusedIndex(mGalleryProxy.getFocusedIndex() + pDelta);
		return true;
	}
	
	public boolean reverseFocusedIndex(int pDelta)
	{
		setFocusedIndex(mGalleryProxy.getFocusedIndex() - pDelta);
		return true;
	}
	
	public void paint(Pen pPen)
	{
		pPen.setColor(mStyle.getBackgroundColor(true, false));
		pPen.fillRect(getBounds());
		
		// With no records, only the splash is drawn and no rebuild is done.
		if(mGalleryProxy.getRecordCount() < 1)
		{
		    pPen.drawBitmap(0,0,mSplashScreen);		// Render gallery background
    		return;
		}
		
        // update the bitmaps if necessary
        if ( mPendingUpdate )
        {
            // reset our pending status
            synchronized (mUpdateSyncObject)
            {
                // The flag is cleared before rebuilding, so a refresh that arrives during
                // updateBitmaps sets it again and the next paint rebuilds again.
                mPendingUpdate = false;
            }
            
            // update
            updateBitmaps();
        }
		
		// Cells are 72 x 54 with 4-pixel gaps, so x = 4, 80, 156. After the third cell the rect
		// wraps to the next row.
		mImageRect.setTo(4, 4, 4 + kGalleryImageWidth, 4 + kGalleryImageHeight);
		
		int startIndex = mGalleryProxy.getFocusedIndex() / kPhotosPerPage * kPhotosPerPage;
		
		for (int j = 0; j < kPhotosPerPage; j++)
		{
			if (j < mBitmapsToDraw) {
				// Draw the bitmap
				pPen.drawBitmap(mImageRect.left, mImageRect.top, mEntries[j].mBitmap);
				
				// Is this one focused?
				if ((startIndex + j) == mGalleryProxy.getFocusedIndex()) {
					// yes draw in focused mode
					pPen.setColor(mStyle.getColor(30));
					// With a 2-pixel pen the frame is pushed out 2 on the left and top and 1 on
					// the right and bottom.
					pPen.setSize(2, 2);
					
					// draw a thick rectangle around the photo
					mFrameRect.left 	= mImageRect.left - 2;
					mFrameRect.right 	= mImageRect.right + 1;
					mFrameRect.top	 	= mImageRect.top - 2;
					mFrameRect.bottom 	= mImageRect.bottom + 1;
					
					// Frame the image
					pPen.drawRect(mFrameRect);
					
					// Fill the bottom of the image for a name box
					pPen.fillRect(mFrameRect.left, mFrameRect.bottom - 12, mFrameRect.right, mFrameRect.bottom);
					
					// Now draw the records name within that box
					pPen.setColor(mStyle.getBackgroundColor(true, false));
					pPen.setFont(Font.findSystemFont());

					// The name is fitted to the frame width minus 22: 18 on the left and 4 on the
					// right. It is drawn starting 16 in.
					String message = StringUtils.makeDisplayString(
					        mEntries[j].mRecord.getNameNoExtension(),
							(mFrameRect.right - 4) - (mFrameRect.left + 18),
							Font.findSystemFont()
							);
					
					// And finally draw the name in that box
					pPen.drawText(mFrameRect.left + 16, mFrameRect.bottom - 2, message);

					// Draw a thin background-colored frame inside the image
					pPen.setColor(mStyle.getBackgroundColor(true, false));
					// The pen goes back to 1 pixel so later strokes are not thick.
					pPen.setSize(1, 1);
					
					pPen.drawRect(mImageRect.left, mImageRect.top, mImageRect.left + kGalleryImageWidth, mImageRect.top + kGalleryImageHeight - 11);			
					
				} else {
					// No mark this one with a friendlier border
					pPen.setColor(mStyle.getColor(30));
					pPen.drawRect(mImageRect);
				}
				
				// Draw little rectangle
				pPen.setSize(1, 1);
				pPen.setColor(mStyle.getBackgroundColor(true, false));
				// A 10 x 10 box in the bottom-left corner holds the selection check mark.
				pPen.fillRect(mImageRect.left, mImageRect.bottom - 10, mImageRect.left + 10, mImageRect.bottom);
				pPen.setColor(mStyle.getColor(30));
				pPen.drawRect(mImageRect.left, mImageRect.bottom - 10, mImageRect.left + 10, mImageRect.bottom);
				
				// Check to see if in the selected record
				if(mGalleryProxy.isRecordSelected(mEntries[j].mRecord)) {
					// Yes draw the check mark
					pPen.drawBitmap( mImageRect.left, mImageRect.bottom - Bitmaps.get(ID_CheckBoxOn).getHeight(), Bitmaps.get(ID_CheckBoxOn));
				}
				
			} else {
				// Draw background
				pPen.setColor(0xEEEEEE);
				pPen.fillRect(mImageRect);
				// Draw frame
				pPen.setColor(mStyle.getFrameColor(false, false));
				pPen.drawRect(mImageRect);
			}
			
			// Move our rectangle over one
			mImageRect.translate(kGalleryImageWidth + 4, 0);
			
			// For columns
			if (j == 2) {
				// Move back to the left and add a row
				mImageRect.setPosition(4, mImageRect.bottom + 4);
			}
		}
		
		paintChildren(pPen);
	}
	
	public boolean handleArrowKey(int pButton)
	{
		switch (pButton) {
		case -7:
	        advanceFocusedIndex(1);
			break;
			
		case -8:	// Next row
           	// Half a page is one row of 3. Focus moves only if the target is on the same page.
           	// Past the last record, only a notification is shown.
           	int up = mGalleryProxy.getFocusedIndex() + (kPhotosPerPage / 2);
		   	
           	// Are we still inside the record count
		   	if (up < mGalleryProxy.getRecordCount()) {
			   	// Yes
		   		if (mGalleryProxy.getFocusedIndex() / kPhotosPerPage == up / kPhotosPerPage) {
		   			setFocusedIndex(up);
		   		}
		   	} else {
		   	    NotificationManager.notify(1879048202);
           	}
			break;
			
		case -5:
            reverseFocusedIndex(1);
			break;
			
		case -6:	// Previous row
				// Same rule going up: no move across a page boundary, and only a notification
				// below index 0.
				int down = mGalleryProxy.getFocusedIndex() - (kPhotosPerPage / 2);
				
				// Are we above the lowest possible record?
				if (down >= 0) {
					// yes
					// Are we still on the same page?
					if (mGalleryProxy.getFocusedIndex() / kPhotosPerPage == down / kPhotosPerPage) {
						setFocusedIndex(down);
					}
				} else {
				    NotificationManager.notify(1879048202);
				}
			break;
		}
		
	    return true;
	}
	
	public boolean handleWheelButton(Event pEvent)
	{
		// With modifier 1 held, the range from the last anchor to the focus is set. The anchor
		// then moves to the focus.
		if (pEvent.modifierIsActive(1)) {
			int start = mLastSelectedIndex;
			int stop = mGalleryProxy.getFocusedIndex();
			mLastSelectedIndex = stop;
			
			// Do we need to swap these?
			if (stop < start) {
				int temp = start;
				start = stop;
				stop = temp;
			}
			
			PhotoRecord aRecord;
			
			// Are we selecting or deselecting?
			boolean select = !mGalleryProxy.isRecordSelectedWithUid(mGalleryProxy.getFocusedUid());
			
			// Select / deselect the range
			for (int n = start; n <= stop; n++) {
				aRecord = mGalleryProxy.getRecordAtIndex(n);
				if( aRecord != null ) {
				    if( select ) {
					    mGalleryProxy.selectImageWithUid(aRecord.getUid());
					} else {
						mGalleryProxy.unselectImageWithUid(aRecord.getUid());
					}
				}
			}
		} else {
			// A plain press toggles the focused record and resets the range anchor.
			PhotoRecord rec = mGalleryProxy.getRecordAtIndex(mGalleryProxy.getFocusedIndex());			
			if( rec != null ) {
				mGalleryProxy.toggleImageSelectedWithUid(rec.getUid());
			}
			mLastSelectedIndex = mGalleryProxy.getFocusedIndex();
		}
		
		return true;
	}

	public void refreshDataView(Event pEvent)
	{
		// For type 1000, a rebuild is needed only when focus has moved to a different page.
		if( pEvent.type == 1000  )
		{
			// check to see if a view refresh is necessary
            if (((mGalleryProxy.getFocusedIndex() / kPhotosPerPage) * kPhotosPerPage) != mStartIndex)
			{
                // turn on the pending update flag
                synchronized (mUpdateSyncObject)
                {
                    mPendingUpdate = true;
                }
			}
		} else if (pEvent.type != 1001 && pEvent.what != 3) {
			// other changes need the display bitmaps rebuilt
            synchronized (mUpdateSyncObject)
            {
                mPendingUpdate = true;
            }
		}
		// force redraw
		invalidate();
	}
	
	private final void initFields()
	{
	    // Starting as pending makes the first paint rebuild the thumbnails.
	    mPendingUpdate = true;
	}
	
	public PhotoBrowserView(PhotoGalleryProxy pGalleryProxy)
	{
		super(pGalleryProxy);	// Base class contains the gallery proxy
		
		initFields();

		// The locks exist before addObserver, because refreshDataView synchronizes on
		// mUpdateSyncObject.
		mUpdateSyncObject = new Object();
		mSyncObject = new Object();
		mGalleryProxy.addObserver(this);
		mSplashScreen   = Bitmaps.get(ID_ICON_PHOTO_GALLERY_EMPTY); 
		mImageRect		= new Rect();
		mFrameRect		= new Rect();
	}

}
