package danger.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import danger.app.EventType;
import danger.io.NetworkObject;
import danger.io.Service;
import danger.io.ServiceStandIn;
import danger.io.ServiceStandInFrame;
import danger.ui.WindowManager;

/**
 * The modem's settings file changed while the signed-in system runs: a weaker signal shows in
 * the title bar's bars and in the network status dialog, another cell reaches the
 * service as a CellUpdate, and roaming with data roaming off (DATAROAMING 0) leaves the
 * device signed out, with the roaming-data-off error, until the home network is back. The
 * packet data link loses its address with the network and gets it back with it, and the device
 * signs in again.
 */
public class ModemSettingsJobsTest
{
	private static ServiceStandIn sService;

	@BeforeClass
	public static void bootAndSignIn() throws Exception
	{
		sService = new ServiceStandIn(0);
		TestSystem.useService(sService.getPort());
		TestSystem.storeSetting("DATAROAMING", 0);
		TestSystem.writeModemSettings("modem.searchMs=200\n");
		assertTrue(TestSystem.boot());
		ServiceJobsTest.signIn(sService);
	}

	@AfterClass
	public static void stop()
	{
		sService.close();
	}

	static int connectionError() throws Exception
	{
		Field f = Service.class.getDeclaredField("sConnectionError");
		f.setAccessible(true);
		return f.getInt(null);
	}

	@Test
	public void signalCellAndRoamingFollowTheFile() throws Exception
	{
		Phone phone = Hardware.getPhoneInterface();
		int reports = sService.getReceived(NetworkObject.TYPE_CELL_UPDATE).size();
		// The network status dialog (jump + caps + N) polls the signal every second.
		TestSystem.send(EventType.EVENT_KEY_UP, 'N', 'N', EventType.EVENT_MODIFIER_JUMP_BUTTON | EventType.EVENT_MODIFIER_CAPS);
		assertTrue(TestSystem.waitFor(() -> WindowManager.getActiveWindow() instanceof NetStatDialog, 5000));

		TestSystem.writeModemSettings("modem.searchMs=200\nmodem.rssi=7\nmodem.lac=00D4\nmodem.ci=2B3C\n");
		assertTrue("1 bar", PhoneJobsTest.waitFor(() -> PhoneJobsTest.bars() == 64, 10000));
		assertTrue(phone.debugGetSignalStrength(), phone.debugGetSignalStrength().startsWith("7 ASU"));
		ServiceStandInFrame update = sService.awaitReceived(NetworkObject.TYPE_CELL_UPDATE, reports, 10000);
		assertNotNull("cell reported", update);
		assertEquals("00D4 2B3C", update.getString("lac") + ' ' + update.getString("cid"));
		TestSystem.button(EventType.DEVICE_BUTTON_BACK, 0);

		TestSystem.writeModemSettings("modem.searchMs=200\nmodem.roaming=true\n");
		assertTrue("roaming, signed out", PhoneJobsTest.waitFor(() -> phone.getRegistrationStatus() == Phone.kRegStatusRegisteredRoam
			&& !Service.isLoggedIn() && !sService.isOnline(Hardware.getDeviceID()), 10000));
		assertTrue("roaming data off", PhoneJobsTest.waitFor(() -> connectionError() == 17, 5000));

		TestSystem.writeModemSettings("modem.searchMs=200\nmodem.roaming=false\n");
		assertTrue("signed in at home", TestSystem.waitFor(() -> phone.getRegistrationStatus() == Phone.kRegStatusRegisteredHome
			&& Service.isLoggedIn(), 10000));
	}

	@Test
	public void signedInAgainWhenTheNetworkComesBack() throws Exception
	{
		Phone phone = Hardware.getPhoneInterface();
		NetworkStatus status = NetworkStatus.instance();
		String device = Hardware.getDeviceID();
		TestSystem.writeModemSettings("modem.searchMs=200\nmodem.coverage=\n");
		assertTrue("out of range, signed out", PhoneJobsTest.waitFor(() -> status.getState() < NetworkStatus.kGPRSAttached
			&& !sService.isOnline(device), 10000));
		TestSystem.writeModemSettings("modem.searchMs=200\n");
		assertTrue("signed in again", PhoneJobsTest.waitFor(() -> status.getState() == NetworkStatus.kConnectedToServer
			&& sService.isOnline(device), 15000));

		Settings.enableDataRoaming(true);
		try
		{
			TestSystem.writeModemSettings("modem.searchMs=200\nmodem.roaming=true\n");
			assertTrue("roaming with data, signed in", PhoneJobsTest.waitFor(() -> phone.getRegistrationStatus() == Phone.kRegStatusRegisteredRoam
				&& status.getState() == NetworkStatus.kConnectedToServer && sService.isOnline(device), 15000));
		}
		finally
		{
			Settings.enableDataRoaming(false);
			TestSystem.writeModemSettings("modem.searchMs=200\n");
		}
		assertTrue("signed in at home", PhoneJobsTest.waitFor(() -> phone.getRegistrationStatus() == Phone.kRegStatusRegisteredHome
			&& status.getState() == NetworkStatus.kConnectedToServer, 15000));
	}
}
