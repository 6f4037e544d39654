package danger.audio;

import danger.util.ByteArray;
import danger.util.DEBUG;

/**
    Profile is an encapsulation of a set of parameters used by the ProfileGallery 
    and other audio modules.  
    @see danger.audio.ProfileGallery*/

public class Profile implements Cloneable
{
	// CONSTANTS
	
		/** Initial size of the data of a newly created profile. The name
			is appended after it. This number has no bearing when reading
			an existing profile from a byte array. */
	private static final		int			kMinCreationSize = 64;
	
		/** This value indicates the version of this structure, not of any 
			particular profile. This covers the binary form of the structure only. */
	private static final	int			kFieldStructureVersion = 1;
	
	// FIELDS
		
		/** The packed data of the profile. */
	private				byte[]		mData;
		
		/** The runtime ID. Not persistent. */
	private				int			mRuntimeID;
		
	/**
	 * Object.clone is shallow, so the copy is given its own copy of mData. Setters on one
	 * profile do not change the other.
	 */
	public Object clone()
	{
		try {
			Profile copy = (Profile) super.clone();
			copy.mData = toByteArray();
			return copy;
		} catch (CloneNotSupportedException e) {
			// Cannot be reached, since the class implements Cloneable.
			throw new RuntimeException("shouldn't happen");
		}
	}
	
	// ACCESS
	
		/** Returns a copy of the packed representation of this profile. */
	byte [] toByteArray()
	{
		byte[] copy = new byte[ mData.length ];
		System.arraycopy(mData, 0, copy, 0, mData.length);
		
		return copy;
	}
	
		/** Sets a copy of the given byte array as the data of this profile. */
	void setByteArray(byte [] byteArray) {
		byte[] copy = new byte[byteArray.length];
		System.arraycopy(byteArray, 0, copy, 0, byteArray.length);
		
		mData = copy;
	}
	
		/** Gets the structure version for the current profile. */
	private final int getStructureVersion() {
		return ByteArray.readInt(mData, getFieldOffset(Field.kStructureVersion));
	}
	
		/** Sets the structure version for the current profile. */
	private final void setStructureVersion() {
		ByteArray.writeInt(mData,
			getFieldOffset(Field.kStructureVersion), kFieldStructureVersion);
	}

	// PROFILE CLASS
	
		/** Gets the class flags of this profile. See kClass field. */
	public int getProfileClass() {
		return ByteArray.readInt(mData, getFieldOffset(Field.kClass));
	}

		/** Sets the class flags of this profile. See kClass field. */
	public void setProfileClass(int clas) {
		ByteArray.writeInt(mData, getFieldOffset(Field.kClass), clas);
	}	
		
	// ALLOW FLASH
	
		/** Gets whether flasher (status flashing) is enabled. */
	public boolean allowFlash() {
		// setFlash stores 100 or 0, but any positive stored value reads as allowed.
		return (ByteArray.readInt(mData, getFieldOffset(Field.kFlashVolume)) > 0);
	}

		/** Sets the whether flasher is enabled. Notify observers afterwards. */
	public void setFlash(boolean allowFlash) {
		ByteArray.writeInt(mData,
			getFieldOffset(Field.kFlashVolume), (allowFlash ? 100 : 0));
		ProfileGallery.update(this);
	}
		 
	// ALLOW BUZZ
	
		/** Gets whether buzzer is enabled. */
	public boolean allowBuzz() {
		return (ByteArray.readInt(mData, getFieldOffset(Field.kBuzzVolume)) > 0);
	}

		/** Sets the whether buzzer is enabled. Notify observers afterwards. */
	public void setBuzz(boolean allowBuzz) {
		ByteArray.writeInt(mData, getFieldOffset(Field.kBuzzVolume), (allowBuzz ? 100 : 0));
		ProfileGallery.update(this);
	}
	
	// MAX VOLUME
	
		/** Gets the highest of the master, foreground, background,
			system and key volumes. */
	public int getMaxVolume()
	{
		// Starting at 0 means the result is never below 0, even if every stored volume is
		// negative.
		int volume = 0;
	
		// Includes the master volume, which the constructor sets to 100, so a profile built by the
		// constructor returns 100 here.
		int[] volumeArray = {
			getMasterVolume(),
			getForegroundVolume(),
			getBackgroundVolume(),
			getSystemVolume(),
			getKeyVolume(),
		};
		
		int count = volumeArray.length;
		for(int index = 0; index < count; index++) {
			if(volumeArray[index] > volume) {
				volume = volumeArray[index];
			}
		}
 
		return volume;
	}
	
	// MASTER VOLUME

		/** Gets profile's master volume. */
	private final int getMasterVolume() {
		return ByteArray.readInt(mData, getFieldOffset(Field.kMasterVolume));
	}

		/** Sets profile's master volume. [0,100]. */
	private final void setMasterVolume(int volume) {
		ByteArray.writeInt(mData, getFieldOffset(Field.kMasterVolume), volume);
	}
	
	// FOREGROUND VOLUME
	
		/** Gets profile's foreground volume. [0,100] */
	public int getForegroundVolume() {
		return ByteArray.readInt(mData, getFieldOffset(Field.kForegroundVolume));
	}

		/** Sets profile's foreground volume. [0,100]. Notify observers afterwards.*/
	public void setForegroundVolume(int v) {
		ByteArray.writeInt(mData, getFieldOffset(Field.kForegroundVolume), v);
		ProfileGallery.update(this);
	}

	// BACKGROUND VOLUME
	
		/** Gets profile's background volume. [0,100] */
	public int getBackgroundVolume() {
		return ByteArray.readInt(mData, getFieldOffset(Field.kBackgroundVolume));
	}

		/** Sets the profile's background volume. [0,100]. Notify observers afterwards.*/
	public void setBackgroundVolume(int v) {
		ByteArray.writeInt(mData, getFieldOffset(Field.kBackgroundVolume), v);
		ProfileGallery.update(this);
	}
	
	// SYSTEM VOLUME
	
		/** Gets the profile's system volume. [0,100] */
	public int getSystemVolume() {
		return ByteArray.readInt(mData, getFieldOffset(Field.kSystemVolume));
	}

		/** Sets the profile's system sounds volume. [0,100]. Notify observers afterwards.*/
	public void setSystemVolume(int v) {
		ByteArray.writeInt(mData, getFieldOffset(Field.kSystemVolume), v);
		ProfileGallery.update(this);
	}
	
	// KEY VOLUME
	
		/** Gets profile's key volume. [0,100] */	
	public int getKeyVolume() {
		return ByteArray.readInt(mData, getFieldOffset(Field.kKeysVolume));
	}

		/** Sets the profile's key (keypad) volume. [0,100]. Notify observers afterwards.*/
	public void setKeyVolume(int v) {
		ByteArray.writeInt(mData, getFieldOffset(Field.kKeysVolume), v);
		ProfileGallery.update(this);
	}
	
	// ROUTE
	
		/** Gets the audio route for this profile. */
	public int getRoute() {
		return ByteArray.readInt(mData, getFieldOffset(Field.kRoute));
	}

		/** Sets the audio route. Notify observers afterwards.*/
	public void setRoute(int route) {
		ByteArray.writeInt(mData, getFieldOffset(Field.kRoute), route);
		ProfileGallery.update(this);
	}
	
	// NAME
	
		/** Gets the profile's name. */
	public String getName() {
		// Reads getNameLength() bytes from offset 64; the result is null if that range runs past
		// the end of mData.
		int nameLength = getNameLength();
		return readString(getFieldOffset(Field.kName), nameLength);
	}
		
		/** Gets the length of this profile's name. */
	public int getNameLength() {
		return ByteArray.readInt(mData, getFieldOffset(Field.kNameLength));
	}

		/** Sets profile's name and updates kNameLength .
			Notify observers afterwards. */
	public void setName(String name) {
		// Order matters: writeBytes reads the old name length from kNameLength to know how many
		// bytes to replace, so the length may be updated only after the bytes are written.
		writeString(Field.kName, name);
		setNameLength(name.getBytes().length);
		ProfileGallery.update(this);
	}
		
		/** Sets profile's name length. */
	private final void setNameLength(int length) {
		ByteArray.writeInt(mData, getFieldOffset(Field.kNameLength), length);
	}
	
//	=============================
//	Runtime ID (not persistent).
//	=============================
	
	public void setRuntimeID(int runtimeID) {
		mRuntimeID = runtimeID;
		ProfileGallery.update(this);
	}
	
	public int getRuntimeID() {
		return mRuntimeID;
	}

	// ==============================
	//	IMPLEMENTATION HELPERS
	// ==============================

		/** Returns offset of field. */
	private final int getFieldOffset(int field) {
		// Fixed fields sit at index times 4, e.g. kRoute (7) at 28 and kNameLength (15) at 60.
		switch (field) {
		//	Fields up to the name length are 4-byte words;
		//	the name bytes follow the name length.
			case Field.kStructureVersion:
			case Field.kForegroundVolume:
			case Field.kBackgroundVolume:
			case Field.kSystemVolume:
			case Field.kKeysVolume:
			case Field.kBuzzVolume:
			case Field.kFlashVolume:
			case Field.kRoute:
			case Field.kClass:
			case Field.kMasterVolume:
			case Field.kUnused1:
			case Field.kUnused2:
			case Field.kUnused3:
			case Field.kUnused4:
			case Field.kUnused5:
			case Field.kNameLength:
				return (field*4);
				
			case Field.kName:
				// 60 + 4 = 64, the first byte after the fixed words, which is why kMinCreationSize
				// is 64.
				return getFieldOffset(Field.kNameLength)+4;
				
			default:
			       ;
		}
		// Unknown field indexes give -1.
		return -1;
	}

		/** Reads a block of bytes from mData helper method. */	
	private final byte[] readBytes(int startIndex, int length) {
		byte []ret = new byte[length];
		System.arraycopy(mData, startIndex, ret, 0, length);
		return ret;
	}

		/** Replaces the bytes of a variable-length field in mData. The old
			length is read from the field before it. */
	private final void writeBytes(int field, byte[] bytes) {
		writeBytes(field, bytes, bytes.length);
	}
	
	private final void writeBytes(int field, byte[] bytes, int numBytes) {
		// field-1 must be the length word of the field being written; only kName has one.
		final int oldBytes = ByteArray.readInt(mData, getFieldOffset(field-1));
		final int diffBytes = numBytes-oldBytes;
		
		// The new bytes replace the old bytes of the field; everything
		// following the field is shifted by the size difference.
		byte []ptr = new byte[mData.length + diffBytes];
		final int startIndex = getFieldOffset(field);
		
		try {
		/*	Copy bytes up to and not including the start index */
			System.arraycopy(mData, 0, ptr, 0, startIndex);
		
		/*	Write new bytes at offset */
			System.arraycopy(bytes, 0, ptr, startIndex, numBytes);
		
		/*	Write the bytes following the old field data */
			System.arraycopy(mData, startIndex+oldBytes, ptr, 
				(startIndex+numBytes), (mData.length-(startIndex+oldBytes)));
			
		} catch (ArrayIndexOutOfBoundsException e) {
			DEBUG.p("## Caught ArrayIndexOutOfBoundsException in Profile.WriteBytes()");
		}
		
		mData = ptr;
	}
	
		/** Reads a string from mData. Returns null if the range is invalid. */
	private final String readString(int startIndex, int numChars)
	{
		String ret = null;
		
		try {
			ret = new String(mData, startIndex, numChars);
		} catch (ArrayIndexOutOfBoundsException e) {
			DEBUG.p("Profile.ReadString - ArrayIndexOutOfBoundsException");
		}
		return ret;
	}

		/** Writes a string to mData. */	
	private final void writeString(int field, String s)
	{
		writeBytes(field, s.getBytes());
	}
	
	// ==============================
	//	CONSTRUCTORS
	// ==============================

		/** Creates a new profile from scratch. */
	public Profile(String name, int foregroundVolume, int backgroundVolume, 
					int systemVolume, int keyVolume, boolean allowFlash, 
					boolean allowBuzz, int route, int clas)
	{
		// 64 bytes hold the 16 fixed words, all 0 at first, so the name length reads as 0 and
		// setName inserts the name at offset 64, growing the array to 64 plus the name's byte
		// count.
		mData = new byte[kMinCreationSize];
		setStructureVersion();
		setName(name);
		setProfileClass(clas);
		setRoute(route);
		// These setters call ProfileGallery.update, which does nothing here because a profile
		// still being built cannot be the current one.
		setFlash(allowFlash);
		setBuzz(allowBuzz);
		setForegroundVolume(foregroundVolume);
		// The master volume has no public setter; only this constructor writes it.
		setMasterVolume(100);
		setBackgroundVolume(backgroundVolume);
		setSystemVolume(systemVolume);
		setKeyVolume(keyVolume);
		mRuntimeID = 0;
	}
	
		/** Reads this profile from a packed byte array. */
	Profile(byte [] byteArray) {
		// Neither the length nor the structure version of the array is checked.
		setByteArray(byteArray);
		mRuntimeID = 0;
	}

// ==============================
//	INTERFACES
// ==============================

	/** List of fields of the profile. The field index * 4 is
		the byte offset of the field in mData -- WITH THE EXCEPTION OF
		raw string data, which follows the name length. */
	private interface Field
	{
		/**
		 * Word indexes run from 0 to 16. Inserting or reordering a field moves every later offset
		 * and changes the meaning of stored profiles.
		 */
		int kStructureVersion = 0;
		
		int kForegroundVolume = (kStructureVersion+1);
		int kBackgroundVolume = (kForegroundVolume+1);
		int kSystemVolume = (kBackgroundVolume+1);
		int kKeysVolume = (kSystemVolume+1);
		
		int kBuzzVolume = (kKeysVolume+1);
		int kFlashVolume = (kBuzzVolume+1);
		
		int kRoute = (kFlashVolume+1);
		int kClass = (kRoute+1);

		int kMasterVolume = (kClass+1);
		
			/** Reserved. */
		int kUnused1 = (kMasterVolume+1);
		int kUnused2 = (kUnused1+1);
		int kUnused3 = (kUnused2+1);
		int kUnused4 = (kUnused3+1);
		int kUnused5 = (kUnused4+1);

		
		int kNameLength = (kUnused5+1);
		int kName = (kNameLength+1);
			
		int kLast = kName;
		}
}

// END Profile.java
