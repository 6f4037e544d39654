package danger.ui;

import danger.app.Event;
import danger.app.ResourceIDs;
import danger.app.Timer;
import danger.system.Bitmaps;
import danger.system.Hardware;
import danger.util.DEBUG;

/** A class that watches battery state changes and shows an icon to reflect that state.
 */

public class BatteryStatusView extends Container
{
//
// Constants
//

private static final int kStatusViewWidth		= 22;
private static final int kStatusViewHeight		= 11;
private static final int kBatteryBarWidth		= 2;
private static final int kBatteryBarHeight		= 5;
private static final int kMaxBatteryBars		= 5;
private static final int kLowBatteryLevelThreshold	= 65;
private static final int kAnimationDelay		= 1000;

private static final int kOutsideChooser		= 0;
private static final int kInsideChooser		= 1;

public static final boolean DEBUG_BATTERY_STATUS_VIEW = false;

//
// Data
//

private Rect	mBatteryFrameRect;
private Rect	mBatteryBarRect;
private int	mChargingBarCount;
private boolean	mShowBatteryLowIcon;
private Timer	mAnimationTimer;
private int	mBatteryState;
private int	mBatteryLevel;
private int	mBatteryBars;
private Bitmap[] mBatteryChargingIcons;
private Bitmap[] mBatteryLowIcons;
private Bitmap[] mBatteryHotIcons;
private Bitmap[] mBatteryColdIcons;
private boolean  mInChooser;	

//
// Overridden public methods to ensure the size of this container is what we want
//

/**
 *
 * @serial exclude
 */
public void setSize(int width, int height)
	{
	// Resizing is ignored because all drawing uses fixed offsets within the 22 by 11 area.
	DEBUG.p("ERROR: Cannot call SetSize(width, height) on a BatteryStatusView!");

	return;
	}

public void setWidth(int width)
	{
	DEBUG.p("ERROR: Cannot call SetWidth(width) on a BatteryStatusView!");

	return;
	}

public void setHeight(int height)
	{
	DEBUG.p("ERROR: Cannot call SetHeight(height) on a BatteryStatusView!");

	return;
	}

/**
 * Paint the class
 * @param pen The pen to paint with
 */
public void paint(Pen pen)
	{
	super.paint(pen);

	// Any exception while painting is only logged, so the rest of the screen still draws.
	try
		{
	// Get the current charge state
	if (mBatteryState == 275
		|| mBatteryState == 531)
			{
		// Battery is either too hot or too cold
		pen.drawBitmap(0, 0, mBatteryState == 275 ?
			mBatteryHotIcons[getIconIndex()] : mBatteryColdIcons[getIconIndex()]);
			}
		else
			{
		// Draw the battery frame
		drawBatteryFrame(pen);
		
		// Check the current charge state
		switch (mBatteryState)
			{
		  // Currently charging
		  case 7:
			// Draw the charge bars... we'll fake charging data to a degree
			drawBatteryBars(pen, mChargingBarCount);
			
			// Draw the charging bolt on top of it
			pen.drawBitmap(0, 0,  mBatteryChargingIcons[getIconIndex()]);
			break;

		  // External power source -- so must be powered up
		  case 15:
			// Show the battery as full - we have good juice
			drawBatteryBars(pen, kMaxBatteryBars);
			break;

		  // We're not charging, so use the actual battery level data to
		  // update the charge bars
		  default:
			// Low battery: blink the low battery icon instead of bars
			if (mBatteryLevel < kLowBatteryLevelThreshold)
				{
				// Toggled on each timer tick, so the low icon blinks while nothing else is drawn.
				if (mShowBatteryLowIcon)
					pen.drawBitmap(kStatusViewWidth / 2 - mBatteryLowIcons[getIconIndex()].getWidth() / 2, 0,
						mBatteryLowIcons[getIconIndex()]);
				break;
				}

			// Levels below kLowBatteryLevelThreshold have already left the switch, so here the
			// level is at least 65, and 65 to 99 draws no bars.
			if (mBatteryLevel > 0)
				{
				if (mBatteryLevel >= 900)
					// Completely full!
					mBatteryBars = 5;
				else if (mBatteryLevel >= 700)
					// Almost full
					mBatteryBars = 4;
				else if (mBatteryLevel >= 500)
					// More than half full
					mBatteryBars = 3;
				else if (mBatteryLevel >= 300)
					// Almost half full
					mBatteryBars = 2;
				else if (mBatteryLevel >= 100)
					// Just a hint of charge left
					mBatteryBars = 1;
				else
					// Depleted
					mBatteryBars = 0;
				}
			else
				mBatteryBars = 0;

			// Draw the charge bars
			drawBatteryBars(pen, mBatteryBars);
			break;
			}
		}
	}
	catch(Exception e)
		{
		DEBUG.p("EXCEPTION in BatteryStatusView! = " + e);
		DEBUG.p("*** SHOW ROBIN ***");
		e.printStackTrace();
		}
	return;
	}

/**
 * Handle an event
 * @param event The event to handle
 * @return True if the event was handled
 */

public boolean receiveEvent(Event event)
	{
	boolean result = false;
	
	// Check the event type
	switch (event.type)
		{
	// Battery state changed
	case -18 :
		// The event packs the state into the upper 16 bits and the level into the lower 16; the
		// unsigned shift keeps the state non-negative. For example, 0x00070320 gives state 7 and
		// level 800.
		setBatteryStateAndLevel(event.what >>> 16, event.what & 0xffff);
		result = true;
		break;
		
	// Message from animation timer (NOTE: event.source will be the animation timer)
	// Because this object is the event listener for the timer, we
	// don't need to check the event.source
	case -33 :
		// Swap the image used for the low icon and the charge bar set
		mShowBatteryLowIcon = !mShowBatteryLowIcon;

		// Update the charging bar count
		mChargingBarCount = mChargingBarCount + 1;
		// Cycles through 0 to 5 bars inclusive, so a charging animation has six frames, one per
		// timer tick.
		if (mChargingBarCount > kMaxBatteryBars)
			mChargingBarCount = 0;

		// Update the display
		invalidate();
		
		result = true;
		break;

	default :
		result = super.receiveEvent(event);
		break;
		}

	return(result);
	}

/**
 * Set the battery state and level. If the state or level has changed then set up the animation timer
 * @param state The new battery state
 * @param level The new battery level
 */

private final void setBatteryStateAndLevel(int state, int level)
	{
	// Check if the battery state or battery level has changed
	if (mBatteryLevel != level || mBatteryState != state)
		{
		// Set the state and level
		mBatteryLevel = level;
		// Both fields are stored before the timer check, which reads them.
		mBatteryState = state;
			
		// Should we start the animation timer?
		if (mBatteryState == 7 || mBatteryLevel < kLowBatteryLevelThreshold)
			mAnimationTimer.start();
		else
			mAnimationTimer.stop();
		}

	// Invalidate this view
	invalidate();

	return;
	}

/**
 * Draw the battery frame
 * @param pen The pen to paint with
 */

private final void drawBatteryFrame(Pen pen)
	{
	//set color for frame to color for opaque battery object
	pen.setColor(mStyle.getFrameColor(/*emphasis*/true, /*active*/true));

	// Frame the rectangle
	pen.drawRect(mBatteryFrameRect);
	
	// Draw the battery "pipes" ends
	pen.drawLine(mBatteryFrameRect.left + 1, mBatteryFrameRect.top,
		mBatteryFrameRect.left + 1, mBatteryFrameRect.bottom - 1);
	// The inner lines sit one pixel in from each side of the frame.
	pen.drawLine(mBatteryFrameRect.right - 2, mBatteryFrameRect.top,
		mBatteryFrameRect.right - 2, mBatteryFrameRect.bottom - 1);
	
	// Draw the end of the battery itself
	pen.fillRect(mBatteryFrameRect.right,
			mBatteryFrameRect.top + mBatteryFrameRect.getHeight() / 3,
			mBatteryFrameRect.right + 2,
			mBatteryFrameRect.top + mBatteryFrameRect.getHeight() / 3 * 2);

	return;
	}

/**
 * Draw the battery bar level indicators
 * @param pen The pen to paint with
 * @param count The number of bars to draw
 */

private final void drawBatteryBars(Pen pen, int count)
	{
	// Position the bar rectangle
	mBatteryBarRect.left = 3;
	// The bar width of 2 matches kBatteryBarWidth. Bars step by 3 pixels, so five bars start at x
	// 3, 6, 9, 12 and 15, and the last ends at 17, inside the frame edge at 20.
	mBatteryBarRect.right = mBatteryBarRect.left + 2;
	mBatteryBarRect.top = 3;
	mBatteryBarRect.bottom = mBatteryBarRect.top + kBatteryBarHeight;

	//set color for frame to color for opaque battery object
	pen.setColor(mStyle.getFrameColor(/*emphasis*/true, /*active*/true));

	// Draw all the bars
	for (int i=0; i<count; i++)
		{
		// Draw the rect
		pen.fillRect(mBatteryBarRect);

		// Move for the next bar
		mBatteryBarRect.left += kBatteryBarWidth + 1;
		mBatteryBarRect.right = mBatteryBarRect.left + 2;
		}

	return;
	}
	
public static void debugBatteryStatusView()
	{
	// Create a window to place the battery status view in
	Window window = new Window(0, 0, 44, 22);
	// The window is twice the view's size, and the view is placed roughly in its middle.
	window.centerOnScreen();
	
	// Create the battery status view
	BatteryStatusView stats = new BatteryStatusView();
	stats.setPosition(11, 5);
	stats.show();
	
	window.addChild(stats);
	window.show();
	}

private final int getIconIndex()
	{
	// Index into the two-element icon arrays, which hold one variant for outside the chooser and
	// one for inside it.
	return mInChooser ? kInsideChooser : kOutsideChooser;
	}

public void setInChooser(boolean flag)
	{
	mInChooser = flag;
	}

/**
 * Create an instance of the class
 */

public BatteryStatusView()
	{
	// Create ourselves with the standard size for a battery status view
	super(0, 0, kStatusViewWidth, kStatusViewHeight);

	// Do not give this view the keyboard focus
	setAcceptFocus(false);

        // Create the animation timer
        mAnimationTimer = new Timer(kAnimationDelay, true, this);

	// Create the tmp rectangle used to position the battery bars in
	mBatteryBarRect = new Rect();
    
	// Create the battery frame rectangle
	mBatteryFrameRect = new Rect(0, 1, kStatusViewWidth - 2, kStatusViewHeight - 1);

        // Load in all the icons to use
		mBatteryChargingIcons = new Bitmap[2];
		mBatteryChargingIcons[kOutsideChooser] = Bitmaps.get(ResourceIDs.ID_Icon_BatteryCharge);
		mBatteryChargingIcons[kInsideChooser] = Bitmaps.get(ResourceIDs.ID_Icon_BatteryCharge_i);

		mBatteryLowIcons = new Bitmap[2];
		mBatteryLowIcons[kOutsideChooser] = Bitmaps.get(ResourceIDs.ID_Icon_BatteryLow);
		mBatteryLowIcons[kInsideChooser] = Bitmaps.get(ResourceIDs.ID_Icon_BatteryLow_i);

		mBatteryHotIcons = new Bitmap[2];
		mBatteryHotIcons[kOutsideChooser] = Bitmaps.get(ResourceIDs.ID_Icon_BatteryHot);
		mBatteryHotIcons[kInsideChooser] = Bitmaps.get(ResourceIDs.ID_Icon_BatteryHot_i);

		mBatteryColdIcons = new Bitmap[2];
		mBatteryColdIcons[kOutsideChooser] = Bitmaps.get(ResourceIDs.ID_Icon_BatteryCold);
		mBatteryColdIcons[kInsideChooser] = Bitmaps.get(ResourceIDs.ID_Icon_BatteryCold_i);

	// Get the current charge state etc and then display it
	setBatteryStateAndLevel(Hardware.getBatteryState(), Hardware.getBatteryLevel());

	// Register for certain types of events
	EventManager.registerForBatteryEvents(this);
	
	return;
	}
}
