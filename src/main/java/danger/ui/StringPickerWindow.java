/*
 * A popup picker that shows one string from an array, chosen by index mValue, centered in its
 * frame. It also supports type-ahead. Keys typed in quick succession build a lowercase prefix, and
 * the first string that starts with it becomes the value. The window is sized to fit the widest
 * string.
 */
package danger.ui;

import danger.app.Event;
import danger.system.Hardware;

class StringPickerWindow extends PickerWindow
{
    protected String[] mStrings;
    String mKeyString;
    int mLastKeyTime;

    public void paint(Pen g)
    {
        drawOpenMenuFrame(g);
        drawArrows(g);
        g.setFont(mFont);
        String s = mStrings[mValue];
        int w = mFont.getWidth(s);
        int h = getHeight() / 2 + (mFont.getAscent() / 2);
        int x = getWidth() / 2 - (w / 2);
        g.drawText(x, h, s);
    }
    
    /**
     * A pause of more than 2 time units restarts the prefix. For example, typing "b" then "r"
     * quickly selects the first string starting with "br", ignoring case. When nothing matches,
     * the prefix is cleared while the current value stays.
     */
    public boolean eventKeyDown(char key, Event ev)
    {
        if ((key < 1) || (key == (char) -1)) return false;
        // check for search sequence timeout
        int keyTime = Hardware.getAbsoluteTime();
        if (keyTime - mLastKeyTime > 2) mKeyString = "";
        mLastKeyTime = keyTime;
        mKeyString = mKeyString + Character.toLowerCase(key);
        int i;
        int count = mStrings.length;
        for (i = 0; i < count; i++) {
            String s = mStrings[i].toLowerCase();
            if (s.startsWith(mKeyString)) {
                mValue = i;
                invalidate();
                break;
            }
        }
        // match failed, reset the keystring
        if (i == count) mKeyString = "";
        return true;
    }
    
    private final void initDefaults()
    {
        mKeyString = "";
    }
    
    StringPickerWindow(String[] strings, int initialvalue)
    {
        this(strings, initialvalue, true);
    }
    
    /**
     * The width is the widest string plus 8 pixels; the height is kept.
     */
    StringPickerWindow(String[] strings, int initialvalue, boolean circular)
    {
        super(0, strings.length - 1, initialvalue, circular);
        initDefaults();
        mStrings = strings;
        int width = 0;
        int count = strings.length;
        for (int i = 0; i < count; i++) {
            String str = strings[i];
            int w;
            w = mFont.getWidth(str);
            if (w > width) width = w;
        }
        setSize(width + 8, getHeight());
    }
}
