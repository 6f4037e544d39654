/*
 * Carries requests and replies between an application and a web proxy as one serialized message
 * type, whose mCommand picks which fields go on the wire. Sender classes in this package set the
 * fields directly and pass the object to Service.send. writeToStream then encodes the
 * version-preference, request and device-data commands. readFromStream decodes the incoming
 * version-preference, data, push-data, device-data and disable-app commands, and wrapper classes
 * expose the decoded fields. The two methods use different field layouts, so each command's field
 * order must match the peer exactly.
 */
package danger.net;

import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Service;
import danger.io.Storable;

import java.io.IOException;

/**
FunnelTransaction provides object serialization for 
communicating with a web proxy server.

FunnelTransaction should not have to be used directly by the user.  Instead,
users should use one of the utilties like, danger.net.HTTPConnection.get().
*/

public class FunnelTransaction implements Storable {
	//Application Versions
	public static final int kAppProtocolVersion = 1;
	
    /* Event Ids */
    public static final int EVENT_FUNNEL_BASE           = -800;
    /**
     * Holds the same value as EVENT_FUNNEL_BASE, -800; on the wire it carries only the command and
     * mVersion.
     */
    public static final int EVENT_FUNNEL_VERSION_PREF   = -800;
    public static final int EVENT_FUNNEL_REQUEST        = -801;
    public static final int EVENT_FUNNEL_DATA			= -802;
    public static final int EVENT_FUNNEL_PUSH_DATA      = -803;
    public static final int EVENT_FUNNEL_DEVICE_DATA    = -804;
	public static final int EVENT_FUNNEL_DISABLE_APP    = -805;
    
 	/**
 	 * Fields that the current command does not use keep whatever they held before; on a new object
 	 * that is null, zero, or the default set by initDefaults.
 	 */
 	int mCommand;  //One of the EVENT_FUNNEL_* ids.
    int mAppID;
    String mAppClassName;
    /**
     * Only 200 tells readFromStream that no mResponseMessage string follows, so mResponseMessage
     * stays null on a 200 reply.
     */
    int mResponse; //Response code for EVENT_FUNNEL_DATA
    String mResponseMessage;
    String mURL;
    String mUsername;
    /**
     * Holds the request options for an outgoing request, and the value read back for a disable-app
     * message.
     */
    short mFlags;
    String mHeaders;
    byte[] mData;
    /**
     * Starts at kAppProtocolVersion through initDefaults; decoding a version preference overwrites
     * it, and getClassVersion reports it.
     */
    int mVersion;

    public int getClassID()
    {
        return 52;
    }

    /**
     * Writes the command int first, then that command's fields in a fixed order. Commands without
     * a case here, such as DATA, PUSH_DATA and DISABLE_APP, write nothing at all, not even the
     * command.
     */
    public void writeToStream(ObjectOutputStream out) throws IOException {
        switch (mCommand) {
        case EVENT_FUNNEL_VERSION_PREF:
            out.writeInt(mCommand);
            out.writeInt(mVersion);
            break;
        case EVENT_FUNNEL_REQUEST:
            out.writeInt(mCommand);
            out.writeInt(mAppID);
            out.writeString(mAppClassName);
            out.writeString(mURL);
            out.writeShort(mFlags);
            out.writeString(mHeaders);
            out.writeBinary(mData);
            break;
        case EVENT_FUNNEL_DEVICE_DATA:
            out.writeInt(mCommand);
            out.writeInt(mAppID);
            out.writeString(mAppClassName);
            out.writeString(mUsername);
            out.writeBinary(mData);
            break;
        default:
            break;
        }
    }

    /**
     * The stream version must equal kAppProtocolVersion (1). On any other value, the peer is first
     * sent a version preference of 1, and then decoding is refused with an exception.
     */
    public void readFromStream(ObjectInputStream in, int version) throws IOException, ObjectFormatException {
		System.err.println("FunnelTransaction:ReadFromStream:ENTERED");
        if (version != kAppProtocolVersion) {
        	sendVersionPreference();
			throw new ObjectFormatException("FunnelTransaction: can't handle version " + version);
		}

        mCommand = in.readInt();
        switch (mCommand) {
        case EVENT_FUNNEL_VERSION_PREF:
            mVersion = in.readInt();	
            break;
        case EVENT_FUNNEL_DATA:
            mAppID = in.readInt();
            mAppClassName = in.readString();
		    mResponse = in.readInt();
			// The layout branches here: a 404 reply reads the message string and then the headers,
			// while a 200 reply reads the headers next.
			if (mResponse != 200) {
				mResponseMessage = in.readString();
			}
            mHeaders = in.readString();
            mData = in.readBinary();
            break;
        case EVENT_FUNNEL_PUSH_DATA:
            mAppID = in.readInt();
            mAppClassName = in.readString();
            mData = in.readBinary();
            break;
        case EVENT_FUNNEL_DEVICE_DATA:
            mAppID = in.readInt();
            mAppClassName = in.readString();
            mData = in.readBinary();
            break;
		case EVENT_FUNNEL_DISABLE_APP:
            mAppID = in.readInt();
            mAppClassName = in.readString();
			mFlags = in.readShort();
			break;
        // For an unknown command, only the command int has been consumed, and the rest of that
        // object's bytes stay unread.
        default:
            System.err.println("FunnelTransaction: unknown event type");
            break;
        }
    }
    
    public int getClassVersion() 
	{
        return mVersion;
    }
    
    public String getAppClassName() 
	{
        return mAppClassName;
    }
    public int getCommand() 
	{
        return mCommand;
    }
        
    public int getResponse()
    {
        return mResponse;
    }
    public String getResponseMessage()
    {
        return mResponseMessage;
    }
    public String getURL() 
	{
        return mURL;
    }
    
    public short getFlags() 
	{
        return mFlags;
    }
    
    public String getHeaders() 
	{
        return mHeaders;
    }
    
    public byte[] getBytes() 
	{
        return mData;
    }
    /**
     * Decodes mData with the platform default charset; if mData is null, new String throws
     * NullPointerException.
     */
    public String getString() 
	{
        return new String(mData);
    }
    
	/**
	 * Builds a one-off version-preference message carrying kAppProtocolVersion and sends it at
	 * once; it is also called from readFromStream when the version does not match.
	 */
	public static void sendVersionPreference()
	{
		FunnelTransaction service_spec = new FunnelTransaction();
		service_spec.mCommand = EVENT_FUNNEL_VERSION_PREF;
		service_spec.mVersion = kAppProtocolVersion;
		System.err.println("FunnelTransaction - Sending EVENT_FUNNEL_VERSION_PREF (" + kAppProtocolVersion + ")");
		Service.send(service_spec);
	}
    
    private final void initDefaults() {
		mVersion = kAppProtocolVersion;
    }
    
    public FunnelTransaction() {
        initDefaults();
    }
}
