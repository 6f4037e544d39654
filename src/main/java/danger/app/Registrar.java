/*
 * Keeps the registry of installed app bundles, their order in the chooser ring and menu, and a
 * name-based IPC service directory. Bundles enter through notifyAppAdded/addApp, which attach
 * per-bundle BundleData and rebuild the ring or menu list under sAppLock; the ring order is kept
 * in the "chooser_app_order" setting and read back once, on the first getChooserRingApps call. The
 * launcher ("chooser") bundle is found lazily by showChooser, and list changes are pushed to it as
 * events. IPC providers register under a name in sProviders, and sendMessageInternal picks the
 * highest-priority provider, issues a numeric token and parks a completion record in sCompletions
 * until completeMessage delivers the caller's transport event.
 */
package danger.app;

import danger.system.Hardware;
import danger.system.Settings;
import danger.ui.NotificationManager;
import danger.ui.Screen;
import danger.ui.TitleBar;
import danger.ui.Window;
import danger.ui.WindowManager;
import danger.util.Collections;
import danger.util.DEBUG;
import danger.util.StringTokenizer;
import danger.util.StringUtils;
import danger.util.VectorUtils;

import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * All members are static and the private constructor blocks instances; sAppLock guards the app and
 * chooser lists, while sProviders and sCompletions are each locked on themselves.
 */
public final class Registrar
{
    /**
     * isGalleryFull compares for equality, so the gallery counts as full at exactly six in-gallery
     * apps.
     */
    private static final int MAX_NUM_ALLOWED_GALLERY_APPS = 6;
    
    /**
     * Only used to size the ring vector's initial capacity (32 slots).
     */
    private static final int MAX_POSSIBLE_APPS = 64;

    /**
     * Assigned only by showChooser; until then notifyChooserAppListChanged does nothing and
     * chooserIsActive returns false, and the methods that send to it directly need showChooser to
     * have found it first.
     */
    private static Bundle sChooserBundle;
    /**
     * Cache filled by getPhoneBundle.
     */
    private static Bundle sTelephoneBundle;
    /**
     * Cache filled by getRegistrationBundle.
     */
    private static Bundle sRegistrationBundle;
    /**
     * Created once by initializeSystemApp; suspendCurrentApp never suspends this bundle.
     */
    private static Bundle sSysBundle;
    /**
     * Master list of registered bundles in the order they were added; the ring and menu lists are
     * rebuilt from it.
     */
    private static Vector sApps = new Vector(); // Bundles
    /**
     * Volatile so that the write in isSysAppReady, made from another thread, is seen by the
     * polling loop in initializeSystemApp.
     */
    private static volatile boolean sSysAppReady;
    /**
     * Maps a service name to a Vector of IPCRegistryRecord, newest registration first; a name is
     * removed once its last record goes.
     */
    private static Hashtable sProviders = new Hashtable(); // Vectors of provider records
    /**
     * Maps an Integer message token to its IPCCompletionRecord until completeMessage removes it.
     */
    private static Hashtable sCompletions = new Hashtable(); // IPCCompletionRecords
    /**
     * Recomputed by updateChooserRingApps from all of sApps, not only from the apps shown in the
     * ring.
     */
    private static int sChooserRingBuiltinCount;
    /**
     * Number of in-gallery bundles found by the last updateChooserRingApps pass; getGalleryApps
     * sizes its array from it.
     */
    private static int sChooserRingGalleryCount;

    private static Object sAppLock = new Object();
    /**
     * Kept sorted by BundleData.mRingPosition through sBundleComparator.
     */
    private static Vector sChooserRingApps = new Vector(MAX_POSSIBLE_APPS / 2); // Ring order
    private static Vector sChooserMenuApps = new Vector(); // Menu order
    /**
     * One-shot flag: the first getChooserRingApps call clears it and loads the stored order.
     */
    private static boolean sReadOrderSetting = true;

    /**
     * Set by prelaunchApps; apps added before then never rewrite the stored ring order in addApp.
     */
    private static boolean sPreLaunchDone = false;
        
    /**
     * Pre-incremented under sCompletions, so the first token is 1 and 0 stays free as the "no
     * service" result of sendMessageInternal.
     */
    private static int sMessageToken = 0;
        
    public static final char kJumpToChooserShortcut = ' ';
    public static final char kShowNetStatShortcut = 'N';
    public static final char kDebuggingWindowShortcut = 'D';
        
    /**
     * Stateless, so one instance is shared by insertSorted and the sort in loadRingOrder.
     */
    private static final BundleComparator sBundleComparator = new BundleComparator();
        

    /**
     * Treats a bundle whose class name is already registered as an update: a running copy stores
     * the replacement and is asked to quit, and no second entry is added; only a new class name
     * reaches addApp.
     */
    static final void notifyAppAdded(Bundle replacement)
    {
        synchronized (sAppLock)
            {
                for (int i = 0, n = sApps.size(); i < n; i++)
                    {
                        Bundle b = (Bundle)sApps.elementAt(i);
                        if (b.mClassName.equals(replacement.mClassName))
                            {
                                System.err.println("*** APP '" + replacement.mClassName + "' UPDATED ***");

                                if (b.mApp != null)
                                    {
                                        System.err.println("*** ASKING APP '" + replacement.mClassName + "' to QUIT ***");
                                        // Keeps the first pending replacement if several updates
                                        // arrive before the running app quits.
                                        if (b.mReplacement == null)
                                            b.mReplacement = replacement;
                                        b.quitApp();
                                    }

                                // A matching bundle that is not running ends the call here, so the
                                // replacement is neither added nor stored.
                                return;
                            }
                    }
            }
            
        addApp(replacement);
    }
        
    private static final void notifyChooserAppListChanged()
    {
        if (sChooserBundle != null)
            {
                // The event code is the one the launcher receives whenever the ring or menu lists
                // change.
                Event e = new Event(-32867);
                sChooserBundle.sendEvent(e);
            }
    }
        
    /**
     * Removes the bundle, rebuilds the list it appeared in (ring checked first), then always
     * rewrites the stored ring order, unlike addApp which waits for prelaunchApps.
     */
    private static final void notifyAppRemoved(Bundle b)
    {
        synchronized (sAppLock)
            {
                VectorUtils.eqRemoveElement(sApps, b);
        
                if (showAppInChooserRing(b))
                    updateChooserRingApps();
                else if (b.showInChooserMenu())
                    updateChooserMenuApps();
                
                saveRingOrder();

                notifyChooserAppListChanged();
            }
    }
        
    /**
     * BundleData is created only when the bundle has none, because its constructor advances the
     * shared gallery counter and would hand an in-gallery app a new default position.
     */
    private static final void addApp(Bundle b)
    {
        synchronized (sAppLock)
            {
                if (b.mRegistrarData == null)
                    b.mRegistrarData = new BundleData(b);
        
                sApps.addElement(b);
        
                if (showAppInChooserRing(b))
                    updateChooserRingApps();
                else if (b.showInChooserMenu())
                    updateChooserMenuApps();
        
                // N.B. -- sPreLaunchDone is static
                if (sPreLaunchDone)
                    saveRingOrder();

                notifyChooserAppListChanged();
            }
    }

    /**
     * This getter and the ones below read BundleData, so the bundle must have gone through addApp
     * first or mRegistrarData is null.
     */
    public static final boolean isAppInGallery(Bundle b)
    {
        synchronized (sAppLock)
            {
                BundleData rd = (BundleData)b.mRegistrarData;
                return rd.mIsInGallery;
            }
    }

    public static final boolean isAppBuiltin(Bundle b)
    {
        synchronized (sAppLock)
            {
                BundleData rd = (BundleData)b.mRegistrarData;
                return rd.mIsBuiltin;
            }
    }

    public static final boolean isAppGallery(Bundle b)
    {
        synchronized (sAppLock)
            {
                BundleData rd = (BundleData)b.mRegistrarData;
                return rd.mIsGallery;
            }
    }
        
    public static final boolean isAppChooser(Bundle b)
    {
        synchronized (sAppLock)
            {
                BundleData rd = (BundleData)b.mRegistrarData;
                return rd.mIsChooser;
            }
    }
        
    /**
     * A bundle joins the ring when it asks to and is not the launcher itself; the nested lock on
     * sAppLock is re-entrant.
     */
    public static final boolean showAppInChooserRing(Bundle b)
    {
        synchronized (sAppLock)
            {
                if (b.showInChooserRing() && ! isAppChooser(b))
                    return true;
                else
                    return false;
            }
    }

    public static final int getAppRingPosition(Bundle b)
    {
        synchronized (sAppLock)
            {
                BundleData rd = (BundleData)b.mRegistrarData;
                return rd.mRingPosition;
            }
    }
    
    /**
     * A failed flash removal is only logged; the bundle is still dropped from Bundle's table and
     * from this registry.
     */
    public static final void discardApp(Bundle b)
    {
        if (Hardware.removeBundleFromFlash(b) != 0)
            {
                DEBUG.p("Failed to remove '" + b.getName() + "' from flash.");
            }

        Bundle.removeBundle(b);
        notifyAppRemoved(b);
    }

    public static final boolean getAppCanDiscard(Bundle b)
    {
        synchronized (sAppLock)
            {
                BundleData rd = (BundleData)b.mRegistrarData;
                return rd.mCanDiscard;
            }
    }
    
    public static final int getGalleryAppCount()
    {
        synchronized (sAppLock)
            {
                return sChooserRingGalleryCount;
            }
    }
    
    /**
     * One below the builtin count: with the 12 builtin names registered this gives 11.
     */
    public static final int getMinGallerySlotIndex()
    {
        synchronized (sAppLock)
            {
                return sChooserRingBuiltinCount - 1;
            }
    }

    /**
     * Builtin count minus one plus gallery count minus one: 12 builtins and 3 gallery apps give 11
     * + 2 = 13; with no gallery apps the result (10) falls below getMinGallerySlotIndex.
     */
    public static final int getMaxGallerySlotIndex()
    {
        synchronized (sAppLock)
            {
                return sChooserRingBuiltinCount - 1 + sChooserRingGalleryCount - 1;
            }
    }

    public static final int getMaxNumAllowedGalleryApps()
    {
        return MAX_NUM_ALLOWED_GALLERY_APPS;
    }
    
    public static final boolean isGalleryFull()
    {
        synchronized (sAppLock)
            {
                return (sChooserRingGalleryCount == MAX_NUM_ALLOWED_GALLERY_APPS);
            }
    }
    
    /**
     * Returns null rather than an empty array when the count is zero; the array length comes from
     * the count cached by updateChooserRingApps, and the loop fills it in sApps order.
     */
    public static final Bundle[] getGalleryApps()
    {
        synchronized (sAppLock)
            {
                int gc = getGalleryAppCount();
                if (gc == 0) return null;

                Bundle[] galleryBundles = new Bundle[gc];
                int gi = 0;

                for (int i = 0, n = sApps.size(); i < n; i++)
                    {
                        Bundle b = (Bundle)sApps.elementAt(i);
                        if (isAppInGallery(b))
                            {
                                galleryBundles[gi++] = b;
                            }
                    }

                return galleryBundles;
            }
    }

    /**
     * Exchanges both the list slots and the two mRingPosition values, so list order and sort key
     * stay in step and a later sort keeps the swap.
     */
    private static final void swapChooserRingApps(int oldIndex, int newIndex)
    {
        synchronized (sAppLock)
            {
                Bundle oldApp = (Bundle)sChooserRingApps.elementAt(oldIndex);
                Bundle newApp = (Bundle)sChooserRingApps.elementAt(newIndex);
                BundleData oldData = (BundleData)oldApp.mRegistrarData;
                BundleData newData = (BundleData)newApp.mRegistrarData;
                int tempPos = oldData.mRingPosition;
                oldData.mRingPosition = newData.mRingPosition;
                newData.mRingPosition = tempPos;

                // The element at newIndex is newApp, so this puts newApp in the old slot before
                // oldApp is written to the new one.
                sChooserRingApps.setElementAt(sChooserRingApps.elementAt(newIndex), oldIndex);
                sChooserRingApps.setElementAt(oldApp, newIndex);
            }
    }

    /**
     * Moves by swapping with the bundle at newIndex rather than shifting: moving index 2 to 5
     * exchanges those two and leaves 3 and 4 in place. The change is saved under the lock and the
     * launcher is told after the lock is released.
     */
    public static final void moveChooserRingApp(Bundle b, int newIndex)
    {
        synchronized (sAppLock)
            {
                int oldIndex = sChooserRingApps.indexOf(b);

                if (oldIndex == newIndex) return; // nop

                swapChooserRingApps(oldIndex, newIndex);
                saveRingOrder();
            }

        notifyChooserAppListChanged();
    }

    /**
     * Writes entries as name:position joined by ';', e.g. positions 0 and 2 give
     * "apps.browser:0;apps.email:2"; each caller already holds sAppLock.
     */
    private static final void saveRingOrder()
    {
        String value = "";

        for (int i = 0, n = sChooserRingApps.size(); i < n; i++)
            {
                Bundle b = (Bundle)sChooserRingApps.elementAt(i);
                BundleData rd = (BundleData)b.mRegistrarData;
                String name = b.getName();

                value += b.getName() + ':' + rd.mRingPosition;
                if (i != n - 1) value += ';';
            }

        Settings.setStringValue("chooser_app_order", value);
    }

    /**
     * Overwrites the positions of bundles named in the setting and re-sorts the ring; names not
     * found are skipped and apps absent from the setting keep their defaults. Each entry needs a
     * ':' and an integer after it, or substring or parseInt throws.
     */
    private static final void loadRingOrder()
    {
        String value = Settings.getStringValue("chooser_app_order");
        if (StringUtils.isEmpty(value)) return;

        // Entries are "name:position", separated by ';'
        StringTokenizer pairs = new StringTokenizer(value, ";");
        
        for (int i = 0; pairs.hasMoreTokens(); i += 1)
            {
                String pair = pairs.nextToken();
                // Everything after the first ':' is the position, everything before it is the
                // bundle name.
                String sval = pair.substring(pair.indexOf(':') + 1);
                String name = pair.substring(0, pair.indexOf(':'));
                Bundle b = Bundle.findByName(name);

                if (b != null)
                    {
                        BundleData rd = (BundleData)b.mRegistrarData;
                        rd.mRingPosition = Integer.parseInt(sval);
                    }
            }

        // Re-sort because the loaded positions may not match the order the list was built in; the
        // result is not written back here.
        Collections.sort(sChooserRingApps, sBundleComparator);
    }

    /**
     * Rebuilds the ring from scratch, inserting each ring bundle in position order and recounting
     * gallery and builtin bundles across every registered app.
     */
    private static final void updateChooserRingApps()
    {
        synchronized (sAppLock)
            {
                sChooserRingApps.removeAllElements();
                sChooserRingGalleryCount = 0;
                sChooserRingBuiltinCount = 0;

                for (int i = 0, n = sApps.size(); i < n; i++)
                    {
                        Bundle b = (Bundle)sApps.elementAt(i);
                        if (showAppInChooserRing(b))
                            VectorUtils.insertSorted(sChooserRingApps, b, sBundleComparator);
                        if (isAppInGallery(b))
                            sChooserRingGalleryCount++;
                        if (isAppBuiltin(b))
                            sChooserRingBuiltinCount++;
                    }
            }
    }

    /**
     * Menu order is plain registration order from sApps; no sorting is applied.
     */
    private static final void updateChooserMenuApps()
    {
        synchronized (sAppLock)
            {
                sChooserMenuApps.removeAllElements();
                
                for (int i = 0, n = sApps.size(); i < n; i++)
                    {
                        Bundle b = (Bundle)sApps.elementAt(i);
                        if (b.showInChooserMenu())
                            sChooserMenuApps.addElement(b);
                    }
            }
    }
    
    /**
     * Returns a clone so callers can iterate while later adds or moves change the shared list; the
     * bundles themselves are shared.
     */
    public static final Vector getChooserRingApps()
    {
        synchronized (sAppLock)
            {
                if (sReadOrderSetting)
                    {
                        sReadOrderSetting = false;
                        loadRingOrder();
                    }
                
                return (Vector)sChooserRingApps.clone();
            }
    }

    public static final void moveChooserRingApp(Bundle a)
    {
        synchronized (sAppLock)
            {
            }
    }
    
    public static final Vector getChooserMenuApps()
    {
        synchronized (sAppLock)
            {
                return (Vector)sChooserMenuApps.clone();
            }
    }

    public static final boolean chooserIsActive()
    {
        if (sChooserBundle == null) return false;
        
        return WindowManager.isApplicationActive(sChooserBundle.mApp);
    }

    /**
     * The first call finds the launcher by class name, launches it, builds both lists and sends it
     * the list-changed and -32868 events; later calls post a notification instead. With
     * showingHints the -32868 event is sent again, so on the first call it goes out twice.
     */
    public static final void showChooser(boolean showingHints)
    {
        if (sChooserBundle == null)
            {
                System.err.println("Launcher: FINDING");
                sChooserBundle = Bundle.findByClassName("apps.launcher.Launcher");
                if (sChooserBundle == null)
                    {
                        System.err.println("Launcher: WHERE ARE YOU?!");
                        // Returns before any app is suspended, leaving the current app in front.
                        return;
                    }
                else
                    {
                        System.err.println("Launcher: START");

                        Application.launchApp(sChooserBundle);

                        updateChooserRingApps();
                        updateChooserMenuApps();
                        notifyChooserAppListChanged();
                        
                        sChooserBundle.sendEvent(new Event(-32868));
                    }
            }
        else
            {
                NotificationManager.notify(1879048247);
            }

        if (showingHints)
            {
                sChooserBundle.sendEvent(new Event(-32868));
            }
            
        // The current app is looked up and suspended before the launcher is resumed.
        Registrar.suspendCurrentApp();
        sChooserBundle.resume();
        TitleBar tb = TitleBar.getInstance();
        if (tb != null) tb.show();
    }

    public static final void showChooser()
    {
        showChooser(false);
    }

    /**
     * Shows the launcher without hints and then sends it the bundle to select; this needs the
     * launcher to be found.
     */
    public static final void showChooser(Bundle select)
    {
        showChooser(false);
        sChooserBundle.sendEvent(new Event(-32869, 0, 0, select));
    }

    /**
     * Needs sChooserBundle to have been set by showChooser.
     */
    public static final void showHintsWindow()
    {
        sChooserBundle.sendEvent(new Event(-32870, 0, 0, null));
    }

    /**
     * Asks every registered bundle to quit; sApps itself is not changed here.
     */
    public static final void quitApps()
    {
        for (int i = 0, n = sApps.size(); i < n; i += 1)
            {
                Bundle b = (Bundle)sApps.elementAt(i);
                b.quitApp();
            }
    }
    
    /**
     * A null baton is ignored here and in the return-to-sender variant.
     */
    public static final void completeIPC(IPCIncoming baton)
    {
        if (baton != null) baton.complete();
    }

    public static final void completeIPCReturnToSender(IPCIncoming baton)
    {
        if (baton != null) baton.completeReturnToSender();
    }

    /**
     * Suspends whatever is in front, then launches and resumes the given bundle.
     */
    public static final void bringToForeground(Bundle b)
    {
        suspendCurrentApp();
        Application.launchApp(b);
        b.resume();
    }

    /**
     * Does nothing when the app's bundle is already in front, so it is never suspended and resumed
     * onto itself.
     */
    public static final void bringToForeground(Application app)
    {
        if (app.mBundle != Registrar.currentBundle())
            Registrar.bringToForeground(app.mBundle);
    }

    /**
     * Derives the foreground bundle from the active app window; null when there is no such window
     * or it has no application.
     */
    public static final Bundle currentBundle()
    {
        Window aw = Screen.getActiveAppWindow();
        if (aw != null)
            {
                Application app = aw.getApplication();
                if (app != null)
                    {
                        return app.mBundle;
                    }
            }

        return null;
    }
    
    private static final void suspendCurrentApp()
    {
	Bundle current = currentBundle();
            
	if (current != null && current != sSysBundle)
	    current.suspend();
    }
        
    /**
     * Runs once: creates, launches and resumes the system app, then polls every 250 ms, with no
     * timeout, until isSysAppReady sets the flag, and only then installs it in the window manager.
     * Interrupts are swallowed and polling goes on.
     */
    public static final void initializeSystemApp()
    {
        // Only allow this once to create the SysApp
        if (sSysBundle == null)
            {
                sSysBundle = new Bundle("SysApp", "danger.system.SysApp");

                Application.launchApp(sSysBundle);
                sSysBundle.resume();

                // Wait around for 'er...
                while (sSysAppReady == false)
                    {
                        try
                            {
                                Thread.sleep(250);
                            }
                        catch (InterruptedException e)
                            {
                            }
                    }

                WindowManager.installSystemApp(sSysBundle.mApp);
            }
    }
    
    /**
     * Sets the flag that releases the wait loop in initializeSystemApp.
     */
    public static final void isSysAppReady()
    {
        sSysAppReady = true;
    }

    public static final Bundle getLauncherBundle() { return sChooserBundle; }
    /**
     * A null lookup is not cached, so the search runs again on the next call; the registration
     * getter below works the same way.
     */
    public static final Bundle getPhoneBundle()
    {
        if (sTelephoneBundle == null)
            {
                sTelephoneBundle = Bundle.findByClassName("apps.telephone.Telephone");
            }

        return sTelephoneBundle;
    }

    public static final Bundle getRegistrationBundle()
    {
        if (sRegistrationBundle == null)
            {
                sRegistrationBundle = Bundle.findByClassName("apps.registration.RegistrationApp");
            }

        return sRegistrationBundle;
    }
    
    /**
     * Sets sPreLaunchDone before launching, then starts each launch-on-boot bundle and suspends it
     * at once so it stays in the background.
     */
    public static final void prelaunchApps()
    {
        sPreLaunchDone = true;

        for (int i = 0, n = sApps.size(); i < n; i += 1)
            {
                Bundle b = (Bundle)sApps.elementAt(i);
                if (b.launchOnBoot())
                    {
                        Application.launchApp(b);
                        b.suspend();
                    }
            }
    }
    
    public static final Bundle getSysAppBundle() { return sSysBundle; }
    
    private final static native boolean findNativeComponentVersionByName(ComponentVersion cv);
        
    /**
     * Names starting with "apps." lose their last dotted segment, so "apps.email.Email" becomes
     * "apps.email"; "radio" goes to the phone interface, and other names go to the native lookup,
     * which fills the ComponentVersion or returns false for null.
     */
    public static final ComponentVersion findComponentVersionByName(String name)
    {
        // Sometimes we get passed the full java class string ("apps.OhYeah")
        if (name.startsWith("apps.")) name = name.substring(0, name.lastIndexOf('.'));
                
        if (name.equals("radio"))
            {
                return Hardware.getPhoneInterface().getRadioComponentVersion();
            }
                
        try
            {
                ComponentVersion cv = new ComponentVersion(name);
                if (! Registrar.findNativeComponentVersionByName(cv))
                    return null;
                else
                    return cv;
            }
        catch (Throwable t)
            {
                // No native lookup available: fake the system components
                if (name.equals("recovery") || name.equals("OS") || name.equals("library") || name.equals("poweranim"))
                    {
                        ComponentVersion cv = new ComponentVersion(name);
                        cv.mOrigin= "simulator";
                        
                        // The major field is set only for "recovery" on a colour screen: 5 << 16 |
                        // 1 is 327681.
                        if (Screen.isColor() && name.equals("recovery"))
                            { 
                                cv.mPubMajor = 5 << 16 | 1;
                                cv.mPubMinor = 1;
                            }
                
                        return cv;
                    }
                
                return null;
            }
    }
        
    /**
     * Queries five fixed names in order and keeps the ones found; if only "radio" is missing, the
     * four results are copied into a new four-element array.
     */
    public static final ComponentVersion[] getComponentVersionList()
    {
        ComponentVersion rv[] = new ComponentVersion[5];
        int count = 0;

        ComponentVersion tcv = findComponentVersionByName("recovery");
        if (tcv != null) rv[count++] = tcv;
    
        tcv = findComponentVersionByName("OS");
        if (tcv != null) rv[count++] = tcv;

        tcv = findComponentVersionByName("library");
        if (tcv != null) rv[count++] = tcv;

        tcv = findComponentVersionByName("radio");
        if (tcv != null) rv[count++] = tcv;

        tcv = findComponentVersionByName("poweranim");
        if (tcv != null) rv[count++] = tcv;
        
        // All five found, so the full array is returned without a copy.
        if (count == rv.length)
            return rv;
    
        // Trim array to actual length returned
        ComponentVersion trv[] = new ComponentVersion[count];
        System.arraycopy(rv, 0, trv, 0, count);
    
        return trv;
    }
        
    // IPC...
        
    public static final boolean registerProvider(String name, Listener listener, int what)
    {
        // Records the calling app, listener, dispatcher and event argument under the name with
        // priority 0; the same app may register the same name more than once.
        synchronized (sProviders)
            {
                IPCRegistryRecord pr = new IPCRegistryRecord();
        
                pr.app = Application.getCurrentApp();
                pr.listener = listener;
                pr.dispatcher = (listener != null) ? listener.mDispatcher : null;
                pr.what = what;
                pr.name = name;
                pr.priority = 0;
        
                // A null listener also leaves the dispatcher null, so one test rejects both cases,
                // and nothing is added.
                if (pr.dispatcher == null || listener == null)
                    {
                        DEBUG.p("Registrar.RegisterProvider Listener is null or has a null dispatcher <" + pr.dispatcher + "> <" + listener + '>');
                        return false;
                    }
		
                Vector pv = (Vector)sProviders.get(name);
                if (pv == null)
                    {
                        pv = new Vector(); // Yes, >1 provider/name possible
                        sProviders.put(name, pv);
                    }
        
                // Inserting at index 0 puts the newest registration first, and since
                // sendMessageInternal keeps the first of equal priorities, the newest provider
                // wins ties.
                pv.insertElementAt(pr, 0);
                return true;
            }
    }
        
    /**
     * Changes only the first record owned by the calling app; false if the name is unknown or the
     * caller has no record for it.
     */
    public static final boolean changeProviderPriority(String name, int priority)
    {
        synchronized (sProviders)
            {
                Vector pv = (Vector)sProviders.get(name);
                if (pv == null)
                    {
                        DEBUG.p("Registrar.ChangeProviderPriority: no provider registered for " + name);
                        return false;
                    }
        
                Application caller = Application.getCurrentApp();
        
                int n = pv.size();
                boolean foundCaller = false;
                for (int i = 0; i < n; i += 1)
                    {
                        IPCRegistryRecord pr = (IPCRegistryRecord)pv.elementAt(i);
                        if (pr.app == caller)
                            {
                                pr.priority = priority;
                                foundCaller = true;
                                break;
                            }
                    }

                if (! foundCaller)
                    {
                        DEBUG.p("Registrar.ChangeProviderPriority: " + caller.getClass().getName() +
                                " isn't registered as a provider for " + name);
                        return false;
                    }
        
                return true;
            }
    }
        
    /**
     * Removes every record owned by the calling app; after each removal the enumeration is dropped
     * and a new pass starts, so an app providing two names takes three passes, the last finding
     * nothing.
     */
    public static final void deregisterAllProviders()
    {
        Application currentApp = Application.getCurrentApp();
        boolean done = false;
        
        synchronized (sProviders)
            {
                do
                    {
                        Enumeration e = sProviders.elements();
                        done = true;

                        while (e.hasMoreElements())
                            {
                                Vector v = (Vector)e.nextElement();
                                int vlen = v.size();

                                for (int i = 0; i < vlen; i++)
                                    {
                                        IPCRegistryRecord irr = (IPCRegistryRecord)v.elementAt(i);

                                        // This provider isn't us, but keep looking...
                                        if (irr.app != currentApp)
                                            continue;

                                        System.err.println
                                            (currentApp.getClass().getName() + ": deregistering '" +
                                             irr.name + '\'');

                                        // We're still mucking with HashTables, so we have to start
                                        // over from the beginning.
                                        done = false;
                                        
                                        // When this record is the only one, the whole name is
                                        // removed rather than left with an empty vector, so
                                        // serviceExists reports false.
                                        if (vlen == 1)
                                            sProviders.remove(irr.name);
                                        else
                                            v.removeElementAt(i);

                                        break;
                                    }
                                if (done == false)
                                    break;
                            }

                        // We nuked something, so run another pass.
                    }
                while (done == false);
            }
    }

    /**
     * Debug dump to stderr of each provider's app class, service name and any non-zero priority.
     */
    public static final void listAllProviders()
    {
        synchronized (sProviders)
            {
                Enumeration e = sProviders.elements();
                while (e.hasMoreElements())
                    {
                        Vector v = (Vector)e.nextElement();
                        int vlen = v.size();

                        for (int i = 0; i < vlen; i++)
                            {
                                IPCRegistryRecord irr = (IPCRegistryRecord)v.elementAt(i);

                                System.err.println
                                    (irr.app.getClass().getName() + ": provides '" +
                                     irr.name + '\'' +
                                     (irr.priority == 0 ? "" : " priority " + irr.priority));
                            }
                    }
            }
    }

    /**
     * Registers the calling app as its own listener for "url." plus the scheme, so "http" becomes
     * "url.http", with -1 as the event argument.
     */
    public static final boolean registerURLSchemeHandler(String scheme)
    {
        return Registrar.registerProvider("url." + scheme,
                                          Application.getCurrentApp(),
                                          -1);
    }
    
    /**
     * True while the name has at least one record, since deregistration removes a name with its
     * last record.
     */
    public static final boolean serviceExists(String name)
    {
        synchronized (sProviders)
            {
                return (sProviders.get(name) != null);
            }
    }
        
    /**
     * Returns the message token, or 0 when no provider exists. The provider is chosen under
     * sProviders but used after that lock is released, and the completion record is stored before
     * the request event is sent.
     */
    private final static int sendMessageInternal(String name, IPCMessage argument, Event transport, boolean allowConsolidate)
    {
        IPCRegistryRecord provider = null;
        
        synchronized (sProviders)
            {
                Vector spv = (Vector)sProviders.get(name);
            
                if (spv == null)
                    {
                        System.err.println("Registrar: no service for '" + name + "'!");
                        return 0;
                    }
            
                int n = spv.size();
            
                for (int i = 0; i < n; i += 1)
                    {
                        IPCRegistryRecord pr = (IPCRegistryRecord)spv.elementAt(i);
                        // Strictly greater replaces, so among equal priorities the earliest
                        // record, i.e. the newest registration, is kept.
                        if (provider == null || pr.priority > provider.priority)
                            provider = pr;
                    }
            }
        
        IPCCompletionRecord cr = new IPCCompletionRecord();
        Bundle callingBundle = null;
        int result;

        synchronized (sCompletions)
            {
                // Incremented under sCompletions so concurrent senders get distinct tokens.
                result = ++sMessageToken;
            
                cr.callingApp = Application.getCurrentApp();
            
                if (cr.callingApp != null)
                    callingBundle = cr.callingApp.getBundle();
            
                cr.event = transport;
            
                // With no transport event the completion record still exists, but completeMessage
                // has nothing to deliver.
                if (transport != null)
                    {
                        transport.argument = argument;
                        transport.data = result;
                    }
            
                // Stored before the provider is signalled, so a fast completion always finds its
                // record.
                sCompletions.put(new Integer(result), cr);
            }        
        
        // The baton carries the token so the provider's completion can be matched to this record.
        IPCIncoming baton = new IPCIncoming(argument, callingBundle, result);
        // IPC request event; one lower when consolidation is allowed
        Event e = new Event(provider.listener, -44 - (allowConsolidate ? 1 : 0), provider.what, 0, baton);

        provider.dispatcher.sendEvent(e);
        
        return result;
    }
        
    public static final int sendMessage(String name, IPCMessage argument, Event transport)
    {
        return sendMessageInternal(name, argument, transport, false);
    }
        
    public static final int sendMessageAllowConsolidate(String name, IPCMessage argument, Event transport)
    {
        return sendMessageInternal(name, argument, transport, true);
    }

    /**
     * Removes the record for the token, so a repeated or unknown token does nothing; the stored
     * transport event is sent to the caller outside the lock.
     */
    static final void completeMessage(int token)
    {
        IPCCompletionRecord cr;
        
        synchronized (sCompletions)
            {
                cr = (IPCCompletionRecord)sCompletions.remove(new Integer(token));
            }
        
        if (cr != null)
            {
                if (cr.callingApp != null && cr.event != null)
                    {
                        cr.callingApp.sendEvent(cr.event);
                    }
            }
    }
        
    static final void cleanupAppForUnload(Bundle bundle)
    {
    }
    
    /**
     * Needs sChooserBundle to have been set by showChooser; the component message rides in the
     * event argument.
     */
    public static final void offerSystemUpgrade(IPCMessage comp)
    {
        sChooserBundle.sendEvent(new Event(-55, 0, 0, comp));
    }

    private Registrar()
    {
    }

    /**
     * One provider registration: app identifies the owner for priority changes and deregistration,
     * and what is passed as the request event's argument.
     */
    private static final class IPCRegistryRecord
    {
        Application app;
        Listener listener;
        Dispatcher dispatcher;
        int what;
        String name;
        int priority;
    }
    
    /**
     * Pending reply: the app that sent the message and the transport event to hand back to it.
     */
    private static final class IPCCompletionRecord
    {
        Application callingApp;
        Event event;
    }

    
    /**
     * Orders bundles by ascending mRingPosition and returns 0 for equal positions, leaving ties to
     * insertion order.
     */
    private static final class BundleComparator implements Comparator
    {
        public final int compare(Object o1, Object o2)
        {
            BundleData rd1 = (BundleData)((Bundle)o1).mRegistrarData;
            BundleData rd2 = (BundleData)((Bundle)o2).mRegistrarData;

            int p1 = rd1.mRingPosition;
            int p2 = rd2.mRingPosition;
            if (p1 < p2) return -1;
            else if (p1 > p2) return 1;
            else return 0;
        }
    }

    
    /**
     * Per-bundle registrar state: category flags, discard permission and ring position. Default
     * positions fall in bands: builtins 0 to 11, in-gallery apps from 1000 up, the gallery app at
     * 2000, everything else at 65535.
     */
    private static final class BundleData
    {
        // The array indeces give the default ring positions of the builtin apps.
        private static final int POSITION_BUILTIN_BASE = 0;
        private static final int POSITION_GALLERY_APP_BASE = 1000;
        private static final int POSITION_GALLERY_BASE = 2000;
        private static final int POSITION_TAIL = 65535;

        /**
         * Shared by every BundleData and never reset: the first in-gallery bundle gets 1000, the
         * next 1001, and so on.
         */
        private static int sGalleryAppIndex = POSITION_GALLERY_APP_BASE;

	/**
	 * A name's index here is its default ring position; "apps.telephone" gets 3.
	 */
	private static String BUILTIN_APPS[] =
        {
            "apps.browser", "apps.im", "apps.email", "apps.telephone", "apps.sms",
            "apps.contacts", "apps.calendar", "apps.todo", "apps.notes", "apps.camera", "apps.rocks",
            "apps.UIEPlayer"
        };

        /**
         * Flags are tested before the name list, so an in-gallery or gallery bundle never gets a
         * builtin position.
         */
        private final int getDefaultRingPosition(Bundle b)
        {
            if (mIsInGallery)
                {
                    return sGalleryAppIndex++;
                }
            else if (mIsGallery)
                {
                    return POSITION_GALLERY_BASE;
                }
            
            String n = b.getName();
            
            for (int i = 0; i < BUILTIN_APPS.length; i++)
                if (n.equals(BUILTIN_APPS[i]))
                    return i;
            
            return POSITION_TAIL;
        }
    
        /**
         * -1 marks "no position" until a default is assigned.
         */
        private final void resetRingPosition()
        {
            mRingPosition = -1;
        }
    
        boolean mIsInGallery;
        boolean mIsBuiltin;
        boolean mIsGallery;
        boolean mIsChooser;
        boolean mCanDiscard;

        int mRingPosition;        // -1 == none
        int mDefaultRingPosition;

        BundleData(Bundle b)
        {
            // Calculate defaults...
            resetRingPosition(); // just in case
            String name = b.getName();
            
            // Fixed list of bundle names treated as in-gallery apps.
            mIsInGallery = (name.equals("apps.cards") ||
                            name.equals("apps.JSTest") ||
                            name.equals("apps.calculator") ||
                            name.equals("apps.dogz") ||
                            name.equals("apps.football") ||
                            name.equals("apps.kbrowser") ||
                            name.equals("apps.livejournal") ||
                            name.equals("apps.terminal") ||
                            name.equals("apps.train") ||
                            name.equals("apps.zruntime"));

            mIsGallery = (name.equals("apps.gallery"));
            mIsChooser = (name.equals("apps.launcher"));
            // mIsInGallery and mIsGallery must already be set, since getDefaultRingPosition reads
            // them.
            mDefaultRingPosition = getDefaultRingPosition(b);
            mRingPosition = mDefaultRingPosition;
            // Builtin means a default position in [0, 1000), which only names in BUILTIN_APPS get;
            // an unlisted app gets 65535 and is not builtin.
            mIsBuiltin = (mDefaultRingPosition >= POSITION_BUILTIN_BASE &&
                          mDefaultRingPosition < POSITION_GALLERY_APP_BASE);

            // Every non-builtin app can be discarded, plus two named builtins.
            mCanDiscard = (! mIsBuiltin ||
                           name.equals("apps.rocks") ||
                           name.equals("apps.UIEPlayer"));
        }
    }
}
