package danger.ui;

import danger.app.Alarm;
import danger.app.Event;
import danger.app.EventType;
import danger.app.SystemEventIds;
import danger.internal.Date;
import danger.util.LocaleUtils;
import danger.util.StringUtils;

/**
 * Edits a date or a time of day in a row of fields. Format 1 shows month/day/year in digits, 2
 * the short month name, day and year, 3 the long month name, day and year, 4 the time as hour,
 * minute and AM/PM.
 *
 * <p>The wheel moves between the fields. Pressing the wheel (or Return) on a field opens a
 * picker for it; typed digits replace a numeric field, taking effect when the field is full,
 * after a 2 second pause or when the focus leaves it. The date always stays within the limits
 * set with <code>min</code>, <code>max</code>, <code>limitToUnixEpoch</code> and
 * <code>limitToDangerEpoch</code>. Each change sends the control's event.
 */
public class DateTimeEditor extends Control
{
	// Fields; the select and change event types are kDateTimeEditor_Base - field and
	// kDateTimeEditor_Base - 6 - field (SystemEventIds), addressed to this editor.
	static final int kMonth = 0;
	static final int kDay = 1;
	static final int kYear = 2;
	static final int kHour = 3;
	static final int kMinute = 4;
	static final int kAMPM = 5;

	private static final int kSelectBase = SystemEventIds.kDateTimeEditor_Base;
	private static final int kChangeBase = kSelectBase - 6;

	// Year range of the picker when no limit is set.
	private static final int kFirstYear = 1900;
	private static final int kLastYear = 2100;

	private static final int RADIUS = 2;
	private static final int kMargin = 3;

	private Date mDate;
	private Date mMin;
	private Date mMax;
	private int mFormat;

	// The field views by field; null for fields the format does not show.
	private StaticText[] mFields;

	// Digits typed into the focused field, not yet applied.
	private String mKeyString;
	private int mKeyField;
	private Alarm mKeyInputAlarm;

	/**
	 * Constructs an editor for the current date, in the medium format.
	 */
	public DateTimeEditor()
	{
		this(new Date());
	}

	/**
	 * Constructs an editor for a date, in the medium format.
	 *
	 * @param date the date to edit; it is copied
	 */
	public DateTimeEditor(Date date)
	{
		mDate = new Date(date);
		mKeyString = "";
		mKeyField = -1;
		setAcceptFocus(true);
		setHasBorder(true);
		setFormat(2);
	}

	/**
	 * Sets what the editor shows: 1 short date, 2 medium date, 3 long date, 4 time of day.
	 * Other values are taken as 2.
	 *
	 * @param format the format
	 */
	public void setFormat(int format)
	{
		if (format < 1 || format > 4)
		{
			format = 2;
		}
		cancelKeyInput();
		mFormat = format;
		removeAllChildren();
		mFields = new StaticText[6];

		Font font = mStyle.getLabelFont(true);
		int x = kMargin;
		if (format == 4)
		{
			x = addField(kHour, "00", font, x);
			x = addSeparator(":", font, x);
			x = addField(kMinute, "00", font, x);
			x = addSeparator(" ", font, x);
			x = addField(kAMPM, widest(LocaleUtils.getAMPM(), font), font, x);
		}
		else if (format == 1)
		{
			x = addField(kMonth, "00", font, x);
			x = addSeparator(Date.kDateSeparator, font, x);
			x = addField(kDay, "00", font, x);
			x = addSeparator(Date.kDateSeparator, font, x);
			x = addField(kYear, "00", font, x);
		}
		else
		{
			String[] months = (format == 2) ? LocaleUtils.getShortMonths() : LocaleUtils.getLongMonths();
			x = addField(kMonth, widest(months, font), font, x);
			x = addSeparator(" ", font, x);
			x = addField(kDay, "00", font, x);
			x = addSeparator(", ", font, x);
			x = addField(kYear, "0000", font, x);
		}
		super.setSize(x + kMargin, font.getAscent() + font.getDescent() + 2 * kMargin);
		updateFields();
	}

	/**
	 * Returns the date shown. Digits still being typed are applied first.
	 *
	 * @return the editor's date (not a copy; pass it to <code>setDate</code> after changing it)
	 */
	public Date getDate()
	{
		finalizeKeyInput();
		return mDate;
	}

	/**
	 * Shows a date, moved into the limits if it lies outside them.
	 *
	 * @param date the date; it is copied
	 */
	public void setDate(Date date)
	{
		cancelKeyInput();
		mDate = new Date(date);
		clamp();
		updateFields();
	}

	/**
	 * Sets the earliest date the editor accepts.
	 *
	 * @param min the earliest date, or null for none; it is copied
	 */
	public void min(Date min)
	{
		mMin = (min == null) ? null : new Date(min);
		clamp();
		updateFields();
	}

	/**
	 * Sets the latest date the editor accepts.
	 *
	 * @param max the latest date, or null for none; it is copied
	 */
	public void max(Date max)
	{
		mMax = (max == null) ? null : new Date(max);
		clamp();
		updateFields();
	}

	/**
	 * Limits the date to what 32-bit seconds since 1970-01-01 can hold (up to 2038-01-19).
	 */
	public void limitToUnixEpoch()
	{
		Date min = new Date(mDate);
		min.setUnixTimeLocal(0);
		Date max = new Date(mDate);
		max.setUnixTimeLocal(Integer.MAX_VALUE);
		mMin = min;
		mMax = max;
		clamp();
		updateFields();
	}

	/**
	 * Limits the date to what 32-bit seconds since 2000-01-01 can hold (up to 2068-01-19).
	 */
	public void limitToDangerEpoch()
	{
		Date min = new Date(mDate);
		min.setDangerTimeLocal(0);
		Date max = new Date(mDate);
		max.setDangerTimeLocal(Integer.MAX_VALUE);
		mMin = min;
		mMax = max;
		clamp();
		updateFields();
	}

	public boolean receiveEvent(Event event)
	{
		int type = event.type;
		if (type <= kSelectBase && type > kSelectBase - 6)
		{
			showPicker(kSelectBase - type);
			return true;
		}
		if (type <= kChangeBase && type > kChangeBase - 6)
		{
			changeField(kChangeBase - type, event.data);
			return true;
		}
		if (type == EventType.EVENT_ALARM)
		{
			// The typing pause is over.
			finalizeKeyInput();
			return true;
		}
		return super.receiveEvent(event);
	}

	public boolean eventKeyDown(char key, Event event)
	{
		if (key >= '0' && key <= '9')
		{
			int field = focusedField();
			if (field < 0 || !isNumeric(field))
			{
				return true;
			}
			if (field != mKeyField)
			{
				finalizeKeyInput();
				mKeyField = field;
				mKeyString = "";
			}
			mKeyString += key;
			mFields[field].setText(mKeyString);
			if (mKeyString.length() >= digits(field))
			{
				finalizeKeyInput();
			}
			else
			{
				if (mKeyInputAlarm != null)
				{
					mKeyInputAlarm.deactivate();
				}
				mKeyInputAlarm = new Alarm(2, this);
				mKeyInputAlarm.activate();
			}
			return true;
		}
		return super.eventKeyDown(key, event);
	}

	public void setFocusedChild(View v, boolean forward)
	{
		// Digits typed into a field apply when the focus leaves it.
		finalizeKeyInput();
		super.setFocusedChild(v, forward);
	}

	public void loseFocus()
	{
		finalizeKeyInput();
		super.loseFocus();
	}

	public void paint(Pen p)
	{
		Rect r = getBounds();
		if (isEnabled())
		{
			p.setColor(mStyle.getFrameColor(isFocused()));
			p.fillRoundRect(r, RADIUS, RADIUS);
			r.inset(1, 1);
			p.setColor(mStyle.getBackgroundColor(false));
			p.fillRoundRect(r, RADIUS, RADIUS);
		}
		else
		{
			p.setColor(mStyle.getBackgroundColor(false));
			p.fillRoundRect(r, RADIUS, RADIUS);
			p.setColor(mStyle.getColor(10));
			p.drawRoundRect(r, RADIUS, RADIUS);
		}
		paintChildren(p);
	}

	/**
	 * Sets one field to a value (a picker's answer: a month 1..12, or the index into the month
	 * names for the named formats; a day; a year; an hour 1..12; a minute; 0 AM or 1 PM), keeps
	 * the date within the limits and sends the control's event.
	 */
	void changeField(int field, int value)
	{
		Date date = new Date(mDate);
		int hours = date.getHours();
		switch (field)
		{
			case kMonth:
				date.setMonth((mFormat == 1) ? value : value + 1);
				break;
			case kDay:
				date.setDay(Math.max(1, Math.min(value, daysInMonth(date))));
				break;
			case kYear:
				if (mFormat == 1 && value < 100)
				{
					// Two digits keep the century shown.
					value += date.getYear() - date.getYear() % 100;
				}
				date.setYear(value);
				break;
			case kHour:
				date.setHours(value % 12 + (hours >= 12 ? 12 : 0));
				break;
			case kMinute:
				date.setMinutes(value);
				break;
			case kAMPM:
				date.setHours(hours % 12 + (value != 0 ? 12 : 0));
				break;
			default:
				return;
		}
		mDate = date;
		clamp();
		updateFields();
		sendEvent();
	}

	/**
	 * Applies the digits typed into a field: a value outside the field's range is dropped.
	 */
	void finalizeKeyInput()
	{
		if (mKeyInputAlarm != null)
		{
			mKeyInputAlarm.deactivate();
			mKeyInputAlarm = null;
		}
		int field = mKeyField;
		String typed = mKeyString;
		mKeyField = -1;
		mKeyString = "";
		if (field < 0 || typed == null || typed.length() == 0)
		{
			return;
		}
		int value = StringUtils.toInt(typed);
		if (value >= lowest(field) && value <= highest(field))
		{
			changeField(field, value);
		}
		else
		{
			updateFields();
		}
	}

	private void cancelKeyInput()
	{
		if (mKeyInputAlarm != null)
		{
			mKeyInputAlarm.deactivate();
			mKeyInputAlarm = null;
		}
		mKeyField = -1;
		mKeyString = "";
	}

	private void clamp()
	{
		if (mMin != null && mDate.compareTo(mMin) < 0)
		{
			mDate.set(mMin);
		}
		if (mMax != null && mDate.compareTo(mMax) > 0)
		{
			mDate.set(mMax);
		}
	}

	private void updateFields()
	{
		if (mFields == null)
		{
			return;
		}
		for (int field = 0; field < mFields.length; field++)
		{
			if (mFields[field] != null)
			{
				mFields[field].setText(text(field));
			}
		}
		invalidate();
	}

	private String text(int field)
	{
		switch (field)
		{
			case kMonth:
				if (mFormat == 1)
				{
					return String.valueOf(mDate.getMonth());
				}
				String[] months = (mFormat == 2) ? LocaleUtils.getShortMonths() : LocaleUtils.getLongMonths();
				return months[mDate.getMonth() - 1];
			case kDay:
				return String.valueOf(mDate.getDay());
			case kYear:
				if (mFormat == 1)
				{
					int y = mDate.getYear() % 100;
					return (y < 10 ? "0" : "") + y;
				}
				return String.valueOf(mDate.getYear());
			case kHour:
				int h = mDate.getHours() % 12;
				return String.valueOf(h == 0 ? 12 : h);
			case kMinute:
				int m = mDate.getMinutes();
				return (m < 10 ? "0" : "") + m;
			default:
				return LocaleUtils.getAMPM()[mDate.getHours() >= 12 ? 1 : 0];
		}
	}

	private void showPicker(int field)
	{
		finalizeKeyInput();
		StaticText view = mFields[field];
		if (view == null)
		{
			return;
		}
		PickerWindow picker;
		if (field == kMonth && mFormat != 1)
		{
			String[] months = (mFormat == 2) ? LocaleUtils.getShortMonths() : LocaleUtils.getLongMonths();
			picker = new StringPickerWindow(months, mDate.getMonth() - 1);
		}
		else if (field == kAMPM)
		{
			picker = new StringPickerWindow(LocaleUtils.getAMPM(), mDate.getHours() >= 12 ? 1 : 0);
		}
		else
		{
			int value = StringUtils.toInt(text(field));
			if (field == kYear && mFormat != 1)
			{
				value = mDate.getYear();
			}
			picker = new PickerWindow(lowest(field), highest(field), value, field != kYear);
		}
		picker.setEvent(this, kChangeBase - field);

		// Over the field, kept inside the window.
		Rect place = localToGlobal(view.getFrame());
		picker.setPosition(place.left - 3, place.top - (picker.getHeight() - place.getHeight()) / 2);
		Rect frame = picker.getFrame();
		if (mWindow != null)
		{
			Rect bounds = mWindow.getFrame();
			int dx = Math.min(0, bounds.right - frame.right - 2);
			int dy = Math.min(0, bounds.bottom - frame.bottom);
			dx = Math.max(dx, bounds.left - frame.left);
			dy = Math.max(dy, bounds.top - frame.top);
			picker.setPosition(frame.left + dx, frame.top + dy);
		}
		picker.show();
	}

	private int focusedField()
	{
		View focused = getFocusedChild();
		for (int field = 0; field < mFields.length; field++)
		{
			if (focused != null && mFields[field] == focused)
			{
				return field;
			}
		}
		return -1;
	}

	private boolean isNumeric(int field)
	{
		return field != kAMPM && (field != kMonth || mFormat == 1);
	}

	private int digits(int field)
	{
		return (field == kYear && mFormat != 1) ? 4 : 2;
	}

	private int lowest(int field)
	{
		switch (field)
		{
			case kMonth:
			case kDay:
			case kHour:
				return 1;
			case kYear:
				if (mFormat == 1)
				{
					return 0;
				}
				return (mMin != null) ? mMin.getYear() : kFirstYear;
			default:
				return 0;
		}
	}

	private int highest(int field)
	{
		switch (field)
		{
			case kMonth:
			case kHour:
				return 12;
			case kDay:
				return daysInMonth(mDate);
			case kYear:
				if (mFormat == 1)
				{
					return 99;
				}
				return (mMax != null) ? mMax.getYear() : kLastYear;
			case kMinute:
				return 59;
			default:
				return 1;
		}
	}

	private static int daysInMonth(Date date)
	{
		Date last = new Date(date);
		last.setDay(1);
		last.addMonths(1);
		last.addDays(-1);
		return last.getDay();
	}

	private int addField(int field, String widest, Font font, int x)
	{
		StaticText view = new StaticText(widest, font);
		view.setAcceptFocus(true);
		view.setAlignment(StaticText.kHAlignCenter);
		view.setEvent(this, kSelectBase - field);
		view.setPosition(x, kMargin);
		addChild(view);
		view.show();
		mFields[field] = view;
		return x + view.getWidth();
	}

	private int addSeparator(String text, Font font, int x)
	{
		StaticText view = new StaticText(text, font);
		view.setPosition(x, kMargin);
		addChild(view);
		view.show();
		return x + view.getWidth();
	}

	private static String widest(String[] strings, Font font)
	{
		String widest = "";
		for (int i = 0; i < strings.length; i++)
		{
			if (font.getWidth(strings[i]) > font.getWidth(widest))
			{
				widest = strings[i];
			}
		}
		return widest;
	}
}
