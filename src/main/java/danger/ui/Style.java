/*
 * Keeps a table of named UI colors and fonts, and one shared system style that can be switched at
 * runtime. Each Style stores a flat int array with a type slot and a value slot for each
 * attribute. The string constructor fills that array from "Name value" pairs, looking up each name
 * and turning each value into either a color int or a position in a shared font table. The getters
 * check the type slot, then return the color or load the font from a table that is filled lazily.
 * setSystemStyle copies another style into the one system instance in place, sends each registered
 * listener a copy of its event, and invalidates every window. Class setup parses an immutable
 * default style, gray or color depending on the screen, and starts the system style as a mutable
 * copy of it.
 */
package danger.ui;

import danger.app.Event;
import danger.app.Listener;
import danger.util.DEBUG;

import java.util.Vector;

/**
* A Style is a place to put common user interface attributes.
* The main goal is to make the UI look consistent.
* Styles define colors and fonts, looked up by the index constants below.<p>
* <br>
* Also note that style attribute values will change dynamically to allow
* theme switching.  Don't cache return values unless you are prepared
* for this.<p>
* <br>
*/
public final class Style
{	
	/**
	 * Copies every type and value slot from inCopy. The immutable flag is not copied, so a copy of
	 * the immutable default can still be changed with setColor and setFont.
	 */
	public Style(Style inCopy)
	{
		initialize();
		assign(inCopy);
	}
	/**
	 * Takes a snapshot of the current system style's values. Because assign copies the array, a
	 * later setSystemStyle does not change this instance.
	 */
	public Style()
	{
		initialize();
		assign(sSystemStyle);
	}
	/**
	 * Builds a style from "Name value" pairs, matching each name against kAttributeNames with case
	 * ignored. A token is handled only when a space or newline ends it, so the text must end with
	 * a separator or its last value is dropped. Attributes that are never named keep type 0, so
	 * getColor or getFont on them throws.
	 */
	public Style(String inString)
	{
		initialize();
		int i;
		int length = inString.length();
		StringBuffer token = new StringBuffer(50);
		// This parser is over-forgiving: tokens are separated by spaces and
		// newlines, and it does not understand quoted strings.
		// Tokens alternate between attribute names and values.
		int tokenNum = 0, attrIndex = -1, attrType = -1;
		char ch;
		String tokenStr, attrName;
		// attrIndex carries the index found for a name token over to the value token that follows
		// it. When it is -1, that value is read and thrown away.
		for (i = 0, token.setLength(0); i < length; i++)
			{
			ch = inString.charAt(i);
			if ((ch == '\n') || (ch == ' ')) // End of token
				{
				// Skip empty tokens.
				if (token.length() == 0)
					continue;
				tokenNum++; // First token is 1, not 0.
				// Odd-numbered tokens are names and even-numbered tokens are values. For example,
				// "FrameColor Gray9\n" gives token 1 "FrameColor" (index 2), then token 2 "Gray9",
				// which is stored in slots 4 and 5. An unknown name leaves attrIndex at -1, so its
				// value is skipped and names and values stay paired.
				switch (tokenNum % 2)
					{
					case 1:
						tokenStr = token.toString();
						attrIndex = stringToAttribute(tokenStr);
						if (attrIndex == -1)
							DEBUG.p("Invalid attribute '"
								+ token + "'");
						break;
					case 0:
						if (attrIndex != -1)
							{
							attrType = -1;
							tokenStr = token.toString();
							// Guess the attribute type from the name.
							attrName = attributeToString(attrIndex);
							// Every entry in kAttributeNames ends in Color or Font, so an index
							// found by stringToAttribute always gets a known type here.
							if (attrName.endsWith("Color"))
								{
								attrType = TYPE_COLOR;
								}
							else if (attrName.endsWith("Font"))
								{
								attrType = TYPE_FONT;
								}
							// NOTE: Will throw exception for an unknown type
							updateAttribute(
								attrIndex, attrType, tokenStr);
							attrIndex = -1; // Indicate unknown now.
							}
					}
				// Clearing the buffer here is what separates tokens. A run of spaces or newlines
				// then hits the empty-token check and leaves tokenNum unchanged.
				token.setLength(0);
				continue;
				}
			token.append(ch);
			}
	}
	/**
	 * Copies both slots of all 72 attributes (144 ints) into this style's own array, replacing
	 * types and values alike. It does not look at mImmutable, which is how setSystemStyle can
	 * overwrite the shared instance in place.
	 */
	private final void assign(Style s)
	{
		System.arraycopy(s.mAttributes, 0, mAttributes, 0,
			2*kNumAttributes);
	}
	/**
	 * Maps a font name to its position in the parallel font tables, ignoring case and accepting
	 * either the Bort name or its System alias. For example, "SystemBoldOutline9" and
	 * "BortBoldOutline9" both give 5. Any other name gives 0.
	 */
	private static final int getIndexForFontName(String inName)
	{
		int i;
		for (i = 0; i < kFontNames.length; i++)
			{
			if (inName.equalsIgnoreCase(kFontAliases[i]))
				return i;
			if (inName.equalsIgnoreCase(kFontNames[i]))
				return i;
			}
		
		// if font name was bogus, return System9
		
		return 0;
	}
	
	/** Return the font for the given font index. */
	private static final Font fontForIndex(int inIndex)
	{
		// Loads the shared table before the first lookup, so callers need no separate setup step.
		initFonts();
		return sFonts[inIndex];
	}
	
	/**
	 * Fills sFonts from kFontNames on first use. The lock on the array keeps two threads from
	 * filling it at once, and a non-null first entry marks the table as loaded.
	 */
	private static final void initFonts()
	{
		synchronized(sFonts)
		{
			// Find all the fonts, only the first time we call this
			if (sFonts[0] == null)
				{
				for (int i = 0; i < kFontNames.length; i++)
					{
					sFonts[i] = Font.findFont(kFontNames[i]);
					}
				}
		}
	}
	
	/**
	 * Maps "color" or "font", ignoring case, to their type codes, and any other name to
	 * TYPE_UNKNOWN.
	 */
	private static final int typeForName(String inName)
	{
		if (inName.equalsIgnoreCase("color"))
			return TYPE_COLOR;
		if (inName.equalsIgnoreCase("font"))
			return TYPE_FONT;
		return TYPE_UNKNOWN;
	}
	
	
	/**
	 * Writes one attribute as a type code at slot 2*index and its value in the next slot: a
	 * font-table position for fonts, or the int from Color.fromString for colors. The type slot is
	 * written before the switch, so an unknown type leaves -1 there when the exception is thrown.
	 */
	private final void updateAttribute(int index, int type, String inStr)
	{
		index *= 2;
		mAttributes[index] = type;
		switch (type)
			{
			case TYPE_FONT:
				mAttributes[index + 1] = getIndexForFontName(inStr);
				return;
			case TYPE_COLOR:
				mAttributes[index + 1] = Color.fromString(inStr);
				return;
			}
		throw new RuntimeException("Invalid type '" + type + '\'');
	}
	
	/**
	 * Checks the type in slot 2*inIndex, then returns the following value slot. For example,
	 * kShadowColor (5) checks slot 10 and returns slot 11. The error message shifts the index back
	 * down to report the caller's value, and any index past 71 fails with an array bounds
	 * exception.
	 */
	public final int getColor(int inIndex)
	{
		inIndex *= 2;
		if (mAttributes[inIndex] != TYPE_COLOR)
			throw new RuntimeException("Not a color. " + (inIndex>>1));
		return mAttributes[inIndex + 1];
	}
	
	/** This gets the font. */
	public final Font getFont(int inIndex)
	{
		// Uses the same layout as getColor, but the value slot is a position in sFonts. It is
		// turned into a Font on each call, so a theme switch shows up at once.
		inIndex *= 2;
		if (mAttributes[inIndex] != TYPE_FONT)
			throw new RuntimeException("Not a font. " + (inIndex>>1));
		return fontForIndex(mAttributes[inIndex + 1]);
	}
	
	/**
	 * Only replaces the value of an attribute that is already a color. The type slot is never
	 * changed here, so a font attribute cannot become a color.
	 */
	public final void setColor(int index, int inColor)
	{
		if (mImmutable)
			throw new RuntimeException("Style is immutable.");
		index *= 2;
		if (mAttributes[index] != TYPE_COLOR)
			throw new RuntimeException("Not a color. " + (index>>1));
		mAttributes[index + 1] = inColor;
	}
	
	/**
	 * Stores only the table position found from the font's name. A font whose name is in neither
	 * table is recorded as 0 and reads back as the first font in the table.
	 */
	public final void setFont(int index, Font inFont)
	{
		if (mImmutable)
			throw new RuntimeException("Style is immutable.");
		index *= 2;
		if (mAttributes[index] != TYPE_FONT)
			throw new RuntimeException("Not a font. " + (index>>1));
		mAttributes[index + 1] = getIndexForFontName(inFont.getName());
	}
	
	/**
	 * Returns the same constant for every style, whatever its contents.
	 */
	public final String getName()
	{
		return "default";
	}
	
	/** Return the background color for enabled, disabled, focused
	  components
	*/
	public final int getBackgroundColor(boolean inIsFocused)
	{
		return getColor(inIsFocused ? kFocusedBackgroundColor : kBackgroundColor);
	}
	
	public final int getBackgroundColor(boolean inIsEnabled, boolean inIsFocused)
	{
		// A disabled component takes priority over focus: when inIsEnabled is false, the focus
		// flag is ignored and the Disabled attribute is read.
		return inIsEnabled ? getBackgroundColor(inIsFocused) : getColor(kDisabledBackgroundColor);
	}
	
	/** Get the foreground color for enabled, disabled, focused components. */
	public final int getForegroundColor(boolean inIsFocused)
	{
		return getColor(inIsFocused ? kFocusedForegroundColor : kForegroundColor);
	}
	
	public final int getForegroundColor(boolean inIsEnabled, boolean inIsFocused)
	{
		return inIsEnabled ? getForegroundColor(inIsFocused) : getColor(kDisabledForegroundColor);
	}
	
	public final int getFrameColor(boolean inIsFocused)
	{
		return getColor(inIsFocused ? kFocusedFrameColor : kFrameColor);
	}
	
	public final int getFrameColor(boolean inIsEnabled, boolean inIsFocused)
	{
		return inIsEnabled ? getFrameColor(inIsFocused) : getColor(kDisabledFrameColor);
	}
	
	/**
	 * Unlike its neighbours, this has no single-flag overload and chooses between the focused and
	 * plain index inline.
	 */
	public final int getSecondaryFrameColor(boolean inIsEnabled, boolean inIsFocused)
	{
		if (inIsEnabled)
			return getColor(inIsFocused ? kFocusedSecondaryFrameColor : kSecondaryFrameColor);
		return getColor(kDisabledSecondaryFrameColor);
	}
	
	public final int getShadowColor(boolean inIsFocused)
	{
		return getColor(inIsFocused ? kFocusedShadowColor : kShadowColor);
	}
	
	public final int getShadowColor(boolean inIsEnabled, boolean inIsFocused)
	{
		return inIsEnabled ? getShadowColor(inIsFocused) : getColor(kDisabledShadowColor);
	}
	
	public final int getTextColor(boolean inIsFocused)
	{
		return getColor(inIsFocused ? kFocusedTextColor : kTextColor);
	}
	
	public final int getTextColor(boolean inIsEnabled, boolean inIsFocused)
	{
		return inIsEnabled ? getTextColor(inIsFocused) : getColor(kDisabledTextColor);
	}
	
	public final int getTextOutlineColor(boolean inIsFocused)
	{
		return getColor(inIsFocused ? kFocusedTextOutlineColor : kTextOutlineColor);
	}
	
	public final int getTextOutlineColor(boolean inIsEnabled, boolean inIsFocused)
	{
		return inIsEnabled ? getTextOutlineColor(inIsFocused) : getColor(kDisabledTextOutlineColor);
	}
	
	public final int getLabelColor(boolean inIsFocused)
	{
		return getColor(inIsFocused ? kFocusedLabelColor : kLabelColor);
	}
	
	public final int getLightTextColor(boolean inSelectedText)
	{
		// Relies on kLightSelectedTextColor being kLightTextColor + 1, so true reads index 25 and
		// false reads index 24.
		return getColor(kLightTextColor + (inSelectedText ? 1 : 0));
	}
	
	public final int getLabelColor(boolean inIsEnabled, boolean inIsFocused)
	{
		return inIsEnabled ? getLabelColor(inIsFocused) : getColor(kDisabledLabelColor);
	}
	
	public final int getTitleBarBackgroundColor(boolean inOverChooser)
	{
		// Each title bar getter adds 1 to reach the OverChooser variant, which the constants place
		// directly after the base color. For example, true here reads 57 and false reads 56.
		return getColor(kTitleBarBackgroundColor + (inOverChooser ? 1 : 0));
	}
	
	public final int getTitleBarPillColor(boolean inOverChooser)
	{
		return getColor(kTitleBarPillColor + (inOverChooser ? 1 : 0));
	}
	
	public final int getTitleBarTextColor(boolean inOverChooser)
	{
		return getColor(kTitleBarTextColor + (inOverChooser ? 1 : 0));
	}
	
	public final int getTitleBarTextOutlineColor(boolean inOverChooser)
	{
		return getColor(kTitleBarTextOutlineColor + (inOverChooser ? 1 : 0));
	}
	
	public final int getTitleBarClockColor(boolean inOverChooser)
	{
		return getColor(kTitleBarClockColor + (inOverChooser ? 1 : 0));
	}
	
	public final int getTitleBarClockOutlineColor(boolean inOverChooser)
	{
		return getColor(kTitleBarClockOutlineColor + (inOverChooser ? 1 : 0));
	}
	
	public final Font getLabelFont(boolean inIsEnabled)
	{
		// Subtracts from the disabled index, so enabled reads 68 (kLabelFont) and disabled reads
		// 69. This requires kLabelFont to sit immediately before kDisabledLabelFont.
		return getFont(kDisabledLabelFont - (inIsEnabled ? 1 : 0));
	}
	
	public final Font getMenuFont(boolean inIsEnabled)
	{
		// Uses the same scheme as getLabelFont: enabled reads 70 and disabled reads 71.
		return getFont(kDisabledMenuFont - (inIsEnabled ? 1 : 0));
	}
	
	/** The button corner size */
	public static final int kButtonCornerSize = 4;
	
	/** The pickers corner size */
	public static final int kPickerCornerSize = 3;
	
	
	/** Indexes into Style.
	*
	* Get the color for enabled, disabled, focused components.
	*/
	public static final int kBackgroundColor					= 0;
	public static final int kForegroundColor					= 1;
	public static final int kFrameColor						= 2;
	public static final int kLabelColor						= 3;
	public static final int kSecondaryFrameColor				= 4;
	public static final int kShadowColor						= 5;
	public static final int kTextColor						= 6;
	public static final int kTextOutlineColor					= 7;
	
	public static final int kDisabledBackgroundColor			= 8;
	public static final int kDisabledForegroundColor			= 9;
	public static final int kDisabledFrameColor				= 10;
	public static final int kDisabledLabelColor				= 11;
	public static final int kDisabledSecondaryFrameColor		= 12;
	public static final int kDisabledShadowColor				= 13;
	public static final int kDisabledTextColor				= 14;
	public static final int kDisabledTextOutlineColor			= 15;
	
	public static final int kFocusedBackgroundColor			= 16;
	public static final int kFocusedForegroundColor			= 17;
	public static final int kFocusedFrameColor				= 18;
	public static final int kFocusedLabelColor				= 19;
	public static final int kFocusedSecondaryFrameColor		= 20;
	public static final int kFocusedShadowColor				= 21;
	public static final int kFocusedTextColor					= 22;
	public static final int kFocusedTextOutlineColor			= 23;
	
	public static final int kLightTextColor					= 24;
	public static final int kLightSelectedTextColor			= 25;
	
	
	/** The color of the caret in text editing.
	*/
	public static final int kCaretColor						= 26;
	
	
	/**
	* The color of widget dividers.
	*/
	public static final int kDividerColor						= 27;
	
	public static final int kPaneColor						= 28;
	public static final int kScrollBarThumbColor				= 29;
	
	/** Support text editing
	*/
	public static final int kSelectionBackgroundColor			= 30;
	
	/** for DialogBoxes
	*/
	public static final int kDialogTitleTextColor				= 31;
	public static final int kDialogTitleFrameColor				= 32;
	public static final int kDialogTitleOutlineColor			= 33;
	public static final int kDialogTitleFont					= 34;
	
	public static final int kDialogFrameColor					= 35;
	
	public static final int kAppDialogTitleFrameColor			= 36;
	
	/** for SystemDialogBoxes
	*/
	public static final int kSystemDialogTitleTextColor		= 37;
	public static final int kSystemDialogTitleFrameColor		= 38;
	public static final int kSystemDialogTitleOutlineColor		= 39;
	public static final int kSystemDialogTitleFont			= 40;
	
	public static final int kSystemDialogFrameColor			= 41;
	
	/**	for system error boxes
	*/
	public static final int kSystemErrorTitleTextColor			= 42;
	public static final int kSystemErrorTitleFrameColor		= 43;
	public static final int kSystemErrorTitleOutlineColor		= 44;
	public static final int kSystemErrorTitleFont				= 45;
	
	public static final int kSystemErrorFrameColor				= 46;
	
	/** Colors for a popup shadow
	*/
	public static final int kWindowShadowColor				= 47;
	public static final int kWindowShadowFrameColor			= 48;
	
	public static final int kSplashScreenTextColor				= 49;
	public static final int kSplashScreenTextOutlineColor		= 50;
	
	public static final int kForeground25Color				= 51;
	public static final int kForeground50Color				= 52;
	public static final int kForeground75Color				= 53;
	
	public static final int kChooserRingColor					= 54;
	public static final int kChooserSelectedRingColor			= 55;
	
	public static final int kTitleBarBackgroundColor			= 56;
	public static final int kTitleBarOverChooserBackgroundColor= 57;
	public static final int kTitleBarPillColor					= 58;
	public static final int kTitleBarOverChooserPillColor		= 59;
	public static final int kTitleBarTextColor				= 60;
	public static final int kTitleBarOverChooserTextColor		= 61;
	public static final int kTitleBarTextOutlineColor			= 62;
	public static final int kTitleBarOverChooserTextOutlineColor= 63;
	public static final int kTitleBarClockColor				= 64;
	public static final int kTitleBarOverChooserClockColor		= 65;
	public static final int kTitleBarClockOutlineColor			= 66;
	public static final int kTitleBarOverChooserClockOutlineColor= 67;
	
	public static final int kLabelFont						= 68;
	public static final int kDisabledLabelFont				= 69;
	public static final int kMenuFont							= 70;
	public static final int kDisabledMenuFont					= 71;
	/**
	 * Must equal the highest index. kNumAttributes is derived from it, and so are the array size
	 * and every copy length; kAttributeNames must hold one name for each index, in the same order.
	 */
	private static final int kLastAttribute					= 71;
	
	
	private static final int kNumAttributes					= kLastAttribute + 1;
	
	/**
	 * These public codes have the same values as TYPE_COLOR and TYPE_FONT, so they can be compared
	 * directly with what getAttributeType returns.
	 */
	public static final int kAttributeColor					= 1;
	public static final int kAttributeFont						= 2;
	/**
	 * An entry's position in this array is its attribute index: the parser, attributeToString and
	 * getAttributeName all rely on entry i naming constant i.
	 */
	private static final String[] kAttributeNames =
		{
		"BackgroundColor",//	= 0;
		"ForegroundColor",//		= 1;
		"FrameColor",//				= 2;
		"LabelColor",//				= 3;
		"SecondaryFrameColor",//	= 4;
		"ShadowColor",//			= 5;
		"TextColor",//			= 6;
		"TextOutlineColor",//		= 7;
		"DisabledBackgroundColor",//	= 8;
		"DisabledForegroundColor",//	= 9;
		"DisabledFrameColor",//		= 10;
		"DisabledLabelColor",//		= 11;
		"DisabledSecondaryFrameColor",// = 12;
		"DisabledShadowColor",//	= 13;
		"DisabledTextColor",//		= 14;
		"DisabledTextOutlineColor",// = 15;
		"FocusedBackgroundColor",// = 16;
		"FocusedForegroundColor",// = 17;
		"FocusedFrameColor",//		= 18;
		"FocusedLabelColor",//		= 19;
		"FocusedSecondaryFrameColor",// = 20;
		"FocusedShadowColor",//		= 21;
		"FocusedTextColor",//	= 22;
		"FocusedTextOutlineColor",//	= 23;
		"LightTextColor",//	= 24;
		"LightSelectedTextColor",//	= 25;
		"CaretColor",//	= 26;
		"DividerColor",//	= 27;
		"PaneColor",//	= 28;
		"ScrollBarThumbColor",//	= 29;
		"SelectionBackgroundColor",//	= 30;
		"DialogTitleTextColor",//	= 31;
		"DialogTitleFrameColor",//	= 32;
		"DialogTitleOutlineColor",//	= 33;
		"DialogTitleFont",//	= 34;
		"DialogFrameColor",//	= 35;
		"AppDialogTitleFrameColor",//	= 36;
		"SystemDialogTitleTextColor",//	= 37;
		"SystemDialogTitleFrameColor",//	= 38;
		"SystemDialogTitleOutlineColor",//	= 39;
		"SystemDialogTitleFont",//	= 40;
		"SystemDialogFrameColor",//	= 41;
		"SystemErrorTitleTextColor",//	= 42;
		"SystemErrorTitleFrameColor",//	= 43;
		"SystemErrorTitleOutlineColor",//	= 44;
		"SystemErrorTitleFont",//	= 45;
		"SystemErrorFrameColor",//	= 46;
		"WindowShadowColor",//	= 47;
		"WindowShadowFrameColor",//	= 48;
		"SplashScreenTextColor",//	= 49;
		"SplashScreenTextOutlineColor",//	= 50;
		"Foreground25Color",//	= 51;
		"Foreground50Color",//	= 52;
		"Foreground75Color",//	= 53;
		"ChooserRingColor",//	= 54;
		"ChooserSelectedRingColor",//	= 55;
		"TitleBarBackgroundColor",//	= 56;
		"TitleBarOverChooserBackgroundColor",//	= 57;
		"TitleBarPillColor",//	= 58;
		"TitleBarOverChooserPillColor",//	= 59;
		"TitleBarTextColor",//	= 60;
		"TitleBarOverChooserTextColor",//	= 61;
		"TitleBarTextOutlineColor",//	= 62;
		"TitleBarOverChooserTextOutlineColor",//	= 63;
		"TitleBarClockColor",//	= 64;
		"TitleBarOverChooserClockColor",//	= 65;
		"TitleBarClockOutlineColor",//	= 66;
		"TitleBarOverChooserClockOutlineColor",//	= 67;
		"LabelFont",//	= 68;
		"DisabledLabelFont",//	= 69;
		"MenuFont",//	= 70;
		"DisabledMenuFont",//	= 71;
		};
	private final String attributeToString(int i)
	{
		return kAttributeNames[i];
	}
	/**
	 * Searches linearly with case ignored and returns -1 when nothing matches, which the parser
	 * reports and then skips.
	 */
	private final int stringToAttribute(String str)
	{
		for (int i = 0; i < kAttributeNames.length; i++)
			if (str.equalsIgnoreCase(kAttributeNames[i]))
				return i;
		return -1;
	}
	/**
	 * Holds one Event for each registration. Every read or change of the vector locks it first.
	 */
	private static Vector sChangedListeners = new Vector();
	public static final void registerForChanges(Listener inListener)
	{
		synchronized(sChangedListeners)
			{
			// Each listener is wrapped in its own event, a copy of which notifyThemeChanged sends.
			// Registering the same listener twice means it is notified twice.
			Event e = new Event(-67);
			e.setListener(inListener);
			sChangedListeners.addElement(e);
			}
	}
	public static final void unRegisterForChanges(Listener inListener)
	{
		synchronized(sChangedListeners)
			{
		
			}
	}
	/**
	 * Sends a new copy of each stored event while holding the listener lock, so the stored events
	 * themselves are kept and reused for every theme change.
	 */
	private static final void notifyThemeChanged()
	{
		synchronized(sChangedListeners)
			{
			int max = sChangedListeners.size();
			Event e;
			for (int i = 0; i < max; i++)
				{
				e = (Event) sChangedListeners.elementAt(i);
				new Event(e).sendToTarget();
				}
			}
	}
	
	/**
	* Turn this style into an immutable one.
	*/
	public final void setImmutable()
	{
		// This cannot be undone: only initialize, run by the constructors, sets the flag back to
		// false. Only setColor and setFont check it.
		mImmutable = true;
	}
	
	private final void initialize()
	{
		// Array elements start at 0, which matches neither type code, so reading an attribute that
		// was never set throws.
		mAttributes = new int[kNumAttributes * 2];
		mImmutable = false;
	}
	
	/** Draw a rounded box using a style.
	*/
	public static final void drawRoundedBox(Pen p, Style s,
		int x, int y, int w, int h,
		boolean enabled, boolean focused,
		int corner, boolean thickBorder)
	{
		// Pushes the pen state so that the color and size changes below are undone by the pop at
		// the end.
		p.push();
		// Every path first moves the origin in by one and shrinks the size by one. For example,
		// x=0, y=0, w=20, h=10 becomes 1, 1, 19, 9.
		x++;
		y++;
		w--;
		h--;
		
		if (thickBorder)
			{
			if (enabled)
				{
				p.setColor(s.getBackgroundColor(focused));
				p.fillRoundRect(x, y, w, h, corner, corner);
				// With a thick border and enabled, continuing the example, the fill covers
				// (1,1,19,9) and the outline is drawn one pixel up and left at (0,0,19,9), with a
				// 2 by 2 pen in the frame color.
				x--; y--;
				p.setColor(s.getFrameColor(focused));
				p.setSize(2, 2);
				p.drawRoundRect(x, y, w, h, corner, corner);
				}
			else
				{
				// A disabled thick box fills and outlines the same rectangle, and the pen size is
				// left as it was on entry.
				p.setColor(s.getColor(kDisabledBackgroundColor));
				p.fillRoundRect(x, y, w, h, corner, corner);
				p.setColor(s.getColor(kDisabledFrameColor));
				p.drawRoundRect(x, y, w, h, corner, corner);
				}
			}
		else if (enabled)
			{
			// For a thin, enabled box in the example, the fill is at (3,3,17,7) and the 2 by 2
			// outline at (2,2,17,7). No color is set between them, so the outline is drawn in the
			// background color.
			x += 2; y += 2;
			w -= 2; h -= 2;
			p.setColor(s.getBackgroundColor(focused));
			p.fillRoundRect(x, y, w, h, corner, corner);
			x--; y--;
			p.setSize(2, 2);
			p.drawRoundRect(x, y, w, h, corner, corner);
			}
		else
			{
			p.setSize(1, 1);
			// For a thin, disabled box, the fill is at (4,4,16,6) and the 1 by 1 outline grows
			// back to (3,3,17,7). Both use the disabled background color.
			x += 3; y += 3;
			w -= 3; h -= 3;
			p.setColor(s.getColor(kDisabledBackgroundColor));
			p.fillRoundRect(x, y, w, h, corner, corner);
			x--; y--; w++; h++;
			p.drawRoundRect(x, y, w, h, corner, corner);
			}
		p.pop();
	}
	
	/**
	 * Returns the single shared instance. Its contents change in place when the theme changes, so
	 * a caller holding this reference sees the current values.
	 */
	public static final Style getSystemStyle()
	{
		return sSystemStyle;
	}
	
	/**
	 * Returns the immutable style built at class setup from the screen type.
	 */
	public static final Style getDefaultStyle()
	{
		return kDefaultStyle;
	}
	
	/**
	 * Copies s, or the default when s is null, into the existing system instance instead of
	 * replacing the reference, so every holder of getSystemStyle sees the new values. Passing the
	 * system style itself returns early without notifying anyone.
	 */
	public static final void setSystemStyle(Style s)
	{
		synchronized(sSystemStyle)
			{
			if (s == sSystemStyle)
				return;
			sSystemStyle.assign((s != null) ? s : kDefaultStyle);
			}
		// Listeners are notified and every window is invalidated only after the copy has finished
		// and the lock has been released.
		notifyThemeChanged();
		WindowManager.invalidateEverything();
	}
	
	/** All attributes have names, like BackgroundColor.  This allows
	* colors and fonts to be known by name at runtime.
	*/
	public final String getAttributeName(int i)
	{
		return kAttributeNames[i];
	}
	
	public final int getAttributeType(int i)
	{
		// Returns the even slot: 1 for a color, 2 for a font, 0 for an attribute that was never
		// set.
		return mAttributes[2*i];
	}
	
	public final int attributeCount()
	{
		// Returns 72, one more than kLastAttribute.
		return kNumAttributes;
	}
	
	/**
	 * Describes the gray theme as "Name value" lines. The lines need not follow index order,
	 * because each name is looked up. The font values use the System aliases, which map to the
	 * same table positions as the Bort names.
	 */
	private static final String kDefaultGrayStyle =
		"BackgroundColor Gray15\n" +
		"ForegroundColor Gray0\n" +
		"FrameColor Gray9\n" +
		"LabelColor Gray0\n" +
		"SecondaryFrameColor Gray3\n" +
		"ShadowColor Gray5\n" +
		"TextColor Gray0\n" +
		"TextOutlineColor Gray0\n" +
		"DisabledBackgroundColor Gray15\n" + //8
		"DisabledForegroundColor Gray12\n" +
		"DisabledFrameColor Gray9\n" +
		"DisabledLabelColor Gray9\n" +
		"DisabledSecondaryFrameColor Gray9\n" +
		"DisabledShadowColor Gray9\n" +
		"DisabledTextColor Gray9\n" +
		"DisabledTextOutlineColor Gray9\n" + //15
		"FocusedBackgroundColor Gray0\n" +
		"FocusedForegroundColor Gray15\n" +
		"FocusedFrameColor Gray0\n" +
		"FocusedLabelColor Gray15\n" +
		"FocusedSecondaryFrameColor Gray0\n" +
		"FocusedShadowColor Gray0\n" +
		"FocusedTextColor Gray15\n" + //22
		"FocusedTextOutlineColor Gray0\n" +//23
		"LightTextColor Gray9\n" +
		"LightSelectedTextColor Gray11\n" +//25
		"CaretColor Gray0\n" +
		"DividerColor Gray11\n" +
		"PaneColor Gray12\n" +
		"ScrollBarThumbColor Gray6\n" +
		"SelectionBackgroundColor Gray0\n" + //30
		"DialogTitleTextColor Gray15\n" +
		"DialogTitleOutlineColor Gray4\n" +
		"DialogTitleFrameColor Gray9\n" +
		"DialogTitleFont SystemBoldOutline9\n" +//34
		"DialogFrameColor Gray9\n" +
		"AppDialogTitleFrameColor Gray13\n" +//36
		"SystemDialogTitleTextColor Gray15\n" + 
		"SystemDialogTitleOutlineColor Gray2\n" +
		"SystemDialogTitleFrameColor Gray6\n" +
		"SystemDialogTitleFont SystemBoldOutline9\n" +//40
		"SystemDialogFrameColor Gray6\n" +
		"SystemErrorTitleTextColor Gray15\n" +//42
		"SystemErrorTitleOutlineColor Gray2\n" +
		"SystemErrorTitleFrameColor Gray6\n" +
		"SystemErrorTitleFont SystemBoldOutline9\n" +//45
		"SystemErrorFrameColor Gray6\n" +//46
		"WindowShadowColor Gray0\n" +//47
		"WindowShadowFrameColor Gray7\n" +//48
		"SplashScreenTextColor Gray7\n" +//49
		"SplashScreenTextOutlineColor Gray15\n" +//50
		"Foreground25Color Gray13\n" +//51
		"Foreground50Color Gray11\n" +//52
		"Foreground75Color Gray7\n" +//53
		"ChooserRingColor Gray12\n" +//54
		"ChooserSelectedRingColor Gray7\n" +//55
		"TitleBarBackgroundColor Gray15\n" +//56
		"TitleBarOverChooserBackgroundColor Gray7\n" +//57
		"TitleBarPillColor Gray7\n" +//58
		"TitleBarOverChooserPillColor Gray7\n" +//59
		"TitleBarTextColor Gray15\n" +
		"TitleBarTextOutlineColor Gray0\n" +
		"TitleBarOverChooserTextColor Gray15\n" +
		"TitleBarOverChooserTextOutlineColor Gray0\n" +
		"TitleBarClockColor Gray0\n" +
		"TitleBarClockOutlineColor Gray15\n" +
		"TitleBarOverChooserClockColor Gray15\n" +
		"TitleBarOverChooserClockOutlineColor Gray0\n" +
		"LabelFont SystemBold9\n" +
		"DisabledLabelFont System9\n" +
		"MenuFont SystemBold9\n" +
		"DisabledMenuFont System9\n";
	/**
	 * Describes the color theme using the same names. Each color value is passed to
	 * Color.fromString.
	 */
	private static final String kDefaultColorStyle =
		"BackgroundColor #ffffff\n" +
		"ForegroundColor #071e4d\n" +
		"FrameColor #8a99e0\n" +
		"LabelColor #000000\n" +
		"SecondaryFrameColor #b0c0ff\n" +
		"ShadowColor Red\n" +
		"TextColor #000000\n" +
		"TextOutlineColor #ffffff\n" +
		"DisabledBackgroundColor #ffffff\n" + //8
		"DisabledForegroundColor #273344\n" +
		"DisabledFrameColor #ccd5ff\n" +
		"DisabledLabelColor #404575\n" +
		"DisabledSecondaryFrameColor #8a99e6\n" +
		"DisabledShadowColor Pink\n" +
		"DisabledTextColor #405065\n" +
		"DisabledTextOutlineColor #ffffff\n" + //15
		"FocusedBackgroundColor #071e4d\n" +
		"FocusedForegroundColor #ffffff\n" +
		"FocusedFrameColor #305080\n" +
		"FocusedLabelColor #ffffff\n" +
		"FocusedSecondaryFrameColor #153060\n" +
		"FocusedShadowColor Green\n" +
		"FocusedTextColor #ffffff\n" + //22
		"FocusedTextOutlineColor #000000\n" +//23
		"LightTextColor #404575\n" +
		"LightSelectedTextColor #bbbbbb\n" +//25
		"CaretColor #000000\n" +
		"DividerColor #9aa9f0\n" +
		"PaneColor #ccd5ff\n" +
		"ScrollBarThumbColor #203070\n" +
		"SelectionBackgroundColor #071e4d\n" + //30
		"DialogTitleTextColor #000000\n" +
		"DialogTitleOutlineColor #ffffff\n" +
		"DialogTitleFrameColor #959fd3\n" +
		"DialogTitleFont SystemBoldOutline9\n" +//34
		"DialogFrameColor #333399\n" +
		"AppDialogTitleFrameColor #00ffff\n" +//36
		"SystemDialogTitleTextColor #000000\n" + 
		"SystemDialogTitleOutlineColor #ffffff\n" +
		"SystemDialogTitleFrameColor #8FBCFF\n" +
		"SystemDialogTitleFont SystemBoldOutline9\n" +//40
		"SystemDialogFrameColor #333399\n" +
		"SystemErrorTitleTextColor #000000\n" +//42
		"SystemErrorTitleOutlineColor #ffffff\n" +
		"SystemErrorTitleFrameColor #8FBCFF\n" +
		"SystemErrorTitleFont SystemBoldOutline9\n" +//45
		"SystemErrorFrameColor #990000\n" +//46
		"WindowShadowColor #8898E0\n" +//47
		"WindowShadowFrameColor #5968b3\n" +//48
		"SplashScreenTextColor #071e4d\n" +//49
		"SplashScreenTextOutlineColor #ffffff\n" +//50
		"Foreground25Color Yellow\n" +//51
		"Foreground50Color Magenta\n" +//52
		"Foreground75Color Pink\n" +//53
		"ChooserRingColor #ccd1eb\n" +//54
		"ChooserSelectedRingColor #5968b3\n" +//55
		"TitleBarBackgroundColor #ffffff\n" +//56
		"TitleBarOverChooserBackgroundColor #777777\n" +//57
		"TitleBarPillColor #5968b3\n" +//58
		"TitleBarOverChooserPillColor #5968b3\n" +//59
		"TitleBarTextColor #ffffff\n" +
		"TitleBarTextOutlineColor #202060\n" +
		"TitleBarOverChooserTextColor #ffffff\n" +
		"TitleBarOverChooserTextOutlineColor #000000\n" +
		"TitleBarClockColor #151570\n" +
		"TitleBarClockOutlineColor #ffffff\n" +
		"TitleBarOverChooserClockColor #ffffff\n" +
		"TitleBarOverChooserClockOutlineColor #202060\n" +
		"LabelFont SystemBold9\n" +
		"DisabledLabelFont System9\n" +
		"MenuFont SystemBold9\n" +
		"DisabledMenuFont System9\n";
	/**
	 * Runs parallel to kFontAliases: position i in either array names the same font, and sFonts[i]
	 * holds that font once it has been loaded.
	 */
	private static final String[] kFontNames =
		{
		"Bort9",
		"BortBold9",
		"BortItalic9",
		"BortBoldItalic9",
		"BortOutline9",
		"BortBoldOutline9"
		};
	private static final String[] kFontAliases =
		{
		"System9",
		"SystemBold9",
		"SystemItalic9",
		"SystemBoldItalic9",
		"SystemOutline9",
		"SystemBoldOutline9"
		};
	
	/**
	 * Filled lazily by initFonts and shared by all styles, so a font is looked up at most once for
	 * the whole class.
	 */
	private static Font[] sFonts = new Font[kFontNames.length];
	
	/** Stored 2x as long - one int for the type, and one for the value.
	*/
	private int[] mAttributes;
	private boolean mImmutable;
	
	/** Attribute type for an unrecognized type name.
	*/
	private static final int TYPE_UNKNOWN		= -1;
	
	/** The value is a color.
	*/
	private static final int TYPE_COLOR = 1;
	
	/** The value is an index into the font table.
	*/
	private static final int TYPE_FONT = 2;
	
	/** Default values, chosen by the screen type.
	* The system style can be switched to any other style at runtime.
	*/
	private static final Style kDefaultStyle = newDefaultStyle();
	/**
	 * The system style starts as a copy of the default. The default style is parsed during class
	 * setup, so the name and font tables it reads must stay declared above kDefaultStyle.
	 */
	private static Style sSystemStyle = new Style(kDefaultStyle);
	private static final Style newDefaultStyle()
	{
		// Chooses the gray or color description by Screen.isColor(), then locks the result so the
		// default cannot be edited through setColor or setFont.
		Style s = new Style(!Screen.isColor()
			? kDefaultGrayStyle
			: kDefaultColorStyle);
		s.setImmutable();
		return s;
	}
	public static final Style[] getAvailableStyles()
	{
		// Builds new, mutable styles on every call, gray at position 0 and color at 1, regardless
		// of the screen type. Passing one to setSystemStyle copies it into the shared instance.
		Style[] styles = new Style[2];
		int i = 0;
		styles[i++] = new Style(kDefaultGrayStyle);
		styles[i++] = new Style(kDefaultColorStyle);
		return styles;
	}
}
