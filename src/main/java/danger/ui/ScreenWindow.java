package danger.ui;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.ResourceIDs;
import danger.system.Bitmaps;
import danger.system.Strings;

public class ScreenWindow extends Window
{
    private static boolean sEnableHangupPhone = false;
   
    protected Font mTitleFont;
    protected Font mSubTitleFont;
    protected String mTitle;
    protected String mSubTitle;
    private Menu mActionMenu;
    private boolean mActionMenuStateValid;
    protected Bitmap mIcon;
    
    // default listener for control events that have none
    protected Listener mDefaultListener; 
    
    public void setFullScreen(boolean onOff)
    {
        WindowManager.setTitled(this, true); // give the WM the hint that we want a titlebar if there is one...
        WindowManager.setFullScreen(this, onOff); // flag the WM that we're full screen or not....
        if (onOff) 
        { 
            mState |= 0x40; 
        }
        else 
        { 
            mState &= ~0x40; 
        }

        // set the window height, given the state of the titlebar...

        if (onOff)
        {
            setHeight(Screen.getHeight());
            setTop(0);
        }
        else
        {
            int TH = TitleBar.getInstance().getHeight();
            setHeight(Screen.getHeight() - TH);
            setTop(TH);
        }
    }

    public void setDefaultListener(Listener listener)
    {
        mDefaultListener = listener;
    }

    //
    // Using the standard Control lookup method.
    //
    public void setEventForControlWithID(int id, Event origEvent)
    {
        Control control = getControlWithID(id);
        if (control != null)
        {
            if (origEvent == null)
                control.setEvent(null);
            else
            {
                Event dupEvent = new Event(origEvent); 
                if (dupEvent.getListener() == null)
                    dupEvent.setListener(mDefaultListener);
                control.setEvent(dupEvent);
            }
            
        }
    }

    public void setTitle(String title)
    {
        setTitle(title, getTitleFont());
    }

    public void setTitle(String title, Font titleFont)
    {
        mTitle = title;
        mTitleFont = titleFont;
        
        if (Screen.getActiveAppWindow() == this)
        {
            TitleBar titleBar = TitleBar.getInstance();
            if (titleBar != null)
            {
                titleBar.setTitle(mTitle, mTitleFont);
            }
        }
    }
    
    public void setSubTitle(String subTitle)
    {
        setSubTitle(subTitle, getSubTitleFont());
    }

    public void setSubTitle(String subTitle, Font subTitleFont)
    {
        mSubTitle = subTitle;
        mSubTitleFont = subTitleFont;
        
        if (Screen.getActiveAppWindow() == this)
        {
            TitleBar titleBar = TitleBar.getInstance();
            if (titleBar != null)
            {
                titleBar.setSubTitle(mSubTitle, mSubTitleFont);
            }
        }
    }

    

    public void setIcon(Bitmap icon)
    {
        mIcon = icon;
        if (Screen.getActiveAppWindow() == this)
        {
            TitleBar titleBar = TitleBar.getInstance();
            if (null != titleBar)
            {
                titleBar.setIcon(mIcon);
            }
        }
        
    }
    
    public String getTitle()
    {
        return mTitle;
    }

    protected Font getTitleFont()
    {
        return mTitleFont;
    }

    public String getSubTitle()
    {
        return mSubTitle;
    }

    protected Font getSubTitleFont()
    {
        return mSubTitleFont;
    }
        
    public Bitmap getIcon()
    {
        return mIcon;
    }

    private final void this_()
    {
        mActionMenuStateValid = false; // we will need the states setup on the first menu traversal
    }

    public ScreenWindow()
    {
        this(false);
    }

    public ScreenWindow(boolean fullScreen)
    {
        this_();

        if (null == mTitleFont)
        {
            mTitleFont = Font.findBoldOutlineSystemFont();
        }
        
        if (null == mSubTitleFont)
        {
            mSubTitleFont = Font.findOutlineSystemFont();
        }

        setFullScreen(fullScreen);
    }
    
    public ScreenWindow(String title)
    {
        this(false);
        setTitle(title);
    }

    public ScreenWindow(String title, Bitmap icon)
    {
        this(false);
        setTitle(title);
        setIcon(icon);
    }

    /////////////////////
    // Menu key management
    //
    public boolean isActionMenuVisible()
    {
        return mActionMenu != null && mActionMenu.mOpenWindow != null;
    }
    
    public Menu getActionMenu()
    {
        if (null == mActionMenu)
        {
            createActionMenu();
        }
        return mActionMenu;
    }
    
    
    
    ///
    final void createActionMenu()
    {
        if (mActionMenu != null)
        {
            return;
        }

        // Added to our children deliberately,
        // cleared again in removeAllChildren().
        mActionMenu = new ActionMenu(this, "Actions");

        this.addChild(mActionMenu);
    }

    ///////////////////
    // Ui keys
    //
    // phone management
    //
    public static boolean enableHangupPhone()
    {
   
        return sEnableHangupPhone;
    }

    public static int requiredSystemMenuItemCount()
    {
        int count = 0;
        
        if (enableHangupPhone()){ count += 2; }
        
        return count;        
    }

    public static void activeVoiceCallCountChanged(int ct)
    {
        boolean localScopeEnable = false;
        
        if (ct > 0)
        {
            localScopeEnable = true;
        }
        
        sEnableHangupPhone = localScopeEnable;
    }
    
    public static void endActiveVoiceCalls()
    {
        IPCMessage im = new IPCMessage();
        im.addItem("action", "hangup");
        Registrar.sendMessage("telephone", im, null);
    }

    //////////////
    public boolean eventShortcut(char ch)
    {
        if (mActionMenuStateValid == false)
        {
            adjustActionMenuState();
        }

        boolean status = getActionMenu().matchAndDispatchShortcut(ch);

        mActionMenuStateValid = false; // invalidate
        
        return  (status) ? true : super.eventShortcut(ch);
    }

    /*
     */
    public boolean eventWidgetDown(int type, Event evt)
    {
        boolean status = false;

        if (evt.isMenuEvent() == true)
        {
            status = true;

            // set the state just in time for first use
            // will get invalidated next time around..
            adjustActionMenuState();
            mActionMenuStateValid = true;
        }
        else
        {
            status = super.eventWidgetDown(type, evt);
        }

        return  status;
    }

    /*
     */
    public boolean eventWidgetUp(int type, Event evt)
    {
        boolean status = false;

        if (evt.isMenuEvent() == true)
        {
            status = true;
            showActionMenu();
            mActionMenuStateValid = false; // invalidate
        }
        else
        {
            status = super.eventWidgetUp(type, evt);
        }

        return  status;
    }

    //
    // Called when user hits Action Menu key.
    // Shows this window's action menu.

    private final void showActionMenu()
    {
        // if we will have system items and we don't have
        // an action menu currently...
        // get the action menu, else notify

        if (mActionMenu == null && (requiredSystemMenuItemCount() > 0))
        {
            getActionMenu();
        }

        if (mActionMenu != null)
        {
            mActionMenu.enterMenu();
        }
        else
        {
            NotificationManager.notify(1879048194);
        }
    }

    //
    // Called just before the action menu is shown.
    // Subclasses of ScreenWindow implement this method to add items
    // to the action menu just before it is displayed.
    //
    protected void aboutToShowMenu()
    {
    }
    
    
    //
    // Called when the action menu is exited.
    // Subclasses of ScreenWindow implement this method to remove items
    // from the action menu that were added by the last call to aboutToShowMenu()
    //
    protected void aboutToHideMenu()
    {
    }
    
    // 
    public void adjustActionMenuState()
    {
        if (isActionMenuVisible() == true)
        {
            mActionMenu.exitMenu(false); // don't animate now..
            mActionMenu.enterMenu();
        }
    }
    
    public void removeAllChildren()
    {
        // clear our menu object when we remove all children..
        mActionMenu = null;
        mActionMenuStateValid = false;
        super.removeAllChildren();
    }
    
    private static class ActionMenu extends Menu
    {
        // Menu
        private int mSystemMenuItemCount;
        final ScreenWindow mScreenWindow;
        
        protected void onEnter()
        {
            // get current item count, then add
            // any system items first
            int itemCount = requiredSystemMenuItemCount();
            int userItems = this.itemCount();
            
            // phone procedure
            mSystemMenuItemCount = 0;
            
            // HANG UP (for active calls)
            if (enableHangupPhone())
            {
                MenuItem item = addSystemItem(Strings.get(SystemStrings.kRsrc_PhoneEndCall), -32967);
                item.setShortcut('\u0001', Strings.get(SystemStrings.kRsrc_PhoneEndCallShortcut));
                item.setIcon(Bitmaps.get(ResourceIDs.ID_MENU_ICON_PHONE));
                
                // TURN DOWN (in-call)
                addSystemItem(Strings.get(SystemStrings.kRsrc_PhoneCallVolume), -32968);
            }
            
            if (itemCount > 0)
            {
                mSystemMenuStartIndex = userItems;
                
                if (userItems > 0)
                {
                    addSystemDivider();
                }
            }
            
            // let the window add its own items
            ScreenWindow parent = (ScreenWindow)(this.getWindow());
            parent.aboutToShowMenu();
        }
        
        protected void onExit()
        {
            // remove all system items (added at the start)
            for (int i = 0; i < mSystemMenuItemCount; ++i)
            {
                removeItem(0);
            }
            
            mSystemMenuItemCount = 0; // we are un anchored
            mSystemMenuStartIndex = -1;

            ScreenWindow parent = (ScreenWindow)(this.getWindow());
            parent.aboutToHideMenu();
        }
        
        protected int systemItemCount()
        {
            return mSystemMenuItemCount;
        }
        
        private final MenuItem addSystemItem(String title, int event)
        {
            MenuItem item = new MenuItem(title, event, 0, null, this);
            addItemAtPosition(item, mSystemMenuItemCount);
            ++mSystemMenuItemCount;
            return item;
        }
        
        private final void addSystemDivider()
        {
            addDividerAtPosition(mSystemMenuItemCount);
            ++mSystemMenuItemCount;
        }
        
        public boolean receiveEvent(Event e)
        {
            boolean status = true;
            
            switch (e.type)
            {
                case -32968: // ringer control
                {
                    // open volume controls
                    SliderWindow volumeWindow = new PhoneVolumeSliderWindow();
                    volumeWindow.setPosition(
                        Screen.getWidth()/2  - volumeWindow.getWidth()/2
                        , Screen.getHeight() - volumeWindow.getHeight());
                    
                    volumeWindow.show();
                }
                break;
                
                case -32967: // hang up phone
                {
                    ScreenWindow.endActiveVoiceCalls();
                }
                break;
                
                default:
                status = super.receiveEvent(e);
                break;
            }
            return status;
        }
        
        // var
        private int mSystemMenuStartIndex;
        
        // ctor:
        ActionMenu(ScreenWindow parent, String title)
        {
            super(title);
            mScreenWindow = parent;
            this_();
            setActionMenu(true);
            setAcceptFocus(false);
        }
        
        private final void this_()
        {
            mSystemMenuStartIndex = -1;
        }
    }
}
