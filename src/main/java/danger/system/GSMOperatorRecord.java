/*
 * Holds one network operator's long and short names, numeric code and mode; the two predicates
 * test mMode against the kMode constants, and the package-private constructor sets all four
 * fields.
 */
package danger.system;

public class GSMOperatorRecord
{
	public static final int kModeUnknown = 0;
	public static final int kModeAvailable = 1;
	public static final int kModeCurrent = 2;
	public static final int kModeForbidden = 3;
	
	public String mAlphaLong;
	public String mAlphaShort;
	public String mNumeric;
	public int mMode;
	
	public boolean IsCurrent()
	{
		return mMode == kModeCurrent;
	}
	
	public boolean IsAvailableOrCurrent()
	{
		return mMode == kModeCurrent || mMode == kModeAvailable;
	}
	
	GSMOperatorRecord(String longAlpha, String shortAlpha, String numeric, int mode)
	{
		mAlphaLong = longAlpha;
		mAlphaShort = shortAlpha;
		mNumeric = numeric;
		mMode = mode;
	}
}
