/*
 * Boots the system once with the example launcher and two small test bundles, then drives it as a
 * person would, with key, wheel and button input from TestSystem, and checks what each framework
 * job makes visible. All tests share the booted system and the bundles found at boot, so an
 * application launched in one test may still be running in the next. The helpers running and
 * choose cope with this by launching or fronting the application and then waiting for it. Work
 * that must happen inside an application goes through its call method, and the events and
 * lifecycle steps it records are read back with next and nextLifecycle.
 */
package danger.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import danger.SystemStrings;
import danger.net.IPCServerSocket;
import danger.net.IPCSocket;
import danger.net.URL;
import danger.system.TestSystem;
import danger.ui.ListView;
import danger.ui.ScreenWindow;
import danger.ui.StandardAlertWindow;
import danger.ui.WindowManager;

/**
 * The app framework's jobs on the booted system, with the example launcher (examples/) and two
 * test applications (apps.alpha.Alpha, apps.beta.Beta) installed as bundles: the chooser at boot,
 * launching, switching, quitting and relaunching, hot keys, timers and alarms, IPC and URL
 * handlers, a bundle's own resources, record stores and named sockets.
 */
public class AppJobsTest
{
	/**
	 * Static because boot fills these once for every test; each test reads the same Bundle
	 * objects.
	 */
	private static Bundle sAlpha;
	private static Bundle sBeta;
	private static Application sFirstApp;

	/**
	 * Every bundle must be installed before bootActivated, because the boot is when bundles are
	 * found. The first front application is captured before any test input, so the chooser test
	 * can compare it with the launcher's.
	 */
	@BeforeClass
	public static void boot() throws Exception
	{
		// The path is relative to the working directory, so the tests must run from the project
		// root.
		TestSystem.installBundle("launcher.rsrc", new String(Files.readAllBytes(Paths.get("examples/rsrc/launcher.txt")), StandardCharsets.UTF_8));
		TestSystem.installBundle("alpha.rsrc", bundle("Alpha"));
		TestSystem.installBundle("beta.rsrc", bundle("Beta"));
		assertTrue(TestSystem.bootActivated());
		TestSystem.waitFor(() -> activeApp() != null, 5000);
		sFirstApp = activeApp();
		sAlpha = Bundle.findByClassName("apps.alpha.Alpha");
		sBeta = Bundle.findByClassName("apps.beta.Beta");
	}

	/**
	 * Builds a bundle's resource text: -1001 gets the display name, -1002 the class name
	 * (apps.alpha.Alpha for "Alpha"), -1007 the locale. Ids 1 to 7 hold one resource of each kind,
	 * which aBundleHasItsOwnResourcesAndFallsThroughToTheSystem reads back.
	 */
	private static String bundle(String name)
	{
		return "string -1001 " + name + "\n"
			+ "string -1002 apps." + name.toLowerCase() + "." + name + "\n"
			+ "string -1007 en_US\n"
			+ "string 1 " + name + " says hello\n"
			+ "strings 2 {\n  one\n  two\n}\n"
			+ "bitmap 3 20x10\n"
			+ "menu 4 {\n  item 1 title=1 event=5\n  divider 2\n  item 3 title=-9026 event=6\n}\n"
			+ "alert 5 title=1 message=1 flags=note {\n  button 1 pos=bottom1 kind=ok|default\n}\n"
			+ "dialog 6 title=1 {\n  text 1 text=1 v=top:4 h=left:4\n}\n"
			+ "screen 7 title=1 {\n  text 1 text=1 v=top:4 h=left:4\n}\n";
	}

	// ------------------------------------------------------------ the chooser, launching and switching

	@Test
	public void bootFindsTheBundlesAndShowsTheChooser() throws Exception
	{
		Bundle launcher = Registrar.getLauncherBundle();
		assertNotNull(launcher);
		assertEquals("apps.launcher.Launcher", launcher.getClassName());
		assertNotNull(sAlpha);
		assertNotNull(sBeta);
		// At boot the launcher's application is the one in front.
		assertSame(launcher.mApp, sFirstApp);
		List<String> names = chooserList();
		assertEquals("Applications", WindowManager.getActiveScreenWindow().getTitle());
		assertTrue(names.toString(), names.contains("Alpha"));
		assertTrue(names.toString(), names.contains("Beta"));
		// The chooser lists the installed bundles but not the launcher itself.
		assertFalse(names.toString(), names.contains("Launcher"));
	}

	@Test
	public void launchSwitchQuitRelaunchAndHotKeys() throws Exception
	{
		// Choosing Alpha and then Beta suspends Alpha when Beta comes to the front. Each step is
		// read from the recorded lifecycle queue in order.
		RecordingApp alpha = choose("Alpha");
		assertEquals("resume", alpha.nextLifecycle());
		RecordingApp beta = choose("Beta");
		assertEquals("suspend", alpha.nextLifecycle());
		assertEquals("resume", beta.nextLifecycle());

		// quit the front application: its window goes, and it can be launched again
		sBeta.quitApp();
		// quitApp finishes later, so the test waits first for the bundle to stop running and then
		// for another application to take the front.
		assertTrue(TestSystem.waitFor(() -> !sBeta.mRunning, 5000));
		assertTrue(TestSystem.waitFor(() -> activeApp() != beta, 5000));
		RecordingApp beta2 = choose("Beta");
		// Relaunching makes a new application object rather than reviving the old one.
		assertNotSame(beta, beta2);
		assertEquals("resume", beta2.nextLifecycle());

		// jump + a hot key brings its application to the front
		HotKeyManager.assignHotKey(sAlpha, 'q');
		// A key-up of 'q' with the jump modifier held is the hot key assigned just above.
		TestSystem.send(EventType.EVENT_KEY_UP, 'q', 'q', EventType.EVENT_MODIFIER_JUMP_BUTTON);
		assertTrue(TestSystem.waitFor(() -> activeApp() == alpha, 5000));
		assertEquals("suspend", beta2.nextLifecycle());
		assertEquals("resume", alpha.nextLifecycle());
	}

	// ------------------------------------------------------------ timers and alarms

	@Test
	public void timersAndAlarmsReachTheirTargets() throws Exception
	{
		// running only launches the application, so Alpha may stay in the background; timers and
		// alarms must reach it anyway.
		RecordingApp alpha = running(sAlpha);
		alpha.call(() ->
		{
			new Timer(50, false, alpha, 7, "timer").start();
			new Alarm(1, alpha, 8, "alarm").activate();
			return null;
		});
		// next skips other recorded events, so lifecycle or key events left over from earlier
		// tests don't break the check. The timer's data (7) and argument come back unchanged.
		Event timer = next(alpha, EventType.EVENT_TIMER, 2000);
		assertEquals(7, timer.data);
		assertEquals("timer", timer.argument);
		Event alarm = next(alpha, EventType.EVENT_ALARM, 3000);
		assertEquals(8, alarm.data);
		assertEquals("alarm", alarm.argument);
	}

	// ------------------------------------------------------------ IPC and URL handlers

	@Test
	public void ipcReachesTheProviderAndCompletesBackToTheSender() throws Exception
	{
		RecordingApp alpha = running(sAlpha);
		RecordingApp beta = running(sBeta);
		// Only events recorded after the registration are wanted, hence the clear.
		assertTrue(beta.call(() -> Registrar.registerProvider("test.echo", beta, 9)));
		beta.mEvents.clear();
		IPCMessage message = new IPCMessage();
		message.addItem("text", "hi");
		// A token above 0 means the message was accepted; the completion event of type 11 comes
		// back to Alpha with this token in its data.
		int token = alpha.call(() -> Registrar.sendMessage("test.echo", message, new Event(alpha, 11)));
		assertTrue(token > 0);

		Event request = next(beta, EventType.EVENT_MESSAGE, 3000);
		// The request carries the what value given at registration (9), and the sender is Alpha's
		// bundle.
		assertEquals(9, request.what);
		IPCIncoming incoming = (IPCIncoming)request.argument;
		assertEquals("hi", incoming.getMessage().findString("text"));
		assertSame(sAlpha, incoming.getSender());

		Event done = next(alpha, 11, 3000);
		assertEquals(token, done.data);
		assertSame(message, done.argument);
		// A name with no provider gives token 0.
		assertEquals(0, Registrar.sendMessage("test.nobody", message, null));
	}

	@Test
	public void urlSchemeHandlerOpensTheUrl() throws Exception
	{
		RecordingApp beta = running(sBeta);
		assertTrue(beta.call(() -> Registrar.registerURLSchemeHandler("test:")));
		// Clearing the lifecycle queue leaves the "url ..." entry as the next step to read.
		beta.mLifecycle.clear();
		URL.gotoURL("test://example/page");
		assertEquals("url test://example/page", beta.nextLifecycle());
	}

	// ------------------------------------------------------------ resources

	@Test
	public void aBundleHasItsOwnResourcesAndFallsThroughToTheSystem() throws Exception
	{
		// choose brings Alpha to the front, which the alert check below needs.
		RecordingApp alpha = choose("Alpha");
		assertEquals("Alpha says hello", alpha.call(() -> alpha.getString(1)));
		// Alpha's bundle has no string for this id, so the system resource answers.
		assertEquals("Cancel", alpha.call(() -> alpha.getString(SystemStrings.kRsrc_Cancel)));
		assertArrayEquals(new String[] { "one", "two" }, alpha.call(() -> alpha.getStringArray(2)));
		// The width 20 comes from "bitmap 3 20x10".
		assertEquals(20, (int)alpha.call(() -> alpha.getBitmap(3).getWidth()));
		// Item index 2 is the menu's third entry (after item 1 and the divider); its title id
		// -9026 is expected to resolve to "Cancel".
		assertEquals("Cancel", alpha.call(() -> alpha.getResources().getMenu(4).getItemText(2)));
		assertEquals("Alpha says hello", alpha.call(() -> alpha.getDialog(6, null).getTitle()));
		assertEquals("Alpha says hello", alpha.call(() -> alpha.getResources().getScreen(7).getTitle()));
		StandardAlertWindow alert = alpha.call(() -> alpha.showAlert(5));
		assertTrue(TestSystem.waitFor(() -> WindowManager.getActiveWindow() == alert, 3000));
		alpha.call(() ->
		{
			// The alert is hidden inside the application so later tests don't find it as the
			// active window.
			alert.hide();
			return null;
		});
	}

	// ------------------------------------------------------------ record stores

	@Test
	public void recordStoresAddFindSortFlagAndMerge() throws Exception
	{
		RecordingApp alpha = running(sAlpha);
		alpha.call(() ->
		{
			DataStore store = DataStore.createDataStore("notes");
			// The store's full name is prefixed with the owning application's class name.
			assertEquals("apps.alpha.Alpha:notes", store.getFullName());
			store.addRecord(bytes("pear"));
			store.addRecord(bytes("apple"));
			store.addRecord(bytes("fig"), 0x20);
			store.sort((java.util.Comparator)(a, b) -> string((byte[])a).compareTo(string((byte[])b)));
			assertEquals("apple", string(store.getRecordData(0)));
			assertEquals("pear", string(store.getRecordData(2)));
			// After sorting the order is apple, fig, pear, and fig's flags 0x20 moved with it to
			// index 1.
			assertEquals(0x20, store.getRecordFlags(1));
			store.setRecordDirty(1, true);
			assertTrue(store.isRecordDirty(1));
			assertSame(store, DataStore.findDataStore("notes"));

			// The settings live in a DataStore of the same name, which is found as "prefs" below.
			SettingsDB settings = new SettingsDB("prefs", true);
			settings.setIntValue("volume", 3);
			settings.setStringValue("name", "me");
			assertEquals(3, settings.getIntValue("volume"));
			assertEquals("me", settings.getStringValue("name"));
			assertEquals(-1, settings.find("nothing"));

			CategoryDB categories = new CategoryDB("categories");
			int home = categories.addCategory("Home");
			categories.addCategory("Work");
			assertEquals("Home", categories.getCategoryByID(home));
			assertEquals(2, categories.numCategories());
			return null;
		});

		// the service's copy of "volume" arrives; the local value wins the merge
		DataStore prefs = alpha.call(() -> DataStore.findDataStore("prefs"));
		// With flags 0 and UID 7 this record stands for the service's copy of "volume". After the
		// merge the store again holds two records ("volume" and "name"), the local 3 is kept, and
		// the surviving record carries UID 7.
		prefs.addRecord(new byte[] { 1, 6, 'v', 'o', 'l', 'u', 'm', 'e', 0, 0, 0, 5 }, 0, 7);
		prefs.autoSyncFromServiceDone();
		assertTrue(TestSystem.waitFor(() -> prefs.getRecordCount() == 2, 3000));
		SettingsDB settings = alpha.call(() -> new SettingsDB("prefs", true));
		assertEquals(3, settings.getIntValue("volume"));
		assertEquals(7, prefs.getRecordUID(settings.find("volume")));
	}

	// ------------------------------------------------------------ named sockets

	@Test
	public void namedSocketsConnect() throws Exception
	{
		// The server is registered under a name, and makeSocket finds it by that name within 3000
		// ms.
		IPCServerSocket server = SocketRegistrar.makeServerSocket("test.socket");
		// the server's thread answers each byte with its double
		Thread serverThread = new Thread(() ->
		{
			try
			{
				IPCSocket peer = server.accept();
				InputStream in = peer.getInputStream();
				OutputStream out = peer.getOutputStream();
				for (int n = 0; n < 3; n++)
					out.write(in.read() * 2);
				out.flush();
			}
			catch (java.io.IOException e)
			{
				e.printStackTrace();
			}
		});
		serverThread.start();
		IPCSocket client = SocketRegistrar.makeSocket("test.socket", 3000);
		OutputStream out = client.getOutputStream();
		out.write(new byte[] { 1, 2, 3 });
		out.flush();
		InputStream in = client.getInputStream();
		assertEquals(2, in.read());
		assertEquals(4, in.read());
		assertEquals(6, in.read());
		// Joining before closing lets the server finish writing before either end is closed.
		serverThread.join(3000);
		client.close();
		server.close();
	}

	// ------------------------------------------------------------ helpers

	private static Application activeApp()
	{
		ScreenWindow page = WindowManager.getActiveScreenWindow();
		return (page == null) ? null : page.getApplication();
	}

	/** The names the chooser shows, after jump + space brought it to the front. */
	private static List<String> chooserList()
	{
		// A key-up of space with jump held brings the chooser to the front.
		TestSystem.send(EventType.EVENT_KEY_UP, ' ', ' ', EventType.EVENT_MODIFIER_JUMP_BUTTON);
		assertTrue(TestSystem.waitFor(() -> activeApp() == Registrar.getLauncherBundle().mApp, 5000));
		// The chooser's list is the descendant with id 1 of its screen.
		ListView list = (ListView)WindowManager.getActiveScreenWindow().getDescendantWithID(1);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.itemCount(); i++)
			names.add(list.getItemText(i));
		return names;
	}

	/** Picks the application in the chooser with the wheel and returns it once it is in front. */
	private static RecordingApp choose(String name)
	{
		int index = chooserList().indexOf(name);
		assertTrue(name, index >= 0);
		ListView list = (ListView)WindowManager.getActiveScreenWindow().getDescendantWithID(1);
		// Turns the wheel by the gap between the wanted row and the current one: for row 2 with
		// the list at 0 it turns by 2.
		TestSystem.wheel(index - list.getValue());
		assertTrue(TestSystem.waitFor(() -> list.getValue() == index, 3000));
		TestSystem.button(EventType.DEVICE_WHEEL_BUTTON, 0);
		Bundle b = Bundle.findByDisplayName(name);
		// Looks the bundle up by the display name from string -1001, then waits until its
		// application is both created and in front.
		assertTrue(name, TestSystem.waitFor(() -> b.mApp != null && activeApp() == b.mApp, 5000));
		return (RecordingApp)b.mApp;
	}

	/** The bundle's application, launched (in the background) if it doesn't run. */
	private static RecordingApp running(Bundle b)
	{
		// Does not bring the application to the front; if it already runs, the existing instance
		// is returned.
		Application.launchApp(b);
		assertTrue(TestSystem.waitFor(() -> b.mApp != null, 5000));
		return (RecordingApp)b.mApp;
	}

	/** The next recorded event of this type (others are skipped). */
	private static Event next(RecordingApp app, int type, long ms) throws InterruptedException
	{
		long end = System.currentTimeMillis() + ms;
		while (true)
		{
			// Math.max keeps the wait at least 1 ms, so a deadline that has already passed still
			// polls once before the assertion fails.
			Event e = app.next(Math.max(1, end - System.currentTimeMillis()));
			assertNotNull("no event " + type, e);
			if (e.type == type)
				return e;
		}
	}

	/**
	 * Records are stored as UTF-8 bytes, and string reads them back the same way.
	 */
	private static byte[] bytes(String s)
	{
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static String string(byte[] b)
	{
		return new String(b, StandardCharsets.UTF_8);
	}
}
