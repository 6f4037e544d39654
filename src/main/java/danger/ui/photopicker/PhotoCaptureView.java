package danger.ui.photopicker;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.PhotoRecord;
import danger.app.ResourceIDs;
import danger.audio.Sound;
import danger.system.Bitmaps;
import danger.system.Config;
import danger.system.Hardware;
import danger.system.Strings;
import danger.system.SystemTimer;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.IconPicker;
import danger.ui.ImageCodec;
import danger.ui.Layout;
import danger.ui.Menu;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.View;
import danger.util.DEBUG;

class PhotoCaptureView extends PhotoBaseView implements PhotoPickerCommands, Runnable, ResourceIDs, SystemStrings
{
        private Button mOkButton;
	private Button mFlipButton;
        private IconPicker mIconPicker;

        private ShutterView mShutterView;

        private Rect mFrameRect;
        private Bitmap mScaledBitmap;

        private int mCurrentBuffer = 0;
        private boolean mFrameFlip[];
        private Bitmap mRawBitmap;
        private Bitmap mFrames[];
        private Bitmap mErrorBitmap;
        private byte[] mEncodedData;
        private boolean mIsRunning;
        private boolean mFlipImage;
        private boolean mKeepDrawing;
        private Thread mThread = null;
        private int mMode;
        private boolean mButtonsDisabled;
        private Object mSimulatorLock;
        private byte[] mSimulatorBuffer;
        private int mSimulatorWhichData;
        private int mNewestIndex;
        private int mPaintIndex;
        private boolean mPaintPending;
        private static final int kCmd_PaintBuffer = 9000;

        private static Object sCaptureLock = new Object();

        public void onAddedToParent()
        {
                super.onAddedToParent();
                if (mParent != null)
                {
                        mFlipImage = PhotoPickerPrefs.getInstance().getFlipImageSetting();
                        mMode = PhotoPickerPrefs.getInstance().getCaptureModeSetting();
                }

                Bitmap okIcon = Bitmaps.get( ID_ICON_PHOTO_CAPTURE_BUTTON );
                mOkButton = new Button( okIcon, Strings.get( kRsrc_Capture ) );
                mOkButton.setBitmapAlignment( 1 );
                mOkButton.setPosition( mFrameRect.right + 6 , mFrameRect.top + 6 );
                mOkButton.setEvent( new Event( this, kCmd_CapturePhoto, 0, 0, null ) );
                mOkButton.show();
                addChild( mOkButton );

                Bitmap flipIcon = Bitmaps.get( ID_ICON_PHOTO_FLIP );
                mFlipButton = new Button( flipIcon, Strings.get( kRsrc_Flip ) );
                mFlipButton.setBitmapAlignment( 1 );
                mFlipButton.setEvent( new Event( this, kCmd_FlipImage, 0, 0, null ) );
                mFlipButton.show();
                addChild( mFlipButton );
                Layout.alignLeft( mFlipButton, mOkButton );
                Layout.positionBelow( mFlipButton, mOkButton, 6 );

                mIconPicker = new IconPicker( 1, 50 );
                Bitmap singleImage = Bitmaps.get( ID_ICON_PHOTO_CAPTURE_REVIEW );
                mIconPicker.addIcon( singleImage );
                Bitmap continuousImage = Bitmaps.get( ID_ICON_PHOTO_CAPTURE_CONTINUOUS );
                mIconPicker.addIcon( continuousImage );
                mIconPicker.setEvent( this, kCmd_ChangeCaptureMode, 0, null );
                mIconPicker.show();
                mIconPicker.setValue( mMode );
                addChild( mIconPicker );
                Layout.alignLeft( mIconPicker, mFlipButton );
                Layout.positionBelow( mIconPicker, mFlipButton, 6 );
        }

        public void adjustActionMenuState( Menu menu )
        {
                menu.removeAllItems();

                menu.addItem( Strings.get( kRsrc_ViewGallery ), kCmd_SetVisibleView, 1, null, getParent() ).setShortcut( '\u0002' );
        }

        public void show()
        {
                // Fill the frame with a background color
                Pen pen = mScaledBitmap.createPen();
                pen.setColor( 0xAAAAAA );
                pen.fillRect( 0, 0, mScaledBitmap.getWidth(), mScaledBitmap.getHeight() );

                setFocusedChild( mOkButton );
                startCaptureThread();
                super.show();
        }

        public void hide()
        {
                stopCaptureThread();
                super.hide();
        }

        public boolean receiveEvent( Event event )
        {
                switch (event.type)
                {
                        case kCmd_CapturePhoto:
                        {
                                synchronized (mShutterView)
                                {
                                        mShutterView.Shutter();
                                }
                        }
                        return true;
                        case kCmd_FlipImage:
                        {
                                mFlipImage = (mFlipImage) ? false : true;
                                PhotoPickerPrefs.getInstance().setFlipImageSetting( mFlipImage );
                                if (mFlipButton.isFocused())
                                {
                                        setFocusedChild( mOkButton );
                                }
                        }
                        return true;
                        case kCmd_ChangeCaptureMode:
                        {
                                setCaptureMode( mIconPicker.getValue() );
                        }
                        return true;
                        case kCmd_SetCaptureMode:
                        {
                                setCaptureMode( event.data );
                        }
                        return true;
                        case kCmd_PaintBuffer:
                        {
                                paintBuffer( event.data );
                        }
                        return true;
                }
                return super.receiveEvent( event );
        }

/* __________________________ Construction _________________________ */
        public PhotoCaptureView( PhotoGalleryProxy galleryProxy )
        {
                super( galleryProxy );

                mIsRunning = false;
                mKeepDrawing = true;
                mSimulatorLock = new Object();
                mMode = 0;
                mFlipImage = false;
                mButtonsDisabled = false;

                // Allocate Raw camera buffer and the scaled preview bitmap
                int width = mGalleryProxy.getCamera().getWidth();
                int height = mGalleryProxy.getCamera().getHeight();
                int pixelFormat = mGalleryProxy.getCamera().getColorSpace();
                mRawBitmap = new Bitmap( width, height );
                mScaledBitmap = new Bitmap( 144, 108 );
                mErrorBitmap = Bitmaps.get( ID_ICON_PHOTO_CAPTURE_SPLASH );

                // Create a little double-buffer system
                mFrames = new Bitmap[2];
                mFrames[0] = new Bitmap( null, width, height, pixelFormat, -1 );
                mFrames[1] = new Bitmap( null, width, height, pixelFormat, -1 );
                mFrameFlip = new boolean[2];
                mPaintIndex = -1;
                mNewestIndex = -1;
                mEncodedData = new byte[16 * 1024];

                // Set up the rectangle to hold the image
                mFrameRect = new Rect();
                mFrameRect.left = 3;
                mFrameRect.top = 3;
                mFrameRect.right = mFrameRect.left + mScaledBitmap.getWidth() + 6;
                mFrameRect.bottom = mFrameRect.top + mScaledBitmap.getHeight() + 6;

                // Set up the shutter effect
                mShutterView = new ShutterView( this );
                mShutterView.setSize( mFrameRect.getWidth() - 6, mFrameRect.getHeight() - 6 );
                mShutterView.setPosition( mFrameRect.left + 3, mFrameRect.top + 3 );
                addChild( mShutterView );
        }

        public void paint( Pen pen )
        {
                pen.setColor( mStyle.getFrameColor( true, true ) );
                pen.drawRoundRect( mFrameRect, 3, 3 );
                pen.drawBitmap( mFrameRect.left + 3, mFrameRect.top + 3, mScaledBitmap );

                paintChildren( pen );
        }

        public boolean handleBackButton()
        {
                stopCaptureThread();
                showBrowserView();
                return true;
        }

        public void handleJumpButton()
        {
                stopCaptureThread();
        }

        /**
         * Asynchronously acquires a photograph with minimal delay
         * waiting for the user, then hands it back to the capture view.
         */
        static class ShutterView extends View implements Runnable
        {
                private Rect mBounds;
                private SystemTimer mTimer;
                final PhotoCaptureView captureView;

                public void onAddedToParent()
                {
                        mBounds = getBounds();
                }

                public void paint( Pen pen )
                {
                        pen.setColor( mStyle.getFrameColor( true, true ) );
                        pen.fillRect( mBounds );
                        pen.setColor( mStyle.getBackgroundColor( true, false ) );
                        pen.drawLine( mBounds.getWidth() / 2, 0, mBounds.getWidth() / 2, mBounds.getHeight() );
                        pen.drawLine( 0, mBounds.getHeight() / 2, mBounds.getWidth(), mBounds.getHeight() / 2 );
                }

                /**
                 * Shows the shutter, disables the controls and starts the capture in the background.
                 */
                public void Shutter()
                {
                        synchronized (this)
                        {
                                // Start up our "fake shutter"
                                show();
                                captureView.mOkButton.disable();
                                captureView.mFlipButton.disable();
                                captureView.mIconPicker.disable();
                                Sound.play( -1329 );
                                Thread thread = new Thread( this, "PhotoCaptureView.ShutterView" );
                                thread.start();
                        }
                } // Shutter()

                public void run()
                {
                        synchronized (this)
                        {
                                try
                                {
                                        mTimer.setTimeout( 150 );   // Minimum shutter delay
                                        boolean isSimulator = Config.SIMULATOR();
                                        int width;                // the width of the image
                                        int height;               // the height of the image
                                        int pixelFormat = 2;      // type of image
                                        int imageLength;          // image byte array length

                                        // Grab the raw image and turn it into an encoded image
                                        if (!isSimulator)
                                        {
                                                // Non-simulator - acquire image directly from the camera
                                                int buffer = captureView.mCurrentBuffer;
                                                synchronized (captureView.mFrames[buffer])
                                                {
                                                        width = captureView.mFrames[buffer].getWidth();
                                                        height = captureView.mFrames[buffer].getHeight();
                                                        boolean flipFrame = captureView.mFrameFlip[buffer];
                                                        // Reallocate the encoded buffer if necessary
                                                        if ((captureView.mEncodedData.length < (width * height / 2)) ||
                                                        (captureView.mEncodedData.length > (width * height)))
                                                        {
                                                                captureView.mEncodedData = new byte[ (width * height / 2) ];
                                                        }

                                                        Bitmap imageToEncode;
                                                        if (flipFrame)
                                                        {
                                                                Bitmap src = captureView.mFrames[buffer];
                                                                imageToEncode = new Bitmap( null, src.getWidth(), src.getHeight(), src.getColorSpace(), -1 );
                                                                if (!imageToEncode.copyRotated( captureView.mFrames[buffer], 180 ))
                                                                {
                                                                        imageToEncode = captureView.mFrames[buffer];
                                                                }
                                                        }
                                                        else
                                                        {
                                                                imageToEncode = captureView.mFrames[buffer];
                                                        }

                                                        imageLength = ImageCodec.encodeJPEG(imageToEncode, captureView.mEncodedData, 75);

                                                }
                                        }
                                        else
                                        {
                                                // Simulator - use the byte arrays we told the simulator to grab
                                                synchronized (captureView.mSimulatorLock)
                                                {
                                                        captureView.mEncodedData = new byte[ captureView.mSimulatorBuffer.length ];
                                                        // Default simulator size
                                                        width = 96;
                                                        height = 72;
                                                        imageLength = captureView.mEncodedData.length;
                                                        System.arraycopy( captureView.mSimulatorBuffer, 0, captureView.mEncodedData, 0, captureView.mSimulatorBuffer.length );

                                                        // Simulator data uses its own image type
                                                        pixelFormat = 3;
                                                }
                                        }

                                        PhotoRecord record = new PhotoRecord( captureView.mEncodedData, imageLength, pixelFormat, width, height );

                                        int sleepTime = mTimer.timeToExpiration();
                                        try
                                        {
                                                Thread.sleep( sleepTime );
                                        }
                                        catch (InterruptedException e)
                                        {
                                                // Ignore
                                        }
                                        // Hand the new photograph off to the capture view
                                        captureView.capturePhoto( record );
                                }
                                catch (Throwable t)
                                {
                                        DEBUG.p( "ShutterView caught throwable: " + t.toString() );
                                        t.printStackTrace();
                                }
                        } // synchronized(this)
                        hide();
                        captureView.mOkButton.enable();
                        captureView.mFlipButton.enable();
                        captureView.mIconPicker.enable();
                } // run()

                public ShutterView( PhotoCaptureView view )
                {
                        // The 'view' is always our PhotoCaptureView parent
                        captureView = view;
                        mTimer = new SystemTimer();
                }
        } // ShutterView

        /**
         * This is the shutter capture method.
         */
        public void capturePhoto( PhotoRecord record )
        {
                if (mGalleryProxy.isFull())
                {
                        // Display gallery full warning
                        String alertTitle = (mGalleryProxy.getRecordCount() > danger.app.PhotoGallery.getMaxRecordCount()) ? Strings.get( kRsrc_PhotoLimitExceeded ) : Strings.get( kRsrc_PhotoLimitReached );
                        String alertMessage = (mGalleryProxy.getRecordCount() > danger.app.PhotoGallery.getMaxRecordCount()) ? Strings.get( kRsrc_PhotoLimitExceededDesc ) : Strings.get( kRsrc_PhotoLimitReachedDesc );
                        AlertWindow aw = new AlertWindow( alertMessage );
                        aw.setBitmap( Bitmaps.get( ID_ICON_PHOTO_ROLLFULL ) );
                        aw.setTitle( alertTitle );
                        aw.show();
                }
                else
                {
                        if (mMode == 0)
                        {
                                showReviewView( record );
                        }
                        else
                        {
                                mGalleryProxy.addRecord( record, true );
                        }
                }
        }

        public void setCaptureMode( int mode )
        {
                mMode = mode;
                mIconPicker.setValue( mMode );
                PhotoPickerPrefs.getInstance().setCaptureModeSetting( mMode );
        }

        public void startCaptureThread()
        {
                mKeepDrawing = true;
                if (mIsRunning)
                {
                        return;
                }
                else
                {
                        mKeepDrawing = true;
                        mIsRunning = true;
                        mThread = new Thread( this, "CaptureThread" );
                        mThread.start();
                }
        }

        public void stopCaptureThread()
        {
                if (!mIsRunning)
                {
                        return;
                }
                else
                {
                        mKeepDrawing = false;
                        synchronized (sCaptureLock)
                        {
                                mThread = null;
                        }
                }
        }

        public void run()
        {
                mIsRunning = true;
                synchronized (sCaptureLock)
                {
                        int currentSimulatorPhoto = 0;

                        while (mKeepDrawing)
                        {
                                try
                                {
                                        if (!Config.SIMULATOR())
                                        {
                                                // Pick an index for us to modify
                                                int nextIndex;
                                                synchronized (mFrames)
                                                {
                                                        if (mPaintIndex >= 0)
                                                        {
                                                                // The paint thread is using a buffer - treat it as the newest
                                                                mNewestIndex = mPaintIndex;
                                                        }
                                                        if (mNewestIndex < 0)
                                                        {
                                                                // Never had a valid buffer before
                                                                nextIndex = 0;
                                                        }
                                                        else
                                                        {
                                                                nextIndex = mNewestIndex ^ 1;
                                                        }
                                                }

                                                synchronized (mFrames[ nextIndex ])
                                                {
                                                        // See if the flip flag's changed
                                                        mFrameFlip[ nextIndex ] = mFlipImage;

                                                        // Grab the actual image data and stuff it into the bitmap
                                                        Bitmap returnedBitmap = mGalleryProxy.getCamera().capture( mFrames[ nextIndex ] );

                                                        // Check the return value - the camera is allowed to flick the buffer back to me!!!!!
                                                        if (returnedBitmap == null)
                                                        {
                                                                // if we went to null before, disable buttons and set the error image
                                                                if (!mButtonsDisabled)
                                                                {
                                                                        mOkButton.disable();
                                                                        mFlipButton.disable();
                                                                        mButtonsDisabled = true;
                                                                }

                                                                // Check the mic jack status
                                                                if (Hardware.getMicjackStatus() != 2)
                                                                {
                                                                        // If it's a bad image, just go bad.
                                                                        mScaledBitmap.copyScaled( mErrorBitmap );
                                                                        invalidate();
                                                                }
                                                                // Wait a bit before trying again
                                                                try
                                                                {
                                                                        Thread.sleep( 300 );
                                                                }
                                                                catch (InterruptedException e)
                                                                {
                                                                        // ignore
                                                                }
                                                                continue;
                                                        }
                                                        else
                                                        {
                                                                // The returned image isn't necessarily the one we gave them.  Make sure.
                                                                mFrames[ nextIndex ] = returnedBitmap;
                                                                // re-enable the main buttons if necessary
                                                                if (mButtonsDisabled)
                                                                {
                                                                        mOkButton.enable();
                                                                        mFlipButton.enable();
                                                                        mButtonsDisabled = false;
                                                                }

                                                        }
                                                }
                                                // We filled this buffer, now flip out the new index
                                                synchronized (mFrames)
                                                {
                                                        mNewestIndex = nextIndex;
                                                        mCurrentBuffer = nextIndex;
                                                }
                                        }
                                        else
                                        {
                                                // Load the next simulator test image
                                                synchronized (mSimulatorLock)
                                                {
                                                        switch (currentSimulatorPhoto)
                                                        {
                                                                case 0:
                                                                        mSimulatorBuffer = PhotoPickerTestData.kStrBitmap2.getBytes();
                                                                        break;
                                                                case 1:
                                                                        mSimulatorBuffer = PhotoPickerTestData.kStrBitmap3.getBytes();
                                                                        break;
                                                                case 2:
                                                                        mSimulatorBuffer = PhotoPickerTestData.kStrBitmap4.getBytes();
                                                                        break;
                                                        }
                                                        currentSimulatorPhoto++;
                                                        if (currentSimulatorPhoto > 2)
                                                        {
                                                                currentSimulatorPhoto = 0;
                                                        }
                                                }
                                        }

                                        // Kick the uiThread to have it paint the newly updated bitmap
                                        synchronized (mFrames)
                                        {
                                                if (!mPaintPending)
                                                {
                                                        sendEventToWindow( new Event( this, kCmd_PaintBuffer ) );
                                                        mPaintPending = true;
                                                }
                                        }
                                }
                                catch (Exception e)
                                {
                                        DEBUG.p( "*** PhotoCaptureView.Run() Caught Exception ***!" );
                                        DEBUG.p( "*** SHOW MORGAN ***" );
                                        e.printStackTrace();
                                }
                        } // mKeepDrawing
                        mIsRunning = false;
                        invalidate();
                }
        }

        private final void paintBuffer( int x )
        {
                if (!Config.SIMULATOR())
                {
                        // get the newest index
                        synchronized (mFrames)
                        {
                                mPaintIndex = mNewestIndex;
                                if (mPaintIndex < 0)
                                {
                                        // No buffer captured yet
                                        return;
                                }
                        }

                        synchronized (mFrames[ mPaintIndex ])
                        {
                                mGalleryProxy.getCamera().generatePreviewImage( mScaledBitmap, mFrames[ mPaintIndex ], ((mFrameFlip[ mPaintIndex ]) ? 180 : 0) );
                        }
                        // We now have a valid preview.  Release the buffer and clear the pending flag.
                        synchronized (mFrames)
                        {
                                mPaintIndex = -1;
                                mPaintPending = false;
                        }
                }
                else
                {
                        // Draw the current stuff in the preview Bitmap
                        synchronized (mSimulatorLock)
                        {
                                Bitmap jpegBitmap = Bitmaps.get( ID_PhotoTestData2 );
                                mScaledBitmap.copyScaled( jpegBitmap );
                        }
                }
                // Request a repaint
                invalidate();
        }
} // PhotoCaptureView
