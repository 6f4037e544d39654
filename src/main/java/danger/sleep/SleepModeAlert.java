/*
 * Builds a buttonless alert shown over a SleepScreen and centered on it. Key-down events and four
 * specific event types go to that screen, and all other events get the standard alert handling.
 * SetParentWindow must run before layout() or any event, because those paths use mParentWindow.
 */
package danger.sleep;

import danger.app.Event;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.Screen;
import danger.util.format.StringFormat;

/**
 * An alert that appears over the sleep screen. No buttons are present;
 * key and status events are passed on to the parent sleep screen.
 */

class SleepModeAlert
    extends AlertWindow
{
    SleepScreen mParentWindow;

    public boolean eventWidgetDown (int key, Event e)
    {
	return mParentWindow.eventWidgetDown(key, e);
    }

    public boolean receiveEvent (Event e)
    {
	switch (e.type)
	{
	    case -43:
	    case -16:
	    case -13:
	    case -9:
		return mParentWindow.receiveEvent(e);
	}
	return super.receiveEvent(e);
    }

    protected Button layoutButtons (int defaultStringID, int accelStringID,
				    int defaultAction)
    {
	// Suppressing all buttons.
	return null;
    }

    protected boolean layout ()
    {
	setWidth(195);
	super.layout();
	snapToChildren(12, 7, 12, 12);
	// Centers the snapped alert on the parent horizontally, then shifts it up 10 pixels and down
	// by the title bar height.
	setPosition((mParentWindow.getWidth() - getWidth())/2,
		    ((mParentWindow.getHeight() - getHeight())/2) - 10 + 
			Screen.getTitleBarHeight());
	return true;
    }

    void SetParentWindow (SleepScreen parentWindow)
    {
	mParentWindow = parentWindow;
    }

    SleepModeAlert (Bitmap icon, String title, String message, int type)
    {
        super(type, StringFormat.fromRsrc(kRsrc_SleepAlertPostMessage, message), false);
	setTitle(title);
	setIcon(icon);
	layoutButtonsVertically(false);
    }
}
