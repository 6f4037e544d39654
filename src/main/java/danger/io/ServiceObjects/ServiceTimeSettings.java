/*
 * Exchanges time zone settings with the service. Send posts the ID of the device's default zone
 * and Request posts 0. A reply read from the stream stores its zone in a static field shared by
 * all instances, and GetLastSyncTimeZone returns that field.
 */
package danger.io.ServiceObjects;

import danger.internal.TimeZone;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Service;
import danger.io.Storable;

import java.io.IOException;

public class ServiceTimeSettings implements Storable
{
    public void readFromStream(ObjectInputStream stream, int objectVersion) throws IOException
    {
    	mLastSyncTimeZone = stream.readInt();
    }

    public void writeToStream(ObjectOutputStream stream) throws IOException
    {
    	stream.writeInt(mOutTimeZone);	// Send the timezone from the client to the server
    }

	public int getClassID() { return 0x00000042; }
    public int getClassVersion() { return 1; }

    public static void Send()
    {
    	ServiceTimeSettings settings = new ServiceTimeSettings();
    	settings.mOutTimeZone = TimeZone.getDefault().getID();
    	Service.send(settings);
    }
    
    public static void Request()
    {
    	ServiceTimeSettings settings = new ServiceTimeSettings();
    	settings.mOutTimeZone = 0;
    	Service.send(settings);
    }

    public static int GetLastSyncTimeZone()
    {
    	return mLastSyncTimeZone;
    }

	/**
	 * Because the field is static, every received reply overwrites the same value, and it reads 0
	 * until the first reply arrives.
	 */
	static int mLastSyncTimeZone;
    int mOutTimeZone;
}
