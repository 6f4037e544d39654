/*
 * Declares the backend behind BigInteger: setters that change the instance in place from bytes, an
 * int or a string, arithmetic that returns an impl for BigInteger to wrap, and conversions to
 * bytes, int or text.
 */
package danger.crypto;

abstract class BigIntegerImpl {
    
    public abstract   void set(byte[] buffer, int offset, int length);
    public abstract   void set(int value);
    public abstract   void set(String buffer, int radix);
    public abstract BigIntegerImpl add(BigIntegerImpl addend);
    public abstract BigIntegerImpl multiply(BigIntegerImpl factor);
    public abstract BigIntegerImpl mod(BigIntegerImpl modulus);
    public abstract BigIntegerImpl modInverse(BigIntegerImpl modulus);
    
    public abstract byte[] toByteArray();
    public abstract int    toInteger();
    
    public abstract String toString(int radix);
    
    public abstract BigIntegerImpl modPow(BigIntegerImpl exponent, BigIntegerImpl modulus);
}
