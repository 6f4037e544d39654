/*
 * Rotates through a queue of MarqueeAlerts, showing one at a time in a fixed 162-pixel box with
 * its icon and a scrolling MarqueeView for its text. idle is polled: while the text is still
 * scrolling it keeps the current alert, and otherwise, once the delay has passed, advance moves on
 * and removes expired alerts. mCurrentIndex of -1 means nothing is shown and the control is
 * hidden. Whenever the list empties, the index is reset to -1.
 */
package danger.ui;

import danger.app.ResourceIDs;
import danger.system.Bitmaps;
import danger.system.Config;
import danger.system.Hardware;

import java.util.Vector;

public class TitleBarNotifier extends Control {

    /*
     * private members
     */
    static Font sFont;
    static int   sBorderRoundRectCorner;
    /**
     * Read when the class first loads, after TitleBar's constructor has picked its corner size.
     * The result is 9 normally, and the simulator branch in the constructor later sets it to 18.
     */
    static int   sOuterRoundRectCorner = TitleBar.sRoundRectCornerSize - 2;
    
	final static int kMarqueeWidth		= 162;
	final static int kMessagePadding	= 110;
	final static int kPadding			= 6;
	final static int kLeftMargin		= 12;
	final static int kRightMargin		= kPadding;
	final static int kDisplayInterval	= 4;
	final static int kMarqueeTimer		= 200;
    final static boolean _DEBUGLOOP = false;

	Vector mList;
	MarqueeView	mMarqueeView;
	int mCurrentIndex;
	int	mDelay;
	boolean mSizeChanged;
    Rect	mTempRect;
    
    
    int alertCount() {
        return mList.size();
    }

	public boolean showingMarqueeAlert() {
		return mList.size() > 0;
	}
	
	void add(MarqueeAlert alert) {

		if(alert == null) {
			return;
		}

		if (mList.size() == 0) {
			// Setting mDelay to 0 lets the next idle call advance at once, so the first alert
			// appears without waiting.
			resetTimer();
		}

		mList.addElement(alert);
	}

	MarqueeAlert remove(MarqueeAlert alert) {

		int count = mList.size();
		for (int i=0; i<count; i++) {
			MarqueeAlert thisAlert = (MarqueeAlert) mList.elementAt(i);
			if (alert == thisAlert) {
				return remove(i);
			}
		}

		return null;
	}
	
	MarqueeAlert remove(int index) {

		MarqueeAlert alert = (MarqueeAlert) mList.elementAt(index);
		mList.removeElementAt(index);
		// Keeps mCurrentIndex on the same alert after an earlier element is removed.
		if (mCurrentIndex > index) {
			mCurrentIndex--;
		}

		if (mList.size() == 0) {
			mCurrentIndex = -1;
			hide();
		}

		return alert;
	}

	void clearAll() {

		if (mList.size() > 0) {
			mList.removeAllElements();
			mCurrentIndex = -1;
			hide();
		}			
	}

	void layout() {

	    if (mCurrentIndex >= 0 && mCurrentIndex < mList.size()) {
            
            // Example with a 16-pixel icon: iconSpace is 22, the text view starts at 12+22 = 34,
            // and it is 162-12-6-22 = 122 pixels wide.
            int width = kMarqueeWidth;
        
            MarqueeAlert alert = (MarqueeAlert) mList.elementAt(mCurrentIndex);
            Bitmap theIcon  = alert.getIcon();
            String theText  = alert.getText();
            int    iconSpace = 0;


            if(theText != null) {
                if(theIcon != null) {
                    iconSpace = theIcon.getWidth() + kPadding;
                }

                alert.mTextWidth = sFont.getWidth(theText);

                mMarqueeView.setLeft(kLeftMargin + iconSpace);
                mMarqueeView.setWidth(width - kLeftMargin - kRightMargin - iconSpace);
                mMarqueeView.mScrollPosition = 0;
                // Hold off scrolling for another couple of clock ticks.
                mMarqueeView.mDelay = Hardware.getAbsoluteTime() + 2;
                mMarqueeView.show();
            } else {
                mMarqueeView.setWidth(0);
                mMarqueeView.hide();
            }

            setWidth(width);
            show();
        }
    }

	void drawFrame(Pen pen) {

        Rect rect = mTempRect;
        Bitmap corner = Bitmaps.get(ResourceIDs.ID_MarqueeTail);

        getBounds(rect);

        pen.setColor(mStyle.getBackgroundColor(false));

        // fill with background, add a pixel shadow for our corner
        rect.top--;
        rect.right += kRightMargin;
        rect.bottom--;

        pen.fillRoundRect(rect, sOuterRoundRectCorner, sOuterRoundRectCorner);
        
        rect.top++;
        rect.left += 2;
        rect.right -= 7;
        rect.bottom -= 2;
        
        pen.setColor(mStyle.getFrameColor(false));
        pen.setSize(2,2);

       	pen.drawRoundRect(rect, sBorderRoundRectCorner, sBorderRoundRectCorner);

        pen.setSize(1,1);
        rect.bottom += 3;
        pen.drawBitmap(rect.right - corner.getWidth(), rect.bottom - corner.getHeight(), corner);
	}

    public void paint(Pen pen) {
    
        // Any exception thrown while painting is swallowed, so a bad alert skips its frame and
        // does not abort the paint.
        try {
            if (mCurrentIndex < 0 || mCurrentIndex >= mList.size()) {
                return;
            }

            drawFrame(pen);
            MarqueeAlert alert = (MarqueeAlert) mList.elementAt(mCurrentIndex);
            Bitmap theIcon = alert.getIcon();

            if(theIcon != null) {
				// Move the icon up a pixel.
                pen.drawBitmap(kLeftMargin, (getHeight() - theIcon.getHeight())/2 - 1, theIcon);
            }
            
            paintChildren(pen);
        } catch (Exception e) {
        }
    }

	int idle() {
		boolean	doAdvance	= true;
		int		result		= 0;
		if (mList.size() == 0) {
			return 0;
		}

		// A positive result from the marquee means its text is still scrolling, so the alert is
		// not advanced and that value is returned as the repeat interval.
		if (isVisible() && mMarqueeView.isVisible())  {
			if ((result = mMarqueeView.idle()) > 0) {
				doAdvance = false;	
			}
		}
		
		int absoluteTime = Hardware.getAbsoluteTime();
		// Once the delay passes, the next alert is shown for at least 4 ticks. The return value of
		// 200 asks to be polled again.
		if (doAdvance && (absoluteTime > mDelay)) {
			advance();
			mDelay = absoluteTime + kDisplayInterval;
			result = kMarqueeTimer;
		}

		if (result > 0) {
			invalidate();
		}
		
		return result;
	}

	void advance() {
		if (mList.size() == 0) {
			mCurrentIndex = -1;
			return;
		}

		if (mCurrentIndex >= 0 &&
			mCurrentIndex < mList.size()) {
			MarqueeAlert alert = (MarqueeAlert) mList.elementAt(mCurrentIndex);
			if (alert != null) {
				alert.advanceLoopIndex(1);
				if (alert.hasExpired()) {
					remove(mCurrentIndex);
					// The decrement offsets the increment below, so the index lands on the alert
					// that slid into this slot. Example: in [A,B,C] with B expiring, the list
					// becomes [A,C] and the index ends at 1, which is C.
					mCurrentIndex--;
				}
			}
		}

		mCurrentIndex++;

		// After the last alert the control hides with index -1. The next advance starts again at
		// 0, which leaves a blank interval between rounds.
		if (mCurrentIndex >= mList.size()) {
			debugLoop("looped...");
			mCurrentIndex = -1;
			hide();
		} else {
			debugLoop("mCurrentIndex == " + mCurrentIndex);
			layout();
		}
	}

	void    initialize() {

		mList = new Vector();
		mMarqueeView = new MarqueeView(this);
		// The constructor sets the size before calling this, so the marquee view is 24-2 = 22
		// pixels tall.
		mMarqueeView.setHeight(getHeight() - 2);
		mMarqueeView.initialize();
		addChild(mMarqueeView);
		mTempRect = new Rect();
		mCurrentIndex = -1;
	}

	void    resetTimer() {

        mDelay = 0;
    }

    static void debugLoop(String text) {
    }
    
    /*
     * public methods
     */
    public TitleBarNotifier() {

        setSize(kMarqueeWidth, TitleBar.TITLE_BAR_AND_GAP_HEIGHT);
        setAcceptFocus(false);
        if (sFont == null) {
            sFont = Font.findBoldSystemFont();
        }
		// In the simulator the outer corner becomes 22-4 = 18. It is 9 otherwise, from the field
		// initializer.
		if (Config.SIMULATOR()) {
			sOuterRoundRectCorner = TitleBar.sRoundRectCornerSize - 4;
		}
        sBorderRoundRectCorner = 9;
        initialize();
    }
    
}
