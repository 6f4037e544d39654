package danger.ui;

import danger.app.Event;
import danger.util.TextFinder;

/**
    A TextField that shows a type-ahead menu of possible completions,
    supplied by an attached TextFinder, once enough characters have been typed.

    See danger.ui.ListSelectMenu for how selection and navigation is handled on
    the menu itself.

 * @see danger.ui.TextField
 * @see danger.util.TextFinder
 * 
 */
public class TypeAheadTextField extends TextField {
	/** @exclude */
	protected ListSelectMenu mMenu;
	/** @exclude */
	private int mNumCharsNeededForFinding;
	View mListener;
	Object mUserData;
	protected TextFinder mTextFinder;

	/** 
	    Sets the TextFinder used for completions.
	    This creates the internal ListSelectMenu with ListSelectMenu(this, TextFinder, true),
	    turns the "result inclusive" setting off and enters the menu.
	    */
	public void setTextFinder(TextFinder whereToFind) {
		mMenu = new ListSelectMenu(this, whereToFind, true);
		mMenu.makeResultInclusive(false);
		mMenu.enterMenu();
		mTextFinder = whereToFind;
	}
    public void loseFocus() {
    	hideMenu();
    	super.loseFocus();
    }    
    public void hide() {
        hideMenu();
        super.hide();
    }    
	public void hideMenu() {
		if (mMenu != null) mMenu.exitMenu();
		
	}
	
	/** @return true if the menu has any items in it. */
	public boolean hasItems() {
		if (mMenu == null) return false;
		boolean anyItems = false;
		if (mMenu.itemCount() > 0) anyItems = true;
		return anyItems;
	}
	
	/** Sets the view that the widget and key events of this field are forwarded to. */
	public void setListener(View listener) {
	    mListener = listener;
	}
	
	/**
	 * Widgets other than -2, -3 and -4 go to TextField.eventWidgetUp().
	 */
	public boolean eventWidgetUp(int whichWidget, Event details) {
		if (whichWidget != -3 &&
		    whichWidget != -4 &&
		    whichWidget != -2) {
			return super.eventWidgetUp(whichWidget, details);		
		}
		
		// hide the menu and move the focus on unless modifier bit 1 is set
		if (whichWidget == -2
					||
			whichWidget == -3)	{
			hideMenu();
			try {
				if ((details.modifiers & 1) == 0)
					((Container) getParent()).advanceFocus();
			} catch (Exception e) { } // do nothing
		}
		
		// then go ahead and send the event up
		if (mListener != null && mListener != this)
			mListener.eventWidgetUp(whichWidget, details);
		
		setAllowCursorBlink(true);
		return true;
	}

	/**
	 * Widget -9 hides the menu and is passed to the listener, if there is one;
	 * everything else goes to TextField.eventWidgetDown().
	 */
	public boolean eventWidgetDown(int whichWidget, Event details) {
		if (whichWidget != -9) {
			return super.eventWidgetDown(whichWidget, details);
		}
		if (mListener != null) {
			hideMenu();
			mListener.eventWidgetDown(whichWidget, details);
		}
		return false;
	}
	
	/** Clears the text, then refines the menu and shows it if it has items. */
	public void clear() {
		super.clear();
		if (mMenu != null) {
			mMenu.refineList();
			mMenu.displayIfPopulated();
		}
	}
	
	/**
	 * Return hides the menu, advances the focus and forwards the key to the listener.
	 */
	public boolean eventKeyUp(char character, Event details) {
		
		if (character < '\u0001') return false;
			switch (character) {
			case '\r':
				hideMenu();
				try {
					if ((details.modifiers & 1) == 0)
						((Container) getParent()).advanceFocus();
				} catch (Exception e) { } // do nothing
				// then go ahead and send the event up
				if (mListener != null && mListener != this)
					mListener.eventKeyUp(character, details);
				return true;
		}
			
		return super.eventKeyUp(character, details);
	}
	
	/**
	 * After the text changes, the menu is refined and shown if enough characters
	 * have been entered; otherwise it is hidden.
	 */
	public boolean eventKeyDown(char character, Event details) {
		
		if (character < '\u0001') return false;
			switch (character) {			
			case '\r':
			  return true;
		}
		
		boolean superResult = super.eventKeyDown(character, details);
		
		if (numChars() >= mNumCharsNeededForFinding) {
			if (mMenu != null) {
				mMenu.refineList();
				mMenu.displayIfPopulated();
			}
		}
		else
			hideMenu();

		return superResult;
	}
    /** Sets the font for this TypeAheadTextField */
    public void setFont(Font parameter) {
        super.setFont(parameter);
    }
	

    /** How many characters must occur before the completion menu is shown.
    @param parameter Clamped to the range 1 to 10.
    */
    public void setNumCharsNeededForCompletion(int parameter) {
       mNumCharsNeededForFinding = danger.internal.Math.clamp(parameter, 1, 10);
    }
    

	/** Set the Window this is associated with */
	public void setOwnerWindow(Window windowToAdd) {
	    if (mMenu != null)
	        mMenu.setOwnerWindow(windowToAdd);
	}

	/** Set data to be associated with the field */
	public void setUserData(Object parameter) {
		mUserData = parameter;
	}
	public Object getUserData() {
		return mUserData;
	}
	private final void initFields() {
        mNumCharsNeededForFinding = 1;
	}
    public TypeAheadTextField() {
    	super();
    	initFields();    	
    }
	/**
        Create a TypeAheadTextField using a class that implements the TextFinder interface.
        @param textFinder Some object that implements the TextFinder interface.
     */
    public TypeAheadTextField(TextFinder textFinder) {
    	super();
    	initFields();    	
    	setTextFinder(textFinder);
    }
}
