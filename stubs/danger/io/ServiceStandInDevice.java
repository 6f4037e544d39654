// Stand-in for the remote service's per-device records: sequences, undelivered objects, backed-up stores, photos.
package danger.io;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * What the service stand-in keeps for one device (by device ID): the account it last logged in
 * with, the reliable-delivery state of both directions, the objects for the device that it has
 * not acknowledged yet, the backed-up DataStores, the photo stores, the last cell it reported and
 * the time zone it told. All access is under the stand-in's lock.
 */
public class ServiceStandInDevice
{
	/**
	 * One backed-up DataStore: its version and records by UID.
	 */
	public static class Store
	{
		public int mVersion;
		public final TreeMap mRecords = new TreeMap();	// Integer uid -> byte[]
	}

	/**
	 * One photo record as the service keeps it: the fields of a PhotoRecord (version 1 layout) and
	 * the service's modification mark.
	 */
	public static class Photo
	{
		public int mUID;
		public int mDeviceMod;
		public int mServiceMod;
		public int mRecordVersion = 1;
		public String mName;
		public int mCreated;
		public int mRawType;
		public int mWidth;
		public int mHeight;
		public byte[] mData;
	}

	/**
	 * An object for the device: numbered when first written, kept until acknowledged.
	 */
	static class Outgoing
	{
		final Storable mObject;
		boolean mNumbered;
		short mSequence;

		Outgoing(Storable object)
		{
			mObject = object;
		}
	}

	public final String mDeviceID;

	/** the account of the last login from this device */
	ServiceStandInAccount mAccount;

	/** the link of the current login, null while the device is offline */
	ServiceStandIn.Session mSession;

	// device -> service: the highest sequence taken; none taken while mHasReceived is false
	boolean mHasReceived;
	short mLastReceived;

	// service -> device
	final List mOutbox = new ArrayList();	// Outgoing, in order
	short mNextSequence;

	final Map mStores = new TreeMap();		// String db name -> Store
	final Map mPhotos = new TreeMap();		// Integer store ID -> LinkedHashMap Integer uid -> Photo
	int mPhotoMark;

	// the last CellUpdate: oper, lac, cid, flags
	String mCellOper, mCellLac, mCellCid;
	int mCellFlags;

	/** the device's time zone ID (internal.TimeZone IDs) as it told, 0 unknown */
	int mTimeZoneID;

	/** the funnel protocol version the device prefers, 0 untold */
	int mFunnelVersion;

	ServiceStandInDevice(String deviceID)
	{
		mDeviceID = deviceID;
	}

	/**
	 * The store of that name, made when absent.
	 */
	Store store(String name)
	{
		Store store = (Store) mStores.get(name);
		if (store == null)
		{
			store = new Store();
			mStores.put(name, store);
		}
		return store;
	}

	/**
	 * The photo store of that ID (UID -> Photo, in the order first stored), made when absent.
	 */
	Map photos(int storeID)
	{
		Map photos = (Map) mPhotos.get(Integer.valueOf(storeID));
		if (photos == null)
		{
			photos = new LinkedHashMap();
			mPhotos.put(Integer.valueOf(storeID), photos);
		}
		return photos;
	}

	/**
	 * The device acknowledged everything up to highest: those objects are dropped.
	 */
	void acknowledged(short highest)
	{
		for (Iterator i = mOutbox.iterator(); i.hasNext();)
		{
			Outgoing entry = (Outgoing) i.next();
			if (entry.mNumbered && (short) (entry.mSequence - highest) <= 0)
				i.remove();
		}
	}

	/**
	 * The device's DropBoxInfo said it took everything up to lastReceived: those objects are
	 * dropped and the rest numbered on from there, so that they follow what the device holds as
	 * its last received sequence even when the device (or this stand-in) started afresh.
	 */
	void resynced(short lastReceived)
	{
		acknowledged(lastReceived);
		mNextSequence = (short) (lastReceived + 1);
		for (Iterator i = mOutbox.iterator(); i.hasNext();)
		{
			Outgoing entry = (Outgoing) i.next();
			entry.mNumbered = true;
			entry.mSequence = mNextSequence++;
		}
	}

	/**
	 * The last sequence given to an object for the device.
	 */
	short lastSent()
	{
		return (short) (mNextSequence - 1);
	}
}
