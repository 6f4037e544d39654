package danger.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import danger.system.Preferences;
import danger.system.Settings;
import danger.system.TestSystem;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The utilities that rest on the running system (its resources and preferences): the auto-text
 * shortcut dictionary and the folder model, on the system booted headless in-process.
 */
public class SystemLibraryTest
{
	@BeforeClass
	public static void boot()
	{
		assertTrue(TestSystem.boot());
		// the system application builds the dictionary when it resumes
		assertTrue(TestSystem.waitFor(() -> ShortcutDictionary.getInstance() != null, 10000));
	}

	@Test
	public void shortcutsExpandBuiltInUserAndMetaRulesAndSurviveAReload()
	{
		ShortcutDictionary rules = ShortcutDictionary.getInstance();
		assertEquals("be right back", rules.get("BRB"));
		String date = (String) rules.get("d8");
		assertNotNull(date);
		assertFalse(date.equals("%DATE%"));

		rules.put("Omw", "on my way");
		rules.put("brb", "be right there");
		assertEquals("on my way", rules.get("omw"));
		assertEquals("be right there", rules.get("Brb"));
		rules.save();
		ShortcutDictionary.reload();
		assertEquals("on my way", rules.get("OMW"));
		assertEquals("be right there", rules.get("brb"));

		// removing the user rule shows the built-in one again
		assertEquals("be right there", rules.remove("brb"));
		assertEquals("be right back", rules.get("brb"));
		rules.remove("omw");
		assertNull(rules.get("omw"));
		rules.save();
	}

	@Test
	public void shortcutRulesStoredWithoutALocaleSurviveTwoLoads()
	{
		ShortcutDictionary rules = ShortcutDictionary.getInstance();
		Preferences.remove("AUTOTEXTRULES" + Settings.getLocale());
		Preferences.setStringValue("AUTOTEXTRULES", "ttyl\ttalk to you later\t");
		try
		{
			ShortcutDictionary.reload();
			// the rules read under the old key are still there on the next load
			ShortcutDictionary.reload();
			assertEquals("talk to you later", rules.get("ttyl"));
		}
		finally
		{
			rules.restoreDefaults();
			rules.save();
		}
	}

	@Test
	public void folderKeepsItsItemsSortedAndFindsThemByIdentity()
	{
		Folder root = new Folder("Folders");
		assertNotNull(root.getOpenIcon());
		assertNotNull(root.getClosedIcon());
		Folder work = new Folder("work");
		Folder personal = new Folder("Personal");
		Folder archive = new Folder("archive");
		root.addItem(work);
		root.addItem(personal);
		root.addItem(archive);

		root.sort(Folder.TITLE_COMPARATOR);
		assertSame(personal, root.getItem(0));
		root.sort(Folder.CASE_INSENSITIVE_TITLE_COMPARATOR);
		assertSame(archive, root.getItem(0));
		assertSame(personal, root.getItem(1));
		Folder music = new Folder("Music");
		root.addItemSorted(Folder.CASE_INSENSITIVE_TITLE_COMPARATOR, music);
		assertEquals(1, root.getItemIndex(music));

		// found and removed by identity, not by title
		Folder other = new Folder("work");
		assertTrue(other.equals("WORK"));
		assertEquals(-1, root.getItemIndex(other));
		root.removeItem(other);
		assertEquals(4, root.numItems());
		root.removeItem(work);
		Vector items = root.getItemsList();
		assertEquals(3, items.size());
		assertSame(personal, items.lastElement());
	}
}
