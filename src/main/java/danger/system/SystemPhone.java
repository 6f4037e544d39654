/*
 * Drives a GSM radio over AT-command channels and keeps a cache of registration, signal, SIM and
 * operator state for the rest of the system. Public calls either send commands straight to mAT
 * (some inside synchronized (mAT) so multi-command exchanges are not interleaved) or post events
 * to ModemAsync, whose dispatcher thread handles timers, alarms, unsolicited lines and SIM writes
 * one at a time. When the system channel opens, SystemATDriver clears the cache and posts
 * kEventInitModem, which configures the modem, reads operator, IMEI, IMSI and SIM status, and
 * starts the poll timer. A SIM status change to ready starts SIMRecordLoader on its own thread;
 * its completion marks the SIM ready and notifies listeners. Unsolicited +CREG and +CGREG lines
 * from either driver pass through ModemAsync into handleCREGResponse and handleCGREGResponse,
 * which refresh operator names (SPN, ROM table, EONS), roaming, data enablement and the GPRS
 * attach retry.
 */
package danger.system;

import danger.SystemStrings;
import danger.app.Alarm;
import danger.app.ComponentVersion;
import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.ResourceIDs;
import danger.app.SettingsDB;
import danger.app.SettingsDBException;
import danger.app.Timer;
import danger.internal.Date;
import danger.internal.PhoneUtils;
import danger.io.Service;
import danger.util.AsyncResult;
import danger.util.DEBUG;
import danger.util.NETDEBUG;
import danger.util.StringTokenizer;
import danger.util.StringUtils;

import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

class SystemPhone extends Phone implements SystemStrings, ResourceIDs {


   /**
    * mPubMajor of a ComponentVersion from getRadioComponentVersion packs the hardware value in the
    * high 16 bits and the firmware revision in the low 16 bits; these masks split it apart in
    * doesRadioSupportFeature.
    */
   final static int kRadioVersionMajorHWMask = 0xFFFF0000;
   final static int kRadioVersionMajorRevMask = 0x0000FFFF;

   /**
    * Hardware values compared against the masked high half; for example, a version string ending
    * in (1.103.30) gives 0x00010000, which equals kRadioXircomHWGem3501.
    */
   final static int kRadioXircomHW_CDA       = 0x00640000;
   final static int kRadioXircomHWGem3501    = 0x00010000;
   final static int kRadioXircomHWGem3503    = 0x00030000;

   /**
    * Also the hardware half of the synthetic version that getRadioComponentVersion returns when
    * the vendor was detected through the ATI fallback in getRadioVersionFromRadio.
    */
   final static int kRadioEnforaHWRainier    = 0x00040000;

    // <PLMN MCC/MNC>, <official operator name>, <short nickname>
    final static String sRomTableOverride[][] = {
        {"310160",  "T - Mobile",       "T-MBL"},
        {"310200",  "T - Mobile",       "T-MBL"},
        {"310210",  "T - Mobile",       "T-MBL"},
        {"310220",  "T - Mobile",       "T-MBL"},
        {"310230",  "T - Mobile",       "T-MBL"},
        {"310240",  "T - Mobile",       "T-MBL"},
        {"310250",  "T - Mobile",       "T-MBL"},
        {"310260",  "T - Mobile",       "T-MBL"},
        {"310270",  "T - Mobile",       "T-MBL"},
        {"310310",  "T - Mobile",       "T-MBL"},
        {"310580",  "T - Mobile",       "T-MBL"},
        {"310660",  "T - Mobile",       "T-MBL"},
        {"310800",  "T - Mobile",       "T-MBL"},
        {"310340",  "WestLink Comm",    "WestLink"},
        {"26201",   "T-Mobile D",       "T-MBL"},
        {"20416",   "Ben-NL",           "Ben"},
        {"23203",   "T-Mobile A",       "T-MBL"},
        {"25001",   "MTS-RUS",          "MTS"},
        {"26002",   "Era GSM/PL-02",    "Era"},
        {"23001",   "T-Mobile CZ",      "T-MBL"},
        {"23102",   "Eurotel-SK",       "ET-SK"},
        {"21901",   "HR-CRONET",        "CRONET"},
        {"23430",   "T-Mobile UK",      "T-MBL"},
    };

    ////
    // Constants
    final static int kDefaultInternalVol = 5;     // default speaker volume (0-8)
    /**
     * Default used when the headset-volume setting is absent; the constructor uses
     * kDefaultInternalVol the same way for the internal speaker.
     */
    final static int kDefaultHeadsetVol = 5;     // default speaker volume (0-8)
    /**
     * Repeating signal poll interval, converted to milliseconds when the poll timer is built; when
     * mPollFrequently is set, 1000 ms is used instead.
     */
    final static int kStatusPollIntervalSecs = 60;
    final static int kStatusPollIntervalDebugShortSecs = 1;
    /**
     * One-shot retry delay used by tryLoadSIMRecords while the SIM is not yet ready for file I/O.
     */
    final static int kSIMReadyPollMSecs = 1000;
    /**
     * Minimum gap between forbidden-network prompts, checked against the time stored in
     * mSettingsDB.
     */
    final static int kFPLMNPromptPeriodDays = 7;
    /**
     * 20 * 60 = 1200 seconds without registration before onRegistrationAlarm reissues automatic
     * operator selection.
     */
    final static int kRegistrationAlarmSeconds  = 20 * 60;
    /**
     * Milliseconds (15 s) between registering without GPRS and the forced attach attempt.
     */
    final static int kManualAttachDelay = 15*1000;

    /**
     * Keys in the global Settings store for the per-speaker volumes, read in the constructor and
     * written by setSpeakerVolume.
     */
    final static String kSettingHeadsetVol = "headset-volume";
    final static String kSettingInternalVol = "internal-volume";
    final static String kSettingForwardFlag = "SystemPhone-forward";
    /**
     * Name of the private SettingsDB; in this code it holds only the last forbidden-network prompt
     * time.
     */
    final static String kSettingsDBName = "SystemPhone";
    final static String kSettingsDB_LastFPLMNPromptTime = "LastFPLMNPromptTime";


    /**
     * IPC what value that ModemAsync accepts for raw modem commands; other IPC messages are
     * acknowledged and ignored.
     */
    final static int kWhatIPCModem = 10;
    /**
     * Timer context types; the timer branch of ModemAsync switches on TimerContext.mType to pick
     * the action.
     */
    final static int kTCPollRadioStatus = 1;
    final static int kTCTryLoadSIMRecords = 2;
    final static int kTCTryAttach = 3;

    ////
    // Configuration
    //
    // Config  kConfigSaveForwardFlagToFlash
    // When false, the forward flag is only written to the SIM
    static final boolean kConfigSaveForwardFlagToFlash = false;
    // Config  kConfigBug4171WorkAround
    // Reset the radio if enabling the PIN lock leaves the SIM in PUK state
    final static boolean kConfigBug4171WorkAround = true;
    // Config kConfigVoiceStreamStyleNetworkScan
    // Use VoiceStream-style scan result filters
    final static boolean kConfigVoiceStreamStyleNetworkScan = true;
    // Config: kConfigSPNOverridesNetworkName
    // Use SPN instead of network name when SPN is set
    final static boolean kConfigSPNOverridesNetworkName = true;
    // Config: kConfigROMTableOverride
    // Use the ROM table for operator names
    final static boolean kConfigROMTableOverride = true;
    // Config:  kConfigFPLMNPrompt
    // Prompt if only forbidden networks are found
    final static boolean kConfigFPLMNPrompt = true;

    ////
    // Private Events
    final static int kEventInitModem = 0;           // arg: none
    /**
     * These codes share one switch in ModemAsync.receiveEvent with the negative system event
     * types, so each must stay distinct from those and from the others.
     */
    final static int kEventSendCommand = 1;         // arg: (String)
    final static int kEventAsyncSIMCommandDone = 2; // arg: ATDriverAsyncResult
    final static int kEventUpdatePollTime = 4;
    final static int kEventUnsolicitedResponse = 5;
    final static int kEventTryReadSIMRecords = 6;
    final static int kEventGetSIMStatus = 8;
    final static int kEventSIMRecordsLoaded = 9;
    final static int kEventGetSIMID = 10;
    final static int kEventWriteSIMEFTransparent = 11;
    final static int kEventAlarmEvent = 12;
    final static int kEventWriteSIMEFRecord = 13;

    // Alarm data for the registration alarm
    final static int kDataAlarmRegistration = 1;

    ////
    // Simulation Variables
    boolean mOutOfRange;

    // Private Data items
    Vector mUnsolicitedListeners;         // class ULRecord
    /**
     * Template events for SIM-ready listeners; copies are sent, so each stored Event can fire
     * again after every later load. The Vector is also the lock that orders registration against
     * the loaded handler.
     */
    Vector mSIMReadyEvents;

    /**
     * Template events for channel-available and channel-close listeners; each list is locked on
     * itself while it is edited or fired.
     */
    Vector mSysAT_OnChannelAvailable_Listeners;
    Vector mSysAT_OnChannelClose_Listeners;

    /**
     * System AT channel, assigned inside SystemATDriver's constructor before init() so that
     * start-up code can already use it; multi-command sequences lock on it.
     */
    ATDriver mAT;
    ATDriver mUnsolicited;  // can be null when not using a real modem
    /**
     * Listener on the private dispatcher thread; every asynchronous step in this class is posted
     * to it.
     */
    ModemAsync mModemAsync;

    /**
     * Repeating signal poll timer, created at modem init and replaced when the poll rate changes.
     */
    Timer mPollRadioStatusTimer;
    boolean mPollFrequently;
    /**
     * One-shot forced-attach timer; null when no attach is pending, and stopped and cleared once
     * GPRS attaches.
     */
    Timer mManualAttachTimer;

    /**
     * One-shot timer reused for each retry of tryLoadSIMRecords.
     */
    Timer mSIMReadyTimer;

    /**
     * Non-null only while the registration alarm is armed; activate and deactivate both use that
     * as their guard.
     */
    Alarm mRegistrationAlarm;
    SettingsDB mSettingsDB;

    String mIMEI;
    /**
     * Mirrors the mode field of the last +COPS? answer (0 means automatic); starts true.
     */
    boolean mOperatorSelectionAutomatic;
    /**
     * Set only when the user chose a network through selectOperatorManual; a manual mode without
     * it is switched back to automatic by onCREGNotRegistered.
     */
    boolean mUserSpecifiedManualMode;
    String mRadioVersion;
    String mRadioVendor;
    int mActiveSpeaker;         // internal (0) or headset (1)
    int mHeadsetVol;            // 0-8
    int mInternalVol;            // 0-8
    /**
     * IMSI read with AT+CIMI; cleared on every channel open or close.
     */
    String mSIMID;
    /**
     * Displayed operator names, rebuilt on each successful +CREG and nulled when unregistered.
     */
    String mOperatorAlphaLong;
    String mOperatorAlphaShort;
    String mOperatorNumeric;
    /**
     * Location area code as the hex string from +CREG, used for EONS lookups, home-network LAC
     * ranges and boundary-crossing detection.
     */
    String mLAC;
    /**
     * Started guards against a second SIMRecordLoader; ended means the records have been attempted
     * and SIM-ready listeners have been told.
     */
    boolean mSIMRecordsLoadingStarted;
    boolean mSIMRecordsLoadingEnded;
    /**
     * PNN entries in SIM order, with blank ones kept as null so the 1-based OPL index still lines
     * up, and OPL entries; both are filled by SIMRecordLoader.
     */
    Vector mPNNs;
    Vector mOPLs;
    /**
     * First records of the voice-mail and own-number SIM files; null when unread or not parseable.
     */
    GSMADNRecord mVMPhoneNumber;
    GSMADNRecord mPhoneNumber;
    /**
     * Service provider names from the SIM; null when absent or empty.
     */
    String mSPN;
    String mSPNShort;
    /**
     * Raw transparent SIM files; the low nibble of byte 0 holds the flag state, 10 for on and 5
     * for off.
     */
    byte[] mCallForwardFlags;
    byte[] mMessageWaitingFlags;
    /**
     * SIM service table bytes, two bits per service as read by getSSTBits.
     */
    byte[] mSST;

    /**
     * Nesting count shared by muteMicrophone and unmuteMicrophone.
     */
    int mMuteCount;
    /**
     * Last +CREG stat value; 1 and 5 count as registered, and 4 is the reset value.
     */
    int mRegistrationStatus;
    /**
     * Bar level 0-256 derived from mRSSI by pollSignalStrength; mRSSI and mBER hold the raw +CSQ
     * fields and are -1 until the first read.
     */
    int mLastSignalStrength;
    int mRSSI;
    int mBER;
    /**
     * SIM state code from internalGetSIMStatus; 0 means unknown and makes getSIMStatus request a
     * refresh.
     */
    int mCachedStatus;
    boolean mGprsAttached;
    /**
     * Set by handleInvalidAPN on an unsubscribed-service error; while it is true onRegStateChanged
     * changes nothing, until apnChanged clears it.
     */
    boolean mInvalidAPN;
    boolean mOffHook;
    boolean mRinging;
    /**
     * Effective home flag computed by isHomePLMN inside onRegStateChanged; false whenever
     * unregistered.
     */
    boolean mInHomePLMN;

    // Session state to FPLMN Prompt
    boolean mHasShownFPLMNPrompt;

    /**
     * Builds the dispatcher and ModemAsync and makes ModemAsync the dispatcher's default listener
     * before the thread starts, so no event can be dispatched without a listener in place.
     */
    private final void createModemAsync()
    {
        Dispatcher dispatcher = new Dispatcher();
        mModemAsync = new ModemAsync(this, dispatcher);
        dispatcher.setDefaultListener(mModemAsync);
        // start the thread after everything else is ready
        new Thread(dispatcher, "SystemPhone").start();
    }

    /**
     * One unsolicited subscription: a line prefix, the listener, and the event type to send;
     * ModemAsync tests every record against every unsolicited line.
     */
    class ULRecord
    {
         String startsWith;
         Listener l;
         int type;

         ULRecord(String aStartsWith, Listener aListener, int aType)
         {
              startsWith = aStartsWith;
              l = aListener;
              type = aType;
         }
    }

    /**
     * Registers a Listener to receive the given event from the modem,
     * for unsolicited lines beginning with the specified string.
     * The line itself is passed as the event argument.
     */
    public void registerForUnsolicited(String startsWith, Listener l, int eventCodeToSend)
    {
        // Locked on the same Vector that ModemAsync holds while forwarding lines, so a
        // registration cannot change the list in the middle of an iteration.
        synchronized (mUnsolicitedListeners) {
            mUnsolicitedListeners.addElement( new ULRecord(startsWith, l, eventCodeToSend));
        }
    }

    public void unregisterForUnsolicited(Listener l)
    {
        // Removes only the first record for the listener; a listener registered for several
        // prefixes needs one call per record.
        synchronized (mUnsolicitedListeners) {
            int n = mUnsolicitedListeners.size();
            for (int i = 0; i < n; i++) {
                if (((ULRecord)mUnsolicitedListeners.elementAt(i)).l == l) {
                    mUnsolicitedListeners.removeElementAt(i);
                    break;
                }
            }
        }
    }

    public void registerForSIMReady(Listener l, int why)
    {
        // Shares this lock with the loaded handler in ModemAsync, which sets
        // mSIMRecordsLoadingEnded and clones the list in one block; a listener registered around a
        // load therefore gets exactly one notice for it, either sent here or from the clone.
        synchronized (mSIMReadyEvents) {
            mSIMReadyEvents.addElement( new Event(l, why) );
        if (mSIMRecordsLoadingEnded)
            new Event(l, why).sendToTarget();
        }

    }

    public void unregisterForSIMReady(Listener l)
    {
        // Removes the first stored event whose listener matches; any further ones for the same
        // listener stay.
        synchronized (mSIMReadyEvents) {
            int n = mSIMReadyEvents.size();
            for (int i = 0; i < n; i++) {
                if (((Event)mSIMReadyEvents.elementAt(i)).getListener() == l) {
                    mSIMReadyEvents.removeElementAt(i);
                    break;
                }
            }
        }

    }

    /**
     * True once SIMRecordLoader has finished and its loaded event was handled, which is later than
     * the PIN state becoming ready.
     */
    public boolean isSIMReady()
    {
        return mSIMRecordsLoadingEnded;
    }

    public boolean isOffHookOrRinging()
    {
        return mOffHook || mRinging;
    }

    public boolean isOffHook()
    {
        return mOffHook;
    }

    /**
     * Selects the SIM phonebook, asks for its index range and reads every entry with one +CPBR
     * command; returns the raw response lines, or null on any driver error or if the range cannot
     * be read.
     */
    public String[] getPhoneBookData()
    {
        try
        {
            int low, high;
            Vector data;
            // The lock is held only for the storage select; the range query and the read are sent
            // without it.
            synchronized (mAT) {

                mAT.setNextCommandLongTimeout();
                mAT.sendCommand("AT+CPBS=\"SM\"\r");
            }

            // The 'r' field parses as a range pair: for example (1-250) gives low 1 and high 250,
            // so the read command becomes AT+CPBR=1,250.
            data = ATDriver.parseResponseLine("rii",
                    mAT.sendCommandGetResponse("AT+CPBR=?\r", "+CPBR:"));

            try {
                low = ((int[])data.elementAt(0))[0];
                high = ((int[])data.elementAt(0))[1];
            } catch (ArrayIndexOutOfBoundsException ex) {
                return null;
            }

            StringBuffer cmd = new StringBuffer();
            cmd.append("AT+CPBR=");
            cmd.append(low);
            // A one-entry phonebook (low equals high) gets a single index rather than a range.
            if (high > low) {
                cmd.append(',');
                cmd.append(high);
            }
            cmd.append('\r');

            return mAT.sendCommandGetMultilineResponse(cmd.toString(), "+CPBR:");

        } catch (ATDriverError ex) {
            return null;
        }
    }

    /**
     * Return the radio version. This is received asynchronously at startup.
     */
    public String getRadioVersion() {

        // Waits through up to 10 one-second sleeps for kEventInitModem to fill mRadioVersion; if
        // it is still null after about 10 s this returns null, and doesRadioSupportFeature then
        // answers false.
        int countDown = 10;
        while (mRadioVersion == null && countDown > 0) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
            }
            countDown--;
        }

        return mRadioVersion;
    }

    /**
     * Returns whether the current radio supports a feature.
     */
    public boolean doesRadioSupportFeature(int feature) {

        // Feature codes are matched by number below; only 3, 5 and 6 carry labels in this code. A
        // version that cannot be read or parsed answers false for every feature.
        ComponentVersion radioVer = getRadioComponentVersion();
        if (radioVer == null) {
            return false;
        }

        // Example: version (1.231.22) gives hwVersion 0x00010000, fwVersion 231 and mPubMinor 22.
        int hwVersion = radioVer.mPubMajor & SystemPhone.kRadioVersionMajorHWMask;
        int fwVersion = radioVer.mPubMajor & SystemPhone.kRadioVersionMajorRevMask;


        switch (feature) {
        case 0:

            // True only for firmware 103 with minor below 36 on one of these two hardware values.
            if (hwVersion == kRadioXircomHWGem3501 && fwVersion == 103 &&
                radioVer.mPubMinor < 36) {
                    return true;
                }

            if (hwVersion == 0x00650000 && fwVersion == 103 &&
                radioVer.mPubMinor < 36) {
                    return true;
                }

            return false;

        case 1:
            // The simulator build is given this feature whatever its version.
            if (Config.SIMULATOR()) {
                return true;
            }

            if (hwVersion == kRadioEnforaHWRainier) {
                return true;
            }

            return false;

        case 2:

            // Case 2 defaults to true and only excludes older firmware: on 0x00030000 or
            // 0x00670000, 231.21 is refused and 231.22 accepted, while 0x00010000 accepts any
            // minor from 231 up.
            if (hwVersion == SystemPhone.kRadioXircomHWGem3501 && fwVersion < 231) {
                return false;
            }
            if (hwVersion == SystemPhone.kRadioXircomHWGem3503 ||
                hwVersion == 0x00670000) {
                if (fwVersion < 231) {
                    return false;
                }
                if (fwVersion == 231 && radioVer.mPubMinor < 22) {
                    return false;
                }
            }
            return true;

        // Decides whether checkTriggerManualAttach arms the forced attach timer.
        case 3: // forced GPRS attach
            if (hwVersion == kRadioEnforaHWRainier) {
                return false;
            }
            if (hwVersion == kRadioXircomHWGem3503 || hwVersion == 0x00670000) {
                return false;
            }
            return true;

        case 4:
            if (hwVersion == kRadioEnforaHWRainier) {
                return false;
            }
            return true;

        // Picks AT%CGREG over AT+CGREG both at modem init and in initCurrentOperator.
        case 5: // %CGREG registration reporting
            if (hwVersion == kRadioEnforaHWRainier) {
                return true;
            }
            return false;

        // Picks the $VIP routing commands over +SPEAKER in onHeadsetChanged.
        case 6: // $VIP audio routing
            if (hwVersion == kRadioEnforaHWRainier) {
                return true;
            }
            return false;
        }

        // Feature codes not listed are unsupported.
        return false;
    }

    /**
     * Sets the global speaker volume.
     * @param speakerId internal (0) or headset (1)
     * @param volume A linear volume level in range [0..8]
     */
    public void setSpeakerVolume(int speakerId, int volume) {

        // Out-of-range levels and unknown speaker ids are ignored silently and nothing is stored.
        if (volume < 0 || volume > 8) {
            return;
        }

        synchronized (this) {

            switch (speakerId) {
            case 0:
                mInternalVol = volume;
                // Persisted so the constructor restores it on the next start.
                Settings.setIntValue(kSettingInternalVol, volume);
                break;

            case 1:
                mHeadsetVol = volume;
                Settings.setIntValue(kSettingHeadsetVol, volume);
                break;

            default:
                return;
            }

            // The radio is changed only for the speaker in use; the other speaker's level is
            // applied when onHeadsetChanged switches to it.
            if (speakerId == mActiveSpeaker) {

                setActiveSpeakerVolume(volume);
            }

        }
    }

    /**
     * Gets the global speaker volume.
     * @param speakerId internal (0) or headset (1)
     * @return A linear volume level in range [0..8]
     */
    public int getSpeakerVolume(int speakerId) {

        // Unknown speaker ids return 0.
        synchronized (this) {
            switch (speakerId) {
            case 0:
                return mInternalVol;

            case 1:
                return mHeadsetVol;
            }
        }

        return 0;
    }

    /**
     * Returns the currently active speaker (internal or headset)
     */
    public int getActiveSpeaker() {

        return mActiveSpeaker;
    }

    /**
     * Cease transmission of any input sound on the active voice call.
     */
    public void muteMicrophone()
    {
        // Only the first nested mute sends AT+CMUT=1; if that command fails the count stays 0, so
        // the next call tries again.
        synchronized (this) {
            try {

        if (mMuteCount == 0)
            mAT.sendCommand("AT+CMUT=1\r");
        mMuteCount++;

            } catch (ATDriverError ex) {
            }
        }
    }

    /**
     * Cancel the effect of a previous muteMicrophone() call.
     */
    public void unmuteMicrophone()
    {
        // Only a drop from 1 to 0 sends AT+CMUT=0; a failed command leaves the count at 1, and an
        // extra unmute at 0 changes nothing.
        synchronized (this) {
            try {

        if (mMuteCount == 1)
            mAT.sendCommand("AT+CMUT=0\r");
        if (mMuteCount > 0)
            mMuteCount--;

            } catch (ATDriverError ex) {
            }
        }
    }

    public boolean isMicrophoneMuted()
    {
        return (mMuteCount != 0);
    }

    public String getOperatorAlpha()
    {
        return mOperatorAlphaLong;
    }

    public String getOperatorAlphaShort()
    {
        return mOperatorAlphaShort;
    }

    public String getOperatorNumeric()
    {
        return mOperatorNumeric;
    }

    public boolean isOperatorSelectAutomatic()
    {
        return mOperatorSelectionAutomatic;
    }

    /**
     * Sets the current operator to automatic.
     */
    public void selectOperatorAutomatic() throws PhoneException
    {
        // Cleared first, so that a manual mode found later by onCREGNotRegistered is treated as
        // unwanted and switched back to automatic.
        mUserSpecifiedManualMode = false;

        try {
            synchronized (mAT) {
            /* Indicate desire to be automatic even though registration
             * status may think that we're manual */
                mAT.setNextCommandLongTimeout();
                // +COPS=0 asks for automatic selection and the long timeout covers the network
                // search; initCurrentOperator then re-reads +CREG and +CGREG to refresh the cache.
                mAT.sendCommand("AT+COPS=0\r");
            }
        } catch (ATDriverError ex) {
            throw new PhoneException(ex);
        }

        initCurrentOperator();
    }

    /**
     * Sets the current operator manually.
     */
    public void selectOperatorManual(String s) throws PhoneException
    {
        try {
            synchronized (mAT) {
                mAT.setNextCommandLongTimeout();
                // Manual selection by numeric code (format 2); the user-manual flag is set only
                // after the command succeeds, still under the lock.
                mAT.sendCommand("AT+COPS=1,2,\"" + s + "\"\r");
                mUserSpecifiedManualMode = true;
            }
        } catch (ATDriverError ex) {
            throw new PhoneException(ex);
        }

        initCurrentOperator();
    }

    /**
     * Sends the same manual selection asynchronously and reports through onSessionAck; the
     * user-manual flag is cleared, so a later failed search lets onCREGNotRegistered return to
     * automatic.
     */
    public void selectForbiddenOperator(String s, Event onSessionAck)
    {
        mUserSpecifiedManualMode = false;
        mAT.sendCommandAsync("AT+COPS=1,2,\"" + s + "\"\r", onSessionAck);
    }

    /**
     * Scans for available GSM networks.
     * ATDriverError exceptions are rethrown as PhoneException.
     * Note: This method blocks while scanning is conducted.
     * @return Returns a non-null list of operators.
     */
    public GSMOperatorRecord[] scanForOperators() throws PhoneException
    {
        // Up to four attempts; only the '+CME ERROR: not found' reply is retried, after a 2 s
        // sleep, and every other error is rethrown at once.
        int retries = 0;
        String response = null;

        /*  Snapshot the current registration values for the scan filter.
         */
        String lastLAC = mLAC;
        String lastOperatorNumeric = mOperatorNumeric;
        String lastOperatorAlphaLong = mOperatorAlphaLong;
        String lastOperatorAlphaShort = mOperatorAlphaShort;

        /*  If any of the registration params fail, force all to fail
         */
        if (lastOperatorNumeric == null || lastOperatorAlphaLong == null ||
            lastOperatorAlphaShort == null) {
                // With all four nulled, no scanned record matches the current PLMN, so the scan
                // rules treat every network as a foreign one.
                lastOperatorNumeric = lastOperatorAlphaLong = lastOperatorAlphaShort = lastLAC = null;
            }

        while (retries < 4) {
            try {
                synchronized (mAT) {
                    mAT.setNextCommandLongTimeout();
                    response = mAT.sendCommandGetResponse("AT+COPS=?\r", "+COPS:");
                }
            } catch (ModemErrorResult ex) {
                if ( ex.response.equals("+CME ERROR: not found") ) {
                    // The scan may fail transiently; wait and try again

                    try { Thread.sleep(2000); } catch (InterruptedException ex2) {}
                    retries++;
                    continue;

                } else {
                    throw new PhoneException(ex);
                }

            } catch (ATDriverError ex) {
                throw new PhoneException(ex);
            }

            // successful
            break;
        }

        // Four not-found replies in a row end as PhoneException(9), the same code the ADN write
        // helpers report on failure.
        if (retries == 4) {
            throw new PhoneException(9);
        }

        // Order matters: ROM table names are applied first, then the scan rules may replace them
        // with current, EONS or SPN names and drop duplicates.
        GSMOperatorRecord[] list = parseOperatorList(response);
        applyROMTableOverrideToScan(list);
        return applyVoiceStreamScanRules(list,
                      lastOperatorNumeric, lastOperatorAlphaLong, lastOperatorAlphaShort, lastLAC);
    }

    /**
     * Returns the IMEI reported by the GSM modem.
     * NOTE: This value is not expected to change, so it is cached
     * @return the IMEI or null on failure
     */
    public String getIMEI() {

        // Cached after the first successful read; a failure leaves it null, so the next call asks
        // the modem again.
        if (mIMEI == null) {
        try {
            mIMEI = mAT.sendCommandGetNumericResponse("AT+CGSN\r");
        } catch (ATDriverError ex) {
        }
        }

        return mIMEI;
    }

    /**
     * Returns the Subscriber Identification (SIMID) of the active SIM card.
     */
    public String getSIMID() {

        // Only posts a read to ModemAsync; the first call usually returns null, and a later call
        // sees the cached IMSI.
        if (mSIMID == null) {
            mModemAsync.getSIMID();
        }

        return mSIMID;
    }

    public String getPrimaryPhoneNumber() {

   // An empty dialing number is reported as null, the same as a missing record.
   if (mPhoneNumber != null && mPhoneNumber.mDialingNumber.length() > 0) {
       return mPhoneNumber.mDialingNumber;
   }

   return null;
    }

    /**
     * Encodes the record and queues an asynchronous write; any encoding exception is reported to
     * onCompletion as an AsyncResult holding PhoneException(9) around the caller's original
     * argument.
     */
    private final void setADNSIMRecord(GSMADNRecord rec, int fileType, int groupType, int SIMCommand, Event onCompletion) {
   try {
       byte [] buff = rec.getAsEFRecord();
       mModemAsync.writeSIMEFRecord(fileType, groupType, SIMCommand, buff, onCompletion);
   }
   catch (Exception ex) {
       if (onCompletion != null) {
      onCompletion.argument = new AsyncResult(onCompletion.argument, null, new PhoneException(9));
      onCompletion.sendToTarget();
       }
   }
    }

    private final void updateADNPhoneNumber(GSMADNRecord rec, String number, int fileType, int groupType, int SIMCommand, Event onCompletion) {
   // No record was read from the SIM, so there is nothing to update and the caller gets a failure.
   if (rec == null) {
       if (onCompletion != null) {
      onCompletion.argument = new AsyncResult(onCompletion.argument, null, new PhoneException(9));
      onCompletion.sendToTarget();
       }
       return;
   }
   // The number is filtered to dialable characters before the compare, so formatting differences
   // alone do not cause a write.
   number = PhoneUtils.filterStringForDial(number);
   if (StringUtils.equalsHandleNulls(rec.mDialingNumber, number)) {
       if (onCompletion != null) {
      // Unchanged number: success is reported with no SIM write.
      onCompletion.argument = new AsyncResult(onCompletion.argument, null, null);
      onCompletion.sendToTarget();
       }
   }
   else {
       // The cached record is changed before the write completes, so the getters show the new
       // number even if the write later fails.
       rec.mDialingNumber = number;
       setADNSIMRecord(rec, fileType, groupType, SIMCommand, onCompletion);
   }
    }

    public void setPrimaryPhoneNumber(String number, Event onCompletion) {
        // Writes record 1 of the own-number file, the same file and record that loadMSISDN reads.
        updateADNPhoneNumber(mPhoneNumber, number, 32528, 28480, 1, onCompletion);
    }

    public String getPrimaryPhoneNumberAlphaTag() {
   if (mPhoneNumber != null) {
       return mPhoneNumber.mAlphaTag;
   }
   return null;
    }

    /**
     * Returns a non-null String if the voice mailbox number is available.
     */
    public String getVoiceMailboxNumber() {

   if (mVMPhoneNumber != null && mVMPhoneNumber.mDialingNumber.length() > 0) {
       return mVMPhoneNumber.mDialingNumber;
   }

   return null;
    }

    public void setVoiceMailNumber(String number, Event onCompletion) {
        // Writes record 1 of the file that loadVMPhoneNumber reads.
        updateADNPhoneNumber(mVMPhoneNumber, number, 32528, 28439, 1, onCompletion);
    }

    public String getVoiceMailNumberAlphaTag() {
   if (mVMPhoneNumber != null) {
       return mVMPhoneNumber.mAlphaTag;
   }
   return null;
    }

    public String getSPN()
    {
        return mSPN;
    }

    public String getSPNShort()
    {
        return mSPNShort;
    }

    public boolean getForwardUnconditionalFlag()
    {
        // The flag is on only when the low nibble of byte 0 is 10; a missing or empty array reads
        // as off.
        if (mCallForwardFlags != null &&
            mCallForwardFlags.length > 0 &&
            (mCallForwardFlags[0] & 0xf) == 10)
            return true;

        return false;
    }

    public void setForwardUnconditionalFlag(boolean flagState)
    {
        // No write when the SIM copy already shows the wanted state.
        if (mCallForwardFlags != null &&
            mCallForwardFlags.length > 0 &&
            (mCallForwardFlags[0] & 0xf) == (flagState ? 10 : 5))
            return;

        if (mCallForwardFlags == null || mCallForwardFlags.length == 0)
            mCallForwardFlags = new byte[1];

        // Keeps the high nibble and replaces the low one: byte 0x35 set to on becomes 0x3A. A
        // missing array starts as a single zero byte.
        mCallForwardFlags[0] &= (byte)0xf0;
        mCallForwardFlags[0] |= (byte)(flagState ? 10 : 5);

        // The whole array is written back asynchronously through ModemAsync; failures are not
        // reported to the caller.
        mModemAsync.writeSIMEFTransparent(32544, 28435, mCallForwardFlags);
    }

    public boolean getMessageWaitingFlag()
    {
        if (mMessageWaitingFlags != null &&
            mMessageWaitingFlags.length > 0 &&
            (mMessageWaitingFlags[0] & 0xf) == 10)
            return true;

        return false;
    }

    public void setMessageWaitingFlag(boolean flagState)
    {
        if (mMessageWaitingFlags != null &&
            mMessageWaitingFlags.length > 0 &&
            (mMessageWaitingFlags[0] & 0xf) == (flagState ? 10 : 5))
            return;

        if (mMessageWaitingFlags == null || mMessageWaitingFlags.length == 0)
            mMessageWaitingFlags = new byte[1];

        mMessageWaitingFlags[0] &= (byte)0xf0;
        mMessageWaitingFlags[0] |= (byte)(flagState ? 10 : 5);

        // Same write path and file as loadMessageWaitingFlags reads.
        mModemAsync.writeSIMEFTransparent(32544, 28433, mMessageWaitingFlags);
    }

    public void setPollFast(boolean fast)
    {
        // ModemAsync rebuilds the poll timer at 1 s or 60 s and polls once immediately.
        mPollFrequently = fast;
        mModemAsync.updatePollTime();
    }

    /**
     * Return a suggested level for signal strength: 0, 64, 128, 192 or 256.
     */
    public int getSignalStrength()
    {
        return mLastSignalStrength;
    }

    /**
     * Returns the received signal strength (raw, 0-31+99)
     */
    public int getSignalStrength_ASU()
    {
        return mRSSI;
    }

    /**
     * Get the current network registration state (no scanning is involved).
     * @return -1 if the radio is off, otherwise the last +CREG status
     */
    public int getRegistrationStatus()
    {
        // -1 is never a +CREG value, so callers can tell radio-off from an unregistered state.
        if (Hardware.isRadioEnabled() == false) {
            return -1;
        }
        return mRegistrationStatus;
    }

    /**
     * Returns whether GPRS packet service is attached.
     */
    public boolean isGPRSAttached()
    {
        if (Hardware.isRadioEnabled() == false) {
            return false;
        }

        return mGprsAttached;
    }

    /**
     * Returns whether we are registered on the GSM network.
     * @return true if registered [regardless of requiring home/roaming]
     */
    public boolean isRegisteredToNetwork()
    {
        if (Hardware.isRadioEnabled() == false) {
            return false;
        }

        // Home (1) and roaming (5) registrations both count.
        return mRegistrationStatus == 1 ||
        mRegistrationStatus == 5;
    }

    /**
     * Returns whether we are registered on a roaming GSM network.
     * @return true if not home [works even if not registered]
     */
    public boolean isRoaming()
    {
        if (Hardware.isRadioEnabled() == false) {
            return false;
        }

        // mInHomePLMN is false while unregistered, so this reports roaming whenever the radio is
        // on but not registered.
        return !mInHomePLMN;
    }

    public int getRadioStatus()
    {
        if (Hardware.isRadioEnabled() == false) {
            return 0;
        }

        // 1 when the AT driver reports the radio working, 2 when the radio is enabled but not
        // functioning.
        if (mAT.isRadioFunctioning()) {
            return 1;
        }
        else {
            return 2;
        }
    }

    public int getDataStatus()
    {
        if (Hardware.isRadioEnabled() == false) {
            return 0;
        }

        // Order of checks: radio off gives 0, invalid APN 2, not home 1, and home 3.
        if (mInvalidAPN == true) {
            return 2;
        }

        if (!mInHomePLMN) {
            return 1;
        }

        return 3;
    }

    public void dataRoamingChanged() {
        this.onRegStateChanged();
    }

    public void apnChanged() {
        // Data is switched off and the invalid-APN flag cleared first, so onRegStateChanged
        // re-evaluates data enablement instead of returning early.
        Hardware.enableRadioData(false);
        mInvalidAPN = false;
        Service.clearConnectionErrorOfType(19);
        this.onRegStateChanged();
    }


    public ComponentVersion getRadioComponentVersion() {

        // May block up to about 10 s while waiting for the radio version.
        String rv = this.getRadioVersion();
        if (rv == null) {
            return null;
        }

        String v = null;

        int major = -1;
        int minor1 = -1;
        int minor2 = -1;

        // Compared by reference; this matches because mRadioVendor is only ever assigned string
        // literals in this class.
        if (mRadioVendor == "enfora") {

            ComponentVersion fakeVer = new ComponentVersion("radio");

            fakeVer.mOrigin = "Dress Barn";
            fakeVer.mPubFlags = 0;
            fakeVer.mPubPartner = 0;
            fakeVer.mPubMajor = kRadioEnforaHWRainier;
            fakeVer.mPubMinor = 0;

            return fakeVer;
        }

        try {

        // Takes the text between the first '(' and the last ')'; with no ')' the end index is -1
        // and substring throws, which is caught below.
        v = rv.substring(rv.indexOf('(') + 1, rv.lastIndexOf(')'));

        } catch (StringIndexOutOfBoundsException ex) {

            v = null;
        }

        if (v != null) {
            // Three dot-separated integers are required; any missing or non-numeric part resets
            // all three to -1, and the method returns null.
            StringTokenizer st = new StringTokenizer(v, ".");
            try {
                major = Integer.parseInt(st.nextToken());
                minor1 = Integer.parseInt(st.nextToken());
                minor2 = Integer.parseInt(st.nextToken());
            } catch (Exception ex) {
                major = minor1 = minor2 = -1;
            }
        }

        if (major == -1) {

            return null;
        }


        ComponentVersion returnMe = new ComponentVersion("radio");
        returnMe.mOrigin = "Dress Barn";
        returnMe.mPubFlags = 0;
        returnMe.mPubPartner = 0;
        // Packs major into the high half and minor1 into the low half: (1.231.22) gives 0x000100E7
        // with mPubMinor 22.
        returnMe.mPubMajor = (major << 16) | minor1;
        returnMe.mPubMinor = minor2;

        return returnMe;
    }

    public void voiceStatusChanged(boolean ringing, boolean offHook) {

        /* When a call ends, retry the manual attach */
        if (!ringing && !offHook) {
            // Only a real transition from ringing or off-hook to idle retries the attach, not
            // every idle report.
            if (mRinging || mOffHook) {
                checkTriggerManualAttach();
            }
        }
        mRinging = ringing;
        mOffHook = offHook;
    }

    public Listener getPhoneListener()
    {
        // Hands out ModemAsync so other components can post events to this phone's dispatcher
        // thread.
        return mModemAsync;
    }

    public void onSIMRemoved() {
    }

    /**
     * Non-blocking call to get the SIM state; returns the cached state
     * and requests a refresh if the state is not yet known.
     */
    public int getSIMStatus()
    {
        // 26 is also the code internalGetSIMStatus stores when the hardware reports no SIM.
        if (Hardware.isSIMPresent() == false) {
            return 26;
        }

        /* once we know the SIM is READY, that will not change without
         * the SIM being removed; so, we don't make a call and return
         * the SIM_READY state */
        if (1 == mCachedStatus) {
            return 1;
        }

        /* if we don't have a READY value, make a call to see if we
         * can get more up-to-date information */
        else if (20 == mCachedStatus || mCachedStatus == 0) {
            // Posts an asynchronous refresh but still returns the stale 20 or 0 now; callers have
            // to ask again for the refreshed value.
            this.mModemAsync.getSIMStatus();
        }

        /* otherwise, just return whatever was the last known state */
        return mCachedStatus;
    }

    /**
     * Non-blocking call to get the SIM state.
     * The response is returned in the Event's data field.
     */
    public void getSIMStatus(Event onDone)
    {
        if (Hardware.isSIMPresent() == false) {
            // The answer always travels in onDone.data; only the unknown and code 20 cases go
            // through ModemAsync.
            onDone.data = 26;
            onDone.sendToTarget();
            return;
        }

        /* once we know the SIM is READY, that will not change without
         * the SIM being removed; so, we don't make a call and return
         * the SIM_READY state */
        if (1 == mCachedStatus) {
            onDone.data = 1;
            onDone.sendToTarget();
            return;
        }

        /* if the state is known, just return the last known state */
        else if (20 != mCachedStatus && mCachedStatus != 0) {

            onDone.data = mCachedStatus;
            onDone.sendToTarget();
            return;
        }

        /* in any other case, this call is asynchronous */

        this.mModemAsync.getSIMStatus(onDone);
    }

    private final byte getSSTBits(int feature)
    {
        // Two bits per service, four services per byte: feature 5 reads byte 1 (5>>2) shifted
        // right by 2 ((5&3)<<1), that is bits 2-3. Bit 0 of the pair is tested for allocated, and
        // both bits for activated.
        byte b = mSST[feature >> 2];
        return (byte)((b >> ((feature & 0x03) << 1)) & 0x03);
    }

    public boolean isSIMServiceAllocated(int feature) {

        if (mSST != null) {

            try {

        // An index past the end of the table throws and is treated as not allocated.
        return ((getSSTBits(feature) & 0x01) != 0);

            } catch (ArrayIndexOutOfBoundsException ex) {
            }
        }

        return false;
    }

    public boolean isSIMServiceActivated(int feature) {

        if (mSST != null) {

            try {

        byte bits = getSSTBits(feature);
        return ((bits & 0x01) != 0 && (bits & 0x02) != 0);

            } catch (ArrayIndexOutOfBoundsException ex) {
            }
        }

        return false;
    }

    public boolean isPINEnabled() {

        String response;

        try {
            // +CLCK with mode 2 queries the SIM lock, and a reply of 1 means enabled; driver
            // errors and empty replies both answer false.
            response = mAT.sendCommandGetResponse("AT+CLCK=\"SC\",2\r", "+CLCK:");
        } catch (ATDriverError ex) {
            return false;
        }

        try {

        Vector v = ATDriver.parseResponseLine("i", response);
        return (1 == ((Integer)v.elementAt(0)).intValue());

        } catch (ArrayIndexOutOfBoundsException ex) {

        return false;
        }
    }

    /**
     * Unlock a SIM using a password [PIN].
     * <p>
     * The command is sent asynchronously; onDone is sent when it completes.
     *
     * @param pin SIM password or pin
     * @see #registerForSIMReady
     */
    public void unlock(String pin, Event onDone) {

        // The completion first refreshes the cached SIM status and IMSI in ModemAsync, then
        // delivers onDone with a PhoneException or null as its argument.
        mAT.setNextCommandLongTimeout();
        mAT.sendCommandAsync("AT+CPIN="+pin+"\r", new Event(mModemAsync,
                 kEventAsyncSIMCommandDone, 0, 0, onDone));
    }

    /**
     * Temporarily unlock a SIM using a PUK code and set the new password [PIN].
     * <p>
     * The command is sent asynchronously; onDone is sent when it completes.
     *
     * @param puk SIM supervisor code
     * @param newPin New SIM PIN to set
     * @see #registerForSIMReady
     */
    public void unlockPUK(String puk, String newPin, Event onDone) {

        mAT.setNextCommandLongTimeout();
        // Same completion path as unlock, using the two-argument +CPIN form.
        mAT.sendCommandAsync("AT+CPIN=\""+puk+"\",\""+newPin+"\"\r", new Event(mModemAsync,
                 kEventAsyncSIMCommandDone, 0, 0, onDone));
    }

    /**
     * Sync version of unlockPUK
     */

    public void unlockPUK(String puk, String newPin) throws PhoneException {

      try {
          synchronized (mAT) {
              mAT.setNextCommandLongTimeout();
              mAT.sendCommand("AT+CPIN=\""+puk+"\",\""+newPin+"\"\r");
          }
      } catch (ATDriverError ex) {
          throw new PhoneException(ex);
      } finally {
          // Runs even after a failure, so the cache reflects a SIM that may now be blocked.
          this.internalGetSIMStatus(); /* Force cache update */
      }

    }

    /**
     * Change the SIM PIN [Password] using original PIN.
     *
     * @param oldPin Original PIN value
     * @param newPin New PIN value
     */
    public void changePIN(String oldPin, String newPin) throws PhoneException {

          try {
              synchronized (mAT) {
                  mAT.setNextCommandLongTimeout();
                  mAT.sendCommand("AT+CPWD=\"SC\",\""+oldPin+"\",\""+newPin+"\"\r");
              }
          } catch (ATDriverError ex) {
              throw new PhoneException(ex);
          } finally {
              this.internalGetSIMStatus(); /* Force cache update */
          }
    }

    /**
     * Change the SIM PIN2 using original PIN2.
     *
     * @param oldPin Original PIN2 value
     * @param newPin New PIN2 value
     */
    public void changePIN2(String oldPin, String newPin) throws PhoneException {

          try {
              synchronized (mAT) {
                  mAT.setNextCommandLongTimeout();
                  mAT.sendCommand("AT+CPWD=\"P2\",\""+oldPin+"\",\""+newPin+"\"\r");
              }
          } catch (ATDriverError ex) {
              throw new PhoneException(ex);
          } finally {
              this.internalGetSIMStatus(); /* Force cache update */
          }
    }

    /**
     * Enables/disables and requires PIN before accessing SIM.
     * <p>
     * WARNING: This method blocks.
     */
    public void enableLock(boolean enable, String pin) throws PhoneException {

        try {
            synchronized (mAT) {
                mAT.setNextCommandLongTimeout();
                mAT.sendCommand("AT+CLCK=\"SC\","+
                               (enable ? "1,\"" : "0,\"")+pin+"\"\r");
            }

        } catch (ModemErrorResult ex) {
            // A wrong PIN is reported as PhoneException(0), kept apart from other modem errors.
            if (ex.response.equals("+CME ERROR: incorrect password")) {
                throw new PhoneException(0);
            } else {
                throw new PhoneException(ex);
            }
        } catch (ATDriverError ex) {
      throw new PhoneException(ex);
        } finally { // Check whether the SIM ended up in PUK state
            // A SIM left in state 3, the code mapped from '+CPIN: SIM PUK', makes the radio
            // power-cycle.
            int currentSIM = internalGetSIMStatus();
            if (currentSIM == 3) {
                DEBUG.p("SIM went to PUK when trying to enable PIN: resetting radio due to bug #4171");
                Hardware.enableRadio(false);
                Hardware.enableRadio(true);
            }
        }
    }

    /**
     * Disables the Network Personalization lock.
     * @param pin the code used to lock / unlock the SIM via PN
     */
    public void disableNetPersonalization(String pin, Event onDone) {

        // Same completion path as unlock: status refresh, then onDone.
        mAT.sendCommandAsync("AT+CLCK=\"PN\",0,\"" + pin + "\"\r", new Event(mModemAsync,
                 kEventAsyncSIMCommandDone, 0, 0, onDone));
    }

    /**
     * Returns gsm signal strength in a human-readable form.
     */
    public String debugGetSignalStrength()
    {
        String strength;

        // +CSQ scale: 0 means -113 dBm or less and each step adds 2 dB, so 10 prints '10 ASU (-93
        // dBm)'; 99 falls into the unknown branch.
        if (mRSSI < 0)
            strength = "(not avail)";
        else if (mRSSI == 0)
            strength = "0 ASU ( <= -113dBm)";
        else if (mRSSI > 31)
            strength = mRSSI + " ASU (unknown)";
        else
            strength = mRSSI + " ASU (" + (-113+mRSSI*2) + " dBm)";

        return strength;
    }

    /**
     * Returns bit error rate in human-readable form.
     */
    public String debugGetBitErrorRate()
    {
        String bitErrorRate;

        // Values 1-7 print two percentages built from shifts: 3 prints '3 (0.8%, 0.16%)'.
        if (mBER < 0)
            bitErrorRate = "(not avail)";
        else if (mBER > 7)
            bitErrorRate = mBER + " (unknown)";
        else if (mBER == 0)
            bitErrorRate = "0 ( < 0.2%)";
        else
            bitErrorRate = mBER + " (0."+(1 << mBER)+"%, 0."+(2 << mBER)+"%)";

        return bitErrorRate;
    }

    /**
     * Returns gprs attach/detach status in a human-readable form.
     */
    public String debugGetGprsStatus()
    {
        return mGprsAttached ? "Attached " : "Detached";
    }

    /**
     * Returns registration status in a human-readable form.
     */
    public String debugGetRegStatus()
    {
        // Goes through getRegistrationStatus so radio-off shows as -1; codes 0-5 follow +CREG.
        switch (getRegistrationStatus()) {
        case -1:
            return "Radio Off";
        case 0:
            return "Unregistered";
        case 1:
            return "Registered [h]";
        case 2:
            return "Searching";
        case 3:
            return "Denied";
        case 4:
            return "Unknown";
        case 5:
            return "Registered [r]";
        case 6:
            return "Limited Service";
        case 7:
            return "Call Active";
        case 8:
            return "No Cell";
        }

        // Unlisted values print the raw field.
        return mRegistrationStatus + "(unknown)";
    }

    public void debugToggleOutOfRange()
    {
        try {
            synchronized (mAT) {
                // +COPS=2 deregisters from the network and +COPS=0 returns to automatic selection,
                // so each call flips between simulated out-of-range and normal service.
                if (mOutOfRange) {
                    mOutOfRange = false;
                    mAT.setNextCommandLongTimeout();
                    mAT.sendCommand("AT+COPS=0\r");
                } else {
                    mOutOfRange = true;
                    mAT.setNextCommandLongTimeout();
                    mAT.sendCommand("AT+COPS=2\r");
                }
            }
        } catch (ATDriverError e) {
        }
    }

    public void debugWipeLastFPLMNPromptTime()
    {
        // With the stored time removed, FPLMNHasPromptPeriodElapsed reports elapsed on the next
        // check.
        mSettingsDB.remove(SystemPhone.kSettingsDB_LastFPLMNPromptTime);
        DEBUG.p("Last FPLMN Prompt Time Wiped");
    }

    public void debugShowLastFPLMNPromptTime()
    {
        try {
            Date date = new Date();
            date.setDangerTimeGMT(mSettingsDB.getIntValue(
                                    SystemPhone.kSettingsDB_LastFPLMNPromptTime));
            DEBUG.p("Last FPLMN Prompt occured on : " +
               date.getDateString() + ' ' + date.getTimeString() + " GMT");
        } catch (SettingsDBException ex) {
            DEBUG.p("Last FPLMN Prompt Time Unset");
        }
    }

    public void dumpStates()
    {
        NETDEBUG.p("+------  SystemPhone States  -----+");
        // mState values not listed print no channel line.
        switch (mAT.mState) {
            case 0:
                NETDEBUG.p("AT Channel: opening");
                break;
            case 1:
                NETDEBUG.p("AT Channel: available/initializing");
                break;
            case 2:
                NETDEBUG.p("AT Channel: no radio");
                break;
            case 4:
                NETDEBUG.p("AT Channel: initialized");
                break;
        }
        NETDEBUG.p("Registration: " + debugGetRegStatus() +
           " \"" + mOperatorAlphaLong + "\" " + mOperatorNumeric + ' ' + mLAC );
        NETDEBUG.p("IMEI: " + mIMEI);
        NETDEBUG.p("IMSI: " + mSIMID);
        NETDEBUG.p("Effective Roaming Status: " + (mInHomePLMN ? "home" : "roam"));
        NETDEBUG.p("Data Roam: " + (Settings.isDataRoamingEnabled() ? "data always on" : "data off on roam"));
        NETDEBUG.p("Signal:" + debugGetSignalStrength());
        NETDEBUG.p("Bit Error Rate:" + debugGetBitErrorRate());
        NETDEBUG.p("Registered:" + (isRegisteredToNetwork() ? "yes" : "no"));
        NETDEBUG.p("GPRS: " + (mGprsAttached ? "attached" : "detached"));
        NETDEBUG.p("Radio Version: " + mRadioVersion);
        NETDEBUG.p("");
    }

    //------------------------------------------------------------------------
    // Test support
    //------------------------------------------------------------------------

    /** Posts a fake "NO CARRIER" unsolicited response.
     */
    void hackPostNOCARRIERToUnsolicitedChannel()
    {
        // Injects a line into the same path that modem output takes, so unsolicited listeners with
        // a matching prefix receive it.
        mModemAsync.sendEvent(new Event(mModemAsync, kEventUnsolicitedResponse, 0, 0, "NO CARRIER"));
    }

    //------------------------------------------------------------------------
    // Private Methods
    //------------------------------------------------------------------------

    /**
     * Queries the SIM state from the radio and updates the cached status.
     *
     * @return the SIM status
     */
    private final int internalGetSIMStatus()
    {
        // Kept to detect a change; only a change fires the follow-up events below.
        int oldStatus = mCachedStatus;

        if (Hardware.isSIMPresent() == false) {
            mCachedStatus = 26;
        } else {
            try {
                String response;
                // +CPIN answers map to status codes; not-inserted and initializing both become 20,
                // which getSIMStatus treats as worth querying again.
                response = mAT.sendCommandGetResponse("AT+CPIN?\r", "+CPIN:");
                if (response.equals("+CPIN: READY"))
                    mCachedStatus = 1;
                else if (response.equals("+CPIN: SIM NOT INSERTED"))
                    mCachedStatus = 20;
                else if (response.equals("+CPIN: SIM INITIALIZING"))
                    mCachedStatus = 20;
                else if (response.equals("+CPIN: SIM PIN"))
                    mCachedStatus = 2;
                else if (response.equals("+CPIN: SIM PUK"))
                    mCachedStatus = 3;
                else if (response.equals("+CPIN: PH-SIM PIN"))
                    mCachedStatus = 4;
                else if (response.equals("+CPIN: PH-FSIM PIN"))
                    mCachedStatus = 5;
                else if (response.equals("+CPIN: PH-FSIM PUK"))
                    mCachedStatus = 6;
                else if (response.equals("+CPIN: SIM PIN2"))
                    mCachedStatus = 7;
                else if (response.equals("+CPIN: SIM PUK2"))
                    mCachedStatus = 8;
                else if (response.equals("+CPIN: PH-NET PIN"))
                    mCachedStatus = 9;
                else if (response.equals("+CPIN: PH-NET PUK"))
                    mCachedStatus = 10;
                else if (response.equals("+CPIN: PH-NETSUB PIN"))
                    mCachedStatus = 11;
                else if (response.equals("+CPIN: PH-NETSUB PUK"))
                    mCachedStatus = 12;
                else if (response.equals("+CPIN: PH-SP PIN"))
                    mCachedStatus = 13;
                else if (response.equals("+CPIN: PH-SP PUK"))
                    mCachedStatus = 14;
                else if (response.equals("+CPIN: PH-CORP PIN"))
                    mCachedStatus = 15;
                else if (response.equals("+CPIN: PH-CORP PUK"))
                    mCachedStatus = 16;
                else if (response.equals("+CPIN: INVALID SIM"))
                    mCachedStatus = 25;
                else {
                    // An unrecognized answer leaves the status unknown (0), so it is queried again
                    // later.
                    DEBUG.p("Error: unrecognized CPIN response: " + response);
                    mCachedStatus = 0;
                }
            } catch (ModemErrorResult ex) {
                /* response is "+CME ERROR: SIM not inserted", etc. */
                mCachedStatus = 20;
            } catch (ATDriverError ex) {
                // Driver errors with mCode 0 or 1 leave the status unknown; other codes are
                // treated like code 20.
                if (ex.mCode == 1 || ex.mCode == 0)
                    mCachedStatus = 0;
                else
                    mCachedStatus = 20;
            }
        }

        if (oldStatus != mCachedStatus) {

            // Becoming ready is what starts SIM record loading, through kEventTryReadSIMRecords on
            // ModemAsync.
            if (mCachedStatus == 1) {
                mModemAsync.sendEvent(new Event(kEventTryReadSIMRecords));
            }

            try {
                // NetworkStatus is told of every change; a failure, including a null instance, is
                // ignored.
                new Event(NetworkStatus.instance(), 200).sendToTarget();
            } catch (Exception ex) {
            }
        }

        return mCachedStatus;
    }

    /**
     * Reads the SIMID from the radio and caches the result.
     */
    String internalGetSIMID()
    {
        if (mSIMID == null) {

            try {
                String s;

                s = mAT.sendCommandGetNumericResponse("AT+CIMI\r");

                // Answers of five characters or fewer are rejected and not cached, so the next
                // call retries.
                if (s.length() <= 5)
                    return null;
                mSIMID = s;
            } catch (ATDriverError e) {
            }
        }
        return mSIMID;
    }

    /**
     * Returns the native radio version string
     */
    private final String getRadioVersionFromRadio() {

        try {

            String s;
            int i;

            // The answer line starting with 'Rev' is split on spaces and its second token kept:
            // 'Rev X(1.231.22) build' gives 'X(1.231.22)'.
            s = mAT.sendCommandGetResponse("AT+CGMR\r", "Rev");

            int slen = s.length();

            for (i = 0; i < slen && s.charAt(i) != ' '; i++);
            for (; i < slen && s.charAt(i) == ' '; i++);
            if (i < slen) {
                int endOfToken;
                for (endOfToken = i; endOfToken < slen && s.charAt(endOfToken) != ' '; endOfToken++);
                mRadioVersion = s.substring(i, endOfToken);
                // The vendor is marked only when a token was found; this literal is later compared
                // by reference.
                mRadioVendor = "intel";
            }

        } catch (ATDriverError e) {
            try {
                String revBuild;

                // Fallback when the first probe fails: ATI must answer with the expected vendor
                // line, then the +CGMR 'S/W' line and the numeric AT$PKG answer form the version
                // string.
                mAT.sendCommandGetResponse("ATI\r", "Enfora");

                revBuild = mAT.sendCommandGetResponse("AT+CGMR\r", "S/W");
                mRadioVendor = "enfora";
                mRadioVersion = "Enfora " + revBuild;

                revBuild = mAT.sendCommandGetNumericResponse("AT$PKG\r");
                mRadioVersion = mRadioVersion + " pkg " + revBuild;

            } catch (ATDriverError e2) {
            }
        }

        // '(unknown)' is only returned, never stored, so getRadioVersion keeps waiting for a real
        // value.
        if (mRadioVersion == null)
            return "(unknown)";

        return mRadioVersion;
    }

    /**
     * Parses a "+COPS: (s s s),([0-3]) <CR> <LF> ..." response into a list of records.
     */
    private static final GSMOperatorRecord[] parseOperatorList(String response)
    {
        // Hand-written scanner over the +COPS=? list: for each '(' it reads a stat integer and
        // then three quoted fields. Example: (2,"Long Net","LN","12345") gives a record with
        // access 2, names 'Long Net' and 'LN', and code '12345'.
        Vector list = new Vector();
        int i = 0, l = response.length();
        for (;;) {

            while (i < l && response.charAt(i) != '(')
                i++;
            // No further '(' ends the list.
            if (i >= l || response.charAt(i++) != '(')
                break;

            /* Parse the integer operator availability code */
            int access0 = i, access = 0;
            while (i < l && Character.isDigit(response.charAt(i))) {
                access = access * 10 + (response.charAt(i) - '0');
                i++;
            }
            // A group without a leading number stops parsing; the trailing format ranges such as
            // (0-4) read 0 but then find no quote and break.
            if (access0 == i)
                break;

            /* Skip to the next field */
            while (i < l && response.charAt(i) != ',')
                i++;

            /* Parse the long operator name */
            while (i < l && response.charAt(i) != '"')
                i++;
            if (i >= l || response.charAt(i++) != '"')
                break;

            StringBuffer buf = new StringBuffer();
            // A quoted field runs to the next quote, with no escape handling.
            while (i < l && response.charAt(i) != '"') {
                buf.append(response.charAt(i));
                i++;
            }
            String operatorNameLong = buf.toString();

            /* Skip to the next field */
            while (i < l && response.charAt(i) != ',')
                i++;

            /* Parse the short operator name */
            while (i < l && response.charAt(i) != '"')
                i++;
            if (i >= l || response.charAt(i++) != '"')
                break;

            buf = new StringBuffer();
            while (i < l && response.charAt(i) != '"') {
                buf.append(response.charAt(i));
                i++;
            }
            String operatorNameShort = buf.toString();

            /* Skip to the next field */
            while (i < l && response.charAt(i) != ',')
                i++;

            /* Parse the numeric network code */
            while (i < l && response.charAt(i) != '"')
                i++;
            if (i >= l || response.charAt(i++) != '"')
                break;

            buf = new StringBuffer(7);
            // Only the leading digits of the code field are kept.
            while (i < l && Character.isDigit(response.charAt(i))) {
                buf.append(response.charAt(i));
                i++;
            }
            String operatorNetwork = buf.toString();

            // Entries with an empty numeric code are dropped.
            if (operatorNetwork.length() > 0) {
                list.addElement(new GSMOperatorRecord(operatorNameLong,
                                                      operatorNameShort,
                                                      operatorNetwork,
                                                      access));
            }
        }

        GSMOperatorRecord[] asArray = new GSMOperatorRecord[list.size()];
        for (int j = 0; j < asArray.length; j++)
            asArray[j] = (GSMOperatorRecord)list.elementAt(j);

        return asArray;
    }

    /**
     * Refreshes the registration and GPRS caches with solicited queries; each half catches its own
     * driver error, so a failed +CREG? still lets the GPRS query run.
     */
    private final void initCurrentOperator() {
        try {
            String s;

            s = mAT.sendCommandGetResponse("AT+CREG?\r", "+CREG:");
            handleCREGResponse(s);
            // Unlike the unsolicited +CGREG path, this also re-applies data enablement through
            // onRegStateChanged.
            onRegStateChanged();
        } catch (ATDriverError e) {
        }

        try {
            String s;

            if (doesRadioSupportFeature(5)) {
                s = mAT.sendCommandGetResponse("AT%CGREG?\r", "%CGREG:");
            }
            else {
                s = mAT.sendCommandGetResponse("AT+CGREG?\r", "+CGREG:");
            }

            handleCGREGResponse(s);
        } catch (ATDriverError e) {
        }
    }

    private final void activateRegistrationAlarm() {

        if (mRegistrationAlarm == null) {
            // Created with kDataAlarmRegistration, which the kEventAlarmEvent branch checks; the
            // null guard keeps each unregistered report from restarting an armed alarm.
            mRegistrationAlarm = new Alarm(kRegistrationAlarmSeconds, mModemAsync, kDataAlarmRegistration, null);
            mRegistrationAlarm.activate();
        }
    }

    private final void deactivateRegistrationAlarm() {

        if (mRegistrationAlarm != null) {
            mRegistrationAlarm.deactivate();
            mRegistrationAlarm = null;
        }
    }

    /**
     * Runs 1200 s after the alarm was armed with no successful registration in between; only in
     * automatic mode and while still unregistered does it log an event to the ResetLog service and
     * reissue automatic selection.
     */
    private final void onRegistrationAlarm() {
        deactivateRegistrationAlarm();

        if (!mOperatorSelectionAutomatic || isRegisteredToNetwork()) {
            return;
        }

        DEBUG.p("Invoking workaround for registration bug #7437");
        IPCMessage msg = new IPCMessage();
        msg.addItem("event", "bug-7437-alarm");
        Registrar.sendMessage("ResetLog", msg, null);

        try {
            selectOperatorAutomatic();
        } catch (PhoneException ex) {
        }
    }

    private final void onCREGNotRegistered(int oldStatus) {

        // Names are cleared so displays and scans do not show a network the phone has left.
        mOperatorNumeric = null;
        mOperatorAlphaShort = null;
        mOperatorAlphaLong = null;

        try {
            Vector response = ATDriver.parseResponseLine("i",
                             mAT.sendCommandGetResponse("AT+COPS?\r", "+COPS:"));
            // Element 0 of +COPS? is the selection mode, where 0 means automatic.
            mOperatorSelectionAutomatic = (((Integer)response.elementAt(0)).intValue() == 0);
        } catch (ATDriverError ex) {
        }

        activateRegistrationAlarm();

        /* Searching ended without registration */
        if (oldStatus == 2 && mRegistrationStatus == 0) {

            // The prompt check runs a blocking network scan on this thread.
            if (SystemPhone.kConfigFPLMNPrompt) {
                checkFPLMNPromptCase();
            }

            // A manual mode the user did not ask for, such as after selectForbiddenOperator, is
            // switched back to automatic.
            if (!mOperatorSelectionAutomatic && !mUserSpecifiedManualMode) {

                try {

                DEBUG.p("Radio is in manual network select mode but we want to be in auto; switching....");
                selectOperatorAutomatic();

                } catch (PhoneException e) {
                }
            }
        }
    }

    private final void handleCREGResponse(String s) {

        // Previous LAC, code and status are kept to detect a LAC crossing and the
        // searching-to-unregistered transition.
        String oldLAC = mLAC;
        String oldOperatorNumeric = mOperatorNumeric;
        int oldRegistrationStatus = mRegistrationStatus;

        String cellId = null;
        // First tries mode,stat,lac,ci as a solicited +CREG? answer gives them; setSize(4) pads
        // missing fields with null so the LAC and cell id reads cannot throw.
        Vector response = ATDriver.parseResponseLine("iiss", s);
        if (response.size() >= 2) { /* This is the standard response */
            response.setSize(4);
            mLAC = (String)response.elementAt(2);
            cellId = (String)response.elementAt(3);
            mRegistrationStatus = ((Integer)response.elementAt(1)).intValue();
        } else { /* attempt legacy parse */
            // Otherwise parsed as stat[,lac[,ci]], the unsolicited form enabled by AT+CREG=2; an
            // empty parse leaves all state untouched.
            response = ATDriver.parseResponseLine("iss", s);
            if (response.size() == 0)
                return;

            if (response.size() == 3)
                cellId = (String)response.elementAt(2);
            if (response.size() >= 2)
                mLAC = (String)response.elementAt(1);
            else
                mLAC = null;

            mRegistrationStatus = ((Integer)response.elementAt(0)).intValue();
        }

        NetworkStatus networkStatus = NetworkStatus.instance();
        if (networkStatus != null) {
            // Registered or not is reported to NetworkStatus before any operator query, so
            // listeners see it even if a query below fails.
            networkStatus.sendEvent(new Event(
                networkStatus, 300,
                0, isRegisteredToNetwork() ? 1 : 0));
        }

        if (mRegistrationStatus != 1 &&
            mRegistrationStatus != 5) {
                onCREGNotRegistered(oldRegistrationStatus);
            return;
        }

        /* Successful home or roaming registration... */

        mHasShownFPLMNPrompt = false;
        // A successful registration resets the once-per-session prompt flag and hides any prompt
        // that is showing.
        SysApp.hideFPLMNOnlyPrompt();

        boolean spnShown;

        try {

            spnShown = false;
            mOperatorNumeric = null;
            mOperatorAlphaShort = null;
            mOperatorAlphaLong = null;

            /* Display the SPN instead of the operator name in the case
             * of home network
             */
            if (SystemPhone.kConfigSPNOverridesNetworkName &&
                mSPN != null && mRegistrationStatus == 1) {
                // On the home network with an SPN, the SIM's names replace the network's and the
                // ROM table is skipped.
                mOperatorAlphaShort = mSPNShort;
                mOperatorAlphaLong = mSPN;
                spnShown = true;
            } else {
                // +COPS=3,n selects the name format for the next +COPS? read (1 short, 0 long, 2
                // numeric), and the third field of each answer is that name.
                mAT.sendCommand("AT+COPS=3,1\r");
                mOperatorAlphaShort = (String)ATDriver.parseResponseLine("iis",
                                       mAT.sendCommandGetResponse("AT+COPS?\r", "+COPS:")).elementAt(2);
                mAT.sendCommand("AT+COPS=3,0\r");
                mOperatorAlphaLong = (String)ATDriver.parseResponseLine("iis",
                                       mAT.sendCommandGetResponse("AT+COPS?\r", "+COPS:")).elementAt(2);
            }

            // Numeric format is set last, so it stays selected afterwards.
            mAT.sendCommand("AT+COPS=3,2\r");
            Vector vec = ATDriver.parseResponseLine("iis",
                             mAT.sendCommandGetResponse("AT+COPS?\r", "+COPS:"));
            mOperatorNumeric = (String)vec.elementAt(2);
            mOperatorSelectionAutomatic = (((Integer)vec.elementAt(0)).intValue() == 0);

            /* Check for VoiceStream-ized networks
             */
            if (!spnShown && SystemPhone.kConfigROMTableOverride) {
                // ROM table names replace the network's names for listed codes when the SPN was
                // not used.
                mOperatorAlphaLong = checkROMTableOverride(mOperatorNumeric, mOperatorAlphaLong);
                mOperatorAlphaShort = checkROMTableOverrideShort(mOperatorNumeric, mOperatorAlphaShort);

            }

        } catch (ArrayIndexOutOfBoundsException ex) {
            // A missing field in any answer leaves the names partly filled and skips the cell
            // info, EONS, LAC crossing, alarm clearing and attach steps below.
            return;
        } catch (ATDriverError e) {
            return;
        }

        if (mOperatorNumeric != null && mLAC != null && cellId != null) {
            SysApp.setCellInfo(mOperatorNumeric, mLAC, cellId);
        }

        // EONS names from the SIM, when they apply, override both the network and the ROM table
        // names.
        if (mLAC != null)
            checkEONS(mOperatorNumeric, mLAC);

        // Same network with a different LAC is reported as a boundary crossing; a change of
        // network is not.
        if (mOperatorNumeric != null && mLAC != null &&
            oldOperatorNumeric != null && oldLAC != null &&
            mOperatorNumeric.equals(oldOperatorNumeric) && !mLAC.equals(oldLAC)) {
                Hardware.notifyCrossedLacBoundary();
            }

        deactivateRegistrationAlarm();

        // Arms the forced GPRS attach if the phone is registered but still detached.
        checkTriggerManualAttach();
    }

    private final void handleCGREGResponse(String s) {

        NetworkStatus networkStatus = NetworkStatus.instance();
        Vector response = null;

        try {
            // The 'ii' parse gives one field for the unsolicited stat or two for a solicited
            // mode,stat; stat 1 or 5 counts as attached.
            response = ATDriver.parseResponseLine("ii", s);
            int i;
            if (response.size() == 1) {
                i = ((Integer)response.elementAt(0)).intValue();
                mGprsAttached = (i == 1 || i == 5);
            }
            else {
                i = ((Integer)response.elementAt(1)).intValue();
                mGprsAttached = (i == 1 || i == 5);
            }

            // Hardware and NetworkStatus are told only after a successful parse; a parse failure
            // is swallowed and leaves mGprsAttached at its previous value.
            Hardware.notifyRadioAttach(mGprsAttached);
        if (networkStatus != null) {
            networkStatus.sendEvent(new Event(
                networkStatus, 400,
                0, mGprsAttached ? 1 : 0));
        }

        } catch (Exception e) {
        }

        if (mGprsAttached && null != mManualAttachTimer) {
            /* Attached: the pending manual attach is no longer needed */
            mManualAttachTimer.stop();
            mManualAttachTimer = null;
        }
    }

    /**
     * Triggered by the unsubscribed-service error line; data stays off and onRegStateChanged does
     * nothing until apnChanged clears mInvalidAPN.
     */
    private final void handleInvalidAPN() {
        DEBUG.p("SystemPhone: I think the APN is invalid; disabling data");

        Hardware.enableRadioData(false);
        mInvalidAPN = true;
        Service.updateDataConnectionReady();

        DEBUG.p("SystemPhone: Posting invalid APN dialog");
        NoServiceErrorHandler.AlertHandleError(19);
    }

    private final void checkTriggerManualAttach() {

        // A registered but detached radio that supports forced attach gets a 15 s one-shot timer,
        // reused and restarted by each trigger; the handler rechecks the state when it fires and
        // skips during calls.
        if (isRegisteredButNotAttached()) {

            if (SystemPhone.this.doesRadioSupportFeature(3)) {

                /* Force a GPRS attach after a delay */
                if (mManualAttachTimer == null) {
                    mManualAttachTimer = new Timer(kManualAttachDelay, false,
                        mModemAsync, new TimerContext(kTCTryAttach));
                }

                mManualAttachTimer.start();
            }
        }
    }

    private final boolean isRegisteredButNotAttached() {
        return ((mRegistrationStatus == 1 || mRegistrationStatus == 5) && !mGprsAttached);
    }

    private final void pollSignalStrength() {

        try {
            String response;

            NetworkStatus networkStatus = NetworkStatus.instance();

            // Debug output is squelched for the poll, and the finally restores it even if the
            // command fails.
            synchronized (mAT) {
                mAT.squelchDebugMessages();
                try {
                    response = mAT.sendCommandGetResponse("AT+CSQ\r", "+CSQ:");
                } finally {
                    mAT.unsquelchDebugMessages();
                }
            }

            try {
                Vector rssi_ber_pair = ATDriver.parseResponseLine("ii", response);

                this.mRSSI = (Integer)rssi_ber_pair.elementAt(0);
                this.mBER = (Integer)rssi_ber_pair.elementAt(1);

                // A 99 (unknown) reading is treated as 0. Thresholds: 15 and up give 256, 12-14
                // give 192, 9-11 give 128, 6-8 give 64, lower gives 0; a reading of 13 gives 192.
                int r = mRSSI == 99 ? 0 : mRSSI; // 99 means not known

                /* map the RSSI onto the 0-256 bar scale */
                if (r >= 15)
                    mLastSignalStrength = 256;      // 4-bars
                else if (r >= 12)
                    mLastSignalStrength = 192;      // 3
                else if (r >= 9)
                    mLastSignalStrength = 128;      // 2
                else if (r >= 6)
                    mLastSignalStrength = 64;       // 1
                else
                    mLastSignalStrength = 0;       // 0

                if (networkStatus != null) {
                    networkStatus.sendEvent(new Event(
                        networkStatus, 1000,
                        0, mLastSignalStrength));
                }
            } catch (ArrayIndexOutOfBoundsException ex) {
            }
        } catch (ATDriverError e) {
        }
    }

    // return null if unable to decode the NetworkName
    String decodeL3NetworkName(byte[] namedata, int offset)
    {
        // Reads a name element at offset: byte 0 must be one of two accepted tags, byte 1 is the
        // length, byte 2 holds coding info whose spare bits must be zero and whose low three bits
        // count spare bits, and packed text follows.
        try {
            int dcs = ATDriver.unpackToInt(namedata, offset+0, 1);
            if (dcs != 0x43 && dcs != 0x45)
                return null; // not a network name tag

            int spare = ATDriver.unpackToInt(namedata, offset+2, 1) & 0x70;
            if (spare != 0) // Spare bit--must be zero
                return null;

            // Character count from the packed length: a length of 8 with 3 spare bits gives
            // ((8-1)*8-3)/7 = 7 characters.
            int bytes = ATDriver.unpackToInt(namedata, offset+1, 1);
            int spareBits = ATDriver.unpackToInt(namedata, offset+2, 1) & 7;

            // compute the number of decoded characters we are to return
            // on the output end, assuming 7 bits per byte minus the
            // spare bits in the last byte....

            int outLen = ((bytes-1)*8-spareBits)/7;

            // The text follows the tag, length and coding bytes.

            return ATDriver.decode8BitTo7BitString(namedata, offset + 2 + 1, outLen);
        }
        catch (ArrayIndexOutOfBoundsException aie) {
            // Truncated data yields null, which loadPNNRecords treats as a blank entry.
            return null;
        }
    }

    // Replaces the operator names with EONS names, if any apply
    private final void checkEONS(String plmn, String lac) {

        if (!mSIMRecordsLoadingEnded || (mPNNs == null && mOPLs == null)) {
            // no OPL to parse it
            return;
        }

        // The first four hex characters of the LAC become a 16-bit value: '0A1F' gives 2591.
        int lacInt = ATDriver.unpackToInt(ATDriver.hexStringToByteArray(lac, 0, 4), 0, 2);

        int nOPLs = mOPLs.size();
        for (int i = 0; i < nOPLs; i++) {
            OPLRecord rec = (OPLRecord)mOPLs.elementAt(i);
            // The first OPL entry matching both code and LAC range wins; a blank PNN ends the
            // search without renaming, while an out-of-range index moves on to the next entry.
            if (rec.matches(plmn, lacInt)) {
                try {
                    PNNRecord pnn = (PNNRecord)mPNNs.elementAt(rec.mPNNIndex-1);

                    if (pnn != null) {
                        mOperatorAlphaLong = pnn.mNetName;
                        mOperatorAlphaShort = pnn.mShortName;
                    }

                    break;
                }
                catch (ArrayIndexOutOfBoundsException ex) {
                }
            }
        }
    }

    // If SIM records have NOT LOADED, this returns an empty vector
    // otherwise it returns a vector containing in each element
    // an array-pair of Strings:  {Long PNN name, Short PNN name}
    private final Vector EONSNamesForNetwork(String plmn) {
        // Collects names from every OPL entry for the code regardless of LAC, so one network can
        // produce several pairs.
        Vector vec = new Vector();

        if (!mSIMRecordsLoadingEnded || (mPNNs == null && mOPLs == null))
            return vec; // EONS cannot apply

        int nOPLs = mOPLs.size();

        // find all possible names
        for (int i = 0; i < nOPLs; i++) {
            OPLRecord rec = (OPLRecord)mOPLs.elementAt(i);
            if (rec.matches(plmn)) {
                try {
                    PNNRecord pnn = (PNNRecord)mPNNs.elementAt(rec.mPNNIndex-1);
                    if (pnn != null) {
                        String[] pair = new String[2];
                        pair[0] = pnn.mNetName;
                        pair[1] = pnn.mShortName;
                        vec.addElement(pair);
                    }
                }
                catch (ArrayIndexOutOfBoundsException ex) {
                }
            }
        }

        return vec;
    }

    private final GSMOperatorRecord[] applyVoiceStreamScanRules(GSMOperatorRecord[] recs,
                         String curPLMN, String curLongName, String curShortName, String lac) {

        Vector allNetworks = new Vector();
        // The Hashtable serves as a set of accepted long names, and only its keys are read; the
        // first record with a given long name wins.
        Hashtable seenNetworkLongNames = new Hashtable();

        // We accept only networks whose long names are not duplicates of
        // networks already accepted, and EITHER
        //
        //      (a)  the network is the current one: it is listed with the
        //           long/short names currently on the display,
        //        or
        //      (b)  the network is different: it is listed with names found
        //           by EONS, or with the SPN if the SIMID matches it

        for (int i = 0; i < recs.length; i++) {

            // Case (a):
            if (recs[i].mNumeric.equals( curPLMN )) {
                // Rewrite to current names
                recs[i].mAlphaLong = curLongName;
                // The current network takes the names shown on the display, which may be SPN, ROM
                // table or EONS names.
                recs[i].mAlphaShort = curShortName;

                if (!seenNetworkLongNames.containsKey(recs[i].mAlphaLong)) {
                    allNetworks.addElement( recs[i] );
                    seenNetworkLongNames.put( curLongName, this );
                }
            }
            else {
                Vector names = EONSNamesForNetwork(recs[i].mNumeric);
                int nNames = names.size();
                if (nNames != 0) {
                    // Cases (b) - we have EONS

                    for (int j = 0; j < nNames; j++) {
                        String[] pair = (String[])names.elementAt(j);
                        if (!seenNetworkLongNames.containsKey(pair[0])) {
                            // One new record per distinct EONS name, keeping the scanned code and
                            // availability.
                            GSMOperatorRecord rec = new GSMOperatorRecord(
                                             pair[0], pair[1], recs[i].mNumeric, recs[i].mMode);
                            allNetworks.addElement( rec );
                            seenNetworkLongNames.put( pair[0], this );
                        }
                    }
                }
                else {

                    // Cases (b) - we have no EONS

                    // Replace the scanned name with the SIM's SPN if the SIM
                    // belongs to this network

                    if (mSIMID != null && mSPN != null && mSIMID.startsWith(recs[i].mNumeric)) {

                        // An IMSI starting with the scanned code marks the SIM's own network; for
                        // example IMSI 123451234567890 matches code 12345.
                        recs[i].mAlphaLong = mSPN;
                        recs[i].mAlphaShort = mSPNShort;
                    }

                    if (!seenNetworkLongNames.containsKey(recs[i].mAlphaLong)) {
                        allNetworks.addElement( recs[i] );
                        seenNetworkLongNames.put( recs[i].mAlphaLong, this );
                    }
                }
            }
        }

        recs = new GSMOperatorRecord[allNetworks.size()];
        for (int i = 0; i < recs.length; i++)
            recs[i] = (GSMOperatorRecord)allNetworks.elementAt(i);

        return recs;
    }


    /**
     * Decodes a 3-byte BCD network code as byte0 low, byte0 high, byte1 low, byte2 low, byte2
     * high, then byte1 high unless it is the F filler; bytes 21 F3 54 give '12345'. A first byte
     * of FF marks an empty entry and returns null.
     */
    static String L3NetworkCodeToString(byte[] data, int offset) {

        if (data[offset] == (byte)0xFF) {
            return null;
        }

        StringBuffer s = new StringBuffer(6);

        s.append((char)('0' + (data[offset  ] & 0xF)       ));
        s.append((char)('0' + ((data[offset  ] >> 4) & 0xF)));
        s.append((char)('0' + ((data[offset+1]     ) & 0xF)));
        s.append((char)('0' + ((data[offset+2]     ) & 0xF)));
        s.append((char)('0' + ((data[offset+2] >> 4) & 0xF)));

        if ((data[offset+1] & 0xF0) != 0xF0) {   // skip the filler digit
            s.append((char)('0' + ((data[offset+1] >> 4) & 0xF)));
        }

        return s.toString();
    }

    private final String doesOperatorListContainOnlyFPLMNs(GSMOperatorRecord[] ops) {

        // read FPLMN array
        byte[] data;
        try {
            // Reads the SIM's forbidden-network list and decodes its first four 3-byte entries; a
            // read error means no prompt.
            data = mAT.readSIMEFTransparent(32544, 28539);
        } catch (ATDriverError e) {
            return null;
        }

        String[] ltrds = new String[4];

        for (int i = 0; i < 4; i++) {
            ltrds[i] = L3NetworkCodeToString(data, 3*i);
            DEBUG.p("FPLMN " + i + ": " + (ltrds[i] == null ? "<none>" : ltrds[i]));
        }

        return internalDoesOperatorListContainOnlyFPLMNs(ops, ltrds);
    }

    /**
     * Returns the first forbidden (stat 3) code that also appears in the SIM list, but only if
     * every scanned entry is unknown (0) or forbidden (3); any available or current network, or an
     * empty scan, gives null.
     */
    private final static String internalDoesOperatorListContainOnlyFPLMNs(GSMOperatorRecord[] ops, String[] ltrds) {

        String plmnEchoed = null;
        int i;

        for (i = 0; i < ops.length; i++) {
            if (plmnEchoed == null && ops[i].mMode == 3) {
                for (int j = 0; j < ltrds.length; j++) {
                    if (ltrds[j] != null && ltrds[j].equals(ops[i].mNumeric)) {
                        plmnEchoed = ops[i].mNumeric;
                        break;
                    }
                }
            }

            if (ops[i].mMode == 0 ||
                ops[i].mMode == 3) {
                continue;
            } else {
                break;
            }
        }

        // Was the list complete?
        if (i == ops.length && plmnEchoed != null) {
            return plmnEchoed;
        }

        return null;
    }

    /**
     * Elapsed when the stored time plus 7 days is not after now, or when no time is stored.
     */
    private final boolean FPLMNHasPromptPeriodElapsed() {

        try {
            Date lastPromptDate = new Date();

            lastPromptDate.setDangerTimeGMT(mSettingsDB.getIntValue(SystemPhone.kSettingsDB_LastFPLMNPromptTime));
            lastPromptDate.addDays(kFPLMNPromptPeriodDays);

            if (lastPromptDate.compareTo(new Date()) <= 0)
                return true;
        }
        catch (SettingsDBException ex) {
            // never prompted before
            return true;
        }

        return false;
    }

    private final void FPLMNUpdateLastPromptTime()
    {
        // Stores the current time in the same integer form that FPLMNHasPromptPeriodElapsed reads
        // back.
        mSettingsDB.setIntValue(SystemPhone.kSettingsDB_LastFPLMNPromptTime, new Date().getDangerTimeGMT());
    }

    /**
     * Gates: not already shown this session, 7 days since the last prompt, and still unregistered
     * in automatic mode; it then runs a blocking scan, and the prompt names the forbidden network
     * found.
     */
    private final void checkFPLMNPromptCase() {

        if (mHasShownFPLMNPrompt) {
            DEBUG.p("CheckFPLMNPromptCase: Not checking because prompt has been shown already");
            return;
        }

        if (!FPLMNHasPromptPeriodElapsed()) {
            DEBUG.p("CheckFPLMNPromptCase: not checking; min time period not elapsed");
            return;
        }

        if (getRegistrationStatus() == 0 && isOperatorSelectAutomatic()) {
            try {
                GSMOperatorRecord[] ops = scanForOperators();
                String allowable;

                if ((allowable = doesOperatorListContainOnlyFPLMNs(ops)) != null) {
                    // Flag and stored time are set before showing, which limits the prompt to once
                    // per session and once per period.
                    mHasShownFPLMNPrompt = true;
                    FPLMNUpdateLastPromptTime();
                    SysApp.showFPLMNOnlyPrompt(allowable);
                } else {
                    SysApp.hideFPLMNOnlyPrompt();
                }
            }
            catch (PhoneException e) {
            }
        }
    }

    /**
     * headset is 1 for the headset and 0 for the internal speaker; routing commands depend on
     * feature 6, and either way the stored volume of the newly active speaker is applied next.
     * Command errors are ignored so the volume step still runs.
     */
    private final void onHeadsetChanged(int headset)
    {
        synchronized (this) {

             if (SystemPhone.this.doesRadioSupportFeature(6)) {

                  if (headset == 1) {

                       mActiveSpeaker = 1;
                       try {
                                mAT.sendCommand("AT$VIP=0\r");
                                mAT.sendCommand("AT$VIP2=6\r");
                       } catch (ATDriverError ex) {
                       }
                       setActiveSpeakerVolume(mHeadsetVol);

                  } else {

                       mActiveSpeaker = 0;

                       try {
                                mAT.sendCommand("AT$VIP=a\r");
                                mAT.sendCommand("AT$VIP2=0\r");
                       } catch (ATDriverError ex) {
                       }
                       setActiveSpeakerVolume(mInternalVol);
                  }


            } else if (headset == 1) {

                mActiveSpeaker = 1;
                try {

                    mAT.sendCommand("AT+SPEAKER=1\r");

                } catch (ATDriverError ex) {

                }

                setActiveSpeakerVolume(mHeadsetVol);
            } else {
                mActiveSpeaker = 0;
                try {

                    mAT.sendCommand("AT+SPEAKER=0\r");

                } catch (ATDriverError ex) {

                }

                setActiveSpeakerVolume(mInternalVol);
            }
        }
    }

    /**
     * Queries the radio's +CLVL range; if it cannot be parsed, 1-8 is assumed.
     */
    private final void setActiveSpeakerVolume(int volume) {

        try {
            String resp;

            resp = mAT.sendCommandGetResponse("AT+CLVL=?\r", "+CLVL");
            Vector v = ATDriver.parseResponseLine("r", resp);

            int min, max;
            try {
                min = ((int[])v.elementAt(0))[0];
                max = ((int[])v.elementAt(0))[1];
            } catch (Throwable ex) {
                min = 1;
                max = 8;
            }

            // Map the volume (1..8, 0 as 1) onto the radio's (min..max) range in fixed
            // point, rounding to the nearest level.

            final int A = 1000 * 1000;
            // Fixed-point factor B=(max-min)*10^6/7 spreads levels 1-8 over the range: with 0-255,
            // B=36428571, and volume 5 gives 145 with remainder 714284, over half, so 146 is sent.
            int B = (max-min) * A / 7;

            int v1 = (volume-1) * B / A;

            if ((volume-1) * B % A > A/2)
                v1++;

            // Volume 0 computes -1 and is clamped, giving the same min level as volume 1.
            if (v1 < 0)
                v1 = 0;

            mAT.sendCommand("AT+CLVL=" + (v1 + min) + '\r');

        } catch (ATDriverError e) {

        }
    }

    /**
     * +CPMS? answers with mem,used,total; the SIM counts as ready for file I/O once the third
     * field is non-zero, and any error means not ready.
     */
    private final boolean isSIMReadyForIO() {

        String response;

        try {
            synchronized (mAT) {
                mAT.squelchDebugMessages();
                response = mAT.sendCommandGetResponse("AT+CPMS?\r", "+CPMS:");
            }
        } catch (ModemErrorResult ex) {
            return false;
        } catch (ATDriverError ex) {
            return false;
        } finally {
            // Unsquelch runs in the finally, after the lock is released, even when the command
            // fails.
            mAT.unsquelchDebugMessages();
        }

        Vector v = ATDriver.parseResponseLine("sii", response);
        if (v.size() == 3 && ((Integer)v.elementAt(2)).intValue() != 0) {
            return true;
        }
        return false;
    }

    private final void tryLoadSIMRecords() {

        // The first check avoids the AT probe when loading has already begun; the second, under
        // the same lock, lets only one loader thread start per reset.
        synchronized (this) {
            if (mSIMRecordsLoadingStarted) {
                return;
            }
        }

        if (!isSIMReadyForIO()) {
            // try again later
            if (mSIMReadyTimer == null) {
                // Not ready yet: retry in 1 s through the kTCTryLoadSIMRecords timer, reusing one
                // timer object.
                mSIMReadyTimer = new Timer(kSIMReadyPollMSecs, false,
                    mModemAsync, new TimerContext(kTCTryLoadSIMRecords));
            }
            mSIMReadyTimer.start();
            return;
        }

        DEBUG.p("SIM ready, starting to load SIM records");

        synchronized (this) {
            if (mSIMRecordsLoadingStarted) {
                return;
            }
            mSIMRecordsLoadingStarted = true;
        }

        // The constructor starts the loader thread itself.
        new SIMRecordLoader();
    }

    private final void onRegStateChanged() {

        // A null instance makes sendEvent throw; those throws are caught below, so the data
        // enablement steps still run.
        NetworkStatus networkStatus = NetworkStatus.instance();

        if (mInvalidAPN) {
            return;
        }

        // Unregistered: report no service, mark the phone not home, and clear connection errors of
        // type 17.
        if (mRegistrationStatus != 1 && mRegistrationStatus != 5) {
            try {
                networkStatus.sendEvent(new Event(networkStatus, 1100, 0, 0));
            } catch (Exception ex) {
            }
            mInHomePLMN = false;
            Service.clearConnectionErrorOfType(17);
        } else {
            // Registered: home networks, and roaming when data roaming is allowed, enable data;
            // otherwise data is turned off.
            mInHomePLMN = isHomePLMN();

            if (mInHomePLMN) {
                DEBUG.p("ROAMING: (home) Data on!");
                Hardware.enableRadioData(true);
                Service.clearConnectionErrorOfType(17);
            } else if (Settings.isDataRoamingEnabled()) {
                DEBUG.p("ROAMING: Data enabled");
                Hardware.enableRadioData(true);
                Service.clearConnectionErrorOfType(17);
            } else {
                DEBUG.p("ROAMING: data off!");
                Hardware.enableRadioData(false);
            }

            try {
                // what carries whether data ended up enabled, and data whether the phone is
                // roaming (1 - home).
                networkStatus.sendEvent(new Event(networkStatus, 1100,
                    Hardware.isRadioDataEnabled() ? 1 : 0,
                    1 - (mInHomePLMN ? 1 : 0)));
            } catch (Exception ex) {
            }

            Service.updateDataConnectionReady();
        }
    }

    /**
     * Four hex characters at offset become a 16-bit value; '0A1F' gives 2591.
     */
    private final int hexShortToInt(String s, int offset) {
        return ATDriver.unpackToInt(ATDriver.hexStringToByteArray(s, offset, 4), 0, 2);
    }

    /**
     * Returns whether the current network counts as home, using the
     * configured home PLMN list ("ONS:" names or "MCCMNC:" codes with
     * optional LAC ranges), or else the SIM's SPN.
     */
    boolean isHomePLMN() {

        // Home registration always counts; otherwise a configured list decides, or failing that
        // the SPN matching an operator name.
        if (mRegistrationStatus == 1) {
            return true;
        }

        String homePLMN = Settings.getHomePLMN();

        if (homePLMN != null && homePLMN.length() != 0) {

            if (homePLMN.startsWith("ONS:") && mOperatorAlphaLong != null) {
                // 'ONS:' lists long names separated by ';', and only an exact match with
                // mOperatorAlphaLong counts.
                StringTokenizer st = new StringTokenizer(homePLMN.substring(4), ";");
                try {
                    while (!st.nextToken().equals(mOperatorAlphaLong))
                        ;
                    return true;
                } catch (NoSuchElementException ex) {
                    return false;
                }
            }

            // 'MCCMNC:' lists codes, each followed by '*' for any LAC or by [hhhh] or [hhhh-hhhh]
            // for one LAC or an inclusive range. Example: ...67890[0A00-0AFF] with code 67890 and
            // LAC '0A10' counts as home.
            if (homePLMN.startsWith("MCCMNC:") && mOperatorNumeric != null && mLAC != null) {
                int pos = 0;
                for (;;) {
                    // Searches by substring and continues after each hit whose suffix does not
                    // match; a list ending right after a code throws and gives false.
                    int found = homePLMN.indexOf(mOperatorNumeric, pos);
                    if (found < 0) {
                        return false;
                    }
                    pos = found + mOperatorNumeric.length();

                    try {
                        char c = homePLMN.charAt(pos);
                        if (c == '*') {
                            return true;
                        }
                        if (c == '[') {
                            int lacStart = hexShortToInt(homePLMN, pos + 1);
                            int lac = hexShortToInt(mLAC, 0);
                            if (homePLMN.charAt(pos + 5) == '-') {
                                int lacEnd = hexShortToInt(homePLMN, pos + 6);
                                if (lac >= lacStart && lac <= lacEnd) {
                                    return true;
                                }
                            } else if (lacStart == lac) {
                                return true;
                            }
                        }
                    } catch (IndexOutOfBoundsException ex) {
                        return false;
                    }
                }
            }

            return false;
        }

        // Without a configured list, the network is home when either operator name equals the SPN.
        if (mSPN != null && mSPN.length() > 0) {
            return StringUtils.equalsHandleNulls(mOperatorAlphaLong, mSPN) ||
                   StringUtils.equalsHandleNulls(mOperatorAlphaShort, mSPN);
        }

        return false;
    }

    /**
     * Resets everything tied to a channel session, including SIM knowledge, so records are
     * reloaded after the next ready; IMEI, radio version and the selection mode flags are kept.
     */
    private final void clearState() {
        mSIMID = null;
        mOperatorAlphaLong = null;
        mOperatorAlphaShort = null;
        mOperatorNumeric = null;
        mLAC = null;
        mSIMRecordsLoadingStarted = false;
        mSIMRecordsLoadingEnded = false;
        mPNNs = null;
        mOPLs = null;
        mVMPhoneNumber = null;
        mPhoneNumber = null;
        mSPN = null;
        mSPNShort = null;
        mCallForwardFlags = null;
        mMessageWaitingFlags = null;
        mSST = null;
        mMuteCount = 0;
        // 4 is the +CREG unknown value.
        mRegistrationStatus = 4;
        mLastSignalStrength = 0;
        mRSSI = -1;
        mBER = -1;
        mCachedStatus = 0;
        mGprsAttached = false;
        mInvalidAPN = false;
        mOffHook = false;
        mRinging = false;
        mInHomePLMN = false;
        mHasShownFPLMNPrompt = false;
    }

    //------------------------------------------------------------------------
    // Helpers
    //------------------------------------------------------------------------

    class SIMRecordLoader implements Runnable {

        /**
         * Each load skips data already cached and swallows its own errors, so one unreadable file
         * does not stop the rest.
         */
        void loadVMPhoneNumber() {

            if (mVMPhoneNumber == null) {

                try {
                    byte[] buff = mAT.readSIMEFRecord(32528, 28439, 1);
                    mVMPhoneNumber = new GSMADNRecord(buff);

                } catch (ATDriverError ex) {
                } catch (Exception ex) {
                }
            }
        }

        void loadMSISDN() {

            if (mPhoneNumber == null) {

                try {

                    byte[] buff = mAT.readSIMEFRecord(32528, 28480, 1);
                    mPhoneNumber = new GSMADNRecord(buff);

                } catch (ATDriverError ex) {
                } catch (Exception ex) {

                }
            }
        }

        // Loads the PNN records in the specified SIM record file in
        // order to handle EONS names
        private final void loadPNNRecords() {

            try {
                // The list is replaced before reading, so a failed read leaves it empty rather
                // than null.
                mPNNs = new Vector();
                Vector v = mAT.readSIMEFRecordsAll(32544, 28613);

                int nRecords = v.size();
                for (int i = 0; i < nRecords; i++) {
                    byte[] gsmRecord = (byte[])v.elementAt(i);
                    // Byte 1 is the first name's length, so the short name starts after that name
                    // and its two header bytes: a length of 8 puts it at offset 10.
                    int secondTag = ATDriver.unpackToInt(gsmRecord, 1, 1);

                    String fullName = decodeL3NetworkName(gsmRecord, 0);
                    String shortName = decodeL3NetworkName(gsmRecord, secondTag + 2);
                    if (fullName == null || shortName == null) {
                        DEBUG.p("PNN record " + i + "blank");
                        // Blank entries stay as null to keep OPL's 1-based PNN index aligned.
                        mPNNs.addElement(null);
                    }
                    else {
                        DEBUG.p("PNN record " + i + " '" + fullName + "' '" + shortName + '\'');
                        mPNNs.addElement(new PNNRecord(fullName, shortName));
                    }
                }
            } catch (ATDriverError ex) {
            }
        }

        private final void loadOPLRecords() {

            try {
                mOPLs = new Vector();
                Vector v = mAT.readSIMEFRecordsAll(32544, 28614);

                int nRecords = v.size();
                for (int i = 0; i < nRecords; i++) {
                    byte[] gsmRecord = (byte[])v.elementAt(i);

                    try {

                    // Record layout: bytes 0-2 network code, 3-4 LAC start, 5-6 LAC end, 7 PNN
                    // index; an empty code (FF) or an index of FF is skipped.
                    String mcm = SystemPhone.L3NetworkCodeToString(gsmRecord, 0);
                    if (mcm != null) {
                        int lacStart = ATDriver.unpackToInt(gsmRecord, 3, 2);
                        int lacEnd = ATDriver.unpackToInt(gsmRecord, 5, 2);
                        int oplRecord = ATDriver.unpackToInt(gsmRecord, 7, 1);
                        if (oplRecord != 0xFF) {
                            mOPLs.addElement(new OPLRecord(mcm, lacStart, lacEnd, oplRecord));
                        }
                    }
                    }
                    catch (ArrayIndexOutOfBoundsException ex) {
                        // A short record stops the reading of the rest.
                        break;
                    }
                }
            }
            catch (ATDriverError ex) {
            }
        }

        void loadSPN() {

            if (mSPN == null) {
                try {
                    byte[] data = mAT.readSIMEFTransparent(32544, 28436);
                    // Empty names become null, so the SPN override and isHomePLMN ignore them.
                    mSPN = ATDriver.EFStringToString(data, 0, data.length);
                    if (mSPN.length() == 0)
                        mSPN = null;
                } catch (ATDriverError ex) {
                }
            }

            if (mSPNShort == null) {
                try {
                    byte[] data = mAT.readSIMEFTransparent(32544, 28440);
                    mSPNShort = ATDriver.EFStringToString(data, 0, data.length);
                    if (mSPNShort.length() == 0)
                        mSPNShort = null;
                } catch (ATDriverError ex) {
                }
            }
        }

        void loadCallForwardFlags() {

            if (mCallForwardFlags == null) {
                try {
                    mCallForwardFlags = mAT.readSIMEFTransparent(32544, 28435);
                    DEBUG.p("Call Forward Flags:" + ATDriver.byteArrayToHexString(mCallForwardFlags)
                    + "  unconditional:" + (getForwardUnconditionalFlag() ? "true" : "false"));
                } catch (ATDriverError ex) {
                }
            }
        }

        void loadMessageWaitingFlags() {

            if (mMessageWaitingFlags == null) {
                try {
                    mMessageWaitingFlags = mAT.readSIMEFTransparent(32544, 28433);
                    DEBUG.p("Message Waiting Flags:" + ATDriver.byteArrayToHexString(mMessageWaitingFlags));
                } catch (ATDriverError ex) {
                }
            }
        }

        void loadSST() {

            if (mSST == null) {
                try {
                    mSST = mAT.readSIMEFTransparent(32544, 28472);
                } catch (ATDriverError ex) {
                }
            }
        }

        /* This runs in a separate thread in order not to block
           SystemPhone's event queue processing. */
        public void run() {

            // Loads run in this order on the loader thread, each on its own; the finally completes
            // the system channel's init sequence and posts the loaded event even if a load throws.
            int before = Hardware.getSystemTime();
            try {

                loadVMPhoneNumber();
                loadMSISDN();
                loadPNNRecords();
                loadOPLRecords();
                loadSPN();
                loadCallForwardFlags();
                loadMessageWaitingFlags();
                loadSST();

                DEBUG.p("SystemPhone: loaded SIM records, took " + (Hardware.getSystemTime() - before) + "msec");

            } finally {
                mAT.initSequenceComplete();
                new Event(mModemAsync, kEventSIMRecordsLoaded).sendToTarget();
            }
        }

        // constructor launches self
        SIMRecordLoader() {

            // Starting in the constructor means that creating the object is what launches the
            // load.
            new Thread(this, "SIM record loader").start();
        }
    }

    /**
     * Runs on the dispatcher thread: the helper methods only post events, and receiveEvent does
     * the AT work, so these steps run one at a time in posting order.
     */
    static class ModemAsync extends Listener {

        final SystemPhone mPhone;

        void sendCommand(String cmdChunk) {
            sendEvent(new Event(kEventSendCommand, 0, 0, cmdChunk));
        }

        void updatePollTime() {
            sendEvent(new Event(kEventUpdatePollTime));
        }

        void getSIMStatus() {
            sendEvent(new Event(kEventGetSIMStatus, 0, 0, null));
        }

        void getSIMStatus(Event onSIMStatus) {
            sendEvent(new Event(kEventGetSIMStatus, 0, 0, onSIMStatus));
        }

        void getSIMID() {
            sendEvent(new Event(kEventGetSIMID, 0, 0, null));
        }

        /** Write a transparent EF on the SIM */
        void writeSIMEFTransparent(int type, int command, byte[] data) {
            sendEvent(new Event(kEventWriteSIMEFTransparent, type, command, data));
        }

        /** Write an EF record on the SIM */
        void writeSIMEFRecord(int type, int command, int recordNum, byte[] data, Event onDone) {

       // Packed in the order the kEventWriteSIMEFRecord branch unpacks them: type, command, record
       // number, data, completion.
       Vector vec = new Vector();
       vec.addElement(new Integer(type));
       vec.addElement(new Integer(command));
       vec.addElement(new Integer(recordNum));
       vec.addElement(data);
       vec.addElement(onDone);
            sendEvent(new Event(kEventWriteSIMEFRecord, 0, 0, vec));
        }

        public boolean receiveEvent(Event evt) {

            switch (evt.type)
            {
            case -50: // headset status
            {
                DEBUG.p("SystemPhone received EventType.EVENT_HEADSET_STATUS");
                // what -2 selects the internal speaker; any other value selects the headset.
                mPhone.onHeadsetChanged((evt.what == -2) ? 0 : 1);
            }   return true;

            case -44: // IPC message
                if (evt.what == kWhatIPCModem) {
                    IPCMessage message = ((IPCIncoming)evt.argument).getMessage();
                    try {
                        DEBUG.p("SysPhone: received sysmodem request");
                        // Forwards the message's raw usb_data bytes to the system channel as a
                        // command; errors are only logged.
                        mPhone.mAT.sendCommand(new String(message.findByteArray("usb_data")));
                    } catch (ModemErrorResult ex) {
                    } catch (ATDriverError ex) {
                        DEBUG.p("Modem unavailable");
                    }
                }
                return true;

            case -34: // alarm
                // Re-posted to this listener as kEventAlarmEvent, keeping what, data and argument.
                sendEvent(new Event(this, kEventAlarmEvent, evt.what, evt.data, evt.argument));
                return true;

            case -33: // timer
                switch (((TimerContext)evt.argument).mType) {
                case kTCPollRadioStatus:
                    mPhone.pollSignalStrength();
                    return true;
                case kTCTryLoadSIMRecords:
                    mPhone.tryLoadSIMRecords();
                    return true;
                case kTCTryAttach:
                    // Rechecked on firing: skipped once attached or deregistered, and during a
                    // call; an attach skipped for a call is retried when the call ends, through
                    // voiceStatusChanged.
                    if (mPhone.isRegisteredButNotAttached() && !mPhone.mOffHook && !mPhone.mRinging) {
                        try {
                            synchronized (mPhone.mAT) {
                                mPhone.mAT.setNextCommandLongTimeout();
                                mPhone.mAT.sendCommand("AT+CGATT=1\r");
                            }
                        } catch (Exception ex) {
                        }
                    }
                    return true;
                default:
                    return true;
                }

            case kEventInitModem:
            {
                // The version is read first because the feature checks below depend on it.
                mPhone.getRadioVersionFromRadio();

                try {
                // Each setup command ignores its own error reply; any other driver error skips the
                // remaining ones.
                try {
                    // +CMEE=2 makes errors verbose text, which the '+CME ERROR: ...' string
                    // matches elsewhere in this class depend on.
                    mPhone.mAT.sendCommand("AT+CMEE=2\r");
                } catch (ModemErrorResult e) {
                }
                try {
                    mPhone.mAT.sendCommand("ATE1Q0V1S0=0\r");
                } catch (ModemErrorResult e) {
                }
                // Enable network registration reporting
                try {
                    // Mode 2 adds LAC and cell id to +CREG reports, which handleCREGResponse
                    // reads.
                    mPhone.mAT.sendCommand("AT+CREG=2\r");
                } catch (ModemErrorResult e) {
                }
                // Enable GPRS registration reporting
                try {
                    if (mPhone.doesRadioSupportFeature(5)) {
                        mPhone.mAT.sendCommand("AT%CGREG=1\r");
                    }
                    else {
                        mPhone.mAT.sendCommand("AT+CGREG=1\r");
                    }
                } catch (ModemErrorResult e) {
                }
                try {
                    mPhone.mAT.sendCommand("AT+CRSL=0\r");
                } catch (ModemErrorResult e) {
                }
                } catch (ATDriverError e) {
                }

                // Audio setup runs only when the first version probe succeeded; compared by
                // reference to the literal assigned there.
                if (mPhone.mRadioVendor == "intel") {
                    mPhone.xircomGemOneShotInit();
                }

                // Applies routing and volume for the speaker chosen from the mic jack in the
                // constructor.
                mPhone.onHeadsetChanged(mPhone.mActiveSpeaker);

                mPhone.initCurrentOperator();
                mPhone.getIMEI();
                mPhone.internalGetSIMID();
                // May post kEventTryReadSIMRecords if the SIM is already ready.
                mPhone.internalGetSIMStatus();

                try {

                    // Signal strength
                    mPhone.pollSignalStrength();

                } finally {
                    // The poll timer is created once, and the finally starts it even if the first
                    // poll throws.
                    if (mPhone.mPollRadioStatusTimer == null) {
                        mPhone.mPollRadioStatusTimer = new Timer(
                            mPhone.mPollFrequently ? 1000 : kStatusPollIntervalSecs * 1000,
                            true,   // repeating
                            mPhone.mModemAsync,
                            mPhone.new TimerContext(kTCPollRadioStatus) );
                        mPhone.mPollRadioStatusTimer.start();
                    }
                }
                // Channel-available listeners are told only after init has finished.
                mPhone.fire_SysAT_OnChannelAvailable();
            }
            return true;

            // handlers use PostCommand and have 'String' argument
            case kEventSendCommand:
                try {
                    mPhone.mAT.sendCommand((String)evt.argument);
                } catch (ATDriverError ex) {
                }
                return true;

            case kEventAsyncSIMCommandDone:
            {
                // mUserArg carries the caller's onDone that was passed to sendCommandAsync.
                ATDriverAsyncResult ar = (ATDriverAsyncResult)evt.argument;
                Event pinHandlerEvent = (Event)ar.mUserArg;

                // Refresh the cached SIM status
                mPhone.internalGetSIMStatus();
                mPhone.internalGetSIMID();

                if (pinHandlerEvent != null) {
                // pass status code
                    if (ar.mError != null)
                        pinHandlerEvent.argument = new PhoneException(ar.mError);
                    else
                        pinHandlerEvent.argument = null;

                    try {
                 // A null listener on the caller's event is caught and its stack trace printed.
                 pinHandlerEvent.getListener().sendEvent(pinHandlerEvent);
                    } catch (NullPointerException ex) {
                 ex.printStackTrace();
                    }
                }
            }   return true;

            case SystemPhone.kEventUpdatePollTime:

                // The old repeating timer is stopped before it is replaced, so two never run.
                if (mPhone.mPollRadioStatusTimer != null) {
                    mPhone.mPollRadioStatusTimer.stop();      // Reset the timer
                }
                mPhone.mPollRadioStatusTimer = new Timer(
                    mPhone.mPollFrequently ? 1000 : kStatusPollIntervalSecs * 1000,
                    true,   // repeating
                    mPhone.mModemAsync,
                    mPhone.new TimerContext(kTCPollRadioStatus));
                    mPhone.mPollRadioStatusTimer.start();

                mPhone.pollSignalStrength();
                return true;
            case SystemPhone.kEventUnsolicitedResponse:
            {
                String event = (String)evt.argument;

                // Registration lines update the cache before being forwarded below.
                if (event.startsWith("+CREG:")) {
                     mPhone.handleCREGResponse(event);
                     mPhone.onRegStateChanged();
                }
                if (event.startsWith("+CGREG:")) {
                     mPhone.handleCGREGResponse(event);
                }

                if (event.startsWith("%CGREG:")) {
                     mPhone.handleCGREGResponse(event);
                }

                // This exact error text marks an invalid APN.
                if (event.equals("+CME ERROR: requested service option not subscribed")) {
                 mPhone.handleInvalidAPN();
                }

                // Send event to UnsolicitedListeners
                synchronized (mPhone.mUnsolicitedListeners) {
                // Every record whose prefix matches gets its own event, not just the first.
                int n = mPhone.mUnsolicitedListeners.size();
                for (int i = 0; i < n; i++) {
                    ULRecord record = (ULRecord)mPhone.mUnsolicitedListeners.elementAt(i);
                    if (event.startsWith(record.startsWith)) {
                    record.l.sendEvent(new Event(record.l, record.type, 0, 0, event));
                    }
                }
                }
            }   return true;

            case SystemPhone.kEventTryReadSIMRecords:
                mPhone.tryLoadSIMRecords();
                return true;

            case SystemPhone.kEventGetSIMStatus:
            {
                mPhone.internalGetSIMStatus();
                mPhone.internalGetSIMID();
                // The completion, if any, receives the refreshed code in data.
                Event onStatusCompletion = (Event)evt.argument;
                if (onStatusCompletion != null) {
                    onStatusCompletion.data = mPhone.mCachedStatus;
                    onStatusCompletion.sendToTarget();
                }
            }   return true;

            case SystemPhone.kEventSIMRecordsLoaded:
            {
                Vector events = null;

                synchronized (mPhone.mSIMReadyEvents) {
                    // Flag, operator refresh and clone happen under the registration lock, and the
                    // events are sent afterwards outside it; initCurrentOperator is rerun so SPN
                    // and EONS names apply now that the records exist.
                    mPhone.mSIMRecordsLoadingEnded = true;
                    mPhone.initCurrentOperator(); /* Must do this if SIM is ready */
                    if (mPhone.mSIMReadyEvents != null)
                        events = (Vector)(mPhone.mSIMReadyEvents.clone());
                }

                if (events != null)
                for (int i = 0, n = events.size(); i < n; i++)
                    new Event( (Event)events.elementAt(i) ).sendToTarget();
            }   return true;
            case SystemPhone.kEventGetSIMID:
                mPhone.internalGetSIMID();
                return true;
            case SystemPhone.kEventWriteSIMEFTransparent:
                try {
                    // what and data carry the file type and command given to
                    // writeSIMEFTransparent.
                    mPhone.mAT.writeSIMEFTransparent(evt.what, evt.data, (byte[])evt.argument);
                } catch (ATDriverError ex) {
                }
                return true;
            case SystemPhone.kEventAlarmEvent:
                if (evt.data == kDataAlarmRegistration) {
                    mPhone.onRegistrationAlarm();
                }
                return true;

            case SystemPhone.kEventWriteSIMEFRecord:
            {
                // break out the data
                Vector vec = (Vector) evt.argument;
                int type = ((Integer) vec.elementAt(0)).intValue();
                int command = ((Integer) vec.elementAt(1)).intValue();
                int recordNum = ((Integer) vec.elementAt(2)).intValue();
                byte [] buff = (byte[]) vec.elementAt(3);
                Event onDone = (Event) vec.elementAt(4);

                try {
                    // Success or failure is wrapped in an AsyncResult around the caller's original
                    // argument and delivered once.
                    mPhone.mAT.writeSIMEFRecord(type, command, recordNum, buff);
                    if (onDone != null) {
                 onDone.argument = new AsyncResult(onDone.argument, null, null);
                    }
                }
                catch (ATDriverError ex) {
                 if (onDone != null) {
                        onDone.argument = new AsyncResult(onDone.argument, null, new PhoneException(ex));
                 }
                 else {
                        DEBUG.p("SIM write EF record FAILED");
                 }
                }
                if (onDone != null) {
                    onDone.sendToTarget();
                }
            }   return true;
            // Everything else goes to Listener's default handling.
            default:    return super.receiveEvent(evt);
            }
        }

        ModemAsync(SystemPhone phone, Dispatcher dispatcher) {
            super(dispatcher);
            mPhone = phone;
        }
    }

    /** Handles asynchronously-received AT channel commands */
    static class SystemATDriver extends ATDriver {

        final SystemPhone mPhone;

        protected void onChannelAvailable()
        {
            mPhone.clearState(); /// Reset cached state, including SIM knowledge

            // Initialization runs on the ModemAsync thread, not inside the driver's callback.
            mPhone.mModemAsync.sendEvent(new Event(mPhone.mModemAsync, SystemPhone.kEventInitModem));

            try {
                Authentication.simValidationOnRadioReset();
            } catch (NullPointerException npe) {
                // authentication may not be initialized yet; ignore
            }
        }

        protected void onChannelClose()
        {
            mPhone.clearState(); /// Reset cached state, including SIM knowledge

            // NetworkStatus.instance() may return null if it hasn't been created yet
            NetworkStatus networkStatus = NetworkStatus.instance();
            if (networkStatus != null) {
            // Reports unregistered to NetworkStatus before the close listeners are told.
            networkStatus.sendEvent(new Event(
                networkStatus, 300,
                0, 0));
            }

            mPhone.fire_SysAT_OnChannelClose();
        }

        /**
         * Called asynchronously by the ATDriver to announce a non-solicited code.
         * The unsolicitedLine is the first line of the response; if the response
         * is multiple lines long then the subclass should handle manually
         * synchronizing and calling {@link #getNextLine} to retrieve additional lines.
         */
        protected void handleUnsolicitedResponse(String s)
        {
            // A +CMT line is followed by the message body; auto-handling is paused under the
            // driver lock so the next line is read here and joined with '\r'.
            if (s.startsWith("+CMT:")) {
                synchronized (this) { /* No interleaving allowed */
                    try {
                        stopAutoHandleResponse();
                        s = s + '\r';
                        s = s + getNextLine(); // the message body is the next line
                    } catch (ATDriverError ex) {
                    } finally {
                        resumeAutoHandleResponse();
                    }
                }
            }

            mPhone.mModemAsync.sendEvent(new Event(mPhone.mModemAsync, SystemPhone.kEventUnsolicitedResponse, 0, 0, s));
        }

        SystemATDriver(SystemPhone phone) throws ATDriverError {
            // Channel 3 named "sys"; mPhone and phone.mAT are set before init() because the
            // callbacks use them.
            super(3, "sys");
            mPhone = phone;
            // The channel may answer before the constructor returns: the phone's start-up uses mAT.
            phone.mAT = this;
            init();
        }
    }

    /** Handles asynchronously-received UNSOLICITED AT channel commands */
    static class UnsolicitedATDriver extends ATDriver {

        final SystemPhone mPhone;

        protected void onChannelAvailable()
        {
            // This channel only forwards unsolicited lines, so its init sequence is completed as
            // soon as it opens.
            initSequenceComplete();
        }

        protected void handleUnsolicitedResponse(String s)
        {
            if (s.startsWith("+CMT:")) {
                synchronized (this) { /* No interleaving allowed */
                    try {
                        stopAutoHandleResponse();
                        s = s + '\r';
                        s = s + getNextLine(); // the message body is the next line
                    } catch (ATDriverError ex) {
                    } finally {
                        resumeAutoHandleResponse();
                    }
                }
            }

            mPhone.mModemAsync.sendEvent(new Event(mPhone.mModemAsync, SystemPhone.kEventUnsolicitedResponse, 0, 0, s));
        }

        UnsolicitedATDriver(SystemPhone phone) throws ATDriverError {
            // Channel 1 named "un"; if construction throws, the phone constructor catches it and
            // mUnsolicited stays null.
            super(1, "un");
            mPhone = phone;
            init();
        }
    }

    class PNNRecord {
        String mNetName;
        String mShortName;
        PNNRecord(String netName, String shortName) {
            mNetName = netName;
            mShortName = shortName;
        }
    }

    class OPLRecord {
        String mMCCMNC;
        int mLACStart;
        int mLACEnd;
        int mPNNIndex; // 1-based

        /**
         * Both LAC bounds are inclusive.
         */
        boolean matches(String mcm, int lac) {
            if (mcm.equals(mMCCMNC) && lac >= mLACStart && lac <= mLACEnd) {
                return true;
            }
            return false;
        }

        /**
         * Code-only match, used for scan names.
         */
        boolean matches(String mcm) {
            if (mcm.equals(mMCCMNC)) {
                return true;
            }
            return false;
        }

        OPLRecord(String mccmnc, int lacStart, int lacEnd, int pnnIndex) {
            mMCCMNC = mccmnc;
            mLACStart = lacStart;
            mLACEnd = lacEnd;
            mPNNIndex = pnnIndex;
        }
    }

    class TimerContext {
        /**
         * mType picks the branch in ModemAsync's timer case.
         */
        int mType;
        Object mArg1;
        Object mArg2;

        TimerContext(int type) { mType = type; }
    }

    //------------------------------------------------------------------------
    // Life Cycle
    //------------------------------------------------------------------------

    private final void this_()
    {
        // Initial values before any driver exists, largely the same set that clearState resets.
        mOutOfRange = false;
        mPollFrequently = false;

        mIMEI = null;
        mOperatorSelectionAutomatic = true;
        mUserSpecifiedManualMode = false;
        mRadioVersion = null;
        mRadioVendor = null;
        mSIMID = null;
        mOperatorAlphaLong = null;
        mOperatorAlphaShort = null;
        mOperatorNumeric = null;
        mLAC = null;
        mSIMRecordsLoadingStarted = false;
        mSIMRecordsLoadingEnded = false;
        mPNNs = null;
        mOPLs = null;
        mVMPhoneNumber = null;
        mPhoneNumber = null;
        mSPN = null;
        mSPNShort = null;
        mCallForwardFlags = null;
        mMessageWaitingFlags = null;
        mSST = null;

        // 4 is the +CREG unknown value, as in clearState.
        mRegistrationStatus = 4;
        mLastSignalStrength = 0; //none!
        mRSSI = -1;
        mBER = -1;
        mCachedStatus = 0; // Invalid
        mGprsAttached = false;
    }

    SystemPhone() throws ATDriverError
    {
        // Order matters: ModemAsync and the listener lists exist before the system driver is
        // created, because its channel callbacks post to ModemAsync and use those lists.
        this_();

        createModemAsync();
        mUnsolicitedListeners = new Vector();
        mSIMReadyEvents = new Vector();
        mSysAT_OnChannelAvailable_Listeners = new Vector();
        mSysAT_OnChannelClose_Listeners = new Vector();

        // Stored volumes, or the defaults when unset.
        mInternalVol = Settings.getIntValue(kSettingInternalVol, kDefaultInternalVol);
        mHeadsetVol = Settings.getIntValue(kSettingHeadsetVol, kDefaultHeadsetVol);

        // Pick the initial speaker from the mic jack state
        switch (Hardware.getMicjackStatus()) {
        // Mic jack status 1 starts on the headset; any other value starts on the internal speaker.
        case 1:
            mActiveSpeaker = 1;
            break;
        default:
            mActiveSpeaker = 0;
        }

        mAT = new SystemATDriver(this);

        mSettingsDB = new SettingsDB(SystemPhone.kSettingsDBName);

        try {
            // A missing unsolicited channel is tolerated; the system channel still forwards its
            // own unsolicited lines.
            mUnsolicited = new UnsolicitedATDriver(this);
        } catch (ATDriverError e) {
            DEBUG.p("SystemPhone: Hmm, no Unsolicited channel--must be on the simulator");
        }
    }

    private final void xircomGemOneShotInit()
    {
        // Audio filter value chosen from the build configuration; it is also the value read back
        // to tell whether setup has already happened.
        int valCfg;

        if (Config.ENABLE_FTA_AUDIO()) {
            DEBUG.p("Build configured with FTA audio parameters");
            valCfg = 7988;
        }
        else if (Config.DISABLE_MOD_0013_AUDIO()) {
            DEBUG.p("Build configured with 'no MOD_0013' audio parameters");
            valCfg = 7989;
        }
        else {
            DEBUG.p("Build configuired with VoiceStream final audio parameters");
            valCfg = 7990;
        }

        synchronized (mAT) {

            try {
                String result;

                DEBUG.p("Checking Gem filter values... (AT debug messages squelched)");
                mAT.squelchDebugMessages();
                result = mAT.sendCommandGetResponse("AT+XAUQRY=2\r",
                                                     " voxGain=");

                // skip if already initialized
                try {
                    // A matching stored value returns early; the finally still unsquelches debug
                    // output.
                    if (valCfg == StringUtils.toInt(result, result.indexOf('=') + 1)) {
                        DEBUG.p("Gem filter values appear to be configured");
                        return;
                    }
                } catch (ArrayIndexOutOfBoundsException ex) {
                    // ignore parse error
                }

                DEBUG.p("Gem filter values uninitialized, setting...");

                // The full configuration is written under the driver lock and saved with
                // AT+XSAUCFG at the end; any failure silently skips the rest.
                mAT.sendCommand("AT+XAUCFG=0,0,65535\r");
                mAT.sendCommand("AT+XAUCFG=0,1,65535\r");
                mAT.sendCommand("AT+XAUCFG=1,0,65535\r");
                mAT.sendCommand("AT+XAUCFG=1,1,65535\r");
            if (Config.ENABLE_FTA_AUDIO()) {
                    mAT.sendCommand("AT+XAUCFG=0,2,22000\r");
            } else {
                    mAT.sendCommand("AT+XAUCFG=0,2,2000\r");
            }
                mAT.sendCommand("AT+XAUCFG=0,3,75,79,155,221,257,210,552,840,770,65514,2246,1476,2410,62194,63187,16149,63187,62194,2410,1476,2246,65514,770,840,552,210,257,221,155,79,75,0\r");

                mAT.sendCommand("AT+XAUCFG=1,2,2000\r");
                mAT.sendCommand("AT+XAUCFG=1,3,123,23,147,162,582,559,800,231,731,1064,2860,2771,1958,63450,60557,21970,60557,63450,1958,2771,2860,1064,731,231,800,559,582,162,147,23,123,0\r");

                mAT.sendCommand("AT+XAUCFG=2,6,2\r");
                mAT.sendCommand("AT+XAUCFG=2,8,9\r");
                mAT.sendCommand("AT+XAUCFG=2,1," + valCfg + "\r");
                mAT.sendCommand("AT+XAUCFG=2,3,5\r");
                mAT.sendCommand("AT+XAUCFG=2,9,1\r");

                if (Config.DISABLE_MOD_0013_AUDIO()) {
                    mAT.sendCommand("AT+XAUCFG=3,1,65535\r");
                } else {
                    mAT.sendCommand("AT+XAUCFG=3,1,0\r");
                    mAT.sendCommand("AT+XAUCFG=3,2,0\r");
                    mAT.sendCommand("AT+XAUCFG=3,3,0\r");
                }

                mAT.sendCommand("AT+XAUCFG=3,3,12\r");
                mAT.sendCommand("AT+XAUCFG=3,9,1\r");
                mAT.sendCommand("AT+XAUCFG=3,6,2\r");
                mAT.sendCommand("AT+XAUCFG=3,8,9\r");

            if (Config.ENABLE_FTA_AUDIO()) {
                    mAT.sendCommand("AT+XAUCFG=4,0,31,21,20,19,19,19,19,19,19,19,19,19,19,19,19,19,19,19,19,19,11\r");
            } else {
                    mAT.sendCommand("AT+XAUCFG=4,0,31,21,20,19,18,17,16,14,14,13,11,11,8,9,8,6,6,4,4,2,2\r");
                }
                mAT.sendCommand("AT+XAUCFG=4,1,31,21,18,19,15,17,16,12,14,13,9,11,7,9,8,4,6,2,4,2,0\r");

                mAT.sendCommand("AT+XSAUCFG\r");
            }

            catch (ATDriverError ex) {
                /* Not treated as an error */
            } finally {
                mAT.unsquelchDebugMessages();
            }
        }
    }

    // Returns a changed version of alpha if correction is available
    private final static String checkROMTableOverride( String numeric, String alpha ) {

        // Linear search of the table: the first row whose code equals numeric wins, and a null or
        // unlisted code returns alpha unchanged.
        for (int i = 0; i < sRomTableOverride.length; i++) {
            if (sRomTableOverride[i][0].equals(numeric)) {
                return sRomTableOverride[i][1];
            }
        }

        // no change
        return alpha;
    }

    // Returns a changed version of alpha if correction is available
    private final static String checkROMTableOverrideShort( String numeric, String alpha ) {

        // Same search, returning the third column.
        for (int i = 0; i < sRomTableOverride.length; i++) {
            if (sRomTableOverride[i][0].equals(numeric)) {
                return sRomTableOverride[i][2];
            }
        }

        // no change
        return alpha;
    }

    // Applies the ROM table names to a scan list
    private final static void applyROMTableOverrideToScan(GSMOperatorRecord[] scan) {

        // Changes the scan records in place.
        for (int i = 0; i < scan.length; i++) {

            scan[i].mAlphaLong = checkROMTableOverride( scan[i].mNumeric, scan[i].mAlphaLong );
            scan[i].mAlphaShort = checkROMTableOverrideShort( scan[i].mNumeric, scan[i].mAlphaShort );
        }
    }

    /**
     * Register for callback when SysAT channel is ready to use.
     */
    public void registerForSysAT_OnChannelAvailable(Listener l, int why)
    {
        // Registers, then sends at once if the channel is already available.
        synchronized (mSysAT_OnChannelAvailable_Listeners) {
            mSysAT_OnChannelAvailable_Listeners.addElement( new Event(l, why) );
            if (mAT.isChannelAvailable())
                new Event(l, why).sendToTarget();
        }
    }

    public void unregisterForSysAT_OnChannelAvailable(Listener l)
    {
        synchronized (mSysAT_OnChannelAvailable_Listeners) {
            int n = mSysAT_OnChannelAvailable_Listeners.size();
            for (int i = 0; i < n; i++) {
                if (((Event)mSysAT_OnChannelAvailable_Listeners.elementAt(i)).getListener() == l) {
                    mSysAT_OnChannelAvailable_Listeners.removeElementAt(i);
                    break;
                }
            }
        }
    }

    private final void fire_SysAT_OnChannelAvailable()
    {
        synchronized (mSysAT_OnChannelAvailable_Listeners) {
            for (int i = 0, n = mSysAT_OnChannelAvailable_Listeners.size(); i < n; i++) {
                new Event( (Event)mSysAT_OnChannelAvailable_Listeners.elementAt(i) ).sendToTarget();
            }
        }
    }

    /**
     * Register for callback when SysAT channel is closed.
     * When this callback is made, the phone has had its AT channel
     * sessions destroyed and the caller should expect subsequent
     * SysAT events to fail.
     */
    public void registerForSysAT_OnChannelClose(Listener l, int why)
    {
        synchronized (mSysAT_OnChannelClose_Listeners) {
            // No immediate notice here; only later closes fire.
            mSysAT_OnChannelClose_Listeners.addElement( new Event(l, why) );
        }
    }

    public void unregisterForSysAT_OnChannelClose(Listener l)
    {
        synchronized (mSysAT_OnChannelClose_Listeners) {
            int n = mSysAT_OnChannelClose_Listeners.size();
            for (int i = 0; i < n; i++) {
                if (((Event)mSysAT_OnChannelClose_Listeners.elementAt(i)).getListener() == l) {
                    mSysAT_OnChannelClose_Listeners.removeElementAt(i);
                    break;
                }
            }
        }
    }

    private final void fire_SysAT_OnChannelClose()
    {
        // Copies of each stored event are sent, so the templates can fire again on later closes.
        synchronized (mSysAT_OnChannelClose_Listeners) {
            for (int i = 0, n = mSysAT_OnChannelClose_Listeners.size(); i < n; i++) {
                new Event( (Event)mSysAT_OnChannelClose_Listeners.elementAt(i) ).sendToTarget();
            }
        }
    }

    /**
     * Get the system AT channel driver.
     */
    public ATDriver getSysATDriver() {
        return mAT;
    }

}
