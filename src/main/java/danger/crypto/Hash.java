package danger.crypto;

/** Hash
 *
 * A Java wrapper for a crypto hash function.
 */
interface Hash {
    
    public void update(byte[] buffer, int offset, int length);
    public void update(byte[] buffer);
    public byte[] digest();
    /**
     * Returns a new empty hash of the same kind; HMAC uses it for the outer pass.
     */
    Hash create();
    
}
