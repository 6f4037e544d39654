package danger.app;

import danger.system.Bitmaps;
import danger.ui.Bitmap;
import danger.ui.ImageCodec;
import danger.util.DEBUG;

import java.util.Vector;

/**
 * Decodes photo bitmaps on one background thread and reports each result to the event's target.
 */
class ImageDecoderThread extends Listener implements Runnable, ResourceIDs
{
    private boolean mThreadRunning = false;

    // queue of pending decode events, each carrying a PhotoRecord as argument
    private static Vector mTasks;

    /** Add bitmap decoding task to queue.
      */

    public void queueDecodeTask(Event currentEvent)
    {
        // mThreadRunning is read and written only while holding mTasks. So a task added after
        // run() finds the queue empty starts a fresh thread instead of being stranded.
        synchronized (mTasks) {
            //
            // Determine if bitmap decoding job is already queued,
            // if so, just move it to the front
            //

            int  flag   = 0;
            int  uid    = ((PhotoRecord) currentEvent.argument).getUid();
            int  length = mTasks.size();

            // An already queued event with the same uid moves to the front. The new event itself
            // is dropped, so the result goes to the earlier event's target.
            for (int i = 0; i < length; i++) {
                Event queuedEvent = (Event) mTasks.elementAt(i);

                if (((PhotoRecord) queuedEvent.argument).getUid() == uid) {
                    mTasks.removeElementAt(i);
                    mTasks.insertElementAt(queuedEvent, 0);
                    flag = 1;
                }
            }

            if (flag == 0) {
                // not already queued, add it
                mTasks.addElement(currentEvent);
            }

            //
            // Launch thread
            //

            if (mThreadRunning == false) {
                Thread thread = new Thread(this,
                                           "PhotoRecord.ImageDecoderThread");
                thread.start();
                mThreadRunning = true;
            }
        }
    }

    public Bitmap decodeBitmap (int rawBitmapDataType, byte[] rawBitmapData)
    {
        Bitmap decodedBitmap = null;

        try {
            switch (rawBitmapDataType) {
            // Type 2 is JPEG data. Type 3 ignores the data and returns a fixed system bitmap. Any
            // other type, or a decode failure, yields null.
            case 2:
                decodedBitmap = ImageCodec.decodeJPEG(rawBitmapData);
                break;
            case 3:
                decodedBitmap = Bitmaps.get(ID_PhotoTestData2);
                break;
            default:
                decodedBitmap = null;
                break;
            }
        } catch (Throwable tt) {
            DEBUG.p("PhotoRecord.ImageDecoderThread.DecodeBitmap caught " +
                    "exception: " + tt);

            tt.printStackTrace();
        }

        return decodedBitmap;
    }

    public void run()
    {
        // Keep looping until we run out of work to do. Be sure to set
        // mThreadRunning to false before exiting when there is no more
        // work to do.
        try {
            while (true) {
                Event currentEvent;

                synchronized (mTasks) {
                    //
                    // Take the next task from the front of the queue
                    //

                    if (mTasks.size() < 1) {
                        mThreadRunning = false;
                        return;
                    }

                    // Decoding happens outside the lock, so callers can keep queueing while a
                    // bitmap is decoded.
                    currentEvent = (Event) mTasks.elementAt(0);
                    mTasks.removeElementAt(0);
                }

                //
                // Decode the bitmap
                //

                PhotoRecord myPhotoRecord =
		    (PhotoRecord) currentEvent.argument;

                myPhotoRecord.setDecodedBitmap
                    (decodeBitmap(myPhotoRecord.getRawBitmapDataType(),
                                  myPhotoRecord.getRawBitmapData()));
                Listener target = currentEvent.target;
                // The decoded bitmap, possibly null, is already set on the record when this event
                // arrives.
                target.sendEvent( new Event (target, EventType.EVENT_PHOTO_GALLERY_UPDATED,
                              EventType.BITMAP_DECODED, 0, myPhotoRecord));
            }
        } catch (Exception ee) {
            DEBUG.p("PhotoRecord.ImageDecoderThread.run() caught exception: " + ee);
            ee.printStackTrace();
            synchronized (mTasks) {
                mThreadRunning = false;
            }
        }
    }

    public ImageDecoderThread()
    {
        mTasks = new Vector();
    }
}
