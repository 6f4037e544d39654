/*
 * Plays a DTMF digit string off the caller's thread by handing the stored string, signal length,
 * gap and volume to AudioManager.playDTMFToneString once started.
 */
package danger.audio;

class PlayDTMFThread extends Thread // Plays a DTMF tone string on its own thread
{
	private AudioManagerImpl mImp;
	private String mTones;
	private int mSignalLengthInMS;
	private int mGapBetweenSignalInMS;
	private int mVolume;

	public void run()	
	{
		// Runs on this thread, so whoever calls start() returns at once.
		AudioManager.playDTMFToneString(mTones, mSignalLengthInMS, mGapBetweenSignalInMS, mVolume);
	}

	PlayDTMFThread(AudioManagerImpl imp, String tones, int signalLengthInMs, int gapBetweenSignalInMs, int volume)
	{
 		mImp = imp;
		mTones = tones;
		mSignalLengthInMS = signalLengthInMs;
		mGapBetweenSignalInMS = gapBetweenSignalInMs;
		mVolume = volume;
	}
	
}
