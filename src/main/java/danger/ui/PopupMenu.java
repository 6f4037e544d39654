package danger.ui;

import danger.app.Event;
import danger.app.ResourceIDs;
import danger.system.Bitmaps;
import danger.util.StringUtils;

// Menu designed to pop up window as soon as enter selected. The title is
// regarded as a descriptive prompt for the menu item.
// The value is the ordinal index into the menu item list.

public class PopupMenu extends Menu {

	// Constants -------------------------------------------------------------|
	
	protected static final int kPadFontHeight = 7;
	
	protected static final int kPadIconLeft = 8;
	protected static final int kPadLabelLeft = 8;
	protected static final int kPadArrowRight = 3;
	
	// Fields ----------------------------------------------------------------|
	
	private boolean mIsEntered;
	
	boolean mHasFrame;
	
	// Sizing ----------------------------------------------------------------|

	public void setSize(int width, int height) {
		super.setSize(width, height);
	}

	// Style -----------------------------------------------------------------|

	protected void onStyleChanged(int propertyID) {
		// Property 68 sets the height to the label ascent plus 7. Properties 70 and 71 only reach
		// the menu window while it is open.
		if (propertyID == 68) {
			Font labelFont = mStyle.getLabelFont(true);
			setSize( getWidth(), labelFont.getAscent() + kPadFontHeight );
			
		} else if (propertyID == 70) {
			if (mOpenWindow != null) {
				mOpenWindow.setStyleFont(70,  mStyle.getMenuFont(true));
			}
		} else if (propertyID == 71) {
			if (mOpenWindow != null) {
				mOpenWindow.setStyleFont(71,  mStyle.getMenuFont(false));
			}
		}
    }
	
	// Paint -----------------------------------------------------------------|
	
	public void drawClosedMenu(Pen p) {
		Rect bounds = getBounds();
		Font labelFont = mStyle.getLabelFont( isEnabled() );

		Style.drawRoundedBox(p, mStyle, bounds.left, bounds.top, bounds.right, bounds.bottom,
								isEnabled(), isFocused(), 4, mHasFrame);
	
		// Find the selected item.
		MenuItem item = null;
		// mValue -1 means nothing is selected, and then the menu title is drawn instead.
		if ( -1 != mValue ) {
			item = getItem( mValue );
		}
		
		// Find an icon to draw.
		Bitmap icon = null;
		if (item != null) {
			icon = item.getIcon();
		}
	    
	    int horizontalPos = bounds.left;
	    // The arrow bitmap and its right pad are reserved first; the icon and label pads come out
	    // of what remains.
	    int availableWidth = getWidth() - kPadArrowRight
			- Bitmaps.get(ResourceIDs.ID_MenuArrows).getWidth();
	    
		// If there is an icon to draw, draw it
		if (icon != null) {	
			horizontalPos += kPadIconLeft;
			availableWidth -= kPadIconLeft;
			
			int vertPos = getHeight() / 2 - icon.getHeight() / 2;
			boolean invert = false;
			if (isFocused() && icon.canDrawInverted())
				invert = true;
			p.drawBitmap(horizontalPos, vertPos, icon, invert);
			
			// Adjust available width and startX to indicate area available
			// for title text.
			horizontalPos += icon.getWidth();
			availableWidth -= icon.getWidth();
		}
		
		// Draw the selected item's title, or the menu title if nothing is selected.
		String title = null;
		if (item != null) {
			title = item.getTitle();

		} else if (mTitle != null) {
			title = mTitle;
		}
		
		if (title != null) {	
			horizontalPos += kPadLabelLeft;
			availableWidth -= kPadLabelLeft;
			
			// Truncate to fit into menu; and draw.
			title = StringUtils.truncate(title, availableWidth, labelFont, 2);
			p.setColor(mStyle.getLabelColor(isEnabled(), isFocused()));
			p.setFont(labelFont);
			p.drawText(horizontalPos, getHeight() / 2 + labelFont.getAscent() / 2 - 1, title);
		}

		if (isEnabled()) {
			// The arrows that indicate this is a popup
			final int arrowID = -7250
									- ( isFocused() ? 1 : 0 );
			Bitmap arrows = Bitmaps.get(arrowID);
			int arrowsY = bounds.top +
				( bounds.getHeight() - arrows.getHeight() ) / 2;
			p.drawBitmap(bounds.right - kPadArrowRight - arrows.getWidth(),
				arrowsY, arrows);
		}
		
	}
	
	void selectInitialItem() {
		mCurrentSelection = mValue;
		// A value past the end selects the last item; -1 passes through unchanged.
		if (mCurrentSelection >= mItems.size())
			mCurrentSelection = mItems.size() - 1;
	}
	
	// Menus of value objects ------------------------------------------------|
	
	// Set the value to the index of the item with the given ID:
	// (where the item ID may have a negative, non-indexed literal ID)
	public void setValueWithItemID( int itemID ) {
		MenuItem	item = getItemFromID( itemID );
		if (item != null) {
			// An unknown ID leaves the value as it was.
			setValue(IndexOfItem( item ));
		}
	}
	
	public final int getValueAsItemID() {
		final int				val = getValue();
		final MenuItem	item = getItem( val );
		// Returns 0 when no item sits at the current value.
		return item != null ? getExplicitIDOfItem( item ) : 0;
	}
	
	// Events ----------------------------------------------------------------|
	
	public boolean eventKeyDown(char key, Event event) {
		// Clearing the flag here arms the next key-up.
		mIsEntered = false;
		return false;
	}

	public boolean eventKeyUp(char character, Event event) {
		// Only the first key-up after a key-down is acted on; later ones are swallowed until the
		// next key-down.
		if (mIsEntered) return true;
		mIsEntered = true;
		
		switch (character){
			case '\r':
				enterMenu();
				return true;
		}
		
		return true;
	}
	
	// Enter opens the menu; other widgets are passed to the superclass.
	public boolean eventWidgetUp(int which, Event event) {
		switch (which){
			case -2:
				enterMenu();
				return true;

			default:
				return super.eventWidgetUp(which, event);
		}
	}
    
    
    private final int getLongestItemWidth() {
    	int longestWidth = 0;
		Font menuFont = mStyle.getMenuFont( true );
		int count = itemCount();
		for (int i = 0; i < count; i++) {
			String text = getItem( i ).getTitle();
			longestWidth = Math.max( longestWidth, menuFont.getWidth( text ) );
		}
    	return longestWidth;
    }
	
	public void resizeToFitLongestItem() {
		setWidth(
			// Same width as the popup arrows graphic plus padding:
			Bitmaps.get( ResourceIDs.ID_MenuArrows ).getWidth()
			+ getLongestItemWidth()
			+ 22
			);
	}

	public void setHasFrame(boolean b) {
		mHasFrame = b;
		invalidate();
	}

	private final void initFields() {
		mHasFrame = true;
	}
	
	// Construction ----------------------------------------------------------|
	
	public PopupMenu() { this(""); }
	public PopupMenu(String title) {
		super(title);
		initFields();
		// Starts with nothing selected.
		mValue = -1;
		enablePrefixHilite(true);
		truncateEllipsizeMenuText(true);
		// Sets the initial height from the label font.
		onStyleChanged(68);
	}
}
