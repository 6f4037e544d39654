package danger.ui;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.Listener;
import danger.internal.Date;

/**
 * Dialog with a date editor, a calendar picker and a Done button; Done or the back key sends the
 * editor's date to the listener, then hides the dialog.
 */
public class DateDialog extends DialogWindow
  implements SystemStrings
{
Listener mListener;
int mEventType;
DateTimeEditor mDateEditor;
DatePicker mDatePicker;

/**
 * Editor and picker each keep their own bounds, so both must be set to stay in step.
 */
public void setMinimumDate(Date min)
{
    mDateEditor.min(min);
    mDatePicker.min(min);
}

public void setMaximumDate(Date max)
{
    mDateEditor.max(max);
    mDatePicker.max(max);
}

public final void limitToUnixEpoch()
{
    mDateEditor.limitToUnixEpoch();
}

public final void limitToDangerEpoch()
{
    mDateEditor.limitToDangerEpoch();
}

/**
 * -33368 comes from the picker (set in the constructor); -33367 comes from the Done button and the
 * back event.
 */
public boolean receiveEvent(Event event)
{
    boolean done = true;

    switch(event.type)
    {
    case -33368 :
            updateDateDisplay((Date)event.argument);
            break;
    // With no listener the event falls through to super and the dialog stays open.
    case -33367:
// We got the button click - send the event!
            if (mListener != null)
            {
                sendEventToWindow(new Event(
                    	mListener,
                        mEventType,
                        0,
                        0,
                        mDateEditor.getDate()));
                // Hidden only after the event is queued, so the date is read while the editor
                // still exists.
                hide();
            }
            else
                done = false;
            break;
    default:
            done = false;
            break;
    }
    if (done == true)
        return true;
    return super.receiveEvent(event);
}

/**
 * Only year, day and month are copied onto the editor's date, so the time fields it holds are
 * kept. The picker then gets the same reference as the editor.
 */
final void updateDateDisplay(Date date)
{
Date dateRef;

    dateRef = mDateEditor.getDate();
    dateRef.setYear(date.getYear());
    dateRef.setDay(date.getDay());
    dateRef.setMonth(date.getMonth());

    mDateEditor.setDate(dateRef);
    mDatePicker.setDate(dateRef);
}

/**
 * Display a date edit dialog with the current date.
 *
 * @param windowTitle The title of the dialog
 * @param eventHandler The listener/owner
 * @param eventType The type of event that
 *        will be sent to the handler.
 */
public DateDialog(String windowTitle, Listener eventHandler, int eventType)
{
    this(windowTitle, eventHandler, eventType, null);
}

/**
 * Display a date edit dialog with the initial date set.
 *
 * @param windowTitle The title of the dialog
 * @param date The date to set.
 * @param eventHandler The listener/owner
 * @param eventType The type of event that
 *        will be sent to the handler.
 */
public DateDialog(String windowTitle, Listener eventHandler, int eventType, Date date)
{
    super(windowTitle);

DateTimeEditor timeEditor;
DatePicker datePicker;
Date curDate;
Button doneButton;
Rect contentRect;
int width, height;

    mListener = eventHandler;
    mEventType = eventType;

    // Size must be set before centering and before reading the content rect, since both depend on
    // it.
    setSize(180, 75);
    centerOnScreen();

    contentRect = getContentRect();

    width = contentRect.getWidth();
    height = contentRect.getHeight();

    // With no date the dialog starts from new Date(); the three-argument constructor relies on
    // this.
    if (date != null)
        curDate = new Date(date);
    else
        curDate = new Date();

    timeEditor = new DateTimeEditor(curDate);
    mDateEditor = timeEditor;
    timeEditor.setPosition(contentRect.left + 16, contentRect.top + 8);
    addChild(mDateEditor);
    mDateEditor.show();

    datePicker = new DatePicker(curDate);
    mDatePicker = datePicker;

    datePicker.setEvent(this, -33368);

    // The picker sits 3 px right of the editor at the editor's top, so the editor must be
    // positioned first.
    Layout.positionToRight(datePicker,
                timeEditor,
                mDateEditor.getTop(),
                3);

    addChild(mDatePicker);
    mDatePicker.show();

    doneButton = Button.makeDoneButton(this, -33367);
    // Done button sits in the bottom-right corner with a 3 px margin.
    doneButton.setPosition(
        contentRect.left + width - doneButton.getWidth() - 3,
        contentRect.top + height - doneButton.getHeight() - 3);
    doneButton.show();

    addChild(doneButton);

    // Back acts like Done and commits the current date.
    setBackEvent(new Event(this, -33367, 0, 0, null));
    setFocusedChild(mDateEditor);
}
}
