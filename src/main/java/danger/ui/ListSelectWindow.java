package danger.ui;

import danger.app.Event;
import danger.util.StringUtils;

class ListSelectWindow extends BaseMenuWindow
{
	/* List Selection variables */
	boolean mStyleTypeAhead; // style is typeahead
	boolean mCheckForTruncation; // is set if the menu was clipped to the screen width
	boolean mAcceptKeyRepeats;

	public void setAcceptKeyRepeats(boolean acceptKeyRepeats)
	{
		mAcceptKeyRepeats = acceptKeyRepeats;
	}

	public boolean getAcceptKeyRepeats()
	{
		return mAcceptKeyRepeats;
	}

	public void recalcMetrics()
	{
		Rect r = new Rect();
		calcMenuSize(r);
		setSize(r.getWidth(),r.getHeight());
	}

	public void drawOpenMenuFrame(Pen p)
	{
		Rect r = getBounds();

		p.setColor(mStyle.getColor(47));
		r.inset(1);
		p.setSize(2,2);
		p.drawRoundRect(r,5,5);
		p.setSize(1,1);

		r.translate(-1,-1);
		p.setColor(mStyle.getBackgroundColor(false));
		p.fillRoundRect(r,5,5);

		p.setColor(mStyle.getColor(48));
		p.setSize(2,2);
		p.drawRoundRect(r,5,5);
		p.setSize(1,1);
	}

	protected void drawMenuText(Pen p, int left, int top, String itemText, int maxWidth,
				boolean isHighlighted)
	{
		Font f = mStyle.getMenuFont(isHighlighted);
		if (mCheckForTruncation) {
			itemText = StringUtils.truncate( itemText, maxWidth, f, 2 );
		}
		p.setFont(f);
		p.drawText(left, top, itemText);
	}

	protected void drawMenuItem(Pen p, Rect bounds, MenuItem item, int index, boolean isHilited,
				boolean checkPosted)
	{
		int xPos = mTextOffset;
		Font f = mStyle.getMenuFont(isHilited);
			
		Bitmap icon = item.getIcon();
		if(icon != null)
		{
			int w;			
			
			w = icon.getWidth();

			p.drawBitmap(bounds.left + xPos, (bounds.top + bounds.bottom)/2 - icon.getHeight()/2, icon); 
			xPos += w + 2;
			
		}
		int maxTextWidth = mWidth - xPos - 5;
		p.setColor(mStyle.getLabelColor(isHilited,checkPosted));		
		drawMenuText(p, bounds.left + xPos, bounds.top+f.getAscent(),item.getTitle(),maxTextWidth, isHilited);
	}


	/* handle events aimed at us */
	public boolean eventKeyRepeat(char key, Event e) {
		if (mAcceptKeyRepeats) {
			eventKeyDown(key, e);
		}
		return(true);
	}

	// force events to our parent window
	public boolean eventKeyDown(char key, Event e)
	{
		if(key < '\u0001')
			return(false);

		return ((ListSelectMenu) mBaseMenu).mParentView.eventKeyDown(key,e);
	}

	public boolean eventKeyUp(char key, Event e)
	{
		if(key < '\u0001')
			return(false);
			
		switch ( key ) {
		case '\r':
			select();
			break;
		default:
			break;
		}
		
		return ((ListSelectMenu) mBaseMenu).mParentView.eventKeyUp(key,e);
	}

	// force events to our parent window
	public boolean eventPeriodicPulse(int when)
	{
		return ((ListSelectMenu) mBaseMenu).mParentView.eventPeriodicPulse(when);
	}

	/**
	 * Moves the highlight, closes the menu, or passes the button
	 * on to the parent field, depending on the button.
	 */
	public boolean eventWidgetDown(int button, Event pi)
	{
		
		switch(button) {
		default:
			return(false);
		case -10:
		case -8:
		case -1:
			advanceHilite(pi.getWheelCount());
			return(true);
		case -9:
			((ListSelectMenu) mBaseMenu).exitMenu();
			((ListSelectMenu) mBaseMenu).mParentView.eventWidgetDown(button, pi);
			return(false);
		case -7:
		case -5:
			((ListSelectMenu) mBaseMenu).mParentView.eventWidgetDown(button,pi);	
			invalidate();
			return(true);
		case -6:
			reverseHilite(pi.getWheelCount());
			return(true);
		}

		
	}
	
	/**
	 * Moves the highlight, selects the highlighted item, or passes the
	 * button on to the parent field, depending on the button.
	 */
	public final boolean eventWidgetUp(int button, Event pi)
	{
		
		switch(button) {
		default:
			return(false);
		case -10:
		case -1:
			reverseHilite(pi.getWheelCount());
			return(true);
		case -7:
		case -5:
			((ListSelectMenu) mBaseMenu).mParentView.eventWidgetUp(button,pi);
			return(true);
		case -4:
			return(((ListSelectMenu) mBaseMenu).mParentView.eventWidgetUp(button,pi));
		case -3:
			return(((ListSelectMenu) mBaseMenu).mParentView.eventWidgetUp(button,pi));
		case -2:
			select();
			/* the parent still gets the event */
			return(((ListSelectMenu) mBaseMenu).mParentView.eventWidgetUp(button,pi));
		}
	}

	/* Call reverseHilite(), but at the first item only step back down to the default selection */
	protected void reverseHilite(int repeat)
	{
		int curItem = mBaseMenu.mCurrentSelection;
		if(curItem > 0) {
			super.reverseHilite(repeat);
		}
		else {
			if(curItem > ((ListSelectMenu)mBaseMenu).mDefaultSelection) {
				mBaseMenu.mCurrentSelection--;
			}
			invalidate();
		}
	}
	
	
/* Perform the action associated with the menu's currently selected item: fill in
 * the parent field and send the menu item's event.
 */
void select()
{

	if(((ListSelectMenu) mBaseMenu).mCurrentSelection >= 0)
	{
		MenuItem item;
		item = (MenuItem)
		 mBaseMenu.mItems.elementAt(mBaseMenu.mCurrentSelection);

		TypeAheadTextField input;
		/* set the string when the user presses the "select" button. */
		input = ((ListSelectMenu) mBaseMenu).mParentView;
		input.setText(item.getTitle());
		input.setUserData(item.getUserData());

		/* send the event */
		/* Each mItem remember my send values, so it should be able to generate the event itself */
		item.sendEvent();
	}

}


void calcMenuSize(Rect r)
{

ListSelectMenu tlist = ((ListSelectMenu)mBaseMenu);
EditText tfield = tlist.mParentView;
Rect fieldBounds = tfield.getBounds();
Font f;

int i, count;
MenuItem mitem;
boolean done;
int maxRightWidth; // max width for right of screen
int maxBottomHeight; // max height for bottom of screen

f = mStyle.getMenuFont(true);
fieldBounds = tfield.localToGlobal(fieldBounds);

maxRightWidth = Screen.getWidth() - fieldBounds.left + 2;
maxBottomHeight = Screen.getHeight() - fieldBounds.bottom + 2;
r.left = 0;
r.top = 0;
r.right = 0;
r.bottom = 9;

done = false;
tlist.mNumDisplayLines = 0;
for(i=0, count = tlist.mItems.size(); i < count; i++)
{
	mitem = (MenuItem) tlist.mItems.elementAt(i);
	if(mitem.isDivider())
	{
		if(!done)
		{
			r.bottom += tlist.mDividerHeight;
		}
	}
	else
	{
		int itemWidth;
		itemWidth = f.getWidth(mitem.getTitle());
			if(mitem.getIcon() != null)
			{
				itemWidth += mitem.getIcon().getWidth() + 2;
			}
			if(itemWidth > r.right)
			{
				r.right = itemWidth;
			}
		if(!done)
		{
			r.bottom += tlist.mLineHeight;
		}

	}

	if(!done)
	{
		if(r.bottom >= maxBottomHeight)
		{
			done = true;
			// We backspace
			if(mitem.isDivider())
			{
				r.bottom -= tlist.mDividerHeight;
			}
			else
			{
				r.bottom -= tlist.mLineHeight;
			}
		}
		else {
			tlist.mNumDisplayLines++;
			}
	}
}

r.right += 12;

// only grown to a width exceeding the textEdit if we're doing Actual TypeAhead
if (!mStyleTypeAhead) {
	r.right = Math.max(r.right, fieldBounds.getWidth());
}

// keep the windows inside the screen area.
if (r.right  > maxRightWidth) {
	r.right = maxRightWidth;
	mCheckForTruncation = true;
}

mTextOffset = 2;
mTextOffset += 4;
}

public ListSelectWindow(ListSelectMenu menu, boolean onOff )
{
	super(menu);
	
	mStyleTypeAhead = onOff;
	recalcMetrics();
	setEnablePrefixHilite(!mStyleTypeAhead);
}
}
