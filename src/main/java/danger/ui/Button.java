package danger.ui;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceDatabase;
import danger.app.ResourceIDs;
import danger.app.Timer;
import danger.system.Bitmaps;
import danger.system.Strings;
import danger.util.StringUtils;

/**
 * A button.
 *
 * <p>There are two types of buttons, those with a textual label,
 * and those that are bitmap only.
 * When a label is displayed without a bitmap, the label may have
 * a keyboard shortcut attached to it in a diamond.
 *
 * @see MenuItem
 */
public class Button extends Control
{

	static final int kCapWidth = 6;
	static final int kPadBitmapString = 3;
	static final int kPadBitmapHeight = 7;
	static final int kPadFontHeight = 7;
	static final int kBitmapOnlyPadding = 3;
	
	public static final int kAlignLeft = 0;
	public static final int kAlignRight = 1;
	public static final int kAlignTextBottom = 2;
	public static final int kAlignTextTop = 3;

	private static final int kShortcutGap = 13;

	private static Bitmap sShortcutBackBitmap;
	private static Bitmap sDiamondBitmap;

	private static final int kDebounceInterval = 200;
	
	Bitmap mBitmap;
	int mBitmapAlignment;
	boolean mInvertOnHighlight;
	char mShortcut;
	Bitmap mShortcutBitmap;
	boolean mDebouncing;
	int mMinWidth;
	int mShortcutPadding;
	boolean mHasFrame;

	public void setTitle(String title)
	{
		super.setTitle(title);
		invalidate();
	}

	public void setMinWidth(int width)
	{
		mMinWidth = width;
		calcSize();
	}

	protected void onStyleChanged(int kind)
	{
		if (kind == 68)
		{
			calcSize();
		}
	}
	
	public void setBitmap(Bitmap bitmap, boolean calcSize)
	{
		mBitmap = bitmap;

		if (calcSize)
		{
			calcSize();
		}
	}

	public void setBitmap(Bitmap bitmap)
	{
		setBitmap(bitmap, true);
	}

	public void setBitmapAlignment(int alignment)
	{
		mBitmapAlignment = alignment;
		calcSize();
	}

	public void setBitmapInvertOnHighlight(boolean invertOnHighlight)
	{
		mInvertOnHighlight = invertOnHighlight;
	}

	public void calcSize()
	{
		Font labelFont = mStyle.getLabelFont(true);
		int width = 0;
		int height = 0;

		if (mBitmap != null && mTitle != null)
		{
			switch (mBitmapAlignment)
			{
			case kAlignLeft:
			case kAlignRight:
				{
					width = kCapWidth + mBitmap.getWidth() + kPadBitmapString + labelFont.getWidth(mTitle) + kCapWidth;
					height = Math.max(kPadBitmapHeight + mBitmap.getHeight(), kPadFontHeight + labelFont.getAscent());
				}
				break;

			case kAlignTextBottom:
			case kAlignTextTop:
				{
					width = kCapWidth + Math.max(mBitmap.getWidth(), labelFont.getWidth(mTitle)) + kCapWidth;
					height = kPadFontHeight + mBitmap.getHeight() + kBitmapOnlyPadding + labelFont.getAscent();
				}
				break;
			}
		}
		else if (mTitle != null)
		{
			width = kCapWidth + labelFont.getWidth(mTitle) + kCapWidth;

			switch (mShortcut)
			{
			case 0:		// No shortcut.
				break;
			
			case '\u0002':
			case '\b':
				width += mShortcutPadding + mShortcutBitmap.getWidth();
				break;
			
			default:
				width += mShortcutPadding + getShortcutDiamondBitmap().getWidth();
				width += 2;
				if (mShortcutBitmap == null)
					width += labelFont.charWidth(mShortcut);
				else
					width += mShortcutBitmap.getWidth();
			}
			height = kPadFontHeight + labelFont.getAscent();
		}
		else if (mBitmap != null)
		{
			width = kCapWidth + mBitmap.getWidth();
			height = kCapWidth + mBitmap.getHeight();
		}
		
		if (width < mMinWidth)
		{
			width = mMinWidth;
		}
		
		setSize(width, height);
	}

	public void paint(Pen pen)
	{
	    Rect bounds = getBounds();

	    Font labelFont = mStyle.getLabelFont(isEnabled());

		Style.drawRoundedBox(pen, mStyle, bounds.left, bounds.top, bounds.right, bounds.bottom, isEnabled(), isFocused(), 4, mHasFrame);
	    
	    pen.setColor(mStyle.getLabelColor(isEnabled(), isFocused()));
	    pen.setFont(labelFont);
	    
	    if (mBitmap != null && mTitle != null)
	    {
			int bitmapX;
			int bitmapY;
			int labelX;
			int labelY;
			
			if (mBitmapAlignment == kAlignRight || mBitmapAlignment == kAlignLeft)
			{
				bitmapY = (getHeight() / 2) - (mBitmap.getHeight() / 2) - 1;
				labelY = (getHeight() / 2) + (labelFont.getAscent() / 2) - 1;

				if (mBitmapAlignment == kAlignLeft)
				{
					bitmapX = kCapWidth;
					labelX = bitmapX + mBitmap.getWidth() + kPadBitmapString;
				}
				else
				{
					// Center the label and bitmap together, bitmap on the right.
					int textWidth = labelFont.getWidth(mTitle);
					labelX = (getWidth() - (textWidth + mBitmap.getWidth() + kPadBitmapString)) / 2;
					bitmapX = labelX + textWidth + kPadBitmapString;
				}
			}
			else
			{
				bitmapX = (getWidth() / 2) - (mBitmap.getWidth() / 2);
				labelX = (getWidth() / 2) - (labelFont.getWidth(mTitle) / 2);

				if (mBitmapAlignment == kAlignTextBottom)
				{
					bitmapY = kPadFontHeight / 2;
					labelY = bitmapY + mBitmap.getHeight() + kPadFontHeight / 2 + labelFont.getAscent();
				}
				else
				{
					labelY = kPadBitmapHeight / 2 + labelFont.getAscent();
					bitmapY = labelY + kPadBitmapHeight / 2;
				}
			}

			pen.drawBitmap(bitmapX, bitmapY, mBitmap, bitmapShouldInvert(mBitmap));
			pen.drawText(labelX, labelY, mTitle);
	    }
	    else if (mTitle != null)
		{
	    	int offset = kCapWidth;
	    	int height = getHeight() / 2 + labelFont.getAscent() / 2 - 1;
	    	Bitmap bitmap;

	    	switch (mShortcut)
	    	{
	    	case 0:		// No shortcut: center the title.
	    		pen.drawText((getWidth() - labelFont.getWidth(mTitle)) / 2, height, mTitle);
	    		break;

	    	case '\u0002':
	    	case '\b':
	    		pen.drawText(offset, height, mTitle);
	    		offset = offset + labelFont.getWidth(mTitle) + mShortcutPadding;
	    		bitmap = mShortcutBitmap;
	    		pen.drawBitmap(offset, getHeight() - bitmap.getHeight() >> 1, bitmap, bitmapShouldInvert(bitmap));
	    		break;

	    	default:
	    		pen.drawText(offset, height, mTitle);
	    		offset = offset + labelFont.getWidth(mTitle) + mShortcutPadding;
	    		bitmap = getShortcutDiamondBitmap();
	    		pen.drawBitmap(offset, getHeight() - bitmap.getHeight() >> 1, bitmap, bitmapShouldInvert(bitmap));
	    		offset = offset + (bitmap.getWidth() + 2);

	    		if (mShortcutBitmap == null)
	    		{
	    			pen.setColor(mStyle.getLightTextColor(isFocused()));
	    			pen.drawChar(offset, height, mShortcut);
	    		}
	    		else
	    		{
	    			bitmap = mShortcutBitmap;
	    			pen.drawBitmap(offset, getHeight() - bitmap.getHeight() >> 1, bitmap, bitmapShouldInvert(bitmap));
	    		}
	    		break;
	    	}
		}
	    else if (mBitmap != null)
	    {
    		pen.drawBitmap(getWidth() / 2 - mBitmap.getWidth() / 2, getHeight() / 2 - mBitmap.getHeight() / 2, mBitmap, bitmapShouldInvert(mBitmap));
	    }
	}

	private final boolean bitmapShouldInvert(Bitmap bitmap)
	{
		return (bitmap != null && mInvertOnHighlight && isEnabled() && isFocused() && bitmap.canDrawInverted());
	}

	public boolean eventWidgetUp(int key, Event event)
	{
		boolean result = false;
		
		if (key == -2)
		{
			activate();
			result = true;
		}
		
		return result;
	}

	public boolean eventKeyUp(char key, Event event)
	{
		boolean result = false;

		if (key >= '\u0001')
		{
			if (StringUtils.isActivateChar(key))
			{
				activate();
				result = true;
			}
		}
		
		return result;
	}

	public boolean receiveEvent(Event event)
	{
		boolean result;

		// The debounce timer has fired.
		if (event.type == -33)
		{
			deactivate();
			result = true;
		}
		else
		{
			result = super.receiveEvent(event);
		}
		
		return result;
	}

	private final void activate()
	{
		synchronized (this)
		{
			if (isEnabled() && isOnScreen() && !mDebouncing)
			{
				sendEvent();

				mDebouncing = true;
				new Timer(kDebounceInterval, false, this).start();
			}
		}
	}

	private final void deactivate()
	{
		synchronized (this)
		{
			mDebouncing = false;
		}
	}

	public static Button makeDoneButton(danger.app.Listener listener, int type)
	{
		Button button = new Button(Strings.get(SystemStrings.kRsrc_Done));

		button.setBitmap(getShortcutBackBitmap());
		button.setBitmapAlignment(kAlignRight);
		button.setBitmapInvertOnHighlight(true);

		if (listener != null)
		{
			button.setEvent(listener, type, 0, null);
		}

		return button;
	}

	public static Bitmap getShortcutBackBitmap()
	{
		if (sShortcutBackBitmap == null)
		{
			sShortcutBackBitmap = ResourceDatabase.getSysBitmap(ResourceIDs.ID_BUTTON_SHORTCUT_BACK);
		}
		
		return sShortcutBackBitmap;
	}

	public static Bitmap getShortcutDiamondBitmap()
	{
		Bitmap result;
		
		result = Bitmaps.get(ResourceIDs.ID_MENU_SHORTCUT_DIAMOND);
	
		return result;
	}
	
	/**
	 * Set the single key shortcut for this button. The shortcut will
	 * be displayed in a diamond to the right of the button's title.
	 */
	public void setShortcut(char shortcut)
	{
		mShortcut = shortcut;
		mShortcutBitmap = MenuItem.getShortcutBitmap(shortcut);
		calcSize();
	}
	
	/**
	 * Set the amount of padding (in pixels) between the button title
	 * and the shortcut.
	 */
	public void setShortcutPadding(int padding)
	{
		mShortcutPadding = padding;
		calcSize();
	}
	
	/**
	 * Set whether a button has a framing box or not.
	 */
	public void setHasFrame(boolean hasFrame)
	{
		mHasFrame = hasFrame;
		invalidate();
	}
	
	private final void init()
	{
		mBitmapAlignment = kAlignLeft;
		mInvertOnHighlight = false;
		mShortcut = 0;
		mDebouncing = false;
		mMinWidth = 0;
		mShortcutPadding = kShortcutGap;
		mHasFrame = true;
	}
	
	public Button()
	{
		this(null, null);
	}

	public Button(String title)
	{
		init();
		mTitle = title;
		calcSize();
	}
	
	public Button(Bitmap bitmap)
	{
		init();
		mBitmap = bitmap;
		calcSize();
	}
	
	public Button(Bitmap bitmap, String title)
	{
		init();
		mTitle = title;
		mBitmap = bitmap;
		calcSize();
	}
}
