package danger.audio;

import danger.app.Application;
import danger.app.Resource;
import danger.app.ResourceDatabase;

/**
 * Base for single sampled or generated sounds. Unlike Sequence, buzzer and flasher state are
 * applied through setBuzzFlash rather than through NRPN messages.
 */
public abstract class Sound
{
	
	/**
	 * Accepted sample rates run from 1 to 48000 Hz, and the named common rates below all fall
	 * inside that range.
	 */
	public static final int MIN_SAMPLE_RATE = 1;
	public static final int MAX_SAMPLE_RATE = 48000;

	// common sample rates
	public static final int SAMPLE_RATE_8K = 8000;
	public static final int SAMPLE_RATE_11K = 11025;
	public static final int SAMPLE_RATE_22K = 22050;
	public static final int SAMPLE_RATE_44K = 44100;
	
	public static final int MIN_LOOP_SIZE = 20;			
	
	public abstract void destroy();
    
	/**
	 * Returns the unique ID assigned to this Sound. This ID can be
	 * used to track the source of the fired callbacks.
	 * 
	 * @return the unique iD of this object
	 */
	public abstract int getUniqueID();	
    
	/**
	 * Loads and starts with zero loops. Buzzer and flasher are not set here, whereas Sequence.play
	 * starts with mask 6. It returns null on AudioException or a failed load. A loaded sound is
	 * returned even if start() reports false.
	 */
	public static Sound play(byte [] data)
	{
		Sound sound = null;

		try
		{
		    sound = AudioManager.createSound(true);
		    
		    if(sound.loadFromFile(data, data.length) == true)
		    {
			    sound.start();
			}
		    else
		    {
		    	// A sound that failed to load is destroyed here, because the caller gets null and
		    	// cannot release it.
		    	sound.destroy();
		    	sound = null;
		    }
		}
		catch(AudioException e){ sound = null; }
		
		return sound;
	}
	
	
	/**
	 * Same as play(byte[]), but it loads by resource ID from the current application, falling back
	 * to the system database.
	 */
	public static Sound play(int resource)
	{
		Sound sound = null;

		try
		{
		    sound = AudioManager.createSound(true);
		    
		    if(sound.loadFromResource(resource) == true)
		    {
			    sound.start();
			}
		    else
		    {
		    	sound.destroy();
		    	sound = null;
		    }
		}
		catch(AudioException e){ sound = null; }
		
		return sound;
	}
	
	
	/**
	 * Load the Sound from local memory.
	 * 
	 * @param data The data from which to load the Sound.
	 * @param dataSize The size of data.
	 * @return True if load successfully, otherwise false
	 * @see Format
	 */
	public abstract boolean loadFromFile(byte [] data, int dataSize);
	

    /**
      * Load a Sound that was put into the Application Resource
      * database, using an integer resource id.  This function simply calls
      * through to loadFromResource(id, currentApp).  This function is a convenience
      * function for that same request.
      * 
      * @param resourceID the resource ID
      * @return True if load successfully, otherwise false
    */		
	public boolean loadFromResource(int resourceID) 
	{
		return loadFromResource(resourceID, Application.getCurrentApp());
	}

    /**
      * Load a Sound that was put into the Application Resource
      * database, using an integer resource id from the App 
      * specified. The resource database of the given application is
      * checked first. If the resource is not found there, the system
      * database is checked in turn.
      * 
      * This function is merely a shorcut for getResource(), getSize(),
      * getBytes() and loadFromFile().
      * 
      * @param resourceID the resource ID
      * @param app the application to retrieve the resource from
      * @return True if load successfully, otherwise false
    */
	public boolean loadFromResource(int resourceID, Application app)
	{
		boolean result  = false;
		Resource resource  = null;
		
		// Lookup order is the app's resources under type 3, then system resources under the same
		// type and ID. A null app goes straight to the system lookup.
		if(app != null)
		{
			resource = app.getResource(3, resourceID);
		}
				
		if(resource == null)
		{
			resource = ResourceDatabase.getSysResource(3, resourceID);
		}
		
		if(resource != null)
		{
			int size = resource.getSize();
			
			// An empty resource returns false and loadFromFile is never called.
			if(size != 0)
			{
				byte [] soundBytes = new byte[size];
					
				if(soundBytes != null)
				{
					resource.getBytes(soundBytes, 0, size);
					// Format detection is left to the subclass's loadFromFile, whereas Sequence
					// dispatches on Format.determineType itself.
					result = loadFromFile(soundBytes, size);
				}
			}
		}
		
		return result;
	}
	
	
	/**
	 * Load the Sound from a generated frequency.
	 * 
	 * @param frequency the frequency to play back
	 * @param duration Length of the sound when played back
	 * @param loop Where the loop starts
	 * @param sustain The sustain position of the sound
	 * @return True if load successfully, otherwise false
	 */
	public abstract boolean loadFromFrequency(int frequency, int duration, int loop, int sustain);
	
	
	/** 
	  * Load the Sound assuming data is raw 8-bit PCM.
	  * 
	  * @param data Sample data for the Sound.
	  * @param rate The Sound's sample rate.
	  * @param length The Sound's sample length.
	  * @param loopOffset The Sound sample loop offset.
	  * @param loopLength The Sound sample loop length.
	  * @return True if load successfully, otherwise false
	  */
	public abstract boolean loadFromCustom8bit(byte [] data, int rate, int length, int loopOffset, int loopLength);
	
	/**
	 * Load the Sound assuming data is raw 16-bit PCM.
	 * 
	 * @param data Sample data for the Sound.
	 * @param rate The Sound's sample rate.
	 * @param length The Sound's sample length.
	 * @param loopOffset The Sound sample loop offset.
	 * @param loopLength The Sound sample loop length.
	 * @return True if load successfully, otherwise false
	 */
	public abstract boolean loadFromCustom16bit(short [] data, int rate, int length, int loopOffset, int loopLength);
	
	/**
	 * Sets the loop points of the sound.
	 * 
	 * @param offset The starting offset.
	 * @param length The loop length.
	 * @return True if set successfully, otherwise false
	 * @see #getSampleStartLoopPoint
	 * @see #getSampleEndLoopPoint
	 * @see #MIN_LOOP_SIZE
	 */
	public abstract boolean setSampleLoopPoints(int offset, int length);
	
	/**
	 * Returns the start loop point of the sound
	 * 
	 * @return Start loop point of the sound
	 * @see #setSampleLoopPoints
	 * @see #getSampleEndLoopPoint
	 */
	public abstract int getSampleStartLoopPoint();
	
	/**
	 * Returns the end loop point of the sound
	 * 
	 * @return End loop point of the sound
	 * @see #setSampleLoopPoints
	 * @see #getSampleStartLoopPoint
	 */
	public abstract int getSampleEndLoopPoint();
	
    public abstract void setRouteBus(int routeID);
		
	/**
	 * Associates a volume class with the sound.
	 * 
	 * @param volumeClass Volume class value of the sound
	 * @see VolumeManager
	 * @see #getVolumeClass
	 */ 
	public abstract void setVolumeClass(int volumeClass);
	
	/** 
	 * Returns the volume class of the sound.
	 * 
	 * @return The Sound's volume class.
	 * @see #setVolumeClass
	 */
	public abstract int getVolumeClass();
	
    /**
      * This method assigns the volume of the Sound.
      *
      * @param newSoloVolume new volume to set
    */
	public abstract void setVolume(int newSoloVolume);
	public abstract int getVolume();
	
	/**
	 * Sets the priority for the Sound.
	 * 
	 * @param priority The sound's priority
	 * @see #getPriority
	 */
	public abstract void setPriority(int priority);
	
	/**
	 * Returns the Sound's priority.
	 * 
	 * @return The priority.
	 * @see #setPriority
	 */
	public abstract int getPriority();
	
	public abstract int getPlaybackLength();
	
	public abstract int getPlaybackPosition();
	
	public abstract void setPlaybackPosition(int playbackPosition);
    
	/**
	 * Returns whether or not the Sound is done playing.
	 * 
	 * @return True = finished, otherwise false
	 */
	public abstract boolean isDone();
	
	/**
	 * Sets the rate at which the sound will be played.
	 * 
	 * @param rate The new rate to set.
	 * @see #getRate
	 */
	public abstract void setRate(int rate);
	
	/**
	 * Returns the rate at which the Sound will be played.
	 * 
	 * @return The rate of the sample.
	 * @see #setRate
	 */
	public abstract int getRate();

	/**
	 * Starting with no argument means zero loops.
	 */
	public boolean start() { return start(0); }
	public abstract boolean start(int loops);
	
    /**
      * Perform the same action as start(), but adding filtering
      * for notifications. Bit 2 enables the buzzer, bit 4 the flasher.</p>
      *
      * @param loops passed through to start(int)
      * @param notificationEventFilter bit mask filter for notify event use
      * @return the result of start(int)
      * @see #start
    */
	public boolean start(int loops, int notificationEventFilter)
	{
		boolean success = false;
		// The mute state is the starting point, and the filter can only turn the buzzer (value 2)
		// or the flasher (value 4) off. Filter 6 keeps both as the mute state allows; filter 4
		// drops the buzzer.
		boolean buzzerOn = VolumeManager.isMuted(7) ? false : true;
		boolean flasherOn = VolumeManager.isMuted(8) ? false : true;
	
		// check for discrete manipulation of buzzer and flasher
		if((notificationEventFilter & 2) == 0)
		{
			buzzerOn = false;
		}

		if((notificationEventFilter & 4) == 0)
		{
			flasherOn = false;
		}

		success = start(loops); 
		// Runs after start(loops) and whether or not that call succeeded.
		setBuzzFlash(buzzerOn, flasherOn); 
		
		return success;
	}
	
	public abstract void stop();

    /**
      * Informs the Sound to try and set the buzz and or flash state.
    */
    public abstract void setBuzzFlash(boolean buzzerOn, boolean flasherOn);

	public abstract void fadeFromToInTime(int currentValue, int targetValue, int time);

	// query properties
	public abstract boolean isLoaded();
	
	// pause and resume
	public abstract boolean isPaused();
	public abstract void pause();
	public abstract void resume();
}
