/*
 * Masks input: the visible TextField text holds one '*' per character, while the real characters
 * go into a parallel TextBuffer, mPassword. Each insert, delete, clear and cursor move is applied
 * to both, so their points and lengths stay matched. getString and getChars read mPassword, so
 * callers get the real text.
 */
package danger.ui;

import danger.app.Event;
import danger.util.TextBuffer;
import danger.util.TextInputFilter;

public class PasswordTextField extends TextField {
		
		public PasswordTextField() {
				this(null);
		}
    
		public PasswordTextField(String textString) {
				super(textString);
		}
	
		public void insert(String strToInsert) {
				if (strToInsert == null)
						return;

				int textSize = strToInsert.length();

				// Each character is inserted separately so it passes through the filter and gets
				// its own mask character.
				for (int J=0; J<textSize; J++)
						insert(strToInsert.charAt(J));
		}

		private static final char kPasswordChar = '*';
	
		public void insert(char charToInsert) {
				// Before the filter runs, mPassword's selection length is set to the field's
				// selection, or to zero.
				if (mPasswordFilter != null) {
						if (mInSelection) {
								normalizeSelection();
								mPassword.setSelectionLength(mSelectionLength);
						}
						else
								mPassword.setSelectionLength(0);
						charToInsert=mPasswordFilter.processChar(charToInsert);
				}
				// A filter result of 0 drops the character from both buffers.
				if (charToInsert == 0)
						return;
				// show only the mask character, keep the real one aside
				super.insert(kPasswordChar);
				mPassword.insert(charToInsert);
		}

		public void deleteChar() {
				// Deleting from both buffers keeps the mask count equal to the real length.
				mPassword.deleteChar();
				super.deleteChar();
		}

		public void forwardDeleteChar() {
				mPassword.forwardDeleteChar();
				super.forwardDeleteChar();
		}

		void deleteSelection() {
				if (mInSelection) {
						normalizeSelection();
						// The selected span is removed from mPassword, counting back from the
						// selection end, before the field removes its mask characters.
						mPassword.setPoint(selectionEnd());
						mPassword.delete(mSelectionLength);
				}
				// Do the regular delete too
				super.deleteSelection();
		}
    
		public void clear() {
				mPassword.clear();
				super.clear();
		}
    
		public void setInsertionPoint(int newPoint) {
				mPassword.setPoint(newPoint);
				super.setInsertionPoint(newPoint);
		}

		public String getString() {
				return mPassword.getString();
		}

		public String ToStringCRLF() {
				return this.getString();
		}

		public char[] getChars() {
				return mPassword.getChars();
		}

		public char[] getChars(int fromIndex, int toIndex) {
				return mPassword.getChars(fromIndex,toIndex);
		}

		public boolean eventWidgetUp(int keyCode, Event e) {
				switch (keyCode) {
					case -10 : 
					case -1 : 
							// Already at the start, the event is passed on; otherwise both points
							// move to 0 and the event is consumed.
							if (getInsertionPoint() == 0) {
									return super.eventWidgetUp(keyCode, e);
							}
							mPassword.setPoint(0);
							setInsertionPoint(0);
							return true;
							
					default :
							break;
				}
				return super.eventWidgetUp(keyCode, e);
		}

		public boolean eventWidgetDown(int keyCode, Event e) {
				switch (keyCode) {
					case -10 :
					case -1 : 
							if (getInsertionPoint() == mPassword.length())
									return super.eventWidgetDown(keyCode, e);
							mPassword.setPoint(mPassword.length());
							setInsertionPoint(mPassword.length());
							return true;

					// These keys move only mPassword's point, by one step only when focused, then
					// fall through to the base handler.
					case -8 :
							mPassword.setPoint(mPassword.length());
							break;

					case -7 :
							if (isFocused() == false) 
									break;
							else {
									int point = mPassword.getPoint() + 1;
									mPassword.setPoint(point);
							}
							break;

					case -6 :
							mPassword.setPoint(0);
							break;

					case -5 : 
							if (isFocused() == false) 
									break;
							int point = mPassword.getPoint() - 1;
							mPassword.setPoint(point);
							break;

					default :
							break;
				}
				return super.eventWidgetDown(keyCode, e);
		}
	
		public void setInputFilter(TextInputFilter f) {
				mPassword.setInputFilter(f);
				if (f != null)
						f.setEditText(this);
				// The filter is kept so insert can apply it itself.
				mPasswordFilter=f;
		}
	
		TextBuffer mPassword=new TextBuffer();
		TextInputFilter mPasswordFilter;
};
