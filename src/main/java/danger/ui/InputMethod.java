package danger.ui;

import danger.app.Event;

/**
 * An InputMethod receives key events on behalf of an EditText and passes
 * handled keys on to it.
 */
public class InputMethod
{
    /**
     * The base class handles nothing. createInstance returns null and every event method returns
     * true.
     */
    protected EditText mEditText;
    
    public InputMethod createInstance (EditText editText)
    {
        return null;
    }
    
    // Walking or Directional Keys, Top, Bottom, Right, Left
    public boolean eventWidgetDown 
        (int keyCode, Event event)
    {
        return true;
    }
    
    public boolean eventWidgetUp 
        (int keyCode, Event event)
    {
        return true;
    }
    
    // Keyboard Events
    //
    // Any key, ranging from modifiers to tabs to function keys.
    public boolean eventKeyDown 
        (char keyCode, Event event)
    {
        return true;
    }

    // Called by InputMethod-aware code to indicate it's done
    public void done ()
    {
        // do nothing
    }
    
    // Called by InputMethod-aware code to cancel the InputMethod programatically
    public final void cancel ()
    {
        // Detaches from the edit text before done runs. mEditText must be set.
        mEditText.mInputMethod = null;
        done ();
    }
    
    // Call this when you want to use an InputMethod.
    public final void install ()
    {
        // Stored in one static shared by all EditText instances, so the last install replaces
        // earlier ones.
        EditText.sInputMethod = this;
    }
    
    // Passes a key to the edit text if it is editable.
    public final void handleKey (char key, Event event)
    {
        // Keys are dropped while the edit text is not editable.
        if (mEditText.mEditable)
        {
            mEditText.handleKey (key, event);
        }
    }
}
