package danger.sleep;

import danger.app.ResourceIDs;
import danger.internal.Date;
import danger.system.Bitmaps;
import danger.system.Hardware;
import danger.ui.BatteryStatusView;
import danger.ui.Bitmap;
import danger.ui.Container;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Screen;
import danger.util.Fixed;

//	A generic screen saver
//


class GenericScreenSaverModule extends Container
{
	private final static int kModuleWidth = 100;
	private final static int kModuleHeight = 26;
	/**
	 * Half the module height, so the ends are fully rounded.
	 */
	private final static int kModuleRoundedRect = 13;
	
	private BatteryStatusView mBatteryStatusView;
	private int mIconTop;						// where we put the icon and the batteryStatus
	
	private Bitmap mCallForwardingBitmap;
	private boolean mShowCallForwardingBitmap;	// whether unconditional call forwarding is on
	private int mScreenSaverPoints[][];			// array of points...x y
	
	private Font mTextFont;

	public void show()
	{
		//	Get the date and forward
		//
	   	updatePosition();
	   	
	   	//	Do show forward
	   	//
	   	super.show();
	}
	
	//	The logo position
	//

	public void updatePosition()
	{
		// Seconds within the hour, divided by 60, give a minute from 0 to 59, one table slot each.
		// For example, 7384 % 3600 = 184, which is minute 3.
		int seconds = Hardware.getDate() % 3600;  // chop off the hours
		int minutes = seconds / 60;

		// Subtracting half the module size centres the module on the circle point.
		setPosition(
			mScreenSaverPoints[minutes][0] - (kModuleWidth/2), 
			mScreenSaverPoints[minutes][1] - (kModuleHeight/2)
		);

		mShowCallForwardingBitmap = 
			Hardware.getPhoneInterface().getForwardUnconditionalFlag();

		//	Done
		//
	   	invalidate();  // because we changed x y and the bitmap flag

	}
	

	public void paint(Pen p)
	{
		//	Calculate the date as a string
		//
		Date date = new Date();
		String strDate = 
			date.getShortMonthString() + " " +
			date.getDay() + ", " + 
			date.getShortTimeString() + date.getAMPMString();

		//	Surfaced ?
		//
	   	p.setColor(0xFF);
	   	p.fillRoundRect(getBounds(), kModuleRoundedRect, kModuleRoundedRect);

		//	And then add the text
		//
		p.setFont(mTextFont);	

		//	Get the length
		//
		int strWidth = mTextFont.getWidth( strDate );
	   	p.setColor(0xFFFFFF);
		p.setTextOutlineColor(0x000000);

	    p.drawText( 
	    	(getWidth() - strWidth) / 2, 
	    	10,
	    	strDate
	    );

		//	The call forwarding bitmap
		if (mShowCallForwardingBitmap)
		{		
			p.drawBitmap(
				20,
				mIconTop,
				mCallForwardingBitmap
			);
		}		
		
	   	// Children are painted last so the battery view sits over the background.
	   	paintChildren(p);
	}

	//	Constructor.
	//
	public GenericScreenSaverModule()
	{
	    setWidth(kModuleWidth);
	    setHeight(kModuleHeight);
		
		int sw = Screen.getWidth();
		int sh = Screen.getHeight();
		
		int ox = sw / 2;
		int oy = sh / 2;
		// The radius keeps the module inside half the screen height, with a 3-pixel margin.
		int r = oy - kModuleHeight - 3;	// 3 is a bit of a margin.
	
		//	So now we make an array of points and store them away
		//
		mScreenSaverPoints = new int[60][2];
		
		for (int i = 0; i < 60; i++) {
			// Steps of 6 degrees give 60 points covering 0 to 354 degrees.
			int degrees = i * 6; // since it's 60 we want 360 on the circle.
		
			int x = Fixed.toInt(Fixed.multiply(Fixed.cos(degrees), Fixed.fromInt(r)));
			int y = Fixed.toInt(Fixed.multiply(Fixed.sin(degrees), Fixed.fromInt(r)));

			x += ox;
			y += oy;

			//	We offset by 15 minutes so that the time is right above
			//	the clock instead of right next or underneath it.
			//
			int index = i + 15;
			// Minute 0 maps to i = 45 (270 degrees). There sin gives -r, so y = oy - r, the top of
			// the circle.
			if( index >= 60 ) index -= 60;

			mScreenSaverPoints[index][0] = x;
			mScreenSaverPoints[index][1] = y;
		}
		
		//	Create the default text font
		//
		mTextFont = Font.findBoldOutlineSystemFont();

		//	Do we show the call forwarding icon?
		//
		mShowCallForwardingBitmap = false;

		//	Add battery status to view
		mBatteryStatusView = new BatteryStatusView();
		mBatteryStatusView.setTransparent(true);  
		mBatteryStatusView.setStyleFrameColor( 0xdddddd );  

		addChild(mBatteryStatusView);   
		mBatteryStatusView.show();
		
		//	Figure out the Y location
		//
		mIconTop = getHeight() - mBatteryStatusView.getHeight() - 2;
		
		//	Set the position
		//
		mBatteryStatusView.setPosition(
			getWidth() - mBatteryStatusView.getWidth() - 13,
			mIconTop 
		);
		
		//	The call forwarding bitmap
		//
		mCallForwardingBitmap = Bitmaps.get(ResourceIDs.ID_PhoneForward_Icon_i);
	}

}
