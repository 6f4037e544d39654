import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Resource compiler: turns resource source text into the binary resource file that
 * danger.app.ResourceDatabase reads. A build tool, run as a single-file program:
 * <pre>
 *   java src/build/ResourceCompiler.java &lt;source file or folder&gt; &lt;output file&gt;
 * </pre>
 * A folder compiles every <code>*.txt</code> file in it, in name order, into one file.
 *
 * <h2>Output</h2>
 * Big-endian. A header of five ints (magic 'RSRC', TOC length in ints, file size, flags 0,
 * number of entries), the table of contents (for each type in ascending order: type, count, then
 * count entries of id, size, offset; ids ascending as signed ints; offsets from the start of the
 * file), then the data, each entry on a 4-byte boundary. Nothing is compressed.
 *
 * <h2>Source</h2>
 * One statement a line; blocks open with <code>{</code> at the end of a line and close with a
 * line holding only <code>}</code>. Lines whose first non-blank character is <code>#</code> are
 * comments. Numbers are decimal, <code>0x</code> hex, or <code>'c'</code> (a character's code);
 * attributes are <code>name=value</code>; flag values are names or numbers joined by
 * <code>|</code>. Text takes the escapes <code>\n \t \\ \s</code> (space) <code>\&amp;</code>
 * (nothing, for an empty entry) and <code>\\uXXXX</code>.
 * Blank lines and lines starting with # are skipped and an entry line "}" ends a block, so such
 * entries are written with escapes (\\u0023, \\u007d).
 * <pre>
 * string ID text to the end of the line          type 1, UTF-8
 * strings ID {                                   type 12: int count, then (int length, UTF-8)
 *     one entry a line
 * }
 * bitmap ID WxH [fill=RRGGBB]                    type 2: a blank PNG of that size, transparent
 *                                                or filled with that colour
 * sound ID MS                                    type 3: a silent WAV (8 kHz, 8-bit mono) of MS ms
 * sequence ID MS                                 type 4: a MIDI file, one note lasting MS ms
 * menu ID [title=S] [flags=showtitle|noselect|noautohide|ellipsize|center] [maxid=N]
 *         [checked=B] [marked=B] {               type 7
 *     item ID [title=S] [event=N] [shortcut=C] [submenu=M] [icon=B]
 *             [flags=checked|disabled|marked|diamond|trash]
 *     divider ID
 *     textedit ID
 * }
 * alert ID [title=S] [message=S] [maxid=N] [bitmap=B]
 *          [flags=system|vertical|stop|noicon|nobuttons|note|caution]
 *          [dismiss=MS] [dismissevent=N] [font=STYLE[:S]] [{   type 9
 *     button ID [pos=bottom1|bottom2|bottom3|top1|top2] [kind=default|discard|ok|cancel|done]
 *               [title=S] [event=N] [shortcut=C] [bitmap=B]
 * }]
 * dialog ID [options=centerh|centerv|undertitle|system|cancel|canceldefault|donedefault]
 *           [title=S] [done=N] [margins=L,T,R,B] [size=W,H] [pos=L,T] [class=S] [maxid=N]
 *           [font=STYLE[:S]] {                   type 10; controls
 * }
 * screen ID [options=fullscreen] [menu=M] [title=S] [icon=B] [subtitle=S] [class=S] [maxid=N]
 *           [titlefont=STYLE[:S]] [subtitlefont=STYLE[:S]] [font=STYLE[:S]] {   type 11; controls
 * }
 * </pre>
 * Controls (dialogs, screens, containers): <code>KIND ID attributes</code>, with the common
 * attributes <code>flags=focus|disabled|invisible|border|noborder|transparent|debug</code>,
 * <code>focus=N</code> (focus slot), <code>v=CODE[:VALUE[:ADJ]]</code> (top, bottom, above,
 * below, aligntop, alignbottom, aligncenter, wintop, winbottom, center, frame),
 * <code>h=CODE[:VALUE[:ADJ]]</code> (left, right, leftof, rightof, alignleft, alignright,
 * aligncenter, winleft, winright, center, frame), <code>width=</code> and
 * <code>height=auto|N|N%|as:ID|fill:N</code>, <code>event=N</code>, <code>title=S</code>,
 * <code>value=N</code>, <code>bg=COLOR</code>, <code>font=STYLE[:S]</code>, <code>class=S</code>.
 * Kinds and their own attributes:
 * <pre>
 * container ID ... {  controls  }
 * button ID [kind=discard|ok|cancel|done] [shortcut=C] [icon=B]
 * text ID text=S [align=left|right|center]
 * textbox ID text=S
 * edit ID / field ID [options=autocap|autotext|norepeat|left|center|right|readonly|selectall|
 *         numeric|alpha|nonewlines|email|autoresize|allcaps] [max=N] [text=S]
 * checkbox ID
 * popup ID menu=M
 * list ID [options=scrollbar] {  item S [data=N]  }
 * image ID [bitmap=B] [icon=stop|note|caution]
 * framebutton ID [kind=...] [shortcut=C] [pos=bottom1|bottom2|bottom3|top1|top2] [icon=B]
 * </pre>
 * Font styles: inherit, system, bold, italic, bolditalic, outline, boldoutline, named:S,
 * namedint:S. Without maxid a menu, alert, dialog or screen gets its largest positive item,
 * button or control id (the id maps must hold every positive id); focus map sizes are counted
 * from the focus slots.
 */
public class ResourceCompiler
{
	static final int RSRC_STRING = 1;
	static final int RSRC_BITMAP = 2;
	static final int RSRC_SOUND = 3;
	static final int RSRC_SEQUENCE = 4;
	static final int RSRC_MENU = 7;
	static final int RSRC_ALERT = 9;
	static final int RSRC_DIALOG = 10;
	static final int RSRC_SCREEN = 11;
	static final int RSRC_STRING_ARRAY = 12;

	static final int MAGIC = 0x52535243;		// 'RSRC'

	static final Map<String, Integer> MENU_FLAGS = names("showtitle", 1, "noselect", 2, "noautohide", 4,
		"ellipsize", 8, "center", 16);
	static final Map<String, Integer> ITEM_FLAGS = names("checked", 2, "disabled", 4, "marked", 8,
		"diamond", 32, "trash", 128);
	static final Map<String, Integer> ALERT_FLAGS = names("system", 1, "vertical", 2, "stop", 4,
		"noicon", 8, "nobuttons", 16, "note", 32, "caution", 64);
	static final Map<String, Integer> BUTTON_KINDS = names("default", 1, "discard", 2, "ok", 4,
		"cancel", 8, "done", 16);
	static final Map<String, Integer> POSITIONS = names("bottom1", 0, "bottom2", 1, "bottom3", 2,
		"top1", 3, "top2", 4);
	static final Map<String, Integer> DIALOG_OPTIONS = names("centerh", 1, "centerv", 2, "undertitle", 4,
		"system", 8, "cancel", 16, "canceldefault", 32, "donedefault", 64);
	static final Map<String, Integer> SCREEN_OPTIONS = names("fullscreen", 1);
	static final Map<String, Integer> CONTROL_FLAGS = names("focus", 1, "disabled", 2, "invisible", 4,
		"border", 8, "noborder", 16, "transparent", 32, "debug", 64);
	static final Map<String, Integer> V_CODES = names("top", 0, "bottom", 1, "above", 2, "below", 3,
		"aligntop", 4, "alignbottom", 5, "aligncenter", 6, "wintop", 7, "winbottom", 8, "center", 9,
		"frame", 10);
	static final Map<String, Integer> H_CODES = names("left", 0, "right", 1, "leftof", 2, "rightof", 3,
		"alignleft", 4, "alignright", 5, "aligncenter", 6, "winleft", 7, "winright", 8, "center", 9,
		"frame", 10);
	static final Map<String, Integer> FONT_STYLES = names("inherit", 0, "system", 1, "bold", 2,
		"italic", 3, "bolditalic", 4, "outline", 5, "boldoutline", 6, "named", 7, "namedint", 8);
	static final Map<String, Integer> TEXT_ALIGN = names("left", 1, "right", 2, "center", 4);
	static final Map<String, Integer> EDIT_OPTIONS = names("autocap", 1, "autotext", 2, "norepeat", 4,
		"left", 8, "right", 16, "center", 32, "readonly", 64, "selectall", 128, "numeric", 0x100,
		"alpha", 0x200, "nonewlines", 0x400, "email", 0x800, "autoresize", 0x1000, "allcaps", 0x2000);
	static final Map<String, Integer> LIST_OPTIONS = names("scrollbar", 1);
	static final Map<String, Integer> IMAGE_ICONS = names("stop", 1, "note", 2, "caution", 4);
	static final Map<String, Integer> CONTROL_KINDS = names("container", 1, "button", 2, "text", 3,
		"edit", 4, "checkbox", 5, "popup", 7, "list", 13, "image", 18, "textbox", 21,
		"framebutton", 23, "field", 27);

	/** type -> (id -> data), ids in signed order */
	private final Map<Integer, TreeMap<Integer, byte[]>> mResources = new TreeMap<Integer, TreeMap<Integer, byte[]>>();
	private List<Line> mLines;
	private int mPos;

	public static void main(String[] args) throws IOException
	{
		if (args.length != 2)
		{
			System.err.println("usage: java ResourceCompiler.java <source file or folder> <output file>");
			System.exit(2);
		}
		try
		{
			int count = compile(new File(args[0]), new File(args[1]));
			System.out.println("ResourceCompiler: " + count + " resources -> " + args[1]);
		}
		catch (SourceException e)
		{
			System.err.println(e.getMessage());
			System.exit(1);
		}
	}

	/**
	 * Compiles a source file, or every *.txt file of a folder, into one resource file.
	 *
	 * @return	the number of resources written
	 */
	public static int compile(File in, File out) throws IOException
	{
		File[] files;
		if (in.isDirectory())
		{
			files = in.listFiles((dir, name) -> name.endsWith(".txt"));
			Arrays.sort(files);
		}
		else
		{
			files = new File[] { in };
		}
		ResourceCompiler compiler = new ResourceCompiler();
		for (File f : files)
		{
			compiler.parse(f);
		}
		File parent = out.getAbsoluteFile().getParentFile();
		if (parent != null)
		{
			parent.mkdirs();
		}
		try (OutputStream os = new FileOutputStream(out))
		{
			os.write(compiler.toBytes());
		}
		return compiler.count();
	}

	int count()
	{
		int n = 0;
		for (TreeMap<Integer, byte[]> group : mResources.values())
		{
			n += group.size();
		}
		return n;
	}

	/**
	 * Lays out the header, the table of contents and the data.
	 */
	byte[] toBytes()
	{
		int tocLen = 0;
		for (TreeMap<Integer, byte[]> group : mResources.values())
		{
			tocLen += 2 + 3 * group.size();
		}
		int offset = 20 + tocLen * 4;
		Out toc = new Out();
		Out data = new Out();
		for (Map.Entry<Integer, TreeMap<Integer, byte[]>> group : mResources.entrySet())
		{
			toc.i(group.getKey());
			toc.i(group.getValue().size());
			for (Map.Entry<Integer, byte[]> e : group.getValue().entrySet())
			{
				byte[] bytes = e.getValue();
				if (bytes.length > 0xffffff)
				{
					throw new IllegalStateException("resource " + e.getKey() + " too large");
				}
				toc.i(e.getKey());
				toc.i(bytes.length);
				toc.i(offset + data.size());
				data.bytes(bytes);
				while (data.size() % 4 != 0)
				{
					data.b(0);
				}
			}
		}
		Out file = new Out();
		file.i(MAGIC);
		file.i(tocLen);
		file.i(offset + data.size());
		file.i(0);
		file.i(count());
		file.bytes(toc.toByteArray());
		file.bytes(data.toByteArray());
		return file.toByteArray();
	}

	// ---------------------------------------------------------------- parsing

	void parse(File file) throws IOException
	{
		List<String> text = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		mLines = new ArrayList<Line>();
		for (int n = 0; n < text.size(); n++)
		{
			String s = text.get(n).strip();
			if (s.isEmpty() || s.startsWith("#"))
			{
				continue;
			}
			mLines.add(new Line(file.getPath(), n + 1, text.get(n)));
		}
		mPos = 0;
		while (mPos < mLines.size())
		{
			statement(mLines.get(mPos++));
		}
	}

	private void statement(Line line)
	{
		String kind = line.word(0);
		switch (kind)
		{
			case "string":
				put(line, RSRC_STRING, line.id(), utf8(unescape(line, line.text())));
				break;
			case "strings":
				put(line, RSRC_STRING_ARRAY, line.id(), stringArray(line));
				break;
			case "bitmap":
				put(line, RSRC_BITMAP, line.id(), bitmap(line));
				break;
			case "sound":
				line.expectWords(3);
				put(line, RSRC_SOUND, line.id(), wav(line.num(line.word(2))));
				break;
			case "sequence":
				line.expectWords(3);
				put(line, RSRC_SEQUENCE, line.id(), midi(line.num(line.word(2))));
				break;
			case "menu":
				put(line, RSRC_MENU, line.id(), menu(line));
				break;
			case "alert":
				put(line, RSRC_ALERT, line.id(), alert(line));
				break;
			case "dialog":
				put(line, RSRC_DIALOG, line.id(), dialog(line));
				break;
			case "screen":
				put(line, RSRC_SCREEN, line.id(), screen(line));
				break;
			default:
				throw line.error("unknown statement '" + kind + "'");
		}
	}

	private void put(Line line, int type, int id, byte[] data)
	{
		TreeMap<Integer, byte[]> group = mResources.get(type);
		if (group == null)
		{
			group = new TreeMap<Integer, byte[]>();
			mResources.put(type, group);
		}
		if (group.put(id, data) != null)
		{
			throw line.error("duplicate id " + id + " of type " + type);
		}
	}

	/**
	 * The lines of the block the given line opens, up to its closing brace (nested blocks
	 * included, as single lines whose children follow).
	 */
	private List<Line> block(Line opener)
	{
		return block(opener, true);
	}

	/**
	 * @param	nesting false for plain entry lines, where only a line "}" matters
	 */
	private List<Line> block(Line opener, boolean nesting)
	{
		if (!opener.opensBlock())
		{
			throw opener.error("'{' expected at the end of the line");
		}
		List<Line> body = new ArrayList<Line>();
		int depth = 1;
		while (mPos < mLines.size())
		{
			Line l = mLines.get(mPos++);
			if (l.text.strip().equals("}"))
			{
				if (--depth == 0)
				{
					return body;
				}
			}
			else if (nesting && l.opensBlock())
			{
				depth++;
			}
			body.add(l);
		}
		throw opener.error("block not closed");
	}

	private byte[] stringArray(Line line)
	{
		List<Line> body = block(line, false);
		Out out = new Out();
		out.i(body.size());
		for (Line l : body)
		{
			byte[] s = utf8(unescape(l, l.text.strip()));
			out.i(s.length);
			out.bytes(s);
		}
		return out.toByteArray();
	}

	private byte[] bitmap(Line line)
	{
		String fill = line.attributes(3, "fill").get("fill");
		String[] wh = line.word(2).split("x");
		if (wh.length != 2)
		{
			throw line.error("size WxH expected");
		}
		int w = line.num(wh[0]);
		int h = line.num(wh[1]);
		if (w <= 0 || h <= 0)
		{
			throw line.error("bad size");
		}
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		if (fill != null)
		{
			int[] pixels = new int[w * h];
			Arrays.fill(pixels, 0xFF000000 | Integer.parseInt(fill, 16));
			image.setRGB(0, 0, w, h, pixels, 0, w);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			ImageIO.write(image, "png", out);
		}
		catch (IOException e)
		{
			throw line.error("PNG: " + e.getMessage());
		}
		return out.toByteArray();
	}

	/**
	 * A silent WAV file: 8000 Hz, 8-bit unsigned mono PCM.
	 */
	static byte[] wav(int ms)
	{
		int samples = 8000 * ms / 1000;
		Out out = new Out();
		out.bytes("RIFF".getBytes(StandardCharsets.US_ASCII));
		out.le32(36 + samples);
		out.bytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
		out.le32(16);
		out.le16(1);			// PCM
		out.le16(1);			// mono
		out.le32(8000);
		out.le32(8000);			// bytes per second
		out.le16(1);			// block align
		out.le16(8);			// bits per sample
		out.bytes("data".getBytes(StandardCharsets.US_ASCII));
		out.le32(samples);
		for (int n = 0; n < samples; n++)
		{
			out.b(0x80);
		}
		if ((samples & 1) != 0)
		{
			out.b(0);			// chunk padding
		}
		return out.toByteArray();
	}

	/**
	 * A format-0 MIDI file: 480 ticks a quarter note at 120 bpm (one tick = 1/960 s), one
	 * note (C5) held for the given time.
	 */
	static byte[] midi(int ms)
	{
		int ticks = Math.max(1, ms * 960 / 1000);
		Out track = new Out();
		track.b(0);
		track.b(0xff); track.b(0x51); track.b(3);	// tempo 500000 us a quarter note
		track.b(0x07); track.b(0xa1); track.b(0x20);
		track.b(0);
		track.b(0x90); track.b(72); track.b(100);	// note on
		track.varLen(ticks);
		track.b(0x80); track.b(72); track.b(0);		// note off
		track.b(0);
		track.b(0xff); track.b(0x2f); track.b(0);	// end of track
		byte[] t = track.toByteArray();
		Out out = new Out();
		out.bytes("MThd".getBytes(StandardCharsets.US_ASCII));
		out.i(6);
		out.s(0);
		out.s(1);
		out.s(480);
		out.bytes("MTrk".getBytes(StandardCharsets.US_ASCII));
		out.i(t.length);
		out.bytes(t);
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- menus

	private byte[] menu(Line line)
	{
		Map<String, String> a = line.attributes(2, "title", "flags", "maxid", "checked", "marked");
		List<Line> body = block(line);
		int maxID = 0;
		for (Line l : body)
		{
			maxID = Math.max(maxID, l.num(l.word(1)));
		}
		Out out = new Out();
		out.i(24);
		out.i(line.flags(a.get("flags"), MENU_FLAGS));
		out.i(line.num(a.get("maxid"), maxID));
		out.i(line.num(a.get("title"), 0));
		out.i(line.num(a.get("checked"), 0));
		out.i(line.num(a.get("marked"), 0));
		for (Line l : body)
		{
			String kind = l.word(0);
			int flags;
			Map<String, String> ia;
			switch (kind)
			{
				case "item":
					ia = l.attributes(2, "title", "event", "shortcut", "submenu", "icon", "flags");
					flags = l.flags(ia.get("flags"), ITEM_FLAGS);
					if (ia.containsKey("submenu"))
					{
						flags |= 16;
					}
					break;
				case "divider":
					ia = l.attributes(2);
					flags = 1;
					break;
				case "textedit":
					ia = l.attributes(2);
					flags = 64;
					break;
				default:
					throw l.error("item, divider or textedit expected");
			}
			out.i(24);
			out.b(flags);
			out.b(l.num(ia.get("shortcut"), 0));
			out.s(l.shortNum(l.word(1)));
			out.i(l.num(ia.get("title"), 0));
			out.i(l.num(ia.get("event"), Integer.MIN_VALUE));
			out.i(l.num(ia.get("submenu"), 0));
			out.i(l.num(ia.get("icon"), 0));
		}
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- alerts

	private byte[] alert(Line line)
	{
		Map<String, String> a = line.attributes(2, "title", "message", "maxid", "bitmap", "flags", "dismiss",
			"dismissevent", "font");
		int[] font = line.font(a.get("font"));
		Out out = new Out();
		out.i(40);
		out.i(line.num(a.get("title"), 0));
		out.i(line.num(a.get("message"), 0));
		List<Line> body = line.opensBlock() ? block(line) : new ArrayList<Line>();
		int maxID = 0;
		for (Line l : body)
		{
			maxID = Math.max(maxID, l.num(l.word(1)));
		}
		out.i(line.num(a.get("maxid"), maxID));
		out.i(line.num(a.get("bitmap"), 0));
		out.i(line.flags(a.get("flags"), ALERT_FLAGS));
		out.i(line.num(a.get("dismiss"), 0));
		out.i(line.num(a.get("dismissevent"), 0));
		out.s(font[0]);
		out.s(font[1]);
		out.i(font[1]);
		if (line.opensBlock())
		{
			for (Line l : body)
			{
				if (!l.word(0).equals("button"))
				{
					throw l.error("button expected");
				}
				Map<String, String> ba = l.attributes(2, "pos", "kind", "title", "event", "shortcut", "bitmap");
				out.i(24);
				out.s(l.shortNum(l.word(1)));
				out.b(l.num(ba.get("shortcut"), 0));
				out.b(l.flags(ba.get("pos"), POSITIONS));
				out.i(l.flags(ba.get("kind"), BUTTON_KINDS));
				out.i(l.num(ba.get("title"), 0));
				out.i(l.num(ba.get("event"), Integer.MIN_VALUE));
				out.i(l.num(ba.get("bitmap"), 0));
			}
		}
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- dialogs and screens

	private byte[] dialog(Line line)
	{
		Map<String, String> a = line.attributes(2, "options", "title", "done", "margins", "size", "pos",
			"class", "maxid", "font");
		List<Line> body = block(line);
		int[] margins = line.list(a.get("margins"), new int[] { 0, 3, 0, 0 }, 4);
		int[] size = line.list(a.get("size"), new int[] { 0, 0 }, 2);
		int[] pos = line.list(a.get("pos"), new int[] { -1, -1 }, 2);
		int[] font = line.font(a.get("font"));
		Out out = new Out();
		out.i(44);
		out.i(line.flags(a.get("options"), DIALOG_OPTIONS));
		out.s(line.num(a.get("maxid"), maxControlID(body)));
		out.s(focusMapSize(body));
		out.i(line.num(a.get("title"), 0));
		out.i(line.num(a.get("done"), Integer.MIN_VALUE));
		// snapToChildren(left = byte 0, top = byte 2, right = byte 1, bottom = byte 3)
		out.b(margins[0]);
		out.b(margins[2]);
		out.b(margins[1]);
		out.b(margins[3]);
		out.s(size[0]);
		out.s(size[1]);
		// setPosition(left = short at 30, top = short at 28)
		out.s(pos[1]);
		out.s(pos[0]);
		out.i(line.num(a.get("class"), 0));
		out.s(font[0]);
		out.s(font[1]);
		out.i(font[1]);
		controls(body, out);
		return out.toByteArray();
	}

	private byte[] screen(Line line)
	{
		Map<String, String> a = line.attributes(2, "options", "menu", "title", "icon", "subtitle", "class",
			"maxid", "titlefont", "subtitlefont", "font");
		List<Line> body = block(line);
		int[] titleFont = line.font(a.get("titlefont"));
		int[] subtitleFont = line.font(a.get("subtitlefont"));
		int[] font = line.font(a.get("font"));
		if (titleFont[0] == 8 || subtitleFont[0] == 8)
		{
			throw line.error("screen title fonts take no namedint style; use named");
		}
		Out out = new Out();
		out.i(font[0] == 8 ? 48 : 44);
		out.i(line.flags(a.get("options"), SCREEN_OPTIONS));
		out.i(line.num(a.get("menu"), 0));
		out.i(line.num(a.get("title"), 0));
		out.i(line.num(a.get("icon"), 0));
		out.s(line.num(a.get("maxid"), maxControlID(body)));
		out.s(focusMapSize(body));
		out.i(line.num(a.get("subtitle"), 0));
		out.i(line.num(a.get("class"), 0));
		out.s(titleFont[0]);
		out.s(titleFont[1]);
		out.s(subtitleFont[0]);
		out.s(subtitleFont[1]);
		out.s(font[0]);
		out.s(font[1]);
		if (font[0] == 8)
		{
			out.i(font[1]);
		}
		controls(body, out);
		return out.toByteArray();
	}

	/**
	 * The largest control id at any level: ids are the window's, and a positive id needs room
	 * in its id map (setMaxControlID).
	 */
	private int maxControlID(List<Line> body)
	{
		int max = 0;
		for (Line l : body)
		{
			if (!l.closesNested && CONTROL_KINDS.containsKey(l.word(0)))
			{
				max = Math.max(max, l.shortNum(l.word(1)));
			}
		}
		return max;
	}

	/**
	 * The largest focus slot among the controls of one level (nested lines skipped).
	 */
	private int focusMapSize(List<Line> body)
	{
		int max = 0;
		int depth = 0;
		for (Line l : body)
		{
			if (l.closesNested)
			{
				depth--;
				continue;
			}
			if (depth == 0 && CONTROL_KINDS.containsKey(l.word(0)))
			{
				max = Math.max(max, l.num(l.attributesLoose().get("focus"), 0));
			}
			if (l.opensBlock())
			{
				depth++;
			}
		}
		return max;
	}

	/**
	 * Writes the controls of a block (the lines of one level; nested blocks are consumed by the
	 * control that opens them).
	 */
	private void controls(List<Line> body, Out out)
	{
		int[] at = { 0 };
		while (at[0] < body.size())
		{
			control(body, at, out);
		}
	}

	/**
	 * Splits off the lines of the nested block that body[at-1] opened.
	 */
	private List<Line> nested(List<Line> body, int[] at, Line opener)
	{
		List<Line> inner = new ArrayList<Line>();
		int depth = 1;
		while (at[0] < body.size())
		{
			Line l = body.get(at[0]++);
			if (l.closesNested)
			{
				if (--depth == 0)
				{
					return inner;
				}
			}
			else if (l.opensBlock())
			{
				depth++;
			}
			inner.add(l);
		}
		throw opener.error("block not closed");
	}

	private void control(List<Line> body, int[] at, Out out)
	{
		Line l = body.get(at[0]++);
		String kind = l.word(0);
		Integer type = CONTROL_KINDS.get(kind);
		if (type == null)
		{
			throw l.error("unknown control kind '" + kind + "'");
		}
		Map<String, String> a = l.attributesLoose();
		int[] font = l.font(a.get("font"));
		int[] v = l.position(a.get("v"), V_CODES);
		int[] h = l.position(a.get("h"), H_CODES);
		int[] width = l.extent(a.get("width"), "fillleft", "fillright");
		int[] height = l.extent(a.get("height"), "filltop", "fillbottom");

		// the common record: 52 bytes, 56 with an int font id
		Out c = new Out();
		int size = (font[0] == 8) ? 56 : 52;
		c.i(size);
		c.s(type);
		c.s(l.flags(a.get("flags"), CONTROL_FLAGS));
		c.s(l.shortNum(l.word(1)));
		c.s(l.num(a.get("focus"), 0));
		c.b(v[0]); c.b(v[2]); c.s(v[1]);
		c.b(h[0]); c.b(h[2]); c.s(h[1]);
		c.b(width[0]); c.b(0); c.s(width[1]);
		c.b(height[0]); c.b(0); c.s(height[1]);
		c.i(l.num(a.get("event"), Integer.MIN_VALUE));
		c.i(l.num(a.get("title"), 0));
		c.i(l.num(a.get("value"), 0));
		c.i(l.num(a.get("bg"), 0xff000000));
		c.s(font[0]);
		c.s(font[1]);
		if (font[0] == 8)
		{
			c.i(font[1]);
		}
		c.i(l.num(a.get("class"), 0));
		out.bytes(c.toByteArray());

		List<String> allowed = new ArrayList<String>(Arrays.asList("flags", "focus", "v", "h", "width", "height",
			"event", "title", "value", "bg", "font", "class"));
		List<Line> children = l.opensBlock() ? nested(body, at, l) : null;
		switch (type)
		{
			case 1:		// container
			{
				if (children == null)
				{
					throw l.error("container needs a block of controls");
				}
				int n = countControls(children);
				out.i(8);
				out.s(n);
				out.s(0);
				controls(children, out);
				break;
			}
			case 2:		// button
				allowed.addAll(Arrays.asList("kind", "shortcut", "icon"));
				out.i(12);
				out.s(l.flags(a.get("kind"), BUTTON_KINDS));
				out.b(l.num(a.get("shortcut"), 0));
				out.b(0);
				out.i(l.num(a.get("icon"), 0));
				break;
			case 3:		// static text
				allowed.addAll(Arrays.asList("text", "align"));
				out.i(12);
				out.i(l.required(a, "text"));
				out.i(l.flags(a.get("align"), TEXT_ALIGN));
				break;
			case 21:	// static text box
				allowed.add("text");
				out.i(8);
				out.i(l.required(a, "text"));
				break;
			case 4:		// edit text
			case 27:	// text field
				allowed.addAll(Arrays.asList("options", "max", "text"));
				if (a.containsKey("text"))
				{
					out.i(16);
					out.i(l.flags(a.get("options"), EDIT_OPTIONS));
					out.i(l.num(a.get("max"), 0));
					out.i(l.num(a.get("text"), 0));
				}
				else
				{
					out.i(12);
					out.i(l.flags(a.get("options"), EDIT_OPTIONS));
					out.i(l.num(a.get("max"), 0));
				}
				break;
			case 5:		// check box
				out.i(4);
				break;
			case 7:		// popup menu
				allowed.add("menu");
				out.i(8);
				out.i(l.required(a, "menu"));
				break;
			case 13:	// list view
			{
				allowed.add("options");
				List<Line> items = (children != null) ? children : new ArrayList<Line>();
				out.i(8);
				out.s(l.flags(a.get("options"), LIST_OPTIONS));
				out.s(items.size());
				for (Line item : items)
				{
					if (!item.word(0).equals("item"))
					{
						throw item.error("item expected");
					}
					Map<String, String> ia = item.attributes(2, "data");
					out.i(12);
					out.i(item.num(item.word(1)));
					out.i(item.num(ia.get("data"), Integer.MIN_VALUE));
				}
				children = null;
				break;
			}
			case 18:	// image
				allowed.addAll(Arrays.asList("bitmap", "icon"));
				out.i(12);
				out.i(l.num(a.get("bitmap"), 0));
				out.i(l.flags(a.get("icon"), IMAGE_ICONS));
				break;
			case 23:	// frame button
				allowed.addAll(Arrays.asList("kind", "shortcut", "pos", "icon"));
				out.i(12);
				out.s(l.flags(a.get("kind"), BUTTON_KINDS));
				out.b(l.num(a.get("shortcut"), 0));
				out.b(l.flags(a.get("pos"), POSITIONS));
				out.i(l.num(a.get("icon"), 0));
				break;
			default:
				throw l.error("control kind '" + kind + "' not supported");
		}
		for (String key : a.keySet())
		{
			if (!allowed.contains(key))
			{
				throw l.error("unknown attribute '" + key + "' for " + kind);
			}
		}
		if (children != null && type != 1)
		{
			throw l.error(kind + " takes no block");
		}
	}

	private int countControls(List<Line> lines)
	{
		int n = 0;
		int depth = 0;
		for (Line l : lines)
		{
			if (l.closesNested)
			{
				depth--;
				continue;
			}
			if (depth == 0)
			{
				n++;
			}
			if (l.opensBlock())
			{
				depth++;
			}
		}
		return n;
	}

	// ---------------------------------------------------------------- helpers

	static Map<String, Integer> names(Object... pairs)
	{
		Map<String, Integer> m = new HashMap<String, Integer>();
		for (int n = 0; n < pairs.length; n += 2)
		{
			m.put((String)pairs[n], (Integer)pairs[n + 1]);
		}
		return m;
	}

	static byte[] utf8(String s)
	{
		return s.getBytes(StandardCharsets.UTF_8);
	}

	static String unescape(Line line, String s)
	{
		StringBuilder b = new StringBuilder();
		for (int n = 0; n < s.length(); n++)
		{
			char ch = s.charAt(n);
			if (ch != '\\')
			{
				b.append(ch);
				continue;
			}
			if (++n >= s.length())
			{
				throw line.error("escape at the end of the line");
			}
			char e = s.charAt(n);
			switch (e)
			{
				case 'n': b.append('\n'); break;
				case 't': b.append('\t'); break;
				case 's': b.append(' '); break;
				case '\\': b.append('\\'); break;
				case '&': break;
				case 'u':
					if (n + 4 >= s.length())
					{
						throw line.error("bad \\u escape");
					}
					b.append((char)Integer.parseInt(s.substring(n + 1, n + 5), 16));
					n += 4;
					break;
				default:
					throw line.error("unknown escape \\" + e);
			}
		}
		return b.toString();
	}

	/**
	 * A source line, split into words.
	 */
	static final class Line
	{
		final String file;
		final int number;
		final String text;
		final String[] words;
		/** a nested block's closing line (as kept inside an outer block's body) */
		final boolean closesNested;

		static final Pattern TEXT = Pattern.compile("^\\S+\\s+\\S+\\s*(.*)$");

		Line(String file, int number, String text)
		{
			this.file = file;
			this.number = number;
			this.text = text;
			String s = text.strip();
			this.words = s.isEmpty() ? new String[0] : s.split("\\s+");
			this.closesNested = s.equals("}");
		}

		SourceException error(String message)
		{
			return new SourceException(file + ":" + number + ": " + message + "\n    " + text.strip());
		}

		boolean opensBlock()
		{
			return words.length > 0 && words[words.length - 1].equals("{") && !words[0].equals("string");
		}

		String word(int n)
		{
			if (n >= words.length)
			{
				throw error("too few words");
			}
			return words[n];
		}

		void expectWords(int n)
		{
			if (words.length != n)
			{
				throw error(n + " words expected");
			}
		}

		int id()
		{
			return num(word(1));
		}

		/**
		 * The text after the first two words (statement and id) and the blanks that follow them.
		 */
		String text()
		{
			Matcher m = TEXT.matcher(text.strip());
			if (!m.matches())
			{
				throw error("id expected");
			}
			return m.group(1);
		}

		/**
		 * The name=value attributes from word n on (a final "{" excluded), only the given names.
		 */
		Map<String, String> attributes(int from, String... allowed)
		{
			Map<String, String> a = attributesFrom(from);
			List<String> ok = Arrays.asList(allowed);
			for (String key : a.keySet())
			{
				if (!ok.contains(key))
				{
					throw error("unknown attribute '" + key + "'");
				}
			}
			return a;
		}

		Map<String, String> attributesLoose()
		{
			return attributesFrom(2);
		}

		private Map<String, String> attributesFrom(int from)
		{
			Map<String, String> a = new HashMap<String, String>();
			for (int n = from; n < words.length; n++)
			{
				if (n == words.length - 1 && words[n].equals("{"))
				{
					break;
				}
				int eq = words[n].indexOf('=');
				if (eq <= 0)
				{
					throw error("name=value expected: " + words[n]);
				}
				if (a.put(words[n].substring(0, eq), words[n].substring(eq + 1)) != null)
				{
					throw error("attribute given twice: " + words[n]);
				}
			}
			return a;
		}

		int num(String s)
		{
			try
			{
				if (s.length() == 3 && s.charAt(0) == '\'' && s.charAt(2) == '\'')
				{
					return s.charAt(1);
				}
				if (s.startsWith("0x") || s.startsWith("0X"))
				{
					return (int)Long.parseLong(s.substring(2), 16);
				}
				if (s.startsWith("-0x"))
				{
					return -(int)Long.parseLong(s.substring(3), 16);
				}
				return Integer.parseInt(s);
			}
			catch (NumberFormatException e)
			{
				throw error("number expected: " + s);
			}
		}

		int num(String s, int absent)
		{
			return (s == null) ? absent : num(s);
		}

		int shortNum(String s)
		{
			int v = num(s);
			if (v < Short.MIN_VALUE || v > Short.MAX_VALUE)
			{
				throw error("id out of the short range: " + s);
			}
			return v;
		}

		int required(Map<String, String> a, String key)
		{
			String v = a.get(key);
			if (v == null)
			{
				throw error("attribute '" + key + "' required");
			}
			return num(v);
		}

		int flags(String s, Map<String, Integer> names)
		{
			if (s == null)
			{
				return 0;
			}
			int v = 0;
			for (String part : s.split("\\|"))
			{
				Integer named = names.get(part);
				v |= (named != null) ? named : num(part);
			}
			return v;
		}

		int[] list(String s, int[] absent, int count)
		{
			if (s == null)
			{
				return absent;
			}
			String[] parts = s.split(",");
			if (parts.length != count)
			{
				throw error(count + " comma-separated numbers expected: " + s);
			}
			int[] v = new int[count];
			for (int n = 0; n < count; n++)
			{
				v[n] = num(parts[n]);
			}
			return v;
		}

		/** {style, id} */
		int[] font(String s)
		{
			if (s == null)
			{
				return new int[] { 0, 0 };
			}
			String[] parts = s.split(":");
			Integer style = FONT_STYLES.get(parts[0]);
			if (style == null)
			{
				throw error("unknown font style " + parts[0]);
			}
			if ((style >= 7) != (parts.length == 2) || parts.length > 2)
			{
				throw error("named font styles (only) take :STRING_ID");
			}
			return new int[] { style, (parts.length == 2) ? num(parts[1]) : 0 };
		}

		/** {code, value, adjustment} */
		int[] position(String s, Map<String, Integer> codes)
		{
			if (s == null)
			{
				return new int[] { 0, 0, 0 };
			}
			String[] parts = s.split(":");
			if (parts.length > 3)
			{
				throw error("CODE[:VALUE[:ADJ]] expected: " + s);
			}
			Integer code = codes.get(parts[0]);
			if (code == null)
			{
				throw error("unknown position " + parts[0]);
			}
			int value = (parts.length > 1) ? num(parts[1]) : 0;
			int adj = (parts.length > 2) ? num(parts[2]) : 0;
			if (adj < 0 || adj > 255)
			{
				throw error("adjustment 0..255 expected: " + s);
			}
			return new int[] { code, value, adj };
		}

		/** {style, value}: auto, N, N%, as:ID, fill-toward-start:N, fill-toward-end:N */
		int[] extent(String s, String fillStart, String fillEnd)
		{
			if (s == null || s.equals("auto"))
			{
				return new int[] { 0, 0 };
			}
			if (s.endsWith("%"))
			{
				return new int[] { 2, num(s.substring(0, s.length() - 1)) };
			}
			int colon = s.indexOf(':');
			if (colon < 0)
			{
				return new int[] { 1, num(s) };
			}
			String style = s.substring(0, colon);
			int value = num(s.substring(colon + 1));
			if (style.equals("as"))
			{
				return new int[] { 3, value };
			}
			if (style.equals(fillStart))
			{
				return new int[] { 4, value };
			}
			if (style.equals(fillEnd))
			{
				return new int[] { 5, value };
			}
			throw error("unknown extent " + s);
		}
	}

	static final class SourceException extends RuntimeException
	{
		SourceException(String message)
		{
			super(message);
		}
	}

	/**
	 * Big-endian writer (with little-endian helpers for the WAV header).
	 */
	static final class Out extends ByteArrayOutputStream
	{
		void b(int v)
		{
			write(v & 0xff);
		}

		void s(int v)
		{
			write((v >> 8) & 0xff);
			write(v & 0xff);
		}

		void i(int v)
		{
			write((v >> 24) & 0xff);
			write((v >> 16) & 0xff);
			write((v >> 8) & 0xff);
			write(v & 0xff);
		}

		void le16(int v)
		{
			write(v & 0xff);
			write((v >> 8) & 0xff);
		}

		void le32(int v)
		{
			le16(v);
			le16(v >> 16);
		}

		void varLen(int v)
		{
			int buffer = v & 0x7f;
			while ((v >>= 7) > 0)
			{
				buffer <<= 8;
				buffer |= ((v & 0x7f) | 0x80);
			}
			while (true)
			{
				write(buffer & 0xff);
				if ((buffer & 0x80) != 0)
				{
					buffer >>= 8;
				}
				else
				{
					break;
				}
			}
		}

		void bytes(byte[] b)
		{
			write(b, 0, b.length);
		}
	}
}
