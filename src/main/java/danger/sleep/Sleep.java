/*
 * Tracks the device's lock and power state in a single listener that the constructor stores in
 * sMe. Key guard shows a SleepScreen, privacy lock shows a SecurityScreen when Security is
 * enabled, and hardware sleep is entered from a repeating check. The enter-key-guard and
 * privacy-lock events may carry a callback event, which exitKeyGuardMode sends when the lock ends.
 * While in key guard, a one-shot timer fires -33, each firing tries to sleep, and the timer is
 * rearmed whenever a condition blocks sleep. Wake-up hides key guard and goes through
 * checkSecurity. Mode flags are updated under a lock on sMe, so the constructor must run before
 * any of these methods.
 */
package danger.sleep;

import danger.app.Alarm;
import danger.app.Event;
import danger.app.Listener;
import danger.app.Timer;
import danger.io.Service;
import danger.io.SystemUpgrade;
import danger.system.ATDriver;
import danger.system.Clock;
import danger.system.Hardware;
import danger.system.Security;
import danger.system.Settings;
import danger.ui.Bitmap;
import danger.ui.NotificationManager;
import danger.ui.TitleBar;

public class Sleep extends Listener {
    /**
     * Set by the constructor. Static methods such as isDeviceLocked and resetDeepSleepTimeout
     * dereference it without a null check.
     */
    static Sleep sMe;

    // Indicates whether or not deep sleep is enabled.  If this is true, we
    // call Hardware.resetDeepSleepTimeout(); at key points, with various 
    // times.  If this is set to false, we don't reset the deep sleep timeout.
    static boolean  sDeepSleepEnabled = true;
    
    // The deep sleep timer 'starts' when we enter key guard mode,
    // using this timeout.
    static int      sDeepSleepInitialTimeout = 1800;

    // Secondary deep sleep timeout, in seconds.
    static int      sDeepSleepSecondaryTimeout = 60;
    
    public static final int kEvent_EnterKeyGuard    = 100;
    public static final int kEvent_PrivacyLock      = 200;
    public static final int kEvent_Wakeup           = 300;

    /**
     * kSleepTimeOutShort is in milliseconds for Timer. The two "InSec" limits are compared against
     * differences of Hardware.getAbsoluteTime values.
     */
    private static final int kSleepTimeOutShort = 2*1000;
    private static final int kNetworkActivityTimeOutInSec = 3;
    private static final int kRadioResetTimeOutInSec    = 60;

	// For use in resetDeepSleepTimeout() when the key guard screen alert changes.
	public static final int kDeepSleepTimeOutShort = 10;
    
    public static final boolean DEBUG_SLEEPMODE = false;
    
    /**
     * Set by either lock event and cleared only by exitKeyGuardMode. isDeviceLocked reads it.
     */
    boolean mInKeyGuardOrPrivacyLock;
    boolean mInKeyGuardMode;
    boolean mInSleepMode;
    boolean mInPrivacyLockMode;
    boolean mKeyGuardButtonHeld;

    SleepScreen     mKeyGuardScreen;
    SecurityScreen  mSecurityScreen;
    /**
     * The event passed with the last lock request. It is sent to its own listener when the lock
     * ends.
     */
    Event           mExitSleepCallBackEvent;
    /**
     * A value of 0 means no time has been recorded, and canEnterSleepMode then skips that check.
     */
    int             mLastNetworkActivityTimeStamp;
    int             mRadioResetTimeStamp;
    
    Timer           mTimer;
    
	public boolean receiveEvent (Event event)
	{
        switch (event.type)
        {        
        // Fired by mTimer. It only tries to sleep while key guard is up, so a late firing after
        // wakeup does nothing.
        case -33: // sleep timer
        	if (mInKeyGuardMode) enterSleepMode();
        	break;
        
        case kEvent_EnterKeyGuard:
            synchronized (sMe)
            {
            	mInKeyGuardOrPrivacyLock = true;
            }
            // The argument must be an Event or null, because anything else fails this cast.
            mExitSleepCallBackEvent = (Event)event.argument;
            enterKeyGuard();
            break;

        case kEvent_PrivacyLock:
            synchronized (sMe)
            {
            	mInKeyGuardOrPrivacyLock = true;
            }
            mExitSleepCallBackEvent = (Event)event.argument;
            checkSecurity();
            break;

        case kEvent_Wakeup:
            wakeup();
            break;
        
        default:
            return super.receiveEvent(event);
        }
        
        return true;
	}

    void enterKeyGuard()
    {
        // The held back key and the SysApp idle thread can both ask at once: the second request
        // finds the screen up and leaves it (a second show would drop its marquee alerts and keep
        // the audio muted after the wake).
        if (mInKeyGuardMode) return;
        // If any step fails, the key guard flag is dropped and exitKeyGuardMode still sends the
        // caller's callback event.
        try {
            synchronized (sMe)
            {
            	mInKeyGuardMode = true;
            	mInPrivacyLockMode = false;
            }

            showKeyGuardScreen ();
            TitleBar.getInstance().invalidate();
            setSleepTimer(kSleepTimeOutShort);
            // This works only because mInKeyGuardMode was set above, since resetDeepSleepTimeout
            // ignores calls outside key guard.
            resetDeepSleepTimeout(sDeepSleepInitialTimeout);
        }
        catch (Exception e) {
            e.printStackTrace();
            synchronized (sMe)
            {
            	mInKeyGuardMode = false;
            }
            exitKeyGuardMode();
        }
    }
    
    /**
     * The timer is created and started once, and later calls only change its delay. Each call also
     * pushes back the hardware sleep timeout.
     */
    void setSleepTimer(int msec)
    {
    	Hardware.resetSleepTimeout();
    	
    	if (mTimer == null)
    	{
    		mTimer = new Timer(msec, false, this);
    		mTimer.start();
    	}
    	else
    	{
    		mTimer.resetDelay(msec);
    	}
    }
    
    /**
     * Stops the timer but keeps it, so setSleepTimer can rearm it with resetDelay.
     */
    void cancelSleepTimer()
    {
        if (mTimer != null)
        {
        	mTimer.stop();
        }
    }

    public void resetNetworkActivityTimeOut()
    {
        Hardware.resetSleepTimeout();

        synchronized (sMe)
        {
            mLastNetworkActivityTimeStamp = Hardware.getAbsoluteTime();
        }
    }

    public void radioResetTimeout()
    {
        Hardware.resetSleepTimeout();

        synchronized (sMe)
        {
            mRadioResetTimeStamp = Hardware.getAbsoluteTime();
        }
    }

    /****************************************************************************************
     *  Call to determine if it is OK to enter sleep mode
     *  return true to enter, otherwise false
     ****************************************************************************************/
    
    private final boolean canEnterSleepMode()
    {
        // Are we inside of NetworkActivity timeout?
        if ( mLastNetworkActivityTimeStamp != 0 )
        {
            // Example: a stamp of 100 with the current time 102 gives delta 2, which is below 3,
            // so sleep is refused.
            int currentTime = Hardware.getAbsoluteTime();
            int delta = currentTime - mLastNetworkActivityTimeStamp;
            if ( delta < kNetworkActivityTimeOutInSec )
            {
                // too soon to sleep due to network activity
                return false;
            }
        }

        // Are we inside of the ResetRadio timeout?
        if ( mRadioResetTimeStamp != 0 )
        {
            int currentTime = Hardware.getAbsoluteTime();
            int delta = currentTime - mRadioResetTimeStamp;
            if ( delta < kRadioResetTimeOutInSec )
            {
                // too soon to sleep due to radio reset
                return false;
            }
        }
        
        if (SystemUpgrade.isUpgradeInProgress())
        {
            return false;
        }
        
        if (Service.isActivelyConnectingToService())
        {
            return false;
        }
        
        if (!ATDriver.safeToEnterSleep())
        {
            return false;
        }
        
        // An exception while checking the marquee is ignored and counts as no marquee being
        // displayed.
        try {
        if (NotificationManager.isMarqueeAlertDisplaying())
        {
            return false;
        }
        }
        catch (Exception e) { }
        
        return true;
    }
    
    /**
     * Returns at once if already asleep. Settings are saved before Hardware.enterSleepMode, which
     * blocks until wake. If sleep is refused, the timer retries after 2 seconds.
     */
    void enterSleepMode ()
    {
        synchronized (sMe)
        {
        	if (mInSleepMode) return;
        }

        if (canEnterSleepMode())
        {
            /****************************************************************************************
             *  start entering sleep, execution will suspend until we awaken
             ****************************************************************************************/

            // save settings before Sleep
            Settings.save();

            synchronized (sMe)
            {
                mInSleepMode = true;
            }
            
            Hardware.enterSleepMode();
            
            synchronized (sMe)
            {
                mInSleepMode = false;
            }
            
            /****************************************************************************************
             *  wake up
             ****************************************************************************************/
            
            sleepModeWakeUp();            
        }
        else
        {
            setSleepTimer(kSleepTimeOutShort);
        }
    }
    
    /**
     * Clears the privacy and combined lock flags but leaves mInKeyGuardMode unchanged. The
     * callback is sent only if the event has a listener.
     */
    void exitKeyGuardMode()
    {
        synchronized (sMe)
        {
        	mInPrivacyLockMode = false;
        	mInKeyGuardOrPrivacyLock = false;
        }
        
        if (mExitSleepCallBackEvent != null && mExitSleepCallBackEvent.getListener() != null)
        {
            mExitSleepCallBackEvent.getListener().sendEvent(mExitSleepCallBackEvent);
        }
    }

    /**
     * After a hardware wake, the 2 s sleep timer is rearmed, pending alarms are processed and the
     * clock is resynced.
     */
    void sleepModeWakeUp()
    {
        setSleepTimer(kSleepTimeOutShort);

        Alarm.forceProcessAlarms();

        /****************************************************************************************
         *  sync the clock with the system clock
         ****************************************************************************************/
        Clock.update();
    }
    
    void wakeup()
    {	
        synchronized (sMe)
        {
            // Once this flag is cleared, resetDeepSleepTimeout would ignore calls, so the deep
            // sleep timeout is cleared through Hardware directly further down.
            mInKeyGuardMode = false;
        }
        
        if (mKeyGuardScreen.isVisible()) mKeyGuardScreen.hide();

        cancelSleepTimer();
        
        // Remove the deep sleep timeout.
        Hardware.resetDeepSleepTimeout(0);
        
        checkSecurity ();
    }
    
    /**
     * With security enabled the unlock screen is shown and privacy-lock mode begins. Otherwise, or
     * if anything throws, the lock ends immediately through exitKeyGuardMode.
     */
    void checkSecurity ()
    {
        try {
        	if (Security.isSecurityEnabled())
        	{
            	showUnlockScreen();
            	
            	synchronized (sMe)
            	{
	            	mInPrivacyLockMode = true;
            	}
        	}
        	else // security disabled
        	{
        		exitKeyGuardMode();
        	}
        }
        catch (Exception e) {
        	exitKeyGuardMode();
        }
    }
    
    /**
     * Hides any visible unlock screen first, so only the refreshed key guard screen is up.
     */
    void showKeyGuardScreen()
    {
        if (mSecurityScreen != null && mSecurityScreen.isVisible()) mSecurityScreen.hide();

        mKeyGuardScreen.update();        
        mKeyGuardScreen.show();
    }
    
    /**
     * Creates the unlock screen on first use and reuses it afterwards.
     */
    void showUnlockScreen()
    {
    	if (mSecurityScreen == null)
    	{
    		mSecurityScreen = new SecurityScreen ();
    	}
        
    	mSecurityScreen.show();
    }
    
    /**
     * Repaints whichever screen is visible, checking the key guard screen first.
     */
    public void refreshScreen()
    {
    	if (mKeyGuardScreen.isVisible())
    	{
    		mKeyGuardScreen.invalidate();
            return;
    	}
    
    	if (mSecurityScreen != null && mSecurityScreen.isVisible())
    	{
    		mSecurityScreen.invalidate();
            return;
    	}
    }

    public void updateKeyGuardScreenAlert(Bitmap bitmap, String title, String msg)
    {
        // reset the deep sleep timeout when alert is displayed
        if (mKeyGuardScreen.isVisible()) resetDeepSleepTimeout(kDeepSleepTimeOutShort);

        synchronized (sMe)
        {
        	mKeyGuardScreen.updateAlert(bitmap, title, msg);        
        }
    }
    
    public void removeKeyGuardScreenAlert()
    {
        // reset the deep sleep timeout when alert is cleared
        if (mKeyGuardScreen.isVisible()) resetDeepSleepTimeout(kDeepSleepTimeOutShort);

        synchronized (sMe)
        {
        	mKeyGuardScreen.removeAlert();
        }
    }

    /**
     * Hides both screens and clears the key guard and privacy flags. mInKeyGuardOrPrivacyLock
     * stays set and no callback is sent.
     */
    public void hideAllScreens()
    {
        if (mKeyGuardScreen.isVisible()) mKeyGuardScreen.hide();
        if (mSecurityScreen != null && mSecurityScreen.isVisible()) mSecurityScreen.hide();
        
        synchronized (sMe)
        {
	        mInKeyGuardMode = false;
	        mInPrivacyLockMode = false;
        }
    }
    
    public void keyGuardButtonHeld(boolean held)
    {
    	mKeyGuardButtonHeld = held;
    }
    
    /**
     * True only while a lock is in progress and security is enabled. Key guard alone, with
     * security off, does not count.
     */
    public static boolean isDeviceLocked()
    {
    	return (sMe.mInKeyGuardOrPrivacyLock && Security.isSecurityEnabled());
    }
    
    public boolean inKeyGuardOrPrivacyLock()
    {
    	return mInKeyGuardOrPrivacyLock;
    }
    
    public boolean inKeyGuardMode()
    {
    	return mInKeyGuardMode;
    }
    
    public boolean inSleepMode()
    {
    	return mInSleepMode;
    }
    
    public boolean inPrivacyLockMode()
    {
    	return mInPrivacyLockMode;
    }

    public static void setDeepSleepEnabled(boolean enabled) {
        sDeepSleepEnabled = enabled;
    }

    public static boolean isDeepSleepEnabled() {
        return sDeepSleepEnabled;
    }

    public static void setDeepSleepInitialTimeout(int timeout) {
        sDeepSleepInitialTimeout = timeout;
    }

    public static void setDeepSleepSecondaryTimeout(int timeout) {
        sDeepSleepSecondaryTimeout = timeout;
    }
    
    /****************************************************************************************
     *  Call this to reset the deep sleep timer. 
     *  Only takes effect while in key guard mode with deep sleep enabled.
     ****************************************************************************************/
    public static void resetDeepSleepTimeout(int timeout)
    {
        synchronized (sMe)
        {
            // The check runs under the same lock that enterKeyGuard and wakeup use to change
            // mInKeyGuardMode.
            if (sMe.mInKeyGuardMode && Sleep.isDeepSleepEnabled())
                Hardware.resetDeepSleepTimeout(timeout);
        }
    }

    public Sleep()
    {
        // Registers this instance as the singleton before creating the key guard screen.
        sMe = this;
        mKeyGuardScreen = new SleepScreen ();
    }
}
