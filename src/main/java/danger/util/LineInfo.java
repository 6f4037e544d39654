package danger.util;

/**
 * Static accessors of a wrapped line's record, an int[3] as stored in a PackedIntVector of 3
 * columns:
 * <pre>
 * [0] offset of the line's first character (read directly, shifted with applyColumnDelta)
 * [1] bits 0-15 number of characters, bits 16-31 number of visible characters
 * [2] bits 0-15 pixel width, bits 16-30 number of quote characters, bit 31 quote space (0/1)
 * </pre>
 * An all-zero record reads as all-zero fields. The one-argument methods read a field, the
 * two-argument ones set it.
 */
public class LineInfo
{
	public static int[] newStorage()
	{
		return new int[3];
	}

	public static void firstChar(int[] info, int offset)
	{
		info[0] = offset;
	}

	public static int numChars(int[] info)
	{
		return info[1] & 0xffff;
	}

	public static void numChars(int[] info, int count)
	{
		info[1] = (info[1] & 0xffff0000) | (count & 0xffff);
	}

	public static int numVisible(int[] info)
	{
		return info[1] >>> 16;
	}

	public static void numVisible(int[] info, int count)
	{
		info[1] = (info[1] & 0xffff) | ((count & 0xffff) << 16);
	}

	public static int getWidth(int[] info)
	{
		return info[2] & 0xffff;
	}

	public static void getWidth(int[] info, int width)
	{
		info[2] = (info[2] & 0xffff0000) | (width & 0xffff);
	}

	public static int quoteChars(int[] info)
	{
		return (info[2] >>> 16) & 0x7fff;
	}

	public static void quoteChars(int[] info, int count)
	{
		info[2] = (info[2] & 0x8000ffff) | ((count & 0x7fff) << 16);
	}

	public static int quoteSpace(int[] info)
	{
		return info[2] >>> 31;
	}

	public static void quoteSpace(int[] info, int space)
	{
		info[2] = (info[2] & 0x7fffffff) | ((space & 1) << 31);
	}

	/**
	 * True when both records hold the same fields.
	 */
	public static boolean equals(int[] a, int[] b)
	{
		return a[0] == b[0] && a[1] == b[1] && a[2] == b[2];
	}
}
