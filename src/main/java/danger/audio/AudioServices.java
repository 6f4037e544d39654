/*
 * Routes text and binary commands named "audio/..." to the audio subsystem for inspection and
 * control. register() builds one shared instance and registers it as the provider for every
 * command string, each tied to its own integer what code. When an event arrives, receiveEvent
 * unpacks the IPC message and hands it with the what code to handleMessage, which reads the
 * payload from the message's "usb_data" byte array and switches on that code. Most branches decode
 * the payload as a string, parse an id, name, volume or sub-command from it, call static methods
 * on ToneGallery, VolumeManager, Meta, ToneManager, ProfileGallery or AudioManager, and log the
 * outcome through DEBUG.
 */
package danger.audio;

import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.util.DEBUG;
import danger.util.StringUtils;

class AudioServices extends Listener
{
    /**
     * The single registered instance; once it is non-null, later calls to register() do nothing,
     * so each command string is registered only once from here.
     */
    private static AudioServices sRegistered; 

    
    /**
     * Each command string pairs with a what code that register() passes to Registrar and that
     * handleMessage switches on, so the codes must stay distinct; adding a command takes a new
     * pair, a registerProvider call and a matching case.
     */
    private static final String kAudioRenameCmd = "audio/rename";
    private static final int    kAudioRenameWhat = 0;
    
    private static final String kAudioDeleteCmd = "audio/delete";
    private static final int    kAudioDeleteWhat = 1;
    
    private static final String kAudioStartCmd = "audio/start";
    private static final int    kAudioStartWhat = 10;
    
    private static final String kAudioStartLoopedCmd = "audio/start_looped";
    private static final int    kAudioStartLoopedWhat = 11;

    private static final String kAudioStopCmd = "audio/stop";
    private static final int    kAudioStopWhat = 12;
    
    private static final String kAudioInfoCmd = "audio/info";
    private static final int    kAudioInfoWhat = 13;

    private static final String kAudioMuteCmd = "audio/mute";
    private static final int    kAudioMuteWhat = 14;
    
    private static final String kAudioUnmuteCmd = "audio/unmute";
    private static final int    kAudioUnmuteWhat = 15;
    
    private static final String kAudioSetVolumeCmd = "audio/setvolume";
    private static final int    kAudioSetVolumeWhat = 20;
    
    
    /**
     * Sub-commands are compared case-insensitively with the whole payload, so "List" matches but
     * "list " with a trailing space falls through to the usage message.
     */
    private static final String kAudioSettingsCmd = "audio/settings";
    private static final String kAudioSettingsSubCmdList = "list";
    private static final String kAudioSettingsSubCmdDump = "dump";
    private static final String kAudioSettingsSubCmdClear = "clear";
    private static final int    kAudioSettingsWhat = 50;
    
    private static final String kAudioInstallAudioCmd = "audio/install";
    private static final int    kAudioInstallAudioWhat = 900;
    
    private static final String kAudioInstallRTXCmd = "audio/install_rtx";
    private static final int    kAudioInstallRTXWhat = 901;
    
    private static final String kAudioPlayCmd = "audio/play";
    private static final int    kAudioPlayWhat = 1000;
    
    private static final String kAudioListCmd = "audio/list";
    private static final int    kAudioListWhat = 1001;
    /**
     * Class names chosen by the payload of audio/list; handleMessage maps all to -1, fore to 1,
     * back to 2, sys to 4 and custom to 8 when calling ToneGallery.listTones.
     */
    private static final String kAudioListSubCmdClassAll = "all";
    private static final String kAudioListSubCmdClassCustom = "custom";
    private static final String kAudioListSubCmdClassBack = "back";
    private static final String kAudioListSubCmdClassFore = "fore";
    private static final String kAudioListSubCmdClassUI = "sys";
    
    private static final String kAudioStateCmd = "audio/state";
    private static final int    kAudioStateWhat = 1002;
    /**
     * State types for audio/state; all shows volume, Meta and tone state in that order, while each
     * other type shows just one of them.
     */
    private static final String kAudioStateSubCmdTypeAll = "all";
    private static final String kAudioStateSubCmdTypeSys = "sys";
    private static final String kAudioStateSubCmdTypeTone = "tone";
    private static final String kAudioStateSubCmdTypeMeta = "meta";
    
    private static final String kAudioToneCmd = "audio/tone";
    private static final int    kAudioToneWhat = 1003;
    /**
     * play and play_custom start tones, details shows ToneManager state and stop calls
     * ToneManager.stop.
     */
    private static final String kAudioToneSubCmdPlayAll = "play";
    private static final String kAudioToneSubCmdPlayCustom = "play_custom";
    private static final String kAudioToneSubDetails = "details";
    private static final String kAudioToneSubStop = "stop";
    
    private static final String kAudioProfileCmd = "audio/profile";
    private static final int    kAudioProfileWhat = 1004;
    /**
     * list and clear are reserved words for audio/profile; any other payload is taken as the name
     * of a profile to make current.
     */
    private static final String kAudioProfileSubCmdList = "list";
    private static final String kAudioProfileSubCmdClear = "clear";
    
    
    /**
     * Can be called repeatedly: only the first call, while sRegistered is null, creates the
     * instance and registers all seventeen commands.
     */
    static void register()
    {
        if (sRegistered == null)
        {
            sRegistered = new AudioServices();
            
            Registrar.registerProvider(kAudioInstallRTXCmd, 
                sRegistered, kAudioInstallRTXWhat);
                
            Registrar.registerProvider(kAudioInstallAudioCmd, 
                sRegistered, kAudioInstallAudioWhat);
                
            Registrar.registerProvider(kAudioListCmd, 
                sRegistered, kAudioListWhat);
                
            Registrar.registerProvider(kAudioRenameCmd, 
                sRegistered, kAudioRenameWhat);
                
            Registrar.registerProvider(kAudioDeleteCmd, 
                sRegistered, kAudioDeleteWhat);
            
            Registrar.registerProvider(kAudioStateCmd, 
                sRegistered, kAudioStateWhat);
                
            Registrar.registerProvider(kAudioSetVolumeCmd, 
                sRegistered, kAudioSetVolumeWhat);
                
            Registrar.registerProvider(kAudioSettingsCmd,
                sRegistered, kAudioSettingsWhat);
            
            Registrar.registerProvider(kAudioStartCmd, 
                sRegistered, kAudioStartWhat);
                
            Registrar.registerProvider(kAudioStartLoopedCmd, 
                sRegistered, kAudioStartLoopedWhat);
                
            Registrar.registerProvider(kAudioStopCmd, 
                sRegistered, kAudioStopWhat);
                
            Registrar.registerProvider(kAudioInfoCmd, 
                sRegistered, kAudioInfoWhat);
                
            Registrar.registerProvider(kAudioMuteCmd, 
                sRegistered, kAudioMuteWhat);
                
            Registrar.registerProvider(kAudioUnmuteCmd, 
                sRegistered, kAudioUnmuteWhat);
                
            Registrar.registerProvider(kAudioPlayCmd, 
                sRegistered, kAudioPlayWhat);
                
            Registrar.registerProvider(kAudioToneCmd, 
                sRegistered, kAudioToneWhat);
                
            Registrar.registerProvider(kAudioProfileCmd, 
                sRegistered, kAudioProfileWhat);
        }
    }
    
    /**
     * Decodes one command payload according to what and acts on it; nothing is returned, so
     * results appear only as side effects in the audio classes and as DEBUG output. Unknown what
     * codes reach default and are ignored.
     */
    private final void handleMessage(int what, IPCMessage msg) 
    {
        // Every command reads its payload from this array; a message without it is dropped before
        // the switch, with no log.
        byte[] a = msg.findByteArray("usb_data");
        String commandStr = null;
        
        if (a != null)
        {
            switch (what)
            {
                // rename
                case kAudioRenameWhat:
                    commandStr = new String(a);
                    // The new name is the text after the last space, so a payload such as "5 Old
                    // Bell" yields the name "Bell"; a name cannot contain spaces through this
                    // command.
                    int id = StringUtils.toInt(commandStr);
                    int pos = commandStr.lastIndexOf(' ');
                    // Without a space, or with a trailing space that leaves an empty name, nothing
                    // is renamed and nothing is logged.
                    if (pos != -1)
                    {
                        String newName = commandStr.substring(pos + 1);
                        if (!StringUtils.isEmpty(newName))
                        {
                            ToneGallery.setNameFromID(id, newName);
                            DEBUG.p("AUDIO: Rename Tone "+id+" to "+newName);
                        }
                    }
                break;
                
                // delete
                case kAudioDeleteWhat:
                    commandStr = new String(a);
                    id = StringUtils.toInt(commandStr);
                    // An id of 0 opens the delete dialog with no target or callbacks instead of
                    // removing a tone.
                    if (id != 0)
                    {
                        ToneGallery.remove(id);
                        DEBUG.p("AUDIO: Delete Tone " + id);                      
                    }
                    else
                    {
                        ToneGallery.showDeleteRingToneDialog(null, null);
                    }
                break;
                
                // start/start_looped
                case kAudioStartWhat:
                // Both commands share this branch; the loop flag is set on the tone each time,
                // true only for start_looped, before play is called with the tone's own volume.
                case kAudioStartLoopedWhat:
                    commandStr = new String(a);
                    id = StringUtils.toInt(commandStr);
                    Tone aTone =  ToneGallery.getToneFromID(id);
                    if (aTone != null)
                    {
                        if (what == kAudioStartLoopedWhat)
                        {
                            aTone.setLoop(true);
                            DEBUG.p("AUDIO: Start Tone " + id + " looped");
                        }
                        else
                        {
                            aTone.setLoop(false);
                            DEBUG.p("AUDIO: Start Tone " + id);
                        }
                        aTone.play(aTone.getVolume());
                    }
                    else
                    {
                        DEBUG.p("AUDIO: Tone " + id + " not found");
                    }
                break;
                
                // stop
                case kAudioStopWhat:
                    commandStr = new String(a);
                    id = StringUtils.toInt(commandStr);
                    aTone =  ToneGallery.getToneFromID(id);
                    if (aTone != null)
                    {
                        aTone.stop();
                        DEBUG.p("AUDIO: Stop Tone " + id);
                    }
                    else
                    {
                        DEBUG.p("AUDIO: Tone " + id + " not found");
                    }
                break;
                
                // info
                case kAudioInfoWhat:
                    commandStr = new String(a);
                    id = StringUtils.toInt(commandStr);
                    aTone =  ToneGallery.getToneFromID(id);
                    if (aTone != null)
                    {
                        // Unknown ids are ignored without a log, unlike start and stop.
                        aTone.displayState();
                    }
                break;
                
                // mute
                case kAudioMuteWhat:
                    commandStr = new String(a);
                    id = StringUtils.toInt(commandStr);
                    DEBUG.p("AUDIO: Mute " + id);
                    // The id goes to VolumeManager as is, with no ToneGallery lookup, so no
                    // existence check is made here.
                    VolumeManager.mute(id);
                break;
                
                // unmute
                case kAudioUnmuteWhat:
                    commandStr = new String(a);
                    id = StringUtils.toInt(commandStr);
                    DEBUG.p("AUDIO: Unmute " + id);
                    VolumeManager.unmute(id);
                break;
                
                // set tone volume
                case kAudioSetVolumeWhat:
                    commandStr = new String(a);
                    id = StringUtils.toInt(commandStr);
                    // get the volume
                    pos = commandStr.lastIndexOf(' ');
                    // The volume is the number after the last space: payload "7 80" gives vol 80.
                    // With no space nothing changes and nothing is logged; when the tone exists it
                    // is only updated, not played.
                    if (pos != -1)
                    {
                        int vol = StringUtils.toInt(commandStr.substring(pos + 1));
                        aTone = ToneGallery.getToneFromID(id);
                        if (aTone != null)
                        {
                            aTone.setDefaultVolume(vol);
                            DEBUG.p("AUDIO: Set Tone " + id + " volume to " + vol);
                        }
                        else
                        {
                            DEBUG.p("AUDIO: Tone " + id + " not found");
                        }
                    }
                break;
                
                // audio specific preferences
                case kAudioSettingsWhat:
                    commandStr = new String(a);
                    // list and dump leave the switch at once and do nothing; only clear acts,
                    // removing stored tone settings, which the log says needs a reboot.
                    if (commandStr.equalsIgnoreCase(kAudioSettingsSubCmdList))
                    {
                        break;
                    }
                    else if (commandStr.equalsIgnoreCase(kAudioSettingsSubCmdDump))
                    {
                        break;
                    }
                    else if (commandStr.equalsIgnoreCase(kAudioSettingsSubCmdClear))
                    {
                        ToneGallery.removeAllStored();
                        DEBUG.p("AUDIO::clear tone settings - reboot to take effect");
                    }
                    else
                    {
                        DEBUG.p("AUDIO:  send audio/settings <cmd> | [list] [clear] [dump]");
                    }
                break;
                
                case kAudioInstallAudioWhat:
                    // The raw payload bytes are passed unchanged; the two install commands differ
                    // only in the first argument to ToneGallery.add.
                    ToneGallery.add(0, a, null, null, null, null, 1, true) ;
                break;
                
                case kAudioInstallRTXWhat:
                    ToneGallery.add(1, a, null, null, null, null, 1, true);
                break;
                
                case kAudioPlayWhat:
                    // Payloads of four bytes or fewer are ignored silently; longer ones go to
                    // AudioManager.play, whose null result is logged as invalid data.
                    if (a.length > 4)
                    {
                        var playTone = AudioManager.play(a);
                        if (playTone == null)
                        {
                            DEBUG.p("AUDIO::Can't play invalid data");
                        }
                    }
                break;
                
                case kAudioListWhat:
                    commandStr = new String(a);
                    // Maps the class name to the listTones argument; an unknown or empty payload
                    // prints the usage line.
                    if (commandStr.equalsIgnoreCase(kAudioListSubCmdClassAll))
                    {
                        ToneGallery.listTones(-1);
                    }
                    else if (commandStr.equalsIgnoreCase(kAudioListSubCmdClassFore))
                    {
                        ToneGallery.listTones(1);
                    }
                    else if (commandStr.equalsIgnoreCase(kAudioListSubCmdClassBack))
                    {
                        ToneGallery.listTones(2);
                    }
                    else if (commandStr.equalsIgnoreCase(kAudioListSubCmdClassUI))
                    {
                        ToneGallery.listTones(4);
                    }
                    else if (commandStr.equalsIgnoreCase(kAudioListSubCmdClassCustom))
                    {
                        ToneGallery.listTones(8);
                    }
                    else
                    {
                        DEBUG.p("AUDIO:  send audio/list <class> | list class of tones [all], [custom], [fore], [back], [sys]");
                    }
                break;
                
                case kAudioStateWhat:
                    commandStr = new String(a);
                    if (commandStr.equalsIgnoreCase(kAudioStateSubCmdTypeAll))
                    {
                        VolumeManager.displayState();
                        Meta.displayState();
                        ToneGallery.displayState();
                    }
                    else if (commandStr.equalsIgnoreCase(kAudioStateSubCmdTypeSys))
                    {
                        VolumeManager.displayState();
                    }
                    else if (commandStr.equalsIgnoreCase(kAudioStateSubCmdTypeTone))
                    {
                        ToneGallery.displayState();
                    }
                    else if (commandStr.equalsIgnoreCase(kAudioStateSubCmdTypeMeta))
                    {
                        Meta.displayState();
                    }
                    else
                    {
                        DEBUG.p("AUDIO:  send audio/state <type | display state for [all], [sys], [tone], [meta]");
                    }
                break;
                
                case kAudioToneWhat:
                    commandStr = new String(a);
                    // play and play_custom break out at once; playTonesByClass gets 8, the same
                    // value audio/list uses for custom.
                    if (commandStr.equalsIgnoreCase(kAudioToneSubCmdPlayAll))
                    {
                        ToneGallery.playAllTones();
                        break;
                    }
                    else if (commandStr.equalsIgnoreCase(kAudioToneSubCmdPlayCustom))
                    {
                        ToneGallery.playTonesByClass(8);
                        break;
                    }
                    else if (commandStr.equalsIgnoreCase(kAudioToneSubDetails))
                    {
                        ToneManager.displayState();
                    }
                    // A separate if, not an else-if, but since details and stop are different
                    // words at most one of the two actions runs; other payloads do nothing.
                    if (commandStr.equalsIgnoreCase(kAudioToneSubStop))
                    {
                        ToneManager.stop();
                    }
                break;
                
                case kAudioProfileWhat:
                    commandStr = new String(a);
                    // setProfile stays true unless the payload was list or clear, so every other
                    // payload is tried as a profile name.
                    boolean setProfile = true;
                    if (commandStr.equalsIgnoreCase(kAudioProfileSubCmdList))
                    {
                        setProfile = false;
                        Profile currentProfile = ProfileGallery.getCurrent();
                        DEBUG.p("AUDIO::Profiles");
                        if (currentProfile != null)
                        {
                            DEBUG.p("\t\tCurrent profile: " + currentProfile.getName());
                        }
                        int max = ProfileGallery.getSize();
                        // Lists every index below getSize, skipping null entries; the current
                        // profile, when there is one, is printed first.
                        for (int index = 0; index < max; index++)
                        {
                            Profile profile = ProfileGallery.get(index);
                            if (profile != null)
                            {
                                DEBUG.p(profile.getName());
                            }
                        }
                    }
                    if (commandStr.equalsIgnoreCase(kAudioProfileSubCmdClear))
                    {
                        ProfileGallery.resetDefaults();
                        DEBUG.p("AUDIO:Profiles defaulted. Reboot to save");
                        setProfile = false;
                    }
                    if (setProfile)
                    {
                        // A result of -1 from setCurrent is treated as failure; the break skips
                        // the success log.
                        if (ProfileGallery.setCurrent(commandStr) == -1)
                        {
                            DEBUG.p("AUDIO::Failed to set profile " + commandStr);
                            break;
                        }
                        DEBUG.p("AUDIO::Profile " + commandStr + " set");
                    }
                break;
                
                default:
                break;
            
            }
        }
    }
    
    /**
     * Both event types are handled the same way, passing the what code and the IPC message to
     * handleMessage. The method returns true for every event, including types it does not handle.
     */
    public final boolean receiveEvent(Event ev)
    {
        if (ev.type == -44)
        {
            handleMessage(ev.what, ((IPCIncoming) ev.argument).getMessage() );
        }
        else if (ev.type == -45)
        {
            handleMessage(ev.what, ((IPCIncoming) ev.argument).getMessage() );
        }
        return true;
    }
}
