package danger.system;

/*
 * A "context" struct that gets passed around with SystemTimer objects through the
 * SuperTimer, so as to inform the system what's had a timeout occur.
 * 
 * Ideally this should be an abstract class, with subclasses describing the timed functions
 * by using an int-based token.
 *
 */
class TimerContext
{
	// this value is meant to be unique for a given object.
	int mType;

	// data is up to type, all 0's by default
	int mData;

	static final int kSIMPoll = 1;
	static final int kHideLoginProgressWindow = 2;

	TimerContext(int type)
	{
		mType = type;
	}
	
	TimerContext(int type, int data)
	{
		mType = type;
		mData = data;
	}
};
