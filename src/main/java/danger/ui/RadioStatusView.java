/*
 * Shows a fixed 32×10 radio status indicator for the status bar, drawn from the network state,
 * signal strength, roaming and call-in-progress values. The constructor loads every icon table,
 * reads the current values from NetworkStatus, and registers the view as a listener. After that,
 * receiveEvent sends each update event to an update* method, which stores the new value and starts
 * or stops a repeating Timer. Each Timer posts a timer event back to this view, tagged with one of
 * the kAnimate* Integers. receiveEvent passes that event to the matching animate* method, which
 * steps a frame index and calls invalidate. paint then draws from the shared index and state
 * fields.
 */
package danger.ui;

import danger.app.Event;
import danger.app.ResourceIDs;
import danger.app.Timer;
import danger.system.Bitmaps;
import danger.system.NetworkStatus;
import danger.util.DEBUG;

public class RadioStatusView extends Container {
    /**
     * The size is set only through the Container constructor; setSize, setWidth and setHeight only
     * log, so these bounds stay fixed.
     */
    private static final int kStatusViewWidth = 32;
    private static final int kStatusViewHeight = 10;

    /**
     * Each signal bar is 3 pixels wide, and the first bar is also 3 pixels tall.
     */
    private static final int kSignalBarStrengthWidth = 3;

    private static final int kSignalTowerXPosition = 7;
    
    /**
     * Timer delays in milliseconds.
     */
    private static final int kNetworkActivityDelay = 250;
    private static final int kHalfSecond = 500;
    private static final int kOneSecond = 1000;
    /**
     * While the roam animation is visible, the timer fires every 500 ms. After the cycle returns
     * to ShowNone, the next tick waits 2000 ms.
     */
    private static final int kRoamingTimerShowDelay = kHalfSecond;
    private static final int kRoamingTimerHideDelay = 2000;

    private static final int kPhoneCallInProgressDelay = kOneSecond;

    /**
     * These are tags passed as the Timer argument and matched in receiveEvent. They only need to
     * be distinct from one another.
     */
    private static final int kAnimateNetworkActivity = kOneSecond;
    private static final int kAnimateRoaming = kOneSecond + 1;
    private static final int kAnimateNetworkState = kOneSecond + 2;
    private static final int kAnimatePhoneCallInProgress = kOneSecond + 3;

    /**
     * mRoamAniState steps 0 → 1 → 2 → 0 in animateRoaming.
     */
    private static final int kRoamAniState_ShowNone = 0;
    private static final int kRoamAniState_ShowRoam = 1;
    private static final int kRoamAniState_ShowRoamDataOff = 2;

    /**
     * The first index into every icon table: row 0 holds the normal bitmaps and row 1 the "_i"
     * bitmaps used inside the chooser.
     */
    private static final int kOutsideChooser = 0;
    private static final int kInsideChooser = 1;

    public static final boolean DEBUG_RADIO_STATUS_VIEW = false;

    // states
    private int mNetworkState;
    /**
     * This is the raw strength; drawSignalStrengthBars maps it to 0–4 filled bars.
     */
    private int mSignalStrength;
    private boolean mIsRoaming;
    private int mRoamAniState;
    /**
     * Points at one of the state icon tables chosen by updateNetworkState. It stays null until the
     * state is first set to a value from 1 to 9.
     */
    private Bitmap [] [] mCurrentIcons;
    
    private int mNetworkStateIconIndex; // frame index into mCurrentIcons
    
    // tower animation
    private int mTowerIconIndex;
    /**
     * A single rect reused by drawSignalStrengthBars; it is reset at the start of each call.
     */
    private Rect mSignalBarRect;

    /**
     * While mNetworkActivityFramesDrawn is below the total, the activity timer keeps stepping the
     * tower frames.
     */
    private int mNetworkActivityTotalFrames;
    private int mNetworkActivityFramesDrawn;
    private int mNetworkActivityIndex;

    // timers
    private Timer mRoamingTimer;
    private Timer mNetworkStateTimer;
    private Timer mNetworkActivityTimer;

    // icons
    private Bitmap [] [] mTowerIcons;

    private Bitmap [] [] mRadioOffIcons;
    private Bitmap [] [] mRadioNotRegisteredIcons;
    private Bitmap [] [] mInvalidSIMIcons;

    private Bitmap [] [] mGSMOnlyIcons;
    private Bitmap [] [] mGPRSAttachedIcons;

    private Bitmap [] [] mObtainingIPAddressIcons;
    private Bitmap [] [] mDangerConnectingIcons;
    private Bitmap [] [] mLoginIcons;
    
    private Bitmap [] [] mConnectedIcons;

    /**
     * This table has one dimension, indexed only by the chooser row, because it has a single
     * frame.
     */
    private Bitmap [] mDataIcon;


    /**
     * Size changes are refused and only logged.
     */
    public void setSize(int w, int h) {
	DEBUG.p("ERROR: Cannot call SetSize(width, height) on a RadioStatusView!");
    }

    public void setWidth(int w) {
	DEBUG.p("ERROR: Cannot call SetWidth(width) on a RadioStatusView!");
    }

    public void setHeight(int h) {
	DEBUG.p("ERROR: Cannot call SetHeight(height) on a RadioStatusView!");
    }

    //
    // Called from the Status Bar ...
    //
    
    public void paint(Pen g) {
	super.paint(g);
	try {
	    /*
	     * Test for a call in progress...  If there is, draw the gsm 
	     * icon as the first image (blinking)...
	     */
	    if (mPhoneCallInProgress && mPhoneCallInProgressBlinkState == 0) {
		g.drawBitmap(0, 0, mGSMOnlyIcons[getIconIndex()][0]);
	    }

	    // A running roam animation replaces every other drawing, including the tower and the bars.
	    if (mRoamAniState != kRoamAniState_ShowNone) {
		if (mRoamAniState == kRoamAniState_ShowRoam) {
		    /*
		     * Show roam image
		     */
		    g.drawBitmap(0, 0, mDataIcon[getIconIndex()]);
		}
		else {
		    // In ShowRoamDataOff, frame 0 of the radio-off table is drawn.
		    g.drawBitmap(0, 0, mRadioOffIcons[getIconIndex()][0]);
		}
	    }
	    else if (mNetworkState <= 0 || mNetworkState > 3) {
		/*
		 * Network states other than 1-3 draw the state icon (unless a
		 * call is in progress) along with the tower...  Network states
		 * 1-3 (radio off, invalid SIM, no registration) do not require
		 * a tower image.
		 */
		if (mCurrentIcons != null && !mPhoneCallInProgress) {
		    // During a call the state icon is skipped here, so the blinking GSM icon drawn above
		    // takes its place. The tower and the bars are still drawn.
		    g.drawBitmap(0, 0, mCurrentIcons[getIconIndex()][mNetworkStateIconIndex]);
		}
		
		Bitmap tower = mTowerIcons[getIconIndex()][mTowerIconIndex];
		g.drawBitmap(kSignalTowerXPosition, 0, tower);
		
		/*
		 * Draw the signal strength -- bars to the right of the tower
		 */
		int right = kSignalTowerXPosition + tower.getWidth();
		// The bars start one pixel left of the last bar width inside the tower's right edge. For
		// example, a tower 10 pixels wide gives right = 17 and a start x of 17 - 3 - 1 = 13.
		drawSignalStrengthBars(g, right - kSignalBarStrengthWidth - 1);
	    }
	    else {
		// States 1–3 draw only the state icon. Its timer toggles between frame 0 and the large
		// tower in frame 1.
		g.drawBitmap(0, 0, mCurrentIcons[getIconIndex()][mNetworkStateIconIndex]);
	    }
	}
	catch (Exception e) {
	    // An exception during drawing is logged and swallowed, so paint always returns normally.
	    DEBUG.p("EXCEPTION in RadioStatusView! = " + e);
	    DEBUG.p("*** SHOW MORGAN ***");
	    e.printStackTrace();
	}
    }


    public boolean receiveEvent(Event e) {
	switch (e.type) {
	    case -33: { // timer
		// With no argument, `which` stays 0 and matches no tag, but the event is still consumed.
		int which = 0;
		if (e.argument != null) {
		    which = ((Integer)e.argument).intValue();
		}

		switch (which) {
		    case kAnimateNetworkActivity: {
			animateNetworkActivity();
			break;
		    }

		    case kAnimateRoaming: {
			animateRoaming();
			break;
		    }

		    case kAnimateNetworkState: {
			animateNetworkState();
			break;
		    }

		    case kAnimatePhoneCallInProgress: {
			animatePhoneCallInProgress();
			break;
		    }
		}

		return true;
	    }

	    case -41: { // network state update
		updateNetworkState(e.data);
		return true;
	    }

	    case -54: { // network activity update
		updateNetworkActivity();
		return true;
	    }

	    case -32: {	// signal strength update
		updateSignalStrength(e.data);
		return true;
	    }

	    case -7: {	// roaming update
		updateRoamState(e.data, e.what);
		return true;
	    }

	    case -6: {	// phone call in progress update
		// Any nonzero data value means a call is in progress.
		boolean isPhoneCallInProgress = true;
		if (e.data == 0) {
		    isPhoneCallInProgress = false;
		}
		
		updatePhoneCallInProgress(isPhoneCallInProgress);
		return true;
	    }

	    default: {
		break;
	    }
	}

	// Events of any other type are passed to Container.
	return super.receiveEvent(e);
    }

    private final void animateNetworkActivity() {
	// animate tower stuff
	if (mNetworkActivityFramesDrawn < mNetworkActivityTotalFrames) {
	    // The tower frames cycle 1..4 and skip static frame 0. With 5 tower images and 8 total
	    // frames, that makes two full passes.
	    ++mTowerIconIndex;
	    
	    if (mTowerIconIndex >= mTowerIcons[0].length) {
		/*
		 * The 0th index of the icons array is a non-animated image.  
		 * For the animation, start with index 1...
		 */
		mTowerIconIndex = 1;
	    }
	    
	    ++mNetworkActivityFramesDrawn;
	} 
	else {
	    // back to original state; also, remove the timer
	    mNetworkActivityTimer.stop();
	    // Setting the timer to null is what lets updateNetworkActivity create a fresh timer on the
	    // next activity event.
	    mNetworkActivityTimer = null;
	    
	    mTowerIconIndex = 0;
	}

	invalidate();
    }


    /**
     * These fields hold the call state. The blink state alternates 0/1, and paint draws the GSM
     * icon only on 0.
     */
    private boolean mPhoneCallInProgress;
    private Timer mPhoneCallInProgressTimer;
    private int mPhoneCallInProgressBlinkState;

    
    private final void animatePhoneCallInProgress() {
	/*
	 * Toggle the callInProgress bits
	 */
	mPhoneCallInProgressBlinkState ^= 1;
	invalidate();
    }
    


    private final void animateRoaming() {
	// The state wraps after ShowRoamDataOff back to ShowNone. paint shows the normal icons while
	// the state is ShowNone.
	++mRoamAniState;
	if (mRoamAniState > kRoamAniState_ShowRoamDataOff) {
	    mRoamAniState = kRoamAniState_ShowNone;
	}

	invalidate();

	try {
	    // The delay set here is the wait until the next tick, so it depends on the state just
	    // entered.
	    mRoamingTimer.resetDelay((mRoamAniState != kRoamAniState_ShowNone) ? kRoamingTimerShowDelay : kRoamingTimerHideDelay);
	}
	catch (NullPointerException e) {
	    // Do nothing - just being safe...
	}
    }

    private final void animateNetworkState() {
	// animate state stuff
	++mNetworkStateIconIndex;
	
	// The row-0 length is used for both rows; every table built in the constructor has equal row
	// lengths.
	if (mNetworkStateIconIndex >= mCurrentIcons[0].length) {
	    mNetworkStateIconIndex = 0;
	}

	invalidate();
    }

    private final void updateNetworkState(int newState) {
	// Repeated reports of the same state do nothing, so an animation in progress keeps its current
	// frame.
	if (this.mNetworkState == newState) {
	    return;
	}
	
	this.mNetworkState = newState;
	// A new state always starts its animation at frame 0.
	mNetworkStateIconIndex = 0;

	if (mNetworkStateTimer != null) {
	    // The timer is stopped but kept, so the createTimer branch below reuses it through
	    // resetDelay.
	    mNetworkStateTimer.stop();
	}

	boolean createTimer = false;
	int delay = kOneSecond;
	// States 4, 6 and 9 have single-frame tables and leave the timer stopped. States 1–3 animate
	// every second, and states 5, 7 and 8 every half second. Any other value keeps the previous
	// mCurrentIcons.
	switch (mNetworkState) {
	    case 1: {
		mCurrentIcons = mRadioOffIcons;
		createTimer = true;
		break;
	    }
	    
	    case 2: {
		mCurrentIcons = mInvalidSIMIcons;
		createTimer = true;
		break;
	    }
	    
	    case 3: {
		mCurrentIcons = mRadioNotRegisteredIcons;
		createTimer = true;
		break;
	    }
	    
	    case 4: {
		mCurrentIcons = mGSMOnlyIcons;
		createTimer = false;
		break;
	    }
	    
	    case 5: {
		mCurrentIcons = mGPRSAttachedIcons;
		createTimer = true;
		delay = kHalfSecond;
		break;
	    }
	    
	    case 6: {
		mCurrentIcons = mObtainingIPAddressIcons;
		createTimer = false;
		break;
	    }
	    
	    case 7: {
		mCurrentIcons = mDangerConnectingIcons;
		createTimer = true;
		delay = kHalfSecond;
		break;
	    }
	    
	    case 8: {
		mCurrentIcons = mLoginIcons;
		createTimer = true;
		delay = kHalfSecond;
		break;
	    }
	    
	    case 9: {
		mCurrentIcons = mConnectedIcons;
		createTimer = false;
		break;
	    }
	}
	
	invalidate();

	// A timer is created only once; later states change its delay.
	if (createTimer) {
	    if (mNetworkStateTimer == null) {
		mNetworkStateTimer = new Timer(delay, true, this, new Integer(kAnimateNetworkState));
		mNetworkStateTimer.start();
	    }
	    else {
		mNetworkStateTimer.resetDelay(delay);
	    }
	     
	}
    }

    private final void updateSignalStrength(int strength) {
	// Redrawing happens only when the value actually changes.
	if (this.mSignalStrength != strength) {
	    this.mSignalStrength = strength;
	    invalidate();
	}
    }

    private final void updateRoamState(int roamData, int roamDataData) {
	// This acts only when the roaming flag changes, in either direction. The animation runs while
	// roaming without roaming data and stops otherwise.
	boolean roamingNow = (roamData > 0);
	// The second argument comes from the event's `what` field; as in the first, a value above 0
	// means true.
	boolean roamingDataNow = (roamDataData > 0);

	if (mIsRoaming != roamingNow) {
	    mIsRoaming = roamingNow;
	    // animate the roaming indicator only when roaming data is not reported
	    if (roamingNow && roamingDataNow == false) {
		// The roaming timer is created once and then started and stopped on each change of the
		// roaming flag.
		if (mRoamingTimer == null) {
		    mRoamingTimer = new Timer(kRoamingTimerShowDelay, true, this,
					      new Integer(kAnimateRoaming));
		}
	    
		mRoamingTimer.start();
	    }
	    else {
		// stop the roaming animation
		mRoamAniState = kRoamAniState_ShowNone;

		// Because mRoamAniState is reset to ShowNone when stopping, a restart shows the roam icon
		// first, 500 ms after the start.
		if (mRoamingTimer != null) {
		    mRoamingTimer.stop();	
		}
	    }

	    invalidate();
	}
    }

    /**
     * Each activity event folds the frames already drawn back into one pass. For example, 6 frames
     * drawn becomes 6 % 4 = 2, which leaves 6 more ticks before the timer stops. After a finished
     * run, 8 becomes 0, which gives a full new 8-tick run.
     */
    private final void updateNetworkActivity() {
	/*
	 * Keep the frame count within one pass of the animated frames
	 * (index 0 is the static image of the tower)...
	 */
	mNetworkActivityFramesDrawn %= mTowerIcons[0].length - 1;
	if (mNetworkActivityTimer == null) {
	    mNetworkActivityTimer = new Timer(kNetworkActivityDelay, 
					       true, 
					       this, 
					       new Integer(kAnimateNetworkActivity));
	    mNetworkActivityTimer.start();
	}
    }

    private final void updatePhoneCallInProgress(boolean isPhoneCallInProgress) {
	// Only a change in the call flag has any effect.
	if (this.mPhoneCallInProgress == isPhoneCallInProgress) {
	    return;
	}

	this.mPhoneCallInProgress = isPhoneCallInProgress;
	
	// Any previous blink timer is discarded, so a new call always starts with a fresh timer.
	if (mPhoneCallInProgressTimer != null) {
	    mPhoneCallInProgressTimer.stop();
	    mPhoneCallInProgressTimer = null;
	}
	
	if (mPhoneCallInProgress) {
	    // Starting at blink state 0 shows the GSM icon at once; it then toggles every second.
	    mPhoneCallInProgressBlinkState = 0;
	    mPhoneCallInProgressTimer = new Timer(kPhoneCallInProgressDelay, 
						  true, 
						  this, 
						  new Integer(kAnimatePhoneCallInProgress));
	    mPhoneCallInProgressTimer.start();
	} 
	else if (mPhoneCallInProgressTimer != null) {
	    mPhoneCallInProgressTimer.stop();
	}
    }

    private final void drawSignalStrengthBars(Pen g, int xIndicatorPos) {
	// Bar colours as 0xRRGGBB; inside the chooser a separate pair is used.
	int active = 0x305080;
	int inactive = 0xA1B7C9;

	if (mInChooser) {
	    active = 0xD9E1FF;
	    inactive = 0x7BA3D8;
	}

	// length = ((strength + 32) * 4) >> 8. For example, a strength of 0 gives 128 >> 8 = 0 filled
	// bars, a strength of 32 gives 256 >> 8 = 1, and a strength of 224 gives 1024 >> 8 = 4.
	int level = mSignalStrength + 32;
	int length = (level * 4) >> 8;

	// The first bar spans x to x+3 and y 7 to 10. The bottom stays at 10, so the bars grow upward.
	mSignalBarRect.left = xIndicatorPos;
	mSignalBarRect.right = mSignalBarRect.left + kSignalBarStrengthWidth;
	mSignalBarRect.bottom = kStatusViewHeight;
 	mSignalBarRect.top = mSignalBarRect.bottom - kSignalBarStrengthWidth;


	g.setColor(active);
	// Each bar is 4 pixels to the right of the last and 2 pixels taller, so the heights run 3, 5,
	// 7 and 9. The filled bars come first.
	for (int i = 0; i < length; ++i) {
	    g.fillRect(mSignalBarRect);

	    // move over for the next bar
	    int changeWidth = 4;
	    mSignalBarRect.left += changeWidth;
	    mSignalBarRect.right = mSignalBarRect.left + kSignalBarStrengthWidth;
	    mSignalBarRect.top -= 2;
	}

	g.setColor(inactive);
	// The remaining bars up to 4 are drawn as outlines in the inactive colour. If length is 4 or
	// more, this loop draws nothing.
	for (int i = length; i < 4; ++i) {
	    g.drawRect(mSignalBarRect);

	    // move over for next bar
	    int changeWidth = 4;
	    mSignalBarRect.left += changeWidth;
	    mSignalBarRect.right = mSignalBarRect.left + kSignalBarStrengthWidth;
	    mSignalBarRect.top -= 2;
	}
    }

    /**
     * This row selects both the bitmap set and, in drawSignalStrengthBars, the bar colours.
     */
    private final int getIconIndex() {
	return mInChooser ? kInsideChooser : kOutsideChooser;
    }

    /**
     * The flag is read at the next paint.
     */
    public void setInChooser(boolean inChooser) {
	this.mInChooser = inChooser;
    }

    public void dumpConnectionStates() {
    }

    public static void debugRadioStatusView() {
    }

    private boolean mInChooser;

    public RadioStatusView() {
	// The icon tables are filled before updateNetworkState runs, because it assigns mCurrentIcons
	// and invalidates. mNetworkState starts at 0, so a reported state of 0 returns early and
	// leaves mCurrentIcons null.
	super(0, 0, kStatusViewWidth, kStatusViewHeight);

	// don't accept focus
	setAcceptFocus(false);

	// rect for drawing signal strength bars
	mSignalBarRect = new Rect();

	// our state variables
	mNetworkState = 0;
	mIsRoaming = false;
	mRoamAniState = kRoamAniState_ShowNone;
	
	mNetworkStateIconIndex = 0;

	// tower animation
	mTowerIconIndex = 0;
	
	// Row 0 of the tower table has 5 bitmaps: static frame 0 plus 4 transmit frames. That gives
	// mNetworkActivityTotalFrames = (5 - 1) * 2 = 8.
	mTowerIcons = new Bitmap[2][5];
	mTowerIcons[0][0] = Bitmaps.get(ResourceIDs.ID_Icon_Sig_Tower);
	mTowerIcons[0][1] = Bitmaps.get(ResourceIDs.ID_Icon_Sig_xmit1);
	mTowerIcons[0][2] = Bitmaps.get(ResourceIDs.ID_Icon_Sig_xmit2);
	mTowerIcons[0][3] = Bitmaps.get(ResourceIDs.ID_Icon_Sig_xmit3);
	mTowerIcons[0][4] = Bitmaps.get(ResourceIDs.ID_Icon_Sig_xmit4);
	
	mTowerIcons[1][0] = Bitmaps.get(ResourceIDs.ID_Icon_Sig_Tower_i);
	mTowerIcons[1][1] = Bitmaps.get(ResourceIDs.ID_Icon_Sig_xmit1_i);
	mTowerIcons[1][2] = Bitmaps.get(ResourceIDs.ID_Icon_Sig_xmit2_i);
	mTowerIcons[1][3] = Bitmaps.get(ResourceIDs.ID_Icon_Sig_xmit3_i);
	mTowerIcons[1][4] = Bitmaps.get(ResourceIDs.ID_Icon_Sig_xmit4_i);

	/*
	 * Two passes through the animated frames (index 0 is the static
	 * image).
	 */
	mNetworkActivityTotalFrames = (mTowerIcons[0].length - 1) * 2;
	mNetworkActivityFramesDrawn = 0;

	// These two-frame tables belong to states 1–3. Frame 1 is the large tower, which alternates
	// with the state icon.
	mRadioOffIcons = new Bitmap[2][2];
	mRadioOffIcons[0][0] = Bitmaps.get(ResourceIDs.ID_Icon_Sig_RadioOff);
	mRadioOffIcons[0][1] = Bitmaps.get(ResourceIDs.ID_Icon_Sig_Tower_Large);
	mRadioOffIcons[1][0] = Bitmaps.get(ResourceIDs.ID_Icon_Sig_RadioOff_i);
	mRadioOffIcons[1][1] = Bitmaps.get(ResourceIDs.ID_Icon_Sig_Tower_Large_i);

	mRadioNotRegisteredIcons = new Bitmap[2][2];
	mRadioNotRegisteredIcons[0][0] = Bitmaps.get(ResourceIDs.ID_Icon_Sig_NotReg);
	mRadioNotRegisteredIcons[0][1] = Bitmaps.get(ResourceIDs.ID_Icon_Sig_Tower_Large);
	mRadioNotRegisteredIcons[1][0] = Bitmaps.get(ResourceIDs.ID_Icon_Sig_NotReg_i);
	mRadioNotRegisteredIcons[1][1] = Bitmaps.get(ResourceIDs.ID_Icon_Sig_Tower_Large_i);

	mInvalidSIMIcons = new Bitmap[2][2];
	mInvalidSIMIcons[0][0] = Bitmaps.get(ResourceIDs.ID_Icon_Sig_NoSIM);
	mInvalidSIMIcons[0][1] = Bitmaps.get(ResourceIDs.ID_Icon_Sig_Tower_Large);
	mInvalidSIMIcons[1][0] = Bitmaps.get(ResourceIDs.ID_Icon_Sig_NoSIM_i);
	mInvalidSIMIcons[1][1] = Bitmaps.get(ResourceIDs.ID_Icon_Sig_Tower_Large_i);

	// These single-frame tables need no state timer.
	mGSMOnlyIcons = new Bitmap[2][1];
	mGSMOnlyIcons[0][0] = Bitmaps.get(ResourceIDs.ID_Icon_Sig_Phone);
	mGSMOnlyIcons[1][0] = Bitmaps.get(ResourceIDs.ID_Icon_Sig_Phone_i);

	mDataIcon = new Bitmap[2];
	mDataIcon[0] = Bitmaps.get(ResourceIDs.ID_Icon_Sig_Data);
	mDataIcon[1] = Bitmaps.get(ResourceIDs.ID_Icon_Sig_Data_i);

	// These four-frame tables are stepped every half second while their state is active.
	mGPRSAttachedIcons = new Bitmap[2][4];
	mGPRSAttachedIcons[0][0] = Bitmaps.get(ResourceIDs.ID_Icon_Sig_Gprs1);
	mGPRSAttachedIcons[0][1] = Bitmaps.get(ResourceIDs.ID_Icon_Sig_Gprs2);
	mGPRSAttachedIcons[0][2] = Bitmaps.get(ResourceIDs.ID_Icon_Sig_Gprs3);
	mGPRSAttachedIcons[0][3] = Bitmaps.get(ResourceIDs.ID_Icon_Sig_Gprs4);

	mGPRSAttachedIcons[1][0] = Bitmaps.get(ResourceIDs.ID_Icon_Sig_Gprs1_i);
	mGPRSAttachedIcons[1][1] = Bitmaps.get(ResourceIDs.ID_Icon_Sig_Gprs2_i);
	mGPRSAttachedIcons[1][2] = Bitmaps.get(ResourceIDs.ID_Icon_Sig_Gprs3_i);
	mGPRSAttachedIcons[1][3] = Bitmaps.get(ResourceIDs.ID_Icon_Sig_Gprs4_i);

	mObtainingIPAddressIcons = new Bitmap[2][1];
	mObtainingIPAddressIcons[0][0] = Bitmaps.get(ResourceIDs.ID_Icon_Sig_IP);
	mObtainingIPAddressIcons[1][0] = Bitmaps.get(ResourceIDs.ID_Icon_Sig_IP_i);

	mDangerConnectingIcons = new Bitmap[2][4];
	mDangerConnectingIcons[0][0] = Bitmaps.get(ResourceIDs.ID_Icon_Sig_Connect1);
	mDangerConnectingIcons[0][1] = Bitmaps.get(ResourceIDs.ID_Icon_Sig_Connect2);
	mDangerConnectingIcons[0][2] = Bitmaps.get(ResourceIDs.ID_Icon_Sig_Connect3);
	mDangerConnectingIcons[0][3] = Bitmaps.get(ResourceIDs.ID_Icon_Sig_Connect4);

	mDangerConnectingIcons[1][0] = Bitmaps.get(ResourceIDs.ID_Icon_Sig_Connect1_i);
	mDangerConnectingIcons[1][1] = Bitmaps.get(ResourceIDs.ID_Icon_Sig_Connect2_i);
	mDangerConnectingIcons[1][2] = Bitmaps.get(ResourceIDs.ID_Icon_Sig_Connect3_i);
	mDangerConnectingIcons[1][3] = Bitmaps.get(ResourceIDs.ID_Icon_Sig_Connect4_i);

	mLoginIcons = new Bitmap[2][4];
	mLoginIcons[0][0] = Bitmaps.get(ResourceIDs.ID_Icon_Sig_Login1);
	mLoginIcons[0][1] = Bitmaps.get(ResourceIDs.ID_Icon_Sig_Login2);
	mLoginIcons[0][2] = Bitmaps.get(ResourceIDs.ID_Icon_Sig_Login3);
	mLoginIcons[0][3] = Bitmaps.get(ResourceIDs.ID_Icon_Sig_Login4);

	mLoginIcons[1][0] = Bitmaps.get(ResourceIDs.ID_Icon_Sig_Login1_i);
	mLoginIcons[1][1] = Bitmaps.get(ResourceIDs.ID_Icon_Sig_Login2_i);
	mLoginIcons[1][2] = Bitmaps.get(ResourceIDs.ID_Icon_Sig_Login3_i);
	mLoginIcons[1][3] = Bitmaps.get(ResourceIDs.ID_Icon_Sig_Login4_i);

	mConnectedIcons = new Bitmap[2][1];
	mConnectedIcons[0][0] = Bitmaps.get(ResourceIDs.ID_Icon_Sig_Connected);
	mConnectedIcons[1][0] = Bitmaps.get(ResourceIDs.ID_Icon_Sig_Connected_i);

	// grab current states from network status
	updateNetworkState(NetworkStatus.instance().getState());
	// The roaming flags are passed as 1 or 0 because updateRoamState tests each argument with > 0.
	updateRoamState(NetworkStatus.instance().isRoaming() ? 1 : 0, 
		        NetworkStatus.instance().isRoamingData() ? 1 : 0);
	updateSignalStrength(NetworkStatus.instance().getSignalStrength());

	// register for radio events
	NetworkStatus.instance().registerListener(this);
    }
}
