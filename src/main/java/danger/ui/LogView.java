/*
 * Keeps a scrollable chat-style transcript as a doubly linked list of wrapped display lines, with
 * the newest line at the tail. addInput, addOutput and addOutputPending wrap text with a
 * width-bound line breaker and append one line per break through addLine. After each message,
 * trimForLength drops lines from the head until the total character count fits the limit.
 * mCurrentSelection counts how far the bottom of the view sits above the tail, and
 * mBottomDisplayLine is the line at that spot; the scroll and page methods move both together.
 * paint draws upward from mBottomDisplayLine until it reaches the top of the view.
 */
package danger.ui;

import danger.app.ResourceIDs;
import danger.system.Bitmaps;
import danger.util.LineBreaker;

public class LogView extends View
{
	static final int kBorder = 2;
	static final int kLeading = 2;
	
	/**
	 * Kept in step with additions and trims; together with mCurrentSelection and mNumDisplayLines
	 * it decides whether lines exist above the view.
	 */
	private int					mNumLines;
	/**
	 * Sum of text lengths of all lines, compared against mLimit by trimForLength.
	 */
	private int					mTextSize;
	/**
	 * Set by the constructor to the bold font's ascent plus descent, so it is the full glyph
	 * height used to place the first baseline.
	 */
	private int					mAscent;
	private int					mLineHeight;
	/**
	 * Whole lines that fit inside the bordered bounds, recomputed by every setSize.
	 */
	private int					mNumDisplayLines;
	private ChatLine		mHead;
	private ChatLine		mBottomDisplayLine;	// this is last line that is currently displayed at the bottom
	private ChatLine		mTail;
	
	/**
	 * Number of lines between the tail and mBottomDisplayLine; zero means the newest line is shown
	 * at the bottom.
	 */
	private int					mCurrentSelection;
	/**
	 * Once mTextSize exceeds this, the oldest lines are discarded.
	 */
	private int					mLimit;		// character limit
	
	private Font				mPlainFont = Font.findSystemFont();
	private Font				mBoldFont = Font.findBoldSystemFont();
	private Font				mItalicFont = Font.findItalicSystemFont();
	
	/**
	 * Each text style has its own breaker because each font wraps at different points; setSize
	 * rebuilds all three for the new width.
	 */
	private LineBreaker	mPlainLineBreaker;
	private LineBreaker	mBoldLineBreaker;
	private LineBreaker	mItalicLineBreaker;

	/** mFirstMissed is set while scrolled back, so the next added line gets the missed line bullet */
	private boolean			mFirstMissed;
	
	private String			mTitle;
	private Font				mTitleFont;

	/***************************************************************************
	 *
	 */
	public void paint(Pen pen)
	{
		Rect			r = getBounds();
		int				y;
		Bitmap		bitmap;
		
		ChatLine	w = mBottomDisplayLine;
		
		pen.push();
				
		pen.setColor(mStyle.getBackgroundColor(false));
		pen.fillRect(r);
		
		pen.setColor(mStyle.getFrameColor(isEnabled(), isFocused()));
		pen.setSize(2, 2);
		// Pulls the frame one pixel in from the right and bottom edges; the values are restored so
		// the arrows and text use the full bounds.
		r.right--;
		r.bottom--;
		pen.drawRoundRect(r, 3, 3);
		r.right++;
		r.bottom++;
		
		if (mTitle != null)
		{
			pen.setColor(mStyle.getBackgroundColor(false));
			// Clears a strip behind the title so the frame line does not run through the title
			// text.
			pen.fillRect(6, 0, 6 + mTitleFont.getWidth(mTitle) + 3, 5);
			pen.setFont(mTitleFont);
			pen.setColor(mStyle.getLabelColor(false));
			pen.drawText(8, 5, mTitle);
		}
		
		pen.pop();
		
		// The up and down arrows are centered horizontally on the top and bottom edges and show
		// whether there are lines beyond the view in each direction.
		if (canScrollUp())
			pen.drawBitmap(((r.left + r.right) / 2) - 1, 0, Bitmaps.get(ResourceIDs.ID_LogViewScrollUp));
		
		if (canScrollDown())
			pen.drawBitmap(((r.left + r.right) / 2) - 1, r.bottom - 3, 
							Bitmaps.get(ResourceIDs.ID_LogViewScrollDown));
		
		r.inset(kBorder);
		
		int	x = r.left;
		
		// Starts at the baseline of the bottom visible row and walks upward; with top 2, mAscent
		// 12, mLineHeight 14 and 5 display lines, the first baseline is 2 + 12 + 56 = 70.
		y = r.top + mAscent + (mLineHeight * (mNumDisplayLines - 1));
			
		if (mTitle != null)
			y += 2;
			
		pen.setColor(mStyle.getTextColor(isEnabled(), false));
		
		// Stops when the baseline would reach the top border or the list runs out, so only lines
		// from mBottomDisplayLine upward are drawn.
		while (y > r.top && w != null)
		{
			// Type 1 is output (plain), type 2 is pending output (italic) and anything else is
			// input (bold with the in-arrow), matching the values passed by addOutput,
			// addOutputPending and addInput.
			switch (w.mType)
			{
				case 1:
					pen.setFont(mPlainFont);
					bitmap = Bitmaps.get(ResourceIDs.ID_LogViewOutArrow);
					break;
					
				case 2:
					pen.setFont(mItalicFont);
					bitmap = Bitmaps.get(ResourceIDs.ID_LogViewOutArrow);
					break;
					
				default:
					pen.setFont(mBoldFont);
					bitmap = Bitmaps.get(ResourceIDs.ID_LogViewInArrow);
					break;
			}
			
			// Only the first wrapped piece of a message gets a marker; the missed-line bullet
			// replaces the direction arrow on the first line added while scrolled back.
			if (w.mFirstLine)
			{
				if (w.mFirstMissed)
					pen.drawBitmap(x - 2, y - Bitmaps.get(ResourceIDs.ID_LogViewFirstMissed).getHeight(),
												Bitmaps.get(ResourceIDs.ID_LogViewFirstMissed));
				else
					pen.drawBitmap(x + 1, y - bitmap.getHeight(), bitmap);
			}
			
			// Text is shifted 6 px right to leave room for the marker.
			pen.drawText(x + 6, y, w.mText);
			
			y -= mLineHeight;
			w = w.mPrev;
		}
	}

	/***************************************************************************
	 *
	 */
	public void setSize(int w, int h)
	{
		int	lineBreakFlags = 0;
		Rect	r;
		
		super.setSize(w, h);
		
		// The breakers wrap at the view width less 8 px, and addLines relies on them existing, so
		// the constructor's setSize call must create them before any text is added.
		mPlainLineBreaker = new LineBreaker("", mPlainFont, w - 8, lineBreakFlags);
		mBoldLineBreaker = new LineBreaker("", mBoldFont, w - 8, lineBreakFlags);
		mItalicLineBreaker = new LineBreaker("", mItalicFont, w - 8, lineBreakFlags);
		
		r = getBounds();
		r.inset(kBorder);
		// For example, a height of 40 inset by 2 on each side leaves 36, which holds 2 lines of
		// height 14.
		mNumDisplayLines = r.getHeight() / mLineHeight;
	}

	/***************************************************************************
	 *
	 */
	public void addInput(String s)
	{	
		addLines(s, 0);
	}
	
	/***************************************************************************
	 *
	 */
	public void addOutput(String s)
	{
		addLines(s, 1);
	}
	
	/***************************************************************************
	 *
	 */
	public void addOutputPending(String s)
	{
		addLines(s, 2);
	}
	
	/***************************************************************************
	 *
	 */
	void addLines(String s, int type)
	{
		int				oldOffset = 0;
		int				newOffset = 0;
		// Marks only the first piece of a message, so paint draws its marker on that piece alone.
		boolean		flag = true;
		LineBreaker	lineBreaker;
	
		// clear the mFirstMissed only if we are at the bottom
		if (mCurrentSelection == 0)
			mFirstMissed = false;
	
		// get the right line breaker
		switch (type)
		{
			case 1:
				lineBreaker = mPlainLineBreaker;
				break;
				
			case 2:
				lineBreaker = mItalicLineBreaker;
				break;
				
			default:
				lineBreaker = mBoldLineBreaker;
				break;
		}
		
		lineBreaker.setText(s);
		
		// Each pass takes the next break after oldOffset and turns the text in between into one
		// line; an empty string adds no lines. The flag and mFirstMissed are cleared after the
		// first piece, so continuation lines carry neither.
		while (newOffset < s.length())
		{
			newOffset = lineBreaker.nextLineBreak(oldOffset);
		
			addLine(new ChatLine(s.substring(oldOffset, newOffset), type, flag, mFirstMissed), type);
			
			flag = false;
			mFirstMissed = false;
			oldOffset = newOffset;
		}
		
		// Trimming runs once after all pieces are added, so a long message may push several old
		// lines out at once.
		trimForLength();
	}
	
	/***************************************************************************
	 *
	 */
	public void addLine(ChatLine line, int type)
	{
		Rect	r = getBounds();
		// Taken before appending: true when the view shows the current tail, so the new line
		// should come into view.
		boolean onDisplay = (mBottomDisplayLine == mTail);
		int	numVisibleLines;
		
		// for the tests below
		mNumLines++;
		// Counts are raised before the empty-list check so the very first line is counted too.
		mTextSize += line.mText.length();
		
		// compute number of displayable lines 
		r.inset(kBorder);
		numVisibleLines = r.getHeight() / mLineHeight;
		
		// if empty then it's easy
		if (mHead == null)
		{
			mHead = line;
			mTail = line;
			mBottomDisplayLine = line;
			return;
		}
		
		mTail.mNext = line;
		line.mPrev = mTail;
		mTail = line;
			
		// jump to the new line unless scrolled back and the line is input
		if (onDisplay || type != 0)
		{
			// Output, or any line added while the view is at the bottom, snaps the view to the new
			// tail.
			mCurrentSelection = 0;
			mBottomDisplayLine = mTail;
			return;
		}
		
		// Input that arrives while the view is scrolled back leaves the bottom line in place, so
		// its distance from the new tail grows by one.
		mCurrentSelection++;
	}
	
	/***************************************************************************
	 *
	 */
	private final void trimForLength()
	{
		while (mTextSize > mLimit)
		{
			// mNumLines - mCurrentSelection counts lines from the head through the bottom display
			// line. If those already fit on screen, removing the head would leave the view short,
			// so the bottom line moves one step toward the tail. For example, with 10 lines,
			// selection 6 and 4 display lines, 4 >= 4 shifts to selection 5.
			if (mCurrentSelection > 0 && mNumDisplayLines >= mNumLines - mCurrentSelection)
			{
				mCurrentSelection--;
				mBottomDisplayLine = mBottomDisplayLine.mNext;
			}
			
			// Unlinks the head and subtracts its length from the running total.
			mTextSize -= mHead.mText.length();
			mHead.mNext.mPrev = null;
			mHead = mHead.mNext;
			mNumLines--;
		}
	}
	
	/***************************************************************************
	 *
	 */
	public boolean canScrollUp()
	{
		// Scrolling up is possible only when more than a screenful lies from the head to the
		// bottom line; with 12 lines, selection 0 and 5 display lines, 12 > 5 allows it.
		if (mNumLines - mCurrentSelection <= mNumDisplayLines)
			return false;
		
		return true;
	}
	
	/***************************************************************************
	 *
	 */
	public boolean canScrollDown()
	{
		if (mCurrentSelection == 0)
			return false;
			
		return true;
	}
	
	/***************************************************************************
	 *
	 */
	public void scrollUp()
	{
		if (!canScrollUp())
			return;

		// mCurrentSelection and mBottomDisplayLine move together so the count keeps matching the
		// line's distance from the tail.
		mCurrentSelection++;
		mBottomDisplayLine = mBottomDisplayLine.mPrev;
			
		// set the flag to show the missed line bullet
		mFirstMissed = true;
	}
	
	/***************************************************************************
	 *
	 */
	public void scrollDown()
	{
		if (!canScrollDown())
			return;
			
		mCurrentSelection--;
		mBottomDisplayLine = mBottomDisplayLine.mNext;
		
		// if at the bottom again then clear the missed line bullet
		if (mCurrentSelection == 0)
			mFirstMissed = false;
	}
	
	/***************************************************************************
	 * Scroll up one page
	 */
	public void pageUp()
	{
		int	numToScroll = mNumDisplayLines;
		
		// The pre-decrement moves one line less than a page, so one line overlaps; with 5 display
		// lines it scrolls 4. Each step checks canScrollUp again, so it stops at the top.
		while (--numToScroll > 0)
		{
			if (canScrollUp())
			{
				mCurrentSelection++;
				mBottomDisplayLine = mBottomDisplayLine.mPrev;
			}
		}
		
		// set the flag to show the missed line bullet
		mFirstMissed = true;
	}
	
	/***************************************************************************
	 * Scroll down one page
	 */
	public void pageDown()
	{
		int	numToScroll = mNumDisplayLines;
		
		// Same one-line overlap as pageUp; each step checks canScrollDown, so it stops at the
		// tail.
		while (--numToScroll > 0)
		{
			if (canScrollDown())
			{
				mCurrentSelection--;
				mBottomDisplayLine = mBottomDisplayLine.mNext;
			}
		}
		
		// if at the bottom again then clear the missed line bullet
		if (mCurrentSelection == 0)
			mFirstMissed = false;
	}
	
	/***************************************************************************
	 *
	 */
	public void setTitle(String title)
	{
		// Invalidates only on a change; the first call always takes this branch because mTitle
		// starts null. The title font is looked up once and then reused.
		if (mTitle == null || mTitle.equals(title) == false)
		{
			mTitle = title;
			if (mTitleFont == null)
				mTitleFont = Font.findFont("HamiltonCond5");
			invalidate();
		}
	}

	/***************************************************************************
	 *
	 */
	public String getStringValue()
	{
		ChatLine	line;
		String		s = "";
		
		line = mHead;
		while (line != null)
		{
			// Output and pending lines get '<' and input gets '>'. Each wrapped piece is a
			// separate line, so a wrapped message comes out as several prefixed lines, and a
			// newline is added only where the piece does not already end in one.
			if (line.mType != 0)
				s = s + '<';
			else
				s = s + '>';
				
			s = s + line.mText;
			
			if (line.mText.charAt(line.mText.length() - 1) != '\n')
				s = s + '\n';
			
			line = line.mNext;
		}
		
		return s;
	}
	
	/***************************************************************************
	 *
	 */
	public void outputNoLongerPending()
	{
		ChatLine	line;
		
		line = mHead;
		
		while (line != null)
		{
			// Pending lines become plain output, so later paints draw them in the plain font.
			if (line.mType == 2)
				line.mType = 1;
			
			line = line.mNext;
		}
	}

	/***************************************************************************
	 *
	 */
	public LogView(int limit)
	{	
		// mLineHeight must be set before setSize, which divides the inner height by it.
		mAscent = mBoldFont.getAscent() + mBoldFont.getDescent();
		mLineHeight = mAscent + kLeading;
	
		mLimit = limit;
		// A first small size builds the line breakers, so the add methods work before the real
		// layout.
		setSize(20, 10);
	}
}
