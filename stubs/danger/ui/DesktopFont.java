// Stand-in for the device's built-in bitmap fonts: the six system faces, drawn with a small JDK font.
package danger.ui;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * One of the six system faces (plain, bold, italic, bold italic, outline, bold outline), about
 * 9 pixels high, drawn with the JDK's sans-serif font at 9 pixels. Outline faces are one pixel
 * wider per character and one pixel taller above and below: the pen draws the outline colour
 * around each glyph. The glyphs U+F001 to U+F007 (return, delete, alt, shift, back, jump, menu) are
 * small drawn symbols in a box, kGlyphWidth pixels wide.
 */
class DesktopFont extends Font
{
	/** The face names, as ScreenImpl and Style ask for them. */
	static final String[] kNames =
	{
		"Bort9", "BortBold9", "BortItalic9", "BortBoldItalic9", "BortOutline9", "BortBoldOutline9"
	};

	/** Pixel size of the JDK font. */
	private static final int kSize = 9;

	/** Width of a symbol glyph (U+F001..U+F007). */
	static final int kGlyphWidth = 9;

	/** Scratch image for measuring; fonts are made in ScreenImpl's constructor, so this is static. */
	private static final Graphics2D sMeasure = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();

	private final String mName;
	final java.awt.Font mAwtFont;
	final boolean mOutline;
	private final FontMetrics mMetrics;

	/**
	 * Returns the face of that name, or null if it is not one of kNames.
	 */
	static DesktopFont create(String name)
	{
		for (int i = 0; i < kNames.length; i++)
		{
			if (kNames[i].equals(name))
			{
				return new DesktopFont(name);
			}
		}
		return null;
	}

	private DesktopFont(String name)
	{
		mName = name;
		int style = java.awt.Font.PLAIN;
		if (name.indexOf("Bold") >= 0)
		{
			style |= java.awt.Font.BOLD;
		}
		if (name.indexOf("Italic") >= 0)
		{
			style |= java.awt.Font.ITALIC;
		}
		mOutline = name.indexOf("Outline") >= 0;
		mAwtFont = new java.awt.Font(java.awt.Font.SANS_SERIF, style, kSize);
		synchronized (sMeasure)
		{
			mMetrics = sMeasure.getFontMetrics(mAwtFont);
		}
	}

	public String getName()
	{
		return mName;
	}

	static boolean isSymbol(int ch)
	{
		return ch >= kGlyphReturn && ch <= kGlyphMenu;
	}

	public int charWidth(int ch)
	{
		int w = isSymbol(ch) ? kGlyphWidth : mMetrics.charWidth(ch);
		return mOutline ? w + 1 : w;
	}

	public int getAscent()
	{
		return mMetrics.getAscent() + (mOutline ? 1 : 0);
	}

	public int getDescent()
	{
		return mMetrics.getDescent() + (mOutline ? 1 : 0);
	}

	public int getGap()
	{
		return 0;
	}
}
