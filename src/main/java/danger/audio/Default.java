/*
 * Default values: the default profile is ProfileGalleryList's normal profile, and every volume is
 * FULL (100) except SYSTEM and KEYS at 40 and DTMF at 15, so changing FULL or SYSTEM also moves
 * the entries defined from them.
 */
package danger.audio;

public interface Default {
    String PROFILE = ProfileGalleryList.kProfileNormal;
    
    public interface Volume {
        public static final int FULL     = 100;
        public static final int MASTER     = FULL; 
        public static final int APPS     = FULL;
        public static final int SYSTEM     = 40;
        public static final int KEYS     = SYSTEM;
        public static final int PHONE   = FULL;
        public static final int BUZZER   = FULL;
        public static final int FLASHER  = FULL;
        public static final int FOREGROUND = FULL;
        public static final int BACKGROUND = FULL;
        public static final int DTMF    = 15;
    }
}
