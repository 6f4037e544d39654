package danger.util;

/**
 * Static helpers for reading and writing big-endian numbers in byte arrays and for comparing
 * byte arrays. Resource files, dialog resources, settings records and stored tones all use this
 * byte order.
 */
public class ByteArray
{
	/**
	 * Reads the 4-byte big-endian int that starts at off.
	 */
	public static int readInt(byte[] data, int off)
	{
		return ((data[off] & 0xff) << 24)
			| ((data[off + 1] & 0xff) << 16)
			| ((data[off + 2] & 0xff) << 8)
			| (data[off + 3] & 0xff);
	}

	/**
	 * Reads the 2-byte big-endian short that starts at off, sign-extended: 0xFF 0xFE gives -2.
	 */
	public static short readShort(byte[] data, int off)
	{
		return (short) (((data[off] & 0xff) << 8) | (data[off + 1] & 0xff));
	}

	/**
	 * Writes value as 4 big-endian bytes starting at off.
	 */
	public static void writeInt(byte[] data, int off, int value)
	{
		data[off] = (byte) (value >>> 24);
		data[off + 1] = (byte) (value >>> 16);
		data[off + 2] = (byte) (value >>> 8);
		data[off + 3] = (byte) value;
	}

	/**
	 * Compares lenA bytes of a from offA with lenB bytes of b from offB. Bytes and the two length
	 * bytes are read unsigned. The first differing byte decides; when one range is a prefix of
	 * the other, the shorter one sorts first. Returns a negative number, 0 or a positive number.
	 */
	public static int compareTo(byte[] a, int offA, byte lenA, byte[] b, int offB, byte lenB)
	{
		int na = lenA & 0xff;
		int nb = lenB & 0xff;
		int n = (na < nb) ? na : nb;
		for (int i = 0; i < n; i++)
		{
			int diff = (a[offA + i] & 0xff) - (b[offB + i] & 0xff);
			if (diff != 0)
				return diff;
		}
		return na - nb;
	}

	/**
	 * True when both arrays are null, or both hold the same bytes.
	 */
	public static boolean equals(byte[] a, byte[] b)
	{
		if (a == b)
			return true;
		if (a == null || b == null || a.length != b.length)
			return false;
		for (int i = 0; i < a.length; i++)
		{
			if (a[i] != b[i])
				return false;
		}
		return true;
	}
}
