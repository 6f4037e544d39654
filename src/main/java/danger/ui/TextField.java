package danger.ui;

import danger.app.Event;
import danger.util.StringUtils;

/**
 * Text field.
 * A single-line text field used for entering text.
 */
public class TextField extends EditText
{
//----------------------------------------------------------------------
// Member data
//----------------------------------------------------------------------

int mOffset; // scroll offset to substring displayed on the screen.


//----------------------------------------------------------------------
// Methods
//----------------------------------------------------------------------

void wrap() {}

void wrap(int width) {}

void wrap(int width, int height) {}

public Rect getInterestingRect(Rect r)
{
    getBounds(r);
    return r;
}

// See if the cursor has gone off the right edge of the displayed area.
//
void checkCursorRightEdge(int cursorPos)
{
    int lineLen = mTextArea.right - mTextArea.left;
    int space = 0;
    int i;

    // Count the space from mOffset to the cursor.

    for (i = mOffset; i < cursorPos; i ++) {
        space += mFont.charWidth(mText.charAt(i));
    }

    // If the space < lineLen then check to see if we can
    // add more chars to the front of the string so that
    // it completely fills the line.


    if (space < lineLen)
    {
        // Earlier characters are pulled in only while the span stays strictly under lineLen. With
        // lineLen 50 and space 40, an 8-pixel char gives 48 and is taken; a following 4-pixel char
        // would give 52, so the loop stops.
        while ((space < lineLen) && (mOffset > 0))
        {
            char c = mText.charAt(mOffset - 1);
            int w = mFont.charWidth(c);
            if (space + w >= lineLen) {
                break; // Adding one more would overshoot, leave offset as is.
            }
            mOffset--;
            space += w;
        }
        return;
    }

    // If we get here it means we are scrolling and
    // we want to advance the offset so the cursor
    // is visible.

    while (space >= lineLen && mOffset < cursorPos)
    {
        space -= mFont.charWidth(mText.charAt(mOffset));
        mOffset++;
    }
}

public void bringCursorIntoView()
{
    // While selecting, the cursor is taken as the selection end.
    int cursorPos = mInSelection ? selectionEnd() : mText.getPoint();

    // If cursor is to left of mOffset, then scroll mOffset left.
    // If at right edge, then scroll right.

    if (cursorPos <= mOffset)
        mOffset = cursorPos;
    else
        checkCursorRightEdge(cursorPos);

    // If we are the focused child, report our interesting rect to the
    // parent; if the parent didn't scroll to it, repaint ourselves.

    boolean needsInvalidate = false;

    if ((mParent != null) && isFocused())
    {
        getInterestingRect(mImportantRect);
        // When the parent does not scroll to the rect, the field repaints itself.
        needsInvalidate = !mParent.keepRectInView(this, mImportantRect);
    }

    if (needsInvalidate)
        invalidate();
}

public void paint(Pen pen)
{
    Rect bounds = getBounds();

    // Draw just the cursor?
    //
    boolean cursorVisible = loadCursorRect(mCursorRect);
    // When the clip is exactly the cursor rect, only the cursor is redrawn.
    if (cursorVisible && mCursorRect.equals(pen.getClip()))
    {
        drawCursor(pen, mCursorRect);
        return;
    }

    int cursorPos = mInSelection ? selectionEnd() : mText.getPoint();

    // Draw frame
    //
    drawFrame(pen, bounds);

    pen.setColor(mStyle.getTextColor(isEnabled(), false));

    // Without focus the scroll state is not kept; reset mOffset to 0
    // so the text is shown from its beginning.
    //
    if (!isFocused())
        mOffset = 0;

    // Draw substring starting at mOffset, until it doesn't fit
    // on one line or we run out of chars.
    //
    pen.setFont(mFont);

    // backItStart and backItEnd are the inclusive start and end
    // of the highlighted text.
    int backItStart;
    int backItEnd;
    if (mSelectionLength > 0) {
        backItStart = mSelectionStart;
        // The range is inclusive. Start 2 with length 3 covers 2..4. Start 5 with length -3 covers
        // 2..4 (backward selection). Length 0 makes start greater than end, so nothing is
        // highlighted.
        backItEnd   = mSelectionStart + mSelectionLength - 1;
    } else {
        backItEnd   = mSelectionStart - 1;
        backItStart = mSelectionStart + mSelectionLength;
    }

    int primarySelectionColor = pen.getColor();
    int textColor = pen.getTextOutlineColor();

    mWorkRect.top    = mTextArea.top;
    mWorkRect.bottom = mTextArea.bottom;

    int baseline = mTextArea.top + mFont.getAscent();
    int i;
    int count = mText.length();

    // When scrolled, text is laid out right to left from the char before the cursor, ending at the
    // right edge. Characters after the cursor are not drawn.
    if (mOffset > 0) {
        int xEnd = mTextArea.right;

        for (i = cursorPos-1; i >= 0; i--) {
            char c = mText.charAt(i);
            int w = mFont.charWidth(c);

            int xStart = xEnd - w;

            // Drawing stops at the first char that would cross the left edge.
            if (xStart < mTextArea.left)
                break;

            // Highlight the selected text
            if (i >= backItStart && i <= backItEnd) {
                    mWorkRect.left  = xStart;
                    mWorkRect.right = mWorkRect.left + w;

                    pen.setColor(primarySelectionColor);
                    pen.fillRect(mWorkRect);
                    pen.setColor(textColor);
            }   else {
                pen.setColor(primarySelectionColor);
            }
            pen.drawChar(xStart, baseline, c);

            xEnd -= w;
        }
    } else {
        int xStart = mTextArea.left;

        for (i = mOffset; i < count; i++) {
            char c = mText.charAt(i);
            int w = mFont.charWidth(c);

            int xEnd = xStart + w;

            // Drawing stops at the first char that would cross the right edge.
            if (xEnd > mTextArea.right)
                break;

            // Highlight the selected text
            if (i >= backItStart && i <= backItEnd) {
                    mWorkRect.left  = xStart;
                    mWorkRect.right = mWorkRect.left + w;

                pen.setColor(primarySelectionColor);
                pen.fillRect(mWorkRect);
                pen.setColor(textColor);
            }   else  {
                pen.setColor(primarySelectionColor);
            }
            pen.drawChar(xStart, baseline, c);

            xStart += w;
        }
    }

    // Draw cursor
    //
    if (cursorVisible)
        drawCursor(pen, mCursorRect);
}

/**
 * Auto-resize is always turned off, whatever the argument.
 */
public void setAutoResize(boolean on) { mAutoResize = false; }

public void setFont(Font font)
{
    super.setFont(font);
    setHeight(0);
}

public void setSize(int width, int height)
{
    // The height argument is ignored and always derived from the font. With padding 2, ascent 10
    // and descent 3, the height is 2 + 10 + 3 + 2 = 17.
    int h = mBorderPadding + mFont.getAscent() + mFont.getDescent() + mBorderPadding;
    super.setSize(width, h);

    // Set bound of the text area
    //
    getBounds(mTextArea);
    mTextArea.inset(mBorderPadding, mBorderPadding);

    // One extra pixel of space is kept on the left of the text area.
    mTextArea.left ++;
}

public boolean eventWidgetDown(int keyCode, danger.app.Event event)
{
    switch (keyCode)
    {
    // These key codes are handled only while modifier 2 is active. Otherwise false is returned and
    // the key is left unhandled.
    case -1:
    case -10:
        if (!event.modifierIsActive(2))
            return false;
        break;
    }
    return super.eventWidgetDown(keyCode, event);
}

public boolean eventWidgetUp(int keyCode, Event event)
{
    switch (keyCode)
    {
    case -1:
    case -10:
        if (!event.modifierIsActive(2))
            return false;
        break;
    }
    return super.eventWidgetUp(keyCode, event);
}

public boolean eventKeyDown(char keyChar, Event event)
{
    // The activate char is consumed on key down. Focus moves on key up.
    if (StringUtils.isActivateChar(keyChar)) return true;

    return super.eventKeyDown(keyChar, event);
}

public boolean eventKeyUp(char keyChar, Event event)
{
    if (StringUtils.isActivateChar(keyChar))
    {
        // If the parent is not a Container, the exception is swallowed and the key is still passed
        // up.
        try {
            Container fm = (Container)getParent();
            fm.advanceFocus();
        }
        catch (Exception e) {}
        return super.eventKeyUp(keyChar, event);

    }

    return super.eventKeyUp(keyChar, event);
}

public void takeFocus(boolean reverse)
{
    bringCursorIntoView();
    super.takeFocus(reverse);
}


//----------------------------------------------------------------------
// Constructors
//----------------------------------------------------------------------

/**
 * Constructs an empty TextField.
 */
public TextField() { this(null, false, false); }

/**
 * Constructs an empty TextField.
 *
 * @param opaque      indicates whether the TextField will be opaque or transparent
 * @param frameButton indicates if the TextField is a Frame Button.
 */
public TextField(boolean opaque, boolean frameButton) { this(null, opaque, frameButton); }

/**
 * Constructs a TextField.
 *
 * @param string      the contents of the TextField.
 */
public TextField(String string) { this(string, false, false); }

/**
 * Constructs a TextField.
 *
 * @param string      the contents of the TextField.
 * @param opaque      indicates whether the TextField will be opaque or transparent
 * @param frameButton indicates if the TextField is a Frame Button.
 */
public TextField(String string, boolean opaque, boolean frameButton)
{
    super(string, opaque, frameButton);
}

} // class TextField
