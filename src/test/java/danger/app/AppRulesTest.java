/*
 * Checks the timing, ordering and bookkeeping rules behind the framework jobs on a booted system
 * that holds only two minimal bundles. boot launches both applications once, and the tests share
 * them. Each test clears the recorded events before acting, so that next sees only what that test
 * caused. A null from next after a short wait is how a test shows that nothing more arrived.
 */
package danger.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import danger.system.Hardware;
import danger.system.TestSystem;
import danger.ui.ScreenWindow;
import danger.ui.WindowManager;

/**
 * The rules the app framework's jobs rest on, on the booted system with two test applications
 * (apps.alpha.Alpha, apps.beta.Beta): timers fire in wake order and repeat until stopped, alarms
 * fire at their time, IPC completes once and can return to the sender, DataStore keeps flags and
 * UIDs with their records, SettingsDB keys and merges.
 */
public class AppRulesTest
{
	/**
	 * Launched once in boot and shared by all tests.
	 */
	private static RecordingApp sAlpha;
	private static RecordingApp sBeta;

	@BeforeClass
	public static void boot() throws Exception
	{
		for (String name : new String[] { "Alpha", "Beta" })
		{
			// Only the name, class and locale strings; these tests read no bundle resources.
			TestSystem.installBundle(name + ".rsrc", "string -1001 " + name + "\n"
				+ "string -1002 apps." + name.toLowerCase() + "." + name + "\nstring -1007 en_US\n");
		}
		assertTrue(TestSystem.bootActivated());
		sAlpha = running(Bundle.findByClassName("apps.alpha.Alpha"));
		sBeta = running(Bundle.findByClassName("apps.beta.Beta"));
	}

	// ------------------------------------------------------------ timers and alarms

	@Test
	public void timersFireInWakeOrderAndRepeatUntilStopped() throws Exception
	{
		sAlpha.mEvents.clear();
		Timer repeating = sAlpha.call(() ->
		{
			// Started in the order 300, 100, 200 ms, yet they must arrive by wake time as data 1,
			// 2, 3.
			new Timer(300, false, sAlpha, 3, null).start();
			new Timer(100, false, sAlpha, 1, null).start();
			new Timer(200, false, sAlpha, 2, null).start();
			Timer t = new Timer(40, true, sAlpha, 9, null);
			t.start();
			return t;
		});
		List<Integer> once = new ArrayList<Integer>();
		int repeats = 0;
		while (once.size() < 3)
		{
			Event e = sAlpha.next(2000);
			assertNotNull("timers missing: " + once, e);
			if (e.data == 9)
				repeats++;
			else
				once.add(e.data);
		}
		assertEquals("[1, 2, 3]", once.toString());
		// The 40 ms repeating timer should fire about seven times in 300 ms; at least 4 is
		// required.
		assertTrue("repeats " + repeats, repeats >= 4);
		sAlpha.call(() ->
		{
			repeating.stop();
			return null;
		});
		// Clears any repeat that was queued before stop, so the 200 ms check sees only events
		// fired after it.
		sAlpha.mEvents.clear();
		assertNull(sAlpha.next(200));
	}

	@Test
	public void aTimerStartedFromAnotherThreadFires() throws Exception
	{
		sBeta.mEvents.clear();
		// Started straight from the test thread rather than through call.
		new Timer(100, false, sBeta, 4, null).start();
		Event e = sBeta.next(2000);
		assertNotNull("timer missing", e);
		assertEquals(4, e.data);
	}

	@Test
	public void alarmsFireAtTheirTimeAndNotWhenDeactivated() throws Exception
	{
		sAlpha.mEvents.clear();
		Alarm[] alarms = sAlpha.call(() -> new Alarm[] { new Alarm(1, sAlpha, 1, null), new Alarm(2, sAlpha, 2, null) });
		// Activated in the order 2, 1; the next alarm time is still alarm 1's, the earlier one.
		alarms[1].activate();
		alarms[0].activate();
		assertEquals(alarms[0].mNode.wake, Alarm.getNextAlarmTime());
		// Once alarm 1 is deactivated, only alarm 2 fires, and not before its wake time.
		alarms[0].deactivate();
		Event e = sAlpha.next(4000);
		assertNotNull(e);
		assertEquals(EventType.EVENT_ALARM, e.type);
		assertEquals(2, e.data);
		assertTrue(Hardware.getAbsoluteTime() >= alarms[1].mNode.wake);
		assertNull(sAlpha.next(100));
	}

	@Test
	public void anAlarmMonthsAheadIsWaitedFor() throws Exception
	{
		// an alarm dispatcher of its own, whose only alarm is 30 days ahead: it waits without
		// complaint (the system error stream is watched meanwhile)
		PrintStream err = System.err;
		ByteArrayOutputStream complaints = new ByteArrayOutputStream();
		// The error stream is captured so any message the dispatcher prints can be checked
		// afterwards.
		System.setErr(new PrintStream(complaints, true));
		try
		{
			AlarmDispatcher dispatcher = new AlarmDispatcher();
			Thread thread = new Thread(dispatcher, "test alarms");
			// A daemon thread, so this separate dispatcher never keeps the VM alive.
			thread.setDaemon(true);
			thread.start();
			AlarmNode far = new AlarmNode();
			far.app = sAlpha;
			// Thirty days of seconds (2,592,000) past the current absolute time.
			far.wake = Hardware.getAbsoluteTime() + 30 * 24 * 3600;
			dispatcher.activateAlarm(far);
			assertEquals(far.wake, dispatcher.getNextAlarmTime());
			// Gives the dispatcher time to begin waiting; it is restored in finally even if an
			// assertion fails.
			Thread.sleep(300);
			dispatcher.deactivateAlarm(far);
		}
		finally
		{
			System.setErr(err);
		}
		assertFalse(complaints.toString(), complaints.toString().contains("AlarmDispatcher"));
	}

	// ------------------------------------------------------------ IPC

	@Test
	public void ipcCompletesOnceWhenTheProviderSaysAndCanReturnToTheSender() throws Exception
	{
		final LinkedBlockingQueue<IPCIncoming> batons = new LinkedBlockingQueue<IPCIncoming>();
		sBeta.call(() -> Registrar.registerProvider("test.later", new Listener()
		{
			public boolean receiveEvent(Event e)
			{
				IPCIncoming baton = (IPCIncoming)e.argument;
				// Turning auto-complete off leaves the message open after the listener returns;
				// the baton is handed to the test to complete later.
				baton.setAutoComplete(false);
				batons.add(baton);
				return true;
			}
		}, 1));
		sAlpha.mEvents.clear();
		int token = sAlpha.call(() -> Registrar.sendMessage("test.later", new IPCMessage(), new Event(sAlpha, 12)));
		IPCIncoming baton = batons.poll(3, TimeUnit.SECONDS);
		assertNotNull(baton);
		// No completion may reach Alpha while the baton is still open.
		assertNull(sAlpha.next(200));

		// Beta is in front when it completes and returns to Alpha
		bringToFront(sBeta);
		sBeta.call(() ->
		{
			// A return-to-sender completion followed by a plain one must still deliver exactly one
			// completion event, and Alpha must end up in front.
			Registrar.completeIPCReturnToSender(baton);
			Registrar.completeIPC(baton);
			return null;
		});
		Event done = sAlpha.next(3000);
		assertEquals(12, done.type);
		assertEquals(token, done.data);
		assertTrue(TestSystem.waitFor(() -> activeApp() == sAlpha, 3000));
		assertNull(sAlpha.next(200));
	}

	// ------------------------------------------------------------ DataStore

	@Test
	public void dataStoreKeepsFlagsAndUidsWithTheirRecords() throws Exception
	{
		sAlpha.call(() ->
		{
			DataStore store = DataStore.createDataStore("rules");
			// addRecord takes data, flags and UID.
			store.addRecord(bytes("c"), 0x10, 3);
			store.addRecord(bytes("a"), 0x20, 1);
			// Index 0 is "c" at this point.
			store.setRecordDirty(0, true);

			// an inserted record starts clean, whatever its neighbour's state
			store.insertRecord(bytes("b"), 0, 0x40);
			assertFalse(store.isRecordDirty(0));
			assertEquals(0x40, store.getRecordFlags(0));
			assertTrue(store.isRecordDirty(1));

			Comparator byText = (x, y) -> text((byte[])x).compareTo(text((byte[])y));
			store.sort(byText);
			assertEquals("a", text(store.getRecordData(0)));
			assertEquals(0x20, store.getRecordFlags(0));
			assertEquals(1, store.getRecordUID(0));
			assertEquals(0x40, store.getRecordFlags(1));
			assertEquals("c", text(store.getRecordData(2)));
			// "c" was marked dirty before the sort; the dirty state shows up as the
			// kRecordModified bit in its flags and moves with the record.
			assertEquals(0x10 | DataStore.kRecordModified, store.getRecordFlags(2));
			assertEquals(3, store.getRecordUID(2));
			// A key that isn't present gives -1.
			assertEquals(2, store.binarySearch(byText, bytes("c")));
			assertEquals(-1, store.binarySearch(byText, bytes("d")));
			assertEquals(2, store.getRecordIndexByUID(3));
			return null;
		});
	}

	@Test
	public void localUidsStayUniqueWhenTheServicesRecordsArrive() throws Exception
	{
		sAlpha.call(() ->
		{
			DataStore store = DataStore.createDataStore("shifted", true);
			// held, so no send or acknowledgement changes the UIDs meanwhile
			synchronized (store)
			{
				store.addRecord(bytes("a"));
				store.addRecord(bytes("b"));
				store.addRecord(bytes("c"), 0, 10);
				// Ends the service sync while local UIDs, including the explicit 10, already
				// exist. The record added next must get a UID that leads back to its own index.
				store.autoSyncFromServiceDone();
				int index = store.addRecord(bytes("d"));
				assertEquals(index, store.getRecordIndexByUID(store.getRecordUID(index)));
			}
			return null;
		});
	}

	// ------------------------------------------------------------ SettingsDB

	@Test
	public void settingsKeysUpToTheMaximumLengthReadBack() throws Exception
	{
		sAlpha.call(() ->
		{
			SettingsDB settings = new SettingsDB("keys", false);
			StringBuilder key = new StringBuilder();
			// Five characters past kMaxKeyLength, so the longest key still reads back its own
			// value and doesn't clash with "a".
			while (key.length() < SettingsDB.kMaxKeyLength + 5)
				key.append('k');
			settings.setIntValue(key.toString(), 42);
			settings.setIntValue("a", 1);
			assertEquals(42, settings.getIntValue(key.toString()));
			assertEquals(1, settings.getIntValue("a"));
			assertEquals(2, settings.getNumEntries());
			return null;
		});
	}

	@Test
	public void aMergeKeepsTheUsersNewValueOverTheServices() throws Exception
	{
		SettingsDB settings = sAlpha.call(() ->
		{
			SettingsDB s = new SettingsDB("merge", true);
			s.setIntValue("alarm", 1, true);	// a default setting: the service's value wins
			s.setIntValue("brightness", 2);		// the person's: it wins
			return s;
		});
		DataStore store = sAlpha.call(() -> DataStore.findDataStore("merge"));
		// UIDs 20 and 21 stand for the service's records for "alarm" and "brightness". After the
		// merge "alarm" takes the service's 8, while "brightness" keeps the local 2.
		store.addRecord(new byte[] { 1, 5, 'a', 'l', 'a', 'r', 'm', 0, 0, 0, 8 }, 0, 20);
		store.addRecord(new byte[] { 1, 10, 'b', 'r', 'i', 'g', 'h', 't', 'n', 'e', 's', 's', 0, 0, 0, 9 }, 0, 21);
		store.autoSyncFromServiceDone();
		assertTrue(TestSystem.waitFor(() -> store.getRecordCount() == 2, 3000));
		assertEquals(8, (int)sAlpha.call(() -> settings.getIntValue("alarm")));
		assertEquals(2, (int)sAlpha.call(() -> settings.getIntValue("brightness")));
	}

	// ------------------------------------------------------------ helpers

	private static RecordingApp running(Bundle b)
	{
		Application.launchApp(b);
		assertTrue(TestSystem.waitFor(() -> b.mApp != null, 5000));
		return (RecordingApp)b.mApp;
	}

	private static void bringToFront(RecordingApp app)
	{
		// Waits until the bundle's application is actually in front, because the IPC test checks
		// which application is in front after completion.
		Registrar.bringToForeground(app.getBundle());
		assertTrue(TestSystem.waitFor(() -> activeApp() == app, 3000));
	}

	private static Application activeApp()
	{
		ScreenWindow page = WindowManager.getActiveScreenWindow();
		return (page == null) ? null : page.getApplication();
	}

	private static byte[] bytes(String s)
	{
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static String text(byte[] b)
	{
		return new String(b, StandardCharsets.UTF_8);
	}
}
