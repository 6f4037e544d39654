/*
 * Runs the keyguard sleep screen: a full-screen window drawing a background, an optional user
 * message, the operator name, status views, a timed wake hint and an optional SleepModeAlert.
 * show() turns off the backlight, enters key guard mode and mutes audio channel 4, and hide()
 * reverses these. A key press either wakes the device or shows the hint, which restarts the
 * deep-sleep and screen-saver countdowns. On color screens an alarm drives a ScreenSaverWindow;
 * otherwise painting switches to reduced screen depth until hide(), guarded by
 * mScreenDepthSyncObject. update() refreshes the message and operator name.
 */
package danger.sleep;

import danger.app.Alarm;
import danger.app.Event;
import danger.app.ResourceIDs;
import danger.app.Timer;
import danger.audio.VolumeManager;
import danger.system.Bitmaps;
import danger.system.Hardware;
import danger.system.Preferences;
import danger.system.Settings;
import danger.system.SysApp;
import danger.ui.BatteryStatusView;
import danger.ui.Bitmap;
import danger.ui.ClockView;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.NotificationManager;
import danger.ui.Pen;
import danger.ui.PendingStatusView;
import danger.ui.RadioStatusView;
import danger.ui.Screen;
import danger.ui.TitleBarNotifier;
import danger.util.DEBUG;
import danger.util.StringUtils;

class SleepScreen
    extends SleepBaseWindow
  implements ResourceIDs
{
    /**
     * Shared by all instances; initBitmaps and recalcSize load them only while they are still
     * null.
     */
    static Bitmap    sBackground;
    static Bitmap    sHintWindow;
    static Font      sOutlineFont;
    static int       sOutlineFontAscent;
    static int       sOutlineFontDescent;

    /**
     * Holds the most recently constructed screen.
     */
    static SleepScreen sInstance;

    /**
     * Event type whose argument is another Event, which receiveEvent replays through
     * eventWidgetDown.
     */
    static final int kHack_HandleWidgetDownEvent = 9000;
    static final int kHack_HandleScreenSaverUIEvent = 9001;
    /**
     * Hint display time; showHint sets the sleep timer to this plus 1000, so the sleep timer runs
     * past the hint.
     */
    static final int kHintTimeout = 5000;

    void                      initBitmaps()
    {
	if (sBackground == null) 
	{
	    sBackground = Bitmaps.get(ID_SLEEPSCREEN_BACKGROUND);
            sHintWindow = Bitmaps.get(ID_SLEEPSCREEN_WAKEHINT);
        }
    }

    /**
     * Fallbacks when the settings are absent. The primary timeout is armed on show(); the
     * secondary one is armed after a hint or a new alert.
     */
    static final int kDefaultScreenSaverTimeout = 7200;
    static final int kDefaultScreenSaverSecondaryTimeout = 1200;

    int              getScreenSaverTimeout()
    {
        return Settings.getIntValue("screen_saver_timeout",
                                    kDefaultScreenSaverTimeout);
    } 

    int              getScreenSaverSecondaryTimeout()
    {
        return Settings.getIntValue("screen_saver_secondary_timeout",
                                    kDefaultScreenSaverSecondaryTimeout);
    } 

    static final boolean TEST_SLEEPMODE_NOTIFICATION = false;

    // Positions of the hint and the operator name.
    int       mHint_x,    mHint_y;
    int       mOperatorAlpha_x, mOperatorAlpha_y;

    int       mServiceOperatorName_x,
              mServiceOperatorName_y;

    String    mOperatorAlphaName;
    String    mUserCustomMessage;
    
    Timer     mHintTimer;
    Alarm     mScreenSaverAlarm;
    boolean   mShowHint;
    boolean   mSuppressHint;
    /**
     * Whether channel 4 was already muted when shown, so hide() unmutes only if show() did the
     * muting.
     */
    boolean   mAudioMutedAtStart;
    SleepModeAlert mAlert;

    int       mDisplayMode;
    int       mLastDisplayMode;

    // Screen saver.

    boolean          mWithScreenSaver;
    boolean          mInLowerBitDepth;
    /**
     * Lock shared by hide(), paint() and the screen-saver event in receiveEvent, so that depth
     * changes and a saver show never interleave with hiding.
     */
    Object	     mScreenDepthSyncObject;
    ScreenSaverWindow  mScreenSaverWindow;

    // Status indicators at the top of the screen.

    ClockView	     mClock;
    PendingStatusView  mPendingStatus;
    BatteryStatusView  mBatteryStatus;
    RadioStatusView    mRadioStatus;
    TitleBarNotifier         mMarqueeNotifier;

    /*****************************************************************
     *				Displays
     *****************************************************************/
    public void        show()
    {
	// Each showing starts without the hint.
	mShowHint = false;
        super.show();
        // hide() puts the default notifier back.
        NotificationManager.setActiveNotifier(mMarqueeNotifier);
        if (mWithScreenSaver)
        {
            // Restarts the saver countdown at the full timeout and removes any saver window left
            // from a previous showing.
            mScreenSaverAlarm.resetWake(getScreenSaverTimeout());
            mScreenSaverWindow.hide();
        }
	if (mAlert != null)
	    mAlert.show();
        Hardware.setBacklight(false);
        Hardware.enterKeyGuardMode(true);

	mAudioMutedAtStart = VolumeManager.isMuted(4);
	if (!mAudioMutedAtStart)
	    VolumeManager.mute(4);
    }

    public void        hide()
    {
        // Hides under the lock, so a saver show waiting on it then sees isVisible() as false and
        // does nothing.
        synchronized(mScreenDepthSyncObject)
        {
            NotificationManager.restoreDefaultNotifier();
            super.hide();
        }

	if (mWithScreenSaver)
        {
	    mScreenSaverAlarm.deactivate();
            mScreenSaverWindow.hide();
        }
	else
        {
            // Without a saver, paint() lowered the depth. Restore full depth and clear the flag so
            // the next showing lowers it again.
            synchronized(mScreenDepthSyncObject)
            {
                Hardware.useReducedScreenDepth(false);
                mInLowerBitDepth = false;
            }
        }

	if (!mAudioMutedAtStart)
	{
	    VolumeManager.unmute(4);
	    DEBUG.p("SleepScreen.Hide() - Unmute");
	}

	if (mAlert != null)
	    mAlert.hide();

        Hardware.enterKeyGuardMode(false);
    }

    /*****************************************************************
     *		       Calculate functions 
     *****************************************************************/

    protected void     recalcSize()
    {
        super.recalcSize();

        if (sOutlineFont == null)
        {
            sOutlineFont = SysApp.getKeyGuardScreenFont();
            sOutlineFontAscent = sOutlineFont.getAscent();
            sOutlineFontDescent = sOutlineFont.getDescent();
        }
    }

    void               update()
    {
        int height = getHeight();
        int width = getWidth();
        String s;
            
        //user custom message replacement.
        s = Preferences.getStringValue("UMSG");
           
        // Null, empty and whitespace-only values all leave no custom message to draw.
        if (StringUtils.isEmpty(s) || StringUtils.isEmpty(s.trim()))
            mUserCustomMessage = null;
        else
        {
            mUserCustomMessage = SysApp.keyGuardScreenMessageTruncate(s);
        }

        // Any failure reading the operator name is ignored, and the previous name is kept.
        try
        {
            mOperatorAlphaName = Hardware.getPhoneInterface().getOperatorAlpha();
        }
        catch (Exception e){}

        // Center the operator name at the bottom of the screen.
        if (mOperatorAlphaName != null)
        {
            // Example: a width of 240 and a name 100 pixels wide give x = 70. The y value puts the
            // baseline so that descenders end one pixel above the bottom edge.
            mOperatorAlpha_x = (width - sBoldFont.getWidth(mOperatorAlphaName))/2;
            mOperatorAlpha_y = height - 1 - sBoldFontDescent;
        }
    }

    /*****************************************************************
     *			     Wakeup actions
     *****************************************************************/

    void               wakeup()
    {
	// Keyguard screen's button handler - wakeup device
	
	SysApp.resetKeyGuardTimeout();

	Sleep.sMe.wakeup();
    }

    /*****************************************************************
     *			     Other Actions
     *****************************************************************/
    void               showHint()
    {
	// A hint restarts the deep-sleep countdown with its secondary timeout. On color screens it
	// also rearms the saver with its shorter timeout and hides the saver.
	Sleep.resetDeepSleepTimeout(Sleep.sDeepSleepSecondaryTimeout);

	if (mWithScreenSaver)
        {
	    mScreenSaverAlarm.resetWake(getScreenSaverSecondaryTimeout());
            mScreenSaverWindow.hide();
        }

	Sleep.sMe.setSleepTimer(kHintTimeout + 1000);
    
        mShowHint = true;
        mHintTimer.start();
	// The alert stays hidden while the hint is up; the type -33 case in receiveEvent stops the
	// hint timer, clears the hint and shows the alert again.
	if (mAlert != null)
	    mAlert.hide();
        invalidate();
    }

    void updateAlert (Bitmap icon, String title, String message)
    {
	// Builds a new alert only when none exists or the icon, title or message differs; otherwise
	// the current alert is kept.
	if ((mAlert == null) ||
	    (icon != mAlert.getIcon()) ||
	    (title != mAlert.getTitle()) ||
	    (message != mAlert.getMessage()))
	{
	    SleepModeAlert alert = new SleepModeAlert(icon, title, message, 1);
	    alert.SetParentWindow(this);
	    // Re-layout the alert.
	    alert.layout();

	    // The old alert is hidden before it is replaced, so only one is ever on screen.
	    if (mAlert != null)
		mAlert.hide();
	    mAlert = alert;
	    if (mWithScreenSaver)
	    {
		mScreenSaverWindow.hide();
		mScreenSaverAlarm.resetWake(getScreenSaverSecondaryTimeout());
	    }

	    // When not shown here, the alert appears later through show() or when the hint is cleared.
	    if (isVisible() && !mShowHint)
		mAlert.show();
	}
    }

    void removeAlert ()
    {
	if (mAlert != null)
	    mAlert.hide();

	mAlert = null;
    }

    public void        paint(Pen pen)
    {
        if (!isVisible())
            return;

        // Without a saver, the first paint after a show lowers the screen depth. The flag stops
        // later paints from repeating this until hide() resets it.
        if ((!mWithScreenSaver) && (!mInLowerBitDepth))
        {
            synchronized(mScreenDepthSyncObject)
            {
                mInLowerBitDepth = true;
                Hardware.useReducedScreenDepth(true);
            }
        }
        paintKeyGuardDisplay(pen);
    }

    public void paintKeyGuardDisplay(Pen pen)
    {
        try
        {
            // Draws in layers: background, the outline message centered at y 89 plus ascent, the
            // operator name, the hint bitmap, then child views. Any exception is printed and
            // swallowed inside the paint.
            pen.drawBitmap(0, 0, sBackground);
            if (mUserCustomMessage != null)
            {
                pen.setFont(sOutlineFont);
                pen.setColor(0x000000);
                pen.setTextOutlineColor(0xFFFFFF);
                // Example: a width of 240 and a message 120 pixels wide give x = 60.
                pen.drawText(
                    (getWidth()-sOutlineFont.getWidth(mUserCustomMessage))/2, 
                    89 + sOutlineFontAscent, 
                    mUserCustomMessage); 
            }

            if (mOperatorAlphaName != null)
            {
                pen.setFont(sBoldFont);
                pen.drawText(mOperatorAlpha_x, mOperatorAlpha_y, mOperatorAlphaName);
            }
            
            if (mShowHint)
                pen.drawBitmap(mHint_x, mHint_y, sHintWindow);
 
            paintChildren(pen); 
       }
       catch (Exception ex) 
       { 
          ex.printStackTrace();
       }
    }
    
    // Draw routine for the screen saver: fills the window with white.

    public void        paintScreenSaverDisplay(Pen pen)
    {
        pen.setColor(0xffffff);
        pen.fillRect(0, 0, getWidth(), getHeight());
    }

    /*****************************************************************
     *			     Event Managers
     *****************************************************************/
    public boolean     eventWidgetDown(int key, Event e)
    {
        // A what of -4 with modifier 8, or -3 with modifier 16, wakes the device. Any other what
        // except -1, -10 and -2 shows the hint, unless a hint is up or
        // Sleep.sMe.mKeyGuardButtonHeld is set. Everything else goes to the superclass.
        boolean control_key = false;
        boolean center_key = false;
        boolean show_hint = false;

        if (e.what == -4 && e.modifierIsActive(8))   
            control_key = true;
        else if (e.what == -3 && e.modifierIsActive(16))
            center_key = true;
        else if (e.what != -1 &&
                 e.what != -10 &&
                 e.what != -2 &&
                 !mShowHint)
        {
            if (!Sleep.sMe.mKeyGuardButtonHeld)
            show_hint = true;
        }

        if (control_key || center_key)
        {
            wakeup();
            return true;
        }
        else if (show_hint)
        {
            showHint();
            return true;
        }
        else
            return super.eventWidgetDown(key, e);
    }

    public boolean     receiveEvent(Event e)
    {
        boolean reset_screen_saver_time = false;
        char key = (char)e.what;

        switch(e.type)
        {
            // Repeats the constructor's placement of the pending status: 3 pixels left of the
            // radio status, one pixel below the clock.
            case -33867:
		// Keep the pending status next to the radio status.
		if (mPendingStatus != null)
		{
		    if (mRadioStatus != null)
		    {
			Layout.positionToLeft(mPendingStatus, 
					      mRadioStatus, 
					      mClock.getHeight() + 1,
					      3);
		    }
		}
		break;
            // Only what == -1 wakes the device, through the reset branch below; other events of
            // this type reach the superclass.
            case -43:
                if (e.what == -1)
                    reset_screen_saver_time = true;
                break;

            case -34:
            {
                // Visibility is checked under the lock that hide() holds, so no saver appears once
                // hiding has begun.
                synchronized(mScreenDepthSyncObject)
                {
                    if (isVisible())
                    {
                        mScreenSaverWindow.show();
                    }
                }
                return true;
            }

            case -33:
		mHintTimer.stop();
		mShowHint = false;
		if (mAlert != null && isVisible())
		    mAlert.show();
		invalidate();
                return true;

            // Replays the wrapped event as a key-down; its result is ignored and the event is
            // always consumed.
            case kHack_HandleWidgetDownEvent: 
                Event ev = (Event)e.argument;
                eventWidgetDown(ev.what, ev);
                return true;
        }
        if (reset_screen_saver_time)
        {
            SysApp.resetKeyGuardTimeout();
            Sleep.sMe.wakeup();
            return true;
        }
        else
        {
	    return super.receiveEvent(e);
        }
    }

    /*****************************************************************
     *			     Constructor
     *****************************************************************/

    public SleepScreen()
    {
        // Order matters: the bitmaps load before mHint_x reads sHintWindow, the lock exists before
        // any show or paint, and recalcSize runs last to load the outline font.
        setFullScreen(true);
        sInstance = this;
	// Load in the bitmaps from the resource file, if not loaded.
        initBitmaps();

        // Color screens get the alarm-driven screen saver; others fall back to reduced depth while
        // shown.
        mWithScreenSaver = Screen.isColor();
        mInLowerBitDepth = false;
        mScreenDepthSyncObject = new Object();

	// Timer that hides the hint again

        mHintTimer = new Timer(kHintTimeout, false, this);

        if (mWithScreenSaver)
        {
	    mScreenSaverAlarm = new Alarm(getScreenSaverTimeout(), this);
            mScreenSaverWindow = new ScreenSaverWindow();
        }
        // Example: a width of 240 and a hint 180 pixels wide give x = 30 - kLeftMargin = 28.
        mHint_x =  ((getWidth() - sHintWindow.getWidth()) / 2) - kLeftMargin;
        mHint_y = 12;

	// Construct a clock.
	mClock = new ClockView();
	addChild(mClock);
	// Position at the 0 position to start.
	mClock.setPosition(getWidth() - mClock.getWidth(), 0);
	mClock.setTransparent(true);
	mClock.setStyleColor(6,
		mStyle.getTitleBarClockColor(false));
	mClock.show();

	// BatteryStatus + RadioStatus
	mBatteryStatus = new BatteryStatusView();
	addChild(mBatteryStatus);
	// The status row sits one pixel below the clock: battery at the right edge, radio 4 pixels
	// left of it, pending 3 pixels left of radio.
	mBatteryStatus.setPosition(getWidth() - mBatteryStatus.getWidth() - 1, 
				   mClock.getHeight() + 1);
	mBatteryStatus.setTransparent(true);
	mBatteryStatus.show();

	mRadioStatus = new RadioStatusView();
	addChild(mRadioStatus);
	Layout.positionToLeft(mRadioStatus, 
			      mBatteryStatus, 
			      mClock.getHeight() + 1,
			      4);
	mRadioStatus.setTransparent(true);
	mRadioStatus.show();

	// PendingStatus
	mPendingStatus = new PendingStatusView(1, this);
	addChild(mPendingStatus);
	Layout.positionToLeft(mPendingStatus, 
			      mRadioStatus, 
			      mClock.getHeight() + 1,
			      3);
	mPendingStatus.setTransparent(true);
	mPendingStatus.show();
						  
	// Create marquee notifier for the LCD sleep screen.
	mMarqueeNotifier = new TitleBarNotifier();
	addChild(mMarqueeNotifier);
	mMarqueeNotifier.setPosition(getWidth() - mMarqueeNotifier.getWidth(), 0);
	mMarqueeNotifier.setTransparent(true);
	
	// Parm calc
        recalcSize();
    }
}
