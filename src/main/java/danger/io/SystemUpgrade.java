package danger.io;

import danger.app.DataStore;
import danger.app.IPCMessage;
import danger.system.Config;
import danger.system.Hardware;
import danger.ui.Rect;
import danger.util.DEBUG;

import java.io.IOException;

public class SystemUpgrade implements Storable
{
	private String mHost;
	private short mPort;
	private String mPath;

	
	public void writeToStream(ObjectOutputStream out) throws IOException
	{
	}
	public void readFromStream(ObjectInputStream input, int objectVersion) throws IOException
	{
		mHost = input.readString();
		mPort = input.readShort();
		mPath = input.readString();
		DEBUG.p("System upgrade " + mHost + ' ' + mPort + ' ' + mPath);
	}
	public int getClassID()
	{
		return 37;
	}
	public int getClassVersion()
	{
		return 1;
	}
	
	private static final void flattenString(byte bytes[], int offset, String src)
	{
		byte srcBytes[] = src.getBytes();
		int count = srcBytes.length;
		for (int i = 0; i < count; i++)
			bytes[offset++] = srcBytes[i];
		bytes[offset]  = 0; // make sure the string gets nul-terminated
	}
	private static final void flattenShort(byte bytes[], int offset, short x)
	{
		bytes[offset]   = (byte) (x >> 8);
		bytes[offset+1] = (byte) (x & 0xFF);
	}
	private static final String unflattenString(byte bytes[], int offset)
	{
		StringBuffer buf = new StringBuffer(64);
		for (;;)
		{
			byte c = bytes[offset++];
			if (c == 0)
				break;
			buf.append((char) c);
		}
		
		return buf.toString();
	}
	private static final short unflattenShort(byte bytes[], int offset)
	{
		return (short) (((bytes[offset] << 8) & 0xFF00) | (bytes[offset+1] & 0xFF));
	}
	
	/**	Save the upgrade info to a byte array, used to resume
		broken downloads.
		
		The upgrade info is stored as:
		
		+--------------------------+----------------------------+
		| String mHost (NUL-term.) | short mPort (network order)|
		+--------------------------+----------------------------+
		| String mPath (NUL-term.) |
		+--------------------------+
		
	*/
	private final byte[] flattenInfo()
	{
		byte result[] = new byte[mHost.length() + mPath.length() + 4];
		int offset = 0;
		flattenString(result, 0, mHost);
		offset += mHost.length()+1;
		flattenShort(result, offset, mPort);
		offset += 2;
		flattenString(result, offset, mPath);		
		return result;
	}
	
	public void startTransfer()
	{
		if (isUpgradeInProgress())
		{
			DEBUG.p("upgrade: already in progress!");
			return;
		}
		
		UpgradeThread.setState(UpgradeThread.kLoading);
		
		DataStore store = DataStore.createDataStore(kUpgradeDataStore, false, true);
		
		// if a previous upgrade ended abnormally, we may have
		// an existing partial download.  check to see if
		// it was an upgrade from the same server
		
		if (store.getRecordCount() > 0)
		{
			byte[] info = store.getRecordData(0);
			String host;
			short  port;
			String path;

			int offset = 0;
			host = unflattenString(info, offset);
			offset += host.length()+1;
			port = unflattenShort(info, offset);
			offset += 2;
			path = unflattenString(info, offset);
			
			if (!mHost.equals(host) || mPort != port || !mPath.equals(path))
			{
				DEBUG.p("upgrade: mismatch between request and saved data");
				store.removeAllRecords();
				store.addRecord(flattenInfo());
			}
		}
		else
			store.addRecord(flattenInfo());
		
		new UpgradeThread(store, mHost, mPort, mPath).start();
	}
	

	/**
		Returns true while the upgrade is loading or is ready
		to be committed.
	*/
	public static boolean isUpgradeInProgress()
	{
		if (Config.SIMULATOR())
			return false; // in the simulator, we always
						  // act as if no upgrade is in progress.
		
		int state = UpgradeThread.getState_2();
		return  state == UpgradeThread.kLoading
			||  state == UpgradeThread.kReady;
	}
	
	
	/**
		Installs a loaded upgrade.
		-	if no upgrade is ready, kNotReady is returned.
		-	if it isn't safe to upgrade (e.g. low battery), kBatteryTooLow
			is returned.
		-	if the upgrade datastore can't be found, kUnknownError is returned.
		-	if installing fails, the upgrade is discarded and the value
			kVerifyFailed is returned.
	*/
	public final static int kUnknownError  = -1, kBatteryTooLow = -2, kVerifyFailed = -3;
	public final static int kNotReady = -4;
	public static int commit(Rect r)
	{
		if (UpgradeThread.getState_2() != UpgradeThread.kReady)
		{
			DEBUG.p("upgrade: commit called, but upgrade is not ready");
			return kNotReady;
		}
		
		if (!Hardware.isSafeToUpgrade())
		{
			DEBUG.p("upgrade: commit called, IsSafeToUpgrade == false");
			return kBatteryTooLow;
		}
		
		DataStore store = DataStore.findDataStore(kUpgradeDataStore, true);
		
		if (store == null)
		{
			DEBUG.p("upgrade: commit can't find upgrade datastore!");
			return kUnknownError;
		}
		
		// make sure no info about the upgrade datastore
		// remains after the reboot
		store.discardOnReboot(true);
		
		if (Hardware.installSquash(store.getRecords(), r) == 0)
			return 0;

		DEBUG.p("upgrade: commit failed -- discarding");
		
		discard();
		UpgradeThread.setState(UpgradeThread.kError);
		return kVerifyFailed;
	}
	
	// Returns upgrade metadata.
	static IPCMessage getMetadata()
	{
		DataStore store = DataStore.findDataStore(kUpgradeDataStore, true);
		
		if (store == null)
		{
			DEBUG.p("upgrade: can't find upgrade datastore!");
			return null;
		}
		
		
		int loc[] = new int[store.getRecordCount()*2];
		IPCMessage msg = IPCMessage.unflatten(_getMetadata(store.getRecords(), loc));
		if (msg == null)
		{
			//	fall back to an empty IPCMessage
			msg = new IPCMessage();
		}
		return msg;
	}

	private static final native byte[] _getMetadata(byte records[][], int loc[]);
	
	public static void discard()
	{
		if (UpgradeThread.getState_2() != UpgradeThread.kReady)
		{
			DEBUG.p("upgrade: discard called, but upgrade is not ready");
			return;
		}
		
		DataStore store = DataStore.findDataStore(kUpgradeDataStore, true);
		
		if (store != null)
			store.removeAllRecords();
		
		UpgradeThread.setState(UpgradeThread.kIdle);
	}
	
	final private static String kUpgradeDataStore = "system:upgrade";
	public final static String kAutoUpgradeCompleteKey = "AutoUpgradeDone";
}
