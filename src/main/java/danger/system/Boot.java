package danger.system;

import java.io.File;

import danger.app.Application;
import danger.app.Bundle;
import danger.app.DataStore;
import danger.app.FileResourceDatabase;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.app.ResourceIDs;
import danger.app.ThreadAppImpl;
import danger.audio.AudioManager;
import danger.audio.DesktopAudio;
import danger.crypto.CryptoFactory;
import danger.crypto.JdkCryptoFactory;
import danger.io.FileReader;
import danger.io.FolderFileReader;
import danger.ui.DesktopScreen;
import danger.ui.ImageCodec;
import danger.ui.ImageIOCodecs;
import danger.ui.Screen;
import danger.util.JdkUtilFactory;
import danger.util.UtilFactory;

/**
 * Starts the system: installs the device implementations, the system
 * resources and the application runner, starts the system application and
 * then the launcher, in the order each part needs the others.
 *
 * Arguments are configuration entries <code>key=value</code> (see
 * {@link Config#install}); a numeric value is an int.  System properties:
 * <code>danger.service.host</code> (the service host, default 127.0.0.1) and
 * <code>danger.bundles</code> (the folder of installed bundles, default
 * <code>target/bundles</code>); the stand-ins read their own.
 */
public class Boot
{
	public static void main(String[] args)
	{
		if (!boot(args))
			return;
		// Host input comes from the screen's window; this thread has nothing left to do.
		synchronized (Boot.class)
		{
			while (true)
			{
				try
				{
					Boot.class.wait();
				}
				catch (InterruptedException e)
				{
				}
			}
		}
	}

	/**
	 * Boots the system in this process and returns when it runs: false when the
	 * device is refused (the IMEI lock), after the refusal alert is shown.
	 */
	public static boolean boot(String[] args)
	{
		// Every Event reads the clock.
		Hardware.installImpl(new DesktopHardware());

		IPCMessage config = new IPCMessage();
		config.addItem("simulator", 1);
		config.addItem("dispatcher", System.getProperty("danger.service.host", "127.0.0.1"));
		for (int i = 0; i < args.length; i++)
		{
			int eq = args[i].indexOf('=');
			if (eq <= 0)
				continue;
			String key = args[i].substring(0, eq);
			String value = args[i].substring(eq + 1);
			try
			{
				config.addItem(key, Integer.parseInt(value));
			}
			catch (NumberFormatException e)
			{
				config.addItem(key, value);
			}
		}
		Config.install(config);
		boolean allowed = !Config.LOCKED_TO_IMEI() || Config.ALLOWED_IMEI(Hardware.getDeviceID());

		Settings.installImpl(new FileSettings());
		FileResourceDatabase.installSystemDatabase();
		ImageCodec.installPNGImpl(new ImageIOCodecs.PNG());
		ImageCodec.installJPEGImpl(new ImageIOCodecs.JPEG());
		CryptoFactory.installFactory(new JdkCryptoFactory());
		UtilFactory.installFactory(new JdkUtilFactory());
		FileReader.installImpl(new FolderFileReader());
		ObexPort.installImpl(new FolderObexPort());
		ThreadAppImpl.install(new File(System.getProperty("danger.bundles", "target/bundles")));
		Screen.installScreen(new DesktopScreen());

		if (!allowed)
		{
			System.err.println("*** This build is locked to other devices ***");
			ThreadAppImpl.launchSystemBundle("Locked", LockedBuild.class.getName());
			return false;
		}

		DataStore.recoverDataStores();
		Registrar.initializeSystemApp();
		Bundle.checkForBundles();
		// The tone gallery is made when the system application resumes.
		AudioManager.installImpl(new DesktopAudio());
		SysApp.checkSoundProfileOnBoot();
		ObexPort.startListener();
		BootCommon.run();

		if (Config.BOOT_APP() != null)
		{
			Bundle bootApp = Bundle.findByClassName(Config.BOOT_APP());
			if (bootApp != null)
			{
				Application.launchApp(bootApp);
				bootApp.resume();
			}
		}
		return true;
	}

	/**
	 * What a refused device runs instead of the system: the locked-build alert.
	 */
	public static class LockedBuild extends Application
	{
		public void resume()
		{
			showAlert(ResourceIDs.kLockedBuildAlert);
		}
	}
}
