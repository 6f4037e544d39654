/*
 * Backend that the MD5 wrapper forwards its update and digest calls to.
 */
package danger.crypto;

abstract class MD5Impl {
      
    public abstract void update(byte[] buffer);
    public abstract void update(byte[] buffer, int offset, int length);
    public abstract byte[] digest();
}
