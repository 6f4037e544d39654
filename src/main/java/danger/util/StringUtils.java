package danger.util;

import danger.ui.Font;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Static string helpers: emptiness and null-safe equality, number parsing, hex conversion,
 * fitting text into a pixel width, and small text transformations.
 */
public class StringUtils
{
	/**
	 * truncate mode: cut at the end and append an ellipsis.
	 */
	static final int kTruncateEnd = 2;

	/**
	 * truncate mode flag: never append the ellipsis (mode 10 = cut at the end without one).
	 */
	static final int kTruncateNoEllipsis = 8;

	/**
	 * Appended by truncate in mode 2.
	 */
	static final String kEllipsis = "...";

	private static final char[] kHexDigits =
		{ '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * True for null and for "".
	 */
	public static boolean isEmpty(String s)
	{
		return s == null || s.length() == 0;
	}

	/**
	 * True when both are null or both hold the same characters.
	 */
	public static boolean equalsHandleNulls(String a, String b)
	{
		if (a == null)
			return b == null;
		return a.equals(b);
	}

	/**
	 * Reads the number at the start of s: leading blanks are skipped, then an optional sign and the
	 * decimal digits up to the first other character. "12 Old Bell" gives 12, "-2001" gives -2001;
	 * a string without leading digits (or null) gives 0.
	 */
	public static int toInt(String s)
	{
		return toInt(s, 0);
	}

	/**
	 * Like toInt(String), reading from index start on: toInt("voxGain=7990", 8) gives 7990.
	 */
	public static int toInt(String s, int start)
	{
		if (s == null)
			return 0;
		int len = s.length();
		int i = start;
		while (i < len && (s.charAt(i) == ' ' || s.charAt(i) == '\t'))
			i++;
		boolean negative = false;
		if (i < len && (s.charAt(i) == '-' || s.charAt(i) == '+'))
		{
			negative = s.charAt(i) == '-';
			i++;
		}
		int value = 0;
		while (i < len)
		{
			char c = s.charAt(i);
			if (c < '0' || c > '9')
				break;
			value = value * 10 + (c - '0');
			i++;
		}
		return negative ? -value : value;
	}

	/**
	 * The value of one hex digit (0-9, a-f, A-F), or -1 for any other character.
	 */
	public static int hexCharToInt(char c)
	{
		if (c >= '0' && c <= '9')
			return c - '0';
		if (c >= 'a' && c <= 'f')
			return c - 'a' + 10;
		if (c >= 'A' && c <= 'F')
			return c - 'A' + 10;
		return -1;
	}

	/**
	 * Two lowercase hex digits per byte: {0x1F, (byte)0xA0} gives "1fa0".
	 */
	public static String bytesToHexString(byte[] data)
	{
		char[] out = new char[data.length * 2];
		for (int i = 0; i < data.length; i++)
		{
			out[i * 2] = kHexDigits[(data[i] >> 4) & 0xf];
			out[i * 2 + 1] = kHexDigits[data[i] & 0xf];
		}
		return new String(out);
	}

	/**
	 * The reverse of bytesToHexString: each pair of hex digits (either case) becomes one byte. A
	 * trailing odd digit is ignored.
	 */
	public static byte[] hexStringToBytes(String hex)
	{
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++)
		{
			int high = hexCharToInt(hex.charAt(i * 2));
			int low = hexCharToInt(hex.charAt(i * 2 + 1));
			out[i] = (byte) ((high << 4) | low);
		}
		return out;
	}

	/**
	 * Compares lenA bytes of a from offA with lenB bytes of b from offB, ignoring case; each byte
	 * is read as an unsigned character, the lengths as unsigned bytes. The shorter range sorts first
	 * when one is a prefix of the other. Returns a negative number, 0 or a positive number.
	 */
	public static int compareToIgnoreCase(byte[] a, int offA, byte lenA, byte[] b, int offB, byte lenB)
	{
		int na = lenA & 0xff;
		int nb = lenB & 0xff;
		int n = (na < nb) ? na : nb;
		for (int i = 0; i < n; i++)
		{
			char ca = foldCase((char) (a[offA + i] & 0xff));
			char cb = foldCase((char) (b[offB + i] & 0xff));
			if (ca != cb)
				return ca - cb;
		}
		return na - nb;
	}

	private static char foldCase(char c)
	{
		return Character.toLowerCase(Character.toUpperCase(c));
	}

	/**
	 * True for the characters that activate a control (press a button, leave a field): the return
	 * key's '\r' and a '\n'. Never true for a space.
	 */
	public static boolean isActivateChar(char c)
	{
		return c == '\r' || c == '\n';
	}

	/**
	 * s with every '\n' removed.
	 */
	public static String stripLF(String s)
	{
		if (s.indexOf('\n') < 0)
			return s;
		StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c != '\n')
				out.append(c);
		}
		return out.toString();
	}

	/**
	 * s with its first letter in upper case; the rest is unchanged ("be right back" gives
	 * "Be right back").
	 */
	public static String toSentenceCase(String s)
	{
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (Character.isLetter(c))
			{
				if (Character.isUpperCase(c))
					return s;
				return s.substring(0, i) + Character.toUpperCase(c) + s.substring(i + 1);
			}
		}
		return s;
	}

	/**
	 * Decodes a URL-encoded value: '+' becomes a space and %XX the byte XX; the bytes are read as
	 * UTF-8. A '%' not followed by two hex digits stays as it is.
	 */
	public static String urlDecode(String s)
	{
		if (s.indexOf('%') < 0 && s.indexOf('+') < 0)
			return s;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(s.length());
		int len = s.length();
		for (int i = 0; i < len; i++)
		{
			char c = s.charAt(i);
			if (c == '+')
			{
				bytes.write(' ');
			}
			else if (c == '%' && i + 2 < len && hexCharToInt(s.charAt(i + 1)) >= 0
					&& hexCharToInt(s.charAt(i + 2)) >= 0)
			{
				bytes.write((hexCharToInt(s.charAt(i + 1)) << 4) | hexCharToInt(s.charAt(i + 2)));
				i += 2;
			}
			else
			{
				byte[] encoded = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
				bytes.write(encoded, 0, encoded.length);
			}
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * A readable size: "512 bytes", "14K", "2.5M".
	 */
	public static String makeSizeString(int bytes)
	{
		if (bytes < 1024)
			return bytes + " bytes";
		if (bytes < 1024 * 1024)
			return ((bytes + 512) / 1024) + "K";
		int tenths = (int) (((long) bytes * 10 + 512 * 1024) / (1024 * 1024));
		return (tenths / 10) + "." + (tenths % 10) + "M";
	}

	/**
	 * Fits s into maxWidth pixels of font f. Text that fits comes back unchanged. Otherwise it is
	 * cut at the end: mode 2 keeps the longest start that fits together with an ellipsis (trailing
	 * blanks before the ellipsis are dropped); mode 10 (2 plus the no-ellipsis flag 8) keeps the
	 * longest start that fits on its own. When not even the ellipsis fits, the cut is made without
	 * it.
	 */
	public static String truncate(String s, int maxWidth, Font f, int mode)
	{
		if (f.getWidth(s) <= maxWidth)
			return s;

		if ((mode & kTruncateNoEllipsis) == 0)
		{
			int room = maxWidth - f.getWidth(kEllipsis);
			if (room >= 0)
			{
				int keep = f.getFitLtoR(s, 0, room);
				while (keep > 0 && (s.charAt(keep - 1) == ' ' || s.charAt(keep - 1) == '\t'))
					keep--;
				return s.substring(0, keep) + kEllipsis;
			}
		}
		return s.substring(0, f.getFitLtoR(s, 0, maxWidth));
	}

	/**
	 * s fitted into maxWidth pixels of font f, with an ellipsis when it had to be cut (truncate
	 * mode 2).
	 */
	public static String makeDisplayString(String s, int maxWidth, Font f)
	{
		return truncate(s, maxWidth, f, kTruncateEnd);
	}
}
