package danger.io;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * A stream connection to a host and port. Reads come through a buffer whose skip() skips the full
 * count, so a reader that drains an object by skipping (ChunkInputStream) stays on the frame
 * boundary.
 */
public class Socket
{
	private java.net.Socket mSocket;
	private InputStream mInput;
	private OutputStream mOutput;

	/**
	 * An unconnected socket; connect() opens it.
	 */
	public Socket()
	{
	}

	/**
	 * Opens a connection to the host and port, with no connect timeout.
	 */
	public Socket(String host, int port) throws IOException
	{
		connect(host, port, 0);
	}

	/**
	 * Opens a connection to the host and port. A timeout of 0 waits as long as the system does;
	 * otherwise the attempt fails with an IOException after that many milliseconds.
	 */
	public void connect(String host, int port, int timeout) throws IOException
	{
		java.net.Socket socket = new java.net.Socket();
		try
		{
			socket.connect(new InetSocketAddress(host, port), timeout);
			socket.setTcpNoDelay(true);
			mInput = new FullSkipInputStream(socket.getInputStream());
			mOutput = socket.getOutputStream();
		}
		catch (IOException e)
		{
			try
			{
				socket.close();
			}
			catch (IOException ignored)
			{
			}
			throw e;
		}
		mSocket = socket;
	}

	public InputStream getInputStream() throws IOException
	{
		if (mSocket == null)
			throw new IOException("Socket is not connected.");
		return mInput;
	}

	public OutputStream getOutputStream() throws IOException
	{
		if (mSocket == null)
			throw new IOException("Socket is not connected.");
		return mOutput;
	}

	/**
	 * Closes the connection; a read or write blocked on it then fails. Closing a closed or never
	 * connected socket does nothing.
	 */
	public void close()
	{
		java.net.Socket socket = mSocket;
		mSocket = null;
		if (socket == null)
			return;
		try
		{
			socket.close();
		}
		catch (IOException ignored)
		{
		}
	}

	/**
	 * Buffered input whose skip() returns only when every byte is skipped, or throws at the end
	 * of the stream.
	 */
	private static final class FullSkipInputStream extends BufferedInputStream
	{
		FullSkipInputStream(InputStream in)
		{
			super(in, 8192);
		}

		public synchronized long skip(long count) throws IOException
		{
			long left = count;
			while (left > 0)
			{
				long skipped = super.skip(left);
				if (skipped <= 0)
				{
					// skip() may return 0 before the end, so a read tells the two apart.
					if (read() < 0)
						throw new EOFException("end of stream with " + left + " bytes left to skip");
					skipped = 1;
				}
				left -= skipped;
			}
			return count;
		}
	}
}
