package danger.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes Storable objects and their fields to a stream.
 * <p>
 * All numbers are big-endian: an int takes 4 bytes, a short 2. Strings and binaries share one
 * layout, an int byte count followed by the bytes (strings in UTF-8); null is written as the count
 * -1 with no bytes.
 * <p>
 * An object is written as a frame: short class ID, short class version, byte flags, short sequence
 * number, int body length, then the body that the object's writeToStream writes. Flag bit 0 marks a
 * sequenced object, whose sequence number is valid; unsequenced objects carry flags 0 and sequence
 * 0. Objects nested inside a body use the same frame.
 */
public class ObjectOutputStream
{
	/** flag bit of a frame whose sequence number is valid */
	static final int kFlag_Sequenced = 1;

	/** bytes in a frame header before the body */
	static final int kHeaderLength = 11;

	private OutputStream mOut;

	public ObjectOutputStream(OutputStream out)
	{
		mOut = out;
	}

	public void writeInt(int value) throws IOException
	{
		byte[] b = new byte[4];
		putInt(b, 0, value);
		mOut.write(b, 0, 4);
	}

	public void writeShort(short value) throws IOException
	{
		byte[] b = new byte[2];
		putShort(b, 0, value);
		mOut.write(b, 0, 2);
	}

	/**
	 * Writes the string's UTF-8 bytes after their count; null is written as the count -1.
	 */
	public void writeString(String value) throws IOException
	{
		writeBinary(value == null ? null : value.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Writes length bytes of already encoded string data, starting at offset, after their count.
	 */
	public void writeString(byte[] data, int offset, int length) throws IOException
	{
		if (data == null)
		{
			writeInt(-1);
			return;
		}
		writeInt(length);
		mOut.write(data, offset, length);
	}

	/**
	 * Writes the bytes after their count; null is written as the count -1.
	 */
	public void writeBinary(byte[] data) throws IOException
	{
		if (data == null)
		{
			writeInt(-1);
			return;
		}
		writeString(data, 0, data.length);
	}

	/**
	 * Writes the bytes as they are, without a count.
	 */
	public void writeBytes(byte[] data) throws IOException
	{
		mOut.write(data, 0, data.length);
	}

	/**
	 * Writes the object as an unsequenced frame (flags 0, sequence 0).
	 */
	public void writeObject(Storable object) throws IOException
	{
		writeFrame(object, 0, (short) 0);
	}

	/**
	 * Writes the object as a sequenced frame carrying the given sequence number.
	 */
	public void writeSequencedObject(Storable object, short sequence) throws IOException
	{
		writeFrame(object, kFlag_Sequenced, sequence);
	}

	/**
	 * The body is written to a buffer first, so that its length can go into the header, and the
	 * whole frame then goes to the stream in one write.
	 */
	private void writeFrame(Storable object, int flags, short sequence) throws IOException
	{
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		object.writeToStream(new ObjectOutputStream(body));

		byte[] frame = new byte[kHeaderLength + body.size()];
		putShort(frame, 0, (short) object.getClassID());
		putShort(frame, 2, (short) object.getClassVersion());
		frame[4] = (byte) flags;
		putShort(frame, 5, sequence);
		putInt(frame, 7, body.size());
		System.arraycopy(body.toByteArray(), 0, frame, kHeaderLength, body.size());
		mOut.write(frame, 0, frame.length);
		mOut.flush();
	}

	private static void putInt(byte[] b, int offset, int value)
	{
		b[offset] = (byte) (value >> 24);
		b[offset + 1] = (byte) (value >> 16);
		b[offset + 2] = (byte) (value >> 8);
		b[offset + 3] = (byte) value;
	}

	private static void putShort(byte[] b, int offset, short value)
	{
		b[offset] = (byte) (value >> 8);
		b[offset + 1] = (byte) value;
	}
}
