package danger.system;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import apps.web.Web;
import danger.SystemStrings;
import danger.app.Application;
import danger.app.Bundle;
import danger.app.DataStore;
import danger.app.Event;
import danger.app.EventType;
import danger.app.PhotoGallery;
import danger.app.PhotoRecord;
import danger.app.ResourceDatabase;
import danger.internal.ServiceEventLogger;
import danger.io.BackingStoreTransaction;
import danger.io.NetworkObject;
import danger.io.Service;
import danger.io.ServiceObjects.CrashLog;
import danger.io.ServiceStandIn;
import danger.io.ServiceStandInDevice;
import danger.io.ServiceStandInFrame;
import danger.net.FunnelTransaction;
import danger.net.HTTPTransaction;
import danger.ui.WindowManager;
import danger.util.format.DateFormat;

/**
 * The service jobs of the booted system against the service stand-in, after one sign-in (the
 * password typed into the login window): reliable delivery, keep-alive and reconnect, DataStore
 * sync, time, device info, pushed dialogs and settings, customer-care commands, the cell report,
 * radio crash reports, the web proxy (for a test application, apps.web.Web) and photo sync.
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
		// registered well before the sign-in
		System.setProperty("modem.searchMs", "200");
		// Installs a bundle resource whose strings name the class apps.web.Web, so
		// Bundle.findByClassName in the web-proxy test finds an application to launch.
		TestSystem.installBundle("web.rsrc", "string -1001 Web\nstring -1002 apps.web.Web\nstring -1007 en_US\n");
		// Boot comes after useService, the property and the bundle, so the booted system starts
		// with all three.
		assertTrue(TestSystem.boot());
		// sent while not signed in
		ServiceEventLogger.log("test", "one");
		ServiceEventLogger.log("test", "two");
		ServiceEventLogger.log("test", "three");
		// Sign-in comes last, so the three logs wait in the drop box until the link is up.
		signIn(sService);
	}

	/**
	 * After boot of a new device: the identity check, then the password typed into the login
	 * window; the alert that the device is ready is closed.
	 */
	static void signIn(ServiceStandIn service)
	{
		// Registered first, as a person signs in: the cell found before sign-in is not reported.
		assertTrue("registered", TestSystem.waitFor(() -> Hardware.getPhoneInterface().getRegistrationStatus() == Phone.kRegStatusRegisteredHome, 10000));
		assertNotNull(service.awaitReceived(NetworkObject.TYPE_IDENTITY_CHECK, 0, 10000));
		assertTrue("login window", SignInJobsTest.loginWindowUp(5000));
		TestSystem.type("password\n\n");
		assertTrue("signed in", TestSystem.waitFor(() -> Service.isLoggedIn(), 5000));
		// Closes the device-ready alert so the next test starts with no alert in front.
		SignInResultsTest.expectAlert(Strings.get(SystemStrings.kRsrc_UpgradeSuccessLabel), null);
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
		// The count is a static short, read by reflection with a null receiver.
		Class<?> dropBox = Class.forName("danger.io.DropBox");
		java.lang.reflect.Field f = dropBox.getDeclaredField("mNumEntries");
		f.setAccessible(true);
		return ((Short)f.get(null)).intValue();
	}

	// Reliable delivery
	@Test
	public void objectsSentOfflineArriveAfterLoginInOrderAndAckedOnce() throws Exception
	{
		List<String> messages = new ArrayList<String>();
		for (int i = 0; i < 3; i++)
		{
			// Waits for the i-th event-log frame, so a frame that is late still counts while one
			// that is missing fails.
			ServiceStandInFrame log = sService.awaitReceived(NetworkObject.TYPE_GENERIC_SERVICE_EVENT_LOG, i, 5000);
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
		// Consecutive numbers are compared after a cast to short, so a wrap counts as in order:
		// 32767 + 1 becomes -32768, which equals the next number.
		for (int i = 1; i < sequences.size(); i++)
			assertEquals(sequences.toString(), (short)(sequences.get(i - 1) + 1), sequences.get(i).shortValue());
		// The lambda cannot throw the checked reflection exceptions, so a failure there just
		// counts as "not yet" until the timeout.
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

	// Keep-alive
	@Test
	public void silentLinkIsPingedAndADroppedLinkIsReopened() throws Exception
	{
		// Baselines taken before the change, so pings and logins from earlier tests don't satisfy
		// the waits below.
		int logins = sService.getLoginCount();
		int pings = sService.getReceived(NetworkObject.TYPE_PING_REQUEST).size();
		// ping every second: after 1.5 s without input the device asks
		sService.pushServiceInfo(Collections.singletonMap("ping_interval_seconds", "1"));
		assertNotNull("ping", sService.awaitReceived(NetworkObject.TYPE_PING_REQUEST, pings, 5000));
		// A second ping at index pings + 1 with an unchanged login count shows the link survived
		// the pong instead of being reopened.
		assertNotNull("and again after the pong", sService.awaitReceived(NetworkObject.TYPE_PING_REQUEST, pings + 1, 5000));
		assertEquals("link kept", logins, sService.getLoginCount());
		// Restores a long interval so later tests are not pinged every second.
		sService.pushServiceInfo(Collections.singletonMap("ping_interval_seconds", "330"));

		assertEquals(1, sService.drop());
		// After the drop the device must log in exactly once more, hence logins + 1.
		assertTrue("logged in again", TestSystem.waitFor(() -> sService.getLoginCount() == logins + 1, 5000));
		assertTrue(TestSystem.waitFor(() -> Service.isLoggedIn() && sService.isOnline(deviceID()), 5000));
	}

	// DataStore sync
	@Test
	public void dataStoreIsPulledOnFirstBootThenChangesAreBackedUpAndConfirmed() throws Exception
	{
		ServiceStandInFrame pull = sService.awaitReceived(NetworkObject.TYPE_BACKINGSTORE_TRANSACTION, 0, 10000);
		assertNotNull("first-boot pull", pull);
		// The first backing-store frame must be a retrieve with an empty store name.
		assertEquals(BackingStoreTransaction.EVENT_BACKINGSTORE_RETRIEVE, pull.getInt("command", -1));
		assertEquals("", pull.getString("db"));
		assertTrue("pull applied", TestSystem.waitFor(() -> !SysApp.sSysApp.needAutoSyncFromService(), 5000));

		final DataStore store = DataStore.createSharedDataStore("synctest", true);
		final String name = store.getFullName();
		store.addRecord("one".getBytes());
		store.addRecord("two".getBytes());
		assertTrue("added", TestSystem.waitFor(() -> backup(name).size() == 2, 10000));
		// A positive UID on both records is taken as the service's confirmation; the UID of record
		// 0 is read only after that.
		assertTrue("confirmed", TestSystem.waitFor(() -> store.getRecordUID(0) > 0 && store.getRecordUID(1) > 0, 5000));
		int uid = store.getRecordUID(0);
		assertEquals("one", backup(name).get(uid));

		store.setRecordData(0, "uno".getBytes());
		store.removeRecord(1);
		// The service copy is keyed by UID, so the changed record is still found under uid and the
		// deleted one leaves a single entry.
		assertTrue("changed and deleted: " + backup(name),
				TestSystem.waitFor(() -> backup(name).size() == 1 && "uno".equals(backup(name).get(uid)), 10000));
	}

	/** The service's copy of the device's DataStore: UID -> record text. */
	static Map<Integer, String> backup(String name)
	{
		Map<Integer, String> texts = new HashMap<Integer, String>();
		Map<?, ?> records = sService.getStoreRecords(deviceID(), name);
		// With no copy on the service yet the map stays empty, so callers' size checks simply keep
		// polling.
		if (records != null)
			for (Map.Entry<?, ?> e : records.entrySet())
				texts.put((Integer)e.getKey(), new String((byte[])e.getValue()));
		return texts;
	}

	// Service time
	@Test
	public void serviceTimeAndTimeZoneSetTheClock() throws Exception
	{
		ServiceStandInFrame request = sService.awaitReceived(NetworkObject.TYPE_SERVICE_TIME_SETTINGS, 0, 5000);
		assertNotNull("zone asked at boot", request);
		// The boot-time request is expected to carry tz 0.
		assertEquals(0, request.getInt("tz", -1));
		assertTrue("service's zone", TestSystem.waitFor(() -> danger.internal.TimeZone.getDefault().getID() == 29, 5000));

		sService.getAccount("user").mTimeZoneID = danger.internal.TimeZone.kID_Eastern;
		assertEquals(1, sService.pushTimeZone());
		assertTrue("pushed zone", TestSystem.waitFor(
				() -> danger.internal.TimeZone.getDefault().getID() == danger.internal.TimeZone.kID_Eastern, 5000));

		// Moves the service clock three days ahead (259200 seconds); the device clock must then be
		// within 2 seconds of it.
		sService.setClockOffset(3 * 86400);
		assertEquals(1, sService.pushServiceTime());
		assertTrue("clock set", TestSystem.waitFor(() -> Math.abs(Hardware.getDate() - sService.getServiceTime()) <= 2, 5000));
	}

	// The title-bar clock turns at the minute of the device's clock, which the service set
	// some seconds apart from the host's.
	@Test
	public void clockTicksAtTheDevicesMinute() throws Exception
	{
		int hostSecond = (int) (System.currentTimeMillis() / 1000 % 60);
		// Sets the device clock apart from the host's by a number of seconds. For example host
		// second 20 gives 55 - 20 = 35; host second 50 gives 5, which is under 10, so 40 - 50 mod
		// 60 = 50 is used instead.
		int offset = Math.floorMod(55 - hostSecond, 60);
		if (offset < 10 || offset > 50)
			offset = Math.floorMod(40 - hostSecond, 60);
		sService.setClockOffset(offset);
		assertEquals(1, sService.pushServiceTime());
		assertTrue("clock set", TestSystem.waitFor(() -> Math.abs(Hardware.getDate() - sService.getServiceTime()) <= 1, 5000));

		// Next minute boundary on the device clock, e.g. date 1000 gives (16 + 1) * 60 = 1020.
		int nextMinute = (Hardware.getDate() / 60 + 1) * 60;
		assertTrue(TestSystem.waitFor(() -> Hardware.getDate() >= nextMinute, 25000));
		// Formatted from the device clock after its minute turned, so a match within 2 seconds
		// shows the title-bar clock followed the device's minute and not the host's.
		String shown = DateFormat.withFormat(ResourceDatabase.getSysString(-2052), new danger.internal.Date());
		assertTrue("ticked at the device's minute", TestSystem.waitFor(() -> shown.equals(Clock.getTimeString()), 2000));
	}

	// Device info
	@Test
	public void deviceInfoFromTheServiceIsSaved() throws Exception
	{
		assertTrue("asked at boot, answered after login", TestSystem.waitFor(
				() -> Settings.getUserID() == 1 && "Test".equals(Settings.getUserFirstName()), 5000));
		sService.getAccount("user").mFirstName = "Ada";
		sService.getAccount("user").mMailQuota = 1000;
		assertEquals(1, sService.pushDeviceInfo());
		// saved one after another on the system's thread: the quota last
		assertTrue("pushed", TestSystem.waitFor(() -> "Ada".equals(Settings.getUserFirstName())
				&& Settings.getMailQuota() == 1000, 5000));
		// Only the first name and the quota changed, so the last name keeps its earlier value.
		assertEquals("User", Settings.getUserLastName());
	}

	// Service-pushed dialog and settings
	@Test
	public void pushedDialogShowsUntilItExpiresAndPushedSettingsApply() throws Exception
	{
		assertEquals(1, sService.pushDialog("Notice", "The service is down tonight.", null, null, 2));
		assertTrue("dialog shown", TestSystem.waitFor(() -> "Notice".equals(TestSystem.activeTitle()), 5000));
		// Taken while the dialog is in front, so its visibility can still be checked after the
		// active window changes.
		final danger.ui.Window dialog = WindowManager.getActiveWindow();
		assertTrue("hidden at expiry", TestSystem.waitFor(() -> !dialog.isVisible(), 5000));

		Map<String, String> info = new java.util.LinkedHashMap<String, String>();
		info.put("mail_domain", "mail.example.org");
		info.put("search_redirector_url", "http://search.example.org/");
		info.put("allow_cache_pin", "0");
		assertEquals(1, sService.pushServiceInfo(info));
		// applied key by key on the system's thread
		assertTrue("applied", TestSystem.waitFor(() -> "mail.example.org".equals(ServiceInfo.getDefaultMailDomain())
				&& "http://search.example.org/".equals(ServiceInfo.getSearchRedirectURL())
				&& !Authentication.getAllowCachePIN(), 5000));
		assertEquals("http://search.example.org/", ServiceInfo.getSearchRedirectURL());
	}

	// Cell location
	@Test
	public void cellChangeIsReportedWithTheLocationFlags() throws Exception
	{
		// The cell report is only checked once the modem is registered on the home network and
		// location_query is on.
		assertTrue("registered", TestSystem.waitFor(() -> Hardware.getPhoneInterface().getRegistrationStatus() == Phone.kRegStatusRegisteredHome, 10000));
		Settings.setBooleanValue("location_query", true);
		// Baseline, so a report left over from sign-in or registration is not mistaken for this
		// one.
		int reports = sService.getReceived(NetworkObject.TYPE_CELL_UPDATE).size();
		DesktopModem.getInstance().setCell("00D9", "4E5F");
		ServiceStandInFrame update = sService.awaitReceived(NetworkObject.TYPE_CELL_UPDATE, reports, 5000);
		assertNotNull("cell reported", update);
		assertEquals("001011", update.getString("oper"));
		assertEquals("00D9", update.getString("lac"));
		assertEquals("4E5F", update.getString("cid"));
		assertEquals("may be asked, not revealed", 2, update.getInt("flags", -1));
	}

	/** The dispatcher SysApp hands network errors to once radio reports are on, or null. */
	static Object radioReportDispatcher() throws Exception
	{
		java.lang.reflect.Field f = SysApp.class.getDeclaredField("sNetworkErrorDispatcher");
		f.setAccessible(true);
		return f.get(null);
	}

	// Radio crash report
	@Test
	public void networkErrorSendsACrashLogOrOffersToMailAReport() throws Exception
	{
		assertEquals(1, sService.pushServiceInfo(Collections.singletonMap("send_radio_crashlog", "1")));
		// Waits for both the flag and the dispatcher, since both are set from the pushed service
		// info.
		assertTrue("reports on", TestSystem.waitFor(() -> {
			try
			{
				return SysApp.sendRadioReport() && radioReportDispatcher() != null;
			}
			catch (Exception e)
			{
				return false;
			}
		}, 5000));

		int logs = sService.getReceived(NetworkObject.TYPE_CRASH_LOG).size();
		TestSystem.send(EventType.EVENT_NETWORK_ERROR, EventType.WHAT_RADIO_IGNORED_LOW_POWER_REQUEST, 0, 0);
		ServiceStandInFrame log = sService.awaitReceived(NetworkObject.TYPE_CRASH_LOG, logs, 5000);
		assertNotNull("crash log", log);
		assertEquals(CrashLog.kRadioCrash, log.getInt("reason", -1));
		assertEquals(deviceID(), log.getString("device"));
		String text = log.getString("log");
		// The log text must begin with the error string, the network-error string for the code and
		// a newline, and end with the netlog string and a newline.
		assertTrue(text, text.startsWith(Strings.get(SystemStrings.kRsrc_Error) + RadioBugReport.getNetworkErrorString(EventType.WHAT_RADIO_IGNORED_LOW_POWER_REQUEST) + "\n"));
		assertTrue(text, text.endsWith(Strings.get(SystemStrings.kRsrc_Netlog) + "\n"));

		// With radio resets shown, the person is asked instead; cancel sends nothing.
		Settings.setIntValue(RadioBugReport.kShowRadioResetKey, 1);
		try
		{
			TestSystem.send(EventType.EVENT_NETWORK_ERROR, EventType.WHAT_UART_FRAMING_ERROR, 0, 0);
			assertTrue("mail-a-report alert: " + TestSystem.activeTitle(), TestSystem.shows(SystemStrings.kRsrc_RadioError, 5000));
			final danger.ui.Window alert = WindowManager.getActiveWindow();
			TestSystem.type("\n");
			assertTrue(TestSystem.waitFor(() -> !alert.isVisible(), 5000));
			// Still logs + 1: cancelling the alert sent no crash log.
			assertEquals(logs + 1, sService.getReceived(NetworkObject.TYPE_CRASH_LOG).size());
		}
		finally
		{
			// Removed in finally so that later tests get crash logs again and not the alert.
			Settings.remove(RadioBugReport.kShowRadioResetKey);
		}
	}

	// URL fetched through the web proxy
	@Test
	public void pageFetchedThroughTheWebProxyReachesTheApp() throws Exception
	{
		// Port 0 lets the system choose a free loopback port, read back for the URL; the handler
		// echoes the request's Accept header, so the reply shows what the proxy sent.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/hello", exchange -> {
			byte[] body = ("Hello, " + exchange.getRequestHeaders().getFirst("Accept")).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("X-Served-By", "test");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try
		{
			Application.launchApp(Bundle.findByClassName("apps.web.Web"));
			assertTrue("app running", TestSystem.waitFor(() -> Web.sInstance != null, 5000));
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/hello";
			Web.sInstance.sendEvent(new Event(Web.kFetch, 0, 0, url));

			HTTPTransaction reply = Web.sReplies.poll(5, TimeUnit.SECONDS);
			assertNotNull("reply reached the app", reply);
			assertEquals(FunnelTransaction.EVENT_FUNNEL_DATA, reply.getCommand());
			assertEquals(200, reply.getResponse());
			assertEquals("Hello, text/plain", reply.getString());
			// The JDK server normalizes header names to one capital, so X-Served-By arrives as
			// X-served-by.
			assertTrue(reply.getHTTPHeaders(), reply.getHTTPHeaders().contains("X-served-by: test"));
			assertEquals("apps.web.Web", reply.getAppClassName());
		}
		finally
		{
			// Stopped in finally with no delay, so a failed assertion does not leave the port
			// open.
			server.stop(0);
		}
	}

	/** The service's copy of the device's photo with that UID, or null. */
	static ServiceStandInDevice.Photo servicePhoto(int uid)
	{
		// Linear search of the service's photos; null when the photo is absent, so the same helper
		// serves the waits for arrival, rename and deletion.
		for (Object o : sService.getPhotos(deviceID(), 1))
			if (((ServiceStandInDevice.Photo)o).mUID == uid)
				return (ServiceStandInDevice.Photo)o;
		return null;
	}

	// Photo gallery sync
	@Test
	public void photosAreBackedUpRenamedAndDeletedOnTheService() throws Exception
	{
		PhotoGallery gallery = PhotoGallery.instance();
		PhotoRecord photo = new PhotoRecord(new byte[] { 1, 2, 3, 4 }, 4, 2, 96, 72);
		final int uid = photo.getUid();
		gallery.addRecord(photo, true);
		assertTrue("backed up", TestSystem.waitFor(() -> servicePhoto(uid) != null, 5000));
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, servicePhoto(uid).mData);
		assertEquals(photo.getName(), servicePhoto(uid).mName);

		assertTrue(gallery.changeRecordNameWithUid(uid, "Harbour"));
		assertTrue("renamed", TestSystem.waitFor(
				() -> servicePhoto(uid) != null && "Harbour".equals(servicePhoto(uid).mName), 5000));
		// the gallery's store holds the new name too, for the next start
		DataStore stored = DataStore.findSharedDataStore("photoGallery");
		assertEquals("Harbour", new PhotoRecord(stored.getRecordData(gallery.getRecordIndexWithUid(uid))).getName());

		assertTrue(gallery.removeRecordWithUid(uid));
		assertTrue("deleted", TestSystem.waitFor(() -> servicePhoto(uid) == null, 5000));
		// After removal the gallery no longer finds the UID locally either.
		assertNull(gallery.getRecordWithUid(uid));
	}
}
