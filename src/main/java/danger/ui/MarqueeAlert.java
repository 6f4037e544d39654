/*
 * Holds one title-bar marquee message: text capped at 60 characters, an optional icon and a loop
 * counter. advanceLoopIndex counts the loop down, clamped at zero, and hasExpired is true once the
 * counter is zero or less. The text-and-bitmap constructor passes -1, so that alert reads as
 * expired from the start.
 */
package danger.ui;

import danger.SystemStrings;

public class MarqueeAlert implements SystemStrings
{
	public int getLoop() 
	{
		return mLoop;
	}

	public void setLoop(int loop) 
	{
		mLoop = loop;
	}

	public void advanceLoopIndex(int amount)
	{
		mLoop = mLoop - amount;
		if (mLoop < 0)
			mLoop = 0;
	}

	static final int kMarqueeMaxChars = 60;
	
	int mExpiration;
	String mText;
	Bitmap mIcon;
	int mTextWidth; // only used when rendering
	int mLoop;
	
	public Bitmap getIcon()
	{
		return mIcon;
	}	
	
	public String getText()
	{
		return mText;
	}
	
	public void setText(String s)
	{
  	if (s != null && s.length() > kMarqueeMaxChars) 
		{		
			// Longer text keeps its first 57 characters plus one ellipsis character; an
			// 80-character string becomes 58 characters.
			s = s.substring(0, kMarqueeMaxChars - 3);
			s = s + '\u2026';
		}
	
		mText = s;
	}
	
	public boolean hasExpired()
	{
		if (mLoop > 0)
			return false;
		else
			return true;
	}	
	
	public MarqueeAlert(String text, int loop)
	{
		this(text, null, loop);
	}
	
	public MarqueeAlert(String text, Bitmap bitmap)
	{
		this(text, bitmap, -1);
	}
	
	public MarqueeAlert(String text, Bitmap bitmap, int loop)
	{
  	if (text != null && text.length() > kMarqueeMaxChars) 
		{
			text = text.substring(0, kMarqueeMaxChars - 3);
			text = text + '\u2026';
		}
	
		mText = text;
		mIcon = bitmap;
		mLoop = loop;
	}	
}
