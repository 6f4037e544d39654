package danger.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import danger.app.Event;
import danger.app.EventType;
import danger.app.SystemEventIds;
import danger.internal.Date;
import danger.system.TestSystem;

/**
 * The date editor's rules: a field changed by its picker or by typed digits, days kept within the
 * month, 12-hour time with AM/PM, and the date kept within the limits. Runs on the booted headless
 * system (fonts, styles and the locale's month names).
 */
public class DateTimeEditorTest
{
	// change events of the fields, as the pickers send them (data = the picked value)
	private static final int kMonthChange = SystemEventIds.kDateTimeEditor_MonthChange;
	private static final int kDayChange = SystemEventIds.kDateTimeEditor_DayChange;
	private static final int kYearChange = SystemEventIds.kDateTimeEditor_YearChange;
	private static final int kHourChange = SystemEventIds.kDateTimeEditor_HourChange;
	private static final int kAMPMChange = SystemEventIds.kDateTimeEditor_AMPMChange;

	@BeforeClass
	public static void boot()
	{
		assertTrue(TestSystem.boot());
	}

	private static void pick(DateTimeEditor editor, int type, int value)
	{
		editor.receiveEvent(new Event(editor, type, 0, value, null));
	}

	private static String ymd(Date d)
	{
		return d.getYear() + "-" + d.getMonth() + "-" + d.getDay();
	}

	@Test
	public void pickedFieldsKeepTheDayInTheMonth()
	{
		DateTimeEditor editor = new DateTimeEditor(new Date(2004, 1, 31));
		// medium format: the month picker answers with the index into the names
		pick(editor, kMonthChange, 1);
		assertEquals("2004-2-29", ymd(editor.getDate()));
		pick(editor, kDayChange, 31);
		assertEquals("2004-2-29", ymd(editor.getDate()));
		pick(editor, kYearChange, 2005);
		assertEquals("2005-2-28", ymd(editor.getDate()));

		// short format: month by number, two-digit year within the century shown
		editor.setFormat(1);
		pick(editor, kMonthChange, 12);
		pick(editor, kYearChange, 7);
		assertEquals("2007-12-28", ymd(editor.getDate()));
	}

	@Test
	public void timeFieldsUseTwelveHoursAndAmPm()
	{
		Date start = new Date(2004, 6, 1);
		start.setTime(15, 45, 0);
		DateTimeEditor editor = new DateTimeEditor(start);
		editor.setFormat(4);
		pick(editor, kHourChange, 12);
		assertEquals(12, editor.getDate().getHours());
		pick(editor, kAMPMChange, 0);
		assertEquals(0, editor.getDate().getHours());
		pick(editor, kHourChange, 9);
		assertEquals(9, editor.getDate().getHours());
		assertEquals(45, editor.getDate().getMinutes());
	}

	@Test
	public void typedDigitsReplaceTheFocusedFieldOnlyWhenValid()
	{
		DateTimeEditor editor = new DateTimeEditor(new Date(2004, 3, 10));
		// medium format children: month, " ", day, ", ", year
		View day = editor.getChildAt(2);
		editor.setFocusedChild(day);
		Event key = new Event(EventType.EVENT_KEY_DOWN, '1', '1');
		editor.eventKeyDown('1', key);
		editor.eventKeyDown('5', key);
		assertEquals("2004-3-15", ymd(editor.getDate()));
		editor.eventKeyDown('4', key);
		editor.eventKeyDown('5', key);
		assertEquals("2004-3-15", ymd(editor.getDate()));
		// a single digit applies when the focus leaves the field
		editor.eventKeyDown('7', key);
		editor.setFocusedChild(editor.getChildAt(0));
		assertEquals("2004-3-7", ymd(editor.getDate()));
	}

	@Test
	public void dateStaysWithinTheLimits()
	{
		DateTimeEditor editor = new DateTimeEditor(new Date(2004, 3, 20));
		editor.min(new Date(2004, 3, 10));
		editor.max(new Date(2004, 12, 31));
		pick(editor, kDayChange, 1);
		assertEquals("2004-3-10", ymd(editor.getDate()));
		pick(editor, kYearChange, 2010);
		assertEquals("2004-12-31", ymd(editor.getDate()));

		editor.limitToUnixEpoch();
		editor.setDate(new Date(2040, 6, 1));
		assertEquals("2038-1-19", ymd(editor.getDate()));
		editor.setDate(new Date(1960, 6, 1));
		assertEquals("1970-1-1", ymd(editor.getDate()));

		editor.limitToDangerEpoch();
		editor.setDate(new Date(1999, 12, 31));
		assertEquals("2000-1-1", ymd(editor.getDate()));
		editor.setDate(new Date(2040, 6, 1));
		assertEquals("2040-6-1", ymd(editor.getDate()));
	}
}
