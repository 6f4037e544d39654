/*
 * Returns one semicolon-separated token per next call, with a backslash escaping the following
 * character. For example, "a\;b;c" yields "a;b", then "c", then empty strings once the line is
 * used up.
 */
package danger.io.obex;

public class VTokenizer
{
    private String mLine;
    private int mLength;
    private int mCursor;
    
    public final String next()
    {
        StringBuffer sb = new StringBuffer();
        for (; mCursor<mLength; ) {
        	char curChar = mLine.charAt(mCursor);
        	mCursor++;
			if (';' == curChar) {
				break;
            }
			if ('\\' == curChar && mCursor<mLength) {
				curChar = mLine.charAt(mCursor++);
            }
			sb.append(curChar);
        }
        return sb.toString();
    }

    public VTokenizer(String line)
    {
    	mLine = line;
        mLength = line.length();
        mCursor = 0;
    }
}
