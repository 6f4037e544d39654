/*
 * Runs VEntityParser, VEntityField and VTokenizer over vCard-style text: the parser unfolds lines
 * and splits them into fields, each field splits its name and properties from its value, and the
 * tokenizer walks a value's ';'-separated parts.
 */
package danger.io.obex;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

/**
 * vCard and vCalendar text as it arrives over OBEX: lines unfolded, one field a line, the name
 * and NAME=VALUE properties before the first colon, ';'-separated values with backslash escapes.
 */
public class VEntityParserTest
{
	@Test
	public void parsesAVCardWithFoldedLinesAndABlankLine()
	{
		VEntityParser card = new VEntityParser("BEGIN:VCARD\r\n"
			+ "VERSION:2.1\r\n"
			+ "N:Doe;John;;Mr.;\r\n"
			+ "TEL;TYPE=HOME:555-0100\r\n"
			+ "TEL;TYPE=WORK;PREF:555-0199\r\n"
			+ "NOTE:Call after five\\, or leave a mes\r\n"
			+ " sage\r\n"
			+ "\r\n"
			+ "END:VCARD\r\n");

		// Seven fields from nine lines: the folded " sage" joins the NOTE line and the blank line
		// gives no field.
		assertEquals(7, card.numFields());
		assertEquals("BEGIN", card.getField(0).mName);
		assertEquals("VCARD", card.getField(0).mValue);
		assertEquals("END", card.getField(6).mName);
		assertEquals("VCARD", card.getField(6).mValue);

		VTokenizer name = new VTokenizer(((VEntityField) card.getFields("N").elementAt(0)).mValue);
		assertEquals("Doe", name.next());
		assertEquals("John", name.next());
		assertEquals("", name.next());
		assertEquals("Mr.", name.next());

		Vector phones = card.getFields("TEL");
		assertEquals(2, phones.size());
		VEntityField work = (VEntityField) phones.elementAt(1);
		assertEquals("555-0199", work.mValue);
		assertEquals(2, work.numProperties());
		assertEquals("TYPE", work.propertyName(0));
		assertEquals("WORK", work.propertyValue(0));

		VEntityField note = (VEntityField) card.getFields("NOTE").elementAt(0);
		assertEquals("Call after five, or leave a message", VEntityParser.unquoteString(note.mValue));
		// Names match case-sensitively: "tel" finds neither TEL field.
		assertEquals(0, card.getFields("tel").size());
	}

	@Test
	public void unfoldingDropsTheLineBreakAndOneBlankOnly()
	{
		// A CR LF followed by one space or tab is removed; other CR LF pairs become a lone CR. In
		// "\r\n\t c" the tab goes and the space stays.
		assertEquals("A:bc\rD:e", VEntityParser.unfoldLines("A:b\r\n c\r\nD:e"));
		assertEquals("A:b c\rD:e\r", VEntityParser.unfoldLines("A:b\r\n\t c\r\nD:e\r\n"));
	}

	@Test
	public void fieldSplitsAtTheFirstColonAndKeepsPropertyPositions()
	{
		VEntityField field = new VEntityField("DTSTART;TZ;VALUE=DATE-TIME:20040101T100000");
		assertEquals("DTSTART", field.mName);
		assertEquals("20040101T100000", field.mValue);
		assertEquals(2, field.numProperties());
		// A property without '=' keeps its slot with an empty name, so VALUE stays at position 1.
		assertEquals("", field.propertyName(0));
		assertEquals("VALUE", field.propertyName(1));
		assertEquals("DATE-TIME", field.propertyValue(1));

		// Only the first colon splits, so the URL's later colons stay in the value.
		assertEquals("http://example.test:80/x", new VEntityField("URL:http://example.test:80/x").mValue);

		VEntityField bare = new VEntityField("no colon");
		assertEquals("", bare.mName);
		assertEquals(0, bare.numProperties());
	}

	@Test
	public void valuesSplitOnUnescapedSemicolons()
	{
		VTokenizer address = new VTokenizer(";;1 Main St\\; Apt 2;Springfield;;12345;");
		assertEquals("", address.next());
		assertEquals("", address.next());
		assertEquals("1 Main St; Apt 2", address.next());
		assertEquals("Springfield", address.next());
		assertEquals("", address.next());
		assertEquals("12345", address.next());
		assertEquals("", address.next());
		// Past the last value the tokenizer keeps returning "" rather than failing.
		assertEquals("", address.next());

		assertEquals("a;b\\c", VEntityParser.unquoteString("a\\;b\\\\c"));
	}
}
