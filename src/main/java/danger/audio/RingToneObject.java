package danger.audio;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

/** Class that holds a ringtone ID together with its filter flags
	(sound, buzzer, flasher and enable/disable). */

public class RingToneObject implements Storable, Cloneable {

	public int mID;
	/**
	 * Bit flags: 1 sound, 2 buzzer, 4 flasher, 8 disabled. The value 7 allows all three and leaves
	 * the tone enabled.
	 */
	public int mFilter;
	
	/** @see Object */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// Not reachable, since the class implements Cloneable.
			return null;
		}
	}
	
	/** Sets this ringtone as a tone with given resource ID. */
	public void setID(int ringID) {
		mID = ringID;
	}
	
	/** Gets this ringtone resource ID. */
	public int getID() {
		return mID;
	}
	

	/** Sets combined filter/parameter flags raw. */	
	public void setFilterFlags(int filters) {
		mFilter = filters;
	}
	
	/** Gets the current filter flags. */	
	public int getFilterFlags() {
		return mFilter;
	}
	
	/**
	 * This overloads equals(Object) instead of overriding it, so collections and callers of
	 * equals(Object) still compare identity. hashCode is unchanged.
	 */
	public boolean equals(RingToneObject tone) {
		if (tone == null)
			return false;
			
		if (mID != tone.mID)
			return false;
			
		if (mFilter != tone.mFilter)
			return false;
			
		return true;
	}

	/** Sets whether sound is allowed for this ringtone. */
	public void allowSound(boolean allow) {
		if (allow)
			mFilter |= 1;
		else
			mFilter &= ~1;
	}
	
	/** Gets whether sound is allowed for this ringtone. */
	public boolean allowSound() {
		return ((mFilter&1)!=0);
	}
	
	/** Sets whether buzzer (vibration) is allowed for this ringtone. */
	public void allowBuzzer(boolean allow) {
		if (allow)
			mFilter |= 2;
		else
			mFilter &= ~2;
	}
	
	/** Gets whether buzzer (vibration) is allowed for this ringtone. */
	public boolean allowBuzzer() {
		return ((mFilter&2)!=0);
	}	
	
	/** Sets whether flasher (status light) is allowed for this ringtone. */
	public void allowFlasher(boolean allow) {
		if (allow)
			mFilter |= 4;
		else
			mFilter &= ~4;
	}
	
	/** Gets whether flasher (status light) is allowed for this ringtone. */
	public boolean allowFlasher() {
		return ((mFilter&4)!=0);
	}	

	/** The disabled state is stored as a set flag. */
	public void setEnabled(boolean enable) {
		// Inverted flag: a cleared 8 bit means enabled.
		if (!enable)
			mFilter |= 8;
		else
			mFilter &= ~8;
	}
	
	public boolean isEnabled() {
		return ((mFilter&8)==0);
	}
	
	/* Storable */
	public void writeToStream(ObjectOutputStream stream) throws IOException {
		stream.writeInt(mID);
		stream.writeInt(mFilter);
	}
	
	/* Storable */
	public void readFromStream(ObjectInputStream stream, int version) throws IOException {
		// Any other version leaves both fields unchanged.
		if (version == 1) {
			mID = stream.readInt();
			mFilter = stream.readInt();
		}
	}
	
	/* Storable */
	public int getClassID() { return 41; }
	
	/* Storable */
	public int getClassVersion() { return 1; }

	public RingToneObject ()
	{
		// Flags 7 allow sound, buzzer and flasher.
		this(1879048393, 7);
	}
		
	public RingToneObject (int id, int flags)
	{
		mID = id;
		mFilter = flags;
	}
	
	/** Creates a new ring tone with the given ID and the
		default filter flags. */
	public RingToneObject (int id)
	{
		this(id, 7);
	}
	
	/** Creates a new ring tone by copying an existing one.
		Both are equal with result of equals(). */
	public RingToneObject (RingToneObject tone)
	{
		if (tone != null) {
			mID = tone.mID;
			mFilter = tone.mFilter;
		} else {
			// Same values as the no-argument constructor.
			mID = 1879048393;
			mFilter = 7;
		}
	}	
};
