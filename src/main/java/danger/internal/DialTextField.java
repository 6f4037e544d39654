package danger.internal;

import danger.app.Event;
import danger.audio.AudioManager;
import danger.ui.TypeAheadTextField;

/**	class DialTextField.
	This TypeAheadTextField supports additional behaviour specific
	to DangerDialers.
*/
public class DialTextField extends TypeAheadTextField {
	
// enums
	static final int	kStateInitial	= 0;
	static final int	kStateNumeric	= 1;
	static final int	kStateSearch	= 2;

	static final int	kCmd_ListItemSelect	= 11;

// vars

	// DialTextField events
	// contents and selection changed events
	Event mContentsChangedEvent;
	Event	mSelectedEvent;
	
	/**
	 * The field starts in kStateInitial. Digits and + # * move it to kStateNumeric, and any other
	 * key except backspace moves it to kStateSearch. Backspacing to empty returns it to
	 * kStateInitial.
	 */
	int		mFieldState;
	String	mContactName;

	/* Whether to play DTMF tones while keys are typed. */
	boolean mDTMFFeedback;
	boolean mAutoFormat;


// DialTextField methods

/** Sets the event to fire when the contents of the Textfield
	change
*/
public void setContentsChangedEvent(Event contentsChangedEvent) {
	mContentsChangedEvent = contentsChangedEvent;
}
/** Sets the event to fire when an entry in the DialTextField is
	selected
*/
public void setSelectedEvent(Event selectedEvent) {
	mSelectedEvent = selectedEvent;
}


public boolean isEmpty() {
	if (numChars() == 0) return true;
	else return false;
}

/** Returns whether there is something to dial. In the normal state,
	this is the string; in search state, it depends on the list
	having items.
*/
public boolean hasDialableSelection() {
	// In search state the typed text is not a number, so dialing depends on the list having items.
	if (mFieldState == kStateSearch) return hasItems();
	else if (numChars() != 0) return true;
	else return false;
}

public boolean inSearchState() {
	if (mFieldState == kStateSearch) return true;
	else return false;
}

public String getContactName() {
	return mContactName;
}

public void setDTMFFeedback(boolean dtmfFeedback) {
	mDTMFFeedback = dtmfFeedback;
}

public void setAutoFormat(boolean autoFormat) {
	mAutoFormat = autoFormat;
}

/** Clears the field and returns it to the initial state.
*/
public void clear() {
	mFieldState = kStateInitial;
	super.clear();
}

/**
 * Feeds each character through eventKeyDown, so state changes, filtering and formatting apply just
 * as for typed keys. Tones are suppressed meanwhile and the previous setting is restored
 * afterward. A null number leaves the field cleared.
 */
public void setPhoneNumber(String phoneNumber) {
	Event ev;
	boolean oldDTMFFeedback;
	int length;
	int i;

	clear();
	
	if (phoneNumber != null) {
		length = phoneNumber.length();
		
		// fake characters passed in so this looks
		// like regular typing.
		// turn off dtmf feedback for this purpose.
		oldDTMFFeedback = mDTMFFeedback;
		mDTMFFeedback = false;

		// One event is reused for every character; only its what field changes.
		ev = new Event(-9, 0, 0);
		
		for (i=0; i<length; i++) {
			ev.what = phoneNumber.charAt(i);

			eventKeyDown((char) ev.what, ev);
			eventKeyUp((char) ev.what, ev);
		}
		
		// reset dtmf feedback
		mDTMFFeedback = oldDTMFFeedback;
	}
}

/**
	If the field state is 'search', this is not the real
	contact's phone number, even if the user has selected it
	out of the list.
*/
public String getPhoneNumber() {
	if (mFieldState == kStateSearch) return null;
	else return getString();
}


// TypeAheadTextField methods

public boolean receiveEvent(Event ev) {
	switch (ev.type) {
		case kCmd_ListItemSelect :
			// This must be read before setText below replaces the text with the selected entry.
			mContactName = getString();

			// no contact name if the text is the selected entry itself
			if (mContactName.equals(ev.argument)) mContactName = null;
			
			// field state isn't search anymore
			super.setText((String) ev.argument);
			mFieldState = kStateNumeric;
			
			if (mSelectedEvent != null) {
				sendEventToWindow(new Event(mSelectedEvent));
			}
			
			return true;
		default :
			return super.receiveEvent(ev);
	}
}

/**
 * A long press on 0 in an empty field enters '+'. That switches the field to numeric state, so the
 * following key-up adds no 0.
 */
public boolean eventKeyHeld(char keyChar, Event ev) {
	if (keyChar == '0') {
		if (mFieldState == kStateInitial) {
			eventKeyDown('+', ev);
			return true;
		} else {
			return false;
		}
	} else {
		return false;
	}
}


/**
 * eventKeyDown swallows a short 0 press in initial state, so the 0 is added here on release. This
 * lets a long press become '+' instead. The state is set to numeric first so the re-sent key is
 * not swallowed again.
 */
public boolean eventKeyUp(char keyChar, Event ev) {
	// if it's a 0 and we're in the initial state:
	if (keyChar == '0' && mFieldState == kStateInitial) {
		// go to be in numeric state
		mFieldState = kStateNumeric;
		// and then do the same thing as normal:
		eventKeyDown(keyChar, ev);
		return true;
	} else {
		return false;
	}
}

public boolean eventKeyDown(char keyChar, Event ev) {
	// ignore null characters
	if (keyChar == 0) return false;
	
	// this takes care of short-clicks on the 0 key
	// the long click is taken care of in eventKeyHeld()
	if (keyChar == '0' && mFieldState == kStateInitial) {
		// do nothing if the keyChar is '0' and no state has been set
		return true;
	}

	// take care of carriage returns and run if necessary
	if (keyChar == '\r') {
		// send the enter key through to the superclass to be handled
		super.eventKeyDown(keyChar, ev);

		// also send our event to the window
		if (mSelectedEvent != null) {
			sendEventToWindow(new Event(mSelectedEvent));
		}

		return true;
	}
	
	// reset the contact name because the user is editing the field.
	mContactName = null;


	if (mFieldState == kStateInitial) {
		if (keyChar >= '0' && keyChar <= '9' ||
			keyChar == '+' ||
			keyChar == '#' ||
			keyChar == '*') {
			
			mFieldState = kStateNumeric;
		} else if (keyChar != '\b') {	// if the key is backspace, don't switch to search
			mFieldState = kStateSearch;
		}
	}

	// Lowercase letters are uppercased and accepted. '+' is accepted only at the start. Any other
	// character is consumed without entering the field.
	if (mFieldState == kStateNumeric) {
		// convert lowercase letters to uppercase; accept only dialable characters
		if (keyChar >= 'a' && keyChar <= 'z') {
			keyChar = (char) (keyChar - 'a' + 'A');
		} else if (	(keyChar >= 'A' && keyChar <= 'Z') ||
				(keyChar >= '0' && keyChar <= '9') ||
				keyChar == '#' || keyChar == '*'
				||	keyChar == '\b' || keyChar == '\r'
				|| keyChar == '(' || keyChar == ')' || keyChar == '-' || keyChar == '.'
				|| (keyChar == '+' && getInsertionPoint() == 0)
				 ) {

		} else {
			// ignore the key otherwise
			return true;
		}

		if (mDTMFFeedback) playDTMFTone(keyChar);
	}

	// append the letter to the string
	super.eventKeyDown(keyChar, ev);
	
	// check for a switch to initial state if the string is empty
	if (
		(
			mFieldState == kStateNumeric || mFieldState == kStateSearch
		)
		&& keyChar == '\b'
		&& numChars() == 0) {
		mFieldState = kStateInitial;
	} else {
		// annotate the number if it's in numeric state
		if (mFieldState == kStateNumeric && mAutoFormat) {
			String oldstr;
			int newInsertionPoint;
			int insertionPoint;
			
			// The text and caret are taken before formatting, so findNewInsertionPoint can place
			// the caret at the matching position in the formatted text.
			oldstr = getString();
			insertionPoint = getInsertionPoint();

			// gets formatted string from our formatter
			String phonestr = PhoneNumberFormatter.formatPhoneNumber(oldstr);
			
			// and now replace the string
			setText(phonestr);
			
			mFieldState = kStateNumeric;
			
			// finds the appropriate place to set the insertion point
			newInsertionPoint = PhoneNumberFormatter.findNewInsertionPoint(
				oldstr,
				insertionPoint,
				phonestr);
				
			setInsertionPoint(newInsertionPoint);
		}
	}
	
	// send our event to the window
	if (mContentsChangedEvent != null) {
		sendEventToWindow(new Event(mContentsChangedEvent));
	}

	// redraw the text box
	invalidate();
	
	return true;
}



public boolean eventWidgetUp(int widget, Event ev) {
  boolean		didProcess = false;
  
  // In search state with list items, this widget clears the field instead of being passed to the
  // superclass.
  if (widget == -3
  		&& mFieldState == kStateSearch
  		&& hasItems()) {
  	// clear the field
  	clear();
  	// cause our contents changed event to fire
  	if (mContentsChangedEvent != null) sendEventToWindow(new Event(mContentsChangedEvent));
  	didProcess	= true;
  }
 
  if (!didProcess) {
	  // hand the event off to our superclass
  	didProcess = super.eventWidgetUp(widget, ev);
  }
  return didProcess;
}

private final void playDTMFTone(char keyChar) {
	char key;
	// Characters without a tone convert to 0, and nothing is played for them.
	key = PhoneUtils.convertCharToNumber(keyChar);
	
	// convert to number, and if the result isn't 0, play it.
	if (key != 0) {
		AudioManager.playDTMFTone(key, 10, 0, 15);
	}

}

private final void init() {
	mDTMFFeedback = false;
	mAutoFormat = true;
}

/** Constructs a DialTextField suitable for use in a DangerDialer.
	It links its DialTextFinder back to this field.
*/
public DialTextField() {
	// The finder gets its link back to this field once construction has finished.
	super(new DialTextFinder());
	
	init();
	
	((DialTextFinder) mTextFinder).mTextField = this;
	setAcceptKeyRepeats(false);
}
}
