package danger.sleep;

import danger.app.Event;
import danger.system.Hardware;
import danger.ui.Pen;
import danger.ui.Screen;
import danger.ui.ScreenWindow;

class ScreenSaverWindow extends ScreenWindow {

	//	The screen saver module
	//
	
	private GenericScreenSaverModule mModule;

	public void show()
	{
		// Repositioning on every show keeps the module's place and the call forwarding flag
		// current after sleep.
		super.show();

		//	Reposition the module and refresh the call forwarding flag
		//
		mModule.updatePosition();
		
		//	Use a reduced screen depth
		//
		Hardware.useReducedScreenDepth(true);
	}
	
	public void hide()
	{
		super.hide();
		
		//	Back to the brights
		//
		Hardware.useReducedScreenDepth(false);
	}
 		
	public boolean receiveEvent(Event e)
	{
		switch (e.type)
		{
			//	These get processed by the sleep screen
			//
			case -43:
			case -13:
			{
				// The copy is retargeted at the sleep screen but still goes through this window.
				Event e2 = new Event(e);
				e2.setListener(SleepScreen.sInstance);
				sendEventToWindow(e2);

				return true;
			}

			//	Update the position
			//
			case -17:
			  	mModule.updatePosition();
				return true;

			//	Send these along to the sleep screen
			//
			case -16:
			case -8:
			{
				// The original event travels as the payload of code 9001.
				Event eBreak = new Event(
					SleepScreen.sInstance,
					9001,
					0,
					0,
					e
				);
				eBreak.sendToTarget();
				
				return true;
			}

			default:
				return super.receiveEvent(e);
		}
    }
    
    public boolean eventWidgetDown(int wid, Event e)
    {
		// Any widget press is wrapped in code 9000 and sent to the sleep screen. Returning true
		// consumes it here.
		Event eBreakSleep = new Event(
			SleepScreen.sInstance,
			9000,
			0,
			0,
			e
		);
		eBreakSleep.sendToTarget();
    	
        return true;
    }

    public void paint(Pen pen)
    {
   	  	pen.setColor(0xFFFFFF);
   	  	pen.fillRect(getBounds());
   	  	paintChildren(pen);
    }

	public ScreenSaverWindow()
	{
		setWidth(Screen.getWidth());
        setHeight(Screen.getHeight());
        setFullScreen(true);

		mModule = new GenericScreenSaverModule();
		addChild(mModule);
		mModule.show();

 		//	So that we don't appear in the minibar but take
 		//	up the whole screen
 		//
 		setTitled(false);
	}
}
