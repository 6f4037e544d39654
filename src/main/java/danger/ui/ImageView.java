/*
 * View that paints one bitmap at its top left and resizes itself to that bitmap; with a null image
 * it keeps its old size and paints nothing.
 */
package danger.ui;

public class ImageView extends View
{
	private Bitmap  mImage;
	
	public void setImage (Bitmap image)
	{
		mImage = image;
		if (mImage != null)
			setSize (mImage.getWidth(), mImage.getHeight());
	}
	
	public Bitmap getImage ()
	{
		return mImage;
	}
	
    public void paint (Pen pen)
    {
    	if (mImage != null)
    		pen.drawBitmap (0, 0, mImage);
    }
    
    public ImageView ()
    {
    	this (null);
    }
    
    public ImageView (Bitmap bitmap)
    {
    	// Starts at zero size and takes no focus, so a null bitmap leaves the view 0 by 0.
    	super (0, 0, 0, 0);
    	setImage (bitmap);
    	setAcceptFocus (false);
    }
}
