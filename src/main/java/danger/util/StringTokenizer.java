package danger.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * A StringTokenizer gives you a handy way of breaking up a string
 * into separate pieces based on a delimiter string.
 *
 * For example, if the string is "x, y, z" and the delimiter is ", ",
 * then the tokens will be "x", "y", and "z".
 */

 public class StringTokenizer implements Enumeration
{
	/**
	 * The main kind of test you'll use this for is whether there's
	 * another token.  For example:
	 * <pre>
	 * StringTokenizer st = new StringTokenizer("x, y, z", ", ");
	 * while (st.hasMoreTokens()) System.out.println(st.nextToken());
	 *
	 * // prints x
	 * //        y
	 * //        z
	 * </pre>
	 */
	public boolean	hasMoreTokens()
	{
		// Scans ahead and caches the result so the next nextToken() need not rescan.
		String	s = parseNext(false);

		if (s == null) return false;

		return true;
	}

	/**
	 * Returns the next token.  This will throw a
	 * {@link java.util.NoSuchElementException NoSuchElementException}
	 * if there are no more tokens.
	 */
	public String	nextToken() throws NoSuchElementException
	{
		String	next = parseNext(true);

		if (next == null) throw new NoSuchElementException();

		return next;
	}

	/**
	 * Tokenizing using a different delimiter than was passed at creation
	 * time. <tt>newDelim</tt> becomes the new delimiter for this
	 * <code>StringTokenizer</code> instance.
	 *
	 * <p>Using this method you can tokenize a string using different
	 * delimiters at different times.
	 *
	 * @param newDelim	the new delimiter
	 * @return		the next token from the string, based on the new
	 *			delimiter
	 * @exception NoSuchElementException	if there are no more tokens.
	 */
	public String	nextToken(String newDelim) throws NoSuchElementException
	{
		delim = newDelim;
		delimLen = newDelim.length();
		// Any cached lookahead was found with the old delimiters and is dropped; pos has not moved
		// past it.
		preParsedAvailable = false;
		preParsedToken = null;
		return nextToken();
	}

	/**
	 * Implements the
	 * {@link java.util.Enumeration Enumeration} interface.
	 */
	public boolean	hasMoreElements() { return hasMoreTokens(); }

	/**
	 * Just returns the same thing as
	 * {@link #nextToken nextToken}().
	 */
	public Object	nextElement() throws NoSuchElementException { return nextToken(); }

	/**
	 * Get the number of tokens remaining.  This call has to traverse
	 * the whole string (well, the remaining portion of it).
	 */
	public int		countTokens()
	{
		// A token starts at each non-delimiter after the start or a delimiter: "x, y, z" with ", "
		// gives 3. Does not move the position.
		boolean	containsAChar = true;
		int		n = 0;

		for (int i=pos; i<strLen; i++) {
			boolean	isADelim = false;
			for (int d=0; d<delimLen; d++) {
				if (delim.charAt(d) == str.charAt(i)) {
					isADelim = true;
					break;
				}
			}
			if (!isADelim && containsAChar) n++;
			if (isADelim && returnTokens) n++;
			containsAChar = isADelim;
		}

		return n;
	}

	String	parseNext(boolean doAdvance)
	{
		// Consumes a lookahead left by hasMoreTokens(); advancing moves pos to where that scan
		// stopped.
		if (preParsedAvailable) {
			if (doAdvance) {
				pos = nextPos;
				preParsedAvailable = false;
			}
			String	next = preParsedToken;
			if (doAdvance) preParsedToken = null;
			return next;
		}

		int		i;
		boolean	skippedDelim = false;
		boolean	isToken = false;

		for (i=pos; i<strLen; i++) {
			boolean	isDelim = false;
			for (int d=0; d<delimLen; d++) {
				if (delim.charAt(d) == str.charAt(i)) {
					isDelim = true;
					break;
				}
			}

			if (!isDelim) {
				isToken = true;
				continue;
			}

			// Hit a delimiter.
			if (returnTokens) {
				// If we're asked to return tokens, if we
				// hit the delim in its first position,
				// return that as the token; otherwise
				// we are done.
				if (i-pos == 0) {
					// With returnDelims, a delimiter at the start becomes a one-character token.
					isToken = true;
					i++;
				}
				break;
			}

			// Characters before this delimiter form the token.
			if (i-pos != 0) {
				// If there were tokens up to this
				// delimiter, we're done.
				skippedDelim = true;
				break;
			}
			pos++;
		}

		String	next = str.substring(pos, i);
		// Skips the delimiter that ended the token: "x, y, z" with ", " returns "x" and leaves pos
		// at 2.
		if (skippedDelim) i++;
		if (doAdvance) {
			pos = i;
		} else {
			nextPos = i;
			// A lookahead records the token and its end but leaves pos unchanged.
			preParsedToken = isToken ? next : null;
			preParsedAvailable = true;
		}

		return isToken ? next : null;
	}

	/**
	 * Resets the scan state shared by all constructors.
	 */
	private final void	this_()
	{
		pos = 0;
		preParsedToken = null;
		preParsedAvailable = false;
		nextPos = 0;
	}
	
	/**
	 * Constructs a tokenizer of the string in <code>s</code>
	 * that uses the delimiter to break up the tokens.
	 * <code>returnDelims</code> selects whether delimiters are
	 * returned as tokens.
	 */
	public StringTokenizer(String s, String delimiter, boolean returnDelims)
	{
		this_();
		str = s;
		// s and delimiter must be non-null; their lengths are cached here.
		strLen = s.length();
		delim = delimiter;
		delimLen = delimiter.length();
		returnTokens = returnDelims;
	}

	/**
	 * Constructs a tokenizer of the string in <code>s</code>
	 * that uses the delimiter to break up the tokens.
	 * Does not return delimiters as tokens.
	 */
	public StringTokenizer(String s, String delimiter)
	{
		this_();
		str = s;
		strLen = s.length();
		delim = delimiter;
		delimLen = delimiter.length();
		returnTokens = false;
	}

	/**
	 * Constructs a string tokenizer for the specified string using
	 * " " as the delimiter.  Does not return delimiters as tokens.
	 */
	public StringTokenizer(String s)
	{
		this_();
		str = s;
		strLen = s.length();
		delim = " ";
		delimLen = 1;
		returnTokens = false;
	}

	String	str;
	int		strLen;
	/**
	 * Each character is a separate delimiter; any one of them splits tokens.
	 */
	String	delim;
	int		delimLen;

	boolean	returnTokens;

	int		pos;

	String	preParsedToken;
	boolean	preParsedAvailable;
	int		nextPos;
}
