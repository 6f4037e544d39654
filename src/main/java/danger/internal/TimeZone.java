/*
 * Fixed catalogue of time zones, each with an ID, a localized display name, an offset from GMT in
 * seconds and flags, held in two static tables: named regional zones and whole-hour GMT offsets
 * from -12 to +13. Lookups by ID split on kID_GMTStart, so IDs at or above it search the GMT table
 * and lower IDs search the named table. The current default is held statically; setDefault stores
 * it, saves its ID under the preference key "TMZN", sends a time-changed event and gives the
 * hardware the effective offset, adding an hour during daylight time. init asks the time-settings
 * service for settings unless hasBeenRestored has already been called.
 */
package danger.internal;

import danger.SystemStrings;
import danger.io.ServiceObjects.ServiceTimeSettings;
import danger.system.Hardware;
import danger.system.Preferences;
import danger.system.Strings;
import danger.ui.EventManager;

public class TimeZone implements SystemStrings 
{
    /**
     * Bit flags combined in mFlags: bit 0 marks a zone that observes daylight time and bit 1 marks
     * an entry of the GMT-offset table; useDaylightTime and isGMTOffset test them.
     */
    public static final int kFlag_UseDST           = 0x00000001;
    public static final int kFlag_IsGMTOffset      = 0x00000002;

    /**
     * No table entry carries this ID, so getTimeZone(kID_Invalid) returns null.
     */
    public static final int kID_Invalid            = 0;
    public static final int kID_Atlantic           = 1;
    public static final int kID_Eastern            = 2;
    public static final int kID_Central            = 3;
    public static final int kID_Mountain           = 4;
    public static final int kID_Pacific            = 5;
    public static final int kID_Alaska             = 6;
    public static final int kID_Aleutian           = 7;
    public static final int kID_Arizona            = 8;
    public static final int kID_IndianaEast        = 9;
    public static final int kID_Hawaii             = 10;
    public static final int kID_Samoa              = 11;
    
    /**
     * The GMT IDs run without gaps from 12 to 37 in hour order, so kID_GMT + hours gives an
     * offset's ID; setGMTOffset relies on this, e.g. -3 gives 24 - 3 = 21, kID_GMTMinus3.
     */
    public static final int kID_GMTMinus12         = 12;
    public static final int kID_GMTMinus11         = 13; 
    public static final int kID_GMTMinus10         = 14;
    public static final int kID_GMTMinus9          = 15;
    public static final int kID_GMTMinus8          = 16;
    public static final int kID_GMTMinus7          = 17;
    public static final int kID_GMTMinus6          = 18;
    public static final int kID_GMTMinus5          = 19;
    public static final int kID_GMTMinus4          = 20;
    public static final int kID_GMTMinus3          = 21;
    public static final int kID_GMTMinus2          = 22;
    public static final int kID_GMTMinus1          = 23;
    public static final int kID_GMT                = 24;
    public static final int kID_GMTPlus1           = 25;
    public static final int kID_GMTPlus2           = 26;
    public static final int kID_GMTPlus3           = 27;
    public static final int kID_GMTPlus4           = 28;
    public static final int kID_GMTPlus5           = 29;
    public static final int kID_GMTPlus6           = 30;
    public static final int kID_GMTPlus7           = 31;
    public static final int kID_GMTPlus8           = 32;
    public static final int kID_GMTPlus9           = 33;
    public static final int kID_GMTPlus10          = 34;   
    public static final int kID_GMTPlus11          = 35;   
    public static final int kID_GMTPlus12          = 36;   
    public static final int kID_GMTPlus13          = 37;
    
    /**
     * Boundary used by getTimeZone: IDs at or above this value are looked up among the GMT
     * offsets, lower ones among the named zones.
     */
    public static final int kID_GMTStart           = 12;
    
    protected int mID; 
    protected String mDisplayName;
    /**
     * Negative for zones behind GMT, e.g. Pacific is -8 * 3600 = -28800.
     */
    protected int mOffset; // number of seconds
    protected int mFlags;

    /**
     * Requests stored time settings from the service only while no restore has been signalled;
     * calling hasBeenRestored first turns this into a no-op.
     */
    public static void init()
    {
    	if (!mHasBeenRestored)
    	{
    		ServiceTimeSettings.Request();
    	}
    }
    
    /**
     * Sets the static flag that init checks; nothing here clears it again.
     */
    public static void hasBeenRestored()
    {
    	mHasBeenRestored = true;
    }
    
    public int getID()
    {
        return mID; 
    }
    
    public String getDisplayName()
    {
        return mDisplayName;
    }
    
    public int getOffset()
    {
        return mOffset;
    }
    
    /**
     * Formats mOffset as a sign, two-digit hours and two-digit minutes with no separator, and zero
     * counts as positive. E.g. -18000 gives '-', h = 5 -> "05", m = 0 -> "00", so the result is
     * "-0500"; 19800 would give "+0530".
     */
    public String getOffsetDisplayName()
    {
        String result = "";
        int offset = mOffset;

        // first the sign
        if (mOffset < 0) 
        {
            result += '-';
            // Works on the magnitude so that the division and remainder below give non-negative
            // hours and minutes.
            offset = mOffset * -1;
        }
        else
        {
            result += '+';
        }
        
        // then the hour
        int h = offset / 3600;
        String hourString = "";
        if ( h < 10 ) { hourString += '0'; }
        hourString += String.valueOf(h);
        
        result += hourString;
        
        // then the minutes
        int m = (offset / 60) % 60;
        // m is the minutes left over after whole hours, from (offset / 60) % 60, and it is padded
        // to two digits the same way as the hour.
        String minuteString = "";
        if ( m < 10 ) { minuteString += '0'; }
        minuteString += String.valueOf(m);
        
        result += minuteString;
        
        // fini
        return result;
    }
    
    public boolean useDaylightTime()
    {
        boolean result = false;
        if ((mFlags & kFlag_UseDST) != 0)
        {
            result = true;
        }
        return result;
    }
    
    public boolean isGMTOffset()
    {
        boolean result = false;
        if ((mFlags & kFlag_IsGMTOffset) != 0)
        {
            result = true;
        }
        return result;
    }
    
    // static methods
    public static TimeZone getTimeZone(int id)
    {
        // if the ID is greater than or equal to kID_GMTStart, it's an offset
        if (id >= kID_GMTStart)
        {
            // search the GMT offsets
            int count = mGMTOffsets.length;
            
            // Linear search by ID that returns null when no GMT entry matches, e.g. for any ID
            // above kID_GMTPlus13.
            for (int i=0; i<count; i++)
            {
                if (mGMTOffsets[i].mID == id)
                {
                    return mGMTOffsets[i];
                }
            }
            return null;
        }
        
        // search by identifier
        int count = mTimeZones.length;

        // Named zones are scanned the same way, and the result is null for IDs without an entry,
        // such as kID_Invalid or negative values.
        for (int i=0; i<count; i++)
        {
            if (mTimeZones[i].mID == id)
            {
                return mTimeZones[i];
            }
        }
        return null;
    }
    
    /**
     * Indexes only the named-zone table, so valid indices are 0 to getCount() - 1 and GMT-offset
     * entries cannot be reached this way; an index outside that range throws
     * ArrayIndexOutOfBoundsException.
     */
    public static TimeZone getTimeZoneAt(int index)
    {
        return mTimeZones[index];
    }
    
    /**
     * Takes whole hours and compares them, converted to seconds, with the GMT table only. E.g. 3
     * becomes 10800 and returns the GMT+3 entry, while 14 returns null. Named zones are never
     * returned, even when their offsets are equal.
     */
    public static TimeZone getTimeZoneFromGMTOffset(int offset)
    {
        offset *= 3600; // convert to seconds
        
        for (int i=0; i<mGMTOffsets.length; i++)
        {
            if (mGMTOffsets[i].getOffset() == offset)
            {
                return mGMTOffsets[i];
            }
        }
        return null;
    }
    
    /**
     * Counts named zones only, matching the index range of getTimeZoneAt.
     */
    public static int getCount()
    {
        return mTimeZones.length;
    }
    
    /**
     * Falls back to the Pacific entry the first time no default has been set; it does not read the
     * saved "TMZN" preference itself.
     */
    public static TimeZone getDefault()
    {
        if (mDefault == null)
        {
            // default to Pacific
            mDefault = getTimeZone(kID_Pacific);
        }
        
        return mDefault;
    }
    
    /**
     * Unknown IDs are ignored, which leaves the current default, the preference and the hardware
     * offset unchanged.
     */
    public static void setDefault(int timeZoneID)
    {
        TimeZone tz = TimeZone.getTimeZone(timeZoneID);
        
        // if this tz exists, zig it
        if (tz != null)
        {
            TimeZone.setDefault(tz);
        }
    }
    
    /**
     * The default is replaced first, so the offset computed below comes from the new zone; then
     * the ID is saved, the event is sent and the hardware offset is set. A null argument throws
     * NullPointerException at getID before any state changes.
     */
    public static void setDefault(TimeZone timeZone)
    {
        int id = timeZone.getID();
        TimeZone.mDefault = timeZone;
        
        // write this value to prefs
        Preferences.setIntValue("TMZN", id);
        
        // tell the world!
        EventManager.sendTimeChangedEvent();
        
        // set the hardware offset value with the new TZ offset (always GMT)
        // and daylight time, if it applies
        int offset = TimeZone.mDefault.mOffset;
        // The hardware gets the standard offset plus one hour while the current date reports
        // daylight time, e.g. Pacific -28800 becomes -25200.
        if (new Date().inDaylightTime(true))
        {
            // add an hour
            offset += 3600;
        }
        Hardware.setTimeZoneOffset(offset);
    }
    
    /**
     * Hours from -12 to +13 map to IDs 12 to 37. E.g. +14 gives 38, which matches no entry, so
     * setDefault(int) changes nothing.
     */
    public static void setGMTOffset(int offset)
    {
        // the offset is in hours relative to GMT
        int timeZoneID = kID_GMT + offset;
        
        TimeZone.setDefault(timeZoneID);
    }
    
    /**
     * Named regional zones, with display names fetched through Strings.get once during class
     * initialization. Arizona, IndianaEast, Hawaii and Samoa carry flags 0, so they report no
     * daylight time.
     */
    static TimeZone[] mTimeZones = 
    {
        new TimeZone(kID_Atlantic,      Strings.get(-9290 /* kString_Atlantic */),     -4 * 3600, kFlag_UseDST),
        new TimeZone(kID_Eastern,       Strings.get(-9292 /* kString_Eastern */),      -5 * 3600, kFlag_UseDST),
        new TimeZone(kID_Central,       Strings.get(-9291 /* kString_Central */),      -6 * 3600, kFlag_UseDST),
        new TimeZone(kID_Mountain,      Strings.get(-9321 /* kString_Mountain */),     -7 * 3600, kFlag_UseDST),
        new TimeZone(kID_Pacific,       Strings.get(-9322 /* kString_Pacific */),      -8 * 3600, kFlag_UseDST),
        new TimeZone(kID_Alaska,        Strings.get(-9287 /* kString_Alaska */),       -9 * 3600, kFlag_UseDST),
        new TimeZone(kID_Aleutian,      Strings.get(-9288 /* kString_Aleutian */),    -10 * 3600, kFlag_UseDST),
        new TimeZone(kID_Arizona,       Strings.get(-9289 /* kString_Arizona */),      -7 * 3600, 0),
        new TimeZone(kID_IndianaEast,   Strings.get(-9320 /* kString_IndianaEast */),  -5 * 3600, 0),
        new TimeZone(kID_Hawaii,        Strings.get(-9319 /* kString_Hawaii */),      -10 * 3600, 0),
        new TimeZone(kID_Samoa,         Strings.get(-9324 /* kString_Samoa */),       -11 * 3600, 0)
    };
    
    /**
     * Whole-hour GMT offsets from -12 to +13 in ascending order. Each carries only
     * kFlag_IsGMTOffset, so useDaylightTime is false for every one of them.
     */
    static TimeZone[] mGMTOffsets =
    {
        new TimeZone(kID_GMTMinus12,    Strings.get(-9297 /* kString_GMTMinus12 */),  -12 * 3600, kFlag_IsGMTOffset),
        new TimeZone(kID_GMTMinus11,    Strings.get(-9296 /* kString_GMTMinus11 */),  -11 * 3600, kFlag_IsGMTOffset),
        new TimeZone(kID_GMTMinus10,    Strings.get(-9295 /* kString_GMTMinus10 */), -10 * 3600, kFlag_IsGMTOffset),
        new TimeZone(kID_GMTMinus9,     Strings.get(-9305 /* kString_GMTMinus9 */),  -9 * 3600, kFlag_IsGMTOffset),
        new TimeZone(kID_GMTMinus8,     Strings.get(-9304 /* kString_GMTMinus8 */),  -8 * 3600, kFlag_IsGMTOffset),
        new TimeZone(kID_GMTMinus7,     Strings.get(-9303 /* kString_GMTMinus7 */),  -7 * 3600, kFlag_IsGMTOffset),
        new TimeZone(kID_GMTMinus6,     Strings.get(-9302 /* kString_GMTMinus6 */),  -6 * 3600, kFlag_IsGMTOffset),
        new TimeZone(kID_GMTMinus5,     Strings.get(-9301 /* kString_GMTMinus5 */),  -5 * 3600, kFlag_IsGMTOffset),
        new TimeZone(kID_GMTMinus4,     Strings.get(-9300 /* kString_GMTMinus4 */),  -4 * 3600, kFlag_IsGMTOffset),
        new TimeZone(kID_GMTMinus3,     Strings.get(-9299 /* kString_GMTMinus3 */),  -3 * 3600, kFlag_IsGMTOffset),
        new TimeZone(kID_GMTMinus2,     Strings.get(-9298 /* kString_GMTMinus2 */),  -2 * 3600, kFlag_IsGMTOffset),
        new TimeZone(kID_GMTMinus1,     Strings.get(-9294 /* kString_GMTMinus1 */),  -1 * 3600, kFlag_IsGMTOffset),
        new TimeZone(kID_GMT,           Strings.get(-9293 /* kString_GMT */),        0 * 3600, kFlag_IsGMTOffset),
        new TimeZone(kID_GMTPlus1,      Strings.get(-9306 /* kString_GMTPlus1 */),   1 * 3600, kFlag_IsGMTOffset),
        new TimeZone(kID_GMTPlus2,      Strings.get(-9311 /* kString_GMTPlus2 */),   2 * 3600, kFlag_IsGMTOffset),
        new TimeZone(kID_GMTPlus3,      Strings.get(-9312 /* kString_GMTPlus3 */),   3 * 3600, kFlag_IsGMTOffset),
        new TimeZone(kID_GMTPlus4,      Strings.get(-9313 /* kString_GMTPlus4 */),   4 * 3600, kFlag_IsGMTOffset),
        new TimeZone(kID_GMTPlus5,      Strings.get(-9314 /* kString_GMTPlus5 */),   5 * 3600, kFlag_IsGMTOffset),
        new TimeZone(kID_GMTPlus6,      Strings.get(-9315 /* kString_GMTPlus6 */),   6 * 3600, kFlag_IsGMTOffset),
        new TimeZone(kID_GMTPlus7,      Strings.get(-9316 /* kString_GMTPlus7 */),   7 * 3600, kFlag_IsGMTOffset),
        new TimeZone(kID_GMTPlus8,      Strings.get(-9317 /* kString_GMTPlus8 */),   8 * 3600, kFlag_IsGMTOffset),
        new TimeZone(kID_GMTPlus9,      Strings.get(-9318 /* kString_GMTPlus9 */),   9 * 3600, kFlag_IsGMTOffset),
        new TimeZone(kID_GMTPlus10,     Strings.get(-9307 /* kString_GMTPlus10 */), 10 * 3600, kFlag_IsGMTOffset),
        new TimeZone(kID_GMTPlus11,     Strings.get(-9308 /* kString_GMTPlus11 */), 11 * 3600, kFlag_IsGMTOffset),
        new TimeZone(kID_GMTPlus12,     Strings.get(-9309 /* kString_GMTPlus12 */), 12 * 3600, kFlag_IsGMTOffset),
        new TimeZone(kID_GMTPlus13,     Strings.get(-9310 /* kString_GMTPlus13 */), 13 * 3600, kFlag_IsGMTOffset)
    };
    
    /**
     * Null until getDefault or setDefault assigns it, and shared by all callers.
     */
    static TimeZone mDefault;
    /**
     * False until hasBeenRestored runs; it gates the service request in init.
     */
    static boolean mHasBeenRestored;
    
    // constructor
    private TimeZone(int id, String displayName, int offset, int flags)
    {
        // The constructor is private, so the two static tables hold every instance, and no method
        // here changes these fields afterwards.
        mID = id;
        mDisplayName = displayName;
        mOffset = offset;
        mFlags = flags;
    }
}
