// Stand-in for a sequence on the device's audio chip: takes MIDI, RMF and ringtone data and plays for the length the data gives.
package danger.audio;

import danger.util.DEBUG;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Track;

/**
 * A sequence of the desktop audio chip (see DesktopAudio). MIDI data is parsed with
 * javax.sound.midi (length, title from the first track-name event); RMF has no parser here and
 * counts as kRmfLength long; a ringtone (hex text of its bytes) in RTTTL text form
 * ("title:d=4,o=5,b=63:notes") gives its title and length, other ringtone data counts as
 * kRingtoneLength long under the title "Ringtone". Control changes are kept per channel; the
 * buzzer and flasher NRPNs (on channel 0) are logged when they change.
 */
public class DesktopSequence extends Sequence
{
	/** Nominal length of RMF data, which nothing here can parse. */
	static final long kRmfLength = 3000000L;
	/** Nominal length of ringtone data that is not RTTTL text. */
	static final long kRingtoneLength = 3000000L;

	private final DesktopAudio.Playback mPlayback = new DesktopAudio.Playback(this);
	private boolean mLoaded;
	private String mTitle;

	private int mVolume = 100;
	private int mVolumeClass;
	private int mPriority;
	private int mRouteBus;
	private int mMasterTempo = 0x10000;
	private int mTranspose;

	private final boolean[] mTrackMuted = new boolean[MAX_MIDI_TRACKS];
	private final boolean[] mTrackSolo = new boolean[MAX_MIDI_TRACKS];
	private final boolean[] mChannelMuted = new boolean[MAX_MIDI_CHANNELS];
	private final boolean[] mChannelSolo = new boolean[MAX_MIDI_CHANNELS];
	private final boolean[] mChannelTransposes = new boolean[MAX_MIDI_CHANNELS];
	private final boolean[] mInstruments = new boolean[MAX_INSTRUMENTS];
	private final byte[][] mControls = new byte[MAX_MIDI_CHANNELS][128];
	private final byte[] mPrograms = new byte[MAX_MIDI_CHANNELS];
	private final byte[] mBanks = new byte[MAX_MIDI_CHANNELS];
	private final byte[] mPitchBendLSB = new byte[MAX_MIDI_CHANNELS];
	private final byte[] mPitchBendMSB = new byte[MAX_MIDI_CHANNELS];
	private boolean mNRPNSelected;
	private boolean mBuzzer, mFlasher;

	public DesktopSequence()
	{
		java.util.Arrays.fill(mChannelTransposes, true);
		for (int ch = 0; ch < MAX_MIDI_CHANNELS; ch++)
			mPitchBendMSB[ch] = 0x40;
	}

	public void destroy()
	{
		mPlayback.destroy();
		mLoaded = false;
	}

	public int getUniqueID()
	{
		return mPlayback.mID;
	}

	public String getTitle()
	{
		return mTitle;
	}

	//------------------------------------------------------------------
	// Loading
	//------------------------------------------------------------------

	public boolean loadFromMidi(byte[] array, int numBytes)
	{
		byte[] data = java.util.Arrays.copyOf(array, numBytes);
		try
		{
			javax.sound.midi.Sequence midi = MidiSystem.getSequence(new ByteArrayInputStream(data));
			return loaded(data, midi.getMicrosecondLength(), midiTitle(midi));
		}
		catch (Exception e)
		{
			DEBUG.p("AUDIO not a MIDI sequence: " + e);
			return false;
		}
	}

	/**
	 * The text of the first non-empty track-name meta event (type 3), or null.
	 */
	private static String midiTitle(javax.sound.midi.Sequence midi)
	{
		Track[] tracks = midi.getTracks();
		for (int t = 0; t < tracks.length; t++)
		{
			for (int i = 0; i < tracks[t].size(); i++)
			{
				MidiEvent event = tracks[t].get(i);
				if (event.getMessage() instanceof MetaMessage && ((MetaMessage) event.getMessage()).getType() == 3)
				{
					String name = new String(((MetaMessage) event.getMessage()).getData(), StandardCharsets.ISO_8859_1).trim();
					if (name.length() > 0)
						return name;
				}
			}
		}
		return null;
	}

	public boolean loadFromRmf(byte[] array, int numBytes)
	{
		if (Format.determineType(array) != Format.Type.RMF)
			return false;
		return loaded(java.util.Arrays.copyOf(array, numBytes), kRmfLength, null);
	}

	/**
	 * Ringtone files are not on this device's file system.
	 */
	public boolean loadFromRtx(String filename)
	{
		DEBUG.p("AUDIO no ringtone file " + filename);
		return false;
	}

	/**
	 * Loads a ringtone given as the hex text of its bytes.
	 */
	public boolean loadFromRingtone(String filename)
	{
		if (filename == null || filename.length() == 0 || filename.length() % 2 != 0)
			return false;
		byte[] data = new byte[filename.length() / 2];
		for (int i = 0; i < data.length; i++)
		{
			int hi = Character.digit(filename.charAt(2 * i), 16);
			int lo = Character.digit(filename.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0)
				return false;
			data[i] = (byte) (hi * 16 + lo);
		}
		String text = new String(data, StandardCharsets.ISO_8859_1);
		int colon = text.indexOf(':');
		if (colon >= 0 && text.chars().allMatch(c -> c >= 0x20 && c < 0x7f || c == '\r' || c == '\n'))
		{
			long length = rtttlLength(text.substring(colon + 1));
			if (length >= 0)
				return loaded(data, length, text.substring(0, colon).trim());
		}
		return loaded(data, kRingtoneLength, "Ringtone");
	}

	/**
	 * The length in microseconds of RTTTL "defaults:notes" (d = default duration, b = beats per
	 * minute; a note is [duration]letter[#][.][octave][.]), or -1 when it is not RTTTL.
	 */
	private static long rtttlLength(String rest)
	{
		int colon = rest.indexOf(':');
		if (colon < 0)
			return -1;
		int duration = 4, bpm = 63;
		String[] defaults = rest.substring(0, colon).split(",");
		for (int i = 0; i < defaults.length; i++)
		{
			String[] pair = defaults[i].trim().split("=");
			if (pair.length != 2)
				continue;
			try
			{
				if (pair[0].trim().equalsIgnoreCase("d"))
					duration = Integer.parseInt(pair[1].trim());
				else if (pair[0].trim().equalsIgnoreCase("b"))
					bpm = Integer.parseInt(pair[1].trim());
			}
			catch (NumberFormatException e)
			{
				return -1;
			}
		}
		if (duration <= 0 || bpm <= 0)
			return -1;
		// a whole note is four beats
		double wholeMicros = 4 * 60000000.0 / bpm;
		double total = 0;
		String[] notes = rest.substring(colon + 1).split(",");
		for (int i = 0; i < notes.length; i++)
		{
			String note = notes[i].trim().toLowerCase();
			if (note.length() == 0)
				continue;
			int p = 0;
			while (p < note.length() && Character.isDigit(note.charAt(p)))
				p++;
			int d = p > 0 ? Integer.parseInt(note.substring(0, p)) : duration;
			if (d <= 0 || p >= note.length() || "abcdefghp".indexOf(note.charAt(p)) < 0)
				return -1;
			double micros = wholeMicros / d;
			if (note.indexOf('.') >= 0)
				micros *= 1.5;
			total += micros;
		}
		return (long) total;
	}

	private boolean loaded(byte[] data, long lengthMicros, String title)
	{
		mPlayback.mData = data;
		mPlayback.mLengthMicros = lengthMicros;
		mTitle = title;
		mLoaded = true;
		return true;
	}

	//------------------------------------------------------------------
	// Playback
	//------------------------------------------------------------------

	public void start()
	{
		if (mLoaded)
			mPlayback.start("sequence", mVolume, mVolumeClass);
	}

	public void stop()
	{
		mPlayback.stop();
	}

	public void fadeFromToInTime(int currentValue, int targetValue, int time)
	{
		setVolume(targetValue);
	}

	public boolean isLoaded()
	{
		return mLoaded;
	}

	public boolean isDone()
	{
		return mPlayback.isDone();
	}

	public boolean areMidiEventsPending()
	{
		return false;
	}

	public synchronized void setMasterTempo(int masterTempo)
	{
		mMasterTempo = masterTempo;
	}

	public synchronized int getMasterTempo()
	{
		return mMasterTempo;
	}

	public int getMicrosecondLength()
	{
		return (int) Math.min(mPlayback.mLengthMicros, Integer.MAX_VALUE);
	}

	public void setMicrosecondPosition(int requestedPosition)
	{
		mPlayback.setPositionMicros(requestedPosition);
	}

	public int getMicrosecondPosition()
	{
		return (int) mPlayback.positionMicros();
	}

	public void pause()
	{
		mPlayback.pause();
	}

	public void resume()
	{
		mPlayback.resume();
	}

	public boolean isPaused()
	{
		return mPlayback.isPaused();
	}

	public synchronized void setRouteBus(int busID)
	{
		mRouteBus = busID;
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

	public synchronized void setPriority(int newPriority)
	{
		mPriority = newPriority;
	}

	public synchronized int getPriority()
	{
		return mPriority;
	}

	public void setLoops(int newNumberOfLoops)
	{
		mPlayback.setLoops(newNumberOfLoops);
	}

	public int getLoops()
	{
		return mPlayback.mLoops;
	}

	public synchronized int getTranspose()
	{
		return mTranspose;
	}

	public synchronized void setTranspose(int levels)
	{
		mTranspose = levels;
	}

	//------------------------------------------------------------------
	// Tracks, channels, instruments
	//------------------------------------------------------------------

	public synchronized void muteTrack(byte trackNumber)
	{
		mTrackMuted[trackNumber] = true;
	}

	public synchronized void unmuteTrack(byte trackNumber)
	{
		mTrackMuted[trackNumber] = false;
	}

	public synchronized void getTrackMuteStatus(boolean[] trackStatus)
	{
		System.arraycopy(mTrackMuted, 0, trackStatus, 0, Math.min(trackStatus.length, mTrackMuted.length));
	}

	public synchronized void soloTrack(byte trackNumber)
	{
		mTrackSolo[trackNumber] = true;
	}

	public synchronized void unSoloTrack(byte trackNumber)
	{
		mTrackSolo[trackNumber] = false;
	}

	public synchronized void getSoloTrackStatus(boolean[] trackStatus)
	{
		System.arraycopy(mTrackSolo, 0, trackStatus, 0, Math.min(trackStatus.length, mTrackSolo.length));
	}

	public synchronized void allowChannelTranspose(byte channelNumber, boolean transposes)
	{
		mChannelTransposes[channelNumber] = transposes;
	}

	public synchronized boolean doesChannelAllowTranspose(byte channelNumber)
	{
		return mChannelTransposes[channelNumber];
	}

	public synchronized void muteChannel(byte channelNumber)
	{
		mChannelMuted[channelNumber] = true;
	}

	public synchronized void unmuteChannel(byte channelNumber)
	{
		mChannelMuted[channelNumber] = false;
	}

	public synchronized void getChannelMuteStatus(boolean[] channelStatus)
	{
		System.arraycopy(mChannelMuted, 0, channelStatus, 0, Math.min(channelStatus.length, mChannelMuted.length));
	}

	public synchronized void soloChannel(byte channelNumber)
	{
		mChannelSolo[channelNumber] = true;
	}

	public synchronized void unSoloChannel(byte channelNumber)
	{
		mChannelSolo[channelNumber] = false;
	}

	public synchronized void getChannelSoloStatus(boolean[] channelStatus)
	{
		System.arraycopy(mChannelSolo, 0, channelStatus, 0, Math.min(channelStatus.length, mChannelSolo.length));
	}

	public synchronized boolean loadInstrument(int instrumentNumber)
	{
		if (instrumentNumber < 0 || instrumentNumber >= MAX_INSTRUMENTS)
			return false;
		mInstruments[instrumentNumber] = true;
		return true;
	}

	public synchronized boolean unloadInstrument(int instrumentNumber)
	{
		if (instrumentNumber < 0 || instrumentNumber >= MAX_INSTRUMENTS)
			return false;
		mInstruments[instrumentNumber] = false;
		return true;
	}

	public synchronized boolean isInstrumentLoaded(int instrumentNumber)
	{
		return instrumentNumber >= 0 && instrumentNumber < MAX_INSTRUMENTS && mInstruments[instrumentNumber];
	}

	/**
	 * General MIDI numbering: banks of 128 programs.
	 */
	public int translateBankProgramToInstrument(byte msbBank, byte lsbBank, byte programNumber, byte channelMap)
	{
		return msbBank * 128 + programNumber;
	}

	//------------------------------------------------------------------
	// Channel messages
	//------------------------------------------------------------------

	public synchronized byte getControlValue(byte channelNumber, byte controlNumber)
	{
		return mControls[channelNumber][controlNumber];
	}

	public synchronized byte getProgram(byte channelNumber)
	{
		return mPrograms[channelNumber];
	}

	public synchronized byte getBank(byte channelNumber)
	{
		return mBanks[channelNumber];
	}

	public synchronized byte getPitchBendLSB(byte channelNumber)
	{
		return mPitchBendLSB[channelNumber];
	}

	public synchronized byte getPitchBendMSB(byte channelNumber)
	{
		return mPitchBendMSB[channelNumber];
	}

	public void parseMidiData(byte data0, byte data1, byte data2, byte dataSize, int timeOfEvent)
	{
		byte channel = (byte) (data0 & 0x0f);
		switch (data0 & 0xf0)
		{
			case 0x80:
				noteOff(channel, data1, data2, timeOfEvent);
				break;
			case 0x90:
				noteOn(channel, data1, data2, timeOfEvent);
				break;
			case 0xb0:
				controlChange(channel, data1, data2, timeOfEvent);
				break;
			case 0xc0:
				programChange(channel, data1, timeOfEvent);
				break;
			case 0xe0:
				pitchBend(channel, data1, data2, timeOfEvent);
				break;
			default:
				break;
		}
	}

	/**
	 * Under the MIDI standard a note-off ends a sounding note; in this stub it does nothing,
	 * because no notes are kept.
	 */
	public void noteOff(byte channelNumber, byte noteNumber, byte releaseValue, int timeOfEvent)
	{
	}

	public void noteOnWithLoad(byte channelNumber, byte noteNumber, byte releaseValue, int timeOfEvent)
	{
		loadInstrument(mBanks[channelNumber] * 128 + mPrograms[channelNumber]);
		noteOn(channelNumber, noteNumber, releaseValue, timeOfEvent);
	}

	/**
	 * Under the MIDI standard a note-on starts a note; this stub neither sounds nor records it.
	 * Incoming notes therefore never reach the play log or the host's sequencer line, which plays
	 * only the data given at load.
	 */
	public void noteOn(byte channelNumber, byte noteNumber, byte releaseValue, int timeOfEvent)
	{
	}

	/**
	 * Keeps the value; a data entry (6) after NRPN 2/0 or 2/1 on channel 0 switches the buzzer or
	 * the flasher.
	 */
	public void controlChange(byte channelNumber, byte controlNumber, byte controlValue, int timeOfEvent)
	{
		String change = null;
		synchronized (this)
		{
			mControls[channelNumber][controlNumber] = controlValue;
			if (controlNumber == NRPN_LSB || controlNumber == NRPN_MSB)
				mNRPNSelected = true;
			else if (controlNumber == RPN_LSB || controlNumber == RPN_MSB)
				mNRPNSelected = false;
			if (channelNumber == 0 && controlNumber == DATA_MSB && mNRPNSelected
					&& mControls[0][NRPN_MSB] == NPRN_BUZZER_MSB)
			{
				boolean on = controlValue != 0;
				if (mControls[0][NRPN_LSB] == NPRN_BUZZER_LSB && on != mBuzzer)
				{
					mBuzzer = on;
					change = "buzz";
				}
				else if (mControls[0][NRPN_LSB] == NPRN_FLASHER_LSB && on != mFlasher)
				{
					mFlasher = on;
					change = "flash";
				}
				if (change != null)
					change = change + " id=" + getUniqueID() + (on ? " on" : " off");
			}
		}
		if (change != null)
			DesktopAudio.log("AUDIO " + change);
	}

	public synchronized void programBankChange(byte channelNumber, byte bankNumber, byte programNumber, int timeOfEvent)
	{
		mBanks[channelNumber] = bankNumber;
		mPrograms[channelNumber] = programNumber;
	}

	public synchronized void programChange(byte channelNumber, byte programNumber, int timeOfEvent)
	{
		mPrograms[channelNumber] = programNumber;
	}

	public synchronized void pitchBend(byte channelNumber, byte lsbValue, byte msbValue, int timeOfEvent)
	{
		mPitchBendLSB[channelNumber] = lsbValue;
		mPitchBendMSB[channelNumber] = msbValue;
	}

	public void allNotesOff(int timeOfEvent)
	{
	}
}
