package danger.audio;

import danger.app.Application;
import danger.app.Resource;
import danger.app.ResourceDatabase;
import danger.util.DEBUG;

/**
  * Abstract base class for sequences.  Some of the methods are implemented
  * here to allow for generic music formats (MIDI and RMF).
  */

public abstract class Sequence
{
    // MIDI channel message types
    public static final byte NOTE_ON = (byte)0x90;
    /**
     * These status bytes, like NOTE_ON above, hold the message type in the high nibble and take a
     * channel 0-15 in the low nibble. Values above 0x7F wrap negative when cast to byte, so
     * NOTE_ON is stored as -112 and NOTE_OFF as -128.
     */
    public static final byte NOTE_OFF = (byte)0x80;
    public static final byte CONTROL_CHANGE =  (byte)0xB0;
    public static final byte PROGRAM_CHANGE = (byte)0xC0;
    public static final byte PITCH_BEND = (byte)0xE0;

    // controller numbers
    public static final byte NRPN_LSB = 98;
    /**
     * Standard MIDI controller numbers. 98 and 99 select a non-registered parameter, 100 and 101
     * select a registered one, and 6 and 38 carry its data entry value. RPN and NRPN below send
     * them in that pairing.
     */
    public static final byte NRPN_MSB = 99;
    public static final byte RPN_LSB = 100;
    public static final byte RPN_MSB = 101;
    public static final byte DATA_LSB = 38;
    public static final byte DATA_MSB = 6;
    public static final byte VOLUME = 7;		//std MIDI suggested name
    public static final byte VIBRATE = 20;
    public static final byte LED_HUE = 21;
    public static final byte LED_PURITY = 22;
    public static final byte LED_BRIGHTNESS = 23;

    /**
     * Buzzer and flasher share parameter MSB 2 and differ only by LSB (0 and 1). These LSB values
     * must stay distinct so start(int) can address the two separately.
     */
    public static final byte NPRN_BUZZER_LSB = 0;			//nprn buzzer LSB
    public static final byte NPRN_BUZZER_MSB = 2;			//nprn buzzer MSB
    public static final byte NPRN_FLASHER_LSB = 1;			//nprn flasher LSB
    public static final byte NPRN_FLASHER_MSB = 2;			//nprn flasher MSB

    public static final byte MAX_MIDI_CHANNELS = 16;		//max midi channels
    public static final byte MAX_MIDI_VOLUME = 127;			//max 7-bit volume
    public static final byte MAX_MIDI_TRACKS = 65;			//max midi tracks
    public static final int  MAX_INSTRUMENTS = 128;			//0-127 (128) instruments
    public static final byte MAX_BANKS = 6;					//max banks value
    public static final byte DEFAULT_PROGRAM = 0;			//default program when channel init happens
    public static final byte DEFAULT_BANK = 0;				//default bank when channel init happens
    /**
     * Channels are counted from 0 here, so 9 is the tenth channel.
     */
    public static final byte PERCUSSION_CHANNEL = 9;        //the percussion channel


    /**
     * play() calls this to release a sequence that failed to load.
     */
    public abstract void destroy();

    /**
      * Returns the unique ID assigned to this object by the system.
      * This ID can be used to track the source of callbacks.
      *
      * @return the unique iD of this object
      */
    public abstract int getUniqueID();

    /**
     * Creates, loads and starts a sequence in one call. It returns null if creation throws
     * AudioException or the data is neither MIDI nor RMF. A null array throws NullPointerException
     * at array.length, which is not caught here.
     */
    public static Sequence play(byte [] array)
    {
        Sequence sequence = null;

        try
        {
            sequence = AudioManager.createSequence(true);

            if(sequence.loadFromFile(array, array.length) == true)
            {
                // 6 = buzzer and flasher events enabled
                sequence.start(6);
            }
            else
            {
                // A sequence that failed to load is destroyed here, because the caller gets null
                // and has no way to release it.
                sequence.destroy();
                sequence = null;
            }
        }
        catch(AudioException e)
        {
            sequence = null;
        }

        return sequence;
    }


    /**
     * Same as play(byte[]), but it loads by resource ID, looking first in the current application
     * and then in the system database.
     */
    public static Sequence play(int resourceID)
    {
        Sequence sequence = null;

        try
        {
            sequence = AudioManager.createSequence(true);

            if(sequence.loadFromResource(resourceID) == true)
            {
                // 6 = buzzer and flasher events enabled
                sequence.start(6);
            }
            else
            {
                sequence.destroy();
                sequence = null;
            }
        }
        catch(AudioException e)
        {
            sequence = null;
        }

        return sequence;
    }


    // Returns the title of the sequence.
    public abstract String getTitle();

    /**
      * Take a byte array and parse its contents to load a midi sequence.
    */
    public abstract boolean loadFromMidi(byte [] array, int numBytes);

    /**
      * Take a byte array and parse its contents to load an rmf sequence.
    */
    public abstract boolean loadFromRmf(byte [] array, int numBytes);

    /**
      * Take a filename and parse the contents to run a ring tone sequence,
      * that is to say, accept a .rtx file.
    */
    public abstract boolean loadFromRtx(String filename);

    /**
      * Take a filename and parse the contents to run a ring tone sequence.
    */
    public abstract boolean loadFromRingtone(String filename);

    /**
      * Load the Sequence from local memory. The format is determined from
      * the data; only MIDI and RMF are accepted.
      *
      * @param array The data from which to load the Sequence.
      * @param numBytes The size of data.
      * @return True if load successfully, otherwise false
      */
    public boolean loadFromFile(byte [] array, int numBytes)
    {
        boolean result = false;

        // The type is detected from the content alone; numBytes plays no part in detection and is
        // only forwarded to the loader. Any type other than 1 (MIDI) or 2 (RMF) returns false
        // without loading.
        switch(Format.determineType(array))
        {
            default:
                break;
            case 1: // MIDI
                result = loadFromMidi(array, numBytes);
                break;
            case 2: // RMF
                result = loadFromRmf(array, numBytes);
                break;
        }

        return result;
    }

    /**
      * Load a Sequence that was put into the Application Resource
      * database, using an integer resource id.  This function simply calls
      * through to loadFromResource(id, currentApp).  This function is a convenience
      * function for that same request.</p>
      *
      * The Sequence resource can only be .MIDI or .RMF formatted audio files.
      *
      * @param resourceID reference to the resource database for the sequence
      * @return True if load successfully, otherwise false
      */
    public boolean loadFromResource(int resourceID)
    {
        return loadFromResource(resourceID, Application.getCurrentApp());
    }

    /**
      * Load a Sequence that was put into the Application Resource
      * database, using an integer resource id from the App
      * specified.  The resource database of the given application is
      * checked first. If the resource is not found there, the system
      * database is checked in turn.
      *
      * This function is merely a shorcut for getResource(), getSize(),
      * getBytes() and the format specific load methods.
      *
      * @param resourceID reference to the resource database for a Sequence
      * @param app the application to retrieve the resource from
      * @return True if load successfully, otherwise false
    */
    public boolean loadFromResource(int resourceID, Application app)
    {
        boolean result  = false;
        Resource resource = null;

        // Lookup order is the given app's resources under type 4, then system resources under the
        // same type and ID. A null app goes straight to the system lookup.
        if(app != null)
        {
            resource = app.getResource(4, resourceID);
        }

        if(resource == null)
        {
            resource = ResourceDatabase.getSysResource(4, resourceID);
        }

        if(resource != null)
        {
            int size = resource.getSize();

            // An empty resource returns false without calling any loader.
            if(size != 0)
            {
                byte [] sequenceBytes = new byte[size];

                if(sequenceBytes != null)
                {
                    // The bytes are copied into an array sized exactly to the resource, so the
                    // numBytes passed on equals the array length.
                    resource.getBytes(sequenceBytes, 0, size);

                    // determine sequence type
                    switch(Format.determineType(sequenceBytes))
                    {
                        default:
                            break;
                        case 1: // MIDI
                            result = loadFromMidi(sequenceBytes, size);
                            break;
                        case 2: // RMF
                            result = loadFromRmf(sequenceBytes, size);
                            break;
                    }
                }
            }
        }

        return result;
    }

    public abstract void start();


    public void start(int eventMask, int priority)
    {
        setVolume(priority);
        start(eventMask);
    }

    /**
      * Starts playback. Bit 2 of the event mask enables buzzer events,
      * bit 4 enables flasher events.
    */
    public void start(int eventMask)
    {
        // The mute state is the starting point: the buzzer follows isMuted(7) and the flasher
        // follows isMuted(8). The mask below can only switch one off, never override a mute. Mask
        // 6 leaves both as the mute state allows, mask 2 forces the flasher off, and mask 0 forces
        // both off.
        boolean buzzerOn = VolumeManager.isMuted(7) ? false : true;
        boolean flasherOn = VolumeManager.isMuted(8) ? false : true;

        // check for discrete manipulation of buzzer and flasher
        if((eventMask & 2) == 0)
        {
            buzzerOn = false;
        }

        if((eventMask & 4) == 0)
        {
            flasherOn = false;
        }

        // start playback
        start();

        // send the flasher and buzzer states as NRPN messages on channel 0
        NRPN((byte)0, NPRN_FLASHER_LSB, NPRN_FLASHER_MSB, (byte)(flasherOn == true ? 1 : 0));
        // Both states are sent on every start, with 1 for on and 0 for off, and only after
        // playback has started. Each call passes time 0, so each picks up its own current time.
        NRPN((byte)0, NPRN_BUZZER_LSB, NPRN_BUZZER_MSB, (byte)(buzzerOn == true ? 1 : 0));

        // Reports the final states after mask and mute are applied, for example "AUDIO:buzz ON
        // flash OFF".
        if(AudioManager.getDebugLevel() > 0)
        {
            String eventStr = "";

            eventStr += "AUDIO:buzz ";

            if(buzzerOn == true)
            {
                eventStr += "ON";
            }
            else
            {
                eventStr += "OFF";
            }

            eventStr += " flash ";

            if(flasherOn == true)
            {
                eventStr += "ON";
            }
            else
            {
                eventStr += "OFF";
            }

            DEBUG.p(eventStr);
        }
    }


    public abstract void stop();

    public abstract void fadeFromToInTime(int currentValue, int targetValue, int time);

    // query properties
    public abstract boolean isLoaded();
    public abstract boolean isDone();
    public abstract boolean areMidiEventsPending();
    public abstract void setMasterTempo(int masterTempo);
    public abstract int getMasterTempo();

    // tracks
    public abstract void muteTrack(byte trackNumber);
    public abstract void unmuteTrack(byte trackNumber);
    public abstract void getTrackMuteStatus(boolean [] trackStatus);
    public abstract void soloTrack(byte trackNumber);
    public abstract void unSoloTrack(byte trackNumber);
    public abstract void getSoloTrackStatus(boolean [] trackStatus);

    // current position in time in the Sequence
    public abstract int getMicrosecondLength();
    public abstract void setMicrosecondPosition(int requestedPosition);
    public abstract int getMicrosecondPosition();

    // pause and resume playback
    public abstract void pause();
    public abstract void resume();
    public abstract boolean isPaused();

    public abstract void setRouteBus(int busID);

    // volume portion of the Sequence class
    /**
      * Used to explicitly associate a volume class with a Sequence.
      *
      * @param volumeClass Volume class value to set.
      * @see VolumeManager#getVolumeMax
    */
    public abstract void setVolumeClass(int volumeClass);

    /**
      * Returns the class with which this Sequence instance has been
      * associated.
      *
      * @return int The class to which the Sequence is associated.
      * @see VolumeManager#getVolumeMax
    */
    public abstract int getVolumeClass();

    public abstract void setVolume(int newSoloVolume);
    public abstract int getVolume( );

    /**
      * Sets the playback priority.
    */
    public abstract void setPriority(int newPriority);
    public abstract int getPriority();

    // number of loops
    public abstract void setLoops(int newNumberOfLoops);
    public abstract int getLoops();

    // transpose properties
    public abstract int getTranspose();
    public abstract void setTranspose(int levels);
    public abstract void allowChannelTranspose(byte channelNumber, boolean transposes);
    public abstract boolean doesChannelAllowTranspose(byte channelNumber);

    // midi channel properties
    public abstract void muteChannel(byte channelNumber);
    public abstract void unmuteChannel(byte channelNumber);
    public abstract void getChannelMuteStatus(boolean [] channelStatus);
    public abstract void soloChannel(byte channelNumber);
    public abstract void unSoloChannel(byte channelNumber);
    public abstract void getChannelSoloStatus(boolean [] channelStatus);


    // instruments
    public abstract boolean loadInstrument(int instrumentNumber);
    public abstract boolean unloadInstrument(int instrumentNumber);
    public abstract boolean isInstrumentLoaded(int instrumentNumber);

    // System Routing Methods (exposed for external direct control of MIDI functions)
    public abstract int translateBankProgramToInstrument(byte msbBank, byte lsbBank, byte programNumber, byte channelMap);

    // channel controls
    public abstract byte getControlValue(byte channelNumber, byte controlNumber);
    public abstract byte getProgram(byte channelNumber);
    public abstract byte getBank(byte channelNumber);
    public abstract byte getPitchBendLSB(byte channelNumber);
    public abstract byte getPitchBendMSB(byte channelNumber);

    public abstract void parseMidiData(byte data0, byte data1, byte data2, byte dataSize, int timeOfEvent);
    /**
     * The convenience overloads below all pass time 0. RPN and NRPN replace 0 with the current
     * time themselves; the abstract variants receive 0 as given.
     */
    public void parseMidiData(byte data0, byte data1, byte data2, byte dataSize)
    {
        parseMidiData(data0, data1, data2, dataSize, 0);
    }

    public abstract void noteOff(byte channelNumber, byte noteNumber, byte releaseValue, int timeOfEvent);
    public void noteOff(byte channelNumber, byte noteNumber, byte releaseValue)
     {
         noteOff(channelNumber, noteNumber, releaseValue, 0);
     }

    public abstract void noteOnWithLoad(byte channelNumber, byte noteNumber, byte releaseValue, int timeOfEvent);

    public void noteOnWithLoad(byte channelNumber, byte noteNumber, byte releaseValue)
    {
        noteOnWithLoad(channelNumber, noteNumber, releaseValue, 0);
    }

    public abstract void noteOn(byte channelNumber, byte noteNumber, byte releaseValue, int timeOfEvent);

    public void noteOn(byte channelNumber, byte noteNumber, byte releaseValue)
    {
        noteOn(channelNumber, noteNumber, releaseValue, 0);
    }

    public abstract void controlChange(byte channelNumber, byte controlNumber, byte controlValue, int timeOfEvent);

    public void controlChange(byte channelNumber, byte controlNumber, byte controlValue)
    {
        controlChange(channelNumber, controlNumber, controlValue, 0);
    }

    public abstract void programBankChange(byte channelNumber, byte bankNumber, byte programNumber, int timeOfEvent);

    public void programBankChange(byte channelNumber, byte bankNumber, byte programNumber)
    {
        programBankChange(channelNumber, bankNumber, programNumber, 0);
    }

    public abstract void programChange(byte channelNumber, byte programNumber, int timeOfEvent);
    public void programChange(byte channelNumber, byte programNumber)
    {
        programChange(channelNumber, programNumber, 0);
    }

    public abstract void pitchBend(byte channelNumber, byte lsbValue, byte msbValue, int timeOfEvent);

    public void pitchBend(byte channelNumber, byte lsbValue, byte msbValue)
    {
        pitchBend(channelNumber, lsbValue, msbValue, 0);
    }



    /**
     * Sends a registered parameter change as four control changes on one channel: select LSB,
     * select MSB, data LSB fixed at 0, then data MSB carrying lsbData. The offsets +0, +5, +7 and
     * +10 keep the two select messages ahead of the data entry. For a start time of 1000 the four
     * messages land at 1000, 1005, 1007 and 1010.
     */
    public void RPN(byte channelNumber, byte lsbCommand, byte msbCommand, byte lsbData, int timeOfEvent)
    {
        // a time of 0 means now
        if(timeOfEvent == 0)
        {
            timeOfEvent = AudioManager.getTime();
        }

        // select the parameter, then send the data entry
        controlChange(channelNumber, RPN_LSB, lsbCommand, timeOfEvent);
        controlChange(channelNumber, RPN_MSB, msbCommand, timeOfEvent + 5);
        controlChange(channelNumber, DATA_LSB, (byte)0, timeOfEvent + 7);
        controlChange(channelNumber, DATA_MSB, lsbData, timeOfEvent + 10);
    }

    public void RPN(byte channelNumber, byte lsbCommand, byte msbCommand, byte lsbData)
    {
        RPN(channelNumber, lsbCommand, msbCommand, lsbData, 0);
    }

    /**
     * Same four-step timing as RPN, but the parameter is selected with controllers 98 and 99
     * instead of 100 and 101.
     */
    public void NRPN(byte channelNumber, byte lsbCommand, byte msbCommand, byte lsbData, int timeOfEvent)
    {
        // a time of 0 means now
        if(timeOfEvent == 0)
        {
            timeOfEvent = AudioManager.getTime();
        }

        // they literally are just simple control change events
        controlChange(channelNumber, NRPN_LSB, lsbCommand, timeOfEvent);
        controlChange(channelNumber, NRPN_MSB, msbCommand, timeOfEvent + 5);
        controlChange(channelNumber, DATA_LSB, (byte)0, timeOfEvent + 7);
        controlChange(channelNumber, DATA_MSB, lsbData, timeOfEvent + 10);
    }

    public void NRPN(byte channelNumber, byte lsbCommand, byte msbCommand, byte lsbData)
    {
        NRPN(channelNumber, lsbCommand, msbCommand, lsbData, 0);
    }

    /**
      * Method used to shut off midi notes played/triggered through
      * in this class.  A time offset may be used to schedule the event.</p>
      * @param timeOfEvent offset of the shutoff
    */
    public abstract void allNotesOff(int timeOfEvent);
    public void allNotesOff() { allNotesOff(0); }
}
