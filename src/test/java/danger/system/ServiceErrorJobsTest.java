package danger.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import danger.SystemStrings;
import danger.io.NetworkObject;
import danger.io.ServiceStandIn;
import danger.ui.NotificationManager;

/**
 * Service error messages. A service that answers the identity check with an error gets the
 * NoServiceErrorHandler alert, and the check waits to be asked again; when an application then
 * asks for the service (Authentication.serviceIdentityCheck(true)) while the SIM is gone, the
 * reason shows as a title-bar marquee and no check goes out.
 */
public class ServiceErrorJobsTest
{
	private static ServiceStandIn sService;

	@BeforeClass
	public static void boot() throws Exception
	{
		sService = new ServiceStandIn(0);
		sService.getAccount("user").mStatus = "error";
		TestSystem.useService(sService.getPort());
		System.setProperty("modem.searchMs", "200");
		assertTrue(TestSystem.boot());
	}

	@AfterClass
	public static void stop()
	{
		sService.close();
	}

	@Test
	public void serviceErrorShowsAnAlertAndAMissingSimAMarquee() throws Exception
	{
		assertNotNull("identity check", sService.awaitReceived(NetworkObject.TYPE_IDENTITY_CHECK, 0, 10000));
		assertTrue("service error alert: " + TestSystem.activeTitle(), TestSystem.shows(SystemStrings.kRsrc_NetworkUnavailableLabel, 5000));
		assertTrue("check to be asked again", TestSystem.waitFor(() -> Authentication.mNeedIdentityCheck, 5000));
		TestSystem.type("\n");

		DesktopModem.getInstance().removeSIM();
		assertTrue("SIM gone", TestSystem.waitFor(() -> Authentication.getSIMError() != 0, 5000));
		// A network change before the SIM went may have had the system ask again by itself: its
		// answer (the same error) leaves the check waiting again.
		assertTrue("check waiting", TestSystem.waitFor(() -> Authentication.mNeedIdentityCheck, 5000));
		int checks = sService.getReceived(NetworkObject.TYPE_IDENTITY_CHECK).size();
		assertTrue(Authentication.serviceIdentityCheck(true));
		assertTrue("marquee", TestSystem.waitFor(() -> NotificationManager.isMarqueeAlertDisplaying(), 5000));
		assertNotNull(NoServiceErrorHandler.sSIMErrorMarqueeAlert);
		assertTrue(NoServiceErrorHandler.sSIMErrorMarqueeAlert.getText().length() > 0);
		assertEquals("no identity check", checks, sService.getReceived(NetworkObject.TYPE_IDENTITY_CHECK).size());
	}
}
