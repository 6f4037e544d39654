package danger.audio;

import danger.util.DEBUG;

/**
 * Tone classes for the AudioManager.
 * <P>
 * Tone Classes identify groups of Tones that can be controlled
 * together via their playback volume.
 */
public class ToneClass {
	/** No tones */						public static final int NONE = 0;
	/** Foreground tones */	public static final int FOREGROUND = (1<<0);	
	/** Background tones */		public static final int BACKGROUND = (1<<1);
	/** System tones */		public static final int SYSTEM = (1<<2);
	/** Custom tones */	public static final int CUSTOM = (1<<3);
	/** Key tones */						public static final int KEY = (1<<4);
	/** Unmutable tones */					public static final int UNMUTABLE = (1<<5);
	/** Tones that do play while on the phone */	public static final int ON_PHONE = (1<<6);
	/** Background system tones */	public static final int BACKGROUND_SYSTEM = (1<<7);
	/** Foreground system tones */	public static final int FOREGROUND_SYSTEM = (1<<8);
	/** Foreground on phone tones */	public static final int FOREGROUND_ON_PHONE = (FOREGROUND | ON_PHONE);
	/** Hidden tones */					public static final int HIDDEN = (1<<15);
	/** All tones */						public static final int ALL = -1;

	/* INTERNAL: Mapping between tone classes and volume classes.  Unmutable
	 * tones map to volume class 0.  The first matching tone class wins.
	 */
	public static int toVolumeClass(int toneClass)
	{
		int volumeClass = 0;

		// The first matching bit wins, and UNMUTABLE is checked first. For example, ALL (-1) maps
		// to 0, and FOREGROUND|BACKGROUND (3) maps to 1.
		if (0 != (toneClass & UNMUTABLE)) volumeClass = 0;
		else if (0 != (toneClass & CUSTOM)) volumeClass = 1;
		else if (0 != (toneClass & FOREGROUND)) volumeClass = 1;
		else if (0 != (toneClass & FOREGROUND_SYSTEM)) volumeClass = 1;
		else if (0 != (toneClass & BACKGROUND_SYSTEM)) volumeClass = 2;
		else if (0 != (toneClass & BACKGROUND)) volumeClass = 2;
		else if (0 != (toneClass & SYSTEM)) volumeClass = 4;
		else if (0 != (toneClass & KEY)) volumeClass = 5;
		else {
			DEBUG.p(new StringBuffer("AUDIO:ToneClass.toVolumeClass can't find class ").append(toneClass).toString());
			// NONE, or classes with only bits such as ON_PHONE or HIDDEN, end up here and get
			// volume class 1.
			volumeClass = 1;			// safe default
		}
		return(volumeClass);
	}
};
