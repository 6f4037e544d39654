package danger.util;

import danger.ui.EditText;

/**
 * processChar returns the char to insert, or 0 to reject it. Filters chain through mNext.
 */
public abstract class TextInputFilter
{
    abstract public char processChar(char ch);

    // special filters for common character classes
    public static TextInputFilter newLengthFilter(int limit) {
        LengthFilter newFilter = new LengthFilter();
        newFilter.mCharLimit = limit;
        return newFilter;
    }

    public static TextInputFilter newAlphaFilter() {
        return new AlphaFilter();
    }

    public static TextInputFilter newNumericFilter() {
        return new NumericFilter();
    }

    public static TextInputFilter newNewlineFilter() {
        return new NewlineFilter();
    }

    public static TextInputFilter newEmailAddressFilter() {
        return new EmailAddressFilter();
    }

    public static TextInputFilter newAllCapsFilter() {
        return new AllCapsFilter();
    }

    protected TextInputFilter mNext;
    protected TextBuffer mText;
    protected EditText mEditText;

    /**
     * attach a filter as the next one in this chain, sharing this
     * filter's text buffer and edit text.
     */
    public void attach(TextInputFilter next) {
        // next must be non-null. It goes to the end of the chain, and its text and edit text are
        // overwritten with this filter's.
        if (mNext != null) {
            mNext.attach(next);
            return;
        }
        mNext = next;
        mNext.mText = mText;
        mNext.mEditText = mEditText;
    }

    public void setText(TextBuffer text) {
        mText = text;
        if(mNext != null)
            mNext.setText(text);
    }

    public void setEditText(EditText text) {
        mEditText = text;
        if(mNext != null)
            mNext.setEditText(text);
    }
}
