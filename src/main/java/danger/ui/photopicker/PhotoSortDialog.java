/*
 * Dialog with two radio groups that choose whether the gallery sorts by date/time or by name, and
 * in which order. The constructor fetches the shared PhotoPickerPrefs, builds the controls, and
 * then restoreSettings loads the stored values. For name sorting the stored order is the opposite
 * of the selected button index. restoreSettings and saveSettings both flip it, and settingsChanged
 * compares with that in mind. Done or back saves only when something changed, notifies
 * PhotoGallery and hides.
 */
package danger.ui.photopicker;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.PhotoGallery;
import danger.system.Strings;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.RadioButton;
import danger.ui.RadioGroup;
import danger.ui.StaticText;

public class PhotoSortDialog extends DialogWindow implements PhotoPickerCommands, SystemStrings {

    public static final int kCmd_SetSortType = 5000;
    public static final int kCmd_SaveSettings = 5001;

    /**
     * Static, and set again by each constructor to the shared prefs instance. All reads and writes
     * go through it.
     */
    private static PhotoPickerPrefs mPrefs = null;

    /**
     * Index order must match kSort_Date (0) and kSort_Name (1), since the selected index is stored
     * directly as the sort type.
     */
    private static final String[] kSortTypes = {
	Strings.get(kRsrc_DateTime),
	Strings.get(kRsrc_Name)
    };

    /**
     * Date-type labels with kSort_Descending at index 0. toggleSortOrderLabels swaps in A-to-Z and
     * Z-to-A titles when name is selected.
     */
    private static final String[] kSortOrders = {
	Strings.get(kRsrc_NewPhotosAtTop),
	Strings.get(kRsrc_NewPhotosAtBottom)
    };

    private RadioGroup mSortType;
    private RadioGroup mSortOrder;

    public static void display() {
	PhotoSortDialog dlg = new PhotoSortDialog();
	dlg.show();
    }

    public void show() {
	setFocusedChild(mSortType);
	super.show();
    }

    public void init() {
	StaticText s = new StaticText(Strings.get(kRsrc_SortPhotosBy));
	s.setFont(Font.findBoldSystemFont());
	s.setPosition(5, 5);
	addChild(s);
	s.show();

	mSortType = new RadioGroup(null, kSortTypes, 0);
	mSortType.setHasBorder(false);
	addChild(mSortType);
	mSortType.show();
	Layout.positionBelow(mSortType, s, 10, 2);
	// Only the type group sends an event, so changing the type relabels the order buttons.
	mSortType.setEvent(this, kCmd_SetSortType);
	setFocusedChild(mSortType);

	s = new StaticText(Strings.get(kRsrc_SortOrder));
	s.setFont(Font.findBoldSystemFont());
	Layout.positionBelow(s, mSortType, 5, 2);
	addChild(s);
	s.show();

	mSortOrder = new RadioGroup(null, kSortOrders, 0);
	mSortOrder.setHasBorder(false);
	addChild(mSortOrder);
	Layout.positionBelow(mSortOrder, s, 10, 2);
	mSortOrder.show();

	Button b = Button.makeDoneButton(this, kCmd_SaveSettings);
	addChild(b);
	Layout.positionBelow(b, mSortOrder, 2);
	Layout.alignRight(b, mSortOrder);
	b.show();

	setBackEvent(new Event(this, kCmd_SaveSettings, 0, 0, null));

	snapToChildren(5, 2, 5, 5);
	centerOnScreen();

	restoreSettings();
    }

    public boolean receiveEvent(Event ev) {
	boolean value=true;

	switch (ev.type) {
	case kCmd_SetSortType:
	    toggleSortOrderLabels();
	    break;
	case kCmd_SaveSettings:
	    if (settingsChanged()) {
		saveSettings();
	    }
	    // No break follows, so after hiding, the event also reaches the superclass handler, whose
	    // result is returned.
	    hide();
	default:
	    value = super.receiveEvent(ev);
	}
	return value;
    }

    public void toggleSortOrderLabels() {
    String ascending, descending;

	if (mSortType.getValue() == kSort_Date) {
	    descending = Strings.get(kRsrc_NewPhotosAtTop);
	    ascending = Strings.get(kRsrc_NewPhotosAtBottom);
	} else {
	    descending = Strings.get(kRsrc_AtoZ);
	    ascending = Strings.get(kRsrc_ZtoA);

	}
	((RadioButton)mSortOrder.getChildAt(0)).setTitle(descending);
	((RadioButton)mSortOrder.getChildAt(1)).setTitle(ascending);
	invalidate();
    }

    public void restoreSettings() {
    int order;
    int type = mPrefs.getSortType();

	mSortType.setValue(type);

	if (mSortType.getValue() == kSort_Date) {
	    order = mPrefs.getSortOrder();
	} else {
	    // Name orders are shown flipped. For example, a stored kSort_Descending (0) selects button
	    // 1, whose title is Z to A.
	    order = (mPrefs.getSortOrder() == kSort_Descending ? kSort_Ascending : kSort_Descending);
	}
	mSortOrder.setValue(order);
    }

    public void saveSettings() {
	mPrefs.setSortType(mSortType.getValue());

	if (mSortType.getValue() == kSort_Date) {
	    mPrefs.setSortOrder(mSortOrder.getValue());
	} else {
	    // Inverse of restoreSettings: choosing A to Z (button 0) stores kSort_Ascending (1).
	    mPrefs.setSortOrder(mSortOrder.getValue() == kSort_Descending ? kSort_Ascending : kSort_Descending);
	}

	// Sent only after both values are stored, so whatever handles it reads the new settings.
	sendEventToWindow(new Event(PhotoGallery.instance(), 5));
    }

    public boolean settingsChanged() {
    boolean value = false;

	if (mSortType.getValue() != mPrefs.getSortType()) {
	    value = true;
	} else if ((mSortType.getValue() == kSort_Date) &&
			    (mSortOrder.getValue() != mPrefs.getSortOrder())) {
	    value = true;
	} else if ((mSortType.getValue() == kSort_Name) &&
			    (mSortOrder.getValue() == mPrefs.getSortOrder())) {
	    value = true;
	}
	
	return value;
    }

    /**
     * Private, so display() is the only way to create the dialog. The prefs must be fetched before
     * init(), because init ends with restoreSettings.
     */
    private PhotoSortDialog() {
	setTitle(Strings.get(kRsrc_SortPhotos));

	/* set up the settings database */
	mPrefs = PhotoPickerPrefs.getInstance();
	init();
    }
}
