/*
 * Defines the one static table of Meta sound entries, which Meta reads and edits through its
 * inherited mMetaNoise field. Each entry maps a Meta ID to a default tone ID and, for the default,
 * system and SMS entries, a class bit. Meta.initialize walks the array up to the first null, turns
 * each tone ID into a Tone and stores that count, so every later Meta lookup scans only the filled
 * slots.
 */
package danger.audio;

interface MetaList {

	/** Core sound table, terminated by a null entry **/
	static public MetaTone mMetaNoise[] = createMetaNoise();

	/**
	 * Runs once, when the interface's static field is set up; Meta searches the result linearly
	 * and stops at the first matching ID.
	 */
	static public MetaTone[] createMetaNoise()
	{
		// Sized for 50 entries plus one null terminator.
		MetaTone NoiseList[] = new MetaTone[ 51 ] ;
		NoiseList[0] = new MetaTone(Meta.BEEP_COMMAND_ACCECPTED, -110);
		NoiseList[1] = new MetaTone(Meta.BEEP_COMMAND_REJECTED, -109);
		NoiseList[2] = new MetaTone(Meta.BEEP_ACTION_SUCCESS, -122);
		NoiseList[3] = new MetaTone(Meta.BEEP_ACTION_FAIL, -121);
		NoiseList[4] = new MetaTone(Meta.BEEP_STARTUP_SOUND, -122);
		NoiseList[5] = new MetaTone(Meta.SCROLL_LIMIT, -119);
		NoiseList[6] = new MetaTone(Meta.SCROLL_WHEEL_UP, -118);
		NoiseList[7] = new MetaTone(Meta.SCROLL_WHEEL_DOWN, -117);
		NoiseList[8] = new MetaTone(Meta.FEEDBACK_WHEEL_BUTTON, -108);
		NoiseList[9] = new MetaTone(Meta.FEEDBACK_MENU_BUTTON, -107);
		NoiseList[10] = new MetaTone(Meta.FEEDBACK_JUMP_BUTTON, -106);
		NoiseList[11] = new MetaTone(Meta.FEEDBACK_BACK_BUTTON, -105);
		// The generic key-once and key-repeat entries share their tone IDs with the space, delete
		// and return variants below, and Meta.muteID or unmuteID on a generic ID also applies to
		// those three.
		NoiseList[12] = new MetaTone(Meta.FEEDBACK_KEY_ONCE, -135);
		NoiseList[13] = new MetaTone(Meta.FEEDBACK_KEY_REPEAT, -136);
		NoiseList[14] = new MetaTone(Meta.FEEDBACK_SPACE_KEY_ONCE, -135);
		NoiseList[15] = new MetaTone(Meta.FEEDBACK_SPACE_KEY_REPEAT, -136);
		NoiseList[16] = new MetaTone(Meta.FEEDBACK_DELETE_KEY_ONCE, -135);
		NoiseList[17] = new MetaTone(Meta.FEEDBACK_DELETE_KEY_REPEAT, -136);
		NoiseList[18] = new MetaTone(Meta.FEEDBACK_RETURN_KEY_ONCE, -135);
		NoiseList[19] = new MetaTone(Meta.FEEDBACK_RETURN_KEY_REPEAT, -136);
		NoiseList[20] = new MetaTone(Meta.FEEDBACK_PAGE_UP, -137);
		NoiseList[21] = new MetaTone(Meta.FEEDBACK_PAGE_DOWN, -138);
		NoiseList[22] = new MetaTone(Meta.FEEDBACK_AUTO_REPLACE, -140);
		NoiseList[23] = new MetaTone(Meta.FEEDBACK_AUTO_CAP, -140);
		NoiseList[24] = new MetaTone(Meta.FEEDBACK_PROFILE_VOL, -155);
		NoiseList[25] = new MetaTone(Meta.JUMP_TO_CHOOSER, -120);
		NoiseList[26] = new MetaTone(Meta.JUMP_SHORTCUT, -144);
		NoiseList[27] = new MetaTone(Meta.DELETE_ITEM, -139);
		NoiseList[28] = new MetaTone(Meta.DELETE_TRASH, -154);
		NoiseList[29] = new MetaTone(Meta.USB_CONNECTED, -129);
		NoiseList[30] = new MetaTone(Meta.USB_DISCONNECTED, -130);
		NoiseList[31] = new MetaTone(Meta.CHARGER_CONNECTED, -126);
		NoiseList[32] = new MetaTone(Meta.CHARGER_DISCONNECTED, -127);
		NoiseList[33] = new MetaTone(Meta.LOW_BATTERY, -128);
		NoiseList[34] = new MetaTone(Meta.BATTERY_FAILURE_IMMINENT, -149);
		NoiseList[35] = new MetaTone(Meta.LID_OPEN, -112);
		NoiseList[36] = new MetaTone(Meta.LID_CLOSE, -111);
		NoiseList[37] = new MetaTone(Meta.CALL_BUSY, -153);
		NoiseList[38] = new MetaTone(Meta.CALL_WAITING, -145);
		NoiseList[39] = new MetaTone(Meta.CALL_ENDED, -147);
		NoiseList[40] = new MetaTone(Meta.ATTEMPT_CALL, -146);
		NoiseList[41] = new MetaTone(Meta.CALL_DROPPED, -148);
		NoiseList[42] = new MetaTone(Meta.MENU_ACTIVATION, -113);
		NoiseList[43] = new MetaTone(Meta.MENU_DISMISS, -114);
		NoiseList[44] = new MetaTone(Meta.MENU_SHORTCUT, -123);
		// class 1 is foreground, class 2 is background
		NoiseList[45] = new MetaTone(Meta.DEFAULT_FOREGROUND, -253, 1);
		// Class bits are read by Meta.play's fallback, where bit 2 selects SYSTEM_BACKGROUND and
		// bit 1 SYSTEM_FOREGROUND; entries built with the two-argument constructor keep class 0.
		NoiseList[46] = new MetaTone(Meta.DEFAULT_BACKGROUND, -200, 2);
		NoiseList[47] = new MetaTone(Meta.SYSTEM_FOREGROUND, -142, 1);
		NoiseList[48] = new MetaTone(Meta.SYSTEM_BACKGROUND, -143, 2);
		NoiseList[49] = new MetaTone(Meta.DEFAULT_SMS_RING, -151, 1);
		// Terminator that ends Meta.initialize's scan; without it the loop would run past the
		// array's end.
		NoiseList[50] = null;		
		
		return NoiseList;
	}
}
