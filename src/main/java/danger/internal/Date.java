package danger.internal;

import danger.system.Hardware;
import danger.util.LocaleUtils;

/**	An object of this class represents a date in a specific timezone.
	A timezone can be associated with a Date when it is created, or later.

	Danger Time format numbers the seconds from Danger's base date
	(Jan 1, 2000). Unix time format numbers the seconds from Jan 1, 1970.
 */
public final class Date {

public static final int		kSecondsPerHour = (60 * 60);
public static final int		kSecondsPerDay = (60 * 60 * 24);

public static final String	kDateSeparator = "/";
public static final String	kTimeSeparator = ":";

// private constants
/**	This value is the Julian Day Number of the base date of Danger Time.
*/
private static final int kBaseDangerRefTimeJD = 2451545;

/**	This value is the Julian Day Number of Jan 1st 1970: the base date of the Unix calendar
*/
private static final int kBaseUnixRefTimeJD = 2440588;


// cumulative day counts, indexed by month (1 to 12) and the following month
private static final int[]	kMonthTotals		= {
													0, 0, 31, 31+28, 31+28+31,
													31+28+31+30, 31+28+31+30+31, 31+28+31+30+31+30,
													31+28+31+30+31+30+31, 31+28+31+30+31+30+31+31,
													31+28+31+30+31+30+31+31+30, 31+28+31+30+31+30+31+31+30+31,
													31+28+31+30+31+30+31+31+30+31+30,
													31+28+31+30+31+30+31+31+30+31+30+31
												};

private static final String[]	kMonthStrings		= LocaleUtils.getLongMonths();
private static final String[]	kMonthShortStrings	= LocaleUtils.getShortMonths();
private static final String[]	kDayStrings			= LocaleUtils.getLongDays();
private static final String[]	kDayShortStrings	= LocaleUtils.getShortDays();

private static final String[]	kAMPMStrings		= LocaleUtils.getAMPM();
// index 0 is BC, index 1 is AD
private static final String[]	kEraStrings			= LocaleUtils.getEras();

// ---------------------------------------------------------
// instance variables

private int				mJulianDays;
/**
 * Setters keep mJulianDays and mDay/mMonth/mYear describing the same day by recomputing one from
 * the other. setTime keeps mTime in 0 to 86399 and carries whole days into the date.
 */
private int				mTime;				// seconds in day, in local time.
private int				mDay;				// 1 or more, in local time.
private int				mMonth;				// 1 to 12, in local time.
private int				mYear;				// in local time.
private TimeZone 		mTimeZone;
private int				mFirstDayOfWeek;

// ---------------------------------------------------------
// constructors


/** Initializes instance variables. Intended to be
	called by constructors.
*/
private final void init() {
  // A value of 1 makes getDayOfWeek count from Sunday. Any other value makes it count from Monday.
  mFirstDayOfWeek = LocaleUtils.getFirstDayOfWeek();
}

/** Constructs a Date object with the calendar date and time
	of the moment of the creation of the object.
*/
public Date() {
	init();
	
	mTimeZone = TimeZone.getDefault();
	setToday();
}


/** Constructs a Date object with the calendar date and time
	of the moment of the creation of the object, and sets the
	associated timezone to the one provided.
*/
public Date(TimeZone zone) {
	init();
	
	mTimeZone = zone;
	setToday();
}


/** Constructs a Date object with the date provided in year, month, day order.
	The time of day of the object is midnight, and the timezone is
	set to the default one.
*/
public Date(int year, int month, int day) {
	init();
	
	mTimeZone = TimeZone.getDefault();
	mYear = year;
	mDay = day;
	// mYear and mDay must be set first. setMonth clamps the day to the month and computes
	// mJulianDays from all three, so Date(2001, 2, 30) becomes Feb 28, 2001.
	setMonth(month);
	mTime = 0;
}


/** Constructs a Date object with the specified number of seconds since
	the Unix epoch. The new object is set to the default timezone.
*/
public Date(int secondsFromUnixEpoch) {
	init();
	
	mTimeZone = TimeZone.getDefault();
	setUnixTimeGMT(secondsFromUnixEpoch);
}


/** Constructs a Date object with the specified number of seconds since
	the Unix epoch. The new object is set to the timezone provided.
*/
public Date(int secondsFromUnixEpoch, TimeZone zone) {
	init();
	
	mTimeZone = zone;
	setUnixTimeGMT(secondsFromUnixEpoch);
}


/** Constructs a Date object that is a copy of the one passed as parameter.
*/
public Date(Date that) {
	init();
	
	set(that);
}


// ---------------------------------------------------------
// methods



/** Copies the date information and the timezone from the Date object
	passed as parameter.
*/
public final void set(Date that) {
	mJulianDays = that.mJulianDays;
	mTime = that.mTime;
	mDay = that.mDay;
	mMonth = that.mMonth;
	mYear = that.mYear;
	mTimeZone = that.mTimeZone;
}

/** Sets the date in year, month, day order.
	The time is set at midnight.
*/
public final void set(int year, int month, int day) {
	mYear = year;
	mDay = day;
	setMonth(month);
	mTime = 0;
}

/** Sets the current timezone of this object.
*/
public final void setTimeZone(TimeZone zone) {
	mTimeZone = zone;
}

/** Returns the timezone the Date object is set for.
	This is a reference to the actual object that is used to
	compute the GMT dates of this Date object.
*/
public final TimeZone getTimeZone() {
	return mTimeZone;
}


/** Set the object to the appropriate values for today.
*/
public final void setToday() {
	setDangerTimeGMT(Hardware.getDate());
}


/** Set the object to the appropriate values for today, and
	set the timezone of the object according to the one provided.
*/
public final void setToday(TimeZone zone) {
	mTimeZone = zone;
	setToday();
}



/** Sets the current object to be the time specified in seconds
	from Danger's epoch.
*/
public final void setDangerTimeGMT(int dangerTime) {
	int		offset = 0;
	int		daysSince;
	
	// offset it so that it comes out right
	try {
		// A null mTimeZone throws here and is caught, which leaves offset at 0.
		offset = mTimeZone.getOffset();
	} catch (NullPointerException ex) {
		// no timezone: no offset
	}
	
	// Example: dangerTime 90000 with offset -3600 gives 86400, so daysSince is 1, JD is 2451546
	// (Jan 2, 2000) and the time is 0.
	daysSince = (dangerTime + offset) / kSecondsPerDay;
	mJulianDays = kBaseDangerRefTimeJD + daysSince;
	convertToGregorian();
	
	// A negative remainder borrows a day in setTime. For example, -3600 gives daysSince 0 and
	// becomes Dec 31, 1999 at 23:00. mTime holds standard time at this point, which is why the
	// daylight test below uses earlyCutoff true before the hour is added.
	setTime((dangerTime + offset) % kSecondsPerDay);
	
	// apply daylight savings
	if (inDaylightTime(true)) addHours(1);
}


/** Returns the current date of the object expressed as number
	of seconds since Danger's epoch, in GMT.
	Does not modify the state of the object.
*/
public final int getDangerTimeGMT() {
	int offset;
	int timeval;
	
	// calculate the GMT time from the offsets
	timeval = (mJulianDays - kBaseDangerRefTimeJD) * kSecondsPerDay;
	
	// This undoes setDangerTimeGMT: it subtracts the standard offset, plus one hour when the local
	// time is in daylight time.
	if (mTimeZone != null) {
		offset = mTimeZone.getOffset();
		
		// apply daylight savings
		if (inDaylightTime(false)) offset += kSecondsPerHour;
	} else {
		offset = 0;
	}
	
	// Example: Jan 2, 2000 at 00:00 local with offset +3600 and no daylight time gives 86400 -
	// 3600 + 0 = 82800.
	return timeval - offset + mTime;
}


/** Sets the current object to be the time specified in seconds
	from Danger's epoch, in local time.
*/
public final void setDangerTimeLocal(int dangerTime) {
	int		daysSince;
	
	daysSince = dangerTime / kSecondsPerDay;
	
	mJulianDays = kBaseDangerRefTimeJD + daysSince;
	convertToGregorian();
	
	setTime(dangerTime % kSecondsPerDay);
}


/** Returns the current date of the object expressed as number
	of seconds since Danger's epoch, in local time.
*/
public final int getDangerTimeLocal() {
	return (mJulianDays - kBaseDangerRefTimeJD) * kSecondsPerDay + mTime;
}


/** Sets the current object to be the time specified in seconds
	from the Unix epoch (Jan 1, 1970 GMT).
*/
public final void setUnixTimeGMT(int unixTime) {
	int		offset = 0;
	int		daysSince;
	
	// offset it so that it comes out right
	try {
		offset = mTimeZone.getOffset();
	} catch (NullPointerException ex) {
		// no timezone: no offset
	} 
	
	// Works the same way as setDangerTimeGMT, but days are counted from the Unix base day.
	daysSince = (unixTime + offset) / kSecondsPerDay;
	mJulianDays = kBaseUnixRefTimeJD + daysSince;
	convertToGregorian();
	
	setTime((unixTime + offset) % kSecondsPerDay);
	
	// apply daylight savings
	if (inDaylightTime(true)) addHours(1);
}


/** Returns the current date of the object expressed as number
	of seconds since the Unix epoch (Jan 1, 1970 GMT).
	Uses the timezone information set in the Date object beforehand.
*/
public final int getUnixTimeGMT() {
	int		offset;
	int		timeval;
	
	// calculate the GMT time from the offsets
	timeval = (mJulianDays - kBaseUnixRefTimeJD) * kSecondsPerDay;
	
	if (mTimeZone != null) {
		offset = mTimeZone.getOffset();
		
		// apply daylight savings
		if (inDaylightTime(false)) offset += kSecondsPerHour;
	} else {
		offset = 0;
	}
	
	return timeval - offset + mTime;
}


/** Sets the current object to be the time specified in seconds
	from the Unix epoch (Jan 1, 1970), in local time.
*/
public final void setUnixTimeLocal(int unixTime) {
	int		daysSince;
	
	daysSince = unixTime / kSecondsPerDay;
	
	mJulianDays = kBaseUnixRefTimeJD + daysSince;
	convertToGregorian();
	
	setTime(unixTime % kSecondsPerDay);
}



/** Returns the current date of the object expressed as number
	of seconds since the Unix epoch (Jan 1, 1970), in local time.
*/
public final int getUnixTimeLocal() {
	return (mJulianDays - kBaseUnixRefTimeJD) * kSecondsPerDay + mTime;
}


/** Decides if the time is within daylight savings time: from
	2:00am on the first Sunday in April to 2:00am on the last
	Sunday of October.
	
	"earlyCutoff" selects an earlier cutoff hour on the last Sunday
	of October.
*/
public final boolean inDaylightTime(boolean earlyCutoff) {
	// The April/October rule is fixed. The time zone only decides whether it applies at all,
	// through useDaylightTime.
	int		month;

	if (mTimeZone == null) return false;
	if (!mTimeZone.useDaylightTime()) return false;
	
	month = getMonth();
	
	if ((month > 4) && (month < 10)) return true;
	else {
		int		day = getDay();
		int		dow = getDayOfWeekFromSunday();
		int		hours;
		
		hours = getHours();
		
		if (month == 4) {

			// After the 7th, the first Sunday has always passed.
			if (day > 7) return true;
			
			if (dow == 0) {
				if (hours >= 2) return true;
			} else {
				// day - dow is the date of the latest Sunday, with dow treated as days since
				// Sunday. Example: Tuesday April 3 gives 1, so the first Sunday has passed.
				if (day - dow > 0) return true;
			}
		} else if (month == 10) {
			
			// The last Sunday of October always falls on the 25th to the 31st.
			if (day < 25) return true;
			
			if (dow == 0) {
				// the cutoff hour depends on earlyCutoff
				if (earlyCutoff) {
					// The setters test standard time before adding the hour, so the 2:00 daylight
					// change reads as 1:00 here.
					if (hours < 1) return true;
				} else {
					if (hours < 2) return true;
				}
			} else {
				// Example: Tuesday Oct 27 gives 27 - 24 - 2 = 1, which is not below 1. The last
				// Sunday was the 25th, so daylight time has ended.
				if (day - 24 - dow < 1) return true;
			}
		}
	}
	
	return false;
}



/**
 * Compares only the day and the time of day, not the time zone. It takes a Date, so it overloads
 * Object.equals rather than overriding it.
 */
public final boolean equals(Date that) {
	return
		that.mJulianDays == this.mJulianDays
		&&	that.mTime == this.mTime;
}


public final int compareTo(Date that) {
	if (this.mJulianDays > that.mJulianDays) {
		return 1;
	} else if (this.mJulianDays < that.mJulianDays) {
		return -1;
	} else if (this.mTime > that.mTime) {
		return 1;
	} else if (this.mTime < that.mTime) {
		return -1;
	}
	
	return 0;
}



public final int getSeconds() {
	return (mTime % 60);
}

public final int getMinutes() {
	return ((mTime % 3600) / 60);
}

public final int getHours() {
	return (mTime / 3600);
}

public final int getDay() {
	return mDay;
}

public final int getMonth() {
	return mMonth;
}

public final int getYear() {
	return mYear;
}

public final int getTime() {
	return mTime;
}


/**
 * Replaces only the seconds. For example, 1:02:05 (3725) with 30 gives 3750. Values outside 0 to
 * 59 carry through setTime.
 */
public final void setSeconds(int secs) {
	setTime(secs + (mTime - getSeconds()));
}

public final void addSeconds(int secs) {
	setTime(mTime + secs);
}

public final void setMinutes(int minutes) {
	setTime(minutes * 60 + (mTime - getMinutes() * 60));
}

public final void addMinutes(int minutes) {
	setTime(mTime + minutes * 60);
}

public final void setHours(int hours) {
	setTime(hours * 3600 + (mTime - getHours() * 3600));
}

public final void addHours(int hours) {
	setTime(mTime + hours * 3600);
}

/**
 * Moves by the difference in Julian days, so out-of-range values roll over. setDay(0) gives the
 * last day of the previous month, and setDay(32) in January gives Feb 1.
 */
public final void setDay(int day) {
	// reposition to the day
	mJulianDays += day - mDay;
	convertToGregorian();
}

public final void addDays(int days) {
	mJulianDays += days;
	convertToGregorian();
}

/**
 * Examples: 0 gives December of the previous year, -13 gives November two years back, and 14 gives
 * February of the next year. The day is clamped before mJulianDays is recomputed.
 */
public final void setMonth(int month) {
	int		sign;
	int		tmp;
	
	if (month < 1) {
		// count the months back from December of the previous year
		tmp = -month;
		
		month = 12 - (tmp % 12);
		
		mYear -= (tmp / 12) + 1;
	} else if (month > 12) {
		// add divisor to numerator until the remainder is larger
		// than the denominator
		tmp = month - 1;
		
		if (tmp < 0) sign = -1;
		else sign = 1;
		
		tmp *= sign;
		month = (tmp % 12) + 1;
		
		mYear += tmp / 12;
	}
	
	mMonth = month;
	
	adjustDays();
	mJulianDays = convertToJulianDays();
}

/**
 * The day is clamped, not rolled over: Jan 31 plus one month gives Feb 28 or 29.
 */
public final void addMonths(int months) {
	int		sign;
	int		tmp;
	
	// set the month with the wrapping code that can deal with year overflows
	
	tmp = mMonth + months;
	
	if (tmp < 1) {
		// count the months back from December of the previous year
		tmp = -tmp;
		
		mMonth = 12 - (tmp % 12);
		
		mYear -= (tmp / 12) + 1;
	} else if (tmp > 12) {
		// add divisor to numerator until the remainder is larger
		// than the denominator
		tmp -= 1;
		
		if (tmp < 0) sign = -1;
		else sign = 1;
		
		tmp *= sign;
		mMonth = (tmp % 12) + 1;
		
		mYear += tmp / 12;
	} else {
		// set the new month
		mMonth = tmp;
	}
	
	adjustDays();
	mJulianDays = convertToJulianDays();
}

/**
 * Feb 29 set to a common year becomes Feb 28.
 */
public final void setYear(int year) {
	mYear = year;
	
	adjustDays();
	mJulianDays = convertToJulianDays();
}

public final void addYears(int years) {
	mYear += years;
	
	adjustDays();
	mJulianDays = convertToJulianDays();
}

public final void setTime(int hours, int minutes, int seconds) {
	setTime(hours * 3600 + minutes * 60 + seconds);
}

/**
 * Examples: -3600 moves to the previous day at 82800, and 90000 moves to the next day at 3600.
 */
public final void setTime(int time) {
	if (time < 0) {
		// subtract toward a lower number of days (rounding down)
		setDay(getDay() + (time - (kSecondsPerDay - 1)) / kSecondsPerDay);
		// Java's % keeps the sign, so kSecondsPerDay is added before the second %. For -3600 this
		// gives (-3600 + 86400) % 86400 = 82800.
		mTime = (time % kSecondsPerDay + kSecondsPerDay) % kSecondsPerDay;
	} else if (time >= kSecondsPerDay) {
		// add to a larger number of days
		setDay(getDay() + time / kSecondsPerDay);
		mTime = time % kSecondsPerDay;
	} else {
		// leave the days where they are
		mTime = time % kSecondsPerDay;
	}
}



/**
 * Examples: 1900 is not a leap year, 2000 is.
 */
public final boolean isLeapYear() {
	boolean		isLeapYear = false;

	// rules:
	// every year divisible by 4 is a leap year.
	// every 4-divisible year divisible by 100 is NOT a leap year.
	// every 400-divisible year is a leap year even if it's divisible by 100.
	
	if (mYear % 4 == 0 && mYear % 100 != 0) isLeapYear = true;
	else if (mYear % 400 == 0) isLeapYear = true;
	
	return isLeapYear;
}


public final String getTimeString() {
	StringBuffer tmpString = new StringBuffer();

	tmpString.append(get12HourString());
	tmpString.append(':');
	tmpString.append(getMinutesString());
	tmpString.append(getAMPMString());

	return tmpString.toString();
}



public final String getShortTimeString() {
	StringBuffer tmpString = new StringBuffer();

	tmpString.append(get12HourString());
	tmpString.append(':');
	tmpString.append(getMinutesString());

	return tmpString.toString();
}

public final String get24HourTimeString() {
	StringBuffer tmpString = new StringBuffer();

	tmpString.append(getHours());
	tmpString.append(':');
	tmpString.append(getMinutesString());

	return tmpString.toString();
}



public final String getSecondsString() {
	int		seconds;
	String s;
	
	seconds = getSeconds();
	
	if (seconds < 10) s = new StringBuffer().append('0').append(seconds).toString();
	else s = String.valueOf(seconds);
	
	return s;
}

public final String getMinutesString() {
	int		minutes;
	String s;
	
	minutes = getMinutes();
	
	if (minutes < 10) s = new StringBuffer().append('0').append(minutes).toString();
	else s = String.valueOf(minutes);
	
	return s;
}

/**
 * Hour 0 shows as 12, 12 stays 12, and 13 shows as 1.
 */
public final String get12HourString() {
	int		hours;
	String s;
	
	hours = getHours();
	
	if (hours > 12) hours -= 12;
	else if (hours < 1) hours = 12;
	
	s = String.valueOf(hours);
	
	return s;
}

public final String getAMPMString() {
	return (getHours() < 12 ? kAMPMStrings[ 0 ] : kAMPMStrings[ 1 ]);
}

public final String getEraString() { 
	// Year 0 and negative years give the era string at index 0.
	return (getYear() > 0 ? kEraStrings[ 1 ] : kEraStrings[ 0 ]);
}


public final String getMonthString() {
	return kMonthStrings[mMonth - 1];
}

public static final String getMonthString(int month) {
	return kMonthStrings[month - 1];
}

public final String getShortMonthString() {
	return kMonthShortStrings[mMonth - 1];
}



/**
 * kDayStrings is indexed from Sunday. In Monday-first locales getDayOfWeek gives Monday as 0, so
 * adding 1 modulo 7 realigns it: Sunday goes from 6 to 0.
 */
public final String getDayString() {
	int dayOfWeek = getDayOfWeek();
	// adjust for monday-first
	if (mFirstDayOfWeek == 2) dayOfWeek = (dayOfWeek + 1) % 7;
	return kDayStrings[dayOfWeek];
}

/**
 * dayOfWeek is counted from the locale's first day of the week.
 */
public static final String getDayString(int dayOfWeek) {
	// adjust for monday-first
	if (LocaleUtils.getFirstDayOfWeek() == 2) dayOfWeek = (dayOfWeek + 1) % 7;
	return kDayStrings[dayOfWeek];
}

public final String getShortDayString() {
	int dayOfWeek = getDayOfWeek();
	// adjust for monday-first
	if (mFirstDayOfWeek == 2) dayOfWeek = (dayOfWeek + 1) % 7;
	return kDayShortStrings[dayOfWeek];
}

public static final String getShortDayString(int dayOfWeek) {
	// adjust for monday-first locales
	if (LocaleUtils.getFirstDayOfWeek() == 2) dayOfWeek = (dayOfWeek + 1) % 7;
	return kDayShortStrings[dayOfWeek];
}

/**
 * Example: 2007 gives "07". Years of one or two digits are returned unchanged.
 */
public final String getShortYearString() {
	String s = new StringBuffer().append(mYear).toString();
	int length = s.length();
	// get only the last two digits
	if (length > 2) s = s.substring(length - 2);
	return s;
}

public final String getDateString() {
	StringBuffer tmpString;

	tmpString = new StringBuffer(); 

	tmpString.append(getMonthString());
	tmpString.append(' ');
	tmpString.append(getDay());
	tmpString.append(", ");
	tmpString.append(getYear());

	return tmpString.toString();
}

public final String getShortDateString() {
	StringBuffer tmpString;

	tmpString = new StringBuffer(); 
	
	tmpString.append(getMonth());
	tmpString.append('/');
	tmpString.append(getDay());
	tmpString.append('/');
	tmpString.append(getYear());
	
	return tmpString.toString();
}

public final String getShortestDateString() {
	StringBuffer tmpString;

	tmpString = new StringBuffer(); 

	tmpString.append(getMonth());
	tmpString.append('/');
	tmpString.append(getDay());

	return tmpString.toString();
}

// private methods


private final void adjustDays() {
	// adjust the number of days to the proper range for the new month/year
	
	// count the number of days in the new month:
	
	int		daysInMonth;
	
	// kMonthTotals[m] is the number of days before month m in a common year, and index 13 holds
	// 365. For April this gives 120 - 90 = 30.
	daysInMonth = kMonthTotals[mMonth + 1] - kMonthTotals[mMonth];

	// account for leap years	
	if (mMonth == 2 && isLeapYear()) daysInMonth++;		// February, leap year	
	
	// if the number of days is too large, move a day at a time until it fits
	// with the month.
	
	while (mDay > daysInMonth) mDay--;
}


/** Converts the Julian day value into Gregorian format
*/
private final void convertToGregorian() {
	// This uses integer division only and depends on truncation. 146097 is the number of days in
	// 400 Gregorian years and 1461 the number in 4 Julian years. Example: JD 2451545 gives Jan 1,
	// 2000.
	int		l, n, i, j, k;

	l = mJulianDays + 68569;
	n = 4 * l / 146097;
	l = l - (146097 * n + 3) / 4;
	i = 4000 * (l + 1) / 1461001;
	l = l - 1461 * i / 4 + 31;
	j = 80 * l / 2447;
	mDay = l - 2447 * j / 80;
	k = j / 11;
	mMonth = j + 2 - 12 * k;
	mYear = 100 * (n - 49) + i + k;
}


/** Converts the Gregorian date into Julian day format
*/
private final int convertToJulianDays() {
	int		x;			// temp storage for partial calculations
	int		month, year;
	
	month = mMonth;
	year = mYear;
	
	// Counting years from March puts Feb 29 at the end of the counting year, so the leap terms
	// below need no month test.
	if (month < 3) {						// adjust year and month for counting
		year--;
		month += 12;
	}
	
	// Example: Jan 1, 2000 becomes month 13 of 1999. 1 + 306 + 729635 + 499 - 19 + 4 + 1721119 =
	// 2451545.
	x = mDay;								// day, and the month correction factor
	x += ((153 * month - 457) / 5);			// days in month adjustment
	x += 365 * year;						// days in year adjustment
	x += (year / 4);						// leap year adjustment
	x -= (year / 100);						// double-corrected Gregorian leap year adjustment
	x += (year / 400);						// gregorian leap year adjustment
	x = x + 1721119;						// offset to the Julian Day Number

	return x;
}


/** Returns the day of the week in which the current object is
	currently set, counted from the locale's first day of the week.
*/
public final int getDayOfWeek() {
	int julianDays;
	// A JD that is a multiple of 7 is a Monday, and adding 1 makes Sunday 0. Example: JD 2451545
	// (a Saturday) gives 6 counted from Sunday and 5 counted from Monday.
	if (mFirstDayOfWeek == 1) julianDays = this.mJulianDays + 1;
	else julianDays = this.mJulianDays;
	return julianDays % 7;
}

/** Returns the day of the week with Sunday as day 0.
*/
public final int getDayOfWeekFromSunday() {
	return (mJulianDays + 1) % 7;
}

/** Returns the difference between mJulianDays and the Julian
	Day of the "that" parameter Date.
*/
public final int getDaysBetween(Date that) {
	return this.mJulianDays - that.mJulianDays;
}

/** Returns the number of days in the month of the current object
	(that is adjusted for leap years).
*/
public final int getDaysInMonth() {
	int daysInMonth = kMonthTotals[mMonth + 1] - kMonthTotals[mMonth];
	
	// account for leap years	
	if (mMonth == 2 && isLeapYear()) daysInMonth++;		// February, leap year	
	return daysInMonth;
}

/** Returns the largest number of days the month of the current object
	can have (29 for February).
*/
public final int getMaxDaysInMonth() {
	// Returns 29 for February in every year.
	int daysInMonth = kMonthTotals[mMonth + 1] - kMonthTotals[mMonth];

	// February can have 29 days
	if (mMonth == 2) daysInMonth++;
	return daysInMonth;
}

/** Returns which occurrence of its weekday the current day is
	within the month, e.g. 2 for the 8th to the 14th.
*/
public final int getOrdinalDayOfMonth() {
	// compute at base 1
	int i = mDay;
	// This is mDay / 7 rounded up: 7 gives 1, 8 gives 2, 15 gives 3.
	int result = i / 7;
	// round up
	if (mDay % 7 != 0) result++;
	return result;
}

}
