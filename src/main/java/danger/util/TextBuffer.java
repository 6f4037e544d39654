package danger.util;

import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.View;

/**
 * Gap buffer. Storage before mGapStart holds the leading text, the next mGapLength slots are the
 * gap, and the rest holds the trailing text. mPoint is a raw storage index, so when it lies past
 * the gap it includes mGapLength.
 */
public class TextBuffer
{
    private char[] mStorage;
    int mPoint;
    int mGapStart;
    int mGapLength;
    int mSelectionLength;
    TextInputFilter mFilter;

    /**
     * Offsets are logical. A range outside the text draws nothing.
     */
    public final void drawText(Pen p, int x, int y, int textOffset, int textLength) {
        int span;
        if(textOffset < 0 || textOffset + textLength > length())
            return;
        if(mGapStart <= textOffset) {
// everything is after the gap.  advance the offset
// to get to the other side of the gap
            textOffset += mGapLength;
            p.drawText(x,y,mStorage,textOffset,textLength);
        } else if(mGapStart >= textOffset + textLength) {
// nothing crosses the gap.
            p.drawText(x,y,mStorage,textOffset,textLength);
        } else {
// stuff crosses the gap.  do the front part (to the gap)
// and then do the back part (compute the new x, too)
            span = mGapStart - textOffset;
            // The back part starts where the front part ended, using the width that drawText
            // returns.
            int advance = p.drawText(x,y,mStorage,textOffset,span);
            x += advance;
            textOffset = mGapStart + mGapLength;
            p.drawText(x,y,mStorage,textOffset,textLength - span);
        }
    }

    /**
     * After this, mGapStart equals mPoint, so edits can write at or widen the gap there. Example:
     * gap at 2 of length 4 with raw point 8 moves storage[6..8) to [2..4), leaving point and gap
     * at 4.
     */
    public void moveGapToPoint() {
        if(mPoint == mGapStart)
            return;
        int pointGap = mPoint + mGapLength;
        // The point is before the gap, so it needs no adjustment. The text between point and gap
        // moves to the far end of the gap.
        if(mPoint < mGapStart) {
// we're moving left, move from point to pointGap to gap
// + mGapLength
            int length = mGapStart - mPoint;
            System.arraycopy(mStorage,mPoint,mStorage,pointGap,length);
        } else if(pointGap > mStorage.length) {
// we've walked off the end of the array.  treat this
// like a gap of mGapLength at the end of the array.
            int copySrc = mGapStart + mGapLength;
            int length = (mPoint - copySrc);
            System.arraycopy(mStorage,copySrc,mStorage,mGapStart,length);
            mPoint = mGapStart + length;
        } else {
// we're moving right, moving length of gap - mGapLength
// to the left.
            int length = (mPoint - mGapStart);
            System.arraycopy(mStorage,mGapStart + mGapLength,mStorage,mGapStart,length);
            mPoint -= mGapLength;
        }
        mGapStart = mPoint;
    }

    public void insert(String insertString) {
// check to make sure we have enough space in the array
        int span = insertString.length();
        // Growing happens before the gap moves. growBuffer(span) leaves a gap of at least span.
        if(span > mGapLength)
            growBuffer(span);
        moveGapToPoint();
        // The filter returns 0 to reject a char. Accepted chars are written one by one, so fewer
        // than span may be inserted.
        if(mFilter != null) {
// this is the filtered case.  process all
// chars and then decide if there was a rejection
// etc
            for(int i = 0; i < span; i++) {
                char c = insertString.charAt(i);
                char t = mFilter.processChar(c);
                if(t != 0) {
                // accepted char
                    mStorage[mGapStart] = t;
                    mPoint++;
                    mGapStart++;
                    mGapLength--;
                }
            }
            return;
        }
        insertString.getChars(0,span,mStorage,mGapStart);
        mPoint += span;
        mGapStart += span;
        mGapLength -= span;
    }

    public void insert(char insertChar) {
// check to make sure we have enough space in the array
        if(mFilter != null) {
            // The filter runs before any growth, so a rejected char changes nothing.
            insertChar = mFilter.processChar(insertChar);
            if(insertChar == 0)
                return;
        }
        if(mGapLength == 0)
            growBuffer();
        moveGapToPoint();
        mStorage[mGapStart] = insertChar;
        mPoint++;
        mGapStart++;
        mGapLength--;
    }

    public void setChar(int index, char character) {
        // Maps the logical index to a raw one. Out-of-range writes, including negative ones, are
        // dropped silently.
        if(index >= mGapStart)
            index += mGapLength;
        try {
            mStorage[index] = character;
        } catch(ArrayIndexOutOfBoundsException aioobe) {
            // Ignore if out of bound.
        }
    }

// tossing the contents of our array
    public void clear() {
        mPoint = 0;
        mGapStart = 0;
        // A fresh 32-char array, not rounded by ArrayUtils. The filter and the selection length
        // are kept.
        mStorage = new char[32];
        mGapLength = mStorage.length;
    }

// delete the character before our point.
    public void deleteChar() {
// cannot delete if point is at 0
        if(mPoint == 0)
            return;
        moveGapToPoint();
        // Widening the gap leftward drops the char. Storage is not erased.
        mGapStart--;
        mGapLength++;
        mPoint--;
    }

// delete the character after our point.(ForwardDelete)
    public void forwardDeleteChar() {
        if(getPoint() == length())
            return;
        moveGapToPoint();
        // Widening the gap rightward swallows the next char. The point stays put.
        mGapLength++;
    }

    public void delete(int chars) {
// cannot delete if point is at 0
        if(mPoint == 0 || chars <= 0)
            return;
        moveGapToPoint();
        // Clamp to the chars before the point. With the point at 3, delete(5) removes 3.
        if(chars > mPoint)
            chars = mPoint;
        mGapStart -= chars;
        mGapLength += chars;
        mPoint -= chars;
    }

    public void deleteLastWord() {
// cannot delete if point is at 0
        if(mPoint == 0)
            return;
        moveGapToPoint();
        int point;
        // After moveGapToPoint, indices below mGapStart are both raw and logical.
        for(point = mGapStart - 1; point >= 0; point--) {
            if(point == 0 || !Character.isLetterOrDigit(mStorage[point])) {
// delete from point up to mGapStart-1
                int length = mGapStart - point;
                // A delimiter found is kept, but reaching index 0 deletes it too. "ab cd|" becomes
                // "ab |". "ab |" loses nothing.
                if(point != 0)
                    length--;
                mGapStart -= length;
                mGapLength += length;
                mPoint -= length;
                break;
            }
        }
    }

    /**
     * Get the last word which must be delimited by one of the char in the argument
     */
    public String getLastWord(char delims[]) {
        // Empty if the char before the point is a delimiter.
        int start = getLastWordDelimPosition(delims) + 1;
        int end = getPoint();
        char buffer[] = new char[end - start];
        int count  = 0;

        for(int i = start; i < end; i++)
            buffer[count++] = charAt(i);
        return new String(buffer);
    }

    /**
     * function to find out if we have a word delimiting char.
     */
    private final boolean isWordDelimChar(char ch, char[] delims) {
        // Letters, digits and chars in delims count as part of a word. Anything else delimits.
        if(Character.isLetterOrDigit(ch))
            return false;
        for( int j = 0; j < delims.length; j++)
            if(ch == delims[j])
                return false;
        return true;
    }

    /**
     * returns the position of the last word delim char from the point to left
     */
    public int getLastWordDelimPosition(char[] delims) {
        int point = getPoint() - 1;
        for(; point >= 0; point--) {
// get the char and see if it is word-boundary
            char ch = charAt(point);

            if(isWordDelimChar(ch, delims))  // boundary found
                break;
        }
        // -1 if no delimiter lies before the point.
        return point;
    }

    public int getLastNonWhiteSpaceCharPosition() {
        int point = getPoint() - 1;
        for(; point >= 0; point--) {
// get the char and see if it is whitespace
            char ch = charAt(point);

            if(!Character.isWhitespace(ch))  // non-whitespace
                break;
        }
        // -1 if only whitespace, or nothing, precedes the point.
        return point;
    }

    public void growBuffer()
    {
        int growBy = mStorage.length / 2;
        // The +1 makes even a zero-length array grow. 32 asks for 49, before rounding.
        growBuffer(growBy + 1);
    }

    public void growBuffer(int growBy) {
        int idealSize = ArrayUtils.idealCharArrayLength(mStorage.length + growBy);
        char[] tmpStorage = new char[idealSize];
        // ArrayUtils may round up, so growBy becomes the actual increase, and the gap absorbs all
        // of it.
        growBy = idealSize - mStorage.length;

// first, the front of the buffer.  Start at zero and copy
// over mGapStart elements
        System.arraycopy(mStorage,0,tmpStorage,0,mGapStart);
// now the back of the buffer.  Even though the elements
// now start at mGapStart+growBy, they're still just
// mGapStart + mGapLength + (mStorage.length - (mGapStart + mGapLength)) long.
// (the gap grew, everything else stayed)
        int lengthToEnd = mStorage.length - (mGapStart + mGapLength);
// make sure we had elements past the gap before
// moving them
        if(lengthToEnd > 0)
            System.arraycopy(mStorage,mGapStart+mGapLength,tmpStorage,mGapStart+growBy+mGapLength,lengthToEnd);
        mStorage = tmpStorage;
        // Only a raw point past the gap shifts with the moved tail.
        if(mPoint > mGapStart)
            mPoint += growBy;
        mGapLength += growBy;
    }

    public int getPoint() {
// if the point is in front of the gap, it is what
// it is.  if it's past the gap, subtract the
// gap length to give the correct answer (because
// the gap contents are ignore
        if(mPoint <= mGapStart)
            return mPoint;
        return mPoint - mGapLength;
    }

    /** Point is the location of caret in the textbuffer.
     * It can be visualized as a caret before a character */
    public void setPoint(int point) {
// bounds check
        if(point < 0)
            point = 0;
        int length = mStorage.length - mGapLength;
        // Clamp to 0..length.
        if(point > length)
            point = length;
        if(point <= mGapStart) {
            mPoint = point;
            return;
        }
// this doesn't necessarily walk off the end of the buffer,
// because we're outside of the gap, so we don't care about
// the contents therein.  Since the length above is the length
// in front of the gap, point, let's add mGapLength back in
// and assume the best.  If point is after mGapLength, we just
// won't be able to move the gap.
        point += mGapLength;
// I could truncate the point in the case that goes longer, but
// I don't really want to.
        mPoint = point;
    }

    public int length() {
// the gap contents are not part of the text
        return mStorage.length - mGapLength;
    }

    public char charAt(int index) {
        // Out-of-range indices clamp to the first or last char.
        if(index < 0)
            index = 0;
        int length = length();
        if(index >= length)
            index = length - 1;
        if(index < mGapStart)
            return mStorage[index];
        index += mGapLength;
        return mStorage[index];
    }

    public String getString() {
        int length = length();
        if(length == 0)
            return "";
        char[] b = new char[length];
        for(int i =0; i < length; i++)
            b[i] = charAt(i);
        return new String(b);
    }

    public String getString(int start, int length) {
        if(length == 0) return "";
        char[] b = new char[length];
        int end = start + length;
        for(int i =start; i < end; i++)
            b[i-start] = charAt(i);
        return new String(b);
    }

    public char[] getChars() {
        int length = length();
        char[] b = new char[length];
        for(int i =0; i < length; i++)
            b[i] = charAt(i);
        return b;
    }

    public char[] getChars(int start, int length) {
        char[] b = new char[length];
        int end = start + length;
        for(int i =start; i < end; i++)
            b[i-start] = charAt(i);
        return b;
    }

    public void setInputFilter(TextInputFilter filter) {
        mFilter = filter;
        // The filter gets this buffer, and so does its next filter.
        if(mFilter != null)
            mFilter.setText(this);
    }

// draws the buffer layout (storage, gap and point) for debugging
    public void dumpBuffer(Pen p, View v) {
// just make a little rect in the corner
        Rect r = v.getBounds();
        r.left += 5;
        r.bottom -= 5;
        r.top = r.bottom - 4;
        // One pixel per storage slot. The gap and the raw point are drawn over it.
        r.right = r.left + 2 + mStorage.length;
        p.setColor(0x00ffffff);
        p.fillRect(r);
        p.setColor(0x00000000);
        p.drawRect(r);
        r.left ++;
        r.right --;
        r.top ++;
        int left = r.left;
        r.left += mGapStart;
        r.right = r.left + mGapLength + 1;
        p.setColor(0x00ff0000);
        p.fillRect(r);
        p.setColor(0x000000ff);
        p.drawLine(left + mPoint, r.top, left + mPoint, r.top + 1);
    }

    public void dumpBuffer() {
        StringBuffer b = new StringBuffer();
        for(int i = 0; i < mStorage.length; i++) {
            // One column per storage slot: '|' marks the raw point and '!' marks gap slots.
            if(i == mPoint)
                b.append("|");
            else
                b.append(" ");
            if(i >= mGapStart && i < mGapStart + mGapLength)
                b.append("!");
            else
                b.append(mStorage[i]);
        }
        DEBUG.p(b.toString());
    }

    public void setSelectionLength(int selection) {
        mSelectionLength = selection;
    }

    public int getSelectionLength() {
        return mSelectionLength;
    }

    public TextBuffer() {
        this(32);
    }

    public TextBuffer(int initialSize) {
        // The whole array starts as gap.
        int idealSize = ArrayUtils.idealCharArrayLength(initialSize);
        mStorage = new char[idealSize];
        mPoint = 0;
        mGapStart = 0;
        mGapLength = idealSize;
        mSelectionLength = 0;
    }
}
