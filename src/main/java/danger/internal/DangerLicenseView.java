package danger.internal;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.ResourceIDs;
import danger.system.Bitmaps;
import danger.system.Strings;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.GroupBox;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.ui.ScreenWindow;
import danger.ui.ScrollView;
import danger.ui.StaticTextBox;

/** This class displays the Danger license. It is a child of DangerLicenseWindow
    and is configured through that class.
*/
class DangerLicenseView
			extends ScrollView
			implements SystemStrings, ResourceIDs {

// constants
private static final int		kLeftMargin		= 5;
/**
 * Both buttons send kCmd_Back, so either one closes the license.
 */
private static final int		kRightMargin	= 5;

private static final int		kCmd_Back	= 1000;

/**
 * Kept so reset() can return focus to the top button each time the window is shown again.
 */
private Button		mTopButton;

// ScrollView overrides
public void onAddedToParent() {
	// get the header image
	Bitmap		image = Bitmaps.get(ID_DANGER_LICENSE_BANNER);
	
	// create an ImageView for it
	ImageView	imageView = new ImageView(image);
	
	// position it
	imageView.setPosition(0, 0);
	
	// now show it
	imageView.show();
	
	// add it as a child
	addChild(imageView);
	
	// create the top button
	Button	button = new Button(Strings.get(kRsrc_Done));
	button.setEvent(this, kCmd_Back);
	button.show();
	
	// position the button below the image:
	Layout.positionBelow(button, imageView, 4);
	
	// add it as a child
	addChild(button);
	
	// center the button under the image
	Layout.centerHorizontal(button);
	
	// set the button to be the focus
	setFocusedChild(button);
	
	// cache the button so that it can be the focus upon reentry
	mTopButton = button;
	
	// create a group box to display the license in
	GroupBox	licenseGroupBox = new GroupBox();
	
	// width of the groupbox leaves a margin on each side of the parent
	licenseGroupBox.setWidth(getWidth() - kLeftMargin - kRightMargin);
	
	// position left side at kLeftMargin pixels
	licenseGroupBox.setLeft(kLeftMargin);
	
	// adjust height to fit contents
	licenseGroupBox.setAutoResize(true);
	
	// show it
	licenseGroupBox.show();
	
	// create a static text box for the license
	StaticTextBox	licenseText = new StaticTextBox();
	
	// adjust size to fit contents
	licenseText.setAutoResize(true);
	
	// turn off border
	licenseText.setHasBorder(false);
	
	// set the width to be 10 less than the groupbox
	licenseText.setWidth(licenseGroupBox.getWidth() - 10);
	
	// position at (5, 5)
	licenseText.setPosition(5, 5);
	
	// set the text
	licenseText.setText(Strings.get(-9357));
	
	// make sure user can't focus
	licenseText.disableFocus();
	
	// now show it
	licenseText.show();
	
	// add it as a child to the group box
	licenseGroupBox.addChild(licenseText);

	// position the group box below the button
	Layout.positionBelow(licenseGroupBox, button, 4);

	// add it as a child
	addChild(licenseGroupBox);

	// add another button below the text groupbox
	button = new Button(Strings.get(kRsrc_Done));
	// This button is placed only after the text is inside the group box, so positionBelow uses the
	// group box's auto-resized height.
	button.setEvent(this, kCmd_Back);
	button.show();
	
	// position the button below the groupbox
	Layout.positionBelow(button, licenseGroupBox, 8);
	
	// add it as a child
	addChild(button);
	
	// center the button under the groupbox
	Layout.centerHorizontal(button);
	
	// adjust the position bit of the button upward
	button.setTop(button.getTop() - 4);
}

/**
 * Handles kCmd_Back by hiding the enclosing window, which must be a ScreenWindow. The window is
 * hidden, not released, so this view is reused on the next show. Other events go to ScrollView.
 */
public boolean receiveEvent(Event ev) {
	if (ev.type == kCmd_Back) {
		((ScreenWindow) getParent()).hide();
		return true;
	}
	
	return super.receiveEvent(ev);
}

// new methods

public void reset() {
	// reset our scroll position
	setOrigin(0, 0);
	
	// reset the focus to the top button.
	setFocusedChild(mTopButton);
}

/**
 * Children are built in onAddedToParent, not here, because the group box width comes from
 * getWidth(), which DangerLicenseWindow sets before adding this view.
 */
public DangerLicenseView() {
	setHasScrollbar(true);	// show a scrollbar
}

}
