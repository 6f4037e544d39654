/*
 * Compiles resource sources with the build's ResourceCompiler and reads the files it writes
 * through FileResourceDatabase, and also checks the system database that boot installed. setUp
 * must run first: it boots, compiles ResourceCompiler.java into a temporary folder, loads it
 * through its own class loader and keeps the static compile method that every compile() call
 * invokes. Entries the source language cannot express, such as compressed ones, are built byte by
 * byte by file(). Alerts and dialogs send their button events to a Recorder, whose queue lets a
 * test wait for what a press sent.
 */
package danger.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.BeforeClass;
import org.junit.Test;

import danger.audio.Format;
import danger.system.TestSystem;
import danger.system.Settings;
import danger.ui.BaseMenu;
import danger.ui.Bitmap;
import danger.ui.CheckBox;
import danger.ui.DialogWindow;
import danger.ui.ListView;
import danger.ui.Menu;
import danger.ui.StandardAlertWindow;
import danger.ui.StaticText;

/**
 * Resources: the resource compiler (src/build/ResourceCompiler.java) and the file it writes, read
 * through FileResourceDatabase and the decoders: the table of contents (ids in signed order,
 * binary search), text, string arrays, compressed entries (LZSS), the system file's contents
 * (every id the code asks for), alerts and dialogs with their buttons and events, and the locale
 * chain that ends at the system database. Runs on the booted headless system, which installed the
 * compiled system file from the class path.
 */
public class ResourceDatabaseTest
{
	/**
	 * Holds the static compile(File source, File output) method. It is set once in setUp and is
	 * null before that.
	 */
	private static Method sCompile;
	/**
	 * Holds the compiler's classes and every source and output pair that the tests write. Nothing
	 * deletes it.
	 */
	private static Path sWork;

	@BeforeClass
	public static void setUp() throws Exception
	{
		assertTrue(TestSystem.boot());
		sWork = Files.createTempDirectory("rsrc-test");
		Path classes = Files.createDirectories(sWork.resolve("compiler"));
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		File source = new File(System.getProperty("user.dir"), "src/build/ResourceCompiler.java");
		// A result of 0 means the compile succeeded. The null streams send javac's diagnostics to
		// the console, so a failure here shows its errors.
		assertEquals(0, javac.run(null, null, null, "-d", classes.toString(), source.getPath()));
		// ResourceCompiler sits in the default package and is not on the test class path, so it is
		// reached only through this loader and reflection.
		URLClassLoader loader = new URLClassLoader(new URL[] { classes.toUri().toURL() });
		sCompile = loader.loadClass("ResourceCompiler").getMethod("compile", File.class, File.class);
	}

	// ------------------------------------------------------------ compiler and file format

	@Test
	public void idsAreSortedAsSignedIntsAndFound() throws Exception
	{
		// In signed order the ids run -70000, -3, 5, 100000, 0x7fffffff. Sorted as unsigned
		// values, the negative ids would come after 0x7fffffff and a binary search for -3 would
		// miss.
		FileResourceDatabase db = compile(
			"string 5 five\n"
			+ "string -3 minus three\n"
			+ "string 100000 big\n"
			+ "string -70000 very negative\n"
			+ "string 0x7fffffff max\n");
		assertArrayEquals(new int[] { -70000, -3, 5, 100000, 0x7fffffff }, db.getIds(ResourceDatabase.RSRC_STRING));
		assertEquals("minus three", db.getString(-3));
		assertEquals("very negative", db.getString(-70000));
		assertEquals("max", db.getString(0x7fffffff));
		// Id 4 falls between -3 and 5 and is absent, so the lookup gives null rather than a
		// neighbouring entry.
		assertNull(db.getString(4));
		// A type with no entries gives null ids, not an empty array.
		assertNull(db.getIds(ResourceDatabase.RSRC_BITMAP));
	}

	@Test
	public void textEscapes() throws Exception
	{
		FileResourceDatabase db = compile(
			"string 1 \\sa\\\\b \\u00e9\\tc\\n\n"
			+ "string 2\n"
			+ "strings 3 {\n"
			+ "  first\n"
			+ "  \\&\n"
			+ "  \\u0023 not a comment\n"
			+ "  \\u007d\n"
			+ "}\n");
		assertEquals(" a\\b \u00e9\tc\n", db.getString(1));
		assertEquals("", db.getString(2));
		assertArrayEquals(new String[] { "first", "", "# not a comment", "}" }, db.getStringArray(3));
	}

	@Test
	public void badSourcesAreRejected() throws Exception
	{
		// Each source must throw a RuntimeException whose message contains the given fragment: a
		// repeated id, an unclosed block, an unknown flag name, a dialog text without text=, and
		// an unknown statement.
		assertCompileError("string 1 a\nstring 1 b\n", "duplicate id 1");
		assertCompileError("strings 1 {\n a\n", "not closed");
		assertCompileError("alert 1 flags=system|shiny\n", "number expected: shiny");
		assertCompileError("dialog 1 {\n  text 1 v=top:4\n}\n", "'text' required");
		assertCompileError("picture 1 2x2\n", "unknown statement");
	}

	@Test
	public void soundsHaveTheTypeTheAudioCodeDetects() throws Exception
	{
		// The audio code's own format detection must recognize what the compiler writes: a WAV for
		// the sound and a MIDI file for the sequence.
		FileResourceDatabase db = compile("sound 1 100\nsequence 1 500\n");
		assertEquals(Format.Type.WAV, Format.determineType(bytes(db.getResource(ResourceDatabase.RSRC_SOUND, 1))));
		assertEquals(Format.Type.MIDI, Format.determineType(bytes(db.getResource(ResourceDatabase.RSRC_SEQUENCE, 1))));
		// 8000 samples a second, 8 bits: 100 ms = 800 bytes of samples after the 44-byte header
		assertEquals(44 + 800, db.getResource(ResourceDatabase.RSRC_SOUND, 1).getSize());
	}

	/**
	 * An entry with the compressed flag: int method 0 (LZSS), int decoded length, then the
	 * LZSS stream (flag byte LSB first, 1 literal, 0 a reference of 12-bit distance-1 and 4-bit
	 * length-3). Another method gives null.
	 */
	@Test
	public void compressedEntriesAreDecodedWithLzss() throws Exception
	{
		// string array {"abcabcabcab"}: int 1, int 11, "abcabcabcab"
		byte[] plain = new byte[] { 0, 0, 0, 1, 0, 0, 0, 11, 'a', 'b', 'c', 'a', 'b', 'c', 'a', 'b', 'c', 'a', 'b' };
		// 8 literals (flags 0xff), then flags 0x07: 3 literals 'a' 'b' 'c', then a reference
		// 3 back (distance-1 = 2), 8 long (length-3 = 5)
		byte[] lzss = new byte[] { (byte)0xff, 0, 0, 0, 1, 0, 0, 0, 11, 0x07, 'a', 'b', 'c', 0x00, 0x25 };
		// The first stream holds method 0 and the decoded length of 19 bytes. The reference copies
		// 8 bytes from 3 back while writing them, so it repeats its own output as abcabcab, and 8
		// + 3 + 8 = 19 bytes come out.
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(payload);
		out.writeInt(0);
		out.writeInt(plain.length);
		out.write(lzss);
		// The second stream carries method 1 around plain bytes, and the decoder must refuse it
		// and give null.
		ByteArrayOutputStream other = new ByteArrayOutputStream();
		out = new DataOutputStream(other);
		out.writeInt(1);
		out.writeInt(plain.length);
		out.write(plain);
		// Both entries carry the compressed flag, so only the method int tells them apart.
		FileResourceDatabase db = new FileResourceDatabase(file(ResourceDatabase.RSRC_STRING_ARRAY,
			new int[] { 7, 8 }, new byte[][] { payload.toByteArray(), other.toByteArray() }, true));
		assertArrayEquals(new String[] { "abcabcabcab" }, db.getStringArray(7));
		assertNull(db.getStringArray(8));
	}

	// ------------------------------------------------------------ the system file

	@Test
	public void systemStringsAndArrays() throws Exception
	{
		// Every locale database in the locale-chain test puts its locale name under -1007, and the
		// system file holds en_US there.
		assertEquals("Cancel", ResourceDatabase.getSysString(-9026));
		assertEquals("OK", ResourceDatabase.getSysString(-9170));
		assertEquals("en_US", ResourceDatabase.getSysString(-1007));
		assertEquals(7, ResourceDatabase.getSysStringArray(-9018).length);
		assertEquals(7, ResourceDatabase.getSysStringArray(-9007).length);
		assertEquals(20, ResourceDatabase.getSysStringArray(-11000).length);
		// Each entry must start with eight uppercase hex digits followed by at least one more
		// character.
		for (String page : ResourceDatabase.getSysStringArray(-11002))
		{
			assertTrue(page, page.matches("[0-9A-F]{8}.+"));
		}
		// the system database ends every chain: a miss is null, not a loop
		assertNull(ResourceDatabase.getSysString(123456));
		// the class-path file is the one installed
		FileResourceDatabase file = FileResourceDatabase.openResource(FileResourceDatabase.SYSTEM_RESOURCE);
		// Reading the class-path file directly and comparing one string shows that lookups reach
		// that same file.
		assertEquals(file.getString(-9041), ResourceDatabase.getSysString(-9041));
	}

	@Test
	public void everyStringIdTheCodeNamesIsDefined() throws Exception
	{
		// Each public field is read as a static int id. -9007 and -9018 are the two string arrays
		// checked above, and every other id must be a string.
		for (Field f : danger.SystemStrings.class.getFields())
		{
			int id = f.getInt(null);
			if (id == -9007 || id == -9018)
			{
				assertNotNull(f.getName(), ResourceDatabase.getSysStringArray(id));
			}
			else
			{
				assertNotNull(f.getName(), ResourceDatabase.getSysString(id));
			}
		}
		for (Field f : danger.internal.LocaleResources.class.getFields())
		{
			assertNotNull(f.getName(), ResourceDatabase.getSysString(f.getInt(null)));
		}
		// These ids are used by the code without a named constant, so they are listed here.
		for (int id : new int[] { -2052, -8000, -8001, -8002, -1001, -1002, -1003 })
		{
			assertNotNull(String.valueOf(id), ResourceDatabase.getSysString(id));
		}
	}

	@Test
	public void everyBitmapIdTheCodeNamesIsDefined() throws Exception
	{
		// The ids come back in table-of-contents order, sorted, which Arrays.binarySearch needs.
		int[] ids = ResourceDatabase.getSysIds(ResourceDatabase.RSRC_BITMAP);
		for (Class<?> c : new Class<?>[] { ResourceIDs.class, danger.ui.IconGalleryIDs.class })
		{
			for (Field f : c.getFields())
			{
				// Only ID_ constants are bitmap ids, and ID_SOUND ones are left out because they
				// are not bitmaps.
				if (f.getName().startsWith("ID_") && !f.getName().startsWith("ID_SOUND"))
				{
					int id = f.getInt(null);
					assertTrue(f.getName(), Arrays.binarySearch(ids, id) >= 0);
				}
			}
		}
		for (int id : new int[] { -1004, -1005, -1006 })
		{
			assertTrue(Arrays.binarySearch(ids, id) >= 0);
		}
	}

	@Test
	public void builtInTonesAndShutterSound() throws Exception
	{
		int[] tones = ResourceDatabase.getSysIds(ResourceDatabase.RSRC_SEQUENCE);
		// The system file must hold exactly 104 sequences, and each of them must be detected as
		// MIDI.
		assertEquals(104, tones.length);
		for (int id : tones)
		{
			assertEquals(Format.Type.MIDI, Format.determineType(bytes(ResourceDatabase.getSysResource(4, id))));
		}
		assertEquals(Format.Type.WAV, Format.determineType(bytes(ResourceDatabase.getSysResource(3, -1329))));
	}

	/**
	 * Needs the PNG codec stand-in (installed by Boot).
	 */
	@Test
	public void bitmapsArePlaceholdersOfTheirSize() throws Exception
	{
		// A bitmap decodes to an image of the size its entry declares: 16 by 16 and 148 by 136 for
		// these two, and 7 wide by 3 high for the compiled "7x3".
		Bitmap stop = ResourceDatabase.getSysBitmap(-1428);
		assertEquals(16, stop.getWidth());
		assertEquals(16, stop.getHeight());
		Bitmap preview = ResourceDatabase.getSysBitmap(-1006);
		assertEquals(148, preview.getWidth());
		assertEquals(136, preview.getHeight());
		FileResourceDatabase db = compile("bitmap 5 7x3\n");
		assertEquals(7, db.getBitmap(5).getWidth());
		assertEquals(3, db.getBitmap(5).getHeight());
	}

	// ------------------------------------------------------------ decoders

	@Test
	public void powerOffAlertSendsTheConfirmEvent() throws Exception
	{
		Recorder recorder = new Recorder();
		StandardAlertWindow alert = ResourceDatabase.getSysAlert(-10064, recorder);
		assertEquals(ResourceDatabase.getSysString(-9041), alert.getTitle());
		assertEquals(ResourceDatabase.getSysString(-9040), alert.getMessage());
		alert.receiveEvent(new Event(alert, -32771));		// bottom button 1
		Event e = recorder.next();
		// The alert passes itself as the argument, so one listener can tell which alert was
		// confirmed.
		assertEquals(ResourceEvents.kEvent_PowerOffConfirmed, e.type);
		assertSame(alert, e.argument);
	}

	@Test
	public void everySystemAlertDecodes() throws Exception
	{
		int[] ids = ResourceDatabase.getSysIds(ResourceDatabase.RSRC_ALERT);
		// Each of these ids must be present, and then every alert in the file must decode with a
		// title and a message.
		for (int id : new int[] { -1133, -1169, -1180, -1181, -1182, -1183, -1184, -1185, -1186, -1187, -1188,
			-1189, -10063, -10064, -10065, -10066 })
		{
			assertTrue(String.valueOf(id), Arrays.binarySearch(ids, id) >= 0);
		}
		for (int id : ids)
		{
			StandardAlertWindow alert = ResourceDatabase.getSysAlert(id);
			assertNotNull(String.valueOf(id), alert.getTitle());
			assertNotNull(String.valueOf(id), alert.getMessage());
		}
	}

	@Test
	public void alertButtonIdsAreTheControlIdsTheCodeSets() throws Exception
	{
		Recorder recorder = new Recorder();
		StandardAlertWindow alert = ResourceDatabase.getSysAlert(-1186, recorder);
		// Replacing control 1's event shows that bottom button 1 has control ID 1, the ID the code
		// uses when it sets the button's event.
		alert.setEventForControlWithID(1, new Event(recorder, 4242, 0, 0, (Object)"network"));
		alert.receiveEvent(new Event(alert, -32771));
		Event e = recorder.next();
		assertEquals(4242, e.type);
		assertEquals("network", e.argument);
	}

	@Test
	public void dialogFromSource() throws Exception
	{
		// title=, text= and the item entries refer to the string ids above, so item 5 shows
		// "Second". done=77 is the event type that the Done button sends.
		FileResourceDatabase db = compile(
			"string 1 Settings\n"
			+ "string 2 Name:\n"
			+ "string 3 Loud\n"
			+ "string 4 First\n"
			+ "string 5 Second\n"
			+ "dialog 10 title=1 options=centerh|centerv done=77 {\n"
			+ "  text 1 text=2 v=top:4 h=left:4\n"
			+ "  field 2 v=below:1:4 h=left:4 width=100 focus=1 options=numeric max=3\n"
			+ "  container 3 v=below:2:2 h=left:4 {\n"
			+ "    checkbox 4 title=3 focus=1\n"
			+ "  }\n"
			+ "  list 5 v=below:3:2 h=left:4 width=100 height=40 {\n"
			+ "    item 4 data=1\n"
			+ "    item 5 data=2\n"
			+ "  }\n"
			+ "}\n");
		Recorder recorder = new Recorder();
		DialogWindow dialog = db.getDialog(10, recorder);
		assertEquals("Settings", dialog.getTitle());
		assertEquals("Name:", ((StaticText)dialog.getDescendantWithID(1)).getText());
		assertEquals("Loud", ((CheckBox)dialog.getDescendantWithID(4)).getTitle());
		ListView list = (ListView)dialog.getDescendantWithID(5);
		assertEquals(2, list.itemCount());
		assertEquals("Second", list.getItem(1).getTitle());
		dialog.receiveEvent(new Event(dialog, -32771));	// the Done button
		Event e = recorder.next();
		assertEquals(77, e.type);
		assertSame(dialog, e.argument);
	}

	@Test
	public void aControlWhoseClassIsMissingIsSkippedWithItsChildren() throws Exception
	{
		// class=1 names the container's class through string 1, and that class does not exist. The
		// container is dropped together with checkbox 2, while text 3, outside it, is still built.
		FileResourceDatabase db = compile(
			"string 1 apps.missing.Panel\n"
			+ "string 2 Name:\n"
			+ "dialog 11 {\n"
			+ "  container 1 class=1 v=top:4 h=left:4 {\n"
			+ "    checkbox 2\n"
			+ "  }\n"
			+ "  text 3 text=2 v=top:4 h=left:4\n"
			+ "}\n");
		DialogWindow dialog = db.getDialog(11, new Recorder());
		assertNull(dialog.getDescendantWithID(2));
		assertEquals("Name:", ((StaticText)dialog.getDescendantWithID(3)).getText());
	}

	@Test
	public void menuFromSource() throws Exception
	{
		// The divider counts as an item, so there are 3 items and "Close" is at position 2.
		// getItemText goes by position, not by item id.
		FileResourceDatabase db = compile(
			"string 1 Open\n"
			+ "string 2 Close\n"
			+ "menu 20 flags=showtitle {\n"
			+ "  item 1 title=1 event=5 shortcut='o'\n"
			+ "  divider 2\n"
			+ "  item 3 title=2 event=6\n"
			+ "}\n");
		Menu menu = db.getMenu(20);
		assertEquals(3, menu.itemCount());
		assertEquals("Open", menu.getItemText(0));
		assertEquals("Close", menu.getItemText(2));
	}

	// ------------------------------------------------------------ locale chain

	@Test
	public void localeChainFallsThroughToTheSystemDatabase() throws Exception
	{
		// The locale is global, so it is put back in finally for the other tests.
		Locale saved = Settings.getLocale();
		Settings.setLocale("fr_FR");
		try
		{
			FileResourceDatabase base = compile("string -1007 en_US\nstring 10 ten\nstring 11 eleven\nstring 12 twelve\n");
			FileResourceDatabase fr = compile("string -1007 fr\nstring 10 dix\nstring 11 onze (fr)\n");
			FileResourceDatabase frFR = compile("string -1007 fr_FR\nstring 11 onze\n");
			FileResourceDatabase de = compile("string -1007 de_DE\nstring 13 dreizehn\n");
			base.addChild(frFR);
			base.addChild(fr);
			base.addChild(de);
			// With fr_FR set, sort returns the fr_FR database as the head, and a lookup falls
			// through fr_FR, fr, the base and then the system database. So 11 gives "onze" from
			// fr_FR, 10 gives "dix" from fr, 12 gives "twelve" from the base, and -9026 gives
			// "Cancel" from the system file.
			ResourceDatabase chain = base.sort();
			assertSame(frFR, chain);
			assertEquals("onze", chain.getString(11));
			assertEquals("dix", chain.getString(10));
			assertEquals("twelve", chain.getString(12));
			assertEquals("Cancel", chain.getString(-9026));
			// a locale of another language is not chained, but its strings can be asked for
			assertNull(chain.getString(13));
			// de_DE is outside the chain, but getLocaleString reaches it by its locale name.
			assertEquals("dreizehn", base.getLocaleString("de_DE", 13));
		}
		finally
		{
			Settings.setLocale(saved);
		}
	}

	// ------------------------------------------------------------ helpers

	private static FileResourceDatabase compile(String source) throws Exception
	{
		// Each call writes fresh temporary files, so tests never read one another's output.
		Path in = Files.createTempFile(sWork, "src", ".txt");
		Path out = Files.createTempFile(sWork, "out", ".rsrc");
		Files.write(in, source.getBytes(StandardCharsets.UTF_8));
		try
		{
			sCompile.invoke(null, in.toFile(), out.toFile());
		}
		catch (InvocationTargetException e)
		{
			// Unwrapping the reflection wrapper lets the compiler's own exception, with its
			// message, reach assertCompileError.
			throw (Exception)e.getCause();
		}
		return FileResourceDatabase.open(out.toFile());
	}

	private static void assertCompileError(String source, String message) throws Exception
	{
		try
		{
			compile(source);
			// fail throws an AssertionError, which the RuntimeException catch below does not take,
			// so a source that compiles fails the test.
			fail("compiled: " + source);
		}
		catch (RuntimeException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}

	private static byte[] bytes(Resource r)
	{
		// The array is sized to the resource, so getBytes fills it from the start to the end.
		byte[] b = new byte[r.getSize()];
		r.getBytes(b, 0, b.length);
		return b;
	}

	/**
	 * A resource file of one type by hand.
	 */
	private static byte[] file(int type, int[] ids, byte[][] data, boolean compressed) throws IOException
	{
		// The table of contents is counted in ints: 2 for the type and the count, plus 3 per entry
		// (id, size, offset). Data starts after the five-int (20-byte) header and the table; with
		// two ids, that is 20 + 4 * 8 = 52.
		int tocLen = 2 + 3 * ids.length;
		int offset = 20 + 4 * tocLen;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(0x52535243);
		out.writeInt(tocLen);
		out.writeInt(0);
		out.writeInt(0);
		out.writeInt(ids.length);
		out.writeInt(type);
		out.writeInt(ids.length);
		for (int n = 0; n < ids.length; n++)
		{
			out.writeInt(ids[n]);
			// The compressed flag is OR-ed into the size word, so the data length must stay below
			// the flag's bit.
			out.writeInt(data[n].length | (compressed ? ResourceDatabase.RSRC_COMPRESSED : 0));
			out.writeInt(offset);
			// Offsets are absolute in the file, and the data blocks follow in entry order.
			offset += data[n].length;
		}
		for (byte[] d : data)
		{
			out.write(d);
		}
		return bytes.toByteArray();
	}

	/**
	 * Collects the events sent to it.
	 */
	static class Recorder extends Listener
	{
		private final LinkedBlockingQueue<Event> mEvents = new LinkedBlockingQueue<Event>();

		/**
		 * Every event is accepted and queued, so next() can wait for it on the test thread.
		 */
		public boolean receiveEvent(Event e)
		{
			mEvents.add(e);
			return true;
		}

		Event next() throws InterruptedException
		{
			// Waits up to 10 s and fails with "no event" rather than returning null.
			Event e = mEvents.poll(10, TimeUnit.SECONDS);
			assertNotNull("no event", e);
			return e;
		}
	}
}
