package danger.ui;

import danger.app.Event;
import danger.util.StringUtils;

/*
 * A StaticText is a non-editable text field. Like all Controls, It can
 * optionally take focus. In which case it can be hot-linked, meaning that a
 * click event can be sent to the parent Window.
 */

public class StaticText extends Control
{
    public static final int kHAlignLeft = 0;
    public static final int kHAlignRight = 1;
    public static final int kHAlignCenter = 2;

    protected Font mFont;
    private String mText;
    private int mAlignFlag;
    

    private final void initFields() {
        mAlignFlag = kHAlignLeft;
    }

    public StaticText() {
        this("");
    }

    public StaticText(String text) {
        this(text, Font.findSystemFont());
    }

    public StaticText(String text, Font font) {
        initFields();
        if (font == null) {
            mFont = Font.findSystemFont();
        } else {
            mFont = font;
        }
        setText(text);
        setHasBorder(false);
        setAcceptFocus(false);
        calcSizeToFit();
    }

    /**
     * Size the text field to fit exactly around the text.
     */
    public void calcSizeToFit() {
        if (mText == null) {
            return;
        }
        // Mirror calculations in paint() as much as possible.
        int textWidth = mFont.getWidth(mText);
        if (getAcceptFocus()) {
            textWidth += 4;   // 2 on left, 2 on right
        }
        if (textWidth < getWidth()) {
            textWidth = getWidth();   // Avoid "shrink wrapping".
        }
        int textHeight = mFont.getAscent() + mFont.getDescent();
        if (textHeight < getHeight()) {
            textHeight = getHeight();   // Avoid "shrink wrapping".
        }                   
        setSize(textWidth, textHeight);
    }
    
    /**
     * Resize the string's contents so that it fits within existing text field.
     */
    public void fitTextToWidth() {
        mText = StringUtils.truncate(mText, getWidth() - 4, mFont, 2);
    }

    public void setAcceptFocus(boolean b) {
        super.setAcceptFocus(b);
        calcSizeToFit();   // Adjust text field width to allow for focus box.
    }

    public void setText(String text) {
        mText = text;
        invalidate();
    }

    public String getText() {
        return mText;
    }

    public void setFont(Font font) {
        mFont = font;
        calcSizeToFit();   // Adjust text field height and width to fit new font.
        invalidate();
    }

    public void setAlignment(int alignFlag) {
        mAlignFlag = alignFlag;
        invalidate();
    }

    public int getAlignment() {
        return mAlignFlag;
    }
    
    public void paint(Pen pen) {
    	Rect bounds = getBounds();
        int textX = 0;
        int textY;
        boolean getAcceptFocus = getAcceptFocus();
        super.paint(pen);
        int baseline = mFont.getAscent();
        if (mAlignFlag != kHAlignLeft) {
            if (mAlignFlag == kHAlignRight) {
                int w = mFont.getWidth(mText);
                textX = getWidth() - w;
                if (getAcceptFocus) {  // inset for the focus box
                    textX -= 2;
                }
            } else {
                int w = mFont.getWidth(mText);
                textX = (getWidth() - w) / 2; 
            }
        } else if (getAcceptFocus) {   // inset for the focus box
            textX += 2;
        }
        if (getAcceptFocus) {    // center in field
            textY = bounds.getHeight() / 2 + baseline / 2 - 1;
        } else {   // vertical alignment:  at the baseline
            textY = baseline;
        }
        
        boolean enabled = isEnabled();
        boolean selected = enabled && isFocused();
        
        if (selected) {
            if (!isTransparent())
            {
            	bounds.inset(-1);
            	pen.setColor(mStyle.getColor(30));
            	pen.fillRect(bounds);
            }
        } else if (getHasBorder()) {
            bounds.inset(-1);
            drawIdleBox(pen, bounds);
        }
        pen.setColor(mStyle.getTextColor(enabled, selected));
        pen.setTextOutlineColor(mStyle.getTextOutlineColor(enabled, selected));
        pen.setFont (mFont);
        pen.drawText(textX, textY, mText);
    }
    
    public boolean eventWidgetUp(int x, Event event) {
        boolean eaten = false;
        switch (x) {
            case -2:
                if (isFocused()) {
                    Event evt = getEvent();
                    if (evt != null) {
                        sendEventToWindow(evt);
                        eaten = true;
                    }
                }
                break;
        }
        return eaten;
    }
    
    public boolean eventKeyUp(char ch, Event evt) {
        if (ch < '\u0001') {
            return false;
        }
        if ('\r' == ch) {
            if (isFocused()) {
                Event e = getEvent();
                if (e != null) {
                    sendEventToWindow(e);
                }
            }
            return true;
        }
        return super.eventKeyUp(ch, evt);
    }
    
}
