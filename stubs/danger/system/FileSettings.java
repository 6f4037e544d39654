// Stand-in for the device's settings flash: a typed key/value store kept in a file.
package danger.system;

import danger.util.DEBUG;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Settings kept in the file "settings.dat" in the folder that the system property danger.data.dir
 * names (default ./data), the device's flash. Values are ints, strings or byte arrays; a value is
 * read only as the type it was written with. Every change is written through to the file at once
 * (save writes it too), so nothing is lost when the process ends; restore reads it again.
 * An empty flash (no settings file yet, or cleared) comes up with the factory values: PRFV=1
 * (preferences already in the current format), use_new_image_browser=1 and the new-device flag
 * (a device as it leaves the factory, activated by its first sign-in).
 * <p>
 * File format, big-endian: int magic 'DSET', int version 1, int count, then per entry the key,
 * a type byte (1 int, 2 string, 3 bytes) and the value; strings and byte arrays are an int byte
 * length followed by the bytes (UTF-8 for strings).
 */
public class FileSettings extends SettingsImpl
{
	private static final int kMagic = 0x44534554;
	private static final int kVersion = 1;
	private static final byte kTypeInt = 1, kTypeString = 2, kTypeBytes = 3;

	private final Path mFile;
	private final TreeMap mValues = new TreeMap();

	/**
	 * The store in the folder that danger.data.dir names; loads it now.
	 */
	public FileSettings()
	{
		this(Paths.get(System.getProperty("danger.data.dir", "data")));
	}

	/**
	 * The store in the given folder; loads it now.
	 */
	public FileSettings(Path folder)
	{
		mFile = folder.resolve("settings.dat");
		restore();
	}

	synchronized int getIntValue(String key, int defaultValue)
	{
		Object value = mValues.get(key);
		return value instanceof Integer ? ((Integer) value).intValue() : defaultValue;
	}

	synchronized void setIntValue(String key, int value)
	{
		put(key, Integer.valueOf(value));
	}

	synchronized String getStringValue(String key)
	{
		Object value = mValues.get(key);
		return value instanceof String ? (String) value : null;
	}

	synchronized void setStringValue(String key, String value)
	{
		put(key, value);
	}

	synchronized byte[] getByteValue(String key)
	{
		Object value = mValues.get(key);
		return value instanceof byte[] ? ((byte[]) value).clone() : null;
	}

	synchronized void setByteValue(String key, byte[] src)
	{
		put(key, src == null ? null : src.clone());
	}

	synchronized void remove(String key)
	{
		put(key, null);
	}

	synchronized void clear()
	{
		mValues.clear();
		save();
	}

	private void put(String key, Object value)
	{
		if (value == null)
			mValues.remove(key);
		else
			mValues.put(key, value);
		save();
	}

	/**
	 * Writes the whole store to a temporary file, then moves it over the settings file.
	 */
	synchronized void save()
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(kMagic);
			out.writeInt(kVersion);
			out.writeInt(mValues.size());
			for (Iterator it = mValues.entrySet().iterator(); it.hasNext(); )
			{
				Map.Entry entry = (Map.Entry) it.next();
				writeBytes(out, ((String) entry.getKey()).getBytes(StandardCharsets.UTF_8));
				Object value = entry.getValue();
				if (value instanceof Integer)
				{
					out.writeByte(kTypeInt);
					out.writeInt(((Integer) value).intValue());
				}
				else if (value instanceof String)
				{
					out.writeByte(kTypeString);
					writeBytes(out, ((String) value).getBytes(StandardCharsets.UTF_8));
				}
				else
				{
					out.writeByte(kTypeBytes);
					writeBytes(out, (byte[]) value);
				}
			}
			out.flush();

			Files.createDirectories(mFile.toAbsolutePath().getParent());
			Path temp = mFile.resolveSibling(mFile.getFileName() + ".tmp");
			Files.write(temp, bytes.toByteArray());
			Files.move(temp, mFile, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		}
		catch (IOException e)
		{
			DEBUG.p("FileSettings: cannot write " + mFile + ": " + e);
		}
	}

	/**
	 * Reads the settings file again, replacing what is held; an empty flash gets the factory values.
	 */
	synchronized void restore()
	{
		mValues.clear();
		try (DataInputStream in = new DataInputStream(Files.newInputStream(mFile)))
		{
			if (in.readInt() != kMagic || in.readInt() != kVersion)
				throw new IOException("not a settings file");
			for (int n = in.readInt(); n > 0; n--)
			{
				String key = new String(readBytes(in), StandardCharsets.UTF_8);
				byte type = in.readByte();
				switch (type)
				{
					case kTypeInt:
						mValues.put(key, Integer.valueOf(in.readInt()));
						break;
					case kTypeString:
						mValues.put(key, new String(readBytes(in), StandardCharsets.UTF_8));
						break;
					case kTypeBytes:
						mValues.put(key, readBytes(in));
						break;
					default:
						throw new IOException("unknown value type " + type + " for " + key);
				}
			}
		}
		catch (NoSuchFileException e)
		{
			// a new flash
		}
		catch (IOException e)
		{
			DEBUG.p("FileSettings: cannot read " + mFile + ", keeping " + mValues.size() + " values: " + e);
		}
		if (mValues.isEmpty())
		{
			mValues.put(Settings.kPreferenceVersion, Integer.valueOf(Preferences.kCurrentVersion));
			mValues.put("use_new_image_browser", Integer.valueOf(1));
			mValues.put(Settings.kNewDeviceSignature, Integer.valueOf(1));
		}
	}

	private static void writeBytes(DataOutputStream out, byte[] data) throws IOException
	{
		out.writeInt(data.length);
		out.write(data);
	}

	private static byte[] readBytes(DataInputStream in) throws IOException
	{
		int length = in.readInt();
		if (length < 0)
			throw new IOException("negative length");
		byte[] data = new byte[length];
		in.readFully(data);
		return data;
	}
}
