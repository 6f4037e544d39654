package danger.app;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.ui.WindowManager;

/**
 * Runs applications the way the device's VM did: every launched bundle gets a
 * thread of its own, in a thread group of its own, and a {@link Dispatcher}
 * that is the application's event loop.  Threads that an application makes
 * belong to its thread group, so {@link #getCurrentApp} finds the application
 * from them too; any other thread (the boot thread, host input, ...) counts as
 * the first application registered, the system application.
 *
 * Installed bundles are the resource files in a folder (system property
 * <code>danger.bundles</code>, default <code>target/bundles</code>): each file
 * whose resource -1002 names an application class on the class path.
 *
 * The data stores live in memory that a power off or reboot keeps, as on the
 * device: before the process ends the hardware stand-in calls
 * {@link #saveDataStores}, and at the next boot {@link #recoverDataStore}
 * hands them back.
 */
public class ThreadAppImpl extends AppImpl
{
	/**
	 * Installs the implementation; bundles are read from <code>bundleFolder</code>.
	 */
	public static void install(File bundleFolder)
	{
		Application.setAppImpl(new ThreadAppImpl(bundleFolder));
	}

	/**
	 * Launches the application class <code>className</code> as a system bundle
	 * (its resources are the system database) and brings it to the front.
	 */
	public static void launchSystemBundle(String appName, String className)
	{
		Bundle bundle = new Bundle(appName, className);
		Application.launchApp(bundle);
		bundle.resume();
	}

	private ThreadAppImpl(File bundleFolder)
	{
		mBundleFolder = bundleFolder;
	}

	void registerApp(Application app)
	{
		synchronized (mApps)
		{
			mApps.put(Thread.currentThread().getThreadGroup(), app);
			if (mDefaultApp == null)
				mDefaultApp = app;
		}
		if (app.mBundle != null && app.mBundle.mApp == null)
			app.mBundle.mApp = app;
	}

	void launchApp(final Bundle bundle)
	{
		// The Application constructor takes its dispatcher from the bundle, and resume() is
		// sent to it as soon as this returns.
		final Dispatcher dispatcher = new Dispatcher();
		bundle.mDispatcher = dispatcher;

		String name = bundle.getClassName();
		final ThreadGroup group = new ThreadGroup(name);
		Thread thread = new Thread(group, new Runnable()
		{
			public void run()
			{
				try
				{
					Application app = bundle.startApp();
					if (app != null)
					{
						bundle.mApp = app;
						dispatcher.run();
						// A quit application's windows go with it.
						WindowManager.detach(app);
					}
				}
				finally
				{
					synchronized (mApps)
					{
						mApps.remove(group);
					}
					// A quit app can be launched again.
					synchronized (bundle)
					{
						if (bundle.mDispatcher == dispatcher)
						{
							bundle.mApp = null;
							bundle.mDispatcher = null;
							bundle.mRunning = false;
						}
					}
				}
			}
		}, name);
		thread.start();
	}

	Application getCurrentApp()
	{
		synchronized (mApps)
		{
			for (ThreadGroup g = Thread.currentThread().getThreadGroup(); g != null; g = g.getParent())
			{
				Application app = (Application)mApps.get(g);
				if (app != null)
					return app;
			}
			return mDefaultApp;
		}
	}

	/**
	 * Offers each bundle file of the bundle folder once, in name order.
	 */
	Bundle findNextBundle()
	{
		String[] names = mBundleFolder.list();
		if (names == null)
			return null;
		Arrays.sort(names);
		for (int i = 0; i < names.length; i++)
		{
			File file = new File(mBundleFolder, names[i]);
			if (!file.isFile() || mOffered.contains(names[i]))
				continue;
			mOffered.addElement(names[i]);
			try
			{
				Bundle bundle = new Bundle(FileResourceDatabase.open(file).sort());
				String className = bundle.getClassName();
				int dot = className.lastIndexOf('.');
				bundle.mName = (dot < 0) ? className : className.substring(0, dot);
				bundle.mSize = (int)file.length();
				return bundle;
			}
			catch (Exception e)
			{
				System.err.println("Bundle " + file + " not installed: " + e);
			}
		}
		return null;
	}

	/**
	 * Writes the data stores not marked discardOnReboot to the file datastores.dat in the
	 * device's data folder (system property <code>danger.data.dir</code>, default ./data).
	 */
	public static void saveDataStores()
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataStore.writeDataStores(new ObjectOutputStream(bytes));
			Files.write(storesFile(), bytes.toByteArray());
		}
		catch (IOException e)
		{
			System.err.println("Data stores not kept: " + e);
		}
	}

	/**
	 * Hands back the stores that saveDataStores kept, one a call, then null.
	 */
	DataStore recoverDataStore()
	{
		try
		{
			if (mKeptStores == null)
				mKeptStores = new ObjectInputStream(new ByteArrayInputStream(Files.readAllBytes(storesFile())));
			return DataStore.readDataStore(mKeptStores);
		}
		catch (IOException e)
		{
			// none kept, or none left
			return null;
		}
	}

	private static Path storesFile()
	{
		return Paths.get(System.getProperty("danger.data.dir", "data"), "datastores.dat");
	}

	private final File mBundleFolder;
	private final Vector mOffered = new Vector();
	private final Hashtable mApps = new Hashtable();
	private Application mDefaultApp;
	private ObjectInputStream mKeptStores;
}
