/*
 * Holds a character count, widths with and without whitespace, and a hyphen flag for a run of
 * text; reset zeroes them for reuse.
 */
package danger.util;

public class WordRun
{
    public int mNumChars;
    public int mWidth;
    public int mWidthWithoutWhiteSpace;
    public boolean mHasHyphen;

    public static final int kFlow = 0;
    public static final int kEndOfLine = 1;
    public static final int kEndOfText = -1;

    public void reset() {
        mNumChars = 0;
        mWidth = 0;
        mWidthWithoutWhiteSpace = 0;
        mHasHyphen = false;
    }

    public WordRun() {
        reset();
    }
}
