package danger.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * The body of an incoming object handed on as a stream, for types whose handler reads the data as
 * it arrives instead of receiving a finished object (see NetworkObject.kFlag_DispatchStream). It
 * carries the class ID and version of the data from the object's header.
 */
public class ProgressiveInputStream extends InputStream
{
	private ChunkInputStream mBody;

	private int mRemaining;

	private int mDataType;

	private int mDataVersion;

	/**
	 * @param body the object's body
	 * @param dataType the class ID from the header
	 * @param dataVersion the class version from the header
	 */
	ProgressiveInputStream(ChunkInputStream body, int dataType, int dataVersion)
	{
		mBody = body;
		mRemaining = body.flatBodyLength();
		mDataType = dataType;
		mDataVersion = dataVersion;
	}

	public int getDataType()
	{
		return mDataType;
	}

	public int getDataVersion()
	{
		return mDataVersion;
	}

	/**
	 * Returns -1 at the end of the body, as at the end of any stream.
	 */
	public int read() throws IOException
	{
		if (mRemaining == 0)
			return -1;
		int value = mBody.read();
		if (value != -1)
			mRemaining--;
		return value;
	}

	/**
	 * Reads at most the rest of the body, so that a larger buffer is no error; -1 at its end.
	 */
	public int read(byte[] buffer, int offset, int count) throws IOException
	{
		if (count == 0)
			return 0;
		if (mRemaining == 0)
			return -1;
		int done = mBody.read(buffer, offset, Math.min(count, mRemaining));
		if (done > 0)
			mRemaining -= done;
		return done;
	}
}
