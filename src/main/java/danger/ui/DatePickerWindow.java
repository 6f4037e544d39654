/*
 * Hosts the calendar popup opened by DatePicker: a 108x76 DatePickerView inside a rounded outline,
 * whose day selections arrive here as kEvent_PickDay. On that event the picked date is copied into
 * the picker's mEventArg, handleSelect forwards it to the picker's own listener, and exitPicker
 * closes the popup. Widgets -3, -4 and -9 and idle auto-hide close the popup without sending a
 * selection.
 */
package danger.ui;

import danger.app.Event;
import danger.internal.Date;

public class DatePickerWindow extends Window
{
DatePicker mPicker;
DatePickerView mPickerView;
boolean mShowArrows;

static final int kEvent_PickDay = -1234;

public boolean receiveEvent(Event event)
{
   switch (event.type)
   {
	case kEvent_PickDay:
            // This must be set before handleSelect runs, because handleSelect sends mEventArg as
            // its event argument.
            mPicker.mEventArg = event.argument;
            mPicker.handleSelect();
			mPicker.exitPicker();
			invalidate();
            return true;
        default:
            return super.receiveEvent(event);
    }
}

public void paint(Pen pen)
{
    drawOpenMenuFrame(pen);
    paintChildren(pen);
}

public void drawOpenMenuFrame(Pen pen)
{
Rect rect;

    pen.push();
    rect = getBounds();
    pen.setSize(2, 2);
    rect.inset(1, 1);
    pen.setColor(mStyle.getColor(47));
    pen.drawRoundRect(rect, 3, 3);
    pen.pop();
}

public boolean eventWidgetUp(int widgetType, Event event)
{
    switch(widgetType)
    {
    case -4:
    case -3:
        autoHide();
        return true;
    }
    return super.eventWidgetUp(widgetType, event);
}

public boolean eventWidgetDown(int widgetType, Event event)
{
    switch (widgetType)
    {
    case -9:
        mPicker.exitPicker();
        invalidate();
        return false;
    }
    return super.eventWidgetDown(widgetType, event);
}

void select()
{
    mPicker.exitPicker();
    mPicker.handleSelect();
}

protected void autoHide()
{
        mPicker.exitPicker();
        invalidate();
}


public DatePickerWindow(DatePicker picker, Date min, Date max)
{
Date pickerDate;
DatePickerView pickerView;

    mPicker = picker;
    pickerDate = picker.mDate;
    pickerView = new DatePickerView(pickerDate.getMonth(), pickerDate.getYear());

    mPickerView = pickerView;
    pickerView.min(min);
    pickerView.max(max);

    pickerView.setTitle(pickerDate.getMonthString().toUpperCase() + ' ' + pickerDate.getYear());
    pickerView.setEvent(this, kEvent_PickDay);
    pickerView.setHasBorder(false);
    pickerView.setSize(108, 76);
    pickerView.setPosition(0, 0);
    addChild(pickerView);
    pickerView.show();
    setSize(pickerView.getWidth() + 1, pickerView.getHeight() + 1);
    setFocusedChild(pickerView);
    // takeSuperFocus sets the focus to today's following day or to day 1; the next line overrides
    // that with the picker's current day, so the popup opens on the date already chosen.
    pickerView.takeSuperFocus();
    pickerView.mFocusDay = pickerDate.getDay();
    autoHideIfIdle(true);
}

}
