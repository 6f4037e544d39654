/*
 * Arbitrary-size integer arithmetic is delegated to a BigIntegerImpl made by the installed
 * CryptoFactory, which each public constructor requests through this(). A factory must be
 * installed through CryptoFactory.installFactory first; otherwise getFactory returns null and
 * construction throws NullPointerException. The set methods change this instance in place. The
 * arithmetic methods wrap whatever impl the backend returns in a new BigInteger through the
 * private constructor. selfTest checks the backend against fixed expected results.
 */
package danger.crypto;

import danger.util.DEBUG;

/** BigInteger
 *
 * This class is a replacement for java.math.BigInteger. All operations are
 * delegated to a BigIntegerImpl obtained from the CryptoFactory.
 */
public class BigInteger {
    public void set(byte[] buffer, int offset, int length) {
        mImplementation.set(buffer, offset, length);
    }
    /**
     * Covers the whole array; a null buffer throws NullPointerException when buffer.length is
     * read.
     */
    public void set(byte[] buffer) {
        set(buffer, 0, buffer.length);
    }
    public void set(int value) {
        mImplementation.set(value);
    }
    public void set(String buffer, int radix) {
        mImplementation.set(buffer, radix);
    }
    
    /**
     * The argument's impl is passed straight to the backend, and the returned impl is wrapped
     * without another factory call.
     */
    public BigInteger add(BigInteger addend) {
        return new BigInteger(mImplementation.add(addend.mImplementation));
    }
    
    public BigInteger multiply(BigInteger factor) {
        return new BigInteger(mImplementation.multiply(factor.mImplementation));
    }

    public BigInteger mod(BigInteger modulus) {
        return new BigInteger(mImplementation.mod(modulus.mImplementation));
    }

    public BigInteger modInverse(BigInteger modulus) {
        return new BigInteger(mImplementation.modInverse(modulus.mImplementation));
    }

    public byte[] toByteArray() {
        return mImplementation.toByteArray();
    }
    public int toInteger() {
        return mImplementation.toInteger();
    }
    
    public String toString(int radix) {
        return mImplementation.toString(radix);
    }
    
    public BigInteger modPow(BigInteger exponent, BigInteger modulus) {
        return new BigInteger(mImplementation.modPow(exponent.mImplementation, modulus.mImplementation));
    }
    
    
    /**
     * Takes an existing impl instead of asking the factory; only the arithmetic methods use it.
     */
    private BigInteger(BigIntegerImpl implementation) {
        mImplementation = implementation;
    }
    
    public BigInteger() {
        mImplementation = CryptoFactory.getFactory().makeBigIntegerImpl();
    }
    
    /**
     * this() creates an empty backend first, so set has an impl to fill.
     */
    public BigInteger(int value) {
        this();
        set(value);
    }
    
    public BigInteger(byte[] buffer, int offset, int length) {
        this();
        set(buffer, offset, length);
    }
    
    public BigInteger(byte[] buffer) {
        this();
        set(buffer);
    }
    
    public BigInteger(String buffer, int radix) {
        this();
        set(buffer, radix);
    }

    /**
     * The only state. Every operation reads or replaces it.
     */
    private BigIntegerImpl  mImplementation;
    
    
    /**
     * Logs the first mismatch through DEBUG.p and returns false at once; returns true only if
     * every check passes.
     */
    public static boolean selfTest() {
        // wildly inadequate, but better than nothing
        
        byte[] b1 = (new BigInteger(23000)).toByteArray();
        // toByteArray is expected to be big-endian two's complement of minimal length: 23000 =
        // 89*256 + 216, so two bytes 0x59, 0xD8.
        if (b1.length !=2 || (b1[0] != 89) || (b1[1] != (byte) 216)) {
            DEBUG.p("BigInteger test failed: 23000");
            return false;
        }

        // A negative value that fits in one signed byte stays one byte.
        byte[] b2 = (new BigInteger(-30)).toByteArray();
        if (b2.length !=1 || b2[0] !=-30) {
            DEBUG.p("BigInteger test failed: -30");
            return false;
        }

        // 226 is 0xE2, whose top bit is set, so a leading zero byte keeps the value positive and
        // the result is two bytes long.
        byte[] b3 = (new BigInteger(226)).toByteArray();
        if (b3.length !=2 || b3[0] !=0 || b3[1] !=(byte)226) {
            DEBUG.p("BigInteger test failed: 226");
            return false;
        }

        // -65000 is ...FF0218 in two's complement: 0x10000 - 65000 = 536 = 0x0218, and one 0xFF
        // byte is kept as the sign, giving three bytes.
        byte[] b4 = (new BigInteger(-65000)).toByteArray();
        if (b4.length !=3 || b4[0] !=-1 || b4[1] !=2 || b4[2] !=24) {
            DEBUG.p("BigInteger test failed: -65000");
            return false;
        }

        byte[] b5 = (new BigInteger(233495814)).toByteArray();
        if (b5.length !=4 || b5[0] !=13 || b5[1] != -22 || b5[2] !=-35 || b5[3] !=6) {
            DEBUG.p("BigInteger test failed: 233495814");
            return false;
        }

        byte[] b6 = new byte[6];
        b6[0] = 11;
        b6[1] = 58;
        b6[2] = 115;
        b6[3] = -50;
        b6[4] = 47;
        b6[5] = -14;
        // Round trip: the six bytes must come back unchanged, and the same value must print as
        // 12345678901234 in base 10.
        BigInteger bigk = new BigInteger(b6);
        byte[] b7 = bigk.toByteArray();
        if (b7.length !=6 || b7[0] !=11 || b7[1] !=58 || b7[2] !=115 || b7[3] !=-50 || b7[4] !=47 || b7[5] !=-14) {
            DEBUG.p("BigInteger test failed: 0x0B3A73CE2FF2");
            return false;
        }
        if (!bigk.toString(10).equals("12345678901234")) {
            DEBUG.p("BigInteger test failed: string 12345678901234");
            return false;
        }

        // Checks parsing of a hexadecimal string against its base-10 rendering.
        BigInteger bigk2 = new BigInteger("5C003EC7089556A402D8E7", 16);
        if (!bigk2.toString(10).equals("111222333444555666777888999")) {
            DEBUG.p("BigInteger test failed: string 111222333444555666777888999" + " != '" + bigk2.toString(10) + "'");
            return false;
        }

        // 37^3 = 50653, and 50653 mod 10000 = 653.
        int foo =   (new BigInteger(37)).modPow(new BigInteger(3), new BigInteger(10000)).toInteger();
        if (foo != 653) {
            DEBUG.p("BigInteger test failed: 37^3 mod 10000 != 563");
            return false;
        }

        // The ten-byte product starts with a zero byte because its top byte 0x9C has the sign bit
        // set.
        BigInteger prod = (new BigInteger(233495814)).multiply(new BigInteger(b6));
        b7 = prod.toByteArray();
        if (b7.length != 10 || b7[0] !=0 || b7[1] !=-100 || b7[2] !=69 || b7[3] !=1 || b7[4] !=12 ||
            b7[5] !=62 || b7[6] !=-45 || b7[7] !=109 || b7[8] !=9 || b7[9] !=-84 ) {
            DEBUG.p("BigInteger test failed: " + "0x9C45010C3ED36D09AC != " + prod.toString(16) );
            return false;
        }

        // The modulus is itself a product of two ints. big2 is reused for the mod, add and
        // modInverse checks below.
        BigInteger mod = (new BigInteger(919876621)).multiply(new BigInteger(747901650));
        BigInteger big2 = prod.multiply(new BigInteger(408864423));
        BigInteger big3 = big2.mod(mod);
        b7 = big3.toByteArray();
        if (b7.length != 8 || b7[0] !=6 || b7[1] !=50 || b7[2] !=100 || b7[3] !=126 || b7[4] !=19 ||
            b7[5] !=68 || b7[6] !=-88 || b7[7] !=126) {
            DEBUG.p("BigInteger test failed: " + "0x0632647E1344A87E != " + big3.toString(16) );
            return false;
        }

        big3 = mod.add(big2);
        b7 = big3.toByteArray();
        if (b7.length != 13 || b7[0] !=14 || b7[1] != -32 || b7[2] !=82 || b7[3] != -78 || b7[4] !=-40
            || b7[5] !=63 || b7[6] != -105 || b7[7] !=-97 || b7[8] !=28 || b7[9] != 40 || b7[10] !=3 || b7[11] != -13 || b7[12] !=-34) {
            DEBUG.p("BigInteger test failed: " + "0x0EE052B2D83F979F1C2803F3DE != " + big3.toString(16) );
            return false;
        }

        BigInteger modul3 = new BigInteger("98C2FA8393F9CAB", 16);
        // Reduces big2 first, then inverts the result modulo a hex-parsed modulus.
        BigInteger big4 = big2.mod(mod).modInverse(modul3);
        b7 = big4.toByteArray();

        if (b7.length != 8 || b7[0] !=1 || b7[1] !=27 || b7[2] !=-61 || b7[3] !=-17 || b7[4] !=61 ||
            b7[5] !=-18 || b7[6] !=-84 || b7[7] !=22 ) {
            DEBUG.p("BigInteger test failed: " + "0x011BC3EF3DEEAC16 != " + big4.toString(16) );
            return false;
        }

        return true;
    }

}
