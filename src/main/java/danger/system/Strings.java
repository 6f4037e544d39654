package danger.system;

import danger.app.ResourceDatabase;

/**
 * Access to the strings and string arrays of the system resource database.
 *
 * <p>You do not create a Strings object.
 */
public class Strings
{
	/**
	 * Returns the system string with the given id.
	 *
	 * @param resid id of the string
	 * @return the string, or null if the system resources hold none with that id
	 */
	public static String get(int resid)
	{
		return ResourceDatabase.getSysString(resid);
	}

	/**
	 * Returns the system string array with the given id.
	 *
	 * @param resid id of the string array
	 * @return the strings, or null if the system resources hold no array with that id
	 */
	public static String[] getArray(int resid)
	{
		return ResourceDatabase.getSysStringArray(resid);
	}

	private Strings()
	{
	}
}
