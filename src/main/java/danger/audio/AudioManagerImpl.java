package danger.audio;

// ========================================================
/**
 * Implementation of abstract class that manages
 * all audio processing for a particular platform.
 */
// ========================================================
public abstract class AudioManagerImpl {
			
   		
   // ========================================================
   // Public Audio manager calls
   // ========================================================

	/**
	 * Flag indicating if this audio platform is available, and can play sounds.
	 */
    public abstract boolean isBuiltIn();
    

    
    /** 
    * @return the debug level for the audio manager. Zero means no diagnostic printouts.
     */
   
   public abstract int getDebugLevel();
    
  
    /**
     *  Vibrate for a given time.
     * @param dTime the duration to vibrate
     */
   public abstract void vibrate(int dTime);
        
	// ========================================================
	// === Tone Generator interface
	// ========================================================

	/**
	 * Play a single DTMF tone.
	 * @param x the character to be converted to a tone.
	 * @param ntime the duration the tone is to be heard.
	 * @param siltime the silence after the tone.
	 * @param volume how loud the tone is to be heard.
	 */
	public abstract void playDTMFTone(char x, int ntime, int siltime, int volume);
	
	/**
	 * Play a series of DTMF tones.
	 * @param x the set of characters to be converted to tones.
	 * @param ntime the duration each tone to be heard.
	 * @param siltime the silences between each DTMF.
	 * @param volume how loud the tone is to be heard.
	 */
	public abstract void playDTMFToneString(String x, int ntime, int siltime, int volume);
	
	/**
	 * Play a single tone at a specified frequency. For testing only.
	 * @param tf the frequency of the tone to be generated.
	 */
	public abstract void testToneFrequency(int tf);		
	
	/**
	 * Start or stop the test tone.
	 * @param start if true, play the test tone, otherwise stop it.
	 */
	public abstract void testTone(boolean start);

	/**
	 * Results are in microseconds. AudioManager adds its microsecond constants directly to this
	 * value.
	 */
	public abstract int getTime();

	/**
	 * AudioManager.stopAll forwards its id here unchanged.
	 */
	public abstract void stopAll(int id);

	/**
	 * This is package-private, so only danger.audio can change volumes. AudioManager treats volume
	 * type 7 as the vibrator.
	 */
	abstract void setVolume(int volType, int volume);

	/**
	 * AudioManager.vibrate reads type 7 here and skips vibrating when it is 0.
	 */
	abstract int getVolume(int volType);

	/**
	 * This may return null. AudioManager then returns null without configuring the sequence.
	 */
	public abstract Sequence createSequence(boolean async, int volClass) throws AudioException;

	/**
	 * A null result is handled the same way as in createSequence.
	 */
	public abstract Sound createSound(boolean async, int volClass) throws AudioException;
  
}
