/*
 * Keeps one tone record as a single byte array: four-byte integer fields at fixed offsets, then
 * the audio data, name, group name and product ID, each after its own four-byte length.
 * getFieldOffset turns a field number into a byte offset, and for the variable fields it adds up
 * the stored lengths, so every later offset moves when an earlier length changes. Setters of
 * variable fields rebuild the array through writeBytes and then store the new length. Readers copy
 * bytes out with readBytes or readString, createTone builds a Tone from the fields, and
 * setByteArray loads a stored record and checks its structure version.
 */
package danger.audio;

import danger.internal.Date;
import danger.util.ByteArray;
import danger.util.DEBUG;
import danger.util.StringUtils;

/**
ToneRecordStore is an object to represent a tone record in the db
*/
public class ToneRecordStore implements Cloneable
{
	/**
	 * These are field numbers, not offsets: fields up to kData sit at field * 4, so kDataType is
	 * at byte 68 and kData starts at byte 76. The five unused slots hold those offsets in place.
	 */
	private interface Field
	{
		int kStructureVersion = 0;

		int kToneOrigin = 1;
		int kDateCreated = 2;

		int kToneRouteBus = 3;
		int kToneVolume = 4;
		int kTonePriority = 5;
		int kToneClass = 6;
		int kToneFilter = 7;
		int kToneResourceID = 8;
		int kToneLoop = 9;//boolean
		int kToneTempo = 10;
		int kToneTranspose = 11;

		int kUnused0 = 12;
		int kUnused1 = 13;
		int kUnused2 = 14;
		int kUnused3 = 15;
		int kUnused4 = 16;

		int kDataType = 17;//Tone type
		int kDataSize = 18;//size of Data
		int kData = 19;

		//variable length fields follow the data
		int kNameLength = 20;
		int kName = 21;
		int kGroupNameLength = 22;
		int kGroupName = 23;
		int kProductIDLength = 24;
		int kProductID = 25;

		int kLast = kProductID;
	}

	/**
	 * Format codes stored in the kDataType field; createTone builds a Tone only for MIDI, RMF,
	 * WAV, AIF and NRT.
	 */
	public interface Type
	{
		int INVALID = -1;
		int UNKNOWN = 0;
		int MIDI = 1;
		int RMF = 2;
		int WAV = 3;
		int AIF = 4;
		int RTX = 5;
		int NRT = 6;
	}

	/**
	 * kLast is 25, so a new record is 100 zero bytes. That covers the fixed fields and the name,
	 * group name and product ID length fields, which sit at 76, 80 and 84 while all stored lengths
	 * are zero.
	 */
	private static final int kMinCreationSize = Field.kLast * 4;//has to be big enough to store fields
	/**
	 * setStructureVersion writes this value and setByteArray requires it; a loaded record holding
	 * any other value is rejected.
	 */
	private static final int kFieldStructureVersion = 1;

	/**
	 * Held only in the object, not in mData, so toByteArray does not include it and pDefault
	 * resets it to 0.
	 */
	private int mRuntimeID;//used in runtime tone library

	private byte[] mData = null;
	/**
	 * mData must be allocated before the setters run, because each one writes into it. The zeroed
	 * buffer leaves every stored length at zero, and the INVALID type makes createTone return null
	 * until audio data is set.
	 */
	void pDefault()
	{
		mData = new byte[kMinCreationSize];
		setDateCreated(new Date());
		setStructureVersion();
		setAudioDataType(Type.INVALID);//there is no tone type yet
		mRuntimeID = 0;
	}

	public ToneRecordStore()
	{
		pDefault();
	}

	public Object clone()
	{
		try
		{
			// The clone gets its own copy of the record's bytes.
			ToneRecordStore clone = (ToneRecordStore) super.clone();
			clone.mData = toByteArray();
			return clone;
		}
		catch(CloneNotSupportedException cnse)
		{
			throw new RuntimeException();
		}
	}

	byte[] toByteArray()
	{
		byte[] data = new byte[mData.length];
		System.arraycopy(mData, 0, data, 0, mData.length);
		return data;
	}


	public int size()
	{
		return mData.length;//the entire size of the structure
	}


	public void setRuntimeID(int runtimeID)
	{
		this.mRuntimeID = runtimeID;
	}


	public int getRuntimeID()
	{
		return mRuntimeID;
	}


	/**
	 * Returns true only when the first four bytes of the copy hold kFieldStructureVersion; a null
	 * argument leaves mData unchanged.
	 */
	boolean setByteArray(byte[] data)
	{//the copy is kept even if the structure version doesn't match
		if(data != null)
		{
			byte[] byteData = new byte[data.length];
			System.arraycopy(data, 0, byteData, 0, data.length);
			mData = byteData;
			if(getStructureVersion() != kFieldStructureVersion)
			{
				DEBUG.p("AUDIO::ToneRecordStore structure invalid version");
				return false;
			}
			else
			{
				return true;
			}
		}
		else
		{
			DEBUG.p("AUDIO::ToneRecordStore null data");
			return false;
		}
	}


	public int getAudioDataType()
	{
		return ByteArray.readInt(mData, getFieldOffset(Field.kDataType));
	}

	public int getAudioDataSize()
	{
		return ByteArray.readInt(mData, getFieldOffset(Field.kDataSize));
	}


	public byte[] getAudioData()
	{
		// The size comes from kDataSize and the bytes are copied from offset 76; a stored size
		// that runs past the buffer makes arraycopy throw.
		int length = ByteArray.readInt(mData, getFieldOffset(Field.kDataSize));
		return readBytes(getFieldOffset(Field.kData), length);
	}


	/**
	 * NRT data is passed to Tone as a hex string of the audio bytes, not as the raw bytes. Any
	 * other type, including INVALID from a new record, returns null and skips the product ID,
	 * volume, origin and route setters.
	 */
	public Tone createTone()
	{
		Tone tone = null;

		switch(getAudioDataType())
		{
			case Type.MIDI:
			case Type.RMF:
			case Type.WAV:
			case Type.AIF:
			{
				tone = new Tone(getAudioData(),
					getToneResourceID(), false, getToneLooped(),
					getTonePriority(), getToneVolume(), getToneFilter(), getToneClass(), getName(),
					getGroupName());
				break;
			}
			case Type.NRT:
			{
				tone = new Tone(false, getToneResourceID(),
					StringUtils.bytesToHexString(getAudioData()), false,
					getToneLooped(), getTonePriority(), getToneVolume(),
					getToneFilter(), getToneClass(), getName(), getGroupName());
				break;
			}
		}

		if(tone != null)
		{
			tone.setProductID(getProductID());
			tone.setDefaultVolume(getToneVolume());
			tone.setOrigin(getToneOrigin());
			tone.setRoute(getToneRoute());
		}
		return tone;
	}


	public int getNameLength()
	{
		return ByteArray.readInt(mData, getFieldOffset(Field.kNameLength));
	}

	public void setName(String name)
	{
		// Order matters: writeBytes reads the old name length to know how many bytes to replace,
		// so the new length is stored only afterwards. A null name throws NullPointerException in
		// getBytes before the buffer changes.
		writeString(Field.kName, name);
		setNameLength(name.getBytes().length);
	}

	public String getName()
	{
		return readString(getFieldOffset(Field.kName), getNameLength());
	}

	public int getProductIDLength()
	{
		return ByteArray.readInt(mData, getFieldOffset(Field.kProductIDLength));
	}

	private final void setProductIDLength(int length)
	{
		ByteArray.writeInt(mData, getFieldOffset(Field.kProductIDLength), length);
	}


	public void setToneRoute(int routeBus)
	{
		ByteArray.writeInt(mData, getFieldOffset(Field.kToneRouteBus), routeBus);
 	}


	public int getToneRoute()
	{
		return ByteArray.readInt(mData, getFieldOffset(Field.kToneRouteBus));
	}


	public void setProductID(String productID)
	{
		writeString(Field.kProductID, productID);
		setProductIDLength(productID.getBytes().length);
	}


	public String getProductID()
	{
		return readString(getFieldOffset(Field.kProductID), getProductIDLength());
	}


	public int getGroupNameLength()
	{
		return ByteArray.readInt(mData, getFieldOffset(Field.kGroupNameLength));
	}


	public void setGroupName(String groupName)
	{
		writeString(Field.kGroupName, groupName);
		setGroupNameLength(groupName.getBytes().length);
	}


	public String getGroupName()
	{
		return readString(getFieldOffset(Field.kGroupName), getGroupNameLength());
	}

	public Date getDateCreated()
	{
		int unixTimeGMT = ByteArray.readInt(mData, getFieldOffset(Field.kDateCreated));
		return new Date(unixTimeGMT);
	}

	public void dumpRecord()
	{
		DEBUG.p("--- Dumping ToneStoreRecord");
		DEBUG.p("Date: " + getDateCreated().getUnixTimeGMT() +
			" at offset " + getFieldOffset(Field.kDateCreated));
		DEBUG.p("Type: " + getAudioDataType() +
			" at offset " + getFieldOffset(Field.kDataType));
		DEBUG.p("Data size: " + getAudioDataSize() +
			" at offset " + getFieldOffset(Field.kDataSize));
		DEBUG.p("Name size: " + getNameLength() +
			" at offset " + getFieldOffset(Field.kNameLength));
		DEBUG.p("Name:" + getName());
		DEBUG.p("Data:");
		DEBUG.hexDump(getAudioData(), 0, false, true);

		DEBUG.p("--- End");
	}

	void setAudioDataType(int dataType)
	{
		ByteArray.writeInt(mData, getFieldOffset(Field.kDataType), dataType);
	}

	void setAudioData(byte[] data, int size_of_data, int audio_data_type)
	{//for the convenience of setting values
		// The bytes are written first, while kDataSize still holds the old size that writeBytes
		// needs; only the first size_of_data bytes of data are copied. Every name, group and
		// product ID offset then shifts by the change in size.
		writeBytes(Field.kData, data, size_of_data);
		setAudioDataSize(size_of_data);
		setAudioDataType(audio_data_type);
	}

	void setDateCreated(Date date)
	{
		ByteArray.writeInt(mData, getFieldOffset(Field.kDateCreated), date.getUnixTimeGMT());
	}



 	void setToneOrigin(int value)
 	{
 		ByteArray.writeInt(mData, getFieldOffset(Field.kToneOrigin), value);
 	}

	int getToneOrigin()
	{
		return ByteArray.readInt(mData, getFieldOffset(Field.kToneOrigin));
	}


	private final void setNameLength(int a)
	{
		ByteArray.writeInt(mData, getFieldOffset(Field.kNameLength), a);
	}

	private final void setGroupNameLength(int a)
	{
		ByteArray.writeInt(mData, getFieldOffset(Field.kGroupNameLength), a);
	}


	private final void setAudioDataSize(int value)
	{
		ByteArray.writeInt(mData, getFieldOffset(Field.kDataSize), value);
	}


	private final int getStructureVersion()
	{
		return ByteArray.readInt(mData, getFieldOffset(Field.kStructureVersion));
	}


	private final void setStructureVersion()
	{
		ByteArray.writeInt(mData, getFieldOffset(Field.kStructureVersion), kFieldStructureVersion);
	}


//accessors for Tone.java to use
	int getToneVolume()
	{
		return ByteArray.readInt(mData, getFieldOffset(Field.kToneVolume));
	}

	void setToneVolume(int value)
	{
		ByteArray.writeInt(mData, getFieldOffset(Field.kToneVolume), value);
	}

	int getToneClass()
	{
		return ByteArray.readInt(mData, getFieldOffset(Field.kToneClass));
	}

	void setToneClass(int value)
	{
		ByteArray.writeInt(mData, getFieldOffset(Field.kToneClass), value);
	}

	int getToneFilter()
	{
		return ByteArray.readInt(mData, getFieldOffset(Field.kToneFilter));
	}

	void setToneFilter(int value)
	{
		ByteArray.writeInt(mData, getFieldOffset(Field.kToneFilter), value);
	}

	int getTonePriority()
	{
		return ByteArray.readInt(mData, getFieldOffset(Field.kTonePriority));
	}

	void setTonePriority(int value)
	{
		ByteArray.writeInt(mData, getFieldOffset(Field.kTonePriority), value);
	}

	int getToneResourceID()
	{
		return ByteArray.readInt(mData, getFieldOffset(Field.kToneResourceID));
	}

	void setToneResourceID(int value)
	{
		ByteArray.writeInt(mData, getFieldOffset(Field.kToneResourceID), value);
	}

	int getToneTranspose()
	{
		return ByteArray.readInt(mData, getFieldOffset(Field.kToneTranspose));

	}

	void setToneTranspose(int value)
	{
		ByteArray.writeInt(mData, getFieldOffset(Field.kToneTranspose), value);
	}

	int getToneTempo()
	{
		return ByteArray.readInt(mData, getFieldOffset(Field.kToneTempo));
	}

	void setToneTempo(int value)
	{
		ByteArray.writeInt(mData, getFieldOffset(Field.kToneTempo), value);
	}

	boolean getToneLooped()
	{
		int loopCount = ByteArray.readInt(mData, getFieldOffset(Field.kToneLoop));
		// setToneLooped stores 1 or 0, and any nonzero value read back counts as looped.
		return loopCount != 0;
	}

	void setToneLooped(boolean value)
	{
		ByteArray.writeInt(mData, getFieldOffset(Field.kToneLoop), (value ? 1 : 0));
	}

	//returns -1 for an unknown field
	private final int getFieldOffset(int field)
	{
		int fieldOffset = -1;
		// The variable fields are chained: each length field follows the previous variable field,
		// whose size is read from its own length field. Example: 10 bytes of audio and a 4-byte
		// name put kNameLength at 86, kName at 90, kGroupNameLength at 94 and kGroupName at 98.
		switch(field)
		{
			// fixed size fields, four bytes each
			case Field.kStructureVersion:
			case Field.kToneOrigin:
			case Field.kDateCreated:
			case Field.kToneRouteBus:
			case Field.kToneVolume:
			case Field.kTonePriority:
			case Field.kToneClass:
			case Field.kToneFilter:

			case Field.kToneResourceID:
			case Field.kToneLoop:
			case Field.kToneTempo:
			case Field.kToneTranspose:
			case Field.kUnused0:
			case Field.kUnused1:
			case Field.kUnused2:
			case Field.kUnused3:
			case Field.kUnused4:

			case Field.kDataType:
			case Field.kDataSize:
			case Field.kData:
				fieldOffset = field * 4;
				break;
			case Field.kNameLength:
				// The name length field follows the audio data, so its offset is 76 plus the
				// stored data size.
				int byteSignature = ByteArray.readInt(mData, getFieldOffset(Field.kDataSize));
				fieldOffset = getFieldOffset(Field.kData) + byteSignature;
			break;
			case Field.kName:
				fieldOffset = getFieldOffset(Field.kNameLength) + 4;//four byte length field
				break;
			case Field.kGroupNameLength:
				int nameLength = ByteArray.readInt(mData, getFieldOffset(Field.kNameLength));
				fieldOffset = getFieldOffset(Field.kName) + nameLength;
				break;
			case Field.kGroupName:
				fieldOffset = getFieldOffset(Field.kGroupNameLength) + 4;//four byte length field
				break;
			case Field.kProductIDLength:
				int groupNameLength = ByteArray.readInt(mData, getFieldOffset(Field.kGroupNameLength));
				fieldOffset = getFieldOffset(Field.kGroupName) + groupNameLength;
				break;
			case Field.kProductID:
				fieldOffset = getFieldOffset(Field.kProductIDLength) + 4;
				break;
			default:
				DEBUG.p("AUDIO::ToneRecordStore.GetFieldOffset invalid field " + field);
		}
		return fieldOffset;
	}

	private final byte[] readBytes(int field, int length)
	{
		// The field parameter here is a byte offset from getFieldOffset, not a field number.
		byte[] dest = new byte[length];
		System.arraycopy(mData, field, dest, 0, length);
		return dest;
	}


	private final void writeBytes(int field, byte[] data)
	{
		writeBytes(field, data, data.length);
	}

	//replaces a variable length field; its length is stored in the preceding field
	private final void writeBytes(int field, byte[] data, int length)
	{
		byte[] dest;
		byte[] src;
		int old_length = 0;
		// field - 1 is always the length field of the field being written (kDataSize for kData,
		// kNameLength for kName), so this is the number of bytes being replaced.
		old_length = ByteArray.readInt(mData, getFieldOffset(field - 1));

		// Example: a 100-byte record with an empty name that gets a 5-byte name becomes 105 bytes.
		// Bytes 0-79 are copied, the name goes to 80-84, and the remaining 20 bytes move to
		// 85-104.
		dest = new byte[mData.length + (length - old_length)];
		src = mData;

		int df = getFieldOffset(field);//the begin
		try
		{
			System.arraycopy(src, 0, dest, 0, df);
			System.arraycopy(data, 0, dest, df, length);
			System.arraycopy(src, df + old_length, dest, df + length,
					src.length - (df + old_length));
		}
		catch(ArrayIndexOutOfBoundsException aioobe)
		{//the new buffer is kept anyway
			DEBUG.p("## Caught ArrayIndexOutOfBoundsException in ToneRecordStore.WriteBytes()");
		}
		mData = dest;
	}


	private final String readString(int field, int length)
	{
		String value = null;
		try
		{
			// Decodes with the platform default charset, the same charset getBytes used when
			// writeString stored the value.
			value = new String(mData, field/*offset*/, length);
		}
		catch(IndexOutOfBoundsException aioobe)
		{//returns null in that case
			DEBUG.p("ToneRecordStore.ReadString - IndexOutOfBoundsException");
		}
		return value;
	}


	private final void writeString(int field, String value)
	{
		writeBytes(field, value.getBytes());
	}

	/**
	 * Starts from a default record and replaces it with a copy of streamData. If streamData is
	 * null or has the wrong structure version, pDefault discards the copy, and the result is a
	 * fresh default record with a new creation date.
	 */
	public ToneRecordStore(byte[] streamData)
	{
		this();//defaults
		if(setByteArray(streamData))
		{
			//don't do anything here
		}
		else//there was a problem
		{
			this.pDefault();
		}
	}

	public ToneRecordStore(byte[] audio_data, int audio_data_type)
	{
		this();
		// The whole array is stored as audio data and the type is stored as given. A null
		// audio_data throws NullPointerException at .length.
		setAudioData(audio_data, audio_data.length, audio_data_type);
	}
}
