package danger.ui;

import danger.util.StringUtils;

/**
	MenuWindow - The MenuWindow object does all the work of managing and
	drawing the items in a menu.
	@see danger.ui.Menu
*/
public class MenuWindow extends BaseMenuWindow {
	/**
	 * These are static, so the last flat-edge state is shared by every MenuWindow, not kept for
	 * each one.
	 */
	private static boolean sTopIsFlat = false;
	private static boolean sBottomIsFlat = false;
    boolean mCheckForTruncation;	// true if the menu is too wide to fit on the screen.
	boolean mTruncateOKToEllipsize;	// selects the truncation mode used for too wide items
	Rect mWorkRect = new Rect();
	
	private final void drawShadow(Pen p, Rect bounds) {
		// mWorkRect is shared scratch space: each drawing helper overwrites it, and the
		// constructor also uses it to hold the computed size.
		Rect r = mWorkRect;
		r.setTo(bounds);

		// pseudo shadow that wraps the menu by 1 pixel
		r.inset(1);				
		r.top++;						// move the top and left edge
		r.left++;						// away from the frame
		
		p.setColor(mStyle.getColor(47));
		p.drawRoundRect(r, 5, 5);
	}

	private final void drawFrame(Pen p, Rect bounds, boolean fill) {
		Rect r = mWorkRect;
		r.setTo(bounds);
		
		r.inset(1);
		
		r.translate(-1, -1);
		p.setColor(mStyle.getColor(48));
		p.drawRoundRect(r, 5, 5);
		if (fill) {
			p.fillRoundRect(r, 5, 5);
		}
	}
	
	private final void clearContent(Pen p, Rect bounds, int heightAdjust) {
		Rect r = mWorkRect;
		r.setTo(bounds);
		r.inset(2);
		r.top += heightAdjust;
		p.setColor(mStyle.getBackgroundColor(false));
		p.fillRoundRect(r, 5, 5);
	}
	
	private final boolean topIsFlat() {
		// The top is flat when the list is scrolled past its first entry. Math.max turns a
		// negative first entry into 0.
		return (Math.max(getFirstVisibleEntry(), 0) != 0);
	}
	
	private final boolean bottomIsFlat() {
		// The bottom is flat while some items lie below the visible lines.
		return (Math.min(getFirstVisibleEntry() + mBaseMenu.mNumDisplayLines, 
			mBaseMenu.mItems.size()) != mBaseMenu.mItems.size());
	}
	
	/**
	 * Draws a frame around the edge of the open menu
	 */
	public void drawOpenMenuFrame(Pen p) {
		Rect r = getBounds();

		p.setSize(2, 2);	
	    
		if (mBaseMenu.getShowTitle()) {
			String title = mBaseMenu.getTitle();
			Font titleFont = mStyle.getFont(34);

			drawShadow(p, r);
			// The whole frame is filled with the frame colour, and then everything below the title
			// line is cleared, so the title row keeps the frame colour.
			drawFrame(p, r, true);
			clearContent(p, r, mBaseMenu.mLineHeight);
			
			// draw the title
			p.setColor(mStyle.getColor(31));
			p.setTextOutlineColor(mStyle.getColor(33));
			p.setFont(titleFont);
			p.drawText(r.left 
				+ ((r.getWidth() - titleFont.getWidth(title)) / 2) + 2,
				r.top + titleFont.getAscent() + 2, title);
		} else {
			int topMargin = 0;
			int bottomMargin = 0;
			
			if (topIsFlat()) {
				topMargin = 6;
			} 
			
			if (bottomIsFlat())  {
				bottomMargin = 7;
			}
			
			// A flat edge is stretched 6 pixels up or 7 pixels down.
			r.top -= topMargin;
			r.bottom += bottomMargin;
			drawShadow(p, r);
			clearContent(p, r, 0);
			// In this branch the frame is drawn last, so its outline sits on top of the cleared
			// content.
			drawFrame(p, r, false);
		}
	    
		p.setSize(1, 1);
	}

	/**
		Overrides drawMenuText from BaseMenuWindow so that we can truncate menu
		items that would be too big to fit.
	*/
	protected void drawMenuText(Pen p, int x, int y, String text, int width, boolean selected) {
		Font menuFont = mStyle.getMenuFont(selected);
		
		// Text is only run through truncate when calcMenuSize found the menu wider than the screen
		// allows.
		if (mCheckForTruncation) {
			int mode = 10;
			
			if (mTruncateOKToEllipsize)
				mode = 2;
				
			text = StringUtils.truncate(text, width, menuFont, mode);
		}

		p.setFont(menuFont);
		p.drawText(x, y, text);
	}
	
	void drawUpArrow(Pen p, Rect r) {
		Rect t = mWorkRect;
		t.setTo(r);
		if (mBaseMenu.getShowTitle())
		    t.top += mBaseMenu.mLineHeight;
		
		super.drawUpArrow(p, t);
	}
	
	// Invalidate the corners where the top and bottom corners are flat against
	// the inset region
	private final boolean invalidateEdges() {
		
		boolean topFlat = topIsFlat();
		boolean bottomFlat = bottomIsFlat();
		
		boolean invalTopEdge = 
			(!topFlat) && (sTopIsFlat != topFlat);
		boolean invalBottomEdge = 
			(!bottomFlat) && (sBottomIsFlat != bottomFlat);
		
		if (invalTopEdge) {
			TitleBar tb = TitleBar.getInstance();
			if (tb.isVisible()) {
				tb.invalidate();
			} else {
				invalBottomEdge = true;
			}
		}
		
		if (invalBottomEdge) {
			getWindowBelow().invalidate();
		}
		
		sTopIsFlat = topFlat;
		sBottomIsFlat = bottomFlat;
		
		// Returns true only when both edges were invalidated; onSelectionChanged ignores the
		// result.
		return (invalTopEdge && invalBottomEdge);
	}

	/**
		Refreshes the flat edges and sends a selection changed event.
	*/
	protected void onSelectionChanged() {
		invalidateEdges();
		mBaseMenu.sendSelectionChangedEvent();
	}

	void calcMenuSize(Rect r)
	{
		boolean outOfroom = false;

		Menu menu = (Menu) mBaseMenu;
		
		Font titleFont = mStyle.getMenuFont(true);
		Font itemFont = mStyle.getMenuFont(false);
		
		boolean hasShortcut = false;
		boolean checkEntries = false;
		boolean markEntries = false;
		boolean hasSubmenu = false;
		
		boolean truncate;	// if menu is too wide to fit

		int maxShortcutWidth = 0;
		int maxIconWidth = 0;
		
		// figure out the area the menu has to fit in
		int scrHeight;
		int scrWidth;
		int maxWidth;
		int timeToWidth;
		
		if (menu.mCenterInParentWindow && menu.getWindow() != null) {
			scrWidth = menu.getWindow().getWidth();
			scrHeight = menu.getWindow().getHeight();
		} else {
			scrWidth = Screen.getWidth();
			scrHeight = Screen.getHeight();
		}
		
		truncate = false;
		
		mIndicatorWidth = 0;
		mShortcutMargin = 0;
		
		// set initial state
		r.left = 0;
		r.top = 0;
		r.right = 0;
		
		// top and bottom borders and padding
		r.bottom = 2;
		r.bottom += 2;	
		r.bottom += 2; 	
		r.bottom += 2;	
		r.bottom += 1;
		
		menu.mNumDisplayLines = 0;
		
		if (menu.getShowTitle()) {
			String title = menu.getTitle();
			if (titleFont.getWidth(title) > r.right) {
				r.right = titleFont.getWidth(title);
			}

			/// add the height of the menu title to the size
			r.bottom += menu.mLineHeight;
		}
		
		int count = menu.mItems.size();
		for(int x=0; x<count; x++) {
			MenuItem item = (MenuItem)menu.mItems.elementAt(x);
			
			if(item.isChecked())
				checkEntries = true;
			if(item.isMarked())
				markEntries = true;
			if(item.getHasSubmenu())
				hasSubmenu = true;
			if(item.getHasShortcut()) {
				int shortcutWidth;
				
				hasShortcut = true;
				shortcutWidth = item.getShortcutWidth(itemFont, 2);
				if (shortcutWidth > maxShortcutWidth)
					maxShortcutWidth = shortcutWidth;
			}				

			if(!item.isDivider()) {
				int width;
				
				// Item titles are measured with the same font as the menu title,
				// getMenuFont(true).
				width = titleFont.getWidth(item.getTitle());
				if (width > r.right)
					r.right = width;
							
				// add the height of the item (if there's room)
				if (!outOfroom) {
					r.bottom += menu.mLineHeight;
				}
				if(item.getIcon()!=null) {
					int hint = item.getIcon().getWidth();
					if(hint > maxIconWidth)
						maxIconWidth = hint;
				}
			} else {
				if (!outOfroom) {
					r.bottom += menu.mDividerHeight;
				}
			}
			
			if (!outOfroom) {
				// The item that brings the bottom up to the screen height is backed out and is not
				// counted in mNumDisplayLines.
				if(r.bottom >= scrHeight) {
					// this item isn't going to fit
					if (item.isDivider())
						r.bottom -= menu.mDividerHeight;
					else
						r.bottom -= menu.mLineHeight;
					outOfroom = true;
				} else {
					menu.mNumDisplayLines++;
				}
			}
		}
		
		// room for indicators?
		if(checkEntries)
			mIndicatorWidth = menu.getCheckedIcon().getWidth() + 2;
		// The indicator column is the widest of the check, mark and submenu icons, plus 2.
		if(markEntries) {
			Bitmap markedIcon = menu.getMarkedIcon();
			if(markedIcon.getWidth() + 2 > mIndicatorWidth)
				mIndicatorWidth = markedIcon.getWidth() + 2;
		}
		if(hasSubmenu) {
			Bitmap hierIcon = menu.getHierIcon();
			if(hierIcon.getWidth() + 2 > mIndicatorWidth)
				mIndicatorWidth = hierIcon.getWidth() + 2;
		}
		
		// add width of check and mark indicators if present
		mTextOffset = 2;
		mTextOffset += 4;						// space between border and check indicators
		if(mIndicatorWidth>0)
			mTextOffset += mIndicatorWidth + 2;	// space between menu and item text
	
		
		if(maxIconWidth!=0) {
			// For example, a widest title of 60, no icons and an 8-pixel check icon give
			// mIndicatorWidth 10, a width of 60 + 6 + 12 + 6 = 84, and mTextOffset 6 + 12 = 18.
			r.right += maxIconWidth + 2;
			mTextOffset += maxIconWidth + 2;
		}
		r.right += 2;
		r.right += 4;						// space between border and check indicators
		if(mIndicatorWidth>0)
			r.right += mIndicatorWidth + 2;	// space between menu and item text

		// shortcut room?
		if(hasShortcut) {
			r.right += 20;
			// mShortcutMargin marks where the shortcut column starts, before the glyph, the gap
			// and the widest label are added.
			mShortcutMargin = r.right;
			r.right += MenuItem.getShortcutDiamondBitmap().getWidth();
			r.right += 2;
			r.right += maxShortcutWidth;
		}
		
		r.right += 3;
		r.right += 2;					// add a clear space along the right edge
		
		// the frame is drawn inset by 1 pixel
		r.right += 1;
		
		// make sure the menu fits the screen
		maxWidth = scrWidth - 10;
		timeToWidth = Math.max(0, r.getWidth() - maxWidth);
		if (timeToWidth > 0)
			truncate = true;
			
		mCheckForTruncation = truncate;
		// The shortcut column moves left by the overflow. For example, screen width 240 and menu
		// width 250 give a maximum of 230 and an overflow of 20, so the margin moves 20 pixels
		// left.
		mShortcutMargin -= timeToWidth;
		
		r.right = r.left + Math.min(r.getWidth(), maxWidth);
		r.bottom = r.top + Math.min(r.getHeight(), scrHeight);
		
		if(outOfroom) {
			// A menu that ran out of room fills the height from the top down to 2 pixels above the
			// bottom.
			r.top = 0;																
			r.bottom = scrHeight - 2;
		}
	}
	
	/**
	 * Set the menus position on the screen. The x and y are the top-left corner
	 * of the menu; negative values are clamped to zero.
	 *
	 */
	public void setPosition(int x, int y) {
		if (x < 0)
			x = 0;
	
		if (y < 0)
			y = 0;
		
		super.setPosition(x, y);
	}
	
	/**
		Construct a menu window from a menu.
		@see danger.ui.Menu
	*/
	public MenuWindow(Menu _menu) {
		super(_menu);

		//Size the window
		calcMenuSize(mWorkRect);
		
		setSize(mWorkRect.getWidth(), mWorkRect.getHeight());
		
		// Use the menu's fonts for this window's style.
		setStyleFont(70, _menu.getStyle().getMenuFont(true));
		setStyleFont(71, _menu.getStyle().getMenuFont(false));
	}
}
