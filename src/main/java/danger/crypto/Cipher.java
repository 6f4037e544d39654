package danger.crypto;

/** Cipher
 *
 * A Java wrapper for a crypto cipher. The actual work is done by a CipherImpl
 * obtained from the CryptoFactory.
 */
public class Cipher {
    public int getBlockSize() {
        return mImplementation.getBlockSize();
    }
    
    public void init(byte[] key, byte[] iv) {
        mImplementation.init(key, iv);
    }
    
    public byte[] encrypt(byte[] cleartext) {
        return mImplementation.encrypt(cleartext);
    }

    public byte[] decrypt(byte[] ciphertext) {
        return mImplementation.decrypt(ciphertext);
    }
        
    /**
     * Each call makes a fresh impl, so no two Cipher objects share one.
     */
    public static Cipher getInstance(String name) {
        // returns null for an unsupported cipher name instead of throwing
        CipherImpl impl = CryptoFactory.getFactory().makeCipherImpl();
        if (impl.getInstance(name))
            return new Cipher(impl);
        return null;
    }
    
    /**
     * Only getInstance constructs a Cipher, so every Cipher holds an impl that accepted its name.
     */
    private Cipher(CipherImpl implementation) {
        mImplementation = implementation;
    }
    
    private CipherImpl mImplementation;
}
