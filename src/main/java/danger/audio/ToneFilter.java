package danger.audio;

/**
 * Tone filters for the AudioManager.
 * <P>
 * Tone Filters are used to enable and disable playback on the
 * sound, buzzer and flasher channels.
 */
public interface ToneFilter {
	/** Play nothing */			public static final int NONE = 0;	
	/** Play Sound (volume) only */			public static final int SOUND = (1<<0);
	/** Play Buzzer (vibrate) only */		public static final int BUZZER = (1<<1);
	/** Play Flasher (led flasher) only */	public static final int FLASHER = (1<<2);
	/** Play Sound, Buzzer and Flasher */	public static final int ALL = (SOUND | BUZZER | FLASHER);
	/** Filter disabled */	public static final int DISABLED = (1<<3);
	};
