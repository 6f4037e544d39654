/*
 * Button that draws a rounded box holding an icon on the left and a text label to its right, where
 * the label can wrap using '/' as its break character. The constructor sizes the button from the
 * icon, the text width capped by maximumWidth and fixed paddings, then positions both as child
 * views. paint draws the box and then lets the children draw over it.
 */
package danger.internal;

import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.Font;
import danger.ui.ImageView;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.StaticTextBox;
import danger.ui.Style;
import danger.util.LineBreaker;

/*
    I say "left justified", but the image in the button is vertically centered, maybe
    with a top-justify
*/

public class URLButton extends Button {

    SlashTextBox mText;
    ImageView mImage;

    int mCornerSize;
    
    // FIXME - this should go into some shared file somewhere
    int         kSidePadding            ;
    int         kTopPadding             ;
    int         kCenterPadding          ;

    /**
     * Draws the box first and the children after, so the icon and text appear on top. The text
     * colour is refreshed on every paint so that it follows the enabled and focused state.
     */
    public void paint(final Pen pen)
    {
        final Rect r = getBounds();
        Style.drawRoundedBox (pen, mStyle, r.left, r.top, r.right, r.bottom,
                              isEnabled(), isFocused(), mCornerSize, true);
        
        // This isn't great.  We're going to have to define a style getLink* color
        // so we can respond to enable etc.
        mText.setStyleColor (6, 
                mStyle.getLabelColor(isEnabled(), isFocused()));

        paintChildren(pen);
    }

    /**
     * Must run before any sizing in the constructor, because the width and height calculations
     * read these paddings.
     */
    private final void initDefaults()
    {
        mCornerSize     = 4;
        kSidePadding    = 6;
        kTopPadding     = 3;
        kCenterPadding  = 5;
    }

    public URLButton (Bitmap icon, String text, int maximumWidth)
    {
        initDefaults();

        mImage = new ImageView(icon);
        mText = new SlashTextBox(this);
        mText.setHasBorder(false);
        mText.setAutoResize (true);
        mText.setText(text);
        mText.setTransparent(true);

        Font theFont = Font.findSystemFont();
        
        // Width taken by everything except the text: padding on both sides, the gap and the icon.
        // E.g. a 16-pixel icon gives 2*6 + 5 + 16 = 33.
        int     totalWidth = 2 * kSidePadding 
                             + kCenterPadding
                             + mImage.getWidth();
        
        // Text wider than the space left is clamped so the button comes out exactly maximumWidth
        // wide. With maximumWidth 100 and the 33 above, the text gets 67.
        if (totalWidth + theFont.getWidth(text) > maximumWidth) {
            mText.setWidth(maximumWidth - totalWidth);
        } else {
            mText.setWidth(theFont.getWidth(text));
        }
        setWidth(totalWidth + mText.getWidth());
            
        // How much taller the icon is than one line of the font; the value is negative when the
        // icon is shorter.
        int extraHeight = mImage.getHeight()
                               - theFont.getAscent() 
                               - theFont.getDescent();

        // If the icon dominates, the height is the icon plus top and bottom padding and the text
        // is centred; otherwise the text sets the height and sits half of extraHeight below the
        // padding. E.g. icon 20, ascent 10, descent 4 gives extraHeight 6; a 28-pixel text fails
        // 20 > 34, so the height is 6 + 6 + 28 = 40 and the text y is 3 + 3 = 6.
        if (mImage.getHeight() > (extraHeight + mText.getHeight())) {
            setHeight (mImage.getHeight() + (2 * kTopPadding));
            mImage.setPosition (kSidePadding, kTopPadding);
            mText.setPosition ( kSidePadding + kCenterPadding 
                                   + mImage.getWidth(), 
                                (getHeight() - mText.getHeight())/2);

        } else {
            setHeight (  2 * kTopPadding 
                            + extraHeight
                            + mText.getHeight());
    
            mImage.setPosition (kSidePadding, kTopPadding);
            mText.setPosition ( kSidePadding + kCenterPadding 
                                   + mImage.getWidth(), 
                                kTopPadding + (extraHeight/2));
        }

        mImage.show();
        addChild(mImage);
        mText.show();
        addChild(mText);
    }

    // put a hyphen at a '/'
    static class SlashTextBox extends StaticTextBox {
        final URLButton owner;
        
        /**
         * Same line breaker the base class creates, with its hyphen character set to '/'.
         */
        protected LineBreaker newLineBreaker() {
            final LineBreaker lb = super.newLineBreaker();
            lb.setHyphenChar('/');
            return lb;            
        }
        
        SlashTextBox(URLButton owner) { this.owner = owner; }
    }

}
