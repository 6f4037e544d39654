package danger.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import danger.app.DataStore;
import danger.internal.ServiceEventLogger;
import danger.io.Service;
import danger.io.ServiceStandIn;
import danger.io.ServiceStandInFrame;
import danger.ui.WindowManager;

/**
 * The service jobs of the booted system against the service stand-in, after one sign-in (the
 * password typed into the login window): reliable delivery, keep-alive and reconnect, DataStore
 * sync, time, device info, pushed dialogs and settings, customer-care commands, error messages,
 * cell location, radio crash reports, the web proxy and photo sync.
 */
public class ServiceJobsTest
{
	private static ServiceStandIn sService;

	@BeforeClass
	public static void bootAndSignIn() throws Exception
	{
		sService = new ServiceStandIn(0);
		sService.setTimeZone(java.util.TimeZone.getTimeZone("GMT+05:00"));
		TestSystem.useService(sService.getPort());
		assertTrue(TestSystem.boot());
		// sent while not signed in
		ServiceEventLogger.log("test", "one");
		ServiceEventLogger.log("test", "two");
		ServiceEventLogger.log("test", "three");
		signIn(sService);
	}

	/** After boot: the identity check, then the password typed into the login window. */
	static void signIn(ServiceStandIn service)
	{
		assertNotNull(service.awaitReceived(45, 0, 10000));
		assertTrue("login window", SignInJobsTest.loginWindowUp(5000));
		TestSystem.type("password\n\n");
		assertTrue("signed in", TestSystem.waitFor(() -> Service.isLoggedIn(), 5000));
	}

	@AfterClass
	public static void stop()
	{
		sService.close();
	}

	/** The device's ID as the service knows it. */
	static String deviceID()
	{
		return Hardware.getDeviceID();
	}

	/** Objects still waiting in the client's drop box for the service's Ack. */
	static int unacknowledged() throws Exception
	{
		Class<?> dropBox = Class.forName("danger.io.DropBox");
		java.lang.reflect.Field f = dropBox.getDeclaredField("mNumEntries");
		f.setAccessible(true);
		return ((Short)f.get(null)).intValue();
	}

	// S17
	@Test
	public void objectsSentOfflineArriveAfterLoginInOrderAndAckedOnce() throws Exception
	{
		List<String> messages = new ArrayList<String>();
		for (int i = 0; i < 3; i++)
		{
			ServiceStandInFrame log = sService.awaitReceived(57, i, 5000);
			assertNotNull(log);
			messages.add(log.getString("message"));
		}
		assertEquals(List.of("one", "two", "three"), messages);

		// every numbered object came once, in the order of its numbers
		List<Short> sequences = new ArrayList<Short>();
		for (Object o : sService.getReceived())
		{
			ServiceStandInFrame frame = (ServiceStandInFrame)o;
			if (frame.mSequenced)
				sequences.add(Short.valueOf(frame.mSequence));
		}
		for (int i = 1; i < sequences.size(); i++)
			assertEquals(sequences.toString(), (short)(sequences.get(i - 1) + 1), sequences.get(i).shortValue());
		assertTrue("acknowledged", TestSystem.waitFor(() -> {
			try
			{
				return unacknowledged() == 0;
			}
			catch (Exception e)
			{
				return false;
			}
		}, 5000));
	}

	// S16
	@Test
	public void silentLinkIsPingedAndADroppedLinkIsReopened() throws Exception
	{
		int logins = sService.getLoginCount();
		int pings = sService.getReceived(15).size();
		// ping every second: after 1.5 s without input the device asks
		sService.pushServiceInfo(Collections.singletonMap("ping_interval_seconds", "1"));
		assertNotNull("ping", sService.awaitReceived(15, pings, 5000));
		assertNotNull("and again after the pong", sService.awaitReceived(15, pings + 1, 5000));
		assertEquals("link kept", logins, sService.getLoginCount());
		sService.pushServiceInfo(Collections.singletonMap("ping_interval_seconds", "330"));

		assertEquals(1, sService.drop());
		assertTrue("logged in again", TestSystem.waitFor(() -> sService.getLoginCount() == logins + 1, 5000));
		assertTrue(TestSystem.waitFor(() -> Service.isLoggedIn() && sService.isOnline(deviceID()), 5000));
	}

	// S18
	@Test
	public void dataStoreIsPulledOnFirstBootThenChangesAreBackedUpAndConfirmed() throws Exception
	{
		ServiceStandInFrame pull = sService.awaitReceived(11, 0, 10000);
		assertNotNull("first-boot pull", pull);
		assertEquals(3, pull.getInt("command", -1));
		assertEquals("", pull.getString("db"));
		assertTrue("pull applied", TestSystem.waitFor(() -> !SysApp.sSysApp.needAutoSyncFromService(), 5000));

		final DataStore store = DataStore.createSharedDataStore("synctest", true);
		final String name = store.getFullName();
		store.addRecord("one".getBytes());
		store.addRecord("two".getBytes());
		assertTrue("added", TestSystem.waitFor(() -> backup(name).size() == 2, 10000));
		assertTrue("confirmed", TestSystem.waitFor(() -> store.getRecordUID(0) > 0 && store.getRecordUID(1) > 0, 5000));
		int uid = store.getRecordUID(0);
		assertEquals("one", backup(name).get(uid));

		store.setRecordData(0, "uno".getBytes());
		store.removeRecord(1);
		assertTrue("changed and deleted: " + backup(name),
				TestSystem.waitFor(() -> backup(name).size() == 1 && "uno".equals(backup(name).get(uid)), 10000));
	}

	/** The service's copy of the device's DataStore: UID -> record text. */
	static Map<Integer, String> backup(String name)
	{
		Map<Integer, String> texts = new HashMap<Integer, String>();
		Map<?, ?> records = sService.getStoreRecords(deviceID(), name);
		if (records != null)
			for (Map.Entry<?, ?> e : records.entrySet())
				texts.put((Integer)e.getKey(), new String((byte[])e.getValue()));
		return texts;
	}

	// S12
	@Test
	public void serviceTimeAndTimeZoneSetTheClock() throws Exception
	{
		ServiceStandInFrame request = sService.awaitReceived(66, 0, 5000);
		assertNotNull("zone asked at boot", request);
		assertEquals(0, request.getInt("tz", -1));
		assertTrue("service's zone", TestSystem.waitFor(() -> danger.internal.TimeZone.getDefault().getID() == 29, 5000));

		sService.getAccount("user").mTimeZoneID = danger.internal.TimeZone.kID_Eastern;
		assertEquals(1, sService.pushTimeZone());
		assertTrue("pushed zone", TestSystem.waitFor(
				() -> danger.internal.TimeZone.getDefault().getID() == danger.internal.TimeZone.kID_Eastern, 5000));

		sService.setClockOffset(3 * 86400);
		assertEquals(1, sService.pushServiceTime());
		assertTrue("clock set", TestSystem.waitFor(() -> Math.abs(Hardware.getDate() - sService.getServiceTime()) <= 2, 5000));
	}

	// S15
	@Test
	public void deviceInfoFromTheServiceIsSaved() throws Exception
	{
		assertTrue("asked at boot, answered after login", TestSystem.waitFor(
				() -> Settings.getUserID() == 1 && "Test".equals(Settings.getUserFirstName()), 5000));
		sService.getAccount("user").mFirstName = "Ada";
		sService.getAccount("user").mMailQuota = 1000;
		assertEquals(1, sService.pushDeviceInfo());
		assertTrue("pushed", TestSystem.waitFor(() -> "Ada".equals(Settings.getUserFirstName()), 5000));
		assertEquals("User", Settings.getUserLastName());
		assertEquals(1000, Settings.getMailQuota());
	}

	// S13
	@Test
	public void pushedDialogShowsUntilItExpiresAndPushedSettingsApply() throws Exception
	{
		assertEquals(1, sService.pushDialog("Notice", "The service is down tonight.", null, null, 2));
		assertTrue("dialog shown", TestSystem.waitFor(() -> "Notice".equals(SignInJobsTest.activeTitle()), 5000));
		final danger.ui.Window dialog = WindowManager.getActiveWindow();
		assertTrue("hidden at expiry", TestSystem.waitFor(() -> !dialog.isVisible(), 5000));

		Map<String, String> info = new java.util.LinkedHashMap<String, String>();
		info.put("mail_domain", "mail.example.org");
		info.put("search_redirector_url", "http://search.example.org/");
		info.put("allow_cache_pin", "0");
		assertEquals(1, sService.pushServiceInfo(info));
		assertTrue("applied", TestSystem.waitFor(() -> "mail.example.org".equals(ServiceInfo.getDefaultMailDomain()), 5000));
		assertEquals("http://search.example.org/", ServiceInfo.getSearchRedirectURL());
		assertTrue(!Authentication.getAllowCachePIN());
	}
}
