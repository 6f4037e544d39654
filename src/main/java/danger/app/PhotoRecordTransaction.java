package danger.app;

import danger.io.NetworkObject;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

/**
 * One photo-sync message between the device's SyncObjectStore and the service (network object
 * 55). It names a store, a command and a list of records; Add, Update and UpdateAll carry whole
 * records, the other commands only each record's UID and modification marks.
 */
public class PhotoRecordTransaction implements Storable
{
	// device to service
	public static final short kCmd_Start = 1;			// the device's records (marks only) and protocol version
	// both ways
	public static final short kCmd_Add = 2;
	public static final short kCmd_Update = 3;
	public static final short kCmd_Remove = 4;
	// service to device
	public static final short kCmd_VersionPreference = 5;	// the protocol version the service wants
	public static final short kCmd_RemoveAll = 6;
	public static final short kCmd_UpdateAll = 7;		// the records replace all of the device's

	public int mStoreID;
	public short mCommand;
	public int mProtocolVersion;
	/**
	 * Never null once built or read. For commands without data the records hold only UID and
	 * modification marks.
	 */
	public PhotoRecord[] mRecords = new PhotoRecord[0];

	public PhotoRecordTransaction()
	{
	}

	public int getClassID()
	{
		return NetworkObject.TYPE_PHOTO_RECORD_TRANSACTION;
	}

	public int getClassVersion()
	{
		return 1;
	}

	/**
	 * Body: int store, short command, int protocol version, int n, n x (int uid, int device mod,
	 * int service mod, and for Add/Update/UpdateAll: short record version, record body).
	 */
	public void writeToStream(ObjectOutputStream out) throws IOException
	{
		out.writeInt(mStoreID);
		out.writeShort(mCommand);
		out.writeInt(mProtocolVersion);
		out.writeInt(mRecords.length);
		boolean data = carriesRecords(mCommand);
		for (int i = 0; i < mRecords.length; i++)
		{
			PhotoRecord record = mRecords[i];
			out.writeInt(record.mUID);
			out.writeInt(record.mDeviceLastMod);
			out.writeInt(record.mServiceLastMod);
			if (data)
			{
				out.writeShort((short) record.getClassVersion());
				record.writeToStream(out);
			}
		}
	}

	public void readFromStream(ObjectInputStream in, int version) throws IOException
	{
		mStoreID = in.readInt();
		mCommand = in.readShort();
		mProtocolVersion = in.readInt();
		int count = in.readInt();
		boolean data = carriesRecords(mCommand);
		mRecords = new PhotoRecord[count];
		for (int i = 0; i < count; i++)
		{
			PhotoRecord record = new PhotoRecord();
			record.mUID = in.readInt();
			record.mDeviceLastMod = in.readInt();
			record.mServiceLastMod = in.readInt();
			if (data)
			{
				int recordVersion = in.readShort();
				record.readFromStream(in, recordVersion);
			}
			mRecords[i] = record;
		}
	}

	private static boolean carriesRecords(short command)
	{
		return command == kCmd_Add || command == kCmd_Update || command == kCmd_UpdateAll;
	}
}
