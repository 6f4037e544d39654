/*
 * Passes a character on only while the text length minus the selection stays below mCharLimit;
 * otherwise it returns char 0.
 */
package danger.util;

class LengthFilter extends TextInputFilter
{
    int mCharLimit;

    public char processChar(char chCurrent)
    {
	if (mText.length() - mText.getSelectionLength() < mCharLimit)
	{
	    return (mNext != null) ? mNext.processChar(chCurrent) : chCurrent;
	}
	return (char)0;
    }
}
