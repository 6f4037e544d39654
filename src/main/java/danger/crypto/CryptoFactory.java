package danger.crypto;

/** CryptoFactory
 *
 * This class creates the implementation objects behind the crypto wrapper
 * classes, so that the implementation in use is chosen at runtime by the
 * installed factory.
 */
public abstract class CryptoFactory {
    /** CryptoFactory.getFactory
     *
     * This method returns the installed CryptoFactory.
     */
    public static CryptoFactory getFactory() {
        // This is null until installFactory runs, and every wrapper constructor dereferences it.
        return sFactory;
    }
    
    public abstract SHAImpl makeSHAImpl();
    public abstract MD5Impl makeMD5Impl();
    
    public abstract SecureRandomImpl makeSecureRandomImpl();
    
    public abstract BigIntegerImpl makeBigIntegerImpl();
    
    public abstract CipherImpl makeCipherImpl();
    
    /** CryptoFactory.installFactory
     *
     * This method installs the CryptoFactory returned by getFactory.
     */
    public static void installFactory(CryptoFactory factory) {
        // Wrappers already built keep their impls; only objects created afterwards use the new
        // factory.
        sFactory = factory;
    }
    
    private static CryptoFactory sFactory;
}
