/*
 * Named integer codes for the event system, grouped by use. Event types are negative numbers, and
 * EVENT_INVALID sits below all of them. The "WHAT_" codes reuse the same small values across
 * groups, so a code only has meaning together with the event type it comes with. Battery and
 * modifier codes are bit flags that can be combined. Record change codes are small positive
 * numbers that ImageDecoderThread passes as an argument of EVENT_PHOTO_GALLERY_UPDATED.
 */
package danger.app;

public interface EventType
{
	/**
	 * Each event type is a distinct negative value. Some values in the run, such as -23, -25 and
	 * -37 to -39, have no name here, so pick a new code only after checking it against this whole
	 * list.
	 */
	public static final int EVENT_APP_SUSPEND = -1;
	public static final int EVENT_APP_RESUME = -2;
	public static final int EVENT_APP_NETWORK = -3;
	public static final int EVENT_APP_QUIT = -4;
	public static final int EVENT_LOADER = -5;
	public static final int EVENT_IN_PHONE_STATUS = -6;
	public static final int EVENT_ROAM_STATUS = -7;
	public static final int EVENT_KEY_UP = -8;
	public static final int EVENT_KEY_DOWN = -9;
	public static final int EVENT_WIDGET_UP = -10;
	public static final int EVENT_WIDGET_DOWN = -11;
	public static final int EVENT_WIDGET_HELD = -12;
	public static final int EVENT_KEY_META = -13;
	public static final int EVENT_POWER_SWITCH_DOWN = -14;
	public static final int EVENT_POWER_SWITCH_UP = -15;
	public static final int EVENT_SHORTCUT = -16;
	public static final int EVENT_MINUTE_TICK = -17;
	public static final int EVENT_POWER = -18;
	public static final int EVENT_MENU_SHOWN = -19;
	public static final int EVENT_MENU_HIDDEN = -20;
	public static final int EVENT_AUDIO = -21;
	public static final int EVENT_INPUT_METHOD = -22;
	public static final int EVENT_KEY_HELD = -24;
	public static final int EVENT_USB_DATA = -27;
	public static final int EVENT_SETTINGSDB_FLUSHED = -29;
	public static final int EVENT_DATASTORE_RESTORED = -30;
	public static final int EVENT_AUTOSYNC_CATEGORYID_CHANGED = -31;
	public static final int EVENT_SIGNAL_STRENGTH = -32;
	public static final int EVENT_TIMER = -33;
	public static final int EVENT_ALARM = -34;
	public static final int EVENT_SHOW_EMERGENCY_SCREEN = -35;
	public static final int EVENT_PERIODIC_PULSE = -36;
	public static final int EVENT_TIME_CHANGED = -40;
	public static final int EVENT_NETWORK_STATUS = -41;
	public static final int EVENT_WINDOW_PAINT = -42;
	public static final int EVENT_HINGE_CHANGED = -43;
	public static final int EVENT_MESSAGE = -44;
	public static final int EVENT_MESSAGE_COMPACTABLE = -45;
	public static final int EVENT_PHOTO_GALLERY_UPDATED = -47;
	public static final int EVENT_USB_STATUS = -48;
	public static final int EVENT_KEY_REPEAT = -49;
	public static final int EVENT_HEADSET_STATUS = -50;
	public static final int EVENT_CAMERA_STATUS = -51;
	public static final int EVENT_NUM_ACTIVE_VOICE_CALLS_CHANGED = -52;
	public static final int EVENT_CALL_CUSTOMER_CARE = -53;
	public static final int EVENT_NETWORK_ACTIVITY = -54;
	public static final int EVENT_OFFER_SYSTEM_UPGRADE = -55;
	public static final int EVENT_CHECK_PENDING_SYSTEM_UPGRADE_OFFER = -56;
	public static final int EVENT_VOLUME_CHANGED = -57;
	public static final int EVENT_SIM_UNLOCKED = -58;
	public static final int EVENT_SIM_PRESENCE = -59;
	public static final int EVENT_NETWORK_ERROR = -60;
	public static final int EVENT_POWER_ON = -61;
	public static final int EVENT_IP_ADDRESS = -62;
	public static final int EVENT_APP_INIT = -63;
	public static final int EVENT_RADIO_RESET = -65;
	public static final int EVENT_SYSTEM_STYLE_CHANGED = -67;
	public static final int EVENT_PREFERENCES_CHANGED = -68;
	public static final int EVENT_CUT = -69;
	public static final int EVENT_COPY = -70;
	public static final int EVENT_PASTE = -71;
	public static final int EVENT_SELECT_ALL = -72;
	public static final int EVENT_DELETE_SELECTION = -73;
	public static final int EVENT_ICON_GALLERY_UPDATED = -74;
	public static final int EVENT_PHOTO_RECORD_UPDATED = -75;
	public static final int EVENT_ICON_RECORD_UPDATED = -76;
	public static final int EVENT_IMAGE_GALLERY_CONTROLLER_UPDATED = -77;
	/**
	 * Integer.MIN_VALUE is lower than every other constant in this interface, so no real event
	 * type can equal it.
	 */
	public static final int EVENT_INVALID = Integer.MIN_VALUE;
	/**
	 * This is a much lower bound than the most negative named event type, -77.
	 */
	public static final int EVENT_SYSTEM_LAST = -32767;

	/**
	 * These sequence and sound codes share the values -1 to -4 with the radio codes below and with
	 * DEVICE_META_ codes, so the event type decides which group applies.
	 */
	public static final int WHAT_SEQUENCE_STOPPED = -1;
	public static final int WHAT_SOUND_STOPPED = -2;
	public static final int WHAT_SEQUENCE_PURGED = -3;
	public static final int WHAT_SOUND_PURGED = -4;

	/**
	 * Radio, UART, network and SIM failure subcodes run from -1 to -15 and overlap the sound codes
	 * above.
	 */
	public static final int WHAT_CMUX_BAD_CHECKSUM = -1;
	public static final int WHAT_RADIO_WONT_WAKE = -2;
	public static final int WHAT_RADIO_IGNORED_LOW_POWER_REQUEST = -3;
	public static final int WHAT_UART_OVERRUN = -4;
	public static final int WHAT_UART_FRAMING_ERROR = -5;
	public static final int WHAT_UART_BREAK = -6;
	public static final int WHAT_RADIO_RESET = -7;
	public static final int WHAT_CHANNEL_WRITE_TIMEOUT = -8;
	public static final int WHAT_NETWORK_IP_DEAD = -9;
	public static final int WHAT_STAR_99_POUND_ERROR = -10;
	public static final int WHAT_AT_COMMAND_TIMEOUT = -11;
	public static final int WHAT_PDP_ACTIVATE_TIMEOUT = -12;
	public static final int WHAT_RADIO_FIRMWARE_FIXED = -13;
	public static final int WHAT_SIM_HARDWARE_ERROR = -14;
	public static final int WHAT_SIM_INIT_TIMEOUT = -15;

	/**
	 * These describe meta-key states. They are plain distinct values, not bit flags.
	 */
	public static final int DEVICE_META_NONE = -1;
	public static final int DEVICE_META_CAPS = -2;
	public static final int DEVICE_META_ALT = -3;
	public static final int DEVICE_META_CAPS_LOCKED = -4;
	public static final int DEVICE_META_ALT_LOCKED = -5;

	/**
	 * Each battery flag is a single bit, from 1 to 32, so several can be set in one value.
	 */
	public static final int BATTERY_FLAG_DC_PLUG = 1;
	public static final int BATTERY_FLAG_POWER = 2;
	public static final int BATTERY_FLAG_CHARGE = 4;
	public static final int BATTERY_FLAG_FULL = 8;
	public static final int BATTERY_FLAG_TEMP = 16;
	public static final int BATTERY_FLAG_SHUTDOWN = 32;
	/**
	 * Named battery states are combinations of the flags above. For example, BATTERY_CHARGE 7 is
	 * DC_PLUG|POWER|CHARGE (1+2+4), and BATTERY_FULL 15 adds FULL (8).
	 */
	public static final int BATTERY_DISCHARGE = 0;
	public static final int BATTERY_NOPOWER = 1;
	public static final int BATTERY_CHARGE = 7;
	public static final int BATTERY_FULL = 15;
	/**
	 * 275 is 256+16+2+1, which is TEMP, POWER and DC_PLUG plus bit 256. COLD 531 is 512+16+2+1,
	 * the same flags with bit 512 in place of 256. Bits 256 and 512 have no names here.
	 */
	public static final int BATTERY_HOT = 275;
	public static final int BATTERY_COLD = 531;

	/**
	 * These are input device codes for the wheel, the buttons and the arrows. They reuse -1 to
	 * -12, so they are kept apart from the WHAT_ codes only by the event they come with.
	 */
	public static final int DEVICE_WHEEL = -1;
	public static final int DEVICE_WHEEL_BUTTON = -2;
	public static final int DEVICE_BUTTON_BACK = -3;
	public static final int DEVICE_BUTTON_MENU = -4;
	public static final int DEVICE_ARROW_LEFT = -5;
	public static final int DEVICE_ARROW_UP = -6;
	public static final int DEVICE_ARROW_RIGHT = -7;
	public static final int DEVICE_ARROW_DOWN = -8;
	public static final int DEVICE_BUTTON_JUMP = -9;
	public static final int DEVICE_MULTIPLE_WHEEL = -10;
	public static final int DEVICE_WHEEL_PAGE_UP = -11;
	public static final int DEVICE_WHEEL_PAGE_DOWN = -12;

	/**
	 * Each pair of headset, camera and hinge codes uses -1 and -2 for the two states.
	 */
	public static final int WHAT_HEADSET_JACKED_IN = -1;
	public static final int WHAT_HEADSET_JACKED_OUT = -2;

	public static final int WHAT_CAMERA_JACKED_IN = -1;
	public static final int WHAT_CAMERA_JACKED_OUT = -2;

	public static final int WHAT_HINGE_OPENED = -1;
	public static final int WHAT_HINGE_CLOSED = -2;

	public static final int WHAT_SYSTEM_LOADED = -2;

	public static final int MESSAGE_GOTO_URL = -1;

	/**
	 * The modifiers are bit flags that can be ORed together. For example, caps with alt is 1|2 =
	 * 3, and adding the jump button gives 35. Zero means no modifier.
	 */
	public static final int EVENT_MODIFIER_NONE = 0;
	public static final int EVENT_MODIFIER_CAPS = 1;
	public static final int EVENT_MODIFIER_ALT = 2;
	public static final int EVENT_MODIFIER_SYM = 4;
	public static final int EVENT_MODIFIER_BACK_BUTTON = 8;
	public static final int EVENT_MODIFIER_MENU_BUTTON = 16;
	public static final int EVENT_MODIFIER_JUMP_BUTTON = 32;

	/**
	 * Record change codes are positive, unlike the event types, and go in an event's argument
	 * field.
	 */
	public static final int RECORD_ADDED = 1;
	public static final int RECORD_REMOVED = 2;
	public static final int RECORD_MODIFIED = 3;
	public static final int RECORD_UID_CHANGED = 4;
	public static final int SORT_CHANGED = 5;
	public static final int BITMAP_DECODED = 6;
	public static final int RECORD_PENDING = 7;
	public static final int INDEX_CHANGED = 8;

	/**
	 * The SIM departs/arrives values are 0 and 1, not negative like most codes here.
	 */
	public static final int WHAT_SIM_DEPARTS = 0;
	public static final int WHAT_SIM_ARRIVES = 1;
}
