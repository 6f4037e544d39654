package danger.helpers;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.ResourceIDs;
import danger.app.Timer;
import danger.system.Bitmaps;
import danger.system.Settings;
import danger.system.Strings;
import danger.ui.Bitmap;
import danger.ui.EditText;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.Screen;
import danger.ui.Window;

/**
 * <p>
 * Text input helper that provides a pop-up menu with character sets
 * and special characters to choose from.
 * </p>
 * <dl>
 * <dt><b>Key commands:</b></dt>
 * <dd><i>[,.!?]</i>  Switch to punctuation character set</dd>
 * <dd><i>$</i>       Switch to currency character set</dd>
 * <dd><i>*#%/</i>    Switch to math character set</dd>
 * <dd><i>@</i>       Switch to miscellaneous character set</dd>
 * <dd><i>[space]</i> Switch to/from recently used character set</dd>
 * <dd><i>[aeiouycn]</i> Switch to diacritic character set based on this
 * character</dd>
 * <dd><i>[0-9]</i>   Choose character associated with key</dd>
 * <dd><i>I</i>       Toggle display of character codes</dd>
 * <dd><i>N</i>       Add character to your favorites set</dd>
 * <dd><i>A</i>       Switch to grid of all characters</dd>
 * <dd><i>[backspace]</i> Delete a favorite character</dd>
 * </dl>
 * <pre>  TODO:  make sure it works with CJK, how does it get the right font?
 *  If you specify an editor in CJK mode, does it add unicode chars?</pre>
 * @see danger.helpers.SpecialCharacterGrid
 */
public
class SpecialCharacterHelper extends Window implements SystemStrings, ResourceIDs {

  /* static */
  protected static char[] sRecent;  // should be reset each application launch
  protected static char[] sFavorites;  // should be saved in prefs
  protected static String sRecentTitle;
  protected static String sFavoriteTitle; 
  protected static Bitmap sLeftArrow;
  protected static Bitmap sRightArrow;
  
  
  private static final char[] sHexChars = {
    '0', '1', '2', '3', '4', '5', '6', '7',
    '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
  };
  private static final String kAllShortcut = "\uF007" + 'A';

  protected static final int kNumFavorites = 10;
  protected static final int kBorderThickness = 2;
  protected static final int kInsetThickness = 1;
  protected static final int kShadowThickness = 2;
  protected static final int kHeaderHeight = 16;
  protected static final int kFooterHeight = 15;
  protected static final int kLineHeight = 15;
  protected static final int kDividerHeight = 5;
  protected static final int kOverhang = 4;
  protected static final int kCornerRadius = 3;
  private static final char[] kRowKeys = new char[] {
    'a', 'e', 'i', 'o', 'u', 'y', 'c', 'n', // diacritic sets
    'A', 'E', 'I', 'O', 'U', 'Y', 'C', 'N', // uppercase dirs as well
    '$', ',', '*', '@', ' ', '|'            // special non-dirs sets
  };
  private static final int kaRow       =  0;
  private static final int keRow       =  1;
  private static final int kiRow       =  2;
  private static final int koRow       =  3;
  private static final int kuRow       =  4;
  private static final int kyRow       =  5;
  private static final int kcRow       =  6;
  private static final int knRow       =  7;
  private static final int kARow       =  8;
  private static final int kERow       =  9;
  private static final int kIRow       = 10;
  private static final int kORow       = 11;
  private static final int kURow       = 12;
  private static final int kYRow       = 13;
  private static final int kCRow       = 14;
  private static final int kNRow       = 15;
  private static final int kCurrencyRow= 16;
  private static final int kPunctuationRow= 17;
  private static final int kMathRow    = 18;
  private static final int kMiscRow    = 19;
  private static final int kFavoritesRow   = 20;
  private static final int kRecentRow     = 21;
  private static final int kNumSets    = 22;
  protected static final int kHoverTimerDelay = 2000;

  /* instance */
  protected int mRowWidth;
  protected EditText mText;		// TODO:  new control, not EditText
  protected String mTitle;
  private char mBaseChar;
  protected char[] mHex, mRow;
  protected int mSet, mColumn;
  protected Rect mWorkRect, mWorkRect2;
  protected boolean mShowCode, mAlwaysShowCode;
  protected Timer mHoverTimer;

  protected char[][] mCharacterTables;



private final void initCommon(EditText aTextArea, char aBaseChar) {
  // Starting at -1 means the first switchBaseCharacter call never matches the current set, so
  // mRow, mTitle and the height are always set up.
  mSet = -1;
  mColumn = -1;
  mRowWidth = 50;
  loadCharacterTable();

  // The recent and favorite arrays are static, so they are loaded once and shared by later popups.
  if (sRecent == null) {
    // start out with favorites from previous run(memory static)
    loadFavorites();
  }
  // The bitmaps and titles are also static and fetched only once.
  if (sLeftArrow == null) {
    sLeftArrow = Bitmaps.get(ID_NavArrowLeft);
    sRightArrow = Bitmaps.get(ID_NavArrowRight);
    sFavoriteTitle = Strings.get(kRsrc_FavoriteAbbrev);
    sRecentTitle = Strings.get(kRsrc_RecentAbbrev);
  }

  //TODO:  don't start the timer yet, wait until keystroke is held down
  //TODO:  set the initial delay time to greater than the delay between
  //       keystrokes for this input method so we don't flash any codes
  //       while typing rapidly
  mHoverTimer = new Timer(kHoverTimerDelay, true, this);
  mHoverTimer.start();
  // here we assume that switchBaseCharacter() fails if same as mSet
  switchBaseCharacter(aBaseChar);
  // With mRowWidth 50 this is 2 + 50 + 1 + 1 + 2 + 2 + 4 = 62 pixels.
  setWidth(kBorderThickness + mRowWidth + 1
           + kInsetThickness + kShadowThickness + kShadowThickness
           + kOverhang);
  centerHorizontal();
  mText = aTextArea;
}

//--------------------------------------------------------------------
// Event handling

/**
 * Handle shortcut events
 */
public boolean eventShortcut(char key) {
  if (key == 'i') {
    // toggle mAlwaysShowCode
    mAlwaysShowCode = !mAlwaysShowCode;
    mShowCode = mAlwaysShowCode;
    mHoverTimer.resetDelay(kHoverTimerDelay); // reset the timer delay
    invalidate();
    return true;
  } else if (key == 'n') {
    // add the key to the user-favorite set
    if (addFavorite()) {
      // Closes only when a favorite was actually added.
      hide();
    }
    return true;
  } else if (key == 'a') {
    new SpecialCharacterGrid(mText).show();
    hide();
    return true;    
  }
  return super.eventShortcut(key);
}


/**
 * Handle key down events
 */
public boolean eventKeyDown(char key, Event event) {
  int shortcut = shortcutToIndex(key);

  // In the favorites set, space is treated as '|', which always selects the recent set.
  if (key == ' ' && mSet == kFavoritesRow) {
    key = '|';
  }
  // is this enter or return?
  if (key == '\r' || key == '\n') {
    // Enter on the "All" footer opens the full grid instead of inserting a character. The popup
    // closes either way.
    if (mColumn < mRow.length) {
      acceptKey(mRow[mColumn]);
    } else {
      new SpecialCharacterGrid(mText).show();
    }
    hide();
    return true;
  } else if (key == '\b') { // backspace for delete
    deleteFavorite();
    return true;
  } else if (shortcut != -1) {
    // The popup hides even when the digit is past the end of the row and nothing is inserted.
    if (shortcut < mRow.length) {
      acceptKey(mRow[shortcut]);
    }
    hide();
    return true;
  } else if (switchBaseCharacter(key)) {
    invalidate();
    return true;
  }
  return false;
}


/**
 * Handle widget down events
 */
public boolean eventWidgetDown(int keyCode, Event event) {
  switch (keyCode) {

  case -10:
  case -1:
    // The wheel moves by its count, and the opposite way on release.
    deltaColumn(event.getWheelCount());
    return true;

  case -8:
    deltaColumn(1);
    return true;

  case -7:
    deltaSet(1);
    return true;

  case -6:
    deltaColumn(-1);
    return true;

  case -5:
    deltaSet(-1);
    return true;

  }
  return super.eventWidgetDown(keyCode, event);
}


/**
 * Handle widget up events
 */
public boolean eventWidgetUp(int keyCode, Event event) {
  switch (keyCode) {

  case -10:
  case -1:
    deltaColumn(-event.getWheelCount());
    return true;

  case -3:
    hide();
    return true;

  // Behaves like Enter in eventKeyDown.
  case -2:
    if (mColumn < mRow.length) {
      acceptKey(mRow[mColumn]);
    } else {
      new SpecialCharacterGrid(mText).show();
    }
    hide();
    return true;
  }
  return super.eventWidgetUp(keyCode, event);
}

/**
 * truncates the hover timer when hiding the window...
 * Not a good idea to make that timer persist ...
 */
public final void hide() {
  // Stops the timer so it cannot fire into a hidden window.
  if (mHoverTimer != null) {
    mHoverTimer.stop();
  }
  super.hide();
}



//--------------------------------------------------------------------
// UI sizing and layout

protected void deltaSet(int delta) {
  // Wraps in both directions, e.g. set 21 + 1 gives 0 and set 0 - 1 gives 21. kRowKeys must list
  // one key per set in the same order as the row constants, so that kRowKeys[set] selects that set
  // again.
  int set = mSet + delta;
  while (set >= kNumSets) {
    set -= kNumSets;
  }
  while (set < 0) {
    set += kNumSets;
  }
  mColumn = 0;			// clear the current column
  if (set == kFavoritesRow) {
    mSet = kRecentRow;		// space toggles from recent to favorites
  }
  // mColumn is reset here as well as in switchBaseCharacter, because switchBaseCharacter returns
  // early without resetting it when the set does not change.
  switchBaseCharacter(kRowKeys[set]);
  adjustPosition();
  invalidate();
}


/**
 * mColumn may equal mRow.length, one past the last row; that position is the "All" footer, so the
 * clamp stops there rather than at length - 1.
 */
protected void deltaColumn(int delta) {
  mColumn += delta;
  if (mColumn < 0) {
    mColumn = 0;
  }
  if (mColumn >= mRow.length) {
    mColumn = mRow.length;
  }
  adjustPosition();
  invalidate();
}


private final boolean switchBaseCharacter(char baseChar) {
  int set = mSet;
  switch (baseChar) {
  case 'a':  set = kaRow; break;
  case 'e':  set = keRow; break;
  case 'i':  set = kiRow; break;
  case 'o':  set = koRow; break;
  case 'u':  set = kuRow; break;
  case 'y':  set = kyRow; break;
  case 'c':  set = kcRow; break;
  case 'n':  set = knRow; break;
  case 'A':  set = kARow; break;
  case 'E':  set = kERow; break;
  case 'I':  set = kIRow; break;
  case 'O':  set = kORow; break;
  case 'U':  set = kURow; break;
  case 'Y':  set = kYRow; break;
  case 'C':  set = kCRow; break;
  case 'N':  set = kNRow; break;
  case '$':  set = kCurrencyRow; break;
  case ',':
  case '.':
  case '!':
  case '?':  set = kPunctuationRow; break;
  case '*':
  case '#':
  case '%':
  case '/':  set = kMathRow; break;
  case '@':  set = kMiscRow; break;
  case ' ':  
      if (mSet == kRecentRow) {
	  // switch to favorites
	  set = kFavoritesRow;
      } else {
	  // switch to recent
	  set = kRecentRow;
      }
      break;
  case '|':  set = kRecentRow; break;
  }
  if (set == mSet) {
    return false;
  }
  mColumn = 0;			// clear the current column
  
  mSet = set;
  mBaseChar = baseChar;
  
  // late binding of recent/favorites table (for live update)
  if (set == kRecentRow) {
      mTitle = sRecentTitle;
      mRow = sRecent;
  } else if (set == kFavoritesRow) {
      mTitle = sFavoriteTitle;
      mRow = sFavorites;
  } else {
      mTitle = String.valueOf(mBaseChar);
      mRow = mCharacterTables[mSet];
      
  }
  adjustHeight();

  return true;
}


protected void adjustHeight() {
  // For a 10-row set: 16 + 2 + 150 + 5 + 15 + 2 + 2 = 192 pixels.
  int height
    = kHeaderHeight + kBorderThickness	// title
    + (mRow.length * kLineHeight) 
    + kDividerHeight		// divider above the footer
    + kFooterHeight		// "All" footer
    + kShadowThickness
    + kShadowThickness;
  // Any set change hides the code display and restarts the hover delay.
  mShowCode = false;	// hide codes on restart
  mHoverTimer.resetDelay(kHoverTimerDelay); // reset timer delay
  setHeight(height);
}


private final void adjustPosition() {
  // NOTE:  assumes mColumn and mSet are properly set
  int screenHeight = Screen.getHeight();
  // Moving the selection hides the code again and restarts the hover delay.
  mShowCode = false;	// hide codes on restart
  mHoverTimer.resetDelay(kHoverTimerDelay); // reset timer delay
  if (getHeight() <= screenHeight) {
    setTop(0);
  } else {
    // Only when the window is taller than the screen: it anchors to the top while the selection is
    // in the upper half, and to the bottom otherwise. With 10 rows, columns 0 to 5 anchor to the
    // top.
    if (mColumn <= (mRow.length >> 1)) {
      setTop(0);
    } else {
      setTop(screenHeight - getHeight());
    }
  }
}


// override to let timer events drop through
public final boolean receiveEvent(Event event) {
  // Events of type -33 reveal the code once and stop the timer. All other events go to Window.
  if (event.type == -33) {
    if (mShowCode == false) {
      mHoverTimer.stop();
      mShowCode = true;
      invalidate();
    } else {
      // no need to invalidate, ought to i assume it is already visible
      // (well not if the window moves but whatever), if
      // window.setVisible(false) was to be added to this class
      mShowCode = true;
    }
  } else {
    return super.receiveEvent(event);
  }
  return true;
}

//--------------------------------------------------------------------
// UI painting

/**
 * Standard event-driven paint method. Override this method to render
 * into the context provided.
 */
public void paint(Pen pen)
{
  Font font = Font.findBoldSystemFont();
  int max = mRow.length;
  
  // Draw frame
  pen.push();
  drawFrame(pen);
  // The pen is popped before any colours are set for the rows.
  pen.pop();		// need to restore pen before doing other color
			// stuff

  Rect rect = getBounds(mWorkRect);
  rect.top += kHeaderHeight + kBorderThickness;
  rect.left += kBorderThickness + kInsetThickness;
  rect.right = rect.left + mRowWidth;
  rect.bottom = rect.top + kLineHeight;
  pen.setFont(font);
  
  // draw character table
  int i;
  for (i = 0; i < max; i++) {
    char key = mRow[i];
    if (i == mColumn) {
      pen.setColor(mStyle.getColor(30));
      // A zero entry has no character, so it gets the plain highlight and no code, even in
      // always-show mode.
      if ((mShowCode == false && mAlwaysShowCode == false) || key == 0) {
        pen.fillRoundRect(rect, kCornerRadius, kCornerRadius);
      } else {
        pen.fillRoundRect
          (rect.left, rect.top,
           rect.right + (kBorderThickness + kInsetThickness)
           + kShadowThickness + kShadowThickness + kOverhang,
           rect.bottom, kCornerRadius, kCornerRadius);
        pen.setColor(0xFFFFFF);
        pen.setSize(kShadowThickness, kInsetThickness);
        pen.drawLine
          (rect.left + 26, rect.top, // vertical offset = 1 + (strokeW >> 1)
           rect.left + 19, rect.top + 7);
        pen.drawLine
          (rect.left + 27, rect.top + 15, // vertical offset = strokeW >> 1
           rect.left + 19, rect.top + 7);
        pen.setSize(kInsetThickness, kInsetThickness);
      }
      pen.setColor(mStyle.getLabelColor(true));
    } else {			
      pen.setColor(mStyle.getColor(27));
      // by doing this we are actually drawing one pixel below the bounds
      pen.drawLine
        (rect.left + kBorderThickness + kShadowThickness, rect.top + 15,
         rect.left + 22, rect.top + 15);
      pen.setColor(mStyle.getLabelColor(false));
    }
    if (key == 0) {		// draw dash for missing maps
      key = '-';
    }
    pen.drawChar(rect.left + 7, rect.top + 13, key);
    
    if (i == mColumn && mRow[i] != 0 && (mShowCode || mAlwaysShowCode)) {
      makeHex(key);
      pen.drawText(rect.left + 28, rect.top + 12, mHex, 0, 4);
    } else if (i <= 9) {
      pen.setColor(mStyle.getLightTextColor(i == mColumn));
      pen.drawChar(rect.left + 40, rect.top + 13, indexToShortcut(i));
    }
    rect.translate(0, kLineHeight);
  }
  // After the loop i equals max, so the footer is highlighted exactly when mColumn points past the
  // last row.
  drawFooter(pen, rect, i == mColumn);
}


/**
 * Inverse of shortcutToIndex: row 0 shows '1' and row 9 shows '0'.
 */
private final char indexToShortcut(int i) {
  return (char)('0' + (((i + 1) % 10)));
}

/**
 * Digit keys map to rows with '1' as the first row and '0' as the tenth: '3' gives (3 + 9) % 10 =
 * 2, '0' gives 9; any non-digit gives -1.
 */
private final int shortcutToIndex(char shortcut) {
  int i = shortcut - '0';
  if (i >= 0 && i <= 9) {
    return ((i + 9) % 10);
  }
  return -1;
}


protected void drawFrame(Pen pen) {
  Rect rect = getBounds(mWorkRect2);
  
  // Shave off the overhang
  rect.right -= kOverhang;
  
  // Paint the shadow
  pen.setColor(mStyle.getColor(47));
  rect.inset(kBorderThickness + kInsetThickness);
  pen.setSize(kBorderThickness + kInsetThickness, kBorderThickness + kInsetThickness);
  pen.drawRoundRect(rect, kCornerRadius, kCornerRadius);
  
  // Paint the border
  rect.left -= kBorderThickness;
  rect.top -= kBorderThickness;
  rect.right--;
  rect.bottom--;
  pen.setSize(kBorderThickness, kBorderThickness);
  pen.setColor(mStyle.getColor(35));
  pen.drawRoundRect(rect, kCornerRadius, kCornerRadius);
  
  // Paint the inset
  pen.setSize(kInsetThickness, kInsetThickness);
  rect.left += kBorderThickness;
  rect.top += kBorderThickness;
  rect.right--;
  rect.bottom--;

  pen.setColor(mStyle.getColor(32));
  pen.fillRoundRect(rect, kCornerRadius, kCornerRadius);
  
  // Draw title
  pen.setColor(mStyle.getColor(31));
  pen.setTextOutlineColor(mStyle.getColor(33));
  // mWorkRect keeps the inset bounds so the content area can be computed after drawTitle has used
  // rect.
  mWorkRect.setTo(rect);
  drawTitle(pen, mStyle.getFont(34), rect);

  rect.setTo(mWorkRect); // pick up the actual top for drawing offset
  rect.left += 1;
  rect.right -= 1;
  rect.top += kHeaderHeight;
  pen.setColor(mStyle.getBackgroundColor(false));
  pen.fillRoundRect(rect, kCornerRadius, kCornerRadius);
}


/**
 * Overridable hook to allow subclasses to draw their own title
 */
protected void drawTitle(Pen pen, Font font, Rect bounds) {
  pen.drawBitmap(3, 6, sLeftArrow);
  pen.drawBitmap
      (2 + kBorderThickness + mRowWidth - 3
       - sRightArrow.getWidth(),
       6, sRightArrow);

  pen.drawText
      (2 + bounds.left
       + ((mRowWidth - font.getWidth(mTitle)) >> 1),
       bounds.top + font.getAscent() + 2,
       mTitle);
}


private final void drawFooter(Pen pen, Rect bounds, boolean selected) {
  bounds.left++;
  bounds.right--;
  pen.setColor(mStyle.getColor(27));
  pen.drawLine
      (bounds.left, bounds.top + 3,
       bounds.right, bounds.top + 3);
  bounds.translate(0, kDividerHeight);
  if (selected) {
    pen.setColor(mStyle.getColor(30));
    pen.fillRoundRect(bounds.left, bounds.top,
                      bounds.right, bounds.bottom - 3,
                      kCornerRadius, kCornerRadius);
    pen.setColor(mStyle.getLabelColor(true));
  } else {
    pen.setColor(mStyle.getLabelColor(false));
  }
  pen.drawText(bounds.left + 2, bounds.bottom - 4, "All");
  pen.setColor(mStyle.getLightTextColor(selected));
  pen.drawText
    (bounds.right - pen.getFont().getWidth(kAllShortcut) - 1,
     bounds.bottom - 4,
     kAllShortcut);
}


/**
 * Keeps the recent list most recent first, with no duplicates and at most kNumFavorites entries.
 * Accepting 'x' with recent "abxc..." gives "xabc...". If 'x' was not present, the oldest entry
 * drops off. sRecent must already be loaded.
 */
protected final void acceptKey(char aChar) {
  // update recent
  char[] aNewRecentSet = new char[kNumFavorites];
  int i = 0, j = 1;
  aNewRecentSet[0] = aChar;
  while (i < kNumFavorites && j < kNumFavorites) {
    if (sRecent[i] != aChar) {
      aNewRecentSet[j] = sRecent[i];
      j++;
    }
    i++;
  }
  sRecent = aNewRecentSet;
  // insert character
  mText.insert(aChar);
}

protected boolean addFavorite() {
  // Also rejects the "All" footer, empty entries, duplicates and a full list. Only a successful
  // add is saved.
  if (mSet == kFavoritesRow) {
    return false; // can't add a favorite to favorites
  }
  if (mColumn >= mRow.length) {
    return false; // the "All" footer is selected
  }
  // NO NOT USE mBaseChar (it is a dirty parameter)
  char aChar = mRow[mColumn];
  if (aChar == 0) {
    return false; // may want to put a beep for this
  }
  // is this already there
  int i;
  // Zero marks an empty slot, so a character can only be added once and only into a free slot.
  for (i = 0; i < kNumFavorites; i++) {
    if (sFavorites[i] == aChar) {
      return false; // ditto above, we want a bonk sound
    }
  }
  // find an open spot
  for (i = 0; i < kNumFavorites; i++) {
    if (sFavorites[i] == 0) {
      break;
    }
  }
  if (i == kNumFavorites) {
    return false; // ditto above, list full but no ui signal
  } else {
    sFavorites[i] = aChar;
    Settings.setInputMethodFavorites(sFavorites);
    return true;
  }
}


public final void deleteFavorite() {
  if (mSet != kFavoritesRow) {	// only in favorites
    return;
  }
  if (mColumn >= sFavorites.length) {
    return; // the "All" footer is selected
  }
  // Clearing leaves a gap rather than shifting later favorites. The gap paints as a dash and can
  // be refilled by addFavorite.
  sFavorites[mColumn] = 0;
  Settings.setInputMethodFavorites(sFavorites);
  invalidate();   
}


// convert a char to 4 hex digits
protected final void makeHex(char aChar)
{
  // One hex digit per nibble, most significant first, e.g. 0x20AC gives "20AC".
  mHex[0] = sHexChars[(aChar >> 12) & 15];
  mHex[1] = sHexChars[(aChar >> 8) & 15];
  mHex[2] = sHexChars[(aChar >> 4) & 15];
  mHex[3] = sHexChars[aChar & 15];
}


private final void loadCharacterTable() {
  // Each string becomes one table, indexed by set number, so there must be a string for every
  // non-favorite, non-recent row.
  String[] sources = Strings.getArray(-11000);
  mCharacterTables = new char[sources.length][];
  for (int i = 0; i < sources.length; i++) {
    mCharacterTables[i] = new char[sources[i].length()];
    sources[i].getChars(0, sources[i].length(), mCharacterTables[i], 0);
  }
}


protected final void loadFavorites() {
  String pref = Settings.getInputMethodFavorites(); // unicode prefs string
  // Recent starts empty (all zeros).
  sRecent = new char[kNumFavorites];
  sFavorites = new char[kNumFavorites];
  // A longer preference string is cut to kNumFavorites. A shorter one leaves the remaining slots
  // zero, meaning empty.
  pref.getChars(0, Math.min(kNumFavorites, pref.length()),
      sFavorites, 0);
}

/**
 * returns the maximum number of allowed indexes for favorite glyphs
 */
public static final int getMaxFavorites() {
  return kNumFavorites;
}

private final void initFields() {
  mTitle = "";
  mHex = new char[4];
  mWorkRect = new Rect();
  mWorkRect2 = new Rect();
}

protected SpecialCharacterHelper() {
  initFields();
}

/**
 * Create a Widget which assists in entering special characters into a
 * text area.  The window should first be instantiated, then shown with
 * the show() method defined in Window:
 * <pre>new SpecialCharacterHelper(myEditorObject).show();</pre>
 */
public SpecialCharacterHelper(EditText anEditorObject) {
  super();
  initFields();
  initCommon(anEditorObject, 'a');
}

/**
 * Create a Widget which assists in entering special characters into a
 * text area.  The window should first be instantiated, then shown with
 * the show() method defined in Window:
 * <pre>new SpecialCharacterHelper(myEditorObject).show();</pre>
 * The initial character set is chosen by the given base character.
 */
public SpecialCharacterHelper(EditText anEditorObject, char aBaseChar) {
  super();
  initFields();
  initCommon(anEditorObject, aBaseChar);
}

}
