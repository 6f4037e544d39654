/*
 * Decodes the service's answer to an identity check: an action code and, for some actions, the
 * name of the current user. Only the read direction carries data, and the codes match the
 * constants declared here.
 */
package danger.io.ServiceObjects;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

public class IdentityCheckResult implements Storable{
	private short mAction;
	private String  mCurrentUser;
	
	public static final short kServerError             			=	-1;
	public static final short kStatus_NormalLogin 				=	0;
	public static final short kStatus_Registration			=	1;
	public static final short kStatus_OptionalRegistration	=	2;
	public static final short kStatus_CreditCardLogin		=	3;
	public static final short kStatus_Upgrade				=	4;
	
	public void readFromStream(ObjectInputStream input, int objectVersion) throws IOException{
		mAction = input.readShort();

		// Normal and credit-card logins always carry a user string; server error, registration and
		// any unknown code read nothing more and leave mCurrentUser unchanged.
		switch (mAction)
		{
			case kStatus_NormalLogin:
			case kStatus_CreditCardLogin:
				mCurrentUser = input.readString();
				break;

			case kStatus_OptionalRegistration:
			case kStatus_Upgrade:
				// only version 2 carries the current user for these actions
				if (objectVersion == 2)
					mCurrentUser = input.readString();
				break;
		}
		
	}
	public void writeToStream(ObjectOutputStream out) throws IOException{
		
	}
	public int getClassID(){
		return 46;
	}
	public int getClassVersion(){
		return 1;
	}
	public short GetAction(){
		return mAction;
	}
	/**
	 * Setting the action does not touch mCurrentUser, so a user read earlier stays in place.
	 */
	public void SetAction(short actionToSet){
		mAction = actionToSet;
	}
	/**
	 * Returns null until a user string has been read.
	 */
	public String GetCurrentUser(){
		return mCurrentUser;
	}
}
