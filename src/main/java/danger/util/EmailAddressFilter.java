package danger.util;

/**
 * Accepts the characters of a mail address: ASCII letters and digits, '@', '.', and the other
 * characters allowed in an address's local part. Blanks and everything else are rejected (0).
 */
class EmailAddressFilter extends TextInputFilter
{
	static final String kAllowedPunctuation = "@.-_+!#$%&'*/=?^`{|}~";

	public char processChar(char ch)
	{
		boolean ok = (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')
			|| kAllowedPunctuation.indexOf(ch) >= 0;
		if (!ok)
			return (char) 0;
		return (mNext != null) ? mNext.processChar(ch) : ch;
	}
}
