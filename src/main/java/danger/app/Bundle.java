package danger.app;

import danger.io.NetworkObject;
import danger.ui.Bitmap;
import danger.ui.ImmutableBitmap;
import danger.ui.WindowManager;

import java.util.Hashtable;

/** A object representing an application
 *  
 *  <p>
 *  A Bundle stores information about a single installed application.
 *  This includes its display name, its class name, and 
 *  the static data that is used by the {@link danger.app.Application} 
 *  class. This information is cached in memory.
 *  Applications, on the other hand, are runnable objects. 
 *  <p>
 *  For the list of installed applications, use the static methods: 
 *  {@link danger.app.Bundle#getList getList()}, 
 *  {@link danger.app.Bundle#findByName findByName(String)},
 *  {@link danger.app.Bundle#findByDisplayName findByDisplayName(String)} or
 *  {@link danger.app.Bundle#findByClassName findByClassName(String)}.
 *  
 *  @see danger.app.Registrar
 */

public final class Bundle
{
    /**
     * Bundles form a singly linked list through mNext, headed by sList. Change links only while
     * holding sLock.
     */
    Dispatcher       mDispatcher;       // receiver interface
    ResourceDatabase mResources;		// resource database
    Application      mApp;              // app instance
    boolean          mRunning;          // running?
    Object           mRegistrarData;	// used internally by class Registrar
    String           mName;             // name
    String           mClassName;        // class name
    Bundle           mNext;				// link to next in list
    Bundle           mReplacement;		// replacement (if substituting) else null
    
              
    
    /**
     * Get the programmatic name
     * @return String 
     */    
    public final String  getName()       { return  mName;        }

    /**
     * Get the Java class name
     * @return String 
     */    
    public final String  getClassName()  { return  mClassName;   }
    
    /**
     * Get the user-visible name of the application
     * @return String
     */
    public final String  getDisplayName(){ return  mAppName;     }
    /**
     * Set the user-visible name of the application
     * @see #getDisplayName
     */
    public final void setDisplayName(String name) { mAppName       = name;   }
    /**
     * Returns true if the application should be automatically launched at boot
     * @return boolean
     */
    public final boolean launchOnBoot() {
        return ((mFlags & FLAG_LAUNCH_ON_BOOT) != 0);
    }
    
    /**
     * Returns true if the application should be shown in the chooser ring
     * @return boolean
     */
    public final boolean showInChooserRing() {
        // This test is inverted: a bundle appears in the ring unless the 'C' flag or the library
        // constructor set FLAG_DONT_SHOW_IN_CHOOSER_RING.
        return ((mFlags & FLAG_DONT_SHOW_IN_CHOOSER_RING) == 0);
    }
    
    /**
     * Returns true if the application should be shown in the chooser menu
     * @return boolean
     */
    public final boolean showInChooserMenu() {
        return ((mFlags & FLAG_SHOW_IN_CHOOSER_MENU) != 0);
    }
    /*
     * Sets whether or not the chooserMenu should contain this application
     */
    public final void setShowInChooserMenu(boolean newValue) {
    	// Only the menu bit changes; the other flag bits are left as they are.
    	if (newValue) {
    		mFlags |= FLAG_SHOW_IN_CHOOSER_MENU;
    	}
    	else {
    		mFlags &= (~FLAG_SHOW_IN_CHOOSER_MENU);
    	}
    }
    /**
     * Returns true if the application should be hidden from the user.
     * @return boolean
     */
    public final boolean invisibleToUser() {
        return ((mFlags & FLAG_INVISIBLE_TO_USER) != 0);
    }
    /**
     * Is this a debugging tool application
     * @return boolean
     */
    public final boolean isDebuggingTool() {
        return ((mFlags & FLAG_IS_DEBUGGING_TOOL) != 0);
    }
    
    /** Gets the large icon associated with the application
     * @return ImmutableBitmap
     * 
     * @see danger.ui.ImmutableBitmap
     */ 
    public final ImmutableBitmap getLargeIcon()
    {
       // Built once and cached. A bitmap that is already immutable is reused as is; otherwise it
       // is wrapped once. Returns null when no icon was loaded. unload() clears the cache so that
       // a replacement icon is picked up.
       if ((mLargeIconImmutable == null) && (mLargeIcon != null))
       {
           if (mLargeIcon instanceof ImmutableBitmap)
               mLargeIconImmutable = (ImmutableBitmap)mLargeIcon;
           else
               mLargeIconImmutable = new ImmutableBitmap(mLargeIcon);
       }
       return mLargeIconImmutable;
    }

    /** Gets the small icon associated with the application
     * @return ImmutableBitmap
     * 
     * @see danger.ui.ImmutableBitmap
     */ 
    public final ImmutableBitmap getSmallIcon()
    {
       // Same caching rule as getLargeIcon, applied to the small icon.
       if ((mSmallIconImmutable == null) && (mSmallIcon != null))
       {
           if (mSmallIcon instanceof ImmutableBitmap)
               mSmallIconImmutable = (ImmutableBitmap)mSmallIcon;
           else
               mSmallIconImmutable = new ImmutableBitmap(mSmallIcon);
       }
       return mSmallIconImmutable;
    }
    
    /**
     * Sends an event to this application 
     * 
     * @param ev Event to send to application
     * @see danger.app.Application#sendEvent
     */
    public final void sendEvent(Event ev)
    {
        // Every exception is dropped, including the NullPointerException raised when no dispatcher
        // is attached. A send to a bundle without a running app therefore does nothing.
        try
        {
            mDispatcher.sendEvent(ev);
        }
        catch(Exception ex) { }
    }


    /**
     * Send an event to this applications Network Listener
     * 
     * @param ev Event to send to application
     */
    public final void sendNetworkEvent(Event ev)
    {
        try
        {
            // Throws nothing: a missing app or network listener is absorbed by the empty catch.
            mApp.getNetworkListener().sendEvent(ev);
        }
        catch(Exception ex) { }
    }
    /**
     * Suspends the application.
     * <p>
     * The exact effects of suspending the application depend on
     * implementation details.
     */
    public final void suspend()
    {
        try
        {
            // Failures are ignored here. Unlike resume(), no state records that a suspend was
            // requested.
            mDispatcher.sendEvent(new Event(-1));
        }
        catch(Exception ex) { }
    }

    /**
     * Resumes the application.
     * <p>
     * The exact effects of resuming the application depend on
     * implementation details.
     */
    public final void resume()
    {
        Event ev;
        
        // Lock order is this, then sLastResumeRequestLock. resumeWasPreempted and resumeCompleted
        // take the locks in the same order, and keeping that order avoids a deadlock between them.
        synchronized(this)            // only one thread may hold this lock...
        {
            synchronized(sLastResumeRequestLock)
            {
                try
                {
                    // A second call while a resume is pending sends nothing and leaves
                    // sLastResumeRequestor unchanged.
                    if (mTryingToResume)        // already trying to resume?
                        return;                 // then don't do anything
                    
                    // we get here if we aren't trying to resume

                    sLastResumeRequestor = this;           // this thread is trying
                    // The requestor is claimed before sending, but mTryingToResume is set only
                    // after sendEvent returns. A failed send therefore never leaves this bundle
                    // marked as resuming.
                    ev = new Event(-2, 0, 0, null);
                    mDispatcher.sendEvent(ev);             // send the event
                    mTryingToResume = true;                // we are now trying to resume
                }
                catch(Exception ex)							  // reset
                {
                    // Undo the claim so that a later resume() can try again.
                    sLastResumeRequestor = null;
                    mTryingToResume = false;
                }
            }
        }
    }

    /**
     * Quits the application.
     * Posts a quit event to the application.
     */
    public final void quitApp()
    {
        try
        {
            mDispatcher.sendEvent(new Event(-4));
        }
        catch(Exception ex) { }
    }

    /** Gets the preview screen bitmap as an ImmutableBitmap
     *
     *  <p>
     *  If the application has not set the preview screen
     *  in the resource database, this method returns null 
     *  @return ImmutableBitmap
     * 
     *  @see danger.ui.ImmutableBitmap
     */ 
    public final Bitmap getPreviewScreen()
    {
       // Unlike the icons, the preview is always wrapped in a new ImmutableBitmap on first use,
       // then cached until unload() clears it. Returns null when no preview resource was loaded.
       if ((mPreviewScreenImmutable == null) && (mPreviewScreen != null))
           mPreviewScreenImmutable = new ImmutableBitmap(mPreviewScreen);

       return mPreviewScreenImmutable;
    }

    /**
     * Determines if this object contains the specified application.
     * @param app application to test for
     * @return true if app equals this.Application
     */
    public final boolean containsApp(Application app)
    {
        // Identity comparison; an equal but different Application instance does not match.
        return (app == mApp);
    }

	
	// dirty flag
    private boolean          mDirty;			

   
    /**
     * set if registration information has been changed, returns old value
     * @see danger.app.Registrar
     * @return old value of dirty flag
     */
    public final boolean    isDirty()       { boolean ret = mDirty; mDirty = false; return ret;  }
    
    /**
     * set if registration information has been successfully changed only
     * @see danger.app.Registrar
     */
    public final void       setDirty()      { mDirty  = true;    }
    /** Gets the resource database for this application
     * 
     * <p>
     * You may use the resource database to access resources such as strings or 
     * bitmaps that the application has placed in the database.
     * @return ResourceDatabase
     */
    public final ResourceDatabase getResources()    { return mResources; }
    
    /** Copies the ComponentVersion of this application into the given object. */
    public final void      getComponentVersion(ComponentVersion into)
    {
        // Copies fields into the caller's object rather than exposing mVersion. If mVersion is
        // null, set() catches the NullPointerException and leaves into unchanged.
        into.set(mVersion);
    }
    
    /**
     * Check for new bundles
     */    
    public final static void  checkForBundles()
    {
        // Drains every bundle findNextBundle() offers. Each one is pushed on the head, so the list
        // runs newest first and the find methods return the most recently added match.
        synchronized(sLock)
        {
            Bundle b;

            while((b = Application.sAppImpl.findNextBundle()) != null)
            {
                // Runs with sLock held and before the bundle is linked in. During this call the
                // new bundle is not yet in sList or counted in sCount.
                Registrar.notifyAppAdded(b);
                // sCount must stay equal to the list length, because getList() sizes its array
                // from it.
                sCount++;
                b.mNext = sList;
                sList   = b;
            }
        }
    }
    
    /* removeBundle:  removes an application's Bundle from the list of bundles kept by
    *                the Bundle class.
    *                
    *                Parameters:
    *                    b: The Bundle which should be removed.
    */
    static final void removeBundle(Bundle b) {
        // Removes only the first node identical to b. If b is not in the list, nothing changes,
        // including sCount.
        synchronized(sLock) {
            // walk through bundle list, looking for b
            Bundle prevBundle = null;
            Bundle curBundle  = sList;
            while (curBundle != null) {
                if (curBundle == b) {
                    // if current bundle was first element in list, set first element to next element
                    if (curBundle == sList)  sList = curBundle.mNext;
                    else prevBundle.mNext = curBundle.mNext;
                    // disconnect one object from its following object & decrement sCount
                    curBundle.mNext = null;
                    sCount--;
                    break;
                }
                // when comparison with current object fails, advance to next object
                else {
                    prevBundle = curBundle;
                    curBundle = curBundle.mNext;
                }
            }
        }
    }

    /**
     * Look up the Bundle whose display name matches the given
     * string.  Null is returned if no such application is currently
     * installed.
     * @param name String to match
     * @return Bundle if found, else null
     */
    public final static Bundle findByDisplayName(String name)
    {
        // Returns the first match in list order. Every bundle in the list needs a non-null display
        // name, or the equals call throws.
        synchronized(sLock)
        {
            Bundle b;
    
            b = sList;
            while(b != null)
            {
                if (b.mAppName.equals(name))
                    return b;
                b = b.mNext;
            }
        }
        
        return null;
    }
    

    /**
     * Look up the Bundle whose Java class name matches the given
     * string.  Null is returned if no such Java class is installed.
     * @param name String to match
     * @return Bundle if found, else null
     */
    public final static Bundle findByClassName(String name)
    {
        // Same first-match rule as findByDisplayName, applied to the class name.
        synchronized(sLock)
        {
            Bundle b;

            b = sList;
            while(b != null)
            {
                if (b.mClassName.equals(name))
                    return b;
                b = b.mNext;
            }
        }

        return null;
    }

    
    /**
     * Look up the Bundle whose programmatic name matches the given 
     * string.  Null is returned if no such application is currently
     * installed.
     * @param name String name to match
     * @return Bundle if found, else null
     */
    public final static Bundle findByName(String name)
    {
        synchronized(sLock)
        {
            Bundle b;

            b = sList;
            while(b != null)
            {
                if (b.mName.equals(name))
                    return b;
                b = b.mNext;
            }
        }

        return null;
    }
    
    /** Gets a list of all installed applications.
     * <p>
     * Get a snapshot of the list of all installed applications.
     * @return Bundle[]
     */
    public final static Bundle[] getList()
    {
        synchronized(sLock)
        {
            // The array length comes from sCount, so the walk fills it exactly only while sCount
            // matches the list. The array is a snapshot: later adds and removes do not change it.
            Bundle[] ret = new Bundle[sCount];
            Bundle   b;
            int      i;

            b = sList;
            i = 0;
            while(b != null)
            {
                ret[i++] = b;
                b        = b.mNext;
            }

            return ret;
        }
    }
    
    // resumeWasPreempted returns true if we were trying to resume
    // the app, but somebody else asked to resume, too.
    // Three cases:
    //    mTryingToResume    false    -- no, we weren't asking to resume
    //    mTryingToResume    true  && sLastResumeRequestor == this)  -- no, we were the most recent callers of resume()
    //    mTryingToResume    true  && sLastResumeRequestor != this)  -- yes, we were trying to resume, but lost

    final boolean resumeWasPreempted()
    {
        boolean answer = false;
        
        // Same lock order as resume(); see the three cases above.
        synchronized(this)
        {
            synchronized(sLastResumeRequestLock)
            {
                if (mTryingToResume && (sLastResumeRequestor != this))
                    answer = true;
            }
        }
        
        return answer;
    }
    
    // resumeCompleted() lets the system know that a previously-started "resume()" operation is done

    final void resumeCompleted()
    {
        synchronized(this)
        {
            synchronized(sLastResumeRequestLock)
            {
                mTryingToResume = false;
                // Clear the requestor only if it is still this bundle, so that a newer caller's
                // pending claim survives.
                if (sLastResumeRequestor == this)
                    sLastResumeRequestor = null;
            }
        }
    }

    
    // startApp


    final Application startApp()
    {
        Class       af;
        Application ai;

        try
        {
            af = Class.forName(mClassName);
            // Registered against the current thread before newInstance(), so code running in the
            // constructor on this thread can find its Bundle through getStartupAI().
            sStartMap.put(Thread.currentThread(), this);
            ai = (Application)af.newInstance();
            // mBundle is set only after the constructor returns.
            ai.mBundle = this;
            ai.sendEvent(-63, 0, 0, null);
        }
        catch(Exception ex)
        {
            // Any failure while loading, instantiating or posting the start event is logged and
            // becomes a null return.
            System.err.println("App Launch ("+mClassName+") Failed: "+ex);
            ex.printStackTrace();
            ai = null;
        }

        return ai;
    }

    static final Bundle getStartupAI()
    {
        Thread t = Thread.currentThread();
        // The entry is removed, so each startApp() registration is returned at most once. A thread
        // with no pending registration gets null.
        return (Bundle)sStartMap.remove(t);
    }
    
    // getID()

    public final int getID()     { return mID; }

    // initfromdb

    final void initfromdb()
    {
        ResourceDatabase b = mResources;
        String           f;
        int              n, i;
        char             ch;

        mAppName     = b.getString(Bundle.RSRC_DISPLAY_NAME);
        mClassName   = b.getString(Bundle.RSRC_CLASS_NAME);
        mLargeIcon   = b.getBitmap(Bundle.RSRC_LARGE_ICON);
        mSmallIcon   = b.getBitmap(Bundle.RSRC_SMALL_ICON);
        mPreviewScreen = Bitmap.convertToScreenColorSpace(b.getBitmap(Bundle.RSRC_PREVIEW_SCREEN));
        // Must follow the class-name read, since the version is looked up by class name.
        mVersion     = Registrar.findComponentVersionByName(mClassName);
        

        // Each letter ORs in one bit: 'L' 1, 'C' 2, 'M' 4, 'I' 8, 'D' 16. "LM" gives 5, and
        // repeated letters change nothing. A missing flags string leaves mFlags as it was. Bits
        // are only added here, never cleared.
        f = b.getString(Bundle.RSRC_FLAGS);
        if (f != null)
        {
            i = 0;
            n = f.length();
            while(i < n)
            {
                ch = f.charAt(i);
                switch(ch)
                {
                    case 'L':
                        mFlags |= FLAG_LAUNCH_ON_BOOT;
                        break;
                    case 'C':
                        mFlags |= FLAG_DONT_SHOW_IN_CHOOSER_RING;
                        break;
                    case 'M':
                        mFlags |= FLAG_SHOW_IN_CHOOSER_MENU;
                        break;
                    case 'I':
                        mFlags |= FLAG_INVISIBLE_TO_USER;
                        break;
                    case 'D':
                        mFlags |= FLAG_IS_DEBUGGING_TOOL;
                        break;
                    default:
                        // An unknown letter aborts with a RuntimeException, leaving the bits from
                        // earlier letters set.
                        throw new RuntimeException("Unknown app flag '"+f.charAt(i)+'\'');
                }
                i++;
            }
        }
    }
    
    // unload
    
    final void unload()
    {
    	System.err.println("*** APP '"+mClassName+"' UNLOADING ***");

    	// Without a replacement this method only logs. With one, mReplacement is cleared first, so
    	// a second call does nothing.
    	if (mReplacement != null)
    	{
    		Bundle r = mReplacement;
    		mReplacement = null;
	    	
			// These calls assume mApp is non-null whenever a replacement is set.
			mApp.mBundle = null;
			NetworkObject.unregister(mApp);
			NetworkObject.clearCache();
		    WindowManager.detach(mApp);
	    	mApp              = null;
	    	mDispatcher       = null;
	    	mRunning          = false;
	    	// Display data, version and resources come from the replacement. mName, mClassName,
	    	// mFlags, mID and mSize stay this bundle's own.
	    	mAppName          = r.mAppName;
	        mLargeIcon        = r.mLargeIcon;
	        mSmallIcon        = r.mSmallIcon;
	        mVersion          = r.mVersion;
	        mResources        = r.mResources;
	        mPreviewScreen    = r.mPreviewScreen;
	        // Drop the cached immutable bitmaps so that the getters rebuild them from the
	        // replacement's bitmaps.
	        mLargeIconImmutable = null;
	        mSmallIconImmutable = null;
	        mPreviewScreenImmutable = null;
    	
	    	System.err.println("*** APP '"+mClassName+"' REPLACED ***");
	    	Registrar.showChooser(false);
	    }
    }

    /**
     * Get the size of this application on the disk
     */
    public final int getSize() { return mSize; }

    //
    // private methods
    //
    private final void initFields()
    {
        mTryingToResume = false;
    }

    private Bundle()
    {
        initFields();
    }

    /**
     * A system bundle: resources come from the system database, and no icons, preview or flags are
     * loaded.
     */
    Bundle(String appname, String classname)  // used by system Registrar
    {
        initFields();
        mAppName     = appname;
        mClassName   = classname;
        mVersion     = Registrar.findComponentVersionByName(mClassName);
        mResources   = ResourceDatabase.sSystemDB;
    }
    
    /**
     * All display data is read from res by initfromdb(), which throws on an unknown flag letter.
     */
    Bundle(ResourceDatabase res)
    {
        initFields();
        mResources   = res;
        initfromdb();
    }
    
    Bundle(ResourceDatabase res, boolean library)
    {
        this(res);
        if (library)
        {
        	// Runs after initfromdb(), so the fixed name replaces the database name. The bits are
        	// added to the database flags, so 'L' alone (1) becomes 1|2|8 = 11.
        	mAppName = "library";
        	mFlags   |= (FLAG_DONT_SHOW_IN_CHOOSER_RING|FLAG_INVISIBLE_TO_USER);
        }
    }

    private          String         mAppName;
    private          Bitmap         mLargeIcon;
    private          Bitmap         mSmallIcon;
    private          ImmutableBitmap         mLargeIconImmutable;
    private          ImmutableBitmap         mSmallIconImmutable;
    private          ComponentVersion mVersion;
    /**
     * Combination of the FLAG_ bits. Zero means shown in the ring, not in the menu, not launched
     * at boot, visible and not a debugging tool.
     */
    private			 int			  mFlags;		// flags (flag names all start with FLAG_)
    private          boolean          mTryingToResume;

    int mID;
    int mSize;

    Bitmap          mPreviewScreen;
    /**
     * Declared as Bitmap but only ever assigned an ImmutableBitmap or null.
     */
    Bitmap          mPreviewScreenImmutable;

    //
    // static variables and methods
    //

    // sLock

    private static Object sLock = new Object();

    // sList, sCount

    private static Bundle sList  = null;
    /**
     * Equal to the number of bundles reachable from sList; both change only under sLock.
     */
    private static int    sCount = 0;

    // sStartMap

    private static Hashtable sStartMap = new Hashtable();


    // sLastResumeRequestor -- only valid while sLastResumeRequestLock locked
    
    private static Bundle sLastResumeRequestor;
    /**
     * Guards sLastResumeRequestor and, together with the bundle's own lock, mTryingToResume.
     */
    private static Object sLastResumeRequestLock = new Object();
    
    //
    // constants
    //
    public static final int SPLASH_WIDTH = 148;
    public static final int SPLASH_HEIGHT = 136;
    
    /**
     * Distinct powers of two, so they can be ORed together in mFlags.
     */
    private static final int FLAG_LAUNCH_ON_BOOT               = 1;		// Launches during reboot
    private static final int FLAG_DONT_SHOW_IN_CHOOSER_RING    = 2;		// Skipped in ring
    private static final int FLAG_SHOW_IN_CHOOSER_MENU         = 4;     // Included in chooser menu
    private static final int FLAG_INVISIBLE_TO_USER            = 8;     // Do not show in ring ever
    private static final int FLAG_IS_DEBUGGING_TOOL            = 16;    // Shows under debug menu
    

    /**
     * Resource IDs that initfromdb() reads from the bundle's database.
     */
    private static final int RSRC_DISPLAY_NAME   = -1001;
    private static final int RSRC_CLASS_NAME     = -1002;
    private static final int RSRC_FLAGS          = -1003;
    private static final int RSRC_LARGE_ICON     = -1004;
    private static final int RSRC_SMALL_ICON     = -1005;
    private static final int RSRC_PREVIEW_SCREEN = -1006;
};
