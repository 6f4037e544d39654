/*
 * Abstract base for the photo picker's views. It turns widget button codes into overridable hooks
 * (arrow, jump, back, wheel, focus advance and reverse), and each hook defaults to unhandled, so
 * the press falls through to Container. The gallery proxy holds the records, focus and selection.
 * mParent is cached only in onAddedToParent, so the show*View methods and the shared action menu
 * builder, which post to or query it, need the view attached first. The menu item field is static
 * and shared by every instance.
 */
package danger.ui.photopicker;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.PhotoRecord;
import danger.app.ResourceIDs;
import danger.system.Bitmaps;
import danger.system.Strings;
import danger.ui.Container;
import danger.ui.Menu;
import danger.ui.MenuItem;

abstract class PhotoBaseView extends Container
	implements
		PhotoPickerCommands,
		ResourceIDs,
		SystemStrings
{	
	/**
	 * Records, focus and selection are read and changed through this proxy rather than kept in the
	 * view.
	 */
	protected		PhotoGalleryProxy	mGalleryProxy;
							
	// Cached copy of our parent container
	protected PhotoPicker		mParent;
	
	// Used in selection mode, used to select the group of records between
	// where the user first hit the select button and then scrolled
	protected int               mLastSelectedIndex;
	
	// Menu item that switches the visible view
	protected static MenuItem mSetVisibleViewMenuItem;
	
	/**
	 * 120 by 90 keeps a 4:3 aspect ratio.
	 */
	protected	static final int	kZoomImageWidth		= 120;
	protected	static final int	kZoomImageHeight	= 90;
	
	public PhotoBaseView(PhotoGalleryProxy pGalleryProxy)
	{
		super();
		mGalleryProxy		= pGalleryProxy;
		// Stays null until onAddedToParent runs.
		mParent				= null;
	}
	
	public void onAddedToParent()
	{
		// The cast throws ClassCastException if the parent is not a PhotoPicker.
		mParent	= (PhotoPicker) getParent();
		return;
	}

    /* (non-Javadoc)
     * @see danger.ui.Container#eventWidgetDown(int, danger.app.Event)
     */
    public boolean eventWidgetDown(int pButton, Event pEvent)
    {
        boolean retval = false;

		switch (pButton) {
        case -8:
        case -7:
        case -6:
        case -5:
            // All four arrow codes go to one hook, which gets the code so it can tell the
            // directions apart.
            retval = handleArrowKey(pButton);
            break;
            
		case -9:
			retval = false;
			// Jump always reports unhandled, so Container's handler also runs after the hook.
			handleJumpButton();
			break;	
			
		case -10:
		case -1:
			// On press, codes -10 and -1 advance by the event's wheel count; on release the same
			// codes reverse by it.
			retval = advanceFocusedIndex(pEvent.getWheelCount());
			break;
			
        case -12:
            // 6 equals PhotoBrowserView's page size of six photos.
            retval = advanceFocusedIndex(6);
            break;
        }
	    
        // A false result passes the event on to Container, so a subclass that leaves a hook alone
        // keeps the default behavior.
        return retval ? retval : super.eventWidgetDown(pButton, pEvent);
    }

	/* (non-Javadoc)
	 * @see danger.ui.Container#eventWidgetUp(int, danger.app.Event)
	 */
	public boolean eventWidgetUp(int pButton, Event pEvent)
	{
		boolean	retval			= false;
	
		switch (pButton) {
		case -11:
			// Code -11 moves focus back 6 on release, the mirror of -12 on press.
			retval = reverseFocusedIndex(6);
			break;

		case -3:
			retval = handleBackButton();
			break;
		
		case -2:
			retval = handleWheelButton(pEvent);
			break;
			
		case -10:
		case -1:
		    retval = reverseFocusedIndex(pEvent.getWheelCount());
		    break;
		}
		
		return retval ? retval : super.eventWidgetUp(pButton, pEvent);
	}
	
	/*
	 * Subclasses fill in the action menu here.
	 */
	public void adjustActionMenuState(Menu pMenu)
	{
	}
	
    /**
     * The hooks below return false (unhandled) until a subclass overrides the ones it supports.
     */
    public boolean handleBackButton()
    {
    	return false;
    }
    
    public void handleJumpButton()
    {
    }
	
    public boolean handleArrowKey(int pButton)
    {
		return false;
    }
	
    public boolean handleWheelButton(Event pEvent)
    {
    	return false;
    }
    
    public boolean advanceFocusedIndex(int pDelta)
    {
		return false;
    }
    
    public boolean reverseFocusedIndex(int pDelta)
    {
		return false;
    }
    
    // Called by subclasses if they handle the arrow keys etc.
    public void setFocusedIndex(int pIndex)
    {
		// Writes through to the proxy, because the view keeps no focus index of its own.
		mGalleryProxy.setFocusedIndex(pIndex);
    }
    
    public void showBrowserView() 
    {   
        // The three show*View methods differ only in the selector (1, 3, 4) posted with command
        // kCmd_SetVisibleView to the parent.
        Event event = new Event(mParent, kCmd_SetVisibleView, 0, 1);
        sendEventToWindow(event);
    }
    
    public void showCaptureView() 
    {   
        Event event = new Event(mParent, kCmd_SetVisibleView, 0, 3);
        sendEventToWindow(event);
    }
    
    public void showReviewView(PhotoRecord pRecord)
    {
        // Review also carries the record as the event argument, so the target view knows which
        // photo to show.
        Event event = new Event(mParent, kCmd_SetVisibleView, 0, 4, pRecord);
        sendEventToWindow(event);
    }
    
	// Shared menu building method that is specialized by the picker's mode (browser or zoom)
	protected void buildBrowserZoomActionMenu(Menu pMenu)
	{
		// Mode 1 is browser mode, and any other mode gets the zoom layout.
		boolean	browserMode		= (mParent.getMode() == 1) ? true : false;
		boolean	isFocused		= (mGalleryProxy.getFocusedIndex() >= 0)  ? true : false;
		boolean	isSelected		= (mGalleryProxy.getSelectedCount() > 0)  ? true : false; 

		// Clearing first lets this run on every menu adjustment without adding items twice.
		pMenu.removeAllItems();	// Remove all (add-on) items on the menu.
				
		if (browserMode) {
			// In browser mode the attach item leads the menu; in zoom mode a send item takes the
			// last slot instead of Cancel.
			MenuItem zoom	= pMenu.addItem(Strings.get(kRsrc_AttachChecked), 
		            kCmd_EmailMarked, 
		            0, 
		            null, 
		            mParent);
			zoom.setShortcut('M');
			zoom.setIcon(Bitmaps.get(ID_MENU_ICON_MAIL_ATTACH));
			// Actions on marked photos need both a focused photo and at least one marked one.
			zoom.setEnabled(((isFocused && isSelected) ? true : false));
			pMenu.addDivider();
		}
		
		pMenu.addItem(
           Strings.get(kRsrc_CaptureNew), 
           kCmd_SetVisibleView,
           3, 
           null, 
           mParent).setShortcut('N');
		
		pMenu.addDivider();
		
		// Selector 2 goes to the parent. The item is kept in the shared static field, so the
		// latest menu built replaces it for all instances.
		mSetVisibleViewMenuItem = pMenu.addItem(Strings.get(kRsrc_ViewFullscreen), kCmd_SetVisibleView, 2, null, mParent);
		mSetVisibleViewMenuItem.setShortcut('D');
		mSetVisibleViewMenuItem.setEnabled(isFocused);
		
		// Rename and delete capture the focused uid when the menu is built, and they are sent to
		// the proxy, not the parent.
		MenuItem info = pMenu.addItem(Strings.get(kRsrc_Rename), kCmd_ShowRenameDialog, mGalleryProxy.getFocusedUid(), null, mGalleryProxy);
		info.setShortcut('E');
		info.setEnabled(isFocused);
		
		MenuItem delete = pMenu.addItem(Strings.get(kRsrc_DiscardHighlighted), kCmd_Delete, mGalleryProxy.getFocusedUid(), null, mGalleryProxy); 
		// Backspace matches PhotoBrowserView's key handling, which posts the same delete command.
		delete.setShortcut('\b');
		delete.setEnabled(isFocused);
				
		// Unlike the single delete, this passes 0 rather than a uid.
		MenuItem deleteSelected = pMenu.addItem(Strings.get(kRsrc_DiscardChecked), kCmd_DeleteMarked, 0, null, mGalleryProxy);
		deleteSelected.setEnabled(((isFocused && isSelected) ? true : false));	// Enable if focused and any marked.
		
		pMenu.addDivider();
		
		pMenu.addItem(Strings.get(kRsrc_Sort), kCmd_ShowSortDialog, 0, null, mGalleryProxy);
		
		pMenu.addDivider();
		
		if (browserMode) {
       	   	pMenu.addItem(Strings.get(kRsrc_Cancel), kCmd_ExitPicker, 0, null, mParent).setShortcut('.');
		} else {
			MenuItem zoom	= pMenu.addItem(Strings.get(kRsrc_SendChecked), 
		            kCmd_EmailMarked, 
		            0, 
		            null, 
		            mParent);
			zoom.setShortcut('M');
			zoom.setIcon(Bitmaps.get(ID_MENU_ICON_MAIL_ATTACH));
			zoom.setEnabled(((isFocused && isSelected) ? true : false));
		}
	}
	

}
