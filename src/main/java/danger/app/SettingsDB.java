package danger.app;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.util.ByteArray;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * A settings database class, <code>SettingsDB</code> allows an application to
 * store persistent <i>key-value</i> pairs in a label-based datastore.
 *
 */
public class SettingsDB extends Listener
{
	/** sort by key byte sorter */
	private static KeyByteComparator sByteComparator = new KeyByteComparator();

	/** the maximum length of a single key */
	static final int kMaxKeyLength = 127;

	/* these constants must be < 256, b/c they use 1 byte in an array */
	public static final int kDataType_Integer = 1;
	public static final int kDataType_String = 2;
	public static final int kDataType_Bytes = 3;
	/**
	 * Record flag bit for values written with internal set. During conflict resolution a record
	 * carrying it does not overwrite its duplicate.
	 */
	protected static final int kDefaultSetting = 0x10;

	protected static final boolean IS_DEBUG = false;
	protected static final boolean DEBUG_CONFLICT_RESOLVE = true;
	protected static final boolean DEBUG_CONFLICT_RESOLVE_VERBOSE = false;
	protected static final boolean DEBUG_SORT = false;

	/** the database that this <code>SettingsDB</code> stores its records in */
	protected DataStore mDataStore;

	/**
	 * Listener to notify when DB syncs so it can perform it's
	 * resolveAutoSyncConflict.
	 */
	protected Listener mAutoSyncNotifyee;

	// -------------------------------------------------------------------------
	// -- Methods
	// -------------------------------------------------------------------------

	/**
	 * Called by the system after having received an event that was dispatched
	 * for this <code>SettingsDB</code> object. <code>receiveEvent</code>
	 * processes the event, calls action methods, perhaps fires new events or
	 * timers. This method must not do a lot of work. It should return quickly to
	 * avoid delaying other event processing. Work that would take a lot of time
	 * should be delegated to a separate <code>Thread</code> objects.
	 * 
	 * @param e
	 *            The received <code>Event</code> object.
	 * @return <code>true</code> if the <code>Listener</code> has handled the
	 *         event and <code>false</code> otherwise.
	 */
	public boolean receiveEvent(Event e) {
		// Event type -30 runs conflict resolution. Every other event goes to Listener.
		switch (e.type) {
		case -30:
			resolveAutoSyncConflicts();
			return true;
		}

		return super.receiveEvent(e);
	}

	/**
	 * Find whether a <code>DataStore</code> exists that has the <i>full name</i>
	 * <code>fullName</code>.
	 * 
	 * @param fullName
	 *            The <i>full name</i> of the <code>DataStore</code> that is to
	 *            be found. The <i>full name</i> of a <code>DataStore</code> is
	 *            the combination of it's <i>database type</i> and <i>name</i>.
	 * @return <code>true</code> if a <code>DataStore</code> with
	 *         <code>fullName</code> exists and <code>false</code> otherwise.
	 */
	public static boolean findDB(String fullName) {
		return (DataStore.findDataStore(fullName) != null);
	}

	/**
	 * Create a <code>DataStore</code> named <code>fullName</code> if it does not
	 * exist.
	 * 
	 * @param fullName
	 *            The <i>full name</i> of the <code>DataStore</code>. The
	 *            <i>full name</i> of a <code>DataStore</code> is it's
	 *            <i>database type</i> and <i>name</i>.
	 * @param create
	 *            If <code>true</code>, a new <code>DataStore</code> is created,
	 *            by you. If the name of the <code>DataStore</code> is
	 *            <code>fullName</code> exists, then no new
	 *            <code>DataStore</code> is created.
	 * @return <code>true</code> if the <code>DataStore</code> was found or
	 *         created, and <code>false</code> otherwise.
	 * @see DataStore#findDataStore
	 * @see DataStore#createDataStore
	 */
	public static boolean findDB(String fullName, boolean create) {
		return (DataStore.findDataStore(fullName, create) != null);
	}

	/**
	 * Retrieve the number of records in this <code>SettingsDB</code>.
	 * 
	 * @return The number of records this <code>SettingsDB</code> contains.
	 */
	public int getNumEntries() {
		return mDataStore.getRecordCount();
	}

	/**
	 * Retrieve a <code>SettingsDB</code> class' record type.
	 * 
	 * @param recordIndex
	 *            The index of the <code>SettingsDB</code> class's record.
	 * @return The record type for the record at index <code>recordIndex</code>.
	 */
	public int getDataType(int recordIndex) {
		// Byte 0 of every record is its data type. Indexes out of range give -1 rather than
		// throwing.
		if (recordIndex < 0 || recordIndex >= mDataStore.getRecordCount())
			return -1;

		return (mDataStore.getRecordData(recordIndex))[0];
	}

	/**
	 * Retrieve a <code>SettingsDB</code> class' record key.
	 * 
	 * @param recordIndex
	 *            The index of the <code>SettingsDB</code> class's record.
	 * @return The key for the record at index <code>recordIndex</code>, or
	 *         <code>null</code> if it cannot be read.
	 */
	public String getKey(int recordIndex) {
		try {
			if (recordIndex < 0 || recordIndex >= mDataStore.getRecordCount())
				return null;

			byte b[] = mDataStore.getRecordData(recordIndex);
			// Byte 1 holds the key length in bytes, and the key starts at offset 2, decoded with
			// the platform default charset as the write helpers encode it.
			int keylen = b[1];
			return new String(b, 2, keylen);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Renames the key, old value is copied over to new name.
	 * 
	 * @param origKey
	 *            the requested key name
	 * @param newKeyName
	 *            the requested new key name
	 * @return <CODE>true</CODE> if <CODE>origKey</CODE> existed, else
	 *         <CODE>false</CODE>.
	 */
	public boolean renameKey(String origKey, String newKeyName) {
		int index = find(origKey);
		if (index == -1) {
			return false;
		}
		return renameKey(index, newKeyName);
	}

	/**
	 * Renames the indexed key, old value is copied over to new name.
	 * 
	 * @param index
	 *            the index of the item in our dataStore whose key we are
	 *            renaming
	 * @param newKeyName
	 *            the requested new key name
	 * @return <CODE>true</CODE> if <CODE>index</CODE> is valid, else
	 *         <CODE>false</CODE>.
	 */
	public boolean renameKey(int index, String newKeyName) {
		if (index < 0 || index >= mDataStore.getRecordCount())
			return false;

		byte[] recordBytes, newRecordBytes;
		recordBytes = mDataStore.getRecordData(index);
		int oldType = recordBytes[0];
		newRecordBytes = null;
		// The value is decoded with its own type and re-encoded under the new key, so the record
		// keeps its type.
		switch (oldType) {
		case kDataType_Integer:
			try {
				int val = getIntValue(index);
				newRecordBytes = writeInt(newKeyName, val);
			} catch (SettingsDBException ex) {
				return false;
			}
			break;
		case kDataType_String:
			String str = getStringValue(index);
			newRecordBytes = writeString(newKeyName, str == null ? "" : str);
			break;
		case kDataType_Bytes:
			try {
				byte[] bytes = getBytes(index);
				newRecordBytes = writeBytes(newKeyName, bytes == null ? new byte[0] : bytes);
			} catch (SettingsDBException ex) {
				return false;
			}
			break;
		default:
			break;
		}

		// Overwriting in place leaves the new key at the old key's position. sort() restores the
		// key order that find and find2 rely on.
		mDataStore.setRecordData(index, newRecordBytes);
		sort();
		return true;
	}

	/**
	 * Perform a binary search on a record named <code>keyName</code>.
	 * 
	 * @param keyName
	 *            The <i>value</i> of a record key to be found.
	 * @return The index of the record that is identified by <code>keyName</code>
	 *         or <code>-1</code> if <code>keyName</code> was not found.
	 */
	public int find(String keyName) {
		if (keyName == null) {
			return -1;
		}

		// Binary search. It is correct only while records are sorted by key, which insertion
		// through find2 and sort() maintain.
		int top = 0;
		int bottom = mDataStore.getRecordCount() - 1;
		int mid;
		int diff;
		while (bottom >= top) {
			mid = (top + bottom) / 2;
			diff = keyName.compareTo(getKey(mid));
			if (diff > 0) {
				top = mid + 1;
				continue;
			} else if (diff < 0) {
				bottom = mid - 1;
				continue;
			}

			return mid;
		}

		return -1;
	}

	/**
	 * Find a the insert place for this key. This works like find, except that if
	 * not found, it returns the place where this key would be inserted.
	 * 
	 * @param keyName
	 *            The key to search for
	 * @return The index of the item just before the place this key lies at, or
	 *         -1 if this key belongs in the first place.
	 */
	protected int find2(String keyName) {
		if (keyName == null) {
			return -1;
		}

		// Invariant: the key at start is <= keyName and the key at end is greater, with -1 and the
		// record count as sentinels. Example: for keys [a, c, e] and keyName d the loop ends with
		// start 1, so a new record belongs at index 2; keyName a gives 0.
		int start = -1;
		int end = mDataStore.getRecordCount();
		int mid;
		while (start + 1 != end) {
			mid = (start + end) / 2;
			if (keyName.compareTo(getKey(mid)) >= 0)
				start = mid;
			else
				end = mid;
		}

		return start;
	}

	/**
	 * Sort the <code>SettingsDB</code> such that the list of <i>keys</i> are in
	 * <i>ascending order</i>.
	 */
	protected void sort() {
		mDataStore.sort(sByteComparator);
	}

	/**
	 * Intentionally does nothing.
	 */
	public void dump() {
	}

	// ---------------------------------------
	/**
	 * Remove all records from the underlying <code>DataStore</code>.
	 */
	public void clearAll() {
		mDataStore.removeAllRecords();
	}

	// ---------------------------------------
	// record layout: [type][key length][key bytes][value bytes]
	private final void setData(int recordIndex, String keyName, byte[] data,
			boolean internal) {
		// recordIndex comes from find2 and is the last record whose key is <= keyName. If that
		// record has exactly this key it is replaced; otherwise the new record goes right after
		// it, which keeps keys in order without a sort.
		String oldKey = null;
		int recordFlags = mDataStore.getRecordFlags(recordIndex);

		if (recordIndex >= 0) {
			oldKey = getKey(recordIndex);
		}

		// For an existing key its flags are kept, and the default-setting bit is only ever added
		// here, never cleared.
		if (internal)
			recordFlags |= kDefaultSetting;
		if (oldKey != null && keyName.equals(oldKey)) {
			mDataStore.setRecordData(recordIndex, data);
			mDataStore.setRecordFlags(recordIndex, recordFlags);
		} else {
			mDataStore.insertRecord(data, recordIndex + 1, internal ? kDefaultSetting : 0);
		}
	}

	public int getIntValue(String keyName) throws SettingsDBException {
		int recordIndex, result;

		if (StringUtils.isEmpty(keyName)) {
			throw new SettingsDBException("null key");
		}

		// Empty or null keys are rejected. Keys longer than kMaxKeyLength characters are cut to
		// that length, just as every setter cuts them, so a long key reads back under the name it
		// was stored as.
		if (keyName.length() > kMaxKeyLength) {
			keyName = keyName.substring(0, kMaxKeyLength);
		}

		recordIndex = find(keyName);
		if (recordIndex < 0) {
			throw new SettingsDBException("record not found");
		}

		result = getIntValue(recordIndex);
		return result;
	}

	/**
	 * @brief Internal use only. Returns the value of a record specified by a
	 *        given index of integer data.
	 * 
	 * @param recordIndex
	 *            Record index to search.
	 * 
	 * @return Value of INT32 record specified by index.
	 */
	public int getIntValue(int recordIndex) throws SettingsDBException {
		int pData;

		try {
			pData = 0;
			byte[] b = mDataStore.getRecordData(recordIndex);
			int type = b[pData++];
			if (type != kDataType_Integer) {
				throw new SettingsDBException("record is wrong type");
			}
			int keylen = b[pData++];
			int pos = pData + keylen;
			// The value is four bytes, most significant first, and & 0xff stops sign extension.
			// Example: 00 00 01 2C reads back as 300.
			int val = (b[pos++] & 0xff) << 24;
			val |= (b[pos++] & 0xff) << 16;
			val |= (b[pos++] & 0xff) << 8;
			val |= (b[pos++] & 0xff);

			return val;
		} catch (ArrayIndexOutOfBoundsException e) {
			// A record too short for its key plus four value bytes ends here.
			throw new SettingsDBException("record index was out of bounds");
		}

	}

	public void setIntValue(String keyName, int keyValue) {
		setIntValue(keyName, keyValue, false);
	}

	public void setIntValue(String keyName, int keyValue, boolean internal) {
		int recordIndex;

		if (StringUtils.isEmpty(keyName)) {
			return;
		}

		if (keyName.length() > kMaxKeyLength) {
			keyName = keyName.substring(0, kMaxKeyLength);
		}

		recordIndex = find(keyName);

		// An unchanged value returns without touching the DataStore. A record of another type
		// under this key throws here, and it is then replaced by an int record.
		if (recordIndex >= 0) {
			try {
				int oldValue = getIntValue(recordIndex);
				if (oldValue == keyValue) {
					return;
				}
			} catch (SettingsDBException ex) {
			}
		}

		byte data[] = writeInt(keyName, keyValue);

		// find2 rather than find, because the key may be new and needs its sorted insert position.
		int index = find2(keyName);
		setData(index, keyName, data, internal);
	}

	public String getStringValue(String keyName) {
		int recordIndex;

		if (StringUtils.isEmpty(keyName)) {
			return null;
		}

		if (keyName.length() > kMaxKeyLength) {
			keyName = keyName.substring(0, kMaxKeyLength);
		}

		recordIndex = find(keyName);
		if (recordIndex < 0) {
			return null;
		}

		return getStringValue(recordIndex);
	}

	public String getStringValue(int recordIndex) {
		int pData;
		String result;

		try {
			pData = 0;
			byte[] b = mDataStore.getRecordData(recordIndex);
			int type = b[pData++];
			if (type != kDataType_String) {
				return null;
			}
			int keylen = b[pData++];
			// Value bytes are everything after type, length and key: length - 2 - keylen.
			int valueLen = b.length - pData - keylen;
			// An empty string value is stored as zero bytes and reads back as null, the same as a
			// missing key.
			if (valueLen > 0) {
				result = new String(b, pData + keylen, valueLen);
			} else {
				result = null;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			result = null;
		}

		return result;
	}

	public void setStringValue(String keyName, String keyValue) {
		setStringValue(keyName, keyValue, false);
	}

	public void setStringValue(String keyName, String keyValue, boolean internal) {
		int recordIndex;
		byte[] curData, oldData;

		if (StringUtils.isEmpty(keyName)) {
			return;
		}

		if (keyName.length() > kMaxKeyLength) {
			keyName = keyName.substring(0, kMaxKeyLength);
		}

		curData = oldData = null;
		recordIndex = find(keyName);
		if (recordIndex >= 0) {
			curData = mDataStore.getRecordData(recordIndex);
		}

		oldData = writeString(keyName, keyValue);
		// The whole encoded record is compared, type byte included, so the same text held under
		// this key as another type is still rewritten.
		if (ByteArray.equals(curData, oldData)) {
			return;
		}

		int index = find2(keyName);
		setData(index, keyName, oldData, internal);
	}

	public byte[] getBytes(String keyName) throws SettingsDBException {
		int recordIndex;
		byte[] result;

		if (StringUtils.isEmpty(keyName)) {
			throw new SettingsDBException("null key");
		}

		if (keyName.length() > kMaxKeyLength) {
			keyName = keyName.substring(0, kMaxKeyLength);
		}

		recordIndex = find(keyName);
		if (recordIndex < 0) {
			throw new SettingsDBException("record not found");
		}

		result = getBytes(recordIndex);
		return result;
	}

	public byte[] getBytes(int recordIndex) throws SettingsDBException {
		int pData;
		byte[] valueBytes, result = null;

		try {
			pData = 0;
			byte[] b = mDataStore.getRecordData(recordIndex);
			int type = b[pData++];
			if (type != kDataType_Bytes)
				throw new SettingsDBException("wrong type");
			int keylen = b[pData++];
			int valueLen = b.length - pData - keylen;
			// A zero-length byte value reads back as null, which getObject treats as not found.
			if (valueLen > 0) {
				valueBytes = new byte[valueLen];
				System.arraycopy(b, pData + keylen, valueBytes, 0, valueLen);
				result = valueBytes;
				valueBytes = null;
			}

		} catch (ArrayIndexOutOfBoundsException e) {
		}

		return result;
	}

	public void setBytes(String keyName, byte[] keyValue) {
		setBytes(keyName, keyValue, false);
	}

	public void setBytes(String keyName, byte[] keyValue, boolean internal) {
		byte[] curData, oldData;
		int recordIndex;

		if (StringUtils.isEmpty(keyName)) {
			return;
		}

		if (keyName.length() > kMaxKeyLength) {
			keyName = keyName.substring(0, kMaxKeyLength);
		}

		curData = oldData = null;
		recordIndex = find(keyName);
		if (recordIndex >= 0)
			curData = mDataStore.getRecordData(recordIndex);

		oldData = writeBytes(keyName, keyValue);
		if (ByteArray.equals(curData, oldData))
			return;

		int index = find2(keyName);
		setData(index, keyName, oldData, internal);
	}

	public void setObject(String keyName, Storable keyValue) {
		setObject(keyName, keyValue, false);
	}

	public void setObject(String keyName, Storable keyValue, boolean internal) {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		ObjectOutputStream objStream = new ObjectOutputStream(byteStream);

		// Layout: class version as an int, then the object's own data. getObject reads the version
		// first and hands it to readFromStream. Any failure before setBytes leaves the stored
		// setting untouched, and no error reaches the caller.
		try {
			objStream.writeInt(keyValue.getClassVersion());
			keyValue.writeToStream(objStream);
			setBytes(keyName, byteStream.toByteArray(), internal);
		} catch (Throwable e) {
		}
	}

	public void getObject(String keyName, Storable destObject)
			throws SettingsDBException {
		byte[] objByteArray = getBytes(keyName);
		if (objByteArray == null)
			throw new SettingsDBException("record not found");

		ByteArrayInputStream byteStream = new ByteArrayInputStream(
				objByteArray);
		ObjectInputStream objStream = new ObjectInputStream(byteStream);

		try {
			destObject.readFromStream(objStream, objStream.readInt());
		} catch (Exception e) {
			throw new SettingsDBException("error reading object stream");
		}

		return;
	}

	public String remove(String keyName) {
		int recordIndex = find(keyName);
		if (recordIndex < 0) {
			return null;
		}

		// Removing one record keeps the remaining keys in order, so no sort is needed.
		mDataStore.removeRecord(recordIndex);
		return keyName;
	}

	// ---------------------------------------
	private final byte[] writeInt(String keyName, int keyValue) {
		int pData = 0;
		// Key length is the byte count in the default charset, which can exceed the character
		// count checked against kMaxKeyLength. Example: a 3-byte key gives a record of 2 + 3 + 4 =
		// 9 bytes.
		byte[] keyUTF = keyName.getBytes();
		int keyLen = keyUTF.length;
		int size = 2 + keyLen + 4;
		byte[] data = new byte[size];

		data[pData++] = kDataType_Integer; // data type
		data[pData++] = (byte) keyLen; // keylen
		System.arraycopy(keyUTF, 0, data, pData, keyLen);
		pData += keyLen;
		// Most significant byte first, matching getIntValue.
		data[pData++] = (byte) (keyValue >> 24);
		data[pData++] = (byte) (keyValue >> 16);
		data[pData++] = (byte) (keyValue >> 8);
		data[pData++] = (byte) keyValue;

		return data;
	}

	private final byte[] writeString(String keyName, String keyValue) {
		int pData = 0;
		byte[] keyUTF = keyName.getBytes();
		byte[] valueUTF = keyValue.getBytes();
		int keyLen = keyUTF.length;
		int valueLen = valueUTF.length;
		int size = 2 + keyLen + valueLen;
		byte[] data = new byte[size];

		data[pData++] = kDataType_String; // data type
		data[pData++] = (byte) keyLen; // keylen
		System.arraycopy(keyUTF, 0, data, pData, keyLen);
		pData += keyLen;
		System.arraycopy(valueUTF, 0, data, pData, valueLen);

		return data;
	}

	private final byte[] writeBytes(String keyName, byte[] keyValue) {
		int pData = 0;
		byte[] keyUTF = keyName.getBytes();
		int keyLen = keyUTF.length;
		int valueLen = keyValue.length;
		int size = 2 + keyLen + valueLen;
		byte[] data = new byte[size];

		data[pData++] = kDataType_Bytes; // data type
		data[pData++] = (byte) keyLen; // keylen
		System.arraycopy(keyUTF, 0, data, pData, keyLen);
		pData += keyLen;
		System.arraycopy(keyValue, 0, data, pData, valueLen);

		return data;
	}

	// ---------------------------------------
	// merges records with duplicate keys after an autosync
	protected void resolveAllRecords() {
		// Compares every pair of records, so duplicate keys are found whatever their order. Only
		// pairs with the same type byte and key length reach the comparator.
		byte dataA[], dataB[];
		int i, j;
		int numRecords = mDataStore.getRecordCount();

		for (i = 0; i < numRecords; ++i) {
			dataA = mDataStore.getRecordData(i);
			if (dataA == null || dataA.length == 0)
				continue; // skip bogus records

			int type = dataA[0];
			int keysize = dataA[1];

			for (j = i + 1; j < numRecords; ++j) {
				dataB = mDataStore.getRecordData(j);
				if (dataB == null || dataB.length == 0)
					continue; // skip bogus records

				if (dataB[0] != type)
					continue;
				if (dataB[1] != keysize)
					continue;

				int compare = sByteComparator.compare(dataA, dataB);
				if (compare == 0) {
					// See if there would be a conflict over the uids
					int iUIDA = mDataStore.getRecordUID(i);
					int iUIDB = mDataStore.getRecordUID(j);

					// A negative uid marks the local record that has no sync uid, and that record
					// is the one removed. Its data is first copied onto the other unless the pair
					// is confirmed (one uid is the negation of the other) or it was written as a
					// default setting.
					if (iUIDA < 0) {
						// if the sync has been confirmed
						if (iUIDA == -iUIDB
								&& mDataStore.autoSyncWaitForConfirm(i) == true)
						{
							// Since we have been confirmed we don't have to
							// retag the negative uids..
							mDataStore.autoSyncWaitForConfirm(i, false);
						} else if ((mDataStore.getRecordFlags(i) & kDefaultSetting) == 0)
						{
							// A takes precedence over B unless A is a default
							// setting
							mDataStore.setRecordData(j, dataA); // overwrite
																// no-uid
						}
						// After removing i, the next record shifts into i. --i together with the
						// outer ++i revisits that slot, and break starts a fresh inner scan for
						// it.
						mDataStore.removeRecord(i); // kill the non-uid record,
													// adjust
						--i;
						--j;
						break; // wind back for correct j+1 iteration
					} else if (iUIDB < 0) {
						// if the sync has been confirmed
						if (iUIDB == -iUIDA
								&& mDataStore.autoSyncWaitForConfirm(j) == true)
						{
							// Since we have been confirmed we don't have to
							// retag the negative uids..
							mDataStore.autoSyncWaitForConfirm(j, false);
						} else if ((mDataStore.getRecordFlags(j) & kDefaultSetting) == 0)
						{
							// B takes precedence over A unless B is a default
							// setting
							mDataStore.setRecordData(i, dataB); // overwrite
																// no-uid
						}
						// j is decremented so the record shifted into j is compared next.
						mDataStore.removeRecord(j); // kill the non-uid record,
													// adjust
						--j;
					} else {
						// Both records have +uids, mess.
						DEBUG.p(new StringBuffer("### SettingsDB(")
								.append(mDataStore.getFullName()).append("): ")
								.append("dupl. recs with +uids").toString());
						// Both uids positive: the record with the lower uid is kept.
						if (iUIDA < iUIDB) {
							DEBUG.p(new StringBuffer(
									"- remove rec, uid = ").append(iUIDB)
									.toString());
							mDataStore.removeRecord(j);
							--j;
						} else if (iUIDA > iUIDB) {
							DEBUG.p(new StringBuffer(
									"- remove rec, uid = ").append(iUIDA)
									.toString());
							mDataStore.removeRecord(i);
							i--;
							j--;
							break;
						} else {
							// The uids match, so delete them without
							// affecting the autosync engine.
							DEBUG.p("- ALERT: dupl. recs have matching uids!");
							DEBUG.p(new StringBuffer("- remove rec ")
									.append(j).append(", no autosync")
									.toString());
							// Equal uids: the duplicate is removed without reporting the deletion
							// to auto-sync.
							mDataStore.removeRecordWithoutAutoSync(j);
							j--;
						}
					}
				}
			}
		}
	}

	private final void preflight_RemoveBogusRecords() {
		byte data[];
		// remove bogus records
		for (int ii = 0; ii < mDataStore.getRecordCount(); ++ii) {
			data = mDataStore.getRecordData(ii);
			// --ii so the record that slides into ii is checked as well. This runs before
			// resolveAllRecords, which reads bytes 0 and 1 of each record it compares.
			if (data == null || data.length == 0) {
				mDataStore.removeRecord(ii);
				--ii;
			}
		}
	}

	protected void resolveAutoSyncConflicts()
	{
		try {
			// Holding the DataStore's lock keeps record indexes stable across cleanup, merge and
			// sort.
			synchronized (mDataStore) {
				preflight_RemoveBogusRecords();

				resolveAllRecords();
				sort();
			}
		} catch (Exception e) {
		}

		// Reached even when resolution threw, because the exception is swallowed above.
		mDataStore.doneResolvingConflict();

		Application app = Application.getCurrentApp();

		// The notifyee gets the same -30 type. A second event carries the store's full name as its
		// argument.
		if (mAutoSyncNotifyee != null && app != null)
			app
					.sendEvent(new Event(mAutoSyncNotifyee,
							-30,
							0, 0, null));

		if (app != null)
			app.sendEvent(new Event(
					-30, 0, 0,
					mDataStore.getFullName()));
	}

	// ---------------------------------------
	public void setAutoSyncNotifyee(Listener obj) {
		mAutoSyncNotifyee = obj;
	}

	// ---------------------------------------
	/**
	 * Construct a <code>SettingsDB</code> called <code>dataBaseName</code>.
	 * 
	 * @param dataBaseName
	 *            The <i>full name</i> of the <code>DataStore</code>. The
	 *            <i>full name</i> of a <code>DataStore</code> is it's
	 *            <i>database type</i> combined with it's <i>name</i>.
	 */
	public SettingsDB(String dataBaseName, boolean create) {
		// An existing store is reused; otherwise createDataStore gets the create flag. Either way
		// this object registers as the store's auto-sync notifyee for conflict resolving.
		mDataStore = DataStore.findDataStore(dataBaseName);

		// if we can't find the db, we make it.
		if (mDataStore == null) {
			mDataStore = DataStore.createDataStore(dataBaseName, create);
		}

		mDataStore.setAutoSyncNotifyee(this); // for conflict resolving
	}

	/**
	 * Construct a <code>SettingsDB</code> called
	 * <code>dataBaseName</code>. A full name for a <code>DataStore</code> is it
	 * combined <i>database type</i> and <i>name</i>.
	 * 
	 * @param dataBaseName
	 *            The <i>name</i> of the <code>DataStore</code>.
	 */
	public SettingsDB(String dataBaseName) {
		this(dataBaseName, false);
	}
}
