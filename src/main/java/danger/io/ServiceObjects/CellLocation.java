/*
 * Packages a cell-tower location as four strings (operator, LAC, cell ID, location) and sends them
 * under class ID 69 version 1.
 */
package danger.io.ServiceObjects;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

public class CellLocation  implements Storable{
	
	String mOper;
	String mLac;
	String mCid;
	String mLoc;

	public CellLocation(String oper, String lac, String cid, String loc){
		mOper = oper;
		mLac = lac;
		mCid = cid;
		mLoc = loc;
	}
	
	public CellLocation(){
		
	}
	
	public void readFromStream(ObjectInputStream input, int objectVersion) throws IOException {

	}
	
	/**
	 * Writes the four strings in constructor-argument order, and a reader must follow that same
	 * layout.
	 */
	public void writeToStream(ObjectOutputStream out) throws IOException {
		
		out.writeString(mOper);
		out.writeString(mLac);
		out.writeString(mCid);
		out.writeString(mLoc);
	}
	
	public int getClassID() {
		return 69;
	}
	
	public int getClassVersion() {
		return 1;
	}

}
