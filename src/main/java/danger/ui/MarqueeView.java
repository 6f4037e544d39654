/*
 * Draws the title-bar notifier's current alert and scrolls it left when it is too wide. The
 * notifier's list and current index pick the alert. idle moves mScrollPosition 3 px left and
 * returns 200 while the end of the text still reaches the right edge, and 0 otherwise; paint draws
 * at that offset.
 */
package danger.ui;

import danger.system.Hardware;

import java.util.Vector;

class MarqueeView extends View
{
	static final int SCROLL_AMOUNT	= -3;	// px per scroll step
	static final int SCROLL_DELAY		= 2;
	
	TitleBarNotifier mNotifier;

	int mDelay;
	int mTextYOffset;
	int mScrollPosition;

	void initialize()
	{ 
		int height, ascent, descent;
		
		ascent = TitleBarNotifier.sFont.getAscent();
		descent = TitleBarNotifier.sFont.getDescent();
		height = ascent + descent;
		
		// Centers the text vertically; with height 16, ascent 10 and descent 3 the baseline is 8 -
		// 6 + 10 = 12. This needs the view's final height.
		mTextYOffset = (getHeight() / 2) - (height / 2) + ascent;
	}
		
	public void paint(Pen pen)
	{
		Rect r = getBounds();
		drawMessage(pen, mScrollPosition, mTextYOffset, r);
	}

	void drawMessage(Pen pen, int x, int y, Rect rect)
	{	
		Vector list = mNotifier.mList;
		int index = mNotifier.mCurrentIndex;

		pen.setColor(mStyle.getLabelColor(false));
		pen.setFont(TitleBarNotifier.sFont);
		MarqueeAlert alert = (MarqueeAlert) list.elementAt(index);

		// guard against a missing alert or alert text
		if ((alert != null) && (alert.getText() != null))
			pen.drawText(x, y, alert.getText());
	}

	int idle()
	{
		// mDelay is an absolute time; before it passes, idle does nothing and returns 0.
		if (Hardware.getAbsoluteTime() < mDelay)
			return 0;

		MarqueeAlert alert = (MarqueeAlert) mNotifier.mList.elementAt(mNotifier.mCurrentIndex);
		int result = 0;
		Rect rect = getBounds();			

		if (alert == null)
			return result;

		// Only text at least as wide as the view scrolls. For text 100 px wide in an 80 px view,
		// scrolling continues while position + 111 >= 80, so it stops at -33.
		if (alert.mTextWidth >= (rect.right - rect.left)) 
		{
			// scroll if end of string is beyond right boundary
			if (mScrollPosition + alert.mTextWidth + 6 + 5 
					>= (rect.right - rect.left)) 
			{
				mScrollPosition += SCROLL_AMOUNT;
				result = 200;
			}
		}

		return result;
	}

	public MarqueeView(TitleBarNotifier notifier)
	{
		mNotifier = notifier;
	}
}
