package danger.ui;

import danger.app.Event;
import danger.app.Listener;

/**
 * Shows the pending indicator icons, either side by side or one at a time, resizes itself to
 * match, and notifies the change listener afterwards.
 */
public final class PendingStatusView extends View {

	// Various views of the current pending list --------------------------------------------------|

	public static final int LAYOUT_HORIZONTAL = 1;
	public static final int LAYOUT_STACKED = 2;


	// Sizing constats
	private static final int kIndicatorIconWidth = 20;
	private static final int kIndicatorIconHeight = 11;
	
	// Variables distributing width
	private int mSpacing;
	// mLayout mearly controls how my width and height are affected as new indicators
	// are shown and hidden
	private int mLayout;
	
	// These indicate whether we're in the chooser or not
	private boolean mInChooser;
	
	// This exists purely to inform those folks that I notify that I've changed.
	private Listener mChangedListener;
	
	// This is a set of bitmaps to draw
	private Bitmap[] mBitmaps;
	private Bitmap[] mBitmapsInChooser;
	
	// For istacked
	private int mCurrentBitmapIndex;
	
	// Paint ourselves ----------------------------------------------------------------------------|
	
	public final void paint(Pen p) {
		super.paint(p);
		Bitmap[] bitmaps = getBitmaps();
		// With no icon list nothing is drawn beyond the base view.
		if (bitmaps == null) {
			return;
		}
				
		switch (mLayout) {
			case LAYOUT_HORIZONTAL: {
				int h = 0;
				for (int i = 0; i < bitmaps.length; i++) {
					drawBitmap(p, h, bitmaps[i]);
					// Each icon gets a 20-pixel slot plus mSpacing; with the default spacing of 2
					// the slots start at 0, 22 and 44.
					h += (kIndicatorIconWidth + mSpacing);
				}
				break;
			}
			case LAYOUT_STACKED:
			default: {
				// The modulo wraps the shared cycle index onto the current list; index 5 with 3
				// icons shows bitmaps[2].
				drawBitmap(p, 0, bitmaps[mCurrentBitmapIndex % bitmaps.length]);
				break;
			}
		}
	}
	
	/**
	 * Centres the bitmap in the 20x11 slot; a 16x9 icon lands at h+2, 1. A larger bitmap gets a
	 * negative offset.
	 */
	private final void drawBitmap(Pen p, int h, Bitmap bitmap) {
		p.drawBitmap(
			h + ((kIndicatorIconWidth - bitmap.getWidth()) / 2),
			(kIndicatorIconHeight - bitmap.getHeight()) / 2,
			bitmap
		);
	}

	// React to events ----------------------------------------------------------------------------|
	
	public final boolean receiveEvent(Event inEvent) {
		switch (inEvent.type) {
			case -33767:
				// The pending icon list changed; refresh it.
				update(true);
				break;
		}
		return super.receiveEvent(inEvent);
	}
	

	// Handling resizes ---------------------------------------------------------------------------|
	
	// Different layouts have different ideas about how to handle different number
	// of visible indicators. Let's resize to reflect the current set.
	private final void resize() {
		int w = 0;
		int h = 0;
		switch (mLayout) {
			case LAYOUT_HORIZONTAL:
				{
					int iw = 0;
					int numIndicators = bitmapCount();
					// An empty list still keeps one slot of width, so the view never collapses to
					// zero width.
					if (numIndicators == 0) {
						iw = kIndicatorIconWidth;
					} else {
						// Spacing only falls between icons; 3 icons at spacing 2 give 3*20 + 2*2 =
						// 64.
						iw = (numIndicators * kIndicatorIconWidth) + ((numIndicators - 1) * mSpacing);
					}
					w = iw;
					h = kIndicatorIconHeight;
				}
				break;
			case LAYOUT_STACKED:
			default:
				{
					w = kIndicatorIconWidth;
					h = kIndicatorIconHeight;
				}
		}
		// The size is set before the listener is told, so the listener reads the new size.
		setSize(w, h);
		invalidate();

		// Now report what we've done.
		if (mChangedListener != null) {
			(new Event(mChangedListener, -33867)).sendToTarget();
		}
	}

	// Handle changes to the visible icon list ----------------------------------------------------|

	// Fetch the current pending icons and, if asked, lay ourselves out again.
	private final void update(boolean dolayout) {
		// Both lists are fetched on every update, so setInChooser can switch lists without
		// fetching again.
		mBitmaps = NotificationManager.getVisiblePendingIcons(false);
		mBitmapsInChooser = NotificationManager.getVisiblePendingIcons(true);
		mCurrentBitmapIndex = NotificationManager.getPendingIconCycleIndex();
		if (dolayout) {
			resize();
		}
	}

	private final int bitmapCount() {
		int ret = 0;
		Bitmap[] bitmaps = getBitmaps();
		if (bitmaps != null) {
			ret = bitmaps.length;
		}
		return ret;
	}

	private final Bitmap[] getBitmaps() {
		return ((mInChooser) ? mBitmapsInChooser : mBitmaps);
	}
	
	// TUNING constants ---------------------------------------------------------------------------|

	public final void setInChooser(boolean val) {
		if (mInChooser == val) {
			return;
		}
		// This only repaints; the size stays as the last resize() left it.
		mInChooser = val;
		invalidate();
	}
	
	public final void setSpacing(int val) {
		if (mSpacing == val) {
			return;
		}
		mSpacing = val;
		resize();
	}
	
	// Construction Junction ----------------------------------------------------------------------|
	
	private final void initFields() {
		mInChooser = false;
		mSpacing = 2;
	}
	
	public PendingStatusView(int layout, Listener changedListener) {
		// Must run before update(), because resize() reads mSpacing.
		initFields();
		
		mLayout = danger.internal.Math.clamp(layout, LAYOUT_HORIZONTAL, LAYOUT_STACKED);
		mChangedListener = changedListener;
		setAcceptFocus(false);
		
		// register with the notification manager to be a btm-notifier.
		NotificationManager.registerPendingIconListener(this);
		
		// Setup our initial state based on what's currently going down.
		update(true);
	}
}
