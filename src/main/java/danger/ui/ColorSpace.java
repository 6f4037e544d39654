package danger.ui;

/**
 *	A color space represents the pixel format
 *  of data in an image buffer.
 * 	<P>
 *
 *	@ingroup danger.ui
 */	

public class ColorSpace
{
	
	/**
	 * Unspecified (no) color space. Results are generally undefined.
	 */
	public static final int kNone = 0;
	
	/**
	 * Base grayscale color space; invalid as a standalone color space.
	 */
	public static final int kBaseGray = 256;
	
	/**
	 * Grayscale color space mask; obtains color space family.
	 */
	public static final int kMaskGray = 0xff00;
	
	/**
	 * 1-bit per pixel grayscale.
	 */
	public static final int kGray1 = (kBaseGray + 1);
	
	/**
	 * 2-bit per pixel grayscale.
	 */
	public static final int kGray2 = (kBaseGray + 2);
	
	/**
	 * 4-bit per pixel grayscale.
	 */
	public static final int kGray4 = (kBaseGray + 3);
	
	/**
	 * 8-bit per pixel grayscale.
	 */
	public static final int kGray8 = (kBaseGray + 4);
	
	/**
	 * Mono is identical to kGray1 and provided for convenience only.
	 */
	public static final int kMono = kGray1;
	
	
	/**
	 * Base indexed color space.
	 */
	public static final int kBaseIndexed = 512;
	
	/**
	 * Indexed color space mask; obtains color space family.
	 */
	public static final int kMaskIndexed = 0xff00;
	
	/**
	 * 1-bit per pixel indexed colors.
	 */
	public static final int kIndexed1 = kBaseIndexed + 5;
	
	/**
	 * 2-bit per pixel indexed colors.
	 */
	public static final int kIndexed2 = kBaseIndexed + 6;
	
	/**
	 * 4-bit per pixel indexed colors.
	 */
	public static final int kIndexed4 = kBaseIndexed + 7;
	
	/**
	 * 8-bit per pixel indexed colors.
	 */
	public static final int kIndexed8 = kBaseIndexed + 8;

	
	/**
	 * Difference between order number and color space family.
	 */
	private static final int kFamilyCutoff = 8;

	/**
	 * Mask to obtain color space family for RGB and YCbCr color spaces.
	 */
	private static final int kFamilyMask = 0xff;


	/**
	 * Base RGB16 color space. Note that the three least
	 * significant bits of this value do not represent component order (RRGGBBPP),
	 * whereas the three least significant bits of any specific RGB16 color space
	 * value do.
	 */
	public static final int kBaseRGB16 = kFamilyCutoff + 1;

	/**
	 * RGB16 color space mask; obtains family.
	 */
	public static final int kMaskRGB16 = 0xff;

	/**
	 * RGB16 color space in RGBPP order.
	 */
	public static final int kRGB16_RGB = kBaseRGB16;

	/**
	 * RGB16 color space in BGRPP order.
	 */
	public static final int kRGB16_BGR = kBaseRGB16 + (1 << kFamilyCutoff);

	/**
	 * Default RGB16 color space.
	 */
	public static final int kRGB16 = kRGB16_RGB;

	
	/**
	 * Base YCbCr420 color space. Note that the three least
	 * significant bits of this value do not represent component order,
	 * whereas the three least significant bits of any specific YCbCr420 color
	 * space value do.
	 */
	public static final int kBaseYCbCr420 = kFamilyCutoff + 2;

	/**
	 * YCbCr420 color space mask; obtains family.
	 */
	public static final int kMaskYCbCr420 = 0xff;

	/**
	 * YCbCr420 color space in UYV order.
	 */
	public static final int kYCbCr420_UYVYYY = kBaseYCbCr420;

	/**
	 * Default YCbCr420 color space.
	 */
	public static final int kYCbCr420 = kYCbCr420_UYVYYY;

	
    /**
     * Base YCbCr422 color space. Note that the three least
     * significant bits of this value do not represent component order,
     * whereas the three least significant bits of any specific YCbCr422 color
     * space value do.
     */
    public static final int kBaseYCbCr422 = kFamilyCutoff + 3;

    /**
     * YCbCr422 color space mask; obtains family.
     */
    public static final int kMaskYCbCr422 = 0xff;

    /**
     * YCbCr422 color space in UYVY order.
     */
    public static final int kYCbCr422_UYVY = kBaseYCbCr422;

    /**
     * YCbCr422 color space in YYVU order.
     */
    public static final int kYCbCr422_YYVU = kBaseYCbCr422 + (1<<8);

    /**
     * YCbCr422 color space in YYUV order.
     */
    public static final int kYCbCr422_YYUV = kBaseYCbCr422 + (2<<8);

    /**
     * YCbCr422 color space in VYUY order.
     */
    public static final int kYCbCr422_VYUY = kBaseYCbCr422 + (3<<8);

    /**
     * YCbCr422 color space in YUYV order.
     */
    public static final int kYCbCr422_YUYV = kBaseYCbCr422 + (4<<8);

    /**
     * Default YCbCr422 color space.
     */
    public static final int kYCbCr422 = kYCbCr422_UYVY;

    
	/**
	 * Highest base color space family value.
	 */
	private static final int kMax = kBaseYCbCr422;


	/**
	 * Accepts only the listed values. kNone, kBaseGray and kBaseIndexed are rejected. kBaseRGB16,
	 * kBaseYCbCr420 and kBaseYCbCr422 are equal to their default spaces, so they pass. A new color
	 * space must be added both here and in getName.
	 */
	public static boolean isValid(int cs)
	{
		boolean rv;
		switch (cs)
		{
			case kGray1:
			case kGray2:
			case kGray4:
			case kGray8:
			case kIndexed1:
			case kIndexed2:
			case kIndexed4:
			case kIndexed8:
			case kRGB16_RGB:
			case kRGB16_BGR:
			case kYCbCr420_UYVYYY:
			case kYCbCr422_UYVY:
			case kYCbCr422_YYVU:
            case kYCbCr422_YYUV:
            case kYCbCr422_VYUY:
            case kYCbCr422_YUYV:
				rv = true;
				break;
			default:
				rv = false;
				break;
		}

		return rv;
	}


    /**
     * Human-readable string for the color space.
     */
	public static String getName(int cs)
    {
		String s;
		switch (cs)
		{
			case kGray1:
                s = "Gray1";
			    break;
			case kGray2:
                s = "Gray2";
                break;
			case kGray4:
                s = "Gray4";
                break;
			case kGray8:
                s = "Gray8";
                break;
			case kIndexed1:
                s = "Indexed1";
                break;
			case kIndexed2:
                s = "Indexed2";
                break;
			case kIndexed4:
                s = "Indexed4";
                break;
			case kIndexed8:
                s = "Indexed8";
                break;
			case kRGB16_RGB:
                s = "RGB16";
                break;
			case kRGB16_BGR:
                s = "RGB16_BGR";
                break;
			case kYCbCr420_UYVYYY:
                s = "YCbCr420";
                break;
			case kYCbCr422_UYVY:
                s = "YCbCr422";
                break;
			case kYCbCr422_YYVU:
                s = "YCbCr422_YYVU";
                break;
            case kYCbCr422_YYUV:
                s = "YCbCr422_YYUV";
                break;
            case kYCbCr422_VYUY:
                s = "YCbCr422_VYUY";
                break;
            case kYCbCr422_YUYV:
                s = "YCbCr422_YUYV";
                break;
			// Any value not listed above, kNone included, is named "invalid".
			default:
				s = "invalid";
				break;
		}
		return s;
	}

	
	/** Family of color spaces */
	
    
	/**
	 * Returns true if the color space uses grayscale pixels.
	 */
	public static boolean isGray( int cs )
    {
    	boolean result = false;
    	
    	// Bits 8 to 15 are compared, and the low byte must not exceed the family cutoff; kGray4 = 259 gives 259 & 0xff00 = 256.
    	if ((cs & kMaskGray) == kBaseGray && (cs & kFamilyMask) <= kFamilyCutoff)
    		result = true;
    	
    	return result;
    }

    /**
     * Returns true if the color space uses indexed pixels.
     */
    public static boolean isIndexed(int cs)
    {
    	boolean result = false;
    	
    	// The same test against 512; kIndexed8 = 520 gives 520 & 0xff00 = 512.
    	if ((cs & kMaskIndexed) == kBaseIndexed && (cs & kFamilyMask) <= kFamilyCutoff)
    		result = true;
    	
    	return result;
    }

    /**
     * Returns true if the color space is RGB16.
     */
    public static boolean isRGB16( int cs )
    {
    	boolean result = false;
    	
    	// Only the low byte is compared, so component order in bits 8 and up is ignored;
    	// kRGB16_BGR = 9 + 256 = 265 gives 9. Gray and indexed low bytes run from 1 to 8 and never
    	// equal 9.
    	if ((cs & kMaskRGB16) == kBaseRGB16)
    		result = true;
    	
    	return result;
    }

   /**
    * Returns true if the color space is YCbCr420.
    */
    public static boolean isYCbCr420( int cs )
    {
    	boolean result = false;
    	
    	// The low byte must be 10. The only YCbCr420 order has no bits set above it.
    	if ((cs & kMaskYCbCr420) == kBaseYCbCr420)
    		result = true;
    	
    	return result;
    }

    /**
     * Returns true if the color space is YCbCr422.
     */
     public static boolean isYCbCr422( int cs )
     {
        boolean result = false;

        // kYCbCr422_VYUY = 11 + (3 << 8) = 779 gives 779 & 0xff = 11.
        if ((cs & kMaskYCbCr422) == kBaseYCbCr422)
            result = true;

        return result;
     }
    
    /**
     * Returns true if the color space has color.
     */
    public static boolean isColor( int cs )
    {
    	boolean rv = false;

    	// Of the valid spaces, only the grayscale ones return false.
    	if (isIndexed(cs) || isRGB16(cs) || isYCbCr420(cs) || isYCbCr422(cs))
    		rv = true;

    	return rv;
    }

    /**
     * Returns the family type.
     */
    public static int getFamily( int cs )
    {
        int rv;

        // A low byte of 8 or less marks a gray or indexed code (low bytes 1 to 8), and such a
        // value is its own family. kNone returns 0.
        if ((cs & kFamilyMask) <= kFamilyCutoff) {
        	rv = cs;
        }
        else {
        	// Above the cutoff, the low byte is the family and the higher bits hold only component
        	// order; kYCbCr422_YUYV = 11 + 1024 = 1035 gives 11.
        	rv = cs & kFamilyMask;
        }

        return rv;
    }
}
