package danger.util;

import danger.ui.Font;

/**
 * Word wrap: finds where each line of a text ends for a font and a pixel width. Lines break after
 * a run of blanks or after the hyphen character ('-' unless setHyphenChar picks another), and
 * always after '\r' or '\n'; a word wider than the line is cut where it overflows. A line includes
 * its trailing blanks and its terminating '\r'/'\n'.
 */
public class LineBreaker
{
	/**
	 * The text being wrapped; a TextBuffer is read once, when the breaker is made.
	 */
	private String mText;
	private Font mFont;
	private int mWidth;
	private char mHyphenChar = '-';

	/**
	 * Characters a line may break after (BitUtils tables).
	 */
	private byte[] mBreakAfter;
	/**
	 * Characters a line always breaks after.
	 */
	private byte[] mMustBreak;

	/**
	 * Width of the line last returned, in pixels.
	 */
	private int mLineWidth;
	private final int[] mWidthOut = new int[1];

	/**
	 * flags: 0 = normal word wrap (the only kind).
	 */
	public LineBreaker(String text, Font font, int width, int flags)
	{
		mText = text;
		mFont = font;
		mWidth = width;
		mMustBreak = makeTable(new char[] { '\r', '\n' });
		makeBreakTable();
	}

	public LineBreaker(TextBuffer text, Font font, int width, int flags)
	{
		this(text.getString(), font, width, flags);
	}

	/**
	 * Wraps s from now on (the font and width stay).
	 */
	public void setText(String s)
	{
		mText = s;
	}

	/**
	 * Makes ch the hyphen character, after which lines may break, in place of '-'.
	 */
	public void setHyphenChar(char ch)
	{
		mHyphenChar = ch;
		makeBreakTable();
	}

	/**
	 * The offset just past the line that starts at start, on a full-width line.
	 */
	public int nextLineBreak(int start)
	{
		return nextLineBreakString(start, 0);
	}

	/**
	 * The offset just past the line that starts at start, on a line indented by indent pixels.
	 * Made with a TextBuffer, the text it held then is wrapped.
	 */
	public int nextLineBreak(int start, int indent)
	{
		return nextLineBreakString(start, indent);
	}

	/**
	 * The offset just past the line that starts at start, fitted into the width less indent
	 * pixels. It is greater than start while start is inside the text.
	 */
	public int nextLineBreakString(int start, int indent)
	{
		int end = mFont.findLineBreak(mText, start, mWidth - indent, mBreakAfter, mMustBreak, mWidthOut);
		mLineWidth = mWidthOut[0];
		return end;
	}

	/**
	 * The pixel width of the line last returned.
	 */
	public int lineWidth()
	{
		return mLineWidth;
	}

	private void makeBreakTable()
	{
		mBreakAfter = makeTable(new char[] { ' ', '\t', mHyphenChar });
	}

	private static byte[] makeTable(char[] chars)
	{
		int max = 0;
		for (int i = 0; i < chars.length; i++)
		{
			if (chars[i] > max)
				max = chars[i];
		}
		byte[] bits = new byte[(max >> 3) + 1];
		for (int i = 0; i < chars.length; i++)
			bits[chars[i] >> 3] |= (byte) (1 << (chars[i] & 7));
		return bits;
	}
}
