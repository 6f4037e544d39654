// Stand-in for the remote service's account records: user, password, SIM and device the account belongs to.
package danger.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

/**
 * One account of the service stand-in. Tests may change the public fields at any time (under no
 * lock of their own; the stand-in reads them when a request comes).
 * <p>
 * Accounts come from a properties file whose keys are "N.field" (N = 1, 2, ... in any order,
 * the accounts are tried in that order), overlaid by system properties "danger.service.account.N.field".
 * Fields (default in brackets):
 * <pre>
 * user       user name                                   [user]
 * password   password                                    [password]
 * sim        SIM ID (IMSI) it belongs to, * = any         [*]
 * device     device ID (IMEI) it belongs to, * = any      [*]
 * userid     user ID sent in DeviceInfo                   [N]
 * first      first name                                  [Test]
 * last       last name                                   [User]
 * quota      mail quota in bytes                          [5242880]
 * master     3-digit master security code                [246]
 * status     active | retry (wrong password gives -2, not -1) | error (-3) | payment (-5)
 *            | behavior (-6) | userclosed (-7) | careclosed (-8)     [active]
 * explanation text sent with a failed login               [a sentence naming the reason]
 * identity   IdentityCheckResult action for this account: 0 normal login, 2 optional
 *            registration, 3 credit-card login, 4 upgrade   [by device: 0 to a device whose
 *            last sign-in was to this account, 4 to any other (it takes the account on)]
 * tz         time-zone ID for ServiceTimeSettings (internal.TimeZone IDs), 0 = the stand-in's zone [0]
 * </pre>
 * With no account at all, account 1 has all defaults: user "user", password "password", any SIM,
 * any device.
 */
public class ServiceStandInAccount
{
	public String mUser = "user";
	public String mPassword = "password";
	public String mSIMID = "*";
	public String mDeviceID = "*";
	public int mUserID = 1;
	public String mFirstName = "Test";
	public String mLastName = "User";
	public int mMailQuota = 5 * 1024 * 1024;
	public String mMasterCode = "246";
	public String mStatus = "active";
	public String mExplanation;
	public int mIdentityAction = kByDevice;
	public int mTimeZoneID = 0;

	/** mIdentityAction that answers by the device: see identity in the class comment */
	public static final int kByDevice = -2;

	/** the location key handed out at the last successful login, null before */
	public byte[] mLocationKey;

	public ServiceStandInAccount()
	{
	}

	public ServiceStandInAccount(String user, String password, String simID, String deviceID)
	{
		mUser = user;
		mPassword = password;
		mSIMID = simID;
		mDeviceID = deviceID;
	}

	/**
	 * True when the account belongs to that SIM and device ("*" matches any).
	 */
	public boolean matches(String simID, String deviceID)
	{
		return ("*".equals(mSIMID) || mSIMID.equals(simID)) && ("*".equals(mDeviceID) || mDeviceID.equals(deviceID));
	}

	/**
	 * The login result code the account's status gives once the password is right.
	 */
	short statusResult()
	{
		switch (mStatus)
		{
			case "payment":
				return -5;
			case "behavior":
				return -6;
			case "userclosed":
				return -7;
			case "careclosed":
				return -8;
			default:
				return 0;
		}
	}

	public String toString()
	{
		return mUser + " (sim " + mSIMID + ", device " + mDeviceID + ", " + mStatus + ")";
	}

	/**
	 * The accounts of the file (may be null or absent) and the system properties; the default
	 * account when neither names one.
	 */
	static List load(Path file) throws IOException
	{
		Properties values = new Properties();
		if (file != null && Files.isRegularFile(file))
		{
			try (InputStream in = Files.newInputStream(file))
			{
				values.load(in);
			}
		}
		String prefix = "danger.service.account.";
		for (Iterator i = System.getProperties().entrySet().iterator(); i.hasNext();)
		{
			Map.Entry entry = (Map.Entry) i.next();
			String key = entry.getKey().toString();
			if (key.startsWith(prefix))
				values.setProperty(key.substring(prefix.length()), entry.getValue().toString());
		}

		TreeSet numbers = new TreeSet();
		for (Iterator i = values.stringPropertyNames().iterator(); i.hasNext();)
		{
			String key = (String) i.next();
			int dot = key.indexOf('.');
			if (dot <= 0)
				throw new IOException("account key without a number: " + key);
			numbers.add(Integer.valueOf(key.substring(0, dot)));
		}
		if (numbers.isEmpty())
			numbers.add(Integer.valueOf(1));

		List accounts = new ArrayList();
		for (Iterator i = numbers.iterator(); i.hasNext();)
		{
			int n = ((Integer) i.next()).intValue();
			String p = n + ".";
			ServiceStandInAccount a = new ServiceStandInAccount();
			a.mUser = values.getProperty(p + "user", a.mUser);
			a.mPassword = values.getProperty(p + "password", a.mPassword);
			a.mSIMID = values.getProperty(p + "sim", a.mSIMID);
			a.mDeviceID = values.getProperty(p + "device", a.mDeviceID);
			a.mUserID = Integer.parseInt(values.getProperty(p + "userid", String.valueOf(n)));
			a.mFirstName = values.getProperty(p + "first", a.mFirstName);
			a.mLastName = values.getProperty(p + "last", a.mLastName);
			a.mMailQuota = Integer.parseInt(values.getProperty(p + "quota", String.valueOf(a.mMailQuota)));
			a.mMasterCode = values.getProperty(p + "master", a.mMasterCode);
			a.mStatus = values.getProperty(p + "status", a.mStatus);
			a.mExplanation = values.getProperty(p + "explanation");
			a.mIdentityAction = Integer.parseInt(values.getProperty(p + "identity", String.valueOf(kByDevice)));
			a.mTimeZoneID = Integer.parseInt(values.getProperty(p + "tz", "0"));
			accounts.add(a);
		}
		return accounts;
	}
}
