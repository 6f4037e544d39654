/*
 * Abstract JPEG encoder and decoder that ImageCodec delegates to.
 */
package danger.ui;

public abstract class JPEGCodecImpl {
    abstract int encode (Bitmap bitmap, byte[] buf, int quality);
    abstract Bitmap decode (byte[] buf, int offset, int end);
}
