/*
 * A text control that word-wraps a string into lines and draws them left, centered or right
 * justified. Wrapping can optionally mark quoted paragraphs with '>' characters. wrap() stores one
 * packed record per line in mLineInfo, and the paint methods read those records back. The control
 * either scrolls a window of lines starting at mFirstLine, or grows its own height to fit every
 * line and tells its parent how much it changed. Any setter that alters the font, border, width or
 * quoting recomputes the text area first and then re-wraps, because wrapping depends on the area's
 * width.
 */
package danger.ui;

import danger.app.Event;
import danger.util.LineBreaker;
import danger.util.LineInfo;
import danger.util.PackedIntVector;
import danger.util.StringUtils;

public class StaticTextBox extends Control
{
    static final int kJustifyLeft   = 0;
    static final int kJustifyCenter = 1;
    static final int kJustifyRight  = 2;
    static final int kFrameThickness = 2;
    /**
     * Drives the line height, the quote marker widths and the wrap width, so it must be set
     * through setFont to keep those values in step.
     */
    Font    mFont;
    String  mText;
    /**
     * Bounds inset by the border padding and lowered for a title; all text is positioned relative
     * to its left and top.
     */
    Rect    mTextArea;
    int     mBorderPadding;
    int     mNumLines;
    int     mLineHeight;
    /**
     * Index of the top line shown while scrolling; it stays 0 while auto-resizing.
     */
    int     mFirstLine;
    int     mNumDisplayLines;
    /**
     * One row per wrapped line: first character, character count, pixel width, visible count and
     * quote data, as written by wrap().
     */
    PackedIntVector mLineInfo;
    /**
     * Scratch record reused for every row read or write, so wrapping and painting allocate nothing
     * per line.
     */
    int[]   mWorkLineInfo;
    int     mJustification;
    int     mQuoteCharWidth;
    int     mQuoteSpaceWidth;
    boolean mWantQuoteHack;
    boolean mAutoResize;
    
    public void disableFocus()
    {
        setAcceptFocus(false);
    }
    
    /**
     * Sends the control's event only for widget code -2; every other code is left unhandled.
     */
    public boolean eventWidgetUp(int which, Event ev)
    {
        if (which == -2) {
            sendEvent();
            return true;
        }
        return false;
    }
    
    /**
     * Keys below 1 are ignored, and Return fires the event only while focused; any other key goes
     * to the superclass.
     */
    public boolean eventKeyUp(char c, Event ev)
    {
        if (c < 1) return false;
        if ('\r' == c) {
            if (isFocused()) {
                sendEvent();
                return true;
            } else {
                return false;
            }
        }
        return super.eventKeyUp(c, ev);
    }
    
    /**
     * Without a border, a focusable box gets 1 pixel of padding so its focus background frames the
     * text. The null check skips relayout if this runs before the text area exists.
     */
    public void setAcceptFocus(boolean focus)
    {
        super.setAcceptFocus(focus);
        if (!getHasBorder()) {
            if (focus) mBorderPadding = 1;
            else mBorderPadding = 0;
            if (mTextArea != null) {
                recalcTextArea();
                wrap();
            }
        }
    }
    
    public int getBackgroundColor()
    {
        if (getAcceptFocus())
            return mStyle.getBackgroundColor(isFocused());
        else
            return super.getBackgroundColor();
    }

    /**
     * The first display line needs ascent plus descent, and each further line adds a 1-pixel gap.
     * For example, with height 40, ascent 10 and descent 3, the first line uses 13, leaving 27,
     * and 27 / 14 = 1, so 2 lines fit. mLineHeight keeps the +1 only when at least one line fits.
     */
    void recalcTextArea()
    {
        getBounds(mTextArea);
        if (mHasBorder || getAcceptFocus()) {
            mTextArea.inset(mBorderPadding,mBorderPadding);
            if (mTitle != null && mTitle.length() != 0) {
                mTextArea.top += 5;
            }
        }
        mLineHeight = mFont.getAscent();
        mLineHeight += mFont.getDescent();
        
        int     areaHeight = mTextArea.getHeight();
        
        if (areaHeight < mLineHeight) {
            mNumDisplayLines = 0;
        } else {
            mNumDisplayLines = 1;
            areaHeight -= mLineHeight;
            mLineHeight += 1;
            mNumDisplayLines += areaHeight / mLineHeight;
        }
    }
    
    public void justifyLeft() 
    { 
        mJustification = kJustifyLeft; 
    }
    
    public void justifyCenter()
    {
        mJustification = kJustifyCenter;    
    }
    
    public void justifyRight()
    {
        mJustification = kJustifyRight;
    }
    
    /**
     * Moves the view toward the start of the text; it refuses at the top or while auto-resizing,
     * since then every line is shown.
     */
    public boolean scrollDown()
    {
        if (mAutoResize) return false;
        if (mFirstLine == 0) return false;
        mFirstLine -= 1;
        invalidate();
        return true;
    }
    
    /**
     * Advances only while lines remain below the last displayed one.
     */
    public boolean scrollUp()
    {
        if (mAutoResize) return false;
        if ((mNumDisplayLines + mFirstLine) >= mNumLines) return false;
        mFirstLine += 1;
        invalidate();
        return true;
    }
    
    /**
     * With a border and enabled, the inside is filled one pixel in, then the rectangle is grown
     * back on its left and top only and a 2-pixel rounded frame is drawn. The pen size is reset to
     * 1 afterwards so later drawing is not thickened. Disabled boxes get a 1-pixel outline
     * instead.
     */
    protected void drawFrame(Pen g, Rect area)
    {
        g.setColor(getBackgroundColor());
        if (mHasBorder) {
            if (isEnabled()) {
                // clear the inside first, so we don't get antialiasing issues
                area.inset(1);
                g.fillRoundRect(area,3,3);
                area.left--; 
                area.top--;
                g.setColor(mStyle.getFrameColor(isFocused()));
                g.setSize(kFrameThickness,kFrameThickness);
                g.drawRoundRect(area,3,3);
                g.setSize(1,1);
            } else {
                // clear the inside first, so we don't get antialiasing issues
                area.inset(1);
                g.fillRect(area);
                area.inset(-1);
                g.setColor(mStyle.getColor(10));
                g.drawRoundRect(area,2,2);
            }
        } else {
            if (!isTransparent()) g.fillRect(area);
        }
    }
    
    public void paint(Pen g)
    {
        drawFrame(g,getBounds());
        g.setColor(mStyle.getTextColor(isEnabled(), isFocused()));
        g.setFont(mFont);
        if (mText.length() > 0) {
            if (mAutoResize) drawResizableText(g);
            else drawScrollingText(g);
        }
    }
    
    void drawResizableText(Pen g)
    {
        int lineHeight = mFont.getAscent() + mFont.getDescent() + 1;
        int baseline = mFont.getAscent();
        int quoteIndent = 0;
        int dy = 0;
        Rect visibleArea = new Rect();
        g.getVisibleRect(visibleArea);
        mTextArea.intersection(visibleArea,mWorkRect);
        int firstLine = mWorkRect.top / lineHeight;
        int lastLine = firstLine
                + (mWorkRect.getHeight() / lineHeight) + 1;
        if (lastLine > mNumLines) lastLine = mNumLines;
        dy = firstLine * lineHeight;
        int dx;
        for (int lineno = firstLine; lineno < lastLine; lineno++) {
            int[] lineInfo = mWorkLineInfo;
            int y = dy + baseline;
            mLineInfo.valueAt(lineno + mFirstLine,lineInfo);
            
            switch (mJustification) {
            default:
            case kJustifyLeft:
                dx = 0;
                break;
                
            case kJustifyCenter:
                // Centering example: a width of 100 and a line width of 40 give dx = 50 - 20 = 30.
                dx = (mTextArea.getWidth() >> 1) 
                    - (LineInfo.getWidth(lineInfo) >> 1);
                break;
                
            case kJustifyRight:
                dx = mTextArea.getWidth() - LineInfo.getWidth(lineInfo);
                break;
                
            }
            
            // Continuation lines of a quoted paragraph get their '>' markers drawn here, and the
            // text is shifted right past them.
            int count = LineInfo.quoteChars(lineInfo);
            for (int i = 0; i < count; i++) {
                g.drawChar(mTextArea.left + quoteIndent + dx,
                           mTextArea.top + y,
                           '>');
                quoteIndent += mQuoteCharWidth;
            }
            
            if (LineInfo.quoteSpace(lineInfo) != 0) quoteIndent += mQuoteSpaceWidth;
            
            g.drawText(mTextArea.left + quoteIndent + dx,
                       mTextArea.top + y,
                       mText, 
                       lineInfo[0],
                       LineInfo.numVisible(lineInfo));
            quoteIndent = 0;
            dy += lineHeight;
        }
    }
    
    /**
     * Draws up to mNumDisplayLines lines starting at mFirstLine. Lines whose baseline is above the
     * clip top are skipped, but dy still advances for them. The loop stops once dy passes the clip
     * bottom.
     */
    void drawScrollingText(Pen g)
    {
        int lineHeight = mFont.getAscent() + mFont.getDescent() + 1;
        int baseline = mFont.getAscent();
        int quoteIndent = 0;
        int dy = 0;
        int dx;
        int lastLine = mNumLines;
        if (mNumDisplayLines < mNumLines) {
            lastLine = mNumDisplayLines;
        }
        int clipTop = g.getVisibleTop();
        int clipBottom = g.getVisibleBottom();
        for (int lineno = 0; lineno < lastLine; lineno++) {
            int[] lineInfo = mWorkLineInfo;
            int y = dy + baseline;
            if (y >= clipTop) {
                mLineInfo.valueAt(lineno + mFirstLine,lineInfo);
                
                switch (mJustification) {
                default:
                case kJustifyLeft:
                    dx = 0;
                    break;
                    
                case kJustifyCenter:
                    dx = (mTextArea.getWidth() >> 1) 
                        - (LineInfo.getWidth(lineInfo) >> 1);
                    break;
                    
                case kJustifyRight:
                    dx = mTextArea.getWidth() - LineInfo.getWidth(lineInfo);
                    break;
                    
                }
                
                int count = LineInfo.quoteChars(lineInfo);
                for (int i = 0; i < count; i++) {
                    g.drawChar(mTextArea.left + quoteIndent + dx,
                               mTextArea.top + y,
                               '>');
                    quoteIndent += mQuoteCharWidth;
                }
                
                if (LineInfo.quoteSpace(lineInfo) != 0) quoteIndent += mQuoteSpaceWidth;
                
                g.drawText(mTextArea.left + quoteIndent + dx,
                           mTextArea.top + y,
                           mText, 
                           lineInfo[0],
                           LineInfo.numVisible(lineInfo));
            }
            quoteIndent = 0;
            dy += lineHeight;
            if (dy > clipBottom) break;
        }
    }
    
    public void clear()
    {
        setText("");
    }
    
    /**
     * Small texts reuse the existing vector, reset to a single row. Longer ones get a vector sized
     * in advance, so wrap() grows it less often.
     */
    public void setText(String text)
    {
        mText = text;
        // we use the # of chars to estimate the # of lines in the first place,
        // so don't bother with preflight on small chunks of text
        if (StringUtils.isEmpty(text) || mText.length() <= 2000) {
            mLineInfo.removeAllRows();
            mLineInfo.newRow();
        } else {
            preflightLineInfo(text);
        }
        mFirstLine = 0;
        mNumLines = 1;
        wrap();
        invalidate();
    }
    
    public String getText()
    {
        return mText;
    }
    
    /**
     * The estimate is the text length over the number of 'e' widths in a line, scaled by 5/16. For
     * example, 3200 characters at 20 per line give 160, and 160 * 5 >> 4 = 50 rows.
     */
    private final void preflightLineInfo(String text) 
    {
        // first do a preflight estimation of how big the thing will be
        // based upon the width and area.
        int charWidth = mFont.charWidth('e');
        int charsInLine = mTextArea.getWidth() / charWidth;
        
        // total chars divided by chars on a line times # of lines * magic fudge factor (##/16)
        int numLines = text.length() / charsInLine * 5 >> 4;
        mLineInfo.removeAllRows();
        mLineInfo = new PackedIntVector(numLines, 3);
        mLineInfo.newRow();
    }
    
    /**
     * Counts a line's characters up to its last one that is not a tab, newline, carriage return or
     * space. For example, "ab  \r" gives 2, and an all-blank line gives 0. Drawing uses this count
     * so trailing whitespace is never rendered.
     */
    int visibleCharCount(int[] lineInfo)
    {
        int num = lineInfo[0];
        int i = num + LineInfo.numChars(lineInfo) - 1;
        while (i >= num) {
            switch (mText.charAt(i)) {
            case '\t':
            case '\n':
            case '\r':
            case ' ':
                break;
            default:
                return i - num + 1;
            }
            i--;
        }
        return 0;
    }
    
    /**
     * Auto-resize shows every line, so the scroll position is reset to the top.
     */
    public void setAutoResize(boolean how)
    {
        mAutoResize = how;
        if (how) mFirstLine = 0;
        recalcTextArea();
        wrap();
    }
    
    public boolean getAutoResize()
    {
        return mAutoResize;
    }
    
    /**
     * Wraps to the current text area width; the trailing argument is passed as 0 here.
     */
    protected LineBreaker newLineBreaker()
    {
        return new LineBreaker(mText,mFont,mTextArea.getWidth(),0);
    }
    
    /**
     * Breaks the text with the line breaker, writing one record per line and reusing existing rows
     * before adding new ones. Rows beyond mNumLines may keep stale data. Empty text still counts
     * as one line.
     */
    void wrap()
    {
        int lineNo = 0;
        int offset = 0;
        int[] currentLineInfo = mWorkLineInfo;
        int row = 0;
        int quoteChars = 0;
        int quoteSpace = 0;
        int quoteIndent = 0;
        int textLength = mText.length();
        
        LineBreaker lb = newLineBreaker();
        if (!(textLength > 0)) {
            mNumLines = 1;
        } else {
            while (offset < textLength) {
                // Only a carriage return starts a new paragraph for quoting; a newline does not
                // reset the quote state.
                if (mWantQuoteHack) {
                    if (offset == 0 || mText.charAt(offset-1) == '\r') {
                        quoteChars = 0;
                        quoteSpace = 0;
                        quoteIndent = 0;
                    }
                }

                // The break position accounts for the quote indent, so continuation lines wrap to
                // the narrower width left after the markers.
                int lineEnd = lb.nextLineBreakString(offset, quoteIndent);
            
                if (lineNo < mLineInfo.numRows()) {
                    row = lineNo;
                } else {
                    row = mLineInfo.newRow();
                }
                
                LineInfo.firstChar(currentLineInfo, offset);
                LineInfo.numChars(currentLineInfo, lineEnd - offset);
                LineInfo.getWidth(currentLineInfo, lb.lineWidth());
                LineInfo.numVisible(currentLineInfo, visibleCharCount(currentLineInfo));
                LineInfo.quoteChars(currentLineInfo, quoteChars);
                LineInfo.quoteSpace(currentLineInfo, quoteSpace);
                mLineInfo.setValue(row,currentLineInfo);
                /* leading '>' characters, optionally followed by a space, mark quoting */
                if (mWantQuoteHack) {
                    // Quote counts are scanned after the paragraph's first line is stored, so that
                    // line keeps its own '>' text and records 0 quote characters. Only the lines
                    // that follow get the marker count and indent.
                    if (offset == 0 || mText.charAt(offset-1) == '\r') {
                        char c;
                        int maxQuoteIndent = mTextArea.getWidth() * 3 >> 2;
                        for (int i = offset; i < textLength; i++) {
                            c = mText.charAt(i);
                            if (c == '>') quoteChars++;
                            else if (c == ' ' && quoteChars > 0) {
                                quoteSpace = 1;
                                break;
                            } else break;
                        }
                        quoteIndent = quoteChars * mQuoteCharWidth + quoteSpace * mQuoteSpaceWidth;
                        // The indent is capped at 75% of the width so wrapped quoted lines keep
                        // room for text. With a width of 200 the cap is 150, and a '>' width of 6
                        // allows 25 markers.
                        if (quoteIndent > maxQuoteIndent) {
                            // get a max indent of 75%
                            quoteChars = maxQuoteIndent / mQuoteCharWidth;
                            quoteIndent = quoteChars * mQuoteCharWidth + quoteSpace * mQuoteSpaceWidth;
                        }
                    }
                }
                lineNo++;
                offset = lineEnd;
            }
            mNumLines = lineNo;
            // if the text ends with a line terminator, add an empty trailing line
            if (mNumLines > 0) {
                row = mNumLines - 1;
                mLineInfo.valueAt(row,currentLineInfo);
                if (LineInfo.numChars(currentLineInfo) > 0) {
                    offset = currentLineInfo[0] + LineInfo.numChars(currentLineInfo);
                    char test = mText.charAt(offset - 1);
                    if ('\r' == test || '\n' == test) {
                        mNumLines++;
                        if (mNumLines >= mLineInfo.numRows()) {
                            row = mLineInfo.newRow();
                            mLineInfo.valueAt(row,currentLineInfo);
                        } else {
                            row = mNumLines - 1;
                            mLineInfo.valueAt(row);
                        }
                        LineInfo.firstChar(currentLineInfo,offset);
                        LineInfo.numChars(currentLineInfo,0);
                        LineInfo.getWidth(currentLineInfo,0);
                        LineInfo.numVisible(currentLineInfo, 0);
                        LineInfo.quoteChars(currentLineInfo, 0);
                        LineInfo.quoteSpace(currentLineInfo, 0);
                        mLineInfo.setValue(row,currentLineInfo);
                    }
                }
            }
        }
        // The new height fits every line plus the padding on both sides. For example, 3 lines with
        // ascent 10, descent 3 and padding 3 give 6 + 3 * 14 = 48. The parent receives the change
        // in height so it can move the controls that follow.
        if (mAutoResize) {
            int growth = mBorderPadding * 2 
                + mNumLines*(mFont.getAscent() + mFont.getDescent() + 1);
            if (growth != getHeight()) {
                int delta = growth - getHeight();
                setHeight(growth);
                if (mParent != null) mParent.reflowChildren(this,delta);
            }
        }
    }
    
    public void setWantQuoteHack(boolean flag)
    {
        mWantQuoteHack = flag;
        recalcTextArea();
        wrap();
    }
    
    public void setHasBorder(boolean flag)
    {
        if (flag) mBorderPadding = 3;
        else mBorderPadding = 0;
        mHasBorder = flag;
        recalcTextArea();
        wrap();
    }
    
    public void setFont(Font font)
    {
        mFont = font;
        // Quote marker widths are cached from the font because wrap and paint use them for every
        // line.
        mQuoteCharWidth = mFont.charWidth('>');
        mQuoteSpaceWidth = mFont.charWidth(' ');
        recalcTextArea();
        wrap();
    }
    
    /**
     * Line breaks depend only on width, so a change in height alone just recomputes the
     * display-line count.
     */
    public void setSize(int w, int h)
    {
        int oldw = getWidth();
        super.setSize(w,h);
        recalcTextArea();
        if (w != oldw) wrap();
    }
    
    private final void initDefaults()
    {
        mNumLines = 1;
        mJustification = kJustifyLeft;
        mWantQuoteHack = false;
    }
    
    public StaticTextBox()
    {
        this(null);
    }
    
    public StaticTextBox(String caption)
    {
        initDefaults();
        mFont = Font.findSystemFont();
        mText = "";
        mQuoteCharWidth = mFont.charWidth('>');
        mQuoteSpaceWidth = mFont.charWidth(' ');
        mTitle = caption;
        // The text area, line vector and scratch record must exist before setSize, because setSize
        // calls recalcTextArea and wrap.
        mLineInfo = new PackedIntVector(3);
        // always have a row for linebreaker
        mLineInfo.newRow();
        mWorkLineInfo = LineInfo.newStorage();
        mTextArea = new Rect();
        mBorderPadding = 3;
        // The initial height fits one line plus a 1-pixel gap and the default 3-pixel padding on
        // both sides.
        setSize(20, mFont.getAscent() + mFont.getDescent() + (mBorderPadding*2) + 1);
        mImportantRect = new Rect();
        setAcceptFocus(false);
    }
}
