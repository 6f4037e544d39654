/*
 * An abstract back end through which Application registers instances, launches bundles and finds
 * the current app. Its optional helpers return null by default.
 */
package danger.app;

abstract class AppImpl {
	Bundle findNextBundle() {
		return null;
	}

	abstract void registerApp(Application app);

	abstract void launchApp(Bundle app);

	abstract Application getCurrentApp();

	DataStore recoverDataStore() {
		return null;
	}
}
