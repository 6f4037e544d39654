/*
 * Shows a string in a scrolling window. The constructor sets up the scroll view, and the first
 * setText call creates an auto-resizing text box inside it; later calls only replace that box's
 * text.
 */
package danger.ui;

import danger.app.Event;

public class TextWindow extends ScreenWindow {
	ScrollView		mView = new ScrollView();
	StaticTextBox	mBox;

    /**
     * The argument is cast to String, so anything else throws ClassCastException. When mBox
     * already exists, only its text changes and no second box is added.
     */
    public void setText (Object aObj) {
        if (mBox != null) {
            mBox.setText((String)aObj);
            return;
            }
    
        StaticTextBox  box = new StaticTextBox(null);
        mBox = box;
        
        box.setSize(getWidth(), 20);
        box.setPosition(0, 0);
        box.setAutoResize(true);
        box.setText((String)aObj);
        
        mView.addChild(box);
        box.show();
        // Focus goes to the box so that scroll input reaches the text.
        mView.setFocusedChild(box);
        }

    public boolean eventWidgetUp(int anId, danger.app.Event aEvent) {
    
        // Widget id -3 hides the window and reports the event as handled. Any other id goes to
        // ScreenWindow.
        if (anId == -3) {
            hide();
            return true;
            }
        
        return super.eventWidgetUp(anId, aEvent);
        }

    public TextWindow () {
        this("");
        }
        
    public TextWindow (Object aText) {

        mView.setPosition(0, 0);
        mView.setActualSize(getWidth(), getHeight());

        addChild(mView);
        mView.show();
        setFocusedChild(mView);
            
        // Runs after mView is sized and attached, because setText adds the box to mView and sizes
        // it from getWidth().
        setText(aText);
        }
}
