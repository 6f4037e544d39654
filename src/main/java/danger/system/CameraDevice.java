package danger.system;

import danger.ui.Bitmap;

/** Low level access to the onboard camera.
  *
  * <p>convenience method: capture() uses all other methods to
  * return a bitmap of the current image.
  * <a href="#capture()">capture()</a>.
  */
public class CameraDevice
{
    /** get the current Camera device */
    public static CameraDevice getSystemCamera()
    {
        // Always the single instance; the constructor is private.
        return sTheCamera;
    }

    /** callback hook to native code for getting width */
    private native final int _get_width();

    /** Query the width of current stream.
        @return width in pixels
    */
    public int getWidth()
    {
        // Simulator builds report a fixed 120x90 stream without calling native code.
        if (!Config.SIMULATOR())
            return _get_width();
        else
            return 120;
    }

    /** callback hook to native code for getting height */
    private native final int _get_height();

    /** Query the height in pixels of current stream.
        @return height in pixels
    */
    public int getHeight()
    {
        if (!Config.SIMULATOR())
            return _get_height();
        else
            return 90;
    }

    /** callback hook to native code for getting colorspace */
    private native final int _get_colorspace();

    /** Query the colorspace of current stream.
        @return colorspace
    */
    public int getColorSpace()
    {
        if (!Config.SIMULATOR())
            return _get_colorspace();
        else
            return kDefaultColorspace;
    }

    /** callback hook to native code for capturing */
    private native final int _capture(Bitmap frame);

    /** Grab a current frame from the camera stream
        into the given Bitmap. If the given Bitmap
        is null or does not match the stream, then a new one will be allocated.

        @param frame the Bitmap to grab the image into

        @return frame, or null if the capture failed
    */
    public Bitmap capture(Bitmap frame)
    {
        if (!Config.SIMULATOR())
        {
            int result = 1;

            // At most two tries. A positive result allows one retry; a negative one, or a second
            // failure, ends the loop and returns null.
            for (int tries = 2; (tries > 0) && (result > 0); tries--)
            {
                // Get current camera characteristics
                int w  = getWidth();
                int h  = getHeight();
                int cs = getColorSpace();

                Bitmap target = null;

                // The caller's bitmap is reused only if it already matches the size and
                // kDefaultColorspace. Otherwise a new one is allocated, and that is what gets
                // returned.
                if  ((frame == null) || (frame.getWidth() != w) ||
                    (frame.getHeight() != h) ||
                    (frame.getColorSpace() != kDefaultColorspace))
                    frame = new Bitmap(null, w, h, kDefaultColorspace, -1);

                target = frame;

                // Capture into a scratch frame when the stream's colorspace differs
                if (cs != kDefaultColorspace)
                {
                    // sFrame is kept across calls and reallocated only when the size or the stream
                    // colorspace changes.
                    if ((sFrame == null) ||
                         (sFrame.getWidth() != w) ||
                         (sFrame.getHeight() != h) ||
                         (sFrame.getColorSpace() != cs))
                        sFrame = new Bitmap(null, w, h, cs, -1);

                    target = sFrame;
                }else{
                    // Dropped when the stream already uses the default colorspace, so the scratch
                    // bitmap is not kept.
                    sFrame = null;
                }

                // Native call
                result = _capture(target);

                if (result == 0)
                {
                    // Copies the scratch frame into the default-colorspace frame that the caller
                    // receives.
                    if (cs != kDefaultColorspace)
                        sFrame.copyBitsTo(frame, null, null);
                    return frame;
                }
            }

            return null;
        }

        // Simulator builds never capture.
        return null;
    }

    /** callback hook to native code for generating image*/
    private native final boolean _generate_preview_image(Bitmap src, Bitmap dst, int angle);

    /** generate preview image from camera buffer
        @param srcBitmap  source
        @param dstBitmap  destination
        @param rotation  angle in degrees
    */

    public boolean generatePreviewImage(Bitmap srcBitmap, Bitmap dstBitmap, int rotation)
    {
        // error checking
        if (srcBitmap == null || dstBitmap == null ) throw new NullPointerException();

        // rotation
        for(;rotation<0;rotation+=360);
        // With the loop above, rotation ends in 0..359; for example -90 becomes 270 and 450
        // becomes 90.
        for(;rotation>=360;rotation-=360);

        // do it
        return _generate_preview_image(srcBitmap, dstBitmap, rotation);
    }

    private static CameraDevice sTheCamera = new CameraDevice();

    private static Bitmap sFrame;

    /**
     * Every bitmap that capture returns is in this colorspace; other streams are converted through
     * sFrame.
     */
    private static final int kDefaultColorspace = 11;

    private CameraDevice()
    {
    }
}
