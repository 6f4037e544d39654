/*
 * Read-only server reply to a login; writeToStream produces nothing. readFromStream fills in the
 * result code, an explanation text and, after a successful login, a new location key, and the
 * getters expose these values.
 */
package danger.io.ServiceObjects;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.util.NETDEBUG;

import java.io.IOException;

public class ServiceLoginResult implements Storable
{
    public void readFromStream(ObjectInputStream stream, int objectVersion) throws IOException
    {
    	mResult = stream.readShort();
    	mExplanation = stream.readString();
    	// The location key is present only from object version 2 onward and only when the result
    	// is kLoginSuccess. Otherwise mNewLocKey stays null, so callers of GetNewLocationKey must
    	// handle null.
    	if ((objectVersion > 1)  &&  (mResult == kLoginSuccess))
    		mNewLocKey = stream.readBinary();
    	NETDEBUG.p ("ServiceLoginResult: done reading.");
    }

    public void writeToStream(ObjectOutputStream stream) throws IOException { }

    public int getClassID() { return 0x0000002C; }
    public int getClassVersion() { return 2; }

	public short GetResult()		{ return mResult; }
	public String GetExplanation()	{ return mExplanation; }
	public byte[] GetNewLocationKey(){ return mNewLocKey; }

	public final static short	kLoginSuccess					    	=  0;
	public final static short	kBadPassword						    = -1;
	public final static short	kBadPassword_AllowRetry					= -2;
	public final static short	kServerError						    = -3;
	public final static short	kIdentityCheckRequired				    = -4;
	public final static short	kNeedPayment						    = -5;
	public final static short	kBadBehavior							= -6;
	public final static short	kUserClosedAccount  					= -7;
	public final static short	kCCC_ClosedAccount  					= -8;

	private short mResult;
	private String mExplanation;
	private byte[] mNewLocKey;
}
