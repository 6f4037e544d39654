/*
 * Shows the current time as a label and resizes itself to fit whenever a clock tick event arrives
 * or the style changes. It does not take focus.
 */
package danger.ui;

import danger.app.Event;
import danger.system.Clock;

/**
 * The clock widget.
 *
 * <p>The clock widget is used to display a constantly changing
 * clock.
 */
public class ClockView extends View
{

	private String mTimeString;

	public void paint(Pen pen)
	{
		super.paint(pen);

		Font font = mStyle.getLabelFont(true);

		pen.setColor(mStyle.getTextColor(isEnabled(), isFocused()));
		pen.setTextOutlineColor(mStyle.getTextOutlineColor(isEnabled(), isFocused()));
		pen.setFont(font);
		pen.drawText(0, font.getAscent(), mTimeString);
	}	

	public boolean receiveEvent(Event msg)
	{
		switch (msg.type)
		{
		case -33667:	// Clock tick.
			update();
			break;
		}
		
		return super.receiveEvent(msg);
	}

	protected void onStyleChanged(int styleId)
	{
		resizeToFit();
	}

	private final void resizeToFit()
	{
		Font font = mStyle.getLabelFont(true);

		int w = font.getWidth(mTimeString);
		// The height is ascent plus descent, so it matches one line of text drawn at its ascent
		// baseline.
		int h = font.getAscent() + font.getDescent();
		setSize(w, h);
		invalidate();
	}

	private final void update()
	{
		mTimeString = Clock.getTimeString();

		resizeToFit();
	}

	/**
	 * Construct a ClockView.
	 */
	public ClockView()
	{
		setAcceptFocus(false);
		// The view registers for ticks first, then update() sets an initial time string so that
		// paint and the size have text before the first tick.
		Clock.RegisterListener(this);
		update();
	}

}
