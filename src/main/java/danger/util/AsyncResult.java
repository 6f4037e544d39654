package danger.util;

/**
 * The outcome of an asynchronous request, handed back as the completion event's argument: the
 * argument the caller had put in the event, the result (if any), and the error (null on success).
 */
public class AsyncResult
{
	public Object mUserArg;
	public Object mResult;
	public Throwable mError;

	public AsyncResult(Object userArg, Object result, Throwable error)
	{
		mUserArg = userArg;
		mResult = result;
		mError = error;
	}
}
