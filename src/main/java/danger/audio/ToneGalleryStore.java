/*
 * Persists gallery tones as serialized tone records in two SettingsDB databases. One is opened
 * with a true flag under kToneGalleryStoreName and holds tones of origin 1 or 3; the other is
 * local and holds every other tone. initializeFromSysApp creates one instance lazily, and the
 * constructor registers that instance as the auto-sync notifyee of both databases, so a restore
 * event reaches receiveEvent and then merge. merge first migrates tones kept under older Settings
 * keys, then registers with ToneGallery each stored record that is not yet installed. add, remove
 * and update key each record by ToneGallery.generateGalleryID and route it by the tone's origin.
 */
package danger.audio;

import danger.app.Event;
import danger.app.Listener;
import danger.app.SettingsDB;
import danger.system.Settings;
import danger.util.DEBUG;
import danger.util.StringUtils;

//////////////////////////////////////////////////////////////////////
// ToneGalleryStore
//
//   Internal class for remembering the tones.

class ToneGalleryStore
extends
Listener	
{
    // remember it's a singleton
    static ToneGalleryStore sInstance = null;

    // nonstatic members
	private SettingsDB mToneSettingsStore;
    /**
     * A field initializer runs before the constructor body. This database therefore already exists
     * when the constructor checks both databases and registers itself with them.
     */
    private SettingsDB mToneSettingsLocal = new SettingsDB( kToneGalleryLocalName, false );


    static final String kToneGalleryStoreName = "ToneGallery";
    static final String kToneGalleryLocalName = "ToneGalleryLocal";

    // TEXT MESSAGING KEYS
    static final String    kTGLastUID        = "TGLUID";
    /**
     * These two keys, like the ones below, live in the global Settings, not in either gallery
     * database. A value for kTGLastUID is what signals that old-format data still needs migrating.
     */
    static final String    kTGTimestamp      = "TGTS";

    // OLD STYLE KEYS
    // used in old text messaging storage versions, need to clean these out. 
    // and here be magic numbers.
    static final int kOldStyleMax = 10;
    /**
     * Each base gets a slot index from 0 to kOldStyleMax-1 appended. For example, slot 3 reads
     * "TGRTID3" for its id and "TGRT3" for its hex-encoded data.
     */
    static final String    kTGRingToneBase   = "TGRT";
    static final String    kTGRingToneIDBase = "TGRTID";
    static final String    kTGRingToneTypeBase = "TGRTT";
    static final String    kTGRingToneName   = "TGRN";

    /**
     * The first call builds the instance and both databases. Later calls return the same object
     * without reopening anything.
     */
    public static ToneGalleryStore initializeFromSysApp() {
        if (sInstance == null) {
            sInstance = new ToneGalleryStore();
            if (sInstance == null)
                DEBUG.p("AUDIO::ToneGalleryStore not setup");
        }
        return sInstance;
    }

    /**
     * For each database, dumps the raw contents, then decodes every record into a temporary Tone.
     * Each Tone prints its state and is destroyed immediately, so this leaves no tones behind.
     */
    void displayState() {
        DEBUG.p("#### ToneGalleryStore state ####");
        if (mToneSettingsStore != null) {
            mToneSettingsStore.dump();
            int in = mToneSettingsStore.getNumEntries();
            for(int i=0; i<in; ++i) {
                String key = mToneSettingsStore.getKey(i);
                byte[] data = pGetByteValueDS(key, true);
                if ( data != null ) {
                    ToneRecordStore trs = new ToneRecordStore( data );
                    if ( trs != null ) {
                        Tone t = trs.createTone();
                        if ( t != null ) {
                            t.displayState();
                            t.destroy();
                        }
                    }
                }
            }
        }
        if (mToneSettingsLocal != null) {
            mToneSettingsLocal.dump();
            int in = mToneSettingsLocal.getNumEntries();
            for(int i=0; i<in; ++i) {
                String key = mToneSettingsLocal.getKey(i);
                byte[] data = pGetByteValueDS(key, false);
                if ( data != null ) {
                    ToneRecordStore trs = new ToneRecordStore( data );
                    if ( trs != null ) {
                        Tone t = trs.createTone();
                        if ( t != null ) {
                            t.displayState();
                            t.destroy();
                        }
                    }
                }
            }
        }
    }

    public boolean receiveEvent(Event event) {
        switch (event.type) {
        case -30: // data store restored
            Tools.debugPrint("AUDIO::EVENT_DATASTORE_RESTORED, merging");
            merge();
            return true;
        default:
            return super.receiveEvent(event);
        }
    }

    /**
     * The migration runs first, so old-format tones are already in the gallery before the database
     * scans. The isInstalled check lets repeated restores skip records already present instead of
     * registering them twice.
     */
    void merge() {
        pConvertTonesToNew();

        {
            int in = mToneSettingsStore.getNumEntries();
            for(int i=0; i<in; ++i) {
                String key = mToneSettingsStore.getKey(i);
                byte[] data = pGetByteValueDS(key, true);
                if ( data != null ) {
                    ToneRecordStore trs = new ToneRecordStore( data );
                    String uid = trs.getProductID();
                    int tid = trs.getToneResourceID();
            
                    // A record counts as installed by its product id and resource id pair, not by
                    // its database key.
                    if (!ToneGallery.isInstalled(uid, tid)) {
                        DEBUG.p("AUDIO::Install tone " + uid + " " + tid);
                        ToneGallery.register(trs);
                    }
                }
            }
        }

        {
            int in = mToneSettingsLocal.getNumEntries();
            for(int i=0; i<in; ++i) {
                String key = mToneSettingsLocal.getKey(i);
                byte[] data = pGetByteValueDS(key, false);
                if ( data != null ) {
                    ToneRecordStore trs = new ToneRecordStore( data );
                    String uid = trs.getProductID();
                    int tid = trs.getToneResourceID();
            
                    if (!ToneGallery.isInstalled(uid, tid)) {
                        DEBUG.p("AUDIO::Install tone " + uid + " " + tid);
                        ToneGallery.register(trs);
                    }
                }
            }
        }
    }

    private final String pCreateKey( Tone t ) {
        return ToneGallery.generateGalleryID(t);
    }

    // only tones of origin 1 or 3 go to the synced store
    private final boolean pStorable( Tone t ) {
        // A null tone or any origin other than 1 or 3 yields false, which routes the tone to the
        // local database.
        boolean rc = false;
        if ( t != null ) {
            switch( t.getOrigin() ) {
            case 1:
            case 3:
                rc = true;
            }
        }
        return rc;
    }

    /**
     * remove looks only in the database chosen by the tone's current origin. If the origin changed
     * since the tone was stored, a copy in the other database remains.
     */
    void update( Tone t ) {
        // behavior is exactly the same since unique key
        remove( t );
        add( t );
    }

    void add( Tone t ) {
        // When no key can be generated, nothing is written and the failure is only logged.
        String key = pCreateKey(t);
        if ( key != null ) {
            DEBUG.p("AUDIO::ToneGalleryStore.Add "+key);
            boolean storable = pStorable(t);
            ToneRecordStore r = t.createToneRecordStore();
            if ( r != null )
                pSetByteValueDS( key, r.toByteArray(), storable );
            else
                DEBUG.p("AUDIO::ToneGalleryStore failed to add Tone to service");
        }
        else
            DEBUG.p("AUDIO::ToneGalleryStore failed to create key for store");
    }

    // persist
    void remove( Tone t ) {
        // would be really nice to have some data on the tone kept
        // so that we don't have to get an exception if it doesn't exist.
        pRemoveDS( pCreateKey(t), pStorable(t) );
    }

    void removeAll() {
        // nuke 'em
        mToneSettingsStore.clearAll();
        mToneSettingsLocal.clearAll();
    }

    /**
     * The flag selects the synced database when true and the local one when false. Any exception,
     * for example one caused by a missing key, is discarded, so removing an absent record is a
     * no-op.
     */
    private final void pRemoveDS(String key, boolean store) {
        if ( store ) {
            try {
                mToneSettingsStore.remove( key );
            }
            catch(Exception e) {
            }
        }
        else {
            try {
                mToneSettingsLocal.remove( key );
            }
            catch(Exception e) {
            }
        }
    }

    /**
     * Returns null when the lookup throws. Callers treat null as "no record" and skip that key.
     */
    private final byte[] pGetByteValueDS(String key,boolean store) {
        if ( store ) {
            try {
                return mToneSettingsStore.getBytes( key );
            }
            catch( Exception e ) {
            }
        }
        else {
            try {
                return mToneSettingsLocal.getBytes( key );
            }
            catch( Exception e ) {
            }
        }
        return null;
    }

    /**
     * A failed write is swallowed. add only logs when no record could be built, not when storing
     * it fails.
     */
    private final void pSetByteValueDS(String key, byte[]value,boolean store) {
        if ( store )  {
            try {
                mToneSettingsStore.setBytes( key, value );
            }
            catch( Exception e ) {
            }
        }
        else  {
            try {
                mToneSettingsLocal.setBytes( key, value );
            }
            catch( Exception e ) {
            }
        }
    }

    /**
     * Clears the key from the global Settings and from the synced database only; the local
     * database is not touched.
     */
    private final void pRemove( String key ) {
        Settings.remove(key);
        // need to find some way to tell the tones that are going away.
        pRemoveDS(key,true);
    }

    private final void pCleanTheGrass() {    
        // Ten slots per base key give forty removals, plus kTGLastUID and kTGTimestamp.
        for( int i=0; i < kOldStyleMax; ++i ) {
            pRemove( kTGRingToneIDBase + i);
            pRemove( kTGRingToneTypeBase + i);
            pRemove( kTGRingToneBase + i );
            pRemove( kTGRingToneName + i );
        }
        pRemove( kTGLastUID );				
        pRemove( kTGTimestamp ); 
    }

    // Converts tones stored in Settings by previous versions into the
    // ToneGallery, then removes the old keys.
    private final void pConvertTonesToNew() {
        // A missing kTGLastUID reads as -1, which means there is nothing to migrate. Because
        // pCleanTheGrass deletes this key afterwards, the conversion runs at most once.
        if (  Settings.getIntValue(kTGLastUID, -1) != -1 ) {
            DEBUG.p("AUDIO::Saving old SMS ringtones into the new ToneGallery");
            for( int i=0; i < kOldStyleMax; ++i ) {

                int id = Settings.getIntValue(kTGRingToneIDBase + i, 0);
                // An id of 0 marks an empty slot, so that slot is skipped.
                if ( id != 0 ) {
                    // type should be CUSTOM (1)
                    int type = Settings.getIntValue(kTGRingToneTypeBase + i, 0);

                    String rtName = Settings.getStringValue(kTGRingToneName + i);

                    if ( type == 1 ) { 
                        
                        // The check passes a null product id, so an old tone is matched by its
                        // resource id alone.
                        if ( ! ToneGallery.isInstalled( null, id ) )  {
                            ToneGallery.add( 
                                1, 
                                StringUtils.hexStringToBytes(
                                    Settings.getStringValue( kTGRingToneBase + i )
                                ),
                                rtName, 
                                id, 
                                null, 
                                null,
                                1,
                                false 
                            );
                        }
                    }
                }
            }
            // Cleanup runs after the loop whatever happened to each slot. Slots whose type was not
            // 1 are therefore discarded without being converted.
            pCleanTheGrass();
        }
    }

    /**
     * The constructor is private, so instances come only through initializeFromSysApp.
     */
    private ToneGalleryStore() {
        // inits internal database
        mToneSettingsStore = new SettingsDB( kToneGalleryStoreName, true );
    	
        if ((mToneSettingsStore == null) || (mToneSettingsLocal == null) ) {
            DEBUG.p("AUDIO::ToneGalleryStore failed to create DS");
        }
        else {
            // Registering with both databases lets a restore of either one deliver the event that
            // triggers merge.
            mToneSettingsStore.setAutoSyncNotifyee(this);
            mToneSettingsLocal.setAutoSyncNotifyee(this);
        }
    }
}
