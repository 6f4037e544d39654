package danger.util;

/**
 * Rejects line breaks ('\r' and '\n'); everything else passes.
 */
class NewlineFilter extends TextInputFilter
{
	public char processChar(char ch)
	{
		if (ch == '\r' || ch == '\n')
			return (char) 0;
		return (mNext != null) ? mNext.processChar(ch) : ch;
	}
}
