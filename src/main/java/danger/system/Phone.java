/*
 * Declares, as an abstract class with no state or code of its own, the operations a phone
 * implementation must supply. They cover radio and SIM status, PIN handling, call audio, operator
 * selection, network registration, the system AT channel and debugging. The class also holds
 * groups of int constants, distinguished by prefix. Several operations come in two forms: one that
 * takes an Event and returns void, and one that returns a value or throws PhoneException. The PIN
 * and lock operations are package-private, so only code in danger.system can call them.
 */
package danger.system;

import danger.app.ComponentVersion;
import danger.app.Event;
import danger.app.Listener;

/*
 * todo: make notations for methods here for which the phone thread must be in use
 * also notate communication with hardware drivers
 */

public abstract class Phone 
{
	/**
	 * The constant groups reuse small values: 0 is a speaker, a registration status, a radio
	 * status, a data status and a feature. An int alone therefore does not say which group it
	 * belongs to.
	 */
	public static final int kSpeakerInternal		= 0;
	public static final int kSpeakerHeadset			= 1;

	/**
	 * Registration statuses run from -1 to 8, and kRegStatusRadioOff is the only negative one.
	 */
	public static final int kRegStatusRadioOff		= -1;
	public static final int kRegStatusUnregistered		= 0;
	public static final int kRegStatusRegisteredHome	= 1;
	public static final int kRegStatusSearching		= 2;
	public static final int kRegStatusDenied		= 3;
	public static final int kRegStatusUnknown		= 4;
	public static final int kRegStatusRegisteredRoam	= 5;			
	public static final int kRegStatusLimitedService	= 6;			
	public static final int kRegStatusGSMCallActive		= 7;			
	public static final int kRegStatusNoCellAvailable	= 8;			

	/**
	 * Radio statuses are 0 to 2, a separate scale from the registration statuses above even though
	 * some names overlap.
	 */
	public static final int kRadioStatusOff		= 0;				
	public static final int kRadioStatusOn		= 1;				
	public static final int kRadioStatusNotPresent	= 2;				

	public static final int	kDataStatusEnabled		= 0;
	public static final int	kDataStatusOffForRoam		= 1;
	public static final int kDataStatusInvalidAPN		= 2;
	public static final int	kDataStatusDisabled		= 3;

	/**
	 * Seven contiguous values from 0 to 6 under mixed prefixes; doesRadioSupportFeature takes an
	 * int that these values fit.
	 */
	public static final int	kRadioFeatureDial0Broken	= 0;
	public static final int	kRadioFeatureSingleChannel	= 1;
	public static final int	kAlphanumericSupportFixed	= 2;			
	public static final int kManualAttachWorkaround		= 3;
	public static final int kQuotesNeededInVTSCommand	= 4;
	public static final int kExtendedCGREGCommand		= 5;
	public static final int kEnforaStyleSpeakerSelector	= 6;
	
	
	// SIM application toolkit
	public static final int SST_CHV1_DISABLE		= 0;						// Disable CHV1 - to stop SIM from asking for PIN
	/**
	 * The SST values are not dense. There is no 7, no 19 and nothing from 29 to 36 before SST_GPRS
	 * at 37, so code should not loop over them as a range.
	 */
	public static final int SST_ADN					= 1;
	public static final int SST_FDN					= 2;
	public static final int SST_SMS					= 3;
	public static final int SST_AoC					= 4;						// Advice of charge
	public static final int SST_CCP					= 5;						// Capability configs
	public static final int SST_PLMNSelector		= 6;						// Pref network operator
	public static final int SST_MSISDN				= 8;						// My phone number
	public static final int SST_Ext1				= 9;
	public static final int SST_Ext2				= 10;
	public static final int SST_SMSParam			= 11;
	public static final int SST_LND					= 12;						// Last number dialed
	public static final int SST_CellBroadcast_MI	= 13;						// Cell broadcast msg ID
	public static final int SST_GID_1				= 14;
	public static final int SST_GID_2				= 15;
	public static final int SST_SPN					= 16;						// Service provider name
	public static final int SST_SDN					= 17;						// Service dialing number
	public static final int SST_Ext3				= 18;
	public static final int SST_VGCS				= 20;						// Voice group call ID
	public static final int SST_VBS					= 21;						// Voice broadcast call ID
	public static final int SST_eMLPP				= 22;						// Enhanced multi-level pre-emption and priority
	public static final int SST_AA_For_eMLPP		= 23;
	public static final int SST_Download_SMS_CB		= 24;
	public static final int SST_Download_SMS_PP		= 25;
	public static final int SST_MenuSelection		= 26;
	public static final int SST_CallControl			= 27;						// Call control over SAT
	public static final int SST_ProactiveSIM		= 28;
	public static final int SST_GPRS				= 37;						// GPRS WAP Capabilities
	
	/**
	 * Registration takes an event name, a listener and an event id, while unregistering takes only
	 * the listener.
	 */
	public abstract void registerForUnsolicited( String event, Listener l, int eventId );
	public abstract void unregisterForUnsolicited( Listener l );
	public abstract void registerForSIMReady( Listener l, int event );
	public abstract void unregisterForSIMReady( Listener l );
	
	public abstract boolean isSIMReady();

	public abstract boolean isOffHookOrRinging();
	public abstract boolean isOffHook();
	
	// SIM phone book
	public abstract String[] getPhoneBookData();
	
	public abstract String getRadioVersion();
	public abstract boolean doesRadioSupportFeature(int feature);

	public abstract void setSpeakerVolume(int speaker, int volume);
	public abstract int getSpeakerVolume(int speaker);
	public abstract int getActiveSpeaker();

	public abstract void muteMicrophone();
	public abstract void unmuteMicrophone();
	public abstract boolean isMicrophoneMuted();

	public abstract String getOperatorAlpha();
	public abstract String getOperatorAlphaShort();
	public abstract 	String getOperatorNumeric();

	public abstract boolean isOperatorSelectAutomatic();
	/**
	 * Operator selection reports failure by throwing PhoneException, while selectForbiddenOperator
	 * takes an Event instead and declares no exception.
	 */
	public abstract void selectOperatorAutomatic() throws PhoneException;
	public abstract void selectOperatorManual(String numericOperator) throws PhoneException;
	public abstract void selectForbiddenOperator(String numericOperator, Event res);


	public abstract GSMOperatorRecord[] scanForOperators() throws PhoneException;

	/**
	 * These two identity getters may throw PhoneException; the other getters in this class declare
	 * no checked exception.
	 */
	public abstract String getIMEI() throws PhoneException;
	public abstract String getSIMID() throws PhoneException;

	public abstract String getPrimaryPhoneNumber();
	public abstract void setPrimaryPhoneNumber(String phoneNumber, Event response);
	public abstract String getPrimaryPhoneNumberAlphaTag();
	public abstract String getVoiceMailboxNumber();
	
	public abstract void setVoiceMailNumber(String voiceMailNumber, Event response);
	public abstract String getVoiceMailNumberAlphaTag();
	public abstract String getSPN();
	public abstract String getSPNShort();
	public abstract boolean getForwardUnconditionalFlag();
	public abstract void setForwardUnconditionalFlag(boolean flag);
	public abstract boolean getMessageWaitingFlag();
	public abstract void setMessageWaitingFlag(boolean flag);

	/**
	 * Overloaded with a package-private getSIMStatus() that returns an int directly, while this
	 * public form takes an Event and returns nothing.
	 */
	public abstract void getSIMStatus(Event res);
	public abstract boolean isSIMServiceAllocated(int service);
	public abstract boolean isSIMServiceActivated(int service);

	// call for fast polling (fast meaning if this is set to true faster than normal)
	public abstract void setPollFast(boolean fast);
	/**
	 * Signal strength comes in two ints, a plain form and an ASU form; debugGetSignalStrength
	 * gives a string form.
	 */
	public abstract int getSignalStrength();
	public abstract int getSignalStrength_ASU();
	public abstract int getRegistrationStatus();
	public abstract boolean isGPRSAttached();
	public abstract boolean isRegisteredToNetwork();
	public abstract boolean isRoaming();
	public abstract int getRadioStatus();
	public abstract int getDataStatus();


	// notifies that the data roaming setting changed
	public abstract void dataRoamingChanged();
	/**
	 * Like dataRoamingChanged, a notification with no arguments and no result.
	 */
	public abstract void apnChanged();
	public abstract ComponentVersion getRadioComponentVersion();
	
	public abstract Listener getPhoneListener();
	
	/**
	 * should be called when the SIM card is removed.
	 */
	public abstract void onSIMRemoved();
	
	/**
	 * Takes the off-hook and ringing state as two flags; isOffHook and isOffHookOrRinging are the
	 * matching getters.
	 */
	public abstract void voiceStatusChanged(boolean offHook,boolean ringing);
	
	
	//
	// These are package private.
	//
	
	abstract int getSIMStatus();
	/**
	 * unlockPUK has two overloads: one reports through an Event, the other throws PhoneException.
	 * changePIN, changePIN2 and enableLock only throw, and disableNetPersonalization only takes an
	 * Event.
	 */
	abstract boolean isPINEnabled();
	abstract void unlock(String SIMPin, Event res);
	abstract void unlockPUK(String PUK, String newPIN, Event res);
	abstract void unlockPUK(String PUK, String newPIN)  throws PhoneException;
	abstract void changePIN(String oldPIN, String newPIN) throws PhoneException;
	abstract void changePIN2(String oldPIN, String newPIN) throws PhoneException;
	abstract void enableLock(boolean enable, String pin) throws PhoneException;
	abstract void disableNetPersonalization(String netPin, Event res);

	// System AT port stuff

	public abstract void registerForSysAT_OnChannelAvailable(Listener who, int eventId);
	/**
	 * Each register method for the AT channel has an unregister partner that takes just the
	 * listener.
	 */
	public abstract void unregisterForSysAT_OnChannelAvailable(Listener who);
	public abstract void registerForSysAT_OnChannelClose(Listener who, int eventId);
	public abstract void unregisterForSysAT_OnChannelClose(Listener who);
	/**
	 * ATDriverError values coming from this driver can be turned into a PhoneException by its
	 * ATDriverError constructor.
	 */
	public abstract ATDriver getSysATDriver();
	
	// Debugging
	public abstract String debugGetSignalStrength();
	/**
	 * Debug getters return strings, and the remaining debug methods return nothing.
	 */
	public abstract String debugGetBitErrorRate();
	public abstract String debugGetRegStatus();
	public abstract String debugGetGprsStatus();
	public abstract void debugToggleOutOfRange();
	public abstract void debugWipeLastFPLMNPromptTime();
	public abstract void debugShowLastFPLMNPromptTime();

	public abstract void dumpStates();

}
