/*
 * Checks that DeviceInfo reads its body from an ObjectInputStream, copies the values into Settings
 * and writes the same bytes back. Before each test a map-backed SettingsImpl is installed as
 * Settings' implementation, and the previous one is put back after, so the Settings getters read
 * what saveToSettings stored. The wire helper builds the bytes that both tests feed in and compare
 * against.
 */
package danger.system;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * DeviceInfo's body layout (int userID, string first, string last, int mailQuota) and its saving
 * into the Settings fields of the same names.
 */
public class DeviceInfoTest
{
	/** Settings held in a map, enough for the setters and getters DeviceInfo goes through. */
	static class MapSettings extends SettingsImpl
	{
		/**
		 * Keyed by setting name; each getter falls back to its default (int) or null (string,
		 * bytes) when the key is missing or holds another type, e.g. a String stored under a key
		 * read as int.
		 */
		HashMap<String, Object> mValues = new HashMap<String, Object>();

		int getIntValue(String key, int defaultValue)
		{
			Object value = mValues.get(key);
			return value instanceof Integer ? (Integer) value : defaultValue;
		}

		void setIntValue(String key, int value)
		{
			mValues.put(key, value);
		}

		String getStringValue(String key)
		{
			Object value = mValues.get(key);
			return value instanceof String ? (String) value : null;
		}

		void setStringValue(String key, String value)
		{
			mValues.put(key, value);
		}

		byte[] getByteValue(String key)
		{
			Object value = mValues.get(key);
			return value instanceof byte[] ? (byte[]) value : null;
		}

		void setByteValue(String key, byte[] src)
		{
			mValues.put(key, src);
		}

		/**
		 * save and restore do nothing: values only ever live in the map for the length of a test.
		 */
		void save()
		{
		}

		void restore()
		{
		}

		void clear()
		{
			mValues.clear();
		}

		void remove(String key)
		{
			mValues.remove(key);
		}
	}

	private SettingsImpl mSaved;

	@Before
	public void installSettings()
	{
		// Kept so that restoreSettings can reinstall it; without that, later tests in the same JVM
		// would still read and write this map.
		mSaved = Settings.sImpl;
		Settings.installImpl(new MapSettings());
	}

	@After
	public void restoreSettings()
	{
		Settings.installImpl(mSaved);
	}

	/**
	 * Writes the fields in the order readFromStream consumes them; a null name goes to writeString
	 * as given, which the second test relies on.
	 */
	private static byte[] wire(int userID, String first, String last, int quota) throws IOException
	{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(buffer);
		out.writeInt(userID);
		out.writeString(first);
		out.writeString(last);
		out.writeInt(quota);
		return buffer.toByteArray();
	}

	@Test
	public void receivedDetailsAreSavedToSettings() throws IOException
	{
		DeviceInfo info = new DeviceInfo();
		info.readFromStream(new ObjectInputStream(new ByteArrayInputStream(
				wire(4711, "J\u00f6rg", "M\u00fcller", 5242880))), 1);
		// The non-ASCII names check that strings come through reading and storing unchanged.
		info.saveToSettings();

		assertEquals(4711, Settings.getUserID());
		assertEquals("J\u00f6rg", Settings.getUserFirstName());
		assertEquals("M\u00fcller", Settings.getUserLastName());
		assertEquals(5242880, Settings.getMailQuota());
	}

	@Test
	public void writesTheLayoutItReads() throws IOException
	{
		DeviceInfo info = new DeviceInfo();
		// A quota of -1 also checks that a negative int round-trips.
		info.readFromStream(new ObjectInputStream(new ByteArrayInputStream(
				wire(12, "Ann", null, -1))), 1);

		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		info.writeToStream(new ObjectOutputStream(buffer));
		// a name sent as null is read as "" and written back as ""
		org.junit.Assert.assertArrayEquals(wire(12, "Ann", "", -1), buffer.toByteArray());
	}
}
