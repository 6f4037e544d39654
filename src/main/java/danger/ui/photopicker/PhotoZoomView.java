package danger.ui.photopicker;

import danger.app.Event;
import danger.app.EventType;
import danger.app.PhotoRecord;
import danger.system.Bitmaps;
import danger.system.Strings;
import danger.ui.Bitmap;
import danger.ui.Menu;
import danger.ui.Pen;

/**
 * Shows the focused photo on its own, as large as the view allows at the photo shape
 * (kZoomImageWidth x kZoomImageHeight), centred. The wheel and the arrows move to the next or
 * previous photo, a wheel press marks or unmarks it, back returns to the thumbnails.
 */
class PhotoZoomView extends PhotoBaseView implements GalleryObserverInterface
{
	// The focused photo, scaled to the view.
	private Bitmap mImage;
	// Uid of the record scaled into mImage; -1 when it must be scaled again.
	private int mImageUid;

	public PhotoZoomView(PhotoGalleryProxy pGalleryProxy)
	{
		super(pGalleryProxy);
		mImageUid = -1;
		mGalleryProxy.addObserver(this);
	}

	public void adjustActionMenuState(Menu pMenu)
	{
		buildBrowserZoomActionMenu(pMenu);
		// Here the item switches back to the thumbnails.
		mSetVisibleViewMenuItem.setTitle(Strings.get(kRsrc_ViewGallery));
		mSetVisibleViewMenuItem.setEvent(mParent, kCmd_SetVisibleView, PhotoPicker.kBrowserView, null);
	}

	public void refreshDataView(Event pEvent)
	{
		// A change of marks only redraws; any other change may replace the photo.
		if (pEvent.type != PhotoGalleryProxy.kRecordIsSelectedChanged)
		{
			mImageUid = -1;
		}
		invalidate();
	}

	public boolean receiveEvent(Event event)
	{
		// -47 / 6: a photo was decoded in the background.
		if (event.type == EventType.EVENT_PHOTO_GALLERY_UPDATED && event.what == EventType.BITMAP_DECODED)
		{
			PhotoRecord record = (PhotoRecord) event.argument;
			if (mImage != null && record != null && record.getUid() == mImageUid)
			{
				mImage.copyScaled(record.getDecodedBitmap());
				invalidate();
			}
			return true;
		}
		return super.receiveEvent(event);
	}

	public boolean advanceFocusedIndex(int pDelta)
	{
		setFocusedIndex(mGalleryProxy.getFocusedIndex() + pDelta);
		return true;
	}

	public boolean reverseFocusedIndex(int pDelta)
	{
		setFocusedIndex(mGalleryProxy.getFocusedIndex() - pDelta);
		return true;
	}

	public boolean handleArrowKey(int pButton)
	{
		// Right and down go to the next photo, left and up to the previous one.
		if (pButton == EventType.DEVICE_ARROW_RIGHT || pButton == EventType.DEVICE_ARROW_DOWN)
		{
			return advanceFocusedIndex(1);
		}
		return reverseFocusedIndex(1);
	}

	public boolean handleBackButton()
	{
		showBrowserView();
		return true;
	}

	public boolean handleWheelButton(Event pEvent)
	{
		PhotoRecord record = mGalleryProxy.getRecordAtIndex(mGalleryProxy.getFocusedIndex());
		if (record != null)
		{
			mGalleryProxy.toggleImageSelectedWithUid(record.getUid());
		}
		return true;
	}

	public void paint(Pen pPen)
	{
		pPen.setColor(mStyle.getBackgroundColor(true, false));
		pPen.fillRect(getBounds());

		PhotoRecord record = mGalleryProxy.getRecordAtIndex(mGalleryProxy.getFocusedIndex());
		if (record == null)
		{
			paintChildren(pPen);
			return;
		}

		// The largest rectangle of the photo shape that fits the view.
		int width = getWidth();
		int height = width * kZoomImageHeight / kZoomImageWidth;
		if (height > getHeight())
		{
			height = getHeight();
			width = height * kZoomImageWidth / kZoomImageHeight;
		}
		if (width < 1 || height < 1)
		{
			return;
		}
		if (mImage == null || mImage.getWidth() != width || mImage.getHeight() != height)
		{
			mImage = new Bitmap(width, height);
			mImageUid = -1;
		}
		if (mImageUid != record.getUid())
		{
			// Until the photo is decoded this is a stand-in; the decoded photo arrives as -47 / 6.
			mImageUid = record.getUid();
			mImage.copyScaled(record.getDecodedBitmapAsync(this));
		}

		int left = (getWidth() - width) / 2;
		int top = (getHeight() - height) / 2;
		pPen.drawBitmap(left, top, mImage);
		pPen.setColor(mStyle.getColor(30));
		pPen.drawRect(left, top, left + width, top + height);

		// The mark box in the bottom-left corner, checked when the photo is marked.
		int bottom = top + height;
		pPen.setColor(mStyle.getBackgroundColor(true, false));
		pPen.fillRect(left, bottom - 10, left + 10, bottom);
		pPen.setColor(mStyle.getColor(30));
		pPen.drawRect(left, bottom - 10, left + 10, bottom);
		if (mGalleryProxy.isRecordSelected(record))
		{
			Bitmap check = Bitmaps.get(ID_CheckBoxOn);
			pPen.drawBitmap(left, bottom - check.getHeight(), check);
		}

		paintChildren(pPen);
	}
}
