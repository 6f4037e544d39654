package danger.util;

/**
 * StringSearcher is a String-pattern matching class that uses a
 * precomputed skip table (Knuth-Morris-Pratt style). In short, given a
 * string "abc", it is possible to preprocess the string to search for,
 * then compute the integer offset in a target string containing the
 * first instance of this pattern. If the result is >= 0, an exact match
 * has been made. 
 *
 * Normally you should use an instance of StringSearcher and 
 * call setSearchString() at the beginning to preprocess the pattern.
 * To execute a search, call searchIn().
 */

public class StringSearcher
{
	/**
	 * Set the pattern to search for. Preprocessing will begin
	 * at this point. If searchString is null or empty, the search
	 * pattern is cleared, and searching will return 0.
	 */
	 public void	setSearchString(String s)
	 {
	 	// A cleared pattern makes searchIn() return 0, a match at the start.
	 	if (s == null) {
	 		mSearchString = null;
	 		return;
	 	}
	 	int si = s.length();
	 	
	 	if (si == 0) {
	 		mSearchString = null;
	 	}
	 	else {
			// Lowercased once here; searchIn() lowercases the text the same way.
			mSearchString = (mCaseSensitive) ? s : s.toLowerCase();
			// The skip table needs one entry per pattern character;
			// it is only reallocated when it grows.
			if (si > mSkipTable.length) mSkipTable = new int[mSearchString.length()]; 
			// Must run after mSkipTable is large enough for the pattern.
			buildSkipTable();
	 	}
	}
	 
	/**
	 * Search in String s for the pattern. Return the offset of the
	 * matching pattern, or -1 if the pattern didn't match.
	 */
	 public int		searchIn(String s)
	 {
	 	if (mSearchString == null) return 0;
	 	s = (mCaseSensitive) ? s : s.toLowerCase();
	 	return search(s);
	}
	
	/**
	 * Perform the actual search. The text passed in must
	 * already be case converted if necessary.
	 */
	 private final int	search(String text)
	 {
		if (text == null) return -1;
		int	offset = 0;
		int j = 0;
		int txtLen = text.length();
		int searchLen = mSearchString.length();
		while (offset < txtLen) {
			// j is the count of pattern characters matched so far; -1 means none, so j++ restarts
			// at 0.
			while ((j > -1) && (mSearchString.charAt(j) != text.charAt(offset))) {
				j = mSkipTable[j];	
			}
			j++;
			offset++;
			if (j < searchLen) continue;
			// offset is one past the match, so "abc" in "xxabc" gives 5 - 3 = 2.
			return (offset-j);
		}
		return -1;
	 }

	/**
	 * This builds the skip table from a pre-computed search string.
	 * Each entry gives the pattern position to fall back to on a
	 * mismatch, or -1 to restart after the current text character.
	 */
	 private final void		buildSkipTable()
	 {		
		int len = mSearchString.length()-1;
		int i = 0;
		int j = -1;
		
		mSkipTable[i] = -1;
		while (i < len) {
			// Falls back through shorter prefixes until the next character can extend one.
			while ((j > -1) && (mSearchString.charAt(i) != mSearchString.charAt(j))) {
				j = mSkipTable[j];	
			}
			i++;
			j++;
			// When the next characters are equal, falling back to j would fail the same way, so
			// j's own entry is inherited: "aab" gives -1, -1, 1.
			if (mSearchString.charAt(i) == mSearchString.charAt(j)) {
				mSkipTable[i] = mSkipTable[j];	
			} else {
				mSkipTable[i] = j;	
			}
		} 
		return;
	 }
	
	/**
	 * Only public constructor. mCaseSensitive is true if the search
	 * strings are case-sensitive.
	 */
	public StringSearcher(boolean mCaseSensitive)
	{
		// buildSkipTable always writes entry 0, so the table starts with one slot.
		this.mCaseSensitive = mCaseSensitive;
		// Requires to have at least one int
		mSkipTable = new int[1];
	}
	
	String			mSearchString;
	boolean			mCaseSensitive;
	/**
	 * May be longer than the pattern; only the first pattern-length entries are meaningful.
	 */
	int[]			mSkipTable;
}
