/*
 * Holds the last sent and last received sequence numbers for a drop box exchange, stored as class
 * ID 47. A version 1 stream carries both shorts unconditionally. A version 2 stream puts a
 * presence-flag short first, and the pair follows only when that flag is nonzero.
 */
package danger.io.ServiceObjects;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.util.NETDEBUG;

import java.io.IOException;

public class DropBoxInfo implements Storable{
	private short mLastSequenceSent;
	private short mLastSequenceReceived;
	private boolean mHasSequenceInfo;

	public void readFromStream(ObjectInputStream input, int objectVersion) throws IOException{
		// A version 1 object always has sequence info, so the flag is forced to true.
		if (objectVersion == 1){
			mHasSequenceInfo = true;
			mLastSequenceSent = input.readShort();
			mLastSequenceReceived = input.readShort();
		}else if ((mHasSequenceInfo = (((int)input.readShort()) != 0))){
			mLastSequenceSent = input.readShort();
			mLastSequenceReceived = input.readShort();
		}
		NETDEBUG.p("DropBoxInfo: done reading.");
	}
	public void writeToStream(ObjectOutputStream out) throws IOException{
		// Because getClassVersion returns 2, this write takes the flagged branch.
		if (getClassVersion() == 1){
			out.writeShort(mLastSequenceSent);
			out.writeShort(mLastSequenceReceived);
		}else{
			out.writeShort((short)(mHasSequenceInfo?1:0));
			if (mHasSequenceInfo){
				out.writeShort(mLastSequenceSent);
				out.writeShort(mLastSequenceReceived);
			}
		}
	}
	public int getClassID(){
		return 47;
	}
	public int getClassVersion(){
		return 2;
	}
	public short GetLastSequenceSent(){
		return mLastSequenceSent;
	}
	public short GetLastSequenceReceived(){
		return mLastSequenceReceived;
	}
	public DropBoxInfo(){
		// Delegates to the two-short constructor, so a default object claims sequence info and
		// writes flag 1 followed by 0 and 0.
		this((short)0,(short)0);
	}
	/**
	 * When false is passed, the write sends only the flag short 0.
	 */
	public DropBoxInfo(boolean hasSequenceInfo){
		this.mHasSequenceInfo = hasSequenceInfo;
		mLastSequenceSent = (short)0;
		mLastSequenceReceived = (short)0;
	}
	public DropBoxInfo(short sequenceSent, short sequenceReceived){
		mLastSequenceSent = sequenceSent;
		mLastSequenceReceived = sequenceReceived;
		mHasSequenceInfo = true;
	}

}
