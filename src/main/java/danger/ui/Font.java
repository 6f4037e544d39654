package danger.ui;

import danger.util.BitUtils;

/** A font defines the size and appearance of a set of glyphs.
*/
public abstract class Font {
	/**
	 * These glyph values sit in the Unicode Private Use Area, so they cannot clash with standard
	 * characters.
	 */
	public static final char kGlyphReturn = '\uF001';

	public static final char kGlyphDelete = '\uF002';

	public static final char kGlyphAlt    = '\uF003';

	public static final char kGlyphShift  = '\uF004';

	public static final char kGlyphBack   = '\uF005';
	public static final char kGlyphJump   = '\uF006';
	public static final char kGlyphMenu   = '\uF007';
	/** Return the canonical name of the font */
	abstract public String getName();
	/** Return the font with this name, or null if it is not found.
	*/
	static public Font findFont(String name)
										{	return Screen.sRoot.findFont(name); }
	/** Return the default font */
	static public Font findSystemFont()
										{	return Screen.sRoot.findDefaultFont(); }
	/** Return the bold default font */
	static public Font findBoldSystemFont()
										{	return Screen.sRoot.findDefaultBoldFont(); }
	/** Return the italic default font */
	static public Font findItalicSystemFont()
										{	return Screen.sRoot.findDefaultItalicFont(); }
	/** Return the bold italic default font */
	static public Font findBoldItalicSystemFont()
										{	return Screen.sRoot.findDefaultBoldItalicFont(); }
	/** Return an outline version of the default font */
	static public Font findOutlineSystemFont()
										{	return Screen.sRoot.findDefaultOutlineFont(); }
	/** Return an outline, bold version of the default font */
	static public Font findBoldOutlineSystemFont()
										{	return Screen.sRoot.findDefaultBoldOutlineFont(); }

/** Return the width of this character if drawn with this font.
	\param ch Unicode character value
*/
	public int charWidth(int ch)		{	return 0; }

/** Return the width of this string if drawn with this font. This should be padded to within a pixel or so of the number of pixels that will actually be drawn.
	\param str Unicode string
*/
	public int getWidth(String str) {
		// A null str makes length() throw, which is caught, so a null string measures 0 instead of
		// failing.
		int x = 0, end = 0;
		try {
			end = str.length();
		} catch (Exception e) {
			return 0;
		}
		for (int i=0; i<end; i++)
			x += charWidth(str.charAt(i));
		// A negative gap widens the whole string once, not once per character. For example, widths
		// 5, 6 and 7 with gap -2 give 18 + 2 = 20. A positive gap is ignored here, and the base
		// getGap returns 0.
		int gap = getGap();
		if (gap < 0)  x -= gap;
		return x;
	}
/** Return the width of this substring if drawn with this font. This should be padded to within a pixel or so of the number of pixels that will actually be drawn.
	\param str Unicode string
	\param offset of first character
	\param length number of characters
*/
	public int getWidth(String str, int offset, int length) {
		int x = 0, i;
		try {
			// This call only makes a null str return 0. offset and length are not checked, so
			// offset + length must not exceed str.length(), or charAt throws outside the try.
			str.length();
			i = offset;
		} catch (Exception e) {
			return 0;
		}
		while (length > 0)  { x += charWidth(str.charAt(i++));  length--; }
		int gap = getGap();
		if (gap < 0)  x -= gap;
		return x;
	}
/** Return the width of this string if drawn with this font. This should be padded to within a pixel or so of the number of pixels that will actually be drawn.
	\param str string bytes
*/
	public int getWidth(byte[] str, int offset, int length)	{
		// Bytes are decoded with the platform default charset, then measured as a String, so the
		// gap rule applies.
		return getWidth(new String(str, offset, length));
	}
/** Return the width of this string if drawn with this font. This should be padded to within a pixel or so of the number of pixels that will actually be drawn.
	\param str Unicode string
	\param offset of first character
	\param length number of characters
*/
	public int getWidth(char[] str, int offset, int length)	{
		int i = offset, end = length;
		int x = 0;
		// A length of zero or less measures no characters and leaves only the gap adjustment.
		while (end > 0)  { x += charWidth(str[i++]);  end--; }
		int gap = getGap();
		if (gap < 0)  x -= gap;
		return x;
	}

/** Return the number of characters that will fit in the maximum pixel width. */
	public int getFitLtoR(String str, int start, int max) {
		int len = str.length();
		int i = start;
		while (i < len) {
			max -= charWidth(str.charAt(i));
			if (max < 0)
				break;
			i++;
		}
		return (i - start);
	}
/** Return the number of characters that will fit in the maximum pixel width. */
	public int getFitRtoL(String str, int start, int max)	{
		// This walks backward from start inclusive down to index 0, so start must be a valid
		// index. For example, widths 3, 3, 3 from start 2 with max 7 give 2.
		int i = start;
		while (i >= 0) {
			max -= charWidth(str.charAt(i));
			if (max < 0)
				break;
			i --;
		}
		return (start - i);
	}

	/**
	 * Returns the index just past the end of the line and stores that line's pixel width in
	 * widthsx[0]. Character classes are tested with BitUtils.get on the character value.
	 */
	public int findLineBreak(String str, int offset, int max_width, byte[] break_after, byte[] must_break, int[] widthsx) {
		int	i;
		int width = 0, charwidth;
		int alt_break = offset, alt_width = 0;
		int hard_break = offset, hard_width = 0;
		
		int len = str.length();
		for (i = offset; i < len; i++) {
			char ch = str.charAt(i);
			// A must-break character ends the line after itself, but its own width is not counted.
			if (BitUtils.get(must_break, ch)) {	// newline or page break
				widthsx[0] = width;
				return i + 1;
			}
			charwidth = charWidth(ch);
			if (width + charwidth > max_width) {
				// wrap here
				if (alt_break != offset) {
					widthsx[0] = alt_width;
					return alt_break;
				}
				if (hard_break != offset) {
					widthsx[0] = width;
					return hard_break;
				}
				// no break point yet: break after this character
				widthsx[0] = charwidth;
				return i + 1;
			}
			width += charwidth;
			hard_break = i + 1;
			// A soft break after a break_after character is taken only at the end of the run. If
			// the next character is also break_after or must_break, the break moves further right.
			if (BitUtils.get(break_after, ch)) {
				if ((i + 1) >= len) {
					alt_break = i + 1;
					alt_width = width;
				} else if (!BitUtils.get(break_after, str.charAt(i+1))
						&&	!BitUtils.get(must_break, str.charAt(i+1))) {
					alt_break = i + 1;
					alt_width = width;
				}
			}
		}
		// we didn't find a break! Do the best that we can
		// try the same logic as above, largest string first

		if (hard_break != offset) {
			widthsx[0] = width;
			return hard_break;
		}
		if (alt_break != offset) {
			widthsx[0] = alt_width;
			return alt_break;
		}

		if (offset < len && offset >= 0) {
			widthsx[0] = charWidth(str.charAt(offset));
			return offset + 1;
		}
		// When offset is at or past the end, the line is empty: width 0, and the string length is
		// returned.
		widthsx[0] = 0;
		return len;
	}
/** Return the distance the baseline will be from the top of the font. */
	public int getAscent()	{ return 0; }
/** Return distance the baseline will be from the bottom of the font. */
	public int getDescent()	{ return 0; }
/** Return extra space between vertically-adjacent glyphs. */
	public int getGap()		{ return 0; }

	/**
	 * Package-private, so only classes in danger.ui can subclass Font.
	 */
	Font() { }
}
