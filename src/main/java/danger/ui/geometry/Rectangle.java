/*
 * Paints the shape's bounding rectangle: the fill color first when filled, then a frame color
 * outline over it when framed.
 */
package danger.ui.geometry;

import danger.ui.Geometry;
import danger.ui.Pen;
import danger.ui.Rect;

public class Rectangle extends Geometry
{
  public void paint(Pen pen)
  {
    Rect r = getBounds();
    if ( isFilled() ) {
      pen.setColor( getFillColor() );
      pen.fillRect(r);
    }
    if ( isFramed() ) {
      pen.setColor( getFrameColor() );
      pen.drawRect(r);
    }
  }
}
