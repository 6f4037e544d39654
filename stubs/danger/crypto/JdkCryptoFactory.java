// Stand-in for the device VM's native crypto factory: digests, big integers, ciphers and random bytes from the JDK.
package danger.crypto;

/**
 * Makes the JDK-backed impls. Install with CryptoFactory.installFactory(new JdkCryptoFactory()).
 */
public class JdkCryptoFactory extends CryptoFactory
{
	public SHAImpl makeSHAImpl()
	{
		return new JdkSHAImpl();
	}

	public MD5Impl makeMD5Impl()
	{
		return new JdkMD5Impl();
	}

	public SecureRandomImpl makeSecureRandomImpl()
	{
		return new JdkSecureRandomImpl();
	}

	public BigIntegerImpl makeBigIntegerImpl()
	{
		return new JdkBigIntegerImpl(java.math.BigInteger.ZERO);
	}

	public CipherImpl makeCipherImpl()
	{
		return new JdkCipherImpl();
	}
}
