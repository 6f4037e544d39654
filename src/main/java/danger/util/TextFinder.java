package danger.util;

import danger.ui.ListSelectMenu;

/**
 * Supplies the completions of a type-ahead field. search looks for matches to the typed text and
 * hands them to the menu with menu.updateMenuContents; no matches (null or empty) close the list.
 * It may run from the ListSelectMenu constructor, while the owning field is still being built.
 */
public interface TextFinder
{
	public void search(ListSelectMenu menu, String typed);
}
