package danger.app;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * A resource database over the bytes of a compiled resource file (the format of
 * {@link ResourceDatabase}: a five-int header, the table of contents, then the data; big-endian).
 * The whole file is held in memory; offsets in the table of contents count from its first byte.
 * <p>
 * It serves the system database, read from the class path (or from a file that the system
 * property <code>danger.system.resources</code> names), and each bundle's database.
 */
public class FileResourceDatabase extends ResourceDatabase
{
	/**
	 * Class-path name of the compiled system resource file.
	 */
	public static final String SYSTEM_RESOURCE = "danger/system.rsrc";

	private final byte[] mData;

	/**
	 * Reads the header and the table of contents of a resource file's bytes.
	 *
	 * @param	data the whole file; kept, not copied
	 */
	public FileResourceDatabase(byte[] data)
	{
		mData = data;
		init();
	}

	/**
	 * Opens a compiled resource file.
	 *
	 * @param	file the file
	 * @throws	IOException when it can't be read
	 */
	public static FileResourceDatabase open(File file) throws IOException
	{
		InputStream in = new FileInputStream(file);
		try
		{
			return new FileResourceDatabase(readAll(in));
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * Opens a compiled resource file from the class path.
	 *
	 * @param	name the class-path name, e.g. {@link #SYSTEM_RESOURCE}
	 * @throws	IOException when there is no such resource or it can't be read
	 */
	public static FileResourceDatabase openResource(String name) throws IOException
	{
		InputStream in = FileResourceDatabase.class.getClassLoader().getResourceAsStream(name);
		if (in == null)
		{
			throw new IOException("no resource file " + name + " on the class path");
		}
		try
		{
			return new FileResourceDatabase(readAll(in));
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * Loads the system resource file and makes it the system database: the file the system
	 * property <code>danger.system.resources</code> names, else {@link #SYSTEM_RESOURCE} from the
	 * class path. Settings must be installed first.
	 *
	 * @throws	IllegalStateException when the file can't be read
	 */
	public static void installSystemDatabase()
	{
		String path = System.getProperty("danger.system.resources");
		try
		{
			installSystemDatabase((path != null) ? open(new File(path)) : openResource(SYSTEM_RESOURCE));
		}
		catch (IOException e)
		{
			throw new IllegalStateException("system resources: " + e.getMessage());
		}
	}

	/**
	 * Makes a database the system database. It is sorted while no system database is set (so
	 * that it does not chain to itself), then installed as the last fallback of every chain.
	 *
	 * @param	db the system database, holding string -1007 (its locale)
	 */
	public static synchronized void installSystemDatabase(ResourceDatabase db)
	{
		sSystemDB = null;
		sSystemDB = db.sort();
	}

	String mkstring(int offset, int length)
	{
		return new String(mData, offset, length, StandardCharsets.UTF_8);
	}

	void getInts(int[] buffer, int offset, int size)
	{
		int count = size / 4;
		for (int n = 0; n < count; n++)
		{
			int p = offset + n * 4;
			buffer[n] = ((mData[p] & 0xff) << 24) | ((mData[p + 1] & 0xff) << 16)
				| ((mData[p + 2] & 0xff) << 8) | (mData[p + 3] & 0xff);
		}
	}

	void getBytes(byte[] buffer, int offset, int size)
	{
		System.arraycopy(mData, offset, buffer, 0, size);
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0)
		{
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
