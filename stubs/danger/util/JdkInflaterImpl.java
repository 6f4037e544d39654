// Stand-in for the device VM's native inflater: hands on to java.util.zip.Inflater.
package danger.util;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Passes each call straight to one java.util.zip.Inflater, created with the noHeader flag given to
 * the constructor.
 */
class JdkInflaterImpl extends InflaterImpl
{
	private final Inflater mInflater;

	JdkInflaterImpl(boolean noHeader)
	{
		mInflater = new Inflater(noHeader);
	}

	public void setInput(byte[] b, int off, int len)
	{
		mInflater.setInput(b, off, len);
	}

	public void setInput(byte[] b)
	{
		mInflater.setInput(b);
	}

	public int getRemaining()
	{
		return mInflater.getRemaining();
	}

	public boolean needsInput()
	{
		return mInflater.needsInput();
	}

	public boolean finished()
	{
		return mInflater.finished();
	}

	public int inflate(byte[] b, int off, int len) throws DataFormatException
	{
		return mInflater.inflate(b, off, len);
	}

	public int inflate(byte[] b) throws DataFormatException
	{
		return mInflater.inflate(b);
	}

	public int getTotalIn()
	{
		return mInflater.getTotalIn();
	}

	public int getTotalOut()
	{
		return mInflater.getTotalOut();
	}

	public void reset()
	{
		mInflater.reset();
	}

	public void end()
	{
		mInflater.end();
	}
}
