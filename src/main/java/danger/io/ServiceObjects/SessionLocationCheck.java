/*
 * Write-only request that sends the raw SIM ID, the device ID type and the device ID, in that
 * order; readFromStream reads nothing.
 */
package danger.io.ServiceObjects;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.system.Authentication;
import danger.system.Hardware;
import danger.util.DEBUG;

import java.io.IOException;

public class SessionLocationCheck implements Storable
{
    public void readFromStream(ObjectInputStream stream, int objectVersion) throws IOException { }

    public void writeToStream(ObjectOutputStream stream) throws IOException
    {
		String theSIMID = Authentication.getSIMID();
		
		// pass raw SIMID to this call.
		stream.writeString(theSIMID);

    	stream.writeString(Hardware.getDeviceIDType());
	
    	// Block until the device ID is valid
    	String deviceID = Hardware.getDeviceID();
    	// Sleeps in 250 ms steps and logs on each pass until the device ID is non-empty.
    	// Interrupts are ignored, so this write can stall indefinitely.
    	while ("".equals(deviceID)){
			DEBUG.p ("SessionLocationCheck.Write: WAITING FOR VALID DEVICE ID ...");
    		try { Thread.sleep(250); } catch (InterruptedException e) {}
    		deviceID = Hardware.getDeviceID();
        }

		// DEBUG_LOGIN is the constant true, so the SIM ID and device ID are passed to DebugInfo on
		// every write.
		if (DEBUG_LOGIN) {
           DebugInfo ("SIMID = " + theSIMID);
           DebugInfo ("DeviceID = " + deviceID);
		} 
    	stream.writeString(deviceID);
    }

    public int getClassID() { return 0x00000040; }	
    public int getClassVersion() { return 1; }	

	static final boolean DEBUG_LOGIN = true;

    public static void DebugInfo(String message)
    {
    		DEBUG.p ("### SessionLocationCheck: " + message);
    }
}
