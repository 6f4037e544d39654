package danger.system;

import danger.app.Event;

/**
 * The GSMSecurity interface provides access to SIM card security functions. It 
 * allows you to check if a given SIM card is protected and to set the
 * PIN.
 *
 */
public class GSMSecurity {

	static final boolean DEBUG_SIM = false;

	/**
	 * PIN length bounds in digits. None of the methods below checks PIN length before passing the
	 * PIN on.
	 */
	public static final int kPINMinDigit = 4;
	public static final int kPINMaxDigit = 8;

	//------------------------------------------------------------------
	// Return values for getSIMStatus()
	//------------------------------------------------------------------
	public interface Status {
		/** 
		 * Unknown status. This is returned if the status can't be determined, 
		 * for example because it has not been completely initialized. 
		 * The application should consider this status to be invalid and should
		 * typically disable all security-related usage.
		 *
		 */
		static final int kUnknown				= 0;
		/**
		 * Unlocked, operations requiring the SIM's identity are enabled. This is the
		 * 	only value upon which positive identification operations should be allowed.
		 *
		 */
		static final int kUnlocked				= 1;
		/**
		 * Waiting on at least one SIM authentication PIN. This is typically the
		 *	startup state, following SIM card insertion.
		 *
		 */
		static final int kPIN_Required			= 2;
		/**
		 * Final attempt was made to use a SIM authentication PIN, but the PIN was 
		 * not correct and there were no repetitions remaining. 	Use PUK to unlock.
		 *
		 */
		static final int kPUK_Required			= 3;
		/**
		 * The phone has received a lock request from a service provider. It is 
		 * waiting for an unlock code.
		 *
		 */
		static final int kPH_SIM_PIN_Required	= 4;
		/**
		 * The phone has received a lock request from the phone's manufacturer. It is 
		 * waiting for an unlock code.
		 *
		 */
		static final int kPH_FSIM_PIN_Required	= 5;
		/**
		 * Final attempt was made to use a manufacturer phone lock, but the PIN was 
		 * not correct and there were no repetitions remaining. Use PUK to unlock.
		 *
		 */
		static final int kPH_FSIM_PUK_Required	= 6;
		/**
		 * Waiting on the SIM's PIN2.
		 *
		 */
		static final int kPIN2_Required			= 7;
		/**
		 * PIN2 is blocked. Use PUK2 to unlock.
		 *
		 */
		static final int kPUK2_Required			= 8;
		/**
		 * The phone has received a lock request from the phone's network. It is 
		 * waiting for an unlock code.
		 *
		 */
		static final int kPH_NET_PIN_Required	= 9;
		/**
		 * Final attempt was made to use a network phone network lock, but the PIN 
		 *	was not correct and there were no repetitions remaining. Use PUK to
		 *	unlock.
		 *
		 */
		static final int kPH_NET_PUK_Required	= 10;
		/**
		 *
		 * The phone has received a lock request from its network subset. It is 
		 * waiting for an unlock code.
		 *
		 */
		static final int kPH_NETSUB_PIN_Required= 11;
		/**
		 * Final attempt was made to use a network subset personalization phone lock, but
		 * the PIN was not correct and there were no repetitions remaining. Use PUK to
		 * unlock.
		 *
		 * 
		 */
		static final int kPH_NETSUB_PUK_Required= 12;
		/**
		 * The phone has received a service provider personalization lock request from a 
		 * service provider. It is waiting for an unlock code.
		 *
		 */
		static final int kPH_SP_PIN_Required	= 13;
		/**
		 * Final attempt was made to use a service provider personalization phone lock, but
		 * the PIN was not correct and there were no repetitions remaining. Use PUK to
		 * unlock.
		 *
		 */
		static final int kPH_SP_PUK_Required	= 14;
		/** 
		 * The phone has received a lock request for corporate personalization. It 
		 * is waiting for an unlock code.
		 *
		 */
		static final int kPH_CORP_PIN_Required	= 15;		
		/** 
		 * Final attempt was made to use a Corporate personalization phone lock, but the PIN
		 * was not correct and there were no repetitions remaining. Use PUK to unlock.
		 *
		 */
		static final int kPH_CORP_PUK_Required	= 16;

		/** 
		 * An incorrect PIN was used, and no external method exists for obtaining
		 * the lockout code. Once this condition is reached, the PIN cannot be
		 * unlocked.
		 *
		 */
		static final int kLockedOut				= 17;
		/**
		 * The SIM has not yet completed its initialization and cannot be checked.
		 * This status should be considered temporary, and SIM operations waiting
		 * to complete. The status should be checked periodically during this
		 * period.
		 *
		 */
		static final int kSIMNotReady			= 20;
		/**
		 * The SIM card inserted is invalid.  The user should remove or replace it.
		 *
		 */
		static final int kInvalidSIM = 21;
		/** 
		 * The SIM does not support GPRS.
		 *
		 */
		static final int kNoneGPRSEnabledSIM = 23;
		/**
		 * The SIM does not support hiptop service.
		 *
		 */
		static final int kNonehiptopEnabledSIM = 24;
		/**
		 * The SIM is network-personalized, and the user should be requested to enter
		 * an unlock code.
		 *
		 */
		static final int kNetworkPersonalization = 25;
		/**
		 * The SIM is not present.
		*/
		static final int kSIMMissing = 26;
	}

	/**
	 * Check to see what the current SIM card status is, and
	 *	whether or not it is locked.
	 *
	 * The application should respond appropriately to the following conditions:
	 - Status: Some value, PIN enabled: The SIM is present and undamaged, and is waiting for a security 
	 	code that is used for authentication to the SIM itself.
	 - Status: Some value, PIN disabled: The SIM is present and undamaged, and is waiting for a security 
	 	code that is used for authentication to a carrier's GSM network.
	 - Status: Unlocked, PIN enabled: The SIM is present and undamaged, and has been positively 
		identified for as long as it is present. Calls to Account, Network and Voicemail services should
		return valid data.
	 - Status: Unlocked, PIN disabled: The SIM is not present. At present, this state is not 
		differentiated from the unlocked state with a locked PIN. All calls to security-related
		APIs like Account, Network, and Voicemail will fail.
	 - Status: unkown, PIN disabled: The SIM's status is unable to be determined, either because it is
		not present, because it has not completely initialized, or because of some other error.
		
	 *
	 */
	public static int getSIMStatus()
	{
	    // Any Throwable from the phone interface, including a missing interface, becomes kUnknown,
	    // so callers never see an exception. Other values are returned exactly as the phone
	    // interface gives them.
	    try {
		int res = Hardware.getPhoneInterface().getSIMStatus();
		debugSIM("status = " + res);
		return res;
	    } catch(Throwable t) {
		// A failing phone interface is reported as unknown
		return Status.kUnknown;
	    }
	}
	
	/**
	 * Return true if the SIM card has a PIN lock enabled. This should be called
	 * before status is checked, to determine if pin lock check should ever happen.
	 *
	 * return true if PIN lock is enabled; false otherwise.
	 */
	public static boolean isPINEnabled()
	{
		// Unlike getSIMStatus, any exception from the phone interface propagates to the caller.
		return Hardware.getPhoneInterface().isPINEnabled();
	}

	/**
	*	Proceed with exercising a PIN given a valid PIN code.
	*/
	public static void unlock(String pin, Event whenDone)
	{
		// Only starts the unlock; the outcome is delivered through the whenDone event.
		debugSIM("Unlock: pin = " + pin);
	    Hardware.getPhoneInterface().unlock(pin,whenDone); 
	}
	
	/**
	*	Proceed with unlocking the SIM given a valid PUK code and an associated new PIN code.
	*/
	public static void unlockPUK(String puk, String newPin) throws PhoneException
	{
		// This overload blocks and reports failure as a PhoneException. The overload below reports
		// through an event instead.
		debugSIM("UnlockPUK: puk = " + puk + ", new pin = " + newPin);
		Hardware.getPhoneInterface().unlockPUK(puk, newPin);
	}
	
	public static void unlockPUK(String puk, String newPin, Event whenDone)
	{
		debugSIM("UnlockPUK: puk = " + puk + ", new pin = " + newPin);
		Hardware.getPhoneInterface().unlockPUK(puk, newPin, whenDone);
	}

	/**
	*	Change a valid PIN code to a new PIN code.
	*/
	public static void changePIN(String oldPin, String newPin) throws PhoneException
	{
		debugSIM("ChangePIN: old pin = " + oldPin + ", new pin = " + newPin);
		Hardware.getPhoneInterface().changePIN(oldPin, newPin);
	}

	/**
	*	Change a valid PIN2 code to a new PIN2 code.
	*/
	public static void changePIN2(String oldPin, String newPin) throws PhoneException
	{
		debugSIM("ChangePIN2: old pin = " + oldPin + ", new pin = " + newPin);
		Hardware.getPhoneInterface().changePIN2(oldPin, newPin);
	}
	
	/**
	*	Enable or disable the PIN lock. The PIN argument must be a valid PIN.
	*/
	public static void enableLock(boolean flag, String pin) throws PhoneException
	{
		// flag true enables the PIN lock and false disables it. In both cases the current PIN is
		// required.
		debugSIM("EnableLock: flag = " + (flag ? 1 : 0) + ", pin = " + pin);
		Hardware.getPhoneInterface().enableLock(flag, pin);
	}

	/* Disable Network Personalization
	*/
	public static void disableNetPersonalization(String key, Event done)
	{
		// The key is passed on unchanged and the result arrives through the done event.
		Hardware.getPhoneInterface().disableNetPersonalization(key, done);
	}

	/**
	 * Empty body. Callers pass strings containing PIN and PUK codes, so any output added here
	 * would carry those codes.
	 */
	static void debugSIM(String s)
	{
	}

	/** Debugging function which converts a SIM card Status constant to a string.
	 * Only useful for debugging.
	 *
	 */
	public static String simStatusToString(int status)
	{
		// Values 18, 19 and 22 have no Status constant and fall through to the default string.
		String statusString;
		switch(status)
		{
		case Status.kUnknown:
			statusString = "kUnknown";
			break;
		case Status.kUnlocked:
			statusString = "kUnlocked";
			break;
		case Status.kPIN_Required:
			statusString = "kPIN_Required";
			break;
		case Status.kPUK_Required:
			statusString = "kPUK_Required";
			break;
		case Status.kPH_SIM_PIN_Required:
			statusString = "kPH_SIM_PIN_Required";
			break;
		case Status.kPH_FSIM_PIN_Required:
			statusString = "kPH_FSIM_PIN_Required";
			break;
		case Status.kPH_FSIM_PUK_Required:
			statusString = "kPH_FSIM_PUK_Required";
			break;
		case Status.kPIN2_Required:
			statusString = "kPIN2_Required";
			break;
		case Status.kPUK2_Required:
			statusString = "kPUK2_Required";
			break;
		case Status.kPH_NET_PIN_Required:
			statusString = "kPH_NET_PIN_Required";
			break;
		case Status.kPH_NET_PUK_Required:
			statusString = "kPH_NET_PUK_Required";
			break;
		case Status.kPH_NETSUB_PIN_Required:
			statusString = "kPH_NETSUB_PIN_Required";
			break;
		case Status.kPH_NETSUB_PUK_Required:
			statusString = "kPH_NETSUB_PUK_Required";
			break;
		case Status.kPH_SP_PIN_Required:
			statusString = "kPH_SP_PIN_Required";
			break;
		case Status.kPH_SP_PUK_Required:
			statusString = "kPH_SP_PUK_Required";
			break;
		case Status.kPH_CORP_PIN_Required:
			statusString = "kPH_CORP_PIN_Required";
			break;
		case Status.kPH_CORP_PUK_Required:
			statusString = "kPH_CORP_PUK_Required";
			break;
		case Status.kLockedOut:
			statusString = "kLockedOut";
			break;
		case Status.kSIMNotReady:
			statusString = "kSIMNotReady";
			break;
		case Status.kInvalidSIM:
			statusString = "kInvalidSIM";
			break;
		case Status.kNoneGPRSEnabledSIM:
			statusString = "kNoneGPRSEnabledSIM";
			break;
		case Status.kNonehiptopEnabledSIM:
			statusString = "kNonehiptopEnabledSIM";
			break;
		case Status.kNetworkPersonalization:
			statusString = "kNetworkPersonalization";
			break;
		case Status.kSIMMissing:
			statusString = "kSIMMissing";
			break;
		
		default:
			statusString = "<unknown SIM status>";
			break;
		}
		return statusString;
	}

}
