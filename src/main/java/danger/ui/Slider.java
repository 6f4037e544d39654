package danger.ui;

import danger.app.Event;

/**
The class for the widget that makes a small slider.
<TABLE WIDTH=100% CELLPADDING=0 CELLSPACING=0>
<TR><TD
WIDTH=33% VALIGN=TOP>
Contains:
<UL>
<LI>An icon
<LI>A String
<LI>A bar (portion) with an adjustable knob on it.
</TR><TD
WIDTH=33% VALIGN=TOP>
<IMG src="Images/uiSlider.jpg">
</TR></TABLE>
*/
// Internals
/*
In uncompressed mode, the slider draws a compressed slider
and pastes a small slider into it.
*/
public class Slider extends Control implements ISliderData
{
	static final int kCornerSize = 4; // size of corner pixels
	/**
	 * The cap is the corner plus two pixels of padding, so 6 pixels, and width calculations count
	 * it once for each side.
	 */
	static final int kCapWidth = 2 + kCornerSize; 
	static final int kPadBitmapString = 3;	// pad between bitmap and string
	static final int kPadBitmapHeight = 7;	// number of pixels added to bitmap height
	static final int kPadFontHeight = 7;	// number of pixels added to font ascent

	// popup window, created on first use
	SliderWindow mSliderWindow;
	
	public void setSliderWindow(SliderWindow window) { mSliderWindow = window; }
	
	SliderData mSliderData;
	
	// normal views
	// views with no frame - just box
	boolean mHasFrame;

	/**
	 * Width of the label area: both caps, then the string and/or the widest bitmap, then the title
	 * spacing. With neither a title nor bitmaps it is just the title spacing, and callers treat 0
	 * as "no label". For example, a 16 pixel bitmap and a 40 pixel string give 16 + 40 + 12 + 3 =
	 * 71, plus the spacing.
	 */
	static int calcTextIconWidth(SliderData sliderData, Style style)
	{
		int val = 0;
		String string = sliderData.getTitle();
		Bitmap[]bitmaps = sliderData.getBitmaps();
		Font font = style.getLabelFont(true);
		int bitmapWidth = sliderData.getMaxBitmapWidth();
	
		if ((bitmaps != null) && (string != null))
		{
			val = bitmapWidth + font.getWidth(string) + (kCapWidth * 2) + kPadBitmapString;
		} // if
		else if ((bitmaps == null) && (string != null))
		{
			val = (kCapWidth * 2) + font.getWidth(string);
		} // if
		else if ((bitmaps != null) && (string == null))
		{
			val = (kCapWidth * 2) + bitmapWidth;
		} // if
	
		// title spacing
		val += sliderData.getTitleSpacing();
		
		return val; 
	} // calcTextIconWidth()
	
	/**
	 * The height is never below the font ascent plus 7, even with no title or bitmaps. Bitmaps
	 * alone use the tallest bitmap plus 7 instead.
	 */
	static int calcTextIconHeight(SliderData sliderData, Style style)
	{
		int bitmapHeight = sliderData.getMaxBitmapHeight();
		Bitmap []bitmaps = sliderData.getBitmaps();
		String title = sliderData.getTitle();
		Font font = style.getLabelFont(true);
		int val = font.getAscent() + kPadFontHeight;
	
		if ( (bitmaps != null) && (title != null) )
		{
			val = Math.max( bitmapHeight + kPadBitmapHeight, (font.getAscent() + kPadFontHeight));
		} // if
		else if ((bitmaps != null) && (title == null) )
		{
			val = bitmapHeight + kPadBitmapHeight;
		} // if
		
		return val;
	} // calcTextIconHeight()
	
	// needed for uncompressed and normal sliders
	private final void setOwnSize() 
	{
		int width = calcTextIconWidth(mSliderData, mStyle);
		int height = calcTextIconHeight(mSliderData, mStyle);
		
		// uncompressed sliders (type 2) also hold the slider portion
		if ( getSliderType() == 2 )
		{
			width += getSliderPortionWidth();
		} // if
		
		setSize(width, height);
	} // setOwnSize()
	
	public void paint(Pen pen)
	{

		// type 1 is the compressed slider
		if ( getSliderType() == 1 )
		{
			drawCompressedSlider(pen);
		} // if
		else
		{
			drawUncompressedSlider(pen);
		} // else
	} // paint()	
	
	private final void drawCompressedSlider(Pen pen)
	{
		// Draw the frame
		Rect rect = getBounds();

		Style.drawRoundedBox(pen,
							 mStyle,
							 rect.left,
							 rect.top,
							 rect.right,
							 rect.bottom,
							 isEnabled(),
							 isFocused(),
							 kCornerSize,
							 mHasFrame);

		// Draw the contents
		rect.inset(1);
		// drawTitleAndIcon reads only the rect's width and vertical span, so this narrows the
		// width used for centering and right alignment.
		rect.left += mSliderData.getTitleSpacing();	
		drawTitleAndIcon(pen, mStyle, mSliderData, rect, isEnabled(), isFocused());
	} // drawCompressedSlider()
	
	// Draws a slider and an icon in a 'compressed' view. This is 
	// used in all sliders and in SliderWindow
	static void drawTitleAndIcon(Pen pen,
								 Style style,
								 SliderData sliderData,
								 Rect rect,
								 boolean enabled,
								 boolean focused)
	{
		// The color and font changes below are undone by the pop, so the caller's pen is left as
		// it was.
		pen.push();

		// the data we need
		String string = sliderData.getTitle();
		Font font = style.getLabelFont(enabled);
		int width = rect.getWidth();
		// vertical center, one pixel up
		int y = rect.top + (rect.getHeight() / 2) - 1;
		
		// set the label color and font
		pen.setColor( style.getLabelColor(enabled, focused) );
		pen.setFont(font);
					
		Bitmap bitmap = sliderData.getCurrentBitmap();
		// The bitmap starts a slot as wide as the widest bitmap at the right edge, so its place
		// does not depend on which bitmap is current. The text starts after the left cap and the
		// title spacing.
		if ( (bitmap != null) && (string != null) )
		{
			// Draw the string on the left and the bitmap on the right
			int bitmapY = y - (bitmap.getHeight() / 2) + 1;
			int stringY = y + (font.getAscent() / 2);
			int bitmapX = kCapWidth;
			int stringX = width - sliderData.getMaxBitmapWidth() - kCapWidth;
			boolean invert = focused && bitmap.canDrawInverted();
			pen.drawBitmap(stringX, bitmapY, bitmap, invert);	
			pen.drawText(bitmapX + sliderData.getTitleSpacing(), stringY, string);
		} // if
		else if ( (bitmap == null) && (string != null) )
		{
			int stringX = kCapWidth;
			// compressed sliders (type 1) center the string
			if ( sliderData.getSliderType() == 1 )
			{
				int stringWidth = font.getWidth(string);
				// A string wider than the rect gives a negative x here.
				stringX = (width - stringWidth) / 2;
			} // if
			
			// Just draw the string, centered vertically
			int stringY = y + (font.getAscent() / 2);
			pen.drawText(stringX + sliderData.getTitleSpacing(), stringY, string);
		} // else
		else if ( (bitmap != null) && (string == null) )
		{
			// Just draw the bitmap, centered
			int bitmapX = (width / 2) - (bitmap.getWidth() / 2);
			int bitmapY = y - (bitmap.getHeight() / 2);
			boolean invert = focused && bitmap.canDrawInverted();
			pen.drawBitmap(bitmapX, bitmapY, bitmap, invert);	
		} // else 
		
		pen.pop();
	} // drawTitleAndIcon()
	
	// Draw a slider nub and interior
	static void drawSlider(Pen pen,
						   Style style,
						   SliderData sliderData,
						   Rect rect,
						   boolean sides,
						   boolean enabled,
						   boolean focused)
	{

        // Fill the background, then draw a line around
        // everything.

		pen.setColor( style.getBackgroundColor(enabled, focused) );
		pen.fillRoundRect(rect, 3, 3);

		rect.bottom--;
		rect.right--;
		pen.setSize(2, 2);
		pen.setColor( style.getSecondaryFrameColor(enabled, focused) );
		pen.drawRoundRect(rect, 3, 3);
		if ( sides )
		{
			pen.drawLine( rect.left, rect.bottom - (rect.getHeight() / 2) - 1, rect.left, rect.bottom - 1 );
			pen.drawLine( rect.right - 1, rect.top, rect.right - 1, rect.top + (rect.getHeight() / 2) );	
		} // if

		rect.left += 3;
		rect.top  += 3;
		rect.right -= 3;
		rect.bottom -= 2;

        // Draw a darkened rect which shows how high up the slider is.

        int current = sliderData.getValue();
        int min     = sliderData.getMinValue();
        int max     = sliderData.getMaxValue();

        int right = rect.right;
        int fillRight = rect.left;
        // With an empty range the fill stays at zero width, which also avoids dividing by zero.
        // Multiplying before dividing keeps precision: a width of 90 over 0..100 at 25 fills 22
        // pixels.
        if ( max != min )
            fillRight = rect.left + rect.getWidth() * (current - min) / (max - min);
        rect.right = fillRight;
        pen.setColor( style.getForegroundColor(enabled, focused) );
        pen.fillRect(rect);
        rect.right = right;

		pen.setColor( style.getFrameColor(enabled, false) );
		pen.setSize(1, 1);
		int offnine = max - min;
		// Ticks are drawn only when each of the range + 1 steps is wider than 5 pixels. A width of
		// 90 over 0..9 gives 9 and draws them, but 0..100 never does. The last tick falls on the
		// right edge.
		if ( (offnine > 0) && (rect.getWidth() / (offnine + 1)) > 5) // only draw if big enough!
		{
			int i;
			for ( i = 1; i <= offnine; i++ )
			{
				int x = rect.left + ((rect.getWidth() * i) / offnine);
				pen.drawLine( x, rect.top, x, rect.bottom - 1 );
			} // for
		} // if

		// leave the rect ending at the filled position
		rect.right = fillRight;

	} // drawSlider()
	
	private final void drawUncompressedSlider(Pen pen)
	{
		// Draw the slider
		Rect rect = getBounds();

		// draw the pop view
		drawCompressedSlider(pen);
		
		// no label offset if we have no bitmap and no string
		if ( Slider.calcTextIconWidth(mSliderData, mStyle) != 0 )
		{
			// calculate the offset
			rect.left += getWidth() - getSliderPortionWidth();
		} // if
		
		// This keeps the slider two pixels inside the top, bottom and right of the frame.
		rect.top += 2;
		rect.bottom -= 2;
		rect.right -= 2;
		
		// draw the nub
		Slider.drawSlider(pen, mStyle, mSliderData, rect,false, isEnabled(), isFocused());

	} // drawUncompressedSlider()
	
	/**
	 * The window is built on first use and reused after that. It shares this slider's data.
	 */
	public void enterPopup()
	{
		if ( mSliderWindow == null )
		{
			mSliderWindow = new SliderWindow(this);
		} // if

		// show the window at our left edge, vertically centered
		Point point = new Point();
		point.h = 0;
		point.v = getHeight() / 2;
		// showAt takes screen coordinates, and the point is the vertical center of the slider's
		// left edge.
		localToGlobal(point);

		mSliderWindow.showAt(point);

	} // enterPopup()
	
	public void exitPopup()
	{
		if ( mSliderWindow != null )
			mSliderWindow.hide();
	} // exitPopup()
	
	/**
	 * Code -2 opens the popup and consumes the event. Every other code goes to Control.
	 */
	public boolean eventWidgetUp(int code, Event event)
	{
		switch (code)
		{
			case -2:
			{
				enterPopup();
				return true;
			} // case

			default:
			{
				return super.eventWidgetUp(code, event);
			} // default
		} // switch
	} // eventWidgetUp()
		
	/**
	 * Enter opens the popup. Other keys only trigger a redraw and stay unhandled.
	 */
	public boolean eventKeyUp(char code, Event event)
	{
		if ( '\r' == code )
		{
			enterPopup();
			return true;
		} // if
		
		// redraw and leave the key unhandled
		invalidate();
		return false;
	} // eventKeyUp()
	
	/**
	 * The event data must be set before super.getEvent() builds the event.
	 */
	public Event getEvent()
	{
		// we set the event data here
		mEventData = mValue;
		return super.getEvent();
	} // getEvent()
	
	// delegate setting various params to this object
	public void setTitle(String title)
	{
		super.setTitle(title);
		mSliderData.setTitle(title);
		setOwnSize();
		invalidate();
	} // setTitle()
	
	/**
	 * The value is clamped to the range first, and SliderData also raises negatives to 0. Both
	 * Control's value and the data are updated, but getValue reads only the data.
	 */
	public void setValue(int value)
	{
		// constrain the value
		if ( value < getMinValue() )
			value = getMinValue();
		
		if ( value > getMaxValue() )
			value = getMaxValue();
		
		super.setValue(value);
		mSliderData.setValue(value);
		invalidate();
	} // setValue()
	
	/**
	 * The current value is neither re-clamped nor redrawn here, so set the range before the value,
	 * as the constructor does.
	 */
	public void setMinValue(int value)
	{
		mSliderData.setMinValue(value);
	} // setMinValue()
	
	public void setMaxValue(int value)
	{
		mSliderData.setMaxValue(value);
	} // setMaxValue()
	
	/**
	 * Uncompressed sliders include the slider portion in their width, so a new width means a new
	 * size.
	 */
	public void setSliderPortionWidth(int value)
	{
		mSliderData.setSliderPortionWidth(value);
		setOwnSize();
		invalidate();
	} // setSliderPortionWidth()

	public void setSliderType(int value)
	{
		mSliderData.setSliderType(value);
	} // setSliderType()
	
	protected void onStyleChanged(int code)
	{
		if (68 == code)
			setOwnSize();
	} // onStyleChanged()
	
	/**
	 * The bitmaps must not be null, because SliderData walks the array. The widest and tallest
	 * bitmap change the label size.
	 */
	public void setBitmaps(Bitmap[] bitmaps)
	{
		mSliderData.setBitmaps(bitmaps);	
		setOwnSize();
	} // setBitmaps()
	
	public void setDescription(String value)
	{
		mSliderData.setDescription(value);
	} // setDescription()

	public int getValue()
	{
		return mSliderData.getValue();
	} // getValue()
	
	public int getMinValue() 
	{
		return mSliderData.getMinValue(); 
	} // getMinValue()
	
	public int getMaxValue() 
	{
		return mSliderData.getMaxValue(); 
	} // getMaxValue()
	
	public int getSliderPortionWidth() 
	{
		return mSliderData.getSliderPortionWidth(); 
	} // getSliderPortionWidth()

	public int getSliderType() 
	{
		return mSliderData.getSliderType(); 
	} // getSliderType()

	public Bitmap[] getBitmaps() 
	{
		return mSliderData.getBitmaps(); 
	} // getBitmaps()

	public Bitmap getCurrentBitmap()
	{
		return mSliderData.getCurrentBitmap(); 
	} // getCurrentBitmap()

	public String getDescription()
	{
		return mSliderData.getDescription(); 
	} // getDescription() 
	
	public void setTitleSpacing(int space)
	{
		mSliderData.setTitleSpacing(space);
		setOwnSize();
		invalidate();
	} // setTitleSpacing()

	// no frame methods
	public void setHasFrame(boolean value) 
	{
		mHasFrame = value;
		invalidate();
	} // setHasFrame()
	

	private final void initFrame()
	{
		mHasFrame = true;
	} // initFrame()
	
 	/**
	Create an uncompressed slider with no title and the default range
	*/
	public Slider()
	{
		this( (String)null );
	} // Slider()

	public Slider(int min, int value, int max)
	{
		this( (String)null, 2, min, value, max);
	} // Slider()

 	/**
	Create a slider with the specified type,
	min, max, and initial values
	*/
	public Slider(int type, int min, int value, int max)
	{
		this( (String)null, type, min, value, max);
	} // Slider()
	
	/**
	Create an uncompressed slider with a title string
	*/
	public Slider(String title)
	{
		this(title,2);
	} // Slider()

	public Slider(String title, int type)
	{
		// min 0, value 0, max 100
		this(title, type, 0, 0, 100);
	} // Slider()

	public Slider(String title, int min, int value, int max)
	{
		this (title, 2, min, value, max);
	} // Slider(String, int,int,int)

	/**
	 * mSliderData must exist before any setter, since they all delegate to it. Min and max come
	 * before the value so that setValue clamps against the new range. setSliderPortionWidth sizes
	 * the slider again once the portion width is known.
	 */
	public Slider(String title, int type, int min, int value, int max)
	{
		initFrame();

		// create the slider data object
		mSliderData = new SliderData();
		
		// set the params of this object here
		setSliderType(type);
		setMinValue(min);
		setMaxValue(max);
		setValue(value);
		setTitle(title);
		
		// set the size of the Slider
		setOwnSize();
		
		// create a default width for the swipe
		setSliderPortionWidth(100);
		
	} // Slider(String,int,int,int,int)
} // class Slider
