/*
 * Shows a small popup for picking an integer between mMin and mMax inclusive, either by widget
 * steps or by typing digits. Typed digits collect in mKeyString and are drawn in place of the
 * value. An Alarm aimed at this window is restarted on each digit; when it fires, receiveEvent
 * commits the digits through finalizeKeyInput. Confirming with a widget or return commits any
 * pending digits, sends mListener an event of mEventType carrying mValue if a listener was set
 * with setEvent, and hides the window. Steps outside the range are clamped or wrapped depending on
 * mWrap.
 */
package danger.ui;

import danger.app.Alarm;
import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceIDs;
import danger.system.Bitmaps;
import danger.util.StringUtils;

//==========================================================================|

public class PickerWindow extends Window {

    /**
     * Current value, its inclusive bounds, and whether stepping past one bound jumps to the other.
     */
    int		mValue;
    int		mMin;
    int		mMax;
    boolean	mWrap;
    
    Font	mFont;
    
    // target and type of the event sent when a value is chosen
    Listener mListener;
    int mEventType;	
    /**
     * Digits typed but not yet committed; empty when nothing is pending.
     */
    String mKeyString;
    /**
     * Pending commit timer; null after finalizeKeyInput runs.
     */
    Alarm mKeyInputAlarm;
    
    /**
     * Length of String.valueOf(mMax), e.g. 2 for a max of 59; typed input is capped at this many
     * digits.
     */
    int mMaxCharLength;

	//--------------------------------------------------------------------------|

	public void paint(Pen p) {
		drawOpenMenuFrame(p);
		drawArrows(p);

		p.setColor(mStyle.getLabelColor(true, false));
		p.setFont(mFont);
		
		// Pending typed digits take the place of the value until they are committed.
		String text = mKeyString.length() > 0 ? mKeyString : String.valueOf(mValue);
		
		// Roughly centers the baseline: with a height of 30 and an ascent of 10, y is 20.
		int y = getHeight() / 2 + mFont.getAscent() / 2;
		p.drawText(((getWidth() / 2) - (mFont.getWidth(text) / 2)), y, text);
	}

	//--------------------------------------------------------------------------|

	protected void drawArrows(Pen p) {

		// Get the top arrow bitmap; it also sets the layout metrics.
		Bitmap arrowUp = Bitmaps.get(ResourceIDs.ID_TextArrowUp);

		// Both arrows share one x, centered on the up arrow's width.
		int x = (getWidth() / 2) - (arrowUp.getWidth() / 2);

		// Draw up arrow at top.
		p.drawBitmap(x, 3, arrowUp);

		// Draw down arrow at bottom.
		p.drawBitmap(x, getHeight() - arrowUp.getHeight() - 4, Bitmaps.get(ResourceIDs.ID_TextArrowDown));
	}

	//--------------------------------------------------------------------------|

	public void drawOpenMenuFrame(Pen p) {
		// Saves the pen state, since size and color change below and pop restores them.
		p.push();
		Rect rect = getBounds();

		// Dropped shadow
		p.setSize(2, 2);

		// Outside rect (dark frame)
		rect.inset(+1, +1);
		p.setColor(mStyle.getColor(47));
		p.drawRoundRect(rect, 3, 3);

		// Inside rect (shadow)
		rect.translate(-1, -1);
		rect.left++;
		rect.top++;
		rect.inset(+1, +1);

		p.setColor(mStyle.getBackgroundColor(false));
		p.fillRect(rect);

		// Highlight (lighter line inside rect)
		rect.inset(-2, -2);
		rect.right--;
		rect.bottom--;
		p.setColor(mStyle.getColor(48));
		p.drawRoundRect(rect, 3, 3);

		p.pop();
	}

	//--------------------------------------------------------------------------|

	public boolean eventWidgetUp(int which, Event event) {
		// -10 and -1 step up by the wheel count. -2 commits and notifies, then falls through to
		// hide. -4 and -3 only hide.
		switch (which) {
			case -10:
			case -1:
				increment(event.getWheelCount());
				invalidate();
				return true;
				
			case -2:
				// Commits first so that typed digits are included in the mValue that is sent.
				finalizeKeyInput();
				if (mListener != null)
					sendEventToWindow((new Event(mListener, mEventType, 0, mValue, null)));
				// fall through...
			case -4:
			case -3:
				autoHide();
				return true;

			default:
				return super.eventWidgetUp(which, event);
		}
	}
    
	//--------------------------------------------------------------------------|

	public boolean eventWidgetDown(int which, Event event) {
		// -6 steps up by exactly one. -9 stops the alarm and hides, but returns false so the event
		// keeps going, and any digits left in mKeyString are not committed.
		switch (which) {
			case -10:
			case -8:
			case -1:
				decrement(event.getWheelCount());
				invalidate();
				return true;

			case -6:
				increment(1);
				invalidate();
				return true;
			
			case -9:
				// Hide the menu.
				if (mKeyInputAlarm != null) mKeyInputAlarm.deactivate();
				hide();
				
				// Let the event continue...
				return false;

			default:
				return super.eventWidgetDown(which, event);
		}
	}

	//--------------------------------------------------------------------------|

	public boolean eventKeyUp(char character, Event event) {
		// char is unsigned, so this only rejects the zero character.
		if (character < 1) return false;
	    
		// Return commits and notifies like widget -2, but calls hide directly instead of autoHide.
		if ('\r' == character) {
			finalizeKeyInput();
			if (mListener != null)
				sendEventToWindow((new Event(mListener, mEventType, 0, mValue, null)));
			hide();
			return true;
		}
		
		return super.eventKeyUp(character, event);
	}

	//--------------------------------------------------------------------------|

	public boolean eventKeyDown(char character, Event event) {
		if (character < 1 ||
		    character == (char) -1) {
		
			return false;
		}
	
	    // Non-digit keys are consumed and ignored.
	    if (!Character.isDigit(character)) return true;
	    
		// At full length the oldest digit is dropped: with a length of 2 and "12" pending, typing
		// 3 gives "23".
		if (mKeyString.length() == mMaxCharLength)
			mKeyString = mKeyString.substring(1, mMaxCharLength);
		
		mKeyString += character;
		
		if (mKeyInputAlarm != null) mKeyInputAlarm.deactivate();
		// Restarting the alarm on each digit means the commit happens only after typing pauses.
		mKeyInputAlarm = new Alarm(2, this);
		mKeyInputAlarm.activate();
		
		invalidate();
		return true;
	}

	//--------------------------------------------------------------------------|

	void finalizeKeyInput() {
		try  {
			// If no alarm is pending, the NullPointerException from deactivate is caught and
			// nothing is committed.
			mKeyInputAlarm.deactivate();
			mKeyInputAlarm = null;
			
			// process any string
			if (mKeyString.length() > 0) {
				int hours = StringUtils.toInt(mKeyString);
			
				// An out-of-range entry is discarded but still cleared: with a range of 1 to 12,
				// typing "15" leaves mValue unchanged.
				if (hours >= mMin && hours <= mMax) {
					mValue = hours;
				}
				
				mKeyString = "";
			}
		} catch (NullPointerException ex) {
		}
	}

	//--------------------------------------------------------------------------|

	public boolean receiveEvent(Event inEvent) {
		// Key input alarm fired: commit what was typed.
		if (inEvent.type == -34) {
			finalizeKeyInput();
			invalidate();
			return true;
		}
		
		return super.receiveEvent(inEvent);
	}

	//--------------------------------------------------------------------------|

    protected void autoHide() {
		// Stops a pending commit before hiding.
		if (mKeyInputAlarm != null) mKeyInputAlarm.deactivate();
		hide();
	}

	//--------------------------------------------------------------------------|

	protected void increment(int hours) {
		// The step can exceed one because wheel counts are passed in; enforceLimits then brings
		// the value back into range.
		mValue += hours;
		enforceLimits();
	}
	
	//--------------------------------------------------------------------------|

	protected void decrement(int hours) {
		mValue -= hours;
		enforceLimits();
	}

	//--------------------------------------------------------------------------|
	
	protected void enforceLimits() {
		// Wrapping jumps to the opposite bound rather than taking the remainder: with a range of 1
		// to 12 and a value of 12, adding 3 gives 1 with wrap and 12 without.
		if (mValue < mMin)
			mValue =  mWrap ? mMax : mMin;
			
		if (mValue > mMax)
			mValue = mWrap ? mMin : mMax;
	}
	
	//--------------------------------------------------------------------------|

	public void setEvent(Listener listener, int evType) {
		mListener = listener;
		mEventType = evType;
	}

	//--------------------------------------------------------------------------|

	public PickerWindow(int min, int max, int val) {
		// Wrapping is on by default.
		this(min, max, val, true);
	}
	
	//--------------------------------------------------------------------------|
	
	public PickerWindow(int min, int max, int val, boolean wrap) {
		mValue = val;
		mMin = min;
		mMax = max;
		mFont = Font.findBoldSystemFont();
		mWrap = wrap;
		mMaxCharLength = String.valueOf(mMax).length();
		
		// Wide enough for the wider of the min and max labels, plus 8 pixels of padding.
		int width = Math.max(mFont.getWidth(String.valueOf(mMax)), mFont.getWidth(String.valueOf(mMin))) + 8;
		
		// Text height plus room for two arrow bitmaps and padding; the height comes from the down
		// arrow icon.
		int height = mFont.getAscent() + mFont.getDescent() + 2 * Bitmaps.get(ResourceIDs.ID_DownArrowIcon).getHeight() + 8;
		
		setSize(width, height);
		mKeyString = "";
		
		autoHideIfIdle(true);
	}
}
