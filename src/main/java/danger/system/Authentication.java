/*
 * Drives device start-up authentication as an event-driven state machine. It runs boot checks, an
 * optional privacy lock, SIM validation with PIN, PUK and network-PIN unlocking, and then the
 * service identity check and login. One static instance receives its own posted events in
 * receiveEvent, so each step posts the next event instead of calling it directly. Dialogs and
 * alert buttons report back with event codes, carrying the typed text in an IPCMessage.
 * Identity-check and login results arrive through networkEvent, which turns the returned action or
 * result code into the next screen. init must run before any static entry point, because they all
 * dereference sMe.
 */
package danger.system;

import danger.SystemStrings;
import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.ResourceDatabase;
import danger.app.ResourceEvents;
import danger.app.ResourceIDs;
import danger.app.Timer;
import danger.io.NetworkObject;
import danger.io.Service;
import danger.io.ServiceCallbackEvent;
import danger.io.ServiceObjects.IdentityCheckResult;
import danger.io.ServiceObjects.ServiceLoginResult;
import danger.ui.Bitmap;
import danger.ui.FlashAlert;
import danger.ui.NotificationManager;
import danger.ui.ProgressWindow;
import danger.ui.Screen;
import danger.ui.StandardAlertWindow;
import danger.ui.TextInputAlertWindow;
import danger.util.DEBUG;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

/**
 * Listener subclass whose receiveEvent dispatches every internal, timer and network event.
 * Implementing the resource interfaces gives unqualified access to the string, bitmap and event
 * constants used throughout.
 */
public class Authentication extends Listener implements SystemStrings, ResourceIDs, ResourceEvents 
{
	// debug switch
	static final boolean DEBUG_AUTH = false;

	// singleton object
	static Authentication sMe = null;

	// last read SIM ID
	static String sSIMID;

	// lock for auth status flags
	static Object sLock = new Object();

	// lock/flag for network identity check
	static Object sIdentityCheckLock = new Object();
	/**
	 * Static despite its prefix. It is set when startValidateService finds the SIM not unlocked,
	 * or when an identity check fails. serviceIdentityCheck consumes it to retry later.
	 */
	static boolean mNeedIdentityCheck = false;

	// current authentication status
	static boolean mAuthenticated = false;
	/**
	 * Set true whenever a checkIdentity or login request is issued. It is cleared on a login
	 * result, a defer, a cancel or an identity-check error.
	 */
	static boolean mIsAuthenticating = false;
	/**
	 * Read by getAuthenticationError. It is set whenever a login prompt is shown or the stored
	 * password is cleared, and reset when a login request goes out.
	 */
	static boolean mMissingPassword;

	
	/**
	 * Holds the last alert built by validateSIM, so that hideAlert can withdraw it from the
	 * notification manager.
	 */
	static StandardAlertWindow sSysAlert = null;

	// icons for alerts/dialogs
	static Bitmap sErrorAlertIcon = null;
	static Bitmap sUseKeyboardIcon = null;
	static Bitmap sLockedIcon = null;
	static Bitmap sUnlockedIcon = null;

	// internal events
	static final int kEvent_StartBootValidation			= 100;
	static final int kEvent_CheckPrivacyLock            = 150;
	static final int kEvent_StartValidateSIM			= 200;
	static final int kEvent_ValidateSIMRadioReset		= 210;
	static final int kEvent_ValidateSIM					= 220;
	static final int kEvent_ValidatePIN					= 300;
	static final int kEvent_UnlockPUK_GetNewPIN			= 350;
	static final int kEvent_UnlockPUK_Validate			= 400;
	static final int kEvent_QuickLogin					= 1002;
	static final int kEvent_LoginGetUserNameAndPassword = 1004;
	static final int kEvent_LoginGetPassword			= 1005;
	static final int kEvent_EndValidateService			= 1006;
	static final int kEvent_DeferLogin					= 1007;
	static final int kEvent_CancelLogin					= 1008;
	static final int kEvent_ShowLoginProgress			= 1009;
	static final int kEvent_LoginTryAgain				= 1010;
	static final int kEvent_IdentityCheckError			= 1011;
	static final int kEvent_LoginError					= 1012;
	static final int kEvent_Restart						= 1013;
	static final int kEvent_ValidateNetPIN              = 1014;
	static final int kEvent_PINUnlockDone               = 1015;
	static final int kEvent_PUKUnlockDone               = 1016;
	static final int kEvent_NetPINDone                  = 1017;

	static final int kUsernameMaxLen = 128;
	static final int kPasswordMaxLen = 32;
	static final int kPINCodeFieldWidth = 12;
	/**
	 * Polling budget for SIM statuses 0 and 20 respectively. Each poll is one timer firing
	 * kSIMPollInterval ms apart, so status 0 is waited on for about 14 × 500 ms = 7 s and status
	 * 20 for about 10 s.
	 */
	static final int kSIMStatusUnknownRetryAttempts = 14;
	static final int kSIMNotReadyRetryAttempts = 20;
	static final int kSIMPollInterval = 500;

	/**
	 * Settings key for the PIN-caching opt-in. A stored -1 means it was never set, and the
	 * constructor then writes 1.
	 */
	private static final String kAllowCachePINKey = "allow_cache_pin";

	/**
	 * Chosen login flow. It comes from the identity-check action, is forced to 1 when registration
	 * is launched and to 0 after registration finishes. doValidateService, the login dialogs and
	 * the success handler all branch on it.
	 */
	short mAuthMode;
	/**
	 * Set to 4 when a login is started in mode 1 and reset to -1 elsewhere. The success handler
	 * reads it to pick the upgrade title.
	 */
	short mAuthModeExt;
	/**
	 * Values typed into the login dialog, as opposed to mFixedUsername, which comes from the
	 * identity check. mPassword is written to Settings only after a successful login, in
	 * validateServiceFinished.
	 */
	String mPromptUsername;
	String mFixedUsername;
	String mPassword;
	/**
	 * PUK entered in the first dialog, kept until the new-PIN dialog submits and
	 * simUnlockPUK_Start sends both values.
	 */
	String mPUKcode;
	/**
	 * Last PIN submitted. It is kept after a successful unlock and cleared on a failed one. It is
	 * reused only by the radio-reset path, and only when getAllowCachePIN is true.
	 */
	String mCachedPIN;

	/**
	 * Guarded by sLock. Until it is set, kEvent_ValidateSIMRadioReset is ignored, so a radio reset
	 * during boot does not restart SIM validation.
	 */
	boolean mBootAuthFinished;
	boolean mSIMChanged;
	/**
	 * Set when a login starts from the registration flow (mode 1). On success, the registration
	 * app is closed if it is still in front.
	 */
	boolean mPendingCloseRegistrationApp;
	ActivationScreen mActivationScreen;
	LoginProgressScreen mLoginProgressScreen;
	ProgressWindow mLoginProgressWindow;
	FlashAlert mSIMUnlockProgressWindow;
	TextInputAlertWindow mLoginWindow;
	StandardAlertWindow mLoginErrorAlert;

	/**
	 * One timer is reused across SIM polls. Its TimerContext (type 1, data = use-cached-PIN flag)
	 * is fixed when it is first created, so later retries keep the first flag until the timer is
	 * cleared.
	 */
	Timer mSIMRetryTimer;
	int mSIMRetryCounter;

	// creates the singleton on first call
	static void init()
	{
		// Later calls keep the first instance. The check is not synchronized, so the first call
		// must complete before others rely on sMe.
		if (sMe == null)
		{
			sMe = new Authentication();
		}
	}

	// posts an event to validate the boot/startup state based on persisted
	// settings
	static void bootValidation()
	{
		// Posting instead of calling makes the boot check run later inside receiveEvent, like
		// every other step of the chain.
		sMe.sendEvent(new Event(sMe, kEvent_StartBootValidation));
	}

	// posts an event to validate the SIM
	public static void simValidation()
	{
		sMe.sendEvent(new Event(sMe, kEvent_StartValidateSIM));
	}

	// posts an event to validate the SIM after a radio reset
	static void simValidationOnRadioReset()
	{
		sMe.sendEvent(new Event(sMe, kEvent_ValidateSIMRadioReset));
	}

	// launches the registration bundle once the key guard has gone away
	static void launchRegistrationAfterExitKeyGuard()
	{
		// Bridges the static entry point to the singleton's instance method.
		sMe.launchRegistration();
	}

	/**
	 * Maps the raw SIM status to the error code understood by NoServiceErrorHandler, with 0
	 * meaning no SIM error. For example, status 17 gives 7, while status 1 (unlocked) falls to
	 * default and gives 0, which lets serviceIdentityCheck proceed.
	 */
	public static int getSIMError() {
		int error = 0;

		switch (GSMSecurity.getSIMStatus()) {
			case 0:
			case 26:
				error = 3;
				break;
			case 2:
			case 3:
				error = 8;
				break;
			case 9:
			case 10:
			case 21:
			case 25:
				error = 5;
				break;
			case 17:
				error = 7;
				break;
			case 20:
				error = 3;
				break;
			case 23:
			case 24:
				error = 6;
				break;
			default:
				break;
		}
		return error;
	}

	/**
	 * Returns true when a check was pending, whether it was started now or deferred because the
	 * SIM is not ready. It returns false when nothing was pending. The flag is read once without
	 * the lock and again under it, so only one caller posts the start event.
	 */
	public static boolean serviceIdentityCheck(boolean showError) {
		if (mNeedIdentityCheck) {
			synchronized (sIdentityCheckLock) {

				if (!mNeedIdentityCheck) {
					// another thread already started the identity check
					return false;
				}
				
				// A non-zero SIM error leaves the flag set, so a later call retries once the SIM
				// is usable.
				int error = getSIMError();
				if (error != 0) {
					if (showError) {
						NoServiceErrorHandler.priority2AlertHandleError(error);
					}
					// not ready for identity check yet
					return true;
				} else {
					sMe.sendEvent(new Event(sMe, kEvent_StartValidateService));
					// Cleared only after kEvent_StartValidateService is posted. That event marks boot finished and
					// reruns startValidateService, which now passes the SIM gate.
					mNeedIdentityCheck = false;
					return true;
				}
			}
		}
		return false;
	}
	
	// called at the end of registration; no further identity check is done,
	// the login continues with the stored user name and password
	public static void registrationFinished()
	{
		// Mode 0 makes doValidateService pass auth mode 0 to Service.login, and -1 drops any
		// earlier upgrade marker before the quick login runs.
		sMe.mAuthMode = 0;
		sMe.mAuthModeExt = -1;

		serviceLogin(false);
	}

	// controls what happens next with regards to user/password
	public static void serviceLogin(boolean userOverriding)
	{
		// when not just letting stored user and password be used
		if (userOverriding) {
			// prompt for login with the stored user name
			sMe.sendEvent(new Event(sMe, kEvent_ShowLogin, 0, 0, Settings.getUserName()));
		} else {
			// QuickLogin runs doValidateService(false), which logs in with the password stored in
			// Settings.
			sMe.sendEvent(new Event(sMe, kEvent_QuickLogin));
		}
	}

	void startValidateBoot()
	{
		validateBoot();
	}

	void validateBoot()
	{
		// A positive value left by an upgrade is consumed once and answered with an alert whose
		// listener is this. On that path the privacy-lock and SIM chain is not posted from here.
		int autoUpgradeResult = Settings.getIntValue("AutoUpgradeDone", -1);
		if (autoUpgradeResult > 0) {
			Settings.remove("AutoUpgradeDone");

			StandardAlertWindow alert = ResourceDatabase.getSysAlert(-1180, this);
			alert.show();

		} else {
			// With the radio off, NetworkStatus is sent its event 100 before the chain continues
			// to the privacy-lock check.
			if (!Hardware.isRadioEnabled()) {
				NetworkStatus networkSingleton = NetworkStatus.instance();
				networkSingleton.sendEvent(new Event(networkSingleton, 100));
			}
			sMe.sendEvent(new Event(sMe, kEvent_CheckPrivacyLock));
		}
	}

	void checkPrivacyLock()
	{
		boolean dontEnterLockMode = true;
		// With security enabled, the next step is handed to enterLockMode as an event instead of
		// being posted here. Otherwise it is posted directly, so exactly one of the two paths
		// carries the chain onward.
		if (Security.isSecurityEnabled()) {
			dontEnterLockMode = false;
			SysApp.enterLockMode(new Event(sMe,
					Authentication.kEvent_StartValidateSIM));
		}
		if (dontEnterLockMode) {
			sendEvent(new Event(sMe, kEvent_StartValidateSIM));
		}
	}

	public static boolean isServiceAuthenticated()
	{
		return mAuthenticated;
	}

	public static boolean isServiceAuthenticationInProgress() 
	{
		return mIsAuthenticating;
	}

	public static boolean missingPassword()
	{
		return mMissingPassword;
	}

	public static boolean accountDeactivated()
	{
		return Settings.getAccountDeactivated();
	}

	// this method gives the authentication errors precedence to account
	// deactivation
	public static int getAuthenticationError()
	{
		// A missing password is reported as 14 ahead of deactivation as 15. The same two numbers
		// are the connection error types cleared in doValidateService and on successful login.
		if (missingPassword()) {
			return 14;
		} else if (accountDeactivated()) {
			return 15;
		}
		return 0;
	}

	static boolean getAllowCachePIN()
	{
		boolean allowCachePIN = false;
		// Only a stored value above zero enables caching, so both 0 and the unset default -1 read
		// as false.
		if (Settings.getIntValue(kAllowCachePINKey, -1) > 0) {
			allowCachePIN  = true;
		}

		return allowCachePIN;
	}

	public static void setAllowCachePIN(int enableCachePIN)
	{
		Settings.setIntValue(kAllowCachePINKey, enableCachePIN);	
	}

	static void resetCachedPIN() {
		sMe.mCachedPIN = null;
	}

	public static boolean isSIMUnlocked() {
		boolean isUnlocked = false;
		// Status 1 is the only status treated as unlocked. startValidateService refuses to
		// continue past this check.
		if (GSMSecurity.getSIMStatus() == 1) {
			isUnlocked = true;
		}
		return isUnlocked;
	}

	void startValidateSIM(boolean tryCachedPIN)
	{
		boolean useCachedPIN = false;
		// The cached PIN is tried only when the caller asks, a PIN is cached and the setting
		// allows it. Only the radio-reset path passes true.
		if (tryCachedPIN && mCachedPIN != null && getAllowCachePIN()) {
			useCachedPIN = true;
		}
		validateSIM(useCachedPIN);
	}

	void validateSIM(boolean useCachedPIN)
	{
		// Boot flow: prompts, retry polling and alert buttons that route back to receiveEvent.
		validateSIM(true, useCachedPIN, null);
	}
	
	void showSIMError(String title) {
		// Informational flow: the same status checks, but an alert with no listener and no
		// follow-up events, using the given title if non-null.
		validateSIM(false, false, title);
	}

	/**
	 * Reads the SIM status once, then either polls, opens a PIN, PUK or network-PIN dialog, or
	 * assembles an alert with up to three buttons. The shared code at the end shows the alert and
	 * releases the retry timer. Button one defaults to OK with event 0.
	 */
	private final void validateSIM(boolean sendEventToHandleBoot, boolean useCachedPIN, String alertTitle)
	{
		boolean showAlert = true;
		boolean clearRetryTimer = true;
		String alertMessage = null;
		String alertButtonText1 = Strings.get(kRsrc_OK);
		String alertButtonText2 = null;
		String alertButtonText3 = null;
		int AlertButtonEvent1 = 0;
		int AlertButtonEvent2 = 0;
		int AlertButtonEvent3 = 0;
		Authentication listener = null;
		int nSIMStatus = GSMSecurity.getSIMStatus();
		boolean retriesExhausted = false;

		switch (nSIMStatus) {

			case 0:
			case 20: {
				// Example: status 20 with mSIMRetryCounter = 5 is below 20, so the alert is
				// suppressed and the timer restarted. The timer's firing increments the counter
				// and re-enters here.
				int retryAttempts = (nSIMStatus == 0 ? kSIMStatusUnknownRetryAttempts : kSIMNotReadyRetryAttempts);
				if (mSIMRetryCounter < retryAttempts) {
					showAlert = false;
					clearRetryTimer = false;
					if (mSIMRetryTimer == null) {
						mSIMRetryTimer = new Timer(kSIMPollInterval, false, this, new TimerContext(1, useCachedPIN ? 1 : 0));
					}
					mSIMRetryTimer.start();
					break;
				}
				// we're not going to wait anymore, so bypass the alert on boot
				if (nSIMStatus == 0) {
					synchronized (sLock) {
						mBootAuthFinished = true;
					}
					return;
				}
				// Status 20 that never settled falls into the no-SIM alert below, with an extra
				// Try Again button.
				retriesExhausted = true;
				// fall through
			}

			case 26: {
				if (alertTitle == null)
					alertTitle = Strings.get(kRsrc_MissingSIMLabel);
				alertMessage = StringFormat.fromRsrc(kRsrc_MissingSIMMessage, Strings.get(kRsrc_PartnerName), Strings.get(kRsrc_SIMErrorCode1));

				if (sendEventToHandleBoot) {
					// Resetting the counter gives Try Again a full new polling budget.
					// kEvent_ValidateSIM re-enters the boot flow through validateSIM(false).
					mSIMRetryCounter = 0;
					alertButtonText1 = Strings.get(kRsrc_OK);
					AlertButtonEvent1 = kEvent_StartValidateService;
					if (retriesExhausted) {
						alertButtonText2 = Strings.get(kRsrc_TryAgain);
						AlertButtonEvent2 = kEvent_ValidateSIM;
					}
				}
				break;
			}

			case 2: {
				// ask user for PIN to unlock the SIM card
				if (sendEventToHandleBoot) {
					showAlert = false;
					// A cached PIN skips the dialog. validateSIMPIN with startBoot true also skips
					// the progress flash.
					if (useCachedPIN && isValidPINCode(mCachedPIN) && getAllowCachePIN()) {
						validateSIMPIN(mCachedPIN, true);
						break;
					}
					// The dialog reports the typed PIN with kEvent_ValidatePIN; the trailing
					// StartValidateService event is passed to it as well.
					TextInputAlertWindow.displayPINPUKWindow(Strings.get(kRsrc_EnterPINCodeLabel), Strings.get(kRsrc_EnterPINCodeMessage),
							sLockedIcon, true, null, kPINCodeFieldWidth, sMe, Strings.get(kRsrc_Enable),
							kEvent_ValidatePIN, 0, null, 2, new Event(sMe, kEvent_StartValidateService));
					break;
				}
				if (alertTitle == null)
					alertTitle = Strings.get(kRsrc_SIMLockedLabel);
				alertMessage = StringFormat.fromRsrc(kRsrc_SIMLockedMessage, Strings.get(kRsrc_SIMErrorCode5));
				break;
			}

			case 3: {
				// Drops any PUK from an earlier attempt before a new one is entered.
				mPUKcode = null;
				if (alertTitle == null) {
					alertTitle = Strings.get(kRsrc_NeedsPUKLabel);
				}

				alertMessage = StringFormat.fromRsrc(kRsrc_NeedsPUKMessage, Strings.get(kRsrc_SIMErrorCode6));

				if (sendEventToHandleBoot) {
					showAlert = false;
					// The PUK dialog submits kEvent_UnlockPUK_GetNewPIN, which stores the PUK and
					// then asks for the new PIN twice.
					TextInputAlertWindow.displayPINPUKWindow(alertTitle, alertMessage, sLockedIcon, true,
							Strings.get(kRsrc_PUKLabel), kPINCodeFieldWidth, sMe, Strings.get(kRsrc_Next),
							kEvent_UnlockPUK_GetNewPIN, 0, null, 2, new Event(sMe, kEvent_StartValidateService));
				}
				break;
			}

			case 17: {
				if (alertTitle == null)
					alertTitle = Strings.get(kRsrc_SIMLockedOutLabel);
				alertMessage = StringFormat.fromRsrc(kRsrc_SIMLockedOutMessage, Strings.get(kRsrc_SIMErrorCode7));

				// OK continues to service validation with the SIM still locked, where
				// startValidateService defers the identity check. Restart reboots through
				// kEvent_Restart.
				if (sendEventToHandleBoot) {
					alertButtonText3 = Strings.get(kRsrc_Restart);
					AlertButtonEvent1 = kEvent_StartValidateService;
					AlertButtonEvent3 = kEvent_Restart;
				}
				break;
			}

			case 21: {
				if (alertTitle == null)
					alertTitle = StringFormat.fromRsrc(kRsrc_NonXXXSIMLabel, Strings.get(kRsrc_PartnerName));
				alertMessage = StringFormat.fromRsrc(kRsrc_NonCarrierSIMMessage, Strings.get(kRsrc_PartnerName), Strings.get(kRsrc_SIMErrorCode2));

				if (sendEventToHandleBoot) {
					alertButtonText1 = Strings.get(kRsrc_Continue);
					alertButtonText3 = Strings.get(kRsrc_Restart);
					AlertButtonEvent1 = kEvent_StartValidateService;
					AlertButtonEvent3 = kEvent_Restart;
				}
				break;
			}

			case 23:
			case 24: {
				// Statuses 23 and 24 share one alert and differ only in the error-code text.
				String statusText = (nSIMStatus == 23 ? Strings.get(kRsrc_SIMErrorCode3) : Strings.get(kRsrc_SIMErrorCode4));
				if (alertTitle == null)
					alertTitle = Strings.get(kRsrc_SIMNotEnabledLabel);
				alertMessage = StringFormat.fromRsrc(kRsrc_NonhiptopEnabledSIMMessage, Strings.get(kRsrc_BrandName), statusText);

				if (sendEventToHandleBoot) {
					alertButtonText1 = Strings.get(kRsrc_Continue);
					alertButtonText3 = Strings.get(kRsrc_Restart);
					AlertButtonEvent1 = kEvent_StartValidateService;
					AlertButtonEvent3 = kEvent_Restart;
				}
				break;
			}

			case 9:
			case 25: {
				if (sendEventToHandleBoot) {
					showAlert = false;
					// The network PIN entered here is submitted as kEvent_ValidateNetPIN and
					// passed to disableNetPersonalization.
					TextInputAlertWindow.displayPINPUKWindow(Strings.get(kRsrc_EnterNetPINLabel),
							Strings.get(kRsrc_EnterNetPIN), sErrorAlertIcon, true, Strings.get(kRsrc_NetPINLabel),
							kPINCodeFieldWidth, sMe, Strings.get(kRsrc_Enable), kEvent_ValidateNetPIN, 0, null,
							2, new Event(sMe, kEvent_StartValidateService));
					break;
				}
				if (alertTitle == null)
					alertTitle = StringFormat.fromRsrc(kRsrc_NonXXXSIMLabel, Strings.get(kRsrc_PartnerName));
				alertMessage = StringFormat.fromRsrc(kRsrc_NonCarrierSIMMessage, Strings.get(kRsrc_PartnerName), Strings.get(kRsrc_SIMErrorCode2));
				break;
			}

			// Any other status, including 1, continues straight to service validation without an
			// alert.
			default: {
				if (sendEventToHandleBoot) {
					sendEvent(new Event(this, kEvent_StartValidateService));
				}
				showAlert = false;
				break;
			}
		}

		// A listener is attached only in the boot flow, so the alert's button events reach
		// receiveEvent only then.
		if (showAlert) {
			if (sendEventToHandleBoot) {
				listener = sMe;
			}
			sSysAlert = new StandardAlertWindow(alertTitle, alertMessage);
			sSysAlert.setListener(listener);
			sSysAlert.setSystemDialog(true);
			if (alertButtonText1 != null)
				sSysAlert.addBottomFrameButton(alertButtonText1, AlertButtonEvent1, 0, null, 0);
			if (alertButtonText2 != null)
				sSysAlert.addBottomFrameButton(alertButtonText2, AlertButtonEvent2, 0, null, 0);
			if (alertButtonText3 != null)
				sSysAlert.addBottomFrameButton(alertButtonText3, AlertButtonEvent3, 0, null, 0);
			sSysAlert.show();

		}
		// The timer is released only when polling has ended, and only in the boot flow.
		if (sendEventToHandleBoot && clearRetryTimer && mSIMRetryTimer != null) {
			mSIMRetryTimer.stop();
			mSIMRetryTimer = null;
		}
	}

	public static void hideAlert() {
		if ( sSysAlert != null ) {
			NotificationManager.removeSystemAlert(sSysAlert);
		}
	}

	boolean isValidPINCode(String pin)
	{
		// Only a lower bound of 4 characters is checked here. The dialog field width is
		// kPINCodeFieldWidth.
		return ( pin != null && pin.length() >= 4 );
	}

	void validateSIMPIN(String pin, boolean startBoot)
	{
		if (!isValidPINCode(pin)) {
			// A short PIN re-opens the same dialog with an explanation and the same submit event,
			// so the user can retry.
			String subtitle = StringFormat.fromRsrc(kRsrc_PINCodeTooShortMessage, String.valueOf(4));
			TextInputAlertWindow.displayPINPUKWindow(Strings.get(kRsrc_Sorry),
					subtitle, sErrorAlertIcon, true, null, kPINCodeFieldWidth,
					sMe, Strings.get(kRsrc_OK), kEvent_ValidatePIN, 0, null,
					2, new Event(sMe, kEvent_StartValidateService));
		} else {
			// The progress flash is shown only for a PIN the user typed, not for a cached PIN
			// tried at boot.
			if (!startBoot) {
				mSIMUnlockProgressWindow = FlashAlert.DisplayAlert(
						Strings.get(kRsrc_AttemptingSIMUnlockLabel),
						Strings.get(kRsrc_AttemptingSIMUnlockMessage),
						sLockedIcon,
						true,
						-1,
						null
				);
			}
			
			// let's keep this around in case the user has opted into PIN cacheing
			mCachedPIN = pin;

			// The startBoot flag travels in the event data as 1 or 0, and receiveEvent turns it
			// back with e.data != 0.
			GSMSecurity.unlock(pin, new Event(sMe, kEvent_PINUnlockDone, 0, startBoot ? 1 : 0));
		}
	}

	void simUnlockPINDone(PhoneException e, boolean startBoot)
	{
		// On failure the cached PIN is dropped so it is not retried. If the status is still 2 the
		// PIN is asked for again. Any other status, such as 3, goes back through validateSIM,
		// which shows the matching prompt.
		if (e != null)	{
			mCachedPIN = null;
			if (mSIMUnlockProgressWindow != null) {
				mSIMUnlockProgressWindow.hide();
				mSIMUnlockProgressWindow = null;
			}
			if ( 2 == GSMSecurity.getSIMStatus()) {
				// PIN still required, prompt again
				TextInputAlertWindow.displayPINPUKWindow(Strings.get(kRsrc_IncorrectPINCodeLabel),
						Strings.get(kRsrc_IncorrectPINCodeMessage), sErrorAlertIcon, true, null, kPINCodeFieldWidth,
						sMe, Strings.get(kRsrc_OK), kEvent_ValidatePIN, 0, null,
						2, new Event(sMe, kEvent_StartValidateService));
			} else {

				// re-validate the SIM
				sendEvent(new Event(sMe, kEvent_ValidateSIM));
				
			}
		} else {
			NoServiceErrorHandler.removeSIMErrorMarqueeAlert();

			if (mSIMUnlockProgressWindow != null) {
				mSIMUnlockProgressWindow.hide();
				mSIMUnlockProgressWindow = null;
			}
			// After a successful unlock, validation continues with the service step, which now
			// passes the isSIMUnlocked check.
			sMe.sendEvent(new Event(sMe, kEvent_StartValidateService));
		}
	}

	void simUnlockPUK_Start(String puk, String pin, String pinVerify)
	{
		// The two new-PIN entries are compared before the length is checked. Both failure cases
		// re-open the new-PIN dialog with the same submit event, and mPUKcode stays stored.
		if (!pin.equals(pinVerify)) {
			TextInputAlertWindow.displayNewPasswordWindow(Strings.get(kRsrc_EnterNewPINLabel),
					Strings.get(kRsrc_MismatchedNewPINMessage), sErrorAlertIcon, true,
					kPINCodeFieldWidth, Strings.get(kRsrc_NewPINLabel),
					Strings.get(kRsrc_Confirm), sMe, Strings.get(kRsrc_Submit),
					kEvent_UnlockPUK_Validate, 0, null, 2, null);
		} else if (pin.length() < 4) {
			String subtitle = StringFormat.fromRsrc(kRsrc_PINCodeTooShortMessage, String.valueOf(4));
			TextInputAlertWindow.displayNewPasswordWindow(Strings.get(kRsrc_Sorry),
					subtitle, sErrorAlertIcon, true, kPINCodeFieldWidth,
					Strings.get(kRsrc_NewPINLabel), Strings.get(kRsrc_Confirm), sMe, Strings.get(kRsrc_Submit),
					kEvent_UnlockPUK_Validate, 0, null, 2, null);
		} else {
			mSIMUnlockProgressWindow = FlashAlert.DisplayAlert(
					Strings.get(kRsrc_AttemptingSIMUnlockLabel),
					Strings.get(kRsrc_AttemptingSIMUnlockMessage),
					sLockedIcon,
					true,
					-1,
					null
			);
			// The result returns as kEvent_PUKUnlockDone, with a PhoneException argument on
			// failure.
			GSMSecurity.unlockPUK(puk, pin, new Event(sMe, kEvent_PUKUnlockDone));
		}
	}

	void simUnlockPUKDone(PhoneException e)
	{
		if (e != null) {
			if (mSIMUnlockProgressWindow != null) {
				mSIMUnlockProgressWindow.hide();
				mSIMUnlockProgressWindow = null;
			}
			// Error code 2 ends with alert -1181 and no further prompt. Any other error asks for
			// the PUK again.
			if ( e.mCode == 2 ) {
				StandardAlertWindow alert = ResourceDatabase.getSysAlert(-1181, this);
				alert.setMessageFormatText(Strings.get(kRsrc_PartnerName), Strings.get(kRsrc_SIMErrorCode7));
				alert.show();
			} else {
				// PUK rejected, ask for it again
				TextInputAlertWindow.displayPINPUKWindow(Strings.get(kRsrc_PUKIncorrectLabel),
						Strings.get(kRsrc_PUKIncorrectMessage), sErrorAlertIcon, true, Strings.get(kRsrc_PUKLabel),
						kPINCodeFieldWidth, sMe, Strings.get(kRsrc_Next), kEvent_UnlockPUK_GetNewPIN, 0, null,
						2, new Event(sMe, kEvent_StartValidateService));
			}
		} else {
			NoServiceErrorHandler.removeSIMErrorMarqueeAlert();
			if (mSIMUnlockProgressWindow != null) {
				mSIMUnlockProgressWindow.hide();
				mSIMUnlockProgressWindow = null;
			}
			// On success, alert -1182 is shown and NetworkStatus is sent its event 200; no
			// service-validation event is posted here.
			ResourceDatabase.getSysAlert(-1182, this).show();
			NetworkStatus networkSingleton = NetworkStatus.instance();
			networkSingleton.sendEvent(new Event(networkSingleton, 200));
		}
	}

	void validateNetPIN(String netPIN)
	{
		mSIMUnlockProgressWindow = FlashAlert.DisplayAlert(
				Strings.get(kRsrc_AttemptingSIMUnlockLabel),
				Strings.get(kRsrc_AttemptingSIMUnlockMessage),
				sLockedIcon,
				true,
				-1,
				null
		);
		// The result returns as kEvent_NetPINDone. Success reboots the device, and failure
		// re-prompts.
		GSMSecurity.disableNetPersonalization(netPIN, new Event(sMe, kEvent_NetPINDone));
	}

	void netPINDone(PhoneException e)
	{
		if (e != null) {
			if (mSIMUnlockProgressWindow != null) {
				mSIMUnlockProgressWindow.hide();
				mSIMUnlockProgressWindow = null;
			}
			TextInputAlertWindow.displayPINPUKWindow(Strings.get(kRsrc_NetPINIncorrectLabel),
					Strings.get(kRsrc_NetPINIncorrect),
					sErrorAlertIcon,
					true, Strings.get(kRsrc_NetPINLabel), kPINCodeFieldWidth,
					sMe, Strings.get(kRsrc_Enable), kEvent_ValidateNetPIN, 0, null,
					2, new Event(sMe, kEvent_StartValidateService));
		} else {
			Hardware.reboot();
		}
	}

	/**
	 * The ID is cached in sSIMID and read again only while empty. With the SIM unlocked, an empty
	 * read is retried up to 20 times 250 ms apart (about 5 s). On failure or PhoneException the
	 * method returns "", so a later call tries again.
	 */
	public static String getSIMID()
	{
		if (StringUtils.isEmpty(sSIMID)) {
			try {
				sSIMID = Hardware.getPhoneInterface().getSIMID();
				boolean isEmpty = StringUtils.isEmpty(sSIMID);
				// A locked or absent SIM returns "" at once, without waiting.
				if (isEmpty && GSMSecurity.getSIMStatus() != 1) {
					return "";
				}
				int nRetries = 0;
				while (isEmpty && nRetries++ < 20) {
					try {
						Thread.sleep(250);
					} catch (InterruptedException e) {
						// Waken early, oh well.
					}
					sSIMID = Hardware.getPhoneInterface().getSIMID();
					isEmpty = StringUtils.isEmpty(sSIMID);
				}
				
				if (isEmpty) {
					sSIMID = "";
				}
			} catch (PhoneException pe) {
				sSIMID = "";
			}
		}
		return sSIMID;
	}

	/**
	 * Compares the current SIM ID with the one cached at the last successful login. The catch
	 * covers a null current ID, in which case the SIM is treated as unchanged.
	 */
	boolean simChanged() {

		String currentSIM	= getSIMID();
		String cachedSIM	= Settings.getCachedSIMID();

		// guard against a missing SIM ID
		try {
			mSIMChanged = !currentSIM.equals(cachedSIM);
		}
		catch (Exception e) {
			if (currentSIM == null) { DEBUG.p("!!! ERROR: GetSIMID() returned NULL !!!"); }
			mSIMChanged = false;
		}
		return mSIMChanged;
	}

	boolean isNewDevice() {
		if (Settings.isNewDevice()) {
			return true;
		} else {
			return false;
		}
	}

	void startValidateService()
	{
		// Login inputs from an earlier attempt are cleared, so doValidateService falls back to
		// stored values unless new ones are typed.
		mPromptUsername = null;
		mFixedUsername = null;
		mPassword = null;

		// we have to keep track of whether identity check is required, so that we can hold
		// off until the SIM is unlocked
		if (!isSIMUnlocked()) {
			mNeedIdentityCheck = true;
			return;
		}

		// A new device shows the activation screen but still continues. networkEvent hides the
		// screen when the identity result arrives.
		if (isNewDevice()) {
            mMissingPassword = true;
            if (mActivationScreen == null) {
            	mActivationScreen = new ActivationScreen();
            }
            if (!mActivationScreen.isVisible()) {
            	mActivationScreen.show();
            }
        }
		
		mSIMChanged = simChanged();

		// A changed SIM clears browser connection data and forces an identity check instead of a
		// direct login.
		if (mSIMChanged) {
			Settings.clearBrowserConnectionInfo();
			mMissingPassword = true;
		}

		doValidateService(mSIMChanged);
	}

	void doValidateService(boolean doIdentityCheck)
	{
		doValidateService(doIdentityCheck, false);
	}
	
	void doValidateService(boolean doIdentityCheck, boolean auto_registrar) 
	{
		// Any earlier connection error of type 14, the number also returned for a missing
		// password, is cleared before a new attempt.
		Service.clearConnectionErrorOfType(14);

		if (doIdentityCheck) {
			// No callback event is given, so the outcome is handled when an IdentityCheckResult
			// reaches networkEvent.
			Service.checkIdentity(null);
			mIsAuthenticating = true;
			mMissingPassword = false;
		} else {
			// A typed name wins over the one from the identity check. Both may be null, for
			// example on a quick login after registration.
			String username = (mPromptUsername != null ? mPromptUsername : mFixedUsername);
			
			String password = (mPassword == null ? Settings.getPassword() : mPassword);

			// With no usable password, an identity check is run instead, and its errors return as
			// kEvent_IdentityCheckError.
			if ( StringUtils.isEmpty(password) ) {
				mMissingPassword = true;
				Service.checkIdentity(new ServiceCallbackEvent(sMe, kEvent_IdentityCheckError));
				mIsAuthenticating = true;
				return;
			}

			// Mode 1 marks the login as an upgrade, so the success alert uses the upgrade title.
			if (mAuthMode == 1) {
				mAuthModeExt = 4;
			}
			int auth_mode;
			// Only modes 1 to 4 pass through. Anything else, including -1, is sent to the service
			// as mode 0.
			switch (mAuthMode) {
				case 1:
					auth_mode = 1;
					break;
				case 2:
					auth_mode = 2;
					break;
				case 3:
					auth_mode = 3;
					break;
				case 4:
					auth_mode = 4;
					break;
				default:
					auth_mode = 0;
					break;
			}

			ServiceCallbackEvent finishEvent = null; 

			// Only the user-name-and-password dialog passes true. Its errors then arrive as
			// kEvent_LoginError, which acts only in mode 1.
			if (auto_registrar) {
				finishEvent = new ServiceCallbackEvent(sMe, kEvent_LoginError);
			}
			
			Service.login((short) auth_mode, username, password, finishEvent);

			mIsAuthenticating = true;
			mMissingPassword = false;
		}
	}

	void launchRegistration()
	{
		// Launch the registration bundle
		boolean launched = false;
		Bundle registrationBundle = Registrar.getRegistrationBundle();
		// A start value of 4 skips the three-attempt loop entirely while the key guard is up.
		int firstAttempt = 1;
		// no attempts while the key guard is up
		if (SysApp.inKeyGuardMode()) {
			firstAttempt = 4;
		}
		for (int nAttempt = firstAttempt; nAttempt <= 3; ++nAttempt) {
			try {
				// Each attempt launches and resumes the bundle, waits 300 ms, then checks that the
				// front window belongs to it. Exceptions are swallowed, so the next attempt runs.
				Application.launchApp(registrationBundle);
				registrationBundle.resume();
				// Make sure that the registration bundle got launched
				try {
					Thread.sleep(300);
				} catch (InterruptedException ie) {
				}
				if ((Screen.getActiveAppWindow().getApplication()).getBundle() == registrationBundle) {
					launched = true;
					break;
				}
			} catch (Exception e) {
			}
		}
		// If every attempt fails while the key guard is up, the launch is handed to SysApp to run
		// when the guard exits.
		if (!launched) {
			if (SysApp.inKeyGuardMode()) {
				SysApp.launchRegistrationOnExitKeyGuard();
			}
		}
		mPendingCloseRegistrationApp = false;
	}
	
	/**
	 * Runs on kEvent_EndValidateService after a successful login. Only values typed in the dialogs
	 * are persisted. Caching the SIM ID makes simChanged return false on the next boot with the
	 * same SIM.
	 */
	private final void validateServiceFinished()
	{
		if (mPromptUsername != null) {
			Settings.setUserName(mPromptUsername);
			mPromptUsername = null;
		}
		if (mFixedUsername != null) {
			mFixedUsername = null;
		}
		if (mPassword != null) {
			Settings.setPassword(mPassword);
			mPassword = null;
		}
		Settings.setCachedSIMID(Authentication.getSIMID());
		Settings.setNewDevice(false);
	}

	// offers optional registration; the login button prompts for the given user name
	private final void showOptionalRegistrationScreen(String username)
	{
		// The button with kID_ShowLoginButton is rebound to a ShowLogin event carrying the user
		// name.
		StandardAlertWindow alert = ResourceDatabase.getSysAlert(-1183, this);
		alert.setMessageFormatText(Strings.get(kRsrc_BrandName), Strings.get(kRsrc_BrandName));
		// The event has no target and carries the user name as its argument. kEvent_ShowLogin opens the
		// login screen for that name.
		alert.setEventForControlWithID(kID_ShowLoginButton, new Event(kEvent_ShowLogin, 0, 0, username));
		alert.show();
	}

	void showLoginScreen(String userName, boolean showError) 
	{
		// A known user name yields a password-only prompt answered by kEvent_LoginGetPassword.
		// Otherwise both fields are asked for and answered by kEvent_LoginGetUserNameAndPassword.
		boolean service_known = !StringUtils.isEmpty(userName);
		// saftey check: don't go modal twice
		if (mLoginWindow != null && mLoginWindow.isVisible()) {
			return;
		}

		// Marked before the dialog appears, so getAuthenticationError reports 14 while the prompt
		// is open or dismissed.
		mMissingPassword = true;


		String msg;
		int callback;
		if (service_known) {
			msg = (showError ? Strings.get(kRsrc_InvalidPasswordMessage) : StringFormat.fromRsrc(kRsrc_FixedUserLoginMessage, userName ));
			callback = kEvent_LoginGetPassword;
		}
		else {
			msg = showError ? Strings.get(kRsrc_InvalidUsernamePasswordMsg) : Strings.get(kRsrc_LoginMessage);
			callback = kEvent_LoginGetUserNameAndPassword;
		}
		

		mLoginWindow = new TextInputAlertWindow(3, msg);

		mLoginWindow.setTitle(Strings.get(kRsrc_LoginLabel));
		mLoginWindow.setBitmap(Bitmaps.get(ID_ICON_KEYBOARD_MEDIUM));
		if (service_known) {
			mLoginWindow.addTextField(Strings.get(kRsrc_UsernameLabel), userName, kUsernameMaxLen, false, true);
		}
		else {
			mLoginWindow.addTextField(Strings.get(kRsrc_UsernameLabel), "", kUsernameMaxLen, false, false);
		}
		mLoginWindow.addTextField(Strings.get(kRsrc_PasswordLabel), "", kPasswordMaxLen, true);
		mLoginWindow.addButton(Strings.get(kRsrc_LoginButtonLabel), callback, 0, null);
		mLoginWindow.setListener(sMe);
		// Cancelling the dialog posts kEvent_DeferLogin, which stops authenticating and, in mode
		// 2, offers registration.
		mLoginWindow.setCancelButtonEvent(new Event(sMe, kEvent_DeferLogin));
		NotificationManager.systemAlertNotify(mLoginWindow);
	}

	void showLoginProgressWindow() 
	{
		// The window is created lazily and reused. Its cancel button posts kEvent_CancelLogin,
		// which also cancels the service login.
		if (mLoginProgressWindow == null)
			mLoginProgressWindow = new ProgressWindow(Strings.get(kRsrc_LoginButtonLabel), sUseKeyboardIcon, 1);
		mLoginProgressWindow.setProgressText(Strings.get(kRsrc_LoginProgress));
		mLoginProgressWindow.setCancelButtonEvent(new Event(sMe, kEvent_CancelLogin));
		mLoginProgressWindow.show();
	}

	void hideLoginProgressWindow()
	{
		// The field is cleared only when the window was visible, so a hidden window object is kept
		// and reused by showLoginProgressWindow.
		if ( mLoginProgressWindow != null && mLoginProgressWindow.isVisible() ) {
			mLoginProgressWindow.hide();
			mLoginProgressWindow = null;
		}
	}

	void hideLoginErrorAlert()
	{
		if ( mLoginErrorAlert != null ) {
			mLoginErrorAlert.hide();
			mLoginErrorAlert = null;
		}
	}

	public boolean receiveEvent(Event e)
	{
		switch (e.type)	{

			case kEvent_LaunchRegistration: {
				mAuthMode = 1;
				launchRegistration();
				return true;
			}

			case kEvent_ShowLogin: {
				showLoginScreen((String) e.argument, false);
				return true;
			}

			// Boot is marked finished before validation starts, so radio resets from here on
			// re-run SIM validation.
			case kEvent_StartValidateService: {
				synchronized (sLock) {
					mBootAuthFinished = true;
				}
				startValidateService();
				return true;
			}

			case kEvent_BootValidation: {
				validateBoot();
				return true;
			}

			// Marks the device as new before the wipe and reboot, so the next boot shows the
			// activation screen.
			case kAuth_UpgradeCleanupOldData: {
				Settings.setNewDevice(true);
				SysApp.clearUserDataAndReboot();
				return true;
			}

			// timer fired
			case -33: {
				// Context type 1 is the SIM poll: the counter is incremented before revalidating,
				// which bounds the retries. Type 2 hides the login progress window one second
				// after a success.
				if (e.argument instanceof TimerContext) {
					TimerContext context = (TimerContext) e.argument;
					switch (context.mType) {
						case 1: {
							boolean useCachedPIN = false;
							if (context.mData > 0) {
								useCachedPIN = true;
							}
							mSIMRetryCounter++;
							validateSIM(useCachedPIN);
							break;
						}
						case 2:
							hideLoginProgressWindow();
							break;
						default:
							break;
					}
				}
				return true;
			}

			case -3: {
				// Network results (identity check or login) are dispatched by their runtime type
				// in networkEvent.
				networkEvent(e.argument);
				return true;
			}

			case kEvent_StartBootValidation: {
				startValidateBoot();
				return true;
			}

			case kEvent_CheckPrivacyLock: {
				checkPrivacyLock();
				return true;
			}

			case kEvent_StartValidateSIM: {
				startValidateSIM(false);
				return true;
			}

			case kEvent_ValidateSIMRadioReset: {
				synchronized (sLock) {
					// Ignored until boot validation has reached the service step, so a radio reset
					// during boot does not start a second SIM flow.
					if (!mBootAuthFinished) {
						return true;
					}
				}
				// A radio reset gets a fresh polling budget and may re-unlock with the cached PIN.
				mSIMRetryCounter = 0;
				startValidateSIM(true);
				return true;
			}

			case kEvent_ValidateSIM: {
				validateSIM(false);
				return true;
			}

			case kEvent_ValidateNetPIN: {
				IPCMessage ipcMessage = ((IPCMessage)e.argument);
				String netPIN = ipcMessage.findString("textfield1");
				validateNetPIN(netPIN);
				return true;
			}
			case kEvent_ValidatePIN: {
				IPCMessage ipcMessage = (IPCMessage)e.argument;
				String simPIN = ipcMessage.findString("textfield1");
				validateSIMPIN(simPIN, false);
				return true;
			}
			case kEvent_UnlockPUK_GetNewPIN:  {
				// store up the PUK away and go modal for new PIN
				IPCMessage ipcMessage = ((IPCMessage)e.argument);
				// The PUK is held in a field because the PIN dialog that follows delivers only the
				// new PIN and its confirmation.
				mPUKcode = ipcMessage.findString("textfield1");

				TextInputAlertWindow.displayNewPasswordWindow(Strings.get(kRsrc_EnterNewPINLabel),
						Strings.get(kRsrc_EnterNewPINMessage), sUseKeyboardIcon,
						true, kPINCodeFieldWidth,Strings.get(kRsrc_NewPINLabel),
						Strings.get(kRsrc_Confirm), sMe, Strings.get(kRsrc_Submit),
						kEvent_UnlockPUK_Validate, 0, null, 2, null);

				return true;
			}
			case kEvent_UnlockPUK_Validate: {
				IPCMessage ipcMessage = ((IPCMessage)e.argument);
				// textfield1 is the new PIN and textfield2 its confirmation, compared in
				// simUnlockPUK_Start.
				String pin     = ipcMessage.findString("textfield1");
				String pinVerify = ipcMessage.findString("textfield2");
				simUnlockPUK_Start(mPUKcode, pin, pinVerify);
				return true;
			}

			case kEvent_PINUnlockDone: {
				PhoneException phException = (PhoneException) e.argument;
				simUnlockPINDone(phException, e.data != 0);
				return true;
			}
			case kEvent_NetPINDone: {
				PhoneException phException = (PhoneException) e.argument;
				netPINDone(phException);
				return true;
			}
			case kEvent_PUKUnlockDone: {
				PhoneException phException = (PhoneException) e.argument;
				simUnlockPUKDone(phException);
				return true;
			}

			// ---- ---- ---- ----
			// Network Authentication Events
			// ---- ---- ---- ----
			case kEvent_QuickLogin:
			// Try Again and quick login take the same path: a login with stored or previously
			// typed credentials.
			case kEvent_LoginTryAgain: {
				doValidateService(false);
				return true;
			}

			case kEvent_ShowLoginProgress: {
				if (mLoginProgressScreen != null && !mLoginProgressScreen.isVisible()) {
					mLoginProgressScreen.show();
				}
				return true;
			}

			case kEvent_LoginGetUserNameAndPassword: {
				IPCMessage pDlgMessage = (IPCMessage) e.argument;

				if (pDlgMessage != null) {
					// If either field is empty, both are discarded and the login dialog re-opens
					// with the error message.
					mPromptUsername = pDlgMessage.findString("textfield1");
					mPassword = pDlgMessage.findString("textfield2");
				} else {
					mPromptUsername = null;
					mPassword = null;
				}
				if (StringUtils.isEmpty(mPromptUsername) || StringUtils.isEmpty(mPassword)) {
					mPromptUsername = null;
					mPassword = null;
					showLoginScreen(Settings.getUserName(), true);
					return true;
				}
				// In mode 1 a full-screen progress view is used and the registration app is
				// flagged for closing after success. Other modes use the cancellable progress
				// window.
				if (mAuthMode == 1) {
					if (mLoginProgressScreen == null) {
						mLoginProgressScreen = new LoginProgressScreen();
					}
					mLoginProgressScreen.show();
					mPendingCloseRegistrationApp = true;
				} else {
					showLoginProgressWindow();
				}
				// auto_registrar is true here, so login failures come back as kEvent_LoginError.
				doValidateService(false, true);
				return true;
			}

			case kEvent_LoginGetPassword: {
				IPCMessage pDlgMessage = (IPCMessage) e.argument;

				if (pDlgMessage != null) {
					mPassword = pDlgMessage.findString("textfield2");
					// A null or absent field becomes "", so the length check below re-prompts
					// instead of failing.
					if (mPassword == null) {
						mPassword = "";
					}
				} else {
					mPassword = "";
				}
				if (mPassword.length() == 0) {
					showLoginScreen(Settings.getUserName(), true);
					return true;
				}
				if (mAuthMode == 1) {
					if (mLoginProgressScreen == null) {
						mLoginProgressScreen = new LoginProgressScreen();
					}
					mLoginProgressScreen.show();
					mPendingCloseRegistrationApp = true;
				} else {
					showLoginProgressWindow();
				}
				// Unlike the user-name path, no finish event is requested, so errors arrive only
				// through networkEvent.
				doValidateService(false);
				return true;
			}

			case kEvent_EndValidateService: {
				validateServiceFinished();
				return true;
			}

			case kEvent_DeferLogin: {
				mIsAuthenticating = false;
				mMissingPassword  = true;

				// Only mode 2 follows a deferred login with the optional registration offer.
				if (mAuthMode == 2) {
	            	showOptionalRegistrationScreen(Settings.getUserName());
	            }
				return true;
			}

			case kEvent_CancelLogin: {
				mIsAuthenticating = false;
                mMissingPassword = true;
				hideLoginProgressWindow();
				Service.cancelLogin();
				return true;
			}

			case kEvent_IdentityCheckError: {
				mIsAuthenticating = false;
				
				// Only a positive error re-arms the identity check for a later
				// serviceIdentityCheck. At most one error alert is shown at a time.
				if (e instanceof ServiceCallbackEvent) {
					int error = ((ServiceCallbackEvent) e).getError();
					if (error > 0) {
						synchronized (sIdentityCheckLock) {
							mNeedIdentityCheck = true;
						}
						if (mLoginErrorAlert == null) {
							mLoginErrorAlert = NoServiceErrorHandler.AlertHandleError(error, null, true);
						}
					}
				}
				return true;
			}
			case kEvent_LoginError: {
				// Login errors are acted on only in mode 1: the login is cancelled, the progress
				// screen hidden and the error shown once.
				if (mAuthMode == 1) {
					Service.cancelLogin();
					if ( mLoginProgressScreen != null && mLoginProgressScreen.isVisible() ) {
						mLoginProgressScreen.hide();
					}
					mIsAuthenticating = false;
					if (e instanceof ServiceCallbackEvent) {
						if (mLoginErrorAlert == null) {
							mLoginErrorAlert = NoServiceErrorHandler.AlertHandleError(((ServiceCallbackEvent) e).getError(), null, true);
						}
					}
				}
				return true;
			}
			
			// a reboot.
			case kEvent_Restart: {
				Hardware.reboot();
				return true;
			}

			default:
				return super.receiveEvent(e);
		}
	}

	/**
	 * Handles the two result types routed from the network handlers. Identity results choose the
	 * login flow through their action code; login results settle the authentication state through
	 * their result code.
	 */
	public void networkEvent(Object data)
	{
		if (data instanceof IdentityCheckResult) {
			IdentityCheckResult result = (IdentityCheckResult) data;

			// The action becomes the new auth mode, and the upgrade marker is reset, before any
			// branch reads them.
			mAuthMode = result.GetAction();
			mAuthModeExt = -1;

			if ( mActivationScreen != null && mActivationScreen.isVisible() ) {
	        	mActivationScreen .hide();
	        	mActivationScreen  = null;
	        }

			// The server's current user is saved at once, or "" when none is given, so later
			// prompts start from it.
			mFixedUsername = result.GetCurrentUser();
			if (mFixedUsername != null) {
				Settings.setUserName(mFixedUsername);
			} else {
				Settings.setUserName("");
			}

			if (mLoginWindow != null && mLoginWindow.isVisible()) {
				mLoginWindow.hide();
			}

			// An earlier error alert is dismissed unless this result is itself the failure action
			// -1.
			if (mAuthMode != -1) {
				hideLoginErrorAlert();
			}

			switch (mAuthMode) {
				// Failure: the identity check is re-armed for a later serviceIdentityCheck and
				// error 12 is shown once.
				case -1: {
					mIsAuthenticating = false;
					synchronized (sIdentityCheckLock) {
						mNeedIdentityCheck = true;
					}
					if (mLoginErrorAlert == null) {
						mLoginErrorAlert = NoServiceErrorHandler.AlertHandleError(12, null, true);
					}
					break;
				}

				case 0: {
				    // With a stored password, mode 0 logs in directly. Without one, it asks for
				    // the password, showing the error text.
				    String password = Settings.getPassword();

					if (StringUtils.isEmpty(password)) {
						showLoginScreen(mFixedUsername, true);
					} else {
						sMe.sendEvent(new Event(sMe, kEvent_QuickLogin));
					}
					break;
				}

				case 1: {
					launchRegistration();
					break;
				}

				case 2: {
					// Modes 2 and 3 drop the stored password, so the user must enter one before
					// logging in again.
					Settings.setPassword("");
					showOptionalRegistrationScreen(mFixedUsername);
					break;
				}
				case 3: {
					Settings.setPassword("");
					showLoginScreen(mFixedUsername, false);
					break;
				}
				case 4: {
					// if activation step passed, go ahead
					if (!isNewDevice()) {
						mMissingPassword = true;

						NotificationManager.systemAlertNotify(SysApp.sSysApp.getAlert(-10065, this));
					} else {
						showLoginScreen(mFixedUsername, false);
					}
					break;
				}

				default:
					break;
			}

			return;
		} 
		
		else if (data instanceof ServiceLoginResult) {
			ServiceLoginResult result = (ServiceLoginResult) data;
			short callType = result.GetResult();

			if (mLoginProgressScreen != null && mLoginProgressScreen.isVisible()) {
				mLoginProgressScreen.hide();
			}

			if (mLoginWindow != null && mLoginWindow.isVisible()) {
				mLoginWindow.hide();
			}

			// Result -3 keeps any error alert already on screen instead of dismissing it.
			if (callType != -3) {
				hideLoginErrorAlert();
			}

			switch (callType) {
				// Codes -8 through -5 all deactivate the account: the state is reset and the
				// server's explanation shown. getAuthenticationError then reports 15.
				case -8:
				case -7:
				case -6:
				case -5: {
                    hideLoginProgressWindow();
                    
					mAuthenticated = false;
					mAuthMode = 0;
					mAuthModeExt = -1;

					Settings.clearBrowserConnectionInfo();
					Settings.setAccountDeactivated(true);

					String explanation = result.GetExplanation();
            		StandardAlertWindow window = new StandardAlertWindow(Strings.get(kRsrc_Sorry), explanation);
            		window.setSystemDialog(true);
            		window.show();
					break;
				}

				case -4: {
                    // In mode 1 the credentials are cleared and an empty login prompt shown. In
                    // other modes a new identity check decides the next step.
                    if (mAuthMode == 1) {
                        Settings.setPassword("");
                        mMissingPassword = true;
                        mAuthenticated = false;

                        showLoginScreen("", true);
                    } else {
                        doValidateService(true);
                    }
					break;
				}

				case -3: {
					mAuthMode = 0;
					mAuthModeExt = -1;

					hideLoginProgressWindow();
					if (mLoginErrorAlert == null) {
						mLoginErrorAlert = NoServiceErrorHandler.AlertHandleError(12, null, true);
					}
					break;
				}

				// -2 discards the stored password and re-prompts for the stored user name with the
				// error text.
				case -2: {
					hideLoginProgressWindow();
					
					Settings.setPassword("");
					mMissingPassword = true;
					Settings.clearBrowserConnectionInfo();
					mAuthenticated = false;

					showLoginScreen(Settings.getUserName(), true);
					break;
				}

				case -1: {
					Settings.setPassword("");
					mMissingPassword = true;
					Settings.clearBrowserConnectionInfo();
					mAuthenticated = false;

					// -1 shows alert -1184, replacing its message with the server's explanation
					// when one is given.
					StandardAlertWindow alert = ResourceDatabase.getSysAlert(-1184, this);
					String explanation = result.GetExplanation();

					if (!StringUtils.isEmpty(explanation)) {
						alert.setMessage(explanation);
					}
					alert.show();
					break;
				}

				case 0: {
					byte[] locationKey = result.GetNewLocationKey();
					// The location key is stored only when the result carries one, so an earlier
					// key survives a login without one.
					if (locationKey != null) {
                        Settings.setByteValue("location_key", locationKey);
                    }                    
					mAuthenticated = true;
					mMissingPassword = false;
					// A successful login undoes an earlier deactivation and clears its connection
					// error type 15.
					if (Settings.getAccountDeactivated()) {
						Settings.setAccountDeactivated(false);
						Service.clearConnectionErrorOfType(15);
					}

					NoServiceErrorHandler.removeLoginErrorMarqueeAlert();					
                    // leave the registration app, if we are inside it
                    if (mPendingCloseRegistrationApp) {
                        Application activeApp = Screen.getActiveAppWindow().getApplication();
                        if (activeApp.getBundle() == Registrar.getRegistrationBundle())
                        {
                            activeApp.returnToLauncher();
                        }                        
                    }

                    if (!Settings.getBooleanValue("allow_privacy_lock", false)) {
                    	Settings.setBooleanValue("allow_privacy_lock", true);
                    }

                    // Modes other than 1 and 4 show success in the progress window and close it
                    // after 1 s through timer context 2. Modes 1 and 4 close the window and show
                    // alert -1185 instead.
                    if ((mAuthMode != 4) && 
                    	(mAuthMode != 1)) {
                    	if ( mLoginProgressWindow != null && mLoginProgressWindow.isVisible() ) {
                    		mLoginProgressWindow.stop();
    						mLoginProgressWindow.setProgressText(Strings.get(kRsrc_LoginProgressSuccess));
    						Timer timer = new Timer(1000, false, this, new TimerContext(2));
    						timer.start();
    					}
                    } else {
                    	hideLoginProgressWindow();
                    	StandardAlertWindow alert = ResourceDatabase.getSysAlert(-1185, this);
                    	alert.setMessageFormatText(Strings.get(kRsrc_DeviceName));

                    	String title;

                    	// The upgrade title is used for mode 4, or when doValidateService marked a
                    	// mode-1 login as an upgrade.
                    	if (mAuthMode == 4 ||
                    		mAuthModeExt == 4) {
                    		title = Strings.get(kRsrc_UpgradeSuccessLabel);
                    	} else {
                    		title = Strings.get(kRsrc_NewUserLoggedInSuccessLabel);
                    	}

                    	alert.setTitle(title);
                    	alert.show();
                    }
					/* Report back to application */
					Application app = Application.getCurrentApp();
					// The event is built with sMe as its target and kEvent_EndValidateService as
					// its type, which receiveEvent answers with validateServiceFinished.
					app.sendEvent(new Event(sMe, kEvent_EndValidateService));
					
					break;
				}

				default:
					break;
			}

			// Cleared for every login result, including codes no case handles.
			mIsAuthenticating = false;
		}
	}

	static void debugInfo(String message) 
	{
		// DEBUG_AUTH is a constant false, so these messages are printed only if that constant is
		// changed.
		if (Authentication.DEBUG_AUTH) {
			DEBUG.p("\n == Authentication Debug ==\n" + message);
		}
	}

	Authentication()
	{
		Application app = Application.getCurrentApp();

		mCachedPIN = null;
		
		// First run defaults caching to on. A stored 0 from setAllowCachePIN is kept.
		if (Settings.getIntValue(kAllowCachePINKey, -1) == -1) {
			// allow cacheing by default
			setAllowCachePIN(1);
		}
		
		// Icons are loaded once and shared by all dialogs built in this class.
		if (sErrorAlertIcon == null) {
			sErrorAlertIcon = Bitmaps.get(ID_ICON_ERROR_ALERT);
			sUseKeyboardIcon = Bitmaps.get(ID_ICON_USE_KEYBOARD);
			sLockedIcon = Bitmaps.get(ID_ICON_LOCKED);
			sUnlockedIcon = Bitmaps.get(ID_ICON_UNLOCKED);
		}

		// Registers this listener, under the current application, as the handler for network
		// object types 46 and 44.
		NetworkObject.registerHandler(46, app, this);
		NetworkObject.registerHandler(44, app, this);
	}
}
