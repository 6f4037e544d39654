package danger.ui;

// A line of chat text, kept in a doubly linked list.

class ChatLine
{

	static final int kTYPE_INPUT = 0;
	static final int kTYPE_OUTPUT = 1;
	static final int kTYPE_OUTPUT_PENDING = 2;

	String mText;
	int mType;
	boolean mFirstLine;
	boolean mFirstMissed;
	ChatLine mPrev;
	ChatLine mNext;

	/**
	 * The links start unset; whoever keeps the list must fill mPrev and mNext.
	 */
	public ChatLine(String text, int type, boolean firstLine, boolean missed)
	{
		mText = text;
		mType = type;
		mFirstLine = firstLine;
		mFirstMissed = missed;
	}

}
