/*
 * Reply carrying a list of server locations. readFromStream reads a count and then that many
 * records, and GetPrimaryLocationRecord returns the first one.
 */
package danger.io.ServiceObjects;

import danger.io.LocationRecord;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

public class SessionLocationResult implements Storable
{
    public void readFromStream(ObjectInputStream stream, int objectVersion) throws IOException
    {
		mIPAddrCount = stream.readShort();

		// A count of zero or below leaves mLocationRecords null, and GetPrimaryLocationRecord then
		// returns null.
		if (mIPAddrCount > 0)
		{
	        mLocationRecords = new LocationRecord[mIPAddrCount];

			// read the remaining data as structured IP addr info and put it in the array
			for (int i = 0; i < mIPAddrCount; i++)
			{
				mLocationRecords[i] = new LocationRecord ();
				mLocationRecords[i].mIPAddr = stream.readString();
				mLocationRecords[i].mPort = stream.readShort();
				mLocationRecords[i].mRetryCount = stream.readShort();
				// Each record is read as a string address, a short port, a short retry count and a
				// short flag; any non-zero flag enables encryption.
				mLocationRecords[i].mUseEncryption = (stream.readShort() != 0);
			}
		}
    }

    public void writeToStream(ObjectOutputStream stream) throws IOException { }

    public int getClassID() { return 0x00000041; }
    public int getClassVersion() { return 1; }

	public LocationRecord GetPrimaryLocationRecord()
	{
		if (mLocationRecords != null)
			return mLocationRecords[0];
		else
			return null;
	}

	private short mIPAddrCount;
	private LocationRecord[] mLocationRecords;
}
