// Stand-in for the device's hardware layer (clocks, battery, backlight, contrast, sleep, power, radio channels) on a desktop JVM.
package danger.system;

import danger.app.Event;
import danger.app.EventType;
import danger.app.ThreadAppImpl;
import danger.io.ATInterface;
import danger.io.Service;
import danger.ui.EventManager;
import danger.util.DEBUG;

import java.io.File;
import java.io.IOException;
import java.util.Vector;
import java.util.function.IntConsumer;

/**
 * The desktop device. System properties (read once, when the instance is made):
 * <ul>
 * <li>danger.battery.level - battery level in tenths of a percent, 0..1000 (default 1000)
 * <li>danger.battery.state - battery state as BatteryStatusView reads it: 7 charging, 15 external
 *   power, 275 too hot, 531 too cold, others on battery (default 15: a desktop runs on mains)
 * <li>danger.data.dir - the device's flash folder; its size is reported by getFlashSize
 *   (default ./data)
 * </ul>
 * Clocks: getSystemTime is milliseconds and getAbsoluteTime seconds since this stand-in was made
 * (monotonic); getDate is the host's wall clock as seconds since 2000-01-01 00:00 GMT, moved by
 * the offset that setDate keeps. The device ID is the modem's IMEI. powerOff and reboot save the
 * settings and the data stores (the device's memory kept them), then end the process through
 * sExitHook (status 0, or kRebootExitStatus for a reboot, so a launcher may start the system
 * again); tests replace the hook.
 */
public class DesktopHardware extends HardwareImpl
{
	/** Process exit status of a reboot: the launcher starts the system again on this status. */
	public static final int kRebootExitStatus = 3;

	/** Ends the process with the given status. Tests replace it to keep the JVM running. */
	public static IntConsumer sExitHook = System::exit;

	/** Seconds from 1970-01-01 to 2000-01-01 00:00 GMT, the device's date epoch. */
	private static final long kEpoch2000 = 946684800L;

	/** The packet data link's address (127.0.0.1), as the IP address event carries it. */
	private static final int kLinkAddress = 0x7F000001;

	private final long mStartNanos = System.nanoTime();

	private int mDateOffset;
	private int mTimeZoneOffset;

	private int mBatteryLevel = Integer.getInteger("danger.battery.level", 1000).intValue();
	private int mBatteryState = Integer.getInteger("danger.battery.state", 15).intValue();

	private boolean mBacklightOn;
	private int mLEDRed, mLEDGreen, mLEDBlue;
	private int mContrast = 50;
	private boolean mKeyGuard;
	private boolean mLightMeter;
	private boolean mReducedDepth;

	private boolean mRadioEnabled = true;
	private boolean mRadioDataEnabled = true;
	private boolean mRadioAttached;
	private boolean mHasAddress;
	private final Vector mChannels = new Vector();

	private int mKeyRepeatRate = 10;
	private int mKeyRepeatDelay = 1;
	private int mWheelAcceleration;
	private boolean mRestartOnX;
	private boolean mKansas;

	private Phone mPhone;
	private boolean mPhoneBeingMade;

	private final Object mSleepLock = new Object();
	private boolean mWakePending;

	//------------------------------------------------------------------
	// Backlight, LED, contrast
	//------------------------------------------------------------------

	synchronized void setBacklight(boolean state)
	{
		mBacklightOn = state;
	}

	synchronized boolean isBacklightOn()
	{
		return mBacklightOn;
	}

	synchronized void setLEDHSV(int hue, int saturation, int brightness)
	{
		java.awt.Color c = java.awt.Color.getHSBColor(hue / 360f, saturation / 100f, brightness / 100f);
		setLEDRGB(c.getRed(), c.getGreen(), c.getBlue());
	}

	synchronized void setLEDRGB(int red, int green, int blue)
	{
		mLEDRed = red;
		mLEDGreen = green;
		mLEDBlue = blue;
	}

	synchronized int getContrast()
	{
		return mContrast;
	}

	synchronized void setContrast(int cont)
	{
		mContrast = Math.max(getContrastMin(), Math.min(getContrastMax(), cont));
	}

	int getContrastMin()
	{
		return 0;
	}

	int getContrastMax()
	{
		return 100;
	}

	int getLightLevel()
	{
		return 0;
	}

	synchronized void useLightMeter(boolean state)
	{
		mLightMeter = state;
	}

	int getScreenColorSpace()
	{
		return 265;
	}

	synchronized boolean useReducedScreenDepth(boolean value)
	{
		// The desktop screen keeps its depth; the request is only recorded.
		mReducedDepth = value;
		return false;
	}

	void installFont(byte[] rsrcName, byte[] blob)
	{
		DEBUG.p("DesktopHardware: installFont " + new String(rsrcName) + " not supported");
	}

	//------------------------------------------------------------------
	// Clocks
	//------------------------------------------------------------------

	int getSystemTime()
	{
		return (int) ((System.nanoTime() - mStartNanos) / 1000000L);
	}

	int getAbsoluteTime()
	{
		return (int) ((System.nanoTime() - mStartNanos) / 1000000000L);
	}

	private static int hostDate()
	{
		return (int) (System.currentTimeMillis() / 1000L - kEpoch2000);
	}

	synchronized int getDate()
	{
		return hostDate() + mDateOffset;
	}

	synchronized void setDate(int date)
	{
		mDateOffset = date - hostDate();
	}

	synchronized void setTimeZoneOffset(int tzOffset)
	{
		mTimeZoneOffset = tzOffset;
	}

	//------------------------------------------------------------------
	// Battery
	//------------------------------------------------------------------

	synchronized int getBatteryLevel()
	{
		return mBatteryLevel;
	}

	synchronized int getBatteryState()
	{
		return mBatteryState;
	}

	void disconnectBattery()
	{
		DEBUG.p("DesktopHardware: disconnectBattery ignored (desktop power)");
	}

	//------------------------------------------------------------------
	// Boot, power, sleep
	//------------------------------------------------------------------

	String getBootMode()
	{
		return "normal";
	}

	int getBootCount()
	{
		return 1;
	}

	void bootSuccess()
	{
	}

	int lastBootState()
	{
		return 0;
	}

	void reboot()
	{
		DEBUG.p("DesktopHardware: reboot");
		saveSettings();
		ThreadAppImpl.saveDataStores();
		sExitHook.accept(kRebootExitStatus);
	}

	void powerOff()
	{
		DEBUG.p("DesktopHardware: power off");
		saveSettings();
		ThreadAppImpl.saveDataStores();
		sExitHook.accept(0);
	}

	private static void saveSettings()
	{
		try
		{
			Settings.save();
		}
		catch (RuntimeException e)
		{
			DEBUG.p("DesktopHardware: settings not saved: " + e);
		}
	}

	void resetSleepTimeout()
	{
	}

	void resetDeepSleepTimeout(int us)
	{
	}

	/**
	 * Sleeps until wakeupFromSleep (host input, alerts, modem lines, service data), or the given
	 * seconds have passed (-1: no limit). A wake that came while awake ends the next sleep at once.
	 */
	boolean enterSleepMode(int wakeUpInSeconds)
	{
		long deadline = wakeUpInSeconds < 0 ? 0 : System.currentTimeMillis() + wakeUpInSeconds * 1000L;

		synchronized (mSleepLock)
		{
			while (!mWakePending)
			{
				long wait = 0;
				if (wakeUpInSeconds >= 0)
				{
					wait = deadline - System.currentTimeMillis();
					if (wait <= 0)
						break;
				}
				try
				{
					mSleepLock.wait(wait);
				}
				catch (InterruptedException e)
				{
					Thread.currentThread().interrupt();
					break;
				}
			}
			mWakePending = false;
		}
		return false;
	}

	void wakeupFromSleep()
	{
		synchronized (mSleepLock)
		{
			mWakePending = true;
			mSleepLock.notifyAll();
		}
	}

	synchronized void enterKeyGuardMode(boolean cardSlotOnly)
	{
		mKeyGuard = true;
	}

	boolean isHingeOpen()
	{
		return true;
	}

	//------------------------------------------------------------------
	// Identity
	//------------------------------------------------------------------

	String getDeviceID()
	{
		return DesktopModem.getInstance().getIMEI();
	}

	String getDeviceIDType()
	{
		return "IMEI";
	}

	boolean useProxySockets()
	{
		return false;
	}

	//------------------------------------------------------------------
	// Radio
	//------------------------------------------------------------------

	/**
	 * The one phone, made on first use; its AT drivers open the modem channels themselves.
	 */
	synchronized Phone getPhoneInterface()
	{
		if (mPhone == null)
		{
			if (mPhoneBeingMade)
				throw new IllegalStateException("phone asked for while it is being made");
			mPhoneBeingMade = true;
			try
			{
				mPhone = new SystemPhone();
			}
			catch (ATDriverError e)
			{
				throw new IllegalStateException("phone not available: AT driver error " + e.mCode, e);
			}
			finally
			{
				mPhoneBeingMade = false;
			}
		}
		return mPhone;
	}

	boolean isSIMPresent()
	{
		return DesktopModem.getInstance().isSIMPresent();
	}

	ATInterface getATInterface(int atChannel) throws Exception
	{
		synchronized (this)
		{
			if (!mRadioEnabled)
				throw new IOException("radio is off");
		}
		ATInterface channel = DesktopModem.getInstance().openChannel(atChannel);
		synchronized (this)
		{
			mChannels.addElement(channel);
		}
		return channel;
	}

	/**
	 * Turning the radio off closes every channel handed out (the drivers see the close); turning
	 * it on again lets them reopen.
	 */
	void enableRadio(boolean state)
	{
		Vector closing = null;
		synchronized (this)
		{
			if (mRadioEnabled && !state)
			{
				closing = (Vector) mChannels.clone();
				mChannels.removeAllElements();
				mRadioAttached = false;
			}
			mRadioEnabled = state;
		}
		if (closing != null)
		{
			for (int i = 0; i < closing.size(); i++)
				((ATInterface) closing.elementAt(i)).close();
		}
		updateAddress();
	}

	synchronized boolean isRadioEnabled()
	{
		return mRadioEnabled;
	}

	/**
	 * Radio data off: the radio carries no data, so the packet data link loses its address.
	 */
	void enableRadioData(boolean state)
	{
		synchronized (this)
		{
			mRadioDataEnabled = state;
		}
		updateAddress();
	}

	synchronized boolean isRadioDataEnabled()
	{
		return mRadioDataEnabled;
	}

	void notifyRadioAttach(boolean attaching)
	{
		synchronized (this)
		{
			mRadioAttached = attaching;
		}
		updateAddress();
	}

	/**
	 * The packet data link has an address while the radio is on, attached and carrying data. Each
	 * change raises the host's IP address event (-62, data 0 when the address is gone). A link
	 * whose address is gone is gone: the service link over it breaks and no new one opens.
	 */
	private void updateAddress()
	{
		boolean has;
		synchronized (this)
		{
			has = mRadioEnabled && mRadioDataEnabled && mRadioAttached;
			if (has == mHasAddress)
				return;
			mHasAddress = has;
			EventManager.processEvent(new Event(null, EventType.EVENT_IP_ADDRESS, 0, has ? kLinkAddress : 0, 0));
		}
		if (!has)
		{
			Service.updateDataConnectionReady();
			Service.closeConnection();
		}
	}

	String getRadioResetReason()
	{
		return "";
	}

	void hackResetRadio()
	{
	}

	void notifyCrossedLacBoundary()
	{
	}

	//------------------------------------------------------------------
	// Keyboard and wheel
	//------------------------------------------------------------------

	synchronized void setKeyRepeatRate(int cpsec)
	{
		mKeyRepeatRate = cpsec;
	}

	synchronized int getKeyRepeatRate()
	{
		return mKeyRepeatRate;
	}

	synchronized void setKeyRepeatDelay(int sec)
	{
		mKeyRepeatDelay = sec;
	}

	synchronized int getKeyRepeatDelay()
	{
		return mKeyRepeatDelay;
	}

	synchronized void setWheelAcceleration(int msec)
	{
		mWheelAcceleration = msec;
	}

	synchronized int getWheelAcceleration()
	{
		return mWheelAcceleration;
	}

	//------------------------------------------------------------------
	// Miscellaneous
	//------------------------------------------------------------------

	synchronized void enableRestartOnX(boolean state)
	{
		mRestartOnX = state;
	}

	synchronized void enableKansas(boolean state)
	{
		mKansas = state;
	}

	int getFlashSize()
	{
		long size = new File(System.getProperty("danger.data.dir", "data")).getAbsoluteFile().getTotalSpace();
		return (int) Math.min(size, Integer.MAX_VALUE);
	}

	int getRAMSize()
	{
		return (int) Math.min(Runtime.getRuntime().maxMemory(), Integer.MAX_VALUE);
	}

	void debugEnableTracing(String componentName, boolean on)
	{
		DEBUG.p("DesktopHardware: no tracing for " + componentName);
	}

	int ping(String host)
	{
		DEBUG.p("DesktopHardware: ping " + host + ": not supported");
		return -1;
	}

	void traceroute(String host)
	{
		DEBUG.p("DesktopHardware: traceroute " + host + ": not supported");
	}

	/** There are no files in the device's ROM here: -1, not found. */
	int loadFile(int inPathNameID, byte[] outData)
	{
		return -1;
	}

	int loadFile(int inPathNameID, char[] outData)
	{
		return -1;
	}

	int loadFile(int inPathNameID, int[] outData)
	{
		return -1;
	}

	int findFile(int id)
	{
		return -1;
	}
}
