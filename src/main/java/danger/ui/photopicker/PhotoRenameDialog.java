/*
 * Dialog that edits a photo's name in a text field limited to 32 characters. Done and back both
 * raise event 100. That event sends a kCmd_Rename event carrying the record uid and the new name
 * to the target's window, hides the dialog and stops observing PhotoGallery. While the dialog is
 * open it observes the gallery: a notification whose what is 4 and whose data matches the current
 * uid replaces that uid with the event's Integer argument.
 */
package danger.ui.photopicker;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.Listener;
import danger.app.PhotoGallery;
import danger.system.Strings;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.Rect;
import danger.ui.StaticText;
import danger.ui.TextField;
import danger.util.TextInputFilter;

public class PhotoRenameDialog extends DialogWindow implements SystemStrings, PhotoPickerCommands {
    private TextField mName;
    private Button mButton;
    private Listener mTarget;
    private int mUid;

    public boolean receiveEvent(Event event) {
    boolean value=true;

	switch (event.type) {
	case 100:
	    sendEventToWindow(new Event(mTarget, kCmd_Rename, 0, mUid, mName.getString()));
	    hide();
	    PhotoGallery.instance().removeObserver(this);
	    break;
	// When what is not 4, the break is skipped and the event falls through to default, so the
	// superclass handles it.
	case -47:
	    /* keep track of the record's uid when the gallery changes it */
	    if (event.what == 4) {
		if (event.data == mUid) {
		    mUid = ((Integer)event.argument).intValue();
		}
		break;
	    }
	default:
	    value = super.receiveEvent(event);
	}
	return value;
    }

    public PhotoRenameDialog(Listener target, int uid, String origName) {
	super(Strings.get(kRsrc_RenamePhoto));
	
	mTarget = target;
	mUid = uid;

	Rect bounds = getContentRect();

	StaticText s = new StaticText(Strings.get(kRsrc_PhotoName));
	s.setPosition(bounds.left + 6, bounds.top + 4);
	s.setFont(Font.findBoldSystemFont());
	s.show();
	addChild(s);

	mName = new TextField();
	mName.setInputFilter(TextInputFilter.newLengthFilter(32));
	mName.setText(origName);
	Layout.alignTop(mName, s);
	Layout.positionToRight(mName, s, s.getTop() - 3, 2);
	mName.setWidth(getWidth() - mName.getLeft() - 5);
	mName.show();
	addChild(mName);

	setFocusedChild(mName);

	mButton = Button.makeDoneButton(this, 100);
	Layout.alignRight(mButton, mName);
	Layout.positionBelow(mButton, mName, 2);
	addChild(mButton);
	mButton.show();

	// Back uses the same event as Done, so leaving the dialog either way still sends the rename.
	setBackEvent(new Event(this, 100, 0, 0, null));

	snapToChildren(5, 5, 5, 5);
	centerOnScreen();

	// Only event 100 removes this observer again.
	PhotoGallery.instance().addObserver(this);
    }
}
