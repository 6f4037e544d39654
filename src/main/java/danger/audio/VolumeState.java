/*
 * Holds one volume setting: its level, a mute flag that starts false, and the class code it was
 * created with.
 */
package danger.audio;

class VolumeState
{
    int     mLevel;
    boolean mMuted;
    int     mIDClass;

    VolumeState(int volumeClass, int level) {
        mLevel = level;
        mMuted = false;
        mIDClass = volumeClass;
    }
}
