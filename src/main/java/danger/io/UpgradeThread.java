package danger.io;

import danger.app.DataStore;
import danger.app.Registrar;
import danger.system.Hardware;
import danger.util.ArrayUtils;
import danger.util.DEBUG;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class UpgradeThread extends Thread
{
	final static int kDataStoreChunkSize = ArrayUtils.idealByteArrayLength(16384);
	
	final static int kIdle = 0, kLoading = 1, kReady = 2, kError = -1;
	private Socket mSocket;
	private InputStream mInput;
	private OutputStream mOutput;
	private int mOffset;
	private int mFileSize;
	private DataStore mDataStore;
	
	private String mHost;
	private short mPort;
	private String mPath;
	
	private final String readCRLFLine() throws IOException
	{
		StringBuffer buf = new StringBuffer(100);
		for (;;)
		{
			int c = mInput.read();
			if (c < 0) break;
			if (c == '\r')
			{
				mInput.read(); // eat \n
				break;
			}
			buf.append((char) c);
		}
		
		if (buf.length() == 0) return null;
		return buf.toString();
	}
	
	/**
		Start an HTTP transfer at the given offset.
	*/
	private final void startTransfer(int offset) throws IOException
	{
//
// CAUTION! Do not remove this code.
//
		if (Hardware.getDeviceIDType().equals("simulator"))
		{
			DEBUG.p("Ummm...  don't upgrade the simulator, Beavis.");
			throw new IOException();
		}
//
// CAUTION! Do not remove this code.
//

		mSocket = new Socket(mHost, mPort);
		try
		{
		mInput  = mSocket.getInputStream();
		mOutput = mSocket.getOutputStream();
		
		String s = "HEAD " + mPath + " HTTP/1.1\r\nHost: " + mHost + "\r\n\r\n";
		DEBUG.p(s);
		mOutput.write(s.getBytes());

		String line;
		
		// we need the keep the complete file size for the
		// Range argument in the big get...
		while ((line = readCRLFLine()) != null)
		{
			DEBUG.p(line);
			if (line.startsWith("Content-Length:"))
			{
				mFileSize = Integer.parseInt(line.substring(line.indexOf(' ')+1));
				DEBUG.p("upgrade: file size is " + mFileSize);
			}
		}
		
		// if we have the data we're looking for, we can bail out here.
		
		if (mFileSize > 0 && mOffset >= mFileSize)
		{
			DEBUG.p("upgrade: already have the whole thing");
			return;
		}
		
		s = "GET " + mPath + " HTTP/1.1\r\nHost: " + mHost + "\r\nRange: bytes=" + offset + '-' + mFileSize + "\r\n\r\n";
		DEBUG.p(s);
		
		mOutput.write(s.getBytes());
		
		while ((line = readCRLFLine()) != null)
			DEBUG.p(line);
		
		if (mFileSize <= 0)
		{
			// we couldn't get the file size, or no file
			DEBUG.p("file size = " + mFileSize + ", 404 or no data? i give up");
			throw new IOException();
		}
		}
		catch (IOException | RuntimeException e)
		{
			mSocket.close();
			throw e;
		}
	}
	
	/**
		Calculate the offset into the file for the transfer: the
		total size of all data records in the upgrade datastore.
	*/
	private final int calculateOffset()
	{
		int count = mDataStore.getRecordCount();
		int offset = 0;
		// record 0 holds the upgrade info, not file data
		for (int i = 1; i < count; i++)
			offset += mDataStore.getRecordData(i).length;
		return offset;
	}
	
	public void run()
	{
		mOffset = calculateOffset();
		
		try
		{
			startTransfer(mOffset);
		}
		catch (IOException e)
		{
			DEBUG.p("upgrade: couldn't connect to " + mHost + ':' + mPort);
			UpgradeThread.setState(kError);
			return;
		}
		
		// load the upgrade in chunks, saving each full chunk
		// to the datastore.  if we have a network failure,
		// reconnect and continue the upgrade where we left off.

		int remaining = mFileSize - mOffset;
		int chunkSize = (remaining > kDataStoreChunkSize) ? kDataStoreChunkSize : remaining;
		int count = 0;
		byte chunk[] = new byte[chunkSize];
		
		while (mOffset < mFileSize)
		{
			int length;
			try
			{
				length = mInput.read(chunk, count, chunk.length-count);
			}
			catch (IOException e)
			{
				length = -1;
			}
			
			if (length <= 0)
			{
				DEBUG.p("upgrade: lost connection, retrying");
				mSocket.close();
					
				mSocket = null;
				while (mSocket == null)
				{
					try
					{
						startTransfer(mOffset);
					}
					catch (Exception e)
					{
						DEBUG.p("upgrade: connection failed, retrying in 5 sec\n");
						mSocket = null;
						try
						{
							Thread.sleep(5000);
						}
						catch (InterruptedException ee) {}
					}
				}
				DEBUG.p("upgrade: reconnected");
			}
			else
			{
				mOffset += length;
				count += length;
				
				if (count == chunk.length)
				{
					mDataStore.addRecord(chunk);
					DEBUG.p("upgrade: saved " + mOffset + " bytes");
					remaining = mFileSize - mOffset;
					chunkSize = (remaining > kDataStoreChunkSize) ? kDataStoreChunkSize : remaining;
					chunk = new byte[chunkSize];
					count = 0;
				}
			}
		}
		
		mSocket.close();
		UpgradeThread.setState(kReady);
		
		// offer the critical update to the registrar
		Registrar.offerSystemUpgrade(SystemUpgrade.getMetadata());
	}
	
	static void setState(int state)
	{
		UpgradeThread.mState = state;
	}
	static int getState_2()
	{
		return UpgradeThread.mState;
	}
	UpgradeThread(DataStore dst, String host, short port, String path)
	{
		super("upgrade");
		mDataStore = dst;
		mHost = host;
		mPort = port;
		mPath = path;
	}
	
	static int mState = kIdle;
}
