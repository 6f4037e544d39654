/*
 * Shows a popup alert with an optional title and icon or bitmap and no buttons, centered on
 * screen. show starts a Timer for mTimeout with the alert as target when the timeout is positive,
 * receiveEvent hides the alert on event type -33, and hide then sends any stored event to that
 * event's own listener. DisplayAlert builds the alert, sets its duration and follow-up event, then
 * either passes it to NotificationManager.systemAlertNotify or shows it directly.
 */
package danger.ui;

import danger.app.Event;
import danger.app.Listener;
import danger.app.Timer;

/**
  The Flash Alert is a popup window used for status information.
  The FlashAlert disappears after a set period of time.
  
  FlashAlert will automatically calculate its size based on the amount of text.
*/

public class FlashAlert extends AlertWindow {

  static final int kDefaultTimeout = 2000;
  
  public boolean receiveEvent(Event e) {
    switch (e.type) {
      case -33:
        hide();
        return true;
    }
    return super.receiveEvent(e);
  } // receiveEvent

  public void SetDuration(int milliseconds)
  {
	  mTimeout = milliseconds;
  }
  
  protected Button layoutButtons(int top, int centerX, int bottomY) {
    // Returning null leaves the alert without buttons.
    return null;
  }

  protected boolean layout() {
    super.layout();
    // Style 0 uses even margins of 12 on every side; other styles use 12, 9, 12 and 15.
    if (mWindowStyle == 0)
	    snapToChildren(12,12,12,12);
    else
	    snapToChildren(12,9,12,15);
    centerOnScreen();
    return true;
  } // layout


  public void SetEvent(Event e) {
	  mEvent = e;
  }

  public void show() {
    super.show();
    // A timeout of 0 or less starts no timer, so the alert stays up until hidden some other way.
    if (mTimeout > 0) {
      Timer t = new Timer(mTimeout, false, this);
      t.start();
    }
  } // show

  public void hide() {
    super.hide();
	try {
		// Any exception while delivering the stored event is ignored.
		if (mEvent != null) {
			Listener l = mEvent.getListener();
			l.sendEvent(mEvent);
		}
	}
	catch (Exception e) {
		
	}
  }

  public static FlashAlert DisplayAlert(String title, String message, Bitmap bm, boolean interruptUser, int durationms, Event event)
  {
	  return DisplayAlert(title, message, bm, interruptUser,durationms, event,false);
  }

  public static FlashAlert DisplayAlertWithBitmap(String title, String message, Bitmap bm, boolean interruptUser, int durationms, Event event)
  {
	  return DisplayAlert(title, message, bm, interruptUser, durationms, event, true);
  }

  public static FlashAlert DisplayAlert(String title, String message, Bitmap bm, boolean interruptUser, int durationms, Event event, boolean bitmap)
  {
    FlashAlert flashAlert	= new FlashAlert(bm, title, message,
          (interruptUser?1:0), bitmap);
    flashAlert.SetDuration(durationms);
    flashAlert.SetEvent(event);
    if (interruptUser)
      NotificationManager.systemAlertNotify(flashAlert);
    else
      flashAlert.show();
    return flashAlert;
  }

  public FlashAlert(String contents) {
    this(null, null, contents, 0);
  }

  public FlashAlert(Bitmap bm, String title, String contents, int style) {
    this(bm,title,contents,style,false);

  }

  public FlashAlert(Bitmap bm, String title, String contents, int style, boolean bitmap) {
    super(style, contents, false);
    
    setTitle(title);
    if (bitmap)
    	setBitmap(bm);
    else
    	setIcon(bm);
    layoutButtonsVertically(false);
    mTimeout = kDefaultTimeout;
  } // constructor

  
  int 	mTimeout;
  Event mEvent;
  
  
} // FlashAlert
