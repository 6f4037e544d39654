package danger.ui;

import danger.app.Event;
import danger.util.DEBUG;

/** A menu. */
 
public class Menu extends BaseMenu
{
	static final int	kActionMenu						= 0x20;
	static final int	kEnablePrefixHilite		= 0x40;
	static final int	kIgnoreBackButtonShortcut	= 0x80;
	
	static final int	kDividerThickness					= 1;
	static final int	kDividerVerticalMargin			= 1;
	static final int	kDividerFudge						= 4;		// a small fudge factor
	
	// state variables
	MenuWindow				mOpenWindow;	// Open menu window, if any.
	
	Rect							mWorkRect;
	
	Event							mExitEvent;
	
	int								mOpenWindowHDelta;
	int								mOpenWindowVDelta;
	int								mFlags;

	/**************************************************************************
	 *
	 */	
	public void paint(Pen p)
	{
		drawClosedMenu(p);
	}
	
	/***************************************************************************
	 *
	 */
	public void drawClosedMenu(Pen p)
	{	
	}

	
	/***************************************************************************
	 *
	 */
	public boolean eventWidgetUp(int value, Event e)
	{
		// Trap events sent from menus and respond to them.
		switch (value)
		{
			case -2:
				enterMenu();
				return true;
			
			default:
				return super.eventWidgetUp(value, e);
		
		} // switch
		
	} // eventWidgetUp()


	/***************************************************************************
	 *
	 */	
	public final void enterMenu()
	{
		Rect		r = mWorkRect;	// Use a class-wide rect to save mallocs.
		Rect		rs;
		int			hd, vd;
		boolean	move;
		Window	w;
		int			width, height, screenWidth, screenHeight;
		
		w = getWindow();
		hd = vd = 0;

		if (mOpenWindow != null)
		{
			mCurrentSelection = -1;
			mOpenWindow.hide();
			mOpenWindow = null;
		}
		
		// If the window is no longer active, quit.
		if (!ownerWindowIsActive())
		{
			DEBUG.p("Menu.EnterMenu() - not active window.");
			exitMenu(false);
			return;
		}
		
		onEnter();
		
		// If nothing in the menu, just leave.
		if (itemCount() == 0)
			return;
		
		mOpenWindow = new MenuWindow(this);
		
		mOpenWindow.setEnablePrefixHilite((mFlags & kEnablePrefixHilite) != 0);
		
		// set open position based on red button, command menu, menu
		if (isActionMenu())
			mOpenWindow.setPosition(TitleBar.getActionMenuOffset(), 0);
		else
		{
			if (isSubmenu())
			{	
				mParentWindow.getFrame(r);
				mOpenWindow.setLeft(r.left - mOpenWindow.getWidth());
				mOpenWindow.setTop(mParentWindow.mSelectionRect.top);	
			}
			else
			{
				if (mCenterInParentWindow && w != null)
				{
					width = mOpenWindow.getWidth();
					height = mOpenWindow.getHeight();
					
					// center in the parent window
					r.left = (w.getWidth() - width) / 2;
					r.top = (w.getHeight() - height) / 2;
					r.right = r.left + width;
					r.bottom = r.top + height;
					r = w.localToGlobal(r);
				}
				else
				{
					getBounds(r);
					r = localToGlobal(r);
					
					r.translate(mOpenWindowHDelta, mOpenWindowVDelta);
				}
				
				mOpenWindow.setPosition(r.left, r.top);
			}
		}

		if (mCenterInParentWindow && w != null)
		{
			w.getBounds(r);
			rs = w.localToGlobal(r);

			screenWidth = rs.right;
			screenHeight = rs.bottom;
		}
		else
		{	
			screenWidth = Screen.getWidth();
			screenHeight = Screen.getHeight();
		}
		
		// Adjust window position if it's out of screen bounds
		move = false;

		rs = mOpenWindow.getFrame();
					
		if (rs.bottom >= screenHeight)
		{
			move = true;
			vd = screenHeight - (rs.bottom + 2);
		}							
		
		if (rs.right >= screenWidth)
		{
			move = true;
			hd = screenWidth - (rs.right + 2);
		}
								
		if (rs.top < 0)
		{
			vd = -rs.top;
			move = true;
		}
							
		if (move)
			mOpenWindow.setPosition(rs.left + hd, rs.top + vd);

		// Take an initial guess at setting the selection to preselect the menu's
		// first "real" selectable item.
		
		selectInitialItem();
			
		// Send enter event.
		if (!isSubmenu())
			EventManager.processEvent(new Event(-19, 0, 0, this));

		mOpenWindow.mTruncateOKToEllipsize = mTruncateOKToEllipsize;
		mOpenWindow.show();

   	NotificationManager.notify(1879048272);
	}

	public final void forceCheckForTruncation() 
	{
		if (mOpenWindow == null)
			return;
	
		mOpenWindow.mCheckForTruncation = true;
	}

	/** Leaves menu. 
	 * If accept is false then we're cancelling out otherwise the current selection is accepted and the
	 * mValue is set.
	 */
	public final void exitMenu(boolean accept)
	{
		onExit();
		
		// If there was no open menu, get outta here.
		if (mOpenWindow == null)
			return;

		// Close menu window.
		mOpenWindow.hide();
		mOpenWindow = null;
		
		// Send exit menu event
		if (mExitEvent != null)
		{
			Event ev = new Event(mExitEvent);
			ev.what = (accept) ? mCurrentSelection : -1;
			
			sendEventToWindow(ev);
		}
		
		// If accepting the item, set this menu's mValue to the current selection.
		if (accept)
			if (-1 != mCurrentSelection)
				mValue = mCurrentSelection;
		
		if (mCurrentSelection != -1)
		   	NotificationManager.notify(1879048273);
			

		mCurrentSelection = -1;
		invalidate();
		
		// Send an event to the window.
		if (!isSubmenu())
			EventManager.processEvent(new Event(-20, 0, 0, this));
		
	} // exitMenu()
	
	//=========================================================================
	// overridables
	//=========================================================================
	
	// Methods to react to the menu opening and closing. These methods are
	// called from enterMenu() and exitMenu(), respectively.
		
	protected void onEnter() {}
	protected void onExit() {}

	/** Number of system-supplied items in the menu. */
	protected int systemItemCount()	{ return 0; }

	/** Try to pre-select "something useful". */
	void selectInitialItem()
	{
		if (isDefaultSelectionFirstMenuItem() || mValue < 0)
		{
			mCurrentSelection = systemItemCount() - 1;
			mOpenWindow.advanceHilite(1);
		}
		else
			mCurrentSelection = mValue;
		
	} // selectInitialItem()
	
	/** Select item at given index. */
	public void selectItem(int index)
	{
		int	items;
		
		items = itemCount();
	
		if (items == 0)
			return;
					
		if (index < 0 || index >= items)
			throw new UIException("Index out of bounds.");
			
		// If the menu is currently closed, simply set the selection.
		if (mOpenWindow != null)
		{
			mCurrentSelection = index - 1;
			mOpenWindow.advanceHilite(1);
		}
		else
			mCurrentSelection = index;
		
	} // selectItem(index)
	
	/** Determine if menu items are underlined based on the first character of the item. */
	public final void enablePrefixHilite(boolean enable)
	{
		if (enable)
			mFlags |= kEnablePrefixHilite;
		else
			mFlags &= ~kEnablePrefixHilite;
			
		// If the menu is currently showing, redraw it.
		if (mOpenWindow != null)
			mOpenWindow.setEnablePrefixHilite((mFlags & kEnablePrefixHilite) != 0);
			
	} // enablePrefixHilite()

	
	/**
	 * Center the menu
	 */
	public final void centerOnScreen() 
	{
		if (mOpenWindow != null) 
			mOpenWindow.centerOnScreen();
	}

	/**
	 * Position in center of parent window instead of out from view. 
	 */
	public final void centerOnParentWindow(boolean center) 
	{
		mCenterInParentWindow = center;
	}
	
	/** 
	 * (action menu is the menu displayed when your tap the red button and is visible at all times)
	 */
	public void setActionMenu(boolean actionMenu)
	{
		if (actionMenu)
			mFlags |= kActionMenu;
		else
			mFlags &= ~kActionMenu;
	}

	/** 
	 * Is the menu an Action menu? 
	 * @see setActionMenu
	 */
	public boolean isActionMenu()
	{ 
		if ((mFlags & kActionMenu) != 0)
			return true;
		else
			return false;
	}

	/** 
	 * Try to match shortcut character. If a match is found, then dispatch
	 * event for anchored item(s). If submenu is found, then display it.
	 * Continue down the chain until hitting a final item. 
	 * @return true if menu window should close
	 */
	public boolean matchAndDispatchShortcut(char shortcut)
	{
		// try and ignore this menu first
 		if ((mFlags & kIgnoreBackButtonShortcut) != 0) 
			if (shortcut == '\u0002') 
				return true;

		MenuItem item = getItemFromShortcut(shortcut);
		
		// special case - menu item is submenu
		if (item != null && item.getHasSubmenu() == true)
		{
			// display this submenu
			enterMenu(); 
			if (mOpenWindow == null)
				return false;

			// select the item
			mOpenWindow.mBaseMenu.mCurrentSelection = IndexOfItem(item);
			mOpenWindow.select();
		
			// return false - to signify not to close
			return false;
		}
		else
		{
			boolean result = false;
			
			onEnter();
	
			// walk the list of menu items - look for a match
			int items = itemCount();
			for (int i = 0; i < items && result == false; i++) 
			{
				item = getItem(i);
				result = item.matchAndDispatchShortcut(shortcut);
			}
			onExit();
			
			return result;
		}
	}

	/** 
	 * Control if this menu will process a back button shortcut. If set to be true,
	 * a back button shortcut will not result in the menu closing.
	 */
	public final void setIgnoreBackButtonShortcut(boolean b)
	{
		if (b)
			mFlags |= kIgnoreBackButtonShortcut;
		else
			mFlags &= ~kIgnoreBackButtonShortcut;
	}
	
	/**
	 * Sets event that's sent to the parent window when menu is exited. 
	 * Should be called prior to enterMenu or exitMenu.
	 */
	public void setExitEvent(Event e)
	{
		mExitEvent = e;
	}

	/** Set the offset for displaying the opened menu. */
	public void setOpenWindowOffset(int h, int v)
	{
		mOpenWindowHDelta = h;
		mOpenWindowVDelta = v;
	}
	
	//=========================================================================
	// private methods
	//=========================================================================

	private final void initOffsets()
	{
		mOpenWindowHDelta = 20;
		mOpenWindowVDelta = -5;
	}
	
	//=========================================================================
	// construction and startup
	//=========================================================================

	/**
	 * Constructs with given label text.
	 */
	public Menu(String label) 
	{
		this(label, false);
	}

	/**
	 * Constructs with given label text and allows specification to be 
	 * a Grafitti shift indicator.
	 */
	public Menu(String label, boolean asShiftIndicator)
	{
		super(label, asShiftIndicator);
		
		initOffsets();
		
		Font	f = mStyle.getMenuFont(true);
		
		mLineHeight		= f.getAscent() + f.getDescent() + kDividerVerticalMargin;
		mDividerHeight	= 7;
		
		mWorkRect = new Rect();
		
		// Initialize size (width, height) based on appearance and contents.
		calcMenuSize(mWorkRect);
		setSize(mWorkRect.right, mWorkRect.bottom);
	}
	
} // class Menu
