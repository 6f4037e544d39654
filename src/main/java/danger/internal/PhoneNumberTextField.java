/*
 * Phone-number text field that reformats its whole content after every key press.
 */
package danger.internal;

import danger.app.Event;
import danger.ui.TextField;

public class PhoneNumberTextField extends TextField
{
    /**
     * Sets the field's text, first formatting the passed in phone number.
     */
    public void setPhoneNumber(String phoneNumber)
    {
        clear();
        setText(PhoneNumberFormatter.formatPhoneNumber(phoneNumber));
    }

    public boolean eventKeyRepeat(char c, Event e)
    {
        // Held-down keys go through the same reformatting as single presses.
        eventKeyDown(c, e);
        return true;
    }

    public boolean eventKeyDown(char c, Event e)
    {
        // The key is applied first, so the text read next already includes the new char.
        super.eventKeyDown(c, e);

        String oldString = getString();
        int oldInsertionPt = getInsertionPoint();
        String newString = PhoneNumberFormatter.formatPhoneNumber(oldString);
        setText(newString);
        // This needs the unformatted text and caret captured before setText replaced them.
        int newInsertionPoint = PhoneNumberFormatter.findNewInsertionPoint(oldString, oldInsertionPt, newString);
        setInsertionPoint(newInsertionPoint);
        invalidate();

        return true;
    }
}
