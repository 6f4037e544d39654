/*
 * Declares a set of named negative integer IDs for sounds: UI and system sounds from -105 to -155,
 * short musical sequences, and longer songs from -200 to -439. No two constants here share a
 * value. The interface has no methods, so its only role is to supply these names to code in the
 * danger.audio package.
 */
package danger.audio;

/**
 * The interface is package-private, so only types in danger.audio can implement or reference it.
 * Its fields are implicitly public static final compile-time constants, so referencing classes
 * copy the values in at compile time and must be recompiled if a value changes.
 */
interface AudioIDs {

	// ==========================================================
	// === 	 UI sounds
	// ==========================================================

	public final static int            ID_UI_button_back                  =  -105;
	public final static int            ID_UI_button_jump                  =  -106;
	public final static int            ID_UI_button_menu                  =  -107;
	public final static int            ID_UI_button_wheel                 =  -108;
	public final static int            ID_UI_command_reject               =  -109;
	public final static int            ID_UI_command_accepted             =  -110;
	public final static int            ID_UI_lid_close                    =  -111;
	public final static int            ID_UI_lid_open                     =  -112;
	public final static int            ID_UI_menu_activate                =  -113;
	public final static int            ID_UI_menu_dismiss                 =  -114;
	/**
	 * The values -115 and -116 are unassigned, so the numbering jumps from menu_dismiss at -114 to
	 * -117.
	 */
	public final static int            ID_UI_wheel_down                   =  -117;
	public final static int            ID_UI_wheel_up                     =  -118;
	public final static int            ID_UI_scroll_limit                 =  -119;
	public final static int            ID_UI_jump_to_chooser              =  -120;
	public final static int            ID_UI_action_fail                  =  -121;
	public final static int            ID_UI_action_success               =  -122;
	public final static int            ID_UI_menu_shortcut                =  -123;
	/**
	 * The values -124 and -125 are skipped between menu_shortcut and charger_in.
	 */
	public final static int            ID_UI_charger_in                   =  -126;
	public final static int            ID_UI_charger_out                  =  -127;
	public final static int            ID_UI_low_battery                  =  -128;
	public final static int            ID_UI_USB_in                       =  -129;
	public final static int            ID_UI_USB_out                      =  -130;
	/**
	 * The values -131 through -134 are unassigned, so type1 follows USB_out after a gap of four.
	 */
	public final static int            ID_UI_type1                        =  -135;
	public final static int            ID_UI_key_repeat                   =  -136;
	public final static int            ID_UI_page_up                     =  -137;
	public final static int            ID_UI_page_down                   =  -138;
	public final static int            ID_UI_item_delete                  =  -139;
	public final static int            ID_UI_autoText                     =  -140;
	public final static int            ID_UI_startup                     =  -141;
	/**
	 * These two song IDs sit inside the UI numbering run at -142 and -143, between startup and
	 * jump_shortcut, rather than in the song ranges further down.
	 */
	public final static int            ID_SONG_BnotM01                    =  -142;
	public final static int            ID_SONG_BnotM02                    =  -143;
	public final static int            ID_UI_jump_shortcut                =  -144;
	public final static int            ID_UI_call_waiting                 =  -145;
	public final static int            ID_UI_call_connect                 =  -146;
	public final static int            ID_UI_call_ended                   =  -147;
	public final static int            ID_UI_call_dropped                 =  -148;
	public final static int            ID_UI_battery_failure_imminent     =  -149;
	/**
	 * The VO_ names continue the same UI run at -150 to -152 without a separate block of numbers.
	 */
	public final static int            ID_VO_Attention                    =  -150;
	public final static int            ID_VO_newMessage                   =  -151;
	public final static int            ID_VO_reminder                     =  -152;
	public final static int            ID_UI_call_busy                    =  -153;
	public final static int            ID_UI_empty_trash                    =  -154;
	public final static int            ID_UI_profile_vol                    =  -155;

	// ==========================================================
	// === 	 Simple musical sequences  B and F versions
	// ==========================================================
	// blue flute
	public final static int			  ID_SONG_BlueFlute_B              = -200;
	/**
	 * This F partner is not next to its B value: -200 versus -270. Pairs are linked only by name,
	 * so no fixed offset converts one value to the other in this group.
	 */
	public final static int 		  ID_SONG_BlueFlute_F              = -270;

	// siren
	public final static int			ID_SONG_Siren_B                    = -273;
	/**
	 * Here the F value is the B value minus one: -273 becomes -274.
	 */
	public final static int 		ID_SONG_Siren_F                    = -274;

	// music box
	public final static int			ID_SONG_MusicBox_B              = -299;
	/**
	 * This pair is in the reverse order to Siren: the F value -298 is one greater than the B value
	 * -299.
	 */
	public final static int 		ID_SONG_MusicBox_F              = -298;

	// klaxon
	public final static int			ID_SONG_Klaxon_B              = -300;
	public final static int 		ID_SONG_Klaxon_F              = -301;

	// robot
	public final static int			ID_SONG_Robot_F              = -403;
	/**
	 * From Robot through Cell19, each B value equals its F value minus 20. For example, Robot_F
	 * -403 gives Robot_B -423 and ElvinRing_F -414 gives ElvinRing_B -434.
	 */
	public final static int			ID_SONG_Robot_B              = -423;

	// telephone
	public final static int			ID_SONG_Telephone_F              = -404;
	public final static int			ID_SONG_Telephone_B              = -424;

	// PaintedEchoes
	public final static int			ID_SONG_PaintedEchoes_F              = -411;
	public final static int			ID_SONG_PaintedEchoes_B              = -431;
	// ElvinRing
	public final static int			ID_SONG_ElvinRing_F              = -414;
	public final static int			ID_SONG_ElvinRing_B              = -434;
	// DontTouch
	public final static int			ID_SONG_DontTouch_F              = -415;
	public final static int			ID_SONG_DontTouch_B              = -435;
	// Crickets
	public final static int			ID_SONG_Crickets_F              = -416;
	public final static int			ID_SONG_Crickets_B              = -436;
	// Wolf
	public final static int			ID_SONG_Wolf_F              = -417;
	public final static int			ID_SONG_Wolf_B              = -437;
	// Cell19
	public final static int			ID_SONG_Cell19_F              = -419;
	/**
	 * Cell19 keeps the minus-20 rule: -419 gives -439.
	 */
	public final static int			ID_SONG_Cell19_B              = -439;

	// UFO
	public final static int 		ID_SONG_UFO             = -279;

	// BadaBoom sounds
	public final static int 		ID_SONG_BadaBoomA		= -320;

	/**
	 * BadaBoom A to C take -320, -321 and -322. The BadaBing, BadaBeep and Flash groups continue
	 * the count without gaps down to -337.
	 */
	public final static int 		ID_SONG_BadaBoomB		= -321;

	public final static int 		ID_SONG_BadaBoomC		= -322;

	// BadaBing sounds
	public final static int 		ID_SONG_BadaBingRed		= -323;
	/**
	 * The five BadaBing colours run consecutively from Red at -323 to Purple at -327.
	 */
	public final static int 		ID_SONG_BadaBingYellow	= -324;
	public final static int 		ID_SONG_BadaBingGreen	= -325;
	public final static int 		ID_SONG_BadaBingBlue	= -326;
	public final static int 		ID_SONG_BadaBingPurple	= -327;

	// BadaBeep sounds
	public final static int 		ID_SONG_BadaBeepA		= -328;
	/**
	 * BadaBeep A to C fill -328 to -330, just before Flash1 at -331.
	 */
	public final static int 		ID_SONG_BadaBeepB		= -329;
	public final static int 		ID_SONG_BadaBeepC		= -330;


	// More simple songs
	public final static int          ID_SONG_GoodMorning                =  -271;
	/**
	 * GoodMorning at -271 sits between BlueFlute_F (-270) and Siren_B (-273). In this stretch,
	 * -272, -275 and -278 are unused.
	 */
	public final static int          ID_SONG_StThomas                 	=  -276;
	public final static int          ID_SONG_OneUp                 		=  -277;

	//	Flash set
	public final static int          ID_SONG_Flash1                =  -331;
	/**
	 * Within the Flash set, FlashN equals -330 minus N. For example, Flash4 is -334 and Flash7 is
	 * -337.
	 */
	public final static int          ID_SONG_Flash2                =  -332;
	public final static int          ID_SONG_Flash3                =  -333;
	public final static int          ID_SONG_Flash4                =  -334;
	public final static int          ID_SONG_Flash5                =  -335;
	public final static int          ID_SONG_Flash6                =  -336;
	public final static int          ID_SONG_Flash7                =  -337;



	// ==========================================================
	// === 	 Songs
	// ==========================================================

	public final static int          ID_SONG_TJingle                =  -253;

	/**
	 * AndThen through Hello fill -201 to -210 consecutively. The value -211 is unused, and Rain
	 * takes -212.
	 */
	public final static int          ID_SONG_AndThen                =  -201;

	public final static int          ID_SONG_CircuitBreaker         =  -202;

	public final static int          ID_SONG_CoolNewShoes           =  -203;

	public final static int          ID_SONG_DangerGirl             =  -204;

	public final static int          ID_SONG_GetAwayWithIt          =  -205;

	public final static int          ID_SONG_Hiptop                 =  -206;
	public final static int          ID_SONG_OhYeah         =  -207;
	public final static int          ID_SONG_PushingIt              =  -208;
	public final static int		 ID_SONG_TalVezDespues      =  -209;

	public final static int     	ID_SONG_Hello = -210;

	/**
	 * Free (-244) is declared before Rain (-212) although its value is lower. Declaration order
	 * has no effect on constant values.
	 */
	public final static int     	 ID_SONG_Free = -244;

	public final static int         ID_SONG_Rain = -212;
	public final static int		ID_SONG_Phony = -224;

	/**
	 * Tabla takes -246, and TJingle at the head of this block takes -253. A new ID should use a
	 * negative number not already in this interface so that all values stay distinct.
	 */
	public final static int		 ID_SONG_Tabla = -246;

}
