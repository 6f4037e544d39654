/*
 * Carries a public int mCode taken from its ten constants, 0 to 9, set either directly or by
 * mapping an ATDriverError.
 */
package danger.system;

public class PhoneException extends Exception
{
	public static final int kSIM_PIN_Required	= 0;
	public static final int kSIM_PUK_Required	= 1;
	public static final int kSIM_LockedOut		= 2;
	public static final int kSIM_Error		= 3;
	public static final int kSIM_Absent		= 4;
	public static final int kDialStringInvalid	= 5;
	public static final int kNoNetwork		= 6;
	public static final int kNoRadio		= 7;
	public static final int kChannelClosed		= 8;
	public static final int kErrorGeneric		= 9;

	public int mCode;

	public PhoneException(int code)
	{
		this.mCode = code;
	}
	
	/**
	 * Checks ModemErrorResult first, so that type becomes kErrorGeneric whatever its code.
	 * Otherwise, code 0 becomes kChannelClosed, 1 becomes kNoRadio and anything else becomes
	 * kErrorGeneric.
	 */
	public PhoneException(ATDriverError ce)
	{
		if (ce instanceof ModemErrorResult) {
			this.mCode = kErrorGeneric;
		} else
			if (ce.mCode == 0) {
			this.mCode = kChannelClosed;
		} else
			if (ce.mCode == 1) {
			this.mCode = kNoRadio;
		} else {
			this.mCode = kErrorGeneric;
		}
	}

}
