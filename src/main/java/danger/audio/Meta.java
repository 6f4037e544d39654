package danger.audio;

import danger.util.DEBUG;

import java.util.Vector;

/** <b>Meta</b>
  *
  * Meta is a cover for Tones that define OS-level audio behavior.
  * <p>
  * The IDs described below control much of the auditory user interface
  * experience.  You may query or set the tones and muting settings for the 
  * events represented by these IDs.
 **/

public class Meta implements MetaList {

	/** General control **/
	private static int sMetaTonesMax = 0;

	private static final int BASE =	0x70000000; /** Start of valid Meta IDs **/
	/** ==== Valid Meta IDs in from the table below ===== **/
	private static final int FIRST =			0x70000000;

	public static final int INVALID =			0;
	/** Beep Events **/
	public static final int BEEP_COMMAND_ACCECPTED = 	0x70000001; /** command Sender Started **/
	public static final int BEEP_COMMAND_REJECTED = 	0x70000002; /** command Sender Failed on Start **/
	public static final int BEEP_ACTION_SUCCESS =		0x70000003; /** command act completed successfully **/
	public static final int BEEP_ACTION_FAIL =			0x70000004; /** command act failed at the end **/
	public static final int BEEP_STARTUP_SOUND	=		0x70000005;	/** startup sounds but after machine is on **/

	/** Scrolling **/
	public static final int SCROLL_LIMIT =				0x7000000A; /** Scrolled to End or Begin of List **/
	public static final int SCROLL_WHEEL_UP	= 			0x7000000B; /** Geiger click for scrolling up**/
	public static final int SCROLL_WHEEL_DOWN	= 		0x7000000C; /** Geiger click for scrolling down **/
	/** User Feedback **/
	public static final int FEEDBACK_WHEEL_BUTTON =		0x70000014; /** Hid Feedback **/
	public static final int FEEDBACK_MENU_BUTTON =		0x70000015; /** Hid Feedback **/
	public static final int FEEDBACK_JUMP_BUTTON =		0x70000016; /** Hid Feedback **/
	public static final int FEEDBACK_BACK_BUTTON =		0x70000017; /** Hid Feedback **/
	public static final int FEEDBACK_KEY_ONCE =			0x70000018; /** Hid Feedback **/
	public static final int FEEDBACK_KEY_REPEAT =		0x70000019; /** Hid Feedback **/
	public static final int FEEDBACK_DELETE_KEY_ONCE =	0x7000001A; /** Hid Feedback **/
	public static final int FEEDBACK_DELETE_KEY_REPEAT =0x7000001B; /** Hid Feedback **/
	public static final int FEEDBACK_RETURN_KEY_ONCE =	0x7000001C; /** Hid Feedback **/
	public static final int FEEDBACK_RETURN_KEY_REPEAT =0x7000001D; /** Hid Feedback **/
	public static final int FEEDBACK_SPACE_KEY_ONCE =	0x7000001E; /** Hid Feedback **/
	public static final int FEEDBACK_SPACE_KEY_REPEAT =	0x7000001F; /** Hid Feedback **/

	/* Page Up Down*/
	public static final int FEEDBACK_PAGE_UP =			0x70000028; /** Hid Feedback **/
	public static final int FEEDBACK_PAGE_DOWN =		0x70000029; /** Hid Feedback **/
	public static final int FEEDBACK_AUTO_REPLACE =		0x7000002A; /** Hid Feedback **/
	public static final int FEEDBACK_AUTO_CAP =			0x7000002B; /** Hid Feedback **/
	public static final int FEEDBACK_PROFILE_VOL =		0x7000002C; /** Hid Feedback **/

	/**  Zoom  **/
	public static final int ZOOM_IN =					0x70000032; /** zoom in notifications **/
	public static final int ZOOM_OUT =					0x70000033; /** zoom out notifications **/
	public static final int ZOOM_OUT_FURTHER =			0x70000034; /** special case zoom out notifications **/

	/** System Level **/
	public static final int JUMP_TO_CHOOSER =			0x70000037; /** Fanfare for launching the Chooser **/
	public static final int JUMP_SHORTCUT = 			0x70000038; /** A simple thrill for launching an OS app **/

	public static final int CHARGER_CONNECTED =			0x7000003C; /** Connecting the charger **/
	public static final int CHARGER_DISCONNECTED =		0x7000003D; /** Removing the charger **/
	
	public static final int USB_CONNECTED =			0x70000042; /** USB connected **/
	public static final int USB_DISCONNECTED =		0x70000043; /** USB disconnected **/
	public static final int LOW_BATTERY =				0x70000044; /** Critically Low Battery **/
	public static final int BATTERY_FAILURE_IMMINENT =	0x70000045; /* Battery nearly exhausted */
	public static final int LID_OPEN =					0x70000046; /** Open the Lid **/
	public static final int LID_CLOSE =					0x70000047; /** Close the Lid **/
	/** Phone **/		   
	public static final int CALL_BUSY =					0x7000004A; /** Busy sound **/
	public static final int CALL_WAITING =				0x7000004B; /** Another person is calling **/
	public static final int CALL_ENDED =				0x7000004C; /** Final Call Disconnect **/
	public static final int ATTEMPT_CALL =				0x7000004D; /** Attempting to make a call **/
	public static final int CALL_DROPPED =				0x7000004E; /** Call dropped **/

	/** Menus **/
	public static final int MENU_ACTIVATION = 			0x70000050; /** Menu Activated sound **/
	public static final int MENU_DISMISS = 				0x70000051; /** Menu dismissed sound **/
	public static final int MENU_SHORTCUT = 			0x70000052; /** Menu or app specific shortcut sound **/	

	/** Misc **/
	public static final int DIALOG_OPEN =				0x7000005A; /** Dialog Raise Box **/
	public static final int DELETE_ITEM =				0x7000005B; /** Item Delete Sigh **/
	public static final int DELETE_TRASH =				0x7000005C; /** Deletion of the trash **/
	/** Global Playback Controls **/
	public static final int DEFAULT_FOREGROUND =		0x700000C8; /** Default foreground tone **/
	public static final int DEFAULT_BACKGROUND =		0x700000C9; /** Default background tone **/

	/** Internal Default Sounds **/
	public static final int SYSTEM_FOREGROUND =			0x700000CA;
	public static final int SYSTEM_BACKGROUND =			0x700000CB;

	/** Messaging/Communications **/
	public static final int DEFAULT_SMS_RING =			0x700000D2; /** Ring for SMS Messages **/

	/** ==== end of the valid ids ==== **/
	private static final int LAST =	0x700000FA;
			


	/**
	 * Resolves each entry's stored tone ID through ToneGallery, stopping at the null entry that
	 * ends mMetaNoise. The count it reaches becomes sMetaTonesMax. Every other lookup scans only
	 * that many entries, so before this runs none of them finds anything.
	 */
	public static void initialize() {
		int loop = 0; 
		
		while(mMetaNoise[loop] != null){
		 	mMetaNoise[loop].mTone = ToneGallery.getToneFromID(mMetaNoise[loop].mOriginalToneID);
			loop++;
		}
		sMetaTonesMax = loop;				
		DEBUG.p("AUDIO: " + loop + " Meta sounds installed");
	}

	/**
	 * Logs every installed entry with its current and original tone IDs, its tone's name and
	 * group, and its mute flag.
	 */
	public static void displayState() {
		DEBUG.p("#### Meta state ####");
		int loop = 0; 
		DEBUG.p("\tMetaTones installed:");
		while(loop < sMetaTonesMax){
			synchronized(mMetaNoise[loop]){
				int oid = mMetaNoise[loop].mID;
				DEBUG.p("\t\tID:"+oid
					+" ToneID: "+mMetaNoise[loop].mToneID
					+" mOriginalToneID: " +mMetaNoise[loop].mOriginalToneID
					+" Name: "+ getNameFromID(oid) 
					+" Group:"+ getGroupNameFromID(oid) 
					+" Muted:"+ (isIDMuted(oid) ? "TRUE" : "FALSE"));
				loop++;
			}
		}
	}

	
	/**
	 * Plays only when AudioManager.isBuiltIn() is true; otherwise the call does nothing.
	 */
	private static final void play(Tone tone, int volume, int routing) {
		if (AudioManager.isBuiltIn())
			tone.play(volume, routing);
	}

	/**
	 * An id of 0 or a muted id plays nothing. A non-Meta id with no tone falls back to a system
	 * tone chosen by its table class.
	 */
	public static void play(int id, int volume, int routing) {
		
		if (( id == 0 ) || isIDMuted(id))
			return;
		
		Tone tone = getToneFromID(id);

		if ((tone == null) && (!isMetaID(id))) {
			// if its not tone or internal tone, its an error
			DEBUG.p("AUDIO:Meta.play can't find tone " + id + ", playing default");
		
			int metaClass = getMetaClassFromID(id);
			if (metaClass != 0)  {
				// The foreground bit is tested last, so it wins. Class 3 gives SYSTEM_FOREGROUND,
				// class 2 gives SYSTEM_BACKGROUND, and class 0 gives SYSTEM_BACKGROUND through the
				// else branch.
				id = 0;
				// background class
				if ((metaClass & 2) != 0 )
					id = Meta.SYSTEM_BACKGROUND;
				// foreground class
				if ((metaClass & 1) != 0 )
					id = Meta.SYSTEM_FOREGROUND;
			}
			else
				id = Meta.SYSTEM_BACKGROUND;

			if (id != 0) {
				tone = getToneFromID(id);
			}
		}
		if (tone != null) {
			if (AudioManager.getDebugLevel() > 0)
				DEBUG.p("AUDIO::Play " + id + " Vol "+ volume);
			play(tone, volume, routing);
		}
	}
	
	public static void play(int id) {
		play(id, -1);
	}

	/**
	 * The one- and two-argument overloads pass volume -1 and routing 7.
	 */
	public static void play(int id, int volume) {
		play(id, volume, 7);
	}
	
	/**
	 * Both bounds are exclusive, so BASE itself and LAST are not Meta IDs.
	 */
	public static boolean isMetaID(int metaID) {
		if ((metaID > BASE) && (metaID < LAST))
			return true;
		return false;
	}

	public static void setLoop(int id, boolean loopstate) {
		Tone t = getToneFromID(id);
		if (t != null)
			t.setLoop(loopstate);
	}

	/**
	 * Destroys the tone as well as stopping it. The table entry still refers to the same Tone
	 * object.
	 */
	public static void stop(int id) {
		Tone t = getToneFromID(id);
		if (t != null) {
			t.stop();
			t.destroy();
		}
	}

	/**
	 * An id with no tone reports done, so callers polling for completion do not wait on it.
	 */
	public static boolean isDone(int id){
		Tone t = getToneFromID(id);
		if (t != null) 
			return t.isDone();
		return true;
	}

	/**
	 * Replaces mTone on every entry whose mID matches but leaves mToneID unchanged. Returns true
	 * whenever the table has been initialized, even if no entry matched, and false only while
	 * sMetaTonesMax is 0.
	 */
	public static boolean setToneToID(Tone tone, int id) {
		int metaInt = 0;		
		
		if (metaInt < sMetaTonesMax) {
			while (metaInt < sMetaTonesMax) {
				synchronized(mMetaNoise[metaInt]) {
					// If the id is found, then use the tone in place
					if(mMetaNoise[metaInt].mID == id) {
						mMetaNoise[metaInt].mTone = tone;
					}
				}
				metaInt++;
			}
			// TODO - this isn't a very strong check
			return true;
		}
		return false;
	}

	/**
	 * Acts on the first matching entry only. Muting sets the tone ID to 0, which also clears
	 * mTone. Unmuting reloads the original tone, which drops any tone set through setToneToID. The
	 * nested lock in setIDFromResourceID is on the same monitor, and Java monitors are re-entrant.
	 */
	private static final void muteIDControl(int metaID, boolean state){
		int loop = 0;
		while(loop < sMetaTonesMax) { 
			synchronized(mMetaNoise[loop]) {
				if(mMetaNoise[loop].mID == metaID) {
					if (state){
						setIDFromResourceID(metaID, 0);
						mMetaNoise[loop].mMuted = true;
					}
					else {
						mMetaNoise[loop].mMuted = false;
						setIDFromResourceID(metaID, mMetaNoise[loop].mOriginalToneID);
					}
					break;
				}
			}
			loop++;
		}
	}

	/**
	 * Muting the generic key-repeat or key-once ID also mutes the space, delete and return
	 * variants. Muting a variant alone does not touch the generic ID.
	 */
	public static void muteID(int id) {
		if (id == Meta.FEEDBACK_KEY_REPEAT) {
			muteID(Meta.FEEDBACK_SPACE_KEY_REPEAT);
			muteID(Meta.FEEDBACK_DELETE_KEY_REPEAT);
			muteID(Meta.FEEDBACK_RETURN_KEY_REPEAT);
		}
		if (id == Meta.FEEDBACK_KEY_ONCE) {
			muteID(Meta.FEEDBACK_SPACE_KEY_ONCE);
			muteID(Meta.FEEDBACK_DELETE_KEY_ONCE);
			muteID(Meta.FEEDBACK_RETURN_KEY_ONCE);
		}
		muteIDControl(id,  true);
	}

	/**
	 * Mirrors muteID, so the generic key IDs and their variants unmute together.
	 */
	public static void unmuteID(int id){
		if (id == Meta.FEEDBACK_KEY_REPEAT) {
			unmuteID(Meta.FEEDBACK_SPACE_KEY_REPEAT);
			unmuteID(Meta.FEEDBACK_DELETE_KEY_REPEAT);
			unmuteID(Meta.FEEDBACK_RETURN_KEY_REPEAT);
		}
		if (id == Meta.FEEDBACK_KEY_ONCE) {
			unmuteID(Meta.FEEDBACK_SPACE_KEY_ONCE);
			unmuteID(Meta.FEEDBACK_DELETE_KEY_ONCE);
			unmuteID(Meta.FEEDBACK_RETURN_KEY_ONCE);
		}
		muteIDControl(id,  false);
	}

	/**
	 * Non-Meta IDs, and Meta IDs missing from the table, always report unmuted.
	 */
	public static boolean isIDMuted(int metaID){
		int metaInt = 0;
		if (isMetaID(metaID)) {
			while(metaInt < sMetaTonesMax){
				synchronized(mMetaNoise[metaInt]){
					if(mMetaNoise[metaInt].mID == metaID){
						return(mMetaNoise[metaInt].mMuted);
					}
				}
				metaInt++;
			}
		}
		return false;
	}

	/**
	 * Reloads the entry's original tone ID, leaving mMuted as it is.
	 */
	private static final void restoreIDToDefault(int id) {
		int metaInt = 0;		
		while(metaInt < sMetaTonesMax) {
			synchronized(mMetaNoise[metaInt]) {
				if(mMetaNoise[metaInt].mID == id) {
					setIDFromResourceID(id, mMetaNoise[metaInt].mOriginalToneID);
					break;
				}
			}
			metaInt++;
		}

	}
	
	
	/**
	 * Returns the entry's current tone ID, which is 0 while the entry is muted or when the id is
	 * not in the table.
	 */
	public static int GetIDFromResourceID(int metaID) {
		int loop = 0;
		while(loop < sMetaTonesMax) {
			synchronized(mMetaNoise[loop]) {
				if(mMetaNoise[loop].mID == metaID) 
					return(mMetaNoise[loop].mToneID);
			}

			loop++;
		}
		return 0;
	}

	 
	/**
	 * A tone ID of 0 clears mTone instead of looking it up. Any other value reloads the Tone from
	 * ToneGallery.
	 */
	private static final void setIDFromResourceID(int metaID, int tone) {

		int loop = 0;
		while(loop < sMetaTonesMax) {
			synchronized(mMetaNoise[loop]) {
				if(mMetaNoise[loop].mID == metaID){
					mMetaNoise[loop].mID = metaID;
					mMetaNoise[loop].mToneID = tone;
					if(tone == 0)
						mMetaNoise[loop].mTone = null;
					else
						mMetaNoise[loop].mTone = ToneGallery.getToneFromID(tone);
					break;
				}
			}
			loop++;
		}
	}

	/**
	 * Returns the class stored in the table, not the Tone's own class. It is 0 for ids that are
	 * not listed or have no class.
	 */
	private static final int getMetaClassFromID(int metaID) {
		int metaInt = 0;
		if (metaID != 0) {
			while(metaInt < sMetaTonesMax){
				synchronized( mMetaNoise[metaInt]) {
					if( mMetaNoise[metaInt].mID == metaID)
						return  mMetaNoise[metaInt].mClass;
				}
				metaInt++;
			} 
		}
		return 0;
	}
	
	
	private static final int getClassFromID(int metaID) {
		
		Tone tone = getToneFromID(metaID);
		if(tone != null)
			return tone.getToneClass();
		return 0;
	}

	/**
	 * Meta IDs are resolved only through the table; a Meta ID that is not listed gives null. Any
	 * other non-zero id goes straight to ToneGallery. An id of 0 gives null.
	 */
	public static Tone getToneFromID(int metaID) {
		int metaInt = 0;
		if (metaID != 0) {
			if (isMetaID(metaID)) {
				while(metaInt < sMetaTonesMax){
					synchronized( mMetaNoise[metaInt]) {
						if( mMetaNoise[metaInt].mID == metaID)
							return  mMetaNoise[metaInt].mTone;
					}
					metaInt++;
				} 
			}
			else
				return ToneGallery.getToneFromID(metaID);
		}
		return null;
	}
	
	private static final String getNameFromID(int metaID) {
		Tone tone = getToneFromID(metaID);
		if(tone != null)
			return tone.getName();
		return null;
	}

	private static final String getGroupNameFromID(int metaID) {
		Tone tone = getToneFromID(metaID);
		if(tone != null)
			return tone.getGroupName();
		return null;
	}

	
	/**
	 * Collects distinct group names of tones whose class shares any bit with classes. For example,
	 * passing 1 keeps foreground tones only.
	 */
	private static final Vector getGroupNames(int classes) {
		Vector vect = null;
		vect = new Vector();
		if(vect != null) {
			int loop = 0;
			while(loop < sMetaTonesMax) { 
				synchronized(mMetaNoise[loop]) { 
					int oid = mMetaNoise[loop].mID; 
					Tone tone = getToneFromID(oid);
					if (tone != null)
						if((tone.getToneClass() & classes) != 0) {
							String name = getGroupNameFromID(oid);
							if (!Tools.isStringInVector(vect, name))
								vect.addElement(name);
						}
					loop++;
				}
			}
			return vect;
		}
		return vect;
	}	
    
	private static final Vector getGroupNames() {
		Vector vect = null;
		vect = new Vector();
		if(vect != null) {
			int loop = 0;
			while(loop < sMetaTonesMax) { 
				synchronized(mMetaNoise[loop]) { 
					String name = getGroupNameFromID(mMetaNoise[loop].mID);
					if (!Tools.isStringInVector(vect, name))
						vect.addElement(name);
					loop++;
				}
			}
			return vect;
		}
		return vect;
	}	
    
	/**
	 * Returns the distinct tone names in the given group.
	 */
	private static final Vector getNamesFromGroup(String groupName) {
		Vector vect = null;
		vect = new Vector();
		if(vect != null) {
			int loop = 0;
			while(loop < sMetaTonesMax) { 
				synchronized(mMetaNoise[loop]) { 
					int oid = mMetaNoise[loop].mID;
					String groupname = getGroupNameFromID(oid);
					String name = getNameFromID(oid); 
				
					if (groupname.equals(groupName))
						if (!Tools.isStringInVector(vect, name))
							vect.addElement(name);
					loop++;
				}
			}
			return vect;
		}
		return vect;
	}	
 	
	/**
	 * Returns the first Meta ID matching both name and group, or 0 when none matches.
	 */
	private static final int getIDFromNameAndGroup(String name, String groupName) {
		int loop = 0;
		while(loop < sMetaTonesMax) { 
			synchronized(mMetaNoise[loop]) { 
				int oid = mMetaNoise[loop].mID;
				String groupname = getGroupNameFromID(oid);
				if (getNameFromID(oid).equals(name))
					if (groupname.equals(groupName))
						return oid;
				loop++;
			}
		}
		return 0;
	}

	/**
	 * Stops all foreground and background tones.
	 */
	public static void stopAll() {
		// 3 sets both class bits, foreground 1 and background 2.
		AudioManager.stopAll(3);
	}

}
