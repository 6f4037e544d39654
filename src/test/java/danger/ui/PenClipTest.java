package danger.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drawing through a Pen lands where the clip allows: the clip/offset/push/pop rules that
 * Container.paintChildren and the window manager's paint reset rely on, exclusive right and bottom
 * edges, text advance, and Bitmap.createPen drawing into the bitmap's pixels. Uses the desktop
 * screen headless, set as Screen.sRoot without booting the window manager.
 */
public class PenClipTest
{
	private static final int WHITE = 0xffffff, RED = 0xff0000, BLUE = 0x0000ff;

	private static DesktopScreen sScreen;

	private ScreenImpl mSavedRoot;
	private int mSavedColorSpace;

	@BeforeClass
	public static void makeScreen()
	{
		System.setProperty("java.awt.headless", "true");
		sScreen = new DesktopScreen(240, 160);
	}

	@Before
	public void useScreen()
	{
		mSavedRoot = Screen.sRoot;
		mSavedColorSpace = Screen.sColorSpace;
		Screen.sRoot = sScreen;
		Screen.sColorSpace = ColorSpace.kRGB16_BGR;
		Pen p = sScreen.createPen(240, 160);
		p.setColor(WHITE);
		p.fillRect(0, 0, 240, 160);
	}

	@After
	public void restore()
	{
		Screen.sRoot = mSavedRoot;
		Screen.sColorSpace = mSavedColorSpace;
	}

	private static int at(int x, int y)
	{
		return DesktopScreen.getFramebuffer().getRGB(x, y) & 0xffffff;
	}

	/** Counts framebuffer pixels of the colour inside and outside the rect. */
	private static int[] count(int color, int l, int t, int r, int b)
	{
		BufferedImage fb = DesktopScreen.getFramebuffer();
		int in = 0, out = 0;
		for (int y = 0; y < fb.getHeight(); y++)
		{
			for (int x = 0; x < fb.getWidth(); x++)
			{
				if ((fb.getRGB(x, y) & 0xffffff) == color)
				{
					if (x >= l && x < r && y >= t && y < b)
					{
						in++;
					}
					else
					{
						out++;
					}
				}
			}
		}
		return new int[] {in, out};
	}

	@Test
	public void fillRectExcludesRightAndBottom()
	{
		Pen p = sScreen.createPen(240, 160);
		p.setColor(RED);
		p.fillRect(10, 10, 20, 15);
		int[] n = count(RED, 10, 10, 20, 15);
		assertEquals(50, n[0]);
		assertEquals(0, n[1]);
	}

	@Test
	public void childClipAndOffsetLimitDrawing()
	{
		// the window manager's reset: origin at the window, clip to the dirty rect
		Pen p = sScreen.createPen(240, 160);
		p.offset(20, 30);
		p.setClipGlobal(25, 35, 100, 60);
		// Container.paintChildren for a child at (10,10) 50x50
		p.push();
		p.setClip(10, 10, 60, 60);
		p.offset(10, 10);
		assertEquals(new Rect(0, 0, 50, 20).toString(), p.getClip().toString());
		assertEquals(new Rect(30, 40, 80, 60).toString(), p.getClipGlobal().toString());
		p.setColor(RED);
		p.fillRect(-100, -100, 500, 500);
		p.pop();
		int[] n = count(RED, 30, 40, 80, 60);
		assertEquals(50 * 20, n[0]);
		assertEquals(0, n[1]);
		// pop restored origin and clip
		assertEquals(new Rect(5, 5, 80, 30).toString(), p.getClip().toString());
	}

	@Test
	public void clipEqualsInvalidatedRect()
	{
		// TextField/EditText compare getClip with the cursor rect they invalidated
		Pen p = sScreen.createPen(240, 160);
		p.offset(0, 24);
		p.setClipGlobal(52, 40, 54, 52);
		p.push();
		p.setClip(40, 10, 200, 40);
		p.offset(40, 10);
		Rect cursor = new Rect(12, 6, 14, 18);
		assertTrue(cursor.equals(p.getClip()));
		Rect visible = new Rect();
		p.getVisibleRect(visible);
		assertTrue(cursor.equals(visible));
		assertEquals(6, p.getVisibleTop());
		assertEquals(18, p.getVisibleBottom());
		p.popAll();
	}

	@Test
	public void setClipOnlyNarrowsWhilePushed()
	{
		Pen p = sScreen.createPen(240, 160);
		p.setClipGlobal(0, 0, 50, 50);
		p.push();
		p.setClipGlobal(40, 40, 200, 200);
		assertEquals(new Rect(40, 40, 50, 50).toString(), p.getClipGlobal().toString());
		p.setClipGlobal(100, 100, 120, 120);
		assertTrue(p.isClipEmpty());
		p.setColor(RED);
		p.fillRect(0, 0, 240, 160);
		assertEquals(0, count(RED, 0, 0, 0, 0)[1]);
		// a reused pen is reset after popAll: the new dirty rect replaces the old clip
		p.popAll();
		p.setClipGlobal(100, 100, 120, 120);
		assertEquals(new Rect(100, 100, 120, 120).toString(), p.getClipGlobal().toString());
		// bounded by the screen
		p.setClipGlobal(-10, -10, 500, 500);
		assertEquals(new Rect(0, 0, 240, 160).toString(), p.getClipGlobal().toString());
	}

	@Test
	public void frameIsInsideRectAndPenSized()
	{
		Pen p = sScreen.createPen(240, 160);
		p.setColor(BLUE);
		p.setSize(3, 3);
		p.drawRect(10, 10, 30, 30);
		assertEquals(BLUE, at(10, 10));
		assertEquals(BLUE, at(12, 20));
		assertEquals(WHITE, at(13, 20));
		assertEquals(BLUE, at(29, 29));
		assertEquals(WHITE, at(30, 29));
		int[] n = count(BLUE, 10, 10, 30, 30);
		assertEquals(20 * 20 - 14 * 14, n[0]);
		assertEquals(0, n[1]);
	}

	@Test
	public void textAdvanceIsFontWidthAndNullIsIgnored()
	{
		Pen p = sScreen.createPen(240, 160);
		Font f = Font.findFont("BortBold9");
		p.setFont(f);
		p.setColor(RED);
		String s = "Menu \uF007";
		assertEquals(f.getWidth(s), p.drawText(5, 50, s));
		assertEquals(0, p.drawText(5, 50, (String) null));
		p.drawBitmap(0, 0, (Bitmap) null);
		int[] n = count(RED, 5, 50 - f.getAscent(), 5 + f.getWidth(s), 50 + f.getDescent());
		assertTrue(n[0] > 0);
		assertEquals(0, n[1]);
	}

	@Test
	public void unknownFontFallsBackToDefault()
	{
		assertEquals("Bort9", Font.findFont("HamiltonCond5").getName());
		assertEquals("BortBoldOutline9", Font.findBoldOutlineSystemFont().getName());
	}

	@Test
	public void bitmapPenWritesPixelsAndScreenShowsThem()
	{
		Bitmap preview = new Bitmap(20, 10);
		Pen bp = preview.createPen();
		bp.setColor(RED);
		bp.fillRect(5, 0, 20, 10);
		// the pixels themselves changed (RGB16 BGR: red is 0x001f)
		byte[] px = preview.getPixels();
		assertEquals(0x00, px[0] & 0xff);
		assertEquals(0x00, px[1] & 0xff);
		assertEquals(0x00, px[10] & 0xff);
		assertEquals(0x1f, px[11] & 0xff);
		// and drawing the bitmap shows the same
		Pen p = sScreen.createPen(240, 160);
		p.drawBitmap(100, 100, preview);
		assertEquals(0, at(104, 100));
		assertEquals(RED, at(105, 100));
		// a pixel change through Bitmap reaches the next draw
		preview.replaceColor(RED, BLUE);
		p.drawBitmap(100, 100, preview);
		assertEquals(BLUE, at(105, 100));
	}

	@Test
	public void transparentAndInvertedBitmaps()
	{
		Bitmap icon = new Bitmap(null, 2, 1, ColorSpace.kGray4, -1);
		icon.setARGB(0, 0, 2, 1, new int[] {0xffffffff, 0xff000000}, 0, 2);
		icon.setTransparentColor(WHITE);
		Pen p = sScreen.createPen(240, 160);
		p.setColor(RED);
		p.fillRect(0, 0, 10, 10);
		p.drawBitmap(0, 0, icon);
		assertEquals(RED, at(0, 0));
		assertEquals(0, at(1, 0));
		p.drawBitmap(0, 1, icon, true);
		assertEquals(RED, at(0, 1));
		assertEquals(WHITE, at(1, 1));
	}
}
