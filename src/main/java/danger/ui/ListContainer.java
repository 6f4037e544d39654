package danger.ui;

import danger.app.Event;
import danger.app.Listener;

/**
 * Implements a scrolling list of items.
 * New items added to the ListContainer are added at the bottom.
 * ListContainers are meant to be initialized and populated,
 * and then added to a container view like a ScrollArea.
 * To use, simply pass Views via
 * <pre>
 *		addItem(View v)
 * </pre>
 * to the container.
 */

public class ListContainer extends ScrollView {
	int mSpacing;		//vertical spacing between elements
	boolean mAutoResize;
	
	Listener mListener;
	int mEventType;
	
/**
 * Add a Previously initialized View to the list.
 * @param v the View to be added to the list
 */
public void addItem(View v) {
	// New items stack under the current bottom child at left 0 and take the list's width. The
	// first item starts at the origin.
	View last = getBottomChild();
	v.setWidth(getWidth());
	if (last != null) {
		Layout.positionBelow(v, last, 0, mSpacing);
		}
	else {
		v.setPosition(0,0);
		}
	addChild(v);
	// Focus follows the new item only while the list itself holds focus.
	if(isFocused()) {
		setFocusedChild(v);
		}
	if (mAutoResize) autoResize();
}

/* Remove the specified item from the list. 'item' must be a member of the list. Use
 * removeItemAt(index) to remove an item specified by position
 * @param item the item to remove
 */
public void removeItem(View item) {
	if (item == null) return;
	
	// Walk to the item's predecessor. If item is the first child or is not in the list, the loop
	// ends with parent null.
	View parent = mChild;
	for (; parent != null; parent = parent.mNext) {
		if (parent.mNext == item) break;
		}

	// The gap below the item goes with it, matching the mSpacing used when items were stacked.
	int itemHeight = item.getHeight() + mSpacing;
	// Read before removeChild, so the successor is known whatever unlinking does to item.
	View nextItem = item.mNext; //may or may not be null	
	removeChild(item);
	reflowChildren(parent, -itemHeight);	
	if (isFocused()) {
		if (nextItem != null) {
			setFocusedChild(nextItem, true);
			}
		else {
			setFocusedChild(parent, false);
			}
		}
	else {
		// While unfocused, remember where focus should land later: the next item, else the
		// predecessor.
		mSaveFocus = nextItem == null ? parent : nextItem;
		}
	
}

/* Remove the item at the specified position from the list.
 * @param index the position of the item to remove
 */
public void removeItemAt(int index) {
	removeItem(getChildAt(index));
}

/*
 * Remove all the items in the list.
 */
public void removeAllItems() {
	removeAllChildren();

	if (mAutoResize) autoResize();
}


/* Report that a View added to me has changed size and/or location.
 * I will reposition the remaining children beneath the child whose
 * size has changed.
 */

public void reflowChildren(View startView, int vdiff)
{
	super.reflowChildren(startView, vdiff);

	// Resize after the shift so the list's height follows its new bottom child.
	if (mAutoResize) autoResize();
}


/* Resize my height to end at the bottom of my last child and let
 * my parent reflow its children by the change in height.
 */

public void autoResize()
{
int h;
View last = getLastChild();

	if(last != null) {
		// Height ends at the last child's bottom: top 80 and height 20 give 100. An empty list
		// collapses to 0.
		h = last.getTop() + last.getHeight();
		}
	else {
		h = 0;
		}

	if(h != getHeight()) {
		int hdiff = h - getHeight();
		
		setActualSize(getWidth(), h);
		if(mParent != null) {
			// The parent shifts its later children by the change, e.g. 100 - 60 = 40.
			mParent.reflowChildren(this, hdiff);
			}
		}

	// The scroll origin resets on every call, even when the height did not change.
	setOrigin(0, 0);
	invalidate();
}

/**
 * Select the currently focused item.  This just sends the registered event
 * getEvent(), but without the postWidgetHeld flag set.
 */
void select()
{
	View focusedChild = getFocusedChild();
	
	if(focusedChild == null)
		return;
	
	// Nothing is sent when no child is focused or no event type was registered through setEvent.
	if (mEventType != 0) sendEventToWindow(getEvent());
	
}

/*
 * Set a listener that will be notified when an item in the list
 * is selected.
 */

public void setEvent(Listener listener, int eventType)
{
	mListener = listener;
	mEventType = eventType;
}

/**
 * This method will create an event for the current ListContainer.
 * It is similar to a PushButton -- getEvent() can be called multiple times.
 * @return the new Event
 * @see danger.ui.ListContainer#setEvent
 */

Event getEvent()
{
	View current = getFocusedChild();
	// pos stays 0 with no focused child, the same as for the first item. The null view in the
	// event tells the two apart.
	int pos = 0;
	
	if(current != null)
	{
		pos = getChildIndex(current);
	}
	
	return new Event(mListener, mEventType, 0, pos, current);
}

/**
 * Button -2 selects the currently focused item; other buttons are
 * handled by the superclass.
 */
public boolean eventWidgetUp(int button, Event pi)
{
	switch(button)
	{
		case -2:
			select();
			return(true);

		default:
			return(super.eventWidgetUp(button, pi));
	}
}

/**
 * Handle the event by sending the registered event posted widget 
 * held signature returned by getEvent(). (see setEvent)
 */
public boolean eventWidgetHeld(int button, Event pi)
{
Event e;

	switch(button)
	{
		case -2:
		
		e = getEvent();
		if(e != null)
		{
			// This is the same event as a selection, retagged with a different what so a held
			// button can be told apart.
			e.what = -12;
			sendEventToWindow(e);
		}
		
		return(true);

		default:
			return(super.eventWidgetHeld(button, pi));
	}
}

public boolean eventKeyUp(char key, Event pi)
{
	switch(key)
	{
	case '\n':
	case '\r':
		select();
		return(true);

	default:
		// Other keys are not passed to the superclass, unlike unhandled widget buttons.
		return(false);
	}
}

/*
 * Override View's willFocusWithin() so a rect counts as within
 * us only if it reaches 30px inside our top or bottom edge.
 */

public  boolean willFocusWithin(Rect r)
{

	// A rect counts only if it overlaps us by at least 30 px. With top 0 and height 100, a rect
	// starting at 71 fails because 101 > 100.
	if(r.top + 30 > getTop() + getHeight())
	{
		return(false);
	}
	if(r.bottom - 30 < getTop())
	{
		return(false);
	}
	return(true);
}

/*
 * Override View's getInterestingRect() to return the ListContainer's 
 * focused item's Frame if one exists, or the ListContainer's Bounds
 * if no item is currently focused in our group.
 */

public Rect getInterestingRect(Rect r)
{
	View v = getFocusedChild();
	
	if (v != null)
		v.getFrame(r);
	else
		getBounds(r);
	
	return(r);
}

public ListContainer(int vSpace, boolean autoResize)
{
	mSpacing = vSpace;
	mAutoResize = autoResize;
}

}
