/*
 * Read-only view of a received FunnelTransaction, reading its package-private fields directly.
 * setFunnelTransaction must be called before any getter; otherwise each getter throws
 * NullPointerException. getHTTPHeaders returns the same mHeaders that FunnelTransaction.getHeaders
 * returns.
 */
package danger.net;

public class HTTPTransaction {
    FunnelTransaction mFunnelTransaction;

    public int getClassVersion() 
    {
        return mFunnelTransaction.mVersion;
    }
    
    public String getAppClassName() 
    {
        return mFunnelTransaction.mAppClassName;
    }
    public int getCommand() 
    {
        return mFunnelTransaction.mCommand;
    }
        
    public int getResponse()
    {
        return mFunnelTransaction.mResponse;
    }
    public String getResponseMessage()
    {
        return mFunnelTransaction.mResponseMessage;
    }
    public String getURL() 
    {
        return mFunnelTransaction.mURL;
    }
    
    public short getFlags() 
    {
        return mFunnelTransaction.mFlags;
    }
    
    public String getHTTPHeaders() 
    {
        return mFunnelTransaction.mHeaders;
    }
    
    public byte[] getBytes() 
    {
        return mFunnelTransaction.mData;
    }
    public String getString() 
    {
        // Uses the platform default charset, and throws NullPointerException when the wrapped
        // transaction has no data.
        return new String(mFunnelTransaction.mData);
    }
    
	public void setFunnelTransaction(FunnelTransaction funnelTransaction)
	{
		mFunnelTransaction = funnelTransaction;
	}
}
