/*
 * Defines the int codes shared by NoServiceErrorHandler and anything implementing this interface.
 * Codes 0 to 19 are contiguous, and kUnknownError sits apart at -999. kErrorNames gives each
 * contiguous code a short name at the index equal to its value.
 */
package danger.system;

public interface NoServiceErrorTypes
{
	public static final int kNoError = 0;
	public static final int kBrokenRadio = 1;
	public static final int kRadioOff = 2;
	public static final int kNotReadySIMCard = 3;
	public static final int kMissingSIMCard = 4;
	public static final int kInvalidSIMCard = 5;
	public static final int kNotDataEnabledSIMCard = 6;
	public static final int kLockedOutSIMCard = 7;
	public static final int kLockedSIMCard = 8;
	public static final int kRadioUnregistered = 9;
	public static final int kRadioDataUnavailable = 10;
	public static final int kNetworkError = 11;
	public static final int kServiceNotAvailable = 12;
	public static final int kServerError = 13;
	public static final int kNotLoggedIn = 14;
	public static final int kAccountDisabled = 15;
	public static final int kRoamingRadioOff = 16;
	public static final int kRoamingDataOff = 17;
	public static final int kVoiceCallActive_NoDataAllowed = 18;
	public static final int kInvalidAPN = 19;
	public static final int kUnknownError = -999;
	/**
	 * Position is the lookup key, so 20 names line up with codes 0 to 19, and a new code needs its
	 * name added at the matching index. kUnknownError has no entry, and getErrorString returns ""
	 * for it.
	 */
	public final static String[] kErrorNames =
	new String[] {
		"no error", //	kNoError = 0;
		"broken radio",	// kBrokenRadio = 1;
		"radio off", // kRadioOff = 2;
		"SIM not ready", //	kNotReadySIMCard = 3;
		"missing SIM", //	kMissingSIMCard = 4;
		"invalid SIM", //	kInvalidSIMCard = 5;
		"not data enabled SIM", // kNotDataEnabledSIMCard = 6;
		"locked out SIM", //	kLockedOutSIMCard = 7;
		"locked SIM", //	kLockedSIMCard = 8;
		"radio unregistered", // kRadioUnregistered = 9;
		"no gprs", // kRadioDataUnavailable = 10;
		"generic network error", // kNetworkError = 11;
		"service unavail", // kServiceNotAvailable = 12;
		"server error", //	kServerError = 13;
		"login deferred", // kNotLoggedIn = 14;
		"account disabled",	// kAccountDisabled = 15;
		"roaming radio off", // kRoamingRadioOff = 16;
		"roaming data off", // kRoamingDataOff = 17;
		"in voicecall", // kVoiceCallActive_NoDataAllowed = 18;
		 "Invalid APN" // kInvalidAPN = 19;
	};
}
