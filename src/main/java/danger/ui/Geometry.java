package danger.ui;

/** A View with a fill color and an optional frame.
*/
public class Geometry extends View
{
/** Set the background color. Equivalent to setBackgroundColor. */
	public void setFillColor(int color)		{ setBackgroundColor(color); }
	/**
	 * Fill color is stored as the background color, so both setters change the same value.
	 */
	public int getFillColor()				{ return getBackgroundColor(); }
	public void setFrameColor(int color)	{ mFrameColor = color; }
	public int getFrameColor()				{ return mFrameColor; }
	public void setFramed(boolean flag)		{ mFramed = flag; }
	public boolean isFramed()				{ return mFramed; }
	public void setFilled(boolean flag)		{ mFilled = flag; }
	public boolean isFilled()				{ return mFilled; }

	boolean mFramed;
	boolean mFilled;
	private int mFrameColor;

	public Geometry()
	{
		// Colors default from mStyle. The box starts both framed and filled.
		setFrameColor(mStyle.getFrameColor(false));
		setFillColor(mStyle.getBackgroundColor(false));
		mFramed = true;
		mFilled = true;
	}
}
