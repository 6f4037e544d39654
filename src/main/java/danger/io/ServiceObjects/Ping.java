/*
 * Ping message that carries a zero-filled binary payload of a chosen length, so the amount of data
 * exchanged can be set. SetPayloadSize fixes how many bytes writeToStream emits, and
 * readFromStream records the length of a received payload, but only for object versions above 1.
 */
package danger.io.ServiceObjects;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

public class Ping implements Storable
{
    public void writeToStream(ObjectOutputStream stream) throws IOException
    {
    	// A size of zero or less sends a null binary rather than an empty array.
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
		if (objectVersion > 1)
		{
			byte[] dummyPayload = stream.readBinary();
			mPayloadSize = dummyPayload.length;
		}
    }
    
    public int getClassID() { return 0x0000000F; }
    public int getClassVersion() { return 1; }
    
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

    public Ping()	{ initialize(); }

    private int mPayloadSize;
}
