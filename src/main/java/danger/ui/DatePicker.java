/*
 * Draws a compact 28x16 control with a month icon, and opens a DatePickerWindow calendar popup
 * when the select widget is released or Enter is pressed. The popup reads mDate and the stored
 * min/max bounds when it is created. It then puts the picked date into mEventArg, calls
 * handleSelect to forward it, and calls exitPicker to close. mOpenWindow tracks the single open
 * popup, so activating the control again while the popup is open does nothing.
 */
package danger.ui;

import danger.app.Event;
import danger.app.ResourceIDs;
import danger.internal.Date;
import danger.system.Bitmaps;

public class DatePicker extends Control
{
/**
 * Set only while a popup is showing; enterPicker returns early while it is non-null, and
 * exitPicker clears it.
 */
DatePickerWindow mOpenWindow;

Date mDate;
/**
 * These bounds are only stored here; they reach the calendar when enterPicker creates the next
 * popup, not one already open.
 */
Date mMin, mMax;

public void setDate(Date date)
{
    mDate = date;
}

void handleSelect()
{
    // A zero event type means no target was set, so nothing is sent.
    if (mEventType != 0)
        sendEventToWindow(new Event(
                mEventListener,
                mEventType,
                0,
                mEventData,
                mEventArg));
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
Rect bounds;
Bitmap hilightBitmap;
boolean hilighted, enabled;

    bounds = getBounds();
    hilighted = isFocused();
    enabled = isEnabled();

    Style.drawRoundedBox(pen,
             mStyle,
             bounds.left,
             bounds.top,
             bounds.right,
             bounds.bottom,
             enabled,
             hilighted,
             3,
             true);

    bounds.inset(2);

    pen.drawBitmap(3, 3,
        Bitmaps.get(ResourceIDs.ID_MonthIcon));

    if (enabled)
    {
        hilightBitmap = Bitmaps.get(ResourceIDs.ID_TextArrowDown);

        pen.drawBitmap(
                  bounds.right - hilightBitmap.getWidth(),
                  bounds.bottom - hilightBitmap.getHeight() - 1,
                  hilightBitmap);
    }
}

public boolean eventWidgetUp(int widgetType, Event event)
{
    switch(widgetType)
    {
    case -2 :
        enterPicker();
        return true;
    }
    return super.eventWidgetUp(widgetType, event);
}

public boolean eventKeyUp(char key, Event event)
{
    if (key == '\r')
    {
        enterPicker();
        return true;
    }
    return false;
}

public final void enterPicker()
{
Rect rect, window;
Rect openMenuFrame;
boolean needToMove;
int dx, dy;

    dx = 0;
    dy = 0;
    needToMove = false;

    if (mOpenWindow != null)
        return;

    mOpenWindow =
        new DatePickerWindow(this, mMin, mMax);

    rect = new Rect();

    getBounds(rect);

    // Shifts 20 right and 5 up from the control's own bounds before converting to screen
    // coordinates.
    rect.translate(20, -5);
    rect = localToGlobal(rect);

    mOpenWindow.setPosition(rect.left, rect.top);

    openMenuFrame = mOpenWindow.getFrame();
    window = mWindow.getFrame();

// keep the popup inside the parent window
    if (openMenuFrame.bottom >= window.bottom)
    {
        // A negative shift moves the popup back inside, e.g. a popup bottom of 230 against a
        // window bottom of 220 gives dy = -10.
        dy = window.bottom - openMenuFrame.bottom;
        needToMove = true;
    }

    if (openMenuFrame.right >= window.right)
    {
        // The right edge keeps an extra 2-pixel gap from the window edge.
        dx = window.right - (openMenuFrame.right + 2);
        needToMove = true;
    }

    if (needToMove)
        mOpenWindow.setPosition(openMenuFrame.left + dx, openMenuFrame.top + dy);

    mOpenWindow.show();
}


final void exitPicker()
{
    if (mOpenWindow != null)
        mOpenWindow.hide();

    mOpenWindow = null;
    
    mWindow.invalidate();
}

public DatePicker()
{
    this(new Date());
}

public DatePicker(Date date)
{
    mDate = date;
    mValue = -1;
    setSize(28, 16);
}
}
