/*
 * Acknowledges received traffic with a single short holding the highest sequence number, stored as
 * class ID 14 version 1.
 */
package danger.io.ServiceObjects;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

public class Ack implements Storable
{
	public short mHighestSequence;
	
	public int getClassID()
	{
		return 14;
	}
	public short GetSequence()
	{
		return mHighestSequence;
	}
	public void writeToStream(ObjectOutputStream out) throws IOException
	{
		out.writeShort(mHighestSequence);
	}
	public void readFromStream(ObjectInputStream input, int objectVersion) throws IOException
	{
		// Reads exactly the one short that writeToStream writes, so both sides stay in step.
		mHighestSequence = input.readShort();
	}
	public int getClassVersion()
	{
		return 1;
	}
	
	public Ack()
	{
	}
	
	public Ack(short sequence)
	{
		mHighestSequence = sequence;		
	}
}
