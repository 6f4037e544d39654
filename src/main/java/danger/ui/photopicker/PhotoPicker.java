/*
 * A full-screen window that hosts four photo views (browser, zoom, capture and review) over one
 * shared PhotoGalleryProxy, together with a thumbnail strip and a remaining-photos counter.
 * setVisibleView is the single switch: it hides the other views, shows the chosen one, and makes
 * it the focused child and the current view used for Action menu state. The micjack status picks
 * the view at construction and on resume; micjack events are acted on only while polling is on,
 * which show and resume turn on and hide and suspend turn off. In dialog mode the picker hides
 * itself on exit or after sending the selected UIDs to the listener given to setEvent; in app mode
 * exiting returns to the launcher.
 */
package danger.ui.photopicker;

import danger.SystemStrings;
import danger.app.Application;
import danger.app.Event;
import danger.app.Listener;
import danger.app.PhotoGallery;
import danger.app.PhotoRecord;
import danger.app.ResourceIDs;
import danger.app.SettingsDB;
import danger.system.Bitmaps;
import danger.system.Config;
import danger.system.Hardware;
import danger.system.Strings;
import danger.ui.AlertWindow;
import danger.ui.EventManager;
import danger.ui.Font;
import danger.ui.Menu;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.ScreenWindow;

public class PhotoPicker 
    extends ScreenWindow 
    implements PhotoPickerCommands, ResourceIDs, SystemStrings
{
    private static final int kRoundRectCorner = 9;
    private static final int kThumbnailViewHeight = 21;

    /********************************* CONSTANTS *****************************/
    public static final int kBrowserView = 1;
    public static final int kZoomImageView = 2;
    public static final int kCaptureView = 3;
    public static final int kReviewView = 4;


    /********************************* MODES *********************************/
    public static final int kDialogMode = 1;
    public static final int kAppMode = 2;

    /********************************* PRIVATE VARIABLES *********************/
    private int		            mVisibleView;
    /**
     * Either kDialogMode or kAppMode; it decides the header prefix, how exit works, and whether
     * resuming may jump to capture.
     */
    private int                 mMode;
    private String              mTitle;
    /**
     * Both stay unset until setEvent is called, and handleEmailMarked addresses its event with
     * them.
     */
    private int                 mExitEvent;
    private Listener            mExitListener;

    /**
     * Stays null until the first setVisibleView call that actually switches views.
     */
    private PhotoBaseView       mCurrentView;

    private PhotoBrowserView    mBrowserView;
    private PhotoCaptureView    mCaptureView;
    private PhotoReviewView     mReviewView;
    private PhotoZoomView       mZoomView;

    private PhotoThumbnailView  mThumbnailView;
    private PhotoImageCounterView mImageCounterView;

    /**
     * Mirrors the last value passed to Hardware.pollMicjack, so pollMicjack only calls the
     * hardware when the wanted state differs.
     */
    private boolean             mPollingMicjack;

    private PhotoGalleryProxy   mGalleryProxy;

    private SettingsDB          mSettings;

    public void
    adjustActionMenuState()
    {
        Menu actionMenu = getActionMenu();
        // Only the visible view knows which Action menu items apply, so the menu's state is
        // delegated to it.
        if (mCurrentView != null) {
            mCurrentView.adjustActionMenuState(actionMenu);
        }
    }

    // All of the Action menu events are sent to the PhotoPicker first.
    public boolean 
    receiveEvent(Event event) 
    {
        switch (event.type)
        {
            case -51: // micjack status changed
                // A what of -1 moves to capture only from browser or zoom while polling, leaving
                // review alone; a what of -2 returns from capture to browser.
                if (event.what == -1 &&
                    (mVisibleView == kBrowserView   ||
                     mVisibleView == kZoomImageView) &&
                    mPollingMicjack) {
                    setVisibleView(kCaptureView, null);
                } else if (event.what == -2 &&
                           mVisibleView == kCaptureView) {
                    setVisibleView(kBrowserView, null);
                }    
                return true;

            case kCmd_SetVisibleView: // set visible view
                setVisibleView(event.data, event.argument);
                return true;

            case kCmd_EmailMarked: // email marked images
                handleEmailMarked();
                return true;

            case kCmd_ExitPicker: // exit
                handleExitPicker();
                return true;
        }
        
        return super.receiveEvent(event);
    }

    public boolean
    eventShortcut(char key)
    {
        // Keys below 1 are refused here instead of being passed to the superclass.
        if (key < 1) {
            return false;
        }

        // Debug shortcuts that act on the PhotoGallery singleton directly, not through the proxy.
        if (key == 'w') {
            PhotoGallery.instance().debugSendUpdateAll();
            return true;
        } 	        
        if (key == 'q') {
            PhotoGallery.instance().validatePhotos();
            return true;
        } 	
        
        return super.eventShortcut(key);
    }

    public void
    paint(Pen pen)
    {   
        Rect bounds = getBounds();
        pen.setColor(mStyle.getBackgroundColor(true, false));
        pen.fillRoundRect(bounds, kRoundRectCorner, kRoundRectCorner);
        
        // Draw outline
        pen.setColor(mStyle.getColor(47));
        // The outline is drawn 3 pixels inside the window with a 3-pixel pen, and the pen is reset
        // to 1 so later drawing is not thickened.
        bounds.inset(3);
        pen.setSize(3, 3);
        pen.drawRoundRect(bounds, kRoundRectCorner, kRoundRectCorner);
        pen.setSize(1, 1);
        
        // Widening up and left by 2 before filling leaves the header band in color 32; with bounds
        // starting at 0, left becomes 1 and top becomes 1.
        bounds.left -= 2;
        bounds.top -= 2;
        pen.setColor(mStyle.getColor(32));
        pen.fillRoundRect(bounds, kRoundRectCorner, kRoundRectCorner);
        
        // Fill background
        bounds.left += 2;
        // The content fill starts at 1 + 14 = 15 and left 3, the same origin the views are given,
        // and stops at the thumbnail strip's top.
        bounds.top += 14;
        bounds.right -= 2;
        bounds.bottom = mThumbnailView.getFrame().top; 
        pen.setColor(mStyle.getBackgroundColor(true, false));    
        pen.fillRect(bounds);
        
        // Draw header
        pen.setFont(Font.findBoldOutlineSystemFont());
        pen.setColor(mStyle.getColor(31));
        pen.setTextOutlineColor(mStyle.getColor(33));
        // In dialog mode the caller's title is prefixed, as in "Camera:" followed by the view
        // name; capture and review share one label.
        String msg = (mMode == kDialogMode) ? (mTitle + ":") : ("");
        switch (mVisibleView) {
            case kBrowserView:
                msg += Strings.get(kRsrc_Gallery);
                break;
            case kZoomImageView:
                msg += Strings.get(kRsrc_FullScreen);
                break;
            case kCaptureView:
            case kReviewView:
                msg += Strings.get(kRsrc_Capture);
                break;
        }
        pen.drawText(8, 11, msg);
        
        // Children are painted last so the views sit over the frame and header.
        paintChildren(pen);
    }

    public void
    applicationResumed()
    {
        if (isVisible()) {
            // Polling resumes only if the window is on screen, matching show and hide.
            pollMicjack(true);
        }
        if (mMode == kAppMode && 
            mVisibleView != kReviewView && 
            Hardware.getMicjackStatus() == 2) {
            // This check runs before the one below so that a view just switched to capture also
            // starts its capture thread.
            setVisibleView(kCaptureView, null);
        }
        if (mVisibleView == kCaptureView) {
            mCaptureView.startCaptureThread();
        }
    }
    
    public void
    applicationSuspended()
    {
        pollMicjack(false);
    }
    
    public void
    show()
    {
        super.show();
        pollMicjack(true);
    }
    
    public void
    hide()
    {
        super.hide();
        pollMicjack(false);
    }

    /********************************* CONFIGURATION METHODS *****************/

    private final void
    pollMicjack(boolean pollIt)
    {
        // Skips the hardware call when nothing changes, so repeated show or resume calls are
        // harmless.
        if (pollIt != mPollingMicjack) {
            Hardware.pollMicjack(pollIt);
            mPollingMicjack = pollIt;
        }
    }

    public int
    getMode()
    {
        return mMode;
    }

    public void
    setEvent(Listener listener, int exitEvent)
    {
        mExitEvent = exitEvent;
        mExitListener = listener; 
    }

    public void
    setVisibleView(int view, Object argument)
    {
        // Returns early when the view is already showing; mVisibleView starts at 0, so the first
        // call from the constructor always switches.
        if (mVisibleView == view)
            return;

        switch (view) {
            case kBrowserView:
                mZoomView.hide();
                mCaptureView.hide();
                mReviewView.hide();
                mBrowserView.show();
                mThumbnailView.setViewMode(kBrowserView);
                mThumbnailView.show();
                setFocusedChild(mBrowserView);
                mCurrentView = mBrowserView;
                mVisibleView = kBrowserView;
                // Only browser and zoom are saved as the last view, so capture and review are
                // never restored from preferences.
                PhotoPickerPrefs.getInstance().setLastVisibleView(kBrowserView);
                break;
                
            case kZoomImageView:
                mBrowserView.hide();
                mCaptureView.hide();
                mReviewView.hide();
                mZoomView.show();
                mThumbnailView.setViewMode(kZoomImageView);
                mThumbnailView.show();
                setFocusedChild(mZoomView);    
                mCurrentView = mZoomView;
                mVisibleView = kZoomImageView;
                PhotoPickerPrefs.getInstance().setLastVisibleView(kZoomImageView);
                break;
            case kCaptureView:
                // Without the camera attached, warn instead of switching.
                if (Hardware.getMicjackStatus() != 2 &&
                    !Config.SIMULATOR()) 
                {
                    AlertWindow micjack = 
                        new AlertWindow(Strings.get(kRsrc_CameraNotDetectedDesc));
                    micjack.setTitle(Strings.get(kRsrc_CameraNotDetected));
                    micjack.setBitmap(Bitmaps.get(ID_ICON_PHOTO_CAMERA));
                    micjack.show();
                    // Breaking here leaves the current view and mVisibleView unchanged, so the
                    // picker stays where it was.
                    break;
                }

                mBrowserView.hide();
                mZoomView.hide();
                // Capture and review hide the thumbnail strip, which browser and zoom show in a
                // matching mode.
                mThumbnailView.hide();
                mReviewView.hide();
                mCaptureView.show();
                setFocusedChild(mCaptureView);    
                mCurrentView = mCaptureView;
                mVisibleView = kCaptureView;
                break;
            case kReviewView:
                mBrowserView.hide();
                mZoomView.hide();
                mThumbnailView.hide();
                mCaptureView.hide();
                // The record to review must come in as the argument, since it is cast to
                // PhotoRecord here.
                mReviewView.setRecord((PhotoRecord)argument);
                mReviewView.show();
                setFocusedChild(mReviewView);    
                mCurrentView = mReviewView;
                mVisibleView = kReviewView;
                break;
        }
    }


    /********************************* EVENTS ********************************/
    private final void 
    handleEmailMarked()
    {
        // Send int[]
        int[] uids = mGalleryProxy.getSelectedUids();
        // The UIDs are copied into an array before the selection is cleared, so the event still
        // carries them.
        Event e = new Event(mExitListener, mExitEvent, 0, 0, uids);
        mGalleryProxy.unselectAllImages();
        // The event goes to the window's queue addressed to the exit listener, rather than being
        // delivered directly.
        sendEventToWindow(e);
        if (mMode == kDialogMode) {
            hide();
        }
    }

    private final void
    handleExitPicker()
    {
        if (mMode == kDialogMode) {
            hide();
        }
        else {
            Application.getCurrentApp().returnToLauncher();
        }
    }

    /********************************* PUBLIC METHODS ************************/


    /**
     * Description Create the PhotoPicker.
     */
    public
    PhotoPicker()
    {
        // Defaults to dialog mode with the title "Camera", which shows as "Camera:" in the header.
        this("Camera", kDialogMode);
    }

    public
    PhotoPicker(String title)
    {
        this(title, kDialogMode);
    }

    public
    PhotoPicker(String title, int mode)
    {
        setFullScreen(true);

        // One proxy is created here and passed to every child view, so focus, selection and sort
        // order are shared among them.
        mGalleryProxy = new PhotoGalleryProxy();
        mTitle = title;
        mMode = mode;
        
        // Called for its side effect of creating the preferences instance before the views read
        // from it.
        PhotoPickerPrefs.getInstance();

        //
        // Setup the Browser View.
        //
        int viewWidth;
        int viewHeight;
        int viewOriginX = 3;
        int viewOriginY = 15;

        // The views are inset by the 3-pixel origin on each side plus 2 more; for a 240 by 160
        // window this gives 232 by 120 (160 - 15 - 21 - 4).
        viewWidth = getWidth() - (viewOriginX * 2) - 2;
        viewHeight = getHeight() - viewOriginY - kThumbnailViewHeight - 4;

        //
        // Create the views.
        
        // Browser view
        mBrowserView = new PhotoBrowserView(mGalleryProxy);
        mBrowserView.setSize(viewWidth, viewHeight);
        mBrowserView.setPosition(viewOriginX, viewOriginY);
        
        // Capture view 
        mCaptureView = new PhotoCaptureView(mGalleryProxy);
        mCaptureView.setSize(viewWidth, viewHeight);
        mCaptureView.setPosition(viewOriginX, viewOriginY);
        
        // Zoom view
        mZoomView = new PhotoZoomView(mGalleryProxy);
        mZoomView.setSize(viewWidth, viewHeight);
        mZoomView.setPosition(viewOriginX, viewOriginY);
        
        // Review view
        mReviewView = new PhotoReviewView(mGalleryProxy);
        mReviewView.setSize(viewWidth, viewHeight);
        mReviewView.setPosition(viewOriginX, viewOriginY);

        // 
        // Setup the Image Counter View:
        int imageCounterOffsetX = 8;
        int imageCounterOffsetY = 1;
        int imageCaptionWidth = 20;
        int imageCaptionHeight = 13;
        mImageCounterView = new PhotoImageCounterView(mGalleryProxy);
        mImageCounterView.setTransparent(true);
        // The counter takes half the window width and is right-aligned 9 pixels from the edge
        // inside the header band.
        mImageCounterView.setSize((getWidth() / 2), 11);
        mImageCounterView.setTop(imageCounterOffsetY);
        mImageCounterView.setRight(getWidth() - imageCounterOffsetX - 1);
        mImageCounterView.show();

        //
        // Setup the Thumbnail View:
        //
        int thumbnailViewOffsetX = 10;
        mThumbnailView = new PhotoThumbnailView(mGalleryProxy);
        mThumbnailView.setSize(viewWidth - (thumbnailViewOffsetX),
                               kThumbnailViewHeight);
        // The strip is placed just below the zoom view's frame, so it depends on the zoom view
        // being sized and positioned first.
        mThumbnailView.setPosition(thumbnailViewOffsetX, mZoomView.getFrame().bottom);
        mThumbnailView.show();

        // Add these views to the window's view hierarchy.
        //
        addChild(mBrowserView);
        addChild(mCaptureView);
        addChild(mZoomView);
        addChild(mReviewView);
        addChild(mThumbnailView);
        addChild(mImageCounterView);

        // Children are added before this so the chosen view can be shown and focused; with status
        // 2 the picker opens on capture, otherwise on the last saved view.
        if (Hardware.getMicjackStatus() == 2) {
            setVisibleView(kCaptureView, null);
        }
        else {
            setVisibleView(PhotoPickerPrefs.getInstance().getLastVisibleView(), 
                           null);
        }

        // Registers for camera events only after every view exists, because those events may
        // switch views.
        EventManager.registerForCameraEvents(this);
    }

}
