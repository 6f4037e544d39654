package danger.io;

import danger.util.NETDEBUG;

import java.io.IOException;
import java.io.InputStream;

public class ChunkInputStream extends InputStream {

	private InputStream mSource;
	private int mClassID;
	private int mMaxLength;
	private int mLengthRead;
    boolean mPacketTracing;

	public void check() throws IOException, SizeMismatchException {
		// skip bytes and then check the length
        if (mLengthRead < mMaxLength) {
            report (0);
			try {
				mSource.skip(mMaxLength - mLengthRead);
			} catch (IOException e) {
				NETDEBUG.p("CIO.Check(): caught " + e, 1);
				NETDEBUG.p(" - failed to skip " + (mMaxLength - mLengthRead)
							+ " bytes.", 1);
				throw e;
			}
			
			
			throw new SizeMismatchException("Read too few bytes." +
											"  Expected " + 
											mMaxLength + " Read " + 
											mLengthRead);
        }
	}
    
    public final void recover ()
    {
        if (mLengthRead < mMaxLength) {
            try {
                // drain the stream, but we dont care
                // if the senders bad, we'll just
                // have to silently drain
                //
                // If we ever get an IOException in here
                // it means someone's doing something very bad.
                if (mPacketTracing)
                    NETDEBUG.p("(cis) Recover: " + (mMaxLength - mLengthRead) + " bytes.", 1);   
                mSource.skip (mMaxLength - mLengthRead);
            } catch (IOException e) {
                NETDEBUG.p("### CIO.Recover(): caught " + e + " ! (PLEASE REPORT TO ALEX)", 1);
                NETDEBUG.p(" - failed to skip " + (mMaxLength - mLengthRead)
                          + " bytes.", 1);
                // and allow mLengthRead to get set.
            }
        }
        mLengthRead = mMaxLength;
    }

	public int read() throws IOException {
		int val = -1;
		if (mLengthRead == mMaxLength) {
			report (1);
            recover ();
			throw new SizeMismatchException("ChunkInputStream read overrun");
		}
		
		val = mSource.read();
		
		// count the byte only if one was actually read
		if (val != -1) ++mLengthRead;
		
		return val;
	}
	
    public int read (byte[] buffer) throws IOException {
        return read (buffer, 0, buffer.length);
    }

	public int read(byte[] buffer, int offset, int count) throws IOException {
		int val = -1;
		if (mLengthRead + count > mMaxLength) {
			report (count);
            recover ();
			throw new SizeMismatchException("ChunkInputStream - read overrun");
		}
		
		val = mSource.read(buffer, offset, count);
		// end of stream reads nothing
		if (val != -1) mLengthRead += val;
		return val;
	}
	
	private final void report (int count) {
		try {
			System.err.println ("+---+ " +
								NetworkObject.getName (mClassID) +
								" - " + count + 
								", " + mLengthRead + ':' + mMaxLength);
		} catch (Exception whocares) {}
	}

	public final int flatBodyLength()
	{
	    return mMaxLength;
	}

    void enablePacketTracing(boolean b) {
        mPacketTracing = b;
    }

	ChunkInputStream (InputStream srcStream, int length, int classID) {
		mMaxLength = length;
		mSource = srcStream;
		mClassID = classID;
	}
}
