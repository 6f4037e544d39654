/*
 * Edits one integer kept inside a min–max range and shows it in a single StaticText child. Digits
 * typed while that child has focus build up mKeyString, which is shown at once. finalizeKeyInput
 * commits those digits on event -34, on loss of focus, before the picker opens, and when getValue
 * is read. Event -33267 from the text child opens a PickerWindow next to it, and the picker's
 * choice comes back as event -33268. Both typed digits and picker choices pass through setValue,
 * which clamps the value, and then through sendEvent.
 */
package danger.ui;

import danger.app.Alarm;
import danger.app.Event;
import danger.app.ResourceIDs;
import danger.system.Bitmaps;
import danger.system.Hardware;
import danger.util.StringUtils;

/**

    A View that allows input into a range
	of numbers. 

 */

public class NumberEditor extends Control {

		public NumberEditor() {
				this(0, 0, 0);
		}
		 
		public NumberEditor(int initialValue, int min, int max) {
				this(initialValue, min, max, true);
		}
		
		/**
		 * Order matters here: init resets mWrap to true, so the wrap argument must be stored after
		 * it, and setRange must create the text child before setValue writes to it.
		 */
		public NumberEditor(int initialValue, int min, int max, boolean wrap) {
				init();
				mWrap = wrap;
				setRange(min, max);
				setAcceptFocus(true);
				setHasBorder(true);
				setValue(initialValue);
		}
				
		private final void init() {
				mKeyString = "";
				mWrap = true;
		}
		
		public void setRange(int min, int max) {
				mMin = min;
				mMax = max;
				// This caps how many digits can be typed: a max of 250 gives 3, and for a negative
				// max the minus sign counts as a character.
				mMaxCharLength = String.valueOf(mMax).length();
				// The old text child is dropped before layout adds a new one, so each range change
				// leaves exactly one child.
				removeAllChildren();
				layout();
		}
		
		public void setWrap(boolean wrap) {
				mWrap = wrap;
		}
		
		protected final void layout() {
				// create the number view, sized for the widest value
				String s = "";
				if (mMin < 0) s = "-";
				// One '0' is added per decimal digit of mMax so the text is sized for the widest
				// value: 250, 25 and 2 give "000", while a max of zero or less adds no digits.
				for (int i = mMax; i > 0; i /= 10)
						s += '0';
				StaticText text = new StaticText(s);
				text.setFont(mStyle.getLabelFont(true));
				text.setAlignment(1);
				text.setAcceptFocus(true);
				text.setPosition(3,3);
				text.setEvent(this, -33267);
				addChild(text);
				text.show();
				mNumberTextView = text;
				// The extra STD_WIDTH + 1 leaves room for the border and the arrow strip; setSize
				// forces the height to STD_HEIGHT anyway.
				this.setSize(text.getWidth() + STD_WIDTH + 1, STD_HEIGHT);
		}
		
		public void enable() {
				mNumberTextView.setFont(mStyle.getLabelFont(true));
				super.enable();
		}
		
		public void disable() {
				mNumberTextView.setFont(mStyle.getLabelFont(false));
				super.disable();
		}
		
		protected void adjustPickerWindow(PickerWindow w, View nv) {
				Rect localRect = new Rect();
				int deltaX = 0, deltaY = 0;
				boolean move = false;
				
				nv.getFrame(localRect);
				// offset this rect to line up differently
				localRect.translate(-3,-9);
				Rect winRect = localToGlobal(localRect);
				w.setPosition(winRect.left, winRect.top);
				Rect frame = w.getFrame();
				
				// keep the picker inside the containing window
				Rect dialogFrame = mWindow.getFrame();
				// If the picker reaches the window's bottom or right edge, it is shifted back by
				// the overlap; on the right it stays 2 more pixels inside, so right 130 against
				// 120 gives deltaX = 120 - 132 = -12.
				if (frame.bottom >= dialogFrame.bottom) {
						deltaY = dialogFrame.bottom - frame.bottom;
						move = true;
				}
				if (frame.right >= dialogFrame.right) {
						deltaX = dialogFrame.right - (frame.right + 2);
						move = true;
				}
				if (move) w.setPosition(frame.left + deltaX, frame.top + deltaY);
		}
		
		
		protected void ShowPicker() {
				// Pending typed digits are committed first so the picker opens on the current
				// value.
				finalizeKeyInput();
				PickerWindow w = new PickerWindow(mMin, mMax, mValue, mWrap);
				w.setEvent(this, -33268);
				adjustPickerWindow(w, mNumberTextView);
				w.show();
		}
		
		public boolean receiveEvent(Event ev) {
				final int type = ev.type;
				
				switch (type) {
						case -33268:
								// value chosen in the picker, sent as typed digits are
								setValue(ev.data);
								sendEvent();
								return true;
								
						case -33267:
								ShowPicker();
								return true;
								
						case -34:
								// finalize key input
								finalizeKeyInput();
								// fall through to base class
						default :
								return super.receiveEvent(ev);
				}
				
		}
		
		void finalizeKeyInput() {
				if (mKeyInputAlarm == null)     // no pending key input
						return;
				mKeyInputAlarm = null;
				try {
						int theCode = StringUtils.toInt(mKeyString);
						// mKeyInputAlarm is already null here, so the getValue call does not
						// re-enter this method; out-of-range input just redraws the stored value
						// and sends no event.
						if (theCode < mMin || theCode > mMax) {
								setValue(getValue());           // trim it back to the old value
						} else {
								setValue(theCode);
								sendEvent();
						}
						
						// If parsing throws, the exception is printed and mKeyString is kept.
						mKeyString = "";
				} catch (Exception e) {
						System.err.println("NumberEditor: caught exception handling Alarm: " + e);
						e.printStackTrace();
				}
		}
		
		public void setSize(int w, int h) {
				if (w < STD_WIDTH) 
						w = STD_WIDTH;
				super.setSize(w, STD_HEIGHT);
		}
		
		public int getValue() {
				// if there is an active key timer, get rid of it
				if (mKeyInputAlarm != null) {
						mKeyInputAlarm.deactivate();
						finalizeKeyInput();
				}
				return super.getValue();
		}
		
		public void setValue(int newValue) {
				// The value is clamped into the range: with 1..12, a value of 15 becomes 12 and -3
				// becomes 1.
				if (newValue < mMin) {
						newValue = mMin;
				} else if (newValue > mMax) {
						newValue = mMax;
				}
				mNumberTextView.setText(String.valueOf(newValue));
				super.setValue(newValue);
		}
		
		
		public void paint(Pen p) {
				drawBackground(p, getBounds());
				// pass it on to the text views to enjoy
				paintChildren(p);
		}
		
		protected final void drawBackground(Pen p, Rect r) {
				if (this.isEnabled()) {
						p.setColor(mStyle.getFrameColor(this.isFocused()));
						p.fillRoundRect(r, RADIUS, RADIUS);
						// The inner fill is inset by RADIUS and narrowed by 7, leaving a strip for
						// the double-arrow bitmap at r.right + 2.
						r.inset(RADIUS,RADIUS);
						// make room for the extra decorations
						r.right -= 7;
						p.setColor(mStyle.getBackgroundColor(false));
						p.fillRoundRect(r, RADIUS, RADIUS);
						p.drawBitmap(r.right + 2, r.top+1,  Bitmaps.get(ResourceIDs.ID_DoubleArrows));
				} else {
						p.setColor(mStyle.getBackgroundColor(false));
						p.fillRoundRect(r, RADIUS, RADIUS);
						p.setColor(mStyle.getColor(10));
						p.drawRoundRect(r, RADIUS, RADIUS);
						// When disabled, a strip from r.right - 6 to r.right - 1 is filled where
						// the arrows would be.
						r.left = r.right - 6;
						r.right -= 1;
						p.fillRect(r);
				}
		}
		
		public boolean eventKeyDown(char key, Event ev) {
				// Keys below 1 and 0xffff are passed on; every other key is consumed, including
				// non-digits.
				if (key < 0x01 || key == 0xffff)
						return false;
				
				if (Character.isDigit(key)) {
						View focused = getFocusedChild();
						int curTime = Hardware.getAbsoluteTime();
						
						// When the string is full, the oldest digit is dropped: with max 250,
						// typing 1, 2, 3, 4 leaves "234".
						if (mKeyString.length() == mMaxCharLength) {
								mKeyString = mKeyString.substring(1, mMaxCharLength );
						}
						mLastKeyTime = curTime;
						
						mKeyString += String.valueOf(key);
						if (focused == mNumberTextView) {// the text view
								mNumberTextView.setText(mKeyString);
								// set the alarm
								if (mKeyInputAlarm != null)
										mKeyInputAlarm.deactivate();
								// Each digit replaces the pending Alarm. A digit typed while the
								// text child lacks focus is appended but starts no Alarm.
								mKeyInputAlarm = new Alarm(2, this);
								mKeyInputAlarm.activate();
						}
						return true;
				}
				return true; // dont publish unknown keystrokes "upstream".
		}
		
		public void loseFocus() {
				// if there is an active key timer, get rid of it
				if (mKeyInputAlarm != null) {
						mKeyInputAlarm.deactivate();
						finalizeKeyInput();
				}
				super.loseFocus();
		}
		
		public void min(int val) {
				mMin = val;
				setValue(mValue);               // re-clamp the current value
		}
		
		public void max(int val) {
				mMax = val;
				// This keeps the typed-digit cap in step with the new max.
				mMaxCharLength = String.valueOf(mMax).length();
				setValue(mValue);               // re-clamp the current value
		}
		
		private static final int RADIUS = 2;
		protected static final int STD_WIDTH = 12;
		protected static final int STD_HEIGHT = 17;
	
		protected int					mMin;
		protected int					mMax;
		protected int					mMaxCharLength;
		protected boolean		mWrap;
		protected int					mLastKeyTime;
		/**
		 * Holds digits that have been typed but not yet committed.
		 */
		protected String				mKeyString;
		protected StaticText  mNumberTextView;
		/**
		 * Non-null only while typed digits await commit; finalizeKeyInput checks this.
		 */
		protected Alarm				mKeyInputAlarm;
}
