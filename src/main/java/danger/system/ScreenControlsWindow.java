/*
 * Shows one shared contrast slider at the bottom of the screen. Moving it applies the value to the
 * hardware and to Settings at once, and cancel restores the value read when the window was built.
 * Hiding, whether by close, auto-hide or a direct call, clears the shared instance, so the next
 * create builds a fresh window.
 */
package danger.system;

import danger.SystemStrings;
import danger.app.Event;
import danger.ui.Screen;
import danger.ui.SliderWindow;

public class ScreenControlsWindow extends SliderWindow implements SystemStrings
{
	private static int sContrastSliderMin;
	private static int sContrastSliderMax;
	private static ScreenControlsWindow mInstance;
	private static Object mDisplayLock = new Object();

	int mInitialValue;

	public static void create()
	{
		// Nothing opens while the key guard is on.
		if (SysApp.inKeyGuardMode()) return;
		synchronized (mDisplayLock)
		{
			if (mInstance == null)
				mInstance = new ScreenControlsWindow();
			mInstance.show();
		}
		// The backlight is switched on only on a real device.
		if (Config.SIMULATOR() == false)
			SysApp.activateBacklight();
	}
	
	public static void bringToFront()
	{
		if (SysApp.inKeyGuardMode()) return;
		synchronized (mDisplayLock)
		{
			if (mInstance != null)
				mInstance.show();
		}
	}

	public static boolean isActive()
	{
		return mInstance != null;
	}

	public static void close()
	{
		if (mInstance != null)
		{
			mInstance.hide();
			mInstance = null;
		}
	}
	
	public void hide()
	{
		// Cleared before the superclass hides, so isActive turns false even when hide is called
		// directly.
		mInstance = null;
		super.hide();
	}
	
	protected void autoHide()
	{
		close();
	}

	public void setValue(int value)
	{
		super.setValue(value);
		Hardware.setContrast(value);
		Settings.setContrast(value);
	}

	public boolean eventWidgetUp(int widget, Event ev)
	{
		switch(ev.type)
		{
		case -10:
			// Cancel restores the contrast the window started with
			if (ev.what == -3)
			{
				Hardware.setContrast(mInitialValue);
				Settings.setContrast(mInitialValue);
				close();
				return true;
			}
		}
		return super.eventWidgetUp(widget, ev);
	}

	public ScreenControlsWindow()
	{
		super(Strings.get(Screen.isColor() ? -9020 : -9045));

		sContrastSliderMin = Hardware.getContrastMin();
		sContrastSliderMax = Hardware.getContrastMax();
		setMinValue(sContrastSliderMin);
		setMaxValue(sContrastSliderMax);
		setValue(Hardware.getContrast());

		centerHorizontal();
		setTop(Screen.getHeight() - getHeight());
		autoHideIfIdle(true);

		// Read after setup, so cancel returns to the contrast that was in effect when the window
		// opened.
		mInitialValue = Hardware.getContrast();
	}
}
