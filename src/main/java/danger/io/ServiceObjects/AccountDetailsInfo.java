/*
 * Carries a user's login and instant-messaging credentials to the service as class ID 50. The
 * setters or constructors fill five strings, and writeToStream then sends them in a fixed order:
 * username, password, IM account, IM password, IM partner.
 */
package danger.io.ServiceObjects;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

public class AccountDetailsInfo implements Storable{
	String mUsername;
	String mPassword;
	String mIMAccount;
	String mIMPassword;
	String mIMPartner;
	
	public void readFromStream(ObjectInputStream input, int objectVersion) throws IOException{

	}
	/**
	 * The order of these writes is the wire layout, so reordering them changes what the receiver
	 * reads.
	 */
	public void writeToStream(ObjectOutputStream out) throws IOException{
		out.writeString(mUsername);
		out.writeString(mPassword);
		out.writeString(mIMAccount);
		out.writeString(mIMPassword);
		out.writeString(mIMPartner);
	}
	public int getClassID(){
		return 50;
	}
	public int getClassVersion(){
		return 1;
	}
	public void SetIMAccount(String account){
		mIMAccount = account;
	}
	public void SetIMPassword(String password){
		mIMPassword = password;
	}
	public void SetUsername(String theUsername){
		mUsername = theUsername;
	}
	public void SetUserPassword(String password)
	{
		mPassword = password;
	}
	public void SetIMPartner(String partner)
	{
		mIMPartner = partner;
	}
	public AccountDetailsInfo(){
		// Passes four empty strings, so every field is non-null before any write.
		this("","","","");
	}
	/**
	 * The IM partner is not a parameter: each constructed object starts with the same fixed
	 * partner name until SetIMPartner replaces it.
	 */
	public AccountDetailsInfo(String username, String password, String accountName, String accountPassword){
		SetUsername(username);
		SetUserPassword(password);
		SetIMAccount(accountName);
		SetIMPassword(accountPassword);
		SetIMPartner("Yahoo");
	}
}
