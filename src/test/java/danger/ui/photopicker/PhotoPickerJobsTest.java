package danger.ui.photopicker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.EventType;
import danger.app.PhotoGallery;
import danger.app.PhotoRecord;
import danger.system.Strings;
import danger.system.TestSystem;
import danger.ui.AlertWindow;
import danger.ui.Button;
import danger.ui.ToolkitTestApp;
import danger.ui.View;

/**
 * The photo picker on the booted system: the test app opens it, as the camera app does,
 * and a person captures with the simulator camera, reviews, renames, browses, zooms, sorts and
 * deletes with typed keys, buttons and the wheel. The gallery's limit is raised by the
 * max_photo_count setting, as a person's settings may do.
 */
public class PhotoPickerJobsTest
{
	private static final int kMaxPhotos = 40;

	private static PhotoPicker sPicker;

	@BeforeClass
	public static void boot()
	{
		TestSystem.storeSetting("max_photo_count", kMaxPhotos);
		ToolkitTestApp.start();
	}

	@After
	public void hideWindows()
	{
		ToolkitTestApp.hideAll();
	}

	static void press(int what)
	{
		TestSystem.button(what, 0);
		ToolkitTestApp.settle();
	}

	static void wheel(int steps)
	{
		for (int i = 0; i < Math.abs(steps); i++)
		{
			TestSystem.wheel(steps > 0 ? 1 : -1);
			ToolkitTestApp.settle();
		}
	}

	static View focused()
	{
		return ToolkitTestApp.run(() -> sPicker.getFocusedChild());
	}

	static boolean showing(Class<?> view)
	{
		return TestSystem.waitFor(() -> view.isInstance(focused()), 3000);
	}

	static PhotoGalleryProxy proxy()
	{
		return ((PhotoBaseView)focused()).mGalleryProxy;
	}

	static Vector names()
	{
		return ToolkitTestApp.run(() -> {
			Vector names = new Vector();
			PhotoGalleryProxy proxy = ((PhotoBaseView)sPicker.getFocusedChild()).mGalleryProxy;
			for (int i = 0; i < proxy.getRecordCount(); i++)
				names.addElement(proxy.getRecordAtIndex(i).getName());
			return names;
		});
	}

	static String counterText()
	{
		return ToolkitTestApp.run(() -> {
			for (int i = 0; i < sPicker.childCount(); i++)
				if (sPicker.getChildAt(i) instanceof PhotoImageCounterView)
					return ((PhotoImageCounterView)sPicker.getChildAt(i)).getText().trim();
			return null;
		});
	}

	/** Opens a picker of the test app in dialog mode; its exit event goes to the recorder. */
	static void openPicker(final ToolkitTestApp.Recorder rec)
	{
		sPicker = ToolkitTestApp.run(() -> {
			PhotoPicker p = new PhotoPicker("Test", PhotoPicker.kDialogMode);
			p.setEvent(rec, 900);
			p.show();
			return p;
		});
		assertNotNull(ToolkitTestApp.waitForActive(PhotoPicker.class));
	}

	/**
	 * Presses the shutter (the capture view's focused OK button) once it takes a press again: the
	 * button ignores presses for a moment after each one, as a person's second press comes later;
	 * it is greyed while the last shot is still being taken; and the camera has a first frame.
	 */
	static void shutter() throws Exception
	{
		final Field ok = PhotoCaptureView.class.getDeclaredField("mOkButton");
		final Field debouncing = Button.class.getDeclaredField("mDebouncing");
		final Field frame = PhotoCaptureView.class.getDeclaredField("mSimulatorBuffer");
		ok.setAccessible(true);
		debouncing.setAccessible(true);
		frame.setAccessible(true);
		final View view = focused();
		final Button button = (Button)ok.get(view);
		assertTrue(TestSystem.waitFor(() -> {
			try
			{
				return !debouncing.getBoolean(button) && button.isEnabled() && frame.get(view) != null;
			}
			catch (IllegalAccessException e)
			{
				throw new AssertionError(e);
			}
		}, 2000));
		press(EventType.DEVICE_WHEEL_BUTTON);
	}

	@Test
	public void captureReviewRenameBrowseZoomSortDelete() throws Exception
	{
		final ToolkitTestApp.Recorder rec = ToolkitTestApp.recorder();
		final int before = PhotoGallery.instance().getRecordCount();
		final int number = PhotoRecord.sNameID + 1;
		openPicker(rec);
		assertTrue(showing(PhotoBrowserView.class));

		// New: the capture view; centre is the shutter and the shot comes up for review
		ToolkitTestApp.shortcut('n');
		assertTrue(showing(PhotoCaptureView.class));
		shutter();
		assertTrue(showing(PhotoReviewView.class));
		// Retry gives the default name's number back to the next shot
		wheel(-1);
		press(EventType.DEVICE_WHEEL_BUTTON);
		assertTrue(showing(PhotoCaptureView.class));
		shutter();
		assertTrue(showing(PhotoReviewView.class));
		// the name field is below Keep it; back keeps the photo under the typed name
		wheel(1);
		TestSystem.type("\b\b\b\b\b\b\b\b\b\b\b\bBeach");
		press(EventType.DEVICE_BUTTON_BACK);
		assertTrue(showing(PhotoCaptureView.class));
		assertTrue(TestSystem.waitFor(() -> PhotoGallery.instance().getRecordCount() == before + 1, 3000));
		// a second shot, kept under its default name with centre on Keep it
		shutter();
		assertTrue(showing(PhotoReviewView.class));
		press(EventType.DEVICE_WHEEL_BUTTON);
		assertTrue(showing(PhotoCaptureView.class));
		assertTrue(TestSystem.waitFor(() -> PhotoGallery.instance().getRecordCount() == before + 2, 3000));
		press(EventType.DEVICE_BUTTON_BACK);
		assertTrue(showing(PhotoBrowserView.class));
		// the retried number went to the photo named Beach, so this one has the next
		assertEquals("Photo " + (number + 1) + ".jpg", proxy().getRecordAtIndex(0).getName());
		assertEquals((kMaxPhotos - before - 2) + " photos left", counterText());

		// browse: newest first, the focus on it; rename it (menu E), typed keys go on the end
		assertEquals("Beach", names().elementAt(1));
		ToolkitTestApp.shortcut('e');
		assertNotNull(ToolkitTestApp.waitForActive(PhotoRenameDialog.class));
		TestSystem.type(" 2");
		press(EventType.DEVICE_BUTTON_BACK);
		assertNotNull(ToolkitTestApp.waitForActive(PhotoPicker.class));
		assertTrue(TestSystem.waitFor(() -> ("Photo " + (number + 1) + " 2").equals(names().elementAt(0)), 2000));

		// full screen (menu D); the wheel goes to the next photo, centre marks it, back returns
		final String renamed = names().elementAt(0).toString();
		ToolkitTestApp.shortcut('d');
		assertTrue(showing(PhotoZoomView.class));
		wheel(1);
		assertEquals(1, proxy().getFocusedIndex());
		press(EventType.DEVICE_WHEEL_BUTTON);
		final int marked = proxy().getRecordAtIndex(1).getUid();
		assertArrayEquals(new int[] { marked }, proxy().getSelectedUids());
		press(EventType.DEVICE_BUTTON_BACK);
		assertTrue(showing(PhotoBrowserView.class));

		// sort by name, A to Z (menu Sort, the seventh enabled item; Name is the second choice)
		press(EventType.DEVICE_BUTTON_MENU);
		wheel(6);
		press(EventType.DEVICE_WHEEL_BUTTON);
		assertNotNull(ToolkitTestApp.waitForActive(PhotoSortDialog.class));
		wheel(1);
		press(EventType.DEVICE_WHEEL_BUTTON);
		press(EventType.DEVICE_BUTTON_BACK);
		assertNotNull(ToolkitTestApp.waitForActive(PhotoPicker.class));
		assertTrue(TestSystem.waitFor(() -> names().indexOf("Beach") < names().indexOf(renamed), 2000));
		Vector sorted = names();
		java.util.Collections.sort(sorted, String.CASE_INSENSITIVE_ORDER);
		assertEquals(sorted, names());

		// backspace on the focused photo asks first; Discard deletes it
		wheel(names().indexOf(renamed) - proxy().getFocusedIndex());
		TestSystem.type("\b");
		assertNotNull(ToolkitTestApp.waitForActive(AlertWindow.class));
		wheel(-1);
		press(EventType.DEVICE_WHEEL_BUTTON);
		assertTrue(TestSystem.waitFor(() -> PhotoGallery.instance().getRecordCount() == before + 1, 3000));
		assertTrue(TestSystem.waitFor(() -> !names().contains(renamed), 2000));

		// back hands the marked photo to the caller and closes the picker
		press(EventType.DEVICE_BUTTON_BACK);
		Event e = rec.next(2000);
		assertNotNull(e);
		assertEquals(900, e.type);
		assertArrayEquals(new int[] { marked }, (int[])e.argument);
	}

	/** Adds simulator photos to the gallery, as continuous capture does, until it holds count. */
	static void fillGallery(int count, Vector added)
	{
		final PhotoGallery gallery = PhotoGallery.instance();
		for (int i = gallery.getRecordCount(); i < count; i++)
		{
			PhotoRecord record = new PhotoRecord(new byte[] { 1, 2, 3 }, 3, 3, 96, 72);
			added.addElement(record);
			gallery.addRecord(record, false);
		}
		assertTrue(TestSystem.waitFor(() -> gallery.getRecordCount() == count, 3000));
	}

	@Test
	public void fullGalleryShowsTheLimitReachedAlert() throws Exception
	{
		final PhotoGallery gallery = PhotoGallery.instance();
		final Vector added = new Vector();
		try
		{
			openPicker(ToolkitTestApp.recorder());
			fillGallery(kMaxPhotos - 1, added);
			assertTrue(TestSystem.waitFor(() -> "1 photo left".equals(counterText()), 2000));
			assertTrue(!gallery.isFull());
			fillGallery(kMaxPhotos, added);
			assertTrue(TestSystem.waitFor(() -> "0 photos left".equals(counterText()), 2000));
			assertTrue(gallery.isFull());

			// the shutter brings the alert instead of the review; its button and back return
			ToolkitTestApp.shortcut('n');
			assertTrue(showing(PhotoCaptureView.class));
			shutter();
			AlertWindow alert = (AlertWindow)ToolkitTestApp.waitForActive(AlertWindow.class);
			assertNotNull(alert);
			assertEquals(Strings.get(SystemStrings.kRsrc_PhotoLimitReached), ToolkitTestApp.run(() -> alert.getTitle()));
			press(EventType.DEVICE_WHEEL_BUTTON);
			assertNotNull(ToolkitTestApp.waitForActive(PhotoPicker.class));
			assertTrue(showing(PhotoCaptureView.class));
			press(EventType.DEVICE_BUTTON_BACK);
			assertTrue(showing(PhotoBrowserView.class));
			assertEquals(kMaxPhotos, gallery.getRecordCount());
		}
		finally
		{
			for (int i = 0; i < added.size(); i++)
				gallery.removeRecordWithUid(((PhotoRecord)added.elementAt(i)).getUid());
		}
	}
}
