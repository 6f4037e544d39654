package danger.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drawing through a Pen lands where the clip allows: the clip/offset/push/pop rules that
 * Container.paintChildren and the window manager's paint reset rely on, and Bitmap.createPen
 * drawing into the bitmap's pixels, and a fixed Table painting its cells in the set sizes. Uses the desktop screen headless, set as Screen.sRoot without
 * booting the window manager.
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
	public void fixedTablePaintsCellsInTheSetSizes()
	{
		Table table = new Table(2, 1);
		table.setUseFixedColRowSize(true);
		table.setNthColumnWidth(0, 30);
		table.setNthColumnWidth(1, 20);
		table.setNthRowHeight(0, 12);
		TableCell first = new TableCell(table), second = new TableCell(table);
		first.setSize(10, 5);
		first.setBackgroundColor(RED);
		second.setSize(10, 5);
		second.setBackgroundColor(BLUE);
		Vector row = new Vector();
		row.addElement(first);
		row.addElement(second);
		table.addRow(row);
		table.autoSize();
		assertEquals(50, table.getWidth());
		table.paint(sScreen.createPen(240, 160));
		assertEquals(30 * 12, count(RED, 0, 0, 30, 12)[0]);
		assertEquals(20 * 12, count(BLUE, 30, 0, 50, 12)[0]);
	}
}
