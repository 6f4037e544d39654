/*
 * Tracks the data link as one state number that climbs from kSuspended through SIM, registration,
 * GPRS attach, IP address and server login to kConnectedToServer. receiveEvent takes the kEvent_
 * codes, queries Hardware, GSMSecurity and Service, and moves mState through the update methods.
 * Every state change is broadcast to registered listeners as event -41, while signal, roaming,
 * phone-activity and network-activity changes go out as -32, -7, -6 and -54. The states are
 * ordered, so tests such as mState < kRadioRegistered mean that stage has not been reached yet.
 * initialize() must run before instance() is used, and the listener vector is locked for every
 * register, deregister and broadcast.
 */
package danger.system;

import danger.app.Event;
import danger.app.Listener;
import danger.io.Service;
import danger.util.NETDEBUG;

import java.util.Vector;

public class
NetworkStatus extends Listener
{
	/**
	 * Values must stay consecutive from 0 and in climbing order, since the code compares them with
	 * < and >= and uses them to index kStateNames.
	 */
	public static final int		kSuspended	 				= 0;
	public static final int		kRadioOff				= 1;
	public static final int		kInvalidSIM				= 2;
	public static final int		kRadioNotRegistered		= 3;
	public static final int		kRadioRegistered			 = 4;
	public static final int		kGPRSAttached				= 5;
	public static final int		kObtainedIPAddr			 = 6;
	public static final int		kConnectingToServer	 = 7;
	public static final int		kLoginToServer 		= 8;
	public static final int		kConnectedToServer = 9;

	/**
	 * Indexed by state value; the order must match the constants above.
	 */
	private static final String[]	kStateNames	= 	{	"kSuspended",
														"kRadioOff",
														"kInvalidSIM",
														"kRadioNotRegistered",
														"kRadioRegistered",
														"kGPRSAttached",
														"kObtainedIPAddr",
														"kConnectingToServer",
														"kLoginToServer",
														"kConnectedToServer"
												};
	// normal network info
	private static final int	kNetDebugStatus				= 0;
	private static final int	kNetDebugIPAddress		  = 1;
	private static final int	kNetDebugPacketsTransmitted = 2;
	private static final int	kNetDebugPacketsReceived	= 3;
	private static final int	kNetDebugPacketsDropped	  = 4;
	private static final int	kNetDebugPacketsRetransmitted = 5;
	private static final int	kNetDebugBytesTransmitted	= 6;
	private static final int	kNetDebugBytesReceived		= 7;
	private static final int	kNetDebugConnectTime		= 8;
	private static final int	kNetDebugRadioResets		= 9;

	/**
	 * Event types handled by receiveEvent; unknown types fall through to Listener.
	 */
	public static final int		kEvent_RadioOnOff		= 100;
	public static final int		kEvent_SIMStatus			= 200;
	public static final int		kEvent_RadioRegistration	= 300;
	public static final int		kEvent_UpdateGPRS			= 400;
	public static final int		kEvent_UpdateIPAddr			= 500;
	public static final int		kEvent_ConnectionIdle		= 600;
	public static final int		kEvent_ConnectingToServer	= 700;
	public static final int		kEvent_LoginToServer		= 800;
	public static final int		kEvent_ConnectedToServer	= 900;
	public static final int		kEvent_SignalStrength		= 1000;
	public static final int		kEvent_RoamingStatus		= 1100;
	public static final int		kEvent_PhoneActive			= 1200;
	public static final int		kEvent_NetworkActivity		= 1300;

	private static Object		sLock = new Object();
	private static NetworkStatus sInstance = null;

	/**
	 * A second call keeps the existing object.
	 */
	static void
	initialize()
	{
		if (sInstance == null)
		{
			sInstance = new NetworkStatus();
		}
	}

	/**
		Get the one and only instance of the NetworkStatus object.
	*/
	public static NetworkStatus
	instance()
	{
		// Returns null until initialize() has run.
		return sInstance;
	}

	public boolean
	receiveEvent(Event ev)
	{
		switch(ev.type)
		{
			case kEvent_RadioOnOff:
			_debug("update radio on/off");
			updateRadioOnOff();
			return true;

			case kEvent_SIMStatus:
			_debug("update SIM");
			updateSIMStatus();
			return true;

			case kEvent_RadioRegistration:
			if (Settings.isUSBNetworkingEnabled())
			{
				// no radio network info over USB networking
				return true;
			}
			_debug("update radio reg: " + ev.data);
			updateRadioRegistration();
			return true;

			case kEvent_UpdateGPRS:
			if (Settings.isUSBNetworkingEnabled())
			{
				// no radio network info over USB networking
				return true;
			}
			_debug("update gprs: " + ev.data);
			updateGPRSStatus();
			return true;

			case kEvent_UpdateIPAddr:
			_debug("update IP addr = " + ev.data);
			updateIPAddr(ev.data);
			return true;

			case kEvent_ConnectionIdle:
			_debug("update connect idle");
			updateConnectionIdle();
			return true;
			case kEvent_ConnectingToServer:
			// Under USB networking there is no radio stage to wait for, so the state moves
			// straight to connecting.
			if (Settings.isUSBNetworkingEnabled())
			{
				_debug("connecting to server");
				mState = kConnectingToServer;
				broadcastNetworkStatus();
				return true;
			}
			// With no IP yet (below kObtainedIPAddr, for example kGPRSAttached = 5) or while
			// already connecting, the request is only remembered; updateIPAddr consumes
			// mPendingConnect and jumps straight to kConnectingToServer when an address arrives.
			if ((mState < kObtainedIPAddr) || (mState == kConnectingToServer))
			{
				_debug("pending connect to server");
				mPendingConnect = true;
				return true;
			}
			_debug("connecting to server");
			mState = kConnectingToServer;
			broadcastNetworkStatus();
			return true;

			case kEvent_LoginToServer:
			// A repeated login or connected event changes nothing and sends no broadcast.
			if (mState != kLoginToServer)
			{
				_debug("logging in...");
				mState = kLoginToServer;
				broadcastNetworkStatus();
			}
			return true;
			case kEvent_ConnectedToServer:
			if (mState != kConnectedToServer)
			{
				_debug("connected!");
				mState = kConnectedToServer;
				broadcastNetworkStatus();
			}
			return true;

			case kEvent_SignalStrength:
			mSignalStrength = ev.data;
			broadcastSignalStrength();
			// While registered but not yet attached, each signal report also serves as a poll for
			// the GPRS state.
			if (mState == kRadioRegistered)
			{
				_debug("poll for gprs status");
				updateGPRSStatus();
			}
			return true;

			case kEvent_RoamingStatus:
			{
				boolean roam = (ev.data != 0);
				int roamData = Hardware.isRadioDataEnabled() ? 1 : 0;
				_debug("update roam, status = " +ev.data +", roam_data = " + roamData );
				// Roaming is never reported while the radio is disabled; a broadcast goes out only
				// when the roaming flag or the roam-data flag differs, so with mRoaming false and
				// radio data enabled but unchanged, data 1 broadcasts once and a repeat does not.
				if (roam && ((Hardware.isRadioEnabled() == false)))
				{
					roam = false;
				}
				if ((roam != mRoaming) || (roamData != ((mRoamData) ? 1 : 0)))
				{
					mRoaming = roam;
					mRoamData = (roamData) != 0;
					broadcastRoamStatus();
				}
				return true;
			}

			case kEvent_PhoneActive:
			{
				// Any positive data means active; zero or negative means inactive.
				boolean phoneActive = ev.data > 0;
				_debug("update active phone status");
				if (phoneActive != mPhoneActive)
				{
					mPhoneActive = phoneActive;
					broadcastPhoneStatus();
				}
				return true;
			}

			case kEvent_NetworkActivity:
			{
				broadcastNetworkActivity();
				return true;
			}

			default:
			break;
		}
		return super.receiveEvent(ev);
	}

	Vector		mListeners;

	public void
	registerListener(Listener listener)
	{
		// Null is ignored, and a listener already present (same object) is not added twice.
		if (listener == null)
		{
			return;
		}

		synchronized (mListeners)
		{
			int			count = mListeners.size();
			for (int i = 0; i < count; i++)
			{
				if ((Listener) mListeners.elementAt(i) == listener)
				{
					return;
				}
			}
			mListeners.addElement(listener);
		}
	}

	public void
	deregisterListener(Listener listener)
	{
		synchronized (mListeners)
		{
			int			count = mListeners.size();
			int				i;
			for (i = 0; i < count; i++)
			{
				if ((Listener) mListeners.elementAt(i) == listener)
				{
					break;
				}
			}

			// Only delete if still registered.
			if (i < count)
			{
				mListeners.removeElementAt(i);
			}
		}
	}

	void
	broadcastSignalStrength()
	{
		// Each listener gets an event addressed to itself, sent while the vector is locked.
		synchronized (mListeners)
		{
			int			count = mListeners.size();
			for (int i = 0; i < count; i++)
			{
				Listener		l = (Listener) mListeners.elementAt(i);
				l.sendEvent(new Event(l, -32,
										0, mSignalStrength));
			}
		}
	}

	void
	broadcastNetworkStatus()
	{
		synchronized (mListeners)
		{
			int			count = mListeners.size();
			for (int i = 0; i < count; i++)
			{
				Listener		l = (Listener) mListeners.elementAt(i);
				l.sendEvent(new Event(l, -41,
										0, mState));
			}
		}
	}

	void
	broadcastPhoneStatus()
	{
		synchronized (mListeners)
		{
			int			active = (mPhoneActive) ? 1 : 0;
			int			count = mListeners.size();
			for (int i = 0; i < count; i++)
			{
				Listener		l = (Listener) mListeners.elementAt(i);
				l.sendEvent(new Event(l, -6,
										0, active));
			}
		}
	}

	void
	broadcastRoamStatus()
	{
		synchronized (mListeners)
		{
			int			roamStatus = (mRoaming) ? 1 : 0;
			int			radioStatus = (mRoamData) ? 1 : 0;
			int			count = mListeners.size();
			for (int i = 0; i < count; i++)
			{
				Listener		l = (Listener) mListeners.elementAt(i);
				// The roam-data flag is the first value and the roaming flag the second.
				l.sendEvent(new Event(l, -7,
										radioStatus, roamStatus));
			}
		}
	}

	void
	broadcastNetworkActivity()
	{
		synchronized (mListeners)
		{
			int			count = mListeners.size();
			for (int i = 0; i < count; i++)
			{
				Listener		l = (Listener) mListeners.elementAt(i);
				l.sendEvent(new Event(l, -54));
			}
		}
	}

	public int
	getState()
	{
		return mState;
	}

	void
	updateRadioOnOff()
	{
		// With the radio on, any state above kRadioOff is kept; otherwise the state is rebuilt
		// from the SIM stage upward.
		if (Hardware.isRadioEnabled())
		{
			Service.clearConnectionErrorOfType(2, true);
			if (mState > kRadioOff)
			{
				return;
			}
			updateSIMStatus();
			return;
		}
		// With the radio off, the connection is closed and roaming cleared before the drop to
		// kRadioOff.
		int			newState = kRadioOff;
		Service.updateDataConnectionReady();
		Service.closeConnection();
		clearRoamingStatus();
		if (newState != mState)
		{
			mState = newState;
			broadcastNetworkStatus();
		}
	}

	void
	updateSIMStatus()
	{
		int			simStatus = GSMSecurity.getSIMStatus();
		int			newState = kInvalidSIM;
		// Any SIM status other than 1 gives kInvalidSIM.
		if (simStatus != 1)
		{
		  newState = kInvalidSIM;
		}
		else
		{
		  Service.clearConnectionErrorOfType(8, true);
		  // A state already past kInvalidSIM is kept; otherwise mState must leave kInvalidSIM
		  // before the call below, because updateRadioRegistration returns at once while mState is
		  // kInvalidSIM.
		  if (mState > kInvalidSIM)
		  {
			newState = mState;
		  }
		  else
		  {
			mState = kSuspended;
			_debug("UpdateSIMStatus: force mState to " + mState);
			updateRadioRegistration();
			return;
		  }
		}
		if (newState != mState)
		{
			mState = newState;
			broadcastNetworkStatus();
		}
	}

	void
	updateRadioRegistration()
	{
		if (mState == kInvalidSIM)
		{
			_debug("UpdateRadioReg: bail 1, mState = " + mState);
			return;
		}
		int			newState;
		if (Hardware.getPhoneInterface().isRegisteredToNetwork())
		{
			Service.clearConnectionErrorOfType(9, true);
			// Registered states above this are set by the GPRS and IP paths, so registration alone
			// never lowers them.
			if (mState >= kRadioRegistered)
			{
				return;
			}
			newState = kRadioRegistered;
		}
		else if (Hardware.isRadioEnabled())
		{
			newState = kRadioNotRegistered;
			clearRoamingStatus();
		}
		else
		{
			newState = kRadioOff;
		}
		if (newState != mState)
		{
			mState = newState;
			_debug("UpdateReg: set mState to " + mState + ", " + kStateNames[mState]);
			broadcastNetworkStatus();
		}
	}

	void
	updateGPRSStatus()
	{
		boolean			registered = Hardware.getPhoneInterface().isRegisteredToNetwork();
		// Starts from the registration result and climbs. Attached without an IP gives
		// kGPRSAttached; with an IP, the Service login state picks the step. A report that comes
		// after the radio went off leaves it off, as updateRadioRegistration does.
		int				newState = (registered == true) ? kRadioRegistered : Hardware.isRadioEnabled() ? kRadioNotRegistered : kRadioOff;
		if (registered)
		{
			boolean			attached = Hardware.getPhoneInterface().isGPRSAttached();
			if (attached)
			{
				Service.clearConnectionErrorOfType(10, true);
				// Above kGPRSAttached, the IP and server events own the state, so only
				// data-connection readiness is refreshed.
				if (mState > kGPRSAttached)
				{
					_debug("UpdateGPRSStatus: mState is already " + kStateNames[mState] + ", abort");
					Service.updateDataConnectionReady();
					return;
				}
				if (mHasIPAddr)
				{
					if (Service.isLoggedIn())
					{
						newState = kConnectedToServer;
						_debug("UpdateGPRSStatus: we are actually logged in.");
					}
					else if (Service.isLoggingIn())
					{
						newState = kLoginToServer;
						_debug("UpdateGPRSStatus: set newState to 'kLoginToServer'.");
					}
					else if (Service.isReconnecting())
					{
						newState = kConnectingToServer;
						_debug("UpdateGPRSStatus: set newState to 'kConnectingToServer'.");
					}
					else
					{
						newState = kObtainedIPAddr;
						_debug("UpdateGPRSStatus: set newState to 'kObtainedIPAddr'.");
					}
				}
				else
				{
					newState = kGPRSAttached;
				}
			}
			else
			{
				_debug("UpdateGPRSStatus: not attached, newState = " + newState + ", mState = " + mState);
				// newState stays kRadioRegistered, so a higher state drops: mState 9 while not
				// attached becomes 4 and is broadcast.
				Service.clearConnectionErrorOfType(9, true);
			}
		}
		else
		{
			_debug("UpdateGPRSStatus: not registered, newState = " + newState + ", mState = " + mState);
		}
		if (newState != mState)
		{
			mState = newState;
			_debug("UpdateGPRSStatus: set mState to " + mState + ", " + kStateNames[mState]);
			broadcastNetworkStatus();
			Service.updateDataConnectionReady();
		}
	}

	void
	updateIPAddr(int hasIPAddr)
	{
		// Losing the address from kObtainedIPAddr or higher resets to kSuspended first, since
		// updateGPRSStatus would otherwise stop at its mState > kGPRSAttached check; with
		// mHasIPAddr false it then settles on kGPRSAttached if still attached, so 9 becomes 0 and
		// then 5.
		if (hasIPAddr == 0)
		{
			mHasIPAddr = false;
			if (mState >= kObtainedIPAddr)
			{
				// is our original state
				mState = kSuspended;
				updateGPRSStatus();
			}
		}
		else
		{
			mHasIPAddr = true;
			// A pending connect request skips kObtainedIPAddr and goes straight to
			// kConnectingToServer.
			if (mState != kObtainedIPAddr)
			{
				if (mPendingConnect)
				{
					mState = kConnectingToServer;
					mPendingConnect = false;
				}
				else
				{
					mState = kObtainedIPAddr;
				}
				broadcastNetworkStatus();
			}
		}
	}

	void
	updateConnectionIdle()
	{
		// Connecting, logging in or connected all fall back to kObtainedIPAddr; lower states are
		// left alone.
		if (mState >= kConnectingToServer)
		{
			mState = kObtainedIPAddr;
			broadcastNetworkStatus();
		}
	}

	public boolean
	isRadioRegistered()
	{
		// The simulator always reports registered and attached, whatever mState holds.
		if (Config.SIMULATOR())
		{
			return true;
		}
		if (mState < kRadioRegistered)
		{
			return false;
		}
		return true;
	}

	public boolean
	isGPRSAttached()
	{
		if (Config.SIMULATOR())
		{
			return true;
		}
		if (mState < kGPRSAttached)
		{
			return false;
		}
		return true;
	}

	public int
	getSignalStrength()
	{
		return mSignalStrength;
	}

	public boolean
	isRoaming()
	{
		return mRoaming;
	}

	public boolean
	isRoamingData()
	{
		return mRoamData;
	}

	private final void
	clearRoamingStatus()
	{
		if (mRoaming)
		{
			mRoaming = false;
			broadcastRoamStatus();
		}
	}

	public boolean
	isPhoneActive()
	{
		return mPhoneActive;
	}

	public void
	dumpStates()
	{
		NETDEBUG.p("+-----  NetworkStatus states  -----+");
		NETDEBUG.p("mState = " + mState + ", " + kStateNames[mState]);
		NETDEBUG.p("mRoaming = " + (mRoaming ? 1 : 0));
		NETDEBUG.p("mRoamData = " + (mRoamData ? 1 : 0));
		NETDEBUG.p("mPhoneActive = " + (mPhoneActive ? 1 : 0));
		NETDEBUG.p("mPendingConnect = " + (mPendingConnect ? 1 : 0));
		NETDEBUG.p("");
	}

	public String
	getNetworkStatus()
	{
		return _getValue(kNetDebugStatus);
	}

	public String
	getIPAddress()
	{
		return _getValue(kNetDebugIPAddress);
	}

	public String
	getPacketsTransmitted()
	{
		return _getValue(kNetDebugPacketsTransmitted);
	}

	public String
	getPacketsReceived()
	{
		return _getValue(kNetDebugPacketsReceived);
	}

	public String
	getPacketsDropped()
	{
		return _getValue(kNetDebugPacketsDropped);
	}

	public String
	getPacketsRetransmitted()
	{
		return _getValue(kNetDebugPacketsRetransmitted);
	}

	public String
	getBytesTransmitted()
	{
		return _getValue(kNetDebugBytesTransmitted);
	}

	public String
	getBytesReceived()
	{
		return _getValue(kNetDebugBytesReceived);
	}

	public String
	getConnectTime()
	{
		return _getValue(kNetDebugConnectTime);
	}

	public String
	getRadioResets()
	{
		return _getValue(kNetDebugRadioResets);
	}

	/**
	 * Returns the statistic named by a kNetDebug id as text.
	 */
	public static native String
	getValue(int id);

	private static final String _getValue(int id)
	{
		// The native lookup is skipped on the simulator, which gets "Simulator" for every value.
		if (Config.SIMULATOR() == false)
		{
			return getValue(id);
		}
		return "Simulator";
	}

	private static final boolean
	_DEBUG = true;

	void
	_debug(String logText)
	{

		NETDEBUG.p("NetStat: " + logText);


	}

	/**
	 * Starts at 0, which is kSuspended; the flags below start false and the signal strength at 0.
	 */
	int				mState;
	int				mSignalStrength;
	boolean			mRoaming;
	boolean			mRoamData;
	boolean			mPhoneActive;
	boolean			mPendingConnect;
	boolean			mHasIPAddr;

	private
	NetworkStatus()
	{
		// Created before any listener can register, since every listener method locks this vector.
		mListeners = new Vector();
	}
}
