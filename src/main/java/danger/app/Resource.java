package danger.app;

/**
 * The raw bytes of one resource, with its type and id, as a ResourceDatabase returns it for types
 * that have no decoder of their own (sounds, sequences).
 */
public class Resource
{
	private byte[] mData;

	/**
	 * The type and id only name the resource the bytes came from; nothing reads them back.
	 */
	public Resource(byte[] data, int type, int id)
	{
		mData = data;
	}

	/**
	 * Returns the number of bytes in the resource.
	 */
	public int getSize()
	{
		return mData.length;
	}

	/**
	 * Copies the resource's first bytes into buffer, starting at buffer[offset]: length bytes, or
	 * all of them when the resource is shorter.
	 */
	public void getBytes(byte[] buffer, int offset, int length)
	{
		System.arraycopy(mData, 0, buffer, offset, Math.min(length, mData.length));
	}
}
