package danger.ui;

/**

A Sprite is an active rectangle with an image.
*/
public abstract class Sprite
{
	int mX, mY;						// 16.16 fixed-point position

	Point mVelocity = new Point(0, 0);
	Point mHotSpot = new Point(0, 0);

	/**
	Sets the hot spot offset
	*/
	public void setHotSpot(Point point)
	{
		setHotSpot(point.h, point.v);
	} // setHotSpot()

	/**
	Sets the hot spot offset
	*/
	public void setHotSpot(int h, int v)
	{
		mHotSpot.h = h;
		mHotSpot.v = v;
	} // setHotSpot()


	/**
	Sets the velocity, which advance() adds to the position
	*/
	public void setVelocity(Point velocity)
	{
		setVelocity(velocity.h, velocity.v);
	} // setVelocity()


	/**
	Sets the velocity, which advance() adds to the position
	*/
	public void setVelocity(int h, int v)
	{
		mVelocity.h = h;
		mVelocity.v = v;
	} // SetVelocity()


	/**
	Advances the position by the velocity
	*/
	public void advance()
	{
		// The velocity is added to the 16.16 values directly, so it is in 1/65536 pixel units:
		// 0x8000 moves half a pixel per call.
		mX += mVelocity.h;
		mY += mVelocity.v;
	} // advance()


	/**
	Sets the position
	*/
	public void setPosition(Point point)
	{
		setPosition(point.h, point.v);
	} // setPosition()


	/**
	Sets the position
	*/
	public void setPosition(int h, int v)
	{
		// Whole-pixel coordinates must fit in a signed 16 bits, from -32768 to 32767, or the high
		// bits are lost.
		mX = h << 16;
		mY = v << 16;
	} // setPosition()


	/**
	Gets the position
	*/
	public Point getPosition()
	{
		return getPosition(new Point(mX >> 16, mY >> 16));
	} // getPosition()


	/**
	Gets the position
	*/
	public Point getPosition(Point point)
	{
		// The arithmetic shift rounds toward negative infinity, so -0.5 pixels reads as -1.
		point.h = mX >> 16;
		point.v = mY >> 16;

		return point;
	} // getPosition()


	/**
	Paints ourself
	*/
	public abstract void paint(Pen pen);

} // class Sprite
