/*
 * Keeps the photo picker's preferences (sort order and type, image flip, capture mode, last
 * visible view) as integers in one named SettingsDB, reached through a single lazily created
 * instance. The constructor checks whether that database exists and writes defaults only when it
 * did not. Each getter starts from a fallback value and reads the stored int; on
 * SettingsDBException it writes the fallback back so the next read finds a value. The flip flag is
 * stored as 1 or 0.
 */
package danger.ui.photopicker;

import danger.app.SettingsDB;
import danger.app.SettingsDBException;

public class PhotoPickerPrefs implements PhotoPickerCommands {
    private static final String kStr_SortOrderKey	= "photopicker:sortorder";
    private static final String kStr_SortTypeKey	= "photopicker:sorttype";
    private static final String kStr_FlipImagePref	= "photopicker:flipimage";
    private static final String kStr_CaptureModePref	= "photopicker:capturemode";
    private static final String kStr_LastVisibleView	= "photopicker:lastvisibileview";

    private static final String kStr_PhotoPickerPrefDBName = "photopicker:photopicker_prefdb";

    private static PhotoPickerPrefs	sInstance = null;
    private SettingsDB			mSettings;

    /**
     * The first call builds the instance, which may write defaults to the database; later calls
     * return the same object.
     */
    public static PhotoPickerPrefs getInstance() {
	if (sInstance == null) {
	    sInstance = new PhotoPickerPrefs();
	}
	return sInstance;
    }

    void initWithDefaults() {
	setSortOrder(kSort_Descending);
	setSortType(kSort_Date);
	setFlipImageSetting(true);
	setCaptureModeSetting(kReviewMode);
	setLastVisibleView(1);
    }

    void setSortOrder(int value) {
	mSettings.setIntValue(kStr_SortOrderKey, value);
    }

    int getSortOrder() {
	int order = kSort_Descending;
	try {
	    order = mSettings.getIntValue(kStr_SortOrderKey);
	} catch (SettingsDBException se) {
	    setSortOrder(order);
	}
	return order;
    }

    void setSortType(int type) {
	mSettings.setIntValue(kStr_SortTypeKey, type);
    }

    int getSortType() {
	int type = kSort_Date;
	try {
	    type = mSettings.getIntValue(kStr_SortTypeKey);
	} catch (SettingsDBException se) {
	    setSortType(type);
	}
	return type;
    }

    public void setCaptureModeSetting(int mode) {
	mSettings.setIntValue(kStr_CaptureModePref, mode);
    }

    public int getCaptureModeSetting() {
	int mode = kReviewMode;
	try {
	    mode = mSettings.getIntValue(kStr_CaptureModePref);
	} catch (SettingsDBException se) {
	    setCaptureModeSetting(mode);
	}
	return mode;
    }

    public void setFlipImageSetting(boolean value) {
	mSettings.setIntValue(kStr_FlipImagePref, value ? 1 : 0);
    }

    /**
     * Only a stored 1 reads as true. On a failed read the fallback is false, and it is written
     * back as 0.
     */
    public boolean getFlipImageSetting() {
	boolean flip = false;
	try {
	    flip = mSettings.getIntValue(kStr_FlipImagePref) == 1;
	} catch ( SettingsDBException se ) {
	    setFlipImageSetting(flip);
	}
	return flip;
    }

    public void setLastVisibleView(int view) {
	mSettings.setIntValue(kStr_LastVisibleView, view);
    }

    public int getLastVisibleView() {
	int view = 1;
	try {
	    view = mSettings.getIntValue(kStr_LastVisibleView);
	} catch (SettingsDBException se) {
	    setLastVisibleView(view);
	}
	return view;
    }

    protected PhotoPickerPrefs() {
	// Tested before the SettingsDB is constructed, so defaults are written only for a database
	// that did not exist beforehand.
	boolean initDefaults = !SettingsDB.findDB(kStr_PhotoPickerPrefDBName);

	mSettings = new SettingsDB(kStr_PhotoPickerPrefDBName, true);

	if (initDefaults) {
	    initWithDefaults();
	}
    }
}
