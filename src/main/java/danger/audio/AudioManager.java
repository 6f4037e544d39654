package danger.audio;

import danger.app.Event;
import danger.app.Listener;
import danger.util.DEBUG;
import danger.util.VectorUtils;

import java.util.Vector;

/**
 * This class manages system-wide audio settings, generation and playback of musical notes, sequences and digitally sampled sounds.
 */
public class AudioManager {

	/**
	 * UNKNOWN_SEQUENCE, UNKNOWN_SOUND and META are small positive constants, so they cannot
	 * collide with the negative IDs in AudioIDs.
	 */
	public static final int UNKNOWN_SEQUENCE = 1;
	public static final int UNKNOWN_SOUND = 2;
	public static final int META = 3;


    /**
     *  Predefined time constants in microseconds.
     */

	public static final int NOW = 0;
    /**
     * All times are in microseconds, matching getTime(). For example, QUARTER_SECOND is 250000.
     */
    public static final int ONE_SECOND = 1000000;
    public static final int HALF_SECOND = 1000000 / 2;
    public static final int QUARTER_SECOND = 1000000 / 4;
    public static final int EIGHTH_SECOND = 1000000 / 8;
	
	/**
	 * This stays null until installImpl runs. Methods that call sImpl without a null check must
	 * not be used before then.
	 */
	static private AudioManagerImpl sImpl;
	
	/**
	 * Set the instance of the AudioManagerImpl to which this
	 * class will delegate its behaviour.
	 */
	static public void installImpl(AudioManagerImpl impl) {
		// This must come before the isBuiltIn() check below, which reads sImpl.
		sImpl = impl;

		DEBUG.p("\nConfiguring Audio...\n");

		ToneGallery.initialize();
		Meta.initialize();     
		VolumeManager.initialize(); 
		ProfileGallery.initialize();
		
		if (!isBuiltIn())
			{DEBUG.p("NO AUDIO SUPPORT\n"); }
		else {
		   Profile profile;
		   profile = ProfileGallery.getCurrent();

		   if (profile != null)
			{DEBUG.p("\nAUDIO... OKAY. Using (" + profile.getName() + ") profile.\n"); }
		   else
			{ DEBUG.p("\nAUDIO... OKAY. No profile selected.\n"); }		
			}

	}
	
	/**
	 * Initializes the sysapp-side handlers and registers the audio services.
	 */
	static public void initializeFromSysApp() {
		//initialize the required handlers
		ToneManager.initializeFromSysApp();
		ToneGallery.initializeFromSysApp();
		ProfileGallery.initializeFromSysApp();

		// now register the datahandler
		AudioServices.register();
	}

    /**
     * Determine if audio management is supported on the target device.
     * @return true if audio management is supported on this platform, and false otherwise.
     */
	public static boolean isBuiltIn() {
		// This reports false rather than failing when no implementation is installed.
		return sImpl != null ? sImpl.isBuiltIn() : false;
	}

	/**
	 * Returns the debug level of the AudioManager
	 */
	public static int getDebugLevel() {
		// This is 0 (no diagnostics) when no implementation is installed.
		return sImpl != null ? sImpl.getDebugLevel() : 0;
	}	

	// ========================================================
		// ============= vibrator support  
	// ========================================================

    /**
     *  Vibrate for a given time. If the vibrator volume is 0, then nothing happens.
     *  @param dTime the duration to vibrate.
     *  @see VolumeManager
     */

	 public static void vibrate(int dTime) {
		
		 // volume type 7 is the vibrator
		 if (VolumeManager.getVolume(7) != 0)
			sImpl.vibrate(dTime);
	}
				   
	// ========================================================
	// === Tone Generator Interface
	// ========================================================

	/**
	 * Play a DTMF tone string in a <b>separate</b> thread.
	 * @param x the characters to be converted to tones.
	 * @param ntime the duration the tone is to be heard.
	 * @param siltime the duration a pause is inserted between DTMF.
	 * @param volume the volume of the DTMF tone.
	 */
	
	public static void playDTMFToneStringAsync(String x, int ntime, int siltime, int volume) {
		
		// Without an installed implementation this is a silent no-op and no thread is started.
		if (sImpl != null )
			new PlayDTMFThread(sImpl, x, ntime, siltime, volume).start();
	}

	/**
	 * Play a single character DTMF tone in a separate thread.
	 * @param x the dialing character to be converted to frequency coefficients.
	 * @param ntime the duration the tone is to be heard.
	 * @param siltime the duration a pause is inserted after the tone.
	 * @param volume the volume of the DTMF tone.
	 */
	
	public static void playDTMFToneAsync(char x, int ntime, int siltime, int volume) {
		
		// A single character goes through the string path, so it also plays on its own thread.
		playDTMFToneStringAsync(String.valueOf(x),ntime,siltime,volume);
	}
		
							
	/**
	 * Play a single DTMF tone.
	 * @param x the dialing character to be converted to frequency coefficients.
	 * @param ntime the duration the tone is to be heard.
	 * @param siltime the duration a pause is inserted after the tone.
	 * @param volume the volume of the DTMF tone.
	 */

	public static void playDTMFTone(char x, int ntime, int siltime, int volume)
	{ if (sImpl != null )
			sImpl.playDTMFTone(x,ntime,siltime,volume);
	}
	
	/**
	 * Play a DTMF tone sequence for each character in the string 
	 * @param x the characters to be converted to tones.
	 * @param ntime the duration the tone is to be heard.
	 * @param siltime the duration a pause is inserted between DTMF.
	 * @param volume the volume of the DTMF tone.
	 */	
	public static void playDTMFToneString(String x, int ntime, int siltime, int volume) {
		
		// Without an installed implementation this is a silent no-op.
		if (sImpl != null )
			sImpl.playDTMFToneString(x,ntime,siltime,volume);
	}
		
	/**
	 * Play a single tone at a specified frequency. For testing only.
	 * @param tf the frequency of the tone to be generated. 
	 */	
	public static void testToneFrequency(int tf)
		{sImpl.testToneFrequency(tf); }

	/**
	 * Play a test tone.
	 * @param b if true, play the test tone. If false, stop any tone that is playing.
	 * @see #testToneFrequency(int)
	 */	
	public static void testTone(boolean b)
		{sImpl.testTone(b); }

	// ========================================================
	// === Sequence generator
	// ========================================================

	/**
	 * Create a Sequence object.
	 * @param async if true, prebuild the sound.  Otherwise, build it when needed.
	 * @param volClass the class of volume passed to the implementation.
	 * @see VolumeManager
	 */	
	public static Sequence createSequence(boolean async, int volClass)
			throws AudioException
	{
		Sequence seq = sImpl.createSequence(async, volClass);
		if (seq != null) {
		   seq.setVolumeClass(volClass);
		   seq.setRouteBus(3);
		}
		return seq;
	}

  	/**
	 * Create a Sequence object with volume class 1.
	 * @param async if true, prebuild the sound.  Otherwise, build it when needed.
	 */	
    public static Sequence createSequence(boolean async)
       throws AudioException
    {
       // The default volume class for sequences is 1.
       return createSequence(async, 1);
    }

	/**
	 * Create an asynchronous Sequence object.
	 */	
    public static Sequence createSequence()
       throws AudioException
    {
       // The no-argument form is asynchronous (prebuilt) with volume class 1.
       return createSequence(true, 1);
    }

    
	// ========================================================
	// === Digitally sampled sound based on byte array
	// ========================================================
	
	/**
	 * Create a Sound object.
	 * @param async if true, prebuild the sound.  Otherwise, build it when needed.
	 * @param volClass the class of volume passed to the implementation.
	 */	
   public static Sound createSound(boolean async, int volClass)
      throws AudioException
   {
      Sound sound = sImpl.createSound(async, volClass);
		if( sound != null) {
		   sound.setVolumeClass(volClass);
		   sound.setRouteBus(3);
		}
		return sound;
   }
    

	/**
	 * Create a Sound object with volume class 2.
	 * @param async if true, prebuild the sound.  Otherwise, build it when needed.
	 */	
 	public static Sound createSound(boolean async)
        throws AudioException
	{
		// Sounds default to volume class 2, unlike sequences, which default to 1.
		return createSound(async, 2);
	}


	/**
	 * Create an asynchronous Sound object.
	 */	
	public static Sound createSound()
        throws AudioException
	{
		return createSound(true, 2);
	}

	/**
	 * Register a listener to get audio events
	 */
	public static void registerForAudioEvents(Listener l) {
		// The listener Vector is guarded by its own monitor, shared with unregister and dispatch.
		synchronized (sAudioEventListeners)
		{
			sAudioEventListeners.addElement(l);
		}
	}
	
	/**
	 * Unregister a listener to get audio events
	 */
	public static void unregisterForAudioEvents(Listener l) {
		synchronized (sAudioEventListeners)
		{
			VectorUtils.eqRemoveElement(sAudioEventListeners, l);
		}
	}
	
	private static final void pDispatchAudioEvent(Event evt) {
		synchronized (sAudioEventListeners)
		{
			// Listeners receive events in registration order while the list monitor is held.
			for (int i=0, len = sAudioEventListeners.size(); i < len; i++)
			{
				Listener l = (Listener) sAudioEventListeners.elementAt(i);
				l.sendEvent(evt);
			}
		}
	}
	
	public static void eventAudio(Event evt)
	{
		// Every audio event reaches listeners first, whatever its code. The switch below only adds
		// debug output.
		pDispatchAudioEvent(evt);
		
		switch(evt.what)
		{
			// Only codes -4 to -1 are logged, and only when the debug level is above 1. Other
			// codes are dispatched only.
			case -4:
				if (getDebugLevel() > 1)
				DEBUG.p("AUDIO::EVENT_AUDIO:WHAT_SOUND_PURGED "+evt.data);
			break;
			case -3:
				if (getDebugLevel() > 1)
				DEBUG.p("AUDIO::EVENT_AUDIO:WHAT_SEQUENCE_PURGED "+evt.data);
			break;
			case -2:				
				if (getDebugLevel() > 1)
				DEBUG.p("AUDIO::EVENT_AUDIO:WHAT_SOUND_STOPPED "+evt.data);
			break;
			case -1:
				if (getDebugLevel() > 1)
				DEBUG.p("AUDIO::EVENT_AUDIO:WHAT_SEQUENCE_STOPPED "+evt.data);
			break;
		}		
	}
		
	// audio package only
	static void setVolume(int volType, int volume)
		{sImpl.setVolume(volType,volume); }

	// audio package only
	static int getVolume(int volType) {
		return sImpl.getVolume(volType);
	}

    public static void stopAll(int id)
        { sImpl.stopAll(id); }
    
    public static int getTime()
       { return sImpl.getTime(); }
    
    /**
     * For example, a getTime() of 1000000 gives 1250000 microseconds.
     */
    public static int getTimePlusQuarterSecond()
       { return getTime() + QUARTER_SECOND; }

    public static int getTimePlusHalfSecond()
       { return getTime() + HALF_SECOND; }

    public static int getTimePlusOneSecond()
       { return getTime() + ONE_SECOND; }

    public static int getTimePlusEighthSecond()
       { return getTime() + EIGHTH_SECOND; }

    
	/*
	 * No-exception play method which returns
	 * ready to play things.  The caller should feel free
	 * to monkey with them and restart them.
	 * 
	 * The return type is actually a Sequence or a Sound
	 */
    public static Object play(byte[] data) {
        Object x = null;
        
        // Types 1 and 2 are built as a Sequence and types 3 and 4 as a Sound. Any other type
        // returns null.
        switch (Format.determineType(data)) {
        // sequence formats
        case 1:
        case 2:
            Sequence s = Sequence.play(data);
            if (s != null) {
                // Looping is reset on the fresh object, so the caller starts from known loop
                // settings.
                s.setLoops(0);
                x = s;
            }
            break;
            
        // sampled sound formats
        case 3:
        case 4:
            Sound s2 = Sound.play(data);
            if (s2 != null) {
                // Loop points are zeroed for the same reason as setLoops above.
                s2.setSampleLoopPoints(0, 0);
                x = s2;
            }
            break;
            
        default:
            break;
        }
        
        // This is null for an unrecognised format or when play() itself yields null. No exception
        // reaches the caller.
        return x;
    }
		
	// ========================================================
		// ============= Registered audio event listeners
	// ========================================================

	private static Vector sAudioEventListeners = new Vector();

}
