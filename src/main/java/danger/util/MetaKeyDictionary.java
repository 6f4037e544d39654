package danger.util;

import java.util.Hashtable;

/**
 * Meta keys of the auto-text rules. A rule whose expansion is one of the tokens below expands to
 * live text instead of the token: "%DATE%" the date stamp, "%TIME%" the time stamp, "%EMAIL%" the
 * user's mail address, "%PHONE%" the own phone number (tokens match ignoring case). The default
 * rules (string -9054) use these tokens.
 */
class MetaKeyDictionary
{
	/**
	 * Token (lower case) to the function that builds its text.
	 */
	private static Hashtable sMetaKeys;

	/**
	 * Builds the token table; ShortcutDictionary.initialize runs this at boot.
	 */
	static void initialize()
	{
		Hashtable keys = new Hashtable();
		keys.put("%date%", new SystemMetaFunction(SystemMetaFunction.kDateStampMetaID));
		keys.put("%time%", new SystemMetaFunction(SystemMetaFunction.kTimeStampMetaID));
		keys.put("%email%", new SystemMetaFunction(SystemMetaFunction.kEmailMetaID));
		keys.put("%phone%", new SystemMetaFunction(SystemMetaFunction.kPhoneMetaID));
		sMetaKeys = keys;
	}

	/**
	 * The live text for a rule expansion that is a meta token, or null when it is not one (or
	 * before initialize).
	 */
	static String lookup(String ruleValue)
	{
		Hashtable keys = sMetaKeys;
		if (keys == null || ruleValue == null)
			return null;
		SystemMetaFunction f = (SystemMetaFunction) keys.get(ruleValue.toLowerCase());
		if (f == null)
			return null;
		return f.getMetaString();
	}
}
