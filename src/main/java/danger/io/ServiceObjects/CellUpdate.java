/*
 * Reports the current cell as operator, LAC and cell ID, plus a flags short built from two
 * location settings, as class ID 68 version 2.
 */
package danger.io.ServiceObjects;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.system.Settings;

import java.io.IOException;

public class CellUpdate implements Storable
{
	public String mOper;
	public String mLac;
	public String mCid;
	public short mFlags;
	
	public void readFromStream(ObjectInputStream input, int objectVersion) throws IOException
	{
      // Reads only the three strings and never reads mFlags back, so on an object built by the
      // no-arg constructor mFlags keeps its default of 0.
      mOper = input.readString();
      mLac = input.readString();
      mCid = input.readString();
	}
	
	public void writeToStream(ObjectOutputStream out) throws IOException
	{
		out.writeString(mOper);
		out.writeString(mLac);
		out.writeString(mCid);
		out.writeShort(mFlags);
	}
	
	public int getClassID()
	{
		return 68;
	}
	
	public int getClassVersion()
	{
		return 2;
	}
	
	public CellUpdate(String oper, String lac, String cid)
	{
		mOper = oper;
		mLac = lac;
		mCid = cid;
		
		// Bit 0 comes from location_reveal and bit 1 from location_query, and both settings
		// default to false; with both enabled mFlags is 1 | 2 = 3, and with neither it stays 0.
		mFlags = 0;
		if (Settings.getBooleanValue("location_reveal", false))
			mFlags |= (1 << 0);
		if (Settings.getBooleanValue("location_query", false))
			mFlags |= (1 << 1);
	}
	
	public CellUpdate()
	{
	}
}
