package danger.util;

/**
 * Decoder for LZSS-compressed resources (method 0 of a compressed resource entry).
 * <p>
 * The stream is a series of groups. Each group starts with one flag byte whose bits, read
 * from the least significant bit up, describe the next eight items:
 * <ul>
 * <li>bit 1: a literal, one byte copied to the output as it is;</li>
 * <li>bit 0: a back reference of two bytes <code>b0 b1</code>: the distance back from the
 * current output position is <code>((b0 &lt;&lt; 4) | (b1 &gt;&gt; 4)) + 1</code> (1 to 4096, a
 * 12-bit offset) and the number of bytes to copy is <code>(b1 &amp; 0x0f) + 3</code> (3 to 18,
 * a 4-bit length). The copy runs byte by byte, so it may overlap the bytes it writes.</li>
 * </ul>
 * Decoding ends when the output buffer is full or the input is used up, whichever comes first;
 * a group may end early.
 */
public class Lzss
{
	/**
	 * Decodes <code>srcLen</code> bytes of <code>src</code> into <code>dst</code>, filling it at
	 * most to its length.
	 *
	 * @param	src the compressed bytes, from index 0
	 * @param	srcLen the number of compressed bytes
	 * @param	dst receives the decoded bytes
	 * @throws	IllegalArgumentException when a back reference points before the start of the
	 * output
	 */
	public static void decode(byte[] src, int srcLen, byte[] dst)
	{
		int in = 0;
		int out = 0;
		int dstLen = dst.length;
		while (in < srcLen && out < dstLen)
		{
			int flags = src[in++] & 0xff;
			for (int bit = 0; bit < 8 && in < srcLen && out < dstLen; bit++)
			{
				if ((flags & (1 << bit)) != 0)
				{
					dst[out++] = src[in++];
					continue;
				}
				if (in + 1 >= srcLen)
				{
					return;
				}
				int b0 = src[in++] & 0xff;
				int b1 = src[in++] & 0xff;
				int distance = ((b0 << 4) | (b1 >> 4)) + 1;
				int length = (b1 & 0x0f) + 3;
				int from = out - distance;
				if (from < 0)
				{
					throw new IllegalArgumentException("LZSS reference before start: " + distance + " at " + out);
				}
				for (int n = 0; n < length && out < dstLen; n++)
				{
					dst[out++] = dst[from++];
				}
			}
		}
	}
}
