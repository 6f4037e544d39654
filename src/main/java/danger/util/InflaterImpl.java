package danger.util;

import java.util.zip.DataFormatException;

/**
 * Backend for Decompressor; the installed UtilFactory makes one for each Decompressor. The
 * methods behave as those of an incremental zlib inflater: input is handed in with setInput,
 * inflate fills the output buffer and returns the number of bytes written.
 */
abstract class InflaterImpl
{
	public abstract void setInput(byte[] b, int off, int len);
	public abstract void setInput(byte[] b);
	public abstract int getRemaining();
	public abstract boolean needsInput();
	public abstract boolean finished();
	public abstract int inflate(byte[] b, int off, int len) throws DataFormatException;
	public abstract int inflate(byte[] b) throws DataFormatException;
	public abstract int getTotalIn();
	public abstract int getTotalOut();
	public abstract void reset();
	public abstract void end();
}
