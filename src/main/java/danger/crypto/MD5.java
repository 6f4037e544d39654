package danger.crypto;

/** MD5
 *
 * This is a wrapper for the MD5 digest. The work is done by an MD5Impl
 * obtained from the CryptoFactory.
 */
public class MD5 implements Hash {
    public void update(byte[] buffer) {
        mImplementation.update(buffer);
    }
  
    public void update(byte[] buffer, int offset, int length) {
        mImplementation.update(buffer, offset, length);
    }
    
    public byte[] digest() {
        return mImplementation.digest();
    }
    
    /**
     * This is a fresh MD5 with no data in it, not a copy of this one's state.
     */
    public Hash create() {
        return new MD5();
    }

    /**
     * Needs an installed factory; otherwise getFactory returns null and this throws.
     */
    public MD5()
    { 
        CryptoFactory factory = CryptoFactory.getFactory(); 
        mImplementation = factory.makeMD5Impl();
    }


    private MD5Impl mImplementation;
}
