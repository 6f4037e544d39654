/*
 * Keeps device preferences behind string keys: it holds the shared key names and default values
 * and hands every read and write to one static PreferencesStorage. init must run before any other
 * call, since it creates that storage; until then each getter or setter throws a
 * NullPointerException. On a device not flagged VIRGINHIPTOP that has no stored version, init
 * first moves legacy entries out of Settings through convertFrom10 and then stores the current
 * version, so the move runs once. restorePreferences pushes the stored key repeat delay and rate
 * to the hardware.
 */
package danger.system;

public class Preferences 
{
	/**
	 * Stored under the Settings key PRFV once legacy entries are converted; init treats a missing
	 * PRFV, read as -1, as a device that still needs conversion.
	 */
	static final int kCurrentVersion = 1; 

	public static final String kKeyGuardEnabled = "KGRD";
	public static final String kKeyGuardDelay = "KGDL";
	public static final String kDeepSleepDelay = "DSDL";
	public static final String kDeepSleepEnabled = "DSEN";
	public static final String kLuggageTag = "LTAG";
	public static final String kSleepMessage = "UMSG";
	public static final String kAutoBacklightEnabled = "AUBK";
	public static final String kBacklightDelay = "BKLT";
	// kScreenContrast = "CTRA" in Settings 
	public static final String kScreenContrast = "CTRA";
	public static final String kKeyRepeatDelay = "KDLY";
	public static final String kKeyRepeatRate = "KRAT";
	public static final String kHotKeys = "HKEYS";
	public static final String kAutoTextFlags = "AUTOTEXTFLAGS";
	public static final String kAutoTextRules = "AUTOTEXTRULES";
	public static final String kAutoTextUserRules = "AUTOTEXTUSERRULES";
	public static final String kTimeZoneID = "TMZN";
	public static final String kSpeedDial = "SPEEDDIAL";
	public static final String kPendingRingTone = "PENDINGRING";
	public static final String kPendingRingSeconds = "PENDINGRINGSECONDS";
	public static final String kSwitchToEnabled = "SWITCHTOENABLED";
	public static final String kSwitchToProfile = "SWITCHTOPROFILE";
	public static final String kSwitchToTime = "SWITCHTOTIME";				// Seconds after the day (midnight == 0)
	public static final String kSwitchBackEnabled = "SWITCHBACKENABLED";
	public static final String kSwitchBackProfile = "SWITCHBACKPROFILE";
	public static final String kSwitchBackTime = "SWITCHBACKTIME";			// Seconds after the day (midnight == 0)
	public static final String kWeekScheduleEnabled = "WEEKSCHEDENABLED";
	public static final String kWeekScheduleValue = "WEEKSCHEDVALUE";
	public static final String kWeekScheduleProfile = "WEEKSCHEDPROFILE";
	
	// Defaults
	public static final int		kDefaultKeyRepeatDelay = 2;
	public static final int		kDefaultKeyRepeatRate = 10;
	public static final boolean kDefaultDeepSleepEnabled = true;
	public static final int		kDefaultDeepSleepDelay = 600;
	public static final boolean kDefaultKeyGuardEnabled = true;
	public static final int		kDefaultKeyGuardDelay = 300000;
	public static final boolean	kDefaultAutoBacklightEnabled = true;
	public static final int		kDefaultBacklightDelay = 15;
	public static final int		kDefaultAutoTextFlags = 3;
	public static final int		kDefaultPendingRing = 0;
	/**
	 * 60 * 10 gives 600 seconds.
	 */
	public static final int		kDefaultPendingRingSeconds = 60 * 10;
	public static final boolean	kDefaultSwitchToEnabled = true;
	/**
	 * 22 * 60 * 60 = 79200 seconds after midnight, in the same form as kSwitchToTime.
	 */
	public static final int		kDefaultSwitchToTime = 22 * 60 * 60;		// 10PM
	public static final boolean	kDefaultSwitchBackEnabled = false;
	/**
	 * 7 * 60 * 60 = 25200 seconds after midnight.
	 */
	public static final int		kDefaultSwitchBackTime = 7 * 60 * 60;		// 7AM
	public static final boolean	kDefaultWeekScheduleEnabled = false;
	public static final int		kDefaultWeekScheduleValue = 0;
	
	/**
	 * Null until init creates it; every accessor below goes through it.
	 */
	static PreferencesStorage sStorage;
	
	/**
	 * Reads through storage, so init must have run; a missing entry falls back to 2 and 10 before
	 * reaching Hardware.
	 */
	static void restorePreferences()
	{
		Hardware.setKeyRepeatDelay(getIntValue(Preferences.kKeyRepeatDelay, kDefaultKeyRepeatDelay));
		Hardware.setKeyRepeatRate(getIntValue(Preferences.kKeyRepeatRate, kDefaultKeyRepeatRate));
	}
	
	public static void init()
	{
		// A missing PRFV returns -1, which together with a false VIRGINHIPTOP marks an older
		// device whose preferences still live only in Settings.
		int nPreviousVersion = Settings.getIntValue("PRFV", -1);
		boolean bIsVirginHipTop = Settings.getBooleanValue("VIRGINHIPTOP", false);
		// Storage must exist before convertFrom10, whose setters write through it; its constructor
		// also copies existing database entries into Settings.
		sStorage = new PreferencesStorage();
		if (bIsVirginHipTop == false && nPreviousVersion == -1) // Old HipTop
		{
			convertFrom10();
			// Written only after conversion, so a later init sees version 1 and skips it; a
			// VIRGINHIPTOP device never converts.
			Settings.setIntValue("PRFV",kCurrentVersion); // Add version number to Settings
		}
	}
	
	/**
	 * Moves each legacy Settings entry into the preferences store. Int and boolean entries are
	 * always written, using the default when absent, while string and byte entries move only when
	 * present, so an absent legacy string leaves the store untouched. Booleans are stored as ints
	 * 1 or 0.
	 */
	static void convertFrom10()
	{
		boolean v;
		int i;
		String s;
		byte[] b;
		
		// V: See if they turned off kKeyGuardEnabled
		v = Settings.getBooleanValue("KGRD", Preferences.kDefaultKeyGuardEnabled);
		// Each preference key here equals its legacy Settings key, so the setter that follows
		// writes the value back into Settings as well as into the database.
		Settings.remove("KGRD");
		// With the default of true and no stored entry, this writes true.
		Preferences.setBooleanValue(Preferences.kKeyGuardEnabled, v);

		// I: See if they changed kKeyGuardDelay
		i = Settings.getIntValue("KGDL", Preferences.kDefaultKeyGuardDelay);
		Settings.remove("KGDL");
		Preferences.setIntValue(Preferences.kKeyGuardDelay, i);
		
		// V: See if they turned off kDeepSleepEnabled
		v = Settings.getBooleanValue("DSEN", Preferences.kDefaultDeepSleepEnabled);
		Settings.remove("DSEN");
		Preferences.setBooleanValue(Preferences.kDeepSleepEnabled, v);

		// I: See if they changed kDeepSleepDelay
		i = Settings.getIntValue("DSDL", Preferences.kDefaultDeepSleepDelay);
		Settings.remove("DSDL");
		Preferences.setIntValue(Preferences.kDeepSleepDelay, i);
		
		// S: See if they changed kLuggageTag
		s = Settings.getStringValue("LTAG");
		// null means there is no legacy entry, so nothing is removed or written.
		if (s != null)
		{
			Settings.remove("LTAG");
			Preferences.setStringValue(Preferences.kLuggageTag, s);
		}
		
		// S: See if they changed kSleepMessage
		s = Settings.getStringValue("UMSG");
		if (s != null)
		{
			Settings.remove("UMSG");
			Preferences.setStringValue(Preferences.kSleepMessage, s);
		}

		// V: See if they turned off kAutoBacklightEnabled
		v = Settings.getBooleanValue("AUBK", Preferences.kDefaultAutoBacklightEnabled);
		Settings.remove("AUBK");
		Preferences.setBooleanValue(Preferences.kAutoBacklightEnabled, v);

		// I: See if they changed kBacklightDelay
		i = Settings.getIntValue("BKLT", Preferences.kDefaultBacklightDelay);
		Settings.remove("BKLT");
		Preferences.setIntValue(Preferences.kBacklightDelay, i);
		
		// kScreenContrast is already in Settings
		
		// I: See if they changed kKeyRepeatDelay
		i = Settings.getIntValue("KDLY", Preferences.kDefaultKeyRepeatDelay);
		Settings.remove("KDLY");
		Preferences.setIntValue(Preferences.kKeyRepeatDelay, i);

		// I: See if they changed kKeyRepeatRate
		i = Settings.getIntValue("KRAT", Preferences.kDefaultKeyRepeatRate);
		Settings.remove("KRAT");
		Preferences.setIntValue(Preferences.kKeyRepeatRate, i);

		// S: See if they changed kHotKeys
		s = Settings.getStringValue("HKEYS");
		if (s != null)
		{
			Settings.remove("HKEYS");
			Preferences.setStringValue(Preferences.kHotKeys, s);
		}
		
		// I: See if they changed kAutoTextFlags
		i = Settings.getIntValue("AUTOTEXTRULE", Preferences.kDefaultAutoTextFlags);
		// The legacy flags sit under AUTOTEXTRULE and the legacy rules under AUTOTEXTDICT, neither
		// of which matches the new key it is moved to.
		Settings.remove("AUTOTEXTRULE");
		Preferences.setIntValue(Preferences.kAutoTextFlags, i);

		// S: See if they changed kAutoTextRules
		s = Settings.getStringValue("AUTOTEXTDICT");
		if (s != null)
		{
			Settings.remove("AUTOTEXTDICT");
			Preferences.setStringValue(Preferences.kAutoTextRules, s);
		}
		
		// I: See if they changed kTimeZoneID
		i = Settings.getIntValue("TMZN", -1);
		Settings.remove("TMZN");
		Preferences.setIntValue(Preferences.kTimeZoneID, i);

		// B: See if they changed kSpeedDial
		b = Settings.getByteValue("SPEEDDIAL");
		if (b != null)
		{
			Settings.remove("SPEEDDIAL");
			Preferences.setByteValue(Preferences.kSpeedDial, b);
		}
	}	
	
	public static boolean getBooleanValue(String key, boolean defaultValue)
	{
		// Only a stored 1 reads as true; 0, 2 or -1 read as false. A missing key takes 1 or 0 from
		// the default and so returns the default.
		return getIntValue(key, defaultValue ? 1 : 0) == 1;
	}	
	
	public static void setBooleanValue(String key, boolean value)
	{
		setIntValue(key, value ? 1 : 0);
	}	

	public static int getIntValue(String key, int defaultValue)
	{
		return sStorage.getIntValue(key, defaultValue);		
	}
	
	public static void setIntValue(String key, int value)
	{
		sStorage.setIntValue(key, value);
	}
	
	/**
	 * Returns null only when neither the database nor Settings holds the key.
	 */
	public static String getStringValue(String key)
	{
		return sStorage.getStringValue(key);		
	}
	
	/**
	 * A null value reaches storage, which stores an empty string instead.
	 */
	public static void setStringValue(String key, String value)
	{
		sStorage.setStringValue(key, value);
	}
	
	public static byte[] getByteValue(String key)
	{
		return sStorage.getByteValue(key);		
	}
	
	public static void setByteValue(String key, byte[] value)
	{
		sStorage.setByteValue(key, value);
	}
	
	public static void remove(String key)
	{
		sStorage.remove(key);
	}
}
