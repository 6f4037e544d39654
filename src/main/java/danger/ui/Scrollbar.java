package danger.ui;

/**
 Scrollbar implements a control which can show scrolling data. You
 set the display up as you normally would for a Control, then
 call setData() on the Scrollbar to set the offset, item size, and
 total size of the data being displayed.


<dl class="elements">

<dt>keyboard</dt><dd>unsupported</dd>

<dt>trackball</dt><dd>unsupported</dd>

<dt>rocker</dt><dd>unsupported</dd>

<dt>scrollbar</dt><dd>unsupported</dd>

</dl>


 */
public class Scrollbar extends Control
{

        /**
     @hide
     */
        static final int kScrollbarWidth = 4;
    
    /** 
     @hide
     */
    static final int kMinHeight = 10;
    
    /**  
     @hide
     */
    static final int kScrollbarEndCap = 3;
    
    /**  
     @hide
     */
    static final int kFloatingScrollbarEndCap = 6;
    
    int mUnitSize;
    int mRange;
    boolean mFloating;
    
    /**  
     Sets the range of data being displayed for data displays which 
     are scrolling data displays.
     
     <p>
     value represents the index of the object which is most visible in the 
     view, or index of the top most object in view if in autoScroll mode.
     
     <p>
     unitSize is how many objects in the current display view.
     
     <p>
     maxRange is how many objects total exist.

     <p>
     If maxRange is less than unitSize, maxRange is
     set to unitSize.     

     @param value index of the object that is most visible in the view's list of data
     @param unitSize number of objects in the current display view
     @param maxRange total number of objects in the list
     */
    public void setData(int value, int unitSize, int maxRange)
    {
        mValue = value;
        mUnitSize = unitSize;
        mRange = maxRange;
        // The clamp keeps the thumb no longer than the track. Both draw paths divide by mRange, so
        // it must be nonzero before paint.
        if (mRange < mUnitSize)
            mRange = mUnitSize;
        if (mRange == 0)
            mRange = 1;
    }
	
    /**
     @param floating If true the scrollbar is drawn floating over the edge of the scrollbox.
     */
    public void setFloating(boolean floating) 
    {
        mFloating = floating;
    }
    
    public void setSize(int w, int h)
    {
        if (h < kMinHeight)
            h = kMinHeight;
            
        // Width is always kScrollbarWidth, whatever w is passed, and height is at least
        // kMinHeight.
        super.setSize(kScrollbarWidth, h);
    }

    private final void drawFloatingEndCap(Pen p, Rect bounds)
    {
        int t = bounds.top;

        // Top cap, three columns wide: a centre point, a full row, then two side points.
        p.drawPoint(bounds.left + 1, t++);
        p.fillRect(bounds.left, t, bounds.right, t + 1);
        t++;
        p.drawPoint(bounds.left, t);
        p.drawPoint(bounds.left + 2, t);
        
        int b = bounds.bottom;
        // Pre-decrement because bounds.bottom is exclusive; this mirrors the top cap.
        p.drawPoint(bounds.left + 1, --b);
        p.fillRect(bounds.left, --b, bounds.right, b + 1);
        p.drawPoint(bounds.left, --b);
        p.drawPoint(bounds.left + 2, b);
    }
    
    private final void drawFloatingScrollbar(Pen p)
    {
    	Rect	bounds = getBounds();
    	boolean e = isEnabled();
		            Style   s = mStyle;
        int height = mHeight - kFloatingScrollbarEndCap * 2;
        // With mHeight 40, the track is 28. For value 3, unitSize 4 and range 10, pos = 6 + 84/10
        // = 14 and size = 112/10 = 11.
        int pos = kFloatingScrollbarEndCap + mValue * height / mRange;
        int size = mUnitSize * height / mRange;
        // A thumb is always at least 1 pixel tall.
        if (size == 0)
            size = 1;

        // draw background
        p.setColor(s.getBackgroundColor(e, false));
        p.fillRect(bounds.left, bounds.top, bounds.right,
                   bounds.top + kFloatingScrollbarEndCap + 1);
        p.fillRect(bounds.left, bounds.bottom - kFloatingScrollbarEndCap - 1, 
                   bounds.right, bounds.bottom);
        // overlap the thumb area so that it doesn't have to do outlines
        if (e)
            p.fillRect(bounds.left, pos - kFloatingScrollbarEndCap / 2 + 1,
                       bounds.right, pos + size + kFloatingScrollbarEndCap / 2);
        
        // frame the endcaps
        p.setColor(s.getFrameColor(e, true));
        bounds.left++;	// move over to match outline
        drawFloatingEndCap(p, bounds);
        
        // The second cap pair is drawn 3 pixels inside the first, in the thumb colour.
        bounds.inset(0, kScrollbarEndCap);
        p.setColor(s.getColor(29));
        drawFloatingEndCap(p, bounds);
        
        if (e) {
            p.setColor(s.getColor(29));
            p.fillRect(bounds.left, pos, bounds.right, pos + size + 1);
            p.drawPoint(bounds.left + 1, pos - 1);
            p.drawPoint(bounds.left + 1, pos + size + 1);
        }
    }
    
    private final void drawNonFloatingScrollbar(Pen p)
    {
    	Rect	bounds = getBounds();
    	boolean	e = isEnabled();
        Style   s = mStyle;
        bounds.left += 1;

        p.setColor(s.getBackgroundColor(false, false));
        p.fillRect(bounds.left, bounds.top, bounds.right, bounds.bottom);

        p.setColor(s.getFrameColor(e, true));
        p.fillRect(bounds.left, bounds.top, bounds.right,
                   bounds.top + kScrollbarEndCap);
        p.fillRect(bounds.left, bounds.bottom - kScrollbarEndCap, 
                   bounds.right, bounds.bottom);   // draw endcaps
        p.setColor(s.getColor(29));
        p.drawPoint(bounds.left + 1, bounds.top + kScrollbarEndCap - 1);
        p.drawPoint(bounds.left + 1, bounds.bottom - kScrollbarEndCap);
        
        if (e) {
            p.setColor(s.getFrameColor(e, true));
            int height = mHeight - kScrollbarEndCap * 2;
            // With mHeight 20, the track is 14. For value 2, unitSize 5 and range 10, pos = 3 +
            // 28/10 = 5 and size = 70/10 = 7.
            int pos = kScrollbarEndCap + mValue * height / mRange;
            int size = mUnitSize * height / mRange;
            if (size == 0)
                size = 1;
      
            p.fillRect(bounds.left, pos, bounds.right, pos + size + 1);
            p.drawPoint(bounds.left + 1, pos - 1);
            p.drawPoint(bounds.left + 1, pos + size + 1);
        }
    }

    public void paint(Pen p)
    {
        if (mFloating)
            drawFloatingScrollbar(p);
        else
            drawNonFloatingScrollbar(p);
    }
    
    /**  
     Instantiates a non-floating Scrollbar control with a default size of 4 by 20.
     Change the size by calling setSize() on the Scrollbar.
     	
     The default value is 0, the default unitSize is 10, and the default 
     maxRange is 10.
     */
    public Scrollbar()
    {
	this(false);
    }
	    
    /**  
     Instantiates the Scrollbar with the default data, floating or not.
     */
    public Scrollbar(boolean floating)
    {
        // kMinHeight is reused as both unitSize and maxRange, giving 0 of 10 showing 10.
        this(0, kMinHeight, kMinHeight, floating);
    }
                
    /**  
     Single constructor which allows all values to be set on init.
     
     @param value initial value to set the Scrollbar to (so the thumbnail is drawn)
     @param unitSize number of objects in the display view
     @param maxRange total number of objects
     */
    public Scrollbar(int value, int unitSize, int maxRange, boolean floating)
    {
	setData(value, unitSize, maxRange);
	setFloating(floating);
	// The width argument is forced to kScrollbarWidth anyway by the override of setSize.
	setSize(kScrollbarWidth, 20);
	setAcceptFocus(false);
    }
}
