/*
 * Checks date stepping, the GMT and Unix epochs, daylight time, pattern formatting and caret
 * substitution on a system booted once for the class. Dates are compared through ymd, which writes
 * year, month and day without padding. The last test changes the default time zone and restores it
 * in a finally block, so later tests see the old zone.
 */
package danger.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import danger.SystemStrings;
import danger.system.Hardware;
import danger.system.TestSystem;
import danger.util.format.DateFormat;
import danger.util.format.StringFormat;

/**
 * Dates, times and formats on the booted system, whose resources give the month and
 * day names, the time zones and the format strings.
 */
public class DatesAndFormatsTest
{
	@BeforeClass
	public static void boot()
	{
		assertTrue(TestSystem.boot());
	}

	static String ymd(Date d)
	{
		return d.getYear() + "-" + d.getMonth() + "-" + d.getDay();
	}

	@Test
	public void steppingKeepsTheDayInTheMonthAndCrossesYears()
	{
		// Months count from 1. 31 January plus one month clamps to 29 February in the leap year
		// 2004; March 2004 minus 15 months is December 2002; month 14 carries into February of the
		// next year.
		Date d = new Date(2004, 1, 31);
		d.addMonths(1);
		assertEquals("2004-2-29", ymd(d));
		d.addDays(1);
		assertEquals("2004-3-1", ymd(d));
		d.addMonths(-15);
		assertEquals("2002-12-1", ymd(d));
		d.setMonth(14);
		assertEquals("2003-2-1", ymd(d));
		d.set(2000, 2, 29);
		// 29 February 2000 plus a year clamps to 28 February 2001.
		d.addYears(1);
		assertEquals("2001-2-28", ymd(d));
		assertEquals(366, new Date(2001, 1, 1).getDaysBetween(new Date(2000, 1, 1)));
		// 1900 divides by 100 but not by 400, so it is not a leap year; 2000 divides by 400, so it
		// is one.
		assertFalse(new Date(1900, 1, 1).isLeapYear());
		assertTrue(new Date(2000, 1, 1).isLeapYear());
		// 1 January 2000 was a Saturday
		assertEquals(6, new Date(2000, 1, 1).getDayOfWeekFromSunday());
		assertEquals("Saturday", new Date(2000, 1, 1).getDayString());
	}

	@Test
	public void bothEpochsAndTheTimeOfDay()
	{
		Date d = new Date(2000, 1, 1);
		d.setTimeZone(TimeZone.getTimeZone(TimeZone.kID_GMT));
		d.setUnixTimeGMT(0);
		assertEquals("1970-1-1", ymd(d));
		d.setDangerTimeGMT(0);
		assertEquals("2000-1-1", ymd(d));
		// Danger time 0 is midnight GMT on 1 January 2000, which is 10957 days × 86400 = 946684800
		// Unix seconds.
		assertEquals(946684800, d.getUnixTimeGMT());
		d.setDangerTimeGMT(86400 + 3600 * 13 + 60 * 5 + 9);
		assertEquals("2000-1-2", ymd(d));
		assertEquals(13, d.getHours());
		assertEquals(5, d.getMinutes());
		assertEquals(9, d.getSeconds());
		d.addSeconds(11 * 3600);
		// 13:05:09 on 2 January plus 11 hours is 00:05:09 on 3 January.
		assertEquals("2000-1-3", ymd(d));
		assertEquals(0, d.getHours());
	}

	@Test
	public void daylightTimeFromFirstSundayOfAprilToLastSundayOfOctober()
	{
		TimeZone pacific = TimeZone.getTimeZone(TimeZone.kID_Pacific);
		Date d = new Date(2004, 4, 4);
		d.setTimeZone(pacific);
		// 4 April 2004 is the first Sunday of April: at 1:00 standard time still holds, and at
		// 3:00 daylight time does.
		d.setTime(1, 0, 0);
		assertFalse(d.inDaylightTime(false));
		d.setTime(3, 0, 0);
		assertTrue(d.inDaylightTime(false));
		d.set(2004, 7, 1);
		assertTrue(d.inDaylightTime(false));
		// 30 October 2004 is the day before the last Sunday of October, so it is still daylight
		// time.
		d.set(2004, 10, 30);
		assertTrue(d.inDaylightTime(false));
		d.set(2004, 11, 1);
		assertFalse(d.inDaylightTime(false));
		d.setTimeZone(TimeZone.getTimeZone(TimeZone.kID_GMT));
		d.set(2004, 7, 1);
		assertFalse(d.inDaylightTime(false));
	}

	@Test
	public void dateFormatPatternLetters()
	{
		Date d = new Date(2004, 3, 7);
		d.setTime(13, 5, 9);
		assertEquals("2004-03-07 13:05:09", DateFormat.withFormat("yyyy-MM-dd HH:mm:ss", d));
		assertEquals("Sun, Mar 7 '04 at 1:05 PM", DateFormat.withFormat("EEE, MMM d ''yy 'at' h:mm a", d));
		assertEquals("March 7", DateFormat.withFormat("MMMM d", d));
		// k counts 1..24, K 0..11
		assertEquals("13 1", DateFormat.withFormat("k K", d));
		d.setTime(0, 0, 0);
		// At midnight k gives 24, K gives 0 and h gives 12 with AM; at noon k gives 12, K gives 0
		// and h gives 12 with PM.
		assertEquals("24 0 12 AM", DateFormat.withFormat("k K h a", d));
		d.setTime(12, 0, 0);
		assertEquals("12 0 12 PM", DateFormat.withFormat("k K h a", d));
	}

	@Test
	public void stringFormatSubstitutesArguments()
	{
		assertEquals("3 of 5 ^", StringFormat.withFormat("^0 of ^1 ^^", "3", "5"));
		assertEquals("c b a", StringFormat.withFormat("^2 ^1 ^0", "a", "b", "c"));
		assertEquals("Your account has been disabled. Please contact customer care. (42)",
				StringFormat.fromRsrc(SystemStrings.kRsrc_AccountDisabledMessage, "42"));
	}

	@Test
	public void gmtOffsetBecomesTheDefaultZone()
	{
		TimeZone before = TimeZone.getDefault();
		try
		{
			TimeZone.setGMTOffset(3);
			// The offset is given in hours and stored in seconds, so 3 hours is 10800.
			assertEquals(3 * 3600, TimeZone.getDefault().getOffset());
			Date d = new Date();
			d.setDangerTimeGMT(0);
			assertEquals(3, d.getHours());
			assertEquals(0, d.getDangerTimeGMT());
			assertEquals(3 * 3600, d.getDangerTimeLocal());
		}
		finally
		{
			TimeZone.setDefault(before);
		}
	}
}
