package danger.audio;

import danger.SystemStrings;
import danger.system.Preferences;
import danger.system.Settings;
import danger.util.DEBUG;
import danger.util.VectorUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Comparator;
import java.util.Vector;

/** Interface to the audio profiles. */
	public class ProfileGallery implements 
		ProfileGalleryList, SystemStrings
{	
	// CONSTANTS
	
		/** Error codes. */
	public interface Errors {
		int OK = 0;
		int NOT_FOUND = -1;
		int NOT_SETUP = -2;
		}

		/** You can use -1 for "All" */
	public interface Class {
		int NONE = 0;
		/**
		 * -1 has every bit set, so masking with it keeps any nonzero class.
		 */
		int ALL = -1;
		}

		/** Preference identifier. */
	static final String kAudioProfileSetting = "audio_profile";
	static final String kAudioProfileDataSetting = "audio_profile_data";
	
		/** Settings IDs. */
	static final String kAudioProfileMuted = "MUT"; 	 
	static final String kStartupVolumeSetting = "VOL";
	
		/**
		 * Decremented before use, so the IDs handed out are -1, -2, and so on. It is never reset,
		 * so a reload keeps counting down.
		 */
		private static int sRuntimeIDLast = 0;
		private static Vector sProfilePool = null;
		private static Profile sCurrentProfile = null;
		final static int kProfileVersion = 1;
		private static Comparator sComparator = String.CASE_INSENSITIVE_ORDER;
		
	/**
	 * add() refuses profiles beyond this count, including ones read by load().
	 */
	public static final int kMaxProfiles = 7;

	// ===============================
	// INITIALIZING
	// ===============================
	
	public static void initializeFromSysApp() {
	}
	
		/** Initializes the profile gallery. If load() returns an error code,
			this initializes the set to the default pool. Otherwise the
			previously used profile is selected, or the default profile
			if that fails. */
	public static void initialize()
	{
	/*	After trying to load the profile gallery:
	
		A) no profiles -> load defaults
		B) profiles exist but the previous profile can't be
			selected -> select default profile
		C) everything exists -> select previous profile */
			
		if (load() != ProfileGallery.Errors.OK)
		{
		/*	No profiles -> set defaults */
			DEBUG.p("AUDIO:No profiles. Adding defaults...");
			// load() has already replaced the pool with an empty vector, so none of the stored
			// profiles are kept.
			resetDefaults();
		}
		else 
		{
			boolean success = false;
		/*	Otherwise, read the previous profile name from settings
				and use it if it exists */
				
			final String currentProfileName = Settings
					.getStringValue(kAudioProfileSetting);
						
			if (currentProfileName != null) {
				if (setCurrent(currentProfileName) != Errors.OK)
					success = false;
				else
					success = true; 
			}

		/*	Or if something goes wrong earlier apply the default profile */
			
			if (success == false) {
				// If even the default name is missing, the stored profiles are discarded and the
				// defaults rebuilt.
				if (setCurrent(Default.PROFILE) != danger.audio.ProfileGallery.Errors.OK)
					resetDefaults();
			}
		}
	}
	
		/** Adds static (hard coded) default profiles to the gallery.
			Called by resetDefaults(). */
	private final static void addDefaults() {
		int index = 0;
		// Relies on the null entry that ends sProfilesStatic.
		while (sProfilesStatic[index] != null) {
			add(sProfilesStatic[index]);
			index++;
		}
	}
	
		/** Replaces the stored profiles with the default profiles
			and selects the default profile. */
	public static void resetDefaults()
	{
		// The old data is removed first; save() then writes the rebuilt pool.
		Preferences.remove(kAudioProfileDataSetting);
		sProfilePool = new Vector();
		addDefaults();
		save();
		setCurrent(Default.PROFILE);
	}
	
		/** Applies the volumes and mute flags of the profile to the
			VolumeManager and stores the foreground volume as startup volume. */
	private final static void pSetAudioParameters(Profile profile) {
		VolumeManager.setVolume(1, profile.getForegroundVolume());
		VolumeManager.setVolume(2, profile.getBackgroundVolume());
		VolumeManager.setVolume(4, profile.getSystemVolume());
		VolumeManager.setVolume(5, profile.getKeyVolume());
		
		// Mute is the inverse of the allow flags.
		VolumeManager.setMute(7, !profile.allowBuzz());
		VolumeManager.setMute(8, !profile.allowFlash());	
        
        // Only the foreground volume is kept as the startup volume.
        Settings.setIntValue(kStartupVolumeSetting, profile.getForegroundVolume());
	}
		
	// ============================================================
	//	CRUD
	// ============================================================

		/** Gets a profile from gallery by its name.  */
	public static Profile get(String name)
	{
		if (sProfilePool == null)
			return null;
			
		synchronized (sProfilePool) 
		{
			final int nSettings = getSize();
			for (int index = 0; index < nSettings; index++) {
				Profile setting = get(index);	
				// Exact, case-sensitive match; the first match wins.
				if (setting.getName().compareTo(name) == 0) {
					return setting;
				}
			}
		}		
		return null;
	}
	
		/** Gets nth profile from pool - order not necessarily 
		 	the order when brought out (menu items etc.).*/
	public static Profile get(int profileIndex)
	{
		if (sProfilePool == null)
			return null;
			
		synchronized (sProfilePool) {
			// A negative index reaches Vector.elementAt, which throws.
			if (profileIndex >= getSize())
				return null;
			return (Profile) sProfilePool.elementAt(profileIndex);
		}
	}
	
		/** Adds a copy of the profile to the set. Returns NOT_SETUP if
			the set is full or not set up. */				
	public static int add(Profile newProfile)
	{
		if (getSize() >= kMaxProfiles)
			return Errors.NOT_SETUP;
			
		if (sProfilePool == null)
			return Errors.NOT_SETUP;
			
		synchronized (sProfilePool) {	
			// The ID is set on the caller's object before cloning, so both carry it. The pool
			// holds the clone, not the argument.
			newProfile.setRuntimeID(--sRuntimeIDLast);		
			sProfilePool.addElement(newProfile.clone());	
		}
		return Errors.OK;
	}

		/** Swaps two profiles in the pool. */
	public static void swap(int first, int second)
	{
		Profile firstProfile = get(first);
		Profile secondProfile = get(second);
		synchronized (sProfilePool) {
			sProfilePool.setElementAt(secondProfile, first);
			sProfilePool.setElementAt(firstProfile, second);
		}
	}
	
	private final static void dump()
	{
		final int count = getSize();
		
		for(int index = 0; index < count; index++)
		{
			Profile profile = get(index);
			DEBUG.p(""+index+". "+profile.getName());
		}
	}

		/** Removes the old profile and adds the new one.
				@param oldProfile, the profile to remove
				@param newProfile, the profile to add
				@return the result of add(). */	
	public static int replace (Profile oldProfile, Profile newProfile)
	{
		remove(oldProfile);
		// Only remove() saves; the added profile reaches the preferences on the next save().
		return add(newProfile);
	}
	
		/** Removes the profile with the same name from the pool and
			saves the gallery. Returns NOT_SETUP if the pool is not set up. */
	public static int remove (Profile archaic)
	{
		if (sProfilePool == null)
			return Errors.NOT_SETUP;
			
		synchronized (sProfilePool) {
			// Matches by name, not identity. get(String) locks the same pool again, which Java
			// monitors allow.
			Profile ferguson = get(archaic.getName());
			if (ferguson != null) {
				VectorUtils.eqRemoveElement(sProfilePool, ferguson);
				// save() writes nothing when the pool is now empty, so the stored data is then
				// removed here.
				save();
				if (getSize() == 0)
					Preferences.remove(kAudioProfileDataSetting);
			}
			return Errors.OK; 
		}
	}
	
		/** Called when the profile fields are modified. Applies the
			parameters if this is the current profile. This does not
			affect persistence. */
	static void update (Profile profile)
	{
		if (AudioManager.getDebugLevel() > 2) {
			DEBUG.p("AUDIO:profile update "+profile+" "+sCurrentProfile);
		}
		// Identity test: only the exact instance held as current applies its values, not another
		// object with the same name.
		if (sCurrentProfile == profile)
			pSetAudioParameters(profile);
	}
	
	// ============================================================
	//	SETTINGS
	// ============================================================

		/** Selects the profile with the given name, applies its parameters
			and stores the name in the settings.
			Returns OK on success or NOT_FOUND. */
	public static int setCurrent (String name)
	{	
		final int nSettings = getSize();
		int settingIndex = 0;
		while (settingIndex < nSettings) {
			Profile setting = get(settingIndex);	
			String profileName = setting.getName();	
			// Exact, case-sensitive match; a null name throws NullPointerException. The name is
			// stored in the settings only on success.
			if (name.compareTo(profileName) == 0) {
				sCurrentProfile = setting;
				if (AudioManager.getDebugLevel() > 2) {
					DEBUG.p("AUDIO:Use profile "+profileName);
				}
				pSetAudioParameters(sCurrentProfile);
				Settings.setStringValue (kAudioProfileSetting, name);
				return Errors.OK;
			}
			settingIndex++;
		}	
		return Errors.NOT_FOUND;
	}
	
		/** Returns the current profile. If none is set, the default
			profile is looked up and becomes the current one. */
	public static Profile getCurrent()
	{
		if (sCurrentProfile == null) {
			// Stays null when no profile has the default name.
			sCurrentProfile = get(Default.PROFILE);
		}
		return sCurrentProfile;
	}
		
		/** Gets the number of profiles. */
	public static int getSize()
	{
		int ret = 0;		
		if (sProfilePool==null)
			return 0;	
		synchronized (sProfilePool) {
			ret = sProfilePool.size();
		}		
		return ret;
	}
		
		/** Returns a vector with alphabetically sorted profile names. */
	public static Vector getNames() {
		return getNames(Class.ALL);
	}
		
		/** Returns the sorted names of the profiles whose class
			matches the given class flags. Use -1 for "All". */
	public static Vector getNames (int clas)
	{
		Vector v = new Vector();		
		if (v == null)
			return v;

		final int numProfiles = getSize();
		for (int index = 0; index < numProfiles; index++) {
			Profile item = get(index);
			if (item != null) {
				String name = item.getName();
				// A class-0 profile matches no mask, not even ALL; with ALL, any nonzero class
				// matches. Names are sorted case-insensitively by sComparator.
				if ((item.getProfileClass() & clas) != 0)
					VectorUtils.insertUniqueSorted(v, name, sComparator);
			}
		}
		return v;
	}
		
	// =============================
	// PERSISTENCE
	// =============================
	
			/** Saves the current list of profiles to the preferences,
				if there are any. */
		public static void save( )
		{
			DEBUG.p("ProfileGallery.save()");
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();			
			if (getSize() > 0) {
				// Layout: version byte, count byte, then for each profile a length byte followed
				// by its bytes. write(int) keeps only the low eight bits, so each of these values
				// must fit in 0 to 255.
				byteStream.write(kProfileVersion);
				int numProfiles = getSize();
				byteStream.write(numProfiles);
				for(int index = 0; index < numProfiles; index++) {
					Profile profile = get(index);
					
					byte[] ran = profile.toByteArray();
					byteStream.write(ran.length);
					byteStream.write(ran, 0, ran.length);
				}
				
				try { byteStream.close(); } catch(Exception exc) {}
				
				Preferences.setByteValue(kAudioProfileDataSetting, byteStream.toByteArray());
			}
		}

		/** Loads the profiles from the preferences. Returns OK, NOT_FOUND
			if nothing is stored, or NOT_SETUP on a wrong version or error. */				
	public static int load( )
	{
		int ret = Errors.OK;
		
		// Every profile is read into this buffer, and Profile copies all 200 bytes. A loaded
		// profile's data is therefore 200 bytes long, with its stored bytes first and leftovers
		// after. A stored length above 200 throws and gives NOT_SETUP.
		final int kTempBufferSize = 200;
		byte[] tempBuffer = new byte[kTempBufferSize];		

		// The pool is replaced even when loading fails, so a failed load leaves it empty.
		sProfilePool = new Vector();

		byte [] raw = Preferences.getByteValue(kAudioProfileDataSetting);
		if (raw != null)
		{	
			try {		
				ByteArrayInputStream byteStream = new ByteArrayInputStream(raw);
				if (byteStream.read() == kProfileVersion) {
					final int numProfiles = byteStream.read();
					for (int index = 0; index < numProfiles; index++) {
						int byteCount = byteStream.read();
						byteStream.read(tempBuffer, 0, byteCount);
						Profile profile = new Profile(tempBuffer);
						DEBUG.p("AUDIO:found "+profile.getName()+" profile");
						// add() drops profiles past kMaxProfiles and gives each kept one a new
						// runtime ID.
						add(profile);
					}
				}
				else {
					DEBUG.p("AUDIO:ProfileGallery.Load, wrong version");
					ret = Errors.NOT_SETUP;
				}
				byteStream.close();	
			} 
			catch(Exception excev) {
				DEBUG.p("ProfileGallery.Load() Caught exception = "+excev.toString());
				ret = Errors.NOT_SETUP;
			}
		} else { 
			ret = Errors.NOT_FOUND;
		}
		return ret;
	}
}

// END ProfileGallery.java
