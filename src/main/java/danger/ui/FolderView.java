package danger.ui;

import danger.app.Event;
import danger.app.ResourceIDs;
import danger.system.Bitmaps;
import danger.util.Collections;
import danger.util.Folder;
import danger.util.StringUtils;

import java.util.Comparator;
import java.util.Vector;

/**
 * A View that displays a collection of Folders and FolderItems.
 * Each Folder has a collection of FolderItems associated with it.
 * Folders have icons associated with them and can be opened and closed.
 * FolderItems can be anything.
 */
public class FolderView extends View {

	// Size of the margin between a folder's icon and its contents
	public static final int kColumnGap = 2;
	// Minimum number of lines around selection before scrolling occurs.
	static final int kContextLines = 2;	
	Vector mFolders;					// Vector of Folders
	protected int mLineHeight;			// Height of the FolderViewLines
	protected int mNumDisplayLines;		// Number of lines we can display
	protected boolean mHasBorder;		// Do we have a border for drawing background
	public Font mFontPlain;				// Plain Font
	public Font mFontBold;				// Bold Font
	public int mAscent;					// Ascent for one line of text
	protected Rect mSelectionRect;		// Rectangle that the hilite occupies

	/**
	 * Index of current Folder that is hilited.
	 */
	protected int mCurrentFolder;
	/**
	 * Index of current Item that is hilited.
	 */
	protected int mCurrentItem;

	private Object mSavedSelection;		// Saved selection object for recordSelection
	private Folder mSavedFolder;		// Saved folder for recordSelection
	private int mSavedFolderNum;		// Saved folder num for recordSelection
	private int mSavedItemNum;		// Saved item num for recordSelection
	private boolean mHasScrollbar;	// Should we draw a scrollbar track

	protected int mThumbHeight;					// Thumb height
	protected int mThumbTop;					// Top of thumb

	/** Top of the scrollbar track */
	protected Bitmap mTrackTop;		
	/** Bottom of the scrollbar track */
	protected Bitmap mTrackBottom;		

	private Rect mWorkRect1;		// Work Rect
	private int mFirstVisible;		// Cached first visible item in the view

	/**
	 * Create a Folder and add it to the view.
	 * @param title name of the folder
	 * @return the existing folder with that title, else a newly created folder
	 */
	public Folder createFolder(String title) {
		Folder folder = new Folder(title);
		return addFolder(folder);
	}

	/**
	 * Add a Folder to the view.
	 * @param folder new Folder to add - this is the object
	 * that will be added to the view (not a copy)
	 * @return null if folder is null; the existing folder if there is already
	 * a folder with the same title in the view, else the newly added folder
	 */
	public Folder addFolder(Folder folder) {
		if (folder == null) {
			return null;
		}

		Folder newFolder = getFolder(folder.getTitle());
		if (newFolder == null) {
			folder.mFolderView = this;
			mFolders.addElement(folder);
			// If we weren't showing anything before, show this guy
			if (-1 == mCurrentFolder) {
				mCurrentFolder = 0;
			}
			newFolder = folder;
		}

		adjustActionMenuState();
		invalidate();

		return newFolder;
	}

	/**
	 * Remove all of the Folders from the view.
	 */
	public void removeAll() {
		mFolders = new Vector();
		mCurrentFolder = -1;
		mCurrentItem = -1;
		invalidate();
	}

	/**
	 * Given a name, remove the folder if it is in the view.
	 * @return the removed folder, or null if not found
	 */
	public Folder removeFolder(String title) {
		int index = getFolderIndex(title);

		return removeFolder(index);
	}

	/**
	 * Remove the folder at specified index from the view.
	 * If there is a selection already in that folder,
	 * remove that selection as well.
	 * @return the removed folder, or null if not found
	 */
	public Folder removeFolder(int folderNum) {

		if (folderNum < 0) {
			return null;
		}

		if (folderNum >= mFolders.size()) {
			return null;
		}

		// Folder is before the current folder, so the
		// current index moves up by one.
		if (folderNum < mCurrentFolder) {
			mCurrentFolder--;
		}

		// They are deleting the current folder
		else if (folderNum == mCurrentFolder) {

			// Last one
			if (1 == folderCount()) {
				mCurrentFolder = -1;
				mCurrentItem = -1;
			}

			// Last folder, so move up one
			else if (mCurrentFolder == folderCount() - 1) {
				mCurrentFolder--;
				// And change to virtual folder
				mCurrentItem = -1;	
			}
		}

		Folder folder = (Folder)mFolders.elementAt(folderNum);
		mFolders.removeElementAt(folderNum);

		// This will fix up 
		// current item if need be
		setSelection(mCurrentFolder, mCurrentItem);

		invalidate();
		return folder;
	}

	/**
	 * Remove the specified item from a folder view.
	 * If the currently hilited item is being removed,
	 * remove the hilite from the view.
	 * @return the removed item
	 */
	public Object removeFolderItem(int folderNum, int itemNum) {
		Folder folder = getFolder(folderNum);
		Object item = folder.getItem(itemNum);
		folder.removeItemAt(itemNum);

		// It is the current folder and there
		// is an item hilited
		if (folderNum == mCurrentFolder) {
			if (-1 != mCurrentItem) {
				// Fix hilite if necessary
				if (mCurrentItem > (folder.numItems() - 1)) {
					mCurrentItem = folder.numItems() - 1;
				}
				setSelection(mCurrentFolder, mCurrentItem);
				invalidate();
			}
		}

		invalidate();
		return item;
	}

	/**
	 * Remove the specified item from the named folder.
	 * If the currently hilited item is being removed,
	 * remove the hilite from the view.
	 * @return the removed item, or null if not found
	 */
	public Object removeFolderItem(String folderName, Object item) {
		int folderNum = getFolderIndex(folderName);
		Folder folder = getFolder(folderNum);
		if (folder == null) {
			return null;
		}

		int itemNum;
		itemNum = folder.getItemIndex(item);
		if (itemNum == -1) {
			return null;
		}

		return removeFolderItem(folderNum, itemNum);
	}

	/**
	 * Remove the item at the given index from the named folder.
	 * If the currently hilited item is being removed,
	 * remove the hilite from the view.
	 * @return the removed item
	 */
	public Object removeFolderItem(String folderName, int itemNum) {
		int folderNum = getFolderIndex(folderName);

		return removeFolderItem(folderNum, itemNum);
	}

	/**
	 * Remove all of the items from the folder.
	 */
	public void removeAllFolderItems(String folderName) {
		int folderNum = getFolderIndex(folderName);
		Folder folder = getFolder(folderNum);
		folder.numItems();
		folder.removeAllItems();

		if (folderNum == mCurrentFolder) {
			mCurrentItem = -1;
			setSelection(mCurrentFolder, mCurrentItem);
		}

		invalidate();
	}

	/**
	 * Sort all of the Folders in the View according to the given
	 * comparator.  The comparator given should know how to sort Folders.
	 */
	public void sortFolders(Comparator comparator) {
		Collections.sort(mFolders, comparator);
		invalidate();
	}

	/**
	 * Sort contents of all folders in view.
	 * The comparator given should know how to sort FolderItems.
	 */
	public void sortAllFolderItems(Comparator comparator) {
		int numFolders = mFolders.size();
		for (int f = 0; f < numFolders; f++) {
			Folder folder = (Folder) mFolders.elementAt(f);
			folder.sort(comparator);
		}
		invalidate();
	}

	/**
	 * Return the number of folders in the view
	 */
	public int folderCount() {
		return mFolders.size();
	}

	/**
	 * Given a title, return the folder from the view.
	 * @return null if not found
	 */
	public Folder getFolder(String title) {
		int numFolders = mFolders.size();
		for (int i=0; i < numFolders; i++) {
			Folder folder = (Folder)mFolders.elementAt(i);

			if (folder.getTitle().equalsIgnoreCase(title)) {
				return folder;
			}			
		}

		return null;
	}

	/**
	 * Given an index, return the folder from the view. If
	 * not in the view, return null.
	 * @return null if not found
	 */
	public Folder getFolder(int index) {

		if (index < 0) {
			return null;
		}

		if (index >= mFolders.size()) {
			return null;
		}

		return (Folder)mFolders.elementAt(index);
	}

	/**
	 * Return the index of the given folder.
	 * @return -1 if not found
	 */
	public int getFolderIndex(Folder folder) {
		return getFolderIndex(folder.getTitle());
	}

	/**
	 * Given a folder title, 
	 * return the index of the folder with that name.
	 * @return -1 if not found
	 */
	public int getFolderIndex(String title) {
		int numFolders = mFolders.size();
		for (int i=0; i < numFolders; i++) {
			Folder folder = (Folder)mFolders.elementAt(i);
			if (folder.getTitle().equalsIgnoreCase(title)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Return a Vector containing all the Folders known to this FolderView.
	 * This returns a reference to an internal vector, not a copy, 
	 * so don't mess with it.
	 */
	public Vector getFolders() {
		return mFolders;
	}

	/**
	 * Return the item currently hilited.
	 * If no item is selected, return the folder.
	 */
	public Object getSelection() {
		// Nothing is hilited
		if (-1 == mCurrentFolder) {
			return null;
		} 
		// Folder is hilited
		if (-1 == mCurrentItem) {
			return mFolders.elementAt(mCurrentFolder);
		} 
		// Item is hilited
		else {
			Folder folder = getFolder(mCurrentFolder);
			return folder.getItem(mCurrentItem);
		}
	}

	// Override the default size setting method 
	public void setSize(int w, int h) {
		super.setSize(w,h);
		recalcMetrics();
	}

	/**
	 * Fix up our font metrics and the number of lines that fit in the view.
	 */
	protected void recalcMetrics() {
		mFontPlain = Font.findSystemFont();
		mFontBold = Font.findBoldSystemFont();
		mLineHeight = mFontPlain.getAscent() + mFontPlain.getDescent() + 1;	// plus one for padding
		if (mHasBorder) {
			mNumDisplayLines = (getHeight() - 4) / mLineHeight;
		} else {
			mNumDisplayLines = getHeight() / mLineHeight;
		}
		mAscent = mFontPlain.getAscent();
		invalidate();
	}

	/**
	 * Return the selection index 
	 * (actual index, regardless of scroll position, of
	 * currently hilited item)
	 * Handles both folders and items.
	 */
	int selectionIndex() {
		// Empty list
		if (folderCount() == 0) {
			return -1;
		}

		// First folder
		if (mCurrentFolder == 0) {
			return mCurrentItem + 1;
		}

		int index = 0;
		// Count up all the folders and items in them 
		// to get to the current folder.
		for (int f = 0; f < mCurrentFolder; f++) {
			Folder folder = getFolder(f);
			index++;	// For the folder
			if (folder.isOpen()) {
				index += folder.numItems();
			}
		}

		index += mCurrentItem + 1;	// Get to row in currently open folder

		return index;
	}

	/**
	 * Shall we display a scrollbar for this view,
	 * or do we have a custom display.
	 * @param hasScrollbar true if the view should display the scrollbar.
	 */
	public void setHasScrollbar(boolean hasScrollbar) {
		mHasScrollbar = hasScrollbar;
	}

	/**
	 * Return whether this view displays a scrollbar.
	 */
	public boolean getHasScrollbar() {
		return mHasScrollbar;
	}

	/**
	 * Calculate the thumb height and top for a scroll bar,
	 * given the top index, and total number of lines.
	 * If all lines fit in the view, the thumb height is set to -1.
	 */
	private final void calcScrollThumb(int topIndex, int numLines) {
		if (numLines <= mNumDisplayLines) {
			mThumbHeight = -1;	// Show whole thing
			return;
		} else {
			// Calculate the height of the thumb
			// Total height - track top - track bottom
			mThumbHeight = mHeight - mTrackTop.getHeight() - mTrackBottom.getHeight();
			mThumbHeight *= mNumDisplayLines;
			mThumbHeight /= numLines;
			mThumbHeight += 1;
		}

		// Calculate the thumb top
		mThumbTop = mHeight - mTrackTop.getHeight() - mTrackBottom.getHeight();
		mThumbTop *= topIndex;
		mThumbTop /= numLines;
		mThumbTop += mTrackTop.getHeight();
	}

	/**
	 * Return the width of the content area of the view.
	 * The content area is the area that excludes the scrollbar,
	 * if the scrollbar should be showing.
	 */
	public int getContentWidth() {
		int right;
		if (mHasScrollbar) {
			right = getWidth() - 3;
		} else {
			right = getWidth();
		}
		return right;
	}

	/**
	 * Draw the current view scroll position.
	 */
	private final void drawScrollbar(Pen g) {
		// No need to refresh
		if (-1 == mThumbHeight) {
			return;
		}
		g.setColor(getBackgroundColor()); // Background color

		// Erase the old track with a filled rect
		mWorkRect1.left = (mWidth - 3);
		mWorkRect1.top = - mOriginY;
		mWorkRect1.right = mWidth;
		mWorkRect1.bottom = mWorkRect1.top + mHeight;	
		g.fillRect(mWorkRect1);

		// Draw the new track
		g.drawBitmap(mWidth - mTrackTop.getWidth(),
				- mOriginY, 
				mTrackTop);
		g.drawBitmap(mWidth - mTrackBottom.getWidth(),
				(mHeight - mTrackBottom.getHeight()) - mOriginY,
				mTrackBottom);

		// Move to top of slider
		mWorkRect1.top += mThumbTop;
		mWorkRect1.bottom = mWorkRect1.top + mThumbHeight;

		// Fill with the thumb color
		g.setColor(mStyle.getColor(29));
		g.fillRect(mWorkRect1);

		// Draw two specks, top and bottom of slider
		g.drawPoint(mWorkRect1.left + 1, mWorkRect1.top - 1);
		g.drawPoint(mWorkRect1.left + 1, mWorkRect1.bottom);
	}

	/**
	 * Paint the folder view . 
	 */
	public void paint(Pen Pen) {
		Object item;
		boolean isSelected;
		int first, last;
		Rect dirtyRect;
		int selectionIndex;
		boolean topElip = true;
		boolean bottomElip = true;

		dirtyRect = getBounds();

		selectionIndex = selectionIndex();
		int numLines = getVisibleItemCount();

		// Empty list
		if (mFolders.size() == 0) {
			drawBackground(Pen, dirtyRect, false, false);
			drawEmptyList(Pen);
			return;
		}

		// If the list is less than the number of lines, just show it all
		if (numLines <= mNumDisplayLines) {
			first = 0;
		} else if (selectionIndex - kContextLines < mFirstVisible) {
			// If the selection is above what we currently show plus
			// the context lines, we must adjust the first item shown.
			first = selectionIndex - kContextLines;
		} else if (selectionIndex + kContextLines >= mFirstVisible + mNumDisplayLines) {
			// If they moved down the list, we must adjust
			first = ((selectionIndex) - mNumDisplayLines + kContextLines) + 1;
		} else {
			// The selection is contained in the last area, show the same
			first = mFirstVisible;
		}

		// On the off-chance that there's just a few items, but all
		// of them won't be shown (deletions, etc, could do this)
		if (first + mNumDisplayLines > numLines) {
			first = numLines - mNumDisplayLines;
		}

		// Can't be less than zero
		if (first < 0) {
			first = 0;
		}

		// Recalculate that thumb
		mFirstVisible = first;
		boolean hasScrollbar = mHasScrollbar;
		calcScrollThumb(first, numLines);

		// Can't be greater than last
		last = (first + mNumDisplayLines);
		if (last > numLines) {
			last = numLines;
		}

		if (first == 0) {
			topElip = false;
		}

		if (last == numLines) {
			bottomElip = false;
		}

		drawBackground(Pen, dirtyRect, topElip, bottomElip);

		// Set up dirty rect to act as a line rect
		if (mHasBorder) {
			dirtyRect.left = 2;
			dirtyRect.top = 2;
			dirtyRect.right = dirtyRect.left + (getWidth() - 4);
		} else {
			dirtyRect.left = 0;
			dirtyRect.top = 0;
			dirtyRect.right = dirtyRect.left + getWidth();
		}
		dirtyRect.bottom = dirtyRect.top + mLineHeight;

		if (mHasScrollbar && (mThumbHeight != -1)) {
			dirtyRect.right -= 3;
		}

		// Draw the Items, starting with Folders
		for (int line = first; line < last; line++) {
			item = getVisibleItemAt(line);
			isSelected = false;

			if (line == selectionIndex) {
				isSelected = true;
			}

			// Selection Hilite
			if (isSelected && isFocused()) {
				Pen.setColor(mStyle.getColor(30));
				Pen.fillRoundRect(dirtyRect, 3, 3);
			}

			Pen.setColor(mStyle.getLabelColor(true, 
					(isSelected && isFocused())));

			// Folders and items represented differently
			if (item instanceof Folder) {
				drawFolderLine(Pen, item, dirtyRect, isSelected);
			} else {
				drawItemLine(Pen, item, dirtyRect, isSelected);
			}

			dirtyRect.translate(0, mLineHeight);
		}

		if (mHasScrollbar) {
			drawScrollbar(Pen);
		}
	}

	/**
	 * Draw a single folder within the folder view.
	 * @param dirtyRect - rectangle in which the folder should draw
	 * @param isSelected is this line hilited.  A slightly different color may
	 * be used to hilite selected folders.
	 */
	protected void drawFolderLine(Pen Pen, Object item, Rect dirtyRect, boolean isSelected) {
		Folder folder = (Folder)item;
		int textLeft = dirtyRect.left + 
			folder.getOpenIcon().getWidth() + kColumnGap;

		// Draw the text for the folder.
		String folderTitle = folder.getTitle();
		int textRight = dirtyRect.right;

		folderTitle = StringUtils.truncate(folderTitle,
				textRight - textLeft,
				mFontBold,
				2);

		Pen.setFont(mFontBold);
		Pen.drawText(textLeft, dirtyRect.top + mAscent, folderTitle);

		// Draw the icon
		Bitmap icon = null;
		if (folder.isOpen()) {
			icon = folder.getOpenIcon();
		} else {
			icon = folder.getClosedIcon();
		}
		Pen.drawBitmap(dirtyRect.left + 1, // gap from left border
				(dirtyRect.top + dirtyRect.bottom - icon.getHeight()) / 2,
				icon);
	}

	/**
	 * Draw a single item within the folder view.
	 */
	protected void drawItemLine(Pen Pen, Object item, Rect dirtyRect, boolean isSelected) {
		// Indent to right of left border

		int textLeft = dirtyRect.left + 2;	
		String itemString;
		if (item == null) {
			itemString = "Null Pointer";
		} else {
			itemString = item.toString();
		}

		String text = StringUtils.truncate(itemString,
				dirtyRect.right - textLeft,
				mFontPlain,
				2);
		Pen.setFont(mFontPlain);
		Pen.drawText(textLeft, dirtyRect.top + mAscent, text);
	}

	/**
	 * Draw an empty list message.  Subclasses should override.
	 */
	protected void drawEmptyList(Pen Pen) {	}

	protected void toggleFolder(Folder folder) {
		if (null == folder) {
			return;
		}

		if (folder.isOpen()) {
			folder.close();
		} else {
			folder.open();
		}

		invalidate();
	}

	protected void selectItem(Object item) {
	}

	// Key action handling
	public boolean eventWidgetDown(int keyCode, danger.app.Event evt) {
		// Hilite down
		int wheel;	// Helper
		switch(keyCode) {
		case -12:
			wheel = evt.getWheelCount();
			return advanceHilite(wheel * mNumDisplayLines);
		case -10:
		case -1:
			wheel = evt.getWheelCount();
			if ((evt.modifiers & 2) != 0) {
				folderDown(wheel);
				return true;
			} else {
				return advanceHilite(wheel);
			}
		case -8:
			if ((evt.modifiers & 2) != 0) {
				folderDown(1);
				return true;
			} else {
				return advanceHilite(1);
			}
		case -6:
			if ((evt.modifiers & 2) != 0) {
				folderUp(1);
				return true;
			} else {
				return reverseHilite(1);
			}
		}
		return super.eventWidgetDown(keyCode, evt);
	}

	public boolean eventWidgetUp(int keyCode, danger.app.Event event) {
		// Hilite up
		int wheel;	// Helper

		switch(keyCode) {
	case -11:
		wheel = event.getWheelCount();
		return reverseHilite(wheel * mNumDisplayLines);
	case -10:
	case -1:
		wheel = event.getWheelCount();
		if ((event.modifiers & 2) != 0) {
			folderUp(wheel);
			return true;
		} else {
			return reverseHilite(wheel);
		}
	case -2:
		if (-1 == mCurrentItem) {
			toggleFolder(getFolder(mCurrentFolder));
		} else {
			selectItem(getFolder(mCurrentFolder).getItem(mCurrentItem));
		}
		return true;
		}

		return super.eventWidgetUp(keyCode, event);
	}

	/**
	 * Handle keydown character events for FolderView.  This results
	 * in paging back and forward if the space/@ keys are down.
	 */
	public boolean eventKeyDown(char ch, danger.app.Event evt) {
		// Ignore the null character
		if (ch < '\u0001') {
			return false;
		}

		switch (ch) {
		case ' ':
			return advanceHilite(mNumDisplayLines);

		case '@':
			return reverseHilite(mNumDisplayLines);

		default:
			break;
		}

		return false;

	}

	/**
	 * Handle KeyRepeat character events for FolderView.  This results
	 * in paging if the auto-repeating character is space/@.
	 * @return always true
	 */
	public boolean eventKeyRepeat(char ch, danger.app.Event evt) {
		eventKeyDown(ch, evt);
		return true;
	}

	public boolean eventKeyUp(char ch, danger.app.Event evt) {
		// Ignore the null character
		if (ch < '\u0001') {
			return false;
		}

		switch (ch) {
		case '\r':
			// Toggle selection
			if (-1 == mCurrentItem) {
				toggleFolder(getFolder(mCurrentFolder));
			} else {
				selectItem(getFolder(mCurrentFolder).getItem(mCurrentItem));
			}
			return true;

		case '\b':
			if (-1 == mCurrentItem) {
				// You can't backspace over a folder
				// Make them select an item inside first
				return true;
			}
			// Post a notification before removing the item
			NotificationManager.notify(1879048283);
			removeFolderItem(mCurrentFolder, mCurrentItem);
			return true;

		default:
			return false;
		}
	}

	/**
	 * Advances the hilite by the specified number of lines
	 * @return true if hilite changed, false if no change
	 * (hilite doesn't change if advancing causes it to go past end)
	 */
	protected boolean advanceHilite(int numToAdd) {
		int savedCurrentHilite = 0;
		int savedCurrentItem = 0;

		// Remember for later if it is different...
		savedCurrentHilite = mCurrentFolder;
		savedCurrentItem = mCurrentItem;
		getFolder(savedCurrentHilite);

		// List is empty, nothing to do
		if (-1 == mCurrentFolder) {
			return false;
		}

		int maxAdd = numToAdd;

		for (int add = 1; add <= maxAdd; add++) {

			Folder folder = getFolder(savedCurrentHilite);
			// Folder is closed, so advance to next folder
			if (!folder.isOpen()) {
				if (savedCurrentHilite + 1 >= folderCount()) {
					break;
				} else {
					savedCurrentHilite++;
					savedCurrentItem = -1;	
				}
			}

			// Not the last item of folder, next item
			else if (savedCurrentItem < (folder.numItems() - 1)) {
				savedCurrentItem++;
			}
			// Not the last folder, go to next folder
			else if (savedCurrentHilite < folderCount() - 1) {
				savedCurrentHilite++;
				savedCurrentItem = -1;	// And change to virtual folder
			}
			// Go no further, we're at the bottom
			else {
				break;
			}

		}

		boolean changed = false;
		if (savedCurrentHilite != mCurrentFolder || savedCurrentItem != mCurrentItem) {
			changed = true;
		}

		if (changed) {
			setSelection(savedCurrentHilite, savedCurrentItem);
		}

		return changed;
	}

	/**
	 * Advance to the next folder up in the list
	 */
	private final void folderUp(int advanceBy) {
		int nextItem = mCurrentItem;
		int nextFolder = mCurrentFolder;

		// Pushing back from inside a folder takes you back to the folder,
		// then to actual back.
		if (nextItem != -1) {
			advanceBy = advanceBy - 1;
		}

		setSelection(nextFolder - advanceBy, -1);
	}

	/**
	 * Advance to the next folder down in the list, select last
	 * item of last folder
	 */
	private final void folderDown(int advanceBy) {
		int containerSize = folderCount();
		Folder lastFolder;

		if (containerSize > 0 && mCurrentFolder + advanceBy >= containerSize) {
			// Select the last item on the last folder
			lastFolder = getFolder(containerSize-1);
			if (lastFolder != null && lastFolder.isOpen()) {
				setSelection(containerSize-1, lastFolder.numItems()-1);
				return;
			}
		}

		// Can't go that far, so just go next
		setSelection(mCurrentFolder + advanceBy, -1);
	}

	/**
	 * Reverses the hilite by the specified number of lines
	 * @return true if hilite changed, false if no change
	 * (hilite doesn't change if advancing causes it to go past beginning)
	 */
	protected boolean reverseHilite(int numToAdd) {

		int savedCurrentHilite = 0;
		int savedCurrentItem = 0;

		// Remember for later if it is different...
		savedCurrentHilite = mCurrentFolder;
		savedCurrentItem = mCurrentItem;
		getFolder(savedCurrentHilite);

		// List is empty, nothing to do
		if (-1 == mCurrentFolder) {
			return false;
		}

		int maxAdd = numToAdd;

		for (int add = 1; add <= maxAdd; add++) {

			Folder curFolder = getFolder(savedCurrentHilite);

			// Inside first folder
			if (savedCurrentHilite == 0) {
				if (savedCurrentItem - 1 >= -1) {
					savedCurrentItem--;
				} else {
					break;
				}
			}

			// Inside folder
			else if (savedCurrentItem > -1) {
				savedCurrentItem--;
			}

			// On a folder, move to the previous folder
			else if (savedCurrentHilite - 1 >= 0) {
				savedCurrentHilite--;
				Folder folder = getFolder(savedCurrentHilite);
				if (folder.isOpen()) {
					savedCurrentItem = folder.numItems() - 1;	// Last item of the open folder
				} else {
					savedCurrentItem = -1;	
				}
			}
			// At first item
			else {
				break;
			}

		}

		boolean changed = false;
		if (savedCurrentHilite != mCurrentFolder || savedCurrentItem != mCurrentItem) {
			changed = true;
		}

		if (changed) {
			setSelection(savedCurrentHilite, savedCurrentItem);
		}

		return changed;
	}

	/**
	 * Set the selection to the the specified folder and item
	 * (an item number of -1 means the folder is TOTALLY selected (virtual folder)
	 * Corrects indices before actually setting them
	 */
	public void setSelection(int folder, int item) {
		int savedFolder = folder;
		int savedItem = item;

		if (savedFolder < 0) {
			savedFolder = 0;
		}

		if (savedFolder > (folderCount() - 1)) {
			savedFolder = folderCount() - 1;
		}

		Folder folderItem = getFolder(savedFolder);
		if (folderItem == null) {
			return;
		}

		if (savedItem < -1) {
			savedItem = -1;
		}

		if (savedItem > (folderItem.numItems() - 1)) {
			savedItem = folderItem.numItems() - 1;
		}

		if (!folderItem.isOpen()) {
			savedItem = -1;
		}

		mCurrentFolder = savedFolder;
		mCurrentItem = savedItem;

		adjustActionMenuState();

		invalidate();
	}

	/**
	 * Force the current folder to be updated.
	 * Use this in the case that setSelection isn't called yet
	 * the folder/item is changed externally, and we want to hilite
	 * the correct thing.
	 */
	public void adjustSelection() {
		setSelection(mCurrentFolder, mCurrentItem);
	}

	/**
	 * Return the object that represents the visible item at the
	 * specified line number
	 */
	Object getVisibleItemAt(int index) {
		if (index < 0) {
			return null;
		}
		if (index >= getVisibleItemCount()) {
			return null;
		}

		int currentLine = 0;
		int folderCount = mFolders.size();
		Folder folder;
		for (int f = 0; f < folderCount; f++) {
			folder = (Folder)mFolders.elementAt(f);

			// This folder
			if (currentLine == index) {
				return folder;
			}

			// Folder is open, check for index in items
			if (folder.isOpen()) {
				int itemCount = folder.numItems();
				if (itemCount > 0) {
					if (currentLine + itemCount >= index) {
						return folder.getItem(index - currentLine - 1);
					} else {
						currentLine += itemCount;
					}
				}
			}

			// Line for the folder itself
			currentLine++;
		}

		return null;
	}

	/**
	 * Refresh the window's action menu if it is showing.
	 */
	protected void adjustActionMenuState() {
		if (mWindow != null) {
			if (mWindow.isActionMenuVisible()) {
				mWindow.adjustActionMenuState();
			}
		}
	}

	/**
	 * Draw this FolderView's background.
	 * The view is cleared; if it has a border and visible lines, a rounded
	 * rectangle covering the visible lines is filled as well.
	 */
	public void drawBackground(Pen Pen, Rect workRect) {
		int numLines = getVisibleItemCount();
		clear(Pen);

		if (!mHasBorder) {
			return;
		}

		// Empty list
		if (numLines == 0) {
			return;
		}

		// Inset the rect by one pixel
		workRect.inset(1, 1);

		Pen.setColor(mStyle.getBackgroundColor(false));

		if (numLines < mNumDisplayLines) {
			workRect.bottom = workRect.top + (numLines * mLineHeight);
		} else {
			workRect.bottom = workRect.top + (mNumDisplayLines * mLineHeight);
		}

		// Fill in the total rect
		Pen.fillRoundRect(workRect, 3, 3);
	}

	/**
	 * Draw this FolderView's background.  Draw decorations for 
	 * scrolling possible
	 */
	public void drawBackground(Pen Pen, Rect workRect,
			boolean topElip,
			boolean bottomElip) {
		drawBackground(Pen, workRect);
	}

	/**
	 * Set whether or not this view's background has a border drawn around it.
	 * In FolderView, this just draws a rectangle which tightly encompasses the 
	 * folder list.
	 */
	public void setHasBorder(boolean la) {
		mHasBorder = la;
		invalidate();
	}

	/**
	 * Return whether or not this view's background has a border drawn around it.
	 * In FolderView, this just draws a rectangle which tightly encompasses the 
	 * folder list.
	 */
	public boolean getHasBorder() {
		return mHasBorder;
	}

	public int getCurrentFolderIndex() {
		return mCurrentFolder;
	}

	public int getCurrentItemIndex() {
		return mCurrentItem;
	}

	/**
	 * Given a new name for a folder, rename it.
	 */
	public void renameFolder(String oldName, String newName) {
		Folder folder = getFolder(oldName);
		if (folder != null) {
			folder.setTitle(newName);
		}
		invalidate();
	}

	/**
	 * So we know where we are 
	 * if the object we are hilited on gets deleted
	 */
	protected final void recordSelection() {
		mSavedFolderNum = mCurrentFolder;
		mSavedItemNum = mCurrentItem;

		mSavedFolder = getFolder(mSavedFolderNum);
		if (mSavedItemNum != -1) {
			mSavedSelection = mSavedFolder.getItem(mSavedItemNum);
		} else {
			mSavedSelection = null;
		}
	}

	/**
	 * Negotiate between current setup and previously recorded
	 * to find the location to put the hilite
	 * ASSUMES that all operations between the two had been 
	 * additions, or deletions.
	 */
	protected final void restoreSelection() {
		if (mSavedSelection == null) {
			return;
		}

		Folder folder = getFolder(mSavedFolderNum);
		// The folder is gone, so just hilite top folder
		if (folder != mSavedFolder) {
			setSelection(0, -1);
			return;
		}

		// The item is still where it was
		if (folder.getItem(mSavedItemNum) == mSavedSelection) {
			return;
		}

		/**
		 * Step through looking for the same item, if we can't
		 * find it, just hilite folder.
		 */
		int numItems = folder.numItems();
		for (int i = 0; i < numItems; i++) {
			if (folder.getItem(i) == mSavedSelection) {
				setSelection(mSavedFolderNum, i);
				return;
			}
		}

		// Default to just highlighting the folder
		setSelection(mSavedFolderNum, -1);
	}
	/**
	 * Number of items visible in view. 
	 * Returned value includes items in open folders.
	 * When considering whether or not the view should drawn a scrollbar,
	 * we should consider the number of visible items. 
	 */
	protected final int getVisibleItemCount() {
		int numFolders = mFolders.size();
		int count = 0;
		for (int i=0; i < numFolders; i++) {
			Folder folder = (Folder)mFolders.elementAt(i);
			count++;	// For the folder
			if (folder.isOpen()) {
				count += folder.numItems();
			}
		}
		return count;
	}

	private final void initDefaults() {
		mHasBorder = true;
	}

	public FolderView() {
		this(0, 0, 0, 0);
	}
	public FolderView(Rect r) {
		this(r.left, r.top, r.right, r.bottom);
	}
	public FolderView(int x, int y, int w, int h) {

		initDefaults();

		mFolders = new Vector();
		setPosition(x,y);
		setSize(w - x, h - y);
		recalcMetrics();

		mCurrentFolder = -1;
		mCurrentItem = -1;

		mSelectionRect = new Rect();
		setBackgroundColor(mStyle.getColor(28));

		setAcceptFocus(true);

		mWorkRect1 = new Rect();
		mTrackTop = Bitmaps.get(ResourceIDs.ID_SCROLL_THUMB_UP);		
		mTrackBottom =  Bitmaps.get(ResourceIDs.ID_SCROLL_THUMB_DOWN);
	}
}
