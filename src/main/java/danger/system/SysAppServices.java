/*
 * Registers one listener under four provider names and answers incoming messages addressed to
 * them, each carrying a byte payload under "usb_data". Depending on the message code, it runs a
 * text diagnostic command that dumps system state or raises test reports, installs a bundle, shows
 * a PNG in a window, or switches the system style. receiveEvent filters the events and passes the
 * message and its code to handleMessage, which does the work.
 */
package danger.system;

import danger.app.Bundle;
import danger.app.DataStore;
import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.ResourceDatabase;
import danger.io.Service;
import danger.ui.Bitmap;
import danger.ui.ImageCodec;
import danger.ui.ImageWindow;
import danger.ui.Style;
import danger.ui.TitleBar;
import danger.ui.WindowManager;

///////////////////////////////////////////////////////////////
// SysApp background services
///////////////////////////////////////////////////////////////

class SysAppServices extends Listener
{
/**
 * Builds the listener once. If the "SysApp" registration fails, the reference is reset so that a
 * later call tries all four registrations again.
 */
static void register()
{
	if (sRegistered == null)
	{
		sRegistered = new SysAppServices();
		
		Registrar.registerProvider("bundle", sRegistered, kSysAppInstallWhat);
		Registrar.registerProvider("showpng", sRegistered, kSysAppShowWhat);
		Registrar.registerProvider("theme", sRegistered, kSysAppThemeWhat);
		
		if (!Registrar.registerProvider("SysApp", sRegistered, kSysAppQueryWhat))
			sRegistered = null;
	}
}

private static SysAppServices sRegistered = null;

/**
 * Each code serves twice: as the what value passed at registration, and as the value receiveEvent
 * matches to choose the action.
 */
private static final int kSysAppQueryWhat = 0x1000;
private static final int kSysAppInstallWhat = 0x1001;
private static final int kSysAppShowWhat = 0x1002;
private static final int kSysAppThemeWhat = 0x1003;

static native void installBundle(byte[] inBundleData);

/**
 * Only two event types are handled, and only with one of the four codes. Anything else returns
 * false so other handlers can take it.
 */
public final boolean receiveEvent(Event e)
{
	if ((e.type == -44)
	||  (e.type == -45))
	{
	    switch (e.what)
	    {
	        case kSysAppQueryWhat:
	        case kSysAppInstallWhat:
	        case kSysAppShowWhat:
	        case kSysAppThemeWhat:
	        	handleMessage(((IPCIncoming)e.argument).getMessage(), e.what);
	        	return true;
	    }
	}
	
	return false;
}

private final void handleMessage(IPCMessage msg, int what)
{
	// A message without a "usb_data" byte array is ignored for every code.
	byte[] usbData = msg.findByteArray("usb_data");
	if (usbData == null)
		return;
	
	switch (what)
	{
		case kSysAppQueryWhat:
			// The payload is decoded with the platform default charset, and commands match without
			// regard to case. An unknown command does nothing.
			String cmd = new String(usbData);
			if (cmd.equalsIgnoreCase("lastobj"))
			{
				Service.dumpLastInputObject();
			}
			else if (cmd.equalsIgnoreCase("dumpcache"))
			{
				ResourceDatabase.flush();
			}
			else if (cmd.equalsIgnoreCase("dslist"))
			{
				DataStore.dumpList();
			}
			else if (cmd.equalsIgnoreCase("dropboxinfo"))
			{
				Service.dumpDropBoxInfo();
			}
			else if (cmd.equalsIgnoreCase("netstat"))
			{
				TitleBar.getInstance().dumpConnectionStates();
				NetworkStatus.instance().dumpStates();
				Service.dumpStates();
				Hardware.getPhoneInterface().dumpStates();
				Hardware.dumpTCPStates();
			}
			else if (cmd.equalsIgnoreCase("services"))
			{
				Registrar.listAllProviders();
			}
			else if (cmd.equalsIgnoreCase("wm"))
			{
				WindowManager.dumpWindowInfo(true);
			}
			else if (cmd.equalsIgnoreCase("wm all"))
			{
				WindowManager.dumpWindowInfo(false);
			}
			else if (cmd.equalsIgnoreCase("testRadioReport")) {
				// Reports a made-up network error event, for testing the reporting path.
				SysApp.reportNetworkError(new Event(-60, -7));
			}
			else if (cmd.equalsIgnoreCase("testRadioReportAT")) {
				// Builds a placeholder AT channel timeout message to exercise
				// reportATChannelTimeout.
				IPCMessage mMsg = new IPCMessage();
				
				mMsg.addItem("channel", "n/a");
				mMsg.addItem("channel-debug", "bogus channel");
				mMsg.addItem("state", "timeout");
				mMsg.addItem("command", "n/a");
				
				SysApp.reportATChannelTimeout(mMsg);
			}
			else if (cmd.equalsIgnoreCase("wipefplmntime"))
			{
				Hardware.getPhoneInterface().debugWipeLastFPLMNPromptTime();
			}
			else if (cmd.equalsIgnoreCase("showfplmntime"))
			{
				Hardware.getPhoneInterface().debugShowLastFPLMNPromptTime();
			}
			break;
			
		case kSysAppInstallWhat:
			// Installs the raw bundle bytes first, then has Bundle scan for bundles so the new one
			// is found.
			installBundle(usbData);
			Bundle.checkForBundles();
			break;
			
		case kSysAppShowWhat:
			{
				Bitmap bitmap = ImageCodec.decodePNG(usbData);
				// A payload that does not decode as PNG is logged and dropped, and no window
				// opens.
				if (bitmap == null) {
						System.err.println("cannot decode PNG");
						return;
				}
				
				ImageWindow win = new ImageWindow(bitmap);
				win.show();
			}
			break;
			
		case kSysAppThemeWhat:
			{
				// Here the payload is read as a path, from which the new system Style is built.
				String path = new String(usbData);
				Style newStyle = new Style(path);
				Style.setSystemStyle(newStyle);
			}
			break;
	}
}

} // class SysAppServices
