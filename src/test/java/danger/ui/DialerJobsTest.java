/*
 * Each test creates its widgets inside ToolkitTestApp.run, which hands back the lambda's result,
 * shows them, then drives them with TestSystem keys and buttons. Results are checked by reading
 * widget state through run again, or by pulling the events the widgets sent to a Recorder with
 * next(timeout), which gives null once the wait runs out. Windows are hidden after every test, so
 * no dialog left active can take the next test's keys.
 */
package danger.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import danger.app.Event;
import danger.app.EventType;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.helpers.AddToContactsHelper;
import danger.internal.DangerLicenseWindow;
import danger.internal.DialTextField;
import danger.internal.GMTOffsetDialog;
import danger.system.TestSystem;

/**
 * Dialer field, GMT offset dialog, licence and text windows on the booted system,
 * driven by typed keys and buttons; the widgets belong to a test app.
 */
public class DialerJobsTest
{
	@BeforeClass
	public static void boot()
	{
		// Starts the test app once for the whole class; every widget here belongs to it.
		ToolkitTestApp.start();
	}

	@After
	public void hideWindows()
	{
		ToolkitTestApp.hideAll();
	}

	@Test
	public void dialerFormatsAsTypedAndReturnSendsTheNumber()
	{
		final ToolkitTestApp.Recorder rec = ToolkitTestApp.recorder();
		final DialTextField field = ToolkitTestApp.run(() -> {
			DialTextField f = new DialTextField();
			// Event types 700 (selected) and 701 (contents changed) are sent to the recorder, so
			// the order of the two kinds can be checked.
			f.setSelectedEvent(new Event(rec, 700));
			f.setContentsChangedEvent(new Event(rec, 701));
			return f;
		});
		ToolkitTestApp.showWith(field, 150, 0);
		TestSystem.type("4155551234");
		// Typed keys must be processed before the field's string is read.
		ToolkitTestApp.settle();
		assertEquals("415-555-1234", ToolkitTestApp.run(() -> field.getString()));
		// each digit tells of the change, and each return sends the number
		TestSystem.type("\r\r");
		// Ten digits give ten 701 events, then the two returns give two 700 events: 12 in that
		// order.
		for (int i = 0; i < 12; i++)
		{
			Event e = rec.next(2000);
			assertNotNull("event " + i, e);
			assertEquals(i < 10 ? 701 : 700, e.type);
		}
		assertEquals("415-555-1234", ToolkitTestApp.run(() -> field.getPhoneNumber()));
	}

	@Test
	public void numberSetInTheDialerKeepsItsLeadingZero()
	{
		final DialTextField field = ToolkitTestApp.run(() -> new DialTextField());
		ToolkitTestApp.showWith(field, 150, 0);
		ToolkitTestApp.run(() -> {
			// Ten digits with a leading zero come back in the same 3-3-4 form, the zero kept.
			field.setPhoneNumber("0207946000");
			return null;
		});
		assertEquals("020-794-6000", ToolkitTestApp.run(() -> field.getPhoneNumber()));
	}

	@Test
	public void gmtOffsetDialogReportsTheTypedOffset()
	{
		final ToolkitTestApp.Recorder rec = ToolkitTestApp.recorder();
		ToolkitTestApp.run(() -> {
			// The dialog starts at -8 and reports to the recorder as event type 800, with the
			// offset in data.
			new GMTOffsetDialog(-8, rec, 800).show();
			return null;
		});
		assertNotNull(ToolkitTestApp.waitForActive(GMTOffsetDialog.class));
		// digits go to the focused offset editor; back is Done
		TestSystem.type("5");
		// Back acts as Done, and the typed 5 is what gets reported.
		TestSystem.button(EventType.DEVICE_BUTTON_BACK, 0);
		Event e = rec.next(2000);
		assertNotNull(e);
		assertEquals(800, e.type);
		assertEquals(5, e.data);
	}

	@Test
	public void licenceAndTextWindowsCloseWithBack()
	{
		ToolkitTestApp.run(() -> {
			new DangerLicenseWindow(false).show();
			return null;
		});
		assertNotNull(ToolkitTestApp.waitForActive(DangerLicenseWindow.class));
		// -3 is the back button.
		TestSystem.button(-3, 0);
		assertTrue(TestSystem.waitFor(() -> !(WindowManager.getActiveWindow() instanceof DangerLicenseWindow), 2000));

		final TextWindow text = ToolkitTestApp.run(() -> {
			TextWindow w = new TextWindow();
			w.setText("Some text to read");
			w.show();
			return w;
		});
		assertNotNull(ToolkitTestApp.waitForActive(TextWindow.class));
		TestSystem.button(-3, 0);
		// Visibility is read through run, like the other widget reads.
		assertTrue(TestSystem.waitFor(() -> !ToolkitTestApp.run(() -> text.isVisible()), 2000));
	}
	@Test
	public void addToContactsSendsEachIncludedPerson()
	{
		// the test app stands in for Contacts
		final ToolkitTestApp.Recorder contacts = ToolkitTestApp.recorder();
		// The recorder is registered as the Contacts provider, so the helper's message reaches it.
		assertTrue(ToolkitTestApp.run(() -> Registrar.registerProvider("Contacts", contacts, 5)));
		ToolkitTestApp.run(() -> {
			AddToContactsHelper helper = AddToContactsHelper.newPhoneInterface(2);
			// The first name is given as "Last, First Middle", the second as "First Middle Last".
			helper.setName(0, "Doe, Jane Ann");
			helper.SetOther(0, "415-555-1234");
			helper.setName(1, "John Q Public");
			helper.SetOther(1, "415-555-9876");
			helper.show();
			return null;
		});
		assertNotNull(ToolkitTestApp.waitForActive(AddToContactsHelper.class));
		// leave out the first person: centre on "1 of 2"; then Next, and a company for the second
		ListsAndPickersJobsTest.press(EventType.DEVICE_WHEEL_BUTTON);
		ListsAndPickersJobsTest.step(7);
		ListsAndPickersJobsTest.press(EventType.DEVICE_WHEEL_BUTTON);
		ListsAndPickersJobsTest.step(-2);
		TestSystem.type("Acme");
		// back adds
		ListsAndPickersJobsTest.press(EventType.DEVICE_BUTTON_BACK);
		Event e = contacts.next(2000);
		assertNotNull(e);
		assertEquals(EventType.EVENT_MESSAGE, e.type);
		// The message arrives as an IPCIncoming held in the event's argument.
		IPCMessage m = ((IPCIncoming)e.argument).getMessage();
		assertEquals("new", m.findString("type"));
		// "John Q Public" splits into first, middle and last names.
		assertEquals("John", m.findString("firstname"));
		assertEquals("Q", m.findString("middlename"));
		assertEquals("Public", m.findString("lastname"));
		assertEquals("Acme", m.findString("company"));
		assertArrayEquals(new String[] { "415-555-9876" }, m.findStringArray("phone"));
		assertNull(m.findString("nickname"));
		// The first person was left out, so no second message comes within 200 ms.
		assertNull(contacts.next(200));
	}
}
