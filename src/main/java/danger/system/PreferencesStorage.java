/*
 * Mirrors preferences between a SettingsDB named Preferences and the Settings store: writes go to
 * both, and reads prefer the database and fall back to Settings. The constructor and each handled
 * -30 event copy every database entry into Settings; after the event's copy, a preferences-changed
 * event goes out.
 */
package danger.system;

import danger.app.Event;
import danger.app.Listener;
import danger.app.SettingsDB;
import danger.app.SettingsDBException;
import danger.ui.EventManager;
import danger.util.DEBUG;

class PreferencesStorage extends Listener
{
	SettingsDB mDB;
	
	public boolean receiveEvent(Event event)
	{
		switch (event.type)
		{
		case -30:
			copyFromDSToFlash();
			// The copy finishes first, so listeners that read Settings see the new values.
			EventManager.sendPreferencesChangedEvent();
			return true;	
		}
		return super.receiveEvent(event);
	}
	
	/**
	 * Data types 1, 2 and 3 are copied as int, string and bytes. A failure on one entry is logged
	 * and the loop goes on to the next.
	 */
	void copyFromDSToFlash()
	{
		int num = mDB.getNumEntries();
		for (int i = 0; i < num; i++)
		{
			String key = mDB.getKey(i);
			int type = mDB.getDataType(i);
			try
			{
				switch (type)
				{
				case 1:
					Settings.setIntValue(key, mDB.getIntValue(key));
				break;
				case 2:
					String s = mDB.getStringValue(key);
					if (s != null)
						Settings.setStringValue(key, s);
				break;
				case 3:
					byte[] b = mDB.getBytes(key);
					Settings.setByteValue(key, b);
				break;
				// Nothing for type 0 or >3
				}
			}
			catch (SettingsDBException e)
			{
				DEBUG.p("@@@ Preferences.copyFromDSToFlash() caught exception " + e.getMessage());
			}
		}
	}

	void remove(String key)
	{
		mDB.remove(key);
		Settings.remove(key);
	}
	
	int getIntValue(String key, int defaultValue)
	{
		try
		{
			return mDB.getIntValue(key);
		}
		catch (SettingsDBException e)
		{
			return Settings.getIntValue(key, defaultValue);
		}
	}
	
	void setIntValue(String key, int value)
	{
		mDB.setIntValue(key,value,true);
		Settings.setIntValue(key,value);
	}
	
	String getStringValue(String key)
	{
		String s = mDB.getStringValue(key);
		if (s == null)
			s = Settings.getStringValue(key);
		return s;
	}

	void setStringValue(String key, String value)
	{
		// null becomes an empty string, so both stores hold a non-null value.
		if (value == null)
			value = "";
		mDB.setStringValue(key,value,true);
		Settings.setStringValue(key,value);
	}
	
	byte[] getByteValue(String key)
	{
		try
		{
			return mDB.getBytes(key);
		}
		catch (SettingsDBException e)
		{
			return Settings.getByteValue(key);
		}
	}

	void setByteValue(String key, byte[] value)
	{
		mDB.setBytes(key, value, true);
		Settings.setByteValue(key, value);
	}
	
	PreferencesStorage()
	{
		mDB = new SettingsDB("Preferences", true);
		mDB.setAutoSyncNotifyee(this);
		copyFromDSToFlash();
	}
}
