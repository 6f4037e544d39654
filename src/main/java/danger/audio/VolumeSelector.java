/*
 * Defines nine distinct int codes, 0 through 8, that select a volume channel; implementing classes
 * can use them unqualified.
 */
package danger.audio;

public interface VolumeSelector {
    public static final int MASTER = 0;
    public static final int FOREGROUND = 1;
    public static final int BACKGROUND =2;
    public static final int APPS = 3;
    public static final int SYSTEM = 4;
    public static final int KEYS = 5;
    public static final int PHONE = 6;
    public static final int BUZZER = 7;
    public static final int FLASHER = 8;
}
