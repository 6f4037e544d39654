/*
 * Reserved negative resource IDs for an application's name, class, flags, large and small icons,
 * splash screen and locale.
 */
package danger.app;

public interface AppResources {
	public static final int ID_AppName = -1001;
	public static final int ID_AppClass = -1002;
	public static final int ID_AppFlags = -1003;
	public static final int ID_LargeIcon = -1004;
	public static final int ID_SmallIcon = -1005;
	public static final int ID_SplashScreen = -1006;
	public static final int ID_Locale = -1007;
}
