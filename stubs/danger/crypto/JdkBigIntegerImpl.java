// Stand-in for the device VM's native big integers: hands on to java.math.BigInteger.
package danger.crypto;

/**
 * Byte arrays are big-endian two's complement, both ways, as java.math.BigInteger has them.
 */
class JdkBigIntegerImpl extends BigIntegerImpl
{
	private java.math.BigInteger mValue;

	JdkBigIntegerImpl(java.math.BigInteger value)
	{
		mValue = value;
	}

	private static java.math.BigInteger value(BigIntegerImpl impl)
	{
		return ((JdkBigIntegerImpl) impl).mValue;
	}

	public void set(byte[] buffer, int offset, int length)
	{
		mValue = new java.math.BigInteger(buffer, offset, length);
	}

	public void set(int value)
	{
		mValue = java.math.BigInteger.valueOf(value);
	}

	public void set(String buffer, int radix)
	{
		mValue = new java.math.BigInteger(buffer, radix);
	}

	public BigIntegerImpl add(BigIntegerImpl addend)
	{
		return new JdkBigIntegerImpl(mValue.add(value(addend)));
	}

	public BigIntegerImpl multiply(BigIntegerImpl factor)
	{
		return new JdkBigIntegerImpl(mValue.multiply(value(factor)));
	}

	public BigIntegerImpl mod(BigIntegerImpl modulus)
	{
		return new JdkBigIntegerImpl(mValue.mod(value(modulus)));
	}

	public BigIntegerImpl modInverse(BigIntegerImpl modulus)
	{
		return new JdkBigIntegerImpl(mValue.modInverse(value(modulus)));
	}

	public byte[] toByteArray()
	{
		return mValue.toByteArray();
	}

	public int toInteger()
	{
		return mValue.intValue();
	}

	public String toString(int radix)
	{
		return mValue.toString(radix);
	}

	public BigIntegerImpl modPow(BigIntegerImpl exponent, BigIntegerImpl modulus)
	{
		return new JdkBigIntegerImpl(mValue.modPow(value(exponent), value(modulus)));
	}
}
