package danger.ui;

/**
 * An immutable bitmap is a bitmap that is constant.  Its pixel values can
 * never be modified.
 * <p>
 * However, ImmutableBitmaps are fully functional Bitmap objects from the
 * Java perspective, which means that classes like Pen and so on treat
 * them equally.
 */
public class ImmutableBitmap extends Bitmap
{
    /**
     * mID and mNext link these into a list. mSrc supplies the shared cache.
     */
    int               mID;
    ImmutableBitmap   mNext;
    Bitmap            mSrc;
    
    // illegal methods
    //
    
    public Pen createPen (int width, int height)
    {
        // Every method that could change or expose the pixels throws UIException.
        throw (new UIException ("Bitmap is immutable."));
    }
    
    public final void copyScaled (Bitmap src)
    {
        throw (new UIException ("Bitmap is immutable."));
    }
    
    public final boolean copyRotated (Bitmap src, int angle)
    {
        throw (new UIException ("Bitmap is immutable."));
    }
    
    public void replaceColor (int color, int replaceColor)
    {
        throw (new UIException ("Bitmap is immutable."));
    }

    public void replacePaletteColor (int color, int replaceColor)
    {
        throw (new UIException ("Bitmap is immutable."));
    }
    
    public void setTransparentColor (int color)
    {
        throw (new UIException ("Bitmap is immutable."));
    }

    /**
     * Throws so the pixel array, shared by reference with the source, is never handed out.
     */
    public byte[] getPixels ()
    {
        throw (new UIException ("Bitmap is immutable."));
    }
    
    boolean isImmutable ()
    {
        return true;
    }
    
    public  int             getID ()
    {
        return mID;
    }    
    
    public  ImmutableBitmap getNext ()
    {
        return mNext;
    }
    
    Object  getCache ()
    {
        // The cache lives on the source, so the source and this wrapper share it.
        return mSrc.mCache;
    }
    
    void    setCache (Object obj)
    {
        mSrc.mCache = obj;
    }
    
    public ImmutableBitmap (Bitmap src)
    {
        // Uses ID 0 and no next entry.
        this (src, 0, null);
    }
    
    public ImmutableBitmap (Bitmap src, int id, ImmutableBitmap next)
    {
        mWidth = src.mWidth;
        mHeight = src.mHeight;
        mStride = src.mStride;
        mColorSpace = src.mColorSpace;
        mTransparentColor = src.mTransparentColor;
        // The same array as the source, not a copy.
        mPixels = src.mPixels;
        mPaletteOffset = src.mPaletteOffset;
        
        mID = id;
        mNext = next;
        mSrc = src;
    }
}
