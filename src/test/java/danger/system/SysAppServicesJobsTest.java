package danger.system;

import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

import danger.app.EventType;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.ui.ImageWindow;
import danger.ui.Style;
import danger.ui.WindowManager;

/**
 * SysApp's providers on the booted system, asked the way an application asks: "showpng"
 * shows a PNG in a window, "theme" makes a style from its text the system style.
 */
public class SysAppServicesJobsTest
{
	@BeforeClass
	public static void boot()
	{
		assertTrue(TestSystem.bootActivated());
	}

	/** Sends the bytes to the provider from the application's thread. */
	static void ask(SystemJobsTest.JobsApp app, String provider, byte[] data) throws Exception
	{
		app.run(() -> {
			IPCMessage msg = new IPCMessage();
			msg.addItem("usb_data", data);
			return Registrar.sendMessage(provider, msg, null);
		});
	}

	@Test
	public void showpngShowsTheImageAndThemeRepaints() throws Exception
	{
		SystemJobsTest.JobsApp app = SystemJobsTest.launchApp();

		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 30; y++)
			for (int x = 0; x < 40; x++)
				image.setRGB(x, y, 0xFF0000);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		ask(app, "showpng", png.toByteArray());
		assertTrue(TestSystem.waitFor(() -> WindowManager.getActiveWindow() instanceof ImageWindow, 3000));
		assertTrue(TestSystem.waitFor(() -> SystemJobsTest.shows(0xFF0000, 0, 24, 240, 160), 3000));
		TestSystem.button(EventType.DEVICE_BUTTON_BACK, 0);
		assertTrue(TestSystem.waitFor(() -> WindowManager.getActiveWindow() == app.mPage, 3000));

		// The default theme with another title pill colour, written out as theme text.
		Style base = Style.getDefaultStyle();
		StringBuilder theme = new StringBuilder();
		for (int i = 0; i <= 71; i++)
		{
			String name = base.getAttributeName(i);
			String value;
			if (name.equals("TitleBarPillColor"))
				value = "#00FF00";
			else if (name.endsWith("Font"))
				value = base.getFont(i).getName();
			else
				value = String.format("#%06X", base.getColor(i) & 0xFFFFFF);
			theme.append(name).append(' ').append(value).append('\n');
		}
		int before = SystemJobsTest.pixel(5, 11);
		ask(app, "theme", theme.toString().getBytes("UTF-8"));
		assertTrue(TestSystem.waitFor(() -> SystemJobsTest.pixel(5, 11) == 0x00FF00, 3000));
		Style.setSystemStyle(Style.getDefaultStyle());
		assertTrue(TestSystem.waitFor(() -> SystemJobsTest.pixel(5, 11) == before, 3000));
	}
}
