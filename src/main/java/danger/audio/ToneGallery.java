package danger.audio;

import danger.SystemStrings;
import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.Listener;
import danger.system.Preferences;
import danger.system.Strings;
import danger.ui.MarqueeAlert;
import danger.ui.NotificationManager;
import danger.util.DEBUG;
import danger.util.LinkedList;
import danger.util.StringUtils;
import danger.util.VectorUtils;

import java.util.Comparator;
import java.util.Vector;

/*
 * The ToneGallery provides a single point of access to all Tones installed on
 * the system and users' ringtones. It uses ToneGalleryList, generated from
 * ToneGallery DRL files for PDM Tones and ToneGalleryStore for user downloadable
 * ringtones.
 *
 */
public class ToneGallery extends danger.app.Listener implements ToneGalleryList
{
	/* * * * * * * * * * *
	 *                   *
	 *    Constants
	 *                   *
	 *                   */

	private static final int kDefaultToneGalleryUID = -2000;
	/**
	 * Used when the allowed-tones preference is missing or above 100.
	 */
	private static final int kDefaultMaxCustomTones = 30;
	/**
	 * Upper limit on added audio data, 100 * 1024 bytes.
	 */
	private static final int kMaxToneSize = 102400;
	
	/* * * * * * * * * * *
	 *                   *
	 *    Errors
	 *                   *
	 *                   */
	public interface Errors
	{
		 int OK                 			=  0;
		 int MAX_STORED_REACHED 			= -1;
		 int BAD_FORMAT   							= -2;
		 int NOT_FOUND  								= -3;
		 int NOT_SETUP                  = -4;
		 int NULL_OBJECT                = -5;
		 int OBJECT_TOO_LARGE           = -6;
		 int DUPLICATE_ID               = -7;
	}

	/* * * * * * * * * * * *
	 *                     *
	 *    Ringtone types   *
	 *                     *
	 *                     */
	public interface Type
	{
       public static final int UNKNOWN  = 0;
       public static final int RTX      = 1;
       public static final int SEQUENCE = 2;
       public static final int PCM      = 3;
	}


	/* * * * * * * * * * * * *
	 *                       *
	 *      Properties       *
	 *                       *
	 *                       */

	// flash storage props
	private static final String kMaxTonesInstalled = "max_tones_installed";
	private static final String kMaxTonesAllowed = "max_tones_allowed";
	private static final String kLastGeneratedResourceID = "last_gen_id";

	// Ringtone path props
	private static final String kCallRingToneID = "RTPHID";
	private static final String kCallRingToneFilter = "RTPHFT";
	private static final String kVMRingToneID = "RTVMID";
	private static final String kVMRingToneFilter = "RTVMFT";
	private static final String kDefaultCallToneData = "tone_data_call";

	// Event commands
	private static final int kCmd_StartupMerge = 100;
	private static final int kCmd_ShowDeleteRingToneDialog = 200;
	private static final int kCmd_DialogResult = 300;
	private static final int kCmd_AddRingTone = 400;


	/**
	 * Shared case-insensitive order for both group and tone name lists.
	 */
	private static final Comparator mGroupComparator = String.CASE_INSENSITIVE_ORDER;

	/*
        mTonePool vector contains all static and ringtone objects
        ToneRecordStore objects are stored in flash and each corresponds to
        a single Tone object in the flash.
	 */

	private static Vector mTonePool = null;

	// Keep track of changes
	private static int mLastUID;
	/**
	 * Snapshot of pool size and last generated ID that isChanged compares against.
	 */
	private static int mLastSize;

	private static ToneGalleryStore sUserStore = null;
	private static ToneGallery sToneGalleryInstance = null;
	/**
	 * Set while the delete dialog is up. Only receiveEvent reads or writes it, on the dispatcher
	 * thread.
	 */
	private static boolean sInDialogToDelete = false;




	private ToneGallery(Dispatcher dispatcher) {
		super(dispatcher);
		// As default listener, this instance receives every event posted to sDispatcher in
		// receiveEvent.
		dispatcher.setDefaultListener(this);
	}


	/**
	 * Setup the ToneGalleryStore object, which grants access to the flash
	 * partition where ToneGalleryStore objects are stored.
	 *
	 */
	public static void initializeFromSysApp()
	{
		// Only the first call creates the dispatcher and its thread. Later calls still re-run
		// ToneGalleryStore.initializeFromSysApp.
		if(sToneGalleryInstance == null) {
			sDispatcher = new Dispatcher();
			sToneGalleryInstance = new ToneGallery(sDispatcher);

			(new Thread(sDispatcher, "ToneGallery")).start();
		}

		DEBUG.p("AUDIO::ToneGallery.InitializeFromSysApp");

		sUserStore = ToneGalleryStore.initializeFromSysApp();

		// cheap sanity check to see if the resources are present
		if(ToneGalleryList.kSongs == null) {
			DEBUG.p("AUDIO::Something is wrong with ToneGallery resources.");
		}
	}

	// event loop thread
	private static Dispatcher sDispatcher = null;
	/**
	 * Add events stashed while the delete dialog is up, handled first in, first out.
	 */
	private static LinkedList sAddWorker = new LinkedList();


	/**
	 * Initialize the ToneGallery.
	 * This will register all static PDM Tones stored in ToneGalleryList
	 * and call the event thread to process any outstanding ringtone merges
	 *
	 */
	public static void initialize()
	{
		DEBUG.p("AUDIO::ToneGallery.Initialize");

		if (sToneGalleryInstance == null) {
			DEBUG.p("AUDIO::ToneGallery instance not setup");
			return;
		}

		// A second call returns here, so built-in tones are never registered twice.
		if (mTonePool != null) {
			return;
		}

		boolean success = true;

		int size = 0;
		// mTonePoolStatic must end with a null entry. Without one this scan runs past the end of
		// the array. The count only sizes the Vector's initial capacity.
		for(; ToneGalleryList.mTonePoolStatic[size] != null; size++);

		mTonePool = new Vector(size);
		if (mTonePool == null) {
			success = false;
		} else if (pRegister(ToneGalleryList.mTonePoolStatic, 0, false) != 0) {
			success = false;
		}

		// A copy of the default call tone kept in Preferences is registered straight away, before
		// the store merge, so it is available early in startup.
		byte [] flashRingTone = Preferences.getByteValue(kDefaultCallToneData);
		if (flashRingTone != null) {
			ToneRecordStore trs = new ToneRecordStore(flashRingTone);
			if (trs != null) {
				DEBUG.p("AUDIO::Installing flash ringtone");
				register(trs);
			}
		}

		// The user store merge runs later on the dispatcher thread. Stored tones therefore appear
		// after initialize returns, and the merge is posted even if registering the built-in tones
		// failed.
		sDispatcher.sendEvent(new Event(kCmd_StartupMerge));

		if (!success) {
			DEBUG.p("AUDIO::ToneGallery.Initialize() failed to allocate static Tone pool");
			return;
		}

		DEBUG.p("AUDIO::ToneGallery.Initialize() OK, next UID " +
				pGetLastResourceID());

		DEBUG.p("       " + getSize() +" Tones in the Gallery.");
		DEBUG.p("       " + pGetMaxTonesInstalled() +" Tones installed.");
	}

	/* * * * * * * * * * * * *
	 *      Ringtone types   *
	 *                       *
	 *                       */

	/**
	 * <code>setDefaultCallRingTone</code> sets the default ringtone ID
	 *and filter in Preferences.
	 * @param ringtone The default ringtone to installed.
	 */
	public static void setDefaultCallRingTone(RingToneObject ringtone)
	{
		boolean updateBuffer = false;

		int resourceID = ringtone.getID();
		Preferences.setIntValue(kCallRingToneID, resourceID);
		Preferences.setIntValue(kCallRingToneFilter, ringtone.getFilterFlags());

		byte [] prefsData = Preferences.getByteValue(kDefaultCallToneData);

		// The copy is rewritten only when none exists or it holds a different resource ID.
		if(prefsData != null) {
			ToneRecordStore trs = new ToneRecordStore(prefsData);
			if(trs != null && trs.getToneResourceID() != resourceID) {
				updateBuffer = true;
			}
		}
		else
			updateBuffer = true;

		if(updateBuffer) {
			Tone t = ToneGallery.getToneFromID(resourceID);
			if(t != null) {
				// Origin 0 tones are not copied to Preferences, and any old copy is dropped. Other
				// tones are copied only when their audio is under 102400 bytes, strictly less,
				// although pAddFromQueue accepts exactly 102400.
				if (t.getOrigin() != 0) {
					ToneRecordStore trs = t.createToneRecordStore();
					if(trs != null) {
						if(trs.getAudioDataSize() < kMaxToneSize) {
							DEBUG.p("AUDIO::Saving default ringtone to flash");
							Preferences.setByteValue(kDefaultCallToneData, trs.toByteArray());
						}
					}
				}
				else
					Preferences.remove(kDefaultCallToneData);
			}
		}
	}

	/**
	 * <code>getDefaultCallRingTone</code> returns the default RingToneObject.
	 * @see RingToneObject
	 */
	public static RingToneObject getDefaultCallRingTone()
	{
		int id = Preferences.getIntValue(kCallRingToneID, -1);
		int filter = Preferences.getIntValue(kCallRingToneFilter, -1);

		// If either preference is missing, both are ignored and a fixed default tone is used. A
		// stored value of -1 reads as missing.
		if(id == -1 || filter == -1)
			return new RingToneObject(1879048392);
		return new RingToneObject(id, filter);
	}

	/**
	 * Set default voice mail ringtone.
	 *
	 * @param ringtone The default voice mail ringtone to installed.
	 *
	 */
	public static void setDefaultVoicemailRingTone(RingToneObject ringtone)
	{
		Preferences.setIntValue(kVMRingToneID, ringtone.getID());
		Preferences.setIntValue(kVMRingToneFilter, ringtone.getFilterFlags());
	}

	/**
	 * Get the default RingToneObject.
	 * @return RingToneObject default voice mail ringtone ID and filters
	 * @see RingToneObject
	 */
	public static RingToneObject getDefaultVoicemailRingTone()
	{
		int id = Preferences.getIntValue(kVMRingToneID, -1);
		int filter = Preferences.getIntValue(kVMRingToneFilter, -1);

		// Same fallback rule as the call ringtone, with its own fixed default.
		if(id == -1 || filter == -1)
			return new RingToneObject(1879048402);
		return new RingToneObject(id, filter);
	}


	/* * * * * * * * * * * * *
	 *      Register         *
	 *                       *
	 *                       */

	/**
	 * Register a new ToneRecordStore ringtone.
	 *
	 * @param trs A ToneRecordStore object
	 *
	 * @return Error code
	 */
	public static int register(ToneRecordStore trs)
	{
		int ret = Errors.NULL_OBJECT;
		Tone tone = trs.createTone();

		if (tone != null) {
			ret = register(tone);
		}

		return ret;
	}

	/**
	 * Register a new Tone.
	 *
	 * @param tone A valid Tone
	 *
	 * @return error code
	 */
	public static int register(Tone tone)
	{
	    // Two slots, so slot 1 stays null and ends the loop in pRegister.
	    Tone[] toneHolder = new Tone[2];
	    toneHolder[0] = tone;
	    return register(toneHolder, 0);
	}

	public static int register(Tone[] toneHolder, int toneClass) {
		return pRegister(toneHolder, toneClass, true);
	}

	private final static int pRegister(Tone[] toneHolder, int toneClass, boolean isDupeCheck) {
		int  error = Errors.NOT_SETUP;

		if (mTonePool != null) {
			synchronized(mTonePool) {
				error = Errors.OK;
				// toneHolder must be null-terminated. The loop stops at the first null slot.
				for (int i = 0; toneHolder[i] != null; i++) {
					Tone tone = toneHolder[i];
					boolean isDupe = false;

					if (isDupeCheck) {
						// isInstalled takes the mTonePool lock again. Java monitors are
						// re-entrant, so this does not block the thread already holding it. Only
						// tones with a non-zero origin count as installed.
						isDupe = isInstalled(tone.getProductID(), tone.getResourceID());
					}

					if (!isDupe) {
						// A toneClass of 0 leaves each tone's own class unchanged.
						if (toneClass != 0) {
							tone.setToneClass(toneClass);
						}
						if (AudioManager.getDebugLevel() > 1) {
							DEBUG.p("AUDIO::Register Tone " + tone.getName());
						}
						mTonePool.addElement(tone);
					}
					else {
						// A duplicate is skipped but does not stop the loop. Later tones are still
						// added, and DUPLICATE_ID is returned.
						error = Errors.DUPLICATE_ID;
						DEBUG.p("AUDIO::ToneGallery.Register " + tone.getResourceID() +
								", " + tone.getProductID() + " already installed");
					}
				}
			}
		}
		return error;
	}


	static boolean compareProductID(String a, String b)
	{
		// a must be non-null because equals is called on it. A null b simply does not match.
		if(a.equals(b))
			return true;
		return false;
	}

	/**
	 * The IDs are joined with no separator. Example: pid "abc" and rid -2001 give "abc-2001".
	 */
	static String generateGalleryID(int rid, String pid)
	{
		// Concatenate the Product ID and Resource ID
		return new String(	(new StringBuffer()).append(pid).
				append(Integer.toString(rid)).
				toString());
	}

	/**
	 * Returns The string identifier for the <code>Tone</code>
	 * using the Resource ID
	 * @param t Tone for ID
	 * @return Resource and Product unique ID
	 */
	static String generateGalleryID(Tone t)
	{
		return generateGalleryID(t.getResourceID(), t.getProductID());
	}



	private static final void pSetLastResourceID(int id)
	{
		Preferences.setIntValue(kLastGeneratedResourceID, id);
	}


	private static final int pGetLastResourceID()
	{
		return Preferences.getIntValue(kLastGeneratedResourceID, kDefaultToneGalleryUID);
	}

	/**
	 * Generate a user tone Resource ID
	 * This is used for ringtones that do not come with a Resource ID
	 *
	 * @return generated resource ID
	 */
	public static int generateResourceID() {
		// IDs count down from the last persisted one. With nothing stored the first ID is -2001.
		// Example: last -2005, with -2006 taken, gives -2007 after two tries, and -2007 is
		// persisted.
		int nextID  = pGetLastResourceID();
		int trys = 0;
		int MAX_TRYS = 10;

		do
		{
			// After 10 IDs in a row are found in use, 0 is returned and nothing is persisted.
			if (trys++ >= MAX_TRYS) {
				return 0;
			}
			nextID--;
		} while (ToneGallery.getToneFromID(nextID) != null);
		ToneGallery.pSetLastResourceID(nextID);
		return nextID;
	}

	/**
	 * <code>isChanged</code> returns true if there are new items in
	 * the gallery.
	 * @return Test for new items in gallery.
	 */
	public static boolean isChanged()
	{
		// Calling this updates the snapshot, so each change is reported true only once, to
		// whichever caller asks first.
		boolean ret = false;

		if (mLastSize != getSize()) {
			mLastSize = getSize();
			ret = true;
		}

		if (mLastUID != pGetLastResourceID()) {
			mLastUID = pGetLastResourceID();
			ret = true;
		}
		return ret;
	}

	private static final void pIncrementInstalledCount()
	{
		int curCount = ToneGallery.pGetMaxTonesInstalled();
		ToneGallery.pSetMaxTonesInstalled(++curCount);
	}


	private static final void pDecrementInstalledCount()
	{
		int curCount = ToneGallery.pGetMaxTonesInstalled();
		ToneGallery.pSetMaxTonesInstalled(--curCount);
	}

	private static final void pSetMaxTonesInstalled(int max)
	{
		// Ensure a valid range
		if(max < 0)
			max = 0;
		Preferences.setIntValue(kMaxTonesInstalled, max);
	}

	private static final int pGetMaxTonesInstalled()
	{
		return Preferences.getIntValue(kMaxTonesInstalled, 0);
	}

	static int getMaxInstallableTones()
	{
		int numMax = Preferences.getIntValue(kMaxTonesAllowed, kDefaultMaxCustomTones);

		// Values above 100 fall back to 30. Values of 100 or less, including 0 or negatives, are
		// used as they are. 0 or less means no tone can ever be added.
		if(numMax > 100)
			numMax = kDefaultMaxCustomTones;
		return numMax;
	}

	static boolean isStoreSpaceAvailable()
	{
		boolean ret = false;

		// Space is judged by the persisted install counter, not by the pool size.
		if ( pGetMaxTonesInstalled() <  getMaxInstallableTones()) {
			ret = true;
		}
		return ret;
	}


	/* * * * * * * * * * * * *
	 *      Callback         *
	 *                       *
	 *                       */

	public static void showDeleteRingToneDialog(Event success, Event failure) {
		// Posted so the dialog is built and shown on the dispatcher thread.
		sDispatcher.sendEvent(new Event(kCmd_ShowDeleteRingToneDialog,
				0,
				0,
				new CallbackEvents(success, failure)));
	}


	/* * * * * * * * * * * * *
	 *      Add              *
	 *                       *
	 *                       */

	/**
	 * Checks to see if a ringtone has been merged.
	 *
	 * @param productID Unique tone ID
	 *
	 * @return true if ringtone is installed
	 */
	public static boolean isInstalled(String productID)
	{
		Tone tone = null;
		int  size = ToneGallery.getSize();

		for (int i = 0; i < size; i++) {

			tone = ToneGallery.pGetTone(i);
			if (tone == null ||
					tone.getOrigin() == 0) {
				continue;
			}

			if (ToneGallery.compareProductID(productID, tone.getProductID())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks to see if a ringtone has been merged.
	 *
	 * @param productID Unique tone ID
	 * @param resourceID ToneGallery ID
	 *
	 * @return true if ringtone is installed
	 */
	public static boolean isInstalled(String productID, int resourceID)
	{
		Tone tone  = null;
		int  size  = ToneGallery.getSize();

		String id = ToneGallery.generateGalleryID(resourceID, productID);

		for (int i = 0; i < size; i++) {

			tone = ToneGallery.pGetTone(i);
			if (tone == null ||
					tone.getOrigin() == 0) {
				continue;
			}

			if (ToneGallery.compareProductID(ToneGallery.generateGalleryID(tone), id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Add an RTX ringtone
	 *
	 * @param id A unique Tone identifier
	 * @param rtx Ringtone audio data
	 * @param productID Unique Tone product identifier
	 * @param name Tone name
	 * @param success Event callback to invoke when add successfull
	 * @param failure Event callback to invoke when add is denied
	 * @param origin Should be one of ToneType magic numbers origin identifier
	 */
    public static void add(int id,
                           byte[] rtx,
                           String productID,
                           String name,
                           Event success,
                           Event failure,
                           int origin,
						   boolean showNotification)
    {
        ToneToAdd payload = new ToneToAdd(id,
                                          rtx,
                                          name,
                                          0,
                                          productID,
                                          success,
                                          failure,
                                          origin,
                                          showNotification);
        // Returns at once. The add runs on the dispatcher thread, and its outcome is reported only
        // through the callbacks. Type 0 asks for detection from the data.
        sDispatcher.sendEvent(new Event(kCmd_AddRingTone, 0, 0, payload));
    }

	/**
	 * Add either an audio (Sequence, PCM) or RTX ringtone
     * use this when type is known
	 *
	 * @param id A unique Tone identifier
	 * @param ringtone RTX or audio raw byte array
	 * @param productID Unique Tone product identifier
	 * @param type Should be one of ToneGallery.Type magic numbers
	 * Depending on the type this method calls the appropriate type specific method.
	 */
    public static void add(int id,
                           byte[] ringtone,
                           String productID,
                           int type,
                           Event success,
                           Event failure,
                           int origin,
						   boolean showNotification)
    {
        ToneToAdd payload = new ToneToAdd(id,
                                          ringtone,
                                          null,
                                          type,
                                          productID,
                                          success,
                                          failure,
                                          origin,
                                          showNotification);
        // The name is left null, so it is derived from the data.
        sDispatcher.sendEvent(new Event(kCmd_AddRingTone, 0, 0, payload));
    }

    private final static int pAddFromQueue(ToneToAdd toneToAdd) {
        int result = Errors.OK;

        if (toneToAdd.mAudioData == null) {
            result =  Errors.NULL_OBJECT;
        }
        else if (!isStoreSpaceAvailable()) {
            result =  Errors.MAX_STORED_REACHED;
        }
        else if (toneToAdd.mAudioData.length > kMaxToneSize) {
            result =  Errors.OBJECT_TOO_LARGE;
        }

        if (result == Errors.OK) {
            // This loop body runs at most once. Each break is an early exit from the format and
            // add steps.
            while (true) {
                if (toneToAdd.mToneType == ToneGallery.Type.UNKNOWN) {
                    // Detected formats 1 and 2 become SEQUENCE, 3 and 4 become PCM, and anything
                    // else is treated as RTX text data.
                    switch (Format.determineType(toneToAdd.mAudioData)) {
                    case 1:
                    case 2:
                        toneToAdd.mToneType = ToneGallery.Type.SEQUENCE;
                        break;
                    case 3:
                    case 4:
                        toneToAdd.mToneType = ToneGallery.Type.PCM;
                        break;
                    default:
                        toneToAdd.mToneType = ToneGallery.Type.RTX;
                    }
                } else if (toneToAdd.mToneType == ToneGallery.Type.UNKNOWN) {
                    result =  Errors.BAD_FORMAT;
                    break;
                }

                // A null name passes through unchanged here. It is derived and suffixed later by
                // the type-specific add.
                toneToAdd.mName = pAddNameSuffix(toneToAdd.mName);

                // Resource ID 0 means the caller supplied none, so one is generated from the
                // persisted countdown.
                if (toneToAdd.mResourceID == 0) {
                    toneToAdd.mResourceID = ToneGallery.generateResourceID();
                }

                switch(toneToAdd.mToneType) {
                case ToneGallery.Type.RTX:
                    result = ToneGallery.pAddSMSRingTone(toneToAdd);
                    break;
                case ToneGallery.Type.PCM:
                case ToneGallery.Type.SEQUENCE:
                    result = ToneGallery.pAddAudioRingTone(toneToAdd);
                    break;
                default:
                    DEBUG.p("AUDIO::Invalid ringtone type. Failing to add... " + toneToAdd.mToneType);
                    result = Errors.BAD_FORMAT;
                    break;
                }
                break;
            }
        }

        if (result == Errors.OK) {
            if (toneToAdd.mSuccessCallback != null) {
                Listener l = toneToAdd.mSuccessCallback.getListener();
                l.sendEvent(toneToAdd.mSuccessCallback);
            }
            if (toneToAdd.mShowNotification) {
                NotificationManager.marqueeAlertNotify(new MarqueeAlert(Strings.get(SystemStrings.kRsrc_NewRingToneReceived),
                                                                        1));
                NotificationManager.notify(1879048195);
            }
        } else {
            DEBUG.p("AUDIO::Failed to add ringtone, error " + result);
            // A full store does not call the failure callback. It posts the delete dialog, and
            // receiveEvent stashes this add for a retry, so the caller hears back only after the
            // dialog closes.
            if (result == Errors.MAX_STORED_REACHED) {
                ToneGallery.showDeleteRingToneDialog(null, null);
            } else if (toneToAdd.mFailureCallback != null) {
                Listener l = toneToAdd.mFailureCallback.getListener();
                l.sendEvent(toneToAdd.mFailureCallback);
            }
        }
        return result;
    }

	/**
	 * Adds a valid tone to the Gallery. Stored tones are also added to the
	 * ToneGalleryStore.
	 *
	 * @param tone Tone object to add to the ToneGallery.
	 *
	 * @return error code
	 */
	private final static int pAdd(Tone tone)
	{
		int result = Errors.NOT_SETUP;

		// The origin name is used only for the debug line.
		String originName = "";
		switch (tone.getOrigin()) {
		case 0:
			originName = "ToneGallery"; break;
		case 1:
			originName = "User"; break;
		case 2:
			originName = "PDM local"; break;
		case 3:
			originName = "PDM stored"; break;
		}
		DEBUG.p("AUDIO::Adding Tone to " + originName);
		tone.displayState();

		if (mTonePool == null) {
			Tools.debugPrint("AUDIO::Ringtone pool null");
			return result;
		}

		if (tone ==  null) {
			return result;
		}

		result = Errors.OK;

		// Pool, store and install counter are changed under one lock, so readers never see a
		// stored tone missing from the pool.
		synchronized(mTonePool) {
			mTonePool.addElement(tone);
			// Origin 0 tones live only in the pool. Others are persisted and counted against the
			// install limit.
			if (tone.getOrigin() != 0) {
				sUserStore.add(tone);
				pIncrementInstalledCount();
			}
		}

		return result;
	}

    private final static int pAddAudioRingTone(ToneToAdd toneToAdd) {
        int result = Errors.OK;

        if (toneToAdd.mName == null) {
			// Only formats 1 and 2 are read for a title. Other audio keeps a null name.
			switch(Format.determineType(toneToAdd.mAudioData)) {
			case 1:
			case 2:
				toneToAdd.mName = pGetMidiName(toneToAdd.mAudioData);
				break;
			default: break;
			}
        }

		Tone tone = new Tone(toneToAdd.mAudioData,
                             toneToAdd.mResourceID,
                             false,
                             true,
                             100,
                             100,
                             7,
                             72,
                             toneToAdd.mName,
                             Strings.get(SystemStrings.kRsrc_ImportGroupName));

        if (tone != null) {
            tone.setProductID(toneToAdd.mProductID);
            tone.setOrigin(toneToAdd.mOrigin);
            tone.setRoute(2);

            // The group from Strings.get(kRsrc_ImportGroupName) is the same group pAddNameSuffix checks, so
            // suffixes stay unique among added tones.
            result = pAdd(tone);
		} else {
		    result = Errors.BAD_FORMAT;
		}

        if (result != Errors.OK) {
            Tools.debugPrint("AUDIO::Failed to add tone " + toneToAdd.mResourceID);
        }
        return result;
    }

    /**
     * Reinforces uniqueness within a group
	 *
     * @param name
     *
     */
	private final static String pAddNameSuffix (String name) {
	    // Suffixes are built from the original name each time, so "Ring" with "Ring" and "Ring 2"
	    // taken becomes "Ring 3", never "Ring 2 3". Every check scans the whole pool.
	    final String input_name = name;
        boolean nameOK = false;
        int count = 2;

        // A null name is returned as null.
        if (name != null) {
            while (!nameOK) {
                if (ToneGallery.isNameInGroup(name, Strings.get(SystemStrings.kRsrc_ImportGroupName))) {
                    name = new StringBuffer(input_name).append(' ').append(count).toString();
					count++;
                } else {
                    nameOK = true;
                }
            }
		}
		return name;
	}

    /**
     * attempt to read MIDI file info
     *
     * @param midiData MIDI Sequence data
     *
     */
	private final static String pGetMidiName(byte [] midiData) {
		Sequence s = null;
		boolean isSuccess = true;
		String name = null;

	    try {
            s = AudioManager.createSequence(false,
                                            1);
            if (s != null) {
	            isSuccess = s.loadFromFile(midiData, midiData.length);
		        if (isSuccess) {
		            name = s.getTitle();
				}
			}
		}
		catch(AudioException e) {
    		isSuccess = false;
    	}


		// The sequence is destroyed on every path once created, including a failed load or an
		// AudioException.
		if (s != null) {
			s.destroy();
			s = null;
		}


		// On a load failure the name stays null.
		if (isSuccess) {
	        name = pAddNameSuffix(name);
		}

		return name;
	}

    /**
     * attempt to read MIDI file info and set name
     *
     * @param smsRingTone MIDI Sequence data
     *
     */
	private final static String pGetSMSRingToneName(String smsRingTone) {
		Sequence s = null;
		String name = null;
		boolean isSuccess = true;

		try {
			s = AudioManager.createSequence(false,
					1);
			if (s != null) {
				isSuccess = s.loadFromRingtone(smsRingTone);
				if (isSuccess) {
					name = s.getTitle();
				}
			}
		}
		catch(AudioException e) {
			isSuccess = false;
		}

		if (s != null) {
			s.destroy();
			s = null;
		}

		if (isSuccess) {
	        name = pAddNameSuffix(name);
		}

		return name;
	}




	/* * * * * * * * * * * * *
	 *      Access           *
	 *                       *
	 *                       */
	/**
	 * Get the ToneGallery's size (number of Tones)
	 */
	static int getSize()
	{
		// Returns 0 before initialize. The pool itself is the lock for every reader and writer.
		if (mTonePool != null) {
			synchronized(mTonePool) {
				return mTonePool.size();
			}
		}
		return 0;
	}


    /**
     * Get the ToneGallery's Tone object reference for the requested index
     *
	 * @param index requested index
	 *
	 * @return tone object reference
     */
    private final static Tone pGetTone(int index)
    {
		if (mTonePool != null) {
			synchronized(mTonePool) {
				// The bounds check is done under the lock. An index left over from an earlier
				// getSize call returns null instead of throwing when tones were removed in
				// between.
				if (index >= ToneGallery.getSize()) {
					return null;
				}
				return (Tone)mTonePool.elementAt(index);
			} // locked
		}
	return null;
    }

    /**
     * Add a valid SMS ringtone to the tone gallery.
     *
     * @param toneToAdd SMS ringtone to add
	 *
	 * @return error code
     */
    private final static int pAddSMSRingTone(ToneToAdd toneToAdd) {

		int result = Errors.OK;
		Tone tone = null;
        String rtx = null;

        if (toneToAdd.mAudioData != null) {
			// The RTX bytes are turned into a hex string, which is the form the Tone constructor
			// and loadFromRingtone take here.
			rtx = StringUtils.bytesToHexString(toneToAdd.mAudioData);

            if (toneToAdd.mName == null) {
                toneToAdd.mName = pGetSMSRingToneName(rtx);
            }

            if (toneToAdd.mName != null) {
                tone = new Tone(false,
                                toneToAdd.mResourceID, rtx, false,
                                true,
                                100,
                                100,
                                7,
                                72,
                                toneToAdd.mName,
                                Strings.get(SystemStrings.kRsrc_ImportGroupName));

                if (tone != null) {
                    tone.setProductID(toneToAdd.mProductID);
                    tone.setOrigin(toneToAdd.mOrigin);
                    tone.setRoute(2);

                    result = ToneGallery.pAdd(tone);
                    tone = null;
                } else {
                    Tools.debugPrint("AUDIO::Failed to create new Tone for ringtone addition");
                }
            } else {
                // An RTX tone with no supplied name and no readable title is rejected as
                // BAD_FORMAT.
                result = Errors.BAD_FORMAT;
            }
        } else {
		    result = Errors.NULL_OBJECT;
		}

        if (result != Errors.OK) {
            Tools.debugPrint("AUDIO::Failed to add tone " + toneToAdd.mResourceID);
        }
        return result;
    }


	/**
	 * Listener event processor. This is used for adding ringtones to the ToneGallery.
	 *
	 * @param e event to process
	 * @return true if event was processed, false otherwise
	 */
	public boolean receiveEvent(Event e)
	{
		// Locking on the instance makes each event's handling exclusive against other threads that
		// lock this object.
		synchronized (this) {
			switch(e.type) {

			/*
			 * Startup merge of the stored ringtones.
			 */
			case kCmd_StartupMerge:
                sUserStore.merge();
				// Resets the change snapshot after the merge, so later isChanged calls report only
				// changes made after startup.
				isChanged();
				break;

			case kCmd_ShowDeleteRingToneDialog:
				CallbackEvents payloadCallback = (CallbackEvents)e.argument;
				DEBUG.p("AUDIO::Bring up delete ringtone dialog");
				(new DeleteRingToneDialog(sToneGalleryInstance,
										  kCmd_DialogResult,
										  payloadCallback)).show();
				return true;

			case kCmd_DialogResult:
				// A null argument means the dialog was cancelled. Every stashed add then fails
				// through its own failure callback instead of being retried.
				if (e.argument == null) {
					DEBUG.p("AUDIO::Cancel all add ringtones");
					while (sAddWorker.size() != 0) {
						Event toFail = (Event)sAddWorker.removeFirst();
						if (toFail != null) {
							ToneToAdd current = (ToneToAdd)toFail.argument;
							if (current.mFailureCallback != null) {
								Listener l = current.mFailureCallback.getListener();
								l.sendEvent(current.mFailureCallback);
							}
						}
					}
					sAddWorker.clear();

				} else {
					RingToneMenuItem item = (RingToneMenuItem)e.argument;

					// The chosen item is found again by title and group. getIDFromNameAndGroup
					// returns 0 when nothing matches, and the tone with resource ID 0, if any, is
					// what gets removed then.
					int id = ToneGallery.getIDFromNameAndGroup(item.getTitle(), item.mGroup);
					ToneGallery.remove(id);
					DEBUG.p("AUDIO::Remove tone " + id);
				}
					sInDialogToDelete = false;

				if (sAddWorker.size() != 0) {
					sDispatcher.sendEvent((Event)sAddWorker.removeFirst());
					DEBUG.p("AUDIO::Delete ringtone dialog down, process stashed events. " +
							sAddWorker.size() + " left");
				}
				return true;

			case kCmd_AddRingTone:

				if (!sInDialogToDelete) {

					int result = pAddFromQueue((ToneToAdd)e.argument);
					if (result == Errors.MAX_STORED_REACHED) {
						sInDialogToDelete = true;

					} else if (result == Errors.BAD_FORMAT) {
						DEBUG.p("AUDIO::Bad ringtone format, ignoring");
					}
				}

				// While the delete dialog is up, every add event is stashed in arrival order,
				// including the one that just returned MAX_STORED_REACHED, so it is retried after
				// the user deletes a tone or cancels.
				if (sInDialogToDelete) {
					sAddWorker.add(new Event(e));
					DEBUG.p("AUDIO::Delete ringtone dialog up, stashing ringtone to add for later");

				} else {
					// Only one stashed add is re-sent per handled event. Each re-sent add then
					// re-sends the next one, so the queue drains one at a time, and a store that
					// fills again re-opens the dialog and stashes the rest.
					if (sAddWorker.size() != 0) {
						sDispatcher.sendEvent((Event)sAddWorker.removeFirst());
						DEBUG.p("AUDIO::Delete ringtone dialog down, process stashed events. " +
								sAddWorker.size() + " left");
					}
				}
				return true;
			}
		}
		return super.receiveEvent(e);
	}

	/**
	 * Remove ringtone for unique identifier and set.
	 *
	 * @param pid Unique ringtone identifier
	 */
	public static void remove(String pid)
	{
		Tone tone = null;
		int size = ToneGallery.getSize();

		for (int i = 0; i < size; i++) {

			tone = ToneGallery.pGetTone(i);
			if (tone == null ||
					tone.getOrigin() == 0) {
				continue;
			}

			// Only the first match is removed. Origin 0 tones are never removed by product ID.
			if (ToneGallery.compareProductID(pid, tone.getProductID())) {
				remove(tone);
				break;
			}
		}
	} // remove (pid)

	/**
	 * Remove ringtone for unique identifier and set.
	 *
	 * @param id Unique ringtone identifier
	 */
	public static void remove(int id)
	{
		Tone tone = null;
		tone = ToneGallery.getToneFromID(id);
		if (ToneGallery.mTonePool != null) {
			if(tone != null)
				ToneGallery.remove(tone);
		}
	} // remove (id)

	/**
	 * Remove ringtone
	 *
	 * @param tone Tone to remove
	 */
	public static void remove(Tone tone)
	{
		if (ToneGallery.mTonePool != null) {
			synchronized(mTonePool) {
				VectorUtils.eqRemoveElement(mTonePool, tone);
				// Removing a non-zero origin tone also deletes it from the store and lowers the
				// install counter.
				if (tone.getOrigin() != 0) {
					sUserStore.remove(tone);
					pDecrementInstalledCount();
				}
			}
		}
	} // remove

	/**
	 * <code>removeAllStored</code> removes all stored resources
	 */
	public static void removeAllStored()
	{
		Tone tone = null;
		int size = ToneGallery.getSize();

		// walk backwards so removals don't shift unvisited entries
		for (int i = size - 1; i >= 0; i--) {

			tone = ToneGallery.pGetTone(i);
			if (tone == null ||
					tone.getOrigin() == 0) {
				continue;
			}
			ToneGallery.remove(tone);
		}

		// Built-in origin 0 tones stay. The ID countdown restarts from -2000 and the install count
		// returns to 0.
		sUserStore.removeAll();

		pSetLastResourceID(kDefaultToneGalleryUID);
		pSetMaxTonesInstalled(0);
	}


	/* * * * * * * * * * * * *
	 *      Tone info        *
	 *                       *
	 *                       */

	/**
	 * Gets the Tone's class with the given ID.
	 *
	 * @param id Resource ID for the Tone
	 * @return 0 if not found
	 */
	public static int getToneClassFromID(int id)
	{
		int found = 0;

		Tone tone = null;
		int size = ToneGallery.getSize();

		for (int i = 0; i < size; i++) {

			tone = ToneGallery.pGetTone(i);

			if ((tone != null) &&
					(tone.getResourceID() == id)) {
				found = tone.getToneClass();
				break;
			}
		}
		return found;
	}

	/**
	 * Gets the Tone's initial filter bits using the Resource ID
	 *
	 * @return int Initial filter for the given Resource ID, 0 if not found
	 * @param id The Resource ID
	 */
	public static int getFiltersFromID(int id)
	{
		int found = 0;

		Tone tone = null;
		int size = ToneGallery.getSize();

		for (int i = 0; i < size; i++) {

			tone = ToneGallery.pGetTone(i);

			if ((tone != null) &&
					(tone.getResourceID() == id)) {
				found = tone.getInitialFilter();
				break;
			}
		}
		return found;
	}

	public static boolean hasSound(int id)
	{
		boolean ret = false;

		// An unknown ID has filter 0, so all three has* checks return false for it.
		if ((ToneGallery.getFiltersFromID(id) & 1) != 0) {
			ret = true;
		}
		return ret;
	}

	public static boolean hasBuzzer(int id)
	{
		boolean ret = false;
		if ((ToneGallery.getFiltersFromID(id) & 2) != 0) {
			ret = true;
		}
		return ret;
	}

	public static boolean hasFlasher(int id)
	{
		boolean ret = false;
		if ((ToneGallery.getFiltersFromID(id) & 4) != 0) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Save a Ringtone's master volume using its Resource ID. Also, if the tone
	 * is a flash object it is changed accordingly.
	 *
	 * @param id Resource ID for Ringtone
	 * @param volume Value to set Ringtone's master volume
	 * @return Error Code
	 */
	public static int setVolumeFromID(int id, int volume)
	{
		Tone tone = null;
		int size = ToneGallery.getSize();

		for (int i = 0; i < size; i++) {

			tone = ToneGallery.pGetTone(i);

			if ((tone != null) &&
					(tone.getResourceID() == id)) {
				// Only the first tone with this ID changes. Stored tones are written back so the
				// change persists.
				tone.setVolume(volume);
				if (tone.getOrigin() != 0) {
					ToneGallery.sUserStore.update(tone);
				}
				return Errors.OK;
			}
		}
		return Errors.NOT_FOUND;
	}

	/**
	 * <code>setNameFromID</code> sets the name of a Ringtone
	 * Also, if the tone is a stored one, the store is updated.
	 *
	 * @param id Resource ID for Ringtone
	 * @param name New ringtone name
	 */
	public static void setNameFromID(int id, String name)
	{
		Tone tone = null;
		int size = ToneGallery.getSize();

		for (int i = 0; i < size; i++) {

			tone = ToneGallery.pGetTone(i);

			if ((tone != null) &&
					(tone.getResourceID() == id)) {
				tone.setName(name);

				// Stored tones are written back to the store so the new name persists.
				if (tone.getOrigin() != 0) {
					ToneGallery.sUserStore.update(tone);
				}
				break;
			}
		}
	}

	/**
	 * Get a Ringtone's name using its Resource ID
	 *
	 * @param id Resource ID for Ringtone
	 * @return Ringtone name
	 */
	public static String getNameFromID(int id)
	{
		Tone tone = null;
		int size = ToneGallery.getSize();

		for (int i = 0; i < size; i++) {

			tone = ToneGallery.pGetTone(i);

			if ((tone != null) &&
					(tone.getResourceID() == id))
				return tone.getName();
		}
		return null;
	}

	/**
	 * Get a Ringtone's group using its Resource ID
	 *
	 * @param id Resource ID for Ringtone
	 * @return Ringtone group label
	 */
	public static String getGroupNameFromID(int id)
	{
		Tone tone = null;
		int size = ToneGallery.getSize();

		for (int i = 0; i < size; i++) {

			tone = ToneGallery.pGetTone(i);

			if ((tone != null) &&
					(tone.getResourceID() == id))
				return tone.getGroupName();
		}
		return null;
	}

	/**
	 * Gets the Ringtone <code>Tone</code> object with the given Resource ID
	 *
	 * @return Ringtone object
	 * @param id The Resource ID of the Ringtone
	 */
	public static Tone getToneFromID(int id)
	{
		Tone tone = null;
		int size = ToneGallery.getSize();

		for (int i = 0; i < size; i++) {

			tone = ToneGallery.pGetTone(i);

			if ((tone != null) &&
					(tone.getResourceID() == id))
				return tone;
		}
		return null;
	}

	/**
	 * Gather the group names (Movie titles, Artists, etc.) of the Tones
	 * matching the given class mask
	 *
	 * @return Vector containing String objects for each group label
	 */
	public static Vector getGroupNames(int toneClass)
	{
		Tone tone = null;
		String newGroup;
		Vector ret = new Vector();

		if (ret == null) {
			return ret;
		}

		int size = ToneGallery.getSize();

		for (int i = 0; i < size; i++) {

			tone = ToneGallery.pGetTone(i);
			if (tone == null ||
					(tone.getToneClass() & toneClass) == 0) {
				continue;
			}
			newGroup = tone.getGroupName();

			// Groups starting with "##" are hidden unless the mask is -1. The result has no
			// duplicates and is sorted case-insensitively.
			if ((newGroup.startsWith("##") && toneClass != -1) ||
					Tools.isStringInVector(ret, newGroup)) {
				continue;
			}

			VectorUtils.insertSorted(ret, newGroup, mGroupComparator);
		}
		return ret;
	}

	public static Vector getProductIDs() {
		Vector ret = new Vector();
		if (ret == null) {
			return ret;
		}
		int size = ToneGallery.getSize();

		for (int i = 0; i < size; i++) {
			Tone tone = ToneGallery.pGetTone(i);
			if (tone == null) {
				continue;
			}
			ret.addElement(tone.getProductID());
		}
		return ret;
	}

	/**
	 * Gather the group names (Movie titles, Artists, etc.) that are in the <code>Tone
	 * Gallery</code>
	 *
	 * @return Vector containing String objects for each group label
	 */
	public static Vector getGroupNames()
	{
		return getGroupNames(-1);
	}

	/**
	 * Get the names of each Ringtone within a given group label. Enable various
	 * browsers filters and mask class
	 *
	 * @param group Group label
	 * @param toneClass Class mask
	 * @return Vector containing String objects of each name
	 */
	public static Vector getNamesFromGroup(String group,
			int toneClass)
	{
		Tone tone = null;
		String newName;
		int size  = ToneGallery.getSize();

		Vector ret = new Vector();
		if (ret == null) {
			return ret;
		}

		for (int i = 0; i < size; i++) {
			tone = ToneGallery.pGetTone(i);
			if (tone == null) {
				break;
			}

			if ((tone.getToneClass() & toneClass) == 0 ||
					!tone.getGroupName().equals(group)) {
				continue;
			}

			newName = tone.getName();

			if ((newName.startsWith("##") && toneClass != -1) ||
					Tools.isStringInVector(ret, newName)) {
				continue;
			}

			VectorUtils.insertSorted(ret, newName, mGroupComparator);
		}

		return ret;
	}

	/**
	 * Verify a name exists within a group
	 *
	 * @param name Name of Ringtone
	 * @param group Label for Ringtone's group
	 * @return true if valid
	 */
	public static boolean isNameInGroup(String name,
			String group)
	{
		boolean ret = false;
		// Relies on 0 being the not-found value of getIDFromNameAndGroup.
		if (ToneGallery.getIDFromNameAndGroup(name, group) != 0) {
			ret = true;
		}
		return ret;
	}


	/**
	 * Get the ringtone ID for given name and group.
	 * If item is not found returns 0
	 *
	 * @param name Name of ringtone
	 * @param group Ringtone's group
	 * @return Unique ringtone ID
	 */
	public static int getIDFromNameAndGroup(String name, String group)
	{
		Tone tone= null;
		int size = ToneGallery.getSize();

		for (int i = 0; i < size; i++) {
			tone = ToneGallery.pGetTone(i);
			if (tone != null) {
				String currentGroup = tone .getGroupName();
				String currentName  = tone.getName();

				// A tone's name and group must be non-null, because equals is called on them. 0
				// means not found, so a tone with resource ID 0 cannot be told apart from a
				// missing one.
				if (currentName.equals(name)) {
					if (currentGroup.equals(group)) {
						return tone.getResourceID();
					}
				}
			}
		}
		return 0;
	}

	/**
	 * Get the stored ringtone ID list.
	 *
	 * @return Vector of Integer objects containing ringtone IDs
	 */
	public static Vector getListOfStoredTones()
	{
		Tone tone;
		Vector ret = null;

		ret = new Vector();
		if (ret == null) {
			return ret;
		} else {
			int size = ToneGallery.getSize();
			for (int i = 0; i < size; i++) {
				tone = ToneGallery.pGetTone(i);
				if (tone != null && tone.getOrigin() != 0) {
					ret.addElement(new Integer(tone.getResourceID()));
				}
			}
			return ret;
		}
	}




	/* * * * * * * * * * * * *
	 *      Playback         *
	 *                       *
	 *                       */

    public static void playAllTones() {
        playTonesByClass(-1);
    }

	public static void playTonesByClass(int toneClass) {
		Tone tone = null;
		int size = ToneGallery.getSize();

		for (int i = 0; i < size; i++) {
			tone = ToneGallery.pGetTone(i);

			if((tone  == null) ||
					((tone.getToneClass() & toneClass) == 0)) {
				continue;
			}
			tone.setLoop(false);
			tone.play(-1);
			try {
				// 15 ms between starts. An interruption is ignored and the loop goes on.
				Thread.sleep(15);
			} catch(InterruptedException e) {}
		}
	}


	public static void listTones(int toneClass) {
		Tone tone = null;
		int size = ToneGallery.getSize();

		DEBUG.p("#### List ToneGallery Tones ####");
		DEBUG.p("There are " + size +
				" Tones installed in the Gallery");

		for (int i = 0; i < size; i++) {
			tone = ToneGallery.pGetTone(i);

			if ((tone == null) ||
					((tone.getToneClass() & toneClass) == 0)) {
				continue;
			}

			DEBUG.p("ToneID:" + tone.getResourceID() + " ProductID:" + tone.getProductID() + " origin " + tone.getOrigin());
			DEBUG.p("    Name:"      + tone.getName()      +
					" Group:"       + tone.getGroupName() +
					" pFilter:"     + tone.getPlaybackFilter() +
					" oFilter:"     + tone.getInitialFilter()  +
					" Class:"       + tone.getToneClass()      +
					" Volume:"      + tone.getVolume()
			);
		}
	}

	public static void displayState()
	{
		DEBUG.p("#### ToneGallery state ####");
		DEBUG.p("     " + ToneGallery.getSize() + " Tones in the Gallery.");
		DEBUG.p("     " + ToneGallery.pGetMaxTonesInstalled() + " Tones installed in the Gallery.");

		if(sUserStore != null)
			sUserStore.displayState();
		else
			DEBUG.p("    ToneGalleryStore not setup");

		int cmask = -1;
		listTones(cmask);

	}
} // class ToneGallery
