/*
 * Pins the exact results of static helpers in danger.util and of danger.internal.Math.clamp, using
 * literal inputs and expected outputs. Helpers that measure text, StringUtils.truncate and
 * LineBreaker, are given FixedWidthTestFont, where every character is the same width, so each
 * expected cut point follows from dividing the pixel width by that width. Every test builds its
 * own objects, so none depends on another having run.
 */
package danger.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import danger.ui.FixedWidthTestFont;
import danger.ui.Font;

import java.util.Comparator;
import java.util.Vector;

import org.junit.Test;

/**
 * Rules of the danger.util helpers that callers depend on: number parsing, hex round trip, byte
 * order, line breaking and line records, clamping, input filters, locale strings, collections.
 */
public class UtilRulesTest
{
	// ---- number parsing

	@Test
	public void toIntReadsLeadingSignedNumber()
	{
		// Leading blanks are skipped, an optional minus and the digits are read up to the first
		// non-digit; with no digits at all ("Bell", "", "-") the result is 0.
		assertEquals(12, StringUtils.toInt("12 Old Bell"));
		assertEquals(-2001, StringUtils.toInt("-2001"));
		assertEquals(30, StringUtils.toInt(" 30s"));
		assertEquals(0, StringUtils.toInt("Bell"));
		assertEquals(0, StringUtils.toInt(""));
		assertEquals(0, StringUtils.toInt("-"));
	}

	// ---- hex

	@Test
	public void hexRoundTripsEveryByte()
	{
		byte[] all = new byte[256];
		for (int i = 0; i < 256; i++)
			all[i] = (byte) i;
		// Two hex digits per byte, so 256 bytes make 512 characters.
		String hex = StringUtils.bytesToHexString(all);
		assertEquals(512, hex.length());
		assertArrayEquals(all, StringUtils.hexStringToBytes(hex));
		// Parsing accepts upper and lower case digits alike.
		assertArrayEquals(new byte[] { (byte) 0xAB, 0x0F }, StringUtils.hexStringToBytes("Ab0f"));
	}

	// ---- other string rules

	@Test
	public void stringHelpers()
	{
		assertTrue(StringUtils.isEmpty(null));
		assertTrue(StringUtils.isEmpty(""));
		assertFalse(StringUtils.isEmpty(" "));
		assertTrue(StringUtils.equalsHandleNulls(null, null));
		assertFalse(StringUtils.equalsHandleNulls(null, "a"));
		assertFalse(StringUtils.equalsHandleNulls("a", null));
		assertTrue(StringUtils.equalsHandleNulls("a", "a"));
		// Only \n is removed; each \r stays.
		assertEquals("a\rb\r", StringUtils.stripLF("a\r\nb\r\n"));
		assertEquals("Be right back", StringUtils.toSentenceCase("be right back"));
		// '+' becomes a blank, %xx sequences decode as UTF-8 (C3 A9 to é), and the malformed "%zz"
		// is kept as it stands.
		assertEquals("a b c\u00e9%zz", StringUtils.urlDecode("a+b%20c%C3%A9%zz"));
		assertTrue(StringUtils.isActivateChar('\r'));
		assertFalse(StringUtils.isActivateChar(' '));
	}

	@Test
	public void compareToIgnoreCaseOnByteRanges()
	{
		// Byte 1 of each array holds the length and the text starts at offset 2, which is how the
		// calls below pass offset and length.
		byte[] a = { 0, 5, 'H', 'e', 'l', 'l', 'o' };
		byte[] b = { 0, 5, 'h', 'E', 'L', 'L', 'O' };
		byte[] c = { 0, 4, 'h', 'e', 'l', 'l' };
		assertEquals(0, StringUtils.compareToIgnoreCase(a, 2, a[1], b, 2, b[1]));
		// c is a prefix of a ignoring case, so the shorter range compares lower.
		assertTrue(StringUtils.compareToIgnoreCase(c, 2, c[1], a, 2, a[1]) < 0);
		assertTrue(StringUtils.compareToIgnoreCase(a, 2, a[1], c, 2, c[1]) > 0);
	}

	@Test
	public void truncateFitsWidth()
	{
		Font f = new FixedWidthTestFont(6);
		// Text that already fits comes back unchanged.
		assertEquals("short", StringUtils.truncate("short", 30, f, 2));
		// 60 px: "..." takes 18, leaving 7 characters; the blank before the ellipsis is dropped
		String cut = StringUtils.truncate("abcdef ghijkl", 60, f, 2);
		assertEquals("abcdef...", cut);
		assertTrue(f.getWidth(cut) <= 60);
		// With 10 as the last argument the result is the first 10 characters, exactly 60 px, with
		// no ellipsis.
		assertEquals("abcdefghij", StringUtils.truncate("abcdefghijkl", 60, f, 10));
		// 7 characters (42 px) plus "..." (18 px) fill the 60 px exactly.
		assertEquals("abcdefg...", StringUtils.makeDisplayString("abcdefghijkl", 60, f));
	}

	// ---- byte order

	@Test
	public void bigEndianIntsAndShorts()
	{
		byte[] buf = new byte[6];
		// Big-endian: the most significant byte is written first, at offset 1, and the bytes on
		// either side stay 0.
		ByteArray.writeInt(buf, 1, 0x12345678);
		assertArrayEquals(new byte[] { 0, 0x12, 0x34, 0x56, 0x78, 0 }, buf);
		assertEquals(0x12345678, ByteArray.readInt(buf, 1));
		ByteArray.writeInt(buf, 2, -2);
		assertEquals(-2, ByteArray.readInt(buf, 2));
		assertEquals(0x1234, ByteArray.readShort(new byte[] { 0x12, 0x34 }, 0));
		// readShort sign-extends, so FF FE reads back as -2.
		assertEquals(-2, ByteArray.readShort(new byte[] { (byte) 0xFF, (byte) 0xFE }, 0));
	}

	@Test
	public void byteRangesCompareUnsigned()
	{
		byte[] low = { 0, 2, 0x7F, 1 };
		// Bytes compare unsigned: 0x80 ranks above 0x7F even though as a signed byte it is -128.
		byte[] high = { 0, 2, (byte) 0x80, 0 };
		byte[] prefix = { 0, 1, 0x7F };
		assertTrue(ByteArray.compareTo(low, 2, low[1], high, 2, high[1]) < 0);
		assertTrue(ByteArray.compareTo(high, 2, high[1], low, 2, low[1]) > 0);
		// A range that is a prefix of another sorts first.
		assertTrue(ByteArray.compareTo(prefix, 2, prefix[1], low, 2, low[1]) < 0);
		// The clone is a different array with equal content, so the comparison is 0.
		assertEquals(0, ByteArray.compareTo(low, 2, low[1], low.clone(), 2, low[1]));
	}

	@Test
	public void byteArrayEqualsIsNullSafe()
	{
		assertTrue(ByteArray.equals(null, null));
		assertFalse(ByteArray.equals(null, new byte[0]));
		assertFalse(ByteArray.equals(new byte[] { 1 }, null));
		assertTrue(ByteArray.equals(new byte[] { 1, 2 }, new byte[] { 1, 2 }));
		assertFalse(ByteArray.equals(new byte[] { 1, 2 }, new byte[] { 1, 3 }));
		// Arrays of different length are unequal even when the extra byte is 0.
		assertFalse(ByteArray.equals(new byte[] { 1 }, new byte[] { 1, 0 }));
	}

	@Test
	public void idealLengthsAreAtLeastTheRequest()
	{
		for (int n = 0; n < 100; n++)
		{
			// The suggested length may round up but is never below the request, n = 0 included.
			assertTrue(ArrayUtils.idealByteArrayLength(n) >= n);
			assertTrue(ArrayUtils.idealCharArrayLength(n) >= n);
			assertTrue(ArrayUtils.idealIntArrayLength(n) >= n);
		}
	}

	// ---- line breaking

	@Test
	public void breaksAfterBlanksAndKeepsThem()
	{
		// 6 px per character, 60 px = 10 characters
		LineBreaker lb = new LineBreaker("hello world foo", new FixedWidthTestFont(6), 60, 0);
		// "hello " is 6 characters: the break falls after the blank, and the blank counts in the
		// 36 px width.
		assertEquals(6, lb.nextLineBreakString(0, 0));
		assertEquals(36, lb.lineWidth());
		// "world foo" fits in 9 characters, so the break is the text end, 15, at 54 px.
		assertEquals(15, lb.nextLineBreakString(6, 0));
		assertEquals(54, lb.lineWidth());
	}

	@Test
	public void lineEndsAfterReturnAndIndentNarrowsTheLine()
	{
		LineBreaker lb = new LineBreaker("ab\rcd", new FixedWidthTestFont(6), 60, 0);
		// The return ends the line and is counted in it (offset 3), yet the width covers only
		// "ab", 12 px.
		assertEquals(3, lb.nextLineBreakString(0, 0));
		assertEquals(12, lb.lineWidth());

		lb = new LineBreaker("hello world", new FixedWidthTestFont(6), 60, 0);
		// A 30 px indent leaves 30 px, room for 5 characters, so the line ends after "hello".
		assertEquals(5, lb.nextLineBreakString(0, 30));
	}

	@Test
	public void longWordIsCutAndHyphenCharBreaks()
	{
		Font f = new FixedWidthTestFont(6);
		// With no break point inside 10 characters, the word is cut at the width, offset 10.
		assertEquals(10, new LineBreaker("abcdefghijklmnop", f, 60, 0).nextLineBreakString(0, 0));
		// By default '-' allows a break just after it, at offset 4.
		assertEquals(4, new LineBreaker("abc-defghijk", f, 60, 0).nextLineBreakString(0, 0));
		LineBreaker slash = new LineBreaker("abc-defghijk", f, 60, 0);
		// Once '/' is the hyphen character, '-' no longer breaks and the long word is cut at 10;
		// text with '/' breaks after it at 4.
		slash.setHyphenChar('/');
		assertEquals(10, slash.nextLineBreakString(0, 0));
		slash.setText("abc/defghijk");
		assertEquals(4, slash.nextLineBreak(0));
	}

	@Test
	public void breakerOverTextBufferAndAlwaysAdvances()
	{
		TextBuffer tb = new TextBuffer();
		tb.insert("one two three four five six seven");
		// 3 px is narrower than one 6 px character, so each line must still take at least one
		// character; the loop checks that every break moves forward, or it would never end.
		LineBreaker lb = new LineBreaker(tb, new FixedWidthTestFont(6), 3, 0);
		int offset = 0;
		int lines = 0;
		while (offset < tb.length())
		{
			int next = lb.nextLineBreak(offset, 0);
			assertTrue(next > offset);
			offset = next;
			lines++;
		}
		assertEquals(tb.length(), offset);
		assertTrue(lines > 1);
	}

	// ---- clamp

	@Test
	public void clampLimitsAndToleratesEmptyRange()
	{
		// A value inside the range is returned as is; values outside are pulled to the nearer
		// bound.
		assertEquals(5, danger.internal.Math.clamp(5, 1, 10));
		assertEquals(1, danger.internal.Math.clamp(-3, 1, 10));
		assertEquals(10, danger.internal.Math.clamp(42, 1, 10));
		assertEquals(300, danger.internal.Math.clamp(600, 15, 300));
		// an empty menu: max = -1 below min = 0
		assertEquals(0, danger.internal.Math.clamp(1, 0, -1));
		assertEquals(0, danger.internal.Math.clamp(-1, 0, -1));
	}

	// ---- filters

	@Test
	public void filtersAcceptRejectAndConvert()
	{
		TextInputFilter numeric = TextInputFilter.newNumericFilter();
		assertEquals('7', numeric.processChar('7'));
		// A rejected character comes back as 0, and '-' is rejected along with letters.
		assertEquals(0, numeric.processChar('a'));
		assertEquals(0, numeric.processChar('-'));

		TextInputFilter alpha = TextInputFilter.newAlphaFilter();
		assertEquals('q', alpha.processChar('q'));
		assertEquals(0, alpha.processChar('1'));

		TextInputFilter newline = TextInputFilter.newNewlineFilter();
		// The newline filter drops \r and \n and passes every other character shown.
		assertEquals(0, newline.processChar('\r'));
		assertEquals(0, newline.processChar('\n'));
		assertEquals(' ', newline.processChar(' '));

		TextInputFilter email = TextInputFilter.newEmailAddressFilter();
		assertEquals('@', email.processChar('@'));
		assertEquals('.', email.processChar('.'));
		assertEquals('x', email.processChar('x'));
		assertEquals(0, email.processChar(' '));
		assertEquals(0, email.processChar(','));

		TextInputFilter caps = TextInputFilter.newAllCapsFilter();
		// Letters are converted to upper case; digits pass unchanged.
		assertEquals('A', caps.processChar('a'));
		assertEquals('5', caps.processChar('5'));
	}

	@Test
	public void filtersChainThroughNext()
	{
		TextInputFilter caps = TextInputFilter.newAllCapsFilter();
		// attach chains a second filter: caps turns 'b' into 'B' and alpha accepts it, while '3'
		// passes caps but alpha rejects it.
		caps.attach(TextInputFilter.newAlphaFilter());
		assertEquals('B', caps.processChar('b'));
		assertEquals(0, caps.processChar('3'));

		TextInputFilter alpha = TextInputFilter.newAlphaFilter();
		// In the reverse order the result is the same: alpha accepts 'z', then caps converts it.
		alpha.attach(TextInputFilter.newAllCapsFilter());
		assertEquals('Z', alpha.processChar('z'));
	}

	// ---- locale strings

	@Test
	public void localeStringParts()
	{
		assertEquals("en", LocaleUtils.getLanguageFromString("en_US"));
		assertEquals("US", LocaleUtils.getRegionFromString("en_US"));
		// A string with no variant part gives an empty variant.
		assertEquals("", LocaleUtils.getVariantFromString("en_US"));
		assertEquals("EURO", LocaleUtils.getVariantFromString("de_DE_EURO"));
		assertEquals("fr", LocaleUtils.getLanguageFromString("fr"));
		// ResourceDatabase.getAvailableLocales tests the region with == ""
		assertSame("", LocaleUtils.getRegionFromString("fr"));
	}

	// ---- collections

	@Test
	public void sortIsStableAndNullComparatorIsNatural()
	{
		Vector v = new Vector();
		v.addElement("b2");
		v.addElement("a1");
		v.addElement("b1");
		v.addElement("a2");
		Comparator firstChar = new Comparator()
		{
			public int compare(Object x, Object y)
			{
				// Only the first character is compared, so b2 and b1 tie and the stable sort keeps
				// their order.
				return ((String) x).charAt(0) - ((String) y).charAt(0);
			}
		};
		Collections.sort(v, firstChar);
		assertEquals("[a1, a2, b2, b1]", v.toString());
		// A null comparator falls back to natural String order.
		Collections.sort(v, null);
		assertEquals("[a1, a2, b1, b2]", v.toString());
	}

	@Test
	public void binarySearchMissGivesInsertionPoint()
	{
		Vector v = new Vector();
		v.addElement(Integer.valueOf(10));
		v.addElement(Integer.valueOf(20));
		v.addElement(Integer.valueOf(30));
		assertEquals(1, Collections.binarySearch(v, Integer.valueOf(20)));
		// A miss returns minus the insertion point minus one: 25 belongs at 2, giving -3, and ~
		// turns it back into 2.
		assertEquals(-3, Collections.binarySearch(v, Integer.valueOf(25)));
		assertEquals(2, ~Collections.binarySearch(v, Integer.valueOf(25), null));
		// A value below every element has insertion point 0.
		assertEquals(0, ~Collections.binarySearch(v, Integer.valueOf(5)));
	}

	@Test
	public void linkedListIsFifoAndRemoveReturnsTheElement()
	{
		LinkedList l = new LinkedList();
		l.add("a");
		l.add("b");
		// addFirst puts z ahead of a and b.
		l.addFirst("z");
		assertEquals(3, l.size());
		assertEquals("z", l.getFirst());
		assertEquals("b", l.get(2));
		// remove returns the element it removed, and null when nothing matches.
		assertEquals("a", l.remove("a"));
		assertNull(l.remove("q"));
		assertEquals("z", l.removeFirst());
		assertEquals("b", l.removeFirst());
		assertEquals(0, l.size());
		l.add("c");
		l.clear();
		assertEquals(0, l.size());
	}

	@Test
	public void metaKeyLookupIgnoresPlainExpansions()
	{
		// initialize runs before lookup; an expansion phrase, rather than a shortcut, gives null.
		MetaKeyDictionary.initialize();
		assertNull(MetaKeyDictionary.lookup("be right back"));
	}
}
