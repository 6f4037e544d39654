/*
 * Runs each library helper on inputs it builds itself and asserts exact outputs, counts and thrown
 * exceptions. The deflate and text helpers use java.util.zip to make zlib or raw deflate streams
 * from repetitive ASCII text, so inflated output can be compared byte for byte with the original.
 * The decompression tests depend on the factory installed once before all tests. Apart from that
 * factory, the tests share no state and may run in any order.
 */
package danger.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.NoSuchElementException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The library utilities as their callers use them: decompression (Decompressor over the inflater
 * the boot installs, LZSS), tokenising, the text gap buffer, packed line records,
 * sorting, the queue and 16.16 fixed point.
 */
public class LibraryUtilTest
{
	@BeforeClass
	public static void installFactory()
	{
		// Runs once, before any test in the class, so every test sees this same factory.
		UtilFactory.installFactory(new JdkUtilFactory());
	}

	private static byte[] deflate(byte[] data, boolean noHeader)
	{
		// The second argument is nowrap: true writes raw deflate with no zlib header or checksum,
		// the form that Decompressor(true) reads.
		Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, noHeader);
		deflater.setInput(data);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[256];
		// Each deflate call fills at most buffer.length bytes and returns how many, so the loop
		// repeats until the stream is finished; larger inputs just take more rounds.
		while (!deflater.finished())
			out.write(buffer, 0, deflater.deflate(buffer));
		// Releases the deflater's native state.
		deflater.end();
		return out.toByteArray();
	}

	private static byte[] text(int lines)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < lines; i++)
			sb.append("line ").append(i).append(" of the ring tone list\n");
		// US_ASCII maps each character to one byte, so the byte length equals the character count.
		return sb.toString().getBytes(StandardCharsets.US_ASCII);
	}

	// ---- decompression

	@Test
	public void decompressorInflatesInPiecesAsInputArrives() throws DataFormatException
	{
		byte[] original = text(400);
		byte[] packed = deflate(original, false);
		Decompressor d = new Decompressor();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The 100-byte window is much smaller than the inflated text, so inflate is called many
		// times and must keep its state between calls.
		byte[] window = new byte[100];
		int fed = 0;
		while (!d.finished())
		{
			// Input is fed only when asked for, 64 bytes at a time; min keeps the last slice
			// inside the packed array.
			if (d.needsInput())
			{
				int n = Math.min(64, packed.length - fed);
				d.setInput(packed, fed, n);
				fed += n;
			}
			// inflate may return 0 while it waits for input; writing zero bytes does nothing and
			// the loop goes back to feed more.
			out.write(window, 0, d.inflate(window, 0, window.length));
		}
		assertArrayEquals(original, out.toByteArray());
		// Every packed byte was consumed and none is left over, so the whole stream, trailer
		// included, was read.
		assertEquals(packed.length, d.getTotalIn());
		assertEquals(original.length, d.getTotalOut());
		assertEquals(0, d.getRemaining());
		d.end();
	}

	@Test
	public void rawDeflateNeedsNoHeaderAndResetStartsOver() throws DataFormatException
	{
		byte[] original = text(20);
		byte[] raw = deflate(original, true);
		// true selects raw deflate, matching the nowrap stream made above.
		Decompressor d = new Decompressor(true);
		// The output is sized exactly to the original, so one inflate call can hold all of it.
		byte[] out = new byte[original.length];
		d.setInput(raw);
		assertEquals(original.length, d.inflate(out));
		assertArrayEquals(original, out);

		// reset clears the counters and the stream state, so the same instance decodes the stream
		// again from its start; input must be set again afterwards.
		d.reset();
		assertEquals(0, d.getTotalOut());
		d.setInput(raw);
		assertEquals(original.length, d.inflate(out));
		assertTrue(d.finished());
	}

	@Test
	public void corruptDataThrowsDataFormatException()
	{
		Decompressor d = new Decompressor();
		d.setInput(new byte[] { 0x78, (byte) 0x9c, (byte) 0xff, (byte) 0xff, 0, 0 });
		try
		{
			// Reaching fail would mean this input inflated without error; only DataFormatException
			// is the expected outcome.
			d.inflate(new byte[64]);
			fail("corrupt data inflated");
		}
		catch (DataFormatException expected)
		{
		}
	}

	@Test
	public void lzssStopsAtTheOutputEndAndRefusesReferencesBeforeTheStart()
	{
		// "ab", then a reference 2 back, 5 long ("abababa" in full), into 4 bytes
		byte[] repeat = { 0x03, 'a', 'b', 0x00, 0x12 };
		// Only 4 bytes of room against 7 decoded ones, so decode must stop at the output end
		// rather than write past it.
		byte[] out = new byte[4];
		Lzss.decode(repeat, repeat.length, out);
		assertEquals("abab", new String(out, StandardCharsets.US_ASCII));

		try
		{
			Lzss.decode(new byte[] { 0x00, 0x00, 0x10 }, 3, new byte[8]);
			fail("a reference before the start decoded");
		}
		catch (IllegalArgumentException expected)
		{
		}
	}

	// ---- StringTokenizer

	@Test
	public void tokenizerSkipsRunsOfDelimiters()
	{
		// Comma and space together form one run of delimiters, so no empty tokens appear between
		// x, y and z.
		StringTokenizer st = new StringTokenizer("x, y, z", ", ");
		assertEquals(3, st.countTokens());
		assertEquals("x", st.nextToken());
		assertEquals("y", st.nextToken());
		assertEquals("z", st.nextToken());
		assertFalse(st.hasMoreTokens());

		// Leading, doubled and trailing semicolons yield no empty tokens, only a and b.
		st = new StringTokenizer(";;a;;b;", ";");
		assertEquals(2, st.countTokens());
		assertEquals("a", st.nextToken());
		assertEquals("b", st.nextToken());
		assertFalse(st.hasMoreElements());
	}

	@Test
	public void tokenizerLooksAheadWithoutConsumingAndEndsWithNoSuchElement()
	{
		StringTokenizer st = new StringTokenizer("310.260");
		assertTrue(st.hasMoreTokens());
		assertTrue(st.hasMoreTokens());
		// nextToken with an argument replaces the delimiter set for this and later calls, so the
		// rest of the string gives exactly one more token.
		assertEquals("310", st.nextToken("."));
		assertEquals(1, st.countTokens());
		assertEquals("260", st.nextElement());
		try
		{
			// Past the last token nextToken throws NoSuchElementException instead of returning
			// null.
			st.nextToken();
			fail("a token past the end");
		}
		catch (NoSuchElementException expected)
		{
		}
	}

	@Test
	public void tokenizerAskedTwiceStillGivesTheToken()
	{
		StringTokenizer st = new StringTokenizer("x y", " ");
		assertTrue(st.hasMoreTokens());
		assertTrue(st.hasMoreTokens());
		assertEquals("x", st.nextToken());
	}

	@Test
	public void tokenizerCanReturnTheDelimiters()
	{
		// With the third argument true, each delimiter comes back as its own one-character token,
		// in order.
		StringTokenizer st = new StringTokenizer("a=1;b", "=;", true);
		String[] expected = { "a", "=", "1", ";", "b" };
		for (int i = 0; i < expected.length; i++)
			assertEquals(expected[i], st.nextToken());
		assertFalse(st.hasMoreTokens());
	}

	// ---- TextBuffer

	@Test
	public void textBufferEditsAtThePointAndGrows()
	{
		TextBuffer tb = new TextBuffer();
		tb.insert("helo world");
		// Point 3 lies between "hel" and "o"; inserting a character leaves the point just after
		// it, at 4.
		tb.setPoint(3);
		tb.insert('l');
		assertEquals(4, tb.getPoint());
		tb.setPoint(tb.length());
		tb.insert('!');
		assertEquals("hello world!", tb.getString());

		// At point 5 forwardDeleteChar removes the blank after "hello"; ", " then moves the point
		// to 7, and deleteChar removes the blank before the point, leaving it at 6.
		tb.setPoint(5);
		tb.forwardDeleteChar();
		tb.insert(", ");
		tb.deleteChar();
		assertEquals("hello,world!", tb.getString());
		assertEquals(6, tb.getPoint());

		StringBuffer expected = new StringBuffer("hello,");
		// 400 inserted characters force the buffer to grow; charAt(406) is 6 + 400, the w of
		// "world" after the digits.
		for (int i = 0; i < 40; i++)
		{
			tb.insert("0123456789");
			expected.append("0123456789");
		}
		expected.append("world!");
		assertEquals(expected.toString(), tb.getString());
		assertEquals(expected.length(), tb.length());
		assertEquals('w', tb.charAt(406));
		assertEquals("world", tb.getString(406, 5));
	}

	@Test
	public void textBufferWordsAndFilter()
	{
		TextBuffer tb = new TextBuffer();
		tb.insert("send to bob@example");
		// Characters in the array count as part of the word: with '@' and '.' the word reaches
		// back to the blank, with none it stops at '@'.
		assertEquals("bob@example", tb.getLastWord(new char[] { '@', '.' }));
		assertEquals("example", tb.getLastWord(new char[0]));
		tb.deleteLastWord();
		assertEquals("send to bob@", tb.getString());
		// Asking to delete 20 characters from a 12-character buffer clears it without error.
		tb.delete(20);
		assertEquals("", tb.getString());

		// The filter applies to string and character inserts alike: letters are dropped, digits
		// kept.
		tb.setInputFilter(TextInputFilter.newNumericFilter());
		tb.insert("a1b2");
		tb.insert('x');
		tb.insert('3');
		assertEquals("123", tb.getString());
	}

	// ---- PackedIntVector (line records: first char, char count, width)

	@Test
	public void packedRowsInsertRemoveAndShiftAColumn()
	{
		PackedIntVector lines = new PackedIntVector(3);
		for (int i = 0; i < 10; i++)
			assertEquals(i, lines.newRow(new int[] { i * 10, 10, 60 }));
		assertEquals(10, lines.numRows());

		lines.newRowAt(2, new int[] { 20, 4, 24 });
		assertArrayEquals(new int[] { 20, 4, 24 }, lines.valueAt(2));
		assertArrayEquals(new int[] { 20, 10, 60 }, lines.valueAt(3));
		assertEquals(11, lines.numRows());

		// four characters typed into line 2: the lines after it start 4 later
		lines.setValue(2, 1, 8);
		// Adds 4 to column 0 of row 3 and every later row: the last row, 90 before, becomes 94,
		// while rows 0 to 2 keep their values.
		lines.applyColumnDelta(0, 3, 4);
		assertEquals(20, lines.valueAt(2, 0));
		assertEquals(24, lines.valueAt(3, 0));
		assertEquals(94, lines.valueAt(10, 0));
		assertEquals(10, lines.valueAt(1, 0));

		// Later rows shift up on removal, so the row that was 3 (start 24) is now row 2.
		lines.removeRowAt(2);
		lines.removeRowAt(9);
		assertEquals(9, lines.numRows());
		assertEquals(24, lines.valueAt(2, 0));
		// the freed row comes back zeroed
		assertArrayEquals(new int[3], lines.valueAt(lines.newRow()));

		try
		{
			// Nine rows remain plus the one just added, indices 0 to 9, so index 10 lies past the
			// end.
			lines.valueAt(10, 0);
			fail("read past the last row");
		}
		catch (ArrayIndexOutOfBoundsException expected)
		{
		}
	}

	// ---- InsertionSort

	@Test
	public void insertionSortBothWays()
	{
		int[] nums = { 5, -2, 9, 5, 0, -7, 3 };
		// true sorts ascending and false descending; the duplicate 5 is kept both times.
		InsertionSort.sort(nums, true);
		assertArrayEquals(new int[] { -7, -2, 0, 3, 5, 5, 9 }, nums);
		InsertionSort.sort(nums, false);
		assertArrayEquals(new int[] { 9, 5, 5, 3, 0, -2, -7 }, nums);

		int[] one = { 4 };
		InsertionSort.sort(one, true);
		assertArrayEquals(new int[] { 4 }, one);
		// An empty array must not throw.
		InsertionSort.sort(new int[0], false);
	}

	// ---- Queue

	@Test
	public void queueTakesFromTheHeadAndFindsByIdentity()
	{
		Queue q = new Queue();
		// An empty queue answers null to pop and peek rather than throwing.
		assertNull(q.pop());
		assertNull(q.peek());
		// new String makes two distinct objects with equal text, so find must match by identity:
		// the literal "tone" finds neither.
		String first = new String("tone");
		String second = new String("tone");
		q.append(first);
		q.append(second);
		// push adds at the head and append at the tail, so urgent sits at index 0 and first at
		// index 1.
		q.push("urgent");
		assertEquals(3, q.size());
		assertEquals("urgent", q.peek());
		assertEquals(1, q.find(first));
		assertEquals(2, q.find(second));
		assertEquals(-1, q.find("tone"));
		// An index outside 0 to 2 gives null rather than an exception.
		assertNull(q.get(3));
		assertNull(q.get(-1));

		assertEquals("urgent", q.pop());
		assertSame(first, q.pop());
		assertSame(second, q.getFirst());
		q.clear();
		assertTrue(q.isEmpty());
	}

	// ---- Fixed

	@Test
	public void fixedPointsOnACircleAsTheScreenSaverPlacesThem()
	{
		int r = 50;
		for (int degrees = 0; degrees < 360; degrees += 6)
		{
			// cos in 16.16 times the radius, then toInt, gives a pixel offset; at 60 degrees, 0.5
			// times 50 gives 25, and the tolerance of 1 absorbs truncation.
			int x = Fixed.toInt(Fixed.multiply(Fixed.cos(degrees), Fixed.fromInt(r)));
			int y = Fixed.toInt(Fixed.multiply(Fixed.sin(degrees), Fixed.fromInt(r)));
			double angle = Math.toRadians(degrees);
			assertEquals("x at " + degrees, r * Math.cos(angle), x, 1.0);
			assertEquals("y at " + degrees, r * Math.sin(angle), y, 1.0);
		}
		assertEquals(-r, Fixed.toInt(Fixed.multiply(Fixed.cos(180), Fixed.fromInt(r))));
		assertEquals(r, Fixed.toInt(Fixed.multiply(Fixed.sin(90), Fixed.fromInt(r))));
	}

	@Test
	public void fixedArithmetic()
	{
		// 0.5 times 2 is exactly one; the sign of either operand carries into the product.
		assertEquals(Fixed.FIXED_ONE, Fixed.multiply(Fixed.FIXED_ONE_HALF, Fixed.FIXED_TWO));
		assertEquals(-Fixed.FIXED_ONE, Fixed.multiply(-Fixed.FIXED_ONE_HALF, Fixed.FIXED_TWO));
		// divide takes two plain ints and returns their quotient in 16.16, so 1 and 2 give one
		// half.
		assertEquals(Fixed.FIXED_ONE_HALF, Fixed.divide(1, 2));
		assertEquals(-Fixed.FIXED_ONE_HALF, Fixed.divide(-3, 6));
		// fromReal(3, 1, 4) is 3 plus one quarter, and a quarter is half of FIXED_ONE_HALF.
		assertEquals(Fixed.fromInt(3) + Fixed.FIXED_ONE_HALF / 2, Fixed.fromReal(3, 1, 4));
		assertEquals(Fixed.fromInt(2), Fixed.sqrt(Fixed.fromInt(4)));
		// toInt of minus one half gives -1, so conversion rounds toward negative infinity, not
		// toward zero.
		assertEquals(-1, Fixed.toInt(-Fixed.FIXED_ONE_HALF));
	}

	@Test
	public void fixedDivideGivesThirds()
	{
		// FIXED_ONE / 3 truncates under integer division; divide must give that same truncated
		// value.
		assertEquals(Fixed.FIXED_ONE / 3, Fixed.divide(1, 3));
		assertEquals(2 * Fixed.FIXED_ONE / 3, Fixed.divide(2, 3));
	}

	@Test
	public void fixedSinfCosfInterpolateBetweenWholeDegrees()
	{
		// At whole degrees sinf and cosf match the integer-degree table exactly.
		assertEquals(Fixed.sin(30), Fixed.sinf(Fixed.fromInt(30)));
		assertEquals(Fixed.cos(60), Fixed.cosf(Fixed.fromInt(60)));
		int half = Fixed.FIXED_ONE_HALF;
		// Halfway between whole degrees the result is the mean of the two neighbouring table
		// values, which is linear interpolation.
		assertEquals((Fixed.sin(30) + Fixed.sin(31)) / 2, Fixed.sinf(Fixed.fromInt(30) + half));
		assertEquals((Fixed.cos(60) + Fixed.cos(61)) / 2, Fixed.cosf(Fixed.fromInt(60) + half));
		assertEquals((Fixed.sin(89) + Fixed.sin(90)) / 2, Fixed.sinf(Fixed.fromInt(89) + half));
	}
}
