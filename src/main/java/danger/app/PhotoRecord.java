package danger.app;

import danger.internal.Date;
import danger.io.NetworkObject;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.system.Bitmaps;
import danger.system.Hardware;
import danger.ui.Bitmap;
import danger.util.DEBUG;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * One photo of the gallery: its encoded image data (raw type 2 JPEG, 3 simulator data), name,
 * creation date and the modification marks the service sync compares. It is stored in the gallery
 * DataStore as getByteArray() and travels to the service as network object 62.
 */
public class PhotoRecord implements Storable
{
	/**
	 * Number of the last default name given; PhotoReviewView steps it back when a shot is
	 * retried, so the next shot reuses the number.
	 */
	public static int sNameID = 0;

	// the highest UID handed out or seen, so new records never reuse one
	private static int sLastUID = 0;

	// the one decoder thread every record queues on
	private static ImageDecoderThread sDecoder;

	int mUID;
	String mName;
	int mDateCreated;		// seconds since 2000-01-01 GMT, as Hardware.getDate()
	int mDeviceLastMod;		// Hardware.getDate() of the last change made on the device
	int mServiceLastMod;	// the service's mark of the last version it stored; 0 until then
	int mRawType;
	int mWidth;
	int mHeight;
	byte[] mRawData;

	private Bitmap mDecodedBitmap;

	/**
	 * An empty record, filled by readFromStream (network object 62).
	 */
	public PhotoRecord()
	{
	}

	/**
	 * Rebuilds a record from the bytes getByteArray() gave.
	 */
	public PhotoRecord(byte[] storedRecord)
	{
		try
		{
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(storedRecord));
			int version = in.readInt();
			readFromStream(in, version);
		}
		catch (IOException e)
		{
			DEBUG.p("PhotoRecord: stored record unreadable: " + e);
		}
	}

	/**
	 * A new photo from the first length bytes of data (the caller reuses its buffer), with the
	 * next default name and the current date.
	 */
	public PhotoRecord(byte[] data, int length, int rawType, int width, int height)
	{
		mRawData = new byte[length];
		System.arraycopy(data, 0, mRawData, 0, length);
		mRawType = rawType;
		mWidth = width;
		mHeight = height;
		synchronized (PhotoRecord.class)
		{
			mUID = ++sLastUID;
			mName = "Photo " + (++sNameID) + ".jpg";
		}
		mDateCreated = Hardware.getDate();
		mDeviceLastMod = mDateCreated;
	}

	/**
	 * The record in the stored form: int version, then the network body.
	 */
	public byte[] getByteArray()
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		try
		{
			out.writeInt(getClassVersion());
			writeToStream(out);
		}
		catch (IOException e)
		{
			// a byte array stream does not fail
			DEBUG.p("PhotoRecord.getByteArray: " + e);
			return null;
		}
		return bytes.toByteArray();
	}

	public int getClassID()
	{
		return NetworkObject.TYPE_PHOTO_RECORD;
	}

	public int getClassVersion()
	{
		return 1;
	}

	/**
	 * Body: int uid, string name, int created, int device mod, int service mod, int raw type,
	 * int width, int height, binary data.
	 */
	public void writeToStream(ObjectOutputStream out) throws IOException
	{
		out.writeInt(mUID);
		out.writeString(mName);
		out.writeInt(mDateCreated);
		out.writeInt(mDeviceLastMod);
		out.writeInt(mServiceLastMod);
		out.writeInt(mRawType);
		out.writeInt(mWidth);
		out.writeInt(mHeight);
		out.writeBinary(mRawData);
	}

	public void readFromStream(ObjectInputStream in, int version) throws IOException
	{
		mUID = in.readInt();
		mName = in.readString();
		mDateCreated = in.readInt();
		mDeviceLastMod = in.readInt();
		mServiceLastMod = in.readInt();
		mRawType = in.readInt();
		mWidth = in.readInt();
		mHeight = in.readInt();
		mRawData = in.readBinary();
		mDecodedBitmap = null;
		synchronized (PhotoRecord.class)
		{
			if (mUID > sLastUID)
				sLastUID = mUID;
		}
	}

	public int getUid()
	{
		return mUID;
	}

	public String getName()
	{
		return mName;
	}

	public void setName(String name)
	{
		mName = name;
	}

	/**
	 * The name without a trailing ".ext"; a name whose only dot is its first character is kept.
	 */
	public String getNameNoExtension()
	{
		int dot = mName.lastIndexOf('.');
		if (dot <= 0)
			return mName;
		return mName.substring(0, dot);
	}

	public Date getDateCreated()
	{
		Date date = new Date();
		date.setDangerTimeGMT(mDateCreated);
		return date;
	}

	/**
	 * Marks the record as changed on the device now.
	 */
	public void touchDeviceMod()
	{
		mDeviceLastMod = Hardware.getDate();
	}

	public int getDeviceLastMod()
	{
		return mDeviceLastMod;
	}

	public int getServiceLastMod()
	{
		return mServiceLastMod;
	}

	public int getRawBitmapDataType()
	{
		return mRawType;
	}

	public byte[] getRawBitmapData()
	{
		return mRawData;
	}

	public void setDecodedBitmap(Bitmap bitmap)
	{
		mDecodedBitmap = bitmap;
	}

	/**
	 * The decoded image, decoded now on the caller's thread if it is not cached yet; null when the
	 * data does not decode.
	 */
	public Bitmap getDecodedBitmap()
	{
		Bitmap bitmap = mDecodedBitmap;
		if (bitmap == null)
		{
			bitmap = decoder().decodeBitmap(mRawType, mRawData);
			mDecodedBitmap = bitmap;
		}
		return bitmap;
	}

	/**
	 * The decoded image if it is cached. Otherwise the decode is queued on the shared decoder
	 * thread, which sends target -47 / BITMAP_DECODED with this record once it is done, and the
	 * empty-gallery picture is returned to draw meanwhile.
	 */
	public Bitmap getDecodedBitmapAsync(Listener target)
	{
		Bitmap bitmap = mDecodedBitmap;
		if (bitmap != null)
			return bitmap;
		decoder().queueDecodeTask(new Event(target, EventType.EVENT_PHOTO_GALLERY_UPDATED,
				EventType.BITMAP_DECODED, 0, this));
		return Bitmaps.get(ResourceIDs.ID_ICON_PHOTO_GALLERY_EMPTY);
	}

	private static ImageDecoderThread decoder()
	{
		synchronized (PhotoRecord.class)
		{
			// The decoder's constructor resets the shared task queue, so exactly one is made.
			if (sDecoder == null)
				sDecoder = new ImageDecoderThread();
			return sDecoder;
		}
	}
}
