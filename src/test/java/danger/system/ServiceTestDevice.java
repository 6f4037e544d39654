package danger.system;

import java.nio.file.Path;

/**
 * Test fixture for the service client tests: the desktop device with a fixed device ID (no modem
 * needed) and a known SIM ID, and settings in a folder that point the service at a loopback port
 * with the redirector off.
 */
public class ServiceTestDevice extends DesktopHardware
{
	String getDeviceID()
	{
		return "490154203237518";
	}

	/**
	 * Installs the device (the first installed device stays for the JVM), the SIM ID the logins
	 * send, and fresh settings in folder aimed at 127.0.0.1:port.
	 */
	public static void install(Path folder, int port)
	{
		Hardware.installImpl(new ServiceTestDevice());
		Authentication.sSIMID = "310150123456789";
		Settings.installImpl(new FileSettings(folder));
		Settings.setStringValue(Settings.kServiceHost, "127.0.0.1");
		Settings.setIntValue(Settings.kServicePort, port);
		Settings.setBooleanValue(Settings.kServiceReDirector, false);
	}

	/**
	 * Points the service at another loopback port.
	 */
	public static void setServicePort(int port)
	{
		Settings.setIntValue(Settings.kServicePort, port);
	}
}
