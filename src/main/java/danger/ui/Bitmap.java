package danger.ui;

import danger.system.Hardware;

/**
 * A rectangle of pixels in one of the color spaces of ColorSpace.
 * <p>
 * <b>Pixel packing.</b> mPixels holds the rows top to bottom, each row mStride bytes long, multi-byte
 * values big-endian:
 * <ul>
 * <li>Gray1/2/4/8 and Indexed1/2/4/8: 1, 2, 4 or 8 bits per pixel, the leftmost pixel in the highest
 * bits of a byte; each row starts on a byte. A gray level runs from 0 (black) to its maximum (white).
 * An indexed bitmap keeps its palette in the same array at mPaletteOffset, just after the rows: one
 * R, G, B byte triple for each of the 2, 4, 16 or 256 indices. A new indexed bitmap gets a gray ramp
 * (1, 2 and 4 bits) or a 3-3-2 color cube (8 bits).</li>
 * <li>RGB16_RGB: 2 bytes per pixel, 5-6-5 bits, red in the top bits. RGB16_BGR: the same with blue in
 * the top bits.</li>
 * <li>YCbCr422 (all five orders): 4 bytes for each pair of pixels, two Y and one shared Cb (U) and Cr
 * (V), in the byte order the name gives (UYVY: U, Y0, V, Y1). An odd width ends in a half-used
 * pair.</li>
 * <li>YCbCr420 (UYVYYY): 6 bytes for each 2x2 block: U, Y of the top left, V, Y of the top right,
 * Y of the bottom left, Y of the bottom right. mStride is the length of a row of blocks, so one
 * stride covers two pixel rows.</li>
 * </ul>
 * Y, Cb and Cr are full-range values (Y 0 to 255, chroma centred on 128).
 * <p>
 * <b>Transparency</b> is a color key: mTransparentColor is an 0xRRGGBB color or -1 for none. A pixel
 * is transparent when its stored value equals the key's stored value in this color space (for
 * indexed bitmaps: the palette index nearest to the key).
 * <p>
 * mCache is the renderer's copy of the pixels (the desktop renderer keeps an image there). Every
 * method here that changes the pixels drops it; a renderer that writes pixels through setARGB keeps
 * its cache up to date itself.
 */
public class Bitmap
{
	int mWidth;
	int mHeight;
	/** Bytes per row (per row of 2x2 blocks for YCbCr420). */
	int mStride;
	int mColorSpace;
	/** 0xRRGGBB color key, or -1 for none. */
	int mTransparentColor = -1;
	byte[] mPixels;
	/** Start of the palette in mPixels, for indexed color spaces. */
	int mPaletteOffset;
	/** Renderer cache, shared by an ImmutableBitmap and its source. */
	Object mCache;

	/**
	 * For subclasses that fill the fields themselves.
	 */
	Bitmap()
	{
	}

	/**
	 * Creates a blank (black) mutable bitmap in the screen's color space.
	 */
	public Bitmap(int width, int height)
	{
		this(null, width, height, screenColorSpace(), -1);
	}

	/**
	 * Creates a copy of src scaled to width x height, in src's color space and with its transparent
	 * color (and palette).
	 */
	public Bitmap(Bitmap src, int width, int height)
	{
		this(null, width, height, src.mColorSpace, src.mTransparentColor);
		if (indexed(mColorSpace))
		{
			System.arraycopy(src.mPixels, src.mPaletteOffset, mPixels, mPaletteOffset, paletteLength(mColorSpace));
		}
		scaleFrom(src, 0, 0, src.mWidth, src.mHeight, 0, 0, mWidth, mHeight, -1);
	}

	/**
	 * Creates a bitmap over the given pixels, packed as the class comment describes. A null array
	 * allocates a blank one (with the default palette for indexed spaces).
	 *
	 * @param pixels the pixels (not copied), or null
	 * @param colorSpace one of the ColorSpace values
	 * @param transparentColor 0xRRGGBB color key, or -1 for none
	 */
	public Bitmap(byte[] pixels, int width, int height, int colorSpace, int transparentColor)
	{
		if (!ColorSpace.isValid(colorSpace))
		{
			throw new IllegalArgumentException("invalid color space " + colorSpace);
		}
		mWidth = width;
		mHeight = height;
		mColorSpace = colorSpace;
		mTransparentColor = transparentColor;
		mStride = strideFor(colorSpace, width);
		mPaletteOffset = mStride * rowsFor(colorSpace, height);
		mPixels = pixels;
		if (pixels == null)
		{
			mPixels = new byte[mPaletteOffset + paletteLength(colorSpace)];
			if (indexed(colorSpace))
			{
				fillDefaultPalette(mPixels, mPaletteOffset, bitsPerIndex(colorSpace));
			}
			else if (ColorSpace.isYCbCr422(colorSpace) || ColorSpace.isYCbCr420(colorSpace))
			{
				// black: Y 0, chroma at the centre
				encodeRect(mPixels, 0, 0, width, height, new int[width * height], 0, width);
			}
		}
	}

	public int getWidth()
	{
		return mWidth;
	}

	public int getHeight()
	{
		return mHeight;
	}

	public int getColorSpace()
	{
		return mColorSpace;
	}

	/**
	 * Returns true if the bitmap can be drawn inverted (a selected icon): gray bitmaps only, since
	 * inverting a color picture does not give a highlight.
	 */
	public boolean canDrawInverted()
	{
		return gray(mColorSpace);
	}

	/**
	 * Returns a new mutable copy of b in the screen's color space, with b's transparent color, or
	 * null for null.
	 */
	public static Bitmap convertToScreenColorSpace(Bitmap b)
	{
		if (b == null)
		{
			return null;
		}
		Bitmap rv = new Bitmap(null, b.mWidth, b.mHeight, screenColorSpace(), b.mTransparentColor);
		rv.scaleFrom(b, 0, 0, b.mWidth, b.mHeight, 0, 0, b.mWidth, b.mHeight, -1);
		return rv;
	}

	/**
	 * Returns a new mutable copy of b in the screen's color space with its transparent pixels
	 * replaced by color (0xRRGGBB, alpha ignored); the copy has no transparent color. Null gives
	 * null.
	 */
	public static Bitmap convertToScreenColorSpace(Bitmap b, int color)
	{
		if (b == null)
		{
			return null;
		}
		Bitmap rv = new Bitmap(null, b.mWidth, b.mHeight, screenColorSpace(), -1);
		rv.scaleFrom(b, 0, 0, b.mWidth, b.mHeight, 0, 0, b.mWidth, b.mHeight, color & 0xffffff);
		return rv;
	}

	/**
	 * Copies the srcRect part of this bitmap into the dstRect part of dst, scaling when the sizes
	 * differ and converting to dst's color space. A null rect means the whole bitmap. Transparent
	 * pixels become dst's transparent color, or keep their color if dst has none.
	 */
	public void copyBitsTo(Bitmap dst, Rect srcRect, Rect dstRect)
	{
		if (dst.isImmutable())
		{
			throw new UIException("Bitmap is immutable.");
		}
		Rect s = (srcRect != null) ? srcRect : new Rect(mWidth, mHeight);
		Rect d = (dstRect != null) ? dstRect : new Rect(dst.mWidth, dst.mHeight);
		dst.scaleFrom(this, s.left, s.top, s.right, s.bottom, d.left, d.top, d.right, d.bottom, -1);
		dst.setCache(null);
	}

	/**
	 * Fills this bitmap with src turned clockwise by angle degrees (any multiple of 90, negative
	 * allowed), converting to this bitmap's color space.
	 *
	 * @return false, leaving the pixels alone, if the angle is not a right angle or src turned does
	 *         not have this bitmap's size
	 */
	public boolean copyRotated(Bitmap src, int angle)
	{
		int a = ((angle % 360) + 360) % 360;
		if ((a % 90) != 0)
		{
			return false;
		}
		boolean quarter = (a == 90 || a == 270);
		int sw = src.mWidth, sh = src.mHeight;
		if ((quarter ? sh : sw) != mWidth || (quarter ? sw : sh) != mHeight)
		{
			return false;
		}
		int[] in = new int[sw * sh];
		src.getARGB(0, 0, sw, sh, in, 0, sw);
		int[] out = new int[mWidth * mHeight];
		for (int y = 0; y < sh; y++)
		{
			for (int x = 0; x < sw; x++)
			{
				int dx, dy;
				switch (a)
				{
					case 90:
						dx = sh - 1 - y;
						dy = x;
						break;
					case 180:
						dx = sw - 1 - x;
						dy = sh - 1 - y;
						break;
					case 270:
						dx = y;
						dy = sw - 1 - x;
						break;
					default:
						dx = x;
						dy = y;
						break;
				}
				out[dy * mWidth + dx] = in[y * sw + x];
			}
		}
		setARGB(0, 0, mWidth, mHeight, out, 0, mWidth);
		setCache(null);
		return true;
	}

	/**
	 * Fills this whole bitmap with src scaled to its size, converting to this bitmap's color space.
	 * Shrinking averages the covered pixels; enlarging repeats them.
	 */
	public void copyScaled(Bitmap src)
	{
		scaleFrom(src, 0, 0, src.mWidth, src.mHeight, 0, 0, mWidth, mHeight, -1);
		setCache(null);
	}

	/**
	 * Returns a new mutable bitmap holding this one scaled to width x height.
	 */
	public Bitmap scaleTo(int width, int height)
	{
		return new Bitmap(this, width, height);
	}

	/**
	 * Returns a pen that draws into the whole bitmap.
	 */
	public Pen createPen()
	{
		return createPen(mWidth, mHeight);
	}

	/**
	 * Returns a pen that draws into the bitmap, origin at its top left.
	 */
	public Pen createPen(int width, int height)
	{
		return Screen.sRoot.createBitmapPen(this, 0, 0);
	}

	/**
	 * Every pixel of color (0xRRGGBB, as stored in this color space) gets replaceColor.
	 */
	public void replaceColor(int color, int replaceColor)
	{
		int n = mWidth * mHeight;
		int[] argb = new int[n];
		getARGB(0, 0, mWidth, mHeight, argb, 0, mWidth);
		int match = storedColor(color);
		boolean changed = false;
		for (int i = 0; i < n; i++)
		{
			if ((argb[i] & 0xffffff) == match)
			{
				argb[i] = 0xff000000 | replaceColor;
				changed = true;
			}
		}
		if (changed)
		{
			setARGB(0, 0, mWidth, mHeight, argb, 0, mWidth);
			setCache(null);
		}
	}

	/**
	 * Indexed color spaces: every palette entry of color (0xRRGGBB) gets replaceColor. Bitmaps
	 * without a palette are left alone.
	 */
	public void replacePaletteColor(int color, int replaceColor)
	{
		if (!indexed(mColorSpace))
		{
			return;
		}
		int entries = 1 << bitsPerIndex(mColorSpace);
		for (int i = 0; i < entries; i++)
		{
			int o = mPaletteOffset + i * 3;
			int c = ((mPixels[o] & 0xff) << 16) | ((mPixels[o + 1] & 0xff) << 8) | (mPixels[o + 2] & 0xff);
			if (c == (color & 0xffffff))
			{
				mPixels[o] = (byte) (replaceColor >> 16);
				mPixels[o + 1] = (byte) (replaceColor >> 8);
				mPixels[o + 2] = (byte) replaceColor;
			}
		}
		setCache(null);
	}

	/**
	 * Sets the color key (0xRRGGBB), or -1 for none.
	 */
	public void setTransparentColor(int color)
	{
		mTransparentColor = (color == -1) ? -1 : (color & 0xffffff);
		setCache(null);
	}

	/**
	 * Returns the pixel array itself, packed as the class comment describes.
	 */
	public byte[] getPixels()
	{
		// the caller may write into it
		setCache(null);
		return mPixels;
	}

	boolean isImmutable()
	{
		return false;
	}

	Object getCache()
	{
		return mCache;
	}

	void setCache(Object obj)
	{
		mCache = obj;
	}

	/////////////////////////////////////
	// pixel access for the renderer and codecs

	/**
	 * Reads a w x h block at (x,y) as 0xAARRGGBB values into out (row i at off + i * scan). Alpha is
	 * 0 for transparent pixels (the color part still holds their color) and 0xff otherwise.
	 */
	void getARGB(int x, int y, int w, int h, int[] out, int off, int scan)
	{
		int key = (mTransparentColor == -1) ? Integer.MIN_VALUE : storedValue(mTransparentColor);
		for (int j = 0; j < h; j++)
		{
			for (int i = 0; i < w; i++)
			{
				int raw = rawAt(x + i, y + j);
				int rgb = rawToRGB(raw);
				out[off + j * scan + i] = (raw == key) ? rgb : (0xff000000 | rgb);
			}
		}
	}

	/**
	 * Writes a w x h block of 0xAARRGGBB values at (x,y). A value with alpha below 0x80 is written
	 * as the transparent color; without one its color is written. The cache is left alone.
	 */
	void setARGB(int x, int y, int w, int h, int[] in, int off, int scan)
	{
		if (mTransparentColor != -1)
		{
			int[] copy = new int[w * h];
			for (int j = 0; j < h; j++)
			{
				for (int i = 0; i < w; i++)
				{
					int c = in[off + j * scan + i];
					copy[j * w + i] = ((c >>> 24) < 0x80) ? mTransparentColor : c;
				}
			}
			in = copy;
			off = 0;
			scan = w;
		}
		encodeRect(mPixels, x, y, w, h, in, off, scan);
	}

	/////////////////////////////////////
	// scaling

	/**
	 * Scales src's rect (sl,st)-(sr,sb) into this bitmap's rect (dl,dt)-(dr,db). With flatten >= 0
	 * transparent source pixels take that color; otherwise they stay transparent.
	 */
	private void scaleFrom(Bitmap src, int sl, int st, int sr, int sb, int dl, int dt, int dr, int db, int flatten)
	{
		int sw = sr - sl, sh = sb - st, dw = dr - dl, dh = db - dt;
		if (sw <= 0 || sh <= 0 || dw <= 0 || dh <= 0)
		{
			return;
		}
		int[] in = new int[sw * sh];
		src.getARGB(sl, st, sw, sh, in, 0, sw);
		if (flatten >= 0)
		{
			for (int i = 0; i < in.length; i++)
			{
				if ((in[i] >>> 24) < 0x80)
				{
					in[i] = 0xff000000 | flatten;
				}
			}
		}
		int[] out = new int[dw * dh];
		for (int y = 0; y < dh; y++)
		{
			// source rows [y0, y1) cover this destination row
			int y0 = (int) ((long) y * sh / dh);
			int y1 = Math.max(y0 + 1, (int) ((long) (y + 1) * sh / dh));
			for (int x = 0; x < dw; x++)
			{
				int x0 = (int) ((long) x * sw / dw);
				int x1 = Math.max(x0 + 1, (int) ((long) (x + 1) * sw / dw));
				out[y * dw + x] = average(in, sw, x0, y0, x1, y1);
			}
		}
		setARGB(dl, dt, dw, dh, out, 0, dw);
	}

	/**
	 * Averages the opaque pixels of the block; the block is transparent when most of it is.
	 */
	private static int average(int[] in, int scan, int x0, int y0, int x1, int y1)
	{
		if (x1 - x0 == 1 && y1 - y0 == 1)
		{
			return in[y0 * scan + x0];
		}
		int r = 0, g = 0, b = 0, opaque = 0, total = 0, clear = 0;
		for (int y = y0; y < y1; y++)
		{
			for (int x = x0; x < x1; x++)
			{
				int c = in[y * scan + x];
				total++;
				if ((c >>> 24) < 0x80)
				{
					clear = c;
					continue;
				}
				r += (c >> 16) & 0xff;
				g += (c >> 8) & 0xff;
				b += c & 0xff;
				opaque++;
			}
		}
		if (opaque * 2 < total)
		{
			return clear & 0xffffff;
		}
		return 0xff000000 | ((r / opaque) << 16) | ((g / opaque) << 8) | (b / opaque);
	}

	/////////////////////////////////////
	// color space helpers

	private static int screenColorSpace()
	{
		int cs = Screen.getColorSpace();
		if (cs == ColorSpace.kNone)
		{
			// before installScreen
			cs = Hardware.getScreenColorSpace();
		}
		return cs;
	}

	/**
	 * Gray family; a gray space is its own family (low byte 1 to 4).
	 */
	private static boolean gray(int cs)
	{
		return ColorSpace.getFamily(cs) == cs && ColorSpace.isGray(cs);
	}

	/**
	 * Indexed family; an indexed space is its own family (low byte 5 to 8).
	 */
	private static boolean indexed(int cs)
	{
		return ColorSpace.getFamily(cs) == cs && ColorSpace.isIndexed(cs);
	}

	/** Bits per pixel of the gray and indexed spaces (1, 2, 4 or 8). */
	private static int bitsPerIndex(int cs)
	{
		return 1 << ((cs & 0xff) - 5 + (gray(cs) ? 4 : 0));
	}

	private static int strideFor(int cs, int w)
	{
		if (gray(cs) || indexed(cs))
		{
			return (w * bitsPerIndex(cs) + 7) / 8;
		}
		if (ColorSpace.isRGB16(cs))
		{
			return w * 2;
		}
		if (ColorSpace.isYCbCr422(cs))
		{
			return ((w + 1) / 2) * 4;
		}
		return ((w + 1) / 2) * 6;
	}

	private static int rowsFor(int cs, int h)
	{
		return ColorSpace.isYCbCr420(cs) ? (h + 1) / 2 : h;
	}

	private static int paletteLength(int cs)
	{
		return indexed(cs) ? (1 << bitsPerIndex(cs)) * 3 : 0;
	}

	private static void fillDefaultPalette(byte[] p, int off, int bits)
	{
		int entries = 1 << bits;
		for (int i = 0; i < entries; i++)
		{
			int r, g, b;
			if (bits == 8)
			{
				r = ((i >> 5) & 7) * 255 / 7;
				g = ((i >> 2) & 7) * 255 / 7;
				b = (i & 3) * 255 / 3;
			}
			else
			{
				r = g = b = i * 255 / (entries - 1);
			}
			p[off + i * 3] = (byte) r;
			p[off + i * 3 + 1] = (byte) g;
			p[off + i * 3 + 2] = (byte) b;
		}
	}

	/**
	 * Byte positions of Y0, Y1, U, V within a 4-byte YCbCr422 group.
	 */
	private static int[] order422(int cs)
	{
		switch (cs)
		{
			case ColorSpace.kYCbCr422_YYVU:
				return new int[] {0, 1, 3, 2};
			case ColorSpace.kYCbCr422_YYUV:
				return new int[] {0, 1, 2, 3};
			case ColorSpace.kYCbCr422_VYUY:
				return new int[] {1, 3, 2, 0};
			case ColorSpace.kYCbCr422_YUYV:
				return new int[] {0, 2, 1, 3};
			default:
				// UYVY
				return new int[] {1, 3, 0, 2};
		}
	}

	/**
	 * The stored value of pixel (x,y): the gray level, the palette index, the 16-bit word, or
	 * Y << 16 | Cb << 8 | Cr.
	 */
	private int rawAt(int x, int y)
	{
		int cs = mColorSpace;
		byte[] p = mPixels;
		if (gray(cs) || indexed(cs))
		{
			int bits = bitsPerIndex(cs);
			int bit = x * bits;
			int shift = 8 - bits - (bit & 7);
			return (p[y * mStride + (bit >> 3)] >> shift) & ((1 << bits) - 1);
		}
		if (ColorSpace.isRGB16(cs))
		{
			int o = y * mStride + x * 2;
			return ((p[o] & 0xff) << 8) | (p[o + 1] & 0xff);
		}
		int yy, u, v;
		if (ColorSpace.isYCbCr422(cs))
		{
			int[] ord = order422(cs);
			int o = y * mStride + (x >> 1) * 4;
			yy = p[o + ord[x & 1]] & 0xff;
			u = p[o + ord[2]] & 0xff;
			v = p[o + ord[3]] & 0xff;
		}
		else
		{
			int o = (y >> 1) * mStride + (x >> 1) * 6;
			yy = p[o + Y420[(y & 1) * 2 + (x & 1)]] & 0xff;
			u = p[o] & 0xff;
			v = p[o + 2] & 0xff;
		}
		return (yy << 16) | (u << 8) | v;
	}

	/** Positions of the four Y values in a YCbCr420 block: top left, top right, bottom left, bottom right. */
	private static final int[] Y420 = {1, 3, 4, 5};

	private int rawToRGB(int raw)
	{
		int cs = mColorSpace;
		if (gray(cs))
		{
			int max = (1 << bitsPerIndex(cs)) - 1;
			return (raw * 255 / max) * 0x010101;
		}
		if (indexed(cs))
		{
			int o = mPaletteOffset + raw * 3;
			return ((mPixels[o] & 0xff) << 16) | ((mPixels[o + 1] & 0xff) << 8) | (mPixels[o + 2] & 0xff);
		}
		if (ColorSpace.isRGB16(cs))
		{
			int hi = raw >> 11, g = (raw >> 5) & 63, lo = raw & 31;
			int r = (cs == ColorSpace.kRGB16_BGR) ? lo : hi;
			int b = (cs == ColorSpace.kRGB16_BGR) ? hi : lo;
			return (((r << 3) | (r >> 2)) << 16) | (((g << 2) | (g >> 4)) << 8) | ((b << 3) | (b >> 2));
		}
		return yccToRGB(raw >> 16, (raw >> 8) & 0xff, raw & 0xff);
	}

	/**
	 * The stored value of an 0xRRGGBB color in this color space (for YCbCr the single-pixel value).
	 */
	private int storedValue(int rgb)
	{
		int cs = mColorSpace;
		int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
		if (gray(cs))
		{
			int max = (1 << bitsPerIndex(cs)) - 1;
			return (luma(r, g, b) * max + 127) / 255;
		}
		if (indexed(cs))
		{
			return nearestIndex(mPixels, mPaletteOffset, 1 << bitsPerIndex(cs), r, g, b);
		}
		if (ColorSpace.isRGB16(cs))
		{
			int hi = (cs == ColorSpace.kRGB16_BGR) ? b : r;
			int lo = (cs == ColorSpace.kRGB16_BGR) ? r : b;
			return ((hi >> 3) << 11) | ((g >> 2) << 5) | (lo >> 3);
		}
		return (luma(r, g, b) << 16) | (cb(r, g, b) << 8) | cr(r, g, b);
	}

	/**
	 * An 0xRRGGBB color as this color space stores and gives it back.
	 */
	private int storedColor(int rgb)
	{
		return rawToRGB(storedValue(rgb & 0xffffff));
	}

	/**
	 * Encodes a w x h block of colors (alpha ignored) at (x,y) into p, which is packed for this
	 * bitmap's color space, size and stride.
	 */
	private void encodeRect(byte[] p, int x, int y, int w, int h, int[] in, int off, int scan)
	{
		int cs = mColorSpace;
		if (gray(cs) || indexed(cs))
		{
			int bits = bitsPerIndex(cs);
			int mask = (1 << bits) - 1;
			for (int j = 0; j < h; j++)
			{
				for (int i = 0; i < w; i++)
				{
					int c = in[off + j * scan + i];
					int v;
					if (gray(cs))
					{
						v = (luma((c >> 16) & 0xff, (c >> 8) & 0xff, c & 0xff) * mask + 127) / 255;
					}
					else
					{
						v = nearestIndex(p, mPaletteOffset, mask + 1, (c >> 16) & 0xff, (c >> 8) & 0xff, c & 0xff);
					}
					int bit = (x + i) * bits;
					int shift = 8 - bits - (bit & 7);
					int o = (y + j) * mStride + (bit >> 3);
					p[o] = (byte) ((p[o] & ~(mask << shift)) | (v << shift));
				}
			}
			return;
		}
		if (ColorSpace.isRGB16(cs))
		{
			for (int j = 0; j < h; j++)
			{
				for (int i = 0; i < w; i++)
				{
					int v = storedValue(in[off + j * scan + i] & 0xffffff);
					int o = (y + j) * mStride + (x + i) * 2;
					p[o] = (byte) (v >> 8);
					p[o + 1] = (byte) v;
				}
			}
			return;
		}
		// YCbCr: whole pairs (422) or 2x2 blocks (420); pixels of a touched group outside the block
		// keep their current color and share the new chroma.
		boolean is420 = ColorSpace.isYCbCr420(cs);
		int gh = is420 ? 2 : 1;
		int[] ord = is420 ? null : order422(cs);
		int gx0 = x & ~1, gx1 = x + w;
		int gy0 = is420 ? (y & ~1) : y, gy1 = y + h;
		int[] rgb = new int[4];
		int[] ys = new int[4];
		for (int gy = gy0; gy < gy1; gy += gh)
		{
			for (int gx = gx0; gx < gx1; gx += 2)
			{
				int n = 0, su = 0, sv = 0;
				for (int k = 0; k < 2 * gh; k++)
				{
					int px = gx + (k & 1), py = gy + (k >> 1);
					if (px >= mWidth || py >= mHeight)
					{
						ys[k] = -1;
						continue;
					}
					int c;
					if (px >= x && px < x + w && py >= y && py < y + h)
					{
						c = in[off + (py - y) * scan + (px - x)];
					}
					else
					{
						c = rawToRGB(rawAt(px, py));
					}
					int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
					ys[k] = luma(r, g, b);
					su += cb(r, g, b);
					sv += cr(r, g, b);
					n++;
				}
				int u = (su + n / 2) / n, v = (sv + n / 2) / n;
				if (is420)
				{
					int o = (gy >> 1) * mStride + (gx >> 1) * 6;
					p[o] = (byte) u;
					p[o + 2] = (byte) v;
					for (int k = 0; k < 4; k++)
					{
						p[o + Y420[k]] = (byte) Math.max(ys[k], 0);
					}
				}
				else
				{
					int o = gy * mStride + (gx >> 1) * 4;
					p[o + ord[0]] = (byte) Math.max(ys[0], 0);
					p[o + ord[1]] = (byte) Math.max(ys[1], 0);
					p[o + ord[2]] = (byte) u;
					p[o + ord[3]] = (byte) v;
				}
			}
		}
	}

	private static int nearestIndex(byte[] p, int off, int entries, int r, int g, int b)
	{
		int best = 0, bestDist = Integer.MAX_VALUE;
		for (int i = 0; i < entries; i++)
		{
			int o = off + i * 3;
			int dr = (p[o] & 0xff) - r, dg = (p[o + 1] & 0xff) - g, db = (p[o + 2] & 0xff) - b;
			int d = dr * dr + dg * dg + db * db;
			if (d < bestDist)
			{
				bestDist = d;
				best = i;
			}
		}
		return best;
	}

	private static int luma(int r, int g, int b)
	{
		return clamp((int) Math.round(0.299 * r + 0.587 * g + 0.114 * b));
	}

	private static int cb(int r, int g, int b)
	{
		return clamp((int) Math.round(-0.168736 * r - 0.331264 * g + 0.5 * b + 128));
	}

	private static int cr(int r, int g, int b)
	{
		return clamp((int) Math.round(0.5 * r - 0.418688 * g - 0.081312 * b + 128));
	}

	private static int yccToRGB(int y, int u, int v)
	{
		int cbv = u - 128, crv = v - 128;
		int r = clamp((int) Math.round(y + 1.402 * crv));
		int g = clamp((int) Math.round(y - 0.344136 * cbv - 0.714136 * crv));
		int b = clamp((int) Math.round(y + 1.772 * cbv));
		return (r << 16) | (g << 8) | b;
	}

	private static int clamp(int v)
	{
		return (v < 0) ? 0 : ((v > 255) ? 255 : v);
	}
}
