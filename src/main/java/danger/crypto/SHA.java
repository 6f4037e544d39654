package danger.crypto;

/** SHA
 *
 * This is a Java class that implements the SHA-1 cryptographic digest
 * algorithm. The work is done by an SHAImpl obtained from the CryptoFactory,
 * so the user of this class does not see which implementation is in use.
 *
 */
public class SHA implements Hash {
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
      * This is a fresh SHA with no data in it, not a copy of this one's state. HMAC relies on this
      * for the outer pass.
      */
     public Hash create() {
        return new SHA();
    }
   
   /**
    * Needs an installed factory; otherwise getFactory returns null and this throws.
    */
   public SHA()
   { 
        CryptoFactory factory = CryptoFactory.getFactory(); 
        mImplementation = factory.makeSHAImpl();
   }


    private SHAImpl mImplementation;
}
