/*
 * Holds the values for one contact entry, starting as included and with every text field empty.
 */
package danger.helpers;

class Info
{
	private final void setDefaults()
	{
		mIncluded = true;
		mFirst = "";
		mMiddle = "";
		mLast = "";
		mNickname = "";
		mCompany = "";
		mOther = "";
	}
	
	Info()
	{
		setDefaults();
	}

	boolean mIncluded;
	String mFirst;
	String mMiddle;
	String mLast;
	String mNickname;
	String mCompany;
	String mOther;
}
