package danger.system;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import danger.io.NetworkObject;
import danger.io.ServiceStandIn;
import danger.ui.Rect;
import danger.ui.TitleBar;
import danger.ui.View;

/**
 * The system boots headless in-process through Boot: the title bar's clock, battery and radio
 * views are painted into the screen image, and sign-in starts with the identity check.
 */
public class BootTest
{
	private static ServiceStandIn sService;

	@BeforeClass
	public static void boot() throws Exception
	{
		sService = new ServiceStandIn(0);
		TestSystem.useService(sService.getPort());
		assertTrue(TestSystem.boot());
	}

	@AfterClass
	public static void stop()
	{
		sService.close();
	}

	@Test
	public void titleBarViewsArePainted() throws Exception
	{
		TitleBar bar = TitleBar.getInstance();
		for (String name : new String[] { "mClock", "mBatteryStatus", "mRadioStatus" })
		{
			Field f = TitleBar.class.getDeclaredField(name);
			f.setAccessible(true);
			final View view = (View)f.get(bar);
			final Rect r = view.localToGlobal(new Rect(0, 0, view.getWidth(), view.getHeight()));
			assertTrue(name + " painted", TestSystem.waitFor(() -> hasInk(TestSystem.screen(), r), 5000));
		}
	}

	@Test
	public void signInStartsWithTheIdentityCheck()
	{
		assertNotNull(sService.awaitReceived(NetworkObject.TYPE_IDENTITY_CHECK, 0, 10000));
	}

	/** True when the area holds more than one colour (something is drawn on the background). */
	private static boolean hasInk(BufferedImage img, Rect r)
	{
		int first = img.getRGB(r.left, r.top);
		for (int y = r.top; y < r.bottom; y++)
			for (int x = r.left; x < r.right; x++)
				if (img.getRGB(x, y) != first)
					return true;
		return false;
	}
}
