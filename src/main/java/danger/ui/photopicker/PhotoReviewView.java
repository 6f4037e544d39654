package danger.ui.photopicker;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.PhotoGallery;
import danger.app.PhotoRecord;
import danger.app.ResourceIDs;
import danger.internal.Date;
import danger.system.Bitmaps;
import danger.system.Config;
import danger.system.Hardware;
import danger.system.Strings;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.TextField;
import danger.util.TextInputFilter;

class PhotoReviewView extends PhotoBaseView implements PhotoPickerCommands, ResourceIDs, SystemStrings {
    private static final int kCmd_Retry = 100;
    private static final int kCmd_KeepIt = 101;
    private PhotoRecord mRecord;
    private Bitmap mBitmap;
    private Button mRetryButton, mKeepItButton;
    private Bitmap mIcon;
    private Rect mFrameRect;
    private int mIconYPos;
    private TextField mTextField;

    public void onAddedToParent() {
	super.onAddedToParent();
	mRetryButton.setEvent(this, kCmd_Retry, 0, null);
	mKeepItButton.setEvent(this, kCmd_KeepIt, 0, null);
    }

    public void adjustActionMenuState(Menu menu) {
	menu.removeAllItems();
    }

    public void show() {
	super.show();
	setFocusedChild(mKeepItButton);
    }

    public boolean receiveEvent(Event ev) {
    boolean value = false;

	switch (ev.type) {
	case kCmd_Retry:
	    PhotoRecord.sNameID--;
	    hideView();
	    value = true;
	    break;
	case kCmd_KeepIt:
	    saveRecord();
	    value = true;
	    break;
	default:
	    value = super.receiveEvent(ev);
	}
	return value;
    }

    public void paint(Pen pen) {
	pen.setColor(mStyle.getFrameColor(true, true));
	pen.drawRoundRect(mFrameRect, 3, 3);

	pen.drawBitmap(mFrameRect.left + 3, mFrameRect.top + 3, mBitmap);
	pen.drawBitmap(mRetryButton.getFrame().left, mFrameRect.top + 3, mIcon);

	pen.setFont(Font.findSystemFont());
	Date d = mRecord.getDateCreated();
	pen.drawText(mFrameRect.right + 4, mTextField.getFrame().bottom - 12, d.getShortDateString());
	pen.drawText(mFrameRect.right + 4, mTextField.getFrame().bottom, d.getTimeString());
	
	paintChildren(pen);
    }

    public boolean handleBackButton() {
	saveRecord();
	return true;
    }

    public void saveRecord() {
	if (mTextField.getString().compareTo(mRecord.getNameNoExtension()) != 0) {
	    mRecord.setName(mTextField.getString());
	    mRecord.touchDeviceMod();
	}
	PhotoGallery.instance().addRecord(mRecord, true);
	hideView();
    }

    public void hideView() {
	/* show the capture view when the mic jack status is 2 or on the
	 * simulator, otherwise show the browser view */
	if (( Hardware.getMicjackStatus() == 2 ) || Config.SIMULATOR()) {
	    showCaptureView();
	} else {
	    showBrowserView();
	}
    }

    public void setRecord(PhotoRecord r) {
	
	mRecord = r;

	/* copy the record's image data into the preview bitmap */
	if (r != null) {

	    if ( !Config.SIMULATOR() ) {
		mBitmap.copyScaled(r.getDecodedBitmap());
	    } else {
		/* on the simulator, put a stock image in the preview */
		Bitmap b = Bitmaps.get(ID_PhotoTestData2);
		mBitmap.copyScaled(b);
	    }

	    mTextField.setText(r.getNameNoExtension());
	}

	invalidate();
    }

    public PhotoReviewView(PhotoGalleryProxy proxy) {
	this(null, proxy);
    }

    public PhotoReviewView(PhotoRecord r, PhotoGalleryProxy proxy) {
	super(proxy);

	mBitmap = new Bitmap(120, 90);
	mIcon = Bitmaps.get(ID_ICON_PHOTO_CAPTURE_REVIEW);
	mFrameRect = new Rect();
	
	mFrameRect.left = 2;
	mFrameRect.top = 2;
	mFrameRect.right = mFrameRect.left + 120 + 6;
	mFrameRect.bottom = mFrameRect.top + 90 + 6;

	mTextField = new TextField();
	mTextField.setWidth(mFrameRect.getWidth());
	mTextField.setPosition(mFrameRect.left, mFrameRect.bottom + 2);
	mTextField.setInputFilter(TextInputFilter.newLengthFilter(32));
	mTextField.show();

	mRetryButton = new Button(Strings.get(kRsrc_Retry));

	int yPos = mFrameRect.top + (mFrameRect.getHeight() - mRetryButton.getHeight())/2;
	mRetryButton.setPosition(mFrameRect.right + 6, yPos);
	mRetryButton.show();
	addChild(mRetryButton);

	mKeepItButton = new Button(Strings.get(kRsrc_KeepIt));
	mKeepItButton.setBitmap(MenuItem.getShortcutBitmap('\u0002'));
	mKeepItButton.setBitmapAlignment(1);
	mKeepItButton.show();
	addChild(mKeepItButton);
	Layout.alignLeft(mKeepItButton, mRetryButton);
	Layout.positionBelow(mKeepItButton, mRetryButton, 12);
	addChild(mTextField);

	mRetryButton.setWidth(mKeepItButton.getWidth());

	mIconYPos = mRetryButton.getFrame().bottom + (mKeepItButton.getFrame().top - mRetryButton.getFrame().bottom - mIcon.getHeight())/2;

	setRecord(r);
	setFocusedChild(mKeepItButton);
    }
    
}
