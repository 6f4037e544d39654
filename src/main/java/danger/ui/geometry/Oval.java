/*
 * Paints an oval inside the shape's bounds, filling it first and then drawing the frame on top.
 */
package danger.ui.geometry;

import danger.ui.Geometry;
import danger.ui.Pen;
import danger.ui.Rect;

public class Oval extends Geometry
{
  public void paint(Pen pen)
  {
    Rect r = getBounds();
    if ( isFilled() ) {
      pen.setColor( getFillColor() );
      pen.fillOval(r);
    }
    if ( isFramed() ) {
      pen.setColor( getFrameColor() );
      pen.drawOval(r);
    }
  }
}
