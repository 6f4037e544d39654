// Stand-in for the remote service's object codec: one framed object as the service stand-in reads or writes it.
package danger.io;

import danger.app.PhotoRecordTransaction;
import danger.net.FunnelTransaction;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One object of the service link as the service stand-in sees it: class ID, class version, the
 * frame's sequence (when sequenced) and the body bytes.
 * <p>
 * A frame the stand-in received also carries the fields decoded from its body, by name (see
 * decode(); e.g. CellLocation 69 gives "oper", "lac", "cid", "location"), the ID of the device
 * that sent it (null before a login on that link) and, when the body did not match the layout of
 * its class, an "error" field. Tests read them with get().
 * <p>
 * A frame the stand-in sends is built with the put methods, which write the body in the wire
 * layout (big-endian; strings and binaries as int length + bytes, null as -1); as a Storable it
 * then writes that body.
 */
public class ServiceStandInFrame implements Storable
{
	/** the class ID */
	public final int mClassID;

	/** the class version of the body */
	public final int mVersion;

	/** true when the frame carried a valid sequence */
	public boolean mSequenced;

	/** the frame's sequence, when sequenced */
	public short mSequence;

	/** the device that sent it (received frames after a login), else null */
	public String mDeviceID;

	private byte[] mBody;
	private ByteArrayOutputStream mBuffer;
	private ObjectOutputStream mOut;
	private final Map mFields = Collections.synchronizedMap(new LinkedHashMap());

	/**
	 * A frame to be built with the put methods.
	 */
	public ServiceStandInFrame(int classID, int version)
	{
		mClassID = classID;
		mVersion = version;
		mBuffer = new ByteArrayOutputStream();
		mOut = new ObjectOutputStream(mBuffer);
	}

	/**
	 * A frame read off the link, with its body.
	 */
	ServiceStandInFrame(int classID, int version, boolean sequenced, short sequence, byte[] body)
	{
		mClassID = classID;
		mVersion = version;
		mSequenced = sequenced;
		mSequence = sequence;
		mBody = body;
	}

	/**
	 * A decoded field of a received frame, or null.
	 */
	public Object get(String name)
	{
		return mFields.get(name);
	}

	/**
	 * A decoded string field, or null.
	 */
	public String getString(String name)
	{
		Object value = mFields.get(name);
		return value == null ? null : value.toString();
	}

	/**
	 * A decoded number field, or the default.
	 */
	public int getInt(String name, int defaultValue)
	{
		Object value = mFields.get(name);
		return value instanceof Number ? ((Number) value).intValue() : defaultValue;
	}

	/**
	 * All decoded fields, in wire order.
	 */
	public Map getFields()
	{
		synchronized (mFields)
		{
			return new LinkedHashMap(mFields);
		}
	}

	/**
	 * The body bytes.
	 */
	public byte[] getBody()
	{
		if (mBody == null)
			mBody = mBuffer.toByteArray();
		return mBody;
	}

	void set(String name, Object value)
	{
		mFields.put(name, value);
	}

	public String toString()
	{
		StringBuilder s = new StringBuilder();
		s.append("class ").append(mClassID).append(" v").append(mVersion).append(mSequenced ? " seq " + mSequence : "")
				.append(mDeviceID != null ? " from " + mDeviceID : "").append(" {");
		for (Iterator i = getFields().entrySet().iterator(); i.hasNext();)
		{
			Map.Entry field = (Map.Entry) i.next();
			Object value = field.getValue();
			if (value instanceof int[])
				value = Arrays.toString((int[]) value);
			else if (value instanceof byte[])
				value = ((byte[]) value).length + " bytes";
			else if (value instanceof byte[][])
				value = ((byte[][]) value).length + " records";
			s.append(field.getKey()).append('=').append(value).append(i.hasNext() ? ", " : "");
		}
		return s.append('}').toString();
	}

	// ------------------------------------------------------------------------------------
	// building

	public ServiceStandInFrame putInt(int value)
	{
		try
		{
			mOut.writeInt(value);
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);	// a byte array stream does not fail
		}
		return this;
	}

	public ServiceStandInFrame putShort(int value)
	{
		try
		{
			mOut.writeShort((short) value);
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
		return this;
	}

	public ServiceStandInFrame putString(String value)
	{
		try
		{
			mOut.writeString(value);
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
		return this;
	}

	public ServiceStandInFrame putBinary(byte[] value)
	{
		try
		{
			mOut.writeBinary(value);
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
		return this;
	}

	/**
	 * Writes the bytes as they are (no count).
	 */
	public ServiceStandInFrame putBytes(byte[] value)
	{
		try
		{
			mOut.writeBytes(value);
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
		return this;
	}

	// ------------------------------------------------------------------------------------
	// Storable: a built frame writes its body as it is

	public int getClassID()
	{
		return mClassID;
	}

	public int getClassVersion()
	{
		return mVersion;
	}

	public void writeToStream(ObjectOutputStream out) throws IOException
	{
		out.writeBytes(getBody());
	}

	public void readFromStream(ObjectInputStream in, int version) throws IOException
	{
		throw new IOException("a stand-in frame is read by ServiceStandIn, not by makeObject");
	}

	// ------------------------------------------------------------------------------------
	// decoding what the client sends: each class's fields in the order its writeToStream writes them

	/**
	 * Decodes the body into named fields by the layout of its class and version. A body that is
	 * shorter or longer than the layout gives the field "error" and false; an unknown class
	 * keeps only its body and gives true.
	 */
	boolean decode()
	{
		ByteArrayInputStream bytes = new ByteArrayInputStream(getBody());
		ObjectInputStream in = new ObjectInputStream(bytes);
		try
		{
			decodeBody(in);
			if (bytes.available() > 0)
				throw new IOException(bytes.available() + " byte(s) left after the body");
			return true;
		}
		catch (IOException e)
		{
			set("error", e.getMessage());
			return false;
		}
	}

	private void decodeBody(ObjectInputStream in) throws IOException
	{
		switch (mClassID)
		{
			case NetworkObject.TYPE_BACKINGSTORE_TRANSACTION:	// 11, the writer's layout
			{
				set("db", in.readString());
				set("dbVersion", Integer.valueOf(mVersion > 1 ? in.readInt() : 0));
				short command = in.readShort();
				set("command", Integer.valueOf(command));
				int count = in.readInt();
				int[] uids = new int[Math.max(count, 0)];
				int[] newUids = new int[uids.length];
				byte[][] records = new byte[uids.length][];
				for (int i = 0; i < uids.length; i++)
				{
					uids[i] = in.readInt();
					if (command == BackingStoreTransaction.EVENT_BACKINGSTORE_UPDATE_UID)
						newUids[i] = in.readInt();
					else
					{
						int size = in.readInt();
						if (size < 0)
							throw new IOException("record size " + size);
						records[i] = new byte[size];
						in.readBytes(records[i]);
					}
				}
				set("uids", uids);
				if (command == BackingStoreTransaction.EVENT_BACKINGSTORE_UPDATE_UID)
					set("newUids", newUids);
				else
					set("records", records);
				break;
			}

			case NetworkObject.TYPE_ACK_OBJECT:		// 14
				set("highest", Short.valueOf(in.readShort()));
				break;

			case NetworkObject.TYPE_PING_REQUEST:	// 15: the client's v1 Ping writes a binary too
			case NetworkObject.TYPE_PING_REPLY:		// 16
			{
				byte[] payload = getBody().length > 0 ? in.readBinary() : null;
				set("payload", Integer.valueOf(payload == null ? 0 : payload.length));
				break;
			}

			case NetworkObject.TYPE_DEVICE_INFO:	// 29
				set("userID", Integer.valueOf(in.readInt()));
				set("first", in.readString());
				set("last", in.readString());
				set("quota", Integer.valueOf(in.readInt()));
				break;

			case NetworkObject.TYPE_SERVICE_LOGIN:	// 43
			{
				short type = in.readShort();
				set("type", Integer.valueOf(type));
				set("user", type == 1 ? in.readString() : null);
				set("password", in.readString());
				set("sim", in.readString());
				set("deviceIDType", in.readString());
				set("device", in.readString());
				set("locationKey", in.readBinary());
				break;
			}

			case NetworkObject.TYPE_IDENTITY_CHECK:			// 45
			case NetworkObject.TYPE_SESSION_LOCATION_CHECK:	// 64
				set("sim", in.readString());
				set("deviceIDType", in.readString());
				set("device", in.readString());
				break;

			case NetworkObject.TYPE_DROP_BOX_INFO:	// 47
			{
				boolean hasInfo = mVersion == 1 || in.readShort() != 0;
				set("hasInfo", Boolean.valueOf(hasInfo));
				if (hasInfo)
				{
					set("lastSent", Short.valueOf(in.readShort()));
					set("lastReceived", Short.valueOf(in.readShort()));
				}
				break;
			}

			case NetworkObject.TYPE_CREATE_ACCOUNT_INFO:	// 48
				set("layout", Integer.valueOf(in.readShort()));
				set("first", in.readString());
				set("last", in.readString());
				set("user", in.readString());
				set("password", in.readString());
				set("sim", in.readString());
				set("device", in.readString());
				set("deviceIDType", in.readString());
				set("question", in.readString());
				set("answer", in.readString());
				set("partner", Integer.valueOf(in.readInt()));
				set("phone", in.readString());
				set("ip", in.readString());
				set("tz", Integer.valueOf(in.readInt()));
				break;

			case NetworkObject.TYPE_ACCOUNT_DETAILS_INFO:	// 50
				set("user", in.readString());
				set("password", in.readString());
				set("imAccount", in.readString());
				set("imPassword", in.readString());
				set("imPartner", in.readString());
				break;

			case NetworkObject.TYPE_FUNNEL_TRANSACTION:	// 52
			{
				int command = in.readInt();
				set("command", Integer.valueOf(command));
				if (command == FunnelTransaction.EVENT_FUNNEL_VERSION_PREF)
					set("version", Integer.valueOf(in.readInt()));
				else if (command == FunnelTransaction.EVENT_FUNNEL_REQUEST)
				{
					set("appID", Integer.valueOf(in.readInt()));
					set("class", in.readString());
					set("url", in.readString());
					set("flags", Integer.valueOf(in.readShort()));
					set("headers", in.readString());
					set("data", in.readBinary());
				}
				else if (command == FunnelTransaction.EVENT_FUNNEL_DEVICE_DATA)
				{
					set("appID", Integer.valueOf(in.readInt()));
					set("class", in.readString());
					set("user", in.readString());
					set("data", in.readBinary());
				}
				else
					throw new IOException("funnel command " + command + " is not sent by a device");
				break;
			}

			case NetworkObject.TYPE_PHOTO_RECORD_TRANSACTION:	// 55
			{
				set("store", Integer.valueOf(in.readInt()));
				short command = in.readShort();
				set("command", Integer.valueOf(command));
				set("protocol", Integer.valueOf(in.readInt()));
				int count = in.readInt();
				boolean data = command == PhotoRecordTransaction.kCmd_Add || command == PhotoRecordTransaction.kCmd_Update
						|| command == PhotoRecordTransaction.kCmd_UpdateAll;
				List records = new ArrayList();
				for (int i = 0; i < count; i++)
				{
					ServiceStandInDevice.Photo photo = new ServiceStandInDevice.Photo();
					photo.mUID = in.readInt();
					photo.mDeviceMod = in.readInt();
					photo.mServiceMod = in.readInt();
					if (data)
					{
						photo.mRecordVersion = in.readShort();
						in.readInt();	// the record repeats its UID
						photo.mName = in.readString();
						photo.mCreated = in.readInt();
						in.readInt();	// and its marks
						in.readInt();
						photo.mRawType = in.readInt();
						photo.mWidth = in.readInt();
						photo.mHeight = in.readInt();
						photo.mData = in.readBinary();
					}
					records.add(photo);
				}
				set("records", records);
				break;
			}

			case NetworkObject.TYPE_CRASH_LOG:	// 56
			{
				set("deviceIDType", in.readString());
				set("device", in.readString());
				set("reason", Integer.valueOf(in.readShort()));
				byte[] log = in.readBinary();
				set("log", log == null ? null : new String(log, StandardCharsets.UTF_8));
				set("logBytes", Integer.valueOf(log == null ? -1 : log.length));
				set("components", decodeVersionInfo(in));
				break;
			}

			case NetworkObject.TYPE_GENERIC_SERVICE_EVENT_LOG:	// 57
				set("time", Integer.valueOf(in.readInt()));
				set("category", in.readString());
				set("message", in.readString());
				break;

			case NetworkObject.TYPE_CUSTOMER_CARE_TOOLS:	// 63: an empty body is "no command"
				set("command", Integer.valueOf(getBody().length > 0 ? in.readShort() : 0));
				break;

			case NetworkObject.TYPE_SERVICE_TIME_SETTINGS:	// 66
				set("tz", Integer.valueOf(in.readInt()));
				break;

			case NetworkObject.TYPE_CELL_UPDATE:	// 68, the client's layout has the flags
				set("oper", in.readString());
				set("lac", in.readString());
				set("cid", in.readString());
				set("flags", Integer.valueOf(in.readShort()));
				break;

			case NetworkObject.TYPE_CELL_LOCATION:	// 69
				set("oper", in.readString());
				set("lac", in.readString());
				set("cid", in.readString());
				set("location", in.readString());
				break;

			default:
				// kept as its body
				in.readBytes(new byte[getBody().length]);
				break;
		}
	}

	/**
	 * The nested SystemVersionInfo (38) frame: the component names with their versions, as
	 * "name major.minor build".
	 */
	private static List decodeVersionInfo(ObjectInputStream in) throws IOException
	{
		byte[] header = new byte[ObjectOutputStream.kHeaderLength];
		in.readBytes(header);
		int classID = ((header[0] & 0xff) << 8) | (header[1] & 0xff);
		int length = ((header[7] & 0xff) << 24) | ((header[8] & 0xff) << 16) | ((header[9] & 0xff) << 8)
				| (header[10] & 0xff);
		if (classID != NetworkObject.TYPE_SYSTEM_VERSION_INFO || length < 0)
			throw new IOException("nested class " + classID + " where SystemVersionInfo belongs");
		byte[] body = new byte[length];
		in.readBytes(body);
		ByteArrayInputStream bytes = new ByteArrayInputStream(body);
		ObjectInputStream nested = new ObjectInputStream(bytes);
		int count = nested.readShort();
		List components = new ArrayList();
		for (int i = 0; i < count; i++)
		{
			String name = nested.readString();
			nested.readString();	// origin
			nested.readInt();		// pub flags
			nested.readInt();		// pub partner
			int major = nested.readInt();
			int minor = nested.readInt();
			for (int j = 0; j < 5; j++)	// req flags, partner, major, minor, timestamp
				nested.readInt();
			int build = nested.readInt();
			components.add(name + " " + major + "." + minor + " " + build);
		}
		if (bytes.available() > 0)
			throw new IOException("SystemVersionInfo: " + bytes.available() + " byte(s) left");
		return components;
	}
}
