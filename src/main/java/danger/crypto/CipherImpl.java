/*
 * Backend contract behind Cipher. getInstance reports through its boolean whether the name is
 * supported, and Cipher returns null when it is false.
 */
package danger.crypto;

abstract class CipherImpl {
        
    public abstract boolean getInstance(String name);

    public abstract int getBlockSize();    
    public abstract void init(byte[] key, byte[] IVC);
    public abstract byte[] encrypt(byte[] cleartext);
    public abstract byte[] decrypt(byte[] ciphertext);
    
}
