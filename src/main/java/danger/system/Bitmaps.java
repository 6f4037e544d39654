package danger.system;

import danger.app.ResourceDatabase;
import danger.ui.Bitmap;

/**
 * Access to the bitmaps of the system resource database.
 *
 * <p>You do not create a Bitmaps object.
 */
public class Bitmaps
{
	/**
	 * Returns the system bitmap with the given id. The result is shared and immutable.
	 *
	 * @param resid id of the bitmap
	 * @return the bitmap, or null if the system resources hold none with that id
	 */
	public static Bitmap get(int resid)
	{
		return ResourceDatabase.getSysBitmap(resid);
	}

	private Bitmaps()
	{
	}
}
