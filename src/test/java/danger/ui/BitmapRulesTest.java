/*
 * Each test builds tiny bitmaps through the bitmap helper, which writes opaque ARGB pixels with
 * setARGB, then checks either the raw packed bytes from getPixels or the colours read back through
 * argb and rgb. assertNear compares decoded colours channel by channel within a tolerance, for
 * colour spaces whose conversion rounds. Screen.sColorSpace is a static shared by every test in
 * the JVM, so it is set before each test and put back after it; the convertToScreenColorSpace
 * tests depend on it.
 */
package danger.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Bitmap pixel rules, without the running system: packing per colour space, scaling, rotation,
 * copies with colour-space conversion, transparency, conversion to the screen colour space and the
 * immutable-bitmap guards.
 */
public class BitmapRulesTest
{
	/**
	 * Plain 0xRRGGBB values with no alpha; the bitmap helper adds the opaque alpha itself.
	 */
	private static final int RED = 0xff0000, GREEN = 0x00ff00, BLUE = 0x0000ff, WHITE = 0xffffff, BLACK = 0;

	/**
	 * The value of the shared static before this test, so that later tests in the same JVM see it
	 * unchanged.
	 */
	private int mSavedColorSpace;

	@Before
	public void setScreenColorSpace()
	{
		// what installScreen would take from the hardware: colour, RGB16 BGR
		mSavedColorSpace = Screen.sColorSpace;
		// Both convertToScreenColorSpace tests expect their result in this colour space.
		Screen.sColorSpace = ColorSpace.kRGB16_BGR;
	}

	@After
	public void restoreScreenColorSpace()
	{
		Screen.sColorSpace = mSavedColorSpace;
	}

	/** A bitmap of the given 0xRRGGBB colours, row by row. */
	private static Bitmap bitmap(int cs, int w, int h, int... rgb)
	{
		Bitmap b = new Bitmap(null, w, h, cs, -1);
		// rgb must hold at least w*h colours in row-major order (index y*w + x), or the loop runs
		// past its end.
		int[] argb = new int[w * h];
		for (int i = 0; i < argb.length; i++)
		{
			// Every pixel starts fully opaque; a pixel only turns transparent later, through
			// setTransparentColor.
			argb[i] = 0xff000000 | rgb[i];
		}
		b.setARGB(0, 0, w, h, argb, 0, w);
		return b;
	}

	private static int[] argb(Bitmap b)
	{
		// The whole bitmap is decoded to ARGB, so tests compare colours whatever the packing.
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getARGB(0, 0, b.getWidth(), b.getHeight(), px, 0, b.getWidth());
		return px;
	}

	private static int rgb(Bitmap b, int x, int y)
	{
		// Alpha is masked off, so the result compares with the 0xRRGGBB constants; for example
		// (1,1) in a 4-wide bitmap is index 5.
		return argb(b)[y * b.getWidth() + x] & 0xffffff;
	}

	private static void assertNear(int expected, int actual, int tolerance)
	{
		// Shifts 0, 8 and 16 check blue, green and red; alpha is never compared. With tolerance 8,
		// 0x808080 against 0x7f8188 passes, since each byte differs by at most 8.
		for (int shift = 0; shift <= 16; shift += 8)
		{
			int e = (expected >> shift) & 0xff, a = (actual >> shift) & 0xff;
			if (Math.abs(e - a) > tolerance)
			{
				fail("expected ~" + Integer.toHexString(expected) + " but was " + Integer.toHexString(actual));
			}
		}
	}

	// ---- packing

	@Test
	public void rgb16OrdersPutRedAtOppositeEnds()
	{
		Bitmap bgr = bitmap(ColorSpace.kRGB16_BGR, 1, 1, RED);
		Bitmap rgb = bitmap(ColorSpace.kRGB16_RGB, 1, 1, RED);
		// One RGB16 pixel is two bytes. Red's five set bits land as 0x1f in the low bits of byte 1
		// for BGR, and as 0xf8 in the high bits of byte 0 for RGB.
		assertEquals(2, bgr.getPixels().length);
		assertEquals(0x00, bgr.getPixels()[0] & 0xff);
		assertEquals(0x1f, bgr.getPixels()[1] & 0xff);
		assertEquals(0xf8, rgb.getPixels()[0] & 0xff);
		assertEquals(0x00, rgb.getPixels()[1] & 0xff);
		assertEquals(RED, rgb(bgr, 0, 0));
		assertEquals(RED, rgb(rgb, 0, 0));
	}

	@Test
	public void gray4PacksTwoPixelsPerByteLeftInHighBits()
	{
		Bitmap b = bitmap(ColorSpace.kGray4, 3, 1, WHITE, BLACK, WHITE);
		byte[] p = b.getPixels();
		// Three 4-bit pixels need two bytes. White, black gives 0xf0, and the lone white in the
		// second byte fills only its high nibble.
		assertEquals(2, p.length);
		assertEquals(0xf0, p[0] & 0xff);
		assertEquals(0xf0, p[1] & 0xff);
		// Masking with 0xf0f0f0 keeps the top nibble of each channel, since Gray4 stores only 16
		// levels.
		assertEquals(0x808080, rgb(bitmap(ColorSpace.kGray4, 1, 1, 0x808080), 0, 0) & 0xf0f0f0);
	}

	@Test
	public void indexedPicksNearestPaletteEntry()
	{
		// Indexed8 starts with a 3-3-2 colour cube: pure red is index 0xe0
		Bitmap b = bitmap(ColorSpace.kIndexed8, 2, 1, RED, 0xf01010);
		// 0xf01010 is not in the palette, yet it maps to the same index as pure red, its nearest
		// entry.
		assertEquals(0xe0, b.getPixels()[0] & 0xff);
		assertEquals(0xe0, b.getPixels()[1] & 0xff);
		assertEquals(RED, rgb(b, 1, 0));
		// After the palette entry changes, pixel 0, which holds that index, reads back as blue.
		b.replacePaletteColor(RED, BLUE);
		assertEquals(BLUE, rgb(b, 0, 0));
	}

	@Test
	public void yCbCr422KeepsColoursOfPairs()
	{
		Bitmap b = bitmap(ColorSpace.kYCbCr422_UYVY, 4, 1, RED, RED, WHITE, WHITE);
		// Four pixels at two bytes each make 8 bytes; bytes 4 to 7 are the U, Y, V, Y of the white
		// pair.
		assertEquals(8, b.getPixels().length);
		// UYVY: white has Y 255 and neutral chroma
		assertEquals(128, b.getPixels()[4] & 0xff);
		assertEquals(255, b.getPixels()[5] & 0xff);
		assertEquals(128, b.getPixels()[6] & 0xff);
		assertEquals(255, b.getPixels()[7] & 0xff);
		// The red pair goes through YCbCr and back, so it may be off by 3 per channel; white comes
		// back exact.
		assertNear(RED, rgb(b, 1, 0), 3);
		assertNear(WHITE, rgb(b, 2, 0), 0);
	}

	// ---- scaling

	@Test
	public void enlargingRepeatsPixels()
	{
		Bitmap src = bitmap(ColorSpace.kRGB16_BGR, 2, 2, RED, GREEN, BLUE, WHITE);
		Bitmap dst = new Bitmap(null, 4, 4, ColorSpace.kRGB16_BGR, -1);
		dst.copyScaled(src);
		// 2x2 to 4x4 turns each source pixel into a 2x2 block: (1,1) lies in red's block, (2,0) in
		// green's, (0,3) in blue's.
		assertEquals(RED, rgb(dst, 1, 1));
		assertEquals(GREEN, rgb(dst, 2, 0));
		assertEquals(BLUE, rgb(dst, 0, 3));
		assertEquals(WHITE, rgb(dst, 3, 3));
	}

	@Test
	public void shrinkingAveragesCoveredPixels()
	{
		// The left 2x2 block of the 4x2 source holds two whites and two blacks, which average to
		// about 0x808080; the right block is all red and stays red.
		Bitmap src = bitmap(ColorSpace.kRGB16_BGR, 4, 2, WHITE, BLACK, RED, RED, BLACK, WHITE, RED, RED);
		Bitmap small = src.scaleTo(2, 1);
		assertNotSame(src, small);
		assertEquals(2, small.getWidth());
		assertEquals(1, small.getHeight());
		assertNear(0x808080, rgb(small, 0, 0), 8);
		assertEquals(RED, rgb(small, 1, 0));
		// the source is unchanged
		assertEquals(WHITE, rgb(src, 0, 0));
	}

	@Test
	public void scaledCopyConstructorKeepsColorSpaceAndTransparency()
	{
		Bitmap src = bitmap(ColorSpace.kRGB16_RGB, 2, 2, GREEN, GREEN, GREEN, GREEN);
		src.setTransparentColor(GREEN);
		// Every source pixel equals the transparent colour, so every pixel of the 16x16 copy must
		// have alpha 0; this shows transparency survives the scaled copy.
		Bitmap icon = new Bitmap(src, 16, 16);
		assertEquals(ColorSpace.kRGB16_RGB, icon.getColorSpace());
		assertEquals(16, icon.getWidth());
		for (int c : argb(icon))
		{
			assertEquals(0, c >>> 24);
		}
	}

	@Test
	public void copyScaledConvertsToOwnColorSpace()
	{
		Bitmap src = bitmap(ColorSpace.kRGB16_BGR, 2, 2, WHITE, WHITE, BLACK, BLACK);
		// Each row of the 2x2 source shrinks to one Gray4 pixel, white on top and black below.
		Bitmap gray = new Bitmap(null, 1, 2, ColorSpace.kGray4, -1);
		gray.copyScaled(src);
		assertEquals(WHITE, rgb(gray, 0, 0));
		assertEquals(BLACK, rgb(gray, 0, 1));
	}

	// ---- rotation

	@Test
	public void rotationTurnsClockwise()
	{
		Bitmap src = bitmap(ColorSpace.kRGB16_BGR, 2, 1, RED, BLUE);
		// A 90-degree turn of a 2x1 source needs a 1x2 destination; turning clockwise puts the
		// left pixel (red) on top.
		Bitmap quarter = new Bitmap(null, 1, 2, ColorSpace.kRGB16_BGR, -1);
		assertTrue(quarter.copyRotated(src, 90));
		assertEquals(RED, rgb(quarter, 0, 0));
		assertEquals(BLUE, rgb(quarter, 0, 1));
		Bitmap half = new Bitmap(null, 2, 1, ColorSpace.kRGB16_BGR, -1);
		assertTrue(half.copyRotated(src, 180));
		assertEquals(BLUE, rgb(half, 0, 0));
		assertEquals(RED, rgb(half, 1, 0));
		// -90 turns the other way, so the right pixel (blue) ends up on top.
		assertTrue(quarter.copyRotated(src, -90));
		assertEquals(BLUE, rgb(quarter, 0, 0));
	}

	@Test
	public void rotationFailsOnOddAngleOrWrongSize()
	{
		Bitmap src = bitmap(ColorSpace.kRGB16_BGR, 2, 1, RED, BLUE);
		Bitmap dst = bitmap(ColorSpace.kRGB16_BGR, 2, 1, GREEN, GREEN);
		// 45 is refused, and so is 90 into a 2x1 destination, whose sides are not swapped; the
		// destination keeps its green.
		assertFalse(dst.copyRotated(src, 45));
		assertFalse(dst.copyRotated(src, 90));
		assertEquals(GREEN, rgb(dst, 0, 0));
	}

	@Test
	public void rotatedCameraFrameStaysInItsColorSpace()
	{
		// A red row over a blue row; 180 degrees swaps them. The tolerance covers rounding through
		// the UYVY space.
		Bitmap frame = bitmap(ColorSpace.kYCbCr422_UYVY, 2, 2, RED, RED, BLUE, BLUE);
		Bitmap turned = new Bitmap(null, 2, 2, frame.getColorSpace(), -1);
		assertTrue(turned.copyRotated(frame, 180));
		assertNear(BLUE, rgb(turned, 0, 0), 6);
		assertNear(RED, rgb(turned, 1, 1), 6);
	}

	// ---- copies between colour spaces

	@Test
	public void copyBitsToConvertsCameraFrame()
	{
		Bitmap frame = bitmap(ColorSpace.kYCbCr420, 4, 2, RED, RED, GREEN, GREEN, RED, RED, GREEN, GREEN);
		// 4x2 in YCbCr420 is 8 luma bytes plus 2 Cb and 2 Cr bytes, one chroma pair for each 2x2
		// block: 12 in all.
		assertEquals(12, frame.getPixels().length);
		Bitmap out = new Bitmap(null, 4, 2, ColorSpace.kYCbCr422_UYVY, -1);
		frame.copyBitsTo(out, null, null);
		assertNear(RED, rgb(out, 0, 1), 6);
		assertNear(GREEN, rgb(out, 3, 0), 6);
	}

	@Test
	public void copyBitsToPlacesRects()
	{
		Bitmap src = bitmap(ColorSpace.kRGB16_BGR, 2, 1, RED, BLUE);
		Bitmap dst = bitmap(ColorSpace.kRGB16_BGR, 3, 1, WHITE, WHITE, WHITE);
		// The source rect covers x 1 to 2, the blue pixel, and it lands at x 2 to 3 of the
		// destination; pixels 0 and 1 stay white.
		src.copyBitsTo(dst, new Rect(1, 0, 2, 1), new Rect(2, 0, 3, 1));
		assertEquals(WHITE, rgb(dst, 0, 0));
		assertEquals(WHITE, rgb(dst, 1, 0));
		assertEquals(BLUE, rgb(dst, 2, 0));
	}

	// ---- transparency and screen conversion

	@Test
	public void transparentColorHidesMatchingPixels()
	{
		Bitmap b = bitmap(ColorSpace.kRGB16_BGR, 2, 1, 0xff00ff, RED);
		b.setTransparentColor(0xff00ff);
		int[] px = argb(b);
		assertEquals(0, px[0] >>> 24);
		assertEquals(0xff, px[1] >>> 24);
		// Pixel 1 now holds the transparent colour, so it reads back with alpha 0 as well.
		b.replaceColor(RED, 0xff00ff);
		assertEquals(0, argb(b)[1] >>> 24);
	}

	@Test
	public void convertToScreenColorSpaceMakesNewMutableCopy()
	{
		// Both forms return null for a null bitmap.
		assertNull(Bitmap.convertToScreenColorSpace(null));
		assertNull(Bitmap.convertToScreenColorSpace(null, WHITE));
		Bitmap src = bitmap(ColorSpace.kRGB16_BGR, 2, 1, 0xff00ff, RED);
		src.setTransparentColor(0xff00ff);
		ImmutableBitmap resource = new ImmutableBitmap(src);
		Bitmap copy = Bitmap.convertToScreenColorSpace(resource);
		assertNotSame(resource, copy);
		assertFalse(copy.isImmutable());
		assertFalse(copy instanceof ImmutableBitmap);
		// The copy takes the screen colour space set in setScreenColorSpace, and it keeps the
		// transparency (alpha 0 on pixel 0).
		assertEquals(ColorSpace.kRGB16_BGR, copy.getColorSpace());
		assertEquals(0, argb(copy)[0] >>> 24);
		// writing into the copy leaves the resource alone
		copy.replaceColor(RED, BLUE);
		// A change to the copy leaves the immutable source's red pixel as it was.
		assertEquals(RED, rgb(resource, 1, 0));
	}

	@Test
	public void convertWithColorFlattensTransparentPixels()
	{
		Bitmap src = bitmap(ColorSpace.kGray4, 2, 1, WHITE, BLACK);
		src.setTransparentColor(WHITE);
		// The transparent white pixel is filled with the given colour and comes out opaque blue,
		// while black stays as it is; a Gray4 source still ends in the screen colour space.
		Bitmap flat = Bitmap.convertToScreenColorSpace(src, 0xff0000ff);
		assertEquals(ColorSpace.kRGB16_BGR, flat.getColorSpace());
		int[] px = argb(flat);
		assertEquals(0xff000000 | BLUE, px[0]);
		assertEquals(0xff000000 | BLACK, px[1]);
	}

	// ---- immutable bitmaps

	@Test
	public void immutableBitmapRefusesWrites()
	{
		Bitmap src = bitmap(ColorSpace.kRGB16_BGR, 2, 2, RED, RED, RED, RED);
		ImmutableBitmap im = new ImmutableBitmap(src);
		try
		{
			// Writes to an ImmutableBitmap must throw UIException, whether through a pen or as the
			// destination of copyBitsTo.
			im.createPen();
			fail("createPen on an immutable bitmap");
		}
		catch (UIException expected)
		{
		}
		try
		{
			src.copyBitsTo(im, null, null);
			fail("copyBitsTo into an immutable bitmap");
		}
		catch (UIException expected)
		{
		}
		// reading and scaled copies still work
		assertEquals(RED, rgb(im.scaleTo(1, 1), 0, 0));
		Bitmap dst = new Bitmap(null, 1, 1, ColorSpace.kRGB16_BGR, -1);
		// An immutable bitmap may still be the source of a scaled copy.
		dst.copyScaled(im);
		assertEquals(RED, rgb(dst, 0, 0));
	}
}
