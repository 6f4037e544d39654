package danger.util;

/**
 * Array sizing. The heap hands out array storage in 8-byte units, so an array whose data does not
 * fill its last unit wastes the rest. The ideal lengths round a wanted length up to fill that unit;
 * growing buffers use them so that the extra room costs nothing.
 */
public class ArrayUtils
{
	/**
	 * Bytes per allocation unit.
	 */
	static final int kAllocationUnit = 8;

	/**
	 * The smallest length of at least n bytes that fills whole allocation units.
	 */
	public static int idealByteArrayLength(int n)
	{
		return roundUp(n, kAllocationUnit);
	}

	/**
	 * The smallest length of at least n chars (2 bytes each) that fills whole allocation units.
	 */
	public static int idealCharArrayLength(int n)
	{
		return roundUp(n, kAllocationUnit / 2);
	}

	/**
	 * The smallest length of at least n ints (4 bytes each) that fills whole allocation units.
	 */
	public static int idealIntArrayLength(int n)
	{
		return roundUp(n, kAllocationUnit / 4);
	}

	private static int roundUp(int n, int perUnit)
	{
		if (n <= 0)
			return 0;
		return ((n + perUnit - 1) / perUnit) * perUnit;
	}
}
