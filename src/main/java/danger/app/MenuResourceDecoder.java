package danger.app;

import danger.system.Bitmaps;
import danger.ui.BaseMenu;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.Window;
import danger.util.ByteArray;

// Data layout for the menu resource:
//	int	size		size of this header; the fields below are present only if the size covers them
//	int	flags
//	int	maxItemID
//	int	titleStringID
//	int	checkedIconID	checked icon, 0 if default
//	int	markedIconID	marked icon, 0 if default
// followed by the menu items.
//
// Data layout for the menu item resource:
//	int	size		size of this structure; the int fields below are present only if the size covers them
//	ubyte	flags			see kMenuItemFlag_* defs
//	ubyte	shortcutKeyCharacter	0 if no shortcut key
//	ushort	itemID
//	int	(or 0) titleStringID
//	int	eventType
//	int	(or 0) submenuResID
//	int	(or 0) iconResID

class MenuResourceDecoder {
	// menu flags:
	public static final int kMenuFlag_ShowTitle	= 0x0001;	// menu title is drawn
	public static final int kMenuFlag_DontSetDefaultSelection = 0x0002;	// don't initially set the first item as the selected item
	public static final int kMenuFlag_DontAutoHide	= 0x0004;	// don't auto-hide the menu after inactivity
	public static final int kMenuFlag_Ellipsize	= 0x0008;	// truncate menu text with an ellipsis
	public static final int kMenuFlag_CenterInParentWindow = 0x0010;	// center in parent window

	// menu item flags:
	public static final short kMenuItemFlag_Divider	= 0x0001;	// make a dividing line
	public static final short kMenuItemFlag_Checked	= 0x0002;	// draw a check mark in front of the item
	public static final short kMenuItemFlag_Disabled	= 0x0004;	// the menu item can't be selected
	public static final short kMenuItemFlag_Marked	= 0x0008;	// put a mark in front of the item
	public static final short kMenuItemFlag_HasSubMenu = 0x0010;	// this menu item has an attached submenu
	public static final short kMenuItemFlag_NeedsShortcutDiamond = 0x0020;	// must type a shortcut diamond first to select this menu item
	public static final short kMenuItemFlag_TextEditMenu = 0x0040;	// this menu item represents the text edit menu
	public static final short kMenuItemFlag_UseTrashIcon = 0x0080;	// use the trash icon

	// internal helper function: read menu resource header
	void decodeMenu(BaseMenu targetMenu) {
		// The header is read from the current position, and the item loop below stops relative to
		// this start.
		int startPtr = m_ptr;
	// first decode menu from database:
		int flags = 0;
		int maxItemID = 0;
		int titleStringID = 0;
		int checkedIconID = 0;
		int markedIconID = 0;
		// Every item decoded for this menu gets the menu itself as its event argument. This
		// replaces whatever argument was left in the decoder state.
		m_eventArg = targetMenu;

		// read the header size
		int size = ByteArray.readInt(m_data, m_ptr);
		m_ptr += 4;
		// read the optional fields covered by the header size
		if (size >= 8) {
			flags = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
		}
		if (size >= 12) {
			maxItemID = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
		}
		if (size >= 16) {
			titleStringID = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
		}
		if (size >= 20) {
			checkedIconID = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
		}
		if (size >= 24) {
			markedIconID = ByteArray.readInt(m_data, m_ptr);
			// This moves past markedIconID and any header bytes beyond 24, so the pointer lands at
			// startPtr + size. With size 24 it advances 4; with size 32 it advances 12. When size
			// is under 24, the pointer stays just after the last field read.
			m_ptr += size - 20;
		}

	// now assign things to target menu:
		if (titleStringID != 0)
			targetMenu.setTitle(m_database.getString(titleStringID));
		if (maxItemID != 0)
			targetMenu.setMaxItemID(maxItemID);
		if ((flags & kMenuFlag_ShowTitle) != 0)
			targetMenu.setShowTitle(true);
		if ((flags & kMenuFlag_DontSetDefaultSelection) != 0)
			targetMenu.setDefaultSelectionToFirstMenuItem(false);
		if ((flags & kMenuFlag_DontAutoHide) != 0)
			targetMenu.setAutoHideIfIdle(false);
		if ((flags & kMenuFlag_Ellipsize) != 0)
			targetMenu.truncateEllipsizeMenuText(true);
		if ((flags & kMenuFlag_CenterInParentWindow) != 0)
			((Menu)targetMenu).centerOnParentWindow(true);
		if (checkedIconID != 0)
			targetMenu.setCheckedIcon(m_database.getBitmap(checkedIconID));
		if (markedIconID != 0)
			targetMenu.setMarkedIcon(m_database.getBitmap(markedIconID));

	// then decode all menu items, and possibly also nested submenus and menu items:
		while (m_ptr < startPtr + m_size)
			decodeMenuItem(targetMenu);
	}

	// internal helper function: read menu item resource header
	private final void decodeMenuItem(BaseMenu targetMenu) {
		// A structure smaller than 16 bytes carries no event type.
		int eventType = Integer.MIN_VALUE;	// used when the resource gives no event type
		short itemID;
		int flags, titleStringID = 0, submenuID = 0, iconID = 0;
		char shortcutKey;
	// first decode menu item:

		// read the structure size
		int size = ByteArray.readInt(m_data, m_ptr);
		m_ptr += 4;
		// The mask reads the byte as unsigned, so flag 0x80 and shortcut keys up to 255 stay
		// positive.
		flags = m_data[m_ptr] & 0xFF;
		m_ptr++;
		shortcutKey = (char)(m_data[m_ptr] & 0xFF);
		m_ptr++;
		// readShort returns the stored value as a signed short, so 0xFFFF becomes -1.
		itemID = ByteArray.readShort(m_data, m_ptr);
		m_ptr += 2;
		// read the optional fields covered by the structure size
		if (size >= 12) {
			titleStringID = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
		}
		if (size >= 16) {
			eventType = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
		}
		if (size >= 20) {
			submenuID = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
		}
		if (size >= 24) {
			iconID = ByteArray.readInt(m_data, m_ptr);
			// This has the same layout rule as the header: the pointer ends at the item start plus
			// size, skipping bytes past offset 24.
			m_ptr += size - 20;
		}

	// now assign things to target menu:
		if ((flags & kMenuItemFlag_Divider) != 0)
			targetMenu.addDivider(itemID);
		else if ((flags & kMenuItemFlag_TextEditMenu) != 0)
			targetMenu.addTextEditItems(m_textEditBaseWindow);
		else {
			String menuItemTitle;
			if (titleStringID != 0)
				menuItemTitle = m_database.getString(titleStringID);
			else
				menuItemTitle = "";
			// Event data stays 0 unless addMenuItemToMenu has set it before this call.
			MenuItem newItem = targetMenu.addItem(menuItemTitle, eventType, m_eventData, m_eventArg, m_listener, itemID);
			if ((flags & kMenuItemFlag_Checked) != 0)
				newItem.check();
			if ((flags & kMenuItemFlag_Disabled) != 0)
				newItem.disable();
			if ((flags & kMenuItemFlag_Marked) != 0)
				newItem.mark();
			// A submenu is attached only when both the flag is set and the ID is nonzero.
			if ((flags & kMenuItemFlag_HasSubMenu) != 0 && submenuID != 0)
					newItem.addSubMenu(m_database.getMenu(submenuID, m_listener, m_textEditBaseWindow));
			// The trash icon flag takes precedence over an iconID in the resource.
			if ((flags & kMenuItemFlag_UseTrashIcon) != 0)
				newItem.setIcon(Bitmaps.get(ResourceIDs.ID_MENU_ICON_TRASH));
			else if (iconID != 0)
				newItem.setIcon(m_database.getBitmap(iconID));
			if (shortcutKey != 0)
				newItem.setShortcut(shortcutKey, (flags & kMenuItemFlag_NeedsShortcutDiamond) != 0);
		}
	}

	/**
	 * Scans the items for one whose itemID equals command and adds only that item, using the given
	 * data and argument. If nothing matches, nothing is added.
	 */
	void addMenuItemToMenu(BaseMenu menu, int command, int data, Object argument) {
		int startPtr = m_ptr;
		m_eventData = data;
		m_eventArg = argument;
		int size = ByteArray.readInt(m_data, m_ptr);
		// The first int is the header size, so this lands on the first item.
		m_ptr += size;	// this skips the menu header;
		while (m_ptr < startPtr + m_size) {
			size = ByteArray.readInt(m_data, m_ptr);
			// Skips size (4), flags (1) and shortcut key (1) to reach itemID at offset 6.
			m_ptr += 6;
			// readShort's short value is sign-extended, so command must use the same form: a stored
			// 0xFFFF matches -1.
			int id = ByteArray.readShort(m_data, m_ptr);
			m_ptr += 2;
			if (id == command) {
				// Rewinds to the item start, because decodeMenuItem reads from the size field.
				m_ptr -= 8;
				decodeMenuItem(menu);
				break;
			}
			else
				m_ptr += size - 8;
		}
	}

	/**
	 * The whole array is treated as one menu resource starting at offset 0.
	 */
	MenuResourceDecoder(ResourceDatabase database, byte[] data, Listener listener, Window textEditBaseWindow) {
		m_database = database;
		m_data = data;
		m_ptr = 0;
		m_size = data.length;
		m_eventData = 0;
		m_eventArg = null;
		m_listener = listener;
		m_textEditBaseWindow = textEditBaseWindow;
	}

	// internal references
	private ResourceDatabase	m_database;
	private byte[]	m_data;
	private int	m_ptr;
	private int	m_size;

	private int	m_eventData;
	private Object	m_eventArg;
	private Listener 	m_listener;
	private Window 	m_textEditBaseWindow;
}
