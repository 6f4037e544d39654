package danger.ui;

import danger.app.ResourceIDs;
import danger.system.Bitmaps;

/**
 * A negative value selects throbber mode, which steps an animated pulse. Otherwise the bar fills
 * in proportion to where the value lies in mMinValue..mMaxValue.
 */
public class ProgressBar extends Control {

	static final int kTailLength = 7;
	static final int kPulseWidth = 7;
	static final int kTimeDelay = 1;
	static final int kThrobberMargin = 7;
	static final int kHeight = 11;
	
	static private Bitmap sLeftCap = Bitmaps.get(ResourceIDs.ID_ProgressBarLeftCap);
	static private Bitmap sRightCap = Bitmaps.get(ResourceIDs.ID_ProgressBarRightCap);
	static private Bitmap sMiddle = Bitmaps.get(ResourceIDs.ID_ProgressBarMiddle);
	
	int mMinValue;
	int mMaxValue;

	int mThrobberState;
	int mThrobberNumLeds; // Cached values, computed from the width each time it changes

	// X- Throbber Support ----------------------------------------------------|

	// Derived values - cached for speed in rendering and state advance
	public void throbberRecalcMetrics() {
		// A width of 100 gives (100 - 2*7) / 7 = 12 LEDs.
		mThrobberNumLeds = ( getWidth() - 2 * kThrobberMargin ) / kPulseWidth;
	}
	
	// The height is fixed; only the width may change.
	public void setSize(int width, int height) {
		// The height argument is ignored; the bar is always 11 pixels high.
		super.setSize(width, kHeight);
		throbberRecalcMetrics();
	}
	
	public void setWidth(int width) {
		super.setWidth(width);
		throbberRecalcMetrics();
	}

	public void advanceState() {
		if (mValue < 0) { // Throbber mode
			// With 12 LEDs the state reaches 2*12 + 7 + 1 = 32 and then restarts at 9.
			if (mThrobberState == 2*mThrobberNumLeds + kTailLength + kTimeDelay) { mThrobberState = 9; return; } // cycle around
			else { mThrobberState++; };
		}
		else { // Prog-ss bar mode
			// Progress mode steps by 1 and stops at mMaxValue.
			if (mValue < mMaxValue) { mValue++; }
			else { return; } // Don't invalidate needlessly
		}
		invalidate();
	}
	
	// Reset the throbber display
	public void reset() { mThrobberState = 0; }

	/**
	 * Any new value restarts the throbber animation.
	 */
	public void setValue(int val) { super.setValue(val);
										reset(); }
	public void setMinValue(int minVal) { mMinValue = minVal; }
	public void setMaxValue(int maxVal) { mMaxValue = maxVal; }
	
	// Gets ---------------------------------------------------------------|

	public int getMinValue()	{ return mMinValue; }
	public int getMaxValue()	{ return mMaxValue; }

	// Paint -----------------------------------------------------------------|
	
	public void paint(Pen g) {
		if (mValue < 0) // Throbber mode
			drawThrobber(g);
		else
			drawProgressbar(g);
	}

	//--------------------------------------------------------------------------|
	
	void drawFrame(Pen g) {
		Rect bounds = getBounds();
		g.push();
	    g.setColor(mStyle.getBackgroundColor(false));
	    g.setSize(2, 2);
	    bounds.inset(1);
	    g.fillRoundRect(bounds, 4, 4);
	    bounds.left--; bounds.top--;
		if (!isEnabled()) g.setSize(1,1);
		g.setColor(mStyle.getFrameColor(isEnabled(), isFocused()));
		g.drawRoundRect(bounds, 4, 4);
		g.pop();
	}
	
	//--------------------------------------------------------------------------|
	
	void drawProgressbar(Pen g) {
		drawFrame(g);
		
		// If the range is empty, quit
		if (mMaxValue - mMinValue < 1)
			return;
	
		// Compute the width of the bar.
		int width = getWidth() - sLeftCap.getWidth() - sRightCap.getWidth() - 5;
			
		// Compute the length of the solid portion of the bar.
		int barSize = ((mValue - mMinValue) * width) / (mMaxValue - mMinValue);
		
		// Draw the left end cap.
		g.drawBitmap(3, 3, sLeftCap);
	
		// Draw the right end cap.
		g.drawBitmap(2 + sLeftCap.getWidth() + barSize, 3, sRightCap);
					
		// Draw the solid portion of the bar.
		for (int i = 0; i < barSize; i++)
			g.drawBitmap(2 + sLeftCap.getWidth() + i, 3, sMiddle);
	}
	
	//--------------------------------------------------------------------------|
	
	void drawThrobber(Pen g) {
		int state = mThrobberState;
		if (mThrobberState % kTimeDelay != 0) {
			return; // not time yet
		}

		drawFrame(g);

		if (mThrobberNumLeds < 1) {
			return; // too narrow for any LED
		}

		int tail = state;

		// One extra leading step draws nothing but advances the tail.
		for (int i = kTailLength; i >= 0; i--, tail++) {
			if (kTailLength <= tail) {
				int left = tail - kTailLength;
				int pleft = left % mThrobberNumLeds;
				// Positions numLeds..2*numLeds-1 are mirrored so the pulse runs back. With 12
				// LEDs, left 14 gives 12 - 2 = 10.
				if (mThrobberNumLeds <= left && left < 2 *mThrobberNumLeds) {
					pleft = mThrobberNumLeds - pleft;
				}
				int x = kThrobberMargin + pleft * kPulseWidth;
				int y = 3;

				switch (i) {
					case 0: g.drawBitmap(x, y, Bitmaps.get(ResourceIDs.ID_ProgressBarWaiting1)); break;
					case 1: g.drawBitmap(x, y, Bitmaps.get(ResourceIDs.ID_ProgressBarWaiting2)); break;
					case 2: g.drawBitmap(x, y, Bitmaps.get(ResourceIDs.ID_ProgressBarWaiting2)); break;
					case 3: g.drawBitmap(x, y, Bitmaps.get(ResourceIDs.ID_ProgressBarWaiting3)); break;
					case 4: g.drawBitmap(x, y, Bitmaps.get(ResourceIDs.ID_ProgressBarWaiting3)); break;
					case 5: g.drawBitmap(x, y, Bitmaps.get(ResourceIDs.ID_ProgressBarWaiting4)); break;
					case 6: g.drawBitmap(x, y, Bitmaps.get(ResourceIDs.ID_ProgressBarWaiting4)); break;
					default: ;
				}
			}
		}
	}
	
	private final void initFields() {
		mMinValue = 0;
		mMaxValue = 100;
	}
	
	// Construction ----------------------------------------------------------|
	
	public ProgressBar() { this( 0, 0, 100); }
	public ProgressBar(int min, int val, int max){
		initFields();
		setAcceptFocus(false);
		mMinValue = min;
		mValue = val;
		mMaxValue = max;
		// Goes through setSize so the LED count is computed for the initial width.
		setSize(20,kHeight);
	}
}
