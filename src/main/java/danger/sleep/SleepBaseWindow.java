package danger.sleep;

import danger.SystemStrings;
import danger.app.ResourceIDs;
import danger.ui.Font;
import danger.ui.ScreenWindow;

/**
 * A base class for the Sleep and Wakeup screens.
 */

public
class SleepBaseWindow
     extends ScreenWindow
  implements SystemStrings,
             ResourceIDs
{
  protected static Font      sFont;
  protected static int       sFontDescent;

  protected static Font      sBoldFont;
  protected static int       sBoldFontAscent;
  protected static int       sBoldFontDescent;
  protected static int       sBoldFontHeight;

  static boolean sDrawHighPriorityAlert = false;

  /**
   * Margins and spacings used for layout.
   */

  static final int   kLeftMargin = 2;
  static final int   kTopMargin = 2;
  static final int   kRightMargin = 2;
  static final int   kBottomMargin = 2;
  static final int   kSpacing = 2;
  static final int   kNotificationRightMargin = 50;

  protected void recalcSize () { }

  /**
   * Set up the SleepBaseWindow, loading the shared fonts on first use.
   */

  public SleepBaseWindow ()
  {
      super(false);

      // The fonts are static and shared by every window built on this class. The null test loads
      // them only once, in whichever constructor runs first.
      if (sFont == null)
      {
	  sFont = Font.findSystemFont();
	  sFontDescent = sFont.getDescent();

	  sBoldFont = Font.findBoldSystemFont();
	  sBoldFontAscent = sBoldFont.getAscent();
	  sBoldFontDescent = sBoldFont.getDescent();
	  // Line height is ascent plus descent. For example, an ascent of 10 and a descent of 3 give
	  // 13.
	  sBoldFontHeight = sBoldFontAscent + sBoldFontDescent;
      }
  }
}
