package danger.ui;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.ResourceIDs;
import danger.app.Timer;
import danger.audio.AudioManager;
import danger.audio.Meta;
import danger.audio.PreviewTone;
import danger.audio.RingToneObject;
import danger.audio.ToneGallery;
import danger.system.Bitmaps;
import danger.system.Strings;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.util.Vector;

/**
 * Control that shows a popup menu of ring tones grouped by gallery group. A highlighted tone is
 * previewed after a timer delay. The chosen tone is kept in mRingToneObject, and null means the
 * default entry.
 */
public class RingTonePicker extends Control
{
    /*
     * Constants
     */
    static final int kTimeBeforePlayback = 700;
    /**
     * setSize never lets the width drop below this.
     */
    static final int kMinPickerWidth = 70;
    static final int kDefaultPickerWidth = 200;
    
    PopupMenu mPopupMenu; // the main menu (on closed widget);
    
    /**
     * Created once in this_() and reused. Every highlight restarts it, and its -33 event starts
     * the preview.
     */
    Timer mTimer;       // delay before a highlighted tone is previewed
    
    // the selected ring tone and the one
    // currently highlighted for preview
    //
    RingToneObject mRingToneObject;
    RingToneObject mPreviewRingToneObject;

    // group filter for what to show in this picker
    int mGroupFilter;

    /**
     * The popup must be created before layout() or setSize(), because both read it. Only the
     * default item is added here, and the full group list is built each time the menu is entered.
     */
    void initialize()
    {
        mGroupFilter = 10;

        mPopupMenu = new RingTonePopupMenu(this, this);
        mPopupMenu.setAutoHideIfIdle(false);
        this.addChild(mPopupMenu);
        mPopupMenu.show();

        layout();

        mPopupMenu.addItem(Strings.get(SystemStrings.kRsrc_None), -33067, 0, /* event.argument */ null, /* listener */ this);
    }

    public void initFromResource()
    {
        // Drops the old popup so that initialize() leaves exactly one.
        removeAllChildren();
        initialize();
    }

    // create a submenu listing the tones of a group,
    // null if the group has none
    Menu createSubmenuForGroup(String group)
    {
        // Returns null when the group has no tones under mGroupFilter, so callers skip empty
        // groups.
        Menu menu = null;
	
        // Get the list of names for the current
        // group id.
        //
        Vector ringTones = ToneGallery.getNamesFromGroup(group, mGroupFilter);
        
        int count = ringTones.size();
        if (count > 0) {
	  menu = new RingTonePickerSubMenu(this, this);
	  menu.setAutoHideIfIdle(false);
	  
	  for (int i = 0; i < count; ++i) {
            String name = (String)ringTones.elementAt(i);
            int id = ToneGallery.getIDFromNameAndGroup(name, group);
            // One object serves as the event argument, which is stored on selection (-33067). The
            // same object is the item's user data, which is previewed on highlight (-33069).
            RingToneObject object = new RingToneObject(id);
            
            MenuItem item = 
                menu.addItem(name, -33067, 0, 
                /* event.argument */ object,
                /* listener */ this);
            item.setUserData(object);
            
            menu.setSelectionChangedListener(this, -33069);
	  }

	  return menu;
        }
        return menu;
    }

    /**
     * Rebuilds the whole menu in this order: the default item, a divider, every group except the
     * default group, then the default group last behind its own divider. Groups without tones are
     * left out.
     */
    void initializePopupMenu()
    {
        Menu submenu;
        Menu submenu2;
        
        // Get the list of groups from the
        // Gallery.
        Vector groups = ToneGallery.getGroupNames(mGroupFilter);
        int count = groups.size();

        // Remove existing menu items
        mPopupMenu.removeAllItems();
        
        // Add default
        mPopupMenu.addItem(Strings.get(SystemStrings.kRsrc_None), -33067, 0, /* event.argument */ null, /* listener */ this);

	// add divider between "default" and groups
        mPopupMenu.addDivider();

	// check for default group and do it last
        boolean addDefaultGroupLast = false;
        String defaultGroup = Strings.get(SystemStrings.kRsrc_ImportGroupName);
        
        for (int i = 0; i < count; ++i) {
            
            String group = (String)groups.elementAt(i);
            
	    // skip the default group here, it is added
	    // at the end of the list
	    if (!group.equals(defaultGroup))
	    {
	      submenu = createSubmenuForGroup(group);
	      if (submenu != null) {
		mPopupMenu.addItem(group).addSubMenu(submenu);
	      }
	    }
	    else
	    {
	      // Only sets a flag, so a default-group name listed twice still yields one submenu.
	      addDefaultGroupLast = true;
	    }
        }

	// only add the divider when the default group has tones
	if (addDefaultGroupLast == true)
	{
	  submenu2 = createSubmenuForGroup(defaultGroup);
	  if (submenu2 != null) {
	    mPopupMenu.addDivider();
	    mPopupMenu.addItem(defaultGroup).addSubMenu(submenu2);
	  }
	}
    }

    /*
     */
    public void setGroupFilter(int filterMask)
    {
        // Not applied to the open menu. It takes effect at the next rebuild in onEnter(). Bit 1
        // also switches the preview category in startPreview().
        mGroupFilter = filterMask;
    }
    
    /*
     */
    public void addToGroupFilter(int filterMask)
    {
        // Bits can only be added here; clearing them needs setGroupFilter.
        setGroupFilter(mGroupFilter | filterMask);
    }
    
    public int getGroupFilter()
    {
        return mGroupFilter;
    }


    /*
     */
    public void setWidth(int width)
    {
        setSize(width, getHeight());;
    }

    /*
     */
    public void setHeight(int height)
    {
        setSize(getWidth(), height);
    }
    
    /*
     */
    public void setSize(int width, int height)
    {
        // Example: setSize(50, 0) becomes 70 wide and as tall as the popup.
        if (width < kMinPickerWidth)
            width = kMinPickerWidth;
        if (height < mPopupMenu.getHeight())
            height = mPopupMenu.getHeight();
        
        super.setSize(width, height);
        layout();

    }    
    
    /*
     */
    void layout()
    {
        // The popup is pinned at the origin and takes the full width. Its height is left as it is.
        int width = this.getWidth();
        int height = this.getHeight();
        int x = 0;
        
        // fill the area with the popup
        mPopupMenu.setPosition(0, 0);
        mPopupMenu.setWidth(width);        
    }
    
    /*
     */
    public void setRingTone(RingToneObject ringToneObject)
    {
        // A null argument clears the selection without invalidating.
        if (ringToneObject == null)
        {
            mRingToneObject = null;
            return;
        }
        
        if (mRingToneObject == null)
        {
            // Stores a clone, not the caller's object.
            mRingToneObject = (RingToneObject)ringToneObject.clone();                    
        }
        else if (mRingToneObject.equals(ringToneObject) == false)
        {
            // An incoming id of 0 keeps the current id, but the filter is always copied.
            if (ringToneObject.mID != 0) {
                mRingToneObject.mID = ringToneObject.mID;
            }
            mRingToneObject.mFilter = ringToneObject.mFilter;
        }
        else
        {
            return;  // no change
        }
        
        invalidate();
    }
    
    /*
     */
    public RingToneObject getRingTone()
    {
	// Reading the tone also stops any preview. The result is never null: with no selection it is a
	// new object with id 0.
	stopPreview(); // stop any running preview

        if (mRingToneObject == null)
        {
            return new RingToneObject(0);
        }
        return (RingToneObject)(mRingToneObject.clone());
    }

    //////////////////////////////////////////
    // Ringtone playback timer implementation
    private final void startTonePlaybackTimer()
    {
        // Stopping first makes each new highlight wait the full delay again, so only a highlight
        // that is held gets previewed.
        stopTonePlaybackTimer();
        mTimer.start();
    }

    private final void stopTonePlaybackTimer()
    {
        mTimer.stop();
    }

    //////////////////////////////////////////
    // DO IT
    //
    private final void startPreview()
    {
        if (AudioManager.getDebugLevel() > 0)
            DEBUG.p("StartPreview");
        
        stopPreview();
        
        // set default category
        int category = 2;

        // override the default category
        if ((mGroupFilter & 1) != 0)
            category = 3;
        
        PreviewTone.play(mPreviewRingToneObject, null, category);
    }

    //////////////////////////////////////////
    // OR UNDO IT
    //
    public void stopPreview()
    {
        if (AudioManager.getDebugLevel() > 0)
            DEBUG.p("StopPreview");
        
        // just stop the previewtone class
        // we can do this independent of our own
        // preview-vs-played tone state
        PreviewTone.stop();
    }
    
    public boolean receiveEvent(Event event)
    {
        boolean handled = false;

        switch (event.type)
        {
            case -33069: // selection changed
                if (AudioManager.getDebugLevel() > 0)
                    DEBUG.p("Ring tone menu selection changed : arg is " + event.argument);
                
                // For this event the argument must be the highlighted MenuItem. An item without
                // user data cancels any pending or playing preview.
                mPreviewRingToneObject = (RingToneObject)(((MenuItem)event.argument).getUserData());
                
                if (mPreviewRingToneObject != null)
                {
                    // start preview timer
                    startTonePlaybackTimer();
                }
                else
                {
                    stopTonePlaybackTimer();
                    stopPreview();
                }
                handled = true;
                break;
            case -33068: // lost focus
                if (AudioManager.getDebugLevel() > 0)
                    DEBUG.p("handling lost focus");
                // dismiss preview stuff
                stopTonePlaybackTimer();
                stopPreview();
                handled = true;
                break;
            case -33067: // ring tone selected
                if (AudioManager.getDebugLevel() > 0)
                    DEBUG.p("kRingTonePicker_SelectRingTone");
                stopTonePlaybackTimer();
                stopPreview(); // stop preview on selection, too
                // Stored as given, without cloning. It is null for the default item, which clears
                // the selection.
                mRingToneObject = (RingToneObject)event.argument;
                handled = true;
                break;

            case -33: // timer
                // preview time
                 if (AudioManager.getDebugLevel() > 0)
                   DEBUG.p("Event.EVENT_TIMER");
                // Plays whatever was highlighted last. The timer is reset on every highlight
                // change.
                startPreview();
                handled = true;
                break;

            default:
        }
        
        if (handled)
        {
            return true;
        }
        
        return super.receiveEvent(event);
    }

    /*
     */
    static class RingTonePopupMenu extends  PopupMenu
    {
        private RingTonePicker mParent;
        
        // hook enter/exit methods
        final RingTonePicker mPicker;

        /*
         * Helper for implementing enter() method.
         */
        void restoreSelection()
        {
            // Go find the ringtone in the hierarchy.
        
            if (mParent.mRingToneObject == null)
            {
                return; // no current ring tone object
            }
                
            int parentIndex = -1;
            int childIndex = -1;

            int parentCount = this.itemCount();
            for (int i = 0; i < parentCount ; ++i)
            {
                MenuItem item = this.getItem(i);

		if (item.isDivider())
		  continue;
                
                // get name, then id, then match with mRingToneObject.getID()
                String name = item.getTitle();
                Vector names = ToneGallery.getNamesFromGroup(name, mPicker.mGroupFilter);
                
                int childCount = names.size();
                for (int j = 0; j < childCount; ++j)
                {
                    String childName = (String)names.elementAt(j);
                    int id = ToneGallery.getIDFromNameAndGroup(childName, name); 
                    if (id == mParent.mRingToneObject.getID()) {
                        parentIndex = i;
                        childIndex = j;
                        break;
                    }
                }
                if (parentIndex >= 0 || childIndex >= 0)
                {
                    break;
                }
            }
            
                
            // if we have a match to something in here, we select and open the pulldown
            //
            
            if (parentIndex >= 0 && childIndex >= 0)
            {
                // open the popup first
                this.selectItem(parentIndex); // select submenu
                // The submenu window has to be open before its item can be selected.
                mOpenWindow.select();
                Menu submenu = this.getItem(parentIndex).getSubMenu();
                submenu.selectItem(childIndex);
            }
        }
            
        /**
         * Consumes every key release. Only Return opens the menu and restores the selection.
         */
        public boolean eventKeyUp(char ch, Event evt)
        {
            switch (ch)
            {
                case '\r':
                    this.enterMenu();
                    restoreSelection();
                    return true;
            }
            // fall through from switch
            return true;
        }

        public boolean eventWidgetUp(int type, Event evt)
        {
            switch (type)
            {
                // The center button opens the menu like Return. Other widgets go to the
                // superclass.
                case -2: // center button
                        this.enterMenu();
                        restoreSelection();
                        return true;
                default:
                    break;
            }
    
            return super.eventWidgetUp(type, evt);
        }
        
        protected void onEnter()
        {
            if (AudioManager.getDebugLevel() > 0)
                DEBUG.p("ringtone enter hook");
            
            // rebuild the menu each time it is entered
            mPicker.initializePopupMenu();
        }
        
        protected void onExit()
        {
            if (AudioManager.getDebugLevel() > 0)
                DEBUG.p("ringtone exit hook");
            
            mPicker.stopTonePlaybackTimer();
            mPicker.stopPreview();
        }

        public void loseFocus()
        {
            // Tells the picker's window that focus was lost (-33068) before the superclass handles
            // it, which stops any preview.
            mParent.sendEventToWindow(new Event(mParent, -33068));
            super.loseFocus();
        }
        
        public void drawClosedMenu(Pen pen)
        {
            // if no selection, draw without selection
            
            if (mParent.mRingToneObject == null)
            {
                super.drawClosedMenu(pen);
                return;
            }
            
            // Id 0 is drawn like "no selection", using the plain popup.
            if (mParent.mRingToneObject.getID() == 0)
            {
                // draw normal popup state
                super.drawClosedMenu(pen);
                return;
            }
            
            // left (with some padding), middle top (still with some room at the top and bottom)
            Rect bounds = getBounds();
            Font font = mStyle.getLabelFont(isEnabled());
            Style.drawRoundedBox(pen, mStyle, 
                                 bounds.left, bounds.top, bounds.right, bounds.bottom, 
                                 isEnabled(), isFocused(), 4, true);
            
            int cl = bounds.left;
            // The caption ends left of the arrow bitmap. Example: width 200, bitmap 10, padding 8
            // gives cr = 200 - 3 - 10 - 8 = 179.
            int cr = getWidth() - 3 - 
                Bitmaps.get(ResourceIDs.ID_MenuArrows).getWidth();
            
            // increase padding since it's data
            int padding = 8;
            cl += padding;
            cr -= padding;
            
            int caption = mParent.mRingToneObject.getID();
            
            // map meta ids back to the resource id
            //
            if (Meta.isMetaID(caption))
            {
                // Meta ids are mapped back before the gallery lookup. If no name is found, the
                // numeric id is shown.
                caption = Meta.GetIDFromResourceID(caption);
            }
            String captionText = ToneGallery.getNameFromID(caption);
            if (captionText == null) {
                captionText = Integer.toString(mParent.mRingToneObject.getID()); 
            }

            if (captionText != null)
            {
                captionText = StringUtils.truncate(captionText, cr - cl, font, 2); // truncate to fit
		pen.setColor(mStyle.getLabelColor(isEnabled(), isFocused()));
                pen.setFont(font);
                // Centres the baseline. Example: height 20, ascent 10 gives 10 + 5 - 1 = 14.
                int captionY = ((getHeight() / 2) + (font.getAscent()/2)) - 1;
                pen.drawText(cl, captionY, captionText);
            }
            
            // draw right drawable
            if (isEnabled())
            {
                // Uses the bitmap one below -7250 when focused.
                Bitmap drawable = Bitmaps.get(-7250 - (isFocused() ? 1 : 0));
                int width = drawable.getWidth();
                int height = drawable.getHeight();
                
                int dleft = bounds.right - 3 - width;
                int dtop = bounds.top + (bounds.getHeight() - height)/2;
                
                pen.drawBitmap(dleft, dtop, drawable);
            }
        }
        
        public RingTonePopupMenu(RingTonePicker picker, RingTonePicker parent)
        {
            super("");
            mPicker = picker;
            mParent = parent;
            setAutoHideIfIdle(false);
            this.setSelectionChangedListener(mParent, -33069);
        }

    }
    
    
    /*
     */
    static class RingTonePickerSubMenu extends Menu
    {
        private RingTonePicker mParent;

        // hook enter/exit methods
        final RingTonePicker mPicker;

        public void onExit()
        {
            mParent.sendEventToWindow(new Event(mParent, -33068));
        }

        public RingTonePickerSubMenu(RingTonePicker picker, RingTonePicker parent)
        {
            super("");
            mPicker = picker;
            mParent = parent;
        }    
    }

    public RingTonePicker()
    {
        super();
        // The timer must exist before any event can arrive. setWidth comes last because setSize
        // reads the popup's height.
        this_();
        initialize();
        setWidth(kDefaultPickerWidth);
    }

    private final void this_()
    {
        // this timer is reused. It is stopped,
        // start, etc.
        mTimer = new Timer(kTimeBeforePlayback, false, this);
    }

};
