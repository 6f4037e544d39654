package danger.ui.geometry;

import danger.ui.Geometry;
import danger.ui.Pen;

/**
 * A straight line between two endpoints, drawn solid or with a repeating 16-bit stipple pattern.
 * The pattern starts as all ones, which draws a solid line.
 */
public class Line extends Geometry
{
	int x1;
	int x2;
	int y1;
	int y2;
	int mStipple;
	boolean mStippled;
	
	public void paint(Pen pen)
	{
		if(mStippled) { 
			drawStippleLine(pen, x1, y1, x2, y2);
		} else {
			pen.setColor(getFrameColor());
			pen.drawLine(x1, y1, x2, y2);
		}
	}
	
	/**
	 * Bresenham walk that plots max(dx, dy) + 1 points, so both endpoints are included. Each point
	 * takes the frame color where its pattern bit is set, the fill color where it is clear (only
	 * when filled), and is skipped otherwise.
	 */
	void drawStippleLine(Pen pen, int x1, int y1, int x2, int y2)
	{
		// Bresenham's algorithm
		int dx = Math.abs(x2 - x1);
		int dy = Math.abs(y2 - y1);

		int length;
		int err;
		int incE;
		int incNE;
		int dxE;
		int dxNE;
		int dyE;
		int dyNE;

		// The longer axis steps on every point and the shorter one only on the diagonal moves.
		// Ties (dx == dy) take the x-major branch.
		if(dx >= dy) {
			length = dx + 1;
			err = 2 * dy - dx;
			incE = dy * 2;
			incNE = (dy - dx) * 2;
			dxE = dxNE = 1;
			dyE = 0;
			dyNE = 1;
		} else {
			length = dy + 1;
			err = 2 * dx - dy;
			incE = dx * 2;
			incNE = (dx - dy) * 2;
			dxE = 0;
			dxNE = 1;
			dyE = dyNE = 1;
		}
		
		// look for direction
		if(x1 > x2) {
			dxE = -dxE;
			dxNE = -dxNE;
		}
		
		if(y1 > y2) {
			dyE = -dyE;
			dyNE = -dyNE;
		}

		int x = x1;
		int y = y1;

		for(int i=0; i < length; i++) {
			// Point i uses bit 15 - (i % 16), so the pattern is read from its most significant
			// bit. With 0xF0F0 that gives 4 set, 4 clear, and so on.
			if((mStipple & (1 << (15 - (i % 16)))) != 0) {
				pen.setColor(getFrameColor());
				pen.drawPoint(x, y);
			} else if(isFilled()) {
				pen.setColor(getFillColor());
				pen.drawPoint(x, y);
			}
			
			if(err < 0) {
				// Move in E direction
				err += incE;
				x += dxE;
				y += dyE;
			} else {
				// Move in NE direction
				err += incNE;
				x += dxNE;
				y += dyNE;
			}
		}
	}
	
	/**
	 * setStipple
	 *      Sets the bit pattern applied to the line.
	 *      The 16 bit pattern is repeated along the line;
	 *      set bits are drawn in the frame color, clear bits
	 *      in the fill color when the line is filled.
	 *     
	 *     Example:
	 *              (char)0xF0F0 = 1111.0000.1111.0000
	 *      
	 *      Produces 1111 -> frame color displayed
	 *                       0000 -> fill color displayed (if filled)
	 *                       ...
	 *                       16 bits are repeated ad infinitum
	 * @param stipple
	 */
	public void setStipple(int stipple)
	{	
		// Only the low 16 bits are kept. For example 0x1FFFF becomes 0xFFFF, which is treated as
		// solid and takes the plain drawLine path.
		mStipple = (stipple & (char) (-1));
		if((char) (-1) == mStipple) {
			//Same as solid pattern.  No processing is needed
			mStippled = false;
		} else {
			mStippled = true;
		}
	}

	public int getStipple()
	{
		return mStipple;
	}
	
	/*
	 * Essential initialization
	 */
	private final void initFields()
	{
		mStipple = (char) (-1);
	}
	
	public Line(int x1, int y1, int x2, int y2)
	{
		super();
		initFields();
		
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
		// The size counts both endpoints. From (0,0) to (3,1) it is 4 x 2.
		super.setSize(Math.abs(this.x2 - this.x1) + 1, Math.abs(this.y2 - this.y1) + 1);
	}
}
