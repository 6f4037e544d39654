package danger.util;

import danger.internal.LocaleResources;
import danger.system.Strings;

/**
 * Locale helpers: splitting locale strings such as "en_US" or "de_DE_EURO", and the
 * locale-dependent names of the current system resources (LocaleResources ids).
 */
public class LocaleUtils
{
	/**
	 * The language part: "en_US" gives "en", "fr" gives "fr".
	 */
	public static String getLanguageFromString(String locale)
	{
		return part(locale, 0);
	}

	/**
	 * The region part: "en_US" gives "US". Without one it returns the literal "" itself, so
	 * callers may test it with == "".
	 */
	public static String getRegionFromString(String locale)
	{
		return part(locale, 1);
	}

	/**
	 * The variant part: "de_DE_EURO" gives "EURO"; "" (the literal) when absent.
	 */
	public static String getVariantFromString(String locale)
	{
		return part(locale, 2);
	}

	/**
	 * Part index of the '_'-separated locale string; the third part keeps any further '_'. The
	 * literal "" when the part is absent or empty.
	 */
	private static String part(String locale, int index)
	{
		int start = 0;
		for (int i = 0; i < index; i++)
		{
			int sep = locale.indexOf('_', start);
			if (sep < 0)
				return "";
			start = sep + 1;
		}
		int end = (index < 2) ? locale.indexOf('_', start) : -1;
		if (end < 0)
			end = locale.length();
		if (end == start)
			return "";
		return locale.substring(start, end);
	}

	/**
	 * The 12 month names, January first.
	 */
	public static String[] getLongMonths()
	{
		return strings(LocaleResources.kJanuary, 12);
	}

	/**
	 * The 12 abbreviated month names, January first.
	 */
	public static String[] getShortMonths()
	{
		return strings(LocaleResources.kJanuaryShort, 12);
	}

	/**
	 * The 7 day names, Sunday first (the resources list them Monday first).
	 */
	public static String[] getLongDays()
	{
		return sundayFirst(strings(LocaleResources.kMonday, 7));
	}

	/**
	 * The 7 abbreviated day names, Sunday first.
	 */
	public static String[] getShortDays()
	{
		return sundayFirst(strings(LocaleResources.kMondayShort, 7));
	}

	/**
	 * { AM, PM }.
	 */
	public static String[] getAMPM()
	{
		return strings(LocaleResources.kAM, 2);
	}

	/**
	 * { the era before year 1, the era from year 1 on }.
	 */
	public static String[] getEras()
	{
		return strings(LocaleResources.kEraBefore1, 2);
	}

	/**
	 * 1 when weeks start on Sunday, 2 when they start on Monday (the kFirstDayOfWeek resource).
	 */
	public static int getFirstDayOfWeek()
	{
		return (StringUtils.toInt(Strings.get(LocaleResources.kFirstDayOfWeek)) == 2) ? 2 : 1;
	}

	private static String[] strings(int firstID, int count)
	{
		String[] result = new String[count];
		for (int i = 0; i < count; i++)
			result[i] = Strings.get(firstID + i);
		return result;
	}

	private static String[] sundayFirst(String[] mondayFirst)
	{
		String[] result = new String[7];
		result[0] = mondayFirst[6];
		System.arraycopy(mondayFirst, 0, result, 1, 6);
		return result;
	}
}
