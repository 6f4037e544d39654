/*
 * Narrower view of a received FunnelTransaction, exposing only version, class name, command and
 * data. setFunnelTransaction must run before any getter.
 */
package danger.net;

public class HiptopTransaction {
    FunnelTransaction mFunnelTransaction;

    public int getClassVersion() {
        return mFunnelTransaction.mVersion;
    }
    
    public String getAppClassName() {
        return mFunnelTransaction.mAppClassName;
    }

    public int getCommand() {
        return mFunnelTransaction.mCommand;
    }
        
    public byte[] getBytes() {
        return mFunnelTransaction.mData;
    }
    public String getString() {
        // Decodes with the platform default charset.
        return new String(mFunnelTransaction.mData);
    }
    
	public void setFunnelTransaction(FunnelTransaction funnelTransaction)
	{
		mFunnelTransaction = funnelTransaction;
	}
}
