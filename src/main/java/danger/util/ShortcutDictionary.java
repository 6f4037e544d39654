package danger.util;

import danger.SystemStrings;
import danger.system.Preferences;
import danger.system.Settings;
import danger.system.Strings;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * ShortcutDictionary provides a map between an input string such as an
 * abbreviation or textual "shortcut" and an output string such as a larger
 * word or phrase. ShortcutDictionary is implemented using java.util.Dictionary
 * so the methods are familiar. However, caller is cautioned that not all the
 * same methods are supported. Specifically, enumeration order is not retained.
 * 
 * ShortcutDictionary implements <em>two</em> dictionaries. The first set of
 * shortcut rules are the built-in rules, loaded from the locale's preferences
 * or defaults. The second set holds the rules added by the user. If a rule
 * exists in both dictionaries, the user rule takes precedence.
 */
final public class ShortcutDictionary extends Dictionary
{
	/**
	 * This static method must be called at system boot time to read
	 * the dictionary from the preference file.
	 */
	 static public final void	initialize()
	 {
	 	// The instance is created once, but the rules and meta keys are re-initialized on every
	 	// call.
	 	if (sMe == null) {
			sMe = new ShortcutDictionary();
	 	}
	 	ShortcutRules.initialize(); 
	 	MetaKeyDictionary.initialize();
	 }
	 
	/**
	 * Returns a reference to the singleton instance (or null if uninitialized)
	 */
	static public final ShortcutDictionary	getInstance()
	{
		return sMe;
	}
	
	/**
	 * This static method will reload the shortcut table.
	 */
	 static public final void	reload()
	 {
	 	// Does nothing before initialize() has run.
	 	if (sMe != null) sMe.restore(); 
	}
	 	
	/**
	 * The tables are static, so each new instance reloads the shared state.
	 */
	public ShortcutDictionary()
	{
		restore();
		// Cleared after restore() because restoreDefaults() marks the tables dirty; reload() does
		// not clear it, so defaults loaded there get saved.
		sDirty = false;
	}
	
	// Loads both rule tables from the preferences.
	private final void restore()
	{
		// The built-in rules are stored under a key suffixed with the current locale.
		String	s = Preferences.getStringValue("AUTOTEXTRULES" 
								+ Settings.getLocale().toString());
								
		if (s == null) {
			// Fall back to the rules stored without a locale suffix
			s = Preferences.getStringValue("AUTOTEXTRULES");
			if (s != null) Preferences.setStringValue("AUTOTEXTRULES"
								+ Settings.getLocale().toString(), s);
			// Removed as soon as it is read, so this fallback is used at most once.
			Preferences.remove("AUTOTEXTRULES");
		}
		
		if (s == null) { //no preference for this locale found 
			restoreDefaults();
		} else {
			sBuiltInTable = parseStringArray(s);
		}
		
		String su = Preferences.getStringValue("AUTOTEXTUSERRULES");
		
		if (su == null) { // no user prefs 
			sUserTable = new Hashtable();
		} else {
			sUserTable = parseStringArray(su);
		}
		
	}

	//local use method to parse strings into hashtables 
	private final Hashtable parseStringArray( String s)
	{
		// Tokens alternate key, value, split on tab or NUL: "brb\tbe right back\t" maps "brb" to
		// "be right back". An odd token count makes the second nextElement() throw
		// NoSuchElementException.
		StringTokenizer st = new StringTokenizer(s, "\t\0");
		Hashtable		 t = new Hashtable();
		
		while (st.hasMoreElements()) {
			String		k = (String)st.nextElement();
			String		e = (String)st.nextElement();
			// Keys are lowercased to match get() and put(); for a duplicate key the later value
			// wins.
			t.put(k.toLowerCase(), e);
		}
		return t;
	}
	
	//will reset the built-in rules to the default settings for this locale 
	public final		void restoreDefaults()
	{
		String s = Strings.get(SystemStrings.kRsrc_DefaultShortcuts);	
		// Marks the tables dirty so save() writes the defaults back under the locale key.
		sBuiltInTable = parseStringArray(s);
		sDirty = true;
	}
	
	//will write to preferences 
	public final void save()
	{
		//only write if necessary
		if (sDirty == false) return;  
		
		//build a single string with key value pairs 
	
		StringBuffer aPreffer = new StringBuffer();
		
		//first built in rules .. 
		Enumeration en = sBuiltInTable.keys();
		
		// Written as key TAB value TAB, the format parseStringArray reads; Hashtable order is
		// unspecified.
		while (en.hasMoreElements()) {
			String key = (String)en.nextElement();
			String element = (String)sBuiltInTable.get(key);
			aPreffer.append(key);
			aPreffer.append("\t");
			aPreffer.append(element);
			aPreffer.append("\t");
		}
		
		//write prefs for this locale 
		
		Preferences.setStringValue("AUTOTEXTRULES" 
			+ Settings.getLocale().toString(),
									aPreffer.toString());
		
		//next user rules 
		
		StringBuffer aUserPreffer = new StringBuffer();
		
		// The user table is always written too, even when empty.
		en = sUserTable.keys();
		
		while (en.hasMoreElements()) { 
			String key = (String)en.nextElement();
			String element = (String)sUserTable.get(key);
			aUserPreffer.append(key);
			aUserPreffer.append("\t");
			aUserPreffer.append(element);
			aUserPreffer.append("\t");
		}
		
		// write user rules 
		
		Preferences.setStringValue("AUTOTEXTUSERRULES" 
			, aUserPreffer.toString());
		
		//set cleared 
		
		sDirty = false;
	}

	
	public final int	size()
	{
		// A key present in both tables is counted twice.
		int r = sBuiltInTable.size();
		r = r + sUserTable.size();
		return r;
	}
	
	public final boolean	isEmpty()
	{
		//only is empty when both tables are empty 
		
		return (sBuiltInTable.isEmpty() & sUserTable.isEmpty()); 
	}
	
	/**
	 * Always empty; the two tables are enumerated through builtInKeys() and userKeys().
	 */
	public final Enumeration	keys()
	{
		//Not supported; always empty
		
		Hashtable not = new Hashtable();
		return not.keys();
	}
	
	//use these methods instead
	
	public final Enumeration builtInKeys()
	{
		return sBuiltInTable.keys();
	}
	
	public final Enumeration userKeys()
	{
		return sUserTable.keys();
	}
	
	public final Enumeration	elements()
	{
		//Not supported; always empty
		
		Hashtable not = new Hashtable();
		return not.elements();
	}
	
	//use these methods instead 
	
	public final Enumeration builtInElements()
	{
		return sBuiltInTable.elements();
	}
	
	
	public final Enumeration userElements()
	{
		return sUserTable.elements();
	}

	
	/**
	 * This implementation is not case-sensitive. The argument (index)
	 * is converted to lowercase and tested against the user table. If a
	 * match exists, it is returned. If not, a lookup in the built-in table
	 * is performed.
	 */
	public final Object		get(Object k)
	{
		// k must be a String; it is lowercased because stored keys are.
		String index = ((String)k).toLowerCase();
		String r = (String)sUserTable.get(index);
		if (r == null) {
			r = (String)sBuiltInTable.get(index);	
		}

		// Look for any metakeys, and expand them if they exist.
		if (r != null) {
			// When MetaKeyDictionary.lookup returns non-null for the value, that result is
			// returned instead.
			String m = MetaKeyDictionary.lookup(r);
			if (m != null) return m;
		}
	
		return r;
	}
	
	/**
	 * Put a new rule into the dictionary. The argument (index)
	 * is case-insensitive. Only the user-rules table may be updated.
	 */
	public final Object	put(Object index, Object value)
		throws NullPointerException
	{	
		// turn a lower case rule
		String k = ((String)index).toLowerCase();
		// Only the user table changes; a built-in rule with the same key is shadowed, not
		// replaced.
		Object o = sUserTable.put(k, value);
		
		// Rule has been added or changed. 
		// Will need saving now
		sDirty = true;
		return o;
	}
	
	
	/**
	 * Remove an existing rule. The rule is first removed from the user table,
	 * then, if not found, from the built-in table. Otherwise the method has 
	 * no effect.
	 */
	public final Object	remove(Object k)
	{
		// k is not lowercased here, so it must already match the lowercase stored key. Removing a
		// user rule exposes any built-in rule with the same key.
		Object o = sUserTable.remove(k);
		if (o == null) o = sBuiltInTable.remove(k);
		if (o != null) {
			sDirty = true;
		}
		return o;
	}
	
	public final void removeAll()
	{	
		//clear all rules 
		
		sBuiltInTable.clear();
		sUserTable.clear();
		
		//rules have been changed
		
		sDirty = true;
	}
	
	
	/**
	 * Update an existing rule's index, preserving the value. If oldKey
	 * exists within the dictionary (either user or built in), its associated
	 * value is remove()d and put() back into the table using key.
	 */
	final public Object		updateKey(String oldKey, String key)
	{
		// A null new key leaves the old rule in place.
		if (key == null) return null;
		// The rule always lands in the user table, even when it came from the built-in one.
		Object o = remove(oldKey);
		if (o != null) {
			put(key, o);
			sDirty = true;
		}
		return o;
	}
	
	/**
	 * The singleton instance.
	 */
	static ShortcutDictionary	sMe;

	/**
	 * Hash table for the default rules 
	 */
	
	static Hashtable	sBuiltInTable;
	
	/**
	 * Hash table for the user defined rules
	 */
	
	static Hashtable	sUserTable;
	
	/**
	 * Has the dictionary been updated since the last time it was saved?
	 */
	static boolean	sDirty;
}
