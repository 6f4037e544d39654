package danger.ui;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.Listener;
import danger.system.Strings;
import danger.system.SystemTimer;
import danger.util.StringUtils;

/**
 *  The AlertWindow class is used to launch full-screen alerts with
 *  buttons.
 *@see
 *DialogWindow
 * @see danger.ui.Screen
 */
public class AlertWindow extends DialogWindow implements SystemStrings
{
	// Settings
	public static final int kMaxBitmapSize = 64;

	// Event types.
	protected static final int kEvent_Button1 = 1;
	protected static final int kEvent_Button2 = 2;
	protected static final int kEvent_Button3 = 3;

	// Layout attributes.
	protected static final int kIconColWidth = 25;
	protected static final int kTopMargin = 4; 
	protected static final int kLeftMargin = 10;
	protected static final int kRightMargin = 8; 
	protected static final int kBottomMargin = 3;
	protected static final int kGap1 = 1;
	protected static final int kGap3 = 3;
	protected static final int kGap4 = 4;
	protected static final int kGap5 = 5;
	protected static final int kButtonMinWidth = 35;
	protected static final int kButtonHeight = 10;
	protected static final int kMaxTitleHeight = 12;

	/**
	  * No shortcut key.
	  */
	public static final int kShortcutNone = 0;

	/**
	  * Shortcut key to handle default action (Menu key).
	  */
	public static final int kShortcutMenu = 1;

	/**
	  * Shortcut key to handle cancel actions (back arrow key).
	  * @see #addButton
	  */
	public static final int kShortcutBack = 3;

	/**
	  * Shortcut key to handle cancel actions (delete key).
	  * @see #addButton
	  */
	public static final int kShortcutDelete = 4;

	private static final int kShowWindowTimeout = 2000;

	// configurable window attributes.

	protected Font mFont;
	protected String mMessage;
	protected Bitmap mBitmap;
	protected int mImageViewWidth;
	protected int mImageViewHeight;

	// Buttons.
	protected String mButtonStr1, mButtonStr2, mButtonStr3; // button labels.
	protected int mEventType1, mEventType2, mEventType3; // event generated when button pushed.
	protected int mData1, mData2, mData3;
	protected int mShortcut1, mShortcut2, mShortcut3; // keyboard action that clicks buttons.
	protected Object mArg1, mArg2, mArg3;
	protected int mDefaultButton;// number of default button
	protected Listener mListener; // listener that is notified when buttons are clicked.
	protected boolean mNeedLayout; // set if window should be relayed out.
	protected boolean mLayoutButtonsVertically;
	protected SystemTimer mShowWindowTimer; //timer for showing window.

	// Public methods for customizing the alert window.

	/**
	  * Indicate the object that will receive button click events.
	  * @see danger.ui.Button
	  */
	public void setListener(Listener listener)
	{
		mListener = listener;
	}

	/**
	  * Set the icon that will be drawn on the left side of the alert.
	  * @see #getBitmap
	  */
	public void setBitmap(Bitmap b)
	{
		Bitmap temp;
		if (b != null && (b.getWidth() > kMaxBitmapSize || b.getHeight() > kMaxBitmapSize))
		{
			temp = Bitmap.convertToScreenColorSpace(b, mStyle.getFrameColor(true, false));
			mBitmap = new Bitmap(temp, 16, 16);
		}
		else
		{
			mBitmap = b;
		}
	}

	/**
	  * Returns the icon bitmap.
	  * @see #setBitmap
	  */
	public Bitmap getBitmap()
	{
		return mBitmap;
	}

	/**
	  * Set the message string in the window.
	  * @see #getMessage
	  */
	public void setMessage(String s)
	{
		mMessage = s;
		mNeedLayout = true;
	}

	/**
	  * Returns the message string.
	  * @see #setMessage
	  */
	public String getMessage()
	{
		return mMessage;
	}

	/**
	 * Sets the font used to display the alert's message.
	 * @see #getMessageFont
	 */
	public void setMessageFont(Font f)
	{
		mFont = f;
		mNeedLayout = true;
	}

	/**
 	 * Gets the font used to display the alert's message.
	 * @see #setMessageFont
	 */
	public Font getMessageFont()
	{
		return mFont;
	}

	/**
	  * Add a button to the alert window.
	  * This call is identical to
	  * <pre>
	  * addButton(buttonStr, eventType, data, arg, 0);
	  * </pre>
	  * @see #addButton
	  */
	public boolean addButton(String buttonStr, int eventType, int data, Object arg)
	{
		return addButton(buttonStr, eventType, data, arg, 0);
	}

	/**
	  * Add a button to the alert window.
	  * Up to three buttons are alloted.  If you call this more than three
	  * times, the call will fail.  When the user clicks a button,
	  * its event is sent to the listener.
	  *@param buttonStr The string displayed in the button's title bar.
	  *@return TRUE if the button has been successfully added
	  * @see #setListener
	  */
	public boolean addButton(String buttonStr, int eventType, int data, Object arg, int shortcut)
	{
		if (mButtonStr1 == null)		// no first button?
		{
			addButton(kEvent_Button1, buttonStr, eventType, data, arg, shortcut);
		} else if (mButtonStr2 == null)	// no second button?
		{
			addButton(kEvent_Button2, buttonStr, eventType, data, arg, shortcut);
		} else if (mButtonStr3 == null)	// no third button?
		{
			addButton(kEvent_Button3, buttonStr, eventType, data, arg, shortcut);
		} else
		{
			return false; // all buttons used.
		}

		return true;
	}

	/**
	  * Add a button to the alert window.
	  * @param which The number of the button (1-3).
	  * @param buttonStr The string displayed in the button's title bar.
	  */
	public void addButton(int which, String buttonStr, int eventType, int data,
		Object arg)
	{
		addButton(which, buttonStr, eventType, data, arg, 0);
	}

	/**
	  * Add a button to the alert window.
	  * @param which The number of the button (1-3).
	  * @param buttonStr The string displayed in the button's title bar.
	  */
	public void addButton(int which, String buttonStr, int eventType, int data,
		Object arg, int shortcut)
	{
		switch (which)
		{
			case kEvent_Button1:
				mButtonStr1 = buttonStr;
				mEventType1 = eventType;
				mData1 = data;
				mArg1 = arg;
				mShortcut1 = shortcut;
				break;

			case kEvent_Button2:
				mButtonStr2 = buttonStr;
				mEventType2 = eventType;
				mData2 = data;
				mArg2 = arg;
				mShortcut2 = shortcut;
				break;

			case kEvent_Button3:
				mButtonStr3 = buttonStr;
				mEventType3 = eventType;
				mData3 = data;
				mArg3 = arg;
				mShortcut3 = shortcut;
				break;
		}

		mNeedLayout = true;
	}

	/**
	 * Set the default button which is the button the user will see first.
	 * <p>
	 * 0 = No default button
	 * <p>
	 * 1 = button #1
	 * <p>
	 * 2 = button #2
	 * <p>
	 * 3 = button #3
	 * @see danger.ui.Button
	 */
	public void setDefaultButton(int button)
	{
		if (button < 0 || button > 3)
			return;
		mDefaultButton = button;
	}

	/**
	 * Get the default button which is the button the user will see first.
	 * @return
	 * <p>
	 * 0 = No default button
	 * <p>
	 * 1 = button #1
	 * <p>
	 * 2 = button #2
	 * <p>
	 * 3 = button #3
	 * @see danger.ui.Button
	 */
	public int getDefaultButton()
	{
		return mDefaultButton;
	}

	/**
	 * Set whether the alert should layout the buttons vertical rather than  horizontal.
	 * @param tf Whether to layout buttons verticaly.
	 */
	public void layoutButtonsVertically(boolean tf)
	{
		mLayoutButtonsVertically = tf;
	}

	/**
	 * Instantiate a button, with a keyboard shortcut stroke.
	 * Subclasses can override this to create differently styled 
	 * buttons, if desired.
	 *
	 * @param buttonTitleString The title string of the button.
	 * @param keyboardShortcut_RS  The keyboard shortcut for the button.
	 */
	protected Button newButtonWithShortcut(String buttonTitleString, int keyboardShortcut_RS) {
		Button button;
		Bitmap bitmap = null;
		switch (keyboardShortcut_RS) {
		    case kShortcutMenu:
				bitmap = MenuItem.getShortcutDiamondBitmap();
		    	break;
		    case kShortcutBack:
		    	bitmap = MenuItem.getShortcutBitmap('\u0002');
		    	break;
		    case kShortcutDelete:
		    	bitmap = MenuItem.getShortcutBitmap('\b');
		    	break;
		    default:
		    	bitmap = null;
		}
	    if (bitmap == null) { 
			button = new Button(buttonTitleString);
	    } else {
			button = new Button(bitmap, buttonTitleString);
			button.setBitmapAlignment(1);
	    }
	    return button;
	}
	
	// protected methods for performing layout.

	protected int getMaxMessageHeight()
	{
		int maxHeight = Screen.getHeight() - kMaxTitleHeight - 6 - kButtonHeight - kTopMargin - kBottomMargin - kButtonHeight;
		if (mLayoutButtonsVertically)
		{
			int numButtons = 0;
			if (!StringUtils.isEmpty(mButtonStr2))
				numButtons++;
			if (!StringUtils.isEmpty(mButtonStr3))
				numButtons++;
			maxHeight -= numButtons * (kButtonHeight + kGap3);
		}
		return maxHeight;
	}

	protected void layoutBitmap()
	{
		mImageViewWidth = 0;
		mImageViewHeight = 0;
		if (mBitmap != null)
		{
			ImageView imageView = new ImageView(mBitmap);
			imageView.setPosition(kLeftMargin, kTopMargin);
			imageView.show();
			addChild(imageView);

			mImageViewWidth = imageView.getWidth() + kGap4;
			mImageViewHeight = imageView.getHeight();
		}
	}

	protected int layoutMessage(int staticTextLeft, int staticTextWidth,
		int topEdge)
	{
		int maxMessageHeight = getMaxMessageHeight();
		int staticTextHeight;

		StaticTextBox textView = new StaticTextBox("");

		textView.setAcceptFocus(false);
		textView.setHasBorder(false);

		textView.setPosition(staticTextLeft, kTopMargin);

		textView.setWidth(staticTextWidth);

		if (mMessage != null)
		{
			textView.setFont(mFont);
			textView.setAutoResize(true);
			textView.setText(mMessage);
			textView.setAutoResize(false);
			if (textView.getHeight() > maxMessageHeight)
			{
				textView.setHeight(maxMessageHeight);
			}

			textView.show();

			staticTextHeight = textView.getHeight();
		}
		else {
			staticTextHeight = kButtonHeight;
		}

		addChild(textView);

		return staticTextHeight;
	}

	protected Button layoutButtons(int contentWidth, int thirdButtonTop, int bottomEdge)
	{
		int totalWidth = 0;
		int width1 = 0;
		int width2 = 0;
		int width3 = 0;
		int numButtons = 1;
		int defaultButtonWidth = kButtonMinWidth;
		Button button2 = null, button3 = null;

		Button button1;

		// Add and layout buttons.
		//
		// Button 1 is the Done button by default.
		if (mButtonStr1 == null)
		{
			button1 = newButtonWithShortcut(Strings.get(kRsrc_OK),
				mShortcut1);
		}
		else
		{
			button1 = newButtonWithShortcut(mButtonStr1, mShortcut1);
		}

		if (mLayoutButtonsVertically)
		{
			// we're not trying to fit the buttons on the same row, so make
			// them all the same size.
			defaultButtonWidth = Math.max(button1.getWidth(), defaultButtonWidth);
			button1.setTop(thirdButtonTop + 4);
		}
		else
		{
			width1 = Math.max(button1.getWidth(), kButtonMinWidth);
			if (thirdButtonTop + kGap5 + button1.getHeight() < bottomEdge)
			{
				button1.setBottom(bottomEdge);
			}
			else
			{
				button1.setTop(thirdButtonTop + kGap5);
			}
		}

		button1.setEvent(this, kEvent_Button1);

		// Button 2 is second in the list from the right.
		if (mButtonStr2 != null)
		{
			button2 = newButtonWithShortcut(mButtonStr2, mShortcut2);

			if (mLayoutButtonsVertically)
			{
				// we're not trying to fit the buttons on the same row, so make
				// them all the same size.
				Layout.positionBelow(button2, button1, kGap3);
				defaultButtonWidth = Math.max(button2.getWidth(), defaultButtonWidth);
			}
			else
			{
				Layout.alignVertical(button2, button1);
				width2 = Math.max(button2.getWidth(), kButtonMinWidth);
			}

			button2.setEvent(this, kEvent_Button2);
			numButtons++;
		}

		// Button 3 is third in the list from the right.
		if (mButtonStr3 != null)
		{
			button3 = newButtonWithShortcut(mButtonStr3, mShortcut3);

			if (mLayoutButtonsVertically)
			{
				// we're not trying to fit the buttons on the same row, so make
				// them all the same size.
				Layout.positionBelow(button3, button2 != null ? button2 : button1, kGap3);
				defaultButtonWidth = Math.max(button3.getWidth(), defaultButtonWidth);
			}
			else
			{
				Layout.alignVertical(button3, button1);
				width3 = Math.max(button3.getWidth(), kButtonMinWidth);
			}

			button3.setEvent(this, kEvent_Button3);
			numButtons++;
		}

		if (!mLayoutButtonsVertically)
		{
			// Are the buttons too wide to fit on the bottom row?  If so,
			// limit each button to an equal share of the row.
			totalWidth = width1 + width2 + width3;
			if (totalWidth > contentWidth)
			{
				defaultButtonWidth = contentWidth / numButtons;		// default width for all buttons equally.

				width1 = Math.min(defaultButtonWidth, width1);
				width2 = Math.min(defaultButtonWidth, width2);
				width3 = Math.min(defaultButtonWidth, width3);
			}
		}

		if (mLayoutButtonsVertically)
		{
			// add the buttons in order that they should be tabbed thru.
			addChild(button1);
			if (button2 != null)
				addChild(button2);
			if (button3 != null)
				addChild(button3);
		}
		else
		{
			// add the buttons in reverse order so that the buttons are traversed
			// left to right when tabbing through the buttons.  (Z  Order is opposite
			// of keypress order).
			if (button3 != null)
				addChild(button3);
			if (button2 != null)
				addChild(button2);
			addChild(button1);
		}

		// set the default width for all buttons,
		// then over-ride that setting for special case buttons.
		if (mLayoutButtonsVertically)
			button1.setWidth(defaultButtonWidth);
		else
			button1.setWidth(width1);
		button1.setRight(contentWidth - kRightMargin);
		button1.show();

		Button defaultButton = button1;
		if (button2 != null)
		{
			if (mLayoutButtonsVertically)
			{
				button2.setWidth(defaultButtonWidth);
				button2.setRight(contentWidth - kRightMargin);
			}
			else
			{
				button2.setWidth(width2);
				button2.setRight(button1.getLeft() - kGap1);
			}

			button2.show();
			if (mDefaultButton == kEvent_Button2)
				defaultButton = button2;
		}
			
		if (button3 != null)
		{
			if (mLayoutButtonsVertically)
			{
				button3.setWidth(defaultButtonWidth);
				button3.setRight(contentWidth - kRightMargin);
			}
			else
			{
				button3.setWidth(width3);
				button3.setLeft(kLeftMargin);
			}

			button3.show();
			if (mDefaultButton == kEvent_Button3)
				defaultButton = button3;
		}

		return defaultButton;
	}

	protected boolean layout()
	{
		Rect contentRect;
		Button defaultButton;
		int staticTextLeft, staticTextWidth, staticTextHeight;
		int width;

		removeAllChildren();

		// Create window.
		super.layoutFrame();

		int topEdge = kTopMargin;

		contentRect = getContentRect();
		width = contentRect.right - contentRect.left;

		layoutBitmap();

		// Create Static text window.
		staticTextLeft = kLeftMargin + mImageViewWidth;
		staticTextWidth = width - kLeftMargin - mImageViewWidth - kRightMargin;
		staticTextHeight = layoutMessage(staticTextLeft, staticTextWidth, topEdge);

		defaultButton = layoutButtons(width, topEdge + staticTextHeight, topEdge + mImageViewHeight);

		// Default button
		if (mDefaultButton == 0)
		{
			defaultButton = mCancelButton;
		}

		if (defaultButton != null)
			setFocusedChild(defaultButton);

		snapToChildren(kLeftMargin, kTopMargin, kRightMargin, kBottomMargin);
		centerOnScreen();
		mNeedLayout = false;

		return true;
	}

	// public override methods.

	/**
	 * Handle shortcut keys.
	 */
	public boolean handleShortcutKey(Event e)
	{
		int shortcut = 0;

		switch (e.what)
		{
			case -4:
				shortcut = kShortcutMenu;
				break;

			case -3:
				shortcut = kShortcutBack;
				break;

			case 8:
				shortcut = kShortcutDelete;
				break;

			default:
				return false;
		}

		// Is it shortcut for one of the buttons?
		if (mShortcut1 == shortcut)
			sendEventToWindow(new Event(this, kEvent_Button1));
		else if (mShortcut2 == shortcut)
			sendEventToWindow(new Event(this, kEvent_Button2));
		else if (mShortcut3 == shortcut)
			sendEventToWindow(new Event(this, kEvent_Button3));
		else
			return false;	// unhandled key.

		return true;
	}

	/**
	 * Receive Events.
	 */
	public boolean receiveEvent(Event e)
	{
		switch (e.type)
		{
			case kEvent_Button1:
				if (mListener != null && mEventType1 > 0)
				{
					sendEventToWindow(new Event(mListener, mEventType1,
							e.what, mData1, mArg1));
				}

				hide();
				return true;

			case kEvent_Button2:
				if (mListener != null && mEventType2 > 0)
				{
					sendEventToWindow(new Event(mListener, mEventType2,
							e.what, mData2, mArg2));
				}

				hide();
				return true;

			case kEvent_Button3:
				if (mListener != null && mEventType3 > 0)
				{
					sendEventToWindow(new Event(mListener, mEventType3,
							e.what, mData3, mArg3));
				}

				hide();
				return true;

			case -10:
				if (handleShortcutKey(e))
				{
					hide();
					return true;
				}
				break; // send it up to parent.

			case -8:
				if (e.what == 8)
				{
					if (handleShortcutKey(e))
					{
						hide();
						return true;
					}
				}
				break; // send it up to parent.

			default: return super.receiveEvent(e);
		}

		return super.receiveEvent(e);
	}

	/**
	 * Show the alert window.
	 */
	public void show()
	{
		NotificationManager.notify(1879048282);

		if (mNeedLayout)
			layout();

		super.show();
		
		synchronized (this) {
			mShowWindowTimer = null;
		}

	}



	/**
	 * Sets the font used to display the alert's message.
	 * @see #getMessageFont
	 */
	public void setFont(Font f) { mFont = f; }

	/**
	 * Gets the string that the Notification Manager will display if
	 * it displays the system alert on its behalf while the screen is
	 * asleep. The default implementation returns getMessage().
	 * You can override this to display something different.
	 */
	public String getSleepScreenMessage() { return getMessage(); }
	
	// private methods
	private final void initDefaults() {
		mEventType1 = -1;
		mEventType2 = -1;
	 	mEventType3 = -1;
		mDefaultButton = kEvent_Button1;
	}

	/**
	 *@param alertStr The message string displayed in alert.
	 */
	public AlertWindow(String alertStr)
	{
		this(0, alertStr,false);
	}

	/**
	 *@param alertStr The message string displayed in alert.
	 * @param showCancel Add the cancel button or not.
	 */
	public AlertWindow(String alertStr, boolean showCancel)
	{
		this(0, alertStr, showCancel);
	}

	/**
	 * @param style The window style.
	 * @param alertStr The message string displayed in alert.
	 * @param showCancel Add the cancel button or not.
	 */
	public AlertWindow(int style, String alertStr, boolean showCancel)
	{
		super(null, null, style, showCancel);

		initDefaults();

		mFont = Font.findSystemFont();
		mMessage = alertStr;

		// The window is laid out when it is first shown.
		mNeedLayout = true;
	}
}
