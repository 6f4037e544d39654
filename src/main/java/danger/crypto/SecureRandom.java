package danger.crypto;

/** SecureRandom
 *
 * This is an abstraction for a secure RNG. It fills buffers with random bytes.
 */
public class SecureRandom {
    public void getBytes(byte[] buffer, int offset, int length) {
        mImplementation.getBytes(buffer, offset, length);
    }
    /**
     * Fills the whole array, starting from index 0.
     */
    public void getBytes(byte[] buffer) {
        getBytes(buffer, 0, buffer.length);
    }
    
    /**
     * Needs an installed factory, and the impl stays fixed for this object's lifetime.
     */
    public SecureRandom() {
        mImplementation = CryptoFactory.getFactory().makeSecureRandomImpl();
    }

    private SecureRandomImpl mImplementation;
}
