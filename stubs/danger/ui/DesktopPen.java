// Stand-in for the device's native pen: draws with java.awt into the screen framebuffer or into a Bitmap.
package danger.ui;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

/**
 * A pen on a surface: the shared screen framebuffer (DesktopScreen.createPen) or a Bitmap
 * (DesktopScreen.createBitmapPen). For a bitmap the pen draws into the bitmap's cached ARGB image
 * (Bitmap.getCache/setCache, shared with ImmutableBitmaps) and writes each changed area back into
 * the bitmap's pixels, then re-reads it so the image shows the stored colours.
 * <p>
 * Rules:
 * <ul>
 * <li>The origin (getLeft/getTop) and the clip are kept in global (surface) coordinates; offset
 *   moves the origin; getClip, getVisibleRect/Top/Bottom give the clip in local coordinates.</li>
 * <li>setClipGlobal (and so setClip) intersects the current clip while a state is pushed. With
 *   nothing pushed (a new pen, or after popAll) it replaces the clip, bounded by the surface: this
 *   is how a reused pen is reset for a new paint.</li>
 * <li>Rectangles, ovals and round rects take corner coordinates, right and bottom exclusive;
 *   round-rect corners are radii. Frames (draw*) are setSize(h, v) thick, inside the shape; lines
 *   and points are drawn with an h x v pen hanging right and down from each point; line ends are
 *   inclusive.</li>
 * <li>Text: y is the baseline; drawText and drawChar return the advance (the font's width). Outline
 *   fonts draw the text outline colour around each glyph. Null strings and bitmaps draw nothing.</li>
 * <li>drawBitmap honours the bitmap's transparent colour; the reverse form inverts the colours; the
 *   masked form draws a pixel only where the mask pixel at (maskx + i, masky + j) is dark (luma
 *   below 128) and not transparent.</li>
 * </ul>
 * All drawing holds sLock, which the screen window also takes to copy the framebuffer.
 */
class DesktopPen extends Pen
{
	/** Held while drawing and while the framebuffer is copied. */
	static final Object sLock = new Object();

	/** The framebuffer, or null for a bitmap pen. */
	private BufferedImage mScreen;
	/** The bitmap, or null for a screen pen. */
	private Bitmap mBitmap;
	/** Surface bounds (global). */
	private int mBoundsRight, mBoundsBottom;

	private int mOriginX, mOriginY;
	private int mClipLeft, mClipTop, mClipRight, mClipBottom;
	private int mColor = 0xff000000;
	private int mOutlineColor = 0xffffffff;
	private Font mFont;
	private int mSizeH = 1, mSizeV = 1;
	/** Number of pushed states; restored with the state by pop/popAll (see copy). */
	private int mDepth;

	/**
	 * A pen on the framebuffer, limited to width x height from its top left.
	 */
	DesktopPen(BufferedImage screen, int width, int height, Font font)
	{
		mScreen = screen;
		mBoundsRight = Math.min(width, screen.getWidth());
		mBoundsBottom = Math.min(height, screen.getHeight());
		mClipRight = mBoundsRight;
		mClipBottom = mBoundsBottom;
		mFont = font;
	}

	/**
	 * A pen on a bitmap with its origin at (x,y).
	 */
	DesktopPen(Bitmap bitmap, int x, int y, Font font)
	{
		mBitmap = bitmap;
		mBoundsRight = bitmap.getWidth();
		mBoundsBottom = bitmap.getHeight();
		mClipRight = mBoundsRight;
		mClipBottom = mBoundsBottom;
		mOriginX = x;
		mOriginY = y;
		mFont = font;
	}

	private DesktopPen()
	{
	}

	/////////////////////////////////////
	// state

	public Pen clonePen()
	{
		DesktopPen p = new DesktopPen();
		p.copy(this);
		return p;
	}

	protected void copy(Pen srcPen)
	{
		DesktopPen s = (DesktopPen) srcPen;
		mScreen = s.mScreen;
		mBitmap = s.mBitmap;
		mBoundsRight = s.mBoundsRight;
		mBoundsBottom = s.mBoundsBottom;
		mOriginX = s.mOriginX;
		mOriginY = s.mOriginY;
		mClipLeft = s.mClipLeft;
		mClipTop = s.mClipTop;
		mClipRight = s.mClipRight;
		mClipBottom = s.mClipBottom;
		mColor = s.mColor;
		mOutlineColor = s.mOutlineColor;
		mFont = s.mFont;
		mSizeH = s.mSizeH;
		mSizeV = s.mSizeV;
		mDepth = s.mDepth;
	}

	public void push()
	{
		// the saved state keeps the old depth, so pop and popAll restore it
		super.push();
		mDepth++;
	}

	public void offset(int deltaX, int deltaY)
	{
		mOriginX += deltaX;
		mOriginY += deltaY;
	}

	protected int getTop()
	{
		return mOriginY;
	}

	protected int getLeft()
	{
		return mOriginX;
	}

	public Rect getClipGlobal()
	{
		return new Rect(mClipLeft, mClipTop, mClipRight, mClipBottom);
	}

	public Rect getClip()
	{
		return new Rect(mClipLeft - mOriginX, mClipTop - mOriginY, mClipRight - mOriginX, mClipBottom - mOriginY);
	}

	public void setClipGlobal(int l, int t, int r, int b)
	{
		int cl = 0, ct = 0, cr = mBoundsRight, cb = mBoundsBottom;
		if (mDepth > 0)
		{
			cl = mClipLeft;
			ct = mClipTop;
			cr = mClipRight;
			cb = mClipBottom;
		}
		mClipLeft = Math.max(cl, l);
		mClipTop = Math.max(ct, t);
		mClipRight = Math.min(cr, r);
		mClipBottom = Math.min(cb, b);
		if (mClipLeft >= mClipRight || mClipTop >= mClipBottom)
		{
			mClipLeft = mClipTop = mClipRight = mClipBottom = 0;
		}
	}

	public boolean isClipEmpty()
	{
		return mClipLeft >= mClipRight || mClipTop >= mClipBottom;
	}

	public void getVisibleRect(Rect r)
	{
		r.setTo(mClipLeft - mOriginX, mClipTop - mOriginY, mClipRight - mOriginX, mClipBottom - mOriginY);
	}

	public int getVisibleTop()
	{
		return mClipTop - mOriginY;
	}

	public int getVisibleBottom()
	{
		return mClipBottom - mOriginY;
	}

	public void setColorAlpha(int argb)
	{
		mColor = argb;
	}

	public int getColor()
	{
		return mColor;
	}

	public void setTextOutlineColor(int argb)
	{
		mOutlineColor = argb;
	}

	public int getTextOutlineColor()
	{
		return mOutlineColor;
	}

	public void setFont(Font font)
	{
		mFont = font;
	}

	public Font getFont()
	{
		return mFont;
	}

	public void setSize(int h, int v)
	{
		mSizeH = Math.max(1, h);
		mSizeV = Math.max(1, v);
	}

	/////////////////////////////////////
	// drawing

	private interface Op
	{
		void draw(Graphics2D g);
	}

	/**
	 * Runs op with the origin and clip applied; (l,t)-(r,b) bounds what it touches, in local
	 * coordinates. A bitmap pen then writes that area back into the bitmap.
	 */
	private void paint(int l, int t, int r, int b, Op op)
	{
		int gl = Math.max(mClipLeft, l + mOriginX);
		int gt = Math.max(mClipTop, t + mOriginY);
		int gr = Math.min(mClipRight, r + mOriginX);
		int gb = Math.min(mClipBottom, b + mOriginY);
		if (gl >= gr || gt >= gb)
		{
			return;
		}
		synchronized (sLock)
		{
			BufferedImage img = (mScreen != null) ? mScreen : imageOf(mBitmap);
			Graphics2D g = img.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
			g.setClip(gl, gt, gr - gl, gb - gt);
			g.translate(mOriginX, mOriginY);
			g.setColor(new java.awt.Color(mColor, true));
			op.draw(g);
			g.dispose();
			if (mBitmap != null)
			{
				int w = gr - gl, h = gb - gt;
				int[] px = img.getRGB(gl, gt, w, h, null, 0, w);
				mBitmap.setARGB(gl, gt, w, h, px, 0, w);
				mBitmap.getARGB(gl, gt, w, h, px, 0, w);
				img.setRGB(gl, gt, w, h, px, 0, w);
			}
		}
	}

	/**
	 * The bitmap's ARGB image: its cache, made from its pixels when there is none. Caller holds sLock.
	 */
	static BufferedImage imageOf(Bitmap bm)
	{
		Object c = bm.getCache();
		if (c instanceof BufferedImage)
		{
			return (BufferedImage) c;
		}
		int w = Math.max(1, bm.getWidth()), h = Math.max(1, bm.getHeight());
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		int[] px = new int[bm.getWidth() * bm.getHeight()];
		bm.getARGB(0, 0, bm.getWidth(), bm.getHeight(), px, 0, bm.getWidth());
		img.setRGB(0, 0, bm.getWidth(), bm.getHeight(), px, 0, bm.getWidth());
		bm.setCache(img);
		return img;
	}

	public void drawPoint(int x, int y)
	{
		final int h = mSizeH, v = mSizeV;
		paint(x, y, x + h, y + v, g -> g.fillRect(x, y, h, v));
	}

	public void drawLine(int x1, int y1, int x2, int y2)
	{
		final int h = mSizeH, v = mSizeV;
		paint(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2) + h, Math.max(y1, y2) + v, g -> line(g, x1, y1, x2, y2, h, v));
	}

	private static void line(Graphics2D g, int x1, int y1, int x2, int y2, int h, int v)
	{
		if (h == 1 && v == 1)
		{
			g.drawLine(x1, y1, x2, y2);
			return;
		}
		int steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
		for (int i = 0; i <= steps; i++)
		{
			int x = (steps == 0) ? x1 : x1 + (int) Math.round((double) (x2 - x1) * i / steps);
			int y = (steps == 0) ? y1 : y1 + (int) Math.round((double) (y2 - y1) * i / steps);
			g.fillRect(x, y, h, v);
		}
	}

	public void drawRect(int x1, int y1, int x2, int y2)
	{
		final int h = mSizeH, v = mSizeV;
		paint(x1, y1, x2, y2, g ->
		{
			int w = x2 - x1, ht = y2 - y1;
			if (w <= 0 || ht <= 0)
			{
				return;
			}
			g.fillRect(x1, y1, w, Math.min(v, ht));
			g.fillRect(x1, Math.max(y1, y2 - v), w, Math.min(v, ht));
			g.fillRect(x1, y1, Math.min(h, w), ht);
			g.fillRect(Math.max(x1, x2 - h), y1, Math.min(h, w), ht);
		});
	}

	public void fillRect(int x1, int y1, int x2, int y2)
	{
		paint(x1, y1, x2, y2, g -> g.fillRect(x1, y1, x2 - x1, y2 - y1));
	}

	public void drawOval(int x1, int y1, int x2, int y2)
	{
		final int h = mSizeH, v = mSizeV;
		paint(x1, y1, x2, y2, g ->
		{
			if (h == 1 && v == 1)
			{
				g.drawOval(x1, y1, x2 - x1 - 1, y2 - y1 - 1);
			}
			else
			{
				frame(g, new Ellipse2D.Float(x1, y1, x2 - x1, y2 - y1),
					new Ellipse2D.Float(x1 + h, y1 + v, x2 - x1 - 2 * h, y2 - y1 - 2 * v));
			}
		});
	}

	public void fillOval(int x1, int y1, int x2, int y2)
	{
		paint(x1, y1, x2, y2, g -> g.fillOval(x1, y1, x2 - x1, y2 - y1));
	}

	public void drawRoundRect(int l, int t, int r, int b, int rx, int ry)
	{
		final int h = mSizeH, v = mSizeV;
		paint(l, t, r, b, g ->
		{
			if (h == 1 && v == 1)
			{
				g.drawRoundRect(l, t, r - l - 1, b - t - 1, 2 * rx, 2 * ry);
			}
			else
			{
				frame(g, new RoundRectangle2D.Float(l, t, r - l, b - t, 2 * rx, 2 * ry),
					new RoundRectangle2D.Float(l + h, t + v, r - l - 2 * h, b - t - 2 * v,
						Math.max(0, 2 * (rx - h)), Math.max(0, 2 * (ry - v))));
			}
		});
	}

	public void fillRoundRect(int l, int t, int r, int b, int rx, int ry)
	{
		paint(l, t, r, b, g -> g.fillRoundRect(l, t, r - l, b - t, 2 * rx, 2 * ry));
	}

	/** Fills outer minus inner. */
	private static void frame(Graphics2D g, Shape outer, Shape inner)
	{
		Area a = new Area(outer);
		if (inner.getBounds2D().getWidth() > 0 && inner.getBounds2D().getHeight() > 0)
		{
			a.subtract(new Area(inner));
		}
		g.fill(a);
	}

	public void drawPoly(int x[], int y[])
	{
		if (x == null || y == null)
		{
			return;
		}
		final int n = Math.min(x.length, y.length);
		final int h = mSizeH, v = mSizeV;
		int[] box = bounds(x, y, n);
		paint(box[0], box[1], box[2] + h, box[3] + v, g ->
		{
			if (h == 1 && v == 1)
			{
				g.drawPolygon(x, y, n);
				return;
			}
			for (int i = 0; i < n; i++)
			{
				int j = (i + 1) % n;
				line(g, x[i], y[i], x[j], y[j], h, v);
			}
		});
	}

	public void fillPoly(int x[], int y[])
	{
		if (x == null || y == null)
		{
			return;
		}
		final int n = Math.min(x.length, y.length);
		int[] box = bounds(x, y, n);
		paint(box[0], box[1], box[2] + 1, box[3] + 1, g -> g.fillPolygon(x, y, n));
	}

	private static int[] bounds(int[] x, int[] y, int n)
	{
		int[] box = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
		for (int i = 0; i < n; i++)
		{
			box[0] = Math.min(box[0], x[i]);
			box[1] = Math.min(box[1], y[i]);
			box[2] = Math.max(box[2], x[i]);
			box[3] = Math.max(box[3], y[i]);
		}
		if (n == 0)
		{
			box[0] = box[1] = box[2] = box[3] = 0;
		}
		return box;
	}

	/////////////////////////////////////
	// text

	public int drawChar(int x, int y, char c)
	{
		return drawText(x, y, String.valueOf(c));
	}

	public int drawText(int x, int y, String s)
	{
		if (s == null || mFont == null)
		{
			return 0;
		}
		final DesktopFont f = (DesktopFont) mFont;
		final int advance = f.getWidth(s);
		final int outline = mOutlineColor;
		paint(x - 1, y - f.getAscent() - 1, x + advance + 1, y + f.getDescent() + 1, g ->
		{
			g.setFont(f.mAwtFont);
			java.awt.Color text = g.getColor();
			if (f.mOutline)
			{
				g.setColor(new java.awt.Color(outline, true));
				for (int dy = -1; dy <= 1; dy++)
				{
					for (int dx = -1; dx <= 1; dx++)
					{
						if (dx != 0 || dy != 0)
						{
							glyphs(g, f, s, x + dx, y + dy);
						}
					}
				}
				g.setColor(text);
			}
			glyphs(g, f, s, x, y);
		});
		return advance;
	}

	/** Draws s glyph by glyph, each advanced by the font's charWidth. */
	private static void glyphs(Graphics2D g, DesktopFont f, String s, int x, int y)
	{
		int cx = x;
		for (int i = 0; i < s.length(); i++)
		{
			char ch = s.charAt(i);
			if (DesktopFont.isSymbol(ch))
			{
				symbol(g, ch, cx, y);
			}
			else if (ch >= ' ')
			{
				g.drawString(String.valueOf(ch), cx, y);
			}
			cx += f.charWidth(ch);
		}
	}

	/**
	 * A key symbol in an 8 x 9 box whose bottom row is the baseline.
	 */
	private static void symbol(Graphics2D g, char ch, int x, int y)
	{
		int t = y - 8;
		g.drawRect(x, t, 7, 8);
		switch (ch)
		{
			case Font.kGlyphReturn:
				g.drawLine(x + 5, t + 2, x + 5, t + 5);
				g.drawLine(x + 2, t + 5, x + 5, t + 5);
				g.drawLine(x + 3, t + 4, x + 3, t + 6);
				break;
			case Font.kGlyphDelete:
				g.drawLine(x + 2, t + 2, x + 5, t + 6);
				g.drawLine(x + 5, t + 2, x + 2, t + 6);
				break;
			case Font.kGlyphAlt:
				g.drawLine(x + 2, t + 6, x + 4, t + 2);
				g.drawLine(x + 4, t + 2, x + 6, t + 6);
				g.drawLine(x + 3, t + 5, x + 5, t + 5);
				break;
			case Font.kGlyphShift:
				g.drawLine(x + 4, t + 2, x + 4, t + 6);
				g.drawLine(x + 2, t + 4, x + 4, t + 2);
				g.drawLine(x + 4, t + 2, x + 6, t + 4);
				break;
			case Font.kGlyphBack:
				g.drawLine(x + 2, t + 4, x + 6, t + 4);
				g.drawLine(x + 2, t + 4, x + 4, t + 2);
				g.drawLine(x + 2, t + 4, x + 4, t + 6);
				break;
			case Font.kGlyphJump:
				g.fillOval(x + 2, t + 2, 4, 5);
				break;
			default:
				// menu: a diamond
				g.fillPolygon(new int[] {x + 4, x + 6, x + 4, x + 2}, new int[] {t + 2, t + 4, t + 6, t + 4}, 4);
				break;
		}
	}

	/////////////////////////////////////
	// bitmaps

	public void drawBitmap(int x, int y, Bitmap bm)
	{
		if (bm == null)
		{
			return;
		}
		paint(x, y, x + bm.getWidth(), y + bm.getHeight(), g -> g.drawImage(imageOf(bm), x, y, null));
	}

	public void drawBitmap(int destx, int desty, Bitmap bm, int left, int top, int right, int bottom)
	{
		if (bm == null)
		{
			return;
		}
		int w = right - left, h = bottom - top;
		paint(destx, desty, destx + w, desty + h,
			g -> g.drawImage(imageOf(bm), destx, desty, destx + w, desty + h, left, top, right, bottom, null));
	}

	public void drawBitmap(int destx, int desty, Bitmap bm, boolean reverse)
	{
		if (bm == null)
		{
			return;
		}
		if (!reverse)
		{
			drawBitmap(destx, desty, bm);
			return;
		}
		paint(destx, desty, destx + bm.getWidth(), desty + bm.getHeight(), g ->
		{
			int[] px = pixels(bm);
			for (int i = 0; i < px.length; i++)
			{
				px[i] ^= 0x00ffffff;
			}
			g.drawImage(image(px, bm.getWidth(), bm.getHeight()), destx, desty, null);
		});
	}

	public void drawBitmap(int destx, int desty, Bitmap bm, int maskx, Bitmap maskBitmap, int masky)
	{
		if (bm == null)
		{
			return;
		}
		if (maskBitmap == null)
		{
			drawBitmap(destx, desty, bm);
			return;
		}
		paint(destx, desty, destx + bm.getWidth(), desty + bm.getHeight(), g ->
		{
			int w = bm.getWidth(), h = bm.getHeight();
			int[] px = pixels(bm);
			int[] mask = pixels(maskBitmap);
			int mw = maskBitmap.getWidth(), mh = maskBitmap.getHeight();
			for (int j = 0; j < h; j++)
			{
				for (int i = 0; i < w; i++)
				{
					int mx = maskx + i, my = masky + j;
					boolean draw = false;
					if (mx >= 0 && my >= 0 && mx < mw && my < mh)
					{
						int m = mask[my * mw + mx];
						int luma = (299 * ((m >> 16) & 0xff) + 587 * ((m >> 8) & 0xff) + 114 * (m & 0xff)) / 1000;
						draw = (m >>> 24) >= 0x80 && luma < 128;
					}
					if (!draw)
					{
						px[j * w + i] = 0;
					}
				}
			}
			g.drawImage(image(px, w, h), destx, desty, null);
		});
	}

	private static int[] pixels(Bitmap bm)
	{
		int[] px = new int[bm.getWidth() * bm.getHeight()];
		bm.getARGB(0, 0, bm.getWidth(), bm.getHeight(), px, 0, bm.getWidth());
		return px;
	}

	private static BufferedImage image(int[] px, int w, int h)
	{
		BufferedImage img = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_ARGB);
		img.setRGB(0, 0, w, h, px, 0, w);
		return img;
	}
}
