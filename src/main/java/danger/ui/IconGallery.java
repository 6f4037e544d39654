/*
 * Resolves a client icon from a family, a size and a zero-based index: getFamilies picks one of
 * three ID tables by size, the family selects a row and the index a column, and the resulting ID
 * goes to Bitmaps.get. getIconCount reads the length of the same row. Every table has two rows of
 * sixteen, in the order of the kFamily constants, so the count is 16 for any valid family and
 * size. Exceptions raised during lookup never reach the caller: getIcon turns them into null and
 * getIconCount into 0.
 */
package danger.ui;

import danger.system.Bitmaps;

public class IconGallery implements IconGalleryIDs {
/** Family of Contact icons. */
    public static final int kFamily_Contacts = 0;
	/** Family of Calendar icons. */
    public static final int kFamily_Calendar = 1;

/** Meaningless icon that has constant value 0. */
    public static final int kIcon_None = 0;

/** Size of largest client icons. */
	public static final int kSize_Large = 0;
/** Size of medium client icons. */
	public static final int kSize_Medium = 1;
/** Size of small client icons. */
	public static final int kSize_Small = 2;

/** Return a client icon. This function handles mapping Gallery IDs to specific bitmap IDs. This function is otherwise the same as Bitmaps.get().
* @param family Iconfamily id.
* @param size Icon size. 
* @param index Icon number within family.
* @see danger.system.Bitmaps
*/
    public static Bitmap getIcon(int family, int size, int index) {
		// Any failure in the chain is caught here: an unknown size yields a null table, whose
		// indexing throws; a family or index out of range throws on the array access; exceptions
		// from Bitmaps.get are swallowed too.
		try {
			// Example: family kFamily_Calendar (1), size kSize_Small (2) and index 2 select
			// mFamiliesSmall[1][2], which is ID_ICON_CALENDAR_SMALL_03, or -6302.
			return Bitmaps.get(getFamilies(size)[family][index]);
		} catch (Exception e) {
		}
		// Reached only when an exception was caught, so callers must check the result for null.
		return null;
	}

/** Returns the number of client icons in a family. These are numbered from zero.
\param family enum a family constant (e.g. kFamily_Contacts)
\param size icon size (size enum above)
*/
    public static int getIconCount(int family, int size) {
		// Same protection as getIcon: an unknown size or family ends in a caught exception rather
		// than an error for the caller.
		try {
			// For any valid family and size this is 16, so the indices getIcon accepts run from 0
			// to 15.
			return getFamilies(size)[family].length;
		} catch (Exception e) {
		}
		// Zero stands for both an invalid family and an invalid size, since no valid row is empty.
		return 0;
	}

	/**
	 * The switch relies on the kSize constants being 0, 1 and 2; being compile-time constants,
	 * each can serve as a case label.
	 */
	private static final int[][] getFamilies(int size) {
		switch (size) {
			case kSize_Large:	return mFamiliesLarge;
			case kSize_Medium:	return mFamiliesMedium;
			case kSize_Small:	return mFamiliesSmall;
		}
		// Any other size returns null, which both callers turn into null or 0 through their catch
		// blocks.
		return null;
	}

    /**
     * Row 0 holds contacts and row 1 calendar, matching kFamily_Contacts and kFamily_Calendar;
     * column i holds the ID whose suffix is i + 1.
     */
    static int[][] mFamiliesLarge = {
            {ID_ICON_CONTACTS_LARGE_01,
                    ID_ICON_CONTACTS_LARGE_02,
                    ID_ICON_CONTACTS_LARGE_03,
                    ID_ICON_CONTACTS_LARGE_04,
                    ID_ICON_CONTACTS_LARGE_05,
                    ID_ICON_CONTACTS_LARGE_06,
                    ID_ICON_CONTACTS_LARGE_07,
                    ID_ICON_CONTACTS_LARGE_08,
                    ID_ICON_CONTACTS_LARGE_09,
                    ID_ICON_CONTACTS_LARGE_10,
                    ID_ICON_CONTACTS_LARGE_11,
                    ID_ICON_CONTACTS_LARGE_12,
                    ID_ICON_CONTACTS_LARGE_13,
                    ID_ICON_CONTACTS_LARGE_14,
                    ID_ICON_CONTACTS_LARGE_15,
                    ID_ICON_CONTACTS_LARGE_16},
            {ID_ICON_CALENDAR_LARGE_01,
                    ID_ICON_CALENDAR_LARGE_02,
                    ID_ICON_CALENDAR_LARGE_03,
                    ID_ICON_CALENDAR_LARGE_04,
                    ID_ICON_CALENDAR_LARGE_05,
                    ID_ICON_CALENDAR_LARGE_06,
                    ID_ICON_CALENDAR_LARGE_07,
                    ID_ICON_CALENDAR_LARGE_08,
                    ID_ICON_CALENDAR_LARGE_09,
                    ID_ICON_CALENDAR_LARGE_10,
                    ID_ICON_CALENDAR_LARGE_11,
                    ID_ICON_CALENDAR_LARGE_12,
                    ID_ICON_CALENDAR_LARGE_13,
                    ID_ICON_CALENDAR_LARGE_14,
                    ID_ICON_CALENDAR_LARGE_15,
                    ID_ICON_CALENDAR_LARGE_16}
    };

    /**
     * Same layout as the large table: the medium contacts IDs run from -6100 to -6115 and the
     * medium calendar IDs from -6400 to -6415.
     */
    static int[][] mFamiliesMedium = {
            {ID_ICON_CONTACTS_MEDIUM_01,
                    ID_ICON_CONTACTS_MEDIUM_02,
                    ID_ICON_CONTACTS_MEDIUM_03,
                    ID_ICON_CONTACTS_MEDIUM_04,
                    ID_ICON_CONTACTS_MEDIUM_05,
                    ID_ICON_CONTACTS_MEDIUM_06,
                    ID_ICON_CONTACTS_MEDIUM_07,
                    ID_ICON_CONTACTS_MEDIUM_08,
                    ID_ICON_CONTACTS_MEDIUM_09,
                    ID_ICON_CONTACTS_MEDIUM_10,
                    ID_ICON_CONTACTS_MEDIUM_11,
                    ID_ICON_CONTACTS_MEDIUM_12,
                    ID_ICON_CONTACTS_MEDIUM_13,
                    ID_ICON_CONTACTS_MEDIUM_14,
                    ID_ICON_CONTACTS_MEDIUM_15,
                    ID_ICON_CONTACTS_MEDIUM_16},
            {ID_ICON_CALENDAR_MEDIUM_01,
                    ID_ICON_CALENDAR_MEDIUM_02,
                    ID_ICON_CALENDAR_MEDIUM_03,
                    ID_ICON_CALENDAR_MEDIUM_04,
                    ID_ICON_CALENDAR_MEDIUM_05,
                    ID_ICON_CALENDAR_MEDIUM_06,
                    ID_ICON_CALENDAR_MEDIUM_07,
                    ID_ICON_CALENDAR_MEDIUM_08,
                    ID_ICON_CALENDAR_MEDIUM_09,
                    ID_ICON_CALENDAR_MEDIUM_10,
                    ID_ICON_CALENDAR_MEDIUM_11,
                    ID_ICON_CALENDAR_MEDIUM_12,
                    ID_ICON_CALENDAR_MEDIUM_13,
                    ID_ICON_CALENDAR_MEDIUM_14,
                    ID_ICON_CALENDAR_MEDIUM_15,
                    ID_ICON_CALENDAR_MEDIUM_16}
    };

    /**
     * Small table, same layout; getFamilies returns it for kSize_Small (2), the last case it
     * checks.
     */
    static int[][] mFamiliesSmall = {
            {ID_ICON_CONTACTS_SMALL_01,
                    ID_ICON_CONTACTS_SMALL_02,
                    ID_ICON_CONTACTS_SMALL_03,
                    ID_ICON_CONTACTS_SMALL_04,
                    ID_ICON_CONTACTS_SMALL_05,
                    ID_ICON_CONTACTS_SMALL_06,
                    ID_ICON_CONTACTS_SMALL_07,
                    ID_ICON_CONTACTS_SMALL_08,
                    ID_ICON_CONTACTS_SMALL_09,
                    ID_ICON_CONTACTS_SMALL_10,
                    ID_ICON_CONTACTS_SMALL_11,
                    ID_ICON_CONTACTS_SMALL_12,
                    ID_ICON_CONTACTS_SMALL_13,
                    ID_ICON_CONTACTS_SMALL_14,
                    ID_ICON_CONTACTS_SMALL_15,
                    ID_ICON_CONTACTS_SMALL_16},
            {ID_ICON_CALENDAR_SMALL_01,
                    ID_ICON_CALENDAR_SMALL_02,
                    ID_ICON_CALENDAR_SMALL_03,
                    ID_ICON_CALENDAR_SMALL_04,
                    ID_ICON_CALENDAR_SMALL_05,
                    ID_ICON_CALENDAR_SMALL_06,
                    ID_ICON_CALENDAR_SMALL_07,
                    ID_ICON_CALENDAR_SMALL_08,
                    ID_ICON_CALENDAR_SMALL_09,
                    ID_ICON_CALENDAR_SMALL_10,
                    ID_ICON_CALENDAR_SMALL_11,
                    ID_ICON_CALENDAR_SMALL_12,
                    ID_ICON_CALENDAR_SMALL_13,
                    ID_ICON_CALENDAR_SMALL_14,
                    ID_ICON_CALENDAR_SMALL_15,
                    ID_ICON_CALENDAR_SMALL_16}
    };
}
