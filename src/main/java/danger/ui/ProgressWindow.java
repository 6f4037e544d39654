package danger.ui;

import danger.app.Event;
import danger.app.Timer;

/**
 * This class implements a ModalWindow that displays a progress bar
 * whose state changes automatically whithout the need to call
 * setValue().
 */
public final class ProgressWindow extends DialogWindow {
  /**
   * Spacing and margins in pixels, used by the constructor's layout and by snapToChildren.
   */
  static final int kGap = 4;
  static final int kLeftMargin = 5;
  static final int kTopMargin = 10;
  static final int kRightMargin = 5;
  static final int kBottomMargin = 5;

  //---------------------------------------------------------------------------
  //  Fields
  //---------------------------------------------------------------------------

  ProgressBar mProgressbar;
  StaticText  mProgressText;
  Timer       mTimer;

  //---------------------------------------------------------------------------
  //  Event handling
  //---------------------------------------------------------------------------

  public final boolean receiveEvent(Event event) {
    switch (event.type) {
    // Only this event type is consumed here; every other type goes to the dialog's own handling.
    case -33:
      // timer tick: advance the indeterminate progress bar
      mProgressbar.advanceState();
      mProgressbar.invalidate();
      return true;
    }
    return super.receiveEvent(event);
  }

  //---------------------------------------------------------------------------
  //  Public methods 
  //---------------------------------------------------------------------------

  /**
   * Sets the progress text of this window to text. Note that this
   * controls the text of the static text at the bottom of the window.
   *
   * @param   text  The progress text to use.
   */
  public final void setProgressText(String text) {
    mProgressText.setText(text);
  }

  /**
   * Stops the progress bar timer.
   */
  public final void stop() {
    mTimer.stop();
  }

  /**
   * @undocumented
   */
  public final void show() {
    super.show();
    // A new repeating timer is made on every show and targets this window, so its ticks arrive in
    // receiveEvent. stop() and hide() need show() to have run first, since mTimer is only assigned
    // here.
    mTimer = new Timer(200, true, this /* Make ourself the timer target */);
    mTimer.start();
  }

  /**
   * @undocumented
   */
  public final void hide() {
    super.hide();
    mTimer.stop();
  }

  //---------------------------------------------------------------------------
  //  Construction and layout
  //---------------------------------------------------------------------------
  
  /**
   * Creats a new modal dialog with the given name and icon that is
   * 70% as wide as the screen. This dialog has a progress bar whose
   * state changes automatically with time.
   *
   * @param   title  The window title.
   * @param   icon   The window icon.
   */
  public ProgressWindow(String title, Bitmap icon) {
    this(title, icon, 0);
  }

  /**
   * Creats a new modal dialog with the given name and icon that is
   * 70% as wide as the screen. This dialog has a progress bar whose
   * state changes automatically with time.
   *
   * @param   title  The window title.
   * @param   icon   The window icon.
   * @param   style   The window style.
   */
  public ProgressWindow(String title, Bitmap icon, int style) {
    super(title, icon, style, true);
    Font font = Font.findBoldSystemFont();
    // Multiplying before dividing keeps integer precision. For a 320-pixel screen: 320 * 70 / 100
    // = 224, minus 5 and 5 gives a 214-pixel bar.
    int progressWidth = (Screen.getWidth() * 70) / 100
      - kLeftMargin - kRightMargin;
    mProgressbar = new ProgressBar(0, 0, 100);
    mProgressbar.setWidth(progressWidth);
    mProgressbar.setPosition(0, 0);
    mProgressbar.setValue(-1);
    addChild(mProgressbar);
    mProgressbar.show();
    mProgressText = new StaticText("");
    Layout.positionBelow(mProgressText, mProgressbar, kGap);
    mProgressText.setLeft(kLeftMargin);
    // Tall enough for one line of the bold system font.
    mProgressText.setSize(progressWidth,
                          font.getAscent() + font.getDescent());
    addChild(mProgressText);
    mProgressText.show();
    // Runs after both children are added and sized, so the window wraps them with these margins.
    // Centering comes after, so it uses the final size.
    snapToChildren(kLeftMargin, kTopMargin, kRightMargin, kBottomMargin);
    centerOnScreen();
  }
}
