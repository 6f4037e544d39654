package danger.ui;

/**
 * A convenient container of static methods for laying out Views.
 * @see danger.ui.View
 */

public class Layout {
	
/**
 * Initialize the Layout class
 */
public Layout()
{
}

/*
 * Center the passed in view horizontally within its Window.
 * If the View has no Window recorded yet, do nothing. If you
 * need the area to be centered within the area of a View not yet
 * added to a Window, then add it to the Window and then
 * center it using this method. Then it should be centered
 * within the Window, not your previous View.
 * @param v the View to center relative to its Window
 */
 
public static final void centerHorizontal(View v) {
	// Without a Window there is nothing to center in, so the View keeps its current left.
	if (v.mWindow == null) return;
	
	// Each half is truncated on its own: a Window 241 wide and a View 101 wide give 120 - 50 = 70.
	// A View wider than its Window gets a negative left.
	int x = v.mWindow.getBounds().getWidth()/2 - v.getWidth()/2;
	
	v.setLeft(x);
}

/*
 * Center the passed in view vertically within its Window.
 * If the View has no Window recorded yet, do nothing. If you
 * need the area to be centered within the area of a View not yet
 * added to a Window, then add it to the Window and then
 * center it using this method. Then it should be centered
 * within the Window, not your previous View.
 * @param v the View to center relative to its Window
 */
 
public static final void centerVertical(View v) {
	if (v.mWindow == null) return;
	
	// Same arithmetic as centerHorizontal: a Window 160 high and a View 40 high give 80 - 20 = 60.
	int y = v.mWindow.getBounds().getHeight()/2 - v.getHeight()/2;
	
	v.setTop(y);
}

/*
 * Center the passed in view horizontally and vertical within its Window.
 * If the View has no Window recorded yet, do nothing. If you
 * need the area to be centered within the area of a View not yet
 * added to a Window, then add it to the Window and then
 * center it using this method. Then it should be centered
 * within the Window, not your previous View.
 * @param v the View to center relative to its Window
 */
 
public static final void center(View v) {
	// Each axis checks for a Window itself, so with no Window neither axis moves.
	centerHorizontal(v);
	centerVertical(v);
}

/*
 * Position the passed in View v at a specific position above the
 * passed in anchor View.
 * @param v the View to position relative to anchor, usually newly added
 * @param anchor the View to position v above, usually pre-existing
 * @param left the proposed margin of v when in its new position
 * @param vspace the space between the lower left corner of v and the upper left corner of anchor
 */

public static final void positionAbove(View v, View anchor, int vspace) {
	// v's bottom sits vspace above anchor's top: anchor top 100, v height 20 and vspace 5 give 75.
	// v keeps its left.
	v.setPosition(v.mLeft, anchor.mTop - (vspace + v.mHeight));
}
public static final void positionAbove(View v, View anchor, int left, int vspace) {
	v.setPosition(left, anchor.mTop - (vspace + v.mHeight));
}

public static final void positionBelow(View v, View anchor, int vspace)
{
	// v's top goes vspace below anchor's bottom edge, and v keeps its left.
	v.setPosition(v.mLeft, (anchor.mTop + anchor.mHeight) + vspace);
}

public static final void positionBelow(View v, View anchor, int left, int vspace)
{
	v.setPosition(left, (anchor.mTop + anchor.mHeight) + vspace);
}

/**
 * 	Position the passed in View v so that its top right corner
 * 	is a horizontal spacing of hpspace from the top left corner
 * 	of the anchor view.
 * 	keywords: position, left, right, horizontal
 * 	@param v subject of this action
 * 	@param anchor focus of this action
 *  @param top is the desired top of the subject
 *	@param hspace is the amount of horizontal space between the
 *	      right side of the subject and left side of the anchor view.
 */

public static final void positionToLeft(View v,View anchor, int top, int hspace) {
	// v's right edge ends hspace left of anchor's left edge: anchor left 50, v width 30 and hspace
	// 4 give 16.
	v.setPosition(anchor.mLeft - (v.mWidth + hspace), top);
}
public static final void positionToLeft(View v,View anchor, int hspace) {
	// Only the left changes, so v keeps its top.
	v.setLeft(anchor.mLeft - (v.mWidth + hspace));
}

public static final void positionToRight(View v, View anchor, int top, int hspace)
{
	v.setPosition(anchor.mLeft + anchor.mWidth + hspace, top);
}

public static final void positionToRight(View v, View anchor, int hspace)
{
	v.setLeft(anchor.mLeft + anchor.mWidth + hspace);
}


/**
 * Align two views along their top sides.
 * @param v subject of this action
 * @param anchor the reference object
 */

public static final void alignTop(View v, View anchor) {
	v.setPosition(v.mLeft, anchor.mTop);
}

public static final void alignTopWithDiff(View v, View anchor, int diff) {
	v.setPosition(v.mLeft, anchor.mTop+diff);
}

public static final void alignTop(View v, View anchor, int left) {
	v.setPosition(left, anchor.mTop);
}

/** 
 * Align the bottom of the subject view with the bottom of the anchor view.
 * keywords: align, bottom
 * @param v subject of this action
 * @param anchor the reference object
 */
public static final void alignBottomWithDiff(View v, View anchor, int diff) {
	// diff is added after aligning, so a positive diff moves v below the shared bottom.
	v.setPosition(v.mLeft, anchor.mTop+anchor.mHeight-v.mHeight+diff);
}

public static final void alignBottom(View v, View anchor) {
	v.setPosition(v.mLeft,anchor.mTop+anchor.mHeight-v.mHeight);
}

/**
 * Align the bottom of the subject view with the bottom of the anchor view,
 * and set the left position of the subject view.
 * keywords: align, bottom
 * @param v subject of this action
 * @param anchor reference point for alignment
 * @param left the new left position of the subject.
 */
public static final void alignBottom(View v, View anchor, int left)
{
	v.setPosition(left,anchor.mTop+anchor.mHeight-v.mHeight);
}

/**
 * Returns how far anchor's parent sits right of v's parent in global coordinates, which converts
 * anchor.mLeft into v's parent's coordinates. With a shared or missing parent the offset is 0.
 */
private static final int getXOffset(View v, View anchor)
{
    // if both have parents and they aren't the same
    if (v.mParent != null && anchor.mParent != null && v.mParent != anchor.mParent)
    {
        Point pA = new Point(0, 0);
        Point pV = new Point(0, 0);

        // Both points start at their parent's local origin, so after conversion they hold the
        // parents' global positions.
        v.mParent.localToGlobal(pA);
        anchor.mParent.localToGlobal(pV);

        // Only the horizontal part is used, and vertical offsets between parents are ignored.
        return(pV.h - pA.h);
    }
    else
        return(0);
}

/**
 * Aligns the left side of a view to the left side of an anchor view
 * @param v subject of this action
 * @param anchor reference point for calculation of sides of subject view
 */
public static final void alignLeft(View v, View anchor)
{
    // The offset lines v up with anchor on screen even when the two live in different parents.
    v.setPosition(getXOffset(v, anchor) + anchor.mLeft,v.mTop);
}

public static final void alignLeftWithDiff(View v, View anchor, int diff)
{
    v.setPosition(getXOffset(v, anchor) + anchor.mLeft+diff, v.mTop);
}

public static final void alignLeft(View v, View anchor, int top)
{
	v.setPosition(anchor.mLeft,top);
}

public static final void alignRightWithDiff(View v, View anchor, int diff)
{
	// diff moves v right of the right-aligned spot: anchor left 10 and width 100 with v width 40
	// give 70 before diff.
	v.setPosition(anchor.mLeft + (anchor.getWidth() - v.mWidth) + diff, v.mTop);
}

public static final void alignRight(View v, View anchor)
{
	v.setPosition(anchor.mLeft + (anchor.getWidth() - v.mWidth), v.mTop);
}

public static final void alignRight(View v, View anchor, int top)
{
	v.setPosition(anchor.mLeft + (anchor.getWidth() - v.mWidth), top);
}

/**
 * aligns vertical centers of two views
 * @param v subject view
 * @param anchor reference view
 */
public static final void alignVertical(View v, View anchor)
{
	int y = (anchor.mTop + anchor.mHeight + anchor.getTop())/2 - v.mHeight/2;

	v.setPosition(v.mLeft,y);
}

/**
 * aligns horizontal centers of two views
 * @param v subject view
 * @param anchor reference view
 */
public static final void alignHorizontal(View v, View anchor)
{
// This equals anchor's left plus half its width, minus half of v: anchor left 10 and width 40 with
// v width 20 give x = 20.
int x = (anchor.mLeft*2 + anchor.mWidth)/2 - v.mWidth/2;

v.setPosition(x, v.mTop);
}
}
