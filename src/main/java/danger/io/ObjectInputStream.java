package danger.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads what ObjectOutputStream writes; see there for the layout.
 * <p>
 * It reads exactly the bytes each call needs and never ahead, so that it can sit on a
 * ChunkInputStream that allows no reads past an object's body. Reads that return fewer bytes than
 * asked, as sockets do, are repeated until the data is complete; the end of the stream before that
 * throws an EOFException.
 */
public class ObjectInputStream
{
	private InputStream mIn;

	public ObjectInputStream(InputStream in)
	{
		mIn = in;
	}

	public int readInt() throws IOException
	{
		byte[] b = new byte[4];
		readBytes(b);
		return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
	}

	public short readShort() throws IOException
	{
		byte[] b = new byte[2];
		readBytes(b);
		return (short) (((b[0] & 0xff) << 8) | (b[1] & 0xff));
	}

	/**
	 * Reads a string; one written as null comes back as "", so the result is never null.
	 */
	public String readString() throws IOException
	{
		byte[] data = readBinary();
		if (data == null)
			return "";
		return new String(data, StandardCharsets.UTF_8);
	}

	/**
	 * Reads a binary; one written as null comes back as null.
	 */
	public byte[] readBinary() throws IOException
	{
		int length = readInt();
		if (length == -1)
			return null;
		if (length < 0)
			throw new ObjectFormatException("negative length " + length);
		byte[] data = new byte[length];
		readBytes(data);
		return data;
	}

	/**
	 * Fills the whole array from the stream.
	 */
	public void readBytes(byte[] buffer) throws IOException
	{
		int done = 0;
		while (done < buffer.length)
		{
			int count = mIn.read(buffer, done, buffer.length - done);
			if (count < 0)
				throw new EOFException("end of stream after " + done + " of " + buffer.length + " bytes");
			done += count;
		}
	}

	/**
	 * Reads an object frame written by ObjectOutputStream.writeObject and returns the object, made
	 * by NetworkObject.makeObject from the class ID. The body is read through a ChunkInputStream of
	 * the announced length, so that the object cannot read past it, and it must be read completely
	 * (SizeMismatchException otherwise). A class ID that no class is known for gives null, with its
	 * body skipped.
	 */
	Storable readObject() throws IOException
	{
		byte[] header = new byte[ObjectOutputStream.kHeaderLength];
		readBytes(header);
		int classID = (short) (((header[0] & 0xff) << 8) | (header[1] & 0xff));
		int version = (short) (((header[2] & 0xff) << 8) | (header[3] & 0xff));
		int length = ((header[7] & 0xff) << 24) | ((header[8] & 0xff) << 16)
				| ((header[9] & 0xff) << 8) | (header[10] & 0xff);
		if (length < 0)
			throw new ObjectFormatException("negative body length " + length);

		ChunkInputStream body = new ChunkInputStream(mIn, length, classID);
		Storable object = NetworkObject.makeObject(classID);
		if (object == null)
		{
			body.recover();
			return null;
		}
		try
		{
			object.readFromStream(new ObjectInputStream(body), version);
		}
		catch (IOException e)
		{
			body.recover();
			throw e;
		}
		// check() skips what the object left unread before it throws, so no recover() after it
		body.check();
		return object;
	}
}
