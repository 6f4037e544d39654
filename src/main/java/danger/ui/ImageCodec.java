/*
 * Static entry point for image codecs that delegates to a JPEG and a PNG implementation. Each
 * implementation must be installed through installJPEGImpl or installPNGImpl before its encode or
 * decode calls are made. decodeImage checks the header with isPNG, then isJPEG, and returns null
 * when neither matches. The offset and end arguments mark positions in the array, and the
 * one-argument versions pass 0 and the array length.
 */
package danger.ui;

public class ImageCodec
{
    /**
     * Each is set once by its install method; later installs are ignored.
     */
    static JPEGCodecImpl    mJPEGImpl;
    static PNGCodecImpl     mPNGImpl;
    
    // JPEG Codec
    //
    public static int encodeJPEG (Bitmap bitmap, byte[] buf, int quality)
    {   
        return mJPEGImpl.encode (bitmap, buf, quality);
    }
    
    public static Bitmap decodeJPEG (byte[] buf)
    {
        // Decodes the whole array, from 0 up to buf.length.
        return mJPEGImpl.decode (buf, 0, buf.length);
    }
    
    public static Bitmap decodeJPEG (byte[] buf, int offset, int end)
    {
        return mJPEGImpl.decode (buf, offset, end);
    }
    
    public static boolean isJPEG (byte[] buf)
    {
        return isJPEG (buf, 0, buf.length);
    }
    
    public static boolean isJPEG (byte[] buf, int offset, int end)
    {
        // Requires end above 11 and 11 bytes from offset, then compares fixed header bytes starting at offset.
        if (end > 11 && end - offset >= 11
            && buf[offset + 0] == (byte)0xFF
            && buf[offset + 1] == (byte)0xD8
            && buf[offset + 2] == (byte)0xFF
            && buf[offset + 3] == (byte)0xE0
            && buf[offset + 6] == (byte)'J'
            && buf[offset + 7] == (byte)'F'
            && buf[offset + 8] == (byte)'I'
            && buf[offset + 9] == (byte)'F'
            && buf[offset + 10] == (byte)0x00)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    // PNG Codec
    //
    public static Bitmap decodePNG (byte[] data)
    {
        return mPNGImpl.decode (data, 0, data.length);
    }

    public static Bitmap decodePNG (byte[] data, int start, int end)
    {
        return mPNGImpl.decode (data, start, end);
    }

    public static boolean isPNG (byte[] data)
    {
        return isPNG (data, 0, data.length);
    }

    public static boolean isPNG (byte[] buf, int offset, int end)
    {
        // Needs 8 bytes from offset and compares them with a fixed signature; shorter ranges
        // return false without reading the array.
        if (end > 8 && end - offset >= 8
               && (byte) 0x89 == buf[offset + 0]
               && (byte) 0x50 == buf[offset + 1]
               && (byte) 0x4E == buf[offset + 2]
               && (byte) 0x47 == buf[offset + 3]
               && (byte) 0x0D == buf[offset + 4]
               && (byte) 0x0A == buf[offset + 5]
               && (byte) 0x1A == buf[offset + 6]
               && (byte) 0x0A == buf[offset + 7])
        {
            return true;
        }
        else
        {
            return false;
        }
    }

       
    // Convenience functions
    //
    
    public static Bitmap decodeImage (byte[] buf)
    {
        return decodeImage (buf, 0, buf.length);
    }
    
    public static Bitmap decodeImage (byte[] buf, int offset, int end)
    {
        // Picks a codec by header signature; data matching neither signature gives null and no
        // codec is called.
        if (isPNG (buf, offset, end))
            return decodePNG (buf, offset, end);
        else if (isJPEG (buf, offset, end))
            return decodeJPEG (buf, offset, end);
        else
            return null;
    }
    
    public static void installJPEGImpl (JPEGCodecImpl JPEGImpl)
    {
        // The first installed implementation wins; a second install is ignored.
        if (mJPEGImpl == null)
            mJPEGImpl = JPEGImpl;
    }
    public static void installPNGImpl (PNGCodecImpl PNGImpl)
    {
        if (mPNGImpl == null)
            mPNGImpl = PNGImpl;
    }
}
