package danger.crypto;

/** HMAC
 *
 * This class is a Java implementation of HMAC. It needs a Hash object for the
 * digest.
 */
public class HMAC {
    /**
     * Call this before update, because it feeds the inner pad into mHash and any earlier data
     * would come before the pad.
     */
    public void init(byte[] key) {
        byte[] keyCopy = key;
        // keys are normalized to 64 bytes: longer ones are hashed, shorter ones zero-padded
        if (keyCopy.length > 64) {
            // Long keys are hashed with a fresh Hash of the given kind, then zero-padded.
            Hash tmpSHA = mHash.create();
            tmpSHA.update(keyCopy);
            keyCopy = tmpSHA.digest();
        }            
        if (keyCopy.length < 64) {
            byte[] tmpBuffer = keyCopy;
            keyCopy = new byte[64];
            System.arraycopy(tmpBuffer, 0, keyCopy, 0, tmpBuffer.length);
            for (int i = tmpBuffer.length; i < keyCopy.length; ++i) {
                keyCopy[i] = 0;
            }
        }
        byte[] padBuffer = new byte[keyCopy.length];
        mKey_O =  new byte[keyCopy.length];
        for (int i = 0; i < keyCopy.length; i++ ) {
            // 0x36 is the inner pad and 0x5c the outer pad. The outer key is kept for digest.
            padBuffer[i] = (byte) (keyCopy[i] ^  0x36);
            mKey_O[i]    = (byte) (keyCopy[i] ^  0x5c);
        }
        
        mHash.update(padBuffer);
    }

    public void update(byte[] buffer, int offset, int length) {
        mHash.update(buffer, offset, length);
    }
    
    public void update(byte[] buffer) {
        mHash.update(buffer);
    }
    
    public byte[] digest() {
        // The outer pass uses a fresh hash from create(). mHash does not get the inner pad again,
        // so another MAC needs another init.
        byte[] digest = mHash.digest();
        Hash newHash = mHash.create();
        newHash.update(mKey_O);
        newHash.update(digest);
        return newHash.digest();
    }

    public static String makeBufferPrintable(byte[] buffer, int offset, int length) {
        // debugging method
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = offset; i < offset+length; ++i) {
            if (i > offset)
                stringBuffer.append(' ');
            // Masks the byte so it reads 0..255 rather than a negative value.
            int ch = ((int) buffer[i]) & 0xff;
            // Printable bytes show as the char, a slash and the hex, e.g. 0x41 prints as "A/41".
            // 0x7f is included.
            if (ch >= 0x20 && ch <= 0x7f) {
                stringBuffer.append((char) ch);
                stringBuffer.append('/');
            }
            // Always two hex digits, e.g. 10 prints as "0a".
            stringBuffer.append(Integer.toString(ch/16, 16));
            stringBuffer.append(Integer.toString(ch % 16, 16));
        }
        return stringBuffer.toString();
    }

    
    public static String makeBufferPrintable(byte[] buffer) {
        // debugging method
        return makeBufferPrintable(buffer, 0, buffer.length);
    }
            

    public HMAC(Hash hash) {
        mHash = hash;
    }
    
    private Hash mHash;
    private byte[]  mKey_O;

}
