/*
 * Checked exception that carries a numeric driver error code in a public field; the constants list
 * the defined codes, but the constructor accepts any int.
 */
package danger.system;

/** ATDriver exception type.
  *
  * @see ATDriver
  */
public class ATDriverError extends Exception
{
    public ATDriverError(int code)
    {
        mCode = code;
    }

    public static final int kErrorChannelClosed = 0;

    public static final int kErrorRadioNotPresent = 1;

    public static final int kErrorInvalidResponse = 2;

    public static final int kErrorOther = 3;

    public static final int kErrorInvalidModemState = 4;

    public static final int kErrorInvalidThread = 5;

    public int mCode;
}
