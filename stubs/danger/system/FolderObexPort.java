// Stand-in for the device's infrared (OBEX) port: an inbox folder for received objects and an outbox folder for sent ones.
package danger.system;

import danger.util.DEBUG;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;

/**
 * Folders named by system properties: danger.obex.inbox (default obex/inbox in danger.data.dir, ./data) and
 * danger.obex.outbox (default obex/outbox there). A file dropped into the inbox is received once
 * its size has stayed the same for one poll (half a second): getNextObject returns it (name = file
 * name, type = the host's guess of its content type, or null) and deletes it. sendObject writes
 * the object's data into the outbox; an object whose name has no '.' (ObexService sends the bare
 * extension) gets the file name "obex-&lt;n&gt;.&lt;name&gt;".
 */
public class FolderObexPort extends ObexPortImpl
{
	private static final int kPollMillis = 500;

	private final Path mInbox;
	private final Path mOutbox;
	private final HashMap mSeenSizes = new HashMap();
	private int mSent;

	/**
	 * The folders that danger.obex.inbox and danger.obex.outbox name.
	 */
	public FolderObexPort()
	{
		this(Paths.get(System.getProperty("danger.obex.inbox", System.getProperty("danger.data.dir", "data") + "/obex/inbox")),
			Paths.get(System.getProperty("danger.obex.outbox", System.getProperty("danger.data.dir", "data") + "/obex/outbox")));
	}

	public FolderObexPort(Path inbox, Path outbox)
	{
		mInbox = inbox;
		mOutbox = outbox;
	}

	/**
	 * Supported when the inbox folder exists or can be made.
	 */
	public boolean isObexSupported()
	{
		try
		{
			Files.createDirectories(mInbox);
			return true;
		}
		catch (IOException e)
		{
			DEBUG.p("FolderObexPort: no inbox " + mInbox + ": " + e);
			return false;
		}
	}

	/**
	 * Blocks until a file in the inbox is complete, then returns it and deletes it. Files are
	 * taken oldest first.
	 */
	public ObexObject getNextObject()
	{
		for (;;)
		{
			File ready = findReadyFile();
			if (ready != null)
			{
				try
				{
					ObexObject object = new ObexObject();
					object.name = ready.getName();
					object.type = Files.probeContentType(ready.toPath());
					object.path = null;
					object.data = Files.readAllBytes(ready.toPath());
					Files.delete(ready.toPath());
					return object;
				}
				catch (IOException e)
				{
					DEBUG.p("FolderObexPort: cannot take " + ready + ": " + e);
				}
			}
			try
			{
				Thread.sleep(kPollMillis);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				return null;
			}
		}
	}

	/**
	 * The oldest inbox file whose size has not changed since the last poll, or null.
	 */
	private synchronized File findReadyFile()
	{
		File[] files = mInbox.toFile().listFiles(File::isFile);
		if (files == null)
			return null;
		File ready = null;
		HashMap sizes = new HashMap();
		for (int i = 0; i < files.length; i++)
		{
			Long size = Long.valueOf(files[i].length());
			sizes.put(files[i], size);
			if (size.equals(mSeenSizes.get(files[i]))
					&& (ready == null || files[i].lastModified() < ready.lastModified()))
				ready = files[i];
		}
		mSeenSizes.clear();
		mSeenSizes.putAll(sizes);
		if (ready != null)
			mSeenSizes.remove(ready);
		return ready;
	}

	/**
	 * Writes the object's data into the outbox; false when it cannot be written.
	 */
	public boolean sendObject(ObexObject obj)
	{
		String name = obj.name == null || obj.name.length() == 0 ? "object" : new File(obj.name).getName();
		try
		{
			Files.createDirectories(mOutbox);
			Path file;
			synchronized (this)
			{
				if (name.indexOf('.') < 0)
				{
					do
					{
						file = mOutbox.resolve("obex-" + (++mSent) + "." + name);
					}
					while (Files.exists(file));
				}
				else
					file = mOutbox.resolve(name);
				Files.write(file, obj.data == null ? new byte[0] : obj.data);
			}
			return true;
		}
		catch (IOException e)
		{
			DEBUG.p("FolderObexPort: cannot send " + name + ": " + e);
			return false;
		}
	}
}
