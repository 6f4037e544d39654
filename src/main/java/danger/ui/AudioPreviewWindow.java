/*
 * Plays a byte array of audio in a small dialog with a title, a speaker icon, a progress bar, an
 * info line and a Stop button. Playback starts on the first show(): makePlayer hands the bytes to
 * AudioManager and wraps the result. show() then sizes the bar and info text from the player's
 * length, and a repeating timer calls handleTimer to move the bar. hide() runs from Stop, the back
 * key or the end of playback, and stops both the timer and the player.
 */
package danger.ui;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.ResourceDatabase;
import danger.app.ResourceIDs;
import danger.app.Timer;
import danger.audio.AudioManager;
import danger.audio.Sequence;
import danger.audio.Sound;
import danger.system.Strings;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

/**
 * The AudioPreviewWindow is a simple, reusable class for playing back audio.
 */
public class AudioPreviewWindow extends DialogWindow
{
	private static final int kTimer_Interval = 500; // millis
	
	ProgressBar mProgressBar;
	StaticText mInfoView;

	private Timer mTimer;
	
	private byte[] mAudioData;
	private AudioPlayer mPlayer;
	private int mAudioPosition;
	private int mAudioLength;
	
	/**
	 * Create and show an AudioPreviewWindow for a set of audio bytes.
	 */
	public static void play(String name, byte[] audioData)
	{
		AudioPreviewWindow apw = 
			new AudioPreviewWindow(name, audioData);
		apw.show();
	}
	
	public final void show() 
	{
		super.show();
		
		if(mPlayer == null)
		{
			mPlayer = makePlayer(mAudioData);
			if(mPlayer != null)
			{
				mAudioLength = mPlayer.getLength();
				
				// The length is scaled twice: divided by 1000 for the bar's maximum and by
				// 1,000,000 for the whole number in the info text, so 3,500,000 gives a bar
				// maximum of 3500 and shows 3.
				int length = mAudioLength / 1000 / 1000;
				mAudioLength = mAudioLength / 1000;				
				mProgressBar.setMaxValue(mAudioLength);

				String sizeString = StringUtils.makeSizeString(mAudioData.length);
				// A raw length under 1,000,000 yields 0, so only the byte size is shown.
				if(length > 0)
				{
					mInfoView.setText(StringFormat.fromRsrc(SystemStrings.kRsrc_AudioInfoFormat,
						String.valueOf(length), sizeString));
				}
				else 
				{
					mInfoView.setText(sizeString);
				}
				
				if(mTimer == null)
				{
					mTimer = new Timer(kTimer_Interval, true, this); 
				}
				
				mTimer.start();
			}
		}
	}	

	public final void hide() {
		super.hide();
		
		if(mTimer != null)
		{
			mTimer.stop();
		}
		
		// mPlayer is not cleared here, so showing the window again does not start a new player.
		if(mPlayer != null)
		{
			mPlayer.stop();
		}
	}
	
	public final boolean receiveEvent(Event e)
	{		
		switch (e.type)
		{
			// cancel button or back event
			case -33567:
				hide();
				return true;

			// timer tick
			case -33:
				handleTimer();
				return true;
					
			// Keys the superclass leaves unhandled are returned as unhandled, except -3, which
			// closes the window when a cancel button exists.
			case -10:
				if(!super.receiveEvent(e))
				{
					if (e.what != -3 || mCancelButton == null)
						return false;
					hide();
				}
				return true;

			default:
				return super.receiveEvent(e);
		}
	}

	void handleTimer()
	{		
		if(mPlayer != null)
		{
			int position = mPlayer.getPosition() / 1000;			

			if (mAudioPosition == mAudioLength)			
			{
				hide();	
				return;
			}
			
			// A position of 0 is taken as finished: the bar is filled to mAudioLength, and the
			// check above hides the window on the next tick, 500 ms later.
			if(position == 0)
			{
				mAudioPosition = mAudioLength;
			} else
			{
				mAudioPosition = position;
			}
	
			mProgressBar.setValue(mAudioPosition);
		} else
		{
			mProgressBar.advanceState();
		}
		mProgressBar.invalidate();
	}

	/**
	 * Playback is started inside AudioManager.play. A result that is neither a Sequence nor a
	 * Sound gives null, and show() then leaves the bar and info text alone and starts no timer.
	 */
	public static AudioPlayer makePlayer(byte[] data)
	{
		AudioPlayer player = null;
		Object obj = AudioManager.play(data);
		
		if(obj instanceof Sequence)
		{
			player = new SequencePlayer((Sequence)obj);
		} else if(obj instanceof Sound)
		{
			player = new SoundPlayer((Sound)obj);
		}
		return player;
	}
	
	public AudioPreviewWindow(String title, byte[] audioData)
	{
		// The window title comes from a resource string; the title argument is shown as outlined
		// text inside the window.
		super(Strings.get(SystemStrings.kRsrc_AudioPreviewTitle), null, 0, false);
		mAudioData = audioData;

		setBackgroundColor(mStyle.getColor(28));
		
		StaticText titleText = new StaticText(title,
			Font.findBoldOutlineSystemFont());
		titleText.setPosition(5, 2);
		titleText.setWidth(getWidth() - 8);
		titleText.fitTextToWidth();
		titleText.setStyleColor(6, 
			mStyle.getTextColor(true, true));
		titleText.setStyleColor(7, 
			mStyle.getTextOutlineColor(true, true));
		addChild(titleText);
		titleText.show();

		Container mediaContainer = new Container();
		mediaContainer.setAcceptFocus(false);
	
		Layout.positionBelow(mediaContainer, titleText, 0, 2);
		mediaContainer.setWidth(getWidth());
	
		addChild(mediaContainer);
		mediaContainer.show();
	
		ImageView iconView = new ImageView(ResourceDatabase.getSysBitmap(ResourceIDs.ID_BITMAP_SPEAKER));
		iconView.setPosition(4, 5);		
		mediaContainer.addChild(iconView);
		iconView.show();
	
		// The range 0 to 100 holds only until show() replaces the maximum with the scaled audio
		// length.
		mProgressBar = new ProgressBar(0, 0, 100);
		Layout.positionToRight(mProgressBar, iconView, 3, 5);
		mProgressBar.setWidth(mediaContainer.getWidth() - mProgressBar.getLeft() - 2);
		mediaContainer.addChild(mProgressBar);
		mProgressBar.show();
	
		StaticText info = new StaticText("");
		
		Layout.positionBelow(info, mProgressBar, mProgressBar.getLeft(), 2);
		info.setWidth(mediaContainer.getWidth() - info.getLeft() - 2);
	
		mediaContainer.addChild(info);
		info.show();
	
		mInfoView = info;
		mediaContainer.setHeight(info.getTop() + info.getHeight() + 2);

		Button cancelButton = new Button(Strings.get(SystemStrings.kRsrc_AudioStopButtonTitle));
		cancelButton.setBitmap(Button.getShortcutBackBitmap());
		cancelButton.setBitmapAlignment(1);
		cancelButton.setBitmapInvertOnHighlight(true);
		cancelButton.setEvent(this, -33567);
		
		Layout.positionBelow(cancelButton, mediaContainer, 0);
		Layout.alignRight(cancelButton, mediaContainer);	
		
		addChild(cancelButton);
		cancelButton.show();
		setFocusedChild(cancelButton);

		setBackEvent(new Event(this, -33567, 0, 0, null));
		
		snapToChildren(0, 2, 0, 0);
		centerOnScreen();
	}
}
