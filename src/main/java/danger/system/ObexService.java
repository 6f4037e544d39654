package danger.system;

import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.util.DEBUG;

public class ObexService implements Runnable {

	static private Object mLock = new Object();
	
	/**
	 * Runs on the thread the constructor starts and never returns. Each received object is logged,
	 * then dispatched.
	 */
	public void run() {
		DEBUG.p("ObexService.run: start");
		for (;;) {
			ObexObject item = new ObexObject();
			
			item = ObexPort.getNextObject();

			DEBUG.p("ObexService.run: got another object");
			DEBUG.p(item.name);
			DEBUG.p(item.type);
			DEBUG.p(item.path);
			DEBUG.p("length " + item.data.length);
			
			// find the appropriate service and jam the message there.
			dispatch(item);
		}
	}
	
	public static boolean send(byte[] data, String extension) {
		ObexObject object = new ObexObject();
		
		object.name = extension;
		object.type = null;
		object.path = null;
		object.data = data;

		// serialize sends from several threads
		synchronized (mLock) {
			return ObexPort.sendObject(object);
		}
	}
	
	static final String kServiceBaseStr = "obex.handler.ext.";
	static final String kDefaultServiceStr = "obex.handler.default";

	private static final boolean dispatch(ObexObject item) {
		// The name of an incoming file may be something like:
		//		.thumbs.db
		// and when it becomes time to dispatch it, it needs to be
		// sent to the service "obex.handler.ext.db"
		
		// must be converted to lower case
		// find the extension
		int strEx;
		// Scans back to the last dot. For ".thumbs.db" it stops at 7, the increment gives 8, and
		// the extension is "db". With no dot the loop ends at -1 and the whole name is used.
		for (strEx = item.name.length()-1; strEx >= 0; strEx--) {
			if (item.name.charAt(strEx) == '.') {
				break;
			}
		}
		strEx++;
		String extension = item.name.substring(strEx);
		extension = extension.toLowerCase();
		// trim extra spaces, if it happens
		extension = extension.trim();
		
		String service = kServiceBaseStr + extension;

		DEBUG.p("ObexService.Dispatch: going to try to send to service '" +
			service + "'");

		IPCMessage msg = new IPCMessage();
		
		// now, create a message putting in properties for the obexobject..
		msg.addItem("obex.name", item.name);
		if (item.type != null)
			msg.addItem("obex.type", item.type);
		if (item.path != null)
			msg.addItem("obex.path", item.path);
		
		msg.addItem("obex.data", item.data);
		
		// fall back to the default service if the extension's service doesn't take it
		if (Registrar.sendMessage(service, msg, null) == 0
				&& Registrar.sendMessage(kDefaultServiceStr, msg, null) == 0)
			return false;
		return true;
	}
	
	/**
	 * A thread is started only where obex is supported. ObexPort.startListener creates at most one
	 * instance.
	 */
	public ObexService() {
		if (ObexPort.isObexSupported())
			new Thread(this, "ObexService").start();
	}
}
