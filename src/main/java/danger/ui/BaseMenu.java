package danger.ui;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceDatabase;
import danger.app.ResourceIDs;
import danger.app.Timer;
import danger.system.Bitmaps;
import danger.system.Strings;
import danger.util.Collections;
import danger.util.VectorUtils;

import java.util.Stack;
import java.util.Vector;

abstract public class BaseMenu extends Control
{

/** Display the title at the top of the menu? (use setShowTitle to change)
 */
	static final int	kShowTitle					= 0x0001;
	
	/**
	 * Set for the duration of a menu entry by enterMenu(boolean).
	 */
	static final int	kSpringLoaded				= 0x0002;
	
	static final int	kDefaultSelectionToFirstMenuItem = 0x0004;

	static final int	kAutoHideIfIdle				= 0x0008;

/** The menu items that are part of this menu
*/
	Vector mItems = new Vector();

	/**
	 * Maps an explicit ID (index) to a slot in mItemsWithID.
	 */
	int[] mIDMap;

	/**
	 * Holds items by slot. A slot's index, negated, is the item's ID, and removed items leave a
	 * null slot.
	 */
	Vector mItemsWithID = new Vector();
	/**
	 * Indexes of null slots in mItemsWithID that are waiting to be reused.
	 */
	Stack mEmptyItemsWithID = new Stack();
	
/** How many pixels the text of a line item extends from top
 */
	int mLineHeight;
	
/** How many pixels does a line divider take?
 */
	int mDividerHeight;

	int		mNumDisplayLines;
	int		mCurrentSelection;
	int		mFlags;
	Bitmap	mCheckedIcon;
	Bitmap	mMarkedIcon;
	Bitmap	mHierIcon;
	BaseMenuWindow mParentWindow;
	
	private Listener mSelectionChangedListener;
	private int mSelectionChangedEvent;
	private Timer mSubmenuHoverTimer;
	private boolean mSubmenu;
	protected boolean mTruncateOKToEllipsize;	// should truncated items be ellipsize? Generally,
												// this flag should be set to false for any normal
												// menu whose text is not explicitly set.

	boolean mCenterInParentWindow;
	
	
/** Set the title text of this menu
 */
	public void setTitle(String title)
	{
		mTitle = title;
	}
	

	/**
	 * The map is sized maxID + 1 so that explicit IDs 1 to maxID index it directly, and entry 0 is
	 * never used. Calling this again drops all existing mappings. A maxID of zero or below leaves
	 * the current map untouched.
	 */
	public void setMaxItemID(int maxID)
	{
		if (maxID <= 0) return;
		mIDMap = new int [maxID + 1];
	}
	
	public abstract void paint(Pen p);

	
	void calcMenuSize(Rect rect)
	{
		Font font = mStyle.getMenuFont(true);
		rect.left = rect.top = 0;
		// The width is the title plus 16 pixels of padding plus the bitmap's width. A 60-pixel
		// title with a 10-pixel bitmap gives 86. The height is one line plus 2 pixels.
		rect.right = font.getWidth(mTitle) + 16 + Bitmaps.get(ResourceIDs.ID_MenuArrows).getWidth();
		rect.bottom = mLineHeight + 2;

	}
	
/** Get the number of items in the menu
*/
	public int itemCount()
	{
		return mItems.size();
	}
	
	public void addFromResource(ResourceDatabase resourceDatabase, int restype)
	{
		addFromResource(resourceDatabase, restype, null);
	}
	
	public void addFromResource(ResourceDatabase resourceDatabase, int restype, Listener listener)
	{
		addFromResource(resourceDatabase, restype, listener, null);
	}
	
	public void addFromResource(ResourceDatabase resourceDatabase, int restype, Listener listener, Window window)
	{
		resourceDatabase.addToMenuFromResource(this,restype,listener,window);
	}
	
	public void addItemFromResource(ResourceDatabase resourceDatabase, int restype, int keystroke, Listener listener)
	{
		addItemFromResource(resourceDatabase, restype, keystroke, 0, null, listener);
	}
		
	public void addItemFromResource(ResourceDatabase resourceDatabase, int restype, int keystroke, int id, Object userData, Listener listener)
	{
		resourceDatabase.addMenuItemFromResource(this,restype,keystroke,id,userData, listener);
	}
	
	public final void addDivider(int explicitID)
	{
		int realID = addDividerAndReturnMappedID();
		// Dividers can carry an explicit ID in the same way as items. The ID must not exceed the
		// value passed to setMaxItemID.
		if (explicitID > 0)
			mIDMap[explicitID] = realID;
	}
	
	public final void addDivider()
	{
		addDividerAndReturnMappedID();
	}
	
	
	public final int addDividerAndReturnMappedID()
	{
		MenuItem item = new MenuItem();
		item.makeDivider();
		mItems.addElement(item);
		return addToMenuItemIDList(item);
	}

/** Add a menu item to this Menu
 */
	public final MenuItem addItem(String title, int userValue, int keystroke, Object userData, Listener listener, int explicitID)
	{
		return addItem(new MenuItem(title, userValue, keystroke, userData, listener), explicitID);
	}
	
	public final MenuItem addItem(String title, int userValue, int keystroke, Object userData, Listener listener)
	{
		return addItem(new MenuItem(title, userValue, keystroke, userData, listener));
	}
	
	public final MenuItem addItem(String title, int userValue)
	{
		return addItem(new MenuItem(title, userValue, 0, null, null));
	}
	public final MenuItem addItem(String title)
	{
		return addItem(new MenuItem(title));
	}
	
	/**
	 Add a menu item to this Menu.  Init the selected value to 0 if there's no currently selected
	 item in the menu.
	 */
	public MenuItem addItem(MenuItem item)
	{
		mItems.addElement(item);
		addToMenuItemIDList(item);
		// mValue is -1 only while the menu has no items. The first addition moves it to 0.
		if (-1 == mValue) mValue = 0;
		return item;
	}
	
	public MenuItem addItem(MenuItem item, int explicitID)
	{
		mItems.addElement(item);
		int realID = addToMenuItemIDList(item);
		// Explicit IDs of zero or below are ignored, and the item is then reachable only by its
		// slot-based ID.
		if (explicitID > 0)
			mIDMap[explicitID] = realID;
		
		if (-1 == mValue) mValue = 0;
		return item;
	}
	
	public MenuItem addItemAtPosition(MenuItem item, int index)
	{
		// If the index is out of range, nothing is added and no ID slot is taken.
		try 
		{
			mItems.insertElementAt(item, index);
		}
		catch(IndexOutOfBoundsException e)
		{
			return null;
		}
		addToMenuItemIDList(item);
		if (-1 == mValue) mValue = 0;
		return item;
	}
	
	public final void addDividerAtPosition(int index)
	{
		MenuItem item = new MenuItem();
		item.makeDivider();
		try 
		{
			mItems.insertElementAt(item, index);
		}
		catch(IndexOutOfBoundsException e)
		{
			return;
		}
		addToMenuItemIDList(item);
	}
	
	public void addItems(MenuItem[] items)
	{
		for (MenuItem item: items)
		{
			mItems.addElement(item);
			addToMenuItemIDList(item);
		}
		if (-1 == mValue) mValue = 0;
	}
	
/** Remove the specified item from menu.
 */
	public final void removeItem(int index)
	{
		MenuItem item = getItem(index);
		if (null == item) return;
		removeMenuItemFromIDList(item);

    	// remove it from array of menu items
    	mItems.removeElementAt(index);
    	// With no items left, mValue goes back to -1, the state that addItem checks for.
    	if (mItems.size() == 0) mValue = -1;
	}

	public final void removeItemWithID(int explicitID)
	{
		// The ID is resolved to the item first, and then to the item's current position in mItems.
		MenuItem item = getItemFromID(explicitID);
		if (null == item) return;
		removeMenuItemFromIDList(item);

    	// remove it from array of menu items
    	mItems.removeElementAt(IndexOfItem(item));
    	if (mItems.size() == 0) mValue = -1;
	}


	public final void removeItem(String str)
	{
		if (null == str) return;
		int numItems = mItems.size();
		// removeItem shifts later items down by one, so the index is stepped back and the count
		// reduced to re-test the same position. Every title that matches, ignoring case, is
		// removed.
		for (int i = 0; i < numItems; i++)
		{
			if (str.equalsIgnoreCase(((MenuItem) mItems.elementAt(i)).getTitle()))
			{
				removeItem(i);
				i--;	// account for removed item
				numItems--;
			}
		}
		if (numItems == 0) mValue = -1;
	}

/** Remove all the items from this menu
*/
	public final void removeAllItems()
	{
		removeAllItemsFromIDList();
		mItems.removeAllElements();
		mValue = -1;
	}
	
/**  Returns the text string of the specified menu item
 */
	public final String getItemText(int index)
	{
		try
		{
			return ((MenuItem)mItems.elementAt(index)).getTitle();
		}
		catch(IndexOutOfBoundsException e)
		{ 
			return null;
		}
	}

/**  Set the text string of the specified menu item
 */
	public final void setItemText(int index, String str)
	{
		try
		{
			((MenuItem)mItems.elementAt(index)).setTitle(str);
		}
		catch(IndexOutOfBoundsException e)
		{
		}
	}
	
	public final void setItemTextWithID(int explicitID, String str)
	{
		MenuItem item = getItemFromID(explicitID);
		if (null != item) item.setTitle(str);
	}


/**  Returns the userData object of the specified menu item
 */
	public final Object getItemUserData(int index)
	{
		try
		{
			return((MenuItem)mItems.elementAt(index)).getUserData();
		}
		catch(IndexOutOfBoundsException e)
		{
			return null;
		}
	}
		
/**  Set the userData object of the specified menu item
 */
	public final void setItemUserData(int index, Object userData)
	{
		try
		{
			((MenuItem)mItems.elementAt(index)).setUserData(userData);
		}
		catch(IndexOutOfBoundsException e)
		{
		}
	}
	
	



/** Mark this menu as being entered. A MenuWindow may do whatever it needs to properly
 * 	process the event (e.g. display itself, enable its event handling, etc).
 */
	public void enterMenu(boolean isSpringLoaded)
	{
		setSpringLoaded(isSpringLoaded);
		enterMenu();
	}
	
	public void enterMenu()
	{
	}

	public void exitMenu(boolean buttonIsUp)
	{
	}

/** Get a reference to an item with an id
 */
	public final MenuItem getItemFromID(int explicitID)
	{
		// IDs come in two forms. A value of zero or below is the negated slot in mItemsWithID, so
		// the item in slot 3 has ID -3. A positive value is an explicit ID that is looked up in
		// mIDMap, so after mIDMap[5] = 3 both 5 and -3 reach the same item. A positive ID needs
		// setMaxItemID to have been called with a value of at least that ID.
		int realID;
		if (explicitID <= 0)
			realID = -explicitID;
		else
			realID = mIDMap[explicitID];

	    try 
		{
			return (MenuItem) mItemsWithID.elementAt(realID);
		}
		catch(IndexOutOfBoundsException e)
		{
			return null;
		}
	}

	
/** Get a reference to an item
 */
	public final MenuItem getItem(int index)
	{
		try
		{
			return (MenuItem) mItems.elementAt(index);
		}
		catch(IndexOutOfBoundsException e)
		{
			return null;
		}
	}

/** Get the item number (row number) of a menu item in this menu box
 */
	public int getItemIndex(String str)
	{
		int n = mItems.size();
		for (int i = 0; i < n; i++)
		{
			if (str.equalsIgnoreCase(((MenuItem) mItems.elementAt(i)).getTitle()))
			{
				return(i);
			}
		}
		return -1;
	}

/** Check the specified menu item
 
	
	@see Menu#uncheckItem 
 */
	public void checkItem(int index)
	{
		MenuItem item = getItem(index);
		if (null == item) return;
		item.check();
	}

	
	public void checkItemWithID(int explicitID)
	{
		MenuItem item = getItemFromID(explicitID);
		if (null != item) item.check();
	}
	

/** Uncheck the specified menu item
 
	
	@see Menu#checkItem 
 */
	public void uncheckItem(int index)
	{
		MenuItem item = getItem(index);
		if (null == item) return;
		item.uncheck();
	}
	

	public void uncheckItemWithID(int explicitID)
	{
		MenuItem item = getItemFromID(explicitID);
		if (null != item) item.uncheck();
	}
	

/** Uncheck all the items in the menu
 */
	public final void uncheckAll()
	{
		int n = mItems.size();
		for (int i = 0; i < n; i++)
		{
			((MenuItem)mItems.elementAt(i)).uncheck();
		}
	}
	

/** Is the specified item checked?
 */
	public final boolean isItemChecked(int index)
	{
		MenuItem item = getItem(index);
		if (null == item) return false;
		return item.isChecked();
	}

	public final boolean isItemCheckedWithID(int explicitID)
	{
		MenuItem item = getItemFromID(explicitID);
		if (null != item) return item.isChecked();
		return false;
	}
	

/** Specify a bitmap to use for the displaying of a checked item

*/
	public final void setCheckedIcon(Bitmap iconBmp)
	{
		mCheckedIcon = iconBmp;
	}
	
	public Bitmap getCheckedIcon()
	{
		return mCheckedIcon;
	}

/** Mark the specified menu item
 
	
	@see Menu#unmarkItem 
 */
	public void markItem(int index)
	{
		MenuItem item = getItem(index);
		if (null == item) return;
		item.mark();
	}
	
	public final void markItemWithID(int explicitID)
	{
		MenuItem item = getItemFromID(explicitID);
		if (null != item) item.mark();
	}
	
/** Unmark the specified menu item
 */
	public void unmarkItem(int index)
	{
		MenuItem item = getItem(index);
		if (null == item) return;
		item.unmark();
	}
	
	public final void unmarkItemWithID(int explicitID)
	{
		MenuItem item = getItemFromID(explicitID);
		if (null != item) item.unmark();
	}
	
/** Unmark all the items in the menu
 */
	public final void unmarkAll()
	{
		int n = mItems.size();
		for (int i = 0; i < n; i++)
		{
			((MenuItem)mItems.elementAt(i)).unmark();
		}
	}
	

/** Is the specified item marked?
 */
	public final boolean isItemMarked(int index)
	{
		MenuItem item = getItem(index);
		if (null == item) return false;
		return item.isMarked();
	}

	public final boolean isItemMarkedWithID(int explicitID)
	{
		MenuItem item = getItemFromID(explicitID);
		if (null != item) return item.isMarked();
		return false;
	}

/** Specify a bitmap to use for the displaying of a marked item
 */
	public final void setMarkedIcon(Bitmap iconBmp)
	{
		mMarkedIcon = iconBmp;
	}

	public Bitmap getMarkedIcon()
	{
		return mMarkedIcon;
	}

	public Bitmap getHierIcon()
	{
		return mHierIcon;
	}

/** Mark the specified menu item as enabled
 */
	public final void enableItem(int index)
	{
		MenuItem item = getItem(index);
		if (null == item) return;
		item.enable();	
	}

	public final void enableItemWithID(int explicitID)
	{
		MenuItem item = getItemFromID(explicitID);
		if (null != item) item.enable();
	}
	

/** Mark the specified menu item as disabled
 */
	public final void disableItem(int index)
	{
		MenuItem item = getItem(index);
		if (null == item) return;
		item.disable();
	}

	public final void disableItemWithID(int explicitID)
	{
		MenuItem item = getItemFromID(explicitID);
		if (null != item) item.disable();
	}
	

/** Is the specified menu item disabled?
 */
	public final boolean isItemDisabled(int index)
	{
		MenuItem item = getItem(index);
		if (null == item) return false;
		return(item.isDisabled());
	}

	public final boolean isItemDisabledWithID(int explicitID)
	{
		MenuItem item = getItemFromID(explicitID);
		if (null != item) return item.isDisabled();
		return false;
	}
	
	public void setShowTitle(boolean b)
	{
		if (b)
			mFlags |= kShowTitle;
		else
			mFlags &= ~kShowTitle;
	}
	
	public boolean getShowTitle()
	{
		return (mFlags & kShowTitle) != 0;
	}
	
	void setSpringLoaded(boolean b)
	{
		if (b)
			mFlags |= kSpringLoaded;
		else
			mFlags &= ~kSpringLoaded;
	}

	boolean isSpringLoaded()
	{
		return (mFlags & kSpringLoaded) != 0;
	}
	
	
	public void setDefaultSelectionToFirstMenuItem(boolean b)
	{
		if (b)
			mFlags |= kDefaultSelectionToFirstMenuItem;
		else
			mFlags &= ~kDefaultSelectionToFirstMenuItem;
	}
	
	public boolean isDefaultSelectionFirstMenuItem()
	{
		return (mFlags & kDefaultSelectionToFirstMenuItem) != 0;
	}
	
	public void setAutoHideIfIdle(boolean b)
	{
		if (b)
			mFlags |= kAutoHideIfIdle;
		else
			mFlags &= ~kAutoHideIfIdle;
	}
	
	public boolean getAutoHideIfIdle()
	{
		return (mFlags & kAutoHideIfIdle) != 0;
	}
	
	public boolean isSubmenu()
	{
		return mSubmenu;
	}
	
	public boolean matchAndDispatchShortcut(char shortcut)
	{
		return false;
	}


	
	public void setListenerForAllItems(Listener listener)
	{
		int numItems = mItems.size();
		for (int i = 0; i < numItems; i++)
		{
			((MenuItem) mItems.elementAt(i)).setListener(listener);
		}		
	}
	
	public void setSelectionChangedListener(Listener listener, int event)
	{
		mSelectionChangedListener = listener;
		mSelectionChangedEvent = event;
	}
	
	private static final int kHoverOnSelectedInterval = 2000;
	private static final int kTimer_HoverOnSelected = 2000;

	
	public final void sendSelectionChangedEvent()
	{
		MenuItem item = getSelectedItem();
		if (mSelectionChangedListener != null)
			sendEventToWindow(new Event(mSelectionChangedListener, mSelectionChangedEvent, mValue, 0, item));
		
		// Any pending hover timer is dropped first, so only the item selected most recently can
		// get a hover event.
		if (mSubmenuHoverTimer != null) 
		{
			mSubmenuHoverTimer.stop();
			mSubmenuHoverTimer = null;
		}
		if (item != null && item.getHasSubmenu()) 
		{
			// receiveEvent picks the case from argument[0] and compares argument[1] with the
			// current selection, so the order of these two entries must match what it reads.
			Object[] argument = new Object[2];
			argument[0] = new Integer(kHoverOnSelectedInterval);
			argument[1] = item;
			mSubmenuHoverTimer = 
				new danger.app.Timer(kTimer_HoverOnSelected, 
									false, 
									this, 
									argument);
			mSubmenuHoverTimer.start();
		}
	}
	
	public Window getOwnerWindow()
	{
		return getWindow();
	}
	
	public boolean ownerWindowIsActive()
	{
		Window owner = getOwnerWindow();
		
		// A dialog owner always counts as active. Otherwise the owner must be the active app
		// window.
		if (owner == null) 
		{
			// the menu hasn't been shown yet
			return(true);
		}
		// Return false if some else owns the focus. The expected owner is an AppWindow,
		// but you also
		// get DialogWindows as other windows that own the focus.
		if (owner instanceof DialogWindow) return(true);
		if (danger.ui.Screen.getActiveAppWindow() != owner) 
		{
			// Somebody else owns the screen key focus
			return(false);
		}
		
		return(true);
	}

	
	public boolean receiveEvent(Event event)
	{
		// timer event
		if (event.type == -33)
		{
			Object[] argument = (Object[]) event.argument;
			// Dispatches on the interval stored in the timer argument, not on the timer itself.
			int intervalMs = ((Integer) argument[0]).intValue();
			switch (intervalMs)
			{
				case kHoverOnSelectedInterval:
					// Make sure the button and the owner window are still in the state
					// they were when the timer was started
					MenuItem item = (MenuItem) argument[1];
					// Reached only while the item the timer was started for is still selected.
					if (item == getSelectedItem())
					{
						
					}
					return(true);
			}
		}

		return super.receiveEvent(event);
	}
	
/** If this menu's menuitems are auto-generated and you auto-load them
	but want them presented in alphabetical order, then use this method to sort
	the items
 */
	public final void sortMenuItems()
	{
		// Only the display order changes. ID slots stay with their items, but index-based calls,
		// and mCurrentSelection, now refer to the new positions.
		Collections.sort(mItems);
	}
	

	
/** Is a submenu visible for any of the menu items?
 */
	 public final boolean hasVisibleSubmenu()
	 {
	 	int n = mItems.size();
	 	MenuItem item;
	 	
	 	for (int i = 0; i < n; i++)
	 	{
	 		item = (MenuItem)mItems.elementAt(i);
	 		if (item.submenuIsVisible())
	 		{
	 			return(true);
	 		}
	 	}
	 	return(false);
	}

/** Return the currently selected item or null if no item is selected
 */
	public final MenuItem getSelectedItem()
	{
		// Any value other than -1 must be a valid index into mItems. It is not checked against the
		// current size.
		if (mCurrentSelection == -1) return null;
		return (MenuItem)mItems.elementAt(mCurrentSelection);
	}

/** Return the currently selected item's ID or 0 if no item is selected
 */
	public final int getSelectedItemID()
	{
		MenuItem mi = getSelectedItem();
		
		if (null == mi) return 0;
		// The returned value is the slot-based ID, never an explicit one.
		return getIDOfItem(mi);
	}	

/** Add Text editing menu items. Add Edit menu with all the TextEdit
	cut,copy,paste menu items. If no field is selected then these menu
 	items are all set to disabled.

 	Returns the menu item that was created
 */
	public final MenuItem addTextEditItems(Window window)
	{
		MenuItem editItem = addItem(Strings.get(SystemStrings.kRsrc_TextEdit), 0, 0, null, null);
    		EditText edit = findFocusedEditText(window);
            if (null == edit)
            {
            	editItem.disable();
            } else
            {
            	Menu m = new Menu(Strings.get(SystemStrings.kRsrc_TextEdit));
            	edit.addTextEditMenuItems(m);
            	editItem.addSubMenu(m);
            }
            return editItem;
	}
	
/** Update text editing menu items. If no field is selected then these menu
 	items are all set to disabled.  addTextEditItems could be called with the
 	the same results as this but should be called first to add this menu item.

 	Returns the menu item that was updated or null if no item was updated
 */
	public final MenuItem updateTextEditItems(Window window)
	{
		// Finds the edit item by its title, ignoring case, and only the first match counts.
		// Without a prior addTextEditItems call nothing is updated.
		int index = getItemIndex(Strings.get(SystemStrings.kRsrc_TextEdit));
		
		if (-1 == index) return null;
		  MenuItem editItem = getItem(index);
		  // Enabled first so that an item disabled earlier comes back once a focused field exists
		  // again. Each call attaches a newly built submenu.
		  editItem.enable();	// in case it was disabled

		  EditText edit = findFocusedEditText(window);
	
		  if (null == edit) 
		  {
		  	editItem.disable();
		  } else 
		  {
		  	Menu m = new Menu(Strings.get(SystemStrings.kRsrc_TextEdit));
			edit.addTextEditMenuItems(m);
			editItem.addSubMenu(m);
		  }
		  
		  return editItem;
	}

	
	private final EditText findFocusedEditText(Window window)
	{
		if (null == window) return null;	  
		
		View focusedBox = window.getFocusedChild();
		
		if (null == focusedBox) return null;
		
		// Follows the chain of focused children down to the deepest one. Any disabled or invisible
		// view on the way gives null, and so does a final view that is not an EditText.
		while(true)
		{
			if (!focusedBox.isEnabled())
			{
		  		return null;
			}
			
		    if (!focusedBox.isVisible())
		    {
		    	return null;
			}
			
			if (null == focusedBox.getFocusedChild()) 
			{
				break;
			}
			
		    focusedBox = focusedBox.getFocusedChild();
		}
		
		if (focusedBox instanceof EditText)
		{
			return (EditText) focusedBox;
		}
		
		return null;
	}

	public void setSubmenu(boolean b)
	{
		mSubmenu = b;
	}
	
	public int IndexOfItem(MenuItem item)
	{
		return VectorUtils.eqIndexOf(mItems, item);
	}
	
/** Returns the item found for the given shortcut.
 */
	public MenuItem getItemFromShortcut(char shortcut)
	{
		int itemcount = mItems.size();
		// Only the argument is upper-cased, so an item's stored shortcut matches only if it is
		// stored in upper case.
		shortcut = Character.toUpperCase(shortcut);
		for (int i = 0; i < itemcount; i++)
		{
			MenuItem mi = (MenuItem) mItems.elementAt(i); 
			if (mi.getShortcut() == shortcut)
			{
				return mi;
			}
		}
		return null;
	}
	

	
	public int getIDOfItem(MenuItem item)
	{
		return -VectorUtils.eqIndexOf(mItemsWithID, item);
	}

	/**
	 * Returns the lowest explicit ID mapped to the item's slot, or the negated slot if no explicit
	 * ID maps to it. Needs mIDMap to exist, so setMaxItemID must have been called first.
	 */
	public int getExplicitIDOfItem(MenuItem item)
	{
		int realID = VectorUtils.eqIndexOf(mItemsWithID, item);
		for (int i = 1, n = mIDMap.length; i < n; i++)
		{
			if (mIDMap[i] == realID) return i;
		}
		return -realID;		
	}
	
	/**
	 * Slots freed by removals are reused newest first before the vector grows. A removed item's ID
	 * can therefore later name a different item. Dividers take slots too.
	 */
	private final int addToMenuItemIDList(MenuItem item)
	{
		int atIndex;
		if (mEmptyItemsWithID.size() > 0) {
			atIndex = ((Integer) mEmptyItemsWithID.pop()).intValue();
			mItemsWithID.setElementAt(item, atIndex);
		}
		else {
			atIndex = mItemsWithID.size();
			mItemsWithID.addElement(item);
		}
		return atIndex;
	}
	
	private final void removeMenuItemFromIDList(MenuItem item)
	{
		int index = -getIDOfItem(item);
		Integer i = new Integer(index);
		// The slot is set to null rather than removed, so the slots, and with them the IDs, of all
		// other items stay unchanged.
		mItemsWithID.setElementAt(null, index);
		// remember the freed slot so it can be reused by the next added item
		mEmptyItemsWithID.push(i);
	}
	
	/**
	 * Slot numbering starts again at 0 after this. mIDMap is left as it is, so explicit IDs keep
	 * pointing at their old slot numbers.
	 */
	private final void removeAllItemsFromIDList()
	{
		mItemsWithID.removeAllElements();
		mEmptyItemsWithID.removeAllElements();
	}

/** Use this method to tell the menu window to truncate ellipsize the text of
 	all its items.
 */
	public final void truncateEllipsizeMenuText(boolean ellipsize)
	{
		mTruncateOKToEllipsize = ellipsize;
	}
	

			
/** Make a new menu with the given title text and don't show the title
 */
	public BaseMenu(String title)
	{
		this(title, false);
	}
	
/** Make a new menu with the given title text and specify if it should be
	displayed
*/
	public BaseMenu(String title, boolean showTitle)
	{
		super();
		mTitle = title;
		setShowTitle(showTitle);
		// New menus select their first item by default and hide when idle.
		setDefaultSelectionToFirstMenuItem(true);
		setAutoHideIfIdle(true);
		mCheckedIcon = Bitmaps.get(ResourceIDs.ID_CheckMark);
		mMarkedIcon = Bitmaps.get(ResourceIDs.ID_MenuMark);
		mHierIcon = Bitmaps.get(ResourceIDs.ID_SubMenuMark);
	}
}
