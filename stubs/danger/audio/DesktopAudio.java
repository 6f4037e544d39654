// Stand-in for the device's audio chip: takes sequences and sounds, tracks what plays, and reports each one done after its data's duration.
package danger.audio;

import danger.app.Event;
import danger.app.EventType;
import danger.ui.EventManager;
import danger.util.DEBUG;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequencer;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

/**
 * The audio chip on a desktop JVM. Durations come from the data (MIDI through
 * javax.sound.midi, WAV and AIFF through javax.sound.sampled); when a sequence or sound has played
 * its length (times its loops), or is stopped, the chip reports it with an audio event (-21, what
 * -1 sequence / -2 sound stopped, data = its unique ID); destroying reports -3 / -4 (purged).
 * Every start is written to the play log (getPlayLog) and printed as
 * "AUDIO play &lt;kind&gt; id=&lt;id&gt; bytes=&lt;n&gt; volume=&lt;v&gt; class=&lt;c&gt;"; DTMF tones and
 * vibration go to the log too.
 * <p>
 * System properties: danger.audio.output - "true" also plays through javax.sound where the host
 * has an output line (default: true unless java.awt.headless is true); danger.audio.debug - the
 * debug level AudioManager reads (default 0).
 */
public class DesktopAudio extends AudioManagerImpl
{
	/** Whether sequences and sounds are also played through the host's lines. */
	static final boolean sOutput = Boolean.parseBoolean(System.getProperty("danger.audio.output",
		String.valueOf(!Boolean.getBoolean("java.awt.headless"))));

	private static final long sStartNanos = System.nanoTime();
	private static final List sPlayLog = new ArrayList();
	private static final Vector sActive = new Vector();
	private static int sNextID = 1;
	private static Thread sChip;

	private final int[] mVolumes = new int[16];

	//------------------------------------------------------------------
	// For tests: what the chip was asked to play
	//------------------------------------------------------------------

	/**
	 * Every play, DTMF tone and vibration so far, oldest first.
	 */
	public static List getPlayLog()
	{
		synchronized (sPlayLog)
		{
			return new ArrayList(sPlayLog);
		}
	}

	public static void clearPlayLog()
	{
		synchronized (sPlayLog)
		{
			sPlayLog.clear();
		}
	}

	/**
	 * The volume last set for a volume class (0 master .. 8 flasher).
	 */
	public synchronized int getClassVolume(int volType)
	{
		return mVolumes[volType];
	}

	static void log(String line)
	{
		synchronized (sPlayLog)
		{
			sPlayLog.add(line);
		}
		DEBUG.p(line);
	}

	static synchronized int nextID()
	{
		return sNextID++;
	}

	//------------------------------------------------------------------
	// AudioManagerImpl
	//------------------------------------------------------------------

	public boolean isBuiltIn()
	{
		return true;
	}

	public int getDebugLevel()
	{
		return Integer.getInteger("danger.audio.debug", 0).intValue();
	}

	public void vibrate(int dTime)
	{
		log("AUDIO vibrate " + dTime);
	}

	public void playDTMFTone(char x, int ntime, int siltime, int volume)
	{
		if ("0123456789*#+".indexOf(x) < 0)
			return;
		log("AUDIO dtmf " + x + " on=" + ntime + " off=" + siltime + " volume=" + volume);
	}

	public void playDTMFToneString(String x, int ntime, int siltime, int volume)
	{
		for (int i = 0; i < x.length(); i++)
			playDTMFTone(x.charAt(i), ntime, siltime, volume);
	}

	public void testToneFrequency(int tf)
	{
	}

	public void testTone(boolean start)
	{
	}

	/**
	 * Microseconds since the chip started; wraps as an int.
	 */
	public int getTime()
	{
		return (int) ((System.nanoTime() - sStartNanos) / 1000L);
	}

	/**
	 * Stops what plays in the volume classes of the mask: class c is bit (1 &lt;&lt; (c - 1)), so 3
	 * is foreground (1) and background (2).
	 */
	public void stopAll(int classMask)
	{
		Object[] playing = sActive.toArray();
		for (int i = 0; i < playing.length; i++)
		{
			Playback p = (Playback) playing[i];
			int volumeClass = p.mOwner instanceof Sequence
				? ((Sequence) p.mOwner).getVolumeClass() : ((Sound) p.mOwner).getVolumeClass();
			if (volumeClass > 0 && (classMask & (1 << (volumeClass - 1))) != 0)
				p.stop();
		}
	}

	synchronized void setVolume(int volType, int volume)
	{
		mVolumes[volType] = volume;
		if (getDebugLevel() > 0)
			DEBUG.p("AUDIO volume class " + volType + " = " + volume);
	}

	synchronized int getVolume(int volType)
	{
		return mVolumes[volType];
	}

	public Sequence createSequence(boolean async, int volClass) throws AudioException
	{
		DesktopSequence sequence = new DesktopSequence();
		sequence.setVolumeClass(volClass);
		return sequence;
	}

	public Sound createSound(boolean async, int volClass) throws AudioException
	{
		DesktopSound sound = new DesktopSound();
		sound.setVolumeClass(volClass);
		return sound;
	}

	//------------------------------------------------------------------
	// The chip's clock: reports what has finished
	//------------------------------------------------------------------

	private static void runChip()
	{
		for (;;)
		{
			Object[] playing;
			synchronized (sActive)
			{
				while (sActive.isEmpty())
				{
					try
					{
						sActive.wait();
					}
					catch (InterruptedException e)
					{
						return;
					}
				}
				playing = sActive.toArray();
			}
			for (int i = 0; i < playing.length; i++)
			{
				Playback p = (Playback) playing[i];
				if (p.isDone())
					p.stop();
			}
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}

	static void post(int what, int id)
	{
		EventManager.processEvent(new Event(EventType.EVENT_AUDIO, what, id));
	}

	/**
	 * The play state of one sequence or sound: when it started, its length and loops, its output
	 * line on the host (if any).
	 */
	static class Playback
	{
		final Object mOwner;
		final int mID = nextID();
		final boolean mIsSequence;
		byte[] mData;
		long mLengthMicros;
		int mLoops;				// extra plays; -1 = until stopped
		private boolean mPlaying;
		private long mStartNanos;
		private long mPausedAt;
		private long mOffsetMicros;
		private Object mLine;

		Playback(Object owner)
		{
			mOwner = owner;
			mIsSequence = owner instanceof Sequence;
		}

		void start(String kind, int volume, int volumeClass)
		{
			synchronized (this)
			{
				stopLine();
				mPlaying = true;
				mPausedAt = 0;
				mOffsetMicros = 0;
				mStartNanos = System.nanoTime();
				log("AUDIO play " + kind + " id=" + mID + " bytes=" + (mData == null ? 0 : mData.length)
					+ " volume=" + volume + " class=" + volumeClass);
				if (sOutput && mData != null)
					mLine = openLine();
			}
			synchronized (sActive)
			{
				if (!sActive.contains(this))
					sActive.addElement(this);
				if (sChip == null)
				{
					sChip = new Thread(DesktopAudio::runChip, "AudioChip");
					sChip.setDaemon(true);
					sChip.start();
				}
				sActive.notifyAll();
			}
		}

		/**
		 * Ends playback (if playing) and reports it stopped.
		 */
		void stop()
		{
			synchronized (this)
			{
				if (!mPlaying)
					return;
				mPlaying = false;
				mOffsetMicros = 0;
				stopLine();
			}
			sActive.removeElement(this);
			post(mIsSequence ? EventType.WHAT_SEQUENCE_STOPPED : EventType.WHAT_SOUND_STOPPED, mID);
		}

		void destroy()
		{
			stop();
			mData = null;
			post(mIsSequence ? EventType.WHAT_SEQUENCE_PURGED : EventType.WHAT_SOUND_PURGED, mID);
		}

		synchronized void setLoops(int loops)
		{
			mLoops = loops;
			if (mLine instanceof Clip)
				((Clip) mLine).loop(loops < 0 ? Clip.LOOP_CONTINUOUSLY : loops);
			else if (mLine instanceof Sequencer)
				((Sequencer) mLine).setLoopCount(loops < 0 ? Sequencer.LOOP_CONTINUOUSLY : loops);
		}

		synchronized boolean isDone()
		{
			return !mPlaying || (mLoops >= 0 && elapsedMicros() >= mLengthMicros * (mLoops + 1L));
		}

		private long elapsedMicros()
		{
			long now = mPausedAt != 0 ? mPausedAt : System.nanoTime();
			return (now - mStartNanos) / 1000L + mOffsetMicros;
		}

		/**
		 * Microseconds into the data; 0 when not playing.
		 */
		synchronized long positionMicros()
		{
			if (!mPlaying || mLengthMicros <= 0)
				return 0;
			return elapsedMicros() % mLengthMicros;
		}

		synchronized void setPositionMicros(long position)
		{
			mOffsetMicros = position;
			mStartNanos = mPausedAt != 0 ? mPausedAt : System.nanoTime();
		}

		synchronized void pause()
		{
			if (mPlaying && mPausedAt == 0)
			{
				mPausedAt = System.nanoTime();
				if (mLine instanceof Clip)
					((Clip) mLine).stop();
				else if (mLine instanceof Sequencer)
					((Sequencer) mLine).stop();
			}
		}

		synchronized void resume()
		{
			if (mPausedAt != 0)
			{
				mStartNanos += System.nanoTime() - mPausedAt;
				mPausedAt = 0;
				if (mLine instanceof Clip)
					((Clip) mLine).start();
				else if (mLine instanceof Sequencer)
					((Sequencer) mLine).start();
			}
		}

		synchronized boolean isPaused()
		{
			return mPausedAt != 0;
		}

		/**
		 * Plays the data through the host where it has a line; null where it has none.
		 */
		private Object openLine()
		{
			Sequencer sequencer = null;
			Clip clip = null;
			try
			{
				if (mIsSequence)
				{
					sequencer = MidiSystem.getSequencer();
					sequencer.open();
					sequencer.setSequence(new ByteArrayInputStream(mData));
					sequencer.setLoopCount(mLoops < 0 ? Sequencer.LOOP_CONTINUOUSLY : mLoops);
					sequencer.start();
					return sequencer;
				}
				clip = AudioSystem.getClip();
				clip.open(AudioSystem.getAudioInputStream(new ByteArrayInputStream(mData)));
				clip.loop(mLoops < 0 ? Clip.LOOP_CONTINUOUSLY : mLoops);
				return clip;
			}
			catch (Exception | LinkageError e)
			{
				if (sequencer != null)
					sequencer.close();
				if (clip != null)
					clip.close();
				if (AudioManager.getDebugLevel() > 0)
					DEBUG.p("AUDIO no host output: " + e);
				return null;
			}
		}

		private void stopLine()
		{
			if (mLine instanceof Clip)
				((Clip) mLine).close();
			else if (mLine instanceof Sequencer)
				((Sequencer) mLine).close();
			mLine = null;
		}
	}
}
