/*
 * Shows a singleton dialog listing every audio profile from ProfileGallery, with the current one
 * preselected. Choosing a row makes that profile current and closes the dialog. The static create,
 * bringToFront and close methods share mInstance, and create builds and lays out the window only
 * on first use, then reuses it until close clears it. Nothing is shown while keyguard mode is on,
 * and an idle auto-hide also goes through close.
 */
package danger.system;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.ResourceDatabase;
import danger.app.ResourceIDs;
import danger.audio.Profile;
import danger.audio.ProfileGallery;
import danger.ui.Bitmap;
import danger.ui.DialogWindow;
import danger.ui.Font;
import danger.ui.MenuItem;
import danger.ui.Rect;
import danger.ui.Screen;

public class SoundControlsWindow extends DialogWindow implements SystemStrings, ResourceIDs {

	private static SoundControlsWindow mInstance;
	private static Object mDisplayLock = new Object();
	
	/**
	 * Builds and lays out the window only when none exists, then shows the kept instance, so
	 * repeated calls reuse one dialog.
	 */
	public static void create() {
		if (SysApp.inKeyGuardMode())
			return;		// can't display sound dialog while keyguard is on
		
		// The lock keeps two concurrent callers from each building a window, since checking and
		// assigning mInstance is one guarded step here.
		synchronized (mDisplayLock) {
	    	if (mInstance == null) {
	    		SoundControlsWindow win = new SoundControlsWindow();
	        	win.layout();
	        	mInstance = win;
			}
	    	mInstance.show();
		}
    	
    	if (!Config.SIMULATOR())	// turn on backlight
    		SysApp.activateBacklight();
	}
	
	public static void bringToFront() {
		if (SysApp.inKeyGuardMode())
			return;		// can't display sound dialog while keyguard is on
		
		synchronized (mDisplayLock) {
        	if (mInstance != null)
        		mInstance.show();
		}
	}
	
	
	public static boolean isActive() {
		return mInstance != null;
	}
	
	
	
	/**
	 * Hides the window and drops the instance, so the next create builds and lays out a fresh one
	 * with a refreshed profile list.
	 */
	public static void close() {
		if (mInstance != null) {
			mInstance.hide();
			mInstance = null;
		}		
	}
	
	/**
	 * Routes the idle auto-hide through close so that mInstance is cleared as well, not just
	 * hidden.
	 */
	protected void autoHide() {
		close();
	}	
	
	
	
	Bitmap[] mSpeakerIcons = {
			ResourceDatabase.getSysBitmap(ID_Speaker20),
			ResourceDatabase.getSysBitmap(ID_Speaker40),
			ResourceDatabase.getSysBitmap(ID_Speaker60),
			ResourceDatabase.getSysBitmap(ID_Speaker80),
			ResourceDatabase.getSysBitmap(ID_Speaker100)
	};
	
	Bitmap mIconMute = ResourceDatabase.getSysBitmap(ID_Speaker0);
	Bitmap mIconBuzz = ResourceDatabase.getSysBitmap(ID_Buzz);
	Bitmap mIconDot = ResourceDatabase.getSysBitmap(ID_Dot);

	
	final void layout() {
		Font.findBoldSystemFont();
		int rowHeight = 12;
		// The height grows with the profile count, so four profiles give 48 pixels of rows and a
		// window 33 + 48 = 81 pixels tall.
		int childHeight = rowHeight * ProfileGallery.getSize();
		
		setBackgroundColor(mStyle.getBackgroundColor(false));
		setSize(150, 33 + childHeight);
		centerHorizontal();
		// Sits the dialog against the bottom edge of the screen, after the height above is final.
		setTop(Screen.getHeight() - getHeight());
		
        Rect damage = getContentRect();
        
        mListView = new ProfilesListView(this);
        addChild(mListView);

        mListView.setHasBorder(false);
        // The list is inset one pixel on the left, top and right of the content rect, which is why
        // 2 is taken from the width.
        mListView.setPosition(damage.left + 1, damage.top + 1);
        mListView.setWidth(damage.right - damage.left - 2);
        mListView.setHeight(damage.bottom - damage.top);
        mListView.snapHeight();
        mListView.show();
        setFocusedChild(mListView);
        
		// Must run after mListView is created above, because it fills that view.
		initListView();
	}
	
	/**
	 * Clears and refills the list, so calling it again leaves no duplicate rows; each row carries
	 * its Profile as the event argument.
	 */
	void initListView() {
		mListView.removeAllItems();

		Profile currProfile = ProfileGallery.getCurrent();
		
		MenuItem selItem = null;
		for (int i = 0, count = ProfileGallery.getSize(); i < count; i++) {
			Profile profile = ProfileGallery.get(i);
			
			// Empty gallery slots are skipped, so the list can hold fewer rows than the height
			// computed in layout.
			if (profile == null)
				continue;
			
		    MenuItem item = mListView.addItem(profile.getName(), this, kEvent_SelectProfile, 0, profile);
		    if (profile == currProfile)
		    	selItem = item;
		}
		
		// If no listed profile matches the current one, the list is left with its default
		// selection.
		if (selItem != null) {
			mListView.setSelection(selItem);
			invalidate();
		}
	}
	

	
	static final int kRoundRectCorner = 5;
	static final int kEvent_SelectProfile = 1100;


	ProfilesListView mListView;


    public SoundControlsWindow() {
    	super(Strings.get(kRsrc_SoundControlsTitle), null, 0, false);
        autoHideIfIdle(true);
	}

    public boolean receiveEvent(Event event) {
        switch (event.type) {
        	case -10: {
        		if (super.receiveEvent(event))
        			return true;
        		
        		if (event.what == -3) {
        			close();
        			return true;
        		}
        	}
        	return false;
        
        	case kEvent_SelectProfile: {
        		Profile profile = (Profile)event.argument;
        		
        		// The current profile is set by name, taken from the Profile carried in the
        		// selected row's event argument.
        		ProfileGallery.setCurrent(profile.getName());
        		
        		close();
        		return true;
        	}
        	
        	default: {
        		return super.receiveEvent(event);
        	}
        }
    }


}
