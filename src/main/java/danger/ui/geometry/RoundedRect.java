/*
 * Paints a rounded rectangle within the shape's bounds, with corner radii set through setArc; the
 * fill is drawn before the frame so the outline stays visible.
 */
package danger.ui.geometry;

import danger.ui.Geometry;
import danger.ui.Pen;
import danger.ui.Rect;

public class RoundedRect extends Geometry
{
  int mRadiusWidth;
  int mRadiusHeight;

  public void paint(Pen pen)
  {
    Rect r = getBounds();
    // Adjust the Rect since it extends past 1 pixel.  This compensates for that
    r.bottom--;
    r.right--;
    
    if ( isFilled() ) {
      pen.setColor( getFillColor() );
      pen.fillRoundRect(r, mRadiusWidth, mRadiusHeight);
    }
    if ( isFramed() ) {
      pen.setColor( getFrameColor() );
      pen.drawRoundRect(r, mRadiusWidth, mRadiusHeight);
    }
  }
  
  /**
   * Both radii stay zero until this is called, and paint reads them on each call.
   */
  public void setArc(int radiusWidth, int radiusHeight)
  {
    mRadiusWidth = radiusWidth;
    mRadiusHeight = radiusHeight;
  }
}
