package danger.ui;

import danger.app.Event;
import danger.app.Listener;

/***
* Superclass for all controls, which are view classes that are usually
* associated with a class for returning data to a listener for some
* user action on the control.
* <p>
* Control defines:
* <ol>
* <li>An interger (retrieved by {@link getValue()} and set via {@link setValue(int)}.
* <li>An event (retrieved via {@link getEvent()} and set via {@link setEvent(int)}.
* <li>An Listener (retrieved via {@link getEventListener()} and set via {@link setEventListener(Listener)}.
* <li>A string title (retrieved via {@link getTitle()}) and set via {@link setTitle(String)}.
* </ol>
* Controls should use {@link sendEvent()} to notify listeners of an
* action. The title of the control should be retrieved and set using
* {@link getTitle} and {@link setTitle}.
* <p>
* Both the listener and the event defined for the control need to be set
* in order for a user-action with the control to have any effect.
* Controls should send Action events when the user takes actions on
* the control.
*/
public abstract class Control extends Container
{
    /*
    * Default offset (pixels) from left edge of rect for first rule, and
    * also gap left for title around border.
    */
    static final int kIdleBoxDefaultTitleOffset = 7;
    
    /*
    * radius of rounding for corners of the rounded box.
    */
    static final int kLabelRectCorner = 3;
    
    /*
    * Optional control title
    */
    String mTitle;
    
    protected int mValue;
    
    int mEventType;
    int mEventWhat;
    int mEventData;
    Object mEventArg;
    Listener mEventListener;
    /**
     * Distinguishes "no event configured" from an event whose fields are all zero. Only the
     * setEvent overloads set it; setEventListener does not.
     */
    boolean mEventSet;	//set to indicate the event, etc. fields filled in.
    
    boolean mHasBorder;
    
    /**
    * Set the value of this control.  The value of a control has no
    * special meaning, and it is up to subclasses to interpret this
    * value.
    */
    public void setValue(int value) { mValue = value; }
    
    /***
    * Returns the value of this control.
    *
    * @see setValue()
    */
    public int getValue() { return mValue; }
    
    /***
    * Send an event to the Window, if this control is associated with a window,
    * otherwise it is a no-op.
    */
    public void sendEvent()
    {
        Event ev = getEvent();
        // Without a configured event, nothing is sent.
        if (ev != null)	//no event set
            sendEventToWindow(ev);
    }
    
    /***
    * Set the event to be sent when the control is activated.
    */
    public void setEvent(Event ev)
    {
        // ev must not be null. Its listener, type, what, data and argument are copied into this
        // control.
        setEvent(ev.getListener(), ev.type, ev.what, ev.data, ev.argument);
    }
    
    /***
    * Set the event to be sent when the control is activated, using the
    * default listener.  <code>what</code> and data are set to 0.
    *
    * @see setEvent(Listener, int)
    */
    public void setEvent(int type)
    {
        setEvent(null, type, 0, 0, null);
    }
    
    /***
    * Set the event to be sent to listener when the control is activated.
    * <code>what</code> and data are set to 0.
    *
    * @see setEvent(int)
    */
    public void setEvent(Listener listener, int type)
    {
        setEvent(listener, type, 0, 0, null);
    }
    
    /***
    * Set the event to be sent to listener when the control is activated.
    * <code>what</code> is set to 0.
    *
    * @see setEvent(int)
    */
    public void setEvent(Listener listener, int type, int data, Object argument)
    {
        setEvent(listener, type, 0, data, argument);
    }
    
    /***
    * Set the event to be sent to listener when the control is activated.
    */
    public void setEvent(Listener listener, int type, int what, int data, Object argument)
    {
        mEventListener = listener;
        mEventType = type;
        mEventWhat = what;
        mEventData = data;
        mEventArg = argument;
        mEventSet = true;
    }
    
    /***
    * Return the event sent when the control is activated as configured
    * by one of the setEvent methods.
    * @return The event or null if no event has been set.
    */
    public Event getEvent()
    {
        // Null until a setEvent overload has run. After that, a new Event is built from the stored
        // fields on each call.
        if (!mEventSet) return null;
        return new Event(mEventListener, mEventType, mEventWhat, mEventData,
		 mEventArg);
    }
    
    /***
    * Set the Listener that receives this control's event.
    */
    public void setEventListener(Listener listener) { mEventListener = listener; }
    
    /***
    * Return the Listener set via {@link setEventListener(Listener)}.
    */
    public Listener getEventListener() { return mEventListener; }
   
    /***
    * Return the type associated with the event set via one of the setEvent methods.
    */
    public int getEventType() { return mEventType; }
    
    /***
    * Draw a focus box around the parameter rect.  The box might be
    * decorated with the Control's title if relevant.
    */
    public void drawFocusBox(Pen pen, Rect frame)
    {
        // With the border off, nothing is drawn and frame is left unchanged.
        if (!mHasBorder) return;
        
        // frame is changed in place: right and bottom shrink by one and top moves, so callers
        // should pass a rect they can discard. saveTop keeps the original top for the title
        // baseline.
        int saveTop = frame.top;
        Font font = mStyle.getLabelFont(isEnabled());
        pen.setFont(font);
        --frame.right;
        --frame.bottom;
        pen.setColor(mStyle.getFrameColor(isEnabled(), false));
        if (mTitle != null && mTitle.length() != 0) {
            // The top rule sits at the rounded-up half of the label font height. It is set as an
            // absolute value, not offset from the original top. Ascent 10 and descent 3 give 13 -
            // 6 = 7.
            int yOffset = font.getAscent() + font.getDescent();
            
            /* draw top line and title */
            frame.top = yOffset - yOffset/2;
            int fontBaseline = yOffset - font.getDescent();
            // The top rule breaks from left + 4 (7 minus the corner radius) to just past left + 8
            // + title width, leaving room for the title drawn at left + 7.
            pen.drawLine(frame.left+1, frame.top, frame.left+7-kLabelRectCorner,frame.top);
            pen.drawLine(frame.left+7+1+font.getWidth(mTitle), frame.top, frame.right-1, frame.top);
            
            pen.setColor(mStyle.getLabelColor(isEnabled(), false));
            pen.drawText(frame.left + kIdleBoxDefaultTitleOffset, saveTop + fontBaseline, mTitle);
            
            /* box border */
            pen.setColor(mStyle.getFrameColor(isEnabled(), false));
            pen.drawLine(frame.left, frame.top+1, frame.left, frame.bottom-1);
            pen.drawLine(frame.left+1, frame.bottom, frame.right-1, frame.bottom);
            pen.drawLine(frame.right, frame.top+1, frame.right, frame.bottom-1);
            
            // A second, inner set of lines one pixel in makes the border two pixels thick.
            pen.drawLine(frame.left+1, frame.top+1, frame.left+7-kLabelRectCorner, frame.top+1);
            pen.drawLine(frame.left+7+1+font.getWidth(mTitle), frame.top+1, frame.right-1, frame.top+1);
            pen.drawLine(frame.left+1, frame.top+2, frame.left+1, frame.bottom-2);
            pen.drawLine(frame.left+1, frame.bottom-1, frame.right-1, frame.bottom-1);
            pen.drawLine(frame.right-1, frame.top+2, frame.right-1, frame.bottom-2);
        } else {
            // The outer lines stop one pixel short of each corner. The inner rect is drawn after
            // moving left and top in by one.
            pen.drawLine(frame.left+1, frame.top, frame.right-1, frame.top);
            pen.drawLine(frame.left, frame.top+1, frame.left, frame.bottom-1);
            pen.drawLine(frame.left+1, frame.bottom, frame.right-1, frame.bottom);
            pen.drawLine(frame.right, frame.top+1, frame.right, frame.bottom-1);
            
            ++frame.left; ++frame.top;
            pen.drawRect(frame);
        }
    }
    
    /***
    * Draw an idle box around the frame.
    */
    public void drawIdleBox(Pen pen, Rect frame)
    {
        drawIdleBox(pen, frame, false);
    }
    
    /***
    * Draw an idle box around the frame.
    * @param rounded If true, draw a rounded box around the Control, else
    * just a regular rectangle.
    */
    public void drawIdleBox(Pen pen, Rect frame, boolean rounded)
    {
        if (!mHasBorder) {
            return;
        }
        
        int saveTop = frame.top;
        Font font = mStyle.getLabelFont(isEnabled());
        pen.setFont(font);
        int yOffset = 0;
        if (mTitle != null && mTitle.length() != 0) {
            // A title pushes the box top to the label font's ascent minus one, so the title text
            // straddles the top line.
            yOffset = font.getAscent() - 1;
            frame.top = yOffset;
        }
        
        pen.setColor(mStyle.getFrameColor(isEnabled(), false));
        if (rounded) {
            pen.drawRoundRect(frame.left, frame.top, frame.right, frame.bottom,
		kLabelRectCorner, kLabelRectCorner);
        } else {
            pen.drawRect(frame.left, frame.top, frame.right, frame.bottom);
        }
        
        if (mTitle != null && mTitle.length() != 0) {
            int fontBaseline = font.getAscent();
            int width = font.getWidth(mTitle) - 1;
            
            /* clear lines for title */
            pen.setColor(getBackgroundColor());
            // The top line is erased in the background colour under the title, with two spare
            // pixels on each side. A 30-pixel title clears left + 5 through left + 38.
            pen.drawLine(frame.left+kIdleBoxDefaultTitleOffset-2, frame.top,
		  frame.left+kIdleBoxDefaultTitleOffset+width+2, frame.top);
            
            /* draw title */
            pen.setColor(mStyle.getLabelColor(isEnabled(), false));
            pen.drawText(frame.left + kIdleBoxDefaultTitleOffset, saveTop + fontBaseline, mTitle);
        }
    }
    
    /***
    * Set the title of the control.
    */
    public void setTitle(String title)
    {
        mTitle = title;
    }
    
    /***
    * Return the title of the control.
    */
    public final String getTitle() { return mTitle; }
    
    /***
    * This aliases getTitle
    */
    public String getString() {
        return getTitle();
    }

    public void setHasBorder(boolean hasBorder)
    {
        mHasBorder = hasBorder;
	// Redraw so the border change shows.
	invalidate();
    }
    
    public boolean getHasBorder() { return mHasBorder; }

    /**
     * Called from the constructor, so controls draw borders unless setHasBorder(false) is called.
     */
    private final void enableBorder() { mHasBorder = true; }
    
    /***
    * Allocate a control.
    */
    public Control() { enableBorder(); }
}
