package danger.system;

import danger.io.NetworkObject;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Service;
import danger.io.Storable;

import java.io.IOException;

/**
 * The account details the service keeps for this device: the user's ID, first and last name and
 * mail quota. The service sends them (class 29) and SysApp stores them in Settings.
 * <p>
 * Body: int userID, string firstName, string lastName, int mailQuota (bytes). A device that has
 * no user ID yet asks for the details by sending a DeviceInfo with user ID -1.
 */
public class DeviceInfo implements Storable
{
	int mUserID = -1;

	String mFirstName;

	String mLastName;

	int mMailQuota = -1;

	public DeviceInfo()
	{
	}

	/**
	 * Requests the details from the service when Settings holds no user ID, as after a new device
	 * or cleared sign-in data. The request waits in the service queue until the device is signed
	 * in.
	 */
	static void init()
	{
		if (Settings.getUserID() == -1)
		{
			Service.send(new DeviceInfo());
		}
	}

	/**
	 * Stores the received details in Settings.
	 */
	void saveToSettings()
	{
		Settings.setUserID(mUserID);
		Settings.setUserFirstName(mFirstName);
		Settings.setUserLastName(mLastName);
		Settings.setMailQuota(mMailQuota);
	}

	public int getClassID()
	{
		return NetworkObject.TYPE_DEVICE_INFO;
	}

	public int getClassVersion()
	{
		return 1;
	}

	public void writeToStream(ObjectOutputStream out) throws IOException
	{
		out.writeInt(mUserID);
		out.writeString(mFirstName);
		out.writeString(mLastName);
		out.writeInt(mMailQuota);
	}

	public void readFromStream(ObjectInputStream in, int version) throws IOException
	{
		mUserID = in.readInt();
		mFirstName = in.readString();
		mLastName = in.readString();
		mMailQuota = in.readInt();
	}
}
