package danger.internal;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.ResourceIDs;
import danger.ui.ScreenWindow;

/** This class displays the Danger license.
    It is a subclass of ScreenWindow.
*/
public class DangerLicenseWindow
			extends ScreenWindow
			implements ResourceIDs, SystemStrings {

private DangerLicenseView		mView;
private boolean					mBlocksChooser;

/** Receives control events from child UI widgets.
*/
public boolean eventWidgetUp(int widget, Event ev) {
	boolean		didProcess = false;

	switch (widget) {
		case -3:
			didProcess = true;
			// Hidden rather than released, so the same view is reused on the next show.
			hide();
			break;
	}
	
	if (!didProcess) didProcess = super.eventWidgetUp(widget, ev);
	
	return didProcess;
}

/**
 * Resetting before super.show() makes every showing start scrolled to the top with the top button
 * focused.
 */
public void show() {
	// show the license
	// first move the viewport to the top
	resetScrollView();
	
	super.show();
}

/** Returns whether this window blocks the chooser.
*/
public boolean blocksChooser() {
	return mBlocksChooser;
}

// implementation
private final void resetScrollView() {
	// reset the scrollview to the top
	mView.reset();
}

public DangerLicenseWindow(boolean blocksChooser) {
	// call the superclass
	super(true);
	
	// set the title to empty
	setTitle("");
	
	// clear the icon
	setIcon(null);
	
	mBlocksChooser = blocksChooser;
	
	// create the scroll view
	mView = new DangerLicenseView();
	
	// set the scroll view's size to that of the window
	mView.setActualSize(getWidth(), getHeight());
	
	// position it
	mView.setPosition(0, 0);
	
	// show it
	mView.show();
	
	// add it
	addChild(mView);
	
	// set the focused child to be the scroll view
	setFocusedChild(mView);
}

}
