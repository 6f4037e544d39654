/*
 * This is the base class for applications. Its constructor binds the instance to its startup
 * Bundle and takes the bundle's dispatcher, making itself that dispatcher's default listener. It
 * then registers with the static AppImpl and the window manager. receiveEvent maps system event
 * codes onto overridable hooks: resume, suspend, quit, network events, URL opening and splash
 * painting, most of which are empty by default. mActiveState makes resume() and suspend() fire
 * only on a real change of state. Resource accessors delegate to the bundle's ResourceDatabase.
 * setAppImpl must run before any Application is built or launched.
 */
package danger.app;

import danger.net.URL;
import danger.system.SysApp;
import danger.ui.BaseMenu;
import danger.ui.Bitmap;
import danger.ui.DialogWindow;
import danger.ui.Pen;
import danger.ui.Screen;
import danger.ui.Shadow;
import danger.ui.StandardAlertWindow;
import danger.ui.View;
import danger.ui.Window;
import danger.ui.WindowManager;

public class Application extends Listener {
	static AppImpl sAppImpl;
	/**
	 * The undefined start differs from both real states, so the first resume and the first suspend
	 * each fire their hook.
	 */
	private static final int kActiveStateUndefined = -1;
	private static final int kActiveStateSuspended = 0;
	private static final int kActiveStateResumed = 1;
	private int mActiveState;
	Bundle mBundle;
	private Shadow mShadow;
	private BaseMenu mActiveMenu; // any choice/checklist (or null)
	private boolean mHidingActiveMenu; // are we currently hiding the active menu?
	private Listener mNetworkListener;
	private View mSplashView;
	/**
	 * The pen is created once on the preview bitmap and reused for every later paint.
	 */
	private Pen mSplashPen;

	// Handles events related to managing the application only.
	public boolean receiveEvent(Event event) {
		// Unknown types return false so the caller can handle them elsewhere. Every listed case
		// returns true, including a -44/-45 event whose what is not -1.
		switch (event.type) {
		case -33971:
			WindowManager.noLongerUnresponsive(this);
			return true;
		case -33970:
			handleLauncherMenuShortcut((char) event.what);
			break;
		case -33969:
			paintSplashScreen();
			break;
		case -45:
		case -44: {
			// Only what == -1 carries an IPC message whose "url" string is opened. Any other value
			// is consumed without action.
			if (event.what == -1) {
				IPCIncoming msg = (IPCIncoming) event.argument;
				URL u = new URL(msg.getMessage().findString("url"));
				openURL(u);
				return true;
			}
			break;
		}
		case -4:
			quit();
			break;
		case -3:
			networkEvent(event.argument);
			break;
		case -2:
			handleResumeEvent();
			break;
		case -1:
			handleSuspendEvent();
			break;
		default:
			return false;
		}
		return true;
	}

	private final void handleResumeEvent() {
		// The flag is read before resumeCompleted() is called. A preempted resume skips both the
		// resume hook and the front-app change.
		boolean resumeWasPreempted = mBundle.resumeWasPreempted();
		mBundle.resumeCompleted();
		if (resumeWasPreempted) {
			return; // abort
		}
		if (mActiveState != kActiveStateResumed) {
			mActiveState = kActiveStateResumed;
			resume();
		}
		// This runs on every non-preempted resume event, even when the app was already resumed.
		Screen.setFrontApplication(this);
	}

	private final void handleSuspendEvent() {
		// The menu is hidden before the state check, so a repeated suspend still closes it.
		hideActiveMenu();
		if (mActiveState != kActiveStateSuspended) {
			mActiveState = kActiveStateSuspended;
			suspend();
		}
	}

	public void handleLauncherMenuShortcut(char c) {
	}

	public void resume() {
	}

	public void suspend() {
	}

	public void quit() {
		// By default quit unloads the app. An override that doesn't call this keeps the app
		// loaded.
		unload();
	}

	final protected void unload() {
		// Providers are deregistered and the bundle unloaded before the dispatcher is aborted.
		Registrar.deregisterAllProviders();
		mBundle.unload();
		mDispatcher.abort();
	}

	public void renderSplashScreen(View splashView, Pen splashPen) {
	}

	public void updatePreviewScreen() {
		Registrar.getLauncherBundle().sendEvent(
				new Event(-33967, 0, 0, mBundle));
	}

	public void paintSplashScreen() {
		// The 148x136 preview bitmap matches the splash view built in the constructor.
		if (mBundle.mPreviewScreen == null) {
			mBundle.mPreviewScreen = new Bitmap(148, 136);
		}
		if (mSplashPen == null) {
			mSplashPen = mBundle.mPreviewScreen.createPen();
		}
		// Because exceptions from rendering are caught, popAll always runs after push, and the
		// next paint starts from a reset pen.
		mSplashPen.push();
		try {
			renderSplashScreen(mSplashView, mSplashPen);
			Registrar
					.getLauncherBundle()
					.sendEvent(
							new Event(-33968, 0, 0, mBundle));
		} catch (Exception e) {
			System.err.println(new StringBuffer("paint preview failed? ")
					.append(e).toString());
			e.printStackTrace();
		}
		mSplashPen.popAll();
	}

	public void openURL(URL url) {
	}

	public void bringToForeground() {
		Registrar.bringToForeground(mBundle);
	}

	public final void returnToLauncher() {
		Registrar.showChooser(mBundle);
	}

	public static Application getCurrentApp() {
		// delegates to the installed implementation, if any
		if (sAppImpl != null) {
			return sAppImpl.getCurrentApp();
		}
		return null;
	}

	// Reports (without throwing) when called from a non-system app.
	public static void checkSecurityIsSysApp() {
		Application app = Application.getCurrentApp();
		boolean inSysApp = true;
		// With no current app, the check passes: inSysApp stays true.
		if (app != null)
			inSysApp = SysApp.isSysApp(app);
		if (inSysApp == false) {
			// The exception is never thrown; it exists only to print where the check failed.
			Exception vaxVMS = new Exception("OOPS");
			vaxVMS.fillInStackTrace();
			System.err.println("******************************************\n"
					+ "***   CheckSecurityIsSysApp() FAILED   ***\n"
					+ "******************************************");
			vaxVMS.printStackTrace();
		}
	}

	public static void launchApp(Bundle bundle) {
		// Locking the bundle and testing mRunning means concurrent launch requests start a bundle
		// once.
		synchronized (bundle) {
			if (!bundle.mRunning) {
				bundle.mRunning = true;
				sAppImpl.launchApp(bundle);
			}
		}
	}

	public static void setAppImpl(AppImpl appImpl) {
		// The first implementation installed wins; later calls are ignored.
		if (sAppImpl == null) {
			sAppImpl = appImpl;
		}
	}

	public Bundle getBundle() {
		return mBundle;
	}

	// Returns the current front window (top-most fully-active window) for this application.
	public Window getFrontWindow() {
		return WindowManager.getFrontWindow(this);
	}

	public ResourceDatabase getResources() {
		return mBundle.mResources;
	}

	public StandardAlertWindow showAlert(int alertResourceID) {
		return showAlert(alertResourceID, null);
	}

	public StandardAlertWindow showAlert(int alertResourceID, Listener dialogListener) {
		StandardAlertWindow window = getAlert(alertResourceID, dialogListener);
		window.show();
		return window;
	}

	public StandardAlertWindow getAlert(int alertResourceID,
			Listener dialogListener) {
		return mBundle.mResources.getAlert(alertResourceID, dialogListener);
	}

	public DialogWindow showDialog(int dialogResourceID, Listener dialogListener) {
		DialogWindow dialog = getDialog(dialogResourceID, dialogListener);
		dialog.show();
		return dialog;
	}

	public DialogWindow getDialog(int dialogResourceID,
			Listener dialogListener) {
		return mBundle.mResources.getDialog(dialogResourceID, dialogListener);
	}

	public String getString(int id) {
		return mBundle.mResources.getString(id);
	}

	public String getLocaleString(String key, int defaultId) {
		return mBundle.mResources.getLocaleString(key, defaultId);
	}

	public String[] getStringArray(int arrayID) {
		return mBundle.mResources.getStringArray(arrayID);
	}

	public Bitmap getBitmap(int id) {
		return mBundle.mResources.getBitmap(id);
	}

	public Resource getResource(int type, int id) {
		Resource res = null;
		// Unlike the other accessors, this one tolerates a bundle without a resource database and
		// returns null.
		if (mBundle.mResources != null) {
			res = mBundle.mResources.getResource(type, id);
		}
		return res;
	}

	public Shadow getShadow() {
		return mShadow;
	}

	public void setShadow(Shadow s) {
		// A shadow can be set only once; later calls are ignored.
		if (mShadow == null) {
			mShadow = s;
		}
	}

	public void setActiveMenu(BaseMenu menu) {
		// Re-setting the same menu returns early so it isn't exited.
		if (menu == mActiveMenu) {
			return;
		}
		hideActiveMenu();
		mActiveMenu = menu;
	}

	public void hideActiveMenu() {
		if (mHidingActiveMenu) {
			return;
		}
		// guard against re-entry while the menu is being exited
		mHidingActiveMenu = true;
		if (mActiveMenu != null) {
			mActiveMenu.exitMenu(false);
			mActiveMenu = null;
		}
		mHidingActiveMenu = false;
	}

	public void hideActiveMenuIfOrphaned() {
		if (mActiveMenu != null && !mActiveMenu.ownerWindowIsActive()) {
			hideActiveMenu();
		}
	}

	public final Listener getNetworkListener() {
		// Without an explicit network listener, the app itself receives network events.
		return (mNetworkListener != null) ? mNetworkListener : this;
	}

	protected void setNetworkListener(Listener listener) {
		mNetworkListener = listener;
	}

	protected void setName(String name) {
		mBundle.setDisplayName(name);
	}

	protected void setShowInChooserMenu(boolean flag) {
		mBundle.setShowInChooserMenu(flag);
	}

	public void networkEvent(Object eventArgument) {
	}

	public void receiveMessage(int what, int arg1, Object arg2) {
	}

	private final void initState() {
		mActiveState = kActiveStateUndefined;
		mHidingActiveMenu = false;
	}

	public Application() {
		super(false);
		initState();
		// The bundle comes from Bundle.getStartupAI(), and its dispatcher is stored in the
		// inherited mDispatcher field.
		mBundle = Bundle.getStartupAI();
		mDispatcher = mBundle.mDispatcher;
		mDispatcher.setDefaultListener(this);
		// sAppImpl must already be installed here, or this call throws NullPointerException.
		sAppImpl.registerApp(this);
		WindowManager.attach(this);
		// The splash view has the same 148x136 size as the preview bitmap painted in
		// paintSplashScreen.
		mSplashView = new View(
				0, 0, // x, y
				148, // width
				136 // height
		);
	}
}
