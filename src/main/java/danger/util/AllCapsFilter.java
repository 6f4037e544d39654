package danger.util;

/**
 * Turns every typed letter into its upper-case form.
 */
class AllCapsFilter extends TextInputFilter
{
	public char processChar(char ch)
	{
		ch = Character.toUpperCase(ch);
		return (mNext != null) ? mNext.processChar(ch) : ch;
	}
}
