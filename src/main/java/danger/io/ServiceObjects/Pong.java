/*
 * Pong reply holding a payload size. writeToStream sends that many zero bytes as a binary, or a
 * null binary when the size is not positive. readFromStream takes the size from the length of a
 * string read off the stream.
 */
package danger.io.ServiceObjects;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

public class Pong implements Storable
{
    public void writeToStream(ObjectOutputStream stream) throws IOException
    {
    	// send the requested number of bytes in the Pong reply
    	if (mPayloadSize > 0)
    	{
	    	byte[] dummyPayload = new byte[mPayloadSize];
	     	stream.writeBinary(dummyPayload);
    	}
    	else	
        	stream.writeBinary(null);
    }
    
    public void readFromStream(ObjectInputStream stream, int objectVersion) throws IOException
    {
    	// return size of payload
        String dummyPayload = stream.readString();
        // Only the length is kept and the characters are discarded, so reading "abcd" gives a
        // payload size of 4.
        mPayloadSize = dummyPayload.length();
    }
    
    public int getClassID() { return 0x00000010; }
    public int getClassVersion() { return 2; }
    
    public void SetPayloadSize(int targetSize)
    {
    	mPayloadSize = targetSize;
    }
    
    public int GetPayloadSize()
    {
    	return mPayloadSize;
    }
    
    private final void initialize()
    {
    	mPayloadSize = 0;
    }

    public Pong()	{ initialize(); }
    private int mPayloadSize;
}
