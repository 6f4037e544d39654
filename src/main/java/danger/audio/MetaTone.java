/*
 * Holds one mutable Meta table entry, keeping a second copy of the tone ID so unmuting can restore
 * it.
 */
package danger.audio;

class MetaTone {
	int	mID;
	int	mClass;
	int	mToneID;	
	int mOriginalToneID;	 
	boolean mMuted;
	Tone mTone;

	MetaTone(int id, int toneID, int toneClass) {
		mID = id;
		mToneID = toneID;
		mOriginalToneID = toneID;
		mClass = toneClass;
		mTone = null;
		mMuted = false; 
	}
	
	MetaTone(int id, int toneID) {
		this(id, toneID, 0);
	}
}
