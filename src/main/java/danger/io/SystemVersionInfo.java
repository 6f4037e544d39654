package danger.io;

import danger.app.ComponentVersion;
import danger.app.Registrar;

import java.io.IOException;

/**
 * The versions of the device's software components (recovery, OS, library, radio, power-on
 * animation), as Registrar reports them when the object is made. Sent nested in reports such as
 * CrashLog.
 * <p>
 * Body: short count, then per component: string name, string origin, int pubFlags, int pubPartner,
 * int pubMajor, int pubMinor, int reqFlags, int reqPartner, int reqMajor, int reqMinor,
 * int timestamp (GMT seconds since 2000-01-01), int buildNumber.
 */
public class SystemVersionInfo implements Storable
{
	ComponentVersion[] mVersions;

	public SystemVersionInfo()
	{
		mVersions = Registrar.getComponentVersionList();
	}

	public int getClassID()
	{
		return NetworkObject.TYPE_SYSTEM_VERSION_INFO;
	}

	public int getClassVersion()
	{
		return 1;
	}

	public void writeToStream(ObjectOutputStream out) throws IOException
	{
		out.writeShort((short) mVersions.length);
		for (int i = 0; i < mVersions.length; i++)
		{
			ComponentVersion cv = mVersions[i];
			out.writeString(cv.mName);
			out.writeString(cv.mOrigin);
			out.writeInt(cv.mPubFlags);
			out.writeInt(cv.mPubPartner);
			out.writeInt(cv.mPubMajor);
			out.writeInt(cv.mPubMinor);
			out.writeInt(cv.mReqFlags);
			out.writeInt(cv.mReqPartner);
			out.writeInt(cv.mReqMajor);
			out.writeInt(cv.mReqMinor);
			out.writeInt(cv.mTimestamp);
			out.writeInt(cv.mBuildNumber);
		}
	}

	public void readFromStream(ObjectInputStream in, int version) throws IOException
	{
		int count = in.readShort();
		if (count < 0)
			throw new ObjectFormatException("SystemVersionInfo: negative count " + count);
		mVersions = new ComponentVersion[count];
		for (int i = 0; i < count; i++)
		{
			ComponentVersion cv = new ComponentVersion(in.readString());
			cv.mOrigin = in.readString();
			cv.mPubFlags = in.readInt();
			cv.mPubPartner = in.readInt();
			cv.mPubMajor = in.readInt();
			cv.mPubMinor = in.readInt();
			cv.mReqFlags = in.readInt();
			cv.mReqPartner = in.readInt();
			cv.mReqMajor = in.readInt();
			cv.mReqMinor = in.readInt();
			cv.mTimestamp = in.readInt();
			cv.mBuildNumber = in.readInt();
			mVersions[i] = cv;
		}
	}
}
