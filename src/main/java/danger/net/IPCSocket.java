package danger.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * One end of an in-process connection made through an IPCServerSocket. The connecting side gets a
 * nascent socket and waits on it; accept() makes the server's end connected to it, which wakes the
 * waiter. Each end then has an input stream carrying what the other end writes to its output
 * stream.
 * <p>
 * Closing an end lets the other end read what was already written and then the end of the stream;
 * writes to a closed connection throw a SocketException.
 */
public final class IPCSocket
{
	/** bytes that a pipe holds before a writer blocks */
	private static final int kPipeSize = 4096;

	/** set when a server end is connected; guarded by this socket, on which waitForConnection waits */
	private boolean mConnected;

	private Pipe mIn;

	private Pipe mOut;

	private InputStream mInputStream;

	private OutputStream mOutputStream;

	private IPCSocket()
	{
	}

	/**
	 * Returns a socket that is not connected yet; waitForConnection waits until a server end is
	 * connected to it.
	 */
	static IPCSocket makeNascentSocket()
	{
		return new IPCSocket();
	}

	/**
	 * Returns the server's end of a new connection to the waiting socket, and wakes the thread
	 * waiting on that socket.
	 */
	static IPCSocket makeSocketConnectedTo(IPCSocket waiting)
	{
		Pipe toServer = new Pipe();
		Pipe toClient = new Pipe();
		IPCSocket server = new IPCSocket();
		server.setPipes(toServer, toClient);
		synchronized (waiting)
		{
			waiting.setPipes(toClient, toServer);
			waiting.notifyAll();
		}
		return server;
	}

	private void setPipes(Pipe in, Pipe out)
	{
		mIn = in;
		mOut = out;
		mInputStream = new PipeInputStream(in);
		mOutputStream = new PipeOutputStream(out);
		mConnected = true;
	}

	/**
	 * Waits until a server end is connected to this socket, at most timeout milliseconds (0 waits
	 * without limit). Being woken while still unconnected, as IPCServerSocket.close() does, or
	 * timing out throws.
	 */
	void waitForConnection(int timeout) throws IOException
	{
		synchronized (this)
		{
			if (mConnected)
				return;
			long start = System.currentTimeMillis();
			try
			{
				wait(timeout);
			}
			catch (InterruptedException e)
			{
				throw new InterruptedIOException();
			}
			if (mConnected)
				return;
			if (timeout > 0 && System.currentTimeMillis() - start >= timeout)
				throw new SocketTimeoutException("Connect timeout");
			throw new SocketException("Server socket closed");
		}
	}

	public InputStream getInputStream()
	{
		return mInputStream;
	}

	public OutputStream getOutputStream()
	{
		return mOutputStream;
	}

	/**
	 * Closes both directions of this end.
	 */
	public void close()
	{
		if (mIn != null)
			mIn.closeReader();
		if (mOut != null)
			mOut.closeWriter();
	}

	/**
	 * A bounded buffer between a writer and a reader on different threads.
	 */
	private static final class Pipe
	{
		private final byte[] mBuffer = new byte[kPipeSize];

		private int mStart;

		private int mCount;

		private boolean mWriterClosed;

		private boolean mReaderClosed;

		synchronized int read(byte[] buffer, int offset, int length) throws IOException
		{
			if (length == 0)
				return 0;
			while (mCount == 0)
			{
				if (mReaderClosed)
					throw new SocketException("Socket closed");
				if (mWriterClosed)
					return -1;
				waitHere();
			}
			if (mReaderClosed)
				throw new SocketException("Socket closed");
			int n = Math.min(length, mCount);
			for (int i = 0; i < n; i++)
				buffer[offset + i] = mBuffer[(mStart + i) % kPipeSize];
			mStart = (mStart + n) % kPipeSize;
			mCount -= n;
			notifyAll();
			return n;
		}

		synchronized void write(byte[] buffer, int offset, int length) throws IOException
		{
			while (length > 0)
			{
				if (mWriterClosed || mReaderClosed)
					throw new SocketException("Socket closed");
				if (mCount == kPipeSize)
				{
					waitHere();
					continue;
				}
				int n = Math.min(length, kPipeSize - mCount);
				for (int i = 0; i < n; i++)
					mBuffer[(mStart + mCount + i) % kPipeSize] = buffer[offset + i];
				mCount += n;
				offset += n;
				length -= n;
				notifyAll();
			}
		}

		synchronized void closeReader()
		{
			mReaderClosed = true;
			notifyAll();
		}

		synchronized void closeWriter()
		{
			mWriterClosed = true;
			notifyAll();
		}

		private void waitHere() throws IOException
		{
			try
			{
				wait();
			}
			catch (InterruptedException e)
			{
				throw new InterruptedIOException();
			}
		}
	}

	private static final class PipeInputStream extends InputStream
	{
		private final Pipe mPipe;

		PipeInputStream(Pipe pipe)
		{
			mPipe = pipe;
		}

		public int read() throws IOException
		{
			byte[] b = new byte[1];
			return mPipe.read(b, 0, 1) == -1 ? -1 : b[0] & 0xff;
		}

		public int read(byte[] buffer, int offset, int length) throws IOException
		{
			return mPipe.read(buffer, offset, length);
		}

		public void close()
		{
			mPipe.closeReader();
		}
	}

	private static final class PipeOutputStream extends OutputStream
	{
		private final Pipe mPipe;

		PipeOutputStream(Pipe pipe)
		{
			mPipe = pipe;
		}

		public void write(int b) throws IOException
		{
			mPipe.write(new byte[] { (byte) b }, 0, 1);
		}

		public void write(byte[] buffer, int offset, int length) throws IOException
		{
			mPipe.write(buffer, offset, length);
		}

		public void close()
		{
			mPipe.closeWriter();
		}
	}
}
