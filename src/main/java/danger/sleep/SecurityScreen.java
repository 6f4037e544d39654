/*
 * Runs a passcode-entry window built around a rotary dial of digits and a three-slot widget that
 * shows how many digits have been entered. The wheel, widget presses and digit keys move or set
 * mCurrentSelection, and each confirmed digit is passed to a Security object through keyEntry.
 * When keyEntry returns true, a 300 ms one-shot timer sends an event back to this window, and
 * receiveEvent then calls doValidateCode, which either unlocks through the Sleep singleton or
 * shows a wrong-passcode alert. A held-key emergency trigger launches the phone app, and the key
 * sequence "*#06#" shows the IMEI. The constructor has to load bitmaps and build the positions
 * table before it computes layout, because the coordinates read bitmap heights.
 */
package danger.sleep;

import danger.SystemStrings;
import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.Registrar;
import danger.app.ResourceDatabase;
import danger.app.ResourceIDs;
import danger.app.Timer;
import danger.system.Bitmaps;
import danger.system.Hardware;
import danger.system.PhoneException;
import danger.system.Security;
import danger.system.Strings;
import danger.ui.Bitmap;
import danger.ui.NotificationManager;
import danger.ui.Pen;
import danger.ui.Point;
import danger.ui.Rect;
import danger.ui.StandardAlertWindow;
import danger.util.DEBUG;
import danger.util.format.StringFormat;

class SecurityScreen extends SleepBaseWindow implements SystemStrings, ResourceIDs
{
    static final int    kDialerCenter_x =  (346 - 139);
    static final int    kDialerCenter_y =  (96 - 40);
    static final int    kSuperSizeDigit_x = 176;
    static final int    kSuperSizeDigit_y = 56;

    static final int    kNumAnimSteps = 8;
    static final int    kAnimDelay = 4;
    static final int    kPasscodeComboButtonInnerDiameter = 23;
    
    static final boolean DRAW_HIPTOP_LOGO = false;
    
    Rect    mDialerRingBoundingBox;
    /**
     * One grey level per dial position, at the same index as mDigitPositions. Index 0 is the large
     * selected digit, which is drawn as a bitmap and does not use a colour.
     */
    int[]   mDigitColors;

    /**
     * Filled by initBitmaps only while sComboWidget is null. These are instance fields, so each
     * SecurityScreen loads its own set. sDigits is indexed by digit value 0-9.
     */
    Bitmap      sComboWidget;
    Bitmap      sPasswordOvalBitmap;
    Bitmap      sLargeAsterisk;
    Bitmap[]    sDigits;

    /**
     * Null when no key sequence is being collected. A '*' key sets it to "*", and from then on
     * eventKeyUp appends every key until the sequence is matched or abandoned.
     */
    String		mMMIKey;
    /**
     * The dial digit currently selected, always 0-9. advanceHilite and reverseHilite wrap it, and
     * reset sets it back to 0.
     */
    int			mCurrentSelection;

    int     mComboWidget_x;
    int     mComboWidget_y;
    int     mEmergencyHelpText_x;
    int     mEmergencyHelpText_y;
    
    int     mStatusText_x;
    int     mStatusText_y;
    /**
     * Set only in the constructor. Its drawing position is computed once by
     * computeStatusTextCoordinates.
     */
    String  mStatusText;
    
    WrongPasscodeWindow	mAlertWindow;

    Security mSecurity;

    // used to track emergency screen trigger activity
    boolean mEmergencyScreenTrigger;

    private Timer mAnimTimer;
    
    void initBitmaps()
    {
        // A non-null sComboWidget means the bitmaps were already loaded, so a second call does
        // nothing.
        if (sComboWidget == null)
        {
            sComboWidget           = ResourceDatabase.getSysBitmap(ID_PRIVACYSCREEN_WIDGET);
            sPasswordOvalBitmap    = ResourceDatabase.getSysBitmap(ID_PRIVACYSCREEN_OVAL);
            sLargeAsterisk         = ResourceDatabase.getSysBitmap(ID_LARGE_ASTERISK);
            
            sDigits = new Bitmap[10];
            sDigits[0] = ResourceDatabase.getSysBitmap(ID_DIGIT_ZERO);
            sDigits[1] = ResourceDatabase.getSysBitmap(ID_DIGIT_ONE);
            sDigits[2] = ResourceDatabase.getSysBitmap(ID_DIGIT_TWO);
            sDigits[3] = ResourceDatabase.getSysBitmap(ID_DIGIT_THREE); 
            sDigits[4] = ResourceDatabase.getSysBitmap(ID_DIGIT_FOUR);
            sDigits[5] = ResourceDatabase.getSysBitmap(ID_DIGIT_FIVE);
            sDigits[6] = ResourceDatabase.getSysBitmap(ID_DIGIT_SIX);
            sDigits[7] = ResourceDatabase.getSysBitmap(ID_DIGIT_SEVEN);
            sDigits[8] = ResourceDatabase.getSysBitmap(ID_DIGIT_EIGHT);
            sDigits[9] = ResourceDatabase.getSysBitmap(ID_DIGIT_NINE);   
        }
    }

    /**
     * Centres the status text horizontally and places it 30 pixels below the combo widget. It
     * reads mComboWidget_y and sComboWidget, so both must be set before this runs.
     */
    void computeStatusTextCoordinates ()
    {
        mStatusText_x = (getWidth() - sBoldFont.getWidth(mStatusText)) / 2;
        mStatusText_y = mComboWidget_y + sComboWidget.getHeight() +  30;        
    }

    /**
     * Refreshes the title from the current attempt count, then returns the dial to digit 0.
     */
    void reset ()
    {
        updateStatus ();
        mCurrentSelection = 0;
    }

    /**
     * Event -33 with a non-null argument comes from the timer that validateCode starts, and it
     * triggers verification. With a null argument it only repaints.
     */
    public boolean receiveEvent (Event event)
    {
        switch (event.type)
        {
        case -33:
    		if (event.argument != null)
    		{
    			doValidateCode();    			
    		}
    		else
    		{
    			invalidate();
    		}
    		return true;
        }
        
        return super.receiveEvent (event);
    }

    /**
     * On release, the wheel types step the selection forward, while eventWidgetDown steps it
     * backward for the same types. A wheel count of 0 is treated as one step.
     */
    public boolean eventWidgetUp (int type, Event event)
    {  
        switch (type)
        {
        case -10:
        case -1:
        {
            int wheelDelta = event.getWheelCount ();
            if (wheelDelta == 0)
            	wheelDelta = 1;
            
            advanceHilite(wheelDelta);
            return true;
        }

        case -9:
        case -4:
        	// if the emergency screen trigger has been sent, the trigger sequence has been started
        	DEBUG.p("WidgetUp() mEmergencyScreenTrigger = " +  (mEmergencyScreenTrigger ? "true" : "false"));
        	
        	// The trigger is armed only in eventWidgetDown, when the press happened with the
        	// required modifier held. Releasing the key then runs the emergency path and disarms
        	// the trigger.
        	if (mEmergencyScreenTrigger)
        	{
        		mEmergencyScreenTrigger = false;            
            
        		// emergency action for phone
        		mSecurity.reset();
        		reset();
            
        	    Bundle phoneBundle = Registrar.getPhoneBundle();

        	    if (phoneBundle != null)
        	    {
        	        Application.launchApp(phoneBundle);
        	        Registrar.bringToForeground(phoneBundle);

        	        // The phone app is launched and brought forward before event -35 is sent to
        	        // it.
        	        Event e = new Event (-35);
        	        phoneBundle.sendEvent (e);
        	    }
        	    
        	    try { Thread.sleep(500); } catch (InterruptedException ex) {}
        	    
        	    hide();
        	    
        	    return true;
        	}

        	// Without an armed trigger, a -9 release only plays a notification and is consumed. A
        	// -4 release falls through to the superclass.
        	if (type == -9)
        	{
        		NotificationManager.notify(1879048194);
        		return true;
        	}
        	break;
            
        case -3:
            // When no digits have been entered and a call is active or ringing, this key hands the
            // screen over to the phone app. Otherwise it deletes the last entered digit.
            if (mSecurity.isEmpty() && Hardware.getPhoneInterface().isOffHookOrRinging()) 
            {
                Registrar.bringToForeground(Registrar.getPhoneBundle());
                hide();
            }
            else 
            {
	            NotificationManager.notify(1879048193);
            	mSecurity.removeLastChar ();
	            invalidate ();
            }
            return true;

        // Confirms the highlighted digit, the same as pressing Enter.
        case -2:
            NotificationManager.notify(1879048193);
            invalidate();
            
            validateCode();
            return true;
        }

        return super.eventWidgetUp (type, event);
    }

    public boolean eventWidgetDown (int type, Event event)
    {
        switch (type)
        {
        case -10:
        case -1:
        {
            int wheelDelta = event.getWheelCount ();
            if (wheelDelta == 0)
            	wheelDelta = 1;
            
            reverseHilite(wheelDelta);
            return true;
        }

        case -9:
            // Only a press with modifier 16 active arms the emergency trigger, and -4 needs
            // modifier 32. A plain press is consumed without doing anything.
            if (event.modifierIsActive(16))
                mEmergencyScreenTrigger = true;
            return true;

        case -8:
            reverseHilite(1);
            return true;

        case -6:
            advanceHilite(1);
            return true;

        case -4:
            if (event.modifierIsActive(32))
                mEmergencyScreenTrigger = true;
            return true;
        }

        return super.eventWidgetDown (type, event);
    }

    public boolean eventKeyUp (char key, Event event)
    {
        if (key < 0)
            return false;

        // special case the "*#06#" to display the IMEI
        if ( mMMIKey != null )
        {    
            // While a sequence is being collected, every key is consumed here and none of them
            // reaches passcode entry. A new '*' restarts the sequence.
            switch ( key )
            {
                case '*':
                {
                    mMMIKey = "";
                    mMMIKey += key;
                    break;
                }
                
                case '#':
                {
                    mMMIKey += key;
                    // For example, the keys '*', '#', '0', '6', '#' build "*#06#" and show the
                    // alert. A '#' that does not complete this string leaves collection running.
                    if (mMMIKey.equals("*#06#"))
                    {
                        // If getIMEI throws, imei stays null and the alert shows the unknown-value
                        // string instead.
                        String imei = null;
                        try
                        {
                            imei = Hardware.getPhoneInterface().getIMEI();
                        }
                        catch (PhoneException e)
                        {
                            // Ignore the error 
                        }

                        String title = ResourceDatabase.getSysString(kRsrc_IMEI);
                        String msg = (imei == null) ? ResourceDatabase.getSysString(kRsrc_Unknown) : imei;

                        StandardAlertWindow alert = new StandardAlertWindow(title, msg);
                        alert.setBitmap(Bitmaps.get(ID_SIM));
                        alert.show();
                        mMMIKey = null;
                    }
                    break;
                }
                
                // Delete or Enter abandons the sequence without any action.
                case 0x08: // delete
                case 0x0D: // enter                    
                {
                    mMMIKey = null;
                    break;
                }
                
                default:
                {                    
                    mMMIKey += key;                    
                    break;
                }
            }
        
            return true;
        }
        
        // Outside a sequence, backspace removes the last entered passcode digit.
        if (key == '\b')
        {
            mSecurity.removeLastChar();
            invalidate();
            return true;
        }
        
        // A digit key jumps the dial straight to that digit and confirms it. For example, '4' sets
        // mCurrentSelection to 4 and then calls validateCode.
        if (Character.isDigit(key))
        {
            int oldSelection = mCurrentSelection;
            mCurrentSelection = (key-'0');
            NotificationManager.notify(1879048193);

            invalidate();
            
            validateCode();
            return true;
        }

        switch (key)
        {
        case '\r':
        	NotificationManager.notify(1879048193);

            invalidate();
                
        	validateCode();
        	return true;

        // Starts collecting a key sequence and does not touch the passcode.
        case '*':
        	mMMIKey = "";
        	mMMIKey += key;
        	return true;
        }

        // Any other key plays a notification and is still consumed.
        NotificationManager.notify(1879048194);
        
        return true;
    }

    /**
     * Steps forward with wrap. Example: selection 8 with 13 steps reduces to 3 steps, 8+3=11,
     * wrapped to 1. Exactly 10 steps is not reduced, so 8+10=18 becomes 8, a full turn. After
     * reduction a single subtraction is enough, because the sum is at most 19.
     */
    void advanceHilite (int numSteps)
    {
        int oldSelection = mCurrentSelection;

//      reduce accordingly if over 10
        if (numSteps > 10)
            numSteps %= 10;

        mCurrentSelection += numSteps;
        if (mCurrentSelection > 9) mCurrentSelection -= 10;
        
        updateDigits(oldSelection, mCurrentSelection);
    }

    /**
     * Steps backward with wrap. Example: selection 2 with 5 steps gives -3, which becomes 7.
     */
    void reverseHilite (int numSteps)
    {
        int oldSelection = mCurrentSelection;

//      reduce accordingly if over 10
        if (numSteps > 10)
            numSteps %= 10;

        mCurrentSelection -= numSteps;
        if (mCurrentSelection < 0) mCurrentSelection += 10;
        
        updateDigits(oldSelection, mCurrentSelection);    
    }
        
    /**
     * Hands the selected digit to Security. Only when keyEntry reports true is verification
     * deferred through a one-shot 300 ms timer, which arrives as the -33 event in receiveEvent.
     */
    void validateCode ()
    {
        boolean valid = mSecurity.keyEntry(mCurrentSelection);
        if (valid)
        {            
            // The non-null argument is what makes receiveEvent run doValidateCode rather than just
            // repainting.
            Object args = new Object();
            Timer timer = new Timer(300, false, this, args);
            timer.start();
        }
    }

    void doValidateCode ()
    {
        // On success the screen resets and hides, the security state is cleared, and Sleep leaves
        // key guard, which sends its exit callback. On failure the alert is shown before
        // clearPasscode, because showAlertWindow reads the last passcode entered.
        if ( mSecurity.verifyCode() )
        {
            reset();
            hide();
            mSecurity.reset ();
            Sleep.sMe.exitKeyGuardMode();         
        }
        else 
        {
            updateStatus();
            showAlertWindow();
            mSecurity.clearPasscode ();
        }        
    }

    /**
     * Creates the alert once and reuses it. Each showing gets the last passcode, a reset and a
     * delay computed by Security.
     */
    void showAlertWindow ()
    {        
    	if (mAlertWindow == null)
    	{
        	mAlertWindow = new WrongPasscodeWindow();
    	}
    	
        mAlertWindow.setPasscode (mSecurity.getLastPassCodeEntered());
        mAlertWindow.reset ();
        mAlertWindow.setDelay(mSecurity.computeDelay());
        mAlertWindow.show();
    }

    /**
     * Clearing mMMIKey stops a half-typed key sequence from carrying over into the next showing.
     */
    public void show()
    {
    	updateStatus ();
    	mFrame = -1;
    	mMMIKey = null;
        super.show();
    }
    
    /**
     * Hides any visible wrong-passcode alert together with the screen.
     */
    public void hide()
    {
    	if (mAlertWindow != null && mAlertWindow.isVisible())
    	{
    		mAlertWindow.hide();
    	}
    	super.hide();
    }
    
    Point[] mDigitPositions;

    private int mFrame;

    /**
     * Repaints the whole window, since paint redraws the dial from mCurrentSelection.
     */
    void updateDigits (int oldSelection, int newSelection)
    {
        invalidate();
    }

    void updateStatus()
    {
        // With 2 or more attempts the title becomes the formatted attempts string, for example
        // filled with "3". Otherwise it shows the privacy lock title.
        int attempts = mSecurity.getPasscodeAttempts();
        if (attempts >= 2) 
        {
            String title = StringFormat.fromRsrc(kRsrc_String_Attempts, String.valueOf(attempts));
            this.setTitle(title);
        }
        else
        {
            this.setTitle (Strings.get(kRsrc_PrivacyLockTitle));
        }
    }

    public void paint(Pen pen)
    {
    	// Draw order: the superclass background, then the passcode slots, the dial, the status
    	// text and the help text.
    	super.paint(pen);
    	
    	pen.setFont (sBoldFont);
        
    	drawPasscodeWidget(pen);
    	drawDialerDigits(pen);
        drawStatusText (pen);
        drawEmergencyHelpText(pen);
    }

    void drawEmergencyHelpText(Pen pen)
    {
        pen.setColor (mStyle.getLabelColor(false, false));
                
        pen.drawText (mEmergencyHelpText_x, mEmergencyHelpText_y, Strings.get (-9074));
    }

    void drawStatusText(Pen pen)
    {
        pen.setColor (mStyle.getLabelColor(false));
                
        pen.drawText (mStatusText_x, mStatusText_y, mStatusText);
    }

    /**
     * Draws three slots at x offsets 15, 45 and 76 from the widget and fills them from the right.
     * Example: with 1 digit entered, slots 0 and 1 show ovals and slot 2 an asterisk. With 0
     * digits all three are ovals, and with 3 or more all three are asterisks.
     */
    void drawPasscodeWidget(Pen pen)
    {
    	pen.drawBitmap (mComboWidget_x, mComboWidget_y, sComboWidget);
    	
        int numAttempted = mSecurity.getLastPassCodeEntered().length();
        
        int x = mComboWidget_x + 15;
        int y = mComboWidget_y + 13;
        
    	for (int i=0; i<3; ++i)
    	{
    		if (i == 1)
    			x += 30;
    		else if (i == 2)
    			x += 31;
    	
    		if (i < 3-numAttempted)
    		{
		    	pen.drawBitmap(x, y, sPasswordOvalBitmap);
    		}
		    else
    		{
		    	pen.drawBitmap(x+7, y+6, sLargeAsterisk);
    		}
    	}
    }
    
    /**
     * Draws the selected digit as a large bitmap at position 0 and the following digits as text
     * around the ring. Example: with selection 7, positions 1-4 show 8, 9, 0, 1 and positions 6-9
     * show 3, 4, 5, 6. Digit 2, which is selection+5, is skipped along with position 5.
     */
    void drawDialerDigits(Pen pen)
    {
        int digit = mCurrentSelection;
        Bitmap b2 = sDigits[digit];
        
        int x = mDigitPositions[0].h - b2.getWidth()/2;
        int y = mDigitPositions[0].v - b2.getHeight()/2;
        pen.drawBitmap(x, y, b2 );
        
        if (++digit > 9) digit = 0;

        pen.setFont (sBoldFont);
        for (int i = 1; i<5; ++i)
        {
            String text = digit+"";
            int w = sBoldFont.getWidth(text);
            x = mDigitPositions[i].h - w/2;
            y = mDigitPositions[i].v - sBoldFontHeight/2 + sBoldFontAscent - 1;
            pen.setColor (mDigitColors[i]);
            pen.drawText (x, y, text);
            
            if (++digit > 9) digit = 0;
        }
        
        // Advances past the digit that would belong to position 5, so positions 6-9 show
        // selection+6 to selection+9.
        if (++digit > 9) digit = 0;

        // skip position 5
        for (int i = 6; i<10; ++i)
        {
            String text = digit+"";
            int w = sBoldFont.getWidth(text);
            x = mDigitPositions[i].h - w/2;
            y = mDigitPositions[i].v - sBoldFontHeight/2 + sBoldFontAscent - 1;
            pen.setColor (mDigitColors[i]);
            pen.drawText (x, y, text);
            
            if (++digit > 9) digit = 0;
        }
    } 
    
    /**
     * Index 0 is the centre of the large digit and indexes 1-9 are centres of ring text. Index 5
     * is (307, 56), which drawDialerDigits never uses.
     */
    void buildPositionsTable ()
    {
        mDigitPositions = new Point[10];
        mDigitPositions[0] = new Point(kSuperSizeDigit_x, kSuperSizeDigit_y);
        mDigitPositions[1] = new Point(182, 21);
        mDigitPositions[2] = new Point(200, 16);
        mDigitPositions[3] = new Point(220, 15);
        mDigitPositions[4] = new Point(236, 24);
        mDigitPositions[5] = new Point(kDialerCenter_x+100, kDialerCenter_y);
        mDigitPositions[6] = new Point(236, 88);
        mDigitPositions[7] = new Point(220, 97);
        mDigitPositions[8] = new Point(200, 96);
        mDigitPositions[9] = new Point(182, 91);
        
        mDialerRingBoundingBox = new Rect (166, 10-1, 240, 98+5);

        mDigitColors = new int[10];
        mDigitColors[0] = 0x222222;
        mDigitColors[1] = 0x444444;
        mDigitColors[2] = 0x666666;
        mDigitColors[3] = 0x888888;
        mDigitColors[4] = 0xAAAAAA;
        mDigitColors[5] = 0xAAAAAA;
        mDigitColors[6] = 0x888888;
        mDigitColors[7] = 0x666666;
        mDigitColors[8] = 0x444444;
        mDigitColors[9] = 0x222222;
    }

    // never allow chooser to come up.
    public boolean blocksChooser()
    {
        return true;
    }

    private final void initFrame()
    {
    	mFrame = -1;
    }
    
    public SecurityScreen()
    {
    	// The bitmaps and positions table must exist before the layout code below reads
    	// sComboWidget heights.
    	initFrame();
    	initBitmaps();

        setIcon(ResourceDatabase.getSysBitmap(ID_LOCK_ICON2));

        mSecurity = new Security ();

        buildPositionsTable();

        int sw = getWidth ();
        int sh = getHeight ();

        mComboWidget_x = 5;
        // Centres the combo widget vertically in the window, then raises it by 11 pixels.
        mComboWidget_y   = (sh - sComboWidget.getHeight())/2 - 11;
        
        // Centres the help text horizontally on the window's bottom edge, 2 pixels above the last
        // row.
        mEmergencyHelpText_x = (sw - sBoldFont.getWidth(Strings.get (-9074)))/2;
        mEmergencyHelpText_y = sh - 2;
        
        mStatusText = Strings.get (-9334);
        computeStatusTextCoordinates ();

        // Sets the initial title and selection before recalcSize.
        reset ();
        recalcSize();
    }
}
