package danger.ui;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceIDs;
import danger.app.Timer;
import danger.internal.Date;
import danger.system.Bitmaps;
import danger.system.Strings;
import danger.util.format.DateFormat;
import danger.util.format.StringFormat;

/*
 * A StandardAlertWindow is a type of DialogWindow which contains a
 * message and icon.
 */

public class StandardAlertWindow extends DialogWindow 
{
    public static final int kMaxBitmapSize = 64;
    
    //*********************** STYLE ********************************************

    protected static final int kIconColWidth = 25;
    
    protected static final int kTopIconMargin = 3;

    protected static final int kImageTextGap = 3;
    
    protected static final int kTopMargin = 3;
    protected static final int kLeftMargin = 0;
    protected static final int kRightMargin = 0;
    protected static final int kBottomMargin = 0;

    protected static final int kGap3 = 3;

    protected static final int kMaxTitleHeight = 12;
        
    //**************************************************************************
    
    protected Font  mFont;
    protected String mMessage;
    protected Bitmap mBitmap;
    protected boolean m_setBitmapCalled;
    
    protected int mImageViewWidth;
    protected int mImageViewHeight;
    protected boolean mNeedLayout;
    
    protected boolean m_systemDialog;
    protected boolean m_forceNoButtons;
    
    protected Event m_autoDismissEvent;
    protected boolean m_autoDismiss;
    protected int m_autoDismissMS;
    protected Timer m_autoDismissTimer;
    
    

    public StandardAlertWindow() {
        this("");
    }

    public StandardAlertWindow(String msg) {
        this("",msg);
    }

    public StandardAlertWindow(String title, String msg) {
        this(title,msg,false);
    }

    public StandardAlertWindow(String msg, boolean showCancel) {
        this("",msg,showCancel);
    }

    public StandardAlertWindow(String title, String msg, boolean showCancel) {
        this(title,msg,showCancel,2);
    }

    public StandardAlertWindow(String title, String msg, boolean showCancel, int windowStyle) {
        super(title,null, windowStyle, showCancel);        
        
        initFields();
        
        //set the default font to the system font
        mFont = Font.findSystemFont();
        mMessage = msg;
        mNeedLayout = true;
        setDefaultFrameButton(0);
        setBitmap(Bitmaps.get(ResourceIDs.ID_ICON_NOTICE));
        m_setBitmapCalled = false;
    }

    private final void initFields() {
        m_setBitmapCalled = false;
        m_forceNoButtons = false;
        m_autoDismissEvent = null;
        m_autoDismiss = false;
        m_autoDismissMS = 0;
    }

    public void setBitmap(Bitmap b) {
        if ((b == null) ||
            (b.getWidth() <= kMaxBitmapSize && b.getHeight() <= kMaxBitmapSize)) {
            mBitmap = b;
        } else {
            mBitmap = b.scaleTo(kMaxBitmapSize, kMaxBitmapSize);
        }
        m_setBitmapCalled = true;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }


    public void setMessage(String msg) {
        mMessage = msg;
        mNeedLayout = true;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessageFont(Font f) {
        mFont = f;
        mNeedLayout = true;
    }

    public Font getMessageFont() {
        return mFont;
    }
    
    public Button addFrameButton(int windowButtonId, String text,
    		int defaultButtonType, int type, int data, Object argument, char shortcut) {
    	return addFrameButton(windowButtonId, text, defaultButtonType, type, data, argument, shortcut, 0);
    }
    

    public Button addFrameButton( int windowButtonId, String text,
    		int defaultButtonType, int type, int data, Object argument, char shortcut, int id)
    {
    	// the default button type flags replace the given text with a standard label
    	if ((defaultButtonType & 2) != 0)
			text = Strings.get(SystemStrings.kRsrc_Discard);
		else if ((defaultButtonType & 0x10) != 0)
			text = Strings.get(SystemStrings.kRsrc_Done);
        else if ( (defaultButtonType & 4) != 0 )
            text = Strings.get(SystemStrings.kRsrc_OK);
        else if ( (defaultButtonType & 8) != 0 )
            text = Strings.get(SystemStrings.kRsrc_Cancel);
			
    	Button b = addFrameButton(windowButtonId, text, type, data, argument, shortcut, id);

        if ( (defaultButtonType & 1) != 0 )
            setDefaultFrameButton(windowButtonId);
        
        return b;
    }
    
    
    public void setSystemDialog(boolean makeItSo) {
        m_systemDialog = makeItSo;
        if (m_systemDialog && !m_setBitmapCalled) {
            setBitmap(Bitmaps.get(ResourceIDs.ID_ICON_CAUTION));
        }
        setWindowStyle(3);
    }
    
    public void setForceNoButtons(boolean makeItSo) {
        m_forceNoButtons = makeItSo;
    }
    
    public void setAutoDismiss(int autoDismissMS, int evtType, int evtID,
    		Object evtTag, Listener recipient) {
    	Event dismissEvent;
    	if (evtType != 0) {
    		dismissEvent = new Event(recipient, evtType, 0, evtID, evtTag);
    	}
    	else
    		dismissEvent = null;
    	setAutoDismiss(autoDismissMS, dismissEvent);
    }
    
    public void setAutoDismiss(int autoDismissMS, Event autoDismissEvent) {
        m_autoDismiss = true;
        m_autoDismissMS = autoDismissMS;
        m_autoDismissEvent = autoDismissEvent;
    }

    /**
     * Maximum number of vertical pixels for the message field's contents.
     */
    protected int getMaxMessageHeight() {
        int h = Screen.getHeight() - kMaxTitleHeight - 6 - 10 - kGap3 - 10;
        if (mLayoutButtonsVertically) {
 	   		int numButtonsShown = 0;
 	   		if (mButtons[1] != null) { numButtonsShown++; }
 	   		if (mButtons[2] != null) { numButtonsShown++; }
 	   		h = h - (numButtonsShown * 13);
        }
        return h;

    }

    protected void layoutBitmap(Rect rect) {
        mImageViewWidth = 0;
        mImageViewHeight = 0;
        if (mBitmap != null) {
            ImageView imv = new ImageView(mBitmap);
            imv.setPosition(rect.left, rect.top + kTopIconMargin);
            imv.show();
            addChild(imv);
            mImageViewWidth = imv.getWidth();
            mImageViewHeight = imv.getHeight();
        }
    }
    
    protected int layoutMessage(int xAdj, int width, int yAdj, int yMax) {
        int maxHeight = getMaxMessageHeight();
        StaticTextBox msg = new StaticTextBox("");
        msg.setAcceptFocus (false);
        msg.setHasBorder(false);
        msg.setPosition(xAdj,yAdj);
        msg.setWidth(width);
        int myHeight;
          if (mMessage != null) {
			msg.setFont (mFont);
			msg.setAutoResize(true);
			msg.setText(mMessage);
			msg.setAutoResize(false);
			if (msg.getHeight() > maxHeight) {
				msg.setHeight(maxHeight);
			}
			msg.show();
    		myHeight = msg.getHeight();
    	} else {
    		myHeight = 10;
    	}
		// center a short message vertically against the icon
		if (yAdj + myHeight < yMax)
		{
			msg.setPosition(xAdj,yAdj+ ((yMax-yAdj) - myHeight) / 2);
			myHeight = yMax-yAdj;
		}
        addChild(msg);
        return myHeight;
    }
    
    protected boolean layout() 
    {
        removeAllChildren();
        
        super.layoutFrame();

        Rect rect = getContentRect();
        int titleBottomY = rect.top + kGap3;
        int lineLength = rect.right - rect.left;
        
        layoutBitmap(rect);

        int width = lineLength - (mImageViewWidth + kImageTextGap );
        int xAdj = rect.left + mImageViewWidth + kImageTextGap;
        int yAdj = rect.top + kGap3;
        int titlesBottomLine = rect.top + kGap3 + mImageViewHeight;
        
        int msgHeight = layoutMessage (xAdj,width,yAdj,titlesBottomLine);

        int outlineSplitterY = titleBottomY+msgHeight;
        
        if (!m_autoDismiss && !m_forceNoButtons && mButtons[0] == null) {
            addFrameButton(0, null, 4, 0, 0, null, '\u0002');
        }
        mNeedLayout = false;
        return true;
    }

    public boolean receiveEvent(Event evt) {
        boolean handled = false;
        switch (evt.type) {
            case -33:
                handled = true;
                break;
            case -10:
            case -8:
                if (m_autoDismiss) {
                    handled = true;
                }
                break;
        }
        if (handled) {
            if (m_autoDismissTimer != null) {
                m_autoDismissTimer.stop();
                m_autoDismissTimer = null;
            }
            hide();
            if (m_autoDismissEvent != null) {
                sendEventToWindow(m_autoDismissEvent);
            }
            return true;
        }
        return super.receiveEvent (evt);
    }

    //override for alerts
    public void show()
    {
        if (m_systemDialog) WindowManager.makeSystem(this);
    	NotificationManager.notify(1879048282);		
        if (mNeedLayout || mNeedLayoutFrameButtons) {
            layout();
        }
        
        //now we show
        super.show();
        if (m_autoDismiss && m_autoDismissMS > 0) {
            m_autoDismissTimer = new Timer(m_autoDismissMS, false, this);
            m_autoDismissTimer.start();
        }
    }
    
    protected void positionDialog()
    {
        centerOnScreen();
    }

    public void setFont(Font font) {
        mFont = font;
    }
    
    
    public String getSleepScreenMessage() {
        return getMessage();
    }

    public void setMessageFormatText(String s0) {
        setMessageFormatText(s0, null, null);
    }

    public void setMessageFormatText(String s0, String s1) {
        setMessageFormatText(s0, s1, null);
    }

    public void setMessageFormatText(String s0, String s1, String s2) {
        String[] ss = new String[3];
        ss[0] = s0;
        ss[1] = s1;
        ss[2] = s2;
        setMessageFormatText(ss);
    }

    public void setMessageFormatText(String[] ss) {
        setMessage(StringFormat.withFormat(mMessage, ss));
    }
    
    public void setMessageFormatDate(Date date) {
        setMessage(DateFormat.withFormat(mMessage, date));
    }
    
}
