/*
 * Runs the phone's system application as a single instance, which the constructor stores in
 * sSysApp; resume starts the system services, receiveEvent handles private and system events, and
 * networkEvent handles service objects. Most static helpers post private event codes to sSysApp so
 * that receiveEvent does the work, so they need the constructor to have run first. A background
 * loop in run waits on the sSysApp monitor until the earliest of the auto-sync, keyguard and
 * flash-save timers is due, and the methods that reset those timers call notify to wake it.
 * Keyguard and privacy lock screens are driven through the Sleep object in sKeyGuardHandler, and
 * the bundle that was in front is kept until the lock is left. The class also meters cell-location
 * uploads, turns the backlight off from a half-second pulse, acts on held power and keyguard keys,
 * and arms alarms that switch sound profiles on a schedule.
 */
package danger.system;

import danger.SystemStrings;
import danger.app.Alarm;
import danger.app.AlarmDispatcher;
import danger.app.Application;
import danger.app.Bundle;
import danger.app.DataStore;
import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.HotKeyManager;
import danger.app.IPCMessage;
import danger.app.PhotoGallery;
import danger.app.Registrar;
import danger.app.ResourceDatabase;
import danger.app.ResourceEvents;
import danger.app.ResourceIDs;
import danger.app.SettingsDB;
import danger.app.SettingsDBException;
import danger.app.Timer;
import danger.audio.AudioManager;
import danger.audio.Meta;
import danger.audio.ProfileGallery;
import danger.internal.Date;
import danger.internal.TimeZone;
import danger.io.BackingStoreTransaction;
import danger.io.GenericAppResponse;
import danger.io.NetworkObject;
import danger.io.Response;
import danger.io.Service;
import danger.io.ServiceObjects.CellUpdate;
import danger.io.ServiceObjects.ServiceTimeSettings;
import danger.io.Storable;
import danger.sleep.Sleep;
import danger.ui.Bitmap;
import danger.ui.EventManager;
import danger.ui.FlashAlert;
import danger.ui.Font;
import danger.ui.NotificationManager;
import danger.ui.Screen;
import danger.ui.StandardAlertWindow;
import danger.ui.TitleBar;
import danger.ui.Window;
import danger.util.DEBUG;
import danger.util.ServiceTime;
import danger.util.ShortcutDictionary;
import danger.util.ShortcutRules;
import danger.util.StringUtils;

import java.util.Vector;

/**
 * Single instance: the constructor publishes itself in sSysApp, and almost every static method
 * below dereferences that field without a check, so those calls need the constructor to have run.
 */
public class SysApp extends Application implements SystemStrings, ResourceIDs, ResourceEvents {

    /**
     * Private event codes for this application's own queue; the static helpers further down post
     * them and receiveEvent dispatches on them.
     */
    static final int kEvent_EnterKeyGuardMode = 1000;
    static final int kEvent_EnterLockMode = 1100;
    static final int kEvent_KeyGuardModeRefresh = 1200;
    static final int kEvent_KeyGuardModeUpdateAlert = 1250;
    static final int kEvent_KeyGuardModeRemoveAlert = 1260;
    static final int kEvent_ExitKeyGuardMode = 1300;
    static final int kEvent_KeyGuardModeHandleIncomingPhoneCall = 1400;
    static final int kEvent_KeyGuardMode_Unguard = 1500;
    static final int kEvent_NotifyAutoSync = 1550;
    static final int kEvent_DisplaySoundControls = 1600;
    static final int kEvent_BringSoundControlsToFront = 1601;
    static final int kEvent_DisplayScreenControls = 1602;
    static final int kEvent_DisplayNetStatDialog = 1604;
    static final int kEvent_ActivateBacklight = 1700;
    static final int kEvent_DeactivateBacklight = 1800;
    static final int kEvent_UpdateTitlebarClock = 1900;
    static final int kEvent_KeyGuardKeyHeld = 2000;
    static final int kEvent_KeyGuardKeyReleased = 2050;
    static final int kEvent_BeepRejected = 2100;
    static final int kEventNewSIMInserted = 2150;
	static final int kInitRadioReportThread = 2200;
    static final int kEvent_ShowFPLMNOnlyPrompt = 2300;
    static final int kEvent_ScanForNetworks = 2400;
    static final int kEvent_HideFPLMNOnlyPrompt = 2500;
    static final int kEvent_FPLMNPromptConnect = 2600;
    static final int kEvent_FPLMNSelectComplete = 2700;
    /**
     * These four codes are public, so other classes can post them to sSysApp directly.
     */
    public static final int kEvent_ReturnToRegistration = 3000;
    public static final int kEvent_ClearDataAndReboot = 3100;
    public static final int kEvent_SendCellInfo = 3200;
    public static final int kEvent_ShowConfirmPowerOffDialog = 3400;

    /**
     * Width limit for a keyguard message, in the units Font.getWidth returns for the bold outline
     * system font.
     */
    public static final int kKeyGuardMessageMaxWidth = 186;

    private static final int kNetworkActivityTimeOut = 3000;
    /**
     * Two minutes in milliseconds, the lower clamp bound for the keyguard delay; the upper bound,
     * kMaxKeyguardDelay, is set in the constructor.
     */
    private static final int kMinKeyguardDelay = 120000;
    /**
     * Fifteen minutes in milliseconds; run calls Settings.save each time this timer expires and
     * then re-arms it.
     */
    private static final int kSavingToFlashTimeout = 900000;
    /**
     * Repeat interval in milliseconds of the timer that drives periodicPulse, which measures
     * backlight inactivity.
     */
    private static final int kPeriodicPulseInterval = 500;
    /**
     * How long the power key must be reported held, in the same units as the key timestamps,
     * before updatePowerSwitchState powers off.
     */
    private static final int kPowerKeyHoldingInterval = 3000;
    /**
     * Hold time after which updateKeyGuardKeyState asks for keyguard mode.
     */
    private static final int kKeyGuardKeyHoldingInterval = 1500;
    /**
     * Hold time after which the keyguard key hangs up an active call; the same value is used as
     * the pause after the hangup request.
     */
    private static final int kPhoneHangupInterval = 1000;
    private static final int kSendCellInfoInterval = 60000;

    /**
     * Cached lazily by getKeyGuardScreenFont.
     */
    static private Font sKeyGuardScreenFont;
    /**
     * Set by checkSoundProfileOnBoot; until then kEvent_DisplaySoundControls is ignored.
     */
    static private boolean sCheckSoundProfileOnBootDone = false;
	static SysApp sSysApp;

	/**
	 * Created only by initRadioBugReportDispatcher; reportNetworkError and reportATChannelTimeout
	 * use it only while sendRadioReport() is true.
	 */
	private static Dispatcher sNetworkErrorDispatcher;
	/**
	 * Created on the first resetConnectionTimeout call and re-armed with resetWake on later calls.
	 */
	private static Alarm mServiceConnectionTimeout;
	private static RadioBugReport sRadioBugReport;

    /**
     * Order matters: restoreSystemSettings sets sKeyGuardDelay before the keyguard timer is built
     * with it. The alarm dispatcher comes before the Sleep, whose screen saver makes the phone:
     * the modem's first registration status arms an alarm. The SysAppThread runs run(), which
     * needs the timers and sKeyGuardHandler to exist already.
     */
    public void resume() {
        Service.initialize();
        NetworkStatus.initialize();
        TitleBar.getInstance();
        mAlarmDispatcher = new AlarmDispatcher();
        // The alarm dispatcher runs on its own thread so that alarms can be delivered while resume
        // is still working.
        new Thread(mAlarmDispatcher, "SysApp:AlarmDispatcher").start();
        sKeyGuardHandler = new Sleep();
        mAutoSyncTimer = new SystemTimer();
        // Auto-sync stays idle until notifyAutoSync arms it and wakes run.
        mAutoSyncTimer.setInactive(true);
        // Baseline for the minimum spacing that notifyAutoSync keeps between uploads.
        mLastAutoSyncTime = Hardware.getSystemTime();
        restoreSystemSettings();
        mKeyGuardTimer = new SystemTimer(sKeyGuardDelay);
        mSavingToFlashTimer = new SystemTimer(kSavingToFlashTimeout);
        mCellSendInfoTimer = new Timer(mCellSendIntervalSecs, false, this, kTimer_CellSendInfo, null);
        NotificationManager.initialize();
        ShortcutDictionary.initialize();
        DeviceInfo.init();
        CustomerCareTools.init();
        new SysAppThread(this).start();
        NoServiceErrorHandler.init();
        Authentication.init();
        // With no record of a finished download from the service, uploads stay off and a one-shot
        // timer fetches the data after kAutoSyncTimer (5000 ms); processBackingStoreResponse turns
        // uploads on once the data has arrived. Otherwise uploads are allowed at once and an
        // upload pass is requested.
        if (needAutoSyncFromService()) {
			newTimer(kAutoSyncTimer, false, kTimer_AutoSyncFromService).start();
		} else {
			DataStore.allowAutoSyncToService(true);
            needAutoSync();
        }
		// The repeating half-second pulse drives the backlight timeout and the heartbeat event in
		// periodicPulse.
		newTimer(kPeriodicPulseInterval, true, kTimer_PeriodicPulse).start();
		// The photo gallery is set up for any value of this setting other than 1.
		if (Settings.getIntValue("use_new_image_browser", -1) != 1) {
			PhotoGallery.instance();
		}
		TimeZone.init();
		AudioManager.initializeFromSysApp();
		resetMuteAlarms();
		// bug report code
		if (sendRadioReport()) {
			initRadioBugReportDispatcher();
		}
		Registrar.isSysAppReady();
    }

    /**
     * Posts the request rather than arming the timer directly, so notifyAutoSync runs in
     * receiveEvent; needs sSysApp to be set.
     */
    public static void needAutoSync() {
        sSysApp.sendEvent(new Event(sSysApp, kEvent_NotifyAutoSync));
    }

    private final void restoreSystemSettings() {
        // Preferences must be initialised before the reads below.
        EventManager.registerForPreferencesChangedEvent(this);
        Preferences.init();
        // Caches the backlight settings in static fields; the delay is stored in seconds and kept
        // here in milliseconds.
        sBacklightAutoOn = SysApp.automaticBacklight();
        sBacklightDelay = SysApp.getBacklightDelay() * 1000;
        // Example: a stored 30000 becomes 120000, and the default 300000 stays unchanged because
        // it lies inside both bounds; kMaxKeyguardDelay was set by the constructor.
        sKeyGuardDelay = danger.internal.Math.clamp(Preferences.getIntValue("KGDL", 5*60*1000), kMinKeyguardDelay, kMaxKeyguardDelay);
        Sleep.setDeepSleepEnabled(Preferences.getBooleanValue("DSEN", true));
        // This value is in seconds, unlike the millisecond keyguard delay.
        Sleep.setDeepSleepInitialTimeout(Preferences.getIntValue("DSDL", 600 /* seconds */));
        // A restored TimeZone of zero is invalid.
        final int tz = Preferences.getIntValue("TMZN", 0);
        if (tz != 0) {
			TimeZone.setDefault(tz);
			TimeZone.hasBeenRestored();
		}
    }

	// Bug report code
	// Initialize radio bug reporting thread and
	// objects upon demand
	//
	private final void initRadioBugReportDispatcher() {
		// Idempotent: resume and the kInitRadioReportThread event can both reach here, and a
		// second call does not start a second thread.
		if (sRadioBugReport != null) return;
		sRadioBugReport = new RadioBugReport();
		sNetworkErrorDispatcher = new Dispatcher();
		// Every event posted to this dispatcher goes to the RadioBugReport listener.
		sNetworkErrorDispatcher.setDefaultListener(sRadioBugReport);
		new Thread(sNetworkErrorDispatcher, "SysApp:RadioBugDispatcher").start();
	}

    static public boolean isSysApp(Application app) {
		boolean result = false;
		// Compares identity with the single instance.
		if (app == sSysApp) result = true;
		return result;
	}

	public AlarmDispatcher getAlarmDispatcher() {return mAlarmDispatcher;}

    /**
     * Returns true for every SIM event. Apart from leaving keyguard, it does nothing while
     * sSIMAlertEnabled is false.
     */
    private final boolean receiveSimEvent(Event event) {
        // If key guard is on, turn it off
        if (inKeyGuardMode()) {
            sSysApp.sendEvent(new Event(kEvent_KeyGuardMode_Unguard));
        }

        if (sSIMAlertEnabled) {
            if (Hardware.isSIMPresent()) {
                boolean realInsert = true;
                System.err.println("SIM: inserted");
                //
                // Filter out bogus removal/insertion cycles: poll the SIM
                // for a couple of seconds to make sure it is really present.
                //
                for (int i = 0; i < 10; i++) {
                    try { Thread.sleep(200); } catch (InterruptedException e) { }
                    if (!Hardware.isSIMPresent()) {
                        realInsert = false;
                        mSuppressSimRemovedEvent = true;
                        break;
                    }
                }
                if (realInsert) {
                    // The alert stays up for 3000 ms, and its callback event kEventNewSIMInserted
                    // leads to a reboot.
                    Event callbackEvent = new Event(this, kEventNewSIMInserted);
                    FlashAlert.DisplayAlertWithBitmap(Strings.get(kRsrc_NewSIMDetectedLabel),
                                                      Strings.get(kRsrc_NewSIMDetectedMessage),
                                                      Bitmaps.get(ID_SIM),
                                                      true, 3000, callbackEvent);
                } else {
                    System.err.println("SIM: false alarm");
                }
            } else {
                System.err.println("SIM: removed");
                // This consumes the one-time suppression set during the insertion poll.
                if (mSuppressSimRemovedEvent) {
                    mSuppressSimRemovedEvent = false;
                } else {
                    Authentication.simValidation();
                    Hardware.getPhoneInterface().onSIMRemoved();

                }
            }
        }

        return true;
    }

    /**
     * Negative codes are system events and non-negative codes are this class's private ones; any
     * code not matched here goes to Application.receiveEvent.
     */
    public boolean receiveEvent(Event event) {
        switch (event.type) {
          case kEvent_PowerOffConfirmed: // power off confirmed
            powerOff();
            return true;
          case -68:
            // Reloads the shortcut dictionary, shortcut rules and hot keys together.
            ShortcutDictionary.reload();
            ShortcutRules.getInstance().restore();
            HotKeyManager.restore();
            return true;
		  case -59: // SIM event
            return receiveSimEvent(event);

		  case -34: // alarm
			handleAlarm(event);
			return true;
		  case -33: // timer
			// For a timer event, event.data holds the timer id and the timestamp is passed on to
			// periodicPulse as the current time.
			return handleTimer(event.data, event.timestamp);

          case kEvent_EnterKeyGuardMode:
            privateEnterKeyGuardMode();
            return true;
          case kEvent_EnterLockMode:
            privateEnterLockMode();
            return true;
          case kEvent_KeyGuardModeRefresh:
            sKeyGuardHandler.refreshScreen();
            return true;
          case kEvent_KeyGuardModeUpdateAlert:
            // event.argument is a vector of a bitmap and two strings to be passed
            // to the keyguard class
            {
			// The vector comes from updateKeyGuardScreenAlert in the order bitmap, installer,
			// name.
			Vector args = (Vector) event.argument;
			sKeyGuardHandler.updateKeyGuardScreenAlert((Bitmap) args.elementAt(0),
							(String) args.elementAt(1), (String) args.elementAt(2));
            }
            return true;
          case kEvent_KeyGuardModeRemoveAlert:
            sKeyGuardHandler.removeKeyGuardScreenAlert();
            return true;
          case kEvent_ExitKeyGuardMode:
            exitKeyGuardMode();
            return true;
          case kEvent_KeyGuardModeHandleIncomingPhoneCall:
            // Does nothing unless a keyguard or privacy lock screen is showing. With security on,
            // the screens are hidden only when a phone bundle exists; without security, the
            // keyguard is left.
            if (!sKeyGuardHandler.inKeyGuardOrPrivacyLock()) {
                return true;
            }
            if (Security.isSecurityEnabled()) {
                if (Registrar.getPhoneBundle() != null) {
                    sKeyGuardHandler.hideAllScreens();
                }
            } else {
                sKeyGuardHandler.sendEvent(new Event(300)); // leave the keyguard screen
            }
            return true;
          case kEvent_KeyGuardMode_Unguard:
            resetKeyGuardTimeout();
            sKeyGuardHandler.sendEvent(new Event(300)); // leave the keyguard screen
            return true;
          case kEvent_NotifyAutoSync:
            notifyAutoSync();
            return true;
          case kEvent_DisplaySoundControls:
            // Ignored until checkSoundProfileOnBoot has marked the boot check done.
            if (sCheckSoundProfileOnBootDone) {
                SoundControlsWindow.create();
                activateBacklight();
            }
            return true;
          case kEvent_BringSoundControlsToFront:
            SoundControlsWindow.bringToFront();
            return true;
          case kEvent_DisplayScreenControls:
            ScreenControlsWindow.create();
            activateBacklight();
            return true;
		  case kEvent_DisplayNetStatDialog:
            NetStatDialog.display();
            return true;
          case kEvent_ActivateBacklight:
            // The backlight is not turned on while in keyguard; clearing the inactivity timestamp
            // makes the next pulse start a fresh interval.
            if (!sKeyGuardHandler.inKeyGuardMode()) {
                resetBacklightInactivity();
                Hardware.setBacklight(true);
            }
            return true;
          case kEvent_DeactivateBacklight:
            Hardware.setBacklight(false);
            return true;
          case kEvent_UpdateTitlebarClock:
            Clock.update();
            return true;
          case kEvent_KeyGuardKeyHeld:
            // Plays a notification, tells the Sleep handler the key is held, then enters keyguard,
            // just as the keyguard event does.
            NotificationManager.notify(1879048195);
            sKeyGuardHandler.keyGuardButtonHeld(true);
            privateEnterKeyGuardMode();
            return true;
          case kEvent_KeyGuardKeyReleased:
            sKeyGuardHandler.keyGuardButtonHeld(false);
            return true;
          case kEvent_BeepRejected:
            NotificationManager.notify(1879048194);
            return true;
          case kEventNewSIMInserted:
              Authentication.hideAlert();
              // Reboots through kTimer_Reboot after 100 ms, which lets this handler return first.
              new Timer(100, false, sSysApp, kTimer_Reboot, null).start();
			  return true;

		  case kInitRadioReportThread:
			initRadioBugReportDispatcher();
			break;

		  case kEvent_ShowFPLMNOnlyPrompt:
			{
			DEBUG.p("Displaying 'Only FPLMN Available' Prompt");
			String networkID = (String) event.argument;
			// Only one prompt is shown; while it is up, later show requests are ignored, even ones
			// with a different network ID. The connect button's event carries the ID of the first
			// request.
			if (mFPLMNOnlyPrompt == null) {
				mFPLMNOnlyPrompt = ResourceDatabase.getSysAlert(-1186, this);
				mFPLMNOnlyPrompt.setEventForControlWithID(kID_ConnectButton, new Event(kEvent_FPLMNPromptConnect, 0, 0, networkID));
				mFPLMNOnlyPrompt.show();
			}
			return true;
			}
		  case kEvent_HideFPLMNOnlyPrompt:
			if (mFPLMNOnlyPrompt != null) {
				mFPLMNOnlyPrompt.hide();
				mFPLMNOnlyPrompt = null;
			}
			return true;
		  case kEvent_FPLMNPromptConnect:
			{
			String networkID = (String) event.argument;
			DEBUG.p("FPLMNPromptConnect: connecting to " + networkID);
			// Asynchronous: the result comes back as kEvent_FPLMNSelectComplete, with an
			// ATDriverAsyncResult as its argument.
			Hardware.getPhoneInterface().selectForbiddenOperator(networkID, new Event(this, kEvent_FPLMNSelectComplete));
			return true;
			}
		  case kEvent_FPLMNSelectComplete:
			if (((ATDriverAsyncResult) event.argument).mError != null) {
				ResourceDatabase.getSysAlert(-1187).show();
			}
			return true;

		  case kEvent_ReturnToRegistration:
			  {
			  // Launches the registration bundle and then resumes it.
			  Bundle b = Registrar.getRegistrationBundle();
              Application.launchApp(b);
              b.resume();
			  return true;
			}
		  case kEvent_ClearDataAndReboot:
            // Marks all data stores to be discarded and clears stored credentials, then waits two
            // seconds on the handling thread before rebooting.
            DataStore.discardAllOnReboot();
			Settings.clearAuthenticationInfo();
            try {
				Thread.sleep(2000);
			} catch (InterruptedException ex) { }
			Hardware.reboot();
			return true;
		  case kEvent_SendCellInfo:
			sendCellInfoMetered();
			return true;
		  case kEvent_ShowConfirmPowerOffDialog:
			showConfirmPowerOffDialog();
			return true;
        }
        return super.receiveEvent(event);
    }

    // --------------------------------------------------------------
    // General timer/alarm handling
    // --------------------------------------------------------------

    private final Timer newTimer(int delayInMilliseconds, boolean wait, int timerId) {
		// Builds a one-shot or repeating timer aimed at the single instance but does not start it,
		// and returns null while no instance exists.
		if (sSysApp == null) {
			return null;
		} else {
			return new Timer(delayInMilliseconds, wait, sSysApp, timerId, null);
		}
    }

    static private StandardAlertWindow s_confirmPowerOffAlert;

    static public void showConfirmPowerOffDialog() {
        // The alert is kept in a static field so that updatePowerSwitchState can tell whether it
        // is visible; each call replaces the previous reference.
        s_confirmPowerOffAlert = ResourceDatabase.getSysAlert(-10064, sSysApp);
        s_confirmPowerOffAlert.show();
    }

    /**
     * Returns false for an id it does not know, and receiveEvent passes that result straight back.
     */
    private final boolean handleTimer(int timerId, int expiredTime) {
      switch (timerId) {
      case kTimer_AutoSyncFromService:
        autoSyncDataFromService();
        return true;
      case kTimer_PeriodicPulse:
        periodicPulse(expiredTime);
        return true;
      case kTimer_PowerOff:
        Hardware.powerOff();
        return true;
      case kTimer_Reboot:
        Hardware.reboot();
        return true;
      case kTimer_CellSendInfo:
		sendCellInfo();
		// Clearing the flag lets the next sendCellInfoMetered call arm the deferral timer again.
		mCellSendPending = false;
		return true;
      }
      return false;
    }

    /**
     * Only Storable objects are handled, switched on their class ID; an ID with no case here is
     * ignored.
     */
    public void networkEvent(Object obj) {
        if (obj instanceof Storable) {
            Storable storable = (Storable) obj;
            switch (storable.getClassID()) {
              case 18: // response
                Response r = (Response) storable;
                // Only responses to backing-store transactions are processed here.
                if (r.mRequest instanceof BackingStoreTransaction) {
					processBackingStoreResponse(r);
                }
                break;
              case 27: // service time
                  // Sets the hardware clock from the last service time sync, redraws the clock,
                  // then restarts the keyguard, flash-save and backlight timers through
                  // resetKeyGuardTimeout.
                  Hardware.setDate(ServiceTime.getLastSyncTime());
                  Clock.update();
                  resetKeyGuardTimeout();
                  break;
              case 29: // device info
                  ((DeviceInfo) storable).saveToSettings();
                  break;
              case 63: // customer care tools
                 ((CustomerCareTools)storable).executeCommand();
                 break;
			  case 74: // system dialog from network
				  SystemDialogFromNetwork request = (SystemDialogFromNetwork)storable;
				  NetworkSystemDialogHandler dialogHandler = new NetworkSystemDialogHandler(request);
				  dialogHandler.show();
				  break;
			  case 66: // service time settings
				  // Use the locally saved time zone if there is one;
				  // otherwise ask the service.
				  int tz = ServiceTimeSettings.GetLastSyncTimeZone();
				  // Zero means no zone has been saved, the same rule restoreSystemSettings
				  // applies.
				  if (tz !=0) {
					  TimeZone.setDefault(tz);
					  TimeZone.hasBeenRestored();
					  Clock.update();
				  } else {
					  ServiceTimeSettings.Send();
				  }
                  break;
			  case 68: // cell update
				askCellInfo((CellUpdate)storable);
				break;
            }
        }
    }

    private final void askCellInfo(CellUpdate update) {
        // Does nothing unless the location_query setting is on.
        if (!Settings.getBooleanValue("location_query", false)) {
            return;
        }
        String oper, lac, cid;
        // Copies the current cell under the lock so the compare below works on one consistent
        // snapshot.
        synchronized (mCellLock) {
            oper = mCurOper;
            lac = mCurLac;
            cid = mCurCid;
        }
        // The query window opens only when the service asks about the cell the phone is on now;
        // any earlier window is hidden even when keyguard then stops a new one from opening.
        if (oper.equals(update.mOper) && lac.equals(update.mLac) && cid.equals(update.mCid)) {
            if (mCellQueryWindow != null) {
                mCellQueryWindow.hide();
            }
            if (!inKeyGuardMode()) {
                mCellQueryWindow = new CellQueryWindow(oper, lac, cid);
                Meta.play(1879048263, 200);
                mCellQueryWindow.show();
            }
        }
    }

    SettingsDB getSystemInfoSetting() {
        // Opened lazily; kSystemInfoDBName is passed as the database name.
        if (mSystemInfo == null) {
			mSystemInfo = new SettingsDB(kSystemInfoDBName, false);
        }
        return mSystemInfo;
    }

	public SysApp() {
		// Cell fields and their lock are initialised before sSysApp is published.
		initFields();
		mLaunchRegistrationOnExitKeyGuard = false;
		mSuppressSimRemovedEvent = false;
		sSysApp = this;
		// Registers this instance as the handler for the service object class IDs that
		// networkEvent switches on.
		NetworkObject.registerHandler(11, this, this);
		NetworkObject.registerHandler(63, this, this);
		NetworkObject.registerHandler(27, this, this);
		NetworkObject.registerHandler(66, this, this);
		NetworkObject.registerHandler(29, this, this);
		NetworkObject.registerHandler(42, this, this);
		NetworkObject.registerHandler(68, this, this);
		NetworkObject.registerHandler(74, this, this);
		// Monochrome screens cap the keyguard delay at 900000 ms (15 minutes) and colour screens
		// at 7200000 ms (2 hours); restoreSystemSettings in resume clamps against this value.
		if (!Screen.isColor())
			kMaxKeyguardDelay = 15 * 60 * 1000;
		else
			kMaxKeyguardDelay = 2 * 60 * 60 * 1000;

		SysAppServices.register();
	}

	/**
	 * Timer ids, delivered in event.data of the timer event and dispatched by handleTimer.
	 */
	private static final int kTimer_AutoSyncFromService = 10;
	private static final int kTimer_PeriodicPulse = 20;
	private static final int kTimer_FixMutantIDs = 30;
	private static final int kTimer_PowerOff = 40;
	private static final int kTimer_Reboot = 45;
	private static final int kTimer_CellSendInfo = 50;

	/**
	 * Alarm ids, delivered in event.data of the alarm event and dispatched by handleAlarm, which
	 * is separate from handleTimer.
	 */
	private static final int kAlarm_CheckMute				= 1;
	private static final int kTimer_CloseConnectionTimeout = 2;

	/**
	 * Each mute alarm fires once, so after a profile check every mute alarm is rebuilt for its
	 * next occurrence.
	 */
	void handleAlarm(Event event) {
		switch (event.data) {
		  case kAlarm_CheckMute:
			checkMute();
			resetMuteAlarms();
			break;
		  case kTimer_CloseConnectionTimeout:
			  // The alarm is re-armed only when refreshStaleConnection returns false.
			  if (!Service.refreshStaleConnection())
				  resetConnectionTimeout();
			break;
		}
	}

    private static final String kAutoSyncedFromServiceKey = "AutoSyncd";

    private SystemTimer mAutoSyncTimer;
    private int mLastAutoSyncTime;

    /**
     * Returns true when the SysInfo database is missing, when the key cannot be read, or when the
     * key holds 0; a stored 1 means the download has finished.
     */
    boolean needAutoSyncFromService() {
        if (!SettingsDB.findDB(kSystemInfoDBName)) {
            return true;
        }
        try {
            return getSystemInfoSetting().getIntValue(kAutoSyncedFromServiceKey) == 0;
        } catch (SettingsDBException e) {
            return true;
        }
    }

    void needAutoSyncFromService(boolean flag) {
		// Inverted encoding: passing false stores 1 and passing true stores 0.
		// processBackingStoreResponse passes false, so the next boot skips the download.
		getSystemInfoSetting().setIntValue(kAutoSyncedFromServiceKey, 1 - (flag ? 1 : 0));
    }

    /**
     * One download request per process; later calls only log a warning.
     */
    static private boolean sAutoSyncRequestSent = false;

    /**
     * Any exception while building or sending the request is swallowed; the flag has already been
     * set by then.
     */
    public void autoSyncDataFromService() {

        try {
            if (sAutoSyncRequestSent) {
                DEBUG.p("WARNING: SysApp query autosync data AGAIN!");
                return;
            } else {
                DEBUG.p("SysApp: autosync from service");
                sAutoSyncRequestSent = true;
            }

			BackingStoreTransaction r = new BackingStoreTransaction();
			r.setDBName(kDBRetrieveName);
			r.setCommand((short) 3); // autosync
			Service.send(r);
        } catch (Exception e) {
        }

    }

    /**
     * Command 3 is the auto-sync download, and each sub-response with that command fills one local
     * data store. Any other command is passed to DataStore when its first response is a
     * GenericAppResponse.
     */
    void processBackingStoreResponse(Response resp) {
        BackingStoreTransaction req = (BackingStoreTransaction) resp.mRequest;
        switch (req.getCommand()) {
          case 3: // autosync
			{
            DEBUG.p("SysApp: got autosync response");
            // return results put them into files
            for (int i = 0; i < resp.mResponses.length; i++) {
                BackingStoreTransaction cmd = (BackingStoreTransaction) resp.mResponses[i];
                if (cmd.getCommand() != 3) {
                    continue;
                }

                String dbName = cmd.getDBName();
                int version = cmd.getDBVersion();
                int[] uids = cmd.getUIDs();
                byte[][] records = cmd.getRecords();

                // Entries with no database name or no UID array are skipped.
                if (StringUtils.isEmpty(dbName) || (uids == null)) {
                    continue;
                }

                DEBUG.p("^^^SysApp: autosync \"" + dbName + "\"(" + records.length + ")");

                // The data store is opened or created by name.
                DataStore backingStore = DataStore.createDataStore(dbName, true, true );

                int localVersion = backingStore.getVersion();
                int count = uids.length;
                // When the versions differ, the local records are cleared before the server
                // version is applied, so nothing from the old version mixes in.
                if (localVersion != version) {
                    DEBUG.p("^^^SysApp: auto sync \"" + dbName + ": curr_version = " +
                               localVersion + ", backing_store version = " + version);
                    backingStore.removeAllRecords();
                    backingStore.setVersion(version);
                }

                int progress = 0;
                synchronized (backingStore) {
                    // UIDs and records are paired by index, so records must hold at least
                    // uids.length entries.
                    for (int j = 0; j < count; j++) {
                        backingStore.addRecord(records[j], 0, uids[j]);
                    }
                }
                backingStore.autoSyncFromServiceDone();
            }
            // Uploads are turned on only after every store has been filled, and the finished state
            // is saved for later boots.
            DataStore.allowAutoSyncToService(true);
            needAutoSyncFromService(false);
            synchronized (sSysApp) {
                // If an upload was armed while the download was in progress, it is brought forward
                // to one second.
                if (!mAutoSyncTimer.isInactive()) {
                    mAutoSyncTimer.setTimeout(kMinAutoSyncTimeInterval);
                }
            }
			}
			break;
          default:
            if (resp.mResponses[0] instanceof GenericAppResponse)
				DataStore.processBackingStoreResponse(req);
			break;
        }
    }

    /**
     * Milliseconds: one second is the minimum gap after the last upload, and five seconds is the
     * normal delay before the next upload and before the first download.
     */
    private final static int kMinAutoSyncTimeInterval = 1000;
    private final static int kNextAutoSyncTimeInterval = 5000;
    private final static int kAutoSyncTimer = 5000;

    /**
     * Sets an absolute deadline one second after the last upload, passes the five-second interval
     * to setTimeoutIfGreater, marks the timer active, and calls notify to wake run so it
     * recomputes its wait. Everything is done under the sSysApp monitor that run also uses.
     */
    private final void notifyAutoSync() {
        synchronized (sSysApp) {
            SystemTimer timer = sSysApp.mAutoSyncTimer;
            timer.setAbsoluteTimeout(sSysApp.mLastAutoSyncTime + kMinAutoSyncTimeInterval);
            timer.setTimeoutIfGreater(kNextAutoSyncTimeInterval);
            timer.setInactive(false);
            sSysApp.notify();
        }
    }

    public static void resetNetworkActivityTimeout() {
        try {
            // Exceptions are swallowed, which covers calls made before resume has created the
            // Sleep handler.
            sKeyGuardHandler.resetNetworkActivityTimeOut();
        } catch (Exception e) {
        }
    }

    public static void eventRadioReset() {
        // Null-checked and exception-guarded like the method above.
        try {
            if ( sKeyGuardHandler != null ) {
                sKeyGuardHandler.radioResetTimeout();
            }
        } catch (Exception e) {
        }
    }

	/**
	 * Restarts the keyguard timer at the full delay, the flash-save timer at fifteen minutes and
	 * the backlight interval, then wakes run. Before the constructor runs, synchronizing on a null
	 * sSysApp throws, and the catch swallows it.
	 */
	public static void resetKeyGuardTimeout() {
        try {
            synchronized (sSysApp) {
                sSysApp.mKeyGuardTimer.setTimeout(sKeyGuardDelay);
                sSysApp.notify();
                sSysApp.mSavingToFlashTimer.setTimeout(kSavingToFlashTimeout);
                resetBacklightInactivity();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads the stored preference rather than sKeyGuardDelay, with the same clamp, so it returns
     * what restoreSystemSettings would load.
     */
    public static int getKeyGuardDelay() {
        return danger.internal.Math.clamp(Preferences.getIntValue("KGDL", 5*60*1000), kMinKeyguardDelay, kMaxKeyguardDelay);
    }

    public static void setKeyGuardDelay(int delay) {
        // Example: a request for 60000 ms is stored and used as 120000 ms.
        sKeyGuardDelay = danger.internal.Math.clamp(delay, kMinKeyguardDelay, kMaxKeyguardDelay);
        Preferences.setIntValue("KGDL", sKeyGuardDelay);
    }

    public static boolean getKeyGuardEnabled() {
        // On colour screens keyguard is always enabled, and the KGRD preference applies only to
        // monochrome screens.
        if (Screen.isColor()) {
            return true;
        } else {
            return Preferences.getBooleanValue("KGRD", true);
        }
    }

    public static void setKeyGuardEnabled(boolean enabled) {
        Preferences.setBooleanValue("KGRD", enabled);
    }

	public static boolean sendRadioReport() {
		boolean result = false;
		// Off unless the stored value is positive; the default of -1 counts as off.
		if (Settings.getIntValue(kSendRadioReportKey, -1) > 0)
			result = true;
		return result;
	}

	public static void sendRadioReport(int flag) {
		// Acts only when the value changes. Turning reporting on posts an event that creates the
		// dispatcher, and the new value is saved in either case.
		if (Settings.getIntValue(kSendRadioReportKey, -1) != flag) {
			if (flag > 0 && sRadioBugReport == null)
				sSysApp.sendEvent(new Event(kInitRadioReportThread));
			Settings.setIntValue(kSendRadioReportKey, flag);
		}
    }

    protected void run() {
        boolean doAutoSync, doKeyguard;
        int sleepTime;
        while (true) {
            // While in keyguard the loop blocks with no timeout; exitKeyGuardMode,
            // resetKeyGuardTimeout and notifyAutoSync wake it with notify.
            if (inKeyGuardMode()) {
                synchronized (sSysApp) {
                    try {
                        sSysApp.wait();
                    } catch (InterruptedException ex) { }
                }
                continue;
            }

            // Read before taking the lock, so one pass works from a single view of whether
            // auto-sync is armed.
            final boolean isAutoSyncRunning = !mAutoSyncTimer.isInactive();
            doAutoSync = false;
            synchronized (sSysApp) {
                if (isAutoSyncRunning) {
                    doAutoSync = mAutoSyncTimer.hasExpired();
                }
            }
            if (doAutoSync) {
                // The upload runs outside the monitor, so notifyAutoSync callers are not held up
                // during it.
                doAutoSync();
            }

            doKeyguard = false;
            synchronized (sSysApp) {
                // Keyguard starts only when it is enabled, the idle time has run out, it is not
                // already on, and USB is not connected.
                doKeyguard = getKeyGuardEnabled() && mKeyGuardTimer.hasExpired()
                            && !sKeyGuardHandler.inKeyGuardMode() && !Hardware.isUSBOnline();
                if (!doKeyguard) {
                    if (mSavingToFlashTimer.hasExpired()) {
                        Settings.save();
                        mSavingToFlashTimer.setTimeout(kSavingToFlashTimeout);
                    }

                    // Waits until the earliest armed deadline. Example: auto-sync due in 2000,
                    // keyguard in 100000 and flash save in 800000 gives a wait of 2000; an idle
                    // auto-sync is left out of the comparison.
                    if (isAutoSyncRunning && mAutoSyncTimer.compareTo(mKeyGuardTimer) < 0) {
                        if (mAutoSyncTimer.compareTo(mSavingToFlashTimer) < 0) {
                            sleepTime = mAutoSyncTimer.timeToExpiration();
                        } else {
                            sleepTime = mSavingToFlashTimer.timeToExpiration();
                        }
                    } else if (mKeyGuardTimer.compareTo(mSavingToFlashTimer) < 0) {
                        sleepTime = mKeyGuardTimer.timeToExpiration();
                    } else {
                        sleepTime = mSavingToFlashTimer.timeToExpiration();
                    }

                    if (sleepTime > 0) {
                        try {
                            sSysApp.wait(sleepTime);
                        } catch (InterruptedException ex) {
                        }
                    } else if (!getKeyGuardEnabled() || Hardware.isUSBOnline()) {
                        resetKeyGuardTimeout();
                    }
                }
            }
            if (doKeyguard) {
                // Restarts the timer first, so a refused attempt is not retried on the next pass
                // right away.
                resetKeyGuardTimeout();
                doEnterKeyGuardMode(false);
            }
        } // while
    }

    private final void doAutoSync() {
        boolean hasTransactions;
        // The timer is marked idle before the upload, so a notification that arrives during the
        // upload can arm it again.
        mAutoSyncTimer.setInactive(true);
        hasTransactions = DataStore.autoSyncToService();

        mLastAutoSyncTime = Hardware.getSystemTime();
        // When DataStore.autoSyncToService returns false, another pass is requested through the
        // event queue.
        if (!hasTransactions) {
            needAutoSync();
        }
    }

    /**
     * Keyguard is refused when the insomnia configuration is on, when a call is off hook or
     * ringing, and when the registration application's window is in front.
     */
    private final boolean canKeyGuard() {
        if (Config.HAS_INSOMNIA()) {
            return false;
        }
        if (Hardware.getPhoneInterface().isOffHookOrRinging()) {
            return false;
        }
        Window w = Screen.getActiveAppWindow();
        Bundle b = Registrar.getRegistrationBundle();
        if (w != null && w.getApplication().getBundle() == b)
            return false;
        return true;
    }

    private final void doEnterKeyGuardMode(boolean isPrivacyLock) {
        try {
            // A privacy lock skips the canKeyGuard checks; a refused keyguard only restarts the
            // idle timeout.
            if (!isPrivacyLock && !canKeyGuard()) {
                resetKeyGuardTimeout();
                return;
            }

            // At boot the lock can come before any application has a window up.
            Window front = Screen.getActiveAppWindow();
            Application app = (front != null) ? front.getApplication() : null;
            if (app != null) {
                app.hideActiveMenu();
            }

            // An app that is already saved is kept, so entering again while locked does not
            // overwrite it with the lock screen's owner; the system application itself is never
            // saved.
            if (mLastFrontmostApp == null) {
                if (app != null && app != sSysApp) {
                    mLastFrontmostApp = app.getBundle();
                } else {
                    mLastFrontmostApp = null;
                }
            }
            if (mLastFrontmostApp != null) {
                mLastFrontmostApp.suspend();
            }

            // Before we turn on key guard, close the sound controls window if its open
            SoundControlsWindow.close();
            ScreenControlsWindow.close();

            // The Sleep handler sends this event back when the screen is left, and receiveEvent
            // passes it to exitKeyGuardMode. The code 200 asks for a privacy lock and the code 100
            // asks for a keyguard.
            Event callBackEvent = new Event(sSysApp, kEvent_ExitKeyGuardMode, 0, 0, null);
            if (isPrivacyLock) {
                sKeyGuardHandler.sendEvent(new Event(200, 0, 0, callBackEvent)); // enter privacy lock
            } else {
                sKeyGuardHandler.sendEvent(new Event(100, 0, 0, callBackEvent)); // enter key guard
            }
        } catch (Exception e) {
        }
    }

    static void launchRegistrationOnExitKeyGuard() {
        // Read and cleared by the next exitKeyGuardMode.
        sSysApp.mLaunchRegistrationOnExitKeyGuard = true;
    }

    void exitKeyGuardMode() {
        // The saved bundle is read before it is cleared, because the choice of screen at the end
        // depends on it.
        sKeyGuardKeyDownTimestamp = 0;
        Bundle appBundle = mLastFrontmostApp;
        resetKeyGuardTimeout();
        Clock.update();
        synchronized (sSysApp) {
            mLastFrontmostApp = null;
            sSysApp.notify();
        }
        // The callback set by enterLockMode(Event) fires only once.
        if (mKeyGuardScreenExitCallBackEvent != null) {
            sSysApp.sendEvent(mKeyGuardScreenExitCallBackEvent);
            mKeyGuardScreenExitCallBackEvent = null;
        }
        // The registration request wins over returning to the saved application, and with neither
        // the chooser is shown.
        if (mLaunchRegistrationOnExitKeyGuard) {
            mLaunchRegistrationOnExitKeyGuard = false;
            Authentication.launchRegistrationAfterExitKeyGuard();
        } else if (appBundle != null) {
            Registrar.bringToForeground(appBundle);
        } else {
            Registrar.showChooser();
        }
    }

    /**
     * Only when keyguard is not already on: the keyguard timer is set to zero and keyguard is
     * entered without waiting for run.
     */
    private final void privateEnterKeyGuardMode() {
        if (!sKeyGuardHandler.inKeyGuardMode()) {
            mKeyGuardTimer.setTimeout(0);
        doEnterKeyGuardMode(false);
    }
    }

    private final void privateEnterLockMode() {
        // A privacy lock is not layered over a keyguard that is already showing.
        if (!sKeyGuardHandler.inKeyGuardMode()) {
            doEnterKeyGuardMode(true);
        }
    }

    // --------------------------------------------------------------
    // Key Guard support routines
    // --------------------------------------------------------------

    public static void enterKeyGuardMode() {
        // Posts the request so the work runs in receiveEvent through privateEnterKeyGuardMode.
        sSysApp.sendEvent(new Event(kEvent_EnterKeyGuardMode));
    }

    public static void enterLockMode() {
        sSysApp.sendEvent(new Event(kEvent_EnterLockMode));
    }

    /**
     * The callback is stored before the request is posted, so exitKeyGuardMode finds it when the
     * lock ends.
     */
    static void enterLockMode(Event callBackWhenExits) {
        try {
            sSysApp.mKeyGuardScreenExitCallBackEvent = callBackWhenExits;
            enterLockMode();
        } catch (Exception e) {
        }
    }

    /**
     * Returns false when the handler does not exist yet, because the exception is swallowed.
     */
    public static boolean inKeyGuardOrPrivacyLockMode() {
        try {
            return sKeyGuardHandler.inKeyGuardOrPrivacyLock();
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean inKeyGuardMode() {
        try {
            return sKeyGuardHandler.inKeyGuardMode();
        } catch (Exception e) {
        }
        return false;
    }

    public static void updateKeyGuardScreen() {
        // The refresh is posted only while a lock screen is up.
        if (inKeyGuardOrPrivacyLockMode()) {
            sSysApp.sendEvent(new Event(kEvent_KeyGuardModeRefresh));
        }
    }

    /**
     * Packs the three values into a vector in the order the kEvent_KeyGuardModeUpdateAlert case
     * unpacks them.
     */
    public static void updateKeyGuardScreenAlert(Bitmap bitmap, String installer, String name) {
        Vector v = new Vector(3);
        v.addElement(bitmap);
        v.addElement(installer);
        v.addElement(name);
        sSysApp.sendEvent(new Event(kEvent_KeyGuardModeUpdateAlert, 0, 0, v));
    }

    public static void removeKeyGuardScreenAlert() {
        sSysApp.sendEvent(new Event(kEvent_KeyGuardModeRemoveAlert));
    }

    /**
     * Acts only when a lock is shown and the current application is the phone: it brings the phone
     * forward, then posts the event that hides the lock or leaves keyguard.
     */
    public static void keyGuardModeHandleIncomingPhoneCall() {
        try {
            if (!inKeyGuardOrPrivacyLockMode()) {
                return;
            }

            Bundle currentBundle = Application.getCurrentApp().getBundle();
            Bundle phoneBundle = Registrar.getPhoneBundle();
            if (currentBundle == phoneBundle) {
                // Privacy lock & incoming phone call
                Application.launchApp(currentBundle);
                Registrar.bringToForeground(currentBundle);
                sSysApp.sendEvent(new Event(kEvent_KeyGuardModeHandleIncomingPhoneCall));
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Leaves keyguard and, when the device is locked, blocks the caller until the privacy lock
     * screen is up, waiting at most ten polls of 100 ms plus another 100 ms, about 1.1 seconds.
     */
    public static void keyGuardMode_UnguardAndShowPrivacyLockScreen() {
        try {
            if (!sKeyGuardHandler.inKeyGuardMode()) {
                return;
            }

            sSysApp.sendEvent(new Event(kEvent_KeyGuardMode_Unguard));
            if (Sleep.isDeviceLocked()) {
                // wait for the privacy lock screen to come up
                for (int tries = 0; !sKeyGuardHandler.inPrivacyLockMode() && tries < 10; ++tries) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ex) { }
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) { }
            }
        } catch (Exception ex) {
        }
    }

    static public Font getKeyGuardScreenFont() {
        // Loaded on first use and shared by both message helpers.
        if (sKeyGuardScreenFont == null) {
            sKeyGuardScreenFont = Font.findBoldOutlineSystemFont();
        }
        return sKeyGuardScreenFont;
    }

    // return true if the string can fit on a single line
    static public boolean keyGuardScreenMessageIsValid(String string) {
        // Returns true when the string fits on one line.
        Font font = getKeyGuardScreenFont();
        return (font.getWidth(string) <= kKeyGuardMessageMaxWidth);
    }

    static public String keyGuardScreenMessageTruncate(String string) {
        // A null input is returned unchanged, and a string that fits is returned as it is.
        if (string == null) return null;
        Font font = getKeyGuardScreenFont();
        if (font.getWidth(string) <= kKeyGuardMessageMaxWidth) {
            return string;
        } else {
            // Otherwise the string is cut to the maximum width with StringUtils.truncate, measured
            // in this font.
            return StringUtils.truncate(string, kKeyGuardMessageMaxWidth, font, 10);
        }
    }

    public static void jumpToChooser(boolean endpaint) {
        // When the front window blocks the chooser, the request is refused with a rejection beep.
        if (!chooserIsBlocked()) {
            // Close the sound and screen controls windows if they are open
            SoundControlsWindow.close();
            ScreenControlsWindow.close();
            Registrar.showChooser(endpaint);
        } else {
            sSysApp.sendEvent(new Event(kEvent_BeepRejected));
        }
    }

    public static void jumpToChooser() {
        jumpToChooser(false);
    }

    public static boolean chooserIsBlocked() {
        Window w = Screen.getActiveAppWindow();
        // With no active window, nothing blocks the chooser.
        return (w == null) ? false : w.blocksChooser();
    }

    // --------------------------------------------------------------
    // Backlight management
    // --------------------------------------------------------------

    public static void automaticBacklight(boolean enabled) {
        // Updates the cached flag used by autoActivateBacklight and the stored preference
        // together.
        sBacklightAutoOn = enabled;
        Preferences.setBooleanValue("AUBK", enabled);
    }

    public static boolean automaticBacklight() {
        return Preferences.getBooleanValue("AUBK", true);
    }

    public static void setBacklightDelay(int seconds) {
        // Clamped to 15 to 300 seconds. Example: 600 is stored as 300, and sBacklightDelay becomes
        // 300000 ms.
        seconds = danger.internal.Math.clamp(seconds, 15, 5*60);
        Preferences.setIntValue("BKLT", seconds);
        sBacklightDelay = seconds * 1000;
        resetBacklightInactivity();
    }

    public static int getBacklightDelay() {
        return Preferences.getIntValue("BKLT", 15 /* seconds */);
    }

    /**
     * Marks our most recent backlight interval as having some activity and therefore ending the interval.
     * Resets the backlight inactivity timestamp.
     */
    static private final void resetBacklightInactivity() {
        // Zero means activity; the next pulse records its time as the start of a new interval.
        sBacklightInactivityTimestamp = 0;
    }

    /**
     * The inactivity timestamp has three states: zero starts an interval at this pulse, a positive
     * value is the interval start, and -1 means the light has been turned off, so checks stop
     * until resetBacklightInactivity. Example: with a 15000 ms delay and a start of 1000, the
     * pulse at 16000 turns the light off. The heartbeat is sent on every pulse.
     */
    static private final void periodicPulse(int updateTime) {
        if (sBacklightInactivityTimestamp == 0) {
            sBacklightInactivityTimestamp = updateTime;
        } else if (sBacklightInactivityTimestamp > 0) {
            int timeElapsed = updateTime - sBacklightInactivityTimestamp;
            if (timeElapsed >= sBacklightDelay) {
                sBacklightInactivityTimestamp = -1;
                deactivateBacklight();
            }
        }
        EventManager.processEvent(new Event(-36)); // heartbeat
    }

    static public void powerOff() {
        // The flag makes updatePowerSwitchState ignore key releases once power-off has begun.
        sPoweringOff = true;
        StandardAlertWindow alert = ResourceDatabase.getSysAlert(-10066);
        alert.show();
        NotificationManager.notify(1879048193);
        // Power-off happens 1500 ms later through kTimer_PowerOff, after the alert and sound have
        // started.
        Timer powerOffTimer = new Timer(1500, false, sSysApp, kTimer_PowerOff, null);
        powerOffTimer.start();
    }

    /**
     * Zero in sPowerSwitchDownTimestamp means no press is recorded. Repeated key-down reports
     * measure the hold, and a release after a shorter press shows the confirmation dialog or, if
     * the dialog is already visible, confirms it.
     */
    static public void updatePowerSwitchState(boolean isKeyDown, int timestamp) {
        if (isKeyDown) {
            if (!sPowerSwitchEnabled) {
                return;
            }
            if (sPowerSwitchDownTimestamp == 0) {
                sPowerSwitchDownTimestamp = timestamp;
            } else {
                // Example: down at 10000 and a down report at 13000 gives 3000, which powers off
                // and clears the press.
                int timeElapsed = timestamp - sPowerSwitchDownTimestamp;
                if (timeElapsed >= kPowerKeyHoldingInterval) {
                    powerOff();
                    sPowerSwitchDownTimestamp = 0;
                }
            }
        } else {
            if (!sPowerSwitchEnabled) {
                return;
            }
            // Releases are ignored once power-off has begun.
            if (sPoweringOff) {
                return;
            }
            if (sPowerSwitchDownTimestamp != 0) {
                sPowerSwitchDownTimestamp = 0;
                // A second short press while the dialog is visible hides it and confirms the
                // power-off.
                if (s_confirmPowerOffAlert != null && s_confirmPowerOffAlert.isVisible()) {
                    s_confirmPowerOffAlert.hide();
                    sSysApp.sendEvent(new Event(kEvent_PowerOffConfirmed));
                } else {
                    sSysApp.sendEvent(new Event(kEvent_ShowConfirmPowerOffDialog));
                }
            }
        }
    }

    /**
     * Returns true when the hold was used for a hangup or a keyguard request. It keeps its own
     * down timestamp, with zero meaning no press, and that timestamp is cleared on release and by
     * exitKeyGuardMode.
     */
    static public boolean updateKeyGuardKeyState(boolean isKeyDown, int timestamp) {
        if (sSysApp == null) {
            return false;
        }
        if (isKeyDown) {
            if (sKeyGuardKeyDownTimestamp == 0) {
                sKeyGuardKeyDownTimestamp = timestamp;
            } else {
                // Example: down at 5000 and a report at 6200 gives 1200, which hangs up an active
                // call but is still short of the 1500 needed for keyguard.
                int timeElapsed = timestamp - sKeyGuardKeyDownTimestamp;
                if (timeElapsed >= kPhoneHangupInterval) {
                    if (Hardware.getPhoneInterface().isOffHookOrRinging()) {
                        // Asks the telephone application to hang up by IPC, then blocks this
                        // caller for one second.
                        IPCMessage req = new IPCMessage();
                        req.addItem("action", "hangup");
                        Registrar.sendMessage("telephone", req, null);
                        sKeyGuardKeyDownTimestamp = 0;
                        try {
                            Thread.sleep(kPhoneHangupInterval);
                        } catch (InterruptedException e) {
                        }
                        return true;
                    }
                }
                if (timeElapsed >= kKeyGuardKeyHoldingInterval) {
                    sKeyGuardKeyDownTimestamp = 0;
                    // When keyguard is not allowed, the hold ends with a rejection beep and the
                    // method returns false.
                    if (sSysApp.canKeyGuard()) {
                        sSysApp.sendEvent(new Event(kEvent_KeyGuardKeyHeld));
                        return true;
                    } else {
                        sKeyGuardKeyDownTimestamp = 0;
                        sSysApp.sendEvent(new Event(kEvent_BeepRejected));
                        return false;
                    }
                }
            }
        } else {
            // A release posts an event so the Sleep handler learns the key is no longer held.
            sKeyGuardKeyDownTimestamp = 0;
            sSysApp.sendEvent(new Event(kEvent_KeyGuardKeyReleased));
        }
        return false;
    }

    static public void displaySoundControls() {
        // Returns quietly when called before the constructor has run.
        if (sSysApp == null) {
            return;
        }
        sSysApp.sendEvent(new Event(kEvent_DisplaySoundControls));
    }

    static public void displayScreenControls() {
        if (sSysApp == null) {
            return;
        }
        sSysApp.sendEvent(new Event(kEvent_DisplayScreenControls));
    }

    static public void bringSoundControlsToFront() {
        // These posting helpers have no null check and need sSysApp to be set.
        sSysApp.sendEvent(new Event(kEvent_BringSoundControlsToFront));
    }

	static public void displayNetStatDialog() {
        sSysApp.sendEvent(new Event(kEvent_DisplayNetStatDialog));
    }

    public static void activateBacklight() {
        sSysApp.sendEvent(new Event(kEvent_ActivateBacklight));
    }

    public static void deactivateBacklight() {
        sSysApp.sendEvent(new Event(kEvent_DeactivateBacklight));
    }

    static public void updateTitlebarClock() {
        // Exceptions are swallowed, which covers calls made before the constructor has run.
        try {
            sSysApp.sendEvent(new Event(kEvent_UpdateTitlebarClock));
        } catch (Exception ex) {
        }
    }

    static public void toggleBacklight() {
        // Chooses the event from the current hardware state.
        if (Hardware.isBacklightOn()) {
            deactivateBacklight();
        } else {
            activateBacklight();
        }
    }

    public static void autoActivateBacklight() {
        // Skipped on the simulator; the NullPointerException is swallowed when sSysApp is not set
        // yet.
        if (Config.SIMULATOR())
            return;

        try {
            if (sBacklightAutoOn) {
                activateBacklight();
            }
        } catch (NullPointerException e) {
        }
    }

    // --------------------------------------------------------------
    // Cell info
    // --------------------------------------------------------------

    public static void setCellInfo(String oper, String lac, String cid) {
        // The three fields are replaced when any is unset or differs from the arguments. A change
        // hides the query window and posts a metered send.
        boolean changed = false;
        synchronized (sSysApp.mCellLock) {
            if (sSysApp.mCurOper == null || sSysApp.mCurLac == null || sSysApp.mCurCid == null
                    || !sSysApp.mCurOper.equals(oper) || !sSysApp.mCurLac.equals(lac)
                    || !sSysApp.mCurCid.equals(cid)) {
                sSysApp.mCurOper = oper;
                sSysApp.mCurLac = lac;
                sSysApp.mCurCid = cid;
                changed = true;
            }
        }
        if (changed) {
            if (sSysApp.mCellQueryWindow != null) {
                sSysApp.mCellQueryWindow.hide();
            }
            sSysApp.sendEvent(new Event(kEvent_SendCellInfo, 0, 0, null));
        }
    }

    // Sends the cell info at most once per send interval; later changes are deferred by a timer.
    public static void sendCellInfoMetered() {
        // One deferred send at a time; handleTimer clears the flag after the timer's send.
        if (sSysApp.mCellSendPending) {
            return;
        }
        // Absolute time is treated as seconds here. Example: a 60-second interval, last sent at
        // 1000 and now 1020 gives an elapsed time of 20 and a deferral of 40000 ms. A last-sent
        // time of zero means nothing has been sent, so the send is immediate.
        int elapsed = Hardware.getAbsoluteTime() - sSysApp.mCellLastSentTime;
        if (sSysApp.mCellLastSentTime != 0 && elapsed <= sSysApp.mCellSendIntervalSecs) {
            int delay = (sSysApp.mCellSendIntervalSecs - elapsed) * 1000;
            sSysApp.mCellSendInfoTimer.resetDelay(delay);
            sSysApp.mCellSendPending = true;
            sSysApp.mCellSendInfoTimer.start();
        } else {
            sendCellInfo();
        }
    }

    public static void sendCellInfo() {
        CellUpdate update = null;
        // Sends nothing while not logged in to the service.
        if (!Service.isLoggedIn()) {
            return;
        }
        synchronized (sSysApp.mCellLock) {
            // An update is built only when all three values are known and at least one differs
            // from what was last sent.
            if (sSysApp.mCurOper != null && sSysApp.mCurLac != null && sSysApp.mCurCid != null
                    && (!sSysApp.mCurOper.equals(sSysApp.mLastSentOper) || !sSysApp.mCurLac.equals(sSysApp.mLastSentLac)
                    || !sSysApp.mCurCid.equals(sSysApp.mLastSentCid))) {
                update = new CellUpdate(sSysApp.mCurOper, sSysApp.mCurLac, sSysApp.mCurCid);
            }
        }
        if (update != null) {
            // Sent outside the lock. The last-sent values and the time are recorded afterwards,
            // and only when something was sent.
            Service.send(update, false);
            synchronized (sSysApp.mCellLock) {
                sSysApp.mLastSentOper = update.mOper;
                sSysApp.mLastSentLac = update.mLac;
                sSysApp.mLastSentCid = update.mCid;
            }
            sSysApp.mCellLastSentTime = Hardware.getAbsoluteTime();
        }
    }

    public static Vector getCellInfo() {
        SysApp app = sSysApp;
        Vector v = new Vector();
        // Returns copies in the order operator, LAC, cell ID, with an empty string for any value
        // not yet known.
        synchronized (sSysApp.mCellLock) {
            v.addElement(app.mCurOper != null ? new String(app.mCurOper) : "");
            v.addElement(app.mCurLac != null ? new String(app.mCurLac) : "");
            v.addElement(app.mCurCid != null ? new String(app.mCurCid) : "");
        }
        return v;
    }

    public static void onPowerOnEvent() {
        // Runs boot validation, redraws the front window when there is one, and refreshes the
        // clock.
        Authentication.bootValidation();
        try {
            Screen.getActiveAppWindow().invalidate();
        } catch (NullPointerException e) {
        }
        updateTitlebarClock();
    }

    public static void clearUserDataAndReboot() {
        // Posts the request so the wipe, the two-second pause and the reboot run in receiveEvent.
        sSysApp.sendEvent(new Event(kEvent_ClearDataAndReboot));
    }

	private static final String kDBRetrieveName	= "";

	private static final String kSystemInfoDBName 	= "SysInfo";
	private static final String kSendRadioReportKey = "sendradioreport";

    /**
     * When false, SIM events only leave keyguard.
     */
    private static boolean sSIMAlertEnabled = true;
    private static boolean sPowerSwitchEnabled = true;

    /**
     * Set by launchRegistrationOnExitKeyGuard and cleared by the next exitKeyGuardMode.
     */
    private boolean mLaunchRegistrationOnExitKeyGuard;
    /**
     * Set when the insertion poll sees the SIM disappear, so the removal event that follows is
     * ignored once.
     */
    private boolean mSuppressSimRemovedEvent;

    /**
     * The bundle suspended when a lock starts, and brought forward again when the lock ends.
     */
    private Bundle mLastFrontmostApp;
    /**
     * One-shot event sent when the lock screen closes.
     */
    private Event mKeyGuardScreenExitCallBackEvent;
    private SystemTimer mKeyGuardTimer;
	private AlarmDispatcher mAlarmDispatcher;
    private SystemTimer mSavingToFlashTimer;
    static private boolean sPoweringOff = false;
    /**
     * Zero means activity, a positive value is the interval start, and -1 means the light is
     * already off.
     */
    private static int sBacklightInactivityTimestamp = 0;
    private static int sBacklightDelay;
    static private int sPowerSwitchDownTimestamp = 0;
    static private int sKeyGuardKeyDownTimestamp = 0;
    private static boolean sBacklightAutoOn;

	private SettingsDB mSystemInfo;

    private static final int kDefaultSendIntervalSecs = 60;
	/**
	 * Guards the current and last-sent cell strings, which are read and written from several
	 * static entry points.
	 */
	Object mCellLock;

	// location-based lookup
	int mCellLastSentTime, mCellSendIntervalSecs;

	String mCurOper, mCurLac, mCurCid;
	String mLastSentOper, mLastSentLac, mLastSentCid;
	boolean mCellSendPending;
	Timer mCellSendInfoTimer;

    private CellQueryWindow mCellQueryWindow;
    private StandardAlertWindow mFPLMNOnlyPrompt;

	private static final int kMinimumTime = 63187200;
    /**
     * Each alarm fires once and is rebuilt by resetMuteAlarms.
     */
    private static Alarm sStartMuteAlarm = null;
    private static Alarm sEndMuteAlarm = null;
    private static Alarm sDayBeginAlarm = null;

    public static void checkSoundProfileOnBoot() {
		DEBUG.p("@@@ CheckSoundProfileOnBoot");

        // A saved shutdown time is used once and then cleared.
        Date lastShut = Settings.getLastShutdownTime();
        if (lastShut != null) {
            DEBUG.p("@@@ Last powered off at " + lastShut.getTime());
            Date now = new Date();
            DEBUG.p("@@@ Now is " + now.getTime());
            DEBUG.p("@@@ Power off within switch-to: " + (isWithinScheduledMute(lastShut) ? "yes" : "no"));
            DEBUG.p("@@@ Now       within switch-to: " + (isWithinScheduledMute(now) ? "yes" : "no"));
            DEBUG.p("SysApp::CheckSoundProfileOnBoot not finished.");
            if (isWithinScheduledMute(lastShut) && !isWithinScheduledMute(now)) {
                DEBUG.p("@@@ Turning sound on...");
				// Implementation not complete
				DEBUG.p("       Need to implement, selection of current profile");
            }
            Settings.setLastShutdownTime(null);
        }
        // Setting this flag allows the sound controls window to open.
        sCheckSoundProfileOnBootDone = true;
    }

    /**
     * Deactivates all three alarms, then arms the ones the preferences enable. Each delay is the
     * difference of two getDangerTimeLocal values, and each alarm posts kAlarm_CheckMute.
     */
    public static void resetMuteAlarms() {
        if (sStartMuteAlarm != null)
			sStartMuteAlarm.deactivate();
        sStartMuteAlarm = null;
        if (sEndMuteAlarm != null)
			sEndMuteAlarm.deactivate();
        sEndMuteAlarm = null;
        if (sDayBeginAlarm != null)
			sDayBeginAlarm.deactivate();
        sDayBeginAlarm = null;
        if (Preferences.getBooleanValue("WEEKSCHEDENABLED", false)) {
            Date now = new Date();
            int dangerNow = now.getDangerTimeLocal();
            now.addDays(1);
            // The day-begin alarm fires at the next local midnight while the week schedule is on.
            now.setTime(0);    // midnight
            sDayBeginAlarm = new Alarm(now.getDangerTimeLocal() - dangerNow, sSysApp, kAlarm_CheckMute, null);
            sDayBeginAlarm.activate();
        }
        if (Preferences.getBooleanValue("SWITCHTOENABLED", true)) {
            Date now = new Date();
            int dangerNow = now.getDangerTimeLocal();
            {
                int dayStartOffset = Preferences.getIntValue("SWITCHTOTIME", 22 * 60 * 60);
                // Times are seconds since midnight. Example: at 23:00 (82800) with the switch time
                // at 79200 (22:00), today's time has passed, so the alarm is set for 22:00
                // tomorrow, 82800 seconds ahead.
                if (now.getTime() >= dayStartOffset) {
                    now.addDays(1);
                }
                now.setTime(dayStartOffset);
                sStartMuteAlarm = new Alarm(now.getDangerTimeLocal() - dangerNow, sSysApp, kAlarm_CheckMute, null);
                sStartMuteAlarm.activate();
            }
            // The switch-back alarm is armed only when the switch-to schedule is also enabled.
            if (Preferences.getBooleanValue("SWITCHBACKENABLED", false)) {
                Date later = new Date();
                int dayEndOffset = Preferences.getIntValue("SWITCHBACKTIME", 7 * 60 * 60);
                if (later.getTime() >= dayEndOffset) {
                    later.addDays(1);
                }
                later.setTime(dayEndOffset);
                sEndMuteAlarm = new Alarm(later.getDangerTimeLocal() - dangerNow, sSysApp, kAlarm_CheckMute, null);
                sEndMuteAlarm.activate();
            }
        }
    }

    public static void checkMute() {

		DEBUG.p("SysApp::CheckMute");
        // Inside the schedule the switch-to profile is applied and outside it the switch-back
        // profile; an unset profile preference leaves the current profile unchanged.
        if(isWithinScheduledMute()) {
            String switchProfile = Preferences.getStringValue("SWITCHTOPROFILE");
            if (switchProfile != null) {
				DEBUG.p("@@@ Switching to profile " + switchProfile);
                ProfileGallery.setCurrent(switchProfile);
            }
        } else {
            String switchBackProfile = Preferences.getStringValue("SWITCHBACKPROFILE");
            if (switchBackProfile != null) {
                DEBUG.p("@@@ Switching to profile " + switchBackProfile);
                ProfileGallery.setCurrent(switchBackProfile);
            }
        }
    }

    public static boolean isWithinScheduledMute() {
        return isWithinScheduledMute(new Date());
    }

    /**
     * Returns true inside either schedule. A matching day of the week returns at once without
     * checking the time of day; otherwise the day schedule decides.
     */
    public static boolean isWithinScheduledMute(Date now) {
        boolean hasDaySchedule = Preferences.getBooleanValue("SWITCHTOENABLED", true);
        boolean hasDateSchedule = Preferences.getBooleanValue("WEEKSCHEDENABLED", false);
        if (hasDaySchedule || hasDateSchedule)
        {
            if (hasDateSchedule)
            {
                boolean weekendFlag = false;
                // WEEKSCHEDVALUE 1 mutes Saturday and Sunday (days 6 and 0); any other value mutes
                // Monday to Friday.
                if (Preferences.getIntValue("WEEKSCHEDVALUE", 0) == 1)
                    weekendFlag = true;
                int dow = now.getDayOfWeekFromSunday();
                if (weekendFlag && (dow == 0 || dow == 6))
                    return true;
                else if (!weekendFlag && dow > 0 && dow < 6)
                    return true;
            }
            if (hasDaySchedule)
            {
				DEBUG.p("@@@ Has day schedule");
                int now_seconds_offset = now.getTime();
                int dayStartOffset = Preferences.getIntValue("SWITCHTOTIME", 22 * 60 * 60);
                int dayEndOffset = Preferences.getIntValue("SWITCHBACKTIME", 7 * 60 * 60);
				DEBUG.p("@@@ Time: " +now.getTime());
				DEBUG.p("@@@ dayStartOffset: " +dayStartOffset);
				DEBUG.p("@@@ dayEndOffset: "+dayEndOffset);
                // The range runs from start (included) to end (excluded), the times the mute
                // alarms fire at; when start is not before end it wraps past midnight. Example with
                // the defaults 79200 (22:00) and 25200 (07:00): 79200, 82800 (23:00) and 21600
                // (06:00) are muted, and 25200 and 43200 (noon) are not.
                if (dayStartOffset < dayEndOffset)
                {
                    if (now_seconds_offset >= dayStartOffset && now_seconds_offset < dayEndOffset)
                        return true;
                }
                else
                {
                    if (now_seconds_offset >= dayStartOffset || now_seconds_offset < dayEndOffset)
                        return true;
                }
            }
        }
        return false;
    }

    public static void resetConnectionTimeout() {
        int timeout = ServiceInfo.getConnectionTimeout();
		if ( sSysApp == null ) {
			System.err.println( "*** ResetConnectionTimeout() not ready. TELL CASEY ***" );
			return;
		}
        // The alarm is created once and after that only re-armed with the service's connection
        // timeout.
        if (mServiceConnectionTimeout == null) {
			mServiceConnectionTimeout = new Alarm(timeout, sSysApp, kTimer_CloseConnectionTimeout, null);
			mServiceConnectionTimeout.activate();
        } else {
			mServiceConnectionTimeout.resetWake(timeout);
        }
    }

    public static void clearConnectionTimeout() {
		// The alarm object is kept after it is deactivated, so a later resetConnectionTimeout
		// re-arms the same alarm.
		if (mServiceConnectionTimeout != null)
			mServiceConnectionTimeout.deactivate();
    }

	// Bug report code
	public static void reportNetworkError(Event e) {
		// Forwarded to the RadioBugReport listener only while reporting is on.
		if (sendRadioReport()) {
			sNetworkErrorDispatcher.sendEvent(e);
		}
    }

	public static void reportATChannelTimeout(IPCMessage msg) {
		if (sendRadioReport()) {
			// Wraps the message in an event with code 2400 for the same listener.
			sNetworkErrorDispatcher.sendEvent(new Event(2400, 0, 0, msg));
		}
    }


    static public void setSIMAlertEnabled(boolean enabled) {
        sSIMAlertEnabled = enabled;
    }

    public static void setPowerSwitchEnabled(boolean enabled) {
        sPowerSwitchEnabled = enabled;
    }

    public static void installApplication(byte[] jarData) {
        // Installs the bundle and then rescans so it is picked up.
        SysAppServices.installBundle(jarData);
        Bundle.checkForBundles();
    }

	static void showFPLMNOnlyPrompt(String networkID) {
		// Sends the event to sSysApp with the network ID as its argument, which the connect button
		// in the prompt reuses.
		new Event(sSysApp, kEvent_ShowFPLMNOnlyPrompt, 0, 0, networkID).sendToTarget();
	}

	static void hideFPLMNOnlyPrompt() {
		new Event(sSysApp, kEvent_HideFPLMNOnlyPrompt).sendToTarget();
	}

	private final void initFields() {
		// Called by the constructor before sSysApp is published; sets the cell send interval to
		// its 60-second default.
		mCellLastSentTime = 0;
		mCellSendIntervalSecs = kDefaultSendIntervalSecs;
		mCellSendPending = false;
		mCellLock = new Object();
	}

	/**
	 * Created in resume, and holds the keyguard and privacy lock state that the query methods
	 * read.
	 */
	static private Sleep sKeyGuardHandler;
	/**
	 * The current keyguard delay in milliseconds, always clamped to the minimum and
	 * kMaxKeyguardDelay.
	 */
	static private int sKeyGuardDelay;
	/**
	 * Set by the constructor from the screen type, despite its constant-style name.
	 */
	static private int kMaxKeyguardDelay;
}
