// Stand-in for the device's file store: a folder on the host holds the device's files.
package danger.io;

import danger.util.DEBUG;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The device's files are the files under the folder that the system property danger.files.dir
 * names (default files in danger.data.dir, ./data). A file "name" in path "a/b" (or "/a/b") is the file a/b/name under
 * that folder; a null or empty path is the folder itself. Names that would lead out of the folder are
 * not found.
 */
public class FolderFileReader extends FileReaderImpl
{
	private final Path mRoot;

	/**
	 * The files under the folder that danger.files.dir names.
	 */
	public FolderFileReader()
	{
		this(Paths.get(System.getProperty("danger.files.dir", System.getProperty("danger.data.dir", "data") + "/files")));
	}

	/**
	 * The files under the given folder.
	 */
	public FolderFileReader(Path root)
	{
		mRoot = root.toAbsolutePath().normalize();
	}

	/**
	 * The host file for a device file name and path, or null when it would lie outside the folder.
	 */
	private Path locate(String filename, String path)
	{
		// the device's root is the folder, so a leading '/' starts at the folder
		while (path != null && path.startsWith("/"))
			path = path.substring(1);
		Path folder = (path == null || path.length() == 0) ? mRoot : mRoot.resolve(path);
		Path file = folder.resolve(filename).normalize();
		return file.startsWith(mRoot) && !file.equals(mRoot) ? file : null;
	}

	/**
	 * Opens the file, or returns null when it does not exist.
	 */
	InputStream read(String filename, String path)
	{
		Path file = locate(filename, path);
		if (file == null)
			return null;
		try
		{
			return Files.newInputStream(file);
		}
		catch (NoSuchFileException e)
		{
			return null;
		}
		catch (IOException e)
		{
			DEBUG.p("FolderFileReader: cannot read " + file + ": " + e);
			return null;
		}
	}

	/**
	 * Writes the file, making its folders; replaces an existing one.
	 */
	void write(byte[] data, String filename, String path)
	{
		Path file = locate(filename, path);
		if (file == null)
		{
			DEBUG.p("FolderFileReader: " + filename + " in " + path + " lies outside the device's files");
			return;
		}
		try
		{
			Files.createDirectories(file.getParent());
			Files.write(file, data);
		}
		catch (IOException e)
		{
			DEBUG.p("FolderFileReader: cannot write " + file + ": " + e);
		}
	}
}
