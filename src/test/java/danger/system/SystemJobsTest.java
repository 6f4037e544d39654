package danger.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import danger.app.Application;
import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.app.ResourceEvents;
import danger.app.ResourceIDs;
import danger.app.ThreadAppImpl;
import danger.ui.AlertWindow;
import danger.ui.CheckBoxGroup;
import danger.ui.DialogWindow;
import danger.ui.ListSelectMenu;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.PopupMenu;
import danger.ui.RadioGroup;
import danger.ui.ScreenWindow;
import danger.ui.StandardAlertWindow;
import danger.ui.StaticText;
import danger.ui.Style;
import danger.ui.TypeAheadTextField;
import danger.ui.Window;
import danger.ui.WindowManager;
import danger.util.TextFinder;

/**
 * System jobs driven from the keys on the booted system: boot, windows, dialogs and
 * alerts, menus and themes, the screen controls.
 */
public class SystemJobsTest
{
	/** A plain application with one titled page; it records the events its windows send. */
	public static class JobsApp extends Application
	{
		static final int kEvent_Run = 9100;
		static volatile JobsApp sApp;
		volatile ScreenWindow mPage;
		final LinkedBlockingQueue<Event> mEvents = new LinkedBlockingQueue<Event>();
		Listener mRecorder;

		public void resume()
		{
			if (mPage == null)
			{
				mPage = new ScreenWindow("Jobs");
				mRecorder = new Listener()
				{
					public boolean receiveEvent(Event e)
					{
						mEvents.add(e);
						return true;
					}
				};
			}
			mPage.show();
			sApp = this;
		}

		public boolean receiveEvent(Event e)
		{
			if (e.type == kEvent_Run)
			{
				((FutureTask) e.argument).run();
				return true;
			}
			return super.receiveEvent(e);
		}

		/** Runs the work on this application's thread, as its own code would, and waits for it. */
		<T> T run(Callable<T> work) throws Exception
		{
			FutureTask<T> task = new FutureTask<T>(work);
			sendEvent(new Event(this, kEvent_Run, 0, 0, task));
			return task.get(5, TimeUnit.SECONDS);
		}

		/** The next event a window sent to the recorder, of this type. */
		Event next(int type) throws InterruptedException
		{
			while (true)
			{
				Event e = mEvents.poll(3, TimeUnit.SECONDS);
				if (e == null || e.type == type)
					return e;
			}
		}
	}

	@BeforeClass
	public static void bootWithStoredSettings() throws Exception
	{
		// What the flash held before this boot: a contrast setting and a key repeat preference.
		Path data = Files.createTempDirectory("device");
		System.setProperty("danger.data.dir", data.toString());
		FileSettings flash = new FileSettings(data);
		flash.setIntValue(Settings.kScreenContrast, 37);
		flash.setIntValue(Preferences.kKeyRepeatRate, 7);
		assertTrue(TestSystem.bootActivated());
	}

	/** Launches the test application and waits until its page is the active one. */
	public static JobsApp launchApp()
	{
		if (JobsApp.sApp == null)
			ThreadAppImpl.launchSystemBundle("Jobs", JobsApp.class.getName());
		assertTrue(TestSystem.waitFor(() -> JobsApp.sApp != null
				&& WindowManager.getActiveScreenWindow() == JobsApp.sApp.mPage, 5000));
		return JobsApp.sApp;
	}

	/** True when some pixel of the screen area has this colour. */
	static boolean shows(int rgb, int left, int top, int right, int bottom)
	{
		BufferedImage screen = TestSystem.screen();
		for (int y = top; y < bottom; y++)
			for (int x = left; x < right; x++)
				if ((screen.getRGB(x, y) & 0xffffff) == rgb)
					return true;
		return false;
	}

	/** True when the screen area holds more than one colour: something is drawn there. */
	public static boolean drawn(int left, int top, int right, int bottom)
	{
		BufferedImage screen = TestSystem.screen();
		int first = screen.getRGB(left, top);
		for (int y = top; y < bottom; y++)
			for (int x = left; x < right; x++)
				if (screen.getRGB(x, y) != first)
					return true;
		return false;
	}

	@Test
	public void bootShowsTitleBarRestoresSettingsAndStartsSignIn()
	{
		assertEquals(37, Hardware.getContrast());
		assertEquals(7, Hardware.getKeyRepeatRate());
		// Sign-in's first step: the identity check or login is under way.
		assertTrue(TestSystem.waitFor(Authentication::isServiceAuthenticationInProgress, 5000));

		// Clock (top right) and battery (bottom right) are drawn in the bar.
		assertTrue(TestSystem.waitFor(() -> drawn(180, 0, 240, 10) && drawn(215, 10, 240, 22), 3000));
		// Once registered, the radio view draws its signal bars left of the battery.
		assertTrue(TestSystem.waitFor(() -> NetworkStatus.instance().getState() >= 4, 10000));
		assertTrue(TestSystem.waitFor(() -> shows(0x305080, 170, 10, 215, 22)
				|| shows(0xA1B7C9, 170, 10, 215, 22), 3000));

		// An application's page puts its title in the pill on the left.
		launchApp();
		assertTrue(TestSystem.waitFor(() -> drawn(0, 0, 60, 22), 3000));
	}

	@Test
	public void dialogsAndAlertsTakeKeysAndSendTheirEvents() throws Exception
	{
		JobsApp app = launchApp();
		app.mEvents.clear();
		DialogWindow dialog = app.run(() -> {
			DialogWindow d = new DialogWindow("Question", DialogWindow.kAppDialogStyle);
			d.setListener(app.mRecorder);
			d.addFrameButton(DialogWindow.kBottomPosition1, "Yes", 5001, 1, null, 'y');
			d.addFrameButton(DialogWindow.kBottomPosition2, "No", 5002, 2, null, 'n');
			d.setDefaultFrameButton(DialogWindow.kBottomPosition1);
			d.setBackEvent(new Event(app.mRecorder, 5003));
			d.setSize(160, 80);
			d.show();
			return d;
		});
		assertTrue(TestSystem.waitFor(() -> WindowManager.getActiveWindow() == dialog, 3000));
		// The dialog is drawn over the page.
		assertTrue(TestSystem.waitFor(() -> drawn(40, 50, 200, 110), 3000));

		// The shortcut letter presses its frame button, which closes the dialog.
		TestSystem.type("n");
		Event no = app.next(5002);
		assertTrue(no != null);
		assertEquals(2, no.data);
		assertTrue(TestSystem.waitFor(() -> !dialog.isVisible(), 3000));

		// Back sends the back event and leaves the dialog up.
		app.run(() -> {
			dialog.show();
			return null;
		});
		assertTrue(TestSystem.waitFor(() -> WindowManager.getActiveWindow() == dialog, 3000));
		TestSystem.button(EventType.DEVICE_BUTTON_BACK, 0);
		assertTrue(app.next(5003) != null);

		// The wheel press presses the default button, which has the focus.
		TestSystem.button(EventType.DEVICE_WHEEL_BUTTON, 0);
		Event yes = app.next(5001);
		assertTrue(yes != null);
		assertEquals(1, yes.data);
		assertTrue(TestSystem.waitFor(() -> !dialog.isVisible(), 3000));

		// A resource alert: its first button sends its event to the listener and closes it.
		StandardAlertWindow alert = app.run(() -> app.showAlert(ResourceIDs.kConfirmPowerOffAlert, app.mRecorder));
		assertTrue(TestSystem.waitFor(() -> WindowManager.getActiveWindow() == alert, 3000));
		TestSystem.wheel(1);
		TestSystem.button(EventType.DEVICE_WHEEL_BUTTON, 0);
		assertTrue(app.next(ResourceEvents.kEvent_PowerOffConfirmed) != null);
		assertTrue(TestSystem.waitFor(() -> !alert.isVisible()
				&& WindowManager.getActiveScreenWindow() == app.mPage, 3000));
	}

	@Test
	public void childIdsNameTheirOwnChildren() throws Exception
	{
		JobsApp app = launchApp();
		app.run(() -> {
			DialogWindow d = new DialogWindow("Ring");
			d.setMaxChildID(10);
			RadioGroup group = new RadioGroup();
			d.addChild(group);
			group.setLabels("", new String[] { "Loud", "Soft" }, new int[] { 5, 6 }, 0, 2);
			assertEquals(5, group.getIDOfSelectedItem());
			// New labels take the place of the old buttons, in a group and in a check box group.
			group.setLabels("", new String[] { "Loud", "Soft", "Off" }, new int[] { 2, 3, 4 }, 2, 2);
			assertEquals(3, group.childCount());
			assertEquals(4, group.getIDOfSelectedItem());
			assertNull(d.getDescendantWithID(5));
			CheckBoxGroup checks = new CheckBoxGroup("", new String[] { "Vibrate", "Ring" });
			checks.setCheckBoxLabels("", new String[] { "Silent" }, null, null, 0);
			assertEquals(1, checks.childCount());

			// A removed child's id names nothing, not the child that takes its place.
			StaticText old = new StaticText("Old");
			d.addChild(old, 7);
			d.removeChild(old);
			StaticText text = new StaticText("New");
			d.addChild(text, 8);
			assertNull(d.getDescendantWithID(7));
			assertSame(text, d.getDescendantWithID(8));
			return null;
		});
	}

	@Test
	public void dialogWithOnlyItsSecondFrameButtonShows() throws Exception
	{
		JobsApp app = launchApp();
		app.mEvents.clear();
		DialogWindow dialog = app.run(() -> {
			DialogWindow d = new DialogWindow("Question", DialogWindow.kAppDialogStyle);
			d.setListener(app.mRecorder);
			d.addFrameButton(DialogWindow.kBottomPosition2, "No", 5002, 2, null, 'n');
			d.setSize(160, 80);
			d.show();
			return d;
		});
		assertTrue(TestSystem.waitFor(() -> WindowManager.getActiveWindow() == dialog, 3000));
		TestSystem.type("n");
		assertTrue(app.next(5002) != null);
	}

	@Test
	public void alertWithAThirdButtonButNoSecondShowsItsButtonsInAColumn() throws Exception
	{
		JobsApp app = launchApp();
		app.mEvents.clear();
		AlertWindow alert = app.run(() -> {
			AlertWindow a = new AlertWindow("Keep the changes?");
			a.setListener(app.mRecorder);
			a.addButton(1, "Keep", 5011, 1, null);
			a.addButton(3, "Discard", 5013, 3, null, AlertWindow.kShortcutBack);
			a.layoutButtonsVertically(true);
			a.show();
			return a;
		});
		assertTrue(TestSystem.waitFor(() -> WindowManager.getActiveWindow() == alert, 3000));
		TestSystem.button(EventType.DEVICE_BUTTON_BACK, 0);
		assertTrue(app.next(5013) != null);
	}

	/** Back held with jump held: what the host sends for the screen controls. */
	static void screenControlsKeys()
	{
		TestSystem.send(EventType.EVENT_WIDGET_DOWN, EventType.DEVICE_BUTTON_BACK, 0, EventType.EVENT_MODIFIER_JUMP_BUTTON);
		TestSystem.send(EventType.EVENT_WIDGET_DOWN, EventType.DEVICE_BUTTON_BACK, 0, EventType.EVENT_MODIFIER_JUMP_BUTTON | EventType.EVENT_MODIFIER_BACK_BUTTON);
		TestSystem.send(EventType.EVENT_WIDGET_UP, EventType.DEVICE_BUTTON_BACK, 0, EventType.EVENT_MODIFIER_JUMP_BUTTON);
	}

	@Test
	public void screenControlsLightTheScreenAndSetTheContrast() throws Exception
	{
		JobsApp app = launchApp();
		SysApp.deactivateBacklight();
		assertTrue(TestSystem.waitFor(() -> !Hardware.isBacklightOn(), 3000));
		int start = Hardware.getContrast();

		// The controls come up over the page and light the screen.
		screenControlsKeys();
		assertTrue(TestSystem.waitFor(() -> WindowManager.getActiveWindow() instanceof ScreenControlsWindow, 3000));
		assertTrue(TestSystem.waitFor(Hardware::isBacklightOn, 3000));
		assertTrue(TestSystem.waitFor(() -> drawn(60, 120, 180, 160), 3000));

		// The wheel moves the contrast: the hardware and the stored setting follow each step.
		TestSystem.wheel(-3);
		assertTrue(TestSystem.waitFor(() -> Hardware.getContrast() == start + 3, 3000));
		assertEquals(start + 3, Settings.getContrast());
		// Back cancels: the contrast the controls started with comes back.
		TestSystem.button(EventType.DEVICE_BUTTON_BACK, 0);
		assertTrue(TestSystem.waitFor(() -> WindowManager.getActiveWindow() == app.mPage, 3000));
		assertEquals(start, Hardware.getContrast());
		assertEquals(start, Settings.getContrast());

		// The wheel press keeps the new contrast.
		screenControlsKeys();
		assertTrue(TestSystem.waitFor(() -> WindowManager.getActiveWindow() instanceof ScreenControlsWindow, 3000));
		TestSystem.wheel(2);
		TestSystem.button(EventType.DEVICE_WHEEL_BUTTON, 0);
		assertTrue(TestSystem.waitFor(() -> WindowManager.getActiveWindow() == app.mPage, 3000));
		assertEquals(start - 2, Hardware.getContrast());
		assertEquals(start - 2, Settings.getContrast());
	}

	/** What the page shows at this point, as 0xRRGGBB. */
	static int pixel(int x, int y)
	{
		return TestSystem.screen().getRGB(x, y) & 0xffffff;
	}

	@Test
	public void menusOpenFromTheKeysAndSendTheirItemsEvents() throws Exception
	{
		JobsApp app = launchApp();
		app.mEvents.clear();
		app.run(() -> {
			Menu menu = app.mPage.getActionMenu();
			menu.addItem("Open", 6001, 1, null, app.mRecorder).setShortcut('o');
			MenuItem more = menu.addItem("More");
			Menu sub = new Menu("More");
			sub.addItem("Deep", 6002, 2, null, app.mRecorder).setShortcut('d');
			more.addSubMenu(sub);
			return null;
		});
		Window page = app.mPage;

		// Menu button: the action menu opens over the page; the wheel press runs the first item.
		TestSystem.button(EventType.DEVICE_BUTTON_MENU, 0);
		assertTrue(TestSystem.waitFor(() -> WindowManager.getActiveWindow() != page, 3000));
		TestSystem.button(EventType.DEVICE_WHEEL_BUTTON, 0);
		assertEquals(1, app.next(6001).data);
		assertTrue(TestSystem.waitFor(() -> WindowManager.getActiveWindow() == page, 3000));

		// The second item opens its submenu, whose item runs on the next press.
		TestSystem.button(EventType.DEVICE_BUTTON_MENU, 0);
		assertTrue(TestSystem.waitFor(() -> WindowManager.getActiveWindow() != page, 3000));
		Window menuWindow = WindowManager.getActiveWindow();
		TestSystem.wheel(1);
		TestSystem.button(EventType.DEVICE_WHEEL_BUTTON, 0);
		assertTrue(TestSystem.waitFor(() -> WindowManager.getActiveWindow() != menuWindow
				&& WindowManager.getActiveWindow() != page, 3000));
		TestSystem.button(EventType.DEVICE_WHEEL_BUTTON, 0);
		assertEquals(2, app.next(6002).data);
		assertTrue(TestSystem.waitFor(() -> WindowManager.getActiveWindow() == page, 3000));

		// Menu held + letter runs the item of that shortcut, in a submenu too, without a menu.
		TestSystem.send(EventType.EVENT_WIDGET_DOWN, EventType.DEVICE_BUTTON_MENU, 0, 0);
		TestSystem.send(EventType.EVENT_KEY_DOWN, 'd', 'd', EventType.EVENT_MODIFIER_MENU_BUTTON);
		TestSystem.send(EventType.EVENT_KEY_UP, 'd', 'd', EventType.EVENT_MODIFIER_MENU_BUTTON);
		TestSystem.send(EventType.EVENT_WIDGET_UP, EventType.DEVICE_BUTTON_MENU, 0, EventType.EVENT_MODIFIER_MENU_BUTTON);
		assertEquals(2, app.next(6002).data);
		assertTrue(WindowManager.getActiveWindow() == page);

		// A popup menu opens on the wheel press; the wheel and press choose its second value.
		PopupMenu popup = app.run(() -> {
			PopupMenu p = new PopupMenu("Size");
			p.addItem("Small");
			p.addItem("Large");
			p.setValue(0);
			p.setPosition(10, 10);
			p.setSize(100, 14);
			app.mPage.addChild(p);
			p.show();
			app.mPage.setFocusedChild(p);
			return p;
		});
		TestSystem.button(EventType.DEVICE_WHEEL_BUTTON, 0);
		assertTrue(TestSystem.waitFor(() -> WindowManager.getActiveWindow() != page, 3000));
		TestSystem.wheel(1);
		TestSystem.button(EventType.DEVICE_WHEEL_BUTTON, 0);
		assertTrue(TestSystem.waitFor(() -> WindowManager.getActiveWindow() == page, 3000));
		assertEquals(1, popup.getValue());

		// A type-ahead field lists the finder's matches as the person types; the press takes one.
		final String[] names = { "Alice", "Bert", "Bianca" };
		TextFinder finder = (ListSelectMenu list, String typed) -> {
			Vector matches = new Vector();
			for (String n : names)
				if (typed.length() > 0 && n.toLowerCase().startsWith(typed.toLowerCase()))
					matches.addElement(new MenuItem(n, 6003, 3, null, app.mRecorder));
			list.updateMenuContents(matches);
		};
		TypeAheadTextField field = app.run(() -> {
			app.mPage.removeChild(popup);
			TypeAheadTextField f = new TypeAheadTextField(finder);
			f.setPosition(10, 30);
			f.setSize(120, 16);
			app.mPage.addChild(f);
			f.show();
			app.mPage.setFocusedChild(f);
			return f;
		});
		TestSystem.type("b");
		assertTrue(TestSystem.waitFor(() -> WindowManager.getActiveWindow() != page, 3000));
		TestSystem.wheel(1);
		TestSystem.wheel(1);
		TestSystem.button(EventType.DEVICE_WHEEL_BUTTON, 0);
		assertEquals(3, app.next(6003).data);
		assertTrue(TestSystem.waitFor(() -> "Bianca".equals(field.getString()), 3000));

		// Themes: the title pill repaints in the other theme's colour, and the default comes back.
		// An application that asked for it hears of every change.
		app.run(() -> {
			Style.registerForChanges(app.mRecorder);
			return null;
		});
		int before = pixel(5, 11);
		Style.setSystemStyle(Style.getAvailableStyles()[0]);
		assertTrue(TestSystem.waitFor(() -> pixel(5, 11) != before, 3000));
		assertTrue(app.next(EventType.EVENT_SYSTEM_STYLE_CHANGED) != null);
		Style.setSystemStyle(Style.getDefaultStyle());
		assertTrue(TestSystem.waitFor(() -> pixel(5, 11) == before, 3000));
		assertTrue(app.next(EventType.EVENT_SYSTEM_STYLE_CHANGED) != null);
	}
}
