/*
 * Static senders for device-to-device messages. send builds an EVENT_FUNNEL_DEVICE_DATA message,
 * which writeToStream encodes as command, app ID, app class name, username and binary data.
 * getVersion sends the same version preference as the other getVersion helpers.
 */
package danger.net;

import danger.app.Application;
import danger.io.Service;

public class HiptopConnection
{
	public static void getVersion()
	{
		FunnelTransaction service_spec = new FunnelTransaction();
		service_spec.mCommand = FunnelTransaction.EVENT_FUNNEL_VERSION_PREF;
		service_spec.mVersion = FunnelTransaction.kAppProtocolVersion;
		System.err.println("Hiptop - GetVersion:Sending EVENT_FUNNEL_VERSION_PREF (" + FunnelTransaction.kAppProtocolVersion + ")");
		Service.send(service_spec);
	}
    /**
     * The app class name comes from the current application's bundle, so a current application
     * must exist.
     */
    public static void send(String username, byte[] data)
    {
        FunnelTransaction service_spec = new FunnelTransaction();
        service_spec.mCommand   = FunnelTransaction.EVENT_FUNNEL_DEVICE_DATA;
		service_spec.mVersion	= FunnelTransaction.kAppProtocolVersion;
        service_spec.mAppID     = 42;
        service_spec.mAppClassName = Application.getCurrentApp().getBundle().getClassName();

        service_spec.mUsername  = username;
        service_spec.mData      = data;
        System.err.println("Hiptop - Request:Sending EVENT_FUNNEL_DEVICE_DATA");
        
        Service.send(service_spec);
    }
}
