/*
 * Holds one slider's state: its value and range, title, type number, slider portion width, title
 * spacing, description and bitmap set. Setters clamp negative numbers to zero, and setBitmaps
 * caches the largest bitmap width and height for layout. getCurrentBitmap maps the value onto the
 * bitmap array. A Slider and the SliderWindow it opens use one shared instance, so a change made
 * through either one is seen by both.
 */
package danger.ui;

class SliderData implements ISliderData
{
	int mValue;
	int mMinValue;
	int mMaxValue;
	String mTitle;
	int mType;
	int mSliderPortionWidth;
	int mTitleSpacing;
	String mDescription;
	Bitmap[]mBitmaps;
	int mMaxBitmapWidth;
	int mMaxBitmapHeight;
	
	public void setTitle(String value) { mTitle = value; }
	/**
	 * Only negatives are clamped here; keeping the value within the min and max range is left to
	 * the callers.
	 */
	public void setValue(int value) 
	{ 
		// no negative values
		if ( value < 0 )
			value = 0;
		 
		mValue = value; 
	} // setValue()
	public void setMinValue(int value) 
	{
		if ( value < 0 )
			value = 0;
			
		mMinValue = value; 
	} // setMinValue()
	public void setMaxValue(int value) 
	{ 
		if ( value < 0 )
			value = 0;

		mMaxValue = value; 
	} // setMaxValue()
	public void setSliderPortionWidth(int value) { mSliderPortionWidth = value; }
	public void setSliderType(int value) { mType = value; }
	/**
	 * Both maxima restart at zero and then take the largest width and height over all entries, so
	 * an empty array leaves both at zero.
	 */
	public void setBitmaps(Bitmap[]bitmaps) 
	{ 
		mBitmaps = bitmaps;
		mMaxBitmapHeight = 0;
		mMaxBitmapWidth = 0;
		
		// calculate the biggest width and biggest height of this bitmap set 
		int i;
		for ( i = 0; i < mBitmaps.length; i++ )
		{
			Bitmap bitmap = mBitmaps[i];
		
			if ( bitmap.getWidth() > mMaxBitmapWidth )
			{
				mMaxBitmapWidth = bitmap.getWidth();
			} // if
			
			if ( bitmap.getHeight() > mMaxBitmapHeight )
			{
				mMaxBitmapHeight = bitmap.getHeight();
			} // if
		} // for
	} // setBitmaps()
	public void setDescription(String value) { mDescription = value; }
	
	public String getTitle() { return mTitle; }
	public int getValue() { return mValue; }
	public int getMinValue() { return mMinValue; }
	public int getMaxValue() { return mMaxValue; }
	public int getSliderPortionWidth() { return mSliderPortionWidth; }
	public int getSliderType() { return mType; }
	public Bitmap[] getBitmaps() { return mBitmaps; }
	protected Bitmap getCurrentBitmap()
	{
		Bitmap bitmap = null;
	
		// pick the bitmap matching the current value
		if ( mBitmaps != null )
		{
			int bitmapLength = mBitmaps.length;
			
			// With 5 bitmaps and a range of 0..100, a value of 50 gives 50*3/101 = 1, which picks
			// mBitmaps[2]. A value of 99 gives 2, which picks mBitmaps[3].
			if ( bitmapLength >= 2 )
			{
				// the first and last bitmaps are for the ends of the range
				if ( mValue == mMinValue )
					return mBitmaps[0];
				
				if ( mValue == mMaxValue )
					return mBitmaps[bitmapLength - 1];
				
				// values in between map onto the middle bitmaps
				int bitmapIndex = ((mValue - mMinValue) * (bitmapLength - 2 )) / ((mMaxValue - mMinValue) + 1);
				
				bitmap = mBitmaps[bitmapIndex + 1];
			} // if
			else if ( bitmapLength == 1 )
			{
				// A value inside the range keeps the numerator below the divisor, so the index is
				// 0. An empty array falls through and returns null.
				int bitmapIndex = ((mValue - mMinValue) * bitmapLength) / (mMaxValue - mMinValue + 1);
				bitmap = mBitmaps[bitmapIndex];
			} // else 
		} // if

		return bitmap;
	} // getCurrentBitmap()
	public int getMaxBitmapWidth() { return mMaxBitmapWidth; }
	public int getMaxBitmapHeight() { return mMaxBitmapHeight; }
	
	public void setTitleSpacing(int space) { mTitleSpacing = space; }
	public int getTitleSpacing() { return mTitleSpacing; }
	
	public String getDescription() { return mDescription; }
	
	SliderData()
	{}
	
	SliderData(int type, String title, int min, int value, int max, String description)
	{
		mType = type;
		mTitle = title;
		setMinValue(min);
		setMaxValue(max);
		setValue(value);
		setDescription(description);
	} // SliderData()
	
} // class SliderData
