package danger.ui;

/**
 * Test font: every character is the same number of pixels wide, ascent 10, descent 3.
 */
public class FixedWidthTestFont extends Font
{
	private final int mCharWidth;

	public FixedWidthTestFont(int charWidth)
	{
		mCharWidth = charWidth;
	}

	public String getName()
	{
		return "FixedWidthTest";
	}

	public int charWidth(int ch)
	{
		return mCharWidth;
	}

	public int getAscent()
	{
		return 10;
	}

	public int getDescent()
	{
		return 3;
	}
}
