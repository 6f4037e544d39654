package danger.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Canvas;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import danger.app.EventType;
import danger.helpers.SpecialCharacterGrid;
import danger.helpers.SpecialCharacterHelper;
import danger.system.Settings;
import danger.system.TestSystem;
import danger.util.TextInputFilter;

/**
 * Text editing on the booted system, driven by typed keys, buttons and the wheel; the
 * fields belong to a test app, as they would to any app.
 */
public class TextEditingJobsTest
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

	static String text(final EditText edit)
	{
		ToolkitTestApp.settle();
		return ToolkitTestApp.run(() -> edit.getString());
	}

	/** Presses and lets go of a key of the desktop keyboard, as the screen's window hands it on. */
	static void desktopKey(DesktopKeys keys, int code, char ch, int modifiers)
	{
		Canvas source = new Canvas();
		keys.keyPressed(new KeyEvent(source, KeyEvent.KEY_PRESSED, 0, modifiers, code, ch));
		keys.keyReleased(new KeyEvent(source, KeyEvent.KEY_RELEASED, 0, modifiers, code, ch));
	}

	@Test
	public void keyboardReturnFromTheDesktopKeysBreaksTheLine()
	{
		final EditText edit = ToolkitTestApp.run(() -> new EditText());
		ToolkitTestApp.showWith(edit, 100, 40);
		DesktopKeys keys = new DesktopKeys();
		desktopKey(keys, KeyEvent.VK_A, 'a', 0);
		desktopKey(keys, KeyEvent.VK_ENTER, '\n', InputEvent.CTRL_DOWN_MASK);
		desktopKey(keys, KeyEvent.VK_B, 'b', 0);
		assertTrue(TestSystem.waitFor(() -> "a\rb".equals(ToolkitTestApp.run(() -> edit.getString())), 2000));
	}

	@Test
	public void typeWrapSelectCutCopyAndPaste()
	{
		final EditText edit = ToolkitTestApp.run(() -> new EditText());
		ToolkitTestApp.showWith(edit, 60, 60);
		TestSystem.type("one two three four five six");
		assertEquals("one two three four five six", text(edit));
		int lines = ToolkitTestApp.run(() -> edit.numLines());
		assertTrue("wrapped into " + lines, lines > 2);

		// caps + left selects backwards; menu + x cuts, menu + v pastes at the point
		for (int i = 0; i < 3; i++)
			TestSystem.button(EventType.DEVICE_ARROW_LEFT, EventType.EVENT_MODIFIER_CAPS);
		ToolkitTestApp.shortcut('x');
		assertEquals("one two three four five ", text(edit));
		ToolkitTestApp.shortcut('v');
		ToolkitTestApp.shortcut('v');
		assertEquals("one two three four five sixsix", text(edit));

		// the wheel moves the point up a row; typing goes there
		TestSystem.wheel(-1);
		TestSystem.type("X");
		String moved = text(edit);
		assertTrue(moved, moved.indexOf('X') < moved.indexOf("sixsix"));

		// select all and backspace empties the field; a copy with nothing selected empties the
		// pasteboard, so paste adds nothing
		ToolkitTestApp.shortcut('a');
		TestSystem.type("\b");
		assertEquals("", text(edit));
		ToolkitTestApp.shortcut('c');
		ToolkitTestApp.shortcut('v');
		assertEquals("", text(edit));
	}

	@Test
	public void readOnlyTextKeepsItsTextOnCut()
	{
		final EditText edit = ToolkitTestApp.run(() -> {
			EditText e = new EditText();
			e.setText("read only");
			e.setEditable(false);
			e.setAcceptFocus(true);
			return e;
		});
		ToolkitTestApp.showWith(edit, 100, 40);
		ToolkitTestApp.shortcut('a');
		ToolkitTestApp.shortcut('x');
		assertEquals("read only", text(edit));
	}

	@Test
	public void singleLineFieldKeepsTheCaretOnItsOnlyRow()
	{
		final TextField field = ToolkitTestApp.run(() -> new TextField());
		ToolkitTestApp.showWith(field, 60, 0);
		TestSystem.type("a line much wider than the field");
		assertEquals("a line much wider than the field", text(field));
		assertEquals(1, (int)ToolkitTestApp.run(() -> field.numLines()));
		assertTrue(ToolkitTestApp.run(() -> field.loadCursorRect(new Rect())));
	}

	@Test
	public void passwordAndNumberFields()
	{
		final PasswordTextField password = ToolkitTestApp.run(() -> new PasswordTextField());
		ToolkitTestApp.showWith(password, 100, 0);
		TestSystem.type("s3cret\b");
		assertEquals("s3cre", text(password));
		assertEquals("*****", ToolkitTestApp.run(() -> ((EditText)password).mText.getString()));

		final NumberField number = ToolkitTestApp.run(() -> new NumberField());
		ToolkitTestApp.showWith(number, 100, 0);
		TestSystem.type("1a2-3");
		assertEquals("123", text(number));
	}

	@Test
	public void chainedFiltersAllApply()
	{
		// the way a dialog resource chains its flags: each filter attached to the head
		final EditText edit = ToolkitTestApp.run(() -> {
			EditText e = new EditText();
			TextInputFilter head = TextInputFilter.newNewlineFilter();
			head.attach(TextInputFilter.newAlphaFilter());
			head.attach(TextInputFilter.newAllCapsFilter());
			head.attach(TextInputFilter.newLengthFilter(4));
			e.setInputFilter(head);
			return e;
		});
		ToolkitTestApp.showWith(edit, 100, 40);
		TestSystem.type("a1b\rcdef");
		assertEquals("ABCD", text(edit));
	}

	@Test
	public void autoTextExpandsAndQuotedLinesKeepTheirPrefix()
	{
		final EditText edit = ToolkitTestApp.run(() -> new EditText(true, false));
		ToolkitTestApp.showWith(edit, 200, 40);
		TestSystem.type("brb soon");
		assertEquals("be right back soon", text(edit));

		// continuation rows of a quoted line are indented by its prefix, so they hold fewer
		// characters than the rows of the same text unquoted
		final String quoted = "> aa bb cc dd ee ff gg hh ii jj kk ll mm nn oo pp";
		int plain = ToolkitTestApp.run(() -> {
			EditText e = new EditText();
			e.setSize(60, 100);
			e.setText(quoted);
			return e.numLines();
		});
		final EditText quote = ToolkitTestApp.run(() -> {
			EditText e = new EditText();
			e.setWantQuoteHack(true);
			return e;
		});
		ToolkitTestApp.showWith(quote, 60, 100);
		TestSystem.type(quoted);
		int withPrefix = ToolkitTestApp.run(() -> quote.numLines());
		assertTrue(plain + " rows unquoted, " + withPrefix + " quoted", withPrefix > plain);
		assertEquals(quoted, text(quote));
	}

	@Test
	public void specialCharacterHelperAndGrid()
	{
		final EditText edit = ToolkitTestApp.run(() -> new EditText());
		ToolkitTestApp.showWith(edit, 200, 40);
		TestSystem.type("caf");
		// menu + space opens the helper; 'e' picks the e set, '3' its third character
		ToolkitTestApp.shortcut(' ');
		assertTrue(ToolkitTestApp.waitForActive(SpecialCharacterHelper.class) != null);
		TestSystem.type("e3");
		assertEquals("cafê", text(edit));

		// menu + a in the helper opens the full grid; 'i' toggles codes, 'n' adds the
		// character under the cursor to the favourites and closes the grid
		ToolkitTestApp.shortcut(' ');
		ToolkitTestApp.shortcut('a');
		assertTrue(ToolkitTestApp.waitForActive(SpecialCharacterGrid.class) != null);
		ToolkitTestApp.shortcut('i');
		ToolkitTestApp.shortcut('n');
		assertFalse(WindowManager.getActiveWindow() instanceof SpecialCharacterHelper);
		assertTrue(Settings.getInputMethodFavorites().indexOf('\u00e0') >= 0);
	}

	@Test
	public void specialCharacterHelperOpensOnASelectedSpace() throws Exception
	{
		// as after boot, before any helper has loaded the recent and favourite sets
		java.lang.reflect.Field recent = SpecialCharacterHelper.class.getDeclaredField("sRecent");
		recent.setAccessible(true);
		recent.set(null, null);
		final EditText edit = ToolkitTestApp.run(() -> new EditText());
		ToolkitTestApp.showWith(edit, 200, 40);
		TestSystem.type("a ");
		// caps + left selects the space; menu + space opens the helper on its set, the recent one
		TestSystem.button(EventType.DEVICE_ARROW_LEFT, EventType.EVENT_MODIFIER_CAPS);
		ToolkitTestApp.shortcut(' ');
		assertTrue(ToolkitTestApp.waitForActive(SpecialCharacterHelper.class) != null);
	}
}
