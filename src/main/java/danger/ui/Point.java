/*
 * Holds a mutable integer point, h horizontal and v vertical, in public fields that are shifted in
 * place by translate.
 */
package danger.ui;

public class Point {
    
    public int h;
    public int v;

    public final void translate(int dh, int dv) {
        h += dh;
        v += dv;
    }
    
    public final void translate(Point p) {
        h += p.h;
        v += p.v;
    }
    
    public String toString() {
        // For h=3 and v=4 this returns "<point (3,4)".
        return new StringBuffer("<point (")
            .append(h).append(',').append(v).append(')')
            .toString();
    }
    
    public Point() {
        h = v = 0;
    }
    
    public Point( Point p ) {
        v = p.v;
        h = p.h;
    }
    
    public Point(int horiz, int vert) {
        h = horiz;
        v = vert;
    }
}
