package danger.crypto;

// this is an internal Java interface, not a user-facing one. it defines the API
// behind the SHA wrapper
abstract class SHAImpl {
      
    /**
     * The installed factory makes one of these for each SHA wrapper.
     */
    public abstract void update(byte[] buffer);
    public abstract void update(byte[] buffer, int offset, int length);
    public abstract byte[] digest();
}
