package danger.internal;

import danger.system.Hardware;
import danger.system.Phone;
import danger.ui.ListSelectMenu;
import danger.ui.MenuItem;
import danger.util.TextFinder;

import java.util.Vector;

/**
 * Finds contacts for a DialTextField. While the field is in search state (letters typed), the
 * entries of the SIM phone book whose name, or a word of it, starts with the typed text are listed
 * by name; picking one sends the field kCmd_ListItemSelect with the entry's number as argument.
 * In any other state the list is closed.
 */
public class DialTextFinder implements TextFinder
{
	/**
	 * The field served; set by the DialTextField constructor after the first search has run.
	 */
	DialTextField mTextField;

	/**
	 * The SIM phone book as { name, number } pairs, read at the first search in search state.
	 */
	private String[][] mEntries;

	public void search(ListSelectMenu menu, String typed)
	{
		if (mTextField == null || !mTextField.inSearchState() || typed == null || typed.length() == 0)
		{
			menu.updateMenuContents((MenuItem[]) null);
			return;
		}
		if (mEntries == null)
			mEntries = readPhoneBook();

		String key = typed.toLowerCase();
		Vector items = new Vector();
		for (int i = 0; i < mEntries.length; i++)
		{
			String name = mEntries[i][0];
			if (matches(name.toLowerCase(), key))
			{
				items.addElement(new MenuItem(name, DialTextField.kCmd_ListItemSelect, 0,
						mEntries[i][1], mTextField));
			}
		}
		menu.updateMenuContents(items);
	}

	/**
	 * True when name, or one of its blank-separated words, starts with key.
	 */
	static boolean matches(String name, String key)
	{
		int start = 0;
		while (start >= 0)
		{
			if (name.startsWith(key, start))
				return true;
			int blank = name.indexOf(' ', start);
			start = (blank < 0) ? -1 : blank + 1;
		}
		return false;
	}

	/**
	 * The named entries of the SIM phone book; none when the phone cannot read it.
	 */
	private static String[][] readPhoneBook()
	{
		Phone phone = Hardware.getPhoneInterface();
		String[] lines = (phone != null) ? phone.getPhoneBookData() : null;
		Vector entries = new Vector();
		if (lines != null)
		{
			for (int i = 0; i < lines.length; i++)
			{
				String[] entry = parseEntry(lines[i]);
				if (entry != null)
					entries.addElement(entry);
			}
		}
		String[][] result = new String[entries.size()][];
		entries.copyInto(result);
		return result;
	}

	/**
	 * { name, number } of a phone book line '+CPBR: index,"number",type,"name"', or null when the
	 * line has no number or no name.
	 */
	static String[] parseEntry(String line)
	{
		int colon = line.indexOf(':');
		Vector fields = new Vector();
		StringBuffer field = new StringBuffer();
		boolean quoted = false;
		for (int i = colon + 1; i < line.length(); i++)
		{
			char c = line.charAt(i);
			if (c == '"')
				quoted = !quoted;
			else if (c == ',' && !quoted)
			{
				fields.addElement(field.toString().trim());
				field.setLength(0);
			}
			else
				field.append(c);
		}
		fields.addElement(field.toString().trim());
		if (fields.size() < 4)
			return null;
		String number = (String) fields.elementAt(1);
		String name = (String) fields.elementAt(3);
		if (number.length() == 0 || name.length() == 0)
			return null;
		return new String[] { name, number };
	}
}
