package danger.app;

import danger.util.ByteArray;

import java.util.Comparator;

/**
 * Orders keys by the main key bytes only, whose length is byte [1]. The message id at [0] and any
 * subkey after the key are ignored.
 */
class KeyByteComparator implements Comparator
{
	public int compare (Object key1, Object key2)
	{
		// These casts are outside the try, so a non-byte-array argument throws ClassCastException
		// to the caller.
		byte []ka1 = (byte []) key1;
		byte []ka2 = (byte []) key2;
		/* key layout:
		   [0] : message id
		   [1] : len
		   [2] -- : key (say len of key is k)
		   [k+2] --: subkey [say len of subkey is sk] */
		try {
			return ByteArray.compareTo(ka1, 2, ka1[1],
						      ka2, 2, ka2[1]);

		} catch (Exception ee) {
			// a missing or empty first key sorts after the other
			if (ka1 == null || ka1.length == 0) {
				return 1;
			} else {
				return -1;
			}
		}
	}
}
