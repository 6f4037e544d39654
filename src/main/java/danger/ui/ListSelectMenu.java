package danger.ui;

import danger.app.Event;
import danger.util.DEBUG;
import danger.util.TextFinder;

import java.util.Vector;

/*
 * A kind of menu that opens itself when text is typed into
 * a field.  Its purpose is to help fill in the field by showing
 * the best matches to what is being typed.  This class draws a menu
 * below the TextField.  enterMenu() attempts to create this menu.
 * Depending on the state of the menu (number of items in the menu,
 * focus of the field, active window) the menu may not appear on the screen.
 * Also, a menu will only appear on the screen if mItems.size() is > 0.
 */

public class ListSelectMenu extends BaseMenu
{
	boolean mStyleTypeAhead;

	/* a window that, when visible, is the list of selections */
	ListSelectWindow mOpenWindow;
	/* the window that owns the TypeAheadTextField */
	Window  mOwnerWindow;
	
	/* the TypeAheadTextField that this menu is attached to */
	TypeAheadTextField mParentView;
	/* searches for the items to update the menu with */
	TextFinder mTextFinder;

	/* if 0, makes a "best match" an exact match, if -1 (default), it selects an inexact match */
	int mDefaultSelection;

	/* default constructor to set all members */
	public ListSelectMenu(TypeAheadTextField parentView,
			TextFinder finder, boolean onOff)
	{
		super("");
		// Defaults come before the first search, so results delivered through updateMenuContents
		// start from selection -1.
		initDefaults();
		mTextFinder = finder;
		mParentView = parentView;
		// mParentView must already be set because the search reads its text. mStyleTypeAhead is
		// still false here, so results cannot open the window through the type-ahead branch of
		// updateMenuContentsInternal.
		mTextFinder.search(this,mParentView.getString());
		mParentView = parentView;
		mStyleTypeAhead = onOff;
		calcSize();
	}

	void calcSize()
	{
		Font f = mStyle.getMenuFont(true);
		// Each line gets one pixel of leading: ascent 10 and descent 3 give 14.
		mLineHeight = f.getAscent() + f.getDescent() + 1;
		mDividerHeight = 5;
	}


	public void makeResultInclusive(boolean inclusive)
	{
		// 0 pre-highlights the first item, while -1 leaves nothing selected until the user moves.
		if (inclusive) {
			mDefaultSelection = 0;
		} else {
			mDefaultSelection = -1;
		}

	}

	/* forces a refine of the current list */
	public void refineList()
	{
		if (mTextFinder != null) 
			mTextFinder.search(this,mParentView.getString());
	}

	/* closes the menu if the item list is empty, otherwise opens it if not open yet. */
	public void displayIfPopulated()
	{
		if (mItems.size() == 0) {
			exitMenu();
		} else if (mOpenWindow == null) {
			enterMenu();
		}
	}
	
	/* Do nothing */
	public void paint(Pen p)
	{
	}

	/** provide external edibility */
	public final void enterMenu()
	{
		if (mItems.size() == 0) return;
		// An unfocused field or inactive owner window closes any menu already open rather than
		// leaving it up.
		if (!mParentView.isFocused()) {
			exitMenu();
			return;
		}
		if (!ownerWindowIsActive()) {
			DEBUG.p("ListSelectMenu.EnterMenu() - not active window.");
			exitMenu();
			return;
		}
		mOpenWindow = new ListSelectWindow(this,mStyleTypeAhead);
		mOpenWindow.setAcceptKeyRepeats(mParentView.getAcceptKeyRepeats());

		/* set placement */
		if (mParentView != null) {
			Rect rect = mParentView.getBounds();
			rect = mParentView.localToGlobal(rect);

			// The window sits 2 px right of and 2 px above the field's bottom-left in screen
			// coordinates, so the list overlaps the field's edge.
			mOpenWindow.setPosition(rect.left + 2, rect.bottom - 2);
		}
		// Selection resets before show, so the first paint uses the default highlight.
		selectInitialItem();
		// Posted before the window shows. exitMenu posts the matching -20 once the window is gone.
		EventManager.processEvent(new Event(-19,0,0,this));
		mOpenWindow.show();
	}

	public final boolean itemSelected()
	{
		if (mOpenWindow == null) return false;
		if (!mOpenWindow.isVisible()) return false;
		/* returns true if an item is selected */
		if (mCurrentSelection < 0 ) return false;
		return true;
	}

	public final void select()
	{
		if(itemSelected())
		{
			mOpenWindow.select();
		}
	}

	/** provide external edibility */
	public final void exitMenu()
	{
		// Selection resets even with no window open, so itemSelected stays false.
		mCurrentSelection = -1;
		if (mOpenWindow != null ) {
			mOpenWindow.hide();
			// Dropping the window lets the next enterMenu build a fresh one and posts -20 only
			// once per open window.
			mOpenWindow = null;
			EventManager.processEvent(new Event(-20,0,0,this));
		}
	}

	public final void toggleMenu()
	{
		if ( mOpenWindow == null ) {
			refineList();
			displayIfPopulated();
		} else {
			exitMenu();
		}
	}

	private final void updateMenuContentsInternal() {
		 if ( (mOpenWindow != null) && mOpenWindow.isVisible() && (mItems.size() != 0) ) {
			mOpenWindow.recalcMetrics();
			mOpenWindow.invalidate();
		} else if ( ( mOpenWindow != null ) && ( mItems.size() == 0)) {
			exitMenu();
		} else if ( ( mOpenWindow == null ) && (mItems.size() != 0) && ( mStyleTypeAhead == true) ) {
			// Only the type-ahead style opens itself on new results. Otherwise the menu waits for
			// toggleMenu.
			enterMenu();
		}
	}

	public final void updateMenuContents(MenuItem[] itemarray) {
		mItems.removeAllElements();
		// A null array leaves the list empty, which closes any open window.
		if (itemarray != null) {
			addItems(itemarray);
		}
		mCurrentSelection = mDefaultSelection;
		updateMenuContentsInternal();
	}

	public final void updateMenuContents(Vector items)
	{
		mItems.removeAllElements();
		if(items != null )
		{
			int i,j;
			j = items.size();
			for ( i = 0; i < j; i++) {
				addItem((MenuItem) items.elementAt(i) );
			}
		}
		mCurrentSelection = mDefaultSelection;
		updateMenuContentsInternal();
	}

	void selectInitialItem()
	{
		mCurrentSelection = mDefaultSelection;
	}
	
	public Window getOwnerWindow()
	{
		// An owner set through setOwnerWindow overrides the field's own window.
		return mOwnerWindow != null ? mOwnerWindow : mParentView.getWindow();
	}
	
	protected void setOwnerWindow(Window w)
	{
		mOwnerWindow = w;
	}

	private final void initDefaults()
	{
		mDefaultSelection = -1;
	}
}
