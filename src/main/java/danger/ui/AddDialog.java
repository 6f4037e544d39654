/*
 * Shows a dialog with a bold name label, a text field and a Done button. A non-empty name is
 * passed back to the owning folder editor as a kCmd_New event, and then the dialog hides. The
 * field takes its auto-text, auto-capitalization and optional input filter from that editor.
 */
package danger.ui;

import danger.SystemStrings;
import danger.app.Event;
import danger.system.Strings;
import danger.util.StringUtils;

/**
 * A dialog window with a text field for entering a new item
 * to add to a folder.
 */
class AddDialog extends DialogWindow {

	static final int kCmd_New = 1;
	static final int kCmd_Edit = 2;

	public boolean receiveEvent(Event e) {

		switch (e.type) {
		    default:
				return super.receiveEvent(e);
		    case kCmd_New:
				// If the text is empty nothing is sent, but the dialog still hides below.
				if (!StringUtils.isEmpty(mName.getString()))
					sendEventToWindow(new Event(mEditor, kCmd_New, 0, 1, mName.getString()));
				hide();
				return true;
		}
	}

    FolderEditor mEditor;
	TextField mName;
	Button mButton;

	AddDialog(String iTitle, Bitmap icon, FolderEditor iFolderEditor) {

		super (iTitle, null);

		Rect rect = getContentRect();
		mEditor = iFolderEditor;

		StaticText label = new StaticText(Strings.get(SystemStrings.kRsrc_Name));
		label.setPosition(rect.left + 6, rect.top + 4);
		label.setFont(Font.findBoldSystemFont());
		addChild(label);
		label.show();

		mName = new TextField(null, iFolderEditor.mAutoText, iFolderEditor.mAutoCap);

		if (iFolderEditor.mNameFilter != null)
			mName.setInputFilter(iFolderEditor.mNameFilter);

		Layout.alignTop(mName, label);
		Layout.positionToRight(mName, label, label.getTop() - 3, 2);
		// Stretches the field so it ends 5 pixels short of the window's right edge.
		mName.setWidth(getWidth() - mName.getLeft() - 5);
		addChild(mName);
		mName.show();
		setFocusedChild(mName);

        mButton = Button.makeDoneButton(this, kCmd_New);
        Layout.alignRight(mButton, mName);
        Layout.positionBelow(mButton, mName, 2);
        addChild(mButton);
        mButton.show();

		// The back key posts the same kCmd_New as Done, so backing out still submits any text that
		// was typed.
		setBackEvent(new Event(this, kCmd_New, 0, 0, null));


		snapToChildren(5,5,5,5);
		centerOnScreen();
	}
}
