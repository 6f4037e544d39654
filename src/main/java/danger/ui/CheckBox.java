/*
 * Draws a checkbox bitmap at the left margin with the label beside it, inside a rounded background
 * box, and holds a value of 0 or 1. resize() works out the text origin (mTextX, mTextY) and copies
 * the bounds into mBorder, and paint() reads all three. The return key or widget code -2 flips the
 * value, notifies the listener and repaints.
 */
package danger.ui;

import danger.app.Event;
import danger.app.ResourceIDs;
import danger.system.Bitmaps;
import danger.util.StringUtils;

/**
 * A checkbox control.
 *
 * <p>A checkbox is a switch that is either on (value 1) or off
 * (value 0).
 *
 * @see CheckBoxGroup
 */
public class CheckBox extends Control
{

	final static int kTopMargin = 0;
	final static int kBottomMargin = 1;
	final static int kLeftMargin = 2;
	final static int kRightMargin = 4;
	final static int kTextGap = 1;
	final static int kSelectionArcSize = 3; // defines round-corner radius for selection box

	Rect mBorder;
	int mTextX;
	int mTextY;

	/**
	 * The bitmap depends only on the checked and enabled states, so there are four possible
	 * images.
	 */
	private static final Bitmap getCheckBoxBitmap(boolean check, boolean enabled, boolean focused)
	{
		Bitmap bitmap;

		if (enabled)
		{
			bitmap = check ? Bitmaps.get(ResourceIDs.ID_CheckBoxOn) : Bitmaps.get(ResourceIDs.ID_CheckBoxOff);
		}
		else
		{
			bitmap = check ? Bitmaps.get(ResourceIDs.ID_CheckBoxOnDisabled) : Bitmaps.get(ResourceIDs.ID_CheckBoxOffDisabled);
		}
		
		return bitmap;
	}

	public void calcSize()
	{
		resize(0);
	}

	/**
	 * Passing 0 computes the natural size. Any other value sets only the width and keeps the
	 * current height; CheckBoxGroup uses this to give every box the widest width. For example,
	 * with a bitmap 12 wide, the text starts at 2 + 12 + 1 = 15.
	 */
	void resize(int totalWidth)
	{
		int y = 0;
		int maxItemWidth = 0;
		Bitmap bitmap;

		bitmap = getCheckBoxBitmap(true, true, false);
		Font font = mStyle.getLabelFont(true);
		
		// Calculate width.
		if (totalWidth == 0)
		{
			maxItemWidth = kLeftMargin + bitmap.getWidth() + kTextGap;
			mTextX = maxItemWidth;
			
			if (!StringUtils.isEmpty(mTitle))
			{
				maxItemWidth += font.getWidth(mTitle) + kRightMargin;
			}

			// Set the height for this check box.
			y += font.getAscent();
			mTextY = y;
			y += font.getDescent();
			y += kBottomMargin;
	
			setSize(maxItemWidth, y);
		}
		else
		{
			setWidth(totalWidth);
		}

		// This must run after the size changes so that paint fills the current bounds. The
		// constructor creates mBorder before its first call here.
		getBounds(mBorder);
	}

	public void setValue(int value)
	{
		if (value == 0)
		{
			mValue = 0;
		}
		else
		{
			mValue = 1;
		}
	}

	public void paint(Pen pen)
	{
		Rect rect = mBorder;

	    Bitmap bitmap;
		boolean isEnabled = isEnabled();
		boolean isSelected = isFocused();

		bitmap = getCheckBoxBitmap(mValue != 0, isEnabled, isSelected);

		pen.setColor(mStyle.getBackgroundColor(isEnabled, isSelected));
		pen.fillRoundRect(rect, kSelectionArcSize, kSelectionArcSize);
		pen.drawBitmap(kLeftMargin, kTopMargin, bitmap);

		pen.setColor(mStyle.getLabelColor(isEnabled, isSelected));
		pen.setFont(mStyle.getLabelFont(isEnabled));
		pen.drawText(mTextX, mTextY, mTitle);
	}

	public boolean eventKeyUp(char key, Event event)
	{
		boolean result = false;

		if ('\r' == key)
		{
			// Flip the value.
			mValue = mValue ^ 1;
			// The listener is notified after the flip, so it reads the new value.
			sendEvent();
			invalidate();
			result = true;
		}
		
		return result;
	}

	public boolean eventWidgetUp(int key, Event event)
	{
		boolean result = false;
		
		switch (key)
		{
		case -2:
			// Flip the value.
			mValue = mValue ^ 1;
			sendEvent();
			invalidate();
			result = true;
			break;
		}
		
		return result;
	}

	public CheckBox()
	{
		this("");
	}
	
	/**
	 * Construct a checkbox with the specified label.
	 */
	public CheckBox(String label)
	{
		mTitle = label;
		mBorder = new Rect();
		resize(0);
	}

}
