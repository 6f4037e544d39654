/*
 * Sends a crash report made of the device ID type and ID, a reason code, log bytes and a
 * SystemVersionInfo object, under class ID 56 version 4. The reason constants tell system crashes
 * apart from radio crashes and radio reset logs.
 */
package danger.io.ServiceObjects;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.io.SystemVersionInfo;
import danger.system.Hardware;
import danger.system.Log;

import java.io.IOException;

public class CrashLog implements Storable
{
	public static final int kSystemCrash = 1;
	public static final int kRadioCrash = 100;
	public static final int kRadioResetLog = 101;
	
	public void readFromStream(ObjectInputStream input, int objectVersion) throws IOException
	{

	}
	public void writeToStream(ObjectOutputStream out) throws IOException
	{
		out.writeString(Hardware.getDeviceIDType());
		out.writeString(Hardware.getDeviceID());
		// The int reason is narrowed to a short, so values outside -32768..32767 lose their high
		// bits; the constants 1, 100 and 101 all fit.
		out.writeShort((short) mReason);
		out.writeString(mLog, 0, mLogLength);
		
		out.writeObject(new SystemVersionInfo());
	}
	public int getClassID()
	{
		return 56;
	}
	public int getClassVersion()
	{
		return 4;
	}
	
	public CrashLog(int reason)
	{
		// Fills a fixed 2048-byte buffer from the system log; mLogLength keeps the count that tail
		// returns, and writeToStream sends only that prefix.
		this.mLog = new byte[2048];
		this.mLogLength = new Log(1).tail(mLog, mLog.length);
		this.mReason = reason;
	}
	
	public CrashLog(int reason, String dumbLog)
	{
		// Uses the string's bytes in the platform default charset, so the written length is the
		// byte count, not the character count.
		this.mLog = dumbLog.getBytes();
		this.mLogLength = this.mLog.length;
		this.mReason = reason;
	}
	
	int mReason, mLogLength;
	byte[] mLog;
}
