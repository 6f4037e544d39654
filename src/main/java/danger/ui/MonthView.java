/*
 * Draws one calendar month as a grid of day numbers under an optional centred title, highlighting
 * today when the shown month is the current one, and sends an event for the 1st of that month when
 * the view is selected. setMonthAndYear works out the day count, the column of the 1st and the row
 * count, and paint lays the grid out from them. Selection comes from eventWidgetUp or eventKeyUp
 * through select, which needs setEvent to have been called. The two fonts are static, so every
 * instance shares them, and each constructor resets them. The min and max dates are stored only
 * for checkMinimum and checkMaximum.
 */
package danger.ui;

import danger.app.Event;
import danger.app.Listener;
import danger.internal.Date;

public class MonthView extends View
{
    /**
     * Shared by all instances and reassigned by every constructor, so the last view built decides
     * the fonts for all of them.
     */
    static Font mTitleFont;
    static Font mDayFont;

    int mYear, mMonth;
    /**
     * Filled by setMonthAndYear. mStartDayIndex is the grid column of the 1st, because paint
     * starts its first row at that index and counts up to 7.
     */
    int mDayCount, mStartDayIndex, mRowCount;
    String mTitle;
    boolean mHasBorder;
    Event mEvent;
    Listener mSuperFocusEventListener;
    int mSuperFocusEventType;
    Date mMin, mMax;

    /**
     * The day is pinned to 1, so getDayOfWeek gives the column of the month's first day. The month
     * is read back from the Date, while the year is the argument as given.
     */
    public final void setMonthAndYear(int month, int year)
    {
        Date date = new Date();
        date.setMonth(month);
        date.setYear(year);
        date.setDay(1);

        mMonth = date.getMonth();
        mYear = year;
        mDayCount = date.getDaysInMonth();

        int cEndDays = date.getDaysInMonth();
        int cStartIndex = date.getDayOfWeek();

        mDayCount = cEndDays;
        mStartDayIndex = cStartIndex;

        int cDayCount = cEndDays + cStartIndex;
        // Rounds the count of cells up to whole weeks. For example, 31 days starting in column 5
        // give 36 cells, which is 5 full rows plus 1 left over, so 6 rows.
        mRowCount = (cDayCount / 7) + ((cDayCount % 7) > 0 ? 1 : 0);
    }

    public void min(Date date)
    {
        mMin = date;
    }

    public void max(Date date)
    {
        mMax = date;
    }

    /**
     * Builds a new Date for the 1st of the shown month on each call.
     */
    public final Date getDate()
    {
        return new Date(mYear, mMonth, 1);
    }

    @Override
    public void paint(Pen pen)
    {
        final int kBoxRadius = 5;
        final int kMargin = 1;
        final int kBigMargin = 2;
        // The border adds a 2-pixel inset. A further 1 is added further down to inset the day
        // grid.
        int bigMargin = (mHasBorder == true ? kBigMargin : 0);
        int height = getHeight() - bigMargin;
        int width  = getWidth() - bigMargin;
        Font titleFont = MonthView.mTitleFont;
        Date date = new Date();

        boolean hasFocus = isFocused();
        boolean enabled = isEnabled();

        super.paint(pen);

        // The title band is ascent plus descent plus 2 pixels tall when there is a title, and 0
        // when there is none, so the grid then starts at the top.
        int titleHeight = titleFont.getAscent();
        if (mTitle != null) {
            titleHeight += titleFont.getDescent();
            titleHeight += kBigMargin;
        } else {
            titleHeight = 0;
        }

        pen.setFont(titleFont);
        int line1LabelColor    = mStyle.getLabelColor(enabled, hasFocus);
        int line2LabelColor    = mStyle.getLabelColor(enabled, false);
        int line2BgColor       = mStyle.getBackgroundColor(true, false);
        int line2HighlightedColor = mStyle.getLabelColor(enabled, hasFocus);
        pen.setColor(mStyle.getFrameColor(enabled, hasFocus));
        pen.fillRoundRect(kMargin, kMargin, width, height, kBoxRadius, kBoxRadius);

        if (mTitle != null) {
            pen.setColor(line2HighlightedColor);
            pen.drawText((width >> 1) - (titleFont.getWidth(mTitle) >> 1),
                         titleFont.getAscent() + kMargin, mTitle);
        }

        Font font = MonthView.mDayFont;
        pen.setFont(font);

        // Holds the day to highlight. It is -1 when the shown month is later than the current one
        // and 99 when it is earlier, and no day from 1 to the month's length equals either, so
        // nothing is highlighted.
        int today;

        int year = date.getYear();
        if (mYear > year) {
            today = -1;
        } else if (mYear < year) {
            today = 99;
        } else {
            int month = date.getMonth();

            if (mMonth > month) {
                today = -1;
            } else if (mMonth < month) {
                today = 99;
            } else {
                today = date.getDay();
            }
        }

        height -= titleHeight;
        bigMargin += kMargin;
        // Row height and column width are in 16.16 fixed point, so fractional widths do not add up
        // to drift. For example, a width of 100 with an inset of 3 gives (94 << 16) / 7, about
        // 13.43 pixels per column.
        int rowHeight = (height << 16) / mRowCount;
        int dayWidth = ((width - (bigMargin << 1)) << 16) / 7;

        // The first row starts at the 1st's column. Later rows are reset to column 0 and the left
        // inset at the bottom of the row loop.
        int i = mStartDayIndex;
        int x = (bigMargin << 16) + (i * dayWidth);         // 16.16
        int y = ((titleHeight + font.getAscent()) << 16);   // 16.16
        int day = 1;

        for (int r = 0; r < mRowCount; r++) {
            if (day > mDayCount) {
                break;
            }
            while (i < 7) {
                if (day > mDayCount) {
                    break;
                }
                String string = String.valueOf(day);

                if (day == today) {
                    pen.setColor(line2BgColor);
                    pen.fillRoundRect((x >> 16) , (y >> 16) - font.getAscent() - 1,
                                      (x >> 16) + (dayWidth >> 16) + 1, (y >> 16) + 1,
                                      3, 3);
                }

                pen.setColor((day == today ? line2LabelColor : line1LabelColor));
                // Right-aligns each number inside its column by offsetting it by the column width
                // minus the text width.
                pen.drawText((x >> 16) + ((dayWidth >> 16) - font.getWidth(string)),
                             (y >> 16), string);
                i++;
                day++;
                x += dayWidth;
            }
            i = 0;
            x = (bigMargin << 16);
            y += rowHeight;
        }
    }

    /**
     * Returns true when there is no minimum or the shown month is strictly later than the
     * minimum's month. For a minimum in month 3 of a year, showing month 3 of that year gives
     * false and month 4 gives true.
     */
    protected boolean checkMinimum()
    {
        if (mMin == null) {
            return true;
        } else if (mYear > mMin.getYear()) {
            return true;
        } else if (mYear == mMin.getYear() && mMonth > mMin.getMonth()) {
            return true;
        }
        return false;
    }

    /**
     * Mirrors checkMinimum: true when there is no maximum or the shown month is strictly earlier
     * than the maximum's month. The same month gives false.
     */
    protected boolean checkMaximum()
    {
        if (mMax == null) {
            return true;
        } else if (mYear < mMax.getYear()) {
            return true;
        } else if (mYear == mMax.getYear() && mMonth < mMax.getMonth()) {
            return true;
        }
        return false;
    }

    /**
     * The superclass gets the event first. Only an unhandled event with code -2 selects the month.
     */
    public boolean eventWidgetUp(int eventCode, Event event)
    {
        if (super.eventWidgetUp(eventCode, event)) {
            return true;
        } else {
            switch (eventCode) {
              case -2:
                {
                  select();
                  return true;
                }
              default:
                break;
            }
        }
        return false;
    }

    public boolean eventKeyUp(char c, Event event)
    {
        // A char is unsigned, so this rejects only the zero character. Only a carriage return
        // selects the month.
        if (c < 1) {
            return false;
        }
        if ('\r' == c) {
            select();
            return true;
        }
        return false;
    }

    /**
     * setEvent must have been called first. Each selection sends a copy of the event with a fresh
     * Date for the 1st of the shown month as the argument.
     */
    void select()
    {
        Event e = new Event(mEvent);
        e.argument = new Date(mYear, mMonth, 1);
        sendEventToWindow(e);
    }

    public void setEvent(Event event)
    {
        mEvent = event;
    }

    public void setSuperFocusEvent(Listener listener, int type)
    {
        mSuperFocusEventListener = listener;
        mSuperFocusEventType = type;
    }

    /**
     * Until setSuperFocusEvent is called, the listener is null and the type is 0.
     */
    public void sendSuperFocusEvent()
    {
        sendEventToWindow(new Event(mSuperFocusEventListener, mSuperFocusEventType, 0, 0, null));
    }

    public void loseSuperFocus()
    {
        sendSuperFocusEvent();
        return;
    }

    public void setHasBorder(boolean hasBorder)
    {
        mHasBorder = hasBorder;
    }

    public void setTitle(String title)
    {
        mTitle = title;
    }

    private final void initDefaults()
    {
        mHasBorder = true;
        return;
    }

    /**
     * Border defaults are set before the month is computed. Focus is enabled so that the key and
     * widget events reach this view.
     */
    public MonthView(int month, int year)
    {
        initDefaults();
        setMonthAndYear(month, year);
        setAcceptFocus(true);
        MonthView.mTitleFont = Font.findBoldSystemFont();
        MonthView.mDayFont = Font.findFont("HamiltonCond5");
        return;
    }
}
