/*
 * Keeps a static map from an app's class name to a single hot key character and stores it in
 * Preferences under "HKEYS" as a string of "name:k;" entries. Loading the class runs restore,
 * which parses that string or, if it is absent, installs the defaults and saves them. Each change
 * first checks the key with validateHotKey and then rewrites the whole preference string. Lookups
 * go from key to class name to Bundle, and handleJumpShortcut uses them to bring the matching app
 * to the front.
 */
package danger.app;

import danger.system.Preferences;
import danger.ui.NotificationManager;

import java.util.Enumeration;
import java.util.Hashtable;

public class HotKeyManager
{
	/**
	 * Maps a class name String to a Character key. Several names can hold the same key, because
	 * setting a key does not clear it from another app.
	 */
	private static Hashtable sTable;

	public static void restore()
	{
		final String hotKeys = Preferences.getStringValue("HKEYS");
		sTable = new Hashtable();
		if (hotKeys == null)
		{
			restoreDefaults();
			save();
			return;
		}

		final int length = hotKeys.length();
		int i = 0;
		while (i < length)
		{
			// 58 is ':'. The parse assumes the layout that save writes, with exactly one key
			// character after the colon and then ';'.
			final int colon = hotKeys.indexOf(58, i);
			if (colon == -1)
				break;
			final String className = hotKeys.substring(i, colon);
			final String hotKey = new String("" + validateHotKey(hotKeys.charAt(colon + 1)));
			sTable.put(className, new Character(hotKey.charAt(0)));
			// Skips the colon, the key character and the ';'. For "a:b;c:d;", i goes 0 → 4, and
			// then the loop ends at 8.
			i = colon + 3;
		}

	}

	public static void restoreDefaults()
	{
		// Each setHotKeyForAppName call below also calls save, so the preference is rewritten once
		// per default.
		sTable.clear();
		setHotKeyForAppName("apps.browser.Browser", 'b');
		setHotKeyForAppName("apps.im.IM", 'i');
		setHotKeyForAppName("apps.email.Email", 'e');
		setHotKeyForAppName("apps.telephone.Telephone", 'p');
		setHotKeyForAppName("apps.sms.SMS", 's');
		setHotKeyForAppName("apps.contacts.Contacts", 'a');
		setHotKeyForAppName("apps.calendar.Calendar", 'c');
		setHotKeyForAppName("apps.todo.Todo", 't');
		setHotKeyForAppName("apps.notes.Notes", 'n');
		setHotKeyForAppName("apps.camera.Camera", 'm');
	}

	static void save()
	{
		final StringBuffer buffer = new StringBuffer();
		// Hashtable keys come in no fixed order, so the saved string's entry order can change
		// between saves.
		final Enumeration keys = sTable.keys();
		while (keys.hasMoreElements())
		{
			final String className = (String)keys.nextElement();
			final Character hotKey = (Character)sTable.get(className);
			buffer.append(className);
			buffer.append(':');
			buffer.append(hotKey);
			buffer.append(';');
		}
		Preferences.setStringValue("HKEYS", buffer.toString());
	}

	static void removeHotKeyForAppName(String className)
	{
		if (sTable.remove(className) != null)
			save();
	}

	static void setHotKeyForAppName(String className, char hotKey)
	{
		// A zero key is ignored, so nothing is stored and nothing is saved.
		if (hotKey == '\0')
			return;

		hotKey = validateHotKey(hotKey);
		if (hotKey != '\0')
		{
			sTable.put(className, new Character(hotKey));
			save();
		}
	}

	static String appNameForHotKey(char hotKey)
	{
		// Returns the first class name the enumeration reaches with this key. If two apps share a
		// key, which one is returned depends on Hashtable order.
		for (Enumeration classNames = sTable.keys(); classNames.hasMoreElements();)
		{
			String className = (String)classNames.nextElement();
			if (hotKey == ((Character)sTable.get(className)).charValue())
				return className;
		}

		return null;
	}

	public static char hotKeyForApp(Bundle application)
	{
		return hotKeyForAppName(application.getClassName());
	}

	public static char hotKeyForAppName(String className)
	{
		Character ch = (Character)sTable.get(className);
		if (ch != null)
			return ch.charValue();
		return 0;
	}

	/**
	 * Lowercase letters pass unchanged, uppercase letters fold to lowercase ('B' → 'b'), and ',',
	 * '.' and '@' pass. Every other character maps to 0, which callers treat as "no key".
	 */
	public static char validateHotKey(char hotKey)
	{
		if (Character.isLowerCase(hotKey))
			return hotKey;
		if (Character.isUpperCase(hotKey))
			return Character.toLowerCase(hotKey);
		if (hotKey == ',' || hotKey == '.' || hotKey == '@')
			return hotKey;
		return 0;
	}

	public static void assignHotKey(Bundle application, char hotKey)
	{
		char validKey = validateHotKey(hotKey);
		// Backspace or 0 removes the app's key. Any other invalid character reaches
		// setHotKeyForAppName as 0 and leaves the existing key unchanged.
		if (hotKey != '\b' && hotKey != 0)
			setHotKeyForAppName(application.getClassName(), validKey);
		else
			removeHotKeyForAppName(application.getClassName());
	}

	public static Bundle appForHotKey(char hotKey)
	{
		hotKey = validateHotKey(hotKey);
		String className = appNameForHotKey(hotKey);
		if (className != null)
			return Bundle.findByClassName(className);
		return null;
	}

	public static boolean handleJumpShortcut(char hotKey)
	{
		boolean isShortcut = false;
		hotKey = validateHotKey(hotKey);
		if (hotKey != '\0')
		{
			if (hotKey == ' ')
			{
				isShortcut = false;
			}
			else
			{
				Bundle bundle = appForHotKey(hotKey);
				// Does nothing when the app for the key is already the current bundle, and then
				// returns false.
				if (bundle != null && bundle != Registrar.currentBundle())
				{
					isShortcut = true;
					Registrar.bringToForeground(bundle);
					// Tells the launcher bundle with a type -56 event, then posts a notification.
					Registrar.getLauncherBundle().sendEvent(new Event(-56));
					NotificationManager.notify(0x70000038);
				}
			}
		}

		return isShortcut;
	}

	/**
	 * Runs restore once when the class loads, so sTable is set before any static method uses it.
	 */
	static
	{
		restore();
	}
}
