package danger.util;

/**
 * Bit tables indexed by character: bit ch lives in byte ch / 8, at bit position ch % 8 (least
 * significant bit first). Characters past the end of a table read as clear.
 */
public class BitUtils
{
	/**
	 * Returns whether bit ch of the table is set.
	 */
	public static boolean get(byte[] bits, char ch)
	{
		int index = ch >> 3;
		if (index >= bits.length)
			return false;
		return (bits[index] & (1 << (ch & 7))) != 0;
	}
}
