/*
 * Builds, once at interface initialization, the fixed table of built-in tones and keeps it in the
 * shared array mTonePoolStatic. Six group labels are looked up from system strings, and three
 * hidden groups are compile-time strings that begin with kHiddenTag. initTonePool constructs every
 * Tone in the written order and passes one of these group constants as its last argument, so the
 * array index of a tone comes from its position in the method, not from its numeric first
 * argument.
 */
package danger.audio;

import danger.SystemStrings;
import danger.system.Strings;

/**
 * The interface is package-private, so its implicitly public static fields and its static method
 * are reachable only from danger.audio.
 */
interface ToneGalleryList {
    // Groupings for UI
    static final String kVoice = Strings.get(SystemStrings.kRsrc_Voice);
    static final String kBeeps = Strings.get(SystemStrings.kRsrc_Beeps);
    static final String kChimesFore = Strings.get(SystemStrings.kRsrc_ChimesFore);
    static final String kChimesBack = Strings.get(SystemStrings.kRsrc_ChimesBack);
    static final String kDiscreet = Strings.get(SystemStrings.kRsrc_Discreet);
    static final String kSongs = Strings.get(SystemStrings.kRsrc_Songs);
 
    // Special groupings, not visible externally
    static final String kHiddenTag = "##";
    /**
     * Concatenating two string constants yields a compile-time constant, so kUI is the literal
     * "##UI" and is usable whatever the declaration order. The same holds for kUnmutable and
     * kPhone.
     */
    static final String kUI = kHiddenTag + "UI";
    static final String kUnmutable = kHiddenTag + "unmutable";
    static final String kPhone = kHiddenTag + "phone";

    // =======================================================
    // Tone pool (static)

    static final Tone mTonePoolStatic[] = initTonePool();

    // ===============================================
    // Tone pool

    static Tone[] initTonePool() {
        // Entries fill the array from index 0 in the written order. There are 104 assignments
        // against a length of 105, so the last slot stays null. A block of new entries longer than
        // one slot throws ArrayIndexOutOfBoundsException while the interface initializes, so grow
        // the length together with the list.
        Tone tp[] = new Tone[105];
        int i=0;

        // VOICE prompts
        tp[i++] = new Tone(-150, false, false, 100, 160, 7, 2, 2, "Attention", kVoice);
        // The first argument is a different negative number on every line of this table. Keep a
        // new entry's number distinct from all existing ones, including those in other groups.
        tp[i++] = new Tone(-151, false, false, 100, 160, 7, 2, 2, "New Message", kVoice);
        tp[i++] = new Tone(-152, false, false, 100, 160, 7, 2, 2, "Reminder", kVoice);

        // UI sounds
        tp[i++] = new Tone(-105, false, false, 100, 25, 1, 4, 2, "button_back", kUI);
        tp[i++] = new Tone(-106, false, false, 100, 16, 1, 4, 2, "button_jump", kUI);
        tp[i++] = new Tone(-107, false, false, 100, 18, 1, 4, 2, "button_menu", kUI);
        tp[i++] = new Tone(-108, false, false, 100, 16, 1, 4, 2, "button_wheel", kUI);
        tp[i++] = new Tone(-109, false, false, 100, 50, 1, 4, 2, "command_reject", kUI);
        tp[i++] = new Tone(-110, false, false, 100, 18, 1, 4, 2, "command_accepted", kUI);
        tp[i++] = new Tone(-111, false, false, 100, 50, 1, 4, 2, "lid_close", kUI);
        tp[i++] = new Tone(-112, false, false, 100, 50, 1, 4, 2, "lid_open", kUI);
        tp[i++] = new Tone(-113, false, false, 100, 21, 1, 4, 2, "menu_activate", kUI);
        tp[i++] = new Tone(-114, false, false, 100, 21, 1, 4, 2, "menu_dismiss", kUI);
        tp[i++] = new Tone(-117, false, false, 100, 18, 1, 4, 2, "wheel_down", kUI);
        tp[i++] = new Tone(-118, false, false, 100, 18, 1, 4, 2, "wheel_up", kUI);
        tp[i++] = new Tone(-119, false, false, 100, 21, 1, 4, 2, "scroll_limit", kUI);
        tp[i++] = new Tone(-120, false, false, 100, 18, 1, 4, 2, "jump_to_chooser", kUI);
        tp[i++] = new Tone(-121, false, false, 100, 25, 1, 4, 2, "action_fail", kUI);
        tp[i++] = new Tone(-122, false, false, 100, 25, 1, 4, 2, "action_success", kUI);
        tp[i++] = new Tone(-123, false, false, 100, 18, 1, 4, 2, "menu_shortcut", kUI);
        tp[i++] = new Tone(-144, false, false, 100, 20, 1, 4, 2, "jump_shortcut", kUI);
        tp[i++] = new Tone(-135, false, false, 100, 8, 1, 16, 2, "type1", kUI);
        tp[i++] = new Tone(-136, false, false, 100, 8, 1, 16, 2, "key_repeat", kUI);
        tp[i++] = new Tone(-140, false, false, 100, 8, 1, 4, 2, "autoText", kUI);
        tp[i++] = new Tone(-137, false, false, 100, 13, 1, 4, 2, "page_up", kUI);
        tp[i++] = new Tone(-138, false, false, 100, 13, 1, 4, 2, "page_down", kUI);
        tp[i++] = new Tone(-139, false, false, 100, 16, 1, 4, 2, "item_delete", kUI);
        tp[i++] = new Tone(-154, false, false, 100, 25, 1, 4, 2, "empty_trash", kUI);

        // SYSTEM EVENT sounds
        tp[i++] = new Tone(-153, false, true, 100, 20, 7, 96, 3, "call_busy", kUnmutable);
        // System-event tones are split across groups. The call tones use kUnmutable or kPhone,
        // while the battery, charger, USB, startup and profile entries below use the ordinary kUI
        // group.
        tp[i++] = new Tone(-145, false, false, 100, 20, 7, 96, 3, "call_waiting", kUnmutable);
        tp[i++] = new Tone(-148, false, false, 100, 15, 7, 96, 3, "call_dropped", kUnmutable);
        tp[i++] = new Tone(-147, false, false, 100, 20, 7, 64, 3, "call_ended", kPhone);
        tp[i++] = new Tone(-146, false, true, 100, 10, 7, 64, 3, "attempt_call", kPhone);
        // low_battery is tagged kUI even though it sits in this block. It is grouped with the UI
        // sounds, whereas battery_failure_imminent is tagged kUnmutable.
        tp[i++] = new Tone(-128, false, false, 100, 200, 1, 4, 2, "low_battery", kUI);
        tp[i++] = new Tone(-149, false, false, 100, 30, 1, 96, 2, "battery_failure_imminent", kUnmutable);
        tp[i++] = new Tone(-126, false, false, 100, 40, 7, 4, 2, "charger_in", kUI);
        tp[i++] = new Tone(-127, false, false, 100, 40, 7, 4, 2, "charger_out", kUI);
        tp[i++] = new Tone(-129, false, false, 100, 40, 7, 4, 2, "USB_in", kUI);
        tp[i++] = new Tone(-130, false, false, 100, 40, 7, 4, 2, "USB_out", kUI);
        tp[i++] = new Tone(-141, false, false, 100, 100, 7, 4, 2, "startup", kUI);
        tp[i++] = new Tone(-155, false, false, 100, 100, 7, 256, 2, "profile_vol", kUI);

		// Default alert and beep
		tp[i++] = new Tone(-142, false, false, 100, 30, 7, 256, 2, "Default Alert", kChimesFore );
		tp[i++] = new Tone(-143, false, false, 100, 20, 7, 128, 2, "Default Beep", kChimesBack );
		
		// MELODIES
		tp[i++] = new Tone(-200, false, false, 100, 16, 7, 2, 2, "Blue Flute", kChimesBack );
		// Each melody appears twice under the same label, once in kChimesBack and once in
		// kChimesFore, with different numbers. A label alone therefore does not identify one
		// entry. For example, "Blue Flute" is both -200 and -270.
		tp[i++] = new Tone(-270, false, true, 100, 37, 7, 65, 2, "Blue Flute", kChimesFore );
		tp[i++] = new Tone(-273, false, false, 100, 16, 7, 2, 2, "Siren", kChimesBack );
		tp[i++] = new Tone(-274, false, true, 100, 50, 7, 65, 2, "Siren", kChimesFore );
			// DMA sounds
			tp[i++] = new Tone(-299, false, false, 100, 25, 7, 2, 2, "Music Box", kChimesBack );
			// The pairs in this block keep the back/fore layout but use adjacent numbers. Here the
			// back entry's number is one above the fore entry's (-299 and -298), whereas Klaxon's
			// back number is one below (-300 and -301).
			tp[i++] = new Tone(-298, false, true, 100, 60, 7, 65, 2, "Music Box", kChimesFore );
			tp[i++] = new Tone(-300, false, false, 100, 30, 7, 2, 2, "Klaxon", kChimesBack );
			tp[i++] = new Tone(-301, false, true, 100, 50, 7, 65, 2, "Klaxon", kChimesFore );
			// TNG sounds (-400 to -499)
			tp[i++] = new Tone(-423, false, false, 100, 33, 7, 2, 2, "Robot", kChimesBack );
			// In every pair of this block, the back entry's number is 20 below the fore entry's
			// number. For example, Robot uses -423 and -403, and Clarion uses -439 and -419.
			tp[i++] = new Tone(-403, false, true, 100, 150, 7, 65, 2, "Robot", kChimesFore );
			tp[i++] = new Tone(-424, false, false, 100, 50, 7, 2, 2, "Telephone", kChimesBack );
			tp[i++] = new Tone(-404, false, true, 100, 200, 7, 65, 2, "Telephone", kChimesFore );
			tp[i++] = new Tone(-431, false, false, 100, 30, 7, 2, 2, "Painted Echoes", kChimesBack );
			tp[i++] = new Tone(-411, false, true, 100, 90, 7, 65, 2, "Painted Echoes", kChimesFore );
			tp[i++] = new Tone(-434, false, false, 100, 33, 7, 2, 2, "Elvin Ring", kChimesBack );
			tp[i++] = new Tone(-414, false, true, 100, 100, 7, 65, 2, "Elvin Ring", kChimesFore );
			tp[i++] = new Tone(-435, false, false, 100, 30, 7, 2, 2, "Don't Touch", kChimesBack );
			tp[i++] = new Tone(-415, false, true, 100, 85, 7, 65, 2, "Don't Touch", kChimesFore );
			tp[i++] = new Tone(-436, false, false, 100, 33, 7, 2, 2, "Crickets", kChimesBack );
			tp[i++] = new Tone(-416, false, true, 100, 100, 7, 65, 2, "Crickets", kChimesFore );
			tp[i++] = new Tone(-437, false, false, 100, 33, 7, 2, 2, "Wolf", kChimesBack );
			tp[i++] = new Tone(-417, false, true, 100, 100, 7, 65, 2, "Wolf", kChimesFore );
			tp[i++] = new Tone(-439, false, false, 100, 15, 7, 2, 2, "Clarion", kChimesBack );
			tp[i++] = new Tone(-419, false, true, 100, 100, 7, 65, 2, "Clarion", kChimesFore );
			
		// BEEPS sounds
		tp[i++] = new Tone(-320, false, false, 100, 33, 7, 2, 2, "Bell 3", kBeeps );
		// Beep numbers run contiguously from -320 to -330, then fill gaps left between the melody
		// numbers. For example, -271 sits between the melody numbers -270 and -273.
		tp[i++] = new Tone(-321, false, false, 100, 33, 7, 2, 2, "Bell Blind", kBeeps );
		tp[i++] = new Tone(-322, false, false, 100, 33, 7, 2, 2, "Bell Mice", kBeeps );
		tp[i++] = new Tone(-323, false, false, 100, 33, 7, 2, 2, "Ding Dong Red", kBeeps );
		tp[i++] = new Tone(-324, false, false, 100, 33, 7, 2, 2, "Ding Dong Yellow", kBeeps );
		tp[i++] = new Tone(-325, false, false, 100, 33, 7, 2, 2, "Ding Dong Green", kBeeps );
		tp[i++] = new Tone(-326, false, false, 100, 33, 7, 2, 2, "Ding Dong Blue", kBeeps );
		tp[i++] = new Tone(-327, false, false, 100, 33, 7, 2, 2, "Ding Dong Purple", kBeeps );
		tp[i++] = new Tone(-328, false, false, 100, 33, 7, 2, 2, "BadaBing A", kBeeps );
		tp[i++] = new Tone(-329, false, false, 100, 33, 7, 2, 2, "BadaBing B", kBeeps );
		tp[i++] = new Tone(-330, false, false, 100, 33, 7, 2, 2, "BadaBing C", kBeeps );
		tp[i++] = new Tone(-271, false, false, 100, 60, 7, 2, 2, "Good Morning", kBeeps );
		tp[i++] = new Tone(-276, false, false, 100, 42, 7, 2, 2, "St. Thomas", kBeeps );
		tp[i++] = new Tone(-277, false, false, 100, 30, 7, 2, 2, "One-Up", kBeeps );
		tp[i++] = new Tone(-279, false, false, 100, 33, 7, 2, 2, "UFO", kBeeps );
		
		// DISCREET sounds (-331 to...)
		tp[i++] = new Tone(-331, false, false, 100, 100, 7, 2, 2, "Sweep", kDiscreet );
		// The discreet set continues the beep numbering without a gap, from -331 to -337.
		tp[i++] = new Tone(-332, false, false, 100, 100, 7, 2, 2, "Two Blips", kDiscreet );
		tp[i++] = new Tone(-333, false, false, 100, 100, 7, 2, 2, "Strobe", kDiscreet );
		tp[i++] = new Tone(-334, false, false, 100, 100, 7, 2, 2, "Pulsation", kDiscreet );
		tp[i++] = new Tone(-335, false, false, 100, 100, 7, 2, 2, "Doppler", kDiscreet );
		tp[i++] = new Tone(-336, false, false, 100, 100, 7, 2, 2, "USA", kDiscreet );
		tp[i++] = new Tone(-337, false, false, 100, 100, 7, 2, 2, "Yellow Alert", kDiscreet );
		
		// SONGS
		tp[i++] = new Tone(-253, false, true, 100, 150, 7, 65, 2, "T-Jingle", kSongs );
		// The songs are not in numeric order. T-Jingle (-253) comes first and Free (-244) sits
		// between -210 and -212, so code that walks the array sees them in this written order.
		tp[i++] = new Tone(-201, false, true, 100, 100, 7, 65, 2, "And Then", kSongs );
		tp[i++] = new Tone(-202, false, true, 100, 100, 7, 65, 2, "Circuit Breaker", kSongs );
		tp[i++] = new Tone(-203, false, true, 100, 100, 7, 65, 2, "Cooler New Shoes", kSongs );
		tp[i++] = new Tone(-204, false, true, 100, 75, 7, 65, 2, "Danger Girl", kSongs );
		tp[i++] = new Tone(-205, false, true, 100, 100, 7, 65, 2, "Get Away With More", kSongs );
		tp[i++] = new Tone(-206, false, true, 100, 125, 7, 65, 2, "Hip Cat", kSongs );
		tp[i++] = new Tone(-207, false, true, 100, 133, 7, 65, 2, "Oh Yeah", kSongs );
		tp[i++] = new Tone(-208, false, true, 100, 100, 7, 65, 2, "Pushing It", kSongs );
		tp[i++] = new Tone(-209, false, true, 100, 100, 7, 65, 2, "Tal Vez Despues", kSongs );
		tp[i++] = new Tone(-210, false, true, 100, 100, 7, 65, 2, "Time To Say Hello", kSongs );
		tp[i++] = new Tone(-244, false, true, 100, 125, 7, 65, 2, "Free", kSongs );
		tp[i++] = new Tone(-212, false, true, 100, 125, 7, 65, 2, "Falling For It", kSongs );
		tp[i++] = new Tone(-224, false, true, 100, 100, 7, 65, 2, "Call Me Crazy", kSongs );
		tp[i++] = new Tone(-246, false, true, 100, 100, 7, 65, 2, "Vindaloo", kSongs );
        // The returned array becomes the single shared pool. Java arrays stay mutable even in a
        // final field, so a write to an element of mTonePoolStatic is seen by every user of the
        // interface.
        return tp;
    }

}
