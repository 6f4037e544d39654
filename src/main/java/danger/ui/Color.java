package danger.ui;

/**
 * Color objects can be used to represent colors.
 * <P>
 * The class includes several convenience functions for converting
 * colors between different representations. The most common
 * of these are 32-bit RGB integers.
 * <P>
 *
 * @ingroup danger.ui
 */

public class Color
{
	/**
	 * Table of all recognized symbolic colors.
	 */
	private static final String SYMBOLIC_COLORS = 
		"black:000000;"
		+ "white:ffffff;"
		+ "red:ff0000;"
		+ "green:00ff00;"
		+ "blue:0000ff;"
		+ "cyan:00ffff;"
		+ "magenta:ff00ff;"
		+ "orange:ffa500;"
		+ "purple:a520f0;"
		+ "violet:f082f0;"
		+ "yellow:ffff00;"
		+ "pink:ffc0cb;"
		+ "gray0:000000;"
		+ "gray1:111111;"
		+ "gray2:222222;"
		+ "gray3:333333;"
		+ "gray4:444444;"
		+ "gray5:555555;"
		+ "gray6:666666;"
		+ "gray7:777777;"
		+ "gray8:888888;"
		+ "gray9:999999;"
		+ "gray10:aaaaaa;"
		+ "gray11:bbbbbb;"
		+ "gray12:cccccc;"
		+ "gray13:dddddd;"
		+ "gray14:eeeeee;"
		+ "gray15:ffffff;"
		;
	
	/**
	 * Black.
	 */
	static public final int kBlack  = 0x00000000;
	
	/**
	 * White.
	 */
	static public final int kWhite  = 0x00ffffff;
	
	/**
	 * Red.
	 */
	static public final int kRed    = 0x00ff0000;
	
	/**
	 * Green.
	 */
	static public final int kGreen  = 0x0000ff00;
	
	/**
	 * Blue.
	 */
	static public final int kBlue   = 0x000000ff;
	
	/**
	 * Cyan.
	 */
	static public final int kCyan   = 0x0000ffff;
	
	/**
	 * Magenta.
	 */
	static public final int kMagenta = 0x00ff00ff;
	
	/**
	 * Orange.
	 */
	static public final int kOrange = 0x00ffa500;
	
	/**
	 * Purple.
	 */
	static public final int kPurple = 0x00a520f0;
	
	/**
	 * Violet.
	 */
	static public final int kViolet = 0x00f082f0;
	
	/**
	 * Yellow.
	 */
	static public final int kYellow = 0x00ffff00;
	
	/**
	 * Pink.
	 */
	static public final int kPink = 0x00ffc0cb;

	/**
	 * Gray level 0.
	 */
	static public final int kGray0 = 0x00000000;

	/**
	 * Gray level 1.
	 */
	static public final int kGray1 = 0x00111111;

	/**
	 * Gray level 2.
	 */
	static public final int kGray2 = 0x00222222;

	/**
	 * Gray level 3.
	 */
	static public final int kGray3 = 0x00333333;

	/**
	 * Gray level 4.
	 */
	static public final int kGray4 = 0x00444444;

	/**
	 * Gray level 5.
	 */
	static public final int kGray5 = 0x00555555;

	/**
	 * Gray level 6.
	 */
	static public final int kGray6 = 0x00666666;

	/**
	 * Gray level 7.
	 */
	static public final int kGray7 = 0x00777777;

	/**
	 * Gray level 8.
	 */
	static public final int kGray8 = 0x00888888;

	/**
	 * Gray level 9.
	 */
	static public final int kGray9 = 0x00999999;

	/**
	 * Gray level 10.
	 */
	static public final int kGray10 = 0x00aaaaaa;

	/**
	 * Gray level 11.
	 */
	static public final int kGray11 = 0x00bbbbbb;

	/**
	 * Gray level 12.
	 */
	static public final int kGray12 = 0x00cccccc;
	
	/**
	 * Gray level 13.
	 */
	static public final int kGray13 = 0x00dddddd;
	
	/**
	 * Gray level 14.
	 */
	static public final int kGray14 = 0x00eeeeee;
	
	/**
	 * Gray level 15.
	 */
	static public final int kGray15 = 0x00ffffff;

	
	
	/**
	 * Transparency value; 255 means opaque, 0 means invisible. Valid range is 0 to 255.
	 */
	public int a;
	
	/**
	 * Red component. Valid range is 0 to 255.
	 */
	public int r;
	
	/**
	 * Green component. Valid range is 0 to 255.
	 */
	public int g;
	
	/**
	 * Blue component. Valid range is 0 to 255.
	 */
	public int b;


	
	
	/**
	 * Packed color representation.
	 * @return 32-bit packed RGBA color value
	 */
	public int toPacked()
	{
		// Expects every field in 0 to 255. No field is masked here, so a value above 255 would run
		// into the neighbouring byte. With a = 255 the result is a negative int.
		return (a << 24) | (r << 16) | (g << 8) | b;
	}

	/**
	 * Packed color representation.
	 * @return 32-bit packed RGB color value
	 */
	static public int pack(int r, int g, int b)
	{
		// Alpha is always forced to 0xff, and each component keeps only its low 8 bits, so
		// pack(256, 0, 0) gives 0xff000000 rather than red.
		return 0xff000000 | ((r & 0xff) << 16) | ((g & 0xff) << 8) | (b & 0xff);
	}

	/**
	 * Packed color representation.
	 * @return 32-bit packed RGBA color value
	 */
	static public int pack(int r, int g, int b, int a)
	{
		// Each component is masked the same way as in the opaque form, so pack(0x10, 0x20, 0x30,
		// 0x80) gives 0x80102030.
		return ((a & 0xff) << 24) | ((r & 0xff) << 16) | ((g & 0xff) << 8) | (b & 0xff);
	}

	/**
	 * Convert to a string.
	 */
	public String toString()
	{
		// Pads single-digit components so each takes two characters; r = 10 gives "0a". The result
		// has no '#' prefix and no alpha.
		String rs = (r <= 0xf ? "0" : "") + Integer.toHexString(r);
		String gs = (g <= 0xf ? "0" : "") + Integer.toHexString(g);
		String bs = (b <= 0xf ? "0" : "") + Integer.toHexString(b);
		
		return rs + gs + bs;
	}

	/**
	 * Convert a packed color to a string.
	 */
	static public String toString(int packedRGB)
	{
		// The top byte is dropped, so 0xff102030 and 0x00102030 both give "102030".
		int r = (packedRGB >> 16) & 0xff, g = (packedRGB >> 8) & 0xff, b = packedRGB & 0xff;
		String rs = (r <= 0xf ? "0" : "") + Integer.toHexString(r);
		String gs = (g <= 0xf ? "0" : "") + Integer.toHexString(g);
		String bs = (b <= 0xf ? "0" : "") + Integer.toHexString(b);
		
		return rs + gs + bs;
	}

    /**
     * Parse the given color string and assign the RGB value.
     *<p>
     * Color strings can be specified in one of two ways: 
     *<ul>
     * <li> Hex string of the form &quot;#rrggbb&quot; for red=rr, green=gg, blue=bb.</li>
     * <li> Symbolic name of a color. Refer to the SYMBOLIC_COLORS table.</li>
     *</ul>
     * @param colorString color string to convert
     * @returns converted RGB color value 
     */
    public static int fromString(String colorString)
    {
        int result;
        
        // Only the first character chooses the parser. An empty string throws
        // StringIndexOutOfBoundsException here.
        if( colorString.charAt(0) == '#' )
        {
            result = parseHexColor(colorString);
        }
        else
        {
            // Anything without a leading '#' is looked up as a name, ignoring case.
            result = getSymbolicColor(colorString);
        }
        
        return result;
    }

	/**
	 * Assign an RGB value to this color.
	 */
	public void assign(int red, int green, int blue)
	{
		a = 255;
		r = red & 0xff;
		g = green & 0xff;
		b = blue & 0xff;
	}
	
	/**
	 * Initialize an RGB value.
	 */
	public void assign(int RGB)
	{
		// The top byte becomes alpha. The kXxx constants carry 0x00 there and so give a fully
		// transparent color, while values from pack(r, g, b) or fromString carry 0xff.
		a = ((RGB >> 24) & 0xff);
		r = ((RGB >> 16) & 0xff);
		g = ((RGB >> 8) & 0xff);
		b = (RGB & 0xff);
	}

	/**
	 * Assign a color value based on a string.
	 */
	public void assign(String value)
	{
		// fromString always sets the alpha byte to 0xff, so a color assigned from text is opaque.
		assign(fromString(value));
	}

	private static final int parseHexColor(String hexColorString)
	{
		// Requires exactly '#' plus six characters, so short forms such as "#fff" and forms with
		// an alpha byte are rejected.
		if( hexColorString.charAt(0) != '#' ||
			hexColorString.length() != 7 )
		{
			throw new RuntimeException("Invalid color \"" + hexColorString + 
									   '"');
		}
		// Non-hex characters make parseInt throw NumberFormatException. Six hex digits reach at
		// most 0xffffff, which fits in an int.
		int rgbValue = Integer.parseInt( hexColorString.substring(1), 16 );

		// Sets opaque alpha, so "#102030" gives 0xff102030.
		return rgbValue | 0xff000000;
	}

    private static final int getSymbolicColor( String colorName )
    {
        // Each entry of SYMBOLIC_COLORS has the form "name:rrggbb;", and the loop walks the
        // entries in order.
        int start=0;
        int numChars = colorName.length();
        int symbolicColorBufEnd = SYMBOLIC_COLORS.length();

        while( start < symbolicColorBufEnd )
        {
            int colonIdx = SYMBOLIC_COLORS.indexOf( (int)':', start );
            // The length check stops a name from matching the start of a longer one, so "gray1"
            // does not match "gray10". The comparison ignores case.
            if( (colonIdx-start) == numChars &&
                SYMBOLIC_COLORS.regionMatches( true, start, colorName, 0, numChars ) )
            {
				// found a match; parse color values
                int rgbValue = 255;
                for( int i=1; i < 7; ++i )
                {
                    char hexDigit = SYMBOLIC_COLORS.charAt( colonIdx+i );
                    // '0' to '9' have bit 0x40 clear and their low nibble is the value. 'a' to 'f'
                    // have it set and a low nibble of 1 to 6, so 'c' (0x63) gives 3 + 9 = 12. The
                    // table must hold only hex digits.
                    rgbValue = (rgbValue<<4) | ( (hexDigit&0xf) +
                                                 ( ((hexDigit&0x40)==0) ? 0 : 9 ) );
                }
                return rgbValue;
            }
            // Skips the colon, six digits and ';' to reach the next name. This stride depends on
            // every entry having exactly six digits.
            start = colonIdx+8;
        }
        // Reached when no name matches, including for an empty name.
        throw new RuntimeException("Invalid color \"" + colorName + '"');
    }

    public static boolean colorsEqual(int c1, int c2)
    {
        // mask out opacity
        boolean result = false;
        // Forcing the alpha byte to 0xff in both values compares RGB only, so kRed (0x00ff0000)
        // equals 0xffff0000.
        if ((c1 | 0xff000000) == (c2 | 0xff000000)) 
            result = true;
        return result;
    }
    

	/**
	 * Construct a copy of another color.
	 */
	public Color(Color color)
	{
		a = color.a;
		r = color.r;
		g = color.g;
		b = color.b;
	}

	/**
	 * Construct an opaque black color (0,0,0,255).
	 */
	public Color()
	{
		// r, g and b keep Java's default of 0.
		a = 255;
	}

	/**
	 * Construct a color based on packed color. Note that the input color should be 
	 *  in the specified form: (a << 24) | (r << 16) | (g << 8) | b.
	 */
	public Color(int color)
	{
		// As in assign(int), a value with no alpha byte, such as kBlue, gives a = 0.
		a = ((color >> 24) & 0xff);
		r = ((color >> 16) & 0xff);
		g = ((color >> 8) & 0xff);
		b = (color & 0xff);
    }

	/**
	 * Construct an opaque color.
	 * @param red red component
	 * @param green green component
	 * @param blue blue component
	 */
	public Color(int red, int green, int blue)
	{
		a = 255;
		r = red & 0xff;
		g = green & 0xff;
		b = blue & 0xff;
	}

	/**
	 * Construct a color.
	 * @param red red component
	 * @param green green component
	 * @param blue blue component
	 * @param alpha alpha (transparency) component
	 */
	public Color(int red, int green, int blue, int alpha)
	{
		a = alpha & 0xff;
		r = red & 0xff;
		g = green & 0xff;
		b = blue & 0xff;
	}

	/**
	 * Construct a color from a color string (hex or symbolic name).
	 */
	public Color(String colorName)
	{
		// Throws RuntimeException for an unknown name or a wrong-length hex string, and
		// NumberFormatException for non-hex digits.
		assign(colorName);
    }
}
