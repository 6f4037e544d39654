package danger.ui;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.Listener;
import danger.internal.Date;
import danger.system.Strings;
import danger.util.DEBUG;
import danger.util.StringUtils;
import danger.util.format.DateFormat;
import danger.util.format.StringFormat;

public class DialogWindow extends Window {

  private static Font sTitleFont;

  protected static final int kMinFrameButtonWidth = 58;
  protected static final int kButtonHeight = 10;

  public static final int kBottomPosition1 = 0;
  public static final int kBottomPosition2 = 1;
  public static final int kBottomPosition3 = 2;
  public static final int kTopPosition1 = 3;
  public static final int kTopPosition2 = 4;

  protected static final int kMaxButtons = 5;
  protected static final int kMaxBottomButtons = 3;

  static final int kTitlebarHeight = 16;
  static final int kTitlebarIconRingDiameter = 28;
  static final int kMaxIconSize = 16;

  static final int kSystemWindowIconLeft = 2;
    
  static final int kScreenGap_Left = 10;
  static final int kScreenGap_Right = 4;

  static final int kLeftMargin = 5;
  static final int kRightMargin = 4;

  static final int kBorderLeft = 3;  // space between content rect and window frame
  static final int kBorderRight = 5;
  static final int kBorderBottom = 5;
  static final int kFrameSize = 2;
  static final int kShadowSize = 2;
  static final int kCancelButtonTop = 1;
  static final int kCancelButtonTop6 = 6;
  static final int kRoundRectCorner = 9;

  public static final int kDefaultWindowStyle = 0;
  public static final int kSystemWindowStyle = 1;
  public static final int kAppDialogStyle = 2;
  public static final int kSystemDialogStyle = 3;
  public static final int kSystemErrorStyle = 4;

  /**
   * This is the event that is sent to this window
   * when the cancel button is hit.
   */
  static final int kEvent_Cancel = -32768;

  /**
   * This is the event that is sent to this window
   * from the notification manager telling it to hide 
   */
  static final int kEvent_NotifHide = -32769;

  /**
   * This is the event that is sent to this window
   * from the notification manager telling it to show 
   */
  static final int kEvent_NotifShow = -32770;

  /**
   * These are the events that are sent to this window
   * when the user activates a frame button.
   */
  static final int kEvent_Button1 = -32771;
  static final int kEvent_Button2 = -32772;
  static final int kEvent_Button3 = -32773;
  static final int kEvent_Button4 = -32774;
  static final int kEvent_Button5 = -32775;

  protected Listener mDefaultListener;    // listener for events that have none set

  /**
   * The title.
   */
  String mTitle;

  int mTitleWidth;
  int mMaxTitleWidth;

  private int mIconVerticalOffset;

  /**
   * The icon.
   */
  Bitmap mIcon;

  protected boolean m_doAutoSize;

  /**
   * The cancel button.
   */
  protected Button mCancelButton;

  protected View [] mTitlebarControls;

  protected Event mBackEvent;
  
  /**
   * The event sent when the cancel button is hit.
   */
  protected Event mCancelEvent;

  int mWindowStyle;

  protected int  m_leftBorder;
  protected int  m_rightBorder;
  protected int  m_topBorder;
  protected int  m_bottomBorder;

  boolean mNotifManagerHide;
  boolean mDrawBottomFrame;
  protected boolean mNeedLayoutFrameButtons;
  protected boolean mNeedToAddTopFrameButtons;

  protected Button []  mButtons;
  protected Event []   mButtonEvents;
  protected int []     mShortcuts;
  protected int []     mButtonIDs;

  protected int  mDefaultButtonPosition;
  protected Button mDefaultButton;

  protected boolean mLayoutButtonsVertically;

  protected Listener  mListener;

  public void setWindowStyle(int style) {
    mWindowStyle = style;
  
    if ((mWindowStyle == kAppDialogStyle) ||
        (mWindowStyle == kSystemDialogStyle) ||
        (mWindowStyle == kSystemErrorStyle)) {
      if (mCancelButton != null) {
        removeChild(mCancelButton);
        mCancelButton = null;
      }
    }

    if (mCancelButton != null) {
      setCancelButtonColor();
    }

    updateSize();
  }

  private final void updateSize() {
    setSize(Screen.getWidth() - kScreenGap_Left - kScreenGap_Right,
            getTitleBarHeight() + 30);
  }

  public void addChild(View view, int id) {
    addTopFrameButtons();
    super.addChild(view, id);
  }

  void addTopFrameButtons() {
    if (mNeedToAddTopFrameButtons == true) {
      mNeedToAddTopFrameButtons = false;

      if (mButtons[kTopPosition2] != null) {
        addChild(mButtons[kTopPosition2], mButtonIDs[kTopPosition2]);
      }
      if (mButtons[kTopPosition1] != null) {
        addChild(mButtons[kTopPosition1], mButtonIDs[kTopPosition1]);
      }
    }
  }

  public void setShowCancel(boolean value) {
    if (value == true) {
      if ((mWindowStyle == kAppDialogStyle) ||
          (mWindowStyle == kSystemDialogStyle) ||
          (mWindowStyle == kSystemErrorStyle)) {
        addFrameButton(kTopPosition1, 
                       Strings.get(SystemStrings.kRsrc_Cancel),
                       kEvent_Cancel,
                       0,
                       null);
      } else {
        if (mCancelButton == null) {
          mCancelButton = new Button(Strings.get(SystemStrings.kRsrc_Cancel));
          mCancelButton.setEvent(this, kEvent_Cancel);
          initTitleBarControlList();
          layoutFrame();
        } else {
          positionTopButtons();
        }
  
        setCancelButtonColor();
      }
    } else {
      if (mCancelButton != null) {
        removeChild(mCancelButton);
      }
      mCancelButton = null;
      mTitlebarControls = null;
    }
  }

  private final void setCancelButtonColor() {
    int frameColor = 0;

    switch (mWindowStyle) {
      case kSystemWindowStyle:
        frameColor = mStyle.getColor(38);
        break;

      case kAppDialogStyle:
        frameColor = mStyle.getColor(32);
        break;

      case kSystemDialogStyle:
        frameColor = mStyle.getColor(38);
        break;

      case kSystemErrorStyle:
        frameColor = mStyle.getColor(43);
        break;

      case kDefaultWindowStyle:
      default:
        frameColor = mStyle.getColor(32);
        break;
    }

    mCancelButton.setStyleFrameColor(frameColor);
  }
  
  /**
   * The listener class receives events when the buttons are hit.
   */
  public void setListener(Listener listener) {
    mListener = listener;
  
    for (int i = 0; i < kMaxButtons; i++) {
      if (mButtonEvents[i] != null) {
        mButtonEvents[i].setListener(listener);
      }
    }
  }
  
  /**
   * The default listener will receive events if the listener is not set or
   * if the button events listener is not set.
   */
  public void setDefaultListener(Listener listener) {
    mDefaultListener = listener;
  }

  public View getChildWithID(int id){
    View child = super.getChildWithID(id);
  
    if (child == null) {
      child = getFrameButtonWithID(id);
    }
    
    return child;
  }
  
  /**
   * Find the button with the specified ID.
   *
   * @param id  The ID of the button to return.
   *
   * @return The button with the specified ID or null if one can't found
   */
  protected Button getFrameButtonWithID(int id) {
    int count = 0;
  
    for (; count < kMaxButtons; count++) {
      if (mButtonIDs[count] == id) {
        return mButtons[count];
      }
    }
    
    return null;
  }

  public void setEventForControlWithID(int id, Event event) {
    if (setEventForFrameButtonWithID(id, event) != true) {
      Control control = getControlWithID(id);
    
      if (control != null) {
        if (event == null) {
          control.setEvent(null);
        } else {
          Event controlEvent = new Event(event);
      
          if (controlEvent.getListener() == null) {
            controlEvent.setListener(mDefaultListener);
          }

          control.setEvent(controlEvent);
        }
      }
    }
  }
  
  protected boolean setEventForFrameButtonWithID(int id, Event event) {
    int count = 0;
  
    for (; count < kMaxButtons; count++) {
      if (mButtonIDs[count] == id) {
        if (event == null) {
          mButtonEvents[count] = null;
        } else {
          mButtonEvents[count] = new Event(event);
      
          if (mButtonEvents[count].getListener() == null) {
            mButtonEvents[count].setListener(mDefaultListener);
          }
        }
        return true;
      }
    }
    
    return false;
  }
      

  /**
   * Adds a bottom frame button.  This
   * inserts the button into the frame button array at the
   * correct location, creates the button, retrieves the
   * event information for it, and sets up all the neccessary
   * data associated with the new button.
   *
   * @param text  The label of the button.
   * @param type  The type of event to send.  
   *              A constant type wiil result in the event getting sent,
   *              with its window field set to the DialogWindow.
   *              A non-constant type will result in the event being sent directly
   *              to the listener specified in
   *              {@link #setListener setListener}.
   *              Specifying a type of Integer.MIN_VALUE will cause no event
   *              to be sent.
   * @param data   Data field of the event.
   * @param argument  The argument of the event.
   * @param shortcut  left, right shortcut.
   */
  public Button addBottomFrameButton(String text, int type, int data, Object argument, int shortcut){
    int position = 0;
  
    if (mButtons[kBottomPosition1] == null) {
      position = kBottomPosition1;
    } else if (mButtons[kBottomPosition2] == null) {
      position = kBottomPosition2;
    } else if (mButtons[kBottomPosition3] == null) {
      position = kBottomPosition3;
    } else {
      DEBUG.p("StandardAlertWindow - No room for another button!");
      return null;
    }
    
    return addFrameButton(position, text, type, data, argument, shortcut);
  }

  public Button addTopFrameButton(String text, int type, int data, Object argument, int shortcut){
    int position = 0;
  
    if (mButtons[kTopPosition1] == null) {
      position = kTopPosition1;
    } else if (mButtons[kTopPosition2] == null) {
      position = kTopPosition2;
    } else {
      DEBUG.p("StandardAlertWindow - No room for another button!");
      return null;
    }
    
    return addFrameButton(position, text, type, data, argument, shortcut);
  }

  public Button addFrameButton(int position, String text, int type, int data, Object argument){
    return addFrameButton(position, text, type, data, argument, 0);
  }

  public Button addFrameButton(int position, String text, int type, int data, Object argument, int shortcut){
    return addFrameButton(position, text, type, data, argument, shortcut, 0);
  }

  /**
   * Adds a frame button to the dialog window.  This
   * determines the location of the button inside the windows's frame, creates
   * the button, retrieves the event information for it, and sets up all the
   * necessary data associated with the new button.
   * <p>
   * If you are using a top position, you should call <code>show()</code>
   * before hiding or re-showing the window.
   *
   * @param position  The position to insert the button.
   * @param text  The label of the button. (optionally accepts control codes)
   * @param type  The type of event to send. 
   *              A constant type will result in the event getting sent
   *              with its window field set to the DialogWindow.  
   *              A non-constant type will result in the event being sent directly
   *              to the listener specied in
   *              {@link #setListener setListener}. 
   * @param data   Data field of the event.
   * @param argument  The argument of the event.
   * @param shortcut  left, right, middle shortcut SPKey.kLeft...
   * @param id  The ID of the button.
   */
  public Button addFrameButton(int position, String text, int type, int data, Object argument, int shortcut, int id)
  {
    mButtons[position] = newButtonWithShortcut(text,shortcut);
    mButtons[position].show();
    mButtonIDs[position] = id;

    if (type != Integer.MIN_VALUE) {
      mButtonEvents[position] = new Event(mListener, type, 0, data, argument);
    } else {
      mButtonEvents[position] = null;
    }
  
    switch (position) {
      case kBottomPosition1:
        mButtons[position].setEvent(this, kEvent_Button1);
        break;
      case kBottomPosition2:
        mButtons[position].setEvent(this, kEvent_Button2);
        break;
      case kBottomPosition3:
        mButtons[position].setEvent(this, kEvent_Button3);
        break;
      case kTopPosition1:
        mButtons[position].setEvent(this, kEvent_Button4);
        mNeedToAddTopFrameButtons = true;
        break;
      case kTopPosition2:
        mButtons[position].setEvent(this, kEvent_Button5);
        mNeedToAddTopFrameButtons = true;
        break;
    }
    
    // Special key codes are kept as they are; characters are upper-cased.
    switch (shortcut) {
      case 1 : 
      case 2 : 
      case 3 : 
      case 4 : 
      case 8 : 
      case 13 :
        break;
      default:
        shortcut = Character.toUpperCase((char)shortcut);
        break;
    }

    mShortcuts[position] = shortcut;
  
    if (position < kTopPosition1)
      mNeedLayoutFrameButtons = true;

    mButtons[position].setMinWidth(kMinFrameButtonWidth);

    return mButtons[position];
  }
  
  /**
   * Set the frame button shortcut.
   *
   * @param position  The position of the button to set the shortcut for.
   * @param key  The shortcut key to set.
   */
  public void setFrameButtonShortcut(int position, int key) { 
    mShortcuts[position] = key;
  }
  
  /**
   * Set the position of the default frame button.
   *
   * @param position  The position of the default frame button.
   */
  public void setDefaultFrameButton(int position) {
    if ((position < 0) || (position >= kMaxButtons))
      return;
  
    mDefaultButtonPosition = position;
  }
  
  /**
   * Set the default frame button.
   *
   * @param button  The default frame button.
   */
  public void setDefaultFrameButton(Button button) {
    mDefaultButtonPosition = -1;
    mDefaultButton = button;
  }
  
  /**
   * Clear the default frame button.
   */
  public void setNoDefaultFrameButton() {
    mDefaultButtonPosition = -1;
    mDefaultButton = null;
  }
  
  /**
   * Return the default frame button
   *
   * @return The default frame button
   */
  public Button getDefaultFrameButton(){
    Button button = null;
  
    if ((mDefaultButtonPosition >= 0) && (mDefaultButtonPosition < kMaxButtons))
      button = mButtons[mDefaultButtonPosition];
    else
      button = mDefaultButton;
      
    return button;
  }
  
  /**
   * Lay out the buttons vertically at the bottom of the window.
   * If true, the bottom frame is not drawn. If false, the
   * bottom frame is drawn.
   *
   * @param vertically  true or false.
   */
  public void layoutBottomFrameButtonsVertically(boolean vertically) {
    mLayoutButtonsVertically = vertically;

    setDrawBottomFrame(!vertically);
  }

  protected Button newButtonWithShortcut(String text,int shortcut){
    Button button;

    Bitmap b = MenuItem.getShortcutBitmap((char)shortcut);

    if (b == null) {
      button = new Button(text);
    } else {
      button = new Button(b,text);
      button.setBitmapAlignment(1);
    }

    return button;
  }

  /**
   * Lay out the top frame buttons.
   */
  protected void layoutTopFrameButtons() {
    // Set the frame colors.
    int frameColor = 0;
  
    if (mWindowStyle == kAppDialogStyle) {
      frameColor = mStyle.getColor(32);
    } else if (mWindowStyle == kSystemDialogStyle) {
      frameColor = mStyle.getColor(38);
    } else { 
      frameColor = mStyle.getColor(43);
    } 
  
    for (int position = kTopPosition1; position < kMaxButtons; position++) {
      if (mButtons[position] != null) {
        mButtons[position].setStyleFrameColor(frameColor);
      }
    }
  
    // Position the buttons.
    Rect bounds = getBounds();
  
    for (int position = kTopPosition1; position < kMaxButtons; position++) {
      if (mButtons[position] != null) {
        mButtons[position].setTop(bounds.top + kBorderBottom);
    
        if (position == kTopPosition1) {
          mButtons[position].setRight(bounds.right - 7);
        } else {
          mButtons[position].setRight(mButtons[position - 1].getLeft() - 1);
        }
      }
    }
  }
  
  /**
   * Lay out the bottom frame buttons.
   */
  protected void layoutFrameButtons() {
    int numBottomButtons = 0;
    int [] widths = new int[3];
    int maxButtonWidth = kMinFrameButtonWidth;
    Rect contentRect = getContentRect();
    int contentWidth = (contentRect.right - contentRect.left);
    int bottomOfChildren = 0;
  
    if (mLayoutButtonsVertically) {
      for (View child = mChild; child != null; child = child.mNext) {
        boolean isTitlebarControl = false;
        boolean isFrameButton = false;
    
        if (mTitlebarControls != null) {
          for (int count = 0; count < mTitlebarControls.length; count++) {
            if (child == mTitlebarControls[count]) {
              isTitlebarControl = true;
              break;
            }
          }
        }
    
        for (int count = 0; count < kMaxButtons; count++) {
          if (child == mButtons[count]) {
            isFrameButton = true;
            break;
          }
        }
    
        if ((isTitlebarControl == false) && (isFrameButton == false)) {
          bottomOfChildren = Math.max(bottomOfChildren, child.mTop + child.mHeight);
        }
      }
    }
  
    mNeedLayoutFrameButtons = false;
  
    // Set the frame colors.
    int frameColor = 0;
  
    if (mWindowStyle == kAppDialogStyle) {
      frameColor = mStyle.getColor(32);
    } else if (mWindowStyle == kSystemDialogStyle) {
      frameColor = mStyle.getColor(38);
    } else {
      frameColor = mStyle.getColor(43);
    }
  
    for (int position = kBottomPosition1; position < kMaxBottomButtons; position++) {
      widths[position] = 0;
    
      if (mButtons[position] != null) {
        mButtons[position].setStyleFrameColor(frameColor);
      }
    }
  
    // Set the widths.
    int totalWidth = 0;
  
    for (int position = kBottomPosition1; position < kMaxBottomButtons; position++) {
      if (mButtons[position] != null) {
        if (mLayoutButtonsVertically) {
          if (position == kBottomPosition1 || mButtons[position - 1] == null) {
            mButtons[position].setTop(bottomOfChildren + 4);
          } else {
            Layout.positionBelow(mButtons[position], mButtons[position - 1], 3);
          }
          maxButtonWidth = Math.max(mButtons[position].getWidth(), maxButtonWidth);
        } else {
          widths[position] = Math.max(mButtons[position].getWidth(), kMinFrameButtonWidth);
          totalWidth += widths[position];
        }
    
        numBottomButtons++;
      }
    }
  
    if ((mLayoutButtonsVertically == false) && (totalWidth > contentWidth)) {
      maxButtonWidth = contentWidth / numBottomButtons;
      widths[kBottomPosition1] = Math.min(maxButtonWidth, widths[kBottomPosition1]);
      widths[kBottomPosition2] = Math.min(maxButtonWidth, widths[kBottomPosition2]);
      widths[kBottomPosition3] = Math.min(maxButtonWidth, widths[kBottomPosition3]);
    }
  
    // Horizontal buttons are added in reverse tab order.
    if (mLayoutButtonsVertically) {
      for (int position = 0; position < kMaxBottomButtons; position++) {
        if (mButtons[position] != null) {
          addChild(mButtons[position], mButtonIDs[position]);
        }
      }
    } else {
      for (int position = kBottomPosition3; position >= kBottomPosition1; position--) {
        if (mButtons[position] != null) {
          addChild(mButtons[position], mButtonIDs[position]);
        }
      }
    }
  
    if (mButtons[kBottomPosition1] != null) {
      if (mLayoutButtonsVertically) {
        mButtons[kBottomPosition1].setWidth(maxButtonWidth);
      } else {
        mButtons[kBottomPosition1].setWidth(widths[kBottomPosition1]);
      }
    }
  
    for (int position = kBottomPosition2; position < kMaxBottomButtons; position++) {
      if (mButtons[position] != null) {
        if (mLayoutButtonsVertically) {
          mButtons[position].setWidth(maxButtonWidth);
        } else {
          mButtons[position].setWidth(widths[position]);
        }
      }
    }
  
    positionBottomButtons();
  }
  
  /**
   * Return the position of the frame button associated with shortcut key 
   * from the Event.  -1 if none found.
   *
   * @param event  The event to test.
   */
  public int convertShortcutKeyToButtonIndex(Event event) {
    char key;

    // Map special keys to their shortcut codes.
    switch (event.what) {
      case -7 :
        key = '\u0004';
        break;
      case -5 :
        key = '\u0003';
        break;
      case -3 :
        key = '\u0002';
        break;
      case 8 :
        key = '\b';
        break;
      default :
        key = Character.toUpperCase((char)event.what);
        break;
    }
  
    for (int i = 0; i < kMaxButtons; i++) {
      if (key == mShortcuts[i]) {
        return i;
      }
    }

    return -1;
  }
  
  /**
   * Check for a shortcut key and perform the associated
   * frame button's action.
   *
   * @param event  The event to test.
   */
  public boolean handleShortcutKey(Event event) {
    int position = convertShortcutKeyToButtonIndex(event);
  
    if (position >= 0) {
      mButtons[position].takeFocus(true);
      activateFrameButton(position);
      return true;
    }
  
    return false;
  }
  
  /**
   * Handles frame button button.
   *
   * @param position  The position of the frame button that was activated.
   */
  protected void activateFrameButton(int position) {
    switch (position) {
      case kBottomPosition1 :
        sendEventToWindow(new Event(this, kEvent_Button1));
        break;
      case kBottomPosition2 :
        sendEventToWindow(new Event(this, kEvent_Button2));
        break;
      case kBottomPosition3 :
        sendEventToWindow(new Event(this, kEvent_Button3));
        break;
      case kTopPosition1 :
        sendEventToWindow(new Event(this, kEvent_Button4));
        break;
      case kTopPosition2 :
        sendEventToWindow(new Event(this, kEvent_Button5));
        break;
    }  
  }
  
  /**
   * Build the list of title bar controls.
   */
  protected void initTitleBarControlList() {
    if (mCancelButton != null) {
      mTitlebarControls = new View[1];
      mTitlebarControls[0] = mCancelButton;
    }  
  }
  
  /**
   * Set the event that gets sent when the cancel button is hit.
   *
   * @param event  The event that gets sent when the cancel button is hit.
   */
  public void setCancelButtonEvent(Event event) {
    mCancelEvent = event;
  }

  /**
   * Set the bitmap for a shortcut.
   * @param bitmap Value the shortcut bitmap icon.
   */
  public void setCancelButtonShortcutBitmap(Bitmap bitmap) {
    if (mCancelButton != null) {
      mCancelButton.setBitmap(bitmap);
      mCancelButton.setBitmapAlignment(1);
    }
  }
  
  /**
   * Set the event that gets sent when the back key on the device is pressed.
   *
   * @param event  The event that gets sent when the device back key is pressed.
   */
  public void setBackEvent(Event event) {
    mBackEvent = event;
  }
  
  /**
   * Set the title.
   *
   * @param title  The title.
   */
  public void setTitle(String title) {
    mTitle = title;
    mTitleWidth = getTitleFont().getWidth(mTitle);
  }
  
  /**
   * Return the title.
   *
   * @return The title.
   */
  public String getTitle() {
    return mTitle;
  }
  
  /**
   * Set the icon.
   *
   * @param bitmap The icon.
   */
  public void setIcon(Bitmap bitmap) {
    if (bitmap!=null && (bitmap.getWidth() > kMaxIconSize || bitmap.getHeight() > kMaxIconSize)) {
      Bitmap scaledIcon = Bitmap.convertToScreenColorSpace(bitmap,mStyle.getFrameColor(true,false));
      mIcon = new Bitmap(scaledIcon,kMaxIconSize,kMaxIconSize);
    } else {
      mIcon = bitmap;
    }
  }
  
  /**
   * Return the icon.
   *
   * @return The icon.
   */
  public Bitmap getIcon() {
    return mIcon;
  }  
  
  /**
   * Return the height of the title bar for the window.
   *
   * @return The height of the title bar for the window
   */
  public int getTitleBarHeight() {
    int titleBarHeight;
  
    switch (mWindowStyle) {
      case kDefaultWindowStyle:
        titleBarHeight = kTitlebarHeight + 1;
        break;
      case kSystemWindowStyle:
        titleBarHeight = kTitlebarIconRingDiameter;
        break;
      case kAppDialogStyle:
      case kSystemDialogStyle:
      case kSystemErrorStyle:
        titleBarHeight = 21;
        break;
      default:
        titleBarHeight = kTitlebarHeight + 1;
        break;
    }
  
    return titleBarHeight;
  }
  
  /**
   * Return the content rect.
   *
   * @return The content rect.
   */
  public Rect getContentRect() {
    Rect r = getBounds();
    int top = (getTitleBarHeight() + 1);
    int height = (r.bottom - r.top) - top - kBorderBottom;
    int width = 0;
  
    if ((mWindowStyle == kAppDialogStyle) ||
        (mWindowStyle == kSystemDialogStyle) ||
        (mWindowStyle == kSystemErrorStyle)) {
      width = (r.right - r.left) - kBorderRight - kLeftMargin - 2;
      r.left = kLeftMargin;
    } else {
      width = (r.right - r.left) - kBorderLeft - kBorderRight;
      r.left = kBorderLeft;
    }
  
    r.top = top;
    r.right = r.left + width;
    r.bottom = r.top + height;
  
    return r;
  }
  
  /**
   * Set the size of the content of the window. This changes the size
   * of the window (not the size of the content).
   *
   * @param contentWidth  The width to set the content of the window.
   * @param contentHeight  The height to set the content of the window.
   */
  public void setContentSize(int contentWidth, int contentHeight) {
    setSize(kBorderLeft + contentWidth + kBorderRight,
            getTitleBarHeight() + kBorderBottom + contentHeight);
  }
  
  /**
   * Tell the window not to auto size even though it was set up to do so.
   *
   * @param autoSize Turn auto size on or off...
   */
  public void setAutoSize(boolean autoSize) {
    m_doAutoSize = autoSize;
  }

  /**
   * Set size, also set the button positions.
   *
   * @param width the width of the window.
   * @param height the height of the window.
   */
  public void setSize(int width, int height) {
    super.setSize(width,height);
    positionTopButtons();
    computeTitleWidth();
  }
  
  void notificationManagerAsksHide() {
    new Event(this, kEvent_NotifHide).sendToTarget();
  }
  
  void notificationManagerAsksShow() {
    new Event(this, kEvent_NotifShow).sendToTarget();
  }
  
  private final void hideFromNotificationManager() {
    mNotifManagerHide = true;
    hide();
    mNotifManagerHide = false;
  }
  
  public void setFocusedChild(View view) {
    super.setFocusedChild(view);
    setNoDefaultFrameButton();
  }
  
  /**
   * Show the dialogWindow.
   */
  public void show() {
    if (
        (mWindowStyle == kAppDialogStyle) ||
        (mWindowStyle == kSystemDialogStyle) ||
        (mWindowStyle == kSystemErrorStyle)
       ) {
      snapToChildren(m_leftBorder, m_topBorder, m_rightBorder, m_bottomBorder);
  
      Button button = getDefaultFrameButton();
      if (button != null)
        setFocusedChild(button);
    }

    positionDialog();
  
    super.show();
  }

  /**
   * Hide the dialog and tell the notification manager about it.
   */
  public void hide() {
    if (mNotifManagerHide == false) {
      NotificationManager.onDialogWindowHide(this);
    }
  
    super.hide();
  }
  
  /*
   * Position the Dialog.
   * To be overriden by subclasses.
   */
  protected void positionDialog(){
  }
  
  /**
   * Layout the frame.
   */
  protected void layoutFrame() {
    if (mCancelButton != null) {
      positionTopButtons();
      addChild(mCancelButton);
      mCancelButton.show();
      setFocusedChild(mCancelButton);
    }
  }
  
  /**
   * Position frame buttons top and bottom.
   */
  protected void positionFrameButtons() {
    positionTopButtons();
    positionBottomButtons();
  }
  
  /**
   * Position the top frame buttons.  Position relative to the window.
   */
  protected void positionTopButtons() {
    layoutTopFrameButtons();

    // The cancel button sits in the upper right corner.
    if (mCancelButton != null) {
      int top = 0;
      int right = 0;
  
      switch (mWindowStyle) {
        case kSystemWindowStyle:
          top = kCancelButtonTop6;
          right = getWidth() - kFrameSize - kShadowSize;
          break;
        case kAppDialogStyle:
        case kSystemDialogStyle:
        case kSystemErrorStyle:
          {
            Rect r = getContentRect();
            top = 5;
            right = r.right - kShadowSize;
          }
          break;
        case kDefaultWindowStyle:
        default:
          top = kCancelButtonTop;
          right = getWidth() - kFrameSize - kShadowSize;
          break;
      }
  
      mCancelButton.setTop(top);
      mCancelButton.setRight(right);
    }
  }

  /**
   * Position bottom buttons.  Positions relative to the window.
   */
  protected void positionBottomButtons() {
    if (mButtons[kBottomPosition1] == null) {
      return;
    }
  
    Rect contentRect = getContentRect();
    int contentWidth = contentRect.right - contentRect.left;
    
    // Position the buttons.  
    if (mLayoutButtonsVertically) {
      int width = mButtons[kBottomPosition1].getWidth();
      mButtons[kBottomPosition1].setRight(contentRect.left + ((contentWidth + width) / 2));
    } else {
      mButtons[kBottomPosition1].setBottom(contentRect.bottom - kShadowSize);
      mButtons[kBottomPosition1].setRight(contentRect.right);
    }
    
    for (int position = kBottomPosition2; position < kMaxBottomButtons; position++) {
      if (mButtons[position] != null) {
        if (mLayoutButtonsVertically) {
          mButtons[position].setRight(mButtons[kBottomPosition1].getRight());
        } else {
          Layout.alignVertical(mButtons[position], mButtons[kBottomPosition1]);
          mButtons[position].setRight(mButtons[position - 1].getLeft() - 1);
        }
      }
    }
  }
  
  protected void computeTitleWidth() {
    switch (mWindowStyle) {
      case kSystemWindowStyle:
        mMaxTitleWidth = getWidth() - kTitlebarIconRingDiameter;
        break;
  
      default:
        mMaxTitleWidth = getWidth();
        if (mIcon != null) {
          mMaxTitleWidth -= (mIcon.getWidth() + 3);
        }
        break;
    }
  
    if (mCancelButton != null) {
      mMaxTitleWidth -= (mCancelButton.getWidth() - 8);
    } else {
      int top = 0;
      if (mButtons[kTopPosition1] != null) {
        top += mButtons[kTopPosition1].getWidth();
      }
      if (mButtons[kTopPosition2] != null) {
        top += (mButtons[kTopPosition2].getWidth() + 1);
      }

      if (top != 0) {
        mMaxTitleWidth -= (top - 8);
      } else {
        mMaxTitleWidth = (mMaxTitleWidth * 93) / 100;
      }
    }
  }
  
  public String getSleepScreenMessage() {
    return null;
  }

  public void snapToChildren(int leftBorder, int topBorder, int rightBorder, int bottomBorder) {
    snapToChildren(leftBorder,topBorder,rightBorder,bottomBorder,true);
  }

  /**
   * Set up the bounding rect for snapping to children. Borders are rectangles
   * outside each child used for spacing. One style is they all top and left
   * borders start out in the same place but you can have an unbalance bottom
   * border.
   *
   * @param leftBorder the left border of the rect around the controls.
   * @param topBorder the top border of the rect around the controls.
   * @param rightBorder the right border of the rect around the controls.
   * @param bottomBorder the bottom border of the rect around the controls.
   * @param includeBottomPadding include extra padding at the bottom of the window or not
   */
  public void snapToChildren(int leftBorder, int topBorder, int rightBorder, int bottomBorder, boolean includeBottomPadding) {
    // Add in any pending buttons.
    addTopFrameButtons();

    // Fix up the buttons for the bottom always.
    if (mNeedLayoutFrameButtons == true) {
      layoutFrameButtons();
    }

    if (
        (mWindowStyle == kAppDialogStyle) ||
        (mWindowStyle == kSystemDialogStyle) ||
        (mWindowStyle == kSystemErrorStyle)
       ) {
      m_leftBorder = leftBorder;
      m_rightBorder = rightBorder;
      m_topBorder = topBorder;
      m_bottomBorder = bottomBorder;
      if (mDrawBottomFrame == true) {
        if (includeBottomPadding == true)
          bottomBorder += kFrameSize * 10;
      } else {
        bottomBorder += 3;
      }
    }

    if (mChildCount == 0) {
      if (m_doAutoSize == true) {
        setSize(leftBorder + rightBorder, topBorder + bottomBorder);
      }
      return;
    }

    boolean hasOtherKids = false;
    int childLeft = 10000;
    int childRight = -10000;
    int childTop = 10000;
    int childBottom = -10000;

    View child = mChild;
    while (child != null) {
      boolean isTitlebarControl = false;
      boolean isFrameButton = false;

      if (mTitlebarControls != null) {
        for (int i = 0; i < mTitlebarControls.length; i++) {
          if (child == mTitlebarControls[i]) {
            isTitlebarControl = true;
            break;
          }
        }
      }

      int position;
      for (position = 0; position < kMaxButtons; position++) {
        if (child == mButtons[position]) {
          if ((position >= kTopPosition1) ||
              (mLayoutButtonsVertically == false)) {
            isFrameButton = true;
          }
          break;
        }
      }

      if (position >= kMaxButtons) {
        hasOtherKids = true;
      }

      if ((isTitlebarControl == false) && (isFrameButton == false)) {
        if (child.mLeft < childLeft) {
          childLeft = child.mLeft;
        }
        if (child.mTop < childTop) {
          childTop = child.mTop;
        }
        if ((child.mLeft + child.mWidth) > childRight) {
          childRight = child.mLeft + child.mWidth;
        }
        if ((child.mTop + child.mHeight) > childBottom) {
          childBottom = child.mTop + child.mHeight;
        }
      }

      child = child.mNext;
    }

    if (hasOtherKids == false) {
      if (childLeft == 10000)
        childLeft = 0;
      childRight = childLeft + kMinFrameButtonWidth + 42;
      if (childTop == 10000)
        childTop = 0;
      childBottom = childTop + kButtonHeight + 10;
    }

    Rect contentRect = getContentRect();

    int windowLeft = contentRect.left + leftBorder;
    int windowTop =  getTitleBarHeight() + topBorder;

    if (m_doAutoSize == true) {
      if ((mWindowStyle == kAppDialogStyle) ||
          (mWindowStyle == kSystemDialogStyle) ||
          (mWindowStyle == kSystemErrorStyle)) {
        int windowRight = windowLeft + (childRight - childLeft) + rightBorder + 7;
        int windowBottom = windowTop + (childBottom - childTop) + bottomBorder + 5;
  
        if (mTitle != null) {
          // Figure out the minimum size to make sure the buttons are not
          // over the title.
          int titleLeft = 0;
  
          if (mButtons[kTopPosition1] != null) {
            titleLeft += mButtons[kTopPosition1].getWidth();
          }
  
          if (mButtons[kTopPosition2] != null) {
            titleLeft += (mButtons[kTopPosition2].getWidth() + 5);
          }
  
          if (titleLeft > 0) {
            titleLeft += 13;
          }
  
          titleLeft += (mTitleWidth + 7);
  
          if (windowRight < titleLeft) {
            windowRight = Math.min(titleLeft, Screen.getWidth() - kScreenGap_Left - kScreenGap_Right);
          }
        }
  
        setSize(windowRight, windowBottom);
      } else {
        mWidth = windowLeft + (childRight - childLeft) + rightBorder + kBorderRight;
        mHeight = windowTop + (childBottom - childTop) + bottomBorder + kBorderBottom;
      }
    }

    int xOffset = childLeft - windowLeft;
    int yOffset = childTop  - windowTop;

    // Move the content children into the content area.
    child = mChild;
    while (child != null) {
      boolean isTitlebarControl = false;
      boolean isFrameButton = false;

      if (mTitlebarControls != null) {
        for (int i = 0; i < mTitlebarControls.length; i++) {
          if (child == mTitlebarControls[i]) {
            isTitlebarControl = true;
            break;
          }
        }
      }

      for (int position = 0; position < kMaxButtons; position++) {
        if (child == mButtons[position]) {
          isFrameButton = true;
          break;
        }
      }

      if ((isTitlebarControl == false) && (isFrameButton == false)) {
        child.mLeft -= xOffset;
        child.mTop  -= yOffset;
      }

      child = child.mNext;
    }

    positionFrameButtons();
  }
  
  /**
   * Paint the window's frame, backgound, title, buttons,
   * and contents.
   *
   * @param pen  The Pen to draw with.
   */
  public void paint(Pen pen) {
    pen.push();
  
    switch (mWindowStyle) {
      case kSystemWindowStyle:
        drawSystemWindowStyleFrame(pen);
        break;
      case kAppDialogStyle:
      case kSystemDialogStyle:
      case kSystemErrorStyle:
        drawDialogStyleFrame(pen, mWindowStyle);
        break;
      case kDefaultWindowStyle:
      default:
        drawFrame(pen);
        break;
    }
  
    pen.pop();
    paintChildren(pen);
  }
  
  /**
   * Paint the window's frame
   *
   * @param pen  The Pen to draw with.
   */
  public void drawFrame(Pen pen) {
    Rect b = getBounds();
  
    // Draw the frame.
    pen.setColor(mStyle.getBackgroundColor(false));
    pen.fillRoundRect(b, kRoundRectCorner, kRoundRectCorner);
  
    pen.setColor(mStyle.getColor(47));
    b.inset(3);
    pen.setSize(3, 3);
    pen.drawRoundRect(b, kRoundRectCorner, kRoundRectCorner);
    pen.setSize(1, 1);
  
    b.left -= kFrameSize;
    b.top -= kFrameSize;
  
    pen.setColor(mStyle.getColor(32));
    pen.fillRoundRect(b, kRoundRectCorner, kRoundRectCorner);
  
    // Draw the icon if it exists.
    int left = b.left + kLeftMargin + kFrameSize;
    
    if (mIcon != null) {
      pen.drawBitmap(left, b.top + 4 + mIconVerticalOffset, mIcon);
      left += (mIcon.getWidth() + 3);
    }
  
    // Draw the title if it is not null.
    if (mTitle != null) {
      String text;
  
      if (mTitleWidth > mMaxTitleWidth) {
        text = StringUtils.truncate(mTitle, mMaxTitleWidth, getTitleFont(), 2);
      } else {
          text = mTitle;
      }
      
      pen.setFont(getTitleFont());
      pen.setColor(mStyle.getColor(31));
      pen.setTextOutlineColor(mStyle.getColor(33));
      pen.drawText(left, b.top + kTitlebarHeight - getTitleFont().getDescent() - 2, text);
    }
  
    // Blank out
    b.left += kFrameSize;
    b.top += kTitlebarHeight;
    b.right -= kFrameSize;
    b.bottom -= kFrameSize;
  
    pen.setColor(getBackgroundColor());
    pen.fillRoundRect(b, kRoundRectCorner, kRoundRectCorner);
  }
  
  /**
   * Paint the window's frame, backgound, title, buttons,
   * and contents.
   *
   * @param pen  The Pen to draw with.
   * @param style  The WindowStyle to draw.
   */
  public void drawDialogStyleFrame(Pen pen, int style) {
    Rect r = getBounds();
  
    // Draw the frame.
    pen.setColor(mStyle.getBackgroundColor(false));
    pen.fillRoundRect(r, kRoundRectCorner, kRoundRectCorner);
  
    pen.setColor(mStyle.getColor(47));
    r.inset(3);
    pen.setSize(3, 3);
    pen.drawRoundRect(r, kRoundRectCorner, kRoundRectCorner);
    pen.setSize(1, 1);
  
    r.left -= kFrameSize;
    r.top -= kFrameSize;
  
    if (style == kAppDialogStyle) {
      pen.setColor(mStyle.getColor(35));
    } else if (style == kSystemDialogStyle) {
      pen.setColor(mStyle.getColor(41));
    } else {
      pen.setColor(mStyle.getColor(46));
    }
  
    pen.fillRoundRect(r, kRoundRectCorner - 3, kRoundRectCorner - 3);
    r.inset(kFrameSize);
    pen.setColor(mStyle.getBackgroundColor(false));
    pen.fillRoundRect(r, kRoundRectCorner - 5, kRoundRectCorner - 5);
    r.inset(kFrameSize);
  
    if (style == kAppDialogStyle) {
      pen.setColor(mStyle.getColor(32));
    } else if (style == kSystemDialogStyle) {
      pen.setColor(mStyle.getColor(38));
    } else {
      pen.setColor(mStyle.getColor(43));
    }
  
    pen.fillRoundRect(r, kRoundRectCorner - 5, kRoundRectCorner - 5);
  
    // Draw the icon if it exists.
    int left = r.left + kLeftMargin + kFrameSize;
    
    if (mIcon != null) {
      pen.drawBitmap(left, r.top + 4, mIcon);
      left += (mIcon.getWidth() + 3);
    }
  
    // Draw the title if it is not null.
    if (mTitle != null) {
      String text;
  
      if (mTitleWidth > mMaxTitleWidth) {
        text = StringUtils.truncate(mTitle, mMaxTitleWidth, getTitleFont(), 2);
      } else {
          text = mTitle;
      }
      
      pen.setFont(getTitleFont());
  
      if (style == kAppDialogStyle) {
        pen.setColor(mStyle.getColor(31));
        pen.setTextOutlineColor(mStyle.getColor(33));
      } else if (style == kSystemDialogStyle) {
        pen.setColor(mStyle.getColor(37));
        pen.setTextOutlineColor(mStyle.getColor(39));
      } else {
        pen.setColor(mStyle.getColor(42));
        pen.setTextOutlineColor(mStyle.getColor(44));
      }
  
      pen.drawText(left, r.top + kTitlebarHeight - getTitleFont().getDescent() - 2, text);
      pen.setTextOutlineColor(mStyle.getBackgroundColor(false));
    }
  
    // Blank out
    r.top += kTitlebarHeight;
  
    if (mDrawBottomFrame) {
      r.bottom -= kButtonHeight + 6;
    }
  
    pen.setColor(getBackgroundColor());
    pen.fillRect(r);
  }
  
  /**
   * Draw SystemWindowStyleFrame
   *
   * @param pen  The Pen to draw with.
   */
  public void drawSystemWindowStyleFrame(Pen pen) {
    Rect b = getBounds();
  
    int top = b.top;
  
    b.top += 5;
  
    // Draw the frame.
    pen.setColor(mStyle.getBackgroundColor(false));
    pen.fillRoundRect(b, kRoundRectCorner, kRoundRectCorner);
  
    pen.setColor(mStyle.getColor(47));
    b.inset(3);
    pen.setSize(3, 3);
    pen.drawRoundRect(b, kRoundRectCorner, kRoundRectCorner);
    pen.setSize(1, 1);
  
    b.left -= kFrameSize;
    b.top -= kFrameSize;
  
    pen.setColor(mStyle.getColor(38));
    pen.fillRoundRect(b, kRoundRectCorner, kRoundRectCorner);
  
    // Draw the title if it is not null.
    int left;
  
    if (mTitle != null) {
      String text;
  
      if (mTitleWidth > mMaxTitleWidth) {
        text = StringUtils.truncate(mTitle, mMaxTitleWidth, getTitleFont(), 2);
      } else {
          text = mTitle;
      }
  
      pen.setFont(getTitleFont());
      pen.setColor(mStyle.getColor(37));
      pen.setTextOutlineColor(mStyle.getColor(39));
  
      if (mIcon != null) {
        left = b.left + kFrameSize + 28 + 3;
      } else {
        left = b.left + kLeftMargin;
      }
  
      pen.drawText(left, b.top + kTitlebarHeight - 4, text);
    }
  
    // Blank out
    b.left += kFrameSize;
    b.top += kTitlebarHeight;
    b.right -= kFrameSize;
    b.bottom -= kFrameSize;
  
    pen.setColor(getBackgroundColor());
    pen.fillRoundRect(b, kRoundRectCorner, kRoundRectCorner);
    // Draw the icon if it exists.
    if (mIcon != null) {
      int width = mIcon.getWidth();
      int height = mIcon.getHeight();
      // The icon is guaranteed to be smaller than kMaxIconSize or have been scaled.
  
      left = b.left + kFrameSize;
      int right = left + kTitlebarIconRingDiameter - 1;
      int bottom = top + kTitlebarIconRingDiameter - 1;
  
      pen.setColor(mStyle.getFrameColor(true, false));
  
      // Blank circle.
      pen.fillOval(left + 1, top + 1, right, bottom);
  
      pen.setColor(mStyle.getColor(38));
      pen.setSize(2, 2);
  
      // Draw ring.
      pen.drawOval(left, top, right, bottom);
      pen.setSize(1, 1);
  
      // Icon.
      left += (14 - (width / 2));
      top += (14 - (height / 2));
  
      pen.drawBitmap(left, top, mIcon);
    }
  }
    
  /**
   * Event broker.
   *
   * @param event The event.
   */
  public boolean receiveEvent(Event event) {
    switch (event.type) {
      case kEvent_Button1 :
        if (mListener != null) {
          if (mButtonEvents[kBottomPosition1] != null) {
            mButtonEvents[kBottomPosition1].what = event.what;
            sendEventToWindow(new Event(mButtonEvents[kBottomPosition1]));
          }
        }
        hide();
        return true;

      case kEvent_NotifHide :
        hideFromNotificationManager();
        return true;
  
      case kEvent_Button2 :
        if (mListener != null) {
          if (mButtonEvents[kBottomPosition2] != null) {
            mButtonEvents[kBottomPosition2].what = event.what;
            sendEventToWindow(new Event(mButtonEvents[kBottomPosition2]));
          }
        }
        hide();
        return true;
  
      case kEvent_Button3 :
        if (mListener != null) {
          if (mButtonEvents[kBottomPosition3] != null) {
            mButtonEvents[kBottomPosition3].what = event.what;
            sendEventToWindow(new Event(mButtonEvents[kBottomPosition3]));
          }
        }
        hide();
        return true;
  
      case kEvent_Button4 :
        if (mButtonEvents[kTopPosition1] != null) {
          if (mButtonEvents[kTopPosition1].type == kEvent_Cancel) {
            if (mCancelEvent  != null) {
              sendEventToWindow(new Event(mCancelEvent));
            }
          } else {
            if (mListener != null) {
              mButtonEvents[kTopPosition1].what = event.what;
              sendEventToWindow(new Event(mButtonEvents[kTopPosition1]));
            }
          }
        }
        hide();
        return true;
  
      case kEvent_Button5 :
        if (mListener != null) {
          if (mButtonEvents[kTopPosition2] != null) {
            mButtonEvents[kTopPosition2].what = event.what;
            sendEventToWindow(new Event(mButtonEvents[kTopPosition2]));
          }
        }
        hide();
        return true;

      case -10 :
        {
          if (handleShortcutKey(event) == true) {
            hide();
            return true;
          }

          if (mBackEvent != null) {
            if (super.receiveEvent(event) == true) {
              return true;
            }

            if (event.what == -3) {
              sendEventToWindow(new Event(mBackEvent));
            } else {
              return false;
            }

            return true;
          }
        }
        break;

      case -8 :
        if (handleShortcutKey(event) == true) {
          hide();
          return true;
        }
        break;
    
      case kEvent_NotifShow :
        // A request made before the dialog left the notification manager is stale.
        if (AlertDialogInfo.infoForAlert(this) != null)
          show();
        return true;
  
      case kEvent_Cancel :
        hide();
        if (mCancelEvent != null) {
          sendEventToWindow(new Event(mCancelEvent));
        }
        return true;
    }
  
    return super.receiveEvent(event);
  }

  public boolean eventWidgetUp(int widget, Event event) {
    if ((widget == -9) && (mWindowStyle == kSystemWindowStyle)) {
      NotificationManager.notify(1879048194);
    } else {
      return super.eventWidgetUp(widget, event);
    }

    return true;
  }
  
  /**
   * Set draw bottom frame.
   * If true, the bottom frame is drawn. If false, the
   * bottom frame is not drawn.
   *
   * @param draw  true or false.
   */
  protected void setDrawBottomFrame(boolean draw) {
    mDrawBottomFrame = draw;
  }
  
  /**
   * Return the class title font.
   *
   * @return The class title font.
   */
  protected static Font getTitleFont() {
    if (sTitleFont == null) {
      sTitleFont = Font.findBoldOutlineSystemFont();
    }
    
    return sTitleFont;
  }
  
  /**
   * Set the title with a format string.
   *
   * @param string The stringt to format. 
   */
  public void setTitleFormatText(String string) {
    setTitleFormatText(string, null, null);
  }

  /**
   * Set the title with a format string.
   *
   * @param str1 The first string to format. ( This string must contain %1 )
   * @param str2 The second string to format. ( This string must contain %2 )
   */
  public void setTitleFormatText(String str1, String str2) {
    setTitleFormatText(str1, str2, null);
  }
  
  /**
   * Set the title with a format string.
   *
   * @param str1 The first string to format. ( This string must contain %1 )
   * @param str2 The second string to format. ( This string must contain %2 )
   * @param str3 The third string to format.  ( This string must contain %3 ).
   */
  public void setTitleFormatText(String str1, String str2, String str3) {
    String [] parameters = new String[3];
  
    parameters[0] = str1;
    parameters[1] = str2;
    parameters[2] = str3;
  
    setTitleFormatText(parameters);
  }
  
  /**
   * Set the title with an array of format strings.
   *
   * @param strings  An array of three strings.
   */
  public void setTitleFormatText(String [] strings) {
    String string = StringFormat.withFormat(mTitle, strings);
    setTitle(string);
  }
  
  /**
   * Set the title with a format Date.
   *
   * @param date  The date to use to format the title.
   */
  public void setTitleFormatDate(Date date) {
    String string = DateFormat.withFormat(mTitle,date);
    setTitle(string);
  }    
  
  /**
   * Set the vertical offset of the icon in the default frame.
   *
   * @param offset  The offset.
   */
  public void setIconVerticalOffset(int offset) {
    mIconVerticalOffset = offset;
  }  

  /**
   * Initialize instance variables.
   */
  private final void initDefaults() {
    mIconVerticalOffset = 0;
    m_doAutoSize = true;
    mCancelButton = null;

    // Layout variables.
    m_leftBorder = 0;
    m_rightBorder = 0;
    m_topBorder = 3;
    m_bottomBorder = 0;

    mNotifManagerHide = false;
    mDrawBottomFrame = true;
    mNeedLayoutFrameButtons = false;
    mNeedToAddTopFrameButtons = false;
    mDefaultButtonPosition = kTopPosition1;
  }

  /**
   * Constructor.
   */
  public DialogWindow() {
    this("", null, kDefaultWindowStyle);
  }
  
  /**
   * Constructor.
   */
  public DialogWindow(boolean showCancel) {
    this(showCancel, kDefaultWindowStyle);
  }

  /**
   * Constructor.
   */
  public DialogWindow(boolean showCancel, int style) {
    this("", null, style, showCancel);
  }

  /**
   * Constructor.
   *
   * @param title The title.
   */
  public DialogWindow(String title) {
    this(title, null, kDefaultWindowStyle);
  }

  /**
   * Constructor.
   *
   * @param title The title.
   * @param style  The window style.
   */
  public DialogWindow(String title, int style) {
    this(title, null, style);
  }

  /**
   * Constructor.
   *
   * @param icon  The icon.
   */
  public DialogWindow(Bitmap icon) {
    this("", icon, kDefaultWindowStyle);
  }

  /**
   * Constructor.
   *
   * @param title The title.
   * @param icon  The icon.
   */
  public DialogWindow(String title, Bitmap icon) {
    this(title, icon, kDefaultWindowStyle);
  }

  /**
   * Constructor.
   *
   * @param title The title.
   * @param icon  The icon.
   * @param style  The window style.
   */
  public DialogWindow(String title, Bitmap icon, int style) {
    this(title, icon, style, (style == kDefaultWindowStyle || style == kAppDialogStyle));
  }

  /**
   * Constructor.
   *
   * @param title The title.
   * @param icon  The icon.
   * @param windowStyle  The window style.
   * @param showCancel  Add the cancel button or not.
   */
  public DialogWindow(String title, Bitmap icon, int windowStyle, boolean showCancel) {
    super();

    initDefaults();

    if (
        (windowStyle == kAppDialogStyle) ||
        (windowStyle == kSystemDialogStyle) ||
        (windowStyle == kSystemErrorStyle)
       ) {
      mListener = this;
    }

    mButtons = new Button[kMaxButtons];
    mButtonIDs = new int[kMaxButtons];
    mShortcuts = new int[kMaxButtons];
    mButtonEvents = new Event[kMaxButtons];

    mWindowStyle = windowStyle;
  
    setTitle(title);
    setIcon(icon);

    setShowCancel(showCancel);

    updateSize();
  }
}
