package danger.ui;

import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceDatabase;
import danger.app.ResourceIDs;
import danger.internal.Date;
import danger.util.LocaleUtils;

/**
 * Month grid. mFocusDay is -1 when no day has focus; otherwise keys and the wheel move it between
 * days and across months.
 */
class DatePickerView extends View
{

int mMonth, mYear;
Date mMin, mMax;
String mTitle;
int mStartDayIndex;
int mDayCount;
int mRowCount;
int mFocusDay;
Date mWorkDate;
boolean mAmericanWeekends;
boolean mHasBorder;
Font mTitleFont;
Font mWeekDayFont;
Font mWeekEndFont;
static Bitmap mLeftArrow;
static Bitmap mRightArrow;
Listener mEventListener;
int mEventType;
Listener mSuperFocusEventListener;
int mSuperFocusEventType;

/**
 * Reuses mWorkDate. Day 1 is set so getDayOfWeek gives the grid column of the month's first day.
 */
public final void setMonthAndYear(int month, int year)
{
int startDayIndex, dayCount;
Date date;

    date = mWorkDate;

    date.setMonth(month);
    date.setYear(year);
    date.setDay(1);

    // Month is read back so mMonth matches what the Date holds.
    month = date.getMonth();

    mMonth = month;
    mYear = year;
    dayCount = date.getDaysInMonth();

// make sure our focus day is still the same in the new month
    if (mFocusDay > dayCount)
    {
        // Keeps a focus day valid in shorter months, e.g. 31 becomes 30; -1 (no focus) is left
        // alone.
        mFocusDay = dayCount;
    }

// How many days in the month?
    dayCount = date.getDaysInMonth();
// What day of the week is this month going to start on?
    startDayIndex = date.getDayOfWeek();

    mDayCount = dayCount;
    mStartDayIndex = startDayIndex;
    dayCount += startDayIndex;
    // Rows = ceiling of (days + start column) / 7, e.g. 31 days starting in column 5 gives 36, so
    // 6 rows.
    mRowCount = (dayCount / 7) + (((dayCount % 7) > 0) ? 1 : 0);
}

public void min(Date min)
{
    mMin = min;
}

public void max(Date max)
{
    mMax = max;
}


public void paint(Pen pen)
{
int rowIndex, colIndex;
int fontHeight;
int firstDayOfWeek;
int focusDay, headerHeight;
int rowWidth, rowHeight;
int dayCount;
int todayMonth, todayDay, todayYear;
int topY, left;
int borderInset;
int top;
int width, height;
String str;
Date date;
Font font;
Bitmap lb, rb;

    width = getWidth();
    height = getHeight();

    borderInset = 2;

    focusDay = mFocusDay;

    date = new Date();

// is the today's month-day in the current month of the calendar?
// give the today's day a different hilight color
    todayYear = date.getYear();
    // -1 and 99 lie outside 1..31, so no cell gets the today outline unless the shown month is
    // today's.
    if (mYear > todayYear)
        todayDay = -1;
    else if (mYear < todayYear)
        todayDay = 99;
    else
    {
        todayMonth = date.getMonth();
        if (mMonth > todayMonth)
            todayDay = -1;
        else if (mMonth < todayMonth)
            todayDay = 99;
        else
            todayDay = date.getDay();
    }

    isFocused();

    Font timeFont, smallFont, bigFont;

    timeFont = mWeekDayFont;
    smallFont = mWeekEndFont ;
    bigFont = mTitleFont;

    fontHeight = bigFont.getAscent();
    headerHeight = fontHeight + bigFont.getDescent();

    try {
    pen.setFont(bigFont);
// draw the background
    pen.setColor(mStyle.getColor(48));
    pen.fillRoundRect(0, 0, width, height, 3, 3);
    // The reduced width is also used to lay out the day grid.
    width -= borderInset;
    pen.setColor(mStyle.getBackgroundColor(false));
    pen.fillRoundRect(2, headerHeight, width, height - 2, 3, 3);
// draw the title
    pen.setColor(mStyle.getColor(31));
    pen.setTextOutlineColor(mStyle.getColor(33));
    pen.drawText((width >> 1) - (bigFont.getWidth(mTitle) >> 1), fontHeight, mTitle);

    lb = mLeftArrow;
    rb = mRightArrow;
    pen.drawBitmap(3, ((headerHeight - 2) >> 1) - (lb.getWidth() >> 1), lb);
    pen.drawBitmap(width - 4, ((headerHeight - 2) >> 1) - (rb.getWidth() >> 1), rb);
    }
    catch (NullPointerException e)
    {
        System.err.println ("DatePickerView.Paint: caught NullPointerException e=" + e);
    }

// Draw the day-of-month rows
// Start us off at the top of the day-grid
    top = headerHeight + 2;
// compute the day row height and width (16.16 fixed point)
    rowHeight = ((height - top - 2) << 16) / mRowCount;
// leave a margin on both sides, then split into 7 columns
    rowWidth = (width - borderInset - 2) << 16;
// start at the first day
    dayCount = 1;
    // Divided after the shift so the fraction survives.
    rowWidth /= 7;
    colIndex = mStartDayIndex;
// start the left to the left of the grid + the margin (16.16 fixed)
    left = ((borderInset + 1) << 16) + (colIndex * rowWidth);
// get the font height so that we can get the top row correct
    topY = top + timeFont.getAscent();
// set starting Y into fixed-point
    top = topY << 16;
// iterate over the rows

    for (rowIndex = 0; rowIndex < mRowCount; rowIndex++)
    {
// are we past an individual month's depth?
        if (dayCount > mDayCount)
            break;
// for every new line except the first, start along the left column
        if (rowIndex > 0)
            colIndex = 0;
// iterate over the columns (or start at the first day of the month if first row!)
        for (; colIndex < 7; colIndex++)
        {
// don't print beyond the end of the month
            if (dayCount > mDayCount)
                break;

            str = String.valueOf(dayCount);

// is this the day that has currently been selected on this grid?
            if (dayCount == focusDay)
            {
                pen.setColor(mStyle.getColor(30));
                pen.fillRect(
                    left >> 16,
                    (top >> 16) - timeFont.getAscent() - 1,
                    (left >> 16) + (rowWidth >> 16) + 1,
                    (top >> 16) + 1);
// is this the current date to hilight?
            }
            else
            {
                if (dayCount == todayDay)
                {
                    pen.setColor(mStyle.getColor(30));
                    pen.drawRect(
                        left >> 16,
                        (top >> 16) - timeFont.getAscent() - 1,
                        (left >> 16) + (rowWidth >> 16) + 1,
                        (top >> 16) + 1);
                }
            }
            pen.setColor(mStyle.getLabelColor(true, dayCount == focusDay));
// use a varied font to show weekdays from weekends in the region of the user
            if (mAmericanWeekends)
            {
                // Columns 1 to 5 use the weekday font and 0 and 6 the weekend font; otherwise
                // columns 5 and 6 are the weekend.
                firstDayOfWeek = 1;
                if ((colIndex) >= firstDayOfWeek && (colIndex) < (firstDayOfWeek + 5))
                    font = timeFont;
                else
                    font = smallFont;
            }
            else
            {
                firstDayOfWeek = 0;
                if (colIndex < (firstDayOfWeek + 5))
                    font = timeFont;
                else
                    font = smallFont;
            }
            pen.setFont(font);
// right-align the day number in its cell
            pen.drawText((left >> 16) + ((rowWidth >> 16) - font.getWidth(str)), (top >> 16) - 1, str);
            dayCount++;
            left += rowWidth;
        }
// move to next line
        left = ((borderInset + 1) << 16);
        top += rowHeight;
    } // for rowIndex
}

/**
 * True with no minimum; otherwise true when the focus date (year, then month, then day) is later
 * than the minimum.
 */
protected boolean checkMinimum()
{
    if (mMin == null)
        return true;
    if (mYear != mMin.getYear())
        return mYear > mMin.getYear();
    if (mMonth != mMin.getMonth())
        return mMonth > mMin.getMonth();
    if (mFocusDay > mMin.getDay())
        return true;

    return false;
}

protected boolean checkMaximum()
{

    if (mMax == null)
        return true;
    if (mYear != mMax.getYear())
        return mYear < mMax.getYear();
    if (mMonth != mMax.getMonth())
        return mMonth < mMax.getMonth();
    if (mFocusDay < mMax.getDay())
        return true;

    return false;
}

/**
 * Steps forward; past month end the day wraps into the next month, e.g. day 30 of a 31-day month
 * plus 3 gives 33 % 31 = 2. A remainder of 0 means the last day.
 */
void Increment(int by)
{
Date date;

    date = mWorkDate;

    mFocusDay += by;
    if (mFocusDay > mDayCount)
    {
        date.set(mYear, mMonth + 1, 1);
        by = date.getDaysInMonth();
        mFocusDay %= mDayCount;
        if (mFocusDay == 0)
            mFocusDay = mDayCount;
        date.setDay(mFocusDay);
        setMonthAndYear(date.getMonth(), date.getYear());
        setTitle(date.getMonthString().toUpperCase() + ' ' + date.getYear());
    }
    invalidate();
}

/**
 * Steps back; below day 1 it wraps into the previous month, e.g. day 2 minus 5 gives -3, and a
 * 30-day month gives 30 - 3 = 27.
 */
void decrement(int by)
{
Date date;

    date = mWorkDate;

    mFocusDay -= by;
    if (mFocusDay < 1)
    {
        date.set(mYear, mMonth - 1, 1);
        by = date.getDaysInMonth();
        mFocusDay = by - (-mFocusDay % by);
        if (mFocusDay < 1)
          mFocusDay = 1;
        date.setDay(mFocusDay);
        setMonthAndYear(date.getMonth(), date.getYear());
        setTitle(date.getMonthString().toUpperCase() + ' ' + date.getYear());
    }
    invalidate();
}

/**
 * The superclass gets the first chance at the event. -10 and -1 step back by the wheel count, -2
 * selects, and -3 drops day focus and shows the year as the title.
 */
public boolean eventWidgetUp(int widgetType, Event event)
{
boolean superDone;

    superDone = super.eventWidgetUp(widgetType, event);
    if (superDone)
        return superDone;

    switch(widgetType)
    {
    case -10 :
    case -1 :
        if ((mFocusDay != -1) && (checkMinimum()))
        {
            decrement(event.getWheelCount());
            return true;
        }
        break;
    case -2:
        select();
        return true;
    case -3 :
        if (mFocusDay != -1)
        {
            loseSuperFocus();
            invalidate();
            ((ScreenWindow)getWindow()).setTitle(String.valueOf(mYear));
            return true;
        }
        break;
    }
    return false;
}

/**
 * -10 and -1 step forward here, though they step back in eventWidgetUp; -6 and -5 go back one day.
 */
public boolean eventWidgetDown(int widgetId, Event event)
{
    switch(widgetId)
    {
        case -10 :
        case -8 :
        case -7 :
        case -1 :
            if ((mFocusDay != -1) && (checkMaximum()))
            {
                Increment(event.getWheelCount());
                return true;
            }
            break;
        case -6 :
        case -5 :
            if ((mFocusDay != -1) && (checkMinimum()))
            {
                decrement(1);
                return true;
            }
            break;
    }
    return super.eventWidgetDown(widgetId, event);
}

public boolean eventKeyUp(char key, Event event)
{
    if (key < 1)
        return false;
    if ('\r' == key)
    {
        select();
        return true;
    }
    return false;
}

/**
 * With no day focused the first select only enters day focus; the next one sends the date for the
 * focused day.
 */
void select()
{
    if (mFocusDay == -1)
        takeSuperFocus();
    else
        sendEventToWindow(new Event(
            mEventListener,
            mEventType,
            0,
            0,
            new Date(mYear, mMonth, mFocusDay)));
}

public void setEvent(Listener listener, int eventType)
{
    mEventListener = listener;
    mEventType = eventType;
}

public void setSuperFocusEvent(Listener listener, int eventType)
{
    mSuperFocusEventListener = listener;
    mSuperFocusEventType = eventType;
}

/**
 * The data field is 1 while a day has focus and 0 otherwise.
 */
public void sendSuperFocusEvent()
{
    sendEventToWindow(new Event(
            mSuperFocusEventListener,
            mSuperFocusEventType,
            0,
            ((mFocusDay == -1) ? 0 : 1),
            null));
}

/**
 * Losing focus resets the focus day to -1 and notifies the super-focus listener.
 */
public void loseFocus()
{
    loseSuperFocus();
    super.loseFocus();
}

public void takeSuperFocus()
{
Date today;

    today = new Date();

    // In today's month, focus starts on the day after today, or on the last day; in any other
    // month it starts on day 1.
    if ((mYear == today.getYear()) &&
        (mMonth == today.getMonth()))
    {
        mFocusDay = today.getDay();
        if (mFocusDay < mDayCount)
            mFocusDay++;
    }
    else
        mFocusDay = 1;

    // today only serves here as a source for the month name.
    today.setMonth(mMonth);

    if (getWindow() instanceof ScreenWindow)
        ((ScreenWindow)getWindow()).setTitle(today.getMonthString().toUpperCase() + ' ' + mYear);

    invalidate();
    sendSuperFocusEvent();
}

// called when losing focus
public void loseSuperFocus()
{
    mFocusDay = -1;
    sendSuperFocusEvent();
}

public void setHasBorder(boolean yn) {
    mHasBorder = yn;
}

public void setTitle(String title) {
  mTitle = title;
}

private final void resetState()
{
    mFocusDay = -1;
    mHasBorder = true;
}

/**
 * resetState runs first so the clamp in setMonthAndYear sees -1. mWorkDate must exist before that
 * call.
 */
DatePickerView(int month, int year)
{
    resetState();
    mWorkDate = new Date(0, null);
    setMonthAndYear(month, year);
    setAcceptFocus(true);
    mTitleFont = Font.findBoldSystemFont();
    mWeekDayFont = Font.findSystemFont();
    mWeekEndFont = Font.findBoldSystemFont();

    // Arrow bitmaps are static and loaded once for all views.
    if (mLeftArrow == null)
    {
        mLeftArrow = ResourceDatabase.getSysBitmap(ResourceIDs.ID_ARROW_TINY_LEFT);
        mRightArrow = ResourceDatabase.getSysBitmap(ResourceIDs.ID_ARROW_TINY_RIGHT);
    }

    mAmericanWeekends = LocaleUtils.getFirstDayOfWeek() == 1;
}

}
