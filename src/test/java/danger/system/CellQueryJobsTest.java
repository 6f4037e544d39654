package danger.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import danger.app.EventType;
import danger.io.NetworkObject;
import danger.io.ServiceStandIn;
import danger.io.ServiceStandInFrame;
import danger.ui.Window;
import danger.ui.WindowManager;

/**
 * With the location query setting on, a signed-in device that moved to a cell gets the
 * service's "where are you" query for it: the "Unknown Cell" window names the cell, and the
 * location typed into it goes back to the service as a CellLocation. (The cell report itself is
 * in ServiceJobsTest.)
 */
public class CellQueryJobsTest
{
	private static ServiceStandIn sService;

	@BeforeClass
	public static void bootAndSignIn() throws Exception
	{
		sService = new ServiceStandIn(0);
		TestSystem.useService(sService.getPort());
		System.setProperty("modem.searchMs", "200");
		assertTrue(TestSystem.boot());
		ServiceJobsTest.signIn(sService);
	}

	@AfterClass
	public static void stop()
	{
		sService.close();
	}

	@Test
	public void queryForTheCurrentCellShowsTheWindowAndSendsTheTypedLocation()
	{
		Settings.setBooleanValue("location_query", true);
		assertTrue(TestSystem.waitFor(() -> Hardware.getPhoneInterface().getRegistrationStatus() == Phone.kRegStatusRegisteredHome, 10000));
		DesktopModem.getInstance().setCell("00D7", "3C4D");
		assertNotNull("cell reported", sService.awaitReceived(NetworkObject.TYPE_CELL_UPDATE, 0, 5000));

		assertEquals(1, sService.pushCellQuery());
		assertTrue("cell query window: " + WindowManager.getActiveWindow(),
			TestSystem.waitFor(() -> WindowManager.getActiveWindow() instanceof CellQueryWindow, 5000));
		CellQueryWindow w = (CellQueryWindow)WindowManager.getActiveWindow();
		assertEquals("Unknown Cell", w.getTitle());
		assertEquals("001011 00D7 3C4D", w.mOper + ' ' + w.mLac + ' ' + w.mCid);

		TestSystem.type("Harbour Road");
		// From the text field down to OK.
		TestSystem.wheel(1);
		TestSystem.button(EventType.DEVICE_WHEEL_BUTTON, 0);
		ServiceStandInFrame location = sService.awaitReceived(NetworkObject.TYPE_CELL_LOCATION, 0, 5000);
		assertNotNull("location sent", location);
		assertEquals("Harbour Road", location.getString("location"));
		assertEquals("00D7", location.getString("lac"));
		assertEquals("3C4D", location.getString("cid"));
		assertTrue("window closed", TestSystem.waitFor(() -> !(WindowManager.getActiveWindow() instanceof CellQueryWindow), 5000));
	}
}
