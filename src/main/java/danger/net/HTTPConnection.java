/*
 * Static helpers that fill a FunnelTransaction with an EVENT_FUNNEL_REQUEST or a version
 * preference and pass it to Service.send. They return nothing and do not wait for a reply. The
 * class name is read from the current application's bundle, so get and post need a current
 * application to exist. The app ID and the version are set the same way in each request helper.
 */
package danger.net;

import danger.app.Application;
import danger.io.Service;

public class HTTPConnection {
	public static void getVersion()
	{
		FunnelTransaction service_spec = new FunnelTransaction();
		service_spec.mCommand = FunnelTransaction.EVENT_FUNNEL_VERSION_PREF;
		service_spec.mVersion = FunnelTransaction.kAppProtocolVersion;
		System.err.println("HTTP - GetVersion:Sending EVENT_FUNNEL_VERSION_PREF (" + FunnelTransaction.kAppProtocolVersion + ")");
		Service.send(service_spec);
	}
    /**
     * Leaves mData unset, so the request body written by writeToStream is null; options travels as
     * the short mFlags.
     */
    public static void get(String URL, String headers, short options)
    {
        FunnelTransaction service_spec = new FunnelTransaction();
        service_spec.mCommand   = FunnelTransaction.EVENT_FUNNEL_REQUEST;
		// The request layout in writeToStream does not include mVersion; it matters only to
		// getClassVersion on this object.
		service_spec.mVersion	= FunnelTransaction.kAppProtocolVersion;
        service_spec.mAppID     = 42;
        service_spec.mAppClassName = Application.getCurrentApp().getBundle().getClassName();
        service_spec.mURL       = URL;
        service_spec.mFlags     = options;
        service_spec.mHeaders   = headers;
        System.err.println("HTTP - Request:Sending EVENT_FUNNEL_REQUEST");
        
        Service.send(service_spec);
    }
    
    /* for posting a String as data */
    public static void post(String URL, String headers, String data, short options)
    {
        // Converts the string with the platform default charset and hands the bytes to the binary
        // overload; null data throws NullPointerException here.
        post(URL, headers, data.getBytes(), options);
    }
    
    /* for posting binary data */
    public static void post(String URL, String headers, byte[] data, short options)
    {
        FunnelTransaction service_spec = new FunnelTransaction();
        service_spec.mCommand   = FunnelTransaction.EVENT_FUNNEL_REQUEST;
		service_spec.mVersion	= FunnelTransaction.kAppProtocolVersion;
        service_spec.mAppID     = 42;
        service_spec.mAppClassName = Application.getCurrentApp().getBundle().getClassName();

        service_spec.mURL       = URL;
        service_spec.mFlags     = options;
        service_spec.mHeaders   = headers;
        service_spec.mData      = data;
        System.err.println("HTTP - Request:Sending EVENT_FUNNEL_REQUEST");
        
        Service.send(service_spec);
    }
}
