package danger.app;

import danger.internal.Date;
import danger.system.Hardware;
import danger.util.DEBUG;
import danger.util.StringUtils;

/**
 * CategoryDB is an implementation of a SettingsDB that is used to
 * store Category information.
 *
 * @see danger.app.SettingsDB
 */
public class CategoryDB extends SettingsDB
{
    /**
     * Shared by every instance; each generateRandomID() call resets it to the current time.
     */
    static Date sDate = new Date();

    public CategoryDB(String name, boolean autosync)
    {
        super(name, autosync);
    }
    
    public CategoryDB(String name)
    {
        this(name, false);
    }

    public boolean receiveEvent(Event ev)
    {
        switch(ev.type)
        {
        // Conflict resolution is handled here and the event is consumed; every other event goes to
        // SettingsDB.
        case -30:
            resolveAutoSyncConflicts();
            return true;
            
        default:
            return super.receiveEvent(ev);
        }
    }
    
    // We can sort by the key, or just store in append order:
    
    boolean mSortCategories;

    public static final boolean SORT_CATEGORIES = false;

    public void setSortCategories(boolean sort)
    {
        mSortCategories = sort;
    }
    
    public boolean getSortCategories()
    {
        return mSortCategories;
    }
    
    /**
     * Get number of categories in DB
     * @return int
     */     
    public int numCategories()
    {
        return getNumEntries();
    }

    /**
     * find the index of the category
     * @param name String
     * @return int
     */     
    public int find(String name)
    {
        int i, ret, max;

        // With sorting on, lookup is left to SettingsDB. Otherwise a linear, case-insensitive scan
        // returns the first matching index, or -1. Sorting is off unless setSortCategories(true)
        // was called.
        if (mSortCategories)
            return super.find(name);
        
        ret = -1;
        max = numCategories();
        for(i = 0;i < max;i++)
        {
            if (name.equalsIgnoreCase(getKey(i)))
            {
                ret = i;
                break;
            }
        }

        return ret;
    }
    
    protected int find2(String categoryname)
    {
        if (mSortCategories)
            return super.find2(categoryname);
        
        // In the unsorted fallback a missing name maps to the last index: 2 with three entries,
        // and -1 when the database is empty.
        int ret = find(categoryname);
        if (ret == -1)
            ret = numCategories() - 1;
        return ret;
    }

    /**
     * get category string at the index
     * @param index int
     * @return String
     */     
    public String getCategory(int index)
    {
        return getKey(index);
    }
    
    /**
     * get category flags at the index
     * @param index int
     * @return int
     */     
    public int getCategoryFlags(int index)
    {
        return mDataStore.getRecordFlags(index);
    }
    
    /**
     * set category flags
     * @param index int
     * @param flags int
     */     
    public void setCategoryFlags(int index, int flags)
    {
        mDataStore.setRecordFlags(index, flags);
    }
   
    /**
     * get category id at the index
     * @param index int
     * @return int
     */     
    public int getCategoryID(int index)
    {
        // -1 stands for an entry whose value cannot be read as an int.
        try
        {
            return getIntValue(index);
        }
        catch(SettingsDBException ex)
        {
            return -1;
        }
    }
    
    /**
     * find the index for the request ID
     * @param id int
     * @return int
     */     
    public int getCategoryIndexByID(int id)
    {
        int max, i, ret, idv2;

        // Returns the first matching index, or -1. Asking for -1 also matches entries whose ID
        // getCategoryID could not read.
        ret = -1;
        max = numCategories();
        for(i = 0;i < max;i++)
        {
        		idv2 = getCategoryID(i);
        		if (idv2 == id)
        		{
        			ret = i;
        			break;
        		}
        }
        return ret;
    }

    
    /**
     * get category string for a category ID
     * @param id int
     * @return String
     */     
    public String getCategoryByID(int id)
    {
        int index = getCategoryIndexByID(id);
        if (index == -1)
            return null;

        return getCategory(index);
    }
    
    // generateRandomID
    
    static final int    kMaxFindUniqueIDTries = 5;
    int                 mIDOffset;

    int generateRandomID()
    {
        // Sum of GMT Unix time, the three hardware counters and a per-instance counter. Int
        // addition wraps on overflow, so the ID may be negative. The counter makes two calls with
        // identical clock readings give different values.
        sDate.setToday();
        int  heartbeat = (Hardware.getAbsoluteTime()+Hardware.getSystemTime()+Hardware.getBootCount()+mIDOffset++);
        return sDate.getUnixTimeGMT() + heartbeat;
    }
    
    

    // generateUniqueRandomID:
    
    int generateUniqueRandomID()
    {
        // get existing category ids
        int count = numCategories();
        // The IDs are copied once, so the duplicate check sees the entries as they were at the
        // start.
        int i, j, id;
        int[] ids = new int[count];
        
        for (i = 0; i < count; i++)
            ids[i] = getCategoryID(i);
        
        // Search for an unused ID. Usually we expect to get one in the first attempt
        id = generateRandomID();
        // One candidate plus at most five retries. Each pass checks the current candidate; if the
        // first five all collide, the sixth is returned without being checked.
        for (i = 0; i < kMaxFindUniqueIDTries; i++)
        {
            boolean foundDupe = false;
            
            for (j = 0; j < count; j++)
            {
                if (id == ids[j])
                {
                    foundDupe = true;
                    break;
                }
            }
            if (!foundDupe)
                break;
            id = generateRandomID();
        }
        
        return id;
    }

    // addCategory:  adds an entry to the existing list.
    public int addCategory(String categoryname)
    {

        // A name already present returns its existing ID and adds nothing. Otherwise a new entry
        // gets a freshly generated ID.
        int     index = find(categoryname);

        if (index >= 0)
        {
            return getCategoryID(index);
        }
        
        int newID = generateUniqueRandomID();

        setIntValue(categoryname, newID);

        return newID;    
    }

    /**
     * edit category information
     * @param index int
     * @param categoryname String
     * @return boolean
     */     
    public boolean editCategory(int index, String categoryname)
    {
        // Returns false for an index out of range.
        if (index < 0 || index >= numCategories())
            return false;

        // The new name must be unique:
        int existingIndex = find(categoryname);
        // A name held by a different entry is refused. The entry's own index is allowed, so a
        // case-only rename such as "work" to "Work" passes the unsorted scan.
        if (existingIndex >= 0 && existingIndex != index)
            return false;
            
        String oldCategoryName = getCategory(index);
        // This check is case-sensitive, so only an identical name skips the rename.
        if (oldCategoryName.equals(categoryname))
            return true;
        
        // Rename the entry:
        renameKey(index, categoryname);

        return true;
    }

    /**
     * remove a category at index
     * @param index int
     * @return boolean
     */     
    public boolean removeCategory(int index)
    {
        // Removal is by name through remove(), after the same bounds check as editCategory.
        if (index < 0 || index >= numCategories())
            return false;

        String oldcategory = getCategory(index);
        remove(oldcategory);        // This will take care of other databases too
        return true;
    }


    protected void resolveAllRecords()
    {
        int count, i, j, cat1id, cat2id;
        byte[] rec1, rec2;
        int uid1, uid2;
        byte firstChar, secondChar;
        int catNameCompareResult;
        boolean sendNoteToApp;

        Application currentApp = Application.getCurrentApp();

        count = mDataStore.getRecordCount();
        
// "outer loop": iterate through records in DB
        for (i = 0; i < count; i++)
        {
            // Pairwise scan: each record is compared with every later record, and one record of
            // each duplicate pair is removed.
            rec1 = mDataStore.getRecordData(i);
// skip NULL/empty records (those should've been removed in compaction)            
            if (rec1 == null || rec1.length == 0)
                continue;

// set sendNoteToApp (true if the app might have to update its UI)            
            sendNoteToApp = false;
            // Reset for each outer record. Only the IDs of the last duplicate pair found for it
            // are reported.
            cat1id = 0;
            cat2id = 0;
// get first 2 bytes of record
            firstChar  = rec1[0];
            // Bytes 0 and 1 act as a quick filter. Byte 1 is the name length that
            // compareCategoryNames reads, so records with different name lengths are skipped
            // before the names are compared.
            secondChar = rec1[1];
// "inner loop": iterate through remaining records in DB            
            for (j = i + 1; j < count; j++)
            {
                rec2 = mDataStore.getRecordData(j);
// skip NULL/empty records (those should've been removed in compaction)            
                if (rec2 == null || rec2.length == 0)
                    continue;
// compare first 2 bytes to those of the outer loop record; if they differ, continue
                if (rec2[0] != firstChar || rec2[1] != secondChar)
                    continue;
// compare actual (length-based) category names                
                catNameCompareResult = compareCategoryNames(rec1, rec2);
                if (catNameCompareResult != 0)
// if catnames didn't match there's no point doing anything more with these records
// just go around again.
                    continue;
                // Arbitration: a negative UID loses to the other record. Between two positive UIDs
                // the higher one loses. With equal UIDs the later record is dropped without
                // autosync.
                uid1 = mDataStore.getRecordUID(i);
                uid2 = mDataStore.getRecordUID(j);
// Duplicate records found
                if (uid1 < 0)
                {
// resolve duplicate records w/ negative uids:

                    if ((uid1 == -uid2) && mDataStore.autoSyncWaitForConfirm(i))
// Since this isn't a delete by the user, we don't report anything.
                        mDataStore.autoSyncWaitForConfirm(i, false);
                    else
                    {
                        // When a note is due, cat1id holds the removed record's ID and cat2id the
                        // survivor's, in every branch.
                        cat1id = getCategoryID(i);
                        cat2id = getCategoryID(j);
                        sendNoteToApp = true;
                    }
                        

                    // remove cat1; decrement i since the list moved down
                    mDataStore.removeRecord(i);
                    // Record i is gone; the decrement plus the break make the outer loop revisit
                    // index i, which now holds the next record.
                    i--;
// break the inner loop, since we just deleted our "base" record 
                    break;
                }
                else if (uid2 < 0)
                {
// resolve duplicate records w/ negative uids:  same algorithm as above
                    if ((uid2 == -uid1) && mDataStore.autoSyncWaitForConfirm(j))
                        mDataStore.autoSyncWaitForConfirm(j, false);
                    else
                    {
                        cat1id = getCategoryID(j);
                        cat2id = getCategoryID(i);
                        if (cat1id != cat2id)
                            sendNoteToApp = true;
                    }
                    mDataStore.removeRecord(j);
                    // Step j back so that the record shifted into slot j is still compared.
                    j--;
// since we are deleting a record that sits past base record, no need to break inner loop
                }
                else
                {
// Uh-oh.  Both have positive uids
                    DEBUG.p("### CategoryDB(" + mDataStore.getFullName() + "): dupl. recs with +uids");

// use the uid as arbitration device; the record with the higher uid is removed.
                    if ( uid1 < uid2 )
                    {
                        DEBUG.p("- remove rec, uid = " + uid2);
                        cat1id = getCategoryID(j);
                        cat2id = getCategoryID(i);
                        if (cat1id != cat2id)
                            sendNoteToApp = true;
                        mDataStore.removeRecord(j);
                        j--;
// record 2 gone, so continue inner loop; we have to do this instead of a break b/c
// we may have recs later in the inner loop that need to be conflict-resolve
                    }
                    else if (uid1 > uid2)
                    {
                        DEBUG.p("- remove rec, uid = " + uid1);
                        cat1id = getCategoryID(i);
                        cat2id = getCategoryID(j);
                        if (cat1id != cat2id)
                            sendNoteToApp = true;
                        mDataStore.removeRecord(i);
                        i--;
                        break;
                    }
                    else
                    {
                        DEBUG.p("- ALERT: dupl. recs have matching uids!");
                        DEBUG.p("- remove rec " + j + ", no autosync");
// if removing duplicate records with same UID make sure to use removeRecordWithoutAutoSync()
                        mDataStore.removeRecordWithoutAutoSync(j);
                        j--;
                    }
                }
            }        // end of inner loop
            
            // The event carries the removed ID, then the surviving ID. It is sent only when they
            // differ and both a notifyee and a current app exist.
            if (sendNoteToApp && mAutoSyncNotifyee != null && currentApp != null && cat1id != cat2id)
            {
                currentApp.sendEvent(new Event(mAutoSyncNotifyee, -31, cat1id, cat2id, null));
            }
        }  // end of outer loop
    }
    
    protected void resolveAutoSyncConflicts()
    {
        try
        {
            // Resolution and sort run under the store's lock. Any exception is dropped, so the
            // completion steps below always run.
            synchronized(mDataStore)
            {
                resolveAllRecords();            
                if (mSortCategories)
                    sort();
            }
        }
        catch(Exception ex)
        {
        }
        
// we do these 2 lines outside synchronized block so that gui events 
// caused by conflict notification dont block on same lock
        mDataStore.doneResolvingConflict();
        // Sent to the current app, if any, with the store's full name, even when resolution threw.
        Application app = Application.getCurrentApp();
        if (app != null)
            app.sendEvent(new Event(-30, 0, 0, mDataStore.getFullName()));
    }

    Listener mAutoSyncNotifyee;
    
    public void setAutoSyncNotifyee(Listener notifyee)
    {
        mAutoSyncNotifyee = notifyee;
    }    

    static final boolean DEBUG_RESOLVE = false;
    
    public void dumpStats()
    {
    }
    
    // Used by resolveAllRecords to compare the category names of two records
    
    private static final int compareCategoryNames(byte rec1[], byte rec2[])
    {
        final int LEN_FIELD_OFFSET = 1;
        final int STR_PART_OFFSET = 2;

        // Record layout used here: name length in byte 1, name bytes from offset 2. An empty rec2
        // gives -1 and an empty rec1 gives 1.
        if (rec1 != null && rec1.length != 0)
        {
            if (rec2 != null && rec2.length != 0)
            {
                try
                {
                    return StringUtils.compareToIgnoreCase(
                               rec1, STR_PART_OFFSET, rec1[LEN_FIELD_OFFSET],
                               rec2, STR_PART_OFFSET, rec2[LEN_FIELD_OFFSET]);
                }
                catch (Exception ex)
                {
                }

                // An exception during the compare yields 0, which resolveAllRecords treats as a
                // name match.
                return 0;
                
            }
            else
                return -1;      // rec2 is empty 
        }
        else
            return 1;           // rec1 is empty
    }
    
}
