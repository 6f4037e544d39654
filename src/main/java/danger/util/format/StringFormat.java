package danger.util.format;

import danger.app.Application;

/**	StringFormat is used for formatting strings from a range of different
 *	arguments. *Strings* are used as arguments, and strings are returned.
 *	Unused arguments may be omitted or passed as null.
 *
 *	Use "^0" through "^2" inside a format template to include an argument.
 *	Use "^^" to generate a "^" in the output.
 *
 */
public class StringFormat {

	/**
	 *	Return a string loaded from r.str[rsrcId]. The substitution markers ("^0",
	 *	"^1", "^2") are substituted with the arguments.
	 */
	public static final String fromRsrc(int rsrcId, String arg0) {
		return fromRsrc(rsrcId, arg0, null, null);
	}
	public static final String fromRsrc(int rsrcId, String arg0, String arg1) {
		return fromRsrc(rsrcId, arg0, arg1, null);
	}
	public static final String fromRsrc(int rsrcId, String arg0, String arg1, String arg2) {
		Application app = Application.getCurrentApp();
		String fmtString = app.getString(rsrcId);
		// Returns null rather than an empty string when the resource is missing.
		if (fmtString == null)
			return null;

		// With three slots, "^3" through "^9" are dropped.
		String[] args = new String[ 3 ];
		args[0] = arg0;
		args[1] = arg1;
		args[2] = arg2;

		return withFormat(fmtString, args);
	}
	public static final String fromRsrc(int rsrcId, String[] args) {
		Application app = Application.getCurrentApp();
		String fmtString = app.getString(rsrcId);
		if (fmtString == null)
			return null;

		return withFormat(fmtString, args);
	}



	/**
	 *	Takes a string to use as the format string. The substitution markers ("^0",
	 *	"^1", "^2") are substituted with the arguments.
	 */
	public static final String withFormat(String fmtString, String arg0) {
		return withFormat(fmtString, arg0, null, null);
	}
	public static final String withFormat(String fmtString, String arg0, String arg1) {
		return withFormat(fmtString, arg0, arg1, null);
	}
	public static final String withFormat(String fmtString, String arg0, String arg1, String arg2) {
		String[] args = new String[ 3 ];
		args[0] = arg0;
		args[1] = arg1;
		args[2] = arg2;

		return withFormat(fmtString, args);
	}
	/**
	 * For example, "^0 of ^1" with "3" and "5" gives "3 of 5", and "^^" gives "^".
	 */
	public static final String withFormat(String fmtString, String[] args) {
		StringBuffer buf = new StringBuffer();
		char c;
		int length;
		int i;

		for (length = fmtString.length(), i=0; i<length; i++) {
			c = fmtString.charAt(i);
			// A "^" as the final character fails this check and is copied as is.
			if (kMarker == c && i + 1 < length) {
				++i;
				c = fmtString.charAt(i);
				if (kMarker == c) {
					buf.append(c);
				} else {
					// Only one digit is read, so "^12" means argument 1 followed by "2". A
					// non-digit or an index outside the array drops both characters.
					int arg = c - '0';
					// A null argument that the template references is appended as the text "null".
					if (arg >= 0 && arg < args.length)
						buf.append(args[arg]);
				}
			}
			else {
				buf.append(c);
			}
		}

		return buf.toString();
	}

	private static final char kMarker = '^';
}
