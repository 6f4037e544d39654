/*
 * Bundles a caller argument, a result object and an error into one asynchronous result value.
 */
package danger.system;

public class ATDriverAsyncResult
{
    public Object mUserArg;
    public Object mResult;
    public ATDriverError  mError;

    ATDriverAsyncResult(Object userArg, Object result, ATDriverError error)
    {
        mUserArg = userArg;
        mResult = result;
        mError = error;
    }
}
