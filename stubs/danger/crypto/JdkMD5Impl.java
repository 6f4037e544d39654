// Stand-in for the device VM's native MD5: hands on to java.security.MessageDigest.
package danger.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class JdkMD5Impl extends MD5Impl
{
	private final MessageDigest mDigest;

	JdkMD5Impl()
	{
		try
		{
			mDigest = MessageDigest.getInstance("MD5");
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public void update(byte[] buffer)
	{
		mDigest.update(buffer);
	}

	public void update(byte[] buffer, int offset, int length)
	{
		mDigest.update(buffer, offset, length);
	}

	/**
	 * The digest of everything fed in; the digest then starts over empty.
	 */
	public byte[] digest()
	{
		return mDigest.digest();
	}
}
