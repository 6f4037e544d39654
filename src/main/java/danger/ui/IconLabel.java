/*
 * Paints a filled rounded strip with an optional bitmap near its left edge and a title after it,
 * then paints its child views on top. The icon's top coordinate is cached in mIconY by
 * setIconVerticalAlignment, which setSize and setIcon call again so the cached value follows
 * height and icon changes. Focus is handed on to a child: loseFocus remembers the focused child
 * and takeFocus gives focus back to it. addButton places a Button against the right edge and makes
 * the label at least as tall as the button.
 */
package danger.ui;

public class IconLabel extends GroupBox
{
    static final int kDefaultHeight = 18;
    
    public static final int kIconAlignment_VerticalCenter = 0;
    public static final int kIconAlignment_Top = 1;
    public static final int kIconAlignment_Bottom = 2;
    
    protected Bitmap    mIcon;
    /**
     * Top coordinate used by paint for the icon; only valid once setIconVerticalAlignment has run
     * with a non-null icon.
     */
    protected int       mIconY;
    protected int       mIconAlignment_Vertical;
    /**
     * Child that held focus when the label last lost focus; while null, takeFocus picks the first
     * or bottom child instead.
     */
    protected View      mSaveFocus;
    protected Button    mButton;
    protected PopupMenu mMenu;
    
    public void paint (Pen pen)
    {
        if (!isVisible())
            return;
        pen.push();
        
        Rect    box = getBounds();
        int     x = box.left;

        pen.setColor (mStyle.getColor (28));
        pen.fillRoundRect (x, box.top, box.right, box.bottom,
                           8, 8);

        // Text starts 5 px in, then past the icon plus a 3 px gap. With box.left 0 and a 12 px
        // wide icon, x becomes 5 + 15 = 20.
        x += 5;

        if (null != mIcon)
        {
            pen.drawBitmap (x, mIconY, mIcon);
            x += (mIcon.getWidth() + 3);
        }
        
        if (null != mTitle)
        {
            Font    font = mStyle.getLabelFont (true);
            
            pen.setFont (font);
            pen.setColor (mStyle.getLabelColor (false));

            // The title never starts left of x 24, so in the example above 20 is raised to 24 even
            // though the icon ends earlier.
            if (x < 24)
                x = 24;
            
            // Baseline is placed one ascent plus 3 px below the top, so the glyph tops sit 3 px
            // inside the strip.
            pen.drawText (x, box.top + font.getAscent()+ 3, mTitle);
        }
        
        pen.pop ();
        paintChildren (pen);
    }
    
    public void setSize (int width, int height)
    {
        super.setSize (width, height);
        // Bottom and centre positions depend on the height, so the cached icon position is
        // recomputed after every resize.
        setIconVerticalAlignment (mIconAlignment_Vertical);
    }
    
    public void takeFocus (boolean doHilite)
    {
        super.takeFocus (doHilite);

        // Without a remembered child, a highlighted focus goes to the first child and an
        // unhighlighted one to the bottom child.
        if (null == mSaveFocus)
            setFocusedChild
                (doHilite? getFirstChild (): getBottomChild(), doHilite);
        else
            setFocusedChild (mSaveFocus, doHilite);
    }

    public void loseFocus ()
    {
        // The focused child is recorded before being cleared, so the next takeFocus can restore
        // it.
        mSaveFocus = getFocusedChild ();
        if (null != mSaveFocus)
            setFocusedChild (null, true);
        super.loseFocus ();
    }
    
    public boolean keepRectInView (View inView, Rect r)
    {
        if (isFocused ())
        {
            View    p = getParent ();
            
            if (null != p)
            {
                // Converts r from this label's coordinates into the parent's by adding the label's
                // offset, so the parent can scroll the area into view; this only happens while the
                // label is focused.
                r.translate (getLeft(), getTop());
                
                return p.keepRectInView (inView, r);
            }
        }
        return super.keepRectInView (inView, r);
    }
    
    public boolean willFocusWithin (Rect r)
    {
        // Requires at least 8 px of overlap between r and the label. With top 100 and height 18,
        // r.top above 110 or r.bottom below 108 is rejected.
        if (r.top + 8 > getTop() + getHeight())
            return false;
        
        if (r.bottom - 8 < getTop())
            return false;
        
        return true;
    }

    public void setIcon (Bitmap icon)
    {
        mIcon = icon;
        setIconVerticalAlignment (mIconAlignment_Vertical);
    }
    
    public Button addButton (String text)
    {
        mButton = new Button (text);
        // Right-aligns the button using the current width; a later width change does not move it.
        mButton.setLeft (getWidth() - mButton.getWidth());
        addChild (mButton);
        mButton.show();
        
        int     buttonHeight = mButton.getHeight ();
        
        if (getHeight() < buttonHeight)
            setHeight (buttonHeight);
        
        return mButton;
    }
    
    public Button getButton ()
    {
        return mButton;
    }
    
    public void setIconVerticalAlignment (int how)
    {
        mIconAlignment_Vertical = how;
        
        // Without an icon only the mode is stored; setIcon applies it later.
        if (null != mIcon)
            switch (how)
            {
                case kIconAlignment_Top:
                    mIconY = 2;
                    break;
                    
                case kIconAlignment_Bottom:
                    // Keeps a 2 px gap at the bottom. With height 18 and a 10 px icon, mIconY is
                    // 18 - 10 - 2 = 6.
                    mIconY = (getHeight() - mIcon.getHeight() - 2);
                    break;

                case kIconAlignment_VerticalCenter:
                default:
                    // Unknown modes fall back to centring. With height 18 and a 10 px icon, 9 - 5
                    // gives mIconY 4.
                    mIconY = (getHeight()/2 - mIcon.getHeight()/2);
                    break;
            }
        invalidate ();
    }
    
    public IconLabel ()
    {
        this (null, null);
    }
        
    public IconLabel (Bitmap icon, String text)
    {
        // Size comes first because setIcon and setIconVerticalAlignment read the height. The label
        // is 222 by 18.
        setSize (218+4, 14+4);
        setIcon (icon);
        setTitle (text);
        
        setIconVerticalAlignment (kIconAlignment_VerticalCenter);
    }
}
