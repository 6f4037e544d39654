package danger.util;

/**
 * Accepts the digits 0-9 only; anything else is rejected (0).
 */
class NumericFilter extends TextInputFilter
{
	public char processChar(char ch)
	{
		if (ch < '0' || ch > '9')
			return (char) 0;
		return (mNext != null) ? mNext.processChar(ch) : ch;
	}
}
