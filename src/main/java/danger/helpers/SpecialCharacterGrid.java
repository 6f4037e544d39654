/*
 * Shows the rows of a character table, one row per set, and tracks a selection given by a row
 * (`mSet`) and a column. Wheel and widget events move the selection, and Enter, Return or widget
 * -2 pass the selected character to `acceptKey` and hide the window. The title shows the name of
 * the code page that contains the selection, next to its hex value. The code page table is static,
 * so all instances share it and it is loaded only once.
 */
package danger.helpers;

import danger.app.Event;
import danger.app.Timer;
import danger.system.Settings;
import danger.system.Strings;
import danger.ui.EditText;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;

/**
 * A helper window that shows a grid of allowed special characters and allows
 * the user to pick one to insert into an EditText.
 * 
 */
public class SpecialCharacterGrid
	extends SpecialCharacterHelper
{
	/**
	 * Each string in the resource array becomes one row of characters, so rows may differ in
	 * length.
	 */
	private final void loadRows()
	{
		String[] s;
		int i;

		s = Strings.getArray(-11001);
		mRows = new char[s.length][];
		for (i = 0; i < s.length; ++i)
		{
			mRows[i] = new char[s[i].length()];
			s[i].getChars(0, s[i].length(), mRows[i], 0);
		}
	}

	/**
	 * A missing resource gives an empty table, so the page-name lookup then always returns an
	 * empty string.
	 */
	private final void loadCodePageNames()
	{
		String s[] = Strings.getArray(-11002);
		int i;

		if (s == null) {
			sCodePages = new CodePage[0];
			return;
		}
		sCodePages = new CodePage[s.length];
		for (i = 0; i < s.length; ++i) {
			sCodePages[i] = new CodePage(s[i]);
		}
	}

	/**
	 * The ranges include both ends, and the first page whose range contains the character wins. An
	 * empty string means no page matched.
	 */
	private final String pageNameFromChar(char ch)
	{
		int i;
		
		for (i = 0; i < sCodePages.length; ++i) {
			if (ch >= sCodePages[i].mStart && ch <= sCodePages[i].mEnd) {
				return sCodePages[i].mPageName;
			}
		}
		return "";
	}

	protected SpecialCharacterGrid()
	{
	}

	/**
	 * Create a SpecialCharacterGrid.
	 * 
	 * @param t
	 *            the field from which the initial selection will be made.
	 */
	public SpecialCharacterGrid(EditText t)
	{
		mSet = 0;
		mColumn = 0;
		loadRows();
		mRow = mRows[0];
		mHoverTimer = new Timer(kHoverTimerDelay, true, this);
		// 224 pixels fit 16 cells of `kCellWidth` 14, and the window is 12 pixels wider than that
		// to leave room for the frame, giving 236.
		mRowWidth = 224;
		setWidth(3 + mRowWidth + 1 + 2 + 2 + 4);
		adjustHeight();
		centerHorizontal();
		centerVertical();
		mText = t;
		if (sRecent == null) {
			loadFavorites();
		}
		if (sCodePages == null)	{
			loadCodePageNames();
		}
	}

	/**
	 * Set the height of this window to the minimum needed for its contents.
	 */
	protected final void adjustHeight()
	{
		// The title band is 18 pixels, each row is 15 and the border adds 4, so 5 rows give 18 +
		// 75 + 4 = 97.
		setHeight(18 + (mRows.length * 15) + 2 + 2);
	}

	/**
	 * Clamps the set to 0..rows-1 and pulls the column back to the new row's last cell, so a
	 * shorter row stays in range.
	 */
	protected final void deltaSet(int delta)
	{
		int set = mSet + delta;

		if (set < 0)
			set = 0;
		if (set >= mRows.length)
			set = mRows.length - 1;
		mRow = mRows[set];
		if (mColumn >= mRow.length)
			mColumn = mRow.length - 1;
		mSet = set;
		invalidate();
	}
	
	/**
	 * The column is clamped to the current row: on a 10-character row, column 9 plus 1 stays at 9
	 * and column 0 minus 1 stays at 0.
	 */
	protected final void deltaColumn(int delta)
	{
		mColumn += delta;
		if (mColumn < 0)
			mColumn = 0;
		if (mColumn >= mRows[mSet].length)
			mColumn = mRows[mSet].length - 1;
		invalidate();
	}

	public final boolean eventKeyDown(char key, Event ev)
	{
		switch (key)
		{
		case '\n':
		case '\r':
			acceptKey(mRows[mSet][mColumn]);
			hide();
			return true;
		}
		// Any other key is reported as not handled.
		return false;
	}

	public final boolean eventShortcut(char shortcut)
	{
		switch (shortcut)
		{
		case 'n':
			// The window closes only when a new favorite was stored; the shortcut counts as
			// handled either way.
			if (addFavorite())
			{
				hide();
			}
			return true;
		}
		return super.eventShortcut(shortcut);
	}

	public boolean eventWidgetDown(int widget, Event ev)
	{
		switch (widget)
		{
		case -10:
		case -1:
			// The wheel count moves the row on widget down and the column on widget up; the other
			// numbered widgets step the selection by one row or one column.
			deltaSet(ev.getWheelCount());
			return true;
			
		case -8:
			deltaSet(1);
			return true;
			
		case -7:
			deltaColumn(1);
			return true;

		case -6:
			deltaSet(-1);
			return true;

		case -5:
			deltaColumn(-1);
			return true;
		}
		return super.eventWidgetDown(widget, ev);
	}

	public boolean eventWidgetUp(int widget, Event ev)
	{
		switch (widget)
		{
		case -10:
		case -1:
			deltaColumn(-ev.getWheelCount());
			return true;

		case -2:
			acceptKey(mRows[mSet][mColumn]);
			hide();
			return true;

		case -3:
			hide();
			return true;
		}
		return super.eventWidgetUp(widget, ev);
	}

	/**
	 * Paint this View.
	 * 
	 * @param pen
	 *            the Pen to draw with.
	 */
	public final void paint(Pen pen)
	{
		Font f = Font.findSystemFont();
		int rowCount = mRows.length;
		int y;
		int x1;
		int x2;
		int l;

		pen.push();
		drawFrame(pen);
		pen.pop();
		Rect rOut = getBounds(mWorkRect2);
		rOut.top += 18;
		rOut.left += 3;
		rOut.right = rOut.left + mRowWidth;
		rOut.bottom = rOut.top + 15;
		x1 = rOut.left;
		x2 = rOut.right - 1;
		mWorkRect.setTo(mWorkRect2);
		mWorkRect.right = mWorkRect.left + kCellWidth;
		pen.setFont(f);
		// Each row is a band 15 pixels high with its baseline 12 below the band's top, and a line
		// is drawn along that baseline under the characters.
		for (int r = 0; r < rowCount; ++r)
		{
			rOut.setTo(mWorkRect);
			y = rOut.top + 12;
			pen.setColor(mStyle.getColor(27));
			pen.drawLine(x1, y, x2, y);
			l = mRows[r].length;
			for (int i = 0; i < l; ++i)
			{
				if (r == mSet && i == mColumn)
				{
					pen.setColor(mStyle.getColor(30));
					// The highlight fill for the selected cell starts one pixel left of the cell.
					--rOut.left;
					pen.fillRect(rOut);
					++rOut.left;
					pen.setColor(mStyle.getLabelColor(true));
				} else
				{	
					pen.setColor(mStyle.getLabelColor(false));
				}
				int width = f.charWidth(mRows[r][i]);
				// Each glyph is centered in its 14-pixel cell: a glyph 6 pixels wide is drawn 4
				// pixels in from the cell's left.
				pen.drawChar(rOut.left + ((rOut.right - rOut.left - width) >> 1), y, mRows[r][i]);
				rOut.translate(kCellWidth, 0);
			}
			mWorkRect.translate(0, 15);
		}
	}
	
	/**
	 * Draw the title for this helper.  In this case, the title is the hex value of the
	 * currently selected character.  The current page name is drawn on the left.
	 */
	protected final void drawTitle(Pen pen, Font f, Rect r)
	{
		Font boldF;
		int titleY;
		char c;

		// The page name is drawn at the left. The hex box is 40 pixels wide, 4 pixels in from the
		// right edge, and centers the first four characters of `mHex`, which `makeHex` fills in.
		c = mRows[mSet][mColumn];
		pen.push();
		pen.setSize(1, 1);
		boldF = Font.findBoldSystemFont();
		titleY = r.top + f.getAscent();
		pen.drawText(r.left + 3, titleY, pageNameFromChar(c));
		makeHex(c);
		r.top++;
		r.bottom = r.top + kCellWidth;
		r.right -= 4;
		r.left = r.right - 40;
		pen.setColor(mStyle.getBackgroundColor(false));
		pen.fillRect(r);
		pen.setColor(mStyle.getFrameColor(true));
		pen.drawRect(r);
		pen.setColor(mStyle.getLabelColor(false));
		pen.setFont(mStyle.getMenuFont(false));
		pen.drawText(r.left + ((r.right - r.left - f.getWidth(mHex, 0, 4)) >> 1),
				r.top + f.getAscent() + 1, mHex, 0, 4);
		pen.pop();
	}
	
	/**
	 * Returns false for a zero character, for a character already among the 10 favorite slots, or
	 * when no slot is free. Otherwise the first zero slot takes the character and the whole array
	 * is saved through `Settings`.
	 */
	protected final boolean addFavorite()
	{
		char ch;
		
		ch = mRow[mColumn];
		if (ch == 0)
			return false;
		for (int i = 0; i < 10; ++i) {
			if (sFavorites[i] == ch) {
				return false;
			}
		}
		for (int i = 0; i < 10; ++i) {
			if (sFavorites[i] == 0) {
				sFavorites[i] = ch;
				Settings.setInputMethodFavorites(sFavorites);
				return true;
			}
		}
		return false;
	}

	/**
	 * Rows can be of different lengths, so the column must always be clamped against the current
	 * row.
	 */
	private char mRows[][];
	private static final int kCellWidth = 14;
	private static CodePage[] sCodePages;

}
