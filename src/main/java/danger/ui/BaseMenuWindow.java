package danger.ui;

import danger.app.Event;
import danger.app.ResourceIDs;
import danger.system.Bitmaps;
import danger.util.StringUtils;

public abstract class BaseMenuWindow extends Window
{
static final int kFrameSize = 2;
static final int kShadowSize = 1;
static final int kItemGap = 2;
static final int kLeftMargin = 4;
static final int kTopMargin = kItemGap;
static final int kRightMargin = 3;
static final int kBottomMargin = kItemGap;
static final int kShortcutGap = 20;
static final int kFrameArcSize = 5;
static final int kSelectionArcSize = 3;

BaseMenu mBaseMenu;
int mTextOffset;
int mIndicatorWidth;
int mShortcutMargin;

Rect mSelectionRect;	// last drawn selection, in global coordinates

private boolean mEnablePrefixHilite;

public void paint(Pen pen)
	{
	drawOpenMenuFrame(pen);
	drawOpenMenuContents(pen);
	}

public void drawOpenMenuFrame(Pen pen)
	{
	}

int getCheckMarkOffset()
	{
	return kLeftMargin + 2;
	}

protected void drawSelection(Pen pen, Rect rect)
	{
	rect.left += kSelectionArcSize;
	rect.right -= 4;

	pen.setColor(mStyle.getColor(30));
	pen.fillRoundRect(rect, kSelectionArcSize, kSelectionArcSize);
	rect.left -= kSelectionArcSize;
	rect.right += 4;

	mSelectionRect.left = rect.left;
	mSelectionRect.top = rect.top;
	mSelectionRect.right = rect.right;
	mSelectionRect.bottom = rect.bottom;

	mSelectionRect = localToGlobal(mSelectionRect);
	}

private final void drawDivider(Pen pen, Rect rect)
	{
	int leftx = rect.left + kFrameSize + 2;
	int rightx = rect.right - kFrameSize - kShadowSize - 4;
	int y = rect.top + (mBaseMenu.mDividerHeight / 2);

	pen.setColor(mStyle.getColor(27));
	pen.drawLine(leftx, y, rightx, y);
	}

protected void drawMenuText(Pen pen, int x, int y, String string, int maxWidth, boolean enabled)
	{
	Font font = mStyle.getMenuFont(enabled);
	pen.setFont(font);
	pen.drawText(x, y, StringUtils.truncate(string, maxWidth, font, 10));
	}

void drawUpArrow(Pen pen, Rect rect)
	{
	Bitmap icon = Bitmaps.get(ResourceIDs.ID_TextArrowUp);
	int width = icon.getWidth();

	pen.drawBitmap(rect.left + ((rect.getWidth() - width) / 2), rect.top + kTopMargin, icon);
	}

void drawDownArrow(Pen pen, Rect rect)
	{
	Bitmap icon = Bitmaps.get(ResourceIDs.ID_TextArrowDown);
	int width = icon.getWidth();
	int height = icon.getHeight();

	pen.drawBitmap(rect.left + ((rect.getWidth() - width) / 2), rect.bottom - height - 4, icon);
	}

protected void drawMenuItem(Pen pen, Rect rect, MenuItem item, int cmoffset, boolean enabled, boolean selected)
	{
	Font font = mStyle.getMenuFont(enabled);
	int ascent = font.getAscent();
	String title = item.getTitle();

	int maxWidth;
	if (mShortcutMargin > 0)
		maxWidth = mShortcutMargin - (rect.left + mTextOffset);
	else
		maxWidth = mWidth - mTextOffset - 5;

	pen.setColor(mStyle.getLabelColor(enabled, selected));
	drawMenuText(pen, rect.left + mTextOffset, rect.top + ascent, title, maxWidth, enabled);
	if (item.isChecked())
		{
		Bitmap icon = mBaseMenu.getCheckedIcon();
		int x = rect.left + cmoffset;
		int y = (rect.top + rect.bottom) / 2 - icon.getHeight() / 2;
		boolean invert = false;
		if (selected && icon.canDrawInverted())
			invert = true;
		pen.drawBitmap(x, y, icon, invert);
		}
	else if (item.isMarked())
		{
		Bitmap icon = mBaseMenu.getMarkedIcon();
		int x = rect.left + cmoffset;
		int y = (rect.top + rect.bottom) / 2 - icon.getHeight() / 2;
		boolean invert = false;
		if (selected && icon.canDrawInverted())
			invert = true;
		pen.drawBitmap(x, y, icon, invert);
		}
	else if (item.getHasSubmenu())
		{
		Bitmap icon = mBaseMenu.getHierIcon();
		pen.drawBitmap(rect.left + cmoffset, (rect.top + rect.bottom) / 2 - icon.getHeight() / 2, icon, selected);
		}

	Bitmap icon = item.getIcon();
	if (null != icon)
		{
		int x = rect.left + 5 + mIndicatorWidth;
		int y = (rect.top + rect.bottom) / 2 - icon.getHeight() / 2;
		boolean invert = false;
		if (selected && icon.canDrawInverted())
			invert = true;
		pen.drawBitmap(x, y, icon, invert);
		}

	item.drawShortcut(pen, mStyle, rect, 2, selected);
	}

int getFirstVisibleEntry()
	{
	int firstIndex;
	int numItems = mBaseMenu.mItems.size();
	if (mBaseMenu.mCurrentSelection <= (mBaseMenu.mNumDisplayLines / 2))
		// We are pinned to the top
		firstIndex = 0;
	else if ((mBaseMenu.mCurrentSelection + (mBaseMenu.mNumDisplayLines / 2)) >= numItems)
		// We are pinned to the bottom
		firstIndex = numItems - (mBaseMenu.mNumDisplayLines);
	else
		firstIndex = (mBaseMenu.mCurrentSelection - (mBaseMenu.mNumDisplayLines / 2));

	return firstIndex;
	}

boolean isItemSelected(int menuItemIndex)
	{
	boolean selected = false;
	if (menuItemIndex == mBaseMenu.mCurrentSelection)
		selected = true;

	return selected;
	}

public void drawOpenMenuContents(Pen pen)
	{
	Rect rect;
	int curItem;

	rect = getBounds();
	int cmoffset = getCheckMarkOffset();

	int firstIndex = getFirstVisibleEntry();
	if (firstIndex < 0)
		firstIndex = 0;
	int lastItem = firstIndex + mBaseMenu.mNumDisplayLines;
	if (lastItem > mBaseMenu.mItems.size())
		lastItem = mBaseMenu.mItems.size();

	if (mBaseMenu.getShowTitle())
		rect.top += mBaseMenu.mLineHeight;

	rect.top += kFrameSize;
	rect.top += kBottomMargin;
	rect.bottom = rect.top + mBaseMenu.mLineHeight;
	for (curItem = firstIndex; curItem < lastItem; ++curItem)
		{
		MenuItem item = (MenuItem)mBaseMenu.mItems.elementAt(curItem);
		if (item.isDivider())
			{
			drawDivider(pen, rect);
			rect.translate(0, mBaseMenu.mDividerHeight);
			}
		else
			{
			boolean selected = false, enabled = !mBaseMenu.isItemDisabled(curItem);
			if (enabled && isItemSelected(curItem))
				selected = true;
			if (selected)
				drawSelection(pen, rect);
			drawMenuItem(pen, rect, item, cmoffset, enabled, selected);
			rect.translate(0, mBaseMenu.mLineHeight);
			}
		}

	getBounds(rect);
	if (firstIndex != 0)
		drawUpArrow(pen, rect);
	if (mBaseMenu.mItems.size() != lastItem)
		drawDownArrow(pen, rect);
	}

public boolean receiveEvent(Event event)
	{
	if (event.type == -52)
		{
		mBaseMenu.exitMenu(false);
		return false;
		}
	else
		return super.receiveEvent(event);
	}

public boolean eventWidgetDown(int wid, Event event)
	{
	boolean handled = false;

	switch (wid)
		{
		case -1:
		case -8:
		case -10:
			advanceHilite(event.getWheelCount());
			handled = true;
			break;
		case -6:
			reverseHilite(event.getWheelCount());
			handled = true;
			break;
		case -12:
			selectLastEnabledItem();
			handled = true;
			break;
		}

	return handled;
	}

private final boolean dismissAndHandleButtonShortcut(char shortcut)
	{
	if (mBaseMenu.isSpringLoaded())
		mBaseMenu.setSpringLoaded(false);
	else
		mBaseMenu.exitMenu(false);
	return processShortcut(shortcut);
	}

public boolean eventWidgetUp(int wid, Event event)
	{
	boolean handled = false;

	switch (wid)
		{
		case -1:
		case -10:
			reverseHilite(event.getWheelCount());
			handled = true;
			break;
		case -2:
			if (mBaseMenu.isSpringLoaded())
				{
				mBaseMenu.setSpringLoaded(false);
				handled = true;
				}
			else
				{
				select();
				handled = true;
				}
			break;
		case -11:
			selectFirstEnabledItem();
			handled = true;
			break;
		case -3:
		case -4:
			mBaseMenu.exitMenu(false);
			handled = true;
			break;
		case -7:
			handled = dismissAndHandleButtonShortcut('\u0004');
			break;
		case -5:
			handled = dismissAndHandleButtonShortcut('\u0003');
			break;
		}

	return handled;
	}

public boolean eventKeyDown(char ch, Event event)
	{
	boolean handled = false;

	if (mEnablePrefixHilite)
		{
		handlePrefixHilite(ch);
		handled = true;
		}

	return handled;
	}

public boolean eventKeyUp(char ch, Event event)
	{
	boolean handled = false;
	if (ch < 1)
		return handled;

	if ('\r' == ch)
		{
		select();
		handled = true;
		}
	else
		{
		handled = processShortcut(ch);
		}

	return handled;
	}

public boolean eventShortcut(char ch)
	{
	processShortcut(ch);
	return true;
	}

public final void setEnablePrefixHilite(boolean enable)
	{
	mEnablePrefixHilite = enable;
	}

protected void autoHide()
	{
	if (!mBaseMenu.hasVisibleSubmenu())
		{
		if (mBaseMenu.getAutoHideIfIdle())
			{
			mBaseMenu.exitMenu(false);
			}
		}
	}

private final void handlePrefixHilite(char prefix)
	{
	int lastOccurrence = -1;
	int firstOccurrence = -1;

	prefix = Character.toLowerCase(prefix);
	for (int i = mBaseMenu.mItems.size() - 1; i>=0 && lastOccurrence == -1; i--)
		{
		MenuItem item = (MenuItem)mBaseMenu.mItems.elementAt(i);
		if (!item.isDivider())
			if (Character.toLowerCase(item.getTitle().charAt(0)) == prefix)
				lastOccurrence = i;
		}
	if (lastOccurrence == -1)
		return;

	for (int i = 0, size = mBaseMenu.mItems.size(); i < size; i++)
		{
		MenuItem item = (MenuItem)mBaseMenu.mItems.elementAt(i);
		if (!item.isDivider())
			if (Character.toLowerCase(item.getTitle().charAt(0)) == prefix)
				{
				if (firstOccurrence == -1)
					firstOccurrence = i;

				int newSelection = mBaseMenu.mCurrentSelection;
				if (i > mBaseMenu.mCurrentSelection)
					newSelection = i;
				else if (i == lastOccurrence)
					newSelection = firstOccurrence;

				if (mBaseMenu.mCurrentSelection != newSelection)
					{
					mBaseMenu.mCurrentSelection = newSelection;
					invalidate();
					onSelectionChanged();
					return;
					}
				}
		}
	}

private final boolean processShortcut(char ch)
	{
	boolean handled = false;
	if (mBaseMenu.matchAndDispatchShortcut(ch))
		{
		mBaseMenu.exitMenu(true);
		handled = true;
		}

	return handled;
	}

protected void advanceHilite(int increment)
	{
	int numItems = mBaseMenu.mItems.size();
	int i = danger.internal.Math.clamp(mBaseMenu.mCurrentSelection + increment, 0, numItems - 1);
	boolean selectionChanged = false;

	for (; i < numItems; i++)
		{
		MenuItem item = (MenuItem)mBaseMenu.mItems.elementAt(i);
		if (!item.isDivider())
			{
			if (!item.isDisabled())
				{
				mBaseMenu.mCurrentSelection = i;
				selectionChanged = true;
				break;
				}
			}
		}

	invalidate();
	if (selectionChanged)
		onSelectionChanged();
	}

protected void reverseHilite(int decrement)
	{
	int numItems = mBaseMenu.mItems.size();
	int i = danger.internal.Math.clamp(mBaseMenu.mCurrentSelection - decrement, 0, numItems - 1);
	boolean selectionChanged = false;

	for (; i >= 0; i--)
		{
		MenuItem item = (MenuItem)mBaseMenu.mItems.elementAt(i);
		if (!item.isDivider())
			{
			if (!item.isDisabled())
				{
				mBaseMenu.mCurrentSelection = i;
				selectionChanged = true;
				break;
				}
			}
		}
	invalidate();
	if (selectionChanged)
		onSelectionChanged();
	}

protected void onSelectionChanged()
	{
	}

void selectLastEnabledItem()
	{
	int i = mBaseMenu.mItems.size() - 1;
	for (; i >= 0; i--)
		{
		MenuItem item = (MenuItem)mBaseMenu.mItems.elementAt(i);
		if (!item.isDivider())
			{
			if (!item.isDisabled())
				{
				mBaseMenu.mCurrentSelection = i;
				break;
				}
			}
		}

	invalidate();
	}

void selectFirstEnabledItem()
	{
	for (int i = 0, numItems = mBaseMenu.mItems.size(); i < numItems; i++)
		{
		MenuItem item = (MenuItem)mBaseMenu.mItems.elementAt(i);
		if (!item.isDivider())
			{
			if (!item.isDisabled())
				{
				mBaseMenu.mCurrentSelection = i;
				break;
				}
			}
		}
	invalidate();
	}

void select()
	{
	MenuItem item = (MenuItem)mBaseMenu.mItems.elementAt(mBaseMenu.mCurrentSelection);

	if (null == item)
		return;

	if (!item.isDisabled())
		{
		if (item.getHasSubmenu())
			item.enterSubMenu(this);
		else
			{
			mBaseMenu.exitMenu(true);
			item.sendEvent();
			if (mBaseMenu.isSubmenu())
				mBaseMenu.mParentWindow.mBaseMenu.exitMenu(false);
			}
		}
	}

public boolean blocksChooser()
	{
	Window wind = mBaseMenu.getOwnerWindow();
	boolean bc = false;
	if (wind != null)
		bc = wind.blocksChooser();
	return bc;
	}

protected final void hideActiveMenu(boolean animate)
	{
	}

private final void init()
	{
	mEnablePrefixHilite = false;
	}

public BaseMenuWindow(BaseMenu menu)
	{
	super();
	init();
	mBaseMenu = menu;
	mSelectionRect = new Rect();
	autoHideIfIdle(true);
	}
}
