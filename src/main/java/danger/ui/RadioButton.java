package danger.ui;

import danger.app.Event;
import danger.app.ResourceIDs;
import danger.system.Bitmaps;
import danger.util.StringUtils;

/**
 * This class implements a button that's a member of a
 * RadioGroup.
 *
 * Unless you're writing a subclass of RadioGroup, you will not need
 * to create RadioButtons directly. You should use the RadioGroup
 * class.
 */
public class RadioButton extends CheckBox {
    static final int kLeftMargin = 2;
    static final int kTextGap = 3;

    //---------------------------------------------------------------------------
    //  Appearance
    //---------------------------------------------------------------------------

    void resize(int width) {
        // A width of 0 asks for the natural size. Any other width changes only the width and keeps
        // the current height.
        Font font = mStyle.getLabelFont(true);
        if (width == 0) {
            int w = 0;
            // The width is measured from this one state bitmap only.
            Bitmap bitmap = Bitmaps.get(ResourceIDs.ID_RadioButtonOn);
            w += kLeftMargin;
            w += bitmap.getWidth();
            w += kTextGap;
            // With a 12-pixel bitmap, the text starts at 2 + 12 + 3 = 17. A 40-pixel title then
            // makes w = 17 + 40 + 4 = 61.
            mTextX = w;
            if (!StringUtils.isEmpty(mTitle)) {
                w += font.getWidth(mTitle);
                w += kTextGap + 1;
            }
            int h = 0;
            h += font.getAscent();
            // The text is drawn from y = ascent, and the height adds the descent plus 1.
            mTextY = h;
            h += font.getDescent() + 1;
            setSize(w, h);
        } else {
            setWidth(width);
        }

        // mBorder is refreshed after every resize, so paint fills the current bounds.
        getBounds(mBorder);
    }

    /**
     * Draws this button.
     *
     * @param   pen The pen object to use to draw this button.
     * @see Pen
     */
    public void paint(Pen pen) {
        Rect border = mBorder;
        pen.setColor(mStyle.getBackgroundColor(isEnabled(), isFocused()));
        pen.fillRoundRect(border, 3, 3);
        // A value of 0 draws the unselected pair of bitmaps, and any other value draws the
        // selected pair. Each pair has an enabled and a disabled form.
        if (mValue == 0) {
            if (isEnabled())
                pen.drawBitmap(2, 1, Bitmaps.get(ResourceIDs.ID_RadioButtonOff));
            else
                pen.drawBitmap(2, 1, Bitmaps.get(ResourceIDs.ID_RadioButtonOffDisabled));
        } else {
            if (isEnabled())
                pen.drawBitmap(2, 1, Bitmaps.get(ResourceIDs.ID_RadioButtonOn));
            else
                pen.drawBitmap(2, 1, Bitmaps.get(ResourceIDs.ID_RadioButtonOnDisabled));
        }
        if (mTitle.length() > 0) {
            pen.setColor(mStyle.getLabelColor(isEnabled(), isFocused()));
            pen.setFont(mStyle.getLabelFont(isEnabled()));
            pen.drawText(mTextX, mTextY, mTitle);
        }
    }

    //---------------------------------------------------------------------------
    //  Event handling
    //---------------------------------------------------------------------------

    /**
     * @undocumented
     */
    public boolean eventKeyUp(char key, Event e) {
        // Releasing Enter always sets the value to 1 and never clears it. The key is consumed.
        if ('\r' == key) {
            mValue = 1;
            sendEvent();
            invalidate();
            return true;
        }
        return false;
    }

    /**
     * @undocumented
     */
    public boolean eventWidgetUp(int id, Event e) {
        switch (id) {
        case -2:
            mValue = 1;
            sendEvent();
            invalidate();
            return true;
        }
        return false;
    }

    //---------------------------------------------------------------------------
    //  Construction
    //---------------------------------------------------------------------------

    /**
     * Creates a new radio button with the given title.
     */
    public RadioButton(String title) {
        super(title);
    }

    /**
     * Creates a new radio button with no title.
     */
    public RadioButton() {
        this("");
    }
}
