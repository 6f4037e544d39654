/*
 * Tests ObjectOutputStream and ObjectInputStream by writing into byte arrays and then either
 * comparing the exact bytes or reading them back. Record, a Storable with class ID 57 and version
 * 3, writes and reads its fields in one fixed order. The framed tests check the 11-byte header
 * that writeObject and writeSequencedObject put out. They also check that after a body shorter or
 * longer than its reader uses, input still resumes at the next frame.
 */
package danger.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

/**
 * The object stream layout: big-endian numbers, strings and binaries as int byte count + bytes
 * (UTF-8, null = -1), object frames (short class ID, short version, byte flags, short sequence,
 * int body length, body) and nested objects read back through NetworkObject.makeObject.
 */
public class ObjectStreamTest
{
	/** A Storable with one field of each kind the streams carry. */
	static class Record implements Storable
	{
		int mInt;
		short mShort;
		String mText;
		String mNullText;
		String mEmptyText;
		byte[] mBinary;
		byte[] mNullBinary;

		public int getClassID()
		{
			return 57;
		}

		public int getClassVersion()
		{
			return 3;
		}

		/**
		 * The field order here must match readFromStream exactly, since the stream carries no
		 * field names.
		 */
		public void writeToStream(ObjectOutputStream out) throws IOException
		{
			out.writeInt(mInt);
			out.writeShort(mShort);
			out.writeString(mText);
			out.writeString(mNullText);
			out.writeString(mEmptyText);
			out.writeBinary(mBinary);
			out.writeBinary(mNullBinary);
		}

		public void readFromStream(ObjectInputStream in, int version) throws IOException
		{
			mInt = in.readInt();
			mShort = in.readShort();
			mText = in.readString();
			mNullText = in.readString();
			mEmptyText = in.readString();
			mBinary = in.readBinary();
			mNullBinary = in.readBinary();
		}
	}

	/**
	 * Keeps only the low 8 bits of each int, so 0xff becomes byte -1 and 'a' becomes 97.
	 */
	private static byte[] bytes(int... values)
	{
		byte[] b = new byte[values.length];
		for (int i = 0; i < values.length; i++)
			b[i] = (byte) values[i];
		return b;
	}

	/**
	 * Returns the body alone, with no frame header, for comparing against framed output.
	 */
	private static byte[] body(Storable object) throws IOException
	{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		object.writeToStream(new ObjectOutputStream(buffer));
		return buffer.toByteArray();
	}

	private static ObjectInputStream input(byte[] data)
	{
		return new ObjectInputStream(new ByteArrayInputStream(data));
	}

	@Test
	public void primitivesAreBigEndianAndCounted() throws IOException
	{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(buffer);
		out.writeInt(0x01020304);
		out.writeShort((short) -2);
		out.writeString("\u00e9");
		out.writeString((String) null);
		out.writeBinary(bytes(9));
		out.writeBinary(null);
		// Writes the count, then only bytes 1..2 of the array ("bc"). writeBytes below adds raw
		// bytes with no count.
		out.writeString(bytes('a', 'b', 'c', 'd'), 1, 2);
		out.writeBytes(bytes(7, 8));

		assertArrayEquals(bytes(
				1, 2, 3, 4,
				0xff, 0xfe,
				0, 0, 0, 2, 0xc3, 0xa9,
				0xff, 0xff, 0xff, 0xff,
				0, 0, 0, 1, 9,
				0xff, 0xff, 0xff, 0xff,
				0, 0, 0, 2, 'b', 'c',
				7, 8), buffer.toByteArray());
	}

	@Test
	public void storableRoundTrip() throws IOException
	{
		Record r = new Record();
		r.mInt = -123456789;
		r.mShort = (short) 0x8001;
		// The text mixes characters of 2, 3 and 4 UTF-8 bytes; the last is a surrogate pair in
		// Java.
		r.mText = "h\u00e9llo \u20ac \ud83d\ude00";
		r.mNullText = null;
		r.mEmptyText = "";
		r.mBinary = bytes(0, 0xff, 0x80, 1);
		r.mNullBinary = null;

		Record back = new Record();
		// Preset to non-null, so the assertNull below proves that readBinary replaced it with null
		// for length -1.
		back.mNullBinary = bytes(1);
		back.readFromStream(input(body(r)), 3);

		assertEquals(-123456789, back.mInt);
		assertEquals((short) 0x8001, back.mShort);
		assertEquals("h\u00e9llo \u20ac \ud83d\ude00", back.mText);
		// a string written as null reads back as "", never as null
		assertEquals("", back.mNullText);
		assertEquals("", back.mEmptyText);
		assertArrayEquals(bytes(0, 0xff, 0x80, 1), back.mBinary);
		assertNull(back.mNullBinary);
	}

	@Test
	public void shortReadsAreCompleted() throws IOException
	{
		byte[] data = bytes(0, 0, 0, 3, 'a', 'b', 'c', 0x12, 0x34, 0x56, 0x78);
		InputStream trickle = new ByteArrayInputStream(data)
		{
			public synchronized int read(byte[] b, int off, int len)
			{
				// Returns at most one byte per read, so the test passes only if readString and
				// readInt keep reading until their counts are filled.
				return super.read(b, off, Math.min(len, 1));
			}
		};
		ObjectInputStream in = new ObjectInputStream(trickle);
		assertEquals("abc", in.readString());
		assertEquals(0x12345678, in.readInt());
	}

	@Test
	public void truncatedDataThrows() throws IOException
	{
		try
		{
			input(bytes(0, 0)).readInt();
			fail("readInt on 2 bytes");
		}
		catch (EOFException expected)
		{
		}
		try
		{
			input(bytes(0, 0, 0, 5, 'a')).readString();
			fail("readString with 1 of 5 bytes");
		}
		catch (EOFException expected)
		{
		}
		try
		{
			// Only -1 is a valid negative length, meaning null. -2 is a format error, not an end
			// of data.
			input(bytes(0xff, 0xff, 0xff, 0xfe)).readBinary();
			fail("length -2");
		}
		catch (ObjectFormatException expected)
		{
		}
	}

	@Test
	public void framesCarryHeaderAndBodyLength() throws IOException
	{
		Record r = new Record();
		r.mText = "x";
		// With mText "x" and every other field at its default, the body is 4 + 2 + 5 + 4 + 4 + 4 +
		// 4 = 27 bytes; each null string or binary takes only its 4-byte count.
		byte[] recordBody = body(r);

		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(buffer);
		out.writeObject(new GenericAppResponse());
		out.writeSequencedObject(r, (short) -2);
		byte[] all = buffer.toByteArray();

		// unsequenced: class 58, version 1, flags 0, sequence 0, empty body
		byte[] expectedFirst = bytes(0, 58, 0, 1, 0, 0, 0, 0, 0, 0, 0);
		// The sequenced frame has flags 1 and sequence -2 as ff fe. The body length fits in the
		// last header byte because it is 27.
		byte[] expectedSecondHeader = bytes(0, 57, 0, 3, 1, 0xff, 0xfe, 0, 0, 0, recordBody.length);
		// Each header is 2 + 2 + 1 + 2 + 4 = 11 bytes, so the second body starts at offset 22.
		assertEquals(11 + 11 + recordBody.length, all.length);
		for (int i = 0; i < 11; i++)
			assertEquals("first header byte " + i, expectedFirst[i], all[i]);
		for (int i = 0; i < 11; i++)
			assertEquals("second header byte " + i, expectedSecondHeader[i], all[11 + i]);
		for (int i = 0; i < recordBody.length; i++)
			assertEquals("body byte " + i, recordBody[i], all[22 + i]);
	}

	@Test
	public void responseRoundTripWithNestedObjects() throws IOException
	{
		BackingStoreTransaction request = new BackingStoreTransaction();
		request.setDBName("");
		request.setCommand((short) 3);

		BackingStoreTransaction notes = new BackingStoreTransaction();
		notes.setDBName("notes \u00fc");
		notes.setDBVersion(5);
		notes.setCommand((short) 3);
		notes.setUIDs(new int[] { 7, -1 });
		notes.setRecords(new byte[][] { bytes(1, 2, 3), bytes() });

		Response response = new Response();
		response.mRequest = request;
		// class 57 has no class on this side: read as null, its body skipped
		response.mResponses = new Storable[] { new Record(), notes, new GenericAppResponse() };

		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(buffer);
		out.writeObject(response);
		// A trailing int after the frame shows that the reader stops exactly at the end of the
		// response.
		out.writeInt(0x0badcafe);

		ObjectInputStream in = input(buffer.toByteArray());
		Response back = (Response) in.readObject();
		assertEquals(0x0badcafe, in.readInt());

		BackingStoreTransaction backRequest = (BackingStoreTransaction) back.mRequest;
		assertEquals(3, backRequest.getCommand());
		assertEquals("", backRequest.getDBName());
		assertEquals(3, back.mResponses.length);
		assertNull(back.mResponses[0]);
		BackingStoreTransaction backNotes = (BackingStoreTransaction) back.mResponses[1];
		assertEquals("notes \u00fc", backNotes.getDBName());
		assertEquals(5, backNotes.getDBVersion());
		assertArrayEquals(new int[] { 7, -1 }, backNotes.getUIDs());
		assertArrayEquals(bytes(1, 2, 3), backNotes.getRecords()[0]);
		// An empty record comes back as a zero-length array, not null.
		assertEquals(0, backNotes.getRecords()[1].length);
		assertTrue(back.mResponses[2] instanceof GenericAppResponse);
	}

	@Test
	public void bodyNotReadToItsEndThrowsAndKeepsFraming() throws IOException
	{
		// a GenericAppResponse reads no body, but this frame announces 3 bytes; an empty one follows
		byte[] data = bytes(
				0, 58, 0, 1, 0, 0, 0, 0, 0, 0, 3, 'a', 'b', 'c',
				0, 58, 0, 1, 0, 0, 0, 0, 0, 0, 0);
		ObjectInputStream in = input(data);
		try
		{
			// The reader uses none of the 3 announced body bytes, so readObject throws. The second
			// frame at offset 14 still reads, which shows the leftover bytes were skipped.
			in.readObject();
			fail("3 unread body bytes");
		}
		catch (SizeMismatchException expected)
		{
		}
		assertTrue(in.readObject() instanceof GenericAppResponse);
	}

	@Test
	public void readingPastTheBodyThrowsAndKeepsFraming() throws IOException
	{
		// a Response body of 4 bytes cannot hold its nested request; a frame follows
		byte[] data = bytes(
				0, 18, 0, 1, 0, 0, 0, 0, 0, 0, 4, 0, 0, 0, 0,
				0, 58, 0, 1, 0, 0, 0, 0, 0, 0, 0);
		ObjectInputStream in = input(data);
		try
		{
			// Reading the nested request needs more than the 4 body bytes. The frame at offset 15
			// still reads afterwards, so input is positioned past the whole body.
			in.readObject();
			fail("nested header longer than the body");
		}
		catch (SizeMismatchException expected)
		{
		}
		assertTrue(in.readObject() instanceof GenericAppResponse);
	}
}
