/*
 * Write-only login request that serializes the credentials together with the SIM and hardware
 * identifiers; readFromStream reads nothing. Fields go out in this order: login type, optional
 * username, password, SIM ID, device ID type, device ID, then the old location key. A reader must
 * consume them in that same order.
 */
package danger.io.ServiceObjects;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.system.Authentication;
import danger.system.Hardware;

import java.io.IOException;

public class ServiceLogin implements Storable
{
    public void readFromStream(ObjectInputStream stream, int objectVersion) throws IOException { }

    public void writeToStream(ObjectOutputStream stream) throws IOException
    {
    	String simID = Authentication.getSIMID();
    	
    	stream.writeShort(mLoginType);
	
    	// The username is written only for kLoginType_UseExistingAccount and omitted for every
    	// other type, so the receiver has to branch on the type short written just before it.
    	if (mLoginType == kLoginType_UseExistingAccount)
    		stream.writeString(mUsername);
    	stream.writeString(mPassword);
    	
		// pass raw SIMID
    	stream.writeString(simID);

    	stream.writeString(Hardware.getDeviceIDType());
	
    	// Block until the device ID is valid
    	String deviceID = Hardware.getDeviceID();
    	// Polls every 250 ms until the hardware reports a non-empty device ID, so this write can
    	// block its thread indefinitely; an interrupt is swallowed and polling carries on.
    	while ("".equals(deviceID))
    	{
    		try { Thread.sleep(250); } catch (InterruptedException e) {}
    		deviceID = Hardware.getDeviceID();
        
    	}
    	stream.writeString(deviceID);
       
    	stream.writeBinary(mOldLocKey);
    }

	public int getClassID() { return 0x0000002B; }
    public int getClassVersion() { return 3; }

	static final boolean DEBUG_LOGIN = false;

    static void _debug(String message)
    {
    }
    
	public final static short	kLoginType_NormalLogin			= (short) 0;
	public final static short	kLoginType_UseExistingAccount	= (short) 1;	
	public final static short	kLoginType_NewSIM				= (short) 2;
	public final static short	kLoginType_CreditCard			= (short) 3;	
	public final static short	kLoginType_Upgrade				= (short) 4;	

    public ServiceLogin()
    {
    	this(kLoginType_NormalLogin, null, "", null);
    }
    
    public ServiceLogin(short loginType, String username, String password, byte[] locationKey)
    {
    	mUsername = username;
    	
    	// A null password is stored as an empty string, so mPassword is never null when it is
    	// written.
    	if (password == null)
    		password = "";
    	mPassword = password;
    	
    	mLoginType = loginType;
    	mOldLocKey = locationKey;
    }

	private short mLoginType;
	private String mUsername;
	private String mPassword;
	private byte[] mOldLocKey;
}
