package danger.ui;

/**
 * contains and isEmpty treat left and top as inclusive and right and bottom as exclusive, so the
 * width is right - left. Nothing keeps left <= right or top <= bottom.
 */
public class Rect {
    /** The y coordinate of the top of the rect */
    public int top;
    /** The y coordinate of the bottom of the rect */
    public int bottom;
    /** The x coordinate of the left of the rect */
    public int left;
    /** The x coordinate of the right of the rect */
    public int right;
    
    /**
     * Makes a rect from x,y,w,h.
     * @return a new Rect
    */	
    static public Rect newXYWH(
	int x,
	int y,
	int w,
	int h)
    {
	// For example, (2, 3, 4, 5) gives left 2, top 3, right 6 and bottom 8.
	return new Rect(x, y, x + w, y + h);
    }

    /**
     * Moves the rect by a delta.
     * @param dx the x delta
     * @param dy the y delta
     */
    final public void translate(int dx, int dy) {
	left += dx;
	right += dx;
	top += dy;
	bottom += dy;
    }
    
    /**
     * Moves the rect by a point.
     * @param delta the x and y delta
     */
    final public void translate(Point delta) {
	left += delta.h;
	right += delta.h;
	top += delta.v;
	bottom += delta.v;
    }
    
    /**
     * Copies a rect, then moves it by a delta.
     * @param other the rect to copy from
     * @param dx the x delta
     * @param dy the y delta
     */
    final public void translate(Rect other, int dx, int dy) {
	left = other.left + dx;
	top = other.top + dy;
	right = other.right + dx;
	bottom = other.bottom + dy;
    }
    
    /**
     * Updates the rect to be the union of itself and another rect.
     * @param source the rect to take the union of
     */
    final public void union(Rect source) {
	// There is no emptiness check. A zero rect at the origin unioned with (5,5)-(10,10) grows to
	// (0,0)-(10,10).
	if (source.left < left) {
	    left = source.left;
	}
	if (source.right > right) {
	    right = source.right;
	}
	if (source.top < top) {
	    top = source.top;
	}
	if (source.bottom > bottom) {
	    bottom = source.bottom;
	}
    }
    
    /**
     * Updates this rect with the source rectangle clipped by another
     * rectangle.
     * @param source the rect to copy from
     * @param clipRect the rect to clip against
     * @return this modified Rect
     */
    final public Rect clip(Rect source, Rect clipRect) {
	// Each side comes from source or clipRect independently. A source outside clipRect yields an
	// inverted rect: x 50-60 clipped to 0-40 gives left 50 and right 40, which isEmpty reports as
	// empty.
	if (source.left < clipRect.left) {
	    left = clipRect.left;
	}
	else {
	    left = source.left;
	}	    
	if (source.right > clipRect.right) {
	    right = clipRect.right;
	}
	else {
	    right = source.right;
	}
	if (source.top < clipRect.top) {
	    top = clipRect.top;
	}
	else {
	    top = source.top;
	}
	if (source.bottom > clipRect.bottom) {
	    bottom = clipRect.bottom;
	}
	else {
	    bottom = source.bottom;
	}
	return this;
    }
    
    /**
     * Updates this rect with the source rectangle clipped by another
     * rectangle, then shifted back by a scrolling offset.
     * @param source the rect to copy from
     * @param clipRect the rect to clip against
     * @param clipRectScrollLeft left scrolling offset
     * @param clipRectScrollTop top scrolling offset
     * @return this modified Rect
     */
    final public Rect clipAdjust(
	Rect source,
	Rect clipRect,
	int clipRectScrollLeft,
	int clipRectScrollTop)
    {
	// This is the same clipping as clip, then shifted up and left by the scroll offsets. Source x
	// 10-30 in a clip of 0-20 with scroll 5 gives left 5 and right 15.
	if (source.left < clipRect.left) {
	    left = clipRect.left - clipRectScrollLeft;
	}
	else {
	    left = source.left - clipRectScrollLeft;
	}	    
	if (source.right > clipRect.right) {
	    right = clipRect.right - clipRectScrollLeft;
	}
	else {
	    right = source.right - clipRectScrollLeft;
	}
	if (source.top < clipRect.top) {
	    top = clipRect.top - clipRectScrollTop;
	}
	else {
	    top = source.top - clipRectScrollTop;
	}
	if (source.bottom > clipRect.bottom) {
	    bottom = clipRect.bottom - clipRectScrollTop;
	}
	else {
	    bottom = source.bottom - clipRectScrollTop;
	}
	return this;
    }
    
    /**
     * Sets the rect's position
     * @param x new x position
     * @param y new y position
     */
    final public void setPosition(int x, int y) {
	// right must move first because it uses the old left. If the lines were swapped, right would
	// not move and the width would change.
	right += (x - this.left);
	left = x;
	bottom += (y - this.top);
	top = y;
    }
    
    /**
     * Sets the rect's size
     * @param width new width
     * @param height new height
     */
    final public void setSize(int width, int height) {
	// The top-left corner is kept. Negative sizes give an inverted rect.
	bottom = top + height;
	right = left + width;
    }
    
    /**
     * Copies the coordinates of the other rect.
     * @param other the other Rect
     */
    final public void setTo(Rect other) {
	setTo(other.left, other.top, other.right, other.bottom);
    }
    
    /**
     * Sets the coordinates of this Rect.
     * @param left the left side
     * @param top the top side
     * @param right the right side
     * @param bottom the bottom side
     */
    final public void setTo(int left, int top, int right, int bottom) {
	this.left = left;
	this.top = top;
	this.right = right;
	this.bottom = bottom;
    }
    
    /**
     * Reduce the Rect's rectangle by two different amounts.
     * <p> Note: Rectangle width or height less than zero is
     * possible, but its normalization (when needed) is undefined.
     * @param x offset a long the x axis
     * @param y offset a long the y axis
     */
    final public void inset(int x, int y) {
	// Negative amounts grow the rect.
	left += x;
	right -= x;
	top += y;
	bottom -= y;
    }
    
    /**
     * Reduce the Rect's rectangle by the same amount in each direction.
     * <p> Note: Rectangle width or height less than zero is
     * possible, but its normalization (when needed) is undefined.
     * @param d offset amount in all directions
     */
    final public void inset(int d) {
	left += d;
	right -= d;
	top += d;
	bottom -= d;
    }
    
    /**
     * Calculates the width of the rect.
     * <p> If the right of the rectangle are less than the left
     * the width is negative.
     * @return the width
     * @see #right
     * @see #left
     */
    final public int getWidth() {
	return (right - left);
    }
    
    /**
     * Calculates the height of the rect.
     * <p> If the bottom of the rectangle are less than the top,
     * the height is negative.
     * @return the height
     * @see #bottom
     * @see #top
     */
    final public int getHeight() {
	return (bottom - top);
    }
    
    /**
     * Determines if a point is inside the rect.
     * @param x x coordinate of the point to test
     * @param y y coordinate of the point to test
     * @return true if the point is enclosed in the rect; false if not
     */
    final public boolean contains(int x, int y) {
	// Right and bottom are excluded. In (0,0)-(10,10), the point (9,9) is inside and (10,10) is
	// not.
	if (
	    x >= left && x < right &&
	    y >= top && y < bottom)
	{
	    return true;
	}
	else {
	    return false;
	}
    }
    
    /**
     * Determines if a point is inside the rect.
     * @param p the x,y coordinates of the point to test
     * @return true if the point is enclosed in the rect; false if not
     */
    final public boolean contains(Point p) {
	return contains(p.h, p.v);
    }
    
    /**
     * Returns true if the rectangle other is completely within
     * the rectangle.
     * @param other the rect to test against
     * @return true is other completely enclosed; false if not
     */
    final public boolean contains(Rect other) {
	/* test all four sides */
	if (other.left < left) {
	    return false;
	}
	if (other.top < top) {
	    return false;
	}
	if (other.right > right) {
	    return false;
	}
	if (other.bottom > bottom) {
	    return false;
	}
	return true;
    }

    /**
     * Returns true if any part of other rectangle
     * intersects this rectangle.
     * @param other the rect to test against
     * @return true at least a part of the other rect is inside
     */
    final public boolean intersects(Rect other) {
	return intersects(other.left, other.top, other.right, other.bottom);
    }
    
    /**
     * Returns true if any part of the rectangle intersects
     * the rectangle described in the given coordinates.
     * @param left1 left side of the intersecting rectangle
     * @param top1 top side of the intersecting rectangle
     * @param right1 right side of the intersecting rectangle
     * @param bottom1 bottom side of the intersecting rectangle
     * @return true if at least a part of the rect intersects
     * that described by the coordinates
     */
    final public boolean intersects(
	int left1,
	int top1,
	int right1,
	int bottom1)
    {
	// Unlike contains and intersection, this counts touching edges as overlap. (0,0)-(10,10) and
	// (10,0)-(20,10) intersect here, yet their intersection is all zeros.
	if (top > bottom1) {
	    /* no overlap */
	    return false;
	}
	if (bottom < top1) {
	    /* no overlap */
	    return false;
	}
	if (left > right1) {
	    /* no overlap */
	    return false;
	}
	if (right < left1) {
	    /* no overlap */
	    return false;
	}
	/* Last remaining case is overlap */
	return true;
    }
    
    /**
     * Calculates the intersection of the rectangle and
     * the rectangle src2 and places the result in dst.
     * @param src2 rect for intersection
     * @param dst the intersection of the two rectangles. If there is no
     * intersection, the coordinates will be all zeros.
     * @return return the dst rectangle for convenience.
     */
    final public Rect intersection(Rect src2, Rect dst) {
	// dst may be this or src2. Each side is read and written within its own step, so aliasing does
	// not disturb the later steps.
	if (left > src2.left) {
	    dst.left = left;
	}
	else {
	    dst.left = src2.left;
	}
	if (top > src2.top) {
	    dst.top = top;
	}
	else {
	    dst.top = src2.top;
	}
	if (right < src2.right) {
	    dst.right = right;
	}
	else {
	    dst.right = src2.right;
	}
	if (bottom < src2.bottom) {
	    dst.bottom = bottom;
	}
	else {
	    dst.bottom = src2.bottom;
	}
	// Any empty result, including one from shared edges only, is replaced by all zeros, which
	// isEmpty reports as empty.
	if (dst.left >= dst.right || dst.top >= dst.bottom) {
	    /* No intersection */
	    dst.left = dst.top = dst.right = dst.bottom = 0;	
	}
	return dst;
    }
    
    /**
     * Determines if the rect is empty.
     * @return true if the height or width is less than or equal to zero.
     */
    final public boolean isEmpty() {
	if (left >= right) {
	    return true;
	}
	if (top >= bottom) {
	    return true;
	}
	return false;
    }
    
    /**
     * Compare this to another Rect.
     * @param other the other Rect to test against
     */
    final public boolean equals(Rect other) {
	// This overloads equals(Object) rather than overriding it. Calls through an Object reference,
	// as in collections, therefore compare identity. A null other throws NullPointerException.
	return (
	    left == other.left &&
	    right == other.right &&
	    top == other.top &&
	    bottom == other.bottom);
    }


    /**
     * Returns a string representation of the Rect.
     * @return the string representation
     */
    public String toString() {
	StringBuffer sb = new StringBuffer();
	sb.append("<rect (");
	sb.append(left);
	sb.append(',');
	sb.append(top);
	sb.append(") -> (");
	sb.append(right);
	sb.append(',');
	sb.append(bottom);
	sb.append(")>");
	return sb.toString();
    }

    /**
     * Copy Constructor
     * @param source the rect to make a copy of
     */
    public Rect(Rect source) {
	top = source.top;
	bottom = source.bottom;
	left = source.left;
	right = source.right;
    }
    
    /**
     * Zero-sized Rect constructor.
     */
    public Rect() {
    }
    
    /**
     * Constructs a rectangle with top-left corner at (0,0) and
     * as big as specified.
     * @param r width
     * @param b height
     */
    public Rect(
	int r,
	int b)
    {
	left = 0;
	top = 0;
	right = r;
	bottom = b;
    }
    
    /**
     * Constructs a rectangle at the specified location with the specified
     * dimensions
     * @param l left
     * @param t top
     * @param r right
     * @param b bottom
     */
    public Rect(
	int l,
	int t,
	int r,
	int b)
    {
	left = l;
	top = t;
	right = r;
	bottom = b;
    }
}
