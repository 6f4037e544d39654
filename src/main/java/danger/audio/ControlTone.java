/*
 * Wraps a Tone with two boolean flags, both false after construction.
 */
package danger.audio;

class ControlTone
{
    Tone    mTone;
    boolean mMuteAfterPlay;
    boolean mMuteMic;
    
    ControlTone(Tone aTone)
    {
        mTone = aTone;
        mMuteAfterPlay = false;
        mMuteMic = false;
    }
}
