package danger.util;

import danger.system.Preferences;

/**
 * ShortcutRules provides an interface to various settings that affect the
 * operation of ShortcutDictionary and EditText. These items include whether
 * edited text should be detected as the beginning of a new sentence
 * and capitalized and whether shortcuts get replaced after being typed.
 * 
 * ShortcutRules implements a singleton pattern and binary settings are
 * stored in a single bitfield. Query or toggle any setting individually or
 * save to restore the rules at the next system boot.
 */
final public class ShortcutRules
{
	/**
	 * This static method must be called at system boot time to read
	 * the rules from the preference file.
	 */
	 static final void	initialize()
	 {
	 	// Each call replaces the instance, discarding unsaved flag changes.
	 	sMe = new ShortcutRules();
	}
	 
	/**
	 * Returns a reference to the singleton instance (or null if uninitialized)
	 */
	 public static final ShortcutRules	getInstance()
	 {
	 	return sMe;
	 }
	
	/**
	 * Save changes to settings.
	 * All settings will be persistent at the next system boot.
	 */
	public final void	save() { Preferences.setIntValue("AUTOTEXTFLAGS", mFlags); }

	/**
	 * Restore settings.
	 * Any unsaved changes will be lost and the original values restored.
	 */
	public final void	restore() { mFlags = Preferences.getIntValue("AUTOTEXTFLAGS", kAutoCapitalization|kAutoReplace); }

	/*
	 * Accessor methods.
	 * These items allow for changing individual settings.
	 */
	
	/**
	 * Does EditText attempt to autocapitalize text after sentence terminators?
	 */
	 public final boolean	getAutoCapitalization() { return ((mFlags & kAutoCapitalization) != 0); }
	 public final void		setAutoCapitalization(boolean yn)
	 {
	 	// Changes only the in-memory flags; save() persists them.
	 	if (yn) mFlags |= kAutoCapitalization; else mFlags &= ~kAutoCapitalization;
	}
	 
	/**
	 * Does EditText attempt to match and replace text editing as characters
	 * are typed?
	 */
	 public final boolean	getAutoReplace() { return ((mFlags & kAutoReplace) != 0); }
	 public final void		setAutoReplace(boolean yn)
	 {
	 	if (yn) mFlags |= kAutoReplace; else mFlags &= ~kAutoReplace;
	}
	 
	/**
	 * Does EditText attempt to autocomplete a sentence by appending a
	 * period character?
	 */
	 public final boolean	getAutoPeriod()
	 {if(DO_AUTO_PERIOD){ return ((mFlags & kAutoPeriod) != 0);}else{return false;} }
	 /**
	  * The bit is stored even while DO_AUTO_PERIOD is false, but getAutoPeriod() then reports
	  * false.
	  */
	 public final void		setAutoPeriod(boolean yn)
	 {
	 	if (yn) mFlags |= kAutoPeriod; else mFlags &= ~kAutoPeriod;
	}
	
	 public ShortcutRules()
	{ 
		// With no saved preference, capitalization and replacement are on (flags 3) and auto
		// period is off.
		restore(); 
	}
	
	/**
	 * The singleton instance.
	 */
	 static ShortcutRules	sMe = null;
	 /**
	  * Distinct bits saved together under "AUTOTEXTFLAGS"; changing them would reinterpret stored
	  * values.
	  */
	 static final int	kAutoCapitalization = 1;
	 static final int	kAutoReplace = 2;
	 static final int	kAutoPeriod = 4;
	 /**
	  * Compile-time switch that forces getAutoPeriod() to false.
	  */
	 public static final boolean DO_AUTO_PERIOD = false; 
	 
	/**
	 * All settings packed in a single bitword.
	 */
	 int	mFlags;
}
