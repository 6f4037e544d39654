package danger.ui;

/**
 * The scrolling body of a <code>FolderEditor</code>: an optional header view, the list of fixed
 * entries and the list of the user's own entries, stacked from the top. The two lists grow to
 * show all of their items and the view scrolls over them; only the list of the user's entries
 * takes the focus.
 */
public class FoldersView extends ScrollView
{
	/**
	 * Rebuilds the view from its three parts. It may be called again whenever a part changes;
	 * parts that are null are left out.
	 *
	 * @param header the header view, or null
	 * @param staticList the list of fixed entries, or null
	 * @param customList the list of the user's entries, or null
	 */
	public void init(View header, ListView staticList, ListView customList)
	{
		removeAllChildren();

		int top = 0;
		top = stack(header, top);
		if (staticList != null)
		{
			staticList.setAcceptFocus(false);
		}
		top = stack(staticList, top);
		if (customList != null)
		{
			customList.setAcceptFocus(true);
		}
		stack(customList, top);

		calcBottom();
		if (customList != null)
		{
			setFocusedChild(customList);
		}
		invalidate();
	}

	/**
	 * Adds a part at the given height, as wide as this view, and returns the height below it.
	 */
	private int stack(View part, int top)
	{
		if (part == null)
		{
			return top;
		}
		part.setPosition(0, top);
		part.setWidth(getWidth());
		addChild(part);
		if (part instanceof ListView)
		{
			// The list is as tall as its items, and later changes reflow the parts below it.
			((ListView) part).autoResize(true);
		}
		part.show();
		return part.getBottom();
	}

	/**
	 * Constructs an empty view; its frame is set with <code>setPosition</code> and
	 * <code>setActualSize</code>.
	 */
	public FoldersView()
	{
	}
}
