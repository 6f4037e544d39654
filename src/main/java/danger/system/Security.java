/*
 * Collects a short numeric passcode one key at a time, checks it against the stored device
 * passcode or master code, and counts failed checks to produce a growing lockout delay. keyEntry
 * and removeLastChar edit a per-instance buffer. verifyCode checks that buffer through the static
 * unlockDevice and increments the failure counter on a miss, and computeDelay turns the counter
 * into a wait. The static methods keep no state of their own: both codes live in Settings, so
 * every instance sees the same stored codes.
 */
package danger.system;

import danger.SystemStrings;
import danger.ui.NotificationManager;
import danger.util.StringUtils;

public class Security implements SystemStrings
{
    /**
     * While the failure count is at or below this number, computeDelay returns zero.
     */
    public static final int kPasscodeRetryCountAllowed = 3;
    public static final int kPassCodeLength = 3;

    /**
     * Keys entered so far, as text; reset and clearPasscode set it back to empty.
     */
    String    mLastPassCodeEntered = "";
    /**
     * Failed verifyCode calls since the last clearPasscodeAttempts; computeDelay reads it.
     */
    int       mPasscodeAttempts;

    static final String kDeviceCodeKey          = "PASSCODE";
    static final boolean _DEBUG = false;

    public void reset()
    {
        clearPasscode();
        clearPasscodeAttempts();
    }

    public boolean isEmpty()
    {
        return
            mLastPassCodeEntered.length() == 0;
    }

    /**
     * Appends the key as text and returns true only on the call that completes the code. Once the
     * buffer is full, further keys are not appended and return false. With length 3, keys 1, 2 and
     * 3 return false, false and true, and a fourth key returns false.
     */
    public boolean keyEntry(int key)
    {
        int curPassCodeLen = mLastPassCodeEntered.length();

        if (curPassCodeLen == kPassCodeLength)
            return false;

        mLastPassCodeEntered = mLastPassCodeEntered + key;

        if (++curPassCodeLen == kPassCodeLength)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Works as a backspace: on an empty buffer it plays the notification sound and changes
     * nothing.
     */
    public void removeLastChar()
    {
        int curPassCodeLen = mLastPassCodeEntered.length();

        if (curPassCodeLen > 0)
            mLastPassCodeEntered =
                mLastPassCodeEntered.substring(0, curPassCodeLen - 1);
        else
            NotificationManager.playNotifySound();
    }

    /**
     * A match leaves both the buffer and the counter unchanged; only a failure increments
     * mPasscodeAttempts, and reset clears both.
     */
    public boolean verifyCode()
    {
        if (unlockDevice(mLastPassCodeEntered))
            return true;

        mPasscodeAttempts++;
        return false;
    }

    public String getLastPassCodeEntered()
    {
        if (mLastPassCodeEntered == null) return "";
        return mLastPassCodeEntered;
    }

    public void clearPasscode()
    {
        mLastPassCodeEntered = "";
    }

    public int getPasscodeAttempts()
    {
        return mPasscodeAttempts;
    }

    public void clearPasscodeAttempts()
    {
        mPasscodeAttempts = 0;
    }

    /**
     * 0–3 attempts give 0, 4 gives 10, 5–9 give 30 and 10–14 give 60. From 15 on, the result is
     * attempts × 30, so 15 gives 450 and 20 gives 600.
     */
    public int computeDelay()
    {
        if (mPasscodeAttempts <= kPasscodeRetryCountAllowed)
            return 0;

        if (mPasscodeAttempts < 5)
            return 10;

        if (mPasscodeAttempts < 10)
            return 30;

        if (mPasscodeAttempts < 15)
            return 60;
        else
            return mPasscodeAttempts * 30;
    }

    public static boolean isSecurityEnabled()
    {
        String passCode = Settings.getDevicePassCode();
        // When the stored passcode is one StringUtils.isEmpty accepts, no passcode is set and
        // security counts as off.
        if (StringUtils.isEmpty(passCode))
            return false;

        return true;
    }

    public static void enableSecurity(String passCode)
    {
        Settings.setDevicePassCode(passCode);
    }

    public static void disableSecurity()
    {
        // Overwrites the stored passcode with an empty string rather than removing the key.
        Settings.setDevicePassCode("");
    }

    static void setMasterCode(String masterCode)
    {
        Settings.setDeviceMasterCode(masterCode);
    }

    /**
     * Accepts if no passcode is set, if the code equals the stored passcode, or if a master code
     * exists and matches. With passcode "123" and master "999", both "123" and "999" unlock and
     * "124" does not.
     */
    public static boolean unlockDevice(String passCode)
    {
        boolean res = false;

        if (!isSecurityEnabled())
        {
            res = true;
        }
        else
            if (passCode.equals(Settings.getDevicePassCode()))
                res = true;
            else
            {
                String masterCode = Settings.getDeviceMasterCode();
                if (masterCode != null && passCode.equals(masterCode))
                    res = true;
            }

        return res;
    }

}
