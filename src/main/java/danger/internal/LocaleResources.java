package danger.internal;

public interface LocaleResources
{
   /**
    * Base id, itself the locale name. Every other id is this plus 1 to 53, so they run without
    * gaps from -1999 to -1947.
    */
   public static final int kLocaleName = -2000;

   // --- String resources for locale-specific info ---

   // Days of the week; each short name index is the long name index plus 7
   public static final int kMonday = -2000 + 1;
   public static final int kTuesday = -2000 + 2;
   public static final int kWednesday = -2000 + 3;
   public static final int kThursday = -2000 + 4;
   public static final int kFriday = -2000 + 5;
   public static final int kSaturday = -2000 + 6;
   public static final int kSunday = -2000 + 7;
    
   /**
    * With the long names at +1 to +7, kMonday is -1999 and kMondayShort is -1992.
    */
   public static final int kMondayShort = -2000 + 8;
   public static final int kTuesdayShort = -2000 + 9;
   public static final int kWednesdayShort = -2000 + 10;
   public static final int kThursdayShort = -2000 + 11;
   public static final int kFridayShort = -2000 + 12;
   public static final int kSaturdayShort = -2000 + 13;
   public static final int kSundayShort = -2000 + 14;


   // Months of the year; each short name index is the long name index plus 12
   public static final int kJanuary = -2000 + 15;
   public static final int kFebruary = -2000 + 16;
   public static final int kMarch = -2000 + 17;
   public static final int kApril = -2000 + 18;
   public static final int kMay = -2000 + 19;
   public static final int kJune = -2000 + 20;
   public static final int kJuly = -2000 + 21;
   public static final int kAugust = -2000 + 22;
   public static final int kSeptember = -2000 + 23;
   public static final int kOctober = -2000 + 24;
   public static final int kNovember = -2000 + 25;
   public static final int kDecember = -2000 + 26;
    
   /**
    * kJanuary is -1985 and kJanuaryShort is -1973, twelve apart.
    */
   public static final int kJanuaryShort = -2000 + 27;
   public static final int kFebruaryShort = -2000 + 28;
   public static final int kMarchShort = -2000 + 29;
   public static final int kAprilShort = -2000 + 30;
   public static final int kMayShort = -2000 + 31;
   public static final int kJuneShort = -2000 + 32;
   public static final int kJulyShort = -2000 + 33;
   public static final int kAugustShort = -2000 + 34;
   public static final int kSeptemberShort = -2000 + 35;
   public static final int kOctoberShort = -2000 + 36;
   public static final int kNovemberShort = -2000 + 37;
   public static final int kDecemberShort = -2000 + 38;


   // Time-related strings
   public static final int kAM = -2000 + 39;
   /**
    * kPM immediately follows kAM.
    */
   public static final int kPM = -2000 + 40;

   public static final int kEraBefore1 = -2000 + 41;
   public static final int kEraAfter0 = -2000 + 42;


   // Formatting patterns for times and dates
   public static final int kFullTime = -2000 + 43;
   public static final int kLongTime = -2000 + 44;
   public static final int kMediumTime = -2000 + 45;
   public static final int kShortTime = -2000 + 46;

   /**
    * Date patterns use the same full, long, medium, short order as the time patterns, so each date
    * id is its time id plus 4.
    */
   public static final int kFullDate = -2000 + 47;
   public static final int kLongDate = -2000 + 48;
   public static final int kMediumDate = -2000 + 49;
   public static final int kShortDate = -2000 + 50;
    
   /**
    Format to combine formatted date and time into a string.
    */
   public static final int kDateTimePattern = -2000 + 51;
   /** formatting pattern for the clock in the menu bar */
   public static final int kMenuClockPattern = -2000 + 52;


   // --- Other locale-specific strings ---
    
   /**
    First day of the week according to local conventions.
    */
   public static final int kFirstDayOfWeek = -2000 + 53;

}
