package danger.system;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.tools.ToolProvider;

import danger.app.Event;
import danger.app.EventType;
import danger.ui.DesktopScreen;
import danger.ui.DialogWindow;
import danger.ui.EventManager;
import danger.ui.Window;
import danger.ui.WindowManager;

/**
 * Boots the system headless in this test JVM (once; each test class runs in a JVM of its own)
 * with its data in a fresh folder, and drives it the way a person does: events into
 * EventManager.processEvent. Power off and reboot are recorded instead of ending the JVM.
 */
public final class TestSystem
{
	/** Exit status the system asked for (power off 0, reboot 3), -1 while it runs. */
	public static volatile int sExitStatus = -1;

	private static boolean sBooted;
	private static boolean sBootResult;
	private static Method sCompile;

	private TestSystem()
	{
	}

	/** The device's data folder (a fresh one, made on first use). */
	public static synchronized File dataFolder()
	{
		try
		{
			if (System.getProperty("danger.data.dir") == null)
			{
				final Path folder = Files.createTempDirectory("device");
				System.setProperty("danger.data.dir", folder.toString());
				Runtime.getRuntime().addShutdownHook(new Thread(() -> delete(folder.toFile())));
			}
		}
		catch (java.io.IOException e)
		{
			throw new RuntimeException(e);
		}
		return new File(System.getProperty("danger.data.dir"));
	}

	private static void delete(File file)
	{
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		file.delete();
	}

	/**
	 * Before boot: stores the settings that point the service client at the service stand-in on
	 * this port (the host is loopback: Boot's dispatcher), as a person's settings file would.
	 */
	public static void useService(int port)
	{
		FileSettings settings = new FileSettings(dataFolder().toPath());
		settings.setIntValue(Settings.kServicePort, port);
		settings.save();
	}

	/** Before boot: stores an int setting in the device's settings, as a person's settings hold it. */
	public static void storeSetting(String key, int value)
	{
		FileSettings settings = new FileSettings(dataFolder().toPath());
		settings.setIntValue(key, value);
		settings.save();
	}

	/**
	 * Writes the modem stand-in's settings file whole, as an editor saves it: the file that
	 * modem.settings names, one in the device's data folder unless set (first written before boot).
	 */
	public static void writeModemSettings(String lines) throws java.io.IOException
	{
		if (System.getProperty("modem.settings") == null)
			System.setProperty("modem.settings", new File(dataFolder(), "modem.properties").getPath());
		Path file = new File(System.getProperty("modem.settings")).toPath();
		Path written = Files.write(Files.createTempFile(file.getParent(), "modem", ".tmp"),
			lines.getBytes(StandardCharsets.ISO_8859_1));
		Files.move(written, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
	}

	/** Boots with these configuration arguments, unless already booted; returns Boot's answer. */
	public static synchronized boolean boot(String... args)
	{
		if (!sBooted)
		{
			sBooted = true;
			System.setProperty("java.awt.headless", "true");
			if (System.getProperty("danger.bundles") == null)
				System.setProperty("danger.bundles", new File(dataFolder(), "bundles").getPath());
			DesktopHardware.sExitHook = status -> sExitStatus = status;
			sBootResult = Boot.boot(args);
		}
		return sBootResult;
	}

	/**
	 * Boots as boot does a device past activation (a fresh flash is a new device; its first
	 * sign-in removes the new-device flag), for the tests of jobs other than sign-in.
	 */
	public static synchronized boolean bootActivated(String... args)
	{
		if (!sBooted)
			new FileSettings(dataFolder().toPath()).remove(Settings.kNewDeviceSignature);
		return boot(args);
	}

	/**
	 * Before boot: installs a bundle by compiling its resource source (the format of
	 * src/build/ResourceCompiler.java) into the file <code>name</code> of the bundles folder.
	 */
	public static synchronized void installBundle(String name, String source) throws Exception
	{
		if (System.getProperty("danger.bundles") == null)
			System.setProperty("danger.bundles", new File(dataFolder(), "bundles").getPath());
		if (sCompile == null)
		{
			Path classes = Files.createTempDirectory("rsrc-compiler");
			File compiler = new File(System.getProperty("user.dir"), "src/build/ResourceCompiler.java");
			if (ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.toString(), compiler.getPath()) != 0)
				throw new IllegalStateException("can't compile " + compiler);
			sCompile = new URLClassLoader(new URL[] { classes.toUri().toURL() })
				.loadClass("ResourceCompiler").getMethod("compile", File.class, File.class);
		}
		Path in = Files.createTempFile("bundle", ".txt");
		Files.write(in, source.getBytes(StandardCharsets.UTF_8));
		try
		{
			sCompile.invoke(null, in.toFile(), new File(System.getProperty("danger.bundles"), name));
		}
		catch (InvocationTargetException e)
		{
			throw (Exception)e.getCause();
		}
	}

	/**
	 * The next boot in this device's data folder: runs main (which boots, then prints what it
	 * found as lines "NEXTBOOT ...") in a JVM of its own and returns those lines.
	 */
	public static String nextBoot(Class<?> main, String... args) throws Exception
	{
		java.util.List<String> command = new java.util.ArrayList<String>(java.util.Arrays.asList(
			new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-cp", System.getProperty("java.class.path"),
			"-Djava.awt.headless=true", "-Dfile.encoding=UTF-8",
			"-Ddanger.data.dir=" + dataFolder(),
			"-Ddanger.bundles=" + System.getProperty("danger.bundles"),
			main.getName()));
		command.addAll(java.util.Arrays.asList(args));
		File output = File.createTempFile("nextboot", ".txt");
		ProcessBuilder pb = new ProcessBuilder(command);
		pb.redirectErrorStream(true);
		pb.redirectOutput(output);
		Process p = pb.start();
		if (!p.waitFor(60, TimeUnit.SECONDS))
			p.destroyForcibly();
		StringBuilder found = new StringBuilder();
		for (String line : new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8).split("\n"))
			if (line.startsWith("NEXTBOOT "))
				found.append(line).append('\n');
		output.delete();
		return found.toString();
	}

	/** Sends one host event. */
	public static void send(int type, int what, int data, int modifiers)
	{
		EventManager.processEvent(new Event(null, type, what, data, modifiers));
	}

	/** Presses and releases a button (what: -3 back, -4 menu, -9 jump, -2 wheel press ...). */
	public static void button(int what, int modifiers)
	{
		send(EventType.EVENT_WIDGET_DOWN, what, 0, modifiers);
		send(EventType.EVENT_WIDGET_UP, what, 0, modifiers);
	}

	/** Turns the wheel: positive steps forward (down), negative back (up). */
	public static void wheel(int steps)
	{
		for (int i = 0; i < Math.abs(steps); i++)
			send(steps > 0 ? EventType.EVENT_WIDGET_DOWN : EventType.EVENT_WIDGET_UP, EventType.DEVICE_WHEEL, 0, 0);
	}

	/** Types the characters as key presses. */
	public static void type(String text)
	{
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			send(EventType.EVENT_KEY_DOWN, c, c, 0);
			send(EventType.EVENT_KEY_UP, c, c, 0);
		}
	}

	/** Polls the condition every 20 ms for at most timeoutMs; true when it came true. */
	public static boolean waitFor(BooleanSupplier condition, long timeoutMs)
	{
		long end = System.currentTimeMillis() + timeoutMs;
		while (true)
		{
			if (condition.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				return false;
			}
		}
	}

	/** The title of the dialog that gets the keys, or null. */
	public static String activeTitle()
	{
		Window w = WindowManager.getActiveWindow();
		return w instanceof DialogWindow ? ((DialogWindow)w).getTitle() : null;
	}

	/** Waits at most ms for the dialog titled by string titleId to get the keys. */
	public static boolean shows(int titleId, long ms)
	{
		final String title = Strings.get(titleId);
		return waitFor(() -> title.equals(activeTitle()), ms);
	}

	/** A copy of what the screen shows now. */
	public static BufferedImage screen()
	{
		return DesktopScreen.getFramebuffer();
	}
}
