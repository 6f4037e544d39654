package danger.audio;

import danger.app.Application;
import danger.util.DEBUG;
import danger.util.StringUtils;

/**
 * Tone class for the AudioManager.
 * <P>
 * A Tone can be created from a resource ID, an RTX or hex ringtone
 * string, or a raw data blob in memory, and is played either as a
 * sequence or as a sound.  Loading can happen explicitly or when the
 * tone is played.
 * <P>
 * The playback filter (see ToneFilter) selects whether a tone plays on
 * the sound (speaker), buzzer (vibrator) and/or flasher (led) channels.
 */
public class Tone {
	// Tone data types
	private static final int UNKNOWN = 0;
	private static final int SEQUENCE = 1;				// one of the sequence types
	private static final int SEQUENCE_RTX = 2;		// form of sequence
	private static final int SEQUENCE_HEX_RINGTONE = 3;	// form of sequence
	private static final int SOUND = 4;		

	/** Tone field for Use the default Tone volume */
	public static final int USE_DEFAULT_VOLUME = -1;	// use default volume

    public interface Errors {
        /** No error */                
        public static final int OK = 0;
        /** the file or resource you specified could not be found */
        public static final int NOT_FOUND = -1;
        /** not set up */
	public static final int NOT_SETUP = -2;
    }

	/** Tone origin (where loaded from for ToneRecordSTore */
    public interface Origin {
		public static final int GALLERY = 0;
		public static final int USER = 1;
		public static final int PDM = 2;
		public static final int PDM_BACKUP = 3;
    }
	// Members
    	private int mResourceID;
    	private String mProductID;
    	private Application mApplication;
    	// Local vars for data from creator
    	private byte[] mDataToParse;
    	private Sequence mSeq;
    	private Sound mSound;
    	private String mRTXString;
    	private String mRingToneString;
    	private int mOrigin;
    	private String mName;
    	private String mGroup;
    	private int mType;
    	private int mSubType;
    	private boolean mLoop;
    	private boolean mDefaultLoop;
    	private int mPlaybackFilter;
    	private int mOriginalFilter;
    	private int mClass;
    	private int mPriority;
    	private int mDefaultVolume;
    	private int mVolume;
    	private int mTranspose;
    	private int mTempo;
    	private int mRoute;
    	private int mRuntimeID;
    	private Object mIsLoading;

	private final void pSetDefaults(int id,
								boolean loop,	
								int priority,
								int volume,
								int filter,
								int toneClass,
								int route,
								String name,
								String group)
	{
		// Default settings 
		mDataToParse = null;
		mSeq = null;
		mSound = null;
		mRTXString = null;
		mRingToneString = null;
		mType = UNKNOWN;
		mTranspose = 0;
		mTempo = 100;
		mOrigin = Origin.GALLERY;
		mDefaultLoop = loop;
		// mSeq and mSound are null at this point, so these setters only store their values.
		setLoop(mDefaultLoop);
		setDefaultVolume(volume);
		setPriority(priority);
		if (name == null) {
			// For example, id 42 gives the name "Sound 42".
			name = new StringBuffer("Sound ").append(id).toString();
		}
		if (group == null) {
			group = "Dunsel";
		}
		mName = name;
		mGroup = group;
		mPlaybackFilter = filter;
		// This captures the creation-time filter once. Later play() calls change only
		// mPlaybackFilter, and start() masks sounds with this value.
		mOriginalFilter = mPlaybackFilter;
		mClass = toneClass;
		mResourceID = id;
		// mResourceID must be set first because the default product ID is built from it.
		setProductID(null);
		setRoute(route);
		// The application is captured at construction and is later used to resolve resource IDs.
		mApplication = Application.getCurrentApp();
	}

	/**
	 * Stop the Tone and release its sequence or sound.
	 */		
	public void destroy()
	{
		// The tone is stopped through the ToneManager before this object's lock is taken.
		stop();
		synchronized(this) {		// make sure we aren't loading
			if (mSeq != null)
				mSeq.destroy();
			if (mSound != null)
				mSound.destroy();
			mSeq = null;
			mSound = null;
			// Only data-backed tones clear their type. The next load then re-runs pDetermineType
			// on the same bytes, while string and resource tones keep their type.
			if (mDataToParse != null)
				mType = UNKNOWN;				// destroying forces it to be re-determined
		}
	}

	/** 
	 * Return a ToneRecordStore for this Tone.
	 * @return null if it was unable to create the store. 
	 */	
	public ToneRecordStore createToneRecordStore()
	{
		ToneRecordStore toneRecord = null;
		
		// A tone with only an RTX string or a resource has neither field, so this returns null for
		// it.
		if (mDataToParse == null && mRingToneString == null) {
			DEBUG.p("AUDIO::Tone.CreateToneRecordStore has no data to store");
		} else {
			// Detemine type (which fills in mSubType)
    			mType = pDetermineType();
			// Set up subtype for TRS
			int subType = 0;
    			switch (mSubType) {
				case 1:
					subType = 1;
					break;
				case 2:
					subType = 2;
					break;
				case 3:
					subType = 3;
					break;
				case 4:
					subType = 4;
					break;
			}
			switch (mType) {
      			case SEQUENCE:
      			case SOUND:
        			// A subtype of 0 means the format was not one of 1 to 4, so no store is
        			// created.
        			if (subType != 0) {		
        				toneRecord = new ToneRecordStore(mDataToParse, subType);
        			}
				break;
			case SEQUENCE_HEX_RINGTONE: {
				// Convert HEX string into raw bytes
				byte [] ringToneBytes = StringUtils.hexStringToBytes(mRingToneString);
				// Hex ringtones are stored as converted bytes under subtype 6 rather than as the
				// string.
				toneRecord = new ToneRecordStore(ringToneBytes, 6);
				}
				break;
			default:
				DEBUG.p(new StringBuffer("AUDIO::Tone.CreateToneRecordStore can't decode type ").append(mType).append(' ').append(mSubType).toString()); 
				break;
			}
		}
		// Only initialize if created
		if (toneRecord != null) {
			// Initialize from the Tone
			toneRecord.setName(getName());
			toneRecord.setGroupName(getGroupName());
			toneRecord.setToneClass(getToneClass());
			toneRecord.setToneResourceID(getResourceID());
			toneRecord.setTonePriority(getPriority());
			toneRecord.setToneFilter(getInitialFilter());
			toneRecord.setToneVolume(getDefaultVolume());
			toneRecord.setToneLooped(getDefaultLoop());
			toneRecord.setToneTempo(getTempo());
			toneRecord.setToneTranspose(getTranspose());
			toneRecord.setProductID(getProductID());
			toneRecord.setToneOrigin(getOrigin());				
			toneRecord.setToneRoute(getRoute());
		}
		return toneRecord;
	}	
	/** Return the tone's origin. */
	public int getOrigin() {return mOrigin;}
	/** Set the tone's origin. */
	public void setOrigin(int origin) {mOrigin = origin;}
	/** Return the tone's name */
	public String getName() { return mName; }
	/** Set the tone's name */
	public void setName(String name) {mName = name; }
	/** Return the tone's group name */
	public String getGroupName() { return mGroup; }
	/** Return the tone's playback filter */
	public int getPlaybackFilter() {return mPlaybackFilter;}
	/** Return the tone's initial filter, e.g. what filter was set at creation time */
	public int getInitialFilter() {return mOriginalFilter;}
	/** Return the tone's class (foreground, background,...) */
	public int getToneClass() { return mClass;}
	/** Set the tone's class (foreground, background,...) */
	public void setToneClass(int toneClass) { mClass = toneClass;}
	/**
	 * Retrieve the runtime ID for this tone.
	 * @return the unique id of the loaded sequence or sound; 0 if none.
	 */
	public int getRuntimeID() {return mRuntimeID;}
	/** 
	 * Set up the runtime ID from the loaded sequence or sound.
	 */
	void setRuntimeID()
	{
		mRuntimeID = 0;			// default: none
		if (mSound != null)
			mRuntimeID = mSound.getUniqueID();
		// If both a sequence and a sound exist, the sequence's ID wins.
		if (mSeq != null)
			mRuntimeID = mSeq.getUniqueID();
	}
	/** Return the tone's Product ID, if known */
	public String getProductID() { return mProductID; }
	/** 
	 * Set the tone's product ID.
	 * @param productID the product ID, or null to use p:resourceID
	 */
	public void setProductID(String productID)
	{
		if (productID == null)				// use generic PRODUCT_ID
			productID = new String(new StringBuffer("p:").append(mResourceID).toString());
		mProductID = productID;
	}
	/** Return the tone's resource ID */
	public int getResourceID() { return mResourceID; }
	/** Set the tone's resource ID */
	public void SetResourceID(int id) {mResourceID = id;}
	/** Play the tone, keeping its playback filter */
	public void play(int priority) 
	{
		play(priority, mPlaybackFilter);
	}
	/** Play the tone with a new playback filter; unloaded tones are handed to the ToneManager */
	public void play(int priority, int filter) 
	{
		synchronized(this) {
			// The filter is stored before the ToneManager takes the tone, so a deferred start uses
			// it.
			mPlaybackFilter = filter;
			// The first argument is the volume (USE_DEFAULT_VOLUME for the default).
			setVolume(priority);
			// An unloaded tone is handed to the ToneManager, while a loaded one starts
			// immediately.
			if (!isLoaded())
				ToneManager.add(this);
			else
				start();
		}
	}
	/** Set the Tone's transposition */
	public void setTranspose(int d)
	{
		mTranspose = d;
		if (mSeq != null)
			mSeq.setTranspose(d);
	}
	/** Return the Tone's transpose (as set by setTranspose) */
	public int getTranspose() {
		return mTranspose;
	}
	/** Set the Tone's overall tempo, in percentage of normal */
	public void setTempo(int t)
	{
		mTempo = t;
		if (mSeq != null) {
			mSeq.setMasterTempo(t);
		}
	}
	/** Return the Tone's tempo (as set by setTempo) */
	public int getTempo() {
		return mTempo;
	}
	/** Set a Tone's priority */
	public void setPriority(int priority)
	{
		mPriority = priority;
		if (mSeq != null)
			mSeq.setPriority(priority);
		if (mSound != null)
			mSound.setPriority(priority);
	}
	/** Return a Tone's priority */
	public int getPriority() {
		return mPriority;
	}
	/* Return a Tone's default volume class volume */
	public int getDefaultVolume() {
		return mDefaultVolume;
	}
	/** 
	 * Reset a Tone's default volume class volume and 
	 *	initial volume for the tone 
	 */
	public void setDefaultVolume(int volume)
	{
		mDefaultVolume = volume;
		// Changing the default volume also resets the current volume.
		setVolume(mDefaultVolume);
	}
	/** 
	 * Set a Tone's volume (Tone.USE_DEFAULT_VOLUME for default) 
	 */
	public void setVolume(int volume)
	{
		// USE_DEFAULT_VOLUME (-1) is replaced by the default. The volume class is re-derived from
		// the tone class on each call.
		if (volume == USE_DEFAULT_VOLUME)
			volume = mDefaultVolume;
		mVolume = volume;
		if (mSeq != null) {
			mSeq.setVolumeClass(ToneClass.toVolumeClass(getToneClass()));
			mSeq.setVolume(volume);
		}
		if (mSound != null) {
			mSound.setVolumeClass(ToneClass.toVolumeClass(getToneClass()));
			mSound.setVolume(volume);
		}
	}
	/** 
	 * Return a Tone's volume 
	 */
	public int getVolume()
	{
		return mVolume;
	}
	/** Return if the Tone loops by default */
	public boolean getDefaultLoop() {
		return mDefaultLoop;
	}
	/** Return if the Tone loops */
	public boolean getLoop() {
		return mLoop;
	}
	/** 
	 * Set the Tone's route bus.
	 */
	public void setRoute(int route)
	{
		mRoute = route;
		if (mSeq != null)
			mSeq.setRouteBus(route);
		if (mSound != null)
			mSound.setRouteBus(route);
	}
	/** 
	 * Return the Tone's route bus.
	 */
	public int getRoute() {
		return mRoute;
	}
	/** Set the Tone's loop value.
	 * Allows looping to be toggled dynamically */
	public void setLoop(boolean enable)
	{
		mLoop = enable;
		if (mLoop) {
			if (mSeq != null)
				mSeq.setLoops(0x7fff);
			if (mSound != null)
				mSound.setSampleLoopPoints(0, mSound.getPlaybackLength());
		} else {
			if (mSeq != null)
				mSeq.setLoops(0);
			if (mSound != null)
				mSound.setSampleLoopPoints(0, 0);
		}
	}
	/** Returns true if the Tone has finished playing */
	public boolean isDone()
	{
		synchronized(this) {
			if (mSeq != null)
				return mSeq.isDone();
			if (mSound != null)
				return mSound.isDone();
			// A tone with nothing loaded counts as done.
			return true;
		}
	}

	/** Check if the Tone has sound enabled. */
	public boolean hasSound()
	{
		return (mPlaybackFilter & ToneFilter.SOUND) != 0;
	}
	/** Check if the Tone has buzzer enabled. */
	public boolean hasBuzzer()
	{
		return (mPlaybackFilter & ToneFilter.BUZZER) != 0;
	}
	/** Check if the Tone has flasher enabled. */
	public boolean hasFlasher()
	{
		return (mPlaybackFilter & ToneFilter.FLASHER) != 0;
	}
	/** Stop a playing Tone through the ToneManager */
	public void stop()
	{
		ToneManager.stop(this);
	}
	/** Stop a playing Tone.  Doesn't unload it */
	void pStop()
	{
		synchronized(this) {					// make sure we aren't loading
			// The lock order is always this Tone, then mIsLoading, as in start() and load(). Keep
			// that order so the two paths cannot deadlock.
			synchronized(mIsLoading) {		// make sure we aren't ToneManager starting
				if (mSeq != null)
					mSeq.stop();
				if (mSound != null) 
					mSound.stop();
				if (AudioManager.getDebugLevel() > 2)
					DEBUG.p("AUDIO::Tone.Stop");
			}
		}
	}
	/**
	 * Start a stopped Sequence or Sound, if it is loaded.
	 */
	void start()
	{
		synchronized(this) {					// make sure we aren't loading
			synchronized(mIsLoading) {		// make sure we aren't ToneManager starting
				int volume = getVolume();
				if (isLoaded()) {
					// The tone is still started at volume 0, so the buzzer and flasher channels in
					// the filter can still run.
					if (!hasSound())
						volume = 0;
					// While on the phone, silence tones whose class doesn't allow playing on the phone
					if (Tools.isPhoneActive() && ((mClass & ToneClass.ON_PHONE) == 0)) {	// check if on phone
						// While the phone is active, tones whose class lacks ON_PHONE are muted
						// but still started.
						volume = 0;
						Tools.debugPrint("AUDIO::tone trying to play, but we're on the phone");
					}
					switch (mType) {
      						case SEQUENCE:
      						case SEQUENCE_RTX:
      						case SEQUENCE_HEX_RINGTONE:
      							if (mSeq != null) {
      								mSeq.setRouteBus(mRoute);
      								mSeq.start(mPlaybackFilter, volume);
      							}
      							break;
      						case SOUND:
      							if (mSound != null) {
      								mSound.setRouteBus(mRoute);
      								mSound.setVolume(volume);
      								// The sound starts only on channels both requested now and set
      								// at creation. For example, an original filter of SOUND|BUZZER
      								// (3) played with ALL (7) starts with 3. Sequences get the
      								// full playback filter.
      								mSound.start(0, mPlaybackFilter & mOriginalFilter);
      							}
							break;
					}
					// Reapply settings on every start
					setLoop(mLoop);
					setPriority(mPriority);
					setTranspose(mTranspose);
					setTempo(mTempo);
					if (AudioManager.getDebugLevel() > 2) {
						DEBUG.p("AUDIO::Tone.Start");
						displayState();
					}
				}
			}
		}
	}
	/** 
	 * Returns true if the Tone's Sequence or Sound is loaded. 
	 * @return true if it's loaded and ready to start; false otherwise
	 */
	public boolean isLoaded()
	{
		synchronized(this) {					// make sure we aren't loading
			if (mSeq != null)
				return mSeq.isLoaded();
			if (mSound != null)
				return mSound.isLoaded();
			return false;
		}
	}

	/*
	Determine the tone type from its strings or data; fills in mSubType
	for data and resources.
	*/
	private final int pDetermineType()
	{
		int type = UNKNOWN;
		// Defaults
		if (mRingToneString != null)
			type = SEQUENCE_HEX_RINGTONE;
		if (type == UNKNOWN) {
			if (mRTXString != null) 
				type = SEQUENCE_RTX;
		}
		// Determine if it's a sequence or sound
		if (type == UNKNOWN) {
			int realType;
			// Data bytes take precedence over the resource ID.
			if (mDataToParse != null)
				realType = Format.determineType(mDataToParse);
			else
				realType = Format.determineTypeFromResource(mResourceID, mApplication);
			switch (realType) {
				case 1:
					mSubType = 1;
					type = SEQUENCE;
					break;
				case 2:
					mSubType = 2;
					type = SEQUENCE;
					break;
				case 3:
					mSubType = 3;
					type = SOUND;
					break;
				case 4:
					mSubType = 4;
					type = SOUND;
					break;
				default:
	        		DEBUG.p(new StringBuffer("AUDIO::pDetermineType failed. mResourceID ").append(mResourceID).append(" not found. Type ").append(realType).append(" mApplication ").append(mApplication).toString());
					// For an unrecognised format load() does nothing, and mSubType keeps any
					// earlier value.
					type = UNKNOWN;
					break;
			}
		}
		return type;
	}

	/** Loads the Tone's sequence or sound into memory. */
	public void load(boolean persistent)
	{
		// mType is read before taking the lock. The type is only determined here when it is still
		// UNKNOWN.
		int creationType = mType;
		synchronized(this) {					// make sure it doesn't load twice at once

			if (creationType == UNKNOWN)
				creationType = pDetermineType();

			synchronized(mIsLoading) {			// make sure a load doesn't happen during a stop
				switch (creationType) {
      					case SEQUENCE:
      						if (AudioManager.getDebugLevel() > 3)
					      		DEBUG.p("AUDIO::sequence load");
						mSeq = pLoadSequence(persistent);
						break;
      					case SEQUENCE_RTX:
      						if (AudioManager.getDebugLevel() > 3)
					      		DEBUG.p("AUDIO::sequence_rtx load");
						mSeq = pLoadRTXSequence(persistent);
						break;
      					case SEQUENCE_HEX_RINGTONE:
      						if (AudioManager.getDebugLevel() > 3)
					      		DEBUG.p("AUDIO::sequence_hex_ringtone load");
						mSeq = pLoadRingtoneSequence(persistent);
						break;
      					case SOUND:
      						if (AudioManager.getDebugLevel() > 3)
					      		DEBUG.p("AUDIO::sound load");
						mSound = pLoadSound(persistent);
						break;
					default:
      						if (AudioManager.getDebugLevel() > 3)
					      		DEBUG.p(new StringBuffer("AUDIO::unknown load type ").append(creationType).toString());
						break;
				}
				// Finish any loading-based volume changes
				setRuntimeID();
				// The new sequence or sound did not exist when the volume was last set, so this
				// pushes the volume last set (the default until a play sets one) and the volume
				// class onto it.
				setVolume(mVolume);
			}
		}
	}		

	// Load a sound
	private final Sound pLoadSound(boolean persistent)
	{
		mType = SOUND;
		// An existing loaded sequence or sound is kept rather than replaced.
		if (!isLoaded()) {			// don't reload
			boolean loadOK = false;
			try {
				mSound = AudioManager.createSound(persistent, 3); 
				if (mSound != null) {
					if (mDataToParse != null) {
						loadOK = mSound.loadFromFile(mDataToParse, mDataToParse.length);
						if (AudioManager.getDebugLevel() > 3)
							DEBUG.p(mDataToParse, 0, 50);
					} else {
						loadOK = mSound.loadFromResource(mResourceID, mApplication);
					}
				}
				if (loadOK == false) {
					if (AudioManager.getDebugLevel() > 3)
				      		DEBUG.p("AUDIO::Failed to load sound");
					mSound.destroy();
					mSound = null;
				}
			} catch (Exception e) { }
		}
		return mSound;
	}
	// Load a hex ringtone sequence
	private final Sequence pLoadRingtoneSequence(boolean persistent)
	{
		mType = SEQUENCE_HEX_RINGTONE;
		if (!isLoaded()) {			// don't reload
			boolean loadOK = false;
			try {
				mSeq = AudioManager.createSequence(persistent, 3); 
				if (mSeq != null) 
					loadOK = mSeq.loadFromRingtone(mRingToneString);
				if (loadOK == false) {
					if (AudioManager.getDebugLevel() > 3)
				      		DEBUG.p("AUDIO::Failed to load ringtone sequence");
					mSeq.destroy();
					mSeq = null;
				}
			} catch (Exception e) { }
		}
		return mSeq;
	}
	// Load a RTX sequence
	private final Sequence pLoadRTXSequence(boolean persistent)
	{
		mType = SEQUENCE_RTX;
		if (!isLoaded()) {			// don't reload
			boolean loadOK = false;
			try {
				mSeq = AudioManager.createSequence(persistent, 3); 
				if (mSeq != null) 
					loadOK = mSeq.loadFromRtx(mRTXString);
				if (loadOK == false) {
					if (AudioManager.getDebugLevel() > 3)
				      		DEBUG.p("AUDIO::Failed to load RTX sequence");
					mSeq.destroy();
					mSeq = null;
				}
			} catch (Exception e) { }
		}
		return mSeq;
	}
	// Load a sequence from data or resource
	private final Sequence pLoadSequence(boolean persistent)
	{
		mType = SEQUENCE;
		if (!isLoaded()) {			// don't reload
			boolean loadOK = false;
			try {
				mSeq = AudioManager.createSequence(persistent, 3); 
				if (mSeq != null) {
					if (mDataToParse != null) {
						loadOK = mSeq.loadFromFile(mDataToParse, mDataToParse.length);
					} else {
						loadOK = mSeq.loadFromResource(mResourceID, mApplication);
					}
				}
				if (loadOK == false) {
					if (AudioManager.getDebugLevel() > 3)
				      		DEBUG.p("AUDIO::Failed to load sequence");
					mSeq.destroy();
					mSeq = null;
				}
			} catch (Exception e) { }
		}
		return mSeq;
	}
	/** Display the state of a tone */		
	public void displayState()
	{
		DEBUG.p(new StringBuffer("AUDIO::Display Tone ").append(mGroup).append(':').append(mName).append(" state").toString());
		DEBUG.p(new StringBuffer("       mType ").append(mType).append(" mSubType ").append(mSubType).toString());
		DEBUG.p(new StringBuffer("       mApplication ").append(mApplication).toString());
		DEBUG.p(new StringBuffer("       mResourceID ").append(mResourceID).toString());
		DEBUG.p(new StringBuffer("       mProductID ").append(mProductID).toString());
		DEBUG.p(new StringBuffer("       mOrigin ").append(mOrigin).toString());
		DEBUG.p(new StringBuffer("       mLoop ").append(mLoop).toString());
		DEBUG.p(new StringBuffer("       mDefaultLoop ").append(mDefaultLoop).toString());
		DEBUG.p(new StringBuffer("       mVolume ").append(mVolume).toString());
		DEBUG.p(new StringBuffer("       mDefaultVolume ").append(mDefaultVolume).toString());
		DEBUG.p(new StringBuffer("       mPriority ").append(mPriority).toString());
		DEBUG.p(new StringBuffer("       mTranspose ").append(mTranspose).toString());
		DEBUG.p(new StringBuffer("       mTempo ").append(mTempo).toString());
		DEBUG.p(new StringBuffer("       mPlaybackFilter ").append(mPlaybackFilter).toString());
		DEBUG.p(new StringBuffer("       mOriginalFilter ").append(mOriginalFilter).toString());
		DEBUG.p(new StringBuffer("       mClass ").append(mClass).toString());
		DEBUG.p(new StringBuffer("       mRuntimeID ").append(mRuntimeID).toString());
	}
	private final void initLock()
	{
		mIsLoading = new Object();
	}
	/**
	 * Construct a new tone from the specified resource.
	 *
	 * @param id the resource ID number of the tone.
	 * @param playbackLoad whether to load the tone now or not 
	 * @param loop whether the tone is to loop endlessly or not
	 * @param priority the Tone's playback priority
	 * @param volume the Tone's default volume
	 * @param filter the playback filter to apply
	 * @param toneClass the tone class (ToneClass interface)
	 * @param route the default playback route
	 * @param name the tone's name, or null for a default
	 * @param group the tone's group name, or null for a default
	 */
	public Tone(int id, boolean playbackLoad, boolean loop, int priority, int volume, int filter, int toneClass, int route, String name, String group)
	{
		// The lock object must exist before load(), which synchronizes on it.
		initLock();
		pSetDefaults(id, loop, priority, volume, filter, toneClass, route, name, group);
		if (true == playbackLoad)
			load(false);
	}

	/**
	 * Construct a new RTX or Ring Tone from the specified string, using
	 * a resource ID from <em>ToneGallery.generateResourceID()</em>.
	 *
	 * @param isRTX true if the string is a RTX, false for a hex ringtone string
	 * @param rtxString string containing this sound
	 * @param playbackLoad whether to load the tone now or not 
	 * @param loop whether the tone is to loop endlessly or not
	 * @param priority the Tone's playback priority
	 * @param volume the Tone's default volume
	 * @param filter the playback filter to apply
	 * @param toneClass the tone class (ToneClass interface)
	 * @param name the tone's name, or null for a default
	 * @param group the tone's group name, or null for a default
	 */
	public Tone(boolean isRTX, String rtxString, boolean playbackLoad, boolean loop, int priority, int volume, int filter, int toneClass, String name, String group)
	{
		this(isRTX, ToneGallery.generateResourceID(), rtxString, playbackLoad, loop, priority, volume, filter, toneClass, name, group);
	}
	/**
	 * Construct a new RTX or Ring Tone from the specified string.
	 *
	 * @param isRTX true if the string is a RTX, false for a hex ringtone string
	 * @param id resource ID of the tone
	 * @param rtxString string containing this sound
	 * @param playbackLoad whether to load the tone now or not 
	 * @param loop whether the tone is to loop endlessly or not
	 * @param priority the Tone's playback priority
	 * @param volume the Tone's default volume
	 * @param filter the playback filter to apply
	 * @param toneClass the tone class (ToneClass interface)
	 * @param name the tone's name, or null for a default
	 * @param group the tone's group name, or null for a default
	 */
	public Tone(boolean isRTX, int id, String rtxString, boolean playbackLoad, boolean loop, int priority, int volume, int filter, int toneClass, String name, String group)
	{
		initLock();
		// String and data tones always use route 3.
		pSetDefaults(id, loop, priority, volume, filter, toneClass, 3, name, group);
		if (isRTX) {
			mRTXString = rtxString;
		} else {
			// The hex type is set up front, while RTX tones stay UNKNOWN until load determines
			// them from the string.
			mType = SEQUENCE_HEX_RINGTONE;
			mRingToneString = rtxString;
		}
		if (true == playbackLoad)
			load(false);
	}
	/**
	 * Construct a new tone from a raw data blob in memory.
	 *
	 * @param dataToParse is a byte array full of data to parse
	 * @param id resource ID of the tone
	 * @param playbackLoad whether to load the tone now or not 
	 * @param loop whether the tone is to loop endlessly or not
	 * @param priority the Tone's playback priority
	 * @param volume the Tone's default volume
	 * @param filter the playback filter to apply
	 * @param toneClass the tone class (ToneClass interface)
	 * @param name the tone's name, or null for a default
	 * @param group the tone's group name, or null for a default
	 */
	public Tone(byte[] dataToParse, int id, boolean playbackLoad, boolean loop, int priority, int volume, int filter, int toneClass, String name, String group)
	{
		initLock();
		pSetDefaults(id, loop, priority, volume, filter, toneClass, 3, name, group);

		// With null data the type stays UNKNOWN, and a later load falls back to the resource ID.
		if(dataToParse != null){
			mDataToParse = dataToParse;
			if (true == playbackLoad)
				load(false);
			else
				mType = pDetermineType();			// use type even if not loaded 
		}
	}
}
