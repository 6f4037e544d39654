/*
 * Keeps the last sync time in one static field shared by every instance, which readFromStream
 * replaces with one int from the stream and getLastSyncTime returns, while writeToStream writes
 * nothing.
 */
package danger.util;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

/**
 * Holds the last sync time read from a stream.
 */

public class ServiceTime implements Storable
{
	public static int getLastSyncTime()
	{
		return mLastSyncTime;
	}

	/**
	 * Storable interface
	 */
	public void		readFromStream(ObjectInputStream in, int version)
		throws IOException
	{
		mLastSyncTime = in.readInt();

		System.err.println("service time = "+mLastSyncTime);
	}

	public void		writeToStream(ObjectOutputStream out)
		throws IOException
	{
	}

	public int	getClassID()
	{
		return 27;
	}

	public int	getClassVersion()
	{
		return 1;
	}

	/**
	 * Stays -1 until some instance has read from a stream.
	 */
	static int mLastSyncTime = -1;
}
