package danger.ui;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.util.TextInputFilter;

/**
 * TextInputAlertWindow is an AlertWindow which contains one to three editable
 * TextField s.
 * By default, TextInputAlertWindow does not contain any text fields.
 */
public final class TextInputAlertWindow extends StandardAlertWindow
{

//----------------------------------------------------------------------
// Constants
//----------------------------------------------------------------------

/**
 * String key for the first text field.
 */
public static final String kTextFieldKey1 = "textfield1";

/**
 * String key for the second text field.
 */
public static final String kTextFieldKey2 = "textfield2";

/**
 * String key for the third text field.
 */
public static final String kTextFieldKey3 = "textfield3";

public static final int kGap1 = 1;
public static final int kGap4 = 4;


//----------------------------------------------------------------------
// Member data
//----------------------------------------------------------------------

/**
 * TextField 1 widget.
 */
protected TextField mTextField1;

/**
 * TextField 2 widget
 */
protected TextField mTextField2;

/**
 * TextField 3 widget
 */
protected TextField mTextField3;

/**
 * Label for the first text field
 */
protected StaticText mTextFieldLabel1;

/**
 * Label for the second text field
 */
protected StaticText mTextFieldLabel2;

/**
 * Label for the third text field
 */
protected StaticText mTextFieldLabel3;

/**
 * Cap on the first text field.
 */
protected int mTextFieldMaxChar1;

/**
 * Cap on the second text field
 */
protected int mTextFieldMaxChar2;

/**
 * Cap on the third text field
 */
protected int mTextFieldMaxChar3;

static Font sBoldFont; // shared bold font for the field labels

/**
 * Used in Activate/SIM PIN processing in a Standard AlertWindow.
 */
protected boolean mGSMMode;

//----------------------------------------------------------------------
// Methods
//----------------------------------------------------------------------

/**
 * Adds an enabled text field with an optional label and initial text.
 * Returns false if all three text fields are already in use.
 */
public final boolean addTextField(String label, String text, int maxChar, boolean isPassword)
{
    return addTextField(label, text, maxChar, isPassword, false);
}

/**
 * Adds a bottom frame button.
 */
public final Button addButton(String buttonText, int value, int buttonType,
                              Object buttonEvArg, int buttonShortcut)
{
    return addBottomFrameButton(buttonText, value, buttonType, buttonEvArg, buttonShortcut);
}

/**
 * Adds a bottom frame button without a shortcut.
 */
public final Button addButton(String buttonText, int value, int buttonType,
                              Object buttonEvArg)
{
    return addBottomFrameButton(buttonText, value, buttonType, buttonEvArg, 0);
}

/**
 * Adds a text field with an optional label and initial text.
 * A maxChar greater than 0 limits the length of the input.
 * Returns false if all three text fields are already in use.
 */
public final boolean addTextField(String label, String text, int maxChar,
                                  boolean isPassword, boolean disabled)
{
    StaticText labelText = null;
    TextField field;

    if (isPassword)
        field = new PasswordTextField("");
    else
        field = new TextField("");

    if (text != null)
        field.insert(text);

    if (label != null)
        labelText = new StaticText(label, sBoldFont);

    if (maxChar > 0)
        field.setInputFilter(TextInputFilter.newLengthFilter(maxChar));

    if (disabled)
        field.disable();

    if (mTextField1 == null)
    {
        mTextField1 = field;
        mTextFieldLabel1 = labelText;
        mTextFieldMaxChar1 = maxChar;
    }
    else if (mTextField2 == null)
    {
        mTextField2 = field;
        mTextFieldLabel2 = labelText;
        mTextFieldMaxChar2 = maxChar;
    }
    else
    {
        if (mTextField3 != null)
            return false;
        mTextField3 = field;
        mTextFieldLabel3 = labelText;
        mTextFieldMaxChar3 = maxChar;
    }

    mNeedLayout = true;
    return true;
}

/**
 * When on, the '#' key acts as the select key.
 */
public final void setGSMPINPUKMode(boolean on)
{
    mGSMMode = on;
}

/**
 * Utility method to help with layout.
 * We need to compensate for the text fields we
 * are adding.
 */
protected final int getMaxMessageHeight()
{
    int dh = super.getMaxMessageHeight();
    if (mTextField1 != null)
    {
        dh -= mTextField1.getHeight() + 3;
    }
    if (mTextField2 != null)
    {
        dh -= mTextField2.getHeight() + 3;
    }
    if (mTextField3 != null)
    {
        dh -= mTextField3.getHeight() + 3;
    }
    return dh;
}

/**
 * Utility method which adds the text fields to the interface.
 */
protected final int layoutTextField(int left, int w, int y)
{
    int h = 0;
    int labelwidth = 0;
    int w1 = w;
    int tempwidth = 0;

    if (mTextFieldLabel1 != null)
        labelwidth = mTextFieldLabel1.getWidth();
    if (mTextFieldLabel2 != null && (mTextFieldLabel2.getWidth() > labelwidth))
        labelwidth = mTextFieldLabel2.getWidth();
    if (mTextFieldLabel3 != null && (mTextFieldLabel3.getWidth() > labelwidth))
        labelwidth = mTextFieldLabel3.getWidth();

    // need to leave room for text fields if labelwidth > 0
    if (labelwidth>0)   {
        labelwidth += kGap4;
    }

    tempwidth = left+labelwidth;
    w1 = w - tempwidth - 3;


    if (mTextField1 != null)
    {
        // Truncate the TextField with length based on its string length
        // and the width of the 'W' character since that is what we use
        // to calculate string length.
        int actualwidth1;
        if (mTextFieldMaxChar1>0)  {
            actualwidth1 =
                Math.min(mTextField1.mFont.charWidth(87)*mTextFieldMaxChar1, w1);
        }   else    {
            actualwidth1 = w1;
        }
        mTextField1.setWidth(actualwidth1);
        mTextField1.setPosition(tempwidth, y + 3);

        if (mTextFieldLabel1 != null)
        {
            Layout.positionToLeft(mTextFieldLabel1, mTextField1,
                                  y + kGap1 + kGap4, kGap4);
            mTextFieldLabel1.show();
            addChild(mTextFieldLabel1);
        }
        mTextField1.show();
        addChild(mTextField1);
        h += mTextField1.getHeight();
        y += mTextField1.getHeight() + 3;
    }

    if (mTextField2 != null)
    {
        // Truncate the TextField with length based on its string length
        // and the width of the 'W' character since that is what we use
        // to calculate string length.
        int actualwidth2;
        if (mTextFieldMaxChar2>0)  {
            actualwidth2 =
                Math.min(mTextField2.mFont.charWidth(87)*mTextFieldMaxChar2, w1);
        }
        else    {
            actualwidth2 = w1;
        }
        mTextField2.setWidth(actualwidth2);
        mTextField2.setPosition(tempwidth, y + kGap1);

        if (mTextFieldLabel2 != null)
        {
            Layout.positionToLeft(mTextFieldLabel2, mTextField2,
                                  y + kGap1 + kGap4, kGap4);
            mTextFieldLabel2.show();
            addChild(mTextFieldLabel2);
        }
        mTextField2.show();
        addChild(mTextField2);
        h += mTextField2.getHeight() + kGap1;
        y += mTextField2.getHeight() + kGap1;
    }

    if (mTextField3 != null)
    {
        // Truncate the TextField with length based on its string length
        // and the width of the 'W' character since that is what we use
        // to calculate string length.

        int actualwidth3;
        if (mTextFieldMaxChar3>0)  {
            actualwidth3 =
                Math.min(mTextField3.mFont.charWidth(87)*mTextFieldMaxChar3, w1);
        }
        else    {
            actualwidth3 = w1;
        }
        mTextField3.setWidth(actualwidth3);
        mTextField3.setPosition(tempwidth, y + kGap1);

        if (mTextFieldLabel3 != null)
        {
            Layout.positionToLeft(mTextFieldLabel3, mTextField3,
                                  y + kGap1 + kGap4, kGap4);
            mTextFieldLabel3.show();
            addChild(mTextFieldLabel3);
        }
        mTextField3.show();
        addChild(mTextField3);
        h += mTextField3.getHeight() + kGap1;
        y += mTextField3.getHeight() + kGap1;
    }

    return h;
}

/**
 * Utility method that lays out text fields, buttons, and images in
 * the content area.
 */
protected final boolean layout()
{
    removeAllChildren();
    super.layoutFrame();
    Rect rc = getContentRect();

    int y = rc.top + 3;
    int w = rc.right - rc.left;

    layoutBitmap(rc);
    y += layoutMessage(rc.left + (mImageViewWidth ==0? 0:(mImageViewWidth + 3)),
                        w - (mImageViewWidth ==0? 0:(mImageViewWidth + 3)),
                        rc.top + 3,
                        rc.top + 3 + mImageViewHeight);
    y += 3 + layoutTextField(rc.left + (mImageViewWidth ==0? 0:(mImageViewWidth + 3)),
                          w - (mImageViewWidth ==0? 0:(mImageViewWidth + 3)),
                          y);

    if (mButtons[0] == null)
    {
        addFrameButton(0, null,
                       4, 0, 0,
                       null, '\u0002');
    }

    // Figure out where to contain the cursor by default.
    // Determine order of text field bases on whether or not
    // the text fields are blanked out (disable-ness of widgets).
    if (mTextField1 != null && (mTextField1.isEnabled()))
        this.setFocusedChild(mTextField1);
    else if (mTextField2 != null && (mTextField2.isEnabled()))
        this.setFocusedChild(mTextField2);
    else if (mTextField3 != null && (mTextField3.isEnabled()))
        this.setFocusedChild(mTextField3);

    mNeedLayout = false;
    return true;
}

/**
 * Positions the window in the center of the screen.
 */
protected final void positionDialog()
{
    centerOnScreen();
}


/**
 * In GSM mode, translates the '#' key into a select event.
 */

public final boolean eventKeyDown(char keyChar, Event e)
{
    if (mGSMMode)
    {
        if (keyChar == '#')
        {
            Event fakeEvent = new Event(this, kEvent_Button1);
            sendEventToWindow(fakeEvent);
            return true;
        }
    }
    return super.eventKeyDown(keyChar, e);
}

/**
 * Subclass of AlertWindow's receiveEvent method,
 * which adds the functionality of returning the
 * contents of the TextFields back to the callee.
 *
 */
public final boolean receiveEvent(Event e)
{
    int buttonType;
    Event realEvent = null;
    switch (e.type)
    {
    case kEvent_Button1:
        if (mListener != null && mButtonEvents[0] != null)
        {
            realEvent = new Event(mButtonEvents[0]);
            realEvent.what = e.what;
        }
        break;
    case kEvent_Button2:
        if (mListener != null && mButtonEvents[1] != null)
        {
            realEvent = new Event(mButtonEvents[1]);
            realEvent.what = e.what;
        }
        break;
    case kEvent_Button3:
        if (mListener != null && mButtonEvents[2] != null)
        {
            realEvent = new Event(mButtonEvents[2]);
            realEvent.what = e.what;
        }
        break;
    case -8:
        buttonType = convertShortcutKeyToButtonIndex(e);
        if (buttonType >= 0)
        {
            realEvent = new Event(mButtonEvents[buttonType]);
            realEvent.what = e.what;
        }
        break;
    }

    if (realEvent != null)
    {
        Object obj;

        if (mTextField1 != null)
        {
            IPCMessage msg = new IPCMessage();

            msg.addItem(kTextFieldKey1, mTextField1.getString());

            if (mTextField2 != null)
                msg.addItem(kTextFieldKey2, mTextField2.getString());

            if (mTextField3 != null)
                msg.addItem(kTextFieldKey3, mTextField3.getString());

            obj = msg;
        }
        else
        {
            obj = e.argument;
        }
        realEvent.setArgument(obj);
        realEvent.setListener(mListener);
        sendEventToWindow(realEvent);
        hide();
        return true;
    }
    else
        return super.receiveEvent(e);
}

//----------------------------------------------------------------------
// Static methods
//----------------------------------------------------------------------

/**
 * Displays a secure PIN/PUK prompt window in GSM mode, as a system
 * alert if isSys is true.
 */
public static final void displayPINPUKWindow(String title,
                                              String msg, Bitmap bitmap, boolean isSys,
                                              String tfTitle1, int maxChar1,
                                              Listener listener,
                                              String buttonText, int value, int buttonType,
                                              Object buttonEvArg, int buttonShortcut,
                                               Event buttonEv)
{
    TextInputAlertWindow alertWin = new TextInputAlertWindow((isSys ? 1 : 0) + 2, msg);
    alertWin.setTitle(title);
    alertWin.setIcon(bitmap);
    alertWin.addTextField(tfTitle1, "", maxChar1, true);
    alertWin.addButton(buttonText, value, buttonType, buttonEvArg, buttonShortcut);
    alertWin.setListener(listener);
    alertWin.setCancelButtonEvent(buttonEv);
    alertWin.setGSMPINPUKMode(true);
    if (isSys)
        NotificationManager.systemAlertNotify(alertWin);
    else
        alertWin.show();
}

/**
 * Displays a secure password prompt window, as a system alert
 * if isSys is true.
 */
public static final void displayPasswordWindow(String title,
                                                String msg, Bitmap bitmap, boolean isSys,
                                                String tfTitle1, int maxChar1,
                                                Listener listener,
                                                String buttonText, int value, int buttonType,
                                                Object buttonEvArg, int buttonShortcut,
                                                Event buttonEv)
{
    TextInputAlertWindow alertWin = new TextInputAlertWindow((isSys ? 1 : 0) + 2, msg);
    alertWin.setTitle(title);
    alertWin.setIcon(bitmap);
    alertWin.addTextField(tfTitle1, "", maxChar1, true);
    alertWin.addButton(buttonText, value, buttonType, buttonEvArg, buttonShortcut);
    alertWin.setListener(listener);
    alertWin.setCancelButtonEvent(buttonEv);
    if (isSys)
        NotificationManager.systemAlertNotify(alertWin);
    else
        alertWin.show();
}

/**
 * Displays an auto-centered TextInputAlertWindow with two TextFields,
 * one button, and optional title and bitmap. When a button is pressed,
 * its event is sent to the listener with an IPCMessage containing the
 * text field keys and their respective contents.
 */
public static final TextInputAlertWindow displayUsernamePasswordWindow(String title,
                                                String msg, Bitmap bitmap, boolean isSys,
                                                String tfTitle1, int maxChar1,
                                                String tfTitle2, int maxChar2,
                                                Listener listener,
                                                String buttonText, int value, int buttonType,
                                                Object buttonEvArg, int buttonShortcut,
                                                Event buttonEv)
{
    TextInputAlertWindow alertWin = new TextInputAlertWindow((isSys ? 1 : 0) + 2, msg);
    alertWin.setTitle(title);
    alertWin.setIcon(bitmap);
    alertWin.addTextField(tfTitle1, "", maxChar1, false);
    alertWin.addTextField(tfTitle2, "", maxChar2, true);
    alertWin.addButton(buttonText, value, buttonType, buttonEvArg, buttonShortcut);
    alertWin.setListener(listener);
    alertWin.setCancelButtonEvent(buttonEv);
    if (isSys)
        NotificationManager.systemAlertNotify(alertWin);
    else
        alertWin.show();
    return alertWin;
}

/**
 * Displays an auto-centered TextInputAlertWindow with two password
 * TextFields, one button, and optional title and bitmap. When a button
 * is pressed, its event is sent to the listener with an IPCMessage.
 *
 * Both textfields have the same upper bound maxChar.
 */
public static final void displayNewPasswordWindow(String title,
                                                  String msg, Bitmap bitmap, boolean isSys,
                                                  int maxChar,
                                                  String tfTitle1, String tfTitle2,
                                                  Listener listener,
                                                  String buttonText, int value, int buttonType,
                                                  Object buttonEvArg, int buttonShortcut,
                                                  Event buttonEv )
{
    TextInputAlertWindow alertWin = new TextInputAlertWindow((isSys ? 1 : 0) + 2, msg);
    alertWin.setTitle(title);
    alertWin.setIcon(bitmap);
    alertWin.addTextField(tfTitle1, "", maxChar, true);
    alertWin.addTextField(tfTitle2, "", maxChar, true);
    alertWin.addButton(buttonText, value, buttonType, buttonEvArg, buttonShortcut);
    alertWin.setListener(listener);
    alertWin.setCancelButtonEvent(buttonEv);
    if (isSys)
        NotificationManager.systemAlertNotify(alertWin);
    else
        alertWin.show();
}

/**
 * Displays an auto-centered "change your password" window, with three TextFields,
 * one button, and optional title and bitmap. When a button is pressed,
 * its event is sent to the listener with an IPCMessage containing the
 * text field keys and their respective contents.
 *
 * All three textfields have the same upper bound maxChar.
 */
public static final void displayChangePasswordWindow(String title,
                                                  String msg, Bitmap bitmap, boolean isSys,
                                                  String tfTitle1, String tfTitle2, String tfTitle3,
                                                  int maxChar,
                                                  Listener listener,
                                                  String buttonText, int value, int buttonType,
                                                  Object buttonEvArg, int buttonShortcut,
                                                  Event buttonEv )
{
    TextInputAlertWindow alertWin = new TextInputAlertWindow((isSys ? 1 : 0) + 2, msg);
    alertWin.setTitle(title);
    alertWin.setIcon(bitmap);
    alertWin.addTextField(tfTitle1, "", maxChar, true);
    alertWin.addTextField(tfTitle2, "", maxChar, true);
    alertWin.addTextField(tfTitle3, "", maxChar, true);
    alertWin.addButton(buttonText, value, buttonType, buttonEvArg, buttonShortcut);
    alertWin.setListener(listener);
    alertWin.setCancelButtonEvent(buttonEv);
    if (isSys)
        NotificationManager.systemAlertNotify(alertWin);
    else
        alertWin.show();
}

/**
 * Sets the contents of the text field with the matching key.
 * Setting the first text field advances the focus to the second
 * one if it is enabled.
 */
public final void setTextField(String key, String value)
{
    if (key.equals(kTextFieldKey1) && mTextField1 != null)   {
        mTextField1.setText(value);

        // Advance focus to new Child
        if (mTextField2 != null && (mTextField2.isEnabled()))
        {
            this.setFocusedChild(mTextField2);
        }
    } else if (key.equals(kTextFieldKey2) && mTextField2 != null)   {
        mTextField2.setText(value);
    } else if (key.equals(kTextFieldKey3) && mTextField3 != null)   {
        mTextField3.setText(value);
    }
}

/**
 * Sets the focus on the child with the matching key.
 */
public final void setFocusedField(String key)
{
    if (key.equals(kTextFieldKey1) && mTextField1 != null)
    {
        this.setFocusedChild(mTextField1);
    }
    else if (key.equals(kTextFieldKey2) && mTextField2 != null)
    {
        this.setFocusedChild(mTextField2);
    }
    else if (key.equals(kTextFieldKey3) && mTextField3 != null)
    {
        this.setFocusedChild(mTextField3);
    }
}

/**
 * Ignored; this window shows no icon.
 */
public final void setIcon(Bitmap bm)
{
}


//----------------------------------------------------------------------
// Constructors
//----------------------------------------------------------------------

private final void this_()
{
    mGSMMode = false;
}


/**
 * Constructs a text input alert window with the default button flags.
 */
public TextInputAlertWindow(String msg) { this(2, msg); }

/**
 * Constructs a text input alert window with the specified frame button.
 *
 * @param buttonFlags the type of the button to be displayed
 * @param msg the text in the message area
 * @see #addButton
 */
public TextInputAlertWindow(int buttonFlags, String msg) { this(buttonFlags, msg, true); }

/**
 * Constructs a TextInputAlertWindow with the specified button type.
 *
 * @param buttonFlags the type of the button to be displayed
 * @param msg the text in the message area
 * @see #addButton
 */
public TextInputAlertWindow(int buttonFlags, String msg, boolean isSys)
{
    super("", msg, isSys, buttonFlags);
    this_();
    if (sBoldFont == null)
    {
        sBoldFont = Font.findBoldSystemFont();
    }
}

} // class TextInputAlertWindow
