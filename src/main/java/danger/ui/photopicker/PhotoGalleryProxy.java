package danger.ui.photopicker;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.Listener;
import danger.app.PhotoGallery;
import danger.app.PhotoRecord;
import danger.app.PhotoRecordComparator;
import danger.app.ResourceIDs;
import danger.system.Bitmaps;
import danger.system.CameraDevice;
import danger.system.Strings;
import danger.ui.AlertWindow;
import danger.ui.NotificationManager;
import danger.util.Collections;
import danger.util.DEBUG;
import danger.util.VectorUtils;
import danger.util.format.StringFormat;

import java.util.Vector;

/**
 * PhotoGalleryProxy is an interface between the Photo APIs and Photo
 * Picker views.
 * In addition to wrapping the methods in PhotoGallery
 * this class deals with <i>focus</i>, <i>selection</i>, and <i>sorting</i>.
 */
public class 
PhotoGalleryProxy extends Listener 
    implements PhotoPickerCommands, ResourceIDs, SystemStrings {

    private PhotoGallery        mGallery;
    private CameraDevice        mCamera;
    private int                 mFocusedIndex;
    private Vector              mObservers;
    private Vector              mSelectedUids;
    private Vector              mSortedRecords;
    private PhotoRecordComparator   mComparator;

    /**
     * Events from the PhotoGallery and picker commands.
     */
    public boolean
    receiveEvent(Event event)
    {
        switch(event.type) 
        {
            // Gallery events update local state first and then go to every observer. This includes
            // "what" values this switch ignores, so views never refresh against a stale sorted
            // list.
            case -47: // photo gallery events
                switch(event.what) 
                {
                    case 1: // record added
                        handlePhotoRecordAdded((PhotoRecord)event.argument);
                        break;

                    case 2: // record removed
                        handlePhotoRecordRemoved((PhotoRecord)event.argument);
                        break;

                    case 3: // record modified
                        handlePhotoRecordModified((PhotoRecord)event.argument);
                        break;

                    case 4: // record uid changed
                        // event.data holds the old UID and the argument is an Integer holding the
                        // new one.
                        handlePhotoRecordUidChanged(event.data, 
                                        ((Integer)event.argument).intValue());
                        break;

                    case 5: // sort changed
                        handlePhotoSortChanged();
                        break;

                    default:
                        break;
                }

                notifyObservers(event);
                return true;


            case kCmd_Rename: // rename image
                renameImageWithUid(event.data, (String)event.argument);
                return true;

            case kCmd_Delete: // ask before deleting the focused image
            {
                AlertWindow aw = new AlertWindow(Strings.get(kRsrc_DiscardConfirmationSingle));
                aw.setTitle(Strings.get(kRsrc_DiscardPhoto));
                aw.setBitmap(Bitmaps.get(ID_ICON_STOP));
                aw.setListener(this);
                aw.addButton(Strings.get(kRsrc_Cancel), 0, 0, null, 
                    3);
                // The confirm button carries the focused UID as its data, so case kCmd_DoDelete deletes the
                // record that was focused when the alert opened.
                aw.addButton(Strings.get(kRsrc_Discard), kCmd_DoDelete, 
                    getFocusedUid(), null);
                aw.show();
                return true;
            }

            case kCmd_DeleteMarked: // ask before deleting the selected images
            {
                int count = mSelectedUids.size();
                // With 2 or more selected the text uses -9352; with 0 or 1 it uses -9351.
                String s = StringFormat.withFormat(
                                Strings.get(kRsrc_DiscardConfirmationMulti), 
                                String.valueOf(count),
                                count > 1 ? Strings.get(kRsrc_photos) 
                                          : Strings.get(kRsrc_photo));
                AlertWindow aw = new AlertWindow(s);
                aw.setTitle(Strings.get(kRsrc_DiscardPhoto));
                aw.setBitmap(Bitmaps.get(ID_ICON_STOP));
                aw.setListener(this);
                aw.addButton(Strings.get(kRsrc_Cancel), 0, 0, null,
                        3);
                // Data is 0 because kCmd_DoDeleteMarked deletes whatever is selected when the alert is confirmed.
                aw.addButton(Strings.get(kRsrc_Discard), kCmd_DoDeleteMarked, 
                             0, null);
                aw.show();
                return true;
            }

            case kCmd_DoDelete: // delete image
                deleteImageWithUid(event.data);
                return true;

            case kCmd_DoDeleteMarked: // delete selected images
                deleteSelectedImages();
                return true;

            case kCmd_ShowRenameDialog: // show rename dialog
                showRenameDialog(event.data);
                return true;

            case kCmd_ShowSortDialog: // show sort dialog
                showSortDialog();
                return true;

            default:
                return super.receiveEvent(event);
        }
    }

    private final void
    showSortDialog()
    {
        PhotoSortDialog.display();
    }

    /**
     * Adds a photo record to the gallery.  This is a wrapper for
     * PhotoGallery.addRecord().
     */
    public void
    addRecord(PhotoRecord record, boolean addToFilesDB)
    {
        mGallery.addRecord(record, addToFilesDB);
    }

    /**
     * Description Returns the current number of records in the gallery.
     */
    public int
    getRecordCount()
    {
        // Counts the proxy's sorted copy, not the gallery itself.
        return mSortedRecords.size();
    }

    /**
     * Returns the number of selected images.
     */
    public int
    getSelectedCount()
    {
        int count;
        synchronized(mSelectedUids) {
            count = mSelectedUids.size();
        }
        return count;
    }

    /**
     * Description Returns the photo record at the specified index.
     * @param index The zero-based index of the desired photo record.
     */
    public PhotoRecord
    getRecordAtIndex(int index)
    {
        PhotoRecord record = null;
        // Out-of-range indexes, including -1 for no focus, return null rather than throwing.
        if (index >= 0 && index < mSortedRecords.size())
        {
            record = (PhotoRecord)mSortedRecords.elementAt(index);
        }
        return record;
    }

    public Vector
    getRecordsStartingAtIndex(int firstIndex, int count)
    {
        Vector records = new Vector();
        // Clamps count to the end: with 10 records, firstIndex 8 and count 5 give count 2,
        // returning indexes 8 and 9.
        if (firstIndex + count > mSortedRecords.size())
            count = mSortedRecords.size() - firstIndex;

        int last = firstIndex + count;
        synchronized(mSortedRecords) {
            for (int i=firstIndex; i < last; i++)
                records.addElement(mSortedRecords.elementAt(i));
        }
        return records;
    }

    /**
     * @return true if the gallery is full.
     */
    public boolean
    isFull()
    {
       return mGallery.isFull();
    }

    /**
     * Register an object to be notified of changes.
     * Observers implement GalleryObserverInterface.
     */
    public void
    addObserver(GalleryObserverInterface observer)
    {
        mObservers.addElement(observer);
    }

    /**
     * Sets the index of the currently focused photo record.
     * @param index The zero-based index of the focused photo record.
     */
    public void
    setFocusedIndex(int index)
    {
        boolean focusChanged = false;
        // Out-of-range requests are clamped and notified: with 5 records, 7 becomes 4 and -3
        // becomes 0. With no records, any index of 0 or more becomes -1.
        int lastRecord = getRecordCount()-1;
        if (index >= lastRecord+1)
        {
            index = lastRecord;
            NotificationManager.notify(1879048202);
        }
        else if (index < 0 && lastRecord >= 0)
        {
            index = 0;
            NotificationManager.notify(1879048202);
        }

        // Moving to no focus counts as a change unless focus was already -1.
        if (index == -1 && index != mFocusedIndex)
        {
            focusChanged = true;
        }
        else 
        {   // Compare the UIDs in case records were removed.
            PhotoRecord oldRecord = getRecordAtIndex(mFocusedIndex);
            PhotoRecord newRecord = getRecordAtIndex(index);
            // If either index has no record, getUid throws and the focus is treated as changed.
            try 
            {
                focusChanged = (oldRecord.getUid() != newRecord.getUid());
            }
            catch (NullPointerException ne)
            {
                focusChanged = true;
            }
        }
    
        // Stored before observers run so they read the new index.
        mFocusedIndex = index;
        if (focusChanged) {
            notifyObservers(new Event(kFocusedIndexChanged));
        }
    }

    /**
     * Gets the index of the currently focused photo record.
     */
    public int
    getFocusedIndex()
    {
        return mFocusedIndex;
    }

    /**
     * @return the UID of the currently focused photo record.  if no image 
     * is focused, it returns 0.
     */
    public int
    getFocusedUid()
    {
        PhotoRecord record = getRecordAtIndex(mFocusedIndex);
        if (record != null)
            return record.getUid();

        return 0;
    }

    /**
     * Toggles the "selected" status of the PhotoRecord with the given UID.
     */ 
    public void
    toggleImageSelectedWithUid(int uid)
    {
        // Lookup and update share one lock so two toggles cannot both add the same UID.
        synchronized(mSelectedUids) {
            int index = findSelectedRecordIndexWithUid(uid);
            if (index == -1)
                mSelectedUids.addElement(new Integer(uid));
            else    
                mSelectedUids.removeElementAt(index);
        }
        notifyObservers(new Event(kRecordIsSelectedChanged, 0, uid));
    }

    /**
     * Marks the photo record with the given UID as selected and notifies 
     * observers.
     */
    public void
    selectImageWithUid(int uid)
    {
        // Selecting twice keeps a single entry. Observers are notified either way.
        synchronized(mSelectedUids) {
            if (findSelectedRecordIndexWithUid(uid) == -1)
            {
                mSelectedUids.addElement(new Integer(uid));
            }
        }
        notifyObservers(new Event(kRecordIsSelectedChanged, 0, uid));
    }

    /**
     * Unmarks the photo record with the given UID as selected and notifies 
     * observers.
     */
    public void
    unselectImageWithUid(int uid)
    {
        synchronized(mSelectedUids) {
            int index = findSelectedRecordIndexWithUid(uid);
            if (index != -1)
            {
                mSelectedUids.removeElementAt(index);
            }
        }
        notifyObservers(new Event(kRecordIsSelectedChanged, 0, uid));
    }

    /**
     * Unselects all of the selected photo records.
     */
    public void
    unselectAllImages()
    {
        // Walks backward because each call removes entry i. unselectImageWithUid locks
        // mSelectedUids again, which a Java monitor allows for the same thread. One notification
        // is sent per UID.
        synchronized(mSelectedUids) {
            for (int i = mSelectedUids.size()-1; i >= 0; i--) {
                Integer selectedRecordUid = 
                    (Integer)mSelectedUids.elementAt(i);
                unselectImageWithUid(selectedRecordUid.intValue());
            }
        }
    }

    /**
     * @return an array containing the UIDs of all of the selected photo 
     * records.
     */
    public int[]
    getSelectedUids()
    {
        int[] uids = null;
        // Copies under the lock so the caller gets a snapshot. With nothing selected the result is
        // an empty array, not null.
        synchronized(mSelectedUids) {
            uids = new int[mSelectedUids.size()];
            for (int i = 0; i < uids.length; i++) {
                Integer selectedRecordUid = 
                    (Integer)mSelectedUids.elementAt(i);
                uids[i] = selectedRecordUid.intValue();
            }
        }
        return uids;
    }

    /**
     * @return true if the given record is currently selected.
     */
    public boolean
    isRecordSelected(PhotoRecord record)
    {
        if (record == null)
            return false;

        return isRecordSelectedWithUid(record.getUid());
    }

    /**
     * @return true if a record with the given UID is currently selected.
     */
    public boolean 
    isRecordSelectedWithUid(int uid)
    {
        int index = findSelectedRecordIndexWithUid(uid);
        return index != -1;
    }
    
    /**
     * @return the system's CameraDevice.
     */
    public CameraDevice
    getCamera()
    {
        return mCamera;
    }

    /**
     * The next four methods are low-level, class-level functions that 
     * will work for the current focused record or
     * any selected ones.
     */

    private final void 
    showRenameDialog(int uid)
    {
        PhotoRecord record = mGallery.getRecordWithUid(uid);
        new PhotoRenameDialog(this, uid, record.getNameNoExtension()).show();
    }

    private final void
    renameImageWithUid(int uid, String newName)
    {
        boolean renamed = mGallery.changeRecordNameWithUid(uid, newName);
        if (!renamed) {
            AlertWindow aw = new AlertWindow(Strings.get(kRsrc_ErrRecordNotFound));
            aw.show();
        }
    }

    private final void 
    deleteImageWithUid(int uid)
    {
        mGallery.removeRecordWithUid(uid);
    }

    private final void      
    deleteSelectedImages()
    {
        synchronized(mSelectedUids) {
            // Walks backward so that if removal events drop entries from mSelectedUids during the
            // loop, the lower indexes still to visit keep their positions.
            for (int i = mSelectedUids.size()-1; i >= 0; i--) {
                Integer selectedRecordUid =
                    (Integer)mSelectedUids.elementAt(i);
                deleteImageWithUid(selectedRecordUid.intValue());
            }
        }
    }


    /**
     * Add record to sorted records and adjust focus.
     */
    private final void
    handlePhotoRecordAdded(PhotoRecord record)
    {
        synchronized (mSortedRecords)
        {
            // Keeps mSortedRecords ordered by mComparator without a full resort.
            VectorUtils.insertSorted(mSortedRecords, record, mComparator);
        }
        // The first record added to an empty list takes focus.
        if (mFocusedIndex == -1)
            setFocusedIndex(0);
    }

    /**
     * Remove the record from sorted records and update selection and focus.
     */
    private final void
    handlePhotoRecordRemoved(PhotoRecord record)
    {
        // Find it in the vector.
        synchronized (mSortedRecords)
        {
            int count = mSortedRecords.size();
            int index;
            for (index = 0; index < count; index++)
            {
                PhotoRecord pr = (PhotoRecord)mSortedRecords.elementAt(index);
                // Matched by UID, not by object. Only the first match is removed.
                if (record.getUid() == pr.getUid())
                {
                    mSortedRecords.removeElementAt(index);
                    break;
                }
            }
        }

        // Now make sure we are not selecting the record any more.
        synchronized(mSelectedUids) {
            int selectedIndex;
            selectedIndex = findSelectedRecordIndexWithUid(record.getUid());
            // Dropped so the selection count and getSelectedUids stop reporting the removed
            // record.
            if (selectedIndex != -1) {
                mSelectedUids.removeElementAt(selectedIndex);
            }
        }
        
        // In case we just removed the focused record.
        if (mFocusedIndex >= getRecordCount())
            setFocusedIndex(getRecordCount()-1);
    }

    private final void
    handlePhotoRecordModified(PhotoRecord record)
    {
        synchronized (mSortedRecords)
        {
            // A modified record may have changed its sort key, so the whole list is resorted.
            Collections.sort(mSortedRecords, mComparator);
        }
    }
    
    /**
     * Check if the old uid was previously selected, and select the record
     * with the new uid.
     */
    private final void
    handlePhotoRecordUidChanged(int oldUid, int newUid)
    {
        int oldIndex;
        synchronized(mSelectedUids) {
            oldIndex = findSelectedRecordIndexWithUid(oldUid);
            // Replaces the entry in place, so the selection keeps its position across the UID
            // change.
            if (oldIndex != -1)
                mSelectedUids.setElementAt(new Integer(newUid), oldIndex);
        }
    }

    private final void
    handlePhotoSortChanged()
    {
        // Comparator update and resort share one lock so readers never see a list ordered by a
        // half-updated comparator.
        synchronized (mSortedRecords) {
            int type = PhotoPickerPrefs.getInstance().getSortType();
            int order= PhotoPickerPrefs.getInstance().getSortOrder();
            mComparator.setType(type);
            mComparator.setOrder(order);
            Collections.sort(mSortedRecords, mComparator);
        }
    }

    /**
     * @return the index of the record with the given UID in 
     * mSelectedUids.  Returns -1 if not found.
     */
    private final int
    findSelectedRecordIndexWithUid(int uid)
    {
        // Linear in the number of selected UIDs. Callers already holding this lock re-enter it.
        synchronized(mSelectedUids) {
            int count = mSelectedUids.size();
            for (int i = 0; i < count; i++) {
                Integer selectedRecordUid = 
                    (Integer)mSelectedUids.elementAt(i);
                if (uid == selectedRecordUid.intValue()) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Notifies registered observers.
     */
    private final void
    notifyObservers(Event event)
    {
        // Observers are called in registration order, on the caller's thread.
        int count = mObservers.size();
        for (int i = 0; i < count; i++)
        {
            GalleryObserverInterface observer = 
                (GalleryObserverInterface)mObservers.elementAt(i);
            observer.refreshDataView(event);
        }
    }


    /*************************************************************************
     ********************************** EVENTS *******************************
     ************************************************************************/
    public static final int     kFocusedIndexChanged = 1000;
    public static final int     kRecordIsSelectedChanged = 1001;

    /*************************************************************************
     **************************** PUBLIC METHODS *****************************
     ************************************************************************/

    public
    PhotoGalleryProxy()
    {
        try
        {
            mGallery = PhotoGallery.instance();
            mCamera = CameraDevice.getSystemCamera();
            mObservers = new Vector();
            mSelectedUids = new Vector();
            mSortedRecords = new Vector();
    
            int imageCount = mGallery.getRecordCount();
            // Focus starts at the first record, or at -1 for an empty gallery.
            mFocusedIndex = (imageCount > 0) ? 0 : -1;
    
            int sortType = PhotoPickerPrefs.getInstance().getSortType();
            int sortOrder= PhotoPickerPrefs.getInstance().getSortOrder();
            mComparator = new PhotoRecordComparator(sortType, sortOrder);
            // Holds the gallery's monitor across the copy and addObserver, so gallery code that
            // locks on itself cannot change records between the snapshot and registration.
            synchronized(mGallery) 
            {
                imageCount = mGallery.getRecordCount();
                for (int i=0; i < imageCount; i++)
                {
                    PhotoRecord pr = mGallery.getRecordAtIndex(i);
                    // Null slots are skipped, so the sorted list can be shorter than the gallery
                    // count.
                    if (pr != null) 
                    {
                        VectorUtils.insertSorted(mSortedRecords, pr, mComparator);
                    }
                }

                mGallery.addObserver(this);
            }
        }
        catch (NullPointerException e)
        {
            DEBUG.p("** NULL EXCEPTION: PhotoGalleryProxy.PhotoGalleryProxy()");
            e.printStackTrace();
        }
    }
}
