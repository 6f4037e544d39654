package danger.crypto;

/**
 * Backend for SecureRandom; the installed factory makes one for each SecureRandom object.
 */
abstract class SecureRandomImpl {

    /**
     * Fills length bytes of buffer, starting at offset, with random bytes.
     */
    public abstract void getBytes(byte[] buffer, int offset, int length);
}
