/*
 * Control that shows one chosen bitmap from a list inside a rounded box, with a drop arrow when
 * enabled. Pressing Enter or widget key -2 opens an IconPickerWindow, which moves a highlight
 * through the list. The chosen index lives in mValue, which is -1 while the list is empty. The
 * highlight lives in mCurrentSelection while the window is open. exitPicker copies the highlight
 * into mValue and closes the window, and handleSelect then sends the event set by setEvent.
 * selectInitialItem seeds the highlight from mValue before the window is built.
 */
package danger.ui;

import danger.app.Event;
import danger.app.Listener;
import danger.system.Bitmaps;

import java.util.Vector;

public class IconPicker extends Control
{
    static final int kLargeIconCellSize  = 32;
    static final int kSmallIconCellSize = 32;
    
    static final int kDefaultIconsCount = 20;
    static final int kMaxColumns = 4;
    
    /**
     * Non-null only while the popup is open; enterPicker uses it to avoid opening a second window
     * and exitPicker clears it.
     */
    IconPickerWindow    mOpenWindow;
    /**
     * Holds Bitmap entries; their positions are the indexes stored in mValue and
     * mCurrentSelection.
     */
    Vector  mItems = new Vector (kDefaultIconsCount);
    /**
     * Highlighted index while the popup is open, read and changed directly by IconPickerWindow;
     * exitPicker resets it to -1.
     */
    int             mCurrentSelection;

    /**
     * mMaxColumns is read by IconPickerWindow.calcSize; mIconCellSize sets both this control's
     * size and the popup's cell size.
     */
    int mMaxColumns, mIconCellSize;

    public void setMaxColumns (int maxColumns)
    {
        mMaxColumns = maxColumns;
        // Values above kMaxColumns are capped at 4; lower values are kept as given.
        if (mMaxColumns > kMaxColumns)
            mMaxColumns = kMaxColumns;
    }
        
    public void setIconCellSize (int cellSize)
    {
        mIconCellSize = cellSize;
        // Adds a 2 px border on each side, so a 32 px cell makes a 36 by 36 control.
        setSize (mIconCellSize + 4, mIconCellSize + 4);
    }
        
    public int iconCount ()
    {
        return mItems.size();
    }
    
    public final boolean addIcon (Bitmap icon)
    {
        // Icons larger than a cell in either dimension are rejected and not added.
        if (icon.getWidth() > mIconCellSize
            || icon.getHeight() > mIconCellSize)
            return false;
        
        boolean     itemFound = false;
        int         numItems = mItems.size();

        // Duplicates are detected by reference identity, so the same Bitmap object is stored at
        // most once and adding it again returns false.
        for (int i = 0; i < numItems; i++)
        {
            if ((Bitmap) mItems.elementAt (i) == icon)
            {
                itemFound = true;
                break;
            }
        }
        if (!itemFound)
            mItems.addElement (icon);

        // if we were empty before this, then set the value to the first
        // item
        //
        if (mValue == -1)
            mValue = 0;

        return (!itemFound);        
    }
    
    public final void removeIcon (int index)
    {
        // An out-of-range index raises Vector's exception. mValue is reset only when the list
        // becomes empty.
        mItems.removeElementAt (index);
        if (mItems.size() == 0)
            mValue = -1;
    }

    public final void removeIcon (Bitmap icon)
    {
        int     numItems = mItems.size();

        for (int i = 0; i < numItems; i++)
        {
            if ((Bitmap) mItems.elementAt (i) == icon)
            {
                removeIcon (i);
                break;
            }
        }
        if (mItems.size() == 0)
            mValue = -1;
    }
    
    public final void removeAllItems ()
    {
        mItems.removeAllElements ();
        mValue = -1;
    }
    
    public final Bitmap getIconAt (int index)
    {
        if (index < 0)
            return null;

        // Out-of-range indexes, including mValue -1, give null instead of an exception, and the
        // drawing code skips null.
        if (index > mItems.size() - 1)
            return null;
        
        return (Bitmap) mItems.elementAt (index);
    }

    // Event related API and Support
    // --------------------------------------------------------------------
    
    private Listener    mEventListener;
    /**
     * Event type, data and argument that handleSelect uses when it sends an event to the window.
     */
    private int         mEventType, mEventData;
    private Object      mEventArg;
    
    public void setEvent (Listener listener, int eventType, int eventData, 
                             Object eventArg)
    {
        mEventListener  = listener;
        mEventType      = eventType;
        mEventData      = eventData;
        mEventArg       = eventArg;
    }
    
    void handleSelect ()
    {
        // An event type of 0 means no event is configured, so selecting sends nothing.
        if (mEventType != 0)
        {
            Event   event = new Event (mEventListener, mEventType,
                                        0, mEventData, mEventArg);
            this.sendEventToWindow (event);
        }
    }

    // --------------------------------------------------------------------

    public void paint (Pen pen)
    {
        drawClosedIconPicker (pen);
    }
    
    public void drawClosedIconPicker (Pen pen)
    {
        // draw the closed square
        //
        Bitmap      pickerBitmap = null;
        // getBounds returns a fresh Rect here, so the inset below does not change the control.
        Rect        compRect = getBounds ();
        boolean     isPressed = isFocused ();
        boolean     isEnabled = isEnabled ();
        
        Style.drawRoundedBox 
            (pen, mStyle, compRect.left, compRect.top, compRect.right, 
             compRect.bottom, isEnabled, isPressed, 3, true);
        
        // Draw the icon
        //
        compRect.inset (2);
        if (mValue != -1)
        {
            pickerBitmap = getIconAt (mValue);
            if (pickerBitmap != null)
            {
                // Centres the icon in the cell area inside the 2 px inset. A 20 px icon in a 32 px
                // cell is offset by 6.
                pen.drawBitmap (compRect.left
                                 + (mIconCellSize - pickerBitmap.getWidth()) / 2, 
                                compRect.top
                                 + (mIconCellSize - pickerBitmap.getHeight()) / 2,
                                 pickerBitmap);
            }
        }
        
        // Draw the arrow
        //
        if (isEnabled())
        {
            Bitmap  arrow;
            int        arrowX;
    
            // The arrow bitmap depends on focus, and the focused arrow is drawn 1 px further
            // right.
            if (isFocused () == true)
            {
                arrow = Bitmaps.get (-7010);
    
                // the pressed arrow sits one pixel further right
                //
                arrowX = compRect.right - (arrow.getWidth() + 1) + 1;
            }
            else
            {
                arrow = Bitmaps.get (-7000);
                 
                arrowX = compRect.right - (arrow.getWidth() + 1);
            }
            // The arrow sits against the bottom right of the inset area.
            pen.drawBitmap (arrowX, compRect.bottom - arrow.getHeight(), arrow);
        }
    }
    
    public boolean eventWidgetUp (int keyCode, Event event)
    {
        switch (keyCode)
        {
            // Widget key -2 opens the popup; other widget keys go to the base control.
            case -2:
                enterPicker ();
                return true;
                
            default:
                return super.eventWidgetUp (keyCode, event);
        }
    }
    
    public boolean eventKeyUp (char keyCode, Event event)
    {
        // char is unsigned, so keyCode < 1 only matches the zero char.
        if (keyCode < 1)
        {
            // do nothing for button only keys.
            //
            return false;
        }
        else if ('\r' == keyCode)
            enterPicker ();
        else
            return super.eventKeyUp (keyCode, event);
        // Enter is consumed once the picker has been asked to open.
        return true;
    }
     
    public final void enterPicker ()
    {
        Rect    bounds = new Rect();
        boolean mustOffset = false;
        
        if (mOpenWindow != null)
        {
            // already open!
            //
            return;
        }
        
        // An empty list opens no window, so the highlight and mValue stay untouched.
        if (mItems.size() == 0)     // nothing to show
            return;
        
        // Must run before the window is built, because the IconPickerWindow constructor saves
        // mCurrentSelection as the value to restore on cancel.
        selectInitialItem ();
        mOpenWindow = new IconPickerWindow (this);

        // find & set position
        //
        getBounds (bounds);
        // The popup opens 20 px right of and 5 px above the control, converted into global
        // coordinates.
        bounds.translate (20, -5);
        bounds = localToGlobal (bounds);
        mOpenWindow.setPosition (bounds.left, bounds.top);

        // Check if we have clipped off the bottom or right side of the menu
        Rect    menuBounds = mOpenWindow.getFrame();
        Rect    frame = mWindow.getFrame();
        int     dx = 0, dy = 0;

        // A popup reaching the owning window's bottom is shifted up by the overshoot. A popup
        // reaching the right edge is shifted left with 2 px extra, so frame.right 240 and menu
        // right 250 give dx = -12.
        if ((menuBounds.bottom >= (frame.bottom)))
        {
            mustOffset = true;
            dy = (frame.bottom) - menuBounds.bottom;
        }

        if ((menuBounds.right >= (frame.right)))
        {
            mustOffset = true;
            dx = (frame.right) - (menuBounds.right + 2);
        }

        if (mustOffset)
            mOpenWindow.setPosition ( Math.max (menuBounds.left + dx, 0), Math.max (menuBounds.top + dy, 0));

        mOpenWindow.show();
    }
    
    final void exitPicker ()
    {
        // the current selection can be -1.
        //
        if (mCurrentSelection != -1)
            mValue = mCurrentSelection;
        
        mCurrentSelection = -1;
        if (mOpenWindow != null)
            mOpenWindow.hide();
        mOpenWindow = null;
        
        // The whole owning window is invalidated so the closed control repaints with the new icon.
        mWindow.invalidate ();
    }
    
    void selectInitialItem ()
    {
        // set the hilighted item
        //
        mCurrentSelection = mValue;
        // Clamps the highlight to the last index when mValue points past the end of the list.
        if (mCurrentSelection >= mItems.size())
            mCurrentSelection = mItems.size() - 1;
    }    
    
    public IconPicker ()
    {
        this (1);
    }
    
    public IconPicker (int maxColumns)
    {
        this (maxColumns, kLargeIconCellSize);
    }
    
    public IconPicker (int maxColumns, int cellSize)
    {
        // Starts with no selection because the list is empty; addIcon sets it to 0 on the first
        // add.
        mValue = -1;

        setMaxColumns (maxColumns);
        setIconCellSize (cellSize);
    }
}
