package danger.system;

/////////////////////////////////////////////////////
// SystemTimer
//
// Wraparound-robust timer
/////////////////////////////////////////////////////

public class SystemTimer
{
static final int kMaxPositiveInt = 0x7fffffff;
static final int kMaxNegativeInt = 0x80000000;
static final boolean _DEBUG = false;
public void setTimeout(int timeout)
{
	// take the time, so we can see if we've wrapped
	mLastSystemTime = Hardware.getSystemTime();
	mTimeout = mLastSystemTime + timeout;
	mTimeoutWrapped = false;
	
	// check for wraparound
	if (
		mTimeout < mLastSystemTime &&				// timeout wrapped
		mTimeout < 0 &&								// wrapped past 0
		mLastSystemTime > 0) {						// wrapper from +ve to -ve
			mTimeoutWrapped = true;
	}
}



public void setAbsoluteTimeout(int timeout)
{
	// take the time, so we can see if we've wrapped
	mLastSystemTime = Hardware.getSystemTime();
	mTimeout = timeout;
	mTimeoutWrapped = false;
	
	// check for wraparound
	if (
		mTimeout < mLastSystemTime &&				// timeout wrapped
		mTimeout < 0 &&								// wrapped past 0
		mLastSystemTime > 0) {						// wrapper from +ve to -ve
			mTimeoutWrapped = true;
	}
}




public boolean setTimeoutIfGreater(int timeout)
{
	// take the time, so we can see if we've wrapped
	mLastSystemTime = Hardware.getSystemTime();
	
	int theNewTimeout = mLastSystemTime + timeout;
	if (theNewTimeout <= mTimeout &&
		!(theNewTimeout < 0 && mTimeout > 0 && mLastSystemTime > 0))
		return false;
		
	// check for wraparound
	if (mTimeoutWrapped && theNewTimeout > 0)		// timeout already wrapped
		return false;
	
	if (!mTimeoutWrapped && theNewTimeout < 0 &&	// timeout wrapped
		mTimeout > 0) {								// wrapper from +ve to -ve
			mTimeoutWrapped = true;
	}
	
	mTimeout = theNewTimeout;
	return true;
}




public boolean hasExpired()
{
	// take the time now
	boolean expired = false;
	int currentTime = Hardware.getSystemTime();

	if (mTimeoutWrapped) {
		// timeout wraps, so it's only expired if we've passed the timeout
		if (currentTime < 0) {
			// transition to not-wrapped
			mTimeoutWrapped = false;
			if (mTimeout < currentTime)
				expired = true;
		}
	}
	else {
		// timeout didn't wrap; currentTime < mLastSystemTime ==> we've wrapped
		if (currentTime < 0 && mLastSystemTime > 0) {
			expired = true;
		}
		else {
			// no wrap-around; check for timeout
			if (mTimeout <= currentTime) {
				expired = true;
			}
	 	}
	 }
	 
	 mLastSystemTime = currentTime;

	return expired;
}



public int timeToExpiration()
{
	int expiryTime = 0;
	
	// take the time now
	int currentTime = Hardware.getSystemTime();

	if (mTimeoutWrapped) {
		// timeout wraps, so it's only expired if we've passed the timeout
		if (currentTime < 0) {
			// transition to not-wrapped
			mTimeoutWrapped = false;
			mLastSystemTime = currentTime;
			expiryTime = mTimeout - currentTime;
		}
		else {
			expiryTime = (kMaxPositiveInt - currentTime) + (mTimeout - kMaxNegativeInt);
		}
	}
	else {
		// timeout didn't wrap; currentTime < mLastSystemTime ==> we've wrapped
		if (currentTime < 0 && mLastSystemTime > 0) {
			expiryTime = 0;		// expired
		}
		else {
			// no wrap-around; check for timeout
			expiryTime = (mTimeout - currentTime);
		}
	}

	if (expiryTime < 0)
		expiryTime = 0;

	return expiryTime;
}



public int compareTo(SystemTimer other)
{
	int result;	// -1 --> this < other
	
	// handle wrap cases
	if (mTimeoutWrapped && !other.mTimeoutWrapped)
		result = 1;
	else if (!mTimeoutWrapped && other.mTimeoutWrapped)
		result = -1;
	else if (mTimeout < other.mTimeout)
		result = -1;
	else if (mTimeout > other.mTimeout)
		result = 1;
	else
		result = 0;
	
	return result;
}

public void setInactive(boolean shouldBeInactive) { 
	mInActive = shouldBeInactive;
}

public boolean isInactive() { 
	return mInActive;
}

public SystemTimer()
{
}

public SystemTimer(int timeout)
{
	setTimeout(timeout);
}

int mTimeout;
int mLastSystemTime;
boolean mTimeoutWrapped;
boolean mInActive;
}
