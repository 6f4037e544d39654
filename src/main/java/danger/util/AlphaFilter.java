package danger.util;

/**
 * Accepts letters only; anything else is rejected (0).
 */
class AlphaFilter extends TextInputFilter
{
	public char processChar(char ch)
	{
		if (!Character.isLetter(ch))
			return (char) 0;
		return (mNext != null) ? mNext.processChar(ch) : ch;
	}
}
