package danger.system;

public class ObexPort {
	static private ObexPortImpl sImpl;

	static private ObexService sService;
	
	// Installs the implementation to which all obex calls are sent.
	// Only the first one installed is kept.
	public static void installImpl(ObexPortImpl impl) {
		if (sImpl == null)
			sImpl = impl;
	}
	
	
	// Starts the service that receives incoming objects, once.
	public static void startListener() {
		if (sService == null)
			sService = new ObexService();
	}
	
	/**
	 * These three forward to the installed implementation, so installImpl must have run before any
	 * of them is called.
	 */
	public static boolean isObexSupported() {
		return sImpl.isObexSupported();
	}
	
	public static ObexObject getNextObject() {
		return sImpl.getNextObject();
	}
	
	public static boolean sendObject(ObexObject obj) {
		return sImpl.sendObject(obj);
	}
}
