/*
 * Keeps named collections of byte-array records in memory and, for stores flagged for autosync,
 * mirrors local adds, updates and removals to a backing store through the Service. Every store
 * hangs in one circular doubly linked list headed by the sentinel sList, which the static create,
 * find, dump, save and recover methods walk under that sentinel's lock. Each record occupies the
 * same index in three parallel arrays: its data, its flags and its UID. Locally added autosync
 * records get negative UIDs that become positive once the backing store acknowledges them. Deletes
 * wait in a pending list until they are sent, and in a deleted list until they are acknowledged.
 * backingStoreToService sends changes, processBackingStoreResponse applies the replies, and
 * autoSyncPrepareForResend makes unacknowledged work eligible to be sent again.
 */
package danger.app;

import danger.io.BackingStoreTransaction;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Service;
import danger.system.Hardware;
import danger.system.SysApp;
import danger.util.ArrayUtils;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.io.IOException;
import java.util.Comparator;

/**
 * A DataStore is a collection of records.  A record contains a byte array.
 * DataStores are used to store application data.
 */

public final class DataStore {
    /**
     * List head only: built by the no-argument constructor, it links to itself and has no record
     * arrays or name. Every list walk starts at sList.mNext and stops on returning to sList, so
     * the head is never treated as a store. Its monitor guards all linking and lookups.
     */
    private static DataStore sList = new DataStore();
    
    /**
     * Until allowAutoSyncToService(true) is called, autoSyncToService returns false without
     * visiting any store.
     */
    private static boolean sAllowAutoSyncToService = false;
    
    /**
     * Store-level bits kept in mDBFlags. They are saved with the store by writeDataStores, so a
     * recovered store keeps its autosync and pending state.
     */
    private static final int kAutoSync			    = 0x01;
    private static final int kPendingAutoSync	    = 0x02;
    private static final int kDoNotPreserve		    = 0x04;
    private static final int kBusy				    = 0x08;
    
    /** Used to denote that the record has been modified since it was last sent */
    public static final int kRecordModified		    = 0x01;
    /** Used to denote that the record was sent and awaits confirmation */
    public static final int kAutoSyncWaitForConfirm = 0x02;
    /** Flags reserved for internal use */
    public static final int kRecordFlagMask         = 0x0f;
    
    /** Starting value for the negative UIDs assigned locally by autosync */
    private static final int kAutoSync_BaseUID      = -1;

    public static final boolean DEBUG_AUTO_SYNC     = true;
    public static final boolean DEBUG_AUTO_SYNC_UID = false;
    
    /**
     * Capacity given to fresh record arrays, to the lists created by addToDeletedList, and to the
     * arrays that replace the old ones when removeAllRecords empties a store.
     */
    private final static int kInitialArrayLength = ArrayUtils.idealIntArrayLength(4);
    
    /**
     * mRecords, mFlags and mUIDs are parallel. Index i in all three describes one record. Only the
     * first mRecordCount slots are live, and every move, insert, remove and swap must change all
     * three together.
     */
    private byte[][] mRecords;          // the records
    private int[] mFlags;               // the flags
    private int[] mUIDs;                // the uids
    private int mRecordCount;           // the number of records in the list
    /**
     * Holds the kAutoSync, kPendingAutoSync, kDoNotPreserve and kBusy bits.
     */
    private int mDBFlags;               // extra misc flags
    
    private int mLastModified;          // the last time the DataStore was modified
    private int mLastSynced;            // the last time the DataStore was synced
    private int mVersion;               // the version of the datastore
    private String mName;               // full name (and key used in lookup)
    
    /**
     * Negative counter for the next locally created autosync UID. Each use post-decrements it, so
     * from -6 a store hands out -6, then -7. It is 0 for stores without autosync, which gives
     * their records UID 0.
     */
    private int mAutoSyncNextUID;       // next base UID to use
    
    /**
     * Positive UIDs of removed records whose deletion the backing store has not yet acknowledged.
     * Acknowledged entries are zeroed and then compacted away by updateDeleteList. This list is
     * saved and is the source for any resend.
     */
    private int mDeletedCount;          // amount of UIDs that should be deleted from backing store
    private int[] mDeletedUIDs;         // pending list of deletes

    /**
     * Passed as the target of the event sent by autoSyncFromServiceDone. While it is null, the
     * conflict step finishes at once.
     */
    private Listener mAutoSyncNotifyee; // who to tell when sync is done

    /**
     * Set by autoSyncFromServiceDone and cleared by doneResolvingConflict. While it is set,
     * backingStoreToService sends nothing.
     */
    private boolean mBlockAutoSyncToService;
    
    /**
     * Neighbours in the global circular list. They are changed only while holding the sList
     * monitor.
     */
    private DataStore mNext;
    private DataStore mPrev;
    
    /**
     * Deletes not yet sent. backingStoreToService drains this list into a delete transaction and
     * empties it, while mDeletedUIDs keeps the same UIDs until they are acknowledged.
     */
    private int[] mPendingUIDsForDelete;
    private int mPendingUIDsForDeleteCount;
    
    /**
     * Prefixes the name with the current application's bundle class name and a colon, or with
     * "system:" when no application is current. Two applications therefore get separate stores for
     * the same short name.
     */
    static final String constructFullName(String name)
    {
        Application myApp = Application.getCurrentApp();
        
        if (myApp == null)
            return new StringBuffer("system:").append(name).toString();
        
        return new StringBuffer().append(myApp.getBundle().getClassName())
                                 .append(':').append(name).toString();
    }
    
    /**
     * Shared stores carry the "shared:" prefix instead of an application prefix, so every
     * application that asks for the name reaches the same store.
     */
    static final String constructSharedName(String name)
    {
        return new StringBuffer("shared:").append(name).toString();
    }
    
    /**
     * Returns an existing store of the same full name, or creates and appends one. An existing
     * store is returned as it is, even if its autosync setting differs from the autoSync argument.
     */
    public static final DataStore createDataStore(
        String name,
        boolean autoSync,
        boolean shared
    )
    {
        DataStore store;
        
        if (!shared)
            name = constructFullName(name);
        
        // The lookup and the append are done under one hold of the list lock, so two threads
        // asking for the same new name cannot both create a store.
        synchronized(sList) {
            store = sList;
            while ((store = store.mNext) != sList) {
                if (name.equals(store.mName)) {
                    return store;
                }
            }
        
            // The new store goes at the tail, just before the sentinel, by splicing it between
            // sList.mPrev and sList.
            store = new DataStore(name, autoSync);
            store.mNext = sList;
            store.mPrev = sList.mPrev;
            sList.mPrev.mNext = store;
            sList.mPrev = store;
            
            // The constructor does not set the autosync bit, so it is set here. The store is still
            // empty, so autoSyncGetNextUID returns its base value of -1.
            if (autoSync) {
                store.autoSync(true);
                store.mAutoSyncNextUID = store.autoSyncGetNextUID();
            } else {
                store.mAutoSyncNextUID = 0;
            }
        }
        
        return store;
    }
    
    /**
     * Prints one debugging line per store with its record count, getByteSize and getBytesUsed.
     */
    public static final void dumpList()
    {
        synchronized(sList) {
            DataStore store = sList;
            while ((store = store.mNext) != sList) {
                System.err.println(
                     new StringBuffer("DS '")
                     .append(store.mName)
                     .append("' r=")
                     .append(store.mRecordCount)
                     .append(" b=")
                     .append(store.getByteSize())
                     .append(" u=")
                     .append(store.getBytesUsed())
                     .toString()
                );
            }
        }
    }
    
    /**
     * Sets kDoNotPreserve on every store, so a following writeDataStores writes none of them.
     */
    public static final void discardAllOnReboot()
    {
        synchronized(sList) {
            DataStore store = sList;
            while ((store = store.mNext) != sList) {
                synchronized(store) {
                    store.discardOnReboot(true);
                }
            }
        }
    }
    
    public static final DataStore createDataStore(String name)
    {
        return createDataStore(name, false, false);
    }
    
    public static final DataStore createDataStore(String name, boolean autoSync)
    {
        return createDataStore(name, autoSync, false);
    }
    
    /**
     * Both shared variants add the "shared:" prefix themselves and pass shared=true, so
     * createDataStore does not add an application prefix on top.
     */
    public static final DataStore createSharedDataStore(String name)
    {
        return createDataStore(constructSharedName(name), false, true);
    }
    
    public static final DataStore createSharedDataStore(String name, boolean autoSync)
    {
        return createDataStore(constructSharedName(name), autoSync, true);
    }
    
    /** 
     * Links the DataStores recovered by the application implementation back
     * into the list and prepares the autosyncing ones for resending.
     */
    public static final void recoverDataStores()
    {
        // Each store returned by the application implementation is spliced in at the tail, exactly
        // as createDataStore does. The loop ends when recoverDataStore returns null.
        synchronized (sList) {
            DataStore store;
            while ((store = Application.sAppImpl.recoverDataStore()) != null) {
                store.mNext = sList;
                store.mPrev = sList.mPrev;
                sList.mPrev.mNext = store;
                sList.mPrev = store;
                
                // A recovered store's records may still be flagged as waiting for confirmation
                // from before the reboot. Preparing for resend clears those flags and re-queues
                // the unacknowledged deletes, and the UID counter is recomputed from the records
                // that were restored.
                if (store.autoSync()) {
                    DEBUG.p(new StringBuffer("recovering datastore \"")
                                 .append(store.getFullName()).append('"').toString());
                    store.autoSyncPrepareForResend();
                    store.mAutoSyncNextUID = store.autoSyncGetNextUID();
                } else {
                    store.mAutoSyncNextUID = 0;
                }
            }
        }
    }
    
    /**
     * Writes every DataStore not marked discardOnReboot, in list order, for readDataStore at the
     * next boot: name, flags, version, the records with their flags and UIDs, and the deletes the
     * backing store has not acknowledged.
     */
    static final void writeDataStores(ObjectOutputStream out) throws IOException
    {
        synchronized(sList) {
            DataStore store = sList;
            while ((store = store.mNext) != sList) {
                synchronized(store) {
                    // Stores marked discardOnReboot are skipped completely, so they do not reach
                    // the stream at all.
                    if ((store.mDBFlags & kDoNotPreserve) != 0)
                        continue;
                    out.writeString(store.mName);
                    out.writeInt(store.mDBFlags);
                    out.writeInt(store.mVersion);
                    out.writeInt(store.mRecordCount);
                    for (int i = 0; i < store.mRecordCount; i++) {
                        out.writeInt(store.mUIDs[i]);
                        out.writeInt(store.mFlags[i]);
                        out.writeBinary(store.mRecords[i]);
                    }
                    // Only the unacknowledged deletes are written. The pending-send list is
                    // rebuilt from them by autoSyncPrepareForResend after recovery.
                    out.writeInt(store.mDeletedCount);
                    for (int i = 0; i < store.mDeletedCount; i++)
                        out.writeInt(store.mDeletedUIDs[i]);
                }
            }
        }
    }
    
    /**
     * Reads back one DataStore that writeDataStores wrote, not yet linked into the list.
     */
    static final DataStore readDataStore(ObjectInputStream in) throws IOException
    {
        // The values are read in the same order writeDataStores wrote them. Reading the flags back
        // also restores the autosync bit that this constructor leaves unset.
        DataStore store = new DataStore(in.readString(), false);
        store.mDBFlags = in.readInt();
        store.mVersion = in.readInt();
        for (int i = in.readInt(); i > 0; i--) {
            int uid = in.readInt();
            int flags = in.readInt();
            // Records are appended with flags 0 and then have their saved flags stored directly.
            // setRecordFlags keeps the reserved low bits of the current value, so calling it here
            // would lose the saved modified and wait-for-confirm bits.
            int index = store._addRecord(in.readBinary(), 0, uid);
            store.mFlags[index] = flags;
        }
        // addToDeletedList fills both the deleted list and the pending list. recoverDataStores
        // later rebuilds the pending list from the deleted list.
        for (int i = in.readInt(); i > 0; i--)
            store.addToDeletedList(in.readInt());
        return store;
    }
    
    public static final DataStore findDataStore(String name)
    { return findDataStore(name, false); }
    
    /**
     * With shared=true the name is used exactly as given and no "shared:" prefix is added.
     * findSharedDataStore adds that prefix.
     */
    public static final DataStore findDataStore(String name, boolean shared)
    {
        if (!shared)
            name = constructFullName(name);
        
        return _findDataStore(name);
    }
    
    public static final DataStore findSharedDataStore(String name)
    { return _findDataStore(constructSharedName(name)); }
    
    /**
     * Linear search by full name under the list lock. Returns null when no store matches.
     */
    static final DataStore _findDataStore(String name)
    {
        DataStore store;
        
        synchronized(sList) {
            store = sList;
            while ((store = store.mNext) != sList) {
                if (name.equals(store.mName))
                    return store;
            }
        }
        
        return null;
    }
    
    public final void setVersion(int version)
    { synchronized(this) { mVersion = version; } }
    
    public final int getVersion()
    { return mVersion; }

    /**
     * Returns the next available UID for autoSync purposes.
     */
    private final int autoSyncGetNextUID()
    {
        // Computes a negative UID whose magnitude is larger than that of every existing UID. UIDs
        // 3 and -5 take the result from -1 to -4, because 3 >= 1, and then to -6, because -5 <=
        // -4. Records with UID 0 are ignored.
        synchronized(this) {
            int uid;
            int highest_uid = kAutoSync_BaseUID;
            
            for (int i = 0; i < mRecordCount; i++) {
                if ((uid = getRecordUID(i)) > 0) {
                    if (uid >= -highest_uid)
                        highest_uid = -(uid + 1);
                } else if (uid < 0) {
                    if (uid <= highest_uid)
                        highest_uid = uid - 1;
                }
            }
            return highest_uid;
        }
    }
    
    /**
     * Visits each store and sends the changes of those that have autosync and a pending sync. The
     * result is false if sync is not allowed, if any send fails or if an exception occurs.
     */
    public static final boolean autoSyncToService()
    {
        try {
            DataStore store = sList;
        
            if (!sAllowAutoSyncToService)
                return false;

            boolean result = true;
        
            while (true) {
                boolean pending = false;
                
                // The list lock is held only long enough to step to the next store, and the store
                // lock only long enough to test its flags. The send itself runs with neither lock
                // held.
                synchronized(sList) {
                    if ((store = store.mNext) == sList)
                        break;
                }
                
                synchronized(store) {
                    if (store.autoSync() && store.pendingAutoSync())
                        pending = true;
                }
                
                // tell the service if there are changes
                
                if (pending && !store.backingStoreToService())
                    result = false;
            }
        
            return result;
        } catch (Exception e) {
            DEBUG.p(new StringBuffer("DataStore.autoSyncToService: caught ")
                 .append(e).toString());
            e.printStackTrace();
        }
        
        return false;
    }
    
    /**
     * Works in two phases. Under the store lock it gathers adds, updates and pending deletes,
     * marks the sent records as waiting for confirmation and clears the pending flag. Then,
     * outside the lock, it sends a delete, an add and an update transaction, each only if it has
     * entries.
     */
    final boolean backingStoreToService()
    {
        BackingStoreTransaction addTransaction = null;
        BackingStoreTransaction updateTransaction = null;
        BackingStoreTransaction deleteTransaction = null;
        byte[][] addRecords = null;
        byte[][] updateRecords = null;
        int[] addUIDs = null;
        int[] updateUIDs = null;
        int[] deleteUIDs = null;
        
        String debugHeader = 
            DEBUG_AUTO_SYNC 
            ? new StringBuffer("ds \"").append(mName).append("\": ").toString()
            : null;
            
        int j, i, addCount, updateCount;
                
        DEBUG.p(new StringBuffer().append(debugHeader)
                .append("autosync to service").toString());
        // the record scan is synchronized; the transactions are sent afterwards
        
        synchronized(this) {
            // While a conflict is being resolved after a sync from the service, nothing is sent
            // and the pending flag stays set for a later attempt.
            if (mBlockAutoSyncToService) {
                DEBUG.p(new StringBuffer().append(debugHeader)
                        .append("autosync blocked").toString());
                return false;
            }
        
            j = addCount = updateCount = 0;

            // An add is a record that still has a local negative UID and has not been sent. An
            // update is any other record with its modified flag set, including a sent add that was
            // changed before its acknowledgment arrived.
            for (i = 0; i < mRecordCount; i++) {
                if (getRecordUID(i) < 0 &&
                    !autoSyncWaitForConfirm(i)
                ) {
                    addCount++;
                } else if (isRecordDirty(i)) {
                    updateCount++;
                }
            }
            
            if (addCount > 0) {
                addUIDs = new int[addCount];
                addRecords = new byte[addCount][];
                addTransaction = new BackingStoreTransaction();
                DEBUG.p(new StringBuffer().append(debugHeader)
                        .append("add ").append(addCount).append(" recs").toString());
            }

            if (updateCount > 0) {
                updateUIDs = new int[updateCount];
                updateRecords = new byte[updateCount][];
                updateTransaction = new BackingStoreTransaction();
                DEBUG.p(new StringBuffer().append(debugHeader)
                        .append("update ").append(updateCount).append(" recs").toString());
            }

            // The second pass applies the same tests in the same order while the lock is still
            // held, so it fills exactly addCount and updateCount slots.
            if (addCount > 0 || updateCount > 0) {
                // j indexes the adds, updateCount the updates
                for (i = 0, j = 0, addCount = 0, updateCount = 0; i < mRecordCount; i++) {
                    int uid = getRecordUID(i);
                    if (uid < 0 && 
                        (!autoSyncWaitForConfirm(i))
                    ) {
                        // Local UIDs are sent as their positive magnitude. The acknowledgment
                        // returns that value and then replaces the negative UID, so -6 is sent as
                        // 6 and the record later holds 6.
                        addUIDs[j] = -uid;
                        addRecords[j] = getRecordData(i);
                        j++;
                        autoSyncWaitForConfirm(i, true);
                    } else if (isRecordDirty(i)) {
                        // The modified flag is cleared before the data is captured. A change made
                        // after this point sets it again and is sent in a later update.
                        uid = Math.abs(uid);
                        setRecordDirty(i, false);
                        updateUIDs[updateCount] = uid;
                        updateRecords[updateCount] = getRecordData(i);
                        updateCount++;
                        autoSyncWaitForConfirm(i, true);
                    }
                }
            }
            
            // The pending list is handed over and reset. mDeletedUIDs still holds these UIDs, so
            // they can be queued again if no acknowledgment arrives.
            if (mPendingUIDsForDeleteCount > 0) {
                deleteTransaction = new BackingStoreTransaction();
                deleteUIDs = new int[mPendingUIDsForDeleteCount];
                DEBUG.p(new StringBuffer().append(debugHeader)
                        .append("delete ").append(mPendingUIDsForDeleteCount)
                        .append(" recs").toString());
                System.arraycopy(mPendingUIDsForDelete, 0,
                    deleteUIDs, 0, mPendingUIDsForDeleteCount);
                mPendingUIDsForDeleteCount = 0;
                mPendingUIDsForDelete = null;
            }

            // Cleared even when nothing was gathered. Later changes set the flag again through
            // requestAutoSync.
            pendingAutoSync(false);
        }

        try {
            // Deletes are sent before adds and adds before updates. The command codes match those
            // handled in processBackingStoreResponse.
            if (deleteTransaction != null) {
                deleteTransaction.setDBName(mName);
                deleteTransaction.setDBVersion(mVersion);
                deleteTransaction.setCommand((short) 1);
                deleteTransaction.setUIDs(deleteUIDs);
                deleteTransaction.setRecords(null);
                Service.send(deleteTransaction);
            }
            
            if (addTransaction != null) {
                addTransaction.setDBName(mName);
                addTransaction.setDBVersion(mVersion);
                addTransaction.setCommand((short) 0);
                addTransaction.setUIDs(addUIDs);
                addTransaction.setRecords(addRecords);
                Service.send(addTransaction);
            }

            if (updateTransaction != null) {
                updateTransaction.setDBName(mName);
                updateTransaction.setDBVersion(mVersion);
                updateTransaction.setCommand((short) 2);
                updateTransaction.setUIDs(updateUIDs);
                updateTransaction.setRecords(updateRecords);
                Service.send(updateTransaction);
            }
        } catch (Exception e) {
            // A failure in any send re-queues every unacknowledged delete and clears every
            // wait-for-confirm flag, so work from this call and from earlier calls is sent again.
            synchronized(this) {
                autoSyncPrepareForResend();
            }
            return false;
        }
        
        // If sending threw, the result is false, and autoSyncPrepareForResend has already made
        // the records and deletes eligible to be sent again.
        return true;
    }
    
    /**
     * Sends an acknowledgment to the store named in it. Replies with an empty name, an unknown
     * name or an unknown command are ignored, and exceptions are logged, not thrown.
     */
    public static final void processBackingStoreResponse(BackingStoreTransaction transaction)
    {
        try {
            String name = transaction.getDBName();
            DataStore store = null;
            String debugHeader = 
                DEBUG_AUTO_SYNC 
                ? new StringBuffer("ds \"").append(name).append("\": ").toString()
                : null;
  
            if (!StringUtils.isEmpty(name) && (store = _findDataStore(name)) != null)
                switch (transaction.getCommand()) {
                    case 0: // add
                    case 2: // update
                      DEBUG.p(new StringBuffer().append(debugHeader)
                            .append("got ack for ADD/UPDATE").toString());
                        store.processBackingStoreAddOrUpdateResponse(transaction);
                        break;
                    case 1: // delete
                      DEBUG.p(new StringBuffer().append(debugHeader)
                            .append("got ack for DELETE").toString());
                        store.processBackingStoreRemoveResponse(transaction);
                        break;
                }
        } catch (Exception e) {
            DEBUG.p(new StringBuffer("DataStore.processBackingStoreResponse: caught ")
                                .append(e).toString());
            e.printStackTrace();
        }
    }
    
    /**
     * For each acknowledged UID, the first record whose UID has that magnitude takes the positive
     * value and stops waiting for confirmation. Its modified flag is not changed, so an edit made
     * while waiting is still sent as an update. A UID whose record has been removed meanwhile
     * matches nothing.
     */
    final void processBackingStoreAddOrUpdateResponse(BackingStoreTransaction transaction)
    {
        synchronized(this) {
            int[] uids = transaction.getUIDs();
            int uid;
        
            for (int j = 0; j < uids.length; j++) {
                uid = uids[j];
                for (int i = 0; i < mRecordCount; i++) {
                    if (uid == Math.abs(getRecordUID(i))) {
                        setRecordUID(i, uid);
                        autoSyncWaitForConfirm(i, false);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Acknowledged deletes are zeroed in mDeletedUIDs, where 0 means done, and updateDeleteList
     * then drops the zeros.
     */
    final void processBackingStoreRemoveResponse(BackingStoreTransaction transaction)
    {
        synchronized(this) {
            int[] uids = transaction.getUIDs();
            int uid;
        
            for (int j = 0; j < uids.length; j++) {
                uid = uids[j];
                for (int i = 0; i < mDeletedCount; i++) {
                    if (uid == mDeletedUIDs[i]) {
                        mDeletedUIDs[i] = 0;
                        break;
                    }
                }
            }
            updateDeleteList();
        }
    }
    
    public final int getRecordCount()
    { return mRecordCount; }

    public final int getLastModified()
    { return mLastModified; }

    public final int getLastSynced()
    { return mLastSynced; }
    
    public final String getFullName()
    { return mName; }
    
    /**
     * Hardware.getDate supplies the timestamp, so it is in that call's units.
     */
    public final void updateLastModified()
    {
        mLastModified = Hardware.getDate();
    }
    
    public final void updateLastSynced()
    { mLastSynced = Hardware.getDate(); }
    
    /**
     * Sets or clears kDoNotPreserve, which makes writeDataStores skip this store.
     */
    public final void discardOnReboot(boolean b)
    {
        if (b)
            mDBFlags |= kDoNotPreserve;
        else
            mDBFlags &= ~kDoNotPreserve;
    }
    
    public final boolean autoSync()         	
    { return (mDBFlags & kAutoSync) != 0; }
    
    protected final void autoSync(boolean b)	
    { 
        if (b) 	
            mDBFlags |= kAutoSync; 
        else
            mDBFlags &= ~kAutoSync;
    }
    
    /**
     * Set by requestAutoSync and by resend preparation, cleared by backingStoreToService.
     * autoSyncToService sends only stores that have both this bit and kAutoSync.
     */
    final boolean pendingAutoSync()         { return (mDBFlags & kPendingAutoSync) != 0; }

    final void pendingAutoSync(boolean b) {
        if (b)
            mDBFlags |= kPendingAutoSync;
        else
            mDBFlags &= ~kPendingAutoSync;
    }
    
    final boolean isBusy()					{ return (mDBFlags & kBusy) != 0; }

    /**
     * Each mutating method here sets this bit and clears it again inside the same synchronized
     * block.
     */
    final void setBusy(boolean b) {
        if (b)
            mDBFlags |= kBusy;
        else
            mDBFlags &= ~kBusy;
    }

    /**
     * This method must be called after any operation that marks this DataStore
     * for autosync.  It tells the SysApp to do an autosync ASAP.
     */
    
    protected final void requestAutoSync()
    {
        // The flag is set before SysApp is told, so when the sync runs, autoSyncToService sees
        // this store as pending.
        pendingAutoSync(true);
        SysApp.needAutoSync();
    }
        
    public final int addRecord(byte[] record)
    { return addRecord(record, 0); }
    
    public final int addRecord(byte[] record, int flags)
    { 
        synchronized(this) { 
            int uid = 0;
            // Only autosync stores take a UID from the counter. Other stores store UID 0 for every
            // record added this way.
            if (autoSync()) 
                uid = mAutoSyncNextUID--;
            return addRecord(record, flags, uid); 
        }
    }
    
    public final int addRecord(byte[] record, int flags, int uid)
    {
        int index;
        synchronized(this) {
            setBusy(true);            
            index = _addRecord(record, flags, uid);            
            updateLastModified();
            setBusy(false);            
        }
        // A sync is requested only for a local negative UID. A record added with a positive UID,
        // such as one already known to the backing store, is not sent as an add.
        if (autoSync() && uid < 0)
            requestAutoSync();
        return index;
    }
    
    private final int _addRecord(byte[] data, int flags, int uid)
    {
        // resize arrays
        
        if (mRecords.length == mRecordCount) {
            // Grows to half again the current capacity plus 10 when full. A capacity of 20 asks
            // for 40. The old contents are copied, and the array growth is the same in
            // _insertRecord.
            int length = ArrayUtils.idealIntArrayLength((mRecords.length * 3 / 2) + 10);
            byte[][] newRecords = new byte[length][];
            int[] newFlags = new int[length];
            int[] newUIDs = new int[length];

            System.arraycopy(mRecords, 0, newRecords, 0, mRecordCount);
            System.arraycopy(mFlags, 0, newFlags, 0, mRecordCount);
            System.arraycopy(mUIDs, 0, newUIDs, 0, mRecordCount);
            
            mRecords = newRecords;
            mFlags = newFlags;
            mUIDs = newUIDs;
        }
        
        // insert the record at the end
        
        int n = mRecordCount++;
        mRecords[n] = data;
        // The slot is past the old count, and removals zero the flags of vacated slots, so only
        // the non-reserved bits of flags end up stored. Reserved bits passed in flags are dropped.
        setRecordFlags(n, flags);
        mUIDs[n] = uid;
        
        // return position inserted
        
        return n;
    }
    
    public final int insertRecord(byte[] record, int position)
    { return insertRecord(record, position, 0); }
    
    /**
     * Inserts before the record now at position, or appends when position equals the record count.
     * Unlike most methods here, an out-of-range position throws instead of being ignored.
     */
    public final int insertRecord(byte[] record, int position, int flags)
    {
        boolean push = autoSync();
        int index;
        synchronized(this) {
            if (position >= 0 && position <= mRecordCount) {
                setBusy(true);
                // The counter is always passed, and it is 0 for stores without autosync. It is
                // decremented only for autosync stores, which are also the only ones that request
                // a sync.
                index = _insertRecord(record, position, flags, mAutoSyncNextUID);
                if (push) 
                    mAutoSyncNextUID--;
                updateLastModified();
                setBusy(false);
            } else
                throw new ArrayIndexOutOfBoundsException();
        }
        if (push) 
            requestAutoSync();
        return index;
    }
    
    private final int _insertRecord(byte[] data, int position, int flags, int uid)
    {
        // resize arrays because we're inserting
        
        int j = 0;
        byte[][] newRecords = mRecords;
        int[] newFlags = mFlags;
        int[] newUIDs = mUIDs;
        
        // When the arrays grow, only the records before position are copied here. The copy below
        // moves the rest one slot to the right into the new arrays. When they do not grow, that
        // copy shifts within the same arrays, which System.arraycopy allows for overlapping
        // ranges.
        if (mRecords.length == mRecordCount) {
            int length = ArrayUtils.idealIntArrayLength((mRecords.length * 3 / 2) + 10);
            newRecords = new byte[length][];
            newFlags = new int[length];
            newUIDs = new int[length];
            
            System.arraycopy(mRecords, j, newRecords, j, position);
            System.arraycopy(mFlags, j, newFlags, j, position);
            System.arraycopy(mUIDs, j, newUIDs, j, position);
        }

        System.arraycopy(mRecords, position, newRecords, position + 1, mRecordCount - position);
        System.arraycopy(mFlags, position, newFlags, position + 1, mRecordCount - position);
        System.arraycopy(mUIDs, position, newUIDs, position + 1, mRecordCount - position);
        
        mRecords = newRecords;
        mFlags = newFlags;
        mUIDs = newUIDs;
        
        // the list's length is one greater -- insert the record
        // at the supplied position
        
        mRecordCount++;
        mRecords[position] = data;
        // Without growth, this slot still holds the flags of the record that was just shifted
        // right. Zeroing first stops setRecordFlags from keeping that record's reserved bits.
        mFlags[position] = 0;
        setRecordFlags(position, flags);
        mUIDs[position] = uid;
        
        // return position inserted
        
        return position;
    }
    
    /**
     * Removes the record from the datastore in a manner that preserves
     * the ordering of the remaining records.  If autosync is enabled and
     * the record is known to the backing store, its UID is queued for
     * deletion there.
     * 
     * @param index the index of the record to remove
     */
    
    public final void removeRecord(int index) 
    {
        boolean push = false;
        
        synchronized (this) {
            if (index < 0 || index >= mRecordCount)
                return;
    
            setBusy(true);
            
            // A deletion is queued only for a record the backing store knows or is about to learn
            // of: a positive UID, or a negative one whose add is waiting for confirmation. The
            // positive magnitude is queued. A local record that was never sent just disappears.
            if (autoSync()) {
                int uid = getRecordUID(index);
                if ((uid > 0) || autoSyncWaitForConfirm(index)) {
                    push = true;
                    addToDeletedList(Math.abs(uid));
                }
            }
            
            _removeRecord(index); 
            updateLastModified();
            
            setBusy(false);
        }
        
        // The sync is requested after the lock is released.
        if (push)
            requestAutoSync();
    }
    
    /**
     * Use with care.  Removes the record without queuing its deletion
     * for autosync.
     */
    
    public final void removeRecordWithoutAutoSync(int index)
    {
        synchronized (this) {
            if (index < 0 || index >= mRecordCount)
                return;
    
            setBusy(true);
            _removeRecord(index);
            updateLastModified();
            setBusy(false);
        }
    }
    
    public final void removeRecordByUID(int uid)
    {
        synchronized (this) {
            int count = mRecordCount;
            for (int i = 0; i < count; i++) {
                if (mUIDs[i] == uid) {
                    // removeRecord takes the same monitor again, which Java allows. Only the first
                    // record with that UID is removed.
                    removeRecord(i);
                    break;
                }
            }
        }
    }
    
    /**
     * Removes the record from the datastore. This method operates under the
     * assumption that the index supplied is valid.
     */
    
    private final void _removeRecord(int index) 
    { 
        // Shifts later records one slot left in all three arrays, then clears the freed last slot
        // so it holds no stale data, flags or UID.
        int final_index = mRecordCount - 1;
        
        if (index < final_index) {
            // if necessary, scoot all the records/flags up 1
            
            int length = final_index - index;
            int offset = index + 1;
            System.arraycopy(mRecords, offset, mRecords, index, length);
            System.arraycopy(mFlags, offset, mFlags, index, length);
            System.arraycopy(mUIDs, offset, mUIDs, index, length);
        }
        
        // null the last record, and clear its flags
        
        mRecords[final_index] = null;
        mFlags[final_index] = 0;
        mUIDs[final_index] = 0;
        
        mRecordCount--; 

        // shrink arrays if needed
        
        if ((mRecords.length >= (mRecordCount << 2)) && (mRecords.length > 100)) {
            // Shrinks only large arrays that are at most a quarter full. A capacity of 120 shrinks
            // when the count drops to 30.
            int length = ArrayUtils.idealIntArrayLength(mRecordCount);
            byte[][] newRecords = new byte[length][];
            int[] newFlags = new int[length];
            int[] newUIDs = new int[length];
            
            System.arraycopy(mRecords, 0, newRecords, 0, mRecordCount);
            System.arraycopy(mFlags, 0, newFlags, 0, mRecordCount);
            System.arraycopy(mUIDs, 0, newUIDs, 0, mRecordCount);
            
            mRecords = newRecords;
            mFlags = newFlags;
            mUIDs = newUIDs;

        } 
    }
    
    /**
     * Removes all records from the datastore.
     */
    
    public final void removeAllRecords() 
    {
        boolean push = false;
        
        synchronized (this) {
            setBusy(true);
            
            if (autoSync()) {
                for (int i = 0; i < mRecordCount; i++) {
                    int uid = getRecordUID(i);
                    // Uses the same rule as removeRecord: each confirmed or in-flight record has
                    // its UID queued for deletion before everything is dropped.
                    if (uid > 0 || autoSyncWaitForConfirm(i)) {
                        push = true;
                        addToDeletedList(Math.abs(uid));
                    }
                }
            }
            
            _removeAllRecords(); 
            updateLastModified();
            
            setBusy(false);
        }
        
        if (push)
            requestAutoSync();
    }
    
    /**
     * Removes all records from the datastore.
     */
    
    private final void _removeAllRecords() 
    {
        // When there are records, the arrays are replaced with new ones of the initial capacity,
        // not cleared in place.
        if (mRecordCount == 0)
            return;

        mRecordCount = 0;
        mRecords = new byte[kInitialArrayLength][];
        mFlags = new int[kInitialArrayLength];
        mUIDs = new int[kInitialArrayLength];
    }
    
    /**
     * Appends the UID both to the deleted list, which is kept until acknowledged, and to the
     * pending list, which is kept until sent. Each list is created on first use and grows like the
     * record arrays.
     */
    private final void addToDeletedList(int uid)
    {
        // keep list of all records deleted w/o confirmation from 
        // backing store
        
        if (mDeletedUIDs == null) {
            mDeletedUIDs = new int[kInitialArrayLength];
            mDeletedCount = 0;
        }
        
        if (mDeletedUIDs.length == mDeletedCount) {
            int length = ArrayUtils.idealIntArrayLength((mDeletedCount * 3/2) + 10);
            int[] newDeletedUIDs = new int[length];
            System.arraycopy(mDeletedUIDs, 0, newDeletedUIDs, 0, mDeletedCount);
            mDeletedUIDs = newDeletedUIDs;
        }
        
        mDeletedUIDs[mDeletedCount++] = uid;

        // keep list of UIDs still to be sent for deletion
        
        if (mPendingUIDsForDelete == null) {
            mPendingUIDsForDelete = new int[kInitialArrayLength];
            mPendingUIDsForDeleteCount = 0;
        }
        
        if (mPendingUIDsForDelete.length == mPendingUIDsForDeleteCount) {
            int length = ArrayUtils.idealIntArrayLength((mPendingUIDsForDeleteCount * 3/2) + 10);
            int[] newUIDs = new int[length];
            
            System.arraycopy(mPendingUIDsForDelete, 0, newUIDs, 0, mPendingUIDsForDeleteCount);
            
            mPendingUIDsForDelete = newUIDs;
        }
        
        mPendingUIDsForDelete[mPendingUIDsForDeleteCount++] = uid;
    }
    
    /**
     * Compacts mDeletedUIDs by dropping zeroed, acknowledged entries. With entries [7, 0, 9] the
     * result is [7, 9] with a count of 2. If every entry is zero, the list becomes null.
     */
    private final void updateDeleteList()
    {
        int j, i, count;
        int[] uids;
    
        if (mDeletedCount == 0)
            return;
            
        uids = null;
        count = mDeletedCount;
        j = 0;
        
        for (i = 0; i < count; i++)
            if (mDeletedUIDs[i] != 0)
                j++;
        
        // No entry was acknowledged, so the list is left as it is.
        if (j == mDeletedCount)
            return;
            
        if (j > 0) {
            uids = new int[j];
            j = 0;
            for (i = 0; i < count; i++)
                if (mDeletedUIDs[i] != 0)
                    uids[j++] = mDeletedUIDs[i];
        }
        
        // The new array has exactly the surviving count as its length, so the next
        // addToDeletedList call grows it.
        mDeletedUIDs = uids;
        mDeletedCount = j;
    }
    
    /**
     * Rebuilds the pending list from every unacknowledged delete and sets the pending flag. The
     * count is taken from the array length minus trailing zeros, because unused capacity is
     * zero-filled. An array of length 4 holding [7, 9, 0, 0] gives 2 pending deletes.
     */
    private final void updatePendingDeleteList()
    {
        if (mDeletedUIDs == null) {
            mDeletedCount = 0;
            mPendingUIDsForDeleteCount = 0;
            mPendingUIDsForDelete = null;
            return;
        }
        
        int i = mDeletedUIDs.length - 1;
        int j = 0;
        
        while (i >= 0 && mDeletedUIDs[i] == 0) {
            i--;
            j++;
        }
        
        mDeletedCount = mDeletedUIDs.length - j;
        
        if (mDeletedCount > 0) {
            // The pending list is replaced, not appended to, so UIDs that were already pending are
            // not queued twice.
            mPendingUIDsForDeleteCount = mDeletedCount;
            mPendingUIDsForDelete = new int[mPendingUIDsForDeleteCount];
            System.arraycopy(mDeletedUIDs, 0, mPendingUIDsForDelete, 
                             0, mPendingUIDsForDeleteCount);
            pendingAutoSync(true);
        }
    }
    
    /**
     * Makes each in-flight record eligible to be sent again. Clearing the wait flag lets a
     * negative-UID record count as an add again, and a positive-UID record is marked modified so
     * it is sent as an update. The pending flag is set only if some record was reset.
     */
    private final void autoSyncClearUnconfirmedFlags() 
    {
        boolean push = false;
        synchronized(this) {
            for(int i = 0; i < mRecordCount; i++) {
                if ((mFlags[i] & kAutoSyncWaitForConfirm) != 0) {
                    mFlags[i] &= ~kAutoSyncWaitForConfirm;
                    if (mUIDs[i] > 0)
                        mFlags[i] |= kRecordModified;
                    push = true;
                }
            }
            if (push)
                pendingAutoSync(true);
        }
    }
    
    /**
     * Order matters only in that both steps run. Any exception is logged and not thrown, so the
     * caller's failure path continues.
     */
    final void autoSyncPrepareForResend() 
    {
        try {
            updatePendingDeleteList();
            autoSyncClearUnconfirmedFlags();
        } catch (Exception e) {
            DEBUG.p(new StringBuffer("DataStore.autoSyncPrepareForResend: caught ")
                         .append(e).toString());
        }
    }
    
    /**
     * The new array holds references to the same record byte arrays as the store, so changing
     * their contents changes the stored records without marking them modified.
     */
    public final byte[][] getRecords()
    {
        byte[][] records;
        
        synchronized(this) {
            records = new byte[mRecordCount][];
            System.arraycopy(mRecords, 0, records, 0, mRecordCount);
        }
        
        return records;
    }
    
    /**
     * Returns the stored array itself, or null for an index out of range.
     */
    public final byte[] getRecordData(int index)
    {
        synchronized(this) {
            if (index < 0 || index >= mRecordCount)
                return null;
            return mRecords[index];
        }
    }

    /**
     * Linear scan returning the first index with that UID, or -1. It needs no particular ordering,
     * unlike binarySearch.
     */
    public final int getRecordIndexByUID(int uid)
    {
        synchronized(this) {
            for (int i = 0; i < mRecordCount; i++)
                if (mUIDs[i] == uid)
                    return i;
            return -1;
        }
    }
    
    public final byte[] getRecordDataByUID(int uid)
    {
        synchronized(this) {
            for (int i = 0; i < mRecordCount; i++)
                if (mUIDs[i] == uid)
                    return mRecords[i];
            return null;
        }
    }

    public final int getRecordFlags(int index) 
    { 
        synchronized(this) {
            if (index < 0 || index >= mRecordCount) 
                return 0;
            return mFlags[index];
        }
    }

    /**
     * Returns whether the record's modified flag is set.
     */
    
    public final boolean isRecordDirty(int index) 
    {
        synchronized(this) {
            if (index < 0 || index >= mRecordCount) 
                return false;
            return (mFlags[index] & kRecordModified) != 0;
        }
    }

    /**
     * True only while the record has been sent to the backing store and not yet acknowledged. An
     * index out of range gives false.
     */
    final boolean autoSyncWaitForConfirm(int index) 
    {
        synchronized(this) {
            if (index < 0 || index >= mRecordCount) 
                return false;
            return (mFlags[index] & kAutoSyncWaitForConfirm) != 0;
        }
    }

    /**
     * An index out of range returns 0, which is also the UID of every record in a store without
     * autosync.
     */
    public final int getRecordUID(int index) 
    { 
        synchronized(this) {
            if (index < 0 || index >= mRecordCount) 
                return 0;
            return mUIDs[index];
        }
    }
    
    public final void setRecordData(int index, byte[] data)
    { synchronized(this) { setRecordData(index, data, true); } }
    
    /**
     * With dirty set, the record is marked modified, which also requests a sync on an autosync
     * store. With dirty clear, the data is replaced silently and nothing is sent.
     */
    public final void setRecordData(int index, byte[] data, boolean dirty)
    {
        synchronized(this) {
            if (index < 0 || index >= mRecordCount) 
                return;
            mRecords[index] = data;
            if (dirty) {
                setRecordDirty(index, true);
                updateLastModified();
            }
        }
    }

    public final void setRecordDataByUID(int uid, byte[] data)
    { setRecordDataByUID(uid, data, true); }
    
    /**
     * Sets the first record with that UID. A UID that matches no record changes nothing.
     */
    public final void setRecordDataByUID(int uid, byte[] data, boolean dirty)
    {
        synchronized(this) {
            int index = 0;
            int count = mRecordCount;
    
            while (index < count && mUIDs[index] != uid) index++;
            
            if (index < count)
                mRecords[index] = data;
            
            if (dirty && index < count) {
                setRecordDirty(index, true);
                updateLastModified();
            }
        }
    }

    /**
     * Sets the record's flags.  The bits in kRecordFlagMask are reserved and
     * keep their current values; the other bits are taken from the supplied flags.
     * 
     * @see #kRecordModified
     * @see #kAutoSyncWaitForConfirm
     */
    
    public final void setRecordFlags(int index, int flags)
    {
        synchronized(this) {
            if (index < 0 || index >= mRecordCount) 
                return;
            setBusy(true);
            // The low four bits keep their current values and the caller supplies the rest. With
            // current flags 0x03 and flags 0x15, the result is 0x13.
            mFlags[index] = (mFlags[index] & kRecordFlagMask) | (flags & ~kRecordFlagMask);
            updateLastModified();
            setBusy(false);
        }
    }
    
    /**
     * Uses the same masking as setRecordFlags and applies it only to the first record with that
     * UID.
     */
    public final void setRecordFlagsByUID(int uid, int flags)
    {
        synchronized(this) {
            setBusy(true);
            for (int i = 0; i < mRecordCount; i++) {
                if (mUIDs[i] == uid) {
                    mFlags[i] = (mFlags[i] & kRecordFlagMask) | (flags & ~kRecordFlagMask);
                    updateLastModified();
                    break;
                }
            }
            setBusy(false);
        }
    }

    /**
     * Sets or clears the record's modified flag.  Setting it on an
     * autosyncing DataStore requests an autosync.
     */
    
    public final void setRecordDirty(int index, boolean dirty)
    {
        synchronized(this) {
            if (index < 0 || index >= mRecordCount) 
                return;
            setBusy(true);
            _setRecordDirty(index, dirty);
            setBusy(false);
        }
        
        // tell sysapp an autoSync to the service will be done soon
        
        if (dirty && autoSync())
            requestAutoSync();
    }
    
    private final void _setRecordDirty(int index, boolean dirty)
    {
        // see if dirty flag is currently set
        
        boolean is_dirty = (mFlags[index] & kRecordModified) != 0;
        
        // mark modified flag true if supplied a TRUE parameter
        
        if (dirty) {
            if (!is_dirty) mFlags[index] |= kRecordModified;
        } else {
            if (is_dirty) mFlags[index] &= ~kRecordModified;
        }
    }

    /**
     * Does no bounds check, so the index must already be valid. Callers in this class pass indexes
     * from their own loops.
     */
    protected final void autoSyncWaitForConfirm(int index, boolean waitForConfirm)
    {
        synchronized(this) {
            if (waitForConfirm) {
                mFlags[index] |= kAutoSyncWaitForConfirm;
            } else {
                mFlags[index] &= ~kAutoSyncWaitForConfirm;
            }
        }
    }
    
    /**
     * Replaces the UID only. It does not re-sort, mark the record modified or request a sync.
     */
    public final void setRecordUID(int index, int uid) 
    { 
        try {
            synchronized(this) {
                if (index < 0 || index >= mRecordCount) 
                    return;
                mUIDs[index] = uid;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sorts records by the comparator, moving flags and UIDs with them. The first pass leaves a
     * smallest record at index 0, so the inner loop always stops by index 1 and needs no
     * lower-bound check. Records 0 and 1 are then already in order, so insertion starts at 2.
     */
    public final void sort(Comparator c)
    {        
        synchronized(this) {
            // find lowest and move to top (increases performance a bit)

            for(int i = 1; i < mRecordCount; i++)  {
                if (c.compare(mRecords[0], mRecords[i]) > 0)
                    swapRecords(0, i);
            }

            // standard insertion-sort
            
            for(int i = 2; i < mRecordCount; i++) {
                byte[] data = mRecords[i];
                int flags = mFlags[i];
                int uid = mUIDs[i];
                int j = i;
                
                // Shifts larger records right until data is not less than its left neighbour.
                // Because the test is strict, equal records from the insertion pass keep their
                // relative order.
                while (c.compare(data, mRecords[j - 1]) < 0) {
                    mRecords[j] = mRecords[j - 1];
                    mFlags[j] = mFlags[j - 1];
                    mUIDs[j] = mUIDs[j - 1];
                    j--;
                }

                mRecords[j] = data;
                mFlags[j] = flags;
                mUIDs[j] = uid;
            }
        }
    }
    
    /**
     * Sorts the records by ascending UID.
     */
    
    public final void sortByUID() 
    {
        // Uses the same sentinel-then-insertion scheme as sort, ordering by ascending UID. That
        // order is the one binarySearch(int) and insertRecordSorted(int, byte[]) rely on.
        synchronized(this) {
            // find lowest and move to top (increases performance a bit)

            for (int i = 1; i < mRecordCount; i++) {
                if (mUIDs[i] - mUIDs[0] < 0)
                    swapRecords(0, i);
            }

            // standard insertion-sort
            
            for(int i = 2; i < mRecordCount; i++) {
                byte[] data = mRecords[i];
                int flags = mFlags[i];
                int uid = mUIDs[i];
                int j = i;
                
                while (mUIDs[j - 1] - uid > 0) {
                    mRecords[j] = mRecords[j - 1];
                    mFlags[j] = mFlags[j - 1];
                    mUIDs[j] = mUIDs[j - 1];
                    j--;
                }

                mRecords[j] = data;
                mFlags[j] = flags;
                mUIDs[j] = uid;
            }
        }
    }

    public final int insertRecordSorted(Comparator c, byte[] record)
    {
        int position;
        
        synchronized(this) {
            // The records must already be in comparator order. The search returns the last index
            // whose record is not greater than the new one, so the new record goes after its
            // equals. For keys [1, 3, 3, 5], inserting 3 gives position 3.
            position = binarySearchFaster(c, record);
            position++;
            
            // insert a record at the given position
            
            insertRecord(record, position);
        }
        
        return position;
    }
    
    public final int insertRecordSorted(int uid, byte[] data)
    {
        int position;
        
        synchronized(this) {
            // The UIDs must already be ascending. The search returns the last index with a smaller
            // UID, so the new record goes before equal UIDs. For UIDs [2, 4, 4, 9], inserting 4
            // gives position 1.
            position = binarySearchFaster(uid);
            position++;
            
            // insert a record at the given position
            
            insertRecord(data, position);
            // insertRecord gave the record a counter UID, and this replaces it with the requested
            // one. On an autosync store the counter has still been decremented and a sync
            // requested.
            setRecordUID(position, uid);
        }
        
        return position;
    }
    
    /**
     * Binary search over UIDs, which must be ascending. Returns the index of some record with that
     * UID, not necessarily the first, or -1. The arrays are read without taking the store lock.
     */
    public final int binarySearch(int uid)
    {
        int low = 0;
        int high = mRecordCount - 1;
        
        while (low <= high) {
            int middle = (low + high) >> 1;
            int diff = mUIDs[middle] - uid;
                
            if (diff > 0)        // go lower
                high = middle - 1;
            else if (diff < 0)   // go higher
                low = middle + 1;
            else
                return middle;
        }
        
        return -1;
    }
    
    /**
     * Attempts to find an object that matches the supplied criteria.
     *
     * @param c the comparator used to obtain the comparison result of the data
     * @param data the data to search for
     * @return the index of the record found, or -1 if it is not found
     */
    
    public final int binarySearch(Comparator c, byte[] data)
    {
        int low = 0;
        int high = mRecordCount - 1;
        
        while (low <= high) {
            int middle = (low + high) >> 1;
            // As with the UID version, the records must already be in comparator order, and any
            // one of several equal records may be returned.
            int diff = c.compare(data, mRecords[middle]);
                
            if (diff < 0)        // go lower
                high = middle - 1;
            else if (diff > 0)   // go higher
                low = middle + 1;
            else
                // found it
                return middle;
        }
        
        // not found
        
        return -1;
    }
    
    /**
     * Keeps low on a record not greater than data, or -1, and high on a record greater than data,
     * or the count, and halves the gap until they are adjacent. For 4 records this takes at most 3
     * comparisons.
     */
    protected final int binarySearchFaster(Comparator c, byte[] data)
    {
        int low = -1;
        int high = mRecordCount;
        
        while (low + 1 != high) {
            int middle = (low + high) >> 1;
            int diff = c.compare(data, mRecords[middle]);
            if (diff >= 0)
                low = middle;
            else
                high = middle;
        }
        
        // index of the last record not greater than data (-1 if none)
        
        return low;
    }
    
    protected final int binarySearchFaster(int uid)
    {
        int low = -1;
        int high = mRecordCount;
        
        while (low + 1 != high) {
            int middle = (low + high) >> 1;
            // Same bracketing with a strict test: low ends on the last UID below uid, and high on
            // the first UID at or above it.
            if (mUIDs[middle] < uid)
                low = middle;
            else
                high = middle;
        }

        return low;
    }
    
    /**
     * Swaps two records in the array.  The flags and uids are swapped as well.
     *
     * @param record1 one of the record indices to swap
     * @param record2 one of the record indices to swap
     */
    
    public final void swapRecords(int record1, int record2)
    {
        // valid record range?
        
        synchronized(this) {
            // An invalid index on either side makes the call do nothing, with no exception.
            if (record1 < 0 || record1 >= mRecordCount) 
                return;
            if (record2 < 0 || record2 >= mRecordCount) 
                return;
            
            setBusy(true);
            
            // swap all data, flags and uids
            
            byte[] tmp = mRecords[record2];
            int tmpFlags = mFlags[record2];
            int tmpUID = mUIDs[record2];
        
            mRecords[record2] = mRecords[record1];
            mFlags[record2] = mFlags[record1];
            
            mRecords[record1] = tmp;;
            mFlags[record1] = tmpFlags;
            
            mUIDs[record2] = mUIDs[record1];
            mUIDs[record1] = tmpUID;
            
            updateLastModified();
            setBusy(false);
        }
    }
    
    // autosync
    
    public final void autoSyncFromServiceDone()
    {
        if (!autoSync())
            return;
            
        synchronized(this) {
            mBlockAutoSyncToService = true;
        }
        
        String className = null;
        String dsName = null;
        Bundle bundle = null;
        
        // The part before the first colon names the owning bundle's class, and the rest is passed
        // in the event as the datastore name. A name without a colon sends a null datastore name
        // and uses the system app bundle.
        int index = mName.indexOf(':');
        if (index != -1) {
            className = mName.substring(0, index);
            dsName = mName.substring(index + 1);
            bundle = Bundle.findByClassName(className);
        }
        
        if (bundle == null)
            bundle = Registrar.getSysAppBundle();
        
        if (bundle != null) {
            // With no listener, resolution finishes at once and the block is lifted before the
            // event is sent. With a listener, sending stays blocked until something calls
            // doneResolvingConflict.
            if (mAutoSyncNotifyee == null)
                doneResolvingConflict();
            bundle.sendEvent(new Event(mAutoSyncNotifyee, 
                                        -30,
                                        0, 0, dsName));
        } else {
            doneResolvingConflict();
        }
    }
    
    public final void doneResolvingConflict()
    {
        synchronized(this) {
            try { 
                // Exceptions from resolving UIDs are swallowed so that sending is always
                // unblocked.
                autoSyncResolveUIDs();
            } catch (Exception e) {
            }
            mBlockAutoSyncToService = false;
        }
    }
    
    /**
     * Moves local negative UIDs out of the range used by the backing store's positive UIDs. It
     * starts from the highest positive UID, and when there are no positive UIDs it changes
     * nothing.
     */
    final void autoSyncResolveUIDs() 
    {
        int highest_uid = 0;
        int uid = 0;
        
        for (int i = 0; i < mRecordCount; i++) {
            uid = getRecordUID(i);
            if (uid > 0 && uid > highest_uid)
                highest_uid = uid;
        }
        
        if (highest_uid > 0) {
            boolean backingStoredMoreRecsThanUs = false;
            for (int i = 0; i < mRecordCount; i++) {
                uid = getRecordUID(i);
                // A local UID whose magnitude is below the highest confirmed UID could match a UID
                // the backing store already uses.
                if (uid < 0 && -uid < highest_uid) {
                    backingStoredMoreRecsThanUs = true;
                    break;
                }
            }
            
            // shift local negative UIDs below the highest backing store UID
            
            if (backingStoredMoreRecsThanUs) {
                // Every local UID moves down by the highest confirmed UID: with highest 10, -3
                // becomes -13. The counter is pushed below each moved UID, so a counter at -4
                // becomes -14.
                int add_to_local_negative_uids = -highest_uid;
                for (int i = 0; i < mRecordCount; i++) {
                    uid = getRecordUID(i);
                    if (uid < 0) {
                        uid += add_to_local_negative_uids;
                        setRecordUID(i, uid);
                        if (uid <= mAutoSyncNextUID)
                            mAutoSyncNextUID = uid - 1;
                    }
                }
            } else
                mAutoSyncNextUID = -highest_uid - 1;
        }
    }
    
    /**
     * The listener receives the event sent by autoSyncFromServiceDone.
     */
    public final void setAutoSyncNotifyee(Listener notifyee)
    { mAutoSyncNotifyee = notifyee; }
    
    public static final void allowAutoSyncToService(boolean allow)
    { synchronized (sList) { sAllowAutoSyncToService = allow; } }
    
    // statistics
    
    final int calculateSize(boolean findBestSize) 
    {
        int totalSize = 0;
        try {
            byte[][] records = mRecords;
            for (int i = 0; i < mRecordCount; i++)
                if (records[i] != null)
                    totalSize += (findBestSize)
                        ? ArrayUtils.idealByteArrayLength(records[i].length)
                        : records[i].length;
        } catch (Throwable e) {
        }
        return totalSize;
    }
    
    /**
     * Adds a fixed 12 bytes per record to the ideal-size total.
     */
    public final int getByteSize()
    { return (calculateSize(true) + (mRecordCount * 12)); }
    
    /**
     * Raw data size only. Records of 10 and 20 bytes give 30.
     */
    public final int getBytesUsed()
    { return calculateSize(false); }
    
    /**
     * Used only for the list head. It is self-linked and has no record arrays, so it must never be
     * used as a store.
     */
    protected DataStore() {
        mPrev = mNext = this;
        updateLastModified();
    }
    
    /**
     * The autoSync argument is not used here. createDataStore sets the autosync bit afterwards,
     * and readDataStore restores it from the saved flags. The store is not linked into the list.
     */
    DataStore(String name, boolean autoSync) 
    {
        mName = name;
        mRecords = new byte[kInitialArrayLength][];
        mFlags = new int[kInitialArrayLength];
        mUIDs = new int[kInitialArrayLength];
    }
    
    /**
     * Creates an unnamed, unlinked store whose arrays start at the ideal length for initialSize.
     */
    DataStore(int initialSize) 
    {
        initialSize = ArrayUtils.idealIntArrayLength(initialSize);
        mRecords = new byte[initialSize][];
        mFlags = new int[initialSize];
        mUIDs = new int[initialSize];
    }
}
