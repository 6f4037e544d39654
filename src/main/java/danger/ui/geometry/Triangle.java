package danger.ui.geometry;

import danger.ui.Geometry;
import danger.ui.Pen;
import danger.ui.Point;

/**
 * The constructor sorts the vertices so that y1 <= y2 <= y3. Edge slopes are kept as dx/dy in
 * 16.16 fixed point.
 */
public class Triangle extends Geometry
  {
  // Coordinates
  private int x1;
  private int x2;
  private int x3;
  private int y1;
  private int y2;
  private int y3;

  // These are the slopes scaled by 65536
  private int d1;
  /**
   * d1 is the slope of edge 1→2, d2 of edge 2→3 and d3 of the long edge 1→3. A horizontal edge
   * leaves its slope at 0.
   */
  private int d2;
  private int d3;

  public void paint(Pen pen)
  {
    getBounds();
    int i;
    int fraction;
    int line_top;

    // If the triangle is filled we draw it as a set of horizontal lines
    if ( isFilled() ) {
      // The fill uses the background color
      pen.setColor( getBackgroundColor() );
      // Top part
      fraction = x1 << 16;
      // line_top follows the long edge from y1 and carries straight on into the bottom loop. That
      // is why it is not reset there, unlike fraction.
      line_top = fraction;
      for (i = y1; i < y2; i++)
      {
        // The shift by 16 drops the fraction. For negative values it rounds toward negative
        // infinity.
        pen.drawLine(fraction >> 16, i, line_top >> 16, i);
        fraction += d1;
        line_top += d3;
      }

      // Bottom part
      fraction = x2 << 16;
      for (i = y2; i < y3; i++)
      {
        pen.drawLine(fraction >> 16, i, line_top >> 16, i);
        fraction += d2;
        line_top += d3;
      }
    }
    
    // If the triangle is framed we just connect the vertices with lines
    if ( isFramed() ) {
      pen.setColor( getFrameColor() );
      pen.drawLine(x1, y1, x2, y2);
      pen.drawLine(x1, y1, x3, y3);
      pen.drawLine(x2, y2, x3, y3); 
    }
  }


////////////////////
// Private Methods

  private final void sortVertices()
  {
    int temp;

    // Three compare-and-swaps sort the vertices by y. Each x is swapped together with its y so the
    // vertices stay intact.
    if (y1 > y2) {
      temp = y1;
      y1 = y2;
      y2 = temp;
      temp = x1;
      x1 = x2;
      x2 = temp;
    }

    if (y1 > y3) {
      temp = y1;
      y1 = y3;
      y3 = temp;
      temp = x1;
      x1 = x3;
      x3 = temp;
    }

    if (y2 > y3) {
      temp = y2;
      y2 = y3;
      y3 = temp;
      temp = x2;
      x2 = x3;
      x3 = temp;
    }
  }


///////////////////////
// Constructor Methods

  public Triangle(Point p1, Point p2, Point p3)
  {
    this(p1.h, p1.v, p2.h, p2.v, p3.h, p3.v);
  }

  public Triangle(int x1,int y1, int x2,int y2, int x3,int y3)
  {
    super();
    this.x1 = x1;
    this.x2 = x2;
    this.x3 = x3;
    this.y1 = y1;
    this.y2 = y2;
    this.y3 = y3;

    this.sortVertices();

    // Now the slopes for the three lines
    int too_dx1 = this.x2 - this.x1;
    int too_dx2 = this.x3 - this.x2;
    int too_dx3 = this.x1 - this.x3;
    int too_dy1 = this.y2 - this.y1;
    int too_dy2 = this.y3 - this.y2;
    int too_dy3 = this.y1 - this.y3;

    // Ok, the slopes here are x/y.  Thus the slopes are scaled by 65536.  This makes things work out.
    if (too_dy1 != 0)
      d1 = (too_dx1 << 16) / too_dy1;

    if (too_dy2 != 0)
      d2 = (too_dx2 << 16) / too_dy2;

    if (too_dy3 != 0)
      d3 = (too_dx3 << 16) / too_dy3;

    this.setHeight( this.y3 - this.y1 + 1 );
    // The width counts both extreme columns. x from 2 to 5 gives 4.
    this.setWidth( Math.max( Math.max(this.x1, this.x2), this.x3 ) - Math.min( Math.min(this.x1, this.x2), this.x3 ) + 1 );
  }

}
