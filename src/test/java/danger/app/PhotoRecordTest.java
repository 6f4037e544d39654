/*
 * Checks that PhotoRecord's stored bytes rebuild an equal record, that the capture constructor
 * keeps its own copy of the buffer and gives each record a fresh UID and a numbered default name,
 * and that one PhotoRecordComparator reorders the same Vector by date or by name as its type and
 * order change. A ServiceTestDevice is installed in a new temporary folder once, before any test.
 * Besides that device, the only state the tests share is the static name counter
 * PhotoRecord.sNameID, which the second test moves back by one.
 */
package danger.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import danger.system.ServiceTestDevice;

import java.nio.file.Files;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * PhotoRecord's stored form (getByteArray and the bytes constructor are inverse), the capture
 * constructor's copy and default names, and PhotoRecordComparator's orders.
 */
public class PhotoRecordTest
{
	@BeforeClass
	public static void installDevice() throws Exception
	{
		ServiceTestDevice.install(Files.createTempDirectory("photo-test"), 1);
	}

	@Test
	public void storedBytesRebuildTheSameRecord()
	{
		byte[] buffer = { 9, 8, 7, 6, 5, 4 };
		// Only the first 4 of the 6 buffer bytes are kept, as the later check for {9, 8, 7, 6}
		// shows, and the 2 comes back as the raw bitmap data type.
		PhotoRecord original = new PhotoRecord(buffer, 4, 2, 96, 72);
		buffer[0] = 0;	// the capture buffer is reused: the record keeps its own copy
		original.setName("Beach \u00e9t\u00e9.jpg");
		original.mServiceLastMod = 1234;

		PhotoRecord copy = new PhotoRecord(original.getByteArray());
		assertEquals(original.getUid(), copy.getUid());
		assertEquals("Beach \u00e9t\u00e9.jpg", copy.getName());
		assertEquals("Beach \u00e9t\u00e9", copy.getNameNoExtension());
		assertEquals(original.mDateCreated, copy.mDateCreated);
		assertEquals(original.getDeviceLastMod(), copy.getDeviceLastMod());
		assertEquals(1234, copy.getServiceLastMod());
		assertEquals(2, copy.getRawBitmapDataType());
		assertArrayEquals(new byte[] { 9, 8, 7, 6 }, copy.getRawBitmapData());
		// Equal bytes from the rebuilt record show that encoding a decoded record loses nothing
		// and adds nothing.
		assertArrayEquals(original.getByteArray(), copy.getByteArray());
	}

	@Test
	public void newRecordsGetDistinctUidsAndNumberedNames()
	{
		PhotoRecord first = new PhotoRecord(new byte[1], 1, 3, 96, 72);
		// With the counter stepped back, the second record reuses the first one's name number but
		// still gets a different UID, so UIDs do not come from this counter.
		PhotoRecord.sNameID--;	// a retried shot gives its number back
		PhotoRecord second = new PhotoRecord(new byte[1], 1, 3, 96, 72);
		assertNotEquals(first.getUid(), second.getUid());
		assertEquals(first.getName(), second.getName());
		PhotoRecord third = new PhotoRecord(new byte[1], 1, 3, 96, 72);
		assertNotEquals(second.getName(), third.getName());
	}

	@Test
	public void comparatorOrdersByDateOrNameInEitherDirection()
	{
		PhotoRecord old = record("b.jpg", 100);
		// The capital C checks that case is ignored: by raw character codes "C.jpg" would sort
		// before both "a.jpg" and "b.jpg".
		PhotoRecord mid = record("C.jpg", 200);
		PhotoRecord recent = record("a.jpg", 300);
		Vector records = new Vector();
		records.addElement(mid);
		records.addElement(recent);
		records.addElement(old);

		// Creation dates 300, 200 and 100 sort to recent, mid, old.
		PhotoRecordComparator comparator = new PhotoRecordComparator(0, 0);	// date, descending
		java.util.Collections.sort(records, comparator);
		assertEquals(recent, records.elementAt(0));
		assertEquals(old, records.elementAt(2));

		comparator.setOrder(1);	// date, ascending
		java.util.Collections.sort(records, comparator);
		assertEquals(old, records.elementAt(0));
		assertEquals(recent, records.elementAt(2));

		comparator.setType(1);	// name, ascending, case ignored
		java.util.Collections.sort(records, comparator);
		assertEquals(recent, records.elementAt(0));
		assertEquals(old, records.elementAt(1));
		assertEquals(mid, records.elementAt(2));

		comparator.setOrder(0);	// name, descending
		java.util.Collections.sort(records, comparator);
		assertEquals(mid, records.elementAt(0));
	}

	/**
	 * Only the name and creation date are set, which is all the comparator reads.
	 */
	private static PhotoRecord record(String name, int created)
	{
		PhotoRecord record = new PhotoRecord();
		record.mName = name;
		record.mDateCreated = created;
		return record;
	}
}
