package danger.util;

/**
 * Apps that want to cut and paste a string can do so with the methods in this
 * class.
 */

public class Pasteboard
{
	/**
	 * Get the string that was last set.
	 */
	static public final String	getString()
	{
		return mString;
	}

	/**
	 * Set the string to be copied onto the pasteboard.
	 * An empty string clears it; null is ignored.
	 */
	static public final void	setString(String s)
	{
		if (s == null) {
			return;
		}

		mString = s;
	}

	/**
	 * Static, so one string is shared by every caller.
	 */
	static private String	mString = "";		// pasteboard has 1 element
}
