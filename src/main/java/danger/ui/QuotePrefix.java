package danger.ui;

/**
 * A struct to hold the prefix that precedes a quoted line
 */
class QuotePrefix {
    /**
     * The max number of characters of quotes recognized in the prefix
     */
    public int mMaxQuoteChars;

    /**
     * The total pixel width of the quoted prefix, including spaces
     */
    public int mWidth;

    /**
     * The number of quote characters in the prefix
     */
    public int mChars;

    /**
     * The number of spaces in the prefix
     */
    public int mSpaces;

    /**
     * Empties the prefix struct
     */
    public void Clear() {
        // mMaxQuoteChars is not reset, so the limit survives a Clear.
        mWidth = mChars = mSpaces = 0;
    }
}
