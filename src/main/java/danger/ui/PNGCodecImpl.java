package danger.ui;

/**
 * The abstract method is package-private, so only classes in danger.ui can implement it.
 * Installed through ImageCodec.installPNGImpl.
 */
public abstract class PNGCodecImpl {
    /**
     * Decodes the PNG image in data[start..end) (end is an absolute index).
     */
    abstract Bitmap decode (byte[] data, int start, int end);
}
