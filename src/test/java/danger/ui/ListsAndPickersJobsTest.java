package danger.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import danger.app.Event;
import danger.app.EventType;
import danger.audio.PreviewTone;
import danger.audio.ToneGallery;
import danger.internal.Date;
import danger.system.TestSystem;

/**
 * Lists and pickers on the booted system, driven by typed keys, buttons and the wheel;
 * the widgets belong to a test app.
 */
public class ListsAndPickersJobsTest
{
	@BeforeClass
	public static void boot()
	{
		ToolkitTestApp.start();
	}

	@After
	public void hideWindows()
	{
		ToolkitTestApp.hideAll();
	}

	/** One wheel detent at a time, each handled before the next (no coalescing). */
	static void step(int steps)
	{
		for (int i = 0; i < Math.abs(steps); i++)
		{
			TestSystem.wheel(steps > 0 ? 1 : -1);
			ToolkitTestApp.settle();
		}
	}

	static void press(int what)
	{
		TestSystem.button(what, 0);
		ToolkitTestApp.settle();
	}

	static String ymd(Date d)
	{
		return d.getYear() + "-" + d.getMonth() + "-" + d.getDay();
	}

	@Test
	public void listTypeAheadWheelAndSelect()
	{
		final ToolkitTestApp.Recorder rec = ToolkitTestApp.recorder();
		final ListView list = ToolkitTestApp.run(() -> {
			ListView l = new ListView();
			String[] names = { "Apple", "avocado", "Banana", "blueberry", "Cherry" };
			for (int i = 0; i < names.length; i++)
				l.addItem(names[i], rec, 100 + i, i, null);
			return l;
		});
		ToolkitTestApp.showWith(list, 120, 80);
		// a lower-case key matches either case and steps to the next match, wrapping round
		TestSystem.type("b");
		assertEquals("Banana", ToolkitTestApp.run(() -> list.getSelectedItem().getTitle()));
		TestSystem.type("b");
		assertEquals("blueberry", ToolkitTestApp.run(() -> list.getSelectedItem().getTitle()));
		TestSystem.type("b");
		assertEquals("Banana", ToolkitTestApp.run(() -> list.getSelectedItem().getTitle()));
		// an upper-case key matches exactly; no match leaves the selection
		TestSystem.type("Az");
		assertEquals("Apple", ToolkitTestApp.run(() -> list.getSelectedItem().getTitle()));
		step(1);
		press(EventType.DEVICE_WHEEL_BUTTON);
		Event e = rec.next(2000);
		assertNotNull(e);
		assertEquals(101, e.type);
	}

	@Test
	public void emptyListSelectsNothingWhenTheWheelTurnsBack()
	{
		final ListView list = ToolkitTestApp.run(() -> new ListView());
		ToolkitTestApp.showWith(list, 120, 80);
		// the wheel turned back (up) on an empty list leaves it without a selection
		step(-1);
		assertNull(ToolkitTestApp.run(() -> list.getSelectedItem()));
	}

	@Test
	public void folderEditorAddsANamedEntry()
	{
		final ToolkitTestApp.Recorder rec = ToolkitTestApp.recorder();
		ToolkitTestApp.run(() -> {
			FolderEditor editor = new FolderEditor("Folder", "Folders", null);
			editor.setStaticList(new ListView());
			editor.setCustomList(new ListView());
			editor.setListener(rec);
			editor.setEvents(201, 202, 203);
			editor.show();
			return null;
		});
		// centre on the empty custom list does nothing; menu + N asks for a name
		press(EventType.DEVICE_WHEEL_BUTTON);
		assertNotNull(ToolkitTestApp.waitForActive(FolderEditor.class));
		ToolkitTestApp.shortcut('n');
		assertNotNull(ToolkitTestApp.waitForActive(AddDialog.class));
		TestSystem.type("Work\r\r");
		Event e = rec.next(2000);
		assertNotNull(e);
		assertEquals(201, e.type);
		assertEquals("Work", e.argument);
	}

	/** A date picker button in a window, opened with Return. */
	static DatePicker openPicker(final Date date, final Date min, final Date max,
			final ToolkitTestApp.Recorder rec)
	{
		final DatePicker picker = ToolkitTestApp.run(() -> {
			DatePicker p = new DatePicker(date);
			p.min(min);
			p.max(max);
			p.setEvent(rec, 300);
			return p;
		});
		ToolkitTestApp.showWith(picker, 28, 16);
		TestSystem.type("\r");
		ToolkitTestApp.settle();
		assertNotNull(ToolkitTestApp.waitForActive(DatePickerWindow.class));
		return picker;
	}

	@Test
	public void datePickerStepsWithinItsLimits()
	{
		ToolkitTestApp.Recorder rec = ToolkitTestApp.recorder();
		openPicker(new Date(2005, 6, 15), new Date(2005, 6, 1), new Date(2005, 6, 20), rec);
		// forward stops at the maximum; the up button still steps back from there
		step(10);
		press(EventType.DEVICE_ARROW_UP);
		press(EventType.DEVICE_WHEEL_BUTTON);
		Event e = rec.next(2000);
		assertNotNull(e);
		assertEquals("2005-6-19", ymd((Date)e.argument));

		// a fast wheel may carry the focus past the minimum, into the month before; there it
		// stops
		openPicker(new Date(2005, 6, 22), new Date(2005, 6, 20), null, rec);
		TestSystem.send(EventType.EVENT_WIDGET_UP, EventType.DEVICE_MULTIPLE_WHEEL, 30, 0);
		ToolkitTestApp.settle();
		step(-1);
		press(EventType.DEVICE_WHEEL_BUTTON);
		e = rec.next(2000);
		assertNotNull(e);
		assertEquals("2005-5-23", ymd((Date)e.argument));
	}

	@Test
	public void monthViewSendsEachChoiceOfTheMonth()
	{
		final ToolkitTestApp.Recorder rec = ToolkitTestApp.recorder();
		final MonthView month = ToolkitTestApp.run(() -> {
			MonthView m = new MonthView(3, 2005);
			m.setEvent(new Event(rec, 350));
			return m;
		});
		ToolkitTestApp.showWith(month, 120, 70);
		// centre and return both choose the month shown
		press(EventType.DEVICE_WHEEL_BUTTON);
		TestSystem.type("\r");
		for (int i = 0; i < 2; i++)
		{
			Event e = rec.next(2000);
			assertNotNull("choice " + i, e);
			assertEquals("2005-3-1", ymd((Date)e.argument));
		}
	}

	@Test
	public void actionMenuOpensAfterALongScrolledList()
	{
		final PopupMenu popup = ToolkitTestApp.run(() -> {
			PopupMenu p = new PopupMenu("Long");
			for (int i = 1; i <= 30; i++)
				p.addItem("Value " + i);
			return p;
		});
		final ScreenWindow page = ToolkitTestApp.showWith(popup, 100, 14);
		ToolkitTestApp.run(() -> page.getActionMenu().addItem("First"));
		// the list scrolls: values lie below the last one shown; back closes it
		press(EventType.DEVICE_WHEEL_BUTTON);
		assertNotNull(ToolkitTestApp.waitForActive(MenuWindow.class));
		step(3);
		press(EventType.DEVICE_BUTTON_BACK);
		assertNotNull(ToolkitTestApp.waitForActive(ScreenWindow.class));
		press(EventType.DEVICE_BUTTON_MENU);
		assertNotNull(ToolkitTestApp.waitForActive(MenuWindow.class));
	}

	@Test
	public void numberEditorTakesTypedDigitsAndTheWheelPicker()
	{
		final ToolkitTestApp.Recorder rec = ToolkitTestApp.recorder();
		final NumberEditor editor = ToolkitTestApp.run(() -> {
			NumberEditor n = new NumberEditor(5, 1, 60);
			n.setEvent(rec, 400);
			return n;
		});
		ToolkitTestApp.showWith(editor, 40, 0);
		// typed digits commit on their own after two seconds
		TestSystem.type("42");
		Event e = rec.next(4000);
		assertNotNull(e);
		assertEquals(400, e.type);
		assertEquals(42, (int)ToolkitTestApp.run(() -> editor.getValue()));
		// out of range goes back to the old value, with no event
		TestSystem.type("99");
		assertEquals(42, (int)ToolkitTestApp.run(() -> editor.getValue()));
		assertNull(rec.next(100));
		// centre opens the picker; the wheel steps, centre chooses
		press(EventType.DEVICE_WHEEL_BUTTON);
		assertNotNull(ToolkitTestApp.waitForActive(PickerWindow.class));
		// the wheel turned back (up) raises the number
		step(-3);
		press(EventType.DEVICE_WHEEL_BUTTON);
		assertEquals(45, (int)ToolkitTestApp.run(() -> editor.getValue()));
		// the picked number is sent as a typed one is
		e = rec.next(2000);
		assertNotNull(e);
		assertEquals(400, e.type);
	}

	@Test
	public void iconPickerPagesKeepTheirColumns()
	{
		final ToolkitTestApp.Recorder rec = ToolkitTestApp.recorder();
		final IconPicker picker = ToolkitTestApp.run(() -> {
			IconPicker p = new IconPicker(3);
			for (int i = 0; i < 16; i++)
				p.addIcon(IconGallery.getIcon(IconGallery.kFamily_Contacts, IconGallery.kSize_Small, i));
			p.setEvent(rec, 500, 0, null);
			return p;
		});
		ToolkitTestApp.showWith(picker, 30, 30);
		press(EventType.DEVICE_WHEEL_BUTTON);
		final IconPickerWindow window = (IconPickerWindow)ToolkitTestApp.waitForActive(IconPickerWindow.class);
		step(15);
		// the last icon sits in the column its index gives
		int first = ToolkitTestApp.run(() -> window.getFirstVisibleEntry());
		assertEquals(0, first % 3);
		press(EventType.DEVICE_WHEEL_BUTTON);
		Event e = rec.next(2000);
		assertNotNull(e);
		assertEquals(15, (int)ToolkitTestApp.run(() -> picker.getValue()));
	}

	@Test
	public void sliderPopupChangesTheValue()
	{
		final ToolkitTestApp.Recorder rec = ToolkitTestApp.recorder();
		final Slider slider = ToolkitTestApp.run(() -> {
			Slider s = new Slider(0, 3, 8);
			s.setEvent(rec, 600);
			return s;
		});
		ToolkitTestApp.showWith(slider, 100, 20);
		press(EventType.DEVICE_WHEEL_BUTTON);
		assertNotNull(ToolkitTestApp.waitForActive(SliderWindow.class));
		// the wheel turned back (up) raises the value
		step(-2);
		press(EventType.DEVICE_WHEEL_BUTTON);
		assertEquals(5, (int)ToolkitTestApp.run(() -> slider.getValue()));
		// each step is sent at once, with the new value
		assertEquals(4, rec.next(2000).data);
		assertEquals(5, rec.next(2000).data);
	}

	@Test
	public void progressWindowAnimatesUntilStopped()
	{
		final ProgressWindow window = ToolkitTestApp.run(() -> {
			ProgressWindow w = new ProgressWindow("Working", null);
			w.setProgressText("Please wait");
			w.show();
			return w;
		});
		final int start = ToolkitTestApp.run(() -> window.mProgressbar.mThrobberState + 1000 * window.mProgressbar.getValue());
		assertTrue(TestSystem.waitFor(() -> ToolkitTestApp.run(() -> window.mProgressbar.mThrobberState + 1000 * window.mProgressbar.getValue()) != start, 2000));
		ToolkitTestApp.run(() -> {
			window.hide();
			return null;
		});
	}
	@Test
	public void ringTonePickerPreviewsAndChoosesATone()
	{
		// the tone gallery's first group, as the menu lists it, and its second tone
		final String group = (String)ToneGallery.getGroupNames(10).elementAt(0);
		final String name = (String)ToneGallery.getNamesFromGroup(group, 10).elementAt(1);
		final RingTonePicker picker = ToolkitTestApp.run(() -> new RingTonePicker());
		ToolkitTestApp.showWith(picker, 150, 0);
		// centre opens the menu; below "Default" and a divider come the groups
		press(EventType.DEVICE_WHEEL_BUTTON);
		assertNotNull(ToolkitTestApp.waitForActive(MenuWindow.class));
		step(1);
		press(EventType.DEVICE_WHEEL_BUTTON);
		// the tone the wheel rests on is previewed after a moment
		step(1);
		assertTrue(TestSystem.waitFor(() -> PreviewTone.isPreviewingRingTone()
				&& name.equals(PreviewTone.getPreviewingRingTone().getName()), 3000));
		press(EventType.DEVICE_WHEEL_BUTTON);
		assertNotNull(ToolkitTestApp.waitForActive(ScreenWindow.class));
		assertEquals(ToneGallery.getIDFromNameAndGroup(name, group),
				(int)ToolkitTestApp.run(() -> picker.getRingTone().getID()));
		assertTrue(TestSystem.waitFor(() -> !PreviewTone.isPreviewingRingTone(), 2000));
	}
}
