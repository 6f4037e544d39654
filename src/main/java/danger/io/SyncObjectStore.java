package danger.io;

import danger.app.Event;
import danger.app.Listener;
import danger.app.PhotoRecord;
import danger.app.PhotoRecordTransaction;
import danger.util.NETDEBUG;

import java.util.Vector;

/**
 * Keeps a set of records in step with the service's copy. Local changes go out as transactions
 * (through Service.send, so they survive a lost link); transactions from the service change the
 * set and are reported to the owner:
 * -1000 version preference (data = the service's protocol version), -1006 added, -1001 updated,
 * -1003 deleted (argument = the record), -1004 all deleted, -1002 all updated (argument = Vector).
 */
public class SyncObjectStore
{
	private int mStoreID;
	private Listener mOwner;
	private Class mTransactionClass;
	private Vector mObjects = new Vector();
	private int mProtocolVersion;
	private String mAppName = "SyncObjectStore";

	/**
	 * @param storeID which of the service's stores this one mirrors; every transaction names it
	 * @param owner receives the change events
	 * @param transactionPrototype an instance of the transaction class both sides exchange
	 */
	public SyncObjectStore(int storeID, Listener owner, Storable transactionPrototype)
	{
		mStoreID = storeID;
		mOwner = owner;
		mTransactionClass = transactionPrototype.getClass();
	}

	/**
	 * The name debug output is marked with.
	 */
	public void debugAppName(String name)
	{
		mAppName = name;
	}

	/**
	 * Starts (or restarts) a sync: tells the service the protocol version and the UID and
	 * modification marks of every record held, so it can send back what differs.
	 */
	public void start(int protocolVersion)
	{
		PhotoRecord[] records;
		synchronized (mObjects)
		{
			mProtocolVersion = protocolVersion;
			records = new PhotoRecord[mObjects.size()];
			mObjects.copyInto(records);
		}
		NETDEBUG.p(mAppName + ": sync start, version " + protocolVersion + ", " + records.length + " record(s)");
		send(PhotoRecordTransaction.kCmd_Start, records);
	}

	/**
	 * Holds a record the service already knows, without sending anything.
	 */
	public void addObject(PhotoRecord record)
	{
		put(record);
	}

	/**
	 * Holds a new record and sends it to the service.
	 */
	public void addAndUpdateObject(PhotoRecord record)
	{
		put(record);
		send(PhotoRecordTransaction.kCmd_Add, new PhotoRecord[] { record });
	}

	/**
	 * Sends a record changed on the device.
	 */
	public void updateObject(PhotoRecord record)
	{
		put(record);
		send(PhotoRecordTransaction.kCmd_Update, new PhotoRecord[] { record });
	}

	/**
	 * Drops a record deleted on the device and tells the service.
	 */
	public void removeObject(PhotoRecord record)
	{
		synchronized (mObjects)
		{
			int index = indexOf(record.getUid());
			if (index >= 0)
				mObjects.removeElementAt(index);
		}
		send(PhotoRecordTransaction.kCmd_Remove, new PhotoRecord[] { record });
	}

	/**
	 * Applies a transaction from the service and reports it to the owner. Anything else, or a
	 * transaction for another store, is ignored.
	 */
	public void handleNetworkEvent(Object message)
	{
		if (!mTransactionClass.isInstance(message))
			return;
		PhotoRecordTransaction t = (PhotoRecordTransaction) message;
		if (t.mStoreID != mStoreID)
			return;
		PhotoRecord[] records = t.mRecords;
		switch (t.mCommand)
		{
			case PhotoRecordTransaction.kCmd_VersionPreference:
				notifyOwner(-1000, t.mProtocolVersion, null);
				break;

			case PhotoRecordTransaction.kCmd_Add:
				for (int i = 0; i < records.length; i++)
				{
					put(records[i]);
					notifyOwner(-1006, 0, records[i]);
				}
				break;

			case PhotoRecordTransaction.kCmd_Update:
				for (int i = 0; i < records.length; i++)
				{
					put(records[i]);
					notifyOwner(-1001, 0, records[i]);
				}
				break;

			case PhotoRecordTransaction.kCmd_Remove:
				for (int i = 0; i < records.length; i++)
				{
					PhotoRecord held = null;
					synchronized (mObjects)
					{
						int index = indexOf(records[i].getUid());
						if (index >= 0)
						{
							held = (PhotoRecord) mObjects.elementAt(index);
							mObjects.removeElementAt(index);
						}
					}
					// The owner finds the record by UID, so the service's copy serves when none
					// is held.
					notifyOwner(-1003, 0, (held != null) ? held : records[i]);
				}
				break;

			case PhotoRecordTransaction.kCmd_RemoveAll:
				synchronized (mObjects)
				{
					mObjects.removeAllElements();
				}
				notifyOwner(-1004, 0, null);
				break;

			case PhotoRecordTransaction.kCmd_UpdateAll:
			{
				Vector all = new Vector();
				synchronized (mObjects)
				{
					mObjects.removeAllElements();
					for (int i = 0; i < records.length; i++)
					{
						mObjects.addElement(records[i]);
						all.addElement(records[i]);
					}
				}
				notifyOwner(-1002, 0, all);
				break;
			}

			default:
				NETDEBUG.p(mAppName + ": unknown sync command " + t.mCommand, 1);
				break;
		}
	}

	// holds the record, replacing one with the same UID
	private void put(PhotoRecord record)
	{
		synchronized (mObjects)
		{
			int index = indexOf(record.getUid());
			if (index >= 0)
				mObjects.setElementAt(record, index);
			else
				mObjects.addElement(record);
		}
	}

	// caller holds mObjects
	private int indexOf(int uid)
	{
		for (int i = 0, count = mObjects.size(); i < count; i++)
		{
			if (((PhotoRecord) mObjects.elementAt(i)).getUid() == uid)
				return i;
		}
		return -1;
	}

	private void send(short command, PhotoRecord[] records)
	{
		PhotoRecordTransaction t;
		try
		{
			t = (PhotoRecordTransaction) mTransactionClass.getDeclaredConstructor().newInstance();
		}
		catch (ReflectiveOperationException e)
		{
			NETDEBUG.p(mAppName + ": cannot make a transaction: " + e, 1);
			return;
		}
		t.mStoreID = mStoreID;
		t.mCommand = command;
		t.mProtocolVersion = mProtocolVersion;
		t.mRecords = records;
		Service.send(t);
	}

	private void notifyOwner(int type, int data, Object argument)
	{
		mOwner.sendEvent(new Event(mOwner, type, 0, data, argument));
	}
}
