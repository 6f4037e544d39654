package danger.ui;

import danger.app.Event;
import danger.app.ResourceIDs;
import danger.system.Bitmaps;

/**
A means to display more Slider widget text or show the value for an Slider widget.
An Slider Window contains:
<UL>
<LI>Title
<LI>Slider nub on a bar
<LI>Buttons to move the nub
<LI>Optional Description (Static Text Box)
</UL>

<P>
<IMG src="Images/uiSliderWindow.jpg">

**/
// Internals
/*
The slider window is shown by any slider widget. It is meant to be
easier to read and adjust than the slider itself.

Paging moves the value by a fifth (kPageSize) of the range.

Slider windows can share the state of the slider they pop, or they
can be autonomous and have much the same attributes as sliders.

*/
public class SliderWindow extends Window implements ISliderData
{
	/**
	 * The title row and slider fit in this height. paint bounds the title area at this height
	 * minus 3, and the description box starts below it.
	 */
	private static final int kWindowBaseHeight = 20 + 9;
	private static final int kLeftMargin = 6;
	private static final int kRightMargin = 6;
	private static final int kTopMargin = 7 + 1;
	private static final int kBottomMargin = 8;
	private static final int kPageSize = 5;

	private int mLabelWidth;

	private SliderData mSliderData;		// source of our data
	
	private Slider mSlider;				// optional source of our data
	
	private Bitmap mArrowUp;
	private Bitmap mArrowDown;
	private Bitmap mThumb;
	
	private int mSavedValue;

	/**
	 * With an owner, the label width is the owner's offset to its slider portion, so the window's
	 * slider lines up over the owner's. A compressed owner uses its whole width minus 2 and adds
	 * the slider to the right. The description box goes below the base height, and the window
	 * grows by the box's height plus 5.
	 */
	protected void setOwnSize()
	{
		// width depends on our label width, padding, and slider size
		int width;
		
		// determine the size of the window first by examining our owner slider
		if ( mSlider != null )
		{
			// type 1 is the compressed slider
			if ( getSliderType() == 1 )
			{
				mLabelWidth = mSlider.getWidth() - 2;
				width = mLabelWidth + getSliderPortionWidth() + kRightMargin;	
			} // if
			else
			{
	
				int textIconWidth = Slider.calcTextIconWidth(mSliderData, mStyle);
					
				// just a margin if we have no bitmap and no string
				if ( textIconWidth != 0 )
				{
					// calculate the offset
					mLabelWidth = mSlider.getWidth() - getSliderPortionWidth();
				} // if
				else
				{
					mLabelWidth = kLeftMargin;
				} // else
					
				width = mLabelWidth + getSliderPortionWidth() + kRightMargin;	
			} // else
		} // if
		else
		{
			// we have no slider owner, so we're on our own
			mLabelWidth = kLeftMargin + Slider.calcTextIconWidth(mSliderData, mStyle);
			width = mLabelWidth + getSliderPortionWidth() + kRightMargin;	
		} // else
		
		int height = kWindowBaseHeight;

		String description = getDescription();	
		if ( description != null )
		{
			// remove the static text box, if there is one
			removeAllChildren();
		
			StaticTextBox box = new StaticTextBox();
			box.setLeft(kRightMargin - 1);
			box.setWidth(width - ((kRightMargin - 1) * 2));
			box.setTop(height);
			box.setText(description);
			box.setHasBorder(false);	// avoid drawing a box around us
			box.setAutoResize(true);	// make sure it grows so we don't need to scroll
			addChild(box);
			box.show();
			height += box.getHeight();
			height += 5;
		} // if

		setSize(width, height);
	} // setOwnSize()
	
	private final void init()
	{
		autoHideIfIdle(true);
		mArrowUp = Bitmaps.get(ResourceIDs.ID_SLIDER_ARROW_UP);
		mArrowDown = Bitmaps.get(ResourceIDs.ID_SLIDER_ARROW_DOWN);
		mThumb = Bitmaps.get(ResourceIDs.ID_SLIDER_THUMB);
	} // init()
	
	/**
	 * This records the value that restoreValue reverts to.
	 */
	public void show()
	{
		mSavedValue = getValue();
		super.show();
	} // show()

	public void showAt(Point point)
	{
		int h = point.h;
		// The point is the vertical center, so the window is centered on it.
		int v = point.v - (getHeight() / 2);

		// shift left by the margin if there is hardly any label
		int iconTextWidth = Slider.calcTextIconWidth(mSliderData, mStyle);		
		if ( iconTextWidth < kLeftMargin )
		{
			h -= kLeftMargin;
		} // if

		setPosition(h, v);
		
		// The window is moved fully onto the screen. A window larger than the screen ends at a
		// negative position.
		if ( h < 0 )
			h = 0;
		else if ( (h + getWidth()) > Screen.getWidth() )
			h = Screen.getWidth() - getWidth();
		
		if ( v < 0 )
			v = 0;
		else if ( (v + getHeight()) > Screen.getHeight() )
			v = Screen.getHeight() - getHeight();
		
		setPosition(h, v);
		
		show();
		
	} // showAt()

	/**
	 * The result is capped at max. The owner gets an event only when the value changes, and the
	 * return value says whether it did. A step of 0 changes nothing.
	 */
	boolean increment(int n)
	{
		boolean value = false;
		
		int newValue = (getValue() + n < getMaxValue()) ?
						getValue() + n :
						getMaxValue();

		if ( getValue() != newValue )
		{
			setValue(newValue);
			if ( mSlider != null )
				mSlider.sendEvent();
				
			value = true;
		} // if
		
		return value;
	} // increment()

	/**
	 * The result is floored at min, and otherwise this mirrors increment.
	 */
	boolean decrement(int n)
	{
		boolean value = false;
		
		int newValue = ((getValue() - n) > getMinValue()) ? 
						getValue() - n : 
						getMinValue();
		
		if ( getValue() != newValue )
		{
			setValue(newValue);
			if ( mSlider != null )
				mSlider.sendEvent();
				
			value = true;
		} // if
		
		return value;		
	} // decrement()

	public boolean eventWidgetDown(int code, Event event)
	{
	
		boolean bValue = true;
		
		switch (code)
		{
			case -12:
			{
				// page down
				decrement((getMaxValue() - getMinValue()) / kPageSize);	
				bValue = true;
				break;
			} // case

			case -10:
			case -8:
			case -5:
			case -1:
				// With modifier 2 held, a step of max always lands on min, because min is never
				// negative.
				if ( event.modifierIsActive(2) )
				{
					decrement( getMaxValue() );
				} // if
				else
				{
					decrement( event.getWheelCount() );
				} // else
				bValue = true;
				break;

			case -9:
			{
				hide();
				// Only this code returns false, so the event goes on to other handlers after the
				// hide.
				bValue = false;			
				break;
			} // case

			case -7:
			case -6:
				if ( event.modifierIsActive(2) )
				{
					// With modifier 2 held, a step of max always reaches max, because the value is
					// never negative.
					increment( getMaxValue() );
				} // if
				else
				{
					increment( event.getWheelCount() );
				} // else
				bValue = true;
				break;
				
			default:
			{
				bValue = super.eventWidgetDown(code, event); 
				break;
			} // default
		} // switch

		return bValue;
	} // eventWidgetDown()



	public boolean eventWidgetUp(int code, Event event)
	{
		
		boolean bValue = true;
		
		switch (code)
		{
			case -11:
			{
				// page up
				increment((getMaxValue() - getMinValue()) / kPageSize);	
				bValue = true;
				break;
			} // case
			
			case -10:
			case -1:
				if ( event.modifierIsActive(2) )
				{
					increment( getMaxValue() );
				} // if
				else
				{
					increment( event.getWheelCount() );
				} // else
				bValue = true;
				break;
			

			case -3:
			case -2:
			{
				hide();
				bValue = true;			
				break;
			} // case
			
			default:
			{
				bValue = super.eventWidgetUp(code, event); 
				break;
			} // default
		} // switch

		return bValue;
	} // eventWidgetUp()
		
	/**
	 * Enter closes the window. All other keys are left unhandled.
	 */
	public boolean eventKeyUp(char code, Event event)
	{
		boolean handled = false;

		if ('\r' == code)
		{
			hide();
			handled = true;
		} // if

		return handled;

	} // eventKeyUp()


	// Draws the frame, the title and icon, the arrows, the slider and its thumb.
	public void paint(Pen pen)
	{
		// Draw the window frame
		Rect rect = getBounds();

		pen.setSize(2, 2);
		rect.inset(1, 1);
		pen.setColor( mStyle.getColor(47) );
		pen.drawRoundRect(rect, 3, 3);
		rect.translate(-1, -1);

		rect.left++;
		rect.top++;
		rect.inset(1, 1);

		pen.setColor( mStyle.getBackgroundColor(false) );
		pen.fillRect(rect);

		rect.inset(-2, -2);
		rect.right--;
		rect.bottom--;

		pen.setColor( mStyle.getColor(48) );
		pen.drawRoundRect(rect, 3, 3);

		rect.left++;
		rect.bottom -= 0;
		rect.top++;
		rect.right--;

		// Draw the image and text above the slider thumb/arrows
		
		rect.bottom = rect.top + kWindowBaseHeight - 3;
		int right = rect.right;
		rect.right = rect.left + mLabelWidth;
		Slider.drawTitleAndIcon(pen, mStyle, mSliderData, rect, true, false);
		rect.right = right;
		// The slider row starts one pixel before the end of the label column and stops at the
		// right margin.
		rect.left = rect.left + mLabelWidth - 1;
		rect.right = right - kRightMargin + 1;

		rect.top += 7;
		rect.bottom -= 7;

		// Draw the actual arrows
		pen.drawBitmap(rect.left, rect.bottom + 1, mArrowDown);
		pen.drawBitmap(rect.right - mArrowUp.getWidth(), rect.top - 5, mArrowUp);
	
		// Draw the slider
		Slider.drawSlider(pen, mStyle, mSliderData, rect,true, true, false);
		// drawSlider left rect.right at the fill edge, so the thumb follows the value.
		pen.drawBitmap(rect.right - 2, rect.top - 2, mThumb);

		paintChildren(pen);
	} // paint()
	
	// delegate setting various params to this object
	public void setTitle(String value) 
	{ 
		mSliderData.setTitle(value); 

		// the label width depends on the title
		setOwnSize();
	} // setTitle()
	/**
	 * The value is clamped before it goes to the owner, whose setValue writes the shared data as
	 * well.
	 */
	public void setValue(int value) 
	{
		// restrict the value to the range
		if ( value < getMinValue() )
			value = getMinValue();
		
		if ( value > getMaxValue() )
			value = getMaxValue();

		// keep the owner slider in step
		if ( mSlider != null )
			mSlider.setValue(value);

		mSliderData.setValue(value); 
		invalidate();
	} // setValue()
	public void setMinValue(int value) { mSliderData.setMinValue(value); }
	public void setMaxValue(int value) { mSliderData.setMaxValue(value); }
	public void setSliderPortionWidth(int value) { mSliderData.setSliderPortionWidth(value); }
	public void setSliderType(int value) { mSliderData.setSliderType(value); }
	public void setBitmaps(Bitmap[]bitmaps) { mSliderData.setBitmaps(bitmaps); }
	public void setDescription(String value) 
	{ 
		mSliderData.setDescription(value); 
			
		// update our size if the description size changes
		setOwnSize();
	} // setDescription()
	
	public String getTitle() { return mSliderData.getTitle(); }
	public int getValue() { return mSliderData.getValue(); }
	public int getMinValue() { return mSliderData.getMinValue(); }
	public int getMaxValue() { return mSliderData.getMaxValue(); }
	public int getSliderPortionWidth() { return mSliderData.getSliderPortionWidth(); }
	public int getSliderType() { return mSliderData.getSliderType(); }
	public Bitmap[] getBitmaps() { return mSliderData.getBitmaps(); }
	public Bitmap getCurrentBitmap() { return mSliderData.getCurrentBitmap();}

	private final void restoreValue()
	{
		// restore our saved value to the owner
		if (getValue() != mSavedValue)
		{
			setValue(mSavedValue);
			if ( mSlider != null )
				mSlider.sendEvent();
		} // if
	} // restorevalue()
	
	public String getDescription() { return mSliderData.getDescription(); }


 	/**
	Create a slider window with a title
	*/
	public SliderWindow(String title)
	{
		// The range is 0..0.
		this(title, 0, 0, 0);
	} // SliderWindow()

	public SliderWindow(String title, int min, int value, int max)
	{
		// A window without an owner keeps its own data. The portion width must be set before
		// setOwnSize, which uses it.
		mSliderData = new SliderData(3,title, min, value, max, null);
		setSliderPortionWidth(100);
		init();
		setOwnSize();
	} // SliderWindow()

	public SliderWindow(Slider owner)
	{
		mSlider = owner;
		// The window shares the owner's data, so changes made in either one show in both.
		mSliderData = owner.mSliderData;	// share the data
		init();
		setOwnSize();

	} // SliderWindow()
} // class SliderWindow
