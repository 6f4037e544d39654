// Stand-in for a sampled sound on the device's audio chip: takes WAV, AIFF and raw samples and plays for the length the samples give.
package danger.audio;

import danger.util.DEBUG;

import java.io.ByteArrayInputStream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * A sound of the desktop audio chip (see DesktopAudio). WAV and AIFF data are read with
 * javax.sound.sampled for their frame count and rate. Playback length, position and loop points
 * are in units of 100 microseconds (SoundPlayer scales them by 100 to microseconds). A loop of
 * non-zero length plays until stopped; otherwise start(loops) plays the sound loops + 1 times.
 */
public class DesktopSound extends Sound
{
	private final DesktopAudio.Playback mPlayback = new DesktopAudio.Playback(this);
	private boolean mLoaded;
	private long mFrames;
	private int mRate;
	private int mLoopOffset;
	private int mLoopLength;
	private int mStartLoops;

	private int mVolume = 100;
	private int mVolumeClass;
	private int mPriority;
	private int mRouteBus;
	private boolean mBuzzer, mFlasher;

	public void destroy()
	{
		mPlayback.destroy();
		mLoaded = false;
	}

	public int getUniqueID()
	{
		return mPlayback.mID;
	}

	//------------------------------------------------------------------
	// Loading
	//------------------------------------------------------------------

	public boolean loadFromFile(byte[] data, int dataSize)
	{
		byte[] bytes = java.util.Arrays.copyOf(data, dataSize);
		try (AudioInputStream in = AudioSystem.getAudioInputStream(new ByteArrayInputStream(bytes)))
		{
			long frames = in.getFrameLength();
			int frameSize = in.getFormat().getFrameSize();
			if (frames == AudioSystem.NOT_SPECIFIED && frameSize > 0)
				frames = bytes.length / frameSize;
			int rate = Math.round(in.getFormat().getFrameRate());
			if (frames < 0 || rate <= 0)
				return false;
			return loaded(bytes, frames, rate);
		}
		catch (Exception e)
		{
			DEBUG.p("AUDIO not a WAV or AIFF sound: " + e);
			return false;
		}
	}

	/**
	 * A tone of the frequency, lasting duration milliseconds.
	 */
	public boolean loadFromFrequency(int frequency, int duration, int loop, int sustain)
	{
		if (frequency <= 0 || duration <= 0)
			return false;
		return loaded(null, duration * (long) SAMPLE_RATE_8K / 1000, SAMPLE_RATE_8K);
	}

	public boolean loadFromCustom8bit(byte[] data, int rate, int length, int loopOffset, int loopLength)
	{
		if (rate < MIN_SAMPLE_RATE || rate > MAX_SAMPLE_RATE || length < 0)
			return false;
		loaded(null, length, rate);
		return setSampleLoopPoints(framesToUnits(loopOffset), framesToUnits(loopLength));
	}

	public boolean loadFromCustom16bit(short[] data, int rate, int length, int loopOffset, int loopLength)
	{
		if (rate < MIN_SAMPLE_RATE || rate > MAX_SAMPLE_RATE || length < 0)
			return false;
		loaded(null, length, rate);
		return setSampleLoopPoints(framesToUnits(loopOffset), framesToUnits(loopLength));
	}

	private synchronized boolean loaded(byte[] data, long frames, int rate)
	{
		mPlayback.mData = data;
		mFrames = frames;
		mRate = rate;
		mLoopOffset = mLoopLength = 0;
		mPlayback.mLengthMicros = frames * 1000000L / rate;
		mLoaded = true;
		return true;
	}

	private synchronized int framesToUnits(long frames)
	{
		return mRate == 0 ? 0 : (int) (frames * 10000L / mRate);
	}

	//------------------------------------------------------------------
	// Loops and position (units of 100 microseconds)
	//------------------------------------------------------------------

	public synchronized boolean setSampleLoopPoints(int offset, int length)
	{
		if (offset < 0 || length < 0 || offset + length > getPlaybackLength())
			return false;
		mLoopOffset = offset;
		mLoopLength = length;
		mPlayback.setLoops(mLoopLength > 0 ? -1 : mStartLoops);
		return true;
	}

	public synchronized int getSampleStartLoopPoint()
	{
		return mLoopOffset;
	}

	public synchronized int getSampleEndLoopPoint()
	{
		return mLoopOffset + mLoopLength;
	}

	public synchronized int getPlaybackLength()
	{
		return framesToUnits(mFrames);
	}

	public int getPlaybackPosition()
	{
		return (int) (mPlayback.positionMicros() / 100L);
	}

	public void setPlaybackPosition(int playbackPosition)
	{
		mPlayback.setPositionMicros(playbackPosition * 100L);
	}

	/**
	 * Changing the rate changes how long the samples play.
	 */
	public synchronized void setRate(int rate)
	{
		if (rate < MIN_SAMPLE_RATE || rate > MAX_SAMPLE_RATE)
			return;
		mRate = rate;
		mPlayback.mLengthMicros = mFrames * 1000000L / rate;
	}

	public synchronized int getRate()
	{
		return mRate;
	}

	//------------------------------------------------------------------
	// Playback
	//------------------------------------------------------------------

	public boolean start(int loops)
	{
		if (!mLoaded)
			return false;
		synchronized (this)
		{
			mStartLoops = loops;
			mPlayback.setLoops(mLoopLength > 0 ? -1 : loops);
		}
		mPlayback.start("sound", getVolume(), getVolumeClass());
		return true;
	}

	public void stop()
	{
		mPlayback.stop();
	}

	public boolean isDone()
	{
		return mPlayback.isDone();
	}

	public boolean isLoaded()
	{
		return mLoaded;
	}

	public void setBuzzFlash(boolean buzzerOn, boolean flasherOn)
	{
		synchronized (this)
		{
			if (buzzerOn == mBuzzer && flasherOn == mFlasher)
				return;
			mBuzzer = buzzerOn;
			mFlasher = flasherOn;
		}
		DesktopAudio.log("AUDIO buzz id=" + getUniqueID() + (buzzerOn ? " on" : " off")
			+ " flash" + (flasherOn ? " on" : " off"));
	}

	public void fadeFromToInTime(int currentValue, int targetValue, int time)
	{
		setVolume(targetValue);
	}

	public boolean isPaused()
	{
		return mPlayback.isPaused();
	}

	public void pause()
	{
		mPlayback.pause();
	}

	public void resume()
	{
		mPlayback.resume();
	}

	public synchronized void setRouteBus(int routeID)
	{
		mRouteBus = routeID;
	}

	public synchronized void setVolumeClass(int volumeClass)
	{
		mVolumeClass = volumeClass;
	}

	public synchronized int getVolumeClass()
	{
		return mVolumeClass;
	}

	public synchronized void setVolume(int newSoloVolume)
	{
		mVolume = newSoloVolume;
	}

	public synchronized int getVolume()
	{
		return mVolume;
	}

	public synchronized void setPriority(int priority)
	{
		mPriority = priority;
	}

	public synchronized int getPriority()
	{
		return mPriority;
	}
}
