package danger.ui;

import danger.app.Application;
import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceIDs;
import danger.system.Bitmaps;

/**
	Each menu is made up of one or more menu items.
	<p>
	Menu items are either checked, marked, enabled/disabled, or a divider.
	<p>
	Enabled/disabled: A menu item that is "disabled" does not dispatch
	its shortcut.
	<p>
	Marked: You also have the option of marking menu items.
	Marking an item makes sense in the case where you want a list of menu items to
	represent some selectable state.  For instance, in an application which switches
	between a list of views, you might want to mark the one that is currently
	active.
	<p>
	Checked: If the <code>isChecked</code> flag is set for this menu item, a check mark
	is shown next to the menu item when it is displayed.
	@see danger.ui.Menu
*/
public class MenuItem implements Comparable {
	/// Flag indicating this menu item is disabled. 
	static final int kDisabled = 0x1;
	
	/// Flag indicating this menu item has a checkmark next to it. 
	static final int kChecked = 0x2;
	    
	/// Flag indicating this menu item is a divider. 
	static final int kDivider = 0x4;
	
	/// Flag indicating this menu item is marked. 
	static final int kMarked = 0x8;

	/// Shortcut constant (label only) 	
	public static final char kShortcutLabelOnly = 1;
	
	/// Shortcut constant (BACK button icon) 	
	public static final char kShortcutBackButton = 2;
	
	/// Shortcut constant (Left arrow) 	
	public static final char kShortcutArrowLeft = 3;
	
	/// Shortcut constant (Right arrow) 	
	public static final char kShortcutArrowRight = 4;
	
	/**
	 * Only the codes from kShortcutBackButton to kShortcutArrowRight fall in this range;
	 * kShortcutLabelOnly, '\r' and '\b' lie outside it.
	 */
	private static final char kFirstShortcut = kShortcutBackButton;
	private static final char kLastShortcut = kShortcutArrowRight;
	
	private static Bitmap sShortcutBitmaps[] = null;
	
	/// Shortcut constant (Return key) 	
	public static final char kShortcutReturnKey = '\r';
	
	/// Shortcut constant (Discard key) 	
	public static final char kShortcutDiscardKey = '\b';
	
	/**
	 * Items sort by title only, so two items with equal titles compare as 0. A non-MenuItem
	 * argument throws ClassCastException, and a null title on either side throws
	 * NullPointerException.
	 */
	public int compareTo(Object x) {
		MenuItem y = (MenuItem) x;
		return mTitle.compareTo(y.mTitle);
	}
	
	/** Check the item */
	public final void check() {
		// The state bits are independent, so an item can be checked, marked, disabled and a
		// divider at once.
		mState |= kChecked;
	}

	/** Uncheck the item */
	public final void uncheck() {
		mState &= ~kChecked;
	}

	/** Return true if this menu item is checked */
	public final boolean isChecked() {
		return (mState & kChecked) != 0;
	}

	/** Mark the item */
	public final void mark() {
		mState |= kMarked;
	}

	/** Unmark the item */
	public final void unmark() {
		mState &= ~kMarked;
	}

	/** Set the marked state */
	public final void setMarked(boolean state) {
		if(state)
			mark();
		else
			unmark();
	}

	/** Set the checked state */
	public final void setChecked(boolean state) {
		if(state)
			check();
		else
			uncheck();
	}

	/** Return true if this menu item is marked */
	public final boolean isMarked() {
		return (mState & kMarked) != 0;
	}

	/** Disables the item. */
	public final void disable() {
		mState |= kDisabled;
	}
	
	/** Enables the item. */
	public final void enable() {
		mState &= ~kDisabled;
	}
	
	/** Returns true if this menu item is disabled. */
	public final boolean isDisabled() {
		return (kDisabled == (mState & kDisabled));
	}
	
	/** Returns a new divider menuItem.  Convenience function. */
	public static MenuItem newDivider() {
		MenuItem newMenuItem =  new MenuItem();
		newMenuItem.makeDivider();
		return newMenuItem;
	}
	
	/** Makes this menu item a divider. */
	public final void makeDivider() {
		// Nothing clears kDivider, so once an item is a divider it stays one.
		mState |= kDivider;
	}
	
	/** Returns true if this menu item is a divider. */
	public final boolean isDivider() {
		return (kDivider == (mState & kDivider));
	}

	/**
	 * Sets the icon associated with this menu item. 
	 */
	public final void setIcon(Bitmap bitmap) {
		// A null bitmap is ignored, so this cannot clear an icon; only addSubMenu sets mIcon back
		// to null.
		if(bitmap == null)
			return;
			
		mIcon = bitmap;
	}
	
	/**
		Returns the icon for this menu item.
	*/
	public Bitmap getIcon() {
		return mIcon;
	}
	
	public void setShortcut(char shortcut) {
		// Ordinary characters get the prefixed label; the special key codes listed in
		// makeShortcutLabel(char) do not.
		setShortcut(shortcut, makeShortcutLabel(shortcut));
		return;
	}

	/**
		Set the shortcut character.  This is the character which
		the end-user will type to trigger this menu item.
	*/
	public void setShortcut(char shortcut, boolean hasDiamond) {
		setShortcut(shortcut, makeShortcutLabel(shortcut, hasDiamond));
	}
	
	/**
		Set the shortcut character and custom shortcut label.
		This is the character which the end-user will type to
		trigger this menu item, and the String that is displayed.
	*/
	public void setShortcut(char shortcut, String label) {
		// The shortcut is stored in upper case, and matchAndDispatchShortcut upper-cases its input
		// too, so matching ignores case.
		mShortcut = Character.toUpperCase(shortcut);
		setShortcutLabel(label);
	}

	/**
		Set the shortcut label for this menu item.  The
		character to associate with this label is set
		separately.
	 */ 
	public void setShortcutLabel(String label) {
		mShortcutLabel = label;
		return;
	}
	
	private static final String makeShortcutLabel(char c, boolean diamond) {
		String label;
		String prefix;
		
		prefix = "";
		
		// When diamond is set, the label starts with the 0xF007 glyph and a space, even for the
		// special keys.
		if (diamond)
			prefix = ((char)0xF007) + " ";

		switch (c) {
		case kShortcutBackButton:
			label = prefix + ((char) 0xF005);
			break;
		case kShortcutArrowLeft:
			label = prefix + "Left Arrow";
			break;
		case kShortcutArrowRight:
			label = prefix + "Right Arrow";
			break;
		case '\b':
			label = prefix + ((char) 0xf002);
			break;
		case '\r':
			label = prefix + ((char) 0xf001);
			break;
		default:
			// Characters with no case of their own, such as kShortcutLabelOnly, pass through
			// toUpperCase unchanged.
			label = prefix + Character.toUpperCase(c);
		    break;
	    }
	    return label;
	}
	
	private static final String makeShortcutLabel(char c) {
		// special key shortcuts do not get a diamond by default
		switch(c) {
			case kShortcutBackButton:
			case kShortcutArrowLeft:
			case kShortcutArrowRight:
			case '\b':
			case '\r':
				return makeShortcutLabel(c, false);
				
			default:
				return makeShortcutLabel(c, true);
		}
	}

	public int getShortcutWidth(Font f, int margin) 
	{
		if (!getHasShortcutLabel())
			return 0;
			
		// The width is never less than that of the 0xF007 glyph plus " M", so short labels still
		// take a full column. The margin argument plays no part in the result.
		return Math.max(f.getWidth(mShortcutLabel),
			f.getWidth(((char)0xf007) + " M"));
	}

	/**
		Returns the shortcut key for this menu item.
		Could be zero.
	*/
	public char getShortcut() {
		return mShortcut;
	}

	/**
		Returns true if this menu item has a keyboard shortcut.
	*/
	public boolean getHasShortcut() {
		// A shortcut of 0 means "none", and 0 is the default until a setShortcut method runs.
		return mShortcut != 0;
	}

	/**
		Returns the shortcut label for this menu item.
		Could be null.
	*/
	public String getShortcutLabel() {
		return mShortcutLabel;
	}

	/**
		Returns true if this menu item has a keyboard shortcut label.
	*/
	public boolean getHasShortcutLabel() {
		return (mShortcutLabel != null && mShortcutLabel.length() > 0);
	}

	/**
		Sets the menu item's title.
	*/
	public void setTitle(String title) {
		mTitle = title;
	}

	/**
		Returns the menu item's title.
	*/
	public String getTitle() {
		return mTitle;
	}
	
	/** 
		Sets the event that is sent when the menu item is invoked.
	*/
	public void setEvent(Listener l, int type, int auxtype, Object arg) {
		mEventListener = l;
		mEventType = type;
		mEventData = auxtype;
		mEventArg = arg;
		// The event goes to whichever application is current when this runs, not when the item is
		// invoked.
		mEventApp = Application.getCurrentApp();
		mEventSet = true;
	}

	/**
	 * This does not set mEventSet, so a listener given only here produces no event until setEvent
	 * has been called.
	 */
	public void setListener(Listener l) {
		// mEventApp is left unchanged.
		mEventListener = l;
	}
	
	/**
	 * Gets an event to send for this menu item, or null if no
	 * event has been set.
	 **/
	public Event getEvent() {
		if (!mEventSet)
			return null;
		// Each call builds a new Event. The third Event argument is always 0.
		return new Event(mEventListener, mEventType, 0, mEventData, mEventArg);
	}
	
	public Object getEventArg()
	{
		return mEventArg;
	}
	
	/**
	 * Schedules the customized Event to be sent for this object
	 * @see			danger.app.Event
	 * @see			danger.app.Application#sendEvent
	*/
	public void sendEvent() {
		// mEventApp is set only by setEvent, so before setEvent this sends nothing.
		if(mEventApp!=null) 
			mEventApp.sendEvent(getEvent());
	}

	/**
	 * Adds a submenu to this entry.
	 * <p />
	 * If a Menu is added to a MenuItem, 
	 * the shortcut of this entry no longer sends its event.
	 * @param submenu the submenu to add
	 */
	public void addSubMenu(Menu submenu) {
		// uncheck, unmark, and blank the icon
		uncheck();
		// The check, mark and icon are cleared here, but later calls to check, mark or setIcon can
		// set them again. The submenu must not be null.
		unmark();
		mIcon = null;
		mSubmenu = submenu;
		submenu.setSubmenu(true);
	}
	
	/**
	 * Returns the submenu associated with this entry.  Returns null if no menu
	 * is attached.
	 * @return the submenu
	 */
	public final Menu getSubMenu() {
		return mSubmenu;
	}

	/**
	 * Returns whether this menu item has a submenu attached.
	 * Same as (getSubMenu() != null);
	 */
	public boolean getHasSubmenu() {
		return (mSubmenu != null);
	}
	
	/**
	 * Returns whether or not a submenu is visible.
	*/
	public boolean submenuIsVisible() {
		return getHasSubmenu() 
			&& (mSubmenu.mOpenWindow != null);
	}
	
	/**
	 * Enters the submenu of this menu entry
	 */
	public void enterSubMenu(BaseMenuWindow l) {
		if(getHasSubmenu()) {
			// The parent window is set first so it is already in place when enterMenu runs.
			mSubmenu.mParentWindow = l;
			mSubmenu.enterMenu();
		}
	}

	/**
	 * Draws the menu entry's shortcut label
	 * @param r the bounds of the menu entry
	 * @param lineHeight passed on to getShortcutWidth
	 * @param selected Whether it is selected
	 */
	public void drawShortcut(Pen p, Style style, Rect r, int lineHeight, boolean selected) {
		Font menuFont;
		
		if (!getHasShortcutLabel())
			return;
			
		menuFont = style.getMenuFont(false);
		p.setFont(menuFont);
		p.setColor(style.getLightTextColor(selected));
		// The label starts 8 pixels plus the column width left of the right edge, so labels line
		// up on their left edge within the column.
		p.drawText(
			r.right - 3 - 5 - getShortcutWidth(menuFont, lineHeight), 
			r.top + menuFont.getAscent() + 1,
			mShortcutLabel);
	}	
	
	/**
	 	Returns
	 	true if c matches our shortcut or any of our sub menu items matched.
	*/
	protected final boolean matchAndDispatchShortcut(char c) {
		c = Character.toUpperCase(c);
		
		// Dividers and disabled items match nothing, and neither does any item in their submenu.
		if (isDivider() || isDisabled())
			return false;
		
		// check me first
		if (c == mShortcut) {
			// When the shortcut matches an item that has a submenu, nothing is sent and its
			// submenu items are not searched.
			if (mSubmenu == null)
			{
				// this is a leaf node, so invoke the item.
				sendEvent();
				return true;
			}
			
			return false;
		}

		if (mSubmenu != null) {
			int count = mSubmenu.itemCount();
			for (int i = 0; i < count; i++) {
				// The search is depth first, and the first match wins, so a later item with the
				// same shortcut is never reached.
				if (mSubmenu.getItem(i).matchAndDispatchShortcut(c))
					return true;
			}
		}

		return false;
	}
	
	public static Bitmap getShortcutBitmap(char c)
	{
		switch(c)
		{
		case kShortcutArrowLeft:
			return Bitmaps.get(ResourceIDs.ID_MENU_SHORTCUT_LEFT);
		case kShortcutArrowRight:
			return Bitmaps.get(ResourceIDs.ID_MENU_SHORTCUT_RIGHT);
		case kShortcutBackButton:
			return Bitmaps.get(ResourceIDs.ID_MENU_SHORTCUT_BACK);
		case '\b':
			return Bitmaps.get(ResourceIDs.ID_MENU_SHORTCUT_DISCARD);
		case '\r':
			return Bitmaps.get(ResourceIDs.ID_MENU_SHORTCUT_RETURN);
		default:
			// Returns null for any character that is not one of the five special shortcut codes.
			return null;
		}
	}

	public static Bitmap getShortcutDiamondBitmap()
	{
		return Bitmaps.get(ResourceIDs.ID_MENU_SHORTCUT_DIAMOND);
	}

	/**
	 * Sets whether the item is enabled.
	 * @param enabled true to enable, false to disable
	 */
	public void setEnabled(boolean enabled) {
		if (enabled)
			enable();
		else
			disable();
	}

	public void setUserData(Object data)
	{
		mUserData = data;
		return;
	}
	
	public Object getUserData()
	{
		return mUserData;
	}
	
	/**
		Create a new menu item.

		@see #setTitle
		@see #setShortcut
		@see #setEvent
   	*/
	public MenuItem() {
		this("");
	}
	
	/**
		Create a new menu item, and set the title and event for the item.
		<p>
		You can optionally specify an interface to receive an event when the menu item
		is activated.
		<p>
		If eventType is Integer.MIN_VALUE, no event is associated with this menu item.
	*/
	public MenuItem(String title, int eventType, int eventData, Object eventSource, Listener eventDest) {
		this(title);
		// Integer.MIN_VALUE is the marker for "no event"; every other type, 0 included, sets an
		// event.
		if(eventType != Integer.MIN_VALUE)
			setEvent(eventDest, eventType, eventData, eventSource);
	}
	
	/** Constructor */
	public MenuItem(String title) {
		setTitle(title);
	}
	
	private String			mTitle;
	private Bitmap			mIcon;	
	
	private char			mShortcut;
	private String			mShortcutLabel;
	
	private int				mState;
	
	private int				mEventType, mEventData;
	private Object			mEventArg;
	private Listener		mEventListener;
	private Application		mEventApp;
	
	// user data
	private Object		mUserData;

	// Whether we set an Event.
	private boolean		mEventSet;
	
	// If we're set, the sub-Menu.
	private Menu			mSubmenu;
}
