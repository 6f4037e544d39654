package danger.app;

import danger.system.Hardware;
import danger.util.DEBUG;

import java.util.Vector;

/**
    The Event class is a thin wrapper around a low-level event sent by the
    system. 

    <p>The instance variables <code>type</code>, <code>what</code> and 
    <code>data</code> vary from event to event. The instance variable
    <code>argument</code> hold an object of varying types, depending
    on type, what and data.
    
    <p>Event implements the <code>EventType</code> interface, so the
    event constants defined there can be used without qualification.
*/
public class Event implements EventType
{   
    /** 
        Fundamental type of event.
    */
    public int type;

    /** 
        Event specifics.  
    */
    public int what;

    /** 
        Further event specifics. 
    */
    public int data;
    
    /** 
        Modifiers present. 
    */
    public int modifiers;
    
    /**
        Time when event was posted.
    */
    public int timestamp;
    
    /**
        An object that is contextually relevant to this event. 
        @see #setArgument
    */
    public Object argument;

    /**
        Internal only: destination listener.
        @see #setListener
        @see #getListener
    */
    Listener target;

    /**
        Next event in the event queue. 
    */
    Event next;
    
    /** 
        Prior event in the event queue. 
    */
    Event prev;
    
    /** 
        Whether the event has been sent or not. 
    */
    boolean sent;


    /////////////////////////////////////////////////////////////////
    ///////
    ///////     Set / Get objects
    ///////
    /////////////////////////////////////////////////////////////////

    /**
        Set the listener.
        @param listener The destionation listener for this event.
    */
    public void setListener (Listener listener) 
    {
        // Dispatcher.sendEvent refuses the event if this listener belongs to another Dispatcher. A
        // null target hands the event to the dispatcher's default listener.
        target = listener;
    }

    /**
        Get the listener. 
        @return The listener for this event. 
    */
    public Listener getListener ()
    {
        return target;
    }

    /**
        Set the argument.
        @param argument The object argument for this event.
    */
    public void setArgument (Object argument)
    {
        this.argument = argument;
    }

    /**
        Send the event to the destination listener specified by
        {@link #setListener}. Nothing is sent if no listener is set.
        @see Listener#sendEvent
        @see Dispatcher#sendEvent
    */

    public void sendToTarget ()
    {
        // With no target nothing is sent and sent stays false, so the event can still be sent
        // later.
        if (target != null) target.sendEvent (this);
    }

    /////////////////////////////////////////////////////////////////
    ///////
    ///////     Additional useful functions.
    ///////
    /////////////////////////////////////////////////////////////////

    public boolean modifierIsActive (int m)
    {
        // Every bit of m must be set. With modifiers 18 (16|2), m 18 gives true and m 17 gives
        // false; m 0 always gives true.
        boolean result = false;
        if ((modifiers & m) == m)
        {
           result = true; 
        }
        return result;
    }
    
    /**
     * For a multiple-wheel event, data holds the number of presses. Every other event counts as
     * one.
     */
    public int getWheelCount()
    {
        switch (type)
        {
            // widget down / widget up
            case EVENT_WIDGET_DOWN:
            case EVENT_WIDGET_UP:
                switch (what)
                {
                    // page down / page up
                    case DEVICE_WHEEL_PAGE_DOWN:
                    case DEVICE_WHEEL_PAGE_UP:
                        return 1;
                    // multiple wheel
                    case DEVICE_MULTIPLE_WHEEL:
                        return data;
                    // Breaking here falls through to the outer default, so widget events with any
                    // other what also return 1.
                    default:
                        break;
                }
            default:
                return 1;
        }
    }

    public boolean isKeyEvent()
    {
        switch (type)
        {
            // key down, key up, key repeat
            case EVENT_KEY_DOWN:
            case EVENT_KEY_UP:
            case EVENT_KEY_REPEAT:
                return true;
            default:
                return false;
        }
    }
    
    /**
     * The comparison is exact: modifiers 16 qualifies, but 18 (menu plus another bit) does not.
     */
    public boolean isMenuEvent() 
    {
        switch (type)
        {
            // widget down / widget up
            case EVENT_WIDGET_DOWN:
            case EVENT_WIDGET_UP:
                // menu button, with no modifier or only the menu button
                if (what == DEVICE_BUTTON_MENU && 
                    (modifiers == EVENT_MODIFIER_NONE 
                     || modifiers == EVENT_MODIFIER_MENU_BUTTON))
                {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Shortcut, widget held, down and up, key down, up and repeat, and EVENT_KEY_HELD count as UI events.
     */
    public boolean isUIEvent()
    {
        switch (type)
        {
            case EVENT_SHORTCUT:
            case EVENT_WIDGET_HELD:
            case EVENT_WIDGET_DOWN:
            case EVENT_WIDGET_UP:
            case EVENT_KEY_DOWN:
            case EVENT_KEY_UP:
            case EVENT_KEY_REPEAT:
            case EVENT_KEY_HELD:
                return true;
            default:
                return false;
        }
    }
    
    /** 
     * Prints the event through DEBUG, with optional lines before and after.
     * When prTicks is set, frequent periodic events are not printed.
     * @see danger.util.DEBUG
     */
    public void debugPrint(String pre, String post, boolean prTicks)
    {
        String event = "", detail = "";
        String mods = "";
        
        // Each bit from 1 to 32 adds a name. Modifiers 18 gives "ALT|MENU_BUTTON" once the
        // trailing bar is cut.
        if ( EVENT_MODIFIER_CAPS == (modifiers & EVENT_MODIFIER_CAPS))  mods +=  "CAPS|";
        if ( EVENT_MODIFIER_ALT == (modifiers & EVENT_MODIFIER_ALT))  mods +=   "ALT|";
        if ( EVENT_MODIFIER_SYM == (modifiers & EVENT_MODIFIER_SYM))  mods +=   "SYM|";
        if ( EVENT_MODIFIER_BACK_BUTTON == (modifiers & EVENT_MODIFIER_BACK_BUTTON))  mods +=  "BACK_BUTTON|";
        if ( EVENT_MODIFIER_MENU_BUTTON == (modifiers & EVENT_MODIFIER_MENU_BUTTON))  mods +=  "MENU_BUTTON|";
        if ( EVENT_MODIFIER_JUMP_BUTTON == (modifiers & EVENT_MODIFIER_JUMP_BUTTON))  mods +=  "JUMP_BUTTON|";
        
        // The length check keeps charAt from being called with -1 when no bit is set.
        if ( (mods.length() > 0) && (mods.charAt(mods.length() - 1) == '|') )
            mods = mods.substring (0, mods.length()-1);
    
        switch (type)
        {
            // Labels are right-aligned to 17 characters, the width of "POWER_SWITCH_DOWN", so the
            // printed columns line up.
            case EVENT_SHORTCUT:
                event = "         SHORTCUT"; break;
    
            case EVENT_WIDGET_HELD:
                event = "      WIDGET_HELD"; break;

            case EVENT_WIDGET_DOWN:
                event = "      WIDGET_DOWN"; break;

            case EVENT_WIDGET_UP:
                event = "        WIDGET_UP"; break;
    
            case EVENT_KEY_DOWN:
                event = "         KEY_DOWN"; break;
    
            case EVENT_KEY_UP:
                event = "           KEY_UP"; break;
    
            case EVENT_KEY_REPEAT:
                event = "       KEY_REPEAT"; break;
    
            case EVENT_KEY_META:
                event = "         KEY_META"; break;
    
            // With prTicks set, frequent types leave the label empty, and the length check below
            // then prints nothing for them.
            case EVENT_WINDOW_PAINT:
                if (!prTicks)
                    event = "     WINDOW_PAINT"; 
                break; 
    
            case EVENT_MENU_SHOWN:
                event = "       MENU_SHOWN"; break;
    
            case EVENT_MENU_HIDDEN:
                event = "      MENU_HIDDEN"; break;
    
            case EVENT_POWER_ON:
                event = "         POWER_ON"; break;
    
            case EVENT_HINGE_CHANGED:
                event = "    HINGE_CHANGED"; break;
    
            case EVENT_SIGNAL_STRENGTH:
                if (!prTicks)
                    event = "  SIGNAL_STRENGTH";
                break;
                
            case EVENT_POWER_SWITCH_DOWN:
                event = "POWER_SWITCH_DOWN";
                break;
                
            case EVENT_POWER_SWITCH_UP:
                event = "  POWER_SWITCH_UP";
                break;
    
            case EVENT_CAMERA_STATUS:
                event = "    CAMERA_STATUS";
                break;
                
            case EVENT_USB_STATUS:
                event = "       USB_STATUS";
                break;
                
            case EVENT_HEADSET_STATUS:
                event = "   HEADSET_STATUS";
                break;
    
            case EVENT_MINUTE_TICK:
                if (!prTicks)
                    event = "      MINUTE_TICK";
                break;
    
            case EVENT_POWER:
                if (!prTicks)
                    event = "            POWER";
                break;
    
            case EVENT_PERIODIC_PULSE:
                if (!prTicks)
                    event = "   PERIODIC_PULSE";
                break;
            
            case EVENT_ALARM:
                if (!prTicks)
                    event = "            ALARM";
                break;
    
            case EVENT_TIMER:
                if (!prTicks)
                    event = "            TIMER";
                break;
                
            default:
                // Types without a label print as their number.
                event = "       " + Integer.toString( type );
                break;
        }
        
        switch (type)
        {
            // widget down, widget up, widget held
            case EVENT_WIDGET_DOWN:
            case EVENT_WIDGET_UP:
            case EVENT_WIDGET_HELD:
                switch (what)
                {
                    // Widget details are padded to 14 characters, the width of "MULTIPLE_WHEEL".
                    case DEVICE_BUTTON_BACK:
                        detail = "   BUTTON_BACK";
                        break;
                        
                    case DEVICE_BUTTON_MENU:
                        detail = "   BUTTON_MENU";
                        break;
    
                    case DEVICE_BUTTON_JUMP:
                        detail = "   BUTTON_JUMP";
                        break;
    
                    case DEVICE_ARROW_LEFT:
                        detail = "    ARROW_LEFT";
                        break;
    
                    case DEVICE_ARROW_UP:
                        detail = "      ARROW_UP";
                        break;
    
                    case DEVICE_ARROW_RIGHT:
                        detail = "   ARROW_RIGHT";
                        break;
    
                    case DEVICE_ARROW_DOWN:
                        detail = "    ARROW_DOWN";
                        break;
    
                    case DEVICE_MULTIPLE_WHEEL:
                        detail = "MULTIPLE_WHEEL";
                        break;
    
                    case DEVICE_WHEEL: 
                        detail = "         WHEEL";
                        break;

                    case DEVICE_WHEEL_PAGE_UP: 
                        detail = "       PAGE_UP";
                        break;

                    case DEVICE_WHEEL_PAGE_DOWN: 
                        detail = "     PAGE_DOWN";
                        break;
                        
                    case DEVICE_WHEEL_BUTTON:
                        detail = "  WHEEL_BUTTON";
                        break;
                        
                    default:
                        break;
                }
                break;
                
            // shortcut
            case EVENT_SHORTCUT:
                detail = detail + "             ";
                switch (what)
                {
                    case 2:
                        detail = detail + "BACK";
                        break;
                        
                    case 3:
                        detail = detail + "ARROW_LEFT";
                        break;
                        
                    case 4:
                        detail = detail + "ARROW_RIGHT";
                        break;
                        
                    default:
                        // Any other shortcut what is shown as the character with that code.
                        detail = detail + (char) what; 
                        break;
                }
                break;
                
            // key down, key up, key repeat
            case EVENT_KEY_DOWN:
            case EVENT_KEY_UP:
            case EVENT_KEY_REPEAT:
                // When what and data match, one character is shown; otherwise both are shown,
                // joined by a colon.
                if (what == data)
                {
                    detail = "             " + (char) what;
                }
                else
                {
                    detail = "           " + (char) what + ':' + (char) data;
                }
                break;
                
            // key meta
            case EVENT_KEY_META:
                switch (what)
                {
                    case DEVICE_META_ALT:
                        detail = "           ALT";
                        break;
                        
                    case DEVICE_META_ALT_LOCKED:
                        detail = "    ALT_LOCKED";
                        break;
                        
                    case DEVICE_META_CAPS:
                        detail = "          CAPS";
                        break;
                        
                    case DEVICE_META_CAPS_LOCKED:
                        detail = "   CAPS_LOCKED";
                        break;
                    
                    case DEVICE_META_NONE:
                        detail = "          NONE";
                        break;
                        
                    default:
                        detail = "       UNKNOWN";
                        break;
                }
                break;
                
            // hinge changed
            case EVENT_HINGE_CHANGED:
                switch (what)
                {
                    case WHAT_HINGE_CLOSED:
                        detail = "        CLOSED";
                        break;
                        
                    case WHAT_HINGE_OPENED:
                        detail = "        OPENED";
                        break;
                    
                    default:
                        break;
                }
                break;
        }
        
        // An empty label means the type was hidden by prTicks, so nothing is printed at all, not
        // even pre and post.
        if (event.length() > 0)
        {
            // Filter out some events.
            boolean show = false;

            // If we're filtering, then almost be default we're not going to
            // show the event.
            if (sDebugPrintFilterOn) show = true;
            
            // show ends true only when filtering is on and the type is not in the list, and only
            // then is the event skipped. With filtering off, every labeled event prints.
            if (show)
            {
                // Get the size of the filter vector.
                int size = sDebugPrintFilter.size ();
                
                // Walk the vector
                for (int i=0; i<size && show; ++i)
                {
                    // Get the next element from the vector.
                    Integer _type = (Integer) sDebugPrintFilter.
                                                      elementAt (i);
                    // If it matches the current event's type, set the
                    // boolean flag to false
                    if (_type.intValue() == type) show = false;
                }
            }
            
            // Show the event if the filter isn't on or the event type
            // is in the filter list.
            if (!show)
            {
                if (pre != null) DEBUG.p (pre);
                if (mods != "")
                {
                    mods = "[" + mods + ']';
                    // sDebugPrintCount numbers printed lines in one sequence shared by all events.
                    // Skipped events do not use up a number.
                    DEBUG.p (Integer.toString (sDebugPrintCount++) +  
                             ' ' + event + '(' + detail +
                             ", " + mods + ", " + 
                             data + ")   " + 
                             Integer.toString (timestamp));
                }
                else
                {
                    DEBUG.p (Integer.toString (sDebugPrintCount++) +  
                             ' ' + event + '(' + detail +
                             ", " + data + ")   " +
                             Integer.toString (timestamp));
                }
                if (post != null) DEBUG.p (post);
            }
        }
    }

    /**
     * prTicks defaults to true, so frequent periodic events are hidden.
     */
    public void debugPrint()
    {
        debugPrint (null, null, true);
    }

    public void debugPrint (String pre, String post)
    {
        debugPrint (pre, post, true);
    }

    /**
     * The counter and the filter state are static and shared by every event.
     */
    private static int sDebugPrintCount;
    private static Vector sDebugPrintFilter = new Vector();
    private static boolean sDebugPrintFilterOn = false;
    /**
     * Duplicate types are allowed and act the same as one entry.
     */
    public static void debugPrintFilterAdd (int event)
    {
        sDebugPrintFilter.addElement (new Integer (event));
    }
    
    /**
     * Turning the filter off keeps the list for the next time it is turned on.
     */
    public static void debugPrintFilter (boolean on)
    {
        sDebugPrintFilterOn = on;
    }
    
    public static void debugPrintFilterRemoveAll()
    {
        sDebugPrintFilter.removeAllElements();
    }
    
    /////////////////////////////////////////////////////////////////
    ///////
    ///////     Constructors
    ///////
    /////////////////////////////////////////////////////////////////

    /**
        Called by Event constructors. 
    */
    private final void initialize ()
    {
        // Initialize sent instance variable to false.
        sent = false;
    }
    
    /** 
        @param listener  destination listener for this event
        @param type      fundamental type of event
        @param what      specifics
        @param data      further specifics
        @param modifiers modifier flags
        @param timestamp time when the event was posted
        @param argument  An object argument for this event.
    */
    public Event (Listener listener,
                  int type,
                  int what,
                  int data,
                  int modifiers,
                  int timestamp,
                  Object argument)
    {
        // Every constructor funnels here, so sent starts false, and next and prev start null.
        initialize();
        
        this.target = listener;
        this.type = type;
        this.what = what;
        this.data = data;
        this.modifiers = modifiers;
        this.timestamp = timestamp;
        this.argument = argument;
    }
    
    /**
        Create an event.
        @param listener Destination listener for this event.
        @param type Fundamental type of event
        @param what Specifics
        @param data Further specifics
        @param argument An object argument for this event.
    */ 
    public Event (Listener listener,
                  int type, 
                  int what, 
                  int data,
                  Object argument)
    {
        // The timestamp is taken at construction, not when the event is sent or dispatched.
        this (listener, type, what, data, 0,
              Hardware.getSystemTime (), argument);
    }
    
    /**
        Create an event.
        @param listener Destination listener for this event.
        @param type Fundamental type of event
        @param what Specifics
        @param data Further specifics
        @param modifiers Modifiers
    */
    public Event (Listener listener, int type, int what, int data, int modifiers) 
    {   
        this (listener, type, what, data, modifiers,
              Hardware.getSystemTime (), null);
    }

    /**
        Create an event.
        @param type Fundamental type of event
        @param what Specifics
        @param data Further specifics
        @param argument An object argument for this event.
    */
    public Event (int type, int what, int data, Object argument)
    {
        // With no listener, the dispatcher's default listener receives the event.
        this (null, type, what, data, 0, 
              Hardware.getSystemTime (), argument);
    }
    
    /**
        Create an event.
        @param type Fundamental type of event
        @param what Specifics
        @param data Further specifics
    */
    public Event (int type, int what, int data) 
    {
        this (null, type, what, data, 0,
              Hardware.getSystemTime (), null);
    }

    /**
        Create an event.
        @param type Fundamental type of event
        @param what Specifics
     */
    public Event (int type, int what) 
    {   
        this (null, type, what, 0, 0,
              Hardware.getSystemTime (), null);
    }

    /**
        Create an event.
        @param type Fundamental type of event
    */
    public Event (int type) 
    {
        this (null, type, 0, 0, 0, 
              Hardware.getSystemTime (), null);
    }
    
    /**
        Create an event.
        @param listener Destination listener for this event.
        @param type Fundamental type of event
        @param what Specifics
        @param data Further specifics
    */
    public Event (Listener listener, 
                  int type, 
                  int what, 
                  int data) 
    { 
        this (listener, type, what, data, 0,
              Hardware.getSystemTime (), null);
    }
    
    /**
        Create an event.
        @param listener Destination listener for this event.
        @param type Fundamental type of event
        @param what Specifics
     */
    public Event (Listener listener, int type, int what) 
    {   
        this (listener, type, what, 0, 0,
              Hardware.getSystemTime (), null);
    }
    
    /**
        Create an event.
        @param listener Destination listener for this event.
        @param type Fundamental type of event
    */
    public Event (Listener listener, int type) 
    {
        this (listener, type, 0, 0, 0, 
              Hardware.getSystemTime (), null);
    }

    /**
        Create a copy of the provided <code>Event</code>.
        @param event <code>Event</code> to copy
    */
    public Event (Event event) 
    {
        // The copy takes every public field plus target, but not next, prev or sent. initialize()
        // leaves sent false, so a copy can be sent even when the original already was.
        initialize();
        
        type = event.type;
        what = event.what;
        data = event.data;
        modifiers = event.modifiers;
        timestamp = event.timestamp;
        argument = event.argument;
        target = event.target;
    }
}
