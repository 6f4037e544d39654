// Stand-in for the device's hardware random source: hands on to java.security.SecureRandom.
package danger.crypto;

class JdkSecureRandomImpl extends SecureRandomImpl
{
	private final java.security.SecureRandom mRandom = new java.security.SecureRandom();

	public void getBytes(byte[] buffer, int offset, int length)
	{
		byte[] bytes = new byte[length];
		mRandom.nextBytes(bytes);
		System.arraycopy(bytes, 0, buffer, offset, length);
	}
}
