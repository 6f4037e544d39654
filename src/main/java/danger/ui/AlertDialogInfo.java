package danger.ui;

import java.util.Hashtable;

/*
	An entry in the system alert table.

	Implementation notes.
		
		AlertDialogInfo.mShown is protected by AlertDialogInfo own lock.
		
		Keeping a pointer to a sitting dialog in the table
		prevents it from going away prematurely.
			
*/
class AlertDialogInfo {

	/*
		Retrieve AlertDialogInfo from the table, given a dialog.
	*/
	
	static AlertDialogInfo infoForAlert(DialogWindow dialog) {
	    // Returns null when the dialog has no entry, including after discardInfo.
	    AlertDialogInfo retval;
	    synchronized (sAlertsToInfos) {
	        retval = (AlertDialogInfo)sAlertsToInfos.get(dialog);
	    }
	    return retval;
	}

	// The table.
	
    private final static Hashtable sAlertsToInfos = new Hashtable();
	
	/*
		Contents.
	*/

    DialogWindow mDialog;
    boolean mShown;
     
    Bitmap mIcon;
    String mTitle;
	String mSleepMessage;
		
	/*
		Update the icon, title, and sleep mesage,
		unless the dialog has been destroyed.
	*/

    void updateInfo(DialogWindow dialog) {
    	// Updates only when the entry still belongs to the given dialog.
    	if (mDialog == dialog) {
			mIcon = mDialog.getIcon();
			mTitle = mDialog.getTitle();
			mSleepMessage = mDialog.getSleepScreenMessage();
		}
	}

	/*
		Asks the NotificationManager to show a dialog. Doesn't care
		if mDialog has been destroyed.
	*/
	
	void showDialog() {
		synchronized (this) {
			// The guard makes repeated showDialog calls ask the dialog to show only once until it
			// is hidden again.
			if (!mShown)
				mDialog.notificationManagerAsksShow();
			mShown = true; // slightly a lie if mDialog is dead
		}
	}
	
	/*
		Asks the NotificationManager to hide a dialog. Doesn't care
		if mDialog has been destroyed.
	*/

    void hideDialog() {
    	synchronized (this) {
			if (mShown)
				mDialog.notificationManagerAsksHide();
			mShown = false; // slightly a lie if mDialog is dead
		}
	}

	/*
		DialogWindow is being destroyed.
		The NM shouldn't ask for an update, show, or hide.
	*/

	void discardInfo() {
	    synchronized (sAlertsToInfos) {
			// After removal, infoForAlert returns null for this dialog.
			sAlertsToInfos.remove(mDialog);
		}
	}

	/*
		The dialog wants to be hidden.
		Update boolean state so library calls
		know status is hidden, though they shouldn't care.
	*/
	
	void onDialogWindowHide() {
		synchronized (this) {
			mShown = false;
		}
	}


	/*
		Construct a AlertDialogInfo.
		The constructor updates the fields, except for mShown.
		That's updated by a call to showDialog.
	*/
	
	AlertDialogInfo(DialogWindow dialog) {

		// Throws before anything is stored, so a dialog with no sleep message never enters the
		// table.
		String sleepMessage = dialog.getSleepScreenMessage();
		if (sleepMessage == null) {
			throw new UIException("System Alerts need to override GetSleepScreenMessage");
		}

		
    	mDialog = dialog;
		updateInfo(mDialog);
		
  		synchronized (sAlertsToInfos) {
	  		// The check and the put share one lock, so a dialog cannot be registered twice. The
	  		// nested lock in infoForAlert is reentrant and cannot deadlock here.
	  		if (infoForAlert(dialog) != null)
				throw new UIException("Dialog already posted as system alert");
	    	sAlertsToInfos.put(dialog, this);
	    }
    }
	
}
