/*
 * Shows a dialog after a wrong passcode, with a masked passcode line, help text, a luggage-tag
 * image and text from the LTAG preference, and an OK button that hides the dialog. When setDelay
 * gave a positive delay, show() disables OK and swaps the help text for a progress bar. The bar
 * advances on each type -33 event from a repeating timer until the absolute time passes the
 * deadline; reset() then re-enables OK. Holding either of two key-modifier combinations reveals
 * the passcode from setPasscode, and releasing the key masks it again.
 */
package danger.sleep;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.ResourceDatabase;
import danger.app.ResourceIDs;
import danger.app.Timer;
import danger.system.Hardware;
import danger.system.Preferences;
import danger.system.Strings;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.Font;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.ui.ProgressBar;
import danger.ui.Screen;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.util.StringUtils;

/**
 * Dialog shown after a wrong passcode, with an optional delay
 * before it can be dismissed.
 */

public
class WrongPasscodeWindow
     extends DialogWindow
  implements SystemStrings,
	              ResourceIDs
  		      
{
    static Font    mFont;
    static Font mBoldFont;
    static int  mBoldFontAscent;
    static int  mBoldFontDescent;

    /**
     * Loaded once and shared by all instances; the constructor fills these only while they are
     * null.
     */
    static Bitmap  sLuggageTagBitmap;
    
    static final int   kLeftMargin = 5;
    static final int   kTopMargin = 5;
    static final int   kRightMargin = 3;
    static final int   kBottomMargin = 3;
    
    static final int   kLuggageText_x = 44;
    /**
     * Fixed box size; auto-resize is off, so the luggage text is confined to it.
     */
    static final int   kLuggageTextWidth = 133;
    static final int   kLuggageTextHeight = 50;
    
    static final int   kEvent_OKButton = 1000;
    
    StaticText	 mPasscodeText;
    StaticText	 mHelpText;
    StaticTextBox mLuggageText;
    ProgressBar      mProgress;
    Button       mOKButton;
    String	 mPasscode;

    /**
     * Added to Hardware.getAbsoluteTime() in show(). Zero or negative shows the dialog enabled at
     * once.
     */
    int          mDelay;
    int      mDelayExpired;
    boolean mDisabled;
    boolean mCodeVisible;
   
    Timer    mTimer;

    void showDisabled()
    {
	mHelpText.hide();
	mProgress.show();
	mOKButton.disable();
        mDisabled = true;
    }

    /**
     * Drops the timer, so the next delayed show creates a fresh one.
     */
    public void reset()
    {
        if (mTimer != null)
        {
            mTimer.stop();
            mTimer = null;
        }
        
        mDisabled = false;
	mPasscodeText.setText(Strings.get(kRsrc_PasscodeMask));
	mProgress.hide();
	mHelpText.show();
	mOKButton.enable();
	setFocusedChild(mOKButton);
    }

    void updateLuggageTag()
    {
	String s = Preferences.getStringValue("LTAG");
	// A blank or whitespace-only tag hides the text box.
	if (StringUtils.isEmpty(s) || (StringUtils.isEmpty(s.trim())))
	{
	    mLuggageText.hide();
	}
	else
	{
	    mLuggageText.setText(s);
	    if (!mLuggageText.isVisible())
	    mLuggageText.show();
        }
    }

    public void setPasscode(String passcode)
    {
	mPasscode = passcode;
    }

    void   unveilPasscodeText(boolean flag)
    {
	mCodeVisible = flag;

	if (flag)
	    mPasscodeText.setText(mPasscode);
	else
	    mPasscodeText.setText(Strings.get(kRsrc_PasscodeMask));
        invalidate();
    }

    public void	setDelay(int delay) 
    {
        mDelay = delay;
    }

    public void show()
    {
        // Returning early while visible keeps a repeated show() from pushing the deadline back.
        if (isVisible())
            return;

        updateLuggageTag();

        if (mDelay > 0)
        {
            showDisabled();
            // Example: absolute time 1000 and delay 30 give a deadline of 1030.
            mDelayExpired = Hardware.getAbsoluteTime() + mDelay;
            idleProgressbar();
        }
        super.show();
    }

    void idleProgressbar()
    {
        // Strict comparison: the bar still advances on a check at exactly the deadline.
        if (mDelayExpired < Hardware.getAbsoluteTime())
        {
            reset();
            invalidate();
        }
	else
        {
            // The repeating timer is created once per delayed showing; reset() clears it.
            if (mTimer == null)
            {
                mTimer = new Timer(100, true, this);
                mTimer.start(); 
            }
            mProgress.advanceState();
        }
    }

    public boolean     receiveEvent(Event e)
    {
	switch(e.type)
	{ 

         case -33:
         {
               idleProgressbar(); 
               return true;
         }
	 
	 case kEvent_OKButton:
               hide();
	       return true;
	    
	    default:
		return super.receiveEvent(e);
	}
    }

    public boolean eventWidgetUp (int key, Event e)
    {
        switch (key)
        {
            // Releasing either key masks the passcode again, whatever the modifiers.
            case -9:
            case -3:
		unveilPasscodeText(false);
                return true;
        }

        return super.eventWidgetUp(key, e);
    }

    public boolean eventWidgetDown (int key, Event e)
    {
        switch (key)
        {
            case -9:
            case -3:
            // Reveal needs -9 with modifier 8 or -3 with modifier 32. Without it, control leaves
            // the switch and the key goes to the superclass.
            if ( ((key == -9) && e.modifierIsActive(8)) || 
                    ((key == -3) && e.modifierIsActive(32)) )
            {
		if (!mCodeVisible)
		    unveilPasscodeText(true);
                return true;
            }
        }
        return super.eventWidgetDown(key, e);
    }

    public     WrongPasscodeWindow()
    {
	super(Strings.get(kRsrc_WrongComboAlertTitle),
              ResourceDatabase.getSysBitmap(ID_LOCK_ICON),
              0, false);

	setIconVerticalOffset(-3);

	if (sLuggageTagBitmap == null)
        {
            sLuggageTagBitmap = ResourceDatabase.getSysBitmap(ID_LUGGAGETAG);
        }

	if (mFont == null)
        {
            mFont = Font.findSystemFont();
	    mBoldFont = Font.findBoldSystemFont();
	    mBoldFontAscent = mBoldFont.getAscent();
	    mBoldFontDescent = mBoldFont.getDescent();
	}

        int progress_right_x;
        int progress_left_x;
        int view_gap;
        int max_width = Screen.getWidth() - 10;

	mPasscodeText = new StaticText(Strings.get(kRsrc_PasscodeMask));
	mPasscodeText.setPosition(kLeftMargin + 2, kTopMargin);
	mPasscodeText.setFont(mBoldFont);
	addChild(mPasscodeText);
	mPasscodeText.show();
        
        progress_left_x = kLeftMargin + mPasscodeText.getWidth() + 10; 
	mHelpText = new StaticText(Strings.get(kRsrc_WrongComboAlertHelpText));
	Layout.positionBelow(mHelpText, mPasscodeText, kBottomMargin);
	mHelpText.setLeft(kLeftMargin + 2);
	mHelpText.setFont(mBoldFont);
	mHelpText.setStyleColor(6,
                mStyle.getTextColor(false, false));
	addChild(mHelpText);
	mHelpText.show();

        // Example: screen width 240 gives max_width 230. A passcode text 60 wide gives bar width
        // 230 - 60 - 5 - 3 - 15 = 147, starting at x 5 + 60 + 10 = 75.
        progress_right_x = max_width - mPasscodeText.getWidth() - kLeftMargin; 
        progress_right_x -= kRightMargin + 15; 

        mProgress = new ProgressBar(0, 0, 100);

        Layout.alignVertical(mProgress, mPasscodeText);
        mProgress.setWidth(progress_right_x); 
        mProgress.setLeft(progress_left_x); 
        mProgress.setValue(-1);
        addChild(mProgress);

	// The OK button sits below the help text by the tag bitmap height minus 10.
	view_gap = sLuggageTagBitmap.getHeight()-10;
        ImageView view = new ImageView(sLuggageTagBitmap);
	Layout.positionBelow(view, mHelpText, 6);
        view.setLeft(kLeftMargin);
	addChild(view);
	view.show();
        
        mLuggageText = new StaticTextBox("");
	// Places the luggage text 39 pixels right of and 3 pixels below the tag image's top-left
	// corner.
	mLuggageText.setPosition(view.getLeft() + 34 + 5, view.getTop() + 3);
	mLuggageText.setSize(kLuggageTextWidth, kLuggageTextHeight);
	mLuggageText.setAcceptFocus(false);
	mLuggageText.setHasBorder(false);
	mLuggageText.setTransparent(true);
	mLuggageText.setFont(mFont);
	mLuggageText.setAutoResize(false);
	addChild(mLuggageText);
	mLuggageText.show();
        
	mOKButton = new Button(Strings.get(kRsrc_OK));
	Layout.positionBelow(mOKButton, mHelpText, view_gap);
        // The button is at least 40 wide and right-aligned 3 pixels inside max_width.
        if (mOKButton.getWidth() < 40)
            mOKButton.setWidth(40);
        mOKButton.setRight(max_width - 3);
	mOKButton.show();
	addChild(mOKButton);
	mOKButton.setEvent(this, kEvent_OKButton);

	snapToChildren(kLeftMargin, kTopMargin, kRightMargin, kBottomMargin);
	centerOnScreen();
	setFocusedChild(mOKButton);
    }
}
