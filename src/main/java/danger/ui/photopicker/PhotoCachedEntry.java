/*
 * Holds a photo record alongside a bitmap that is allocated at a fixed size when the entry is
 * built.
 */
package danger.ui.photopicker;

import danger.app.PhotoRecord;
import danger.ui.Bitmap;

class PhotoCachedEntry
{
        public PhotoRecord mRecord;
        public Bitmap mBitmap;

        public PhotoCachedEntry( int width, int height )
        {
                mBitmap = new Bitmap( width, height );
                // The entry starts with no record until one is assigned to this public field.
                mRecord = null;
        }
}
