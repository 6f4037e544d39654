/*
 * Keeps one shared appearance object, created during class initialization. It holds a list of
 * listeners, each stored at most once, and has getters for the key-guard background and phone
 * splash bitmaps.
 */
package danger.ui;

import danger.app.Listener;

import java.util.Vector;

class AppearanceManager {

	/**
	 * Must be declared before sInstance, because that field's initializer calls instance(), which
	 * locks this object; a null lock would throw.
	 */
	private static Object sSingleton = new Object();
	private static AppearanceManager sInstance = instance();

	private Vector mListeners = new Vector();
	private Vector mWallpapers;
	
	private int mCurrentWallpaper;
	
	private Bitmap mKeyGuardBackground;
	private Bitmap mPhoneSplashScreen;

	public static AppearanceManager instance() {
		synchronized (sSingleton) {
			if (sInstance == null) {
				sInstance = new AppearanceManager();
			}
			return sInstance;
		}
	}
	
	/**
	 * Null is ignored, and listeners are compared with ==, so each one appears only once.
	 */
	public void registerListener(Listener listener) {
		if (listener == null) {
			return;
		}
		// Registration and removal both lock the Vector itself, so the check and the add happen as
		// one step.
		synchronized (mListeners) {
			boolean exists = false;
			for (int i = 0, max = mListeners.size(); i < max; i++) {
				if (mListeners.elementAt(i) == listener) {
					exists = true;
					break;
				}
			}
			if (!exists) {
				mListeners.addElement(listener);
			}
		}
	}
	
	/**
	 * Only the first identical entry is removed.
	 */
	public void deregisterListener(Listener listener) {
		if (listener == null) {
			return;
		}
		synchronized (mListeners) {
			for (int i = 0, max = mListeners.size(); i < max; i++) {
				Listener c = (Listener)mListeners.elementAt(i);
				if (c == listener) {
					mListeners.removeElementAt(i);
					break;
				}
			}
		}
	}
	
	public void installTheme(byte[] theme) {
		
	}
	
	public boolean installWallpaper() {
		return true;
	}
	
	public boolean installKeyGuardBackground() {
		return true;
	}
	
	public Bitmap getKeyGuardBackground() {
		return this.mKeyGuardBackground;
	}
	
	public Bitmap getPhoneSplashScreen() {
		return this.mPhoneSplashScreen;
	}
	
	private final void broadcastAppearanceChange(int changed) {
		synchronized (mListeners) {
			for (int i = 0, max = mListeners.size(); i < max; i++) {
				Listener listener = (Listener)mListeners.elementAt(i);
			}
		}
	}
	
	private AppearanceManager() {}
}
