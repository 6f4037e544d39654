/*
 * Keeps one shared list of photo records that mirrors a shared DataStore and is synced with a
 * remote service through a SyncObjectStore. The mRecords Vector and the DataStore are kept
 * parallel by index: records are loaded in store order, appended to both and removed from both at
 * the same index. addRecord only queues an Event; a GalleryWorker thread first runs initGallery
 * and then adds each queued record, so adds happen off the caller's thread. Network-driven changes
 * arrive through receiveEvent and call the same add and remove paths with syncing turned off.
 * Observers get every change as an event of type -47, with the change kind as its data.
 */
package danger.app;

import danger.io.NetworkObject;
import danger.io.SyncObjectStore;
import danger.system.Settings;
import danger.ui.photopicker.PhotoPickerPrefs;
import danger.util.DEBUG;
import danger.util.VectorUtils;

import java.util.Vector;

public class PhotoGallery extends Listener
{
  static final boolean DEBUG_DB = false;

  /**
   * Not final, because initGallery may raise it from the max_photo_count setting; the raised value
   * then applies to every later isFull and getMaxRecordCount call.
   */
  private static int kMaxRecordCount = 36;
  private static final String kMaxRecordSetting = "max_photo_count";
  private static final String kDataStoreName = "photoGallery";  // shared!

  // protocol and compatibility
  private static final int kProtocolVersion = 1;

  //
  // Commands used inside PhotoGallery
  private static final int kCmd_InitGallery    			= 2000;
  private static final int kCmd_AddRecord 	 			= 2001;
    
  //
  // Singleton class
  //
  private static PhotoGallery sInstance = null;
  /**
   * Static, so the load and sync setup in initGallery runs at most once per process, even if
   * initGallery is entered again.
   */
  private static boolean sInitialized = false;
  private static Object mLock = new Object();
  /**
   * Creation is guarded by mLock so two threads calling at once cannot both construct the gallery
   * and start two workers.
   */
  public  static PhotoGallery instance()
  {
    synchronized(PhotoGallery.mLock) {
      if (PhotoGallery.sInstance == null) 
        PhotoGallery.sInstance = new PhotoGallery();
    }
    return( PhotoGallery.sInstance );
  }

  //
  // constructor 
  //
  private PhotoGallery()
  {

    // The field initializer has already run findSharedDataStore, so a new store is created only
    // when no shared store of that name exists.
    if (this.mGalleryDB == null)
      this.mGalleryDB = DataStore.createSharedDataStore(kDataStoreName, false);
     
    dumpDB();
        
    PhotoPickerPrefs.getInstance();

    // members
    this.mObservers = new Vector();
    this.mRecords = new Vector();
    this.mPendingRecordsToAdd = new Vector();

    // Start the worker that adds pending records
    this.mWorker = new GalleryWorker();
    // The worker loops while this stays true; nothing in the shown code sets it to false.
    this.mKeepWorking = true;
    (new Thread(this.mWorker, "PhotoGallery.GalleryWorker")).start();
  }
  
    
  //
  // addRecord
  //
  public void addRecord(PhotoRecord rec, boolean syncToService)
  {
    if (rec == null)
      return;
        
    synchronized(this.mPendingRecordsToAdd) {
      // The Event carries the sync choice as data, 1 or 0, and the record as argument; notify
      // wakes the worker if it is waiting on an empty queue.
      this.mPendingRecordsToAdd.addElement(new Event(kCmd_AddRecord, 0, (syncToService) ? 1 : 0, rec));
      this.mPendingRecordsToAdd.notify();
    }

    // Inform observers of the change
    notifyObservers(7, 0, null);
  }
      
  //
  // removeRecord
  //
  public boolean removeRecord(PhotoRecord rec)
  {
    synchronized(this) {
      int index = getRecordIndexWithUid(rec.getUid());
      return( removeRecordAtIndex(index, true) );
    }
  }
      
  //
  // removeRecordWithUid
  //
  public boolean removeRecordWithUid(int uid)
  {
    synchronized(this) {
      int index = getRecordIndexWithUid(uid);
      return( removeRecordAtIndex(index, true) );
    }
  }
      
  //
  // removeRecordAtIndex
  //
  public boolean removeRecordAtIndex(int index, boolean remove)
  {
    PhotoRecord rec;
    synchronized (this) {
      // The index is checked against the DataStore count, but the record is read from mRecords,
      // which relies on the two staying the same length.
      if ( (index < 0) || (index >= this.mGalleryDB.getRecordCount()) )
        return(false);

      if ( (rec = getRecordAtIndex(index)) == null)
        return(false);
      int uid = rec.getUid();
            
      // Only local deletions pass true to remove the record from the sync store; the handlers for
      // service-side changes pass false, because the service already knows.
      if (remove)
        this.mObjectStore.removeObject(rec);
                      
      // Removing at the same index from the DataStore and from mRecords keeps the two parallel.
      this.mGalleryDB.removeRecord(index);
      VectorUtils.eqRemoveElement(this.mRecords, rec);
      notifyObservers(2, uid, rec);
    }
    return(true);
  }
      

  //
  // getRecordIndex
  //
  public int getRecordIndex(PhotoRecord rec)
  {
    synchronized (this) {
      if (rec == null)
	return(-1);            
      return( getRecordIndexWithUid(rec.getUid()) );
    }
  }
  
  /**
   *  getRecordIndexWithUid
   *
   *  Returns the index of the record with the given UID, or -1 if there is none.
   *
   **/
  public int getRecordIndexWithUid(int uid)
  {
    synchronized(this) {
      // Linear scan, so with duplicate UIDs the lowest index wins.
      int index, count = this.mRecords.size();
            
      for (index=0; index < count; index++) {
        if ( ((PhotoRecord)this.mRecords.elementAt(index)).getUid() == uid)
	  return(index);
      }          
      return(-1);
    }
  }
  
  /**
   *  getRecordWithUid
   *
   *  Returns the photo with the given UID from the photo gallery, or null if there is none.
   *
   **/
  public PhotoRecord getRecordWithUid(int uid)
  {
    synchronized(this) {
      return( getRecordAtIndex( getRecordIndexWithUid(uid)));
    }
  }
      
  //
  // getRecordAtIndex
  //
  public PhotoRecord getRecordAtIndex(int index)
  {
    synchronized(this) {            
      if ( (index < 0) || (index >= this.mRecords.size()) )
        return(null);
      return( (PhotoRecord)this.mRecords.elementAt(index) );
    }
  }
      
  //
  // changeRecordName
  //
  public boolean changeRecordName(PhotoRecord rec, String newName) 
  {
    // Throws if rec is null, unlike getRecordIndex, which returns -1.
    return( changeRecordNameWithUid(rec.getUid(), newName) );
  }
      
  //
  // changeRecordNameWithUid
  //
  public boolean changeRecordNameWithUid(int rdbId, String newName)
  {
    synchronized(this) {
      PhotoRecord rec = getRecordWithUid(rdbId);

      if (rec == null)
        return(false);
            
      // if the name hasn't changed, we have success
      if (rec.getName().compareTo(newName) == 0)
        return(true); 

      // Marks the record as changed on the device, writes its bytes back to the DataStore, reports
      // it to the sync store and then tells observers with change type 3.
      rec.setName(newName);
      rec.touchDeviceMod();
      updateRecordData(rec);
      this.mObjectStore.updateObject(rec);
      
      notifyRecordChanged(rec);
    }
    return(true);
  }

  /**
   * updateRecordData
   *  Writes the record's current data back to the data store.
   */
  public void updateRecordData(PhotoRecord record)
  {
    synchronized(this) {
      int index = getRecordIndexWithUid(record.getUid());
      
      // The DataStore index is found through mRecords, which works because the two lists share
      // indexes.
      this.mGalleryDB.setRecordData(index, record.getByteArray());
    }
  }
      
  //
  // addObserver
  //
  public void addObserver( Listener listener )
  {
    this.mObservers.addElement(listener);
  }
      
  //
  // removeObserver
  //
  public void removeObserver( Listener listener )
  {
    VectorUtils.eqRemoveElement(this.mObservers, listener);
  }
      
  //
  // getRecordCount
  //
  public int getRecordCount()
  {
    return( this.mGalleryDB.getRecordCount() );
  }
      
  //
  // isFull
  //
  public boolean isFull()
  {
    int  size = 0;

    synchronized(this.mPendingRecordsToAdd) {
      // Queued records count as taken, so with 30 stored and 6 pending, 36 is at least
      // kMaxRecordCount and the gallery is full; a queued record stays in the queue until it is
      // stored.
      size = getRecordCount() + this.mPendingRecordsToAdd.size();
    }
    
    return( (size >= kMaxRecordCount)  ? true : false );
  }
  
  public boolean receiveEvent(Event ev)
  {          
    // Negative types come from the network and sync layers; type 5 is forwarded to observers
    // unchanged, and unknown types go to Listener.
    switch (ev.type) {
      case -3:      // network event
        networkEvent(ev.argument);
        return(true);

      case kCmd_InitGallery:
        initGallery();
        return(true);

      case -1000:   // object version preference
        handleObjectVersionPref(ev.data);
        return(true);

      case -1006:   // object added
        handleObjectAdd((PhotoRecord)ev.argument);
        return(true);
              
      case -1003:   // object deleted
        handleObjectDelete((PhotoRecord)ev.argument);
        return(true);

      case -1004:   // all objects deleted
        handleObjectDeleteAll();
        return(true);

      case -1001:   // object updated
        handleObjectUpdate((PhotoRecord)ev.argument);
        return(true);

      case -1002:   // all objects updated
        handleObjectUpdateAll((Vector)ev.argument);
        return(true);
              
      case 5:
        // pass this event on to the observers
        notifyObservers(ev.type, 0, null);
        return(true);
              
      default:
        return(super.receiveEvent(ev));          
    }
  }
  

  // networkEvent - dispatch network message
  //
  public void networkEvent(Object message)
  {
    this.mObjectStore.handleNetworkEvent(message);
  }

  // getProtocolVersion
  //
  public static int getProtocolVersion()
  {
    return( kProtocolVersion );
  }

  // getMaxRecordCount
  //
  public static int getMaxRecordCount()
  {
    return( kMaxRecordCount );
  }
  
  // notifyRecordChanged
  //
  public void notifyRecordChanged(PhotoRecord rec)
  {
    notifyObservers(3, rec.getUid(), rec);
  }

  /**
   *  notifyRecordUidChanged
   *
   *  When we assign a UID to a record that was added to the RDB, we must notify Observers about
   *  the change in UID, otherwise, we will be out of sync.
   *
   **/
  public void notifyRecordUidChanged(int oldUid, int newUid)
  {
    // Each observer gets type -47 with change kind 4, the old UID as data and the new UID boxed as
    // argument.
    int i, size = this.mObservers.size();
    
    for (i=0; i < size; i++)
      sendEvent(new Event((Listener)this.mObservers.elementAt(i), -47, 4, oldUid, new Integer(newUid)));
  }
      
  //
  // notifyObservers
  //
  private final void notifyObservers (int type, int data, Object argument)
  {
    synchronized(this.mObservers) {
      // Holding the mObservers lock keeps the list from changing while it is walked.
      int i, size = this.mObservers.size();
      
      for (i=0; i < size; i++)
        sendEvent(new Event((Listener)this.mObservers.elementAt(i), -47, type, data, argument));
    }
  }
        
  //
  // handleObjectVersionPref
  //
  private final void handleObjectVersionPref(int version)
  {
    // Use the lower of the remote version and our own version.
    if (version > kProtocolVersion)
      mProtocolVersion = kProtocolVersion;
    else
      mProtocolVersion = version;
  }

  // handleObjectAdd
  //
  private final void handleObjectAdd(PhotoRecord rec)
  {
    synchronized(this) {
      // Replace any existing copy of the record.
      removeRecordAtIndex( getRecordIndex(rec), false );
      // Any old copy is removed by UID first, and a missing one gives index -1, which
      // removeRecordAtIndex rejects; the new copy is then queued, so it appears only after the
      // worker handles it.
      addRecord(rec, false);
    }
  }
      
  //
  // handleObjectUpdate
  //
  private final void handleObjectUpdate(PhotoRecord rec)
  {
  }

  //
  // handleObjectUpdateAll
  //
  private final void handleObjectUpdateAll(Vector records)
  {
    synchronized(this) {
      // Delete all existing items in the RDB.
      int index;
      
      // Removing from the highest index down keeps the indexes still to visit valid as the lists
      // shrink.
      for (index=this.mGalleryDB.getRecordCount() - 1; index >= 0; index--) {
        removeRecordAtIndex(index, false);
      }
            
      // Now add the new records.
      index = 0;
      int size = records.size();

      while (index < size) {
        // Queued with sync off, because these records came from the service.
        addRecord((PhotoRecord)records.elementAt(index), false);
        index++;
      }
    }
  }

  //
  // handleObjectDelete
  //
  private final void handleObjectDelete(PhotoRecord rec)
  {
    synchronized (this) {
      removeRecordAtIndex( getRecordIndex(rec), false);
    }
  }

  //
  // handleObjectDeleteAll
  //
  private final void handleObjectDeleteAll()
  {
    synchronized (this) {
      int index;
      
      for (index = this.mGalleryDB.getRecordCount() - 1; index >= 0; index--)
        removeRecordAtIndex(index, false);
    }
  }
      
  //
  // initGallery
  //
  private final void initGallery()
  {
    synchronized(this) {
      if (PhotoGallery.sInitialized)
        return;
            
      // check the max number of records we are allowed to have
      int setting = Settings.getIntValue(PhotoGallery.kMaxRecordSetting, -1);
      // A setting only raises the limit, and only up to 100: 50 becomes the limit, while 20 or the
      // default of -1 keeps 36.
      if ( (setting > kMaxRecordCount) && 
	   (setting <= 100) ) {
        PhotoGallery.kMaxRecordCount = setting;
      }
                
      // Load our DataStore into the Photo Records
      int count = this.mGalleryDB.getRecordCount();
  
      for (int i=0; i < count; i++) {
        // Records are rebuilt from the stored bytes in store order, which sets up the index match
        // with the DataStore.
        PhotoRecord rec = new PhotoRecord(this.mGalleryDB.getRecordData(i));
        this.mRecords.addElement(rec);
      }

      // Register for network messages and create the sync object store
      NetworkObject.registerHandler(55, Application.getCurrentApp(), this);
      // Registering the handler lets network messages for this gallery reach receiveEvent as type
      // -3.
      this.mObjectStore = new SyncObjectStore(1, this, new PhotoRecordTransaction());
      this.mObjectStore.debugAppName("PhotoGallery");

      // we need to "put" each record in the store
      int index, size = mRecords.size();
      
      for (index=0; index < size; index++) // Add all records to the store
      {
        PhotoRecord temp = (PhotoRecord)mRecords.elementAt(index);
        
        if (temp != null)
          mObjectStore.addObject(temp);
      }
      
      mProtocolVersion = kProtocolVersion;
      // start runs after all stored records are in the object store, so the store knows every
      // local record before it begins syncing.
      this.mObjectStore.start(mProtocolVersion);
            
      PhotoGallery.sInitialized = true;
    }
  }

  //
  // addRecordInternal
  //
  private final void addRecordInternal(PhotoRecord rec, boolean syncToService)
  {
    if (rec == null)
      return;
        
    synchronized (this) {
      // First add the record to the data store
      this.mGalleryDB.addRecord(rec.getByteArray());
      // Only adds the caller asked to sync are reported to the service; adds that came from the
      // service skip this.
      if (syncToService)
        this.mObjectStore.addAndUpdateObject(rec);
            
      this.mRecords.addElement(rec);
    }

      // Sent outside the gallery lock with change type 1 and the record's UID.
      notifyObservers(1, rec.getUid(), rec);
  }
      
  //
  // Adds the records queued by addRecord()
  //
  class GalleryWorker implements Runnable 
  {
    /**
     * Runs initGallery before the loop, so mObjectStore exists before any queued record is added
     * with sync.
     */
    public void run()
    {
      // wait and do work as needed
      initGallery();
      
      while (PhotoGallery.this.mKeepWorking) {
        try {
          PhotoRecord rec = null;
          boolean sync = !false;

          synchronized(PhotoGallery.this.mPendingRecordsToAdd)
          {
            // Waits only when the queue is empty; addRecord's notify wakes it.
            if ( PhotoGallery.this.mPendingRecordsToAdd.size() < 1)
              PhotoGallery.this.mPendingRecordsToAdd.wait();

            // The event is only read here, not removed, so isFull still counts it while it is
            // being added.
            Event ev = (Event)PhotoGallery.this.mPendingRecordsToAdd.elementAt(0);                        
            rec = (PhotoRecord)ev.argument;
            sync = (ev.data == 1) ? !false : !!false;
            ev = null;
          }

          // NPE check
          if (rec == null)
            continue;

	  // Actually add the element
          try {
	    // Runs outside the queue lock, so addRecord callers are not blocked while the record is
	    // stored.
	    PhotoGallery.this.addRecordInternal(rec, sync);
          } finally {
            // Remove the event
            synchronized (PhotoGallery.this.mPendingRecordsToAdd)
            {
              // Runs even if the add throws, so a failing record is dropped instead of retried
              // forever.
              PhotoGallery.this.mPendingRecordsToAdd.removeElementAt(0);
            }
          }
          rec = null;
        } catch (Throwable t)
        {
          // Every Throwable is caught so one bad record does not end the worker thread.
          DEBUG.p("*** SHOW KENNY ***");
          DEBUG.p("PhotoGallery.GalleryWorker.Run threw an exception!");
          t.printStackTrace();
        }
      } // end while          
    }

    public GalleryWorker()
    {
    }
  }
  
  public void debugSendUpdateAll()
  {
    // Restarts the sync store with the negotiated version.
    this.mObjectStore.start(mProtocolVersion);
  }
  
  public void validatePhotos()
  {
    DataStore db;
    int i, count;
    
    db = this.mGalleryDB;
    System.err.println("Validating PhotoGallery");
    // Compares the in-memory list with the DataStore count, then prints each record's UID and
    // last-modified values next to its getter values, reporting any mismatch.
    if (this.mRecords.size() !=  db.getRecordCount() )
    {
      System.err.println("ValidatePhotos: photo counts don't match! (" + this.mRecords.size() + " != " + db.getRecordCount() + ")");
    }
    
    count = this.mRecords.size();
    for (i=0; i < count; i++)
    {
      int dbUID;
      int dbDLM, dbSLM;
      
      PhotoRecord pr = (PhotoRecord)this.mRecords.elementAt( i );
      
      dbUID = pr.getUid();
      dbDLM = pr.getDeviceLastMod();
      dbSLM = pr.getServiceLastMod();
      
      System.err.println(" Photo mUID=" + pr.mUID + "    dbUID=" + dbUID + "    mDLM=" + pr.mDeviceLastMod + "    dbDLM=" + dbDLM + "    mSLM=" + pr.mServiceLastMod + "    dbSLM=" + dbSLM);
      
      if (pr.mUID != dbUID)
        System.err.println("Photo #" + i + " UIDs don't match!");
        
      if (pr.mDeviceLastMod != dbDLM)
        System.err.println("Photo #" + i + " DLMs don't match!");
      
      if (pr.mServiceLastMod != dbSLM)
        System.err.println("Photo #" + i + " SLMs don't match!");
    }
    
    
  }
  
  //
  // dumpDB
  //
  public void dumpDB()
  {
  }


  // ========================================================================================
  // member variables

  private DataStore mGalleryDB = DataStore.findSharedDataStore( kDataStoreName );
  /**
   * Observers get events through sendEvent; addObserver and removeObserver change this list
   * without taking its lock.
   */
  private Vector  mObservers;
  private Vector  mRecords;
  /**
   * Queue of kCmd_AddRecord events shared by addRecord, isFull and the worker; it is also the
   * monitor they lock and wait on.
   */
  private Vector  mPendingRecordsToAdd;
  private SyncObjectStore  mObjectStore;
  /**
   * Set by initGallery and lowered by version-preference events; used when the sync store is
   * started.
   */
  private int mProtocolVersion;

  private GalleryWorker mWorker;
  private boolean mKeepWorking;
      
}
