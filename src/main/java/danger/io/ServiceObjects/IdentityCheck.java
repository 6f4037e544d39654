/*
 * Identifies the device to the service by writing the SIM ID, the device ID type and the device
 * ID, as class ID 45 version 2.
 */
package danger.io.ServiceObjects;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.system.Authentication;
import danger.system.Hardware;
import danger.util.DEBUG;

import java.io.IOException;

public class IdentityCheck implements Storable{
	static final boolean _DEBUG = false;

	public void readFromStream(ObjectInputStream input, int objectVersion) throws IOException{
		DEBUG.p("IdentityCheck::ReadFromStream: NOT IMPLEMENTED!");
	}
	public void writeToStream(ObjectOutputStream out) throws IOException{
		String SIMID = Authentication.getSIMID();
		String deviceIDType = Hardware.getDeviceIDType();
		String deviceID = Hardware.getDeviceID();
		
		// Blocks the writing thread, polling every 250 ms, until the hardware reports a non-empty
		// device ID; an interrupt ends only the current sleep, not the wait.
		while ("".equals(deviceID))
		{
			DEBUG.p("IdentityCheck.Write: WAITING FOR VALID device ID ...");
			
			try
			{
				Thread.sleep(250);
			}
			catch (InterruptedException ite)
			{
			}

			deviceID = Hardware.getDeviceID();
		}

		// These lines print only when _DEBUG is true; with _DEBUG false they do nothing.
		DebugInfo("write to service:");
		DebugInfo("SIMID = " + SIMID);
		DebugInfo("DeviceID = " + deviceID);
		
		// The device ID type is read before the wait, while the device ID written here is the
		// value obtained after it.
		out.writeString(SIMID);
		out.writeString(deviceIDType);
		out.writeString(deviceID);
	}
	public int getClassID(){
		return 45;
	}
	public int getClassVersion(){
		return 2;
	}
	static public void DebugInfo(String toPrint){
		if(_DEBUG){
			DEBUG.p(toPrint);
		}
	}
}
