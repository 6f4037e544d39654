package danger.io;

import danger.app.Event;
import danger.io.ServiceObjects.Ack;
import danger.io.ServiceObjects.DropBoxInfo;
import danger.io.ServiceObjects.IdentityCheck;
import danger.io.ServiceObjects.Ping;
import danger.io.ServiceObjects.Pong;
import danger.io.ServiceObjects.ServiceLogin;
import danger.io.ServiceObjects.ServiceLoginResult;
import danger.io.ServiceObjects.SessionLocationCheck;
import danger.io.ServiceObjects.SessionLocationResult;
import danger.system.Authentication;
import danger.system.Hardware;
import danger.system.NetworkStatus;
import danger.system.Settings;
import danger.system.SysApp;
import danger.util.NETDEBUG;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

/**
 * The client of the remote service: one link at a time to the host and port the Settings give.
 *
 * <p>Every object travels as a frame: short class ID, short version, byte flags (bit 0 =
 * sequenced), short sequence, int body length, body. Objects given to send() are reliable: the
 * DropBox numbers and keeps them until the service acknowledges them (Ack), and they are only
 * written once a login has succeeded and both ends have exchanged DropBoxInfo; after a lost link
 * the next login resends what the service has not received. Sequenced objects from the service
 * are acknowledged and handed on once each. Received objects go to NetworkObject.dispatch, a
 * FunnelTransaction to dispatchFunnelTransaction; Ack, Ping, Pong and DropBoxInfo stay here.
 *
 * <p>A link is opened while an identity check or login waits for its answer, and kept (and
 * reopened with a new login) once a login has succeeded. With the redirector setting on, the
 * dispatcher at the service host is asked for the gateway first (SessionLocationCheck). Failed
 * attempts are retried with exponential backoff. NetworkStatus hears 700 when a link is being
 * opened, 800 when a login is sent, 900 when it succeeded and 600 when the link closes.
 */
public class Service
{
	private static final int kConnectTimeout = 30000;	// ms
	private static final int kFirstBackoff = 5;			// s
	private static final int kMaxBackoff = 960;			// s

	private static final Object sLock = new Object();

	private static DropBox sDropBox;
	private static Thread sConnector;
	private static boolean sShutdown;

	private static Connection sConnection;		// the open link, null when none
	private static boolean sConnecting;			// the connector is opening a link
	private static boolean sLoggedIn;
	private static boolean sResynced;			// DropBoxInfo answered on this link: reliable objects flow
	private static boolean sSessionWanted;		// a login succeeded: keep a link, log in again after a drop

	// the identity check or login waiting for its answer
	private static Storable sRequest;
	private static ServiceCallbackEvent sRequestCallback;
	private static boolean sRequestSilent;		// the login after a drop: its success is not reported
	private static String sRequestUser;
	private static String sRequestPassword;
	private static String sLoginUser;			// of the last successful login
	private static String sLoginPassword;

	private static short sLastReceived = -1;	// highest sequence taken from the service
	private static int sConnectionError;		// NoServiceErrorTypes code remembered, 0 none
	private static long sBackoffWake = -1;		// ms (nowMs) of the next retry, -1 none
	private static int sBackoffDelay = kFirstBackoff;
	private static boolean sProbeOutstanding;	// a Ping sent for a silent link, unanswered
	private static LocationRecord sGateway;		// from the dispatcher, reused until it fails
	private static int sGatewayFailures;
	private static String sLastInput = "none";

	/**
	 * Starts the connector. Sends are accepted from now on and wait for a login.
	 */
	public static void initialize()
	{
		synchronized (sLock)
		{
			if (sConnector != null)
				return;
			sDropBox = new DropBox();
			sShutdown = false;
			sConnector = new Thread(new Runnable()
			{
				public void run()
				{
					runConnector();
				}
			}, "Service.Connector");
			sConnector.setDaemon(true);
			sConnector.start();
		}
	}

	/**
	 * Sends the object reliably: it gets the next sequence number and is written as soon as a
	 * login has succeeded and the drop boxes are in step, and written again after a lost link
	 * until the service acknowledges it.
	 */
	public static void send(Storable object)
	{
		synchronized (sLock)
		{
			short sequence = sDropBox.add(object);
			if (sConnection != null && sLoggedIn && sResynced)
				sConnection.enqueue(object, sequence, true);
		}
	}

	/**
	 * With reliable false the object is written once, unsequenced, if logged in, and dropped
	 * otherwise; with true it is send(object).
	 */
	public static void send(Storable object, boolean reliable)
	{
		if (reliable)
		{
			send(object);
			return;
		}
		synchronized (sLock)
		{
			if (sConnection != null && sLoggedIn)
				sConnection.enqueue(object, (short) 0, false);
		}
	}

	/**
	 * Queues a sequenced object for the open link (DropBox.resend); without a link it is left to
	 * the next resend.
	 */
	static void addObjectToWriteList(Storable object, short sequence)
	{
		synchronized (sLock)
		{
			if (sConnection != null)
				sConnection.enqueue(object, sequence, true);
		}
	}

	/**
	 * Sends an IdentityCheck; its result goes to the IdentityCheckResult handler. If the service
	 * cannot be reached, a given callback gets the error and the check is dropped (the caller
	 * asks again); without a callback it is retried.
	 */
	public static void checkIdentity(ServiceCallbackEvent callback)
	{
		request(new IdentityCheck(), callback, false, null, null);
	}

	/**
	 * Sends a ServiceLogin with the stored location key; its result goes to the
	 * ServiceLoginResult handler. The login is retried until answered or cancelled; if the
	 * service cannot be reached, a given callback gets the error once.
	 */
	public static void login(short type, String user, String password, ServiceCallbackEvent callback)
	{
		ServiceLogin login = new ServiceLogin(type, user, password, Settings.getByteValue("location_key"));
		request(login, callback, false, user, password);
	}

	/**
	 * Gives up a login that waits for its answer; a login already written closes the link, so
	 * its answer is never taken. No new login is made after a later drop.
	 */
	public static void cancelLogin()
	{
		Connection drop = null;
		synchronized (sLock)
		{
			if (!(sRequest instanceof ServiceLogin))
				return;
			sSessionWanted = false;
			sRequest = null;
			sRequestCallback = null;
			if (sConnection != null && !sLoggedIn)
				drop = sConnection;
		}
		if (drop != null)
			linkLost(drop, 0);
	}

	public static boolean isLoggedIn()
	{
		synchronized (sLock)
		{
			return sLoggedIn;
		}
	}

	/**
	 * True while a login waits for its answer.
	 */
	public static boolean isLoggingIn()
	{
		synchronized (sLock)
		{
			return sRequest instanceof ServiceLogin;
		}
	}

	/**
	 * True while the link of a logged-in session is lost and being reopened.
	 */
	public static boolean isReconnecting()
	{
		synchronized (sLock)
		{
			return sSessionWanted && !sLoggedIn;
		}
	}

	/**
	 * True while a link is being opened or a request waits for its answer.
	 */
	public static boolean isActivelyConnectingToService()
	{
		synchronized (sLock)
		{
			return sConnecting || (sRequest != null && sConnection != null);
		}
	}

	/**
	 * Forgets the remembered error if it is of this type.
	 */
	public static void clearConnectionErrorOfType(int type)
	{
		clearConnectionErrorOfType(type, false);
	}

	/**
	 * Forgets the remembered error if it is of this type; with retry, waiting attempts are made
	 * now and a held-back identity check is started.
	 */
	public static void clearConnectionErrorOfType(int type, boolean retry)
	{
		boolean linkUsable;
		synchronized (sLock)
		{
			if (sConnectionError == type)
				sConnectionError = 0;
			if (!retry)
				return;
			if (sBackoffWake >= 0)
				sBackoffWake = nowMs();
			linkUsable = !isLinkError(sConnectionError);
			sLock.notifyAll();
		}
		if (linkUsable)
			Authentication.serviceIdentityCheck(false);
	}

	/**
	 * Checks the data link (radio on, registered, data attached, radio data on). A failure is
	 * remembered and keeps new links from being opened; when the link is usable again, waiting
	 * attempts go ahead and a held-back identity check is started.
	 */
	public static void updateDataConnectionReady()
	{
		int error = dataLinkError();
		synchronized (sLock)
		{
			if (error != 0)
			{
				sConnectionError = error;
				return;
			}
			if (isLinkError(sConnectionError))
				sConnectionError = 0;
			if (sBackoffWake >= 0)
				sBackoffWake = nowMs();
			sLock.notifyAll();
		}
		Authentication.serviceIdentityCheck(false);
	}

	/**
	 * Closes the link. A session is logged in again when a link can be opened.
	 */
	public static void closeConnection()
	{
		Connection drop;
		synchronized (sLock)
		{
			drop = sConnection;
		}
		if (drop != null)
			linkLost(drop, 0);
	}

	/**
	 * Closes the link; with permanent set (power off, reboot) no link is opened again.
	 */
	public static void shutdown(boolean permanent)
	{
		Connection drop;
		synchronized (sLock)
		{
			if (permanent)
			{
				sShutdown = true;
				sConnector = null;
				sSessionWanted = false;
				sRequest = null;
				sRequestCallback = null;
			}
			drop = sConnection;
			sLock.notifyAll();
		}
		if (drop != null)
			linkLost(drop, 0);
	}

	/**
	 * The time of the next retry in Hardware.getAbsoluteTime() seconds, or -1 when none waits.
	 */
	public static int getExpBackoffWakeupTime()
	{
		long left;
		synchronized (sLock)
		{
			if (sBackoffWake < 0)
				return -1;
			left = sBackoffWake - nowMs();
		}
		if (left < 0)
			left = 0;
		return Hardware.getAbsoluteTime() + (int) ((left + 999) / 1000);
	}

	/**
	 * Makes a waiting retry now; resetDelay also starts the backoff over at its first step.
	 */
	public static void wakeupFromExpBackoff(boolean resetDelay)
	{
		synchronized (sLock)
		{
			if (resetDelay)
				sBackoffDelay = kFirstBackoff;
			if (sBackoffWake >= 0)
				sBackoffWake = nowMs();
			sLock.notifyAll();
		}
	}

	/**
	 * Called when nothing came from the service for the ping timeout. The first time a Ping is
	 * sent and false asks to be called again; if still nothing came by then, the link is dropped
	 * and reopened. True when there is no link to watch.
	 */
	public static boolean refreshStaleConnection()
	{
		Connection stale;
		synchronized (sLock)
		{
			if (sConnection == null)
				return true;
			if (!sProbeOutstanding)
			{
				sProbeOutstanding = true;
				sConnection.enqueue(new Ping(), (short) 0, false);
				return false;
			}
			stale = sConnection;
		}
		NETDEBUG.p("Service: link silent, reconnecting");
		linkLost(stale, 11);
		return true;
	}

	public static void dumpLastInputObject()
	{
		synchronized (sLock)
		{
			NETDEBUG.p("Service last input object: " + sLastInput);
		}
	}

	public static void dumpDropBoxInfo()
	{
		synchronized (sLock)
		{
			NETDEBUG.p("+-----  Service drop box  -----+");
			NETDEBUG.p("last sequence received = " + sLastReceived);
			NETDEBUG.p("resynced = " + sResynced);
			if (sDropBox != null)
				DropBox.dump();
		}
	}

	public static void dumpStates()
	{
		synchronized (sLock)
		{
			NETDEBUG.p("+-----  Service states  -----+");
			NETDEBUG.p("connected = " + (sConnection != null) + ", connecting = " + sConnecting);
			NETDEBUG.p("logged in = " + sLoggedIn + ", session wanted = " + sSessionWanted
					+ ", resynced = " + sResynced);
			NETDEBUG.p("request = " + (sRequest == null ? "none" : sRequest.getClass().getName())
					+ (sRequestSilent ? " (silent)" : ""));
			NETDEBUG.p("connection error = " + sConnectionError);
			NETDEBUG.p("backoff = " + (sBackoffWake < 0 ? "none" : (sBackoffWake - nowMs()) + " ms")
					+ ", next delay " + sBackoffDelay + " s");
			NETDEBUG.p("gateway = " + (sGateway == null ? "none" : sGateway.mIPAddr + ":" + (sGateway.mPort & 0xFFFF)));
			NETDEBUG.p("");
		}
	}

	// ------------------------------------------------------------------------------------
	// requests and the connector

	private static void request(Storable request, ServiceCallbackEvent callback, boolean silent,
			String user, String password)
	{
		synchronized (sLock)
		{
			sRequest = request;
			sRequestCallback = callback;
			sRequestSilent = silent;
			sRequestUser = user;
			sRequestPassword = password;
			// An explicit request does not wait out a backoff.
			sBackoffWake = -1;
			if (sConnection != null)
				writeRequest(sConnection);
			sLock.notifyAll();
		}
	}

	// caller holds sLock
	private static void writeRequest(Connection connection)
	{
		connection.enqueue(sRequest, (short) 0, false);
		if (sRequest instanceof ServiceLogin)
			postNetworkStatus(NetworkStatus.kEvent_LoginToServer);
	}

	// caller holds sLock
	private static boolean wantsLink()
	{
		return sRequest != null || sSessionWanted;
	}

	// Data-link errors keep links from being opened; 14 and 15 only stop the automatic login.
	private static boolean isLinkError(int error)
	{
		return error != 0 && error != 14 && error != 15;
	}

	private static int dataLinkError()
	{
		if (!Hardware.isRadioEnabled())
			return 2;
		NetworkStatus status = NetworkStatus.instance();
		if (status != null)
		{
			if (!status.isRadioRegistered())
				return 9;
			if (!status.isGPRSAttached() || !Hardware.getPhoneInterface().isGPRSAttached())
				return 10;
		}
		return Hardware.isRadioDataEnabled() ? 0 : 17;
	}

	private static void runConnector()
	{
		while (true)
		{
			boolean open = false;
			boolean retry = false;
			synchronized (sLock)
			{
				while (true)
				{
					// A shutdown, or an initialize after it, retires this connector.
					if (sShutdown || sConnector != Thread.currentThread())
						return;
					long now = nowMs();
					if (sBackoffWake >= 0 && now < sBackoffWake)
					{
						waitLock(sBackoffWake - now);
						continue;
					}
					if (sBackoffWake >= 0)
					{
						sBackoffWake = -1;
						retry = true;
					}
					if (sConnection == null && wantsLink() && !isLinkError(sConnectionError))
					{
						open = true;
						sConnecting = true;
						break;
					}
					if (retry)
						break;
					waitLock(0);
				}
			}
			if (retry && !open)
			{
				// An identity check dropped after a failure is asked for again.
				Authentication.serviceIdentityCheck(false);
				continue;
			}
			// No link opens while the data link is down; the failure is remembered until it is up.
			int linkError = dataLinkError();
			if (linkError != 0)
			{
				synchronized (sLock)
				{
					sConnecting = false;
					sConnectionError = linkError;
					reportRequestError(linkError);
				}
				continue;
			}
			postNetworkStatus(NetworkStatus.kEvent_ConnectingToServer);
			Connection connection = null;
			try
			{
				connection = open();
			}
			catch (IOException e)
			{
				NETDEBUG.p("Service: cannot reach the service: " + e, 1);
			}
			boolean closeIt = false;
			synchronized (sLock)
			{
				sConnecting = false;
				if (connection == null)
				{
					failed(12);
				}
				else if (sShutdown || !wantsLink())
				{
					closeIt = true;
				}
				else
				{
					sConnection = connection;
					sLoggedIn = false;
					sResynced = false;
					sProbeOutstanding = false;
					connection.start();
					if (sRequest != null)
						writeRequest(connection);
				}
			}
			if (connection == null || closeIt)
			{
				if (connection != null)
					connection.close();
				postNetworkStatus(NetworkStatus.kEvent_ConnectionIdle);
			}
		}
	}

	/**
	 * Opens a link: asks the dispatcher for the gateway when the redirector is on, then connects.
	 */
	private static Connection open() throws IOException
	{
		String host = Settings.getServiceHost();
		int port = Settings.getServicePort();
		LocationRecord gateway = null;
		if (Settings.getServiceReDirector())
		{
			synchronized (sLock)
			{
				gateway = sGateway;
			}
			if (gateway == null)
			{
				gateway = askDispatcher(host, port);
				synchronized (sLock)
				{
					sGateway = gateway;
					sGatewayFailures = 0;
				}
			}
			host = gateway.mIPAddr;
			port = gateway.mPort & 0xFFFF;
		}
		Socket socket = new Socket();
		try
		{
			socket.connect(host, port, kConnectTimeout);
		}
		catch (IOException e)
		{
			if (gateway != null)
			{
				synchronized (sLock)
				{
					// After its retry count the gateway is given up and the dispatcher asked again.
					if (++sGatewayFailures > gateway.mRetryCount)
						sGateway = null;
				}
			}
			throw e;
		}
		NETDEBUG.p("Service: connected to " + host + ":" + port);
		return new Connection(socket);
	}

	/**
	 * The dispatcher session: SessionLocationCheck out, SessionLocationResult back, then the
	 * dispatcher link is closed. The first record names the gateway.
	 */
	private static LocationRecord askDispatcher(String host, int port) throws IOException
	{
		Socket socket = new Socket();
		socket.connect(host, port, kConnectTimeout);
		try
		{
			BufferedOutputStream buffer = new BufferedOutputStream(socket.getOutputStream());
			ObjectOutputStream out = new ObjectOutputStream(buffer);
			out.writeObject(new SessionLocationCheck());
			buffer.flush();
			InputStream in = socket.getInputStream();
			boolean tracing = Settings.getPacketTracing();
			while (true)
			{
				Frame frame = readFrame(in, tracing);
				if (frame.mObject instanceof SessionLocationResult)
				{
					LocationRecord gateway = ((SessionLocationResult) frame.mObject).GetPrimaryLocationRecord();
					if (gateway == null || gateway.mIPAddr == null)
						throw new IOException("the dispatcher named no gateway");
					NETDEBUG.p("Service: gateway " + gateway.mIPAddr + ":" + (gateway.mPort & 0xFFFF));
					return gateway;
				}
			}
		}
		finally
		{
			socket.close();
		}
	}

	// A link could not be opened. Caller holds sLock.
	private static void failed(int error)
	{
		reportRequestError(error);
		sBackoffWake = nowMs() + sBackoffDelay * 1000L;
		sBackoffDelay = Math.min(sBackoffDelay * 2, kMaxBackoff);
	}

	// Hands the error to a waiting request's callback, once. Caller holds sLock.
	private static void reportRequestError(int error)
	{
		ServiceCallbackEvent callback = sRequestCallback;
		if (callback == null || error == 0)
			return;
		sRequestCallback = null;
		// The caller of an identity check asks again itself.
		if (sRequest instanceof IdentityCheck)
			sRequest = null;
		callback.setError(error);
		callback.sendToTarget();
	}

	/**
	 * The link is gone (read or write failed, dropped on purpose). A logged-in session gets a
	 * new login, which is made at once; error is given to a waiting request's callback (0 none).
	 */
	static void linkLost(Connection connection, int error)
	{
		connection.close();
		synchronized (sLock)
		{
			if (connection != sConnection)
				return;
			sConnection = null;
			boolean wasLoggedIn = sLoggedIn;
			sLoggedIn = false;
			sResynced = false;
			sProbeOutstanding = false;
			reportRequestError(error);
			if (sSessionWanted && sRequest == null && !sShutdown)
			{
				sRequest = new ServiceLogin(ServiceLogin.kLoginType_NormalLogin, sLoginUser, sLoginPassword,
						Settings.getByteValue("location_key"));
				sRequestCallback = null;
				sRequestSilent = true;
				sRequestUser = sLoginUser;
				sRequestPassword = sLoginPassword;
			}
			if (wasLoggedIn)
				sBackoffWake = -1;
			else if (error != 0 && wantsLink())
				failed(0);
			sLock.notifyAll();
		}
		NETDEBUG.p("Service: link closed");
		postNetworkStatus(NetworkStatus.kEvent_ConnectionIdle);
	}

	// ------------------------------------------------------------------------------------
	// reading

	/**
	 * One object read off a link.
	 */
	private static final class Frame
	{
		int mClassID;
		int mVersion;
		boolean mSequenced;
		short mSequence;
		int mLength;
		Storable mObject;	// null when unknown or unreadable; its bytes are skipped
	}

	/**
	 * Reads one frame. An object of unknown class, or one that does not read its body exactly,
	 * comes back with a null object, the stream placed after it. IOException = the link failed.
	 */
	private static Frame readFrame(InputStream in, boolean tracing) throws IOException
	{
		DataInputStream header = new DataInputStream(in);
		Frame frame = new Frame();
		frame.mClassID = header.readShort();
		frame.mVersion = header.readShort();
		frame.mSequenced = (header.readByte() & 1) != 0;
		frame.mSequence = header.readShort();
		frame.mLength = header.readInt();
		if (frame.mLength < 0)
			throw new IOException("bad body length " + frame.mLength + " for class " + frame.mClassID);
		if (tracing)
			NETDEBUG.p("Service <- class " + frame.mClassID + " v" + frame.mVersion
					+ (frame.mSequenced ? " seq " + frame.mSequence : "") + ", " + frame.mLength + " bytes");

		ChunkInputStream chunk = new ChunkInputStream(in, frame.mLength, frame.mClassID);
		chunk.enablePacketTracing(tracing);
		Storable object = NetworkObject.makeObject(frame.mClassID);
		if (object == null)
		{
			NETDEBUG.p("Service: skipping unknown class " + frame.mClassID, 1);
			chunk.recover();
			return frame;
		}
		try
		{
			object.readFromStream(new ObjectInputStream(chunk), frame.mVersion);
		}
		catch (SizeMismatchException | ObjectFormatException | RuntimeException e)
		{
			NETDEBUG.p("Service: unreadable " + object.getClass().getName() + ": " + e, 1);
			chunk.recover();
			return frame;
		}
		try
		{
			// check() skips what the object left unread; it must not be recovered again.
			chunk.check();
		}
		catch (SizeMismatchException e)
		{
			NETDEBUG.p("Service: dropping " + object.getClass().getName() + ": " + e.getMessage(), 1);
			return frame;
		}
		frame.mObject = object;
		return frame;
	}

	/**
	 * Handles one frame read on the open link (reader thread).
	 */
	private static void received(Connection connection, Frame frame)
	{
		Storable object = frame.mObject;
		boolean loggedIn;
		synchronized (sLock)
		{
			if (connection != sConnection)
				return;
			sLastInput = (object == null ? "unreadable" : object.getClass().getName())
					+ " (class " + frame.mClassID + ", version " + frame.mVersion + ", "
					+ frame.mLength + " bytes" + (frame.mSequenced ? ", sequence " + frame.mSequence : "") + ")";
			sProbeOutstanding = false;
			loggedIn = sLoggedIn;
			if (frame.mSequenced)
			{
				// A sequence at or below the last one taken was resent: acknowledged again,
				// handed on once.
				if ((short) (frame.mSequence - sLastReceived) > 0)
					sLastReceived = frame.mSequence;
				else
					object = null;
				connection.enqueue(new Ack(sLastReceived), (short) 0, false);
			}
		}
		if (loggedIn)
			SysApp.resetConnectionTimeout();
		if (object == null)
			return;

		switch (object.getClassID())
		{
			case NetworkObject.TYPE_ACK_OBJECT:
				synchronized (sLock)
				{
					sDropBox.ack(((Ack) object).mHighestSequence);
				}
				break;

			case NetworkObject.TYPE_PING_REQUEST:
			{
				Pong pong = new Pong();
				pong.SetPayloadSize(((Ping) object).GetPayloadSize());
				connection.enqueue(pong, (short) 0, false);
				break;
			}

			case NetworkObject.TYPE_PING_REPLY:
				break;

			case NetworkObject.TYPE_DROP_BOX_INFO:
				resync(connection, (DropBoxInfo) object);
				break;

			case NetworkObject.TYPE_SESSION_LOCATION_RESULT:
				break;

			case NetworkObject.TYPE_IDENTITY_CHECK_RESULT:
				synchronized (sLock)
				{
					if (sRequest instanceof IdentityCheck)
					{
						sRequest = null;
						sRequestCallback = null;
					}
				}
				NetworkObject.dispatch(object);
				closeIfUnwanted(connection);
				break;

			case NetworkObject.TYPE_SERVICE_LOGIN_RESULT:
				loginResult(connection, (ServiceLoginResult) object);
				break;

			case NetworkObject.TYPE_FUNNEL_TRANSACTION:
				NetworkObject.dispatchFunnelTransaction(object);
				break;

			default:
				NetworkObject.dispatch(object);
				break;
		}
	}

	private static void loginResult(Connection connection, ServiceLoginResult result)
	{
		short code = result.GetResult();
		boolean report = true;
		synchronized (sLock)
		{
			if (sRequest instanceof ServiceLogin)
			{
				report = !(sRequestSilent && code == ServiceLoginResult.kLoginSuccess);
				if (code == ServiceLoginResult.kLoginSuccess)
				{
					sLoginUser = sRequestUser;
					sLoginPassword = sRequestPassword;
				}
				sRequest = null;
				sRequestCallback = null;
				sRequestSilent = false;
			}
			if (code == ServiceLoginResult.kLoginSuccess)
			{
				sLoggedIn = true;
				sSessionWanted = true;
				sBackoffDelay = kFirstBackoff;
				if (sConnectionError == 14)
					sConnectionError = 0;
				// Reliable objects wait for the service's DropBoxInfo answer.
				connection.enqueue(new DropBoxInfo(sDropBox.getLastSequence(), sLastReceived), (short) 0, false);
			}
			else
			{
				sLoggedIn = false;
				sSessionWanted = false;
				if (code <= ServiceLoginResult.kNeedPayment)
					sConnectionError = 15;
				else if (code != ServiceLoginResult.kServerError)
					sConnectionError = 14;
			}
		}
		if (code == ServiceLoginResult.kLoginSuccess)
		{
			postNetworkStatus(NetworkStatus.kEvent_ConnectedToServer);
			SysApp.resetConnectionTimeout();
		}
		if (report)
			NetworkObject.dispatch(result);
		closeIfUnwanted(connection);
	}

	// Closes a link that no request or session needs any longer.
	private static void closeIfUnwanted(Connection connection)
	{
		synchronized (sLock)
		{
			if (connection != sConnection || wantsLink())
				return;
		}
		linkLost(connection, 0);
	}

	/**
	 * The service's DropBoxInfo: what it received is acknowledged, the rest written again, and
	 * reliable objects flow from now on.
	 */
	private static void resync(Connection connection, DropBoxInfo info)
	{
		synchronized (sLock)
		{
			if (connection != sConnection || !sLoggedIn)
			{
				NETDEBUG.p("Service: DropBoxInfo before login ignored", 1);
				return;
			}
			short peerLast = info.GetLastSequenceReceived();
			sDropBox.ack(peerLast);
			try
			{
				sDropBox.resend(peerLast);
			}
			catch (Exception e)
			{
				NETDEBUG.p("Service: resend failed: " + e, 1);
			}
			sResynced = true;
		}
	}

	// ------------------------------------------------------------------------------------
	// helpers

	private static void postNetworkStatus(int type)
	{
		NetworkStatus status = NetworkStatus.instance();
		if (status != null)
			status.sendEvent(new Event(status, type));
	}

	private static long nowMs()
	{
		return System.nanoTime() / 1000000L;
	}

	// caller holds sLock; 0 waits until notified
	private static void waitLock(long ms)
	{
		try
		{
			sLock.wait(ms);
		}
		catch (InterruptedException e)
		{
		}
	}

	/**
	 * One open link: a reader thread taking frames, a writer thread draining the write list.
	 */
	static final class Connection
	{
		private final Socket mSocket;
		private final InputStream mInput;
		private final BufferedOutputStream mBuffer;
		private final ObjectOutputStream mOutput;
		private final boolean mTracing;
		private final LinkedList mWriteList = new LinkedList();
		private boolean mClosed;

		Connection(Socket socket) throws IOException
		{
			mSocket = socket;
			mInput = socket.getInputStream();
			mBuffer = new BufferedOutputStream(socket.getOutputStream());
			mOutput = new ObjectOutputStream(mBuffer);
			mTracing = Settings.getPacketTracing();
		}

		void start()
		{
			Thread reader = new Thread(new Runnable()
			{
				public void run()
				{
					readLoop();
				}
			}, "Service.Reader");
			reader.setDaemon(true);
			Thread writer = new Thread(new Runnable()
			{
				public void run()
				{
					writeLoop();
				}
			}, "Service.Writer");
			writer.setDaemon(true);
			reader.start();
			writer.start();
		}

		/**
		 * Queues an object for writing; sequenced objects carry the sequence.
		 */
		void enqueue(Storable object, short sequence, boolean sequenced)
		{
			synchronized (mWriteList)
			{
				if (mClosed)
					return;
				mWriteList.addLast(new Object[] { object, Short.valueOf(sequence), Boolean.valueOf(sequenced) });
				mWriteList.notifyAll();
			}
		}

		void close()
		{
			synchronized (mWriteList)
			{
				mClosed = true;
				mWriteList.clear();
				mWriteList.notifyAll();
			}
			mSocket.close();
		}

		private void readLoop()
		{
			try
			{
				while (true)
				{
					received(this, readFrame(mInput, mTracing));
					// Data from the radio wakes a sleeping device, as on the device.
					Hardware.wakeupFromSleep();
				}
			}
			catch (IOException e)
			{
				boolean closed;
				synchronized (mWriteList)
				{
					closed = mClosed;
				}
				if (!closed)
					NETDEBUG.p("Service: read failed: " + e, 1);
				linkLost(this, 11);
			}
		}

		private void writeLoop()
		{
			while (true)
			{
				Object[] entry;
				synchronized (mWriteList)
				{
					while (!mClosed && mWriteList.isEmpty())
					{
						try
						{
							mWriteList.wait();
						}
						catch (InterruptedException e)
						{
						}
					}
					if (mClosed)
						return;
					entry = (Object[]) mWriteList.removeFirst();
				}
				Storable object = (Storable) entry[0];
				short sequence = ((Short) entry[1]).shortValue();
				boolean sequenced = ((Boolean) entry[2]).booleanValue();
				try
				{
					if (sequenced)
						mOutput.writeSequencedObject(object, sequence);
					else
						mOutput.writeObject(object);
					mBuffer.flush();
					if (mTracing)
						NETDEBUG.p("Service -> " + object.getClass().getName()
								+ (sequenced ? " seq " + sequence : ""));
				}
				catch (IOException e)
				{
					NETDEBUG.p("Service: write failed: " + e, 1);
					linkLost(this, 11);
					return;
				}
				catch (RuntimeException e)
				{
					// The body is built before its frame is written, so the link stays in step.
					NETDEBUG.p("Service: cannot write " + object.getClass().getName() + ": " + e, 1);
				}
			}
		}
	}
}
