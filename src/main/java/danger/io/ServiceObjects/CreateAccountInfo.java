/*
 * Gathers what the service needs to create an account: the names and credentials the caller
 * enters, plus device identity, SIM ID, partner ID, phone number and IP address read from the
 * platform at construction. Callers set the public fields afterwards. writeToStream then sends
 * everything as class ID 48, with the class version repeated inside the payload.
 */
package danger.io.ServiceObjects;

import danger.app.Registrar;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.system.Hardware;
import danger.system.NetworkStatus;
import danger.system.PhoneException;

import java.io.IOException;

public class CreateAccountInfo implements Storable{
	public CreateAccountInfo(){
		try
		{
			// If reading the SIM ID throws a PhoneException, the field falls back to an empty
			// string so construction still completes; the other hardware queries have no such
			// fallback.
			mSIMID = Hardware.getPhoneInterface().getSIMID();
		}
		catch (PhoneException pe)
		{
			mSIMID = "";
		}
		mDeviceID = Hardware.getDeviceID();
		mDeviceIDType = Hardware.getDeviceIDType();
		mSecretQuestion = "";
		mSecretAnswer = "";
		// The partner ID is the published partner of the component registered under the name OS.
		mPartnerID = Registrar.findComponentVersionByName("OS").mPubPartner;
		mPhoneNumber = Hardware.getPhoneInterface().getPrimaryPhoneNumber();
		mIPAddress = NetworkStatus.instance().getIPAddress();
	}
	private static final boolean DEBUG = false; 
	
	public String mFirstName = "";
	public String mLastName = "";
	public String mUsername = "";
	public String mPassword = "";
	public String mSIMID;
	public String mDeviceID;
	public String mDeviceIDType;
	public String mSecretQuestion;
	public String mSecretAnswer;
	public int mTimeZoneID;	

	private int mPartnerID;
	private String mPhoneNumber;
	private String mIPAddress;
	
	public void readFromStream(ObjectInputStream input, int objectVersion) throws IOException{
	}
	public void writeToStream(ObjectOutputStream out) throws IOException{
		// The payload begins with its own class version as a short (5 here), ahead of every field.
		out.writeShort((short)getClassVersion());
		out.writeString(mFirstName);
		out.writeString(mLastName);
		out.writeString(mUsername);
		out.writeString(mPassword);
		out.writeString(mSIMID);
		out.writeString(mDeviceID);
		out.writeString(mDeviceIDType);
		out.writeString(mSecretQuestion);
		out.writeString(mSecretAnswer);
		out.writeInt(mPartnerID);
		out.writeString(mPhoneNumber);
		out.writeString(mIPAddress);
		// The time zone ID goes last and stays 0 unless the caller sets it before writing.
		out.writeInt(mTimeZoneID);
	}
	public int getClassID(){
		return 48;
	}
	public int getClassVersion(){
		return 5;
	}
}
