// Stand-in for the remote service: a loopback server that speaks the wire protocol danger.io.Service writes and reads.
package danger.io;

import danger.app.PhotoRecordTransaction;
import danger.io.ServiceObjects.Ack;
import danger.io.ServiceObjects.DropBoxInfo;
import danger.io.ServiceObjects.Pong;
import danger.net.FunnelTransaction;
import danger.system.FileSettings;
import danger.system.Settings;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A small service on 127.0.0.1 for the device's service client (danger.io.Service). It keeps its
 * own accounts (ServiceStandInAccount) and, per device ID, the state of ServiceStandInDevice, and
 * computes every answer from that state and the request:
 * <ul>
 * <li>SessionLocationCheck (64) -> SessionLocationResult (65) naming itself (the address the link
 * came in on, its own port, retry count 3, no encryption);</li>
 * <li>IdentityCheck (45) -> IdentityCheckResult (46, version 2): the account matching the SIM and
 * device gives its identity action and user name (by default 0, normal login, when the device's
 * last sign-in was to that account, else 4, upgrade), none gives 1 (registration), an account in
 * status "error" gives -1;</li>
 * <li>ServiceLogin (43) -> ServiceLoginResult (44, version 2): 0 with a new location key, -1 wrong
 * password (-2 for status "retry"), -3 status "error", -4 no account for this SIM and device (type
 * 0/2/3/4; type 1 looks the user name up, unknown = -1), -5..-8 from the account's status. After a
 * successful login the device gets ServiceTime (27) and ServiceInfo (42: the stand-in's keys plus a
 * new session_cookie);</li>
 * <li>DropBoxInfo (47) both ways, Ack (14) for every sequenced object (duplicates acknowledged and
 * not handled again), Ping (15) -> Pong (16);</li>
 * <li>BackingStoreTransaction (11): add/update/remove/update-UID change the device's copy of the
 * store; each is answered by a Response (18): the request echoed, then GenericAppResponse (58), or
 * for retrieve (3) one BackingStoreTransaction per stored DataStore (all of them for the name "");</li>
 * <li>ServiceTimeSettings (66) with zone 0 -> 66 with the zone (the one the device told, else the
 * account's, else the stand-in's own), another zone is remembered;</li>
 * <li>DeviceInfo (29) with user ID -1 -> the account's DeviceInfo; CustomerCareTools (63)
 * master-code request (-3) -> -3 with the account's master code;</li>
 * <li>FunnelTransaction (52): -801 is fetched with HttpURLConnection (GET, or POST with a body) and
 * answered with -802 (status, message, headers, body; 502 when the fetch fails); -804 is handed to
 * the devices of the named user as -804; -800 is remembered;</li>
 * <li>PhotoRecordTransaction (55): add/update/remove change the device's photo store; a sync start
 * is answered with a version preference when the device's protocol differs, and with Add for
 * the records the device lacks or holds an older service copy of;</li>
 * <li>CellUpdate (68) is remembered as the device's cell; CellLocation (69), CrashLog (56) and
 * everything else are kept.</li>
 * </ul>
 * Objects for a device are sent sequenced, kept until the device acknowledges them and sent again
 * after its next login. Everything received is kept in order (getReceived) with its decoded
 * fields (see ServiceStandInFrame.decode).
 * <p>
 * Run: {@code java -cp <classes> danger.io.ServiceStandIn [port] [accounts-file]}. The port is the
 * argument, else the system property danger.service.port, else the device's Settings SVCPORT
 * (the settings file in danger.data.dir, default ./data, when there is one), else 25025, as the
 * client picks it. The accounts file is the argument, else danger.service.accounts, default
 * ./data/service-accounts.properties (format in ServiceStandInAccount; without it one account:
 * user "user", password "password", any SIM, any device). Other system properties:
 * danger.service.timezone (a java.util.TimeZone ID; default the JVM's), danger.service.maildomain
 * [example.com], danger.service.pingInterval [330 s], danger.service.httpTimeout [30000 ms],
 * danger.service.trace [false: true prints every frame]. Control lines on standard input (see
 * control()): push dialog &lt;text&gt; &lt;seconds&gt;, push info key=value..., push care &lt;command&gt;,
 * push deviceinfo, push cell [oper lac cid], push time, push tz, drop, status, quit.
 * <p>
 * Tests start it in-process: {@code new ServiceStandIn(0)} (or with a list of accounts), point the
 * client at getPort() (Settings SVCPORT), then read getReceived()/awaitReceived(), the stores,
 * photos and pending counts, and call the push methods; close() stops it.
 */
public class ServiceStandIn implements Closeable
{
	/** the photo-sync protocol version this service speaks */
	static final int kPhotoProtocol = 1;

	/** seconds from 1970-01-01 to 2000-01-01 GMT, the device's epoch */
	private static final long kEpoch2000 = 946684800L;

	private final Object mLock = new Object();
	private final ServerSocket mServer;
	private final List mAccounts;							// ServiceStandInAccount, tried in order
	private final Map mDevices = new LinkedHashMap();		// device ID -> ServiceStandInDevice
	private final List mReceived = new ArrayList();			// ServiceStandInFrame, in arrival order
	private final List mSessions = new CopyOnWriteArrayList();
	private final Map mServiceInfo = new LinkedHashMap();	// key -> value, sent after each login
	private final SecureRandom mRandom = new SecureRandom();
	private final boolean mTrace;
	private final int mHttpTimeout;
	private java.util.TimeZone mZone;
	private int mClockOffset;
	private int mLoginCount;
	private volatile boolean mClosed;

	/**
	 * Starts a stand-in on 127.0.0.1 at the port (0 = any free one) with the accounts that
	 * danger.service.accounts and the system properties give (see ServiceStandInAccount).
	 */
	public ServiceStandIn(int port) throws IOException
	{
		this(port, ServiceStandInAccount.load(accountsFile(null)));
	}

	/**
	 * Starts a stand-in on 127.0.0.1 at the port (0 = any free one) with these accounts (the list
	 * is used as it is; addAccount adds to it).
	 */
	public ServiceStandIn(int port, List accounts) throws IOException
	{
		mAccounts = accounts;
		mTrace = Boolean.getBoolean("danger.service.trace");
		mHttpTimeout = Integer.getInteger("danger.service.httpTimeout", 30000).intValue();
		String zone = System.getProperty("danger.service.timezone");
		mZone = zone != null ? java.util.TimeZone.getTimeZone(zone) : java.util.TimeZone.getDefault();
		mServiceInfo.put("mail_domain", System.getProperty("danger.service.maildomain", "example.com"));
		mServiceInfo.put("ping_interval_seconds", String.valueOf(Integer.getInteger("danger.service.pingInterval", 330)));

		mServer = new ServerSocket();
		mServer.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		Thread acceptor = new Thread(new Runnable()
		{
			public void run()
			{
				acceptLoop();
			}
		}, "ServiceStandIn.Accept");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int getPort()
	{
		return mServer.getLocalPort();
	}

	/**
	 * Stops listening and closes every link.
	 */
	public void close()
	{
		mClosed = true;
		try
		{
			mServer.close();
		}
		catch (IOException e)
		{
		}
		drop();
	}

	// ------------------------------------------------------------------------------------
	// accounts and settings

	/**
	 * The account of that user name, or null.
	 */
	public ServiceStandInAccount getAccount(String user)
	{
		synchronized (mLock)
		{
			for (Iterator i = mAccounts.iterator(); i.hasNext();)
			{
				ServiceStandInAccount a = (ServiceStandInAccount) i.next();
				if (a.mUser.equals(user))
					return a;
			}
			return null;
		}
	}

	public void addAccount(ServiceStandInAccount account)
	{
		synchronized (mLock)
		{
			mAccounts.add(account);
		}
	}

	/**
	 * Sets the stand-in's clock ahead (or back) of the host's by seconds.
	 */
	public void setClockOffset(int seconds)
	{
		synchronized (mLock)
		{
			mClockOffset = seconds;
		}
	}

	/**
	 * Sets the stand-in's own time zone.
	 */
	public void setTimeZone(java.util.TimeZone zone)
	{
		synchronized (mLock)
		{
			mZone = zone;
		}
	}

	/**
	 * The stand-in's clock in the device's unit: seconds since 2000-01-01 00:00 GMT.
	 */
	public int getServiceTime()
	{
		synchronized (mLock)
		{
			return (int) (System.currentTimeMillis() / 1000 - kEpoch2000) + mClockOffset;
		}
	}

	// ------------------------------------------------------------------------------------
	// what tests inspect

	/**
	 * Every object taken from the devices, in arrival order (resent duplicates only once).
	 */
	public List getReceived()
	{
		synchronized (mLock)
		{
			return new ArrayList(mReceived);
		}
	}

	/**
	 * The objects of that class taken so far, in arrival order.
	 */
	public List getReceived(int classID)
	{
		synchronized (mLock)
		{
			List found = new ArrayList();
			for (Iterator i = mReceived.iterator(); i.hasNext();)
			{
				ServiceStandInFrame frame = (ServiceStandInFrame) i.next();
				if (frame.mClassID == classID)
					found.add(frame);
			}
			return found;
		}
	}

	/**
	 * Waits at most timeoutMs for the object of that class with that index (0 = the first one
	 * taken) and returns it, or null when it has not come by then.
	 */
	public ServiceStandInFrame awaitReceived(int classID, int index, long timeoutMs)
	{
		long deadline = System.nanoTime() / 1000000L + timeoutMs;
		synchronized (mLock)
		{
			while (true)
			{
				int seen = 0;
				for (Iterator i = mReceived.iterator(); i.hasNext();)
				{
					ServiceStandInFrame frame = (ServiceStandInFrame) i.next();
					if (frame.mClassID == classID && seen++ == index)
						return frame;
				}
				long left = deadline - System.nanoTime() / 1000000L;
				if (left <= 0)
					return null;
				try
				{
					mLock.wait(left);
				}
				catch (InterruptedException e)
				{
					return null;
				}
			}
		}
	}

	/**
	 * True while the device is logged in on an open link.
	 */
	public boolean isOnline(String deviceID)
	{
		synchronized (mLock)
		{
			ServiceStandInDevice device = (ServiceStandInDevice) mDevices.get(deviceID);
			return device != null && device.mSession != null;
		}
	}

	/**
	 * Successful logins so far.
	 */
	public int getLoginCount()
	{
		synchronized (mLock)
		{
			return mLoginCount;
		}
	}

	/**
	 * A copy of the device's backup of that DataStore (Integer UID -> record bytes), or null.
	 */
	public Map getStoreRecords(String deviceID, String dbName)
	{
		synchronized (mLock)
		{
			ServiceStandInDevice device = (ServiceStandInDevice) mDevices.get(deviceID);
			ServiceStandInDevice.Store store = device == null ? null : (ServiceStandInDevice.Store) device.mStores.get(dbName);
			return store == null ? null : new LinkedHashMap(store.mRecords);
		}
	}

	/**
	 * The device's photos of that photo store (ServiceStandInDevice.Photo), in the order first
	 * stored.
	 */
	public List getPhotos(String deviceID, int storeID)
	{
		synchronized (mLock)
		{
			ServiceStandInDevice device = (ServiceStandInDevice) mDevices.get(deviceID);
			return device == null ? new ArrayList() : new ArrayList(device.photos(storeID).values());
		}
	}

	// ------------------------------------------------------------------------------------
	// pushes: each goes to every device that has logged in, now or at its next login

	/**
	 * SystemDialogFromNetwork (74); seconds > 0 sets the expiry that far ahead of the stand-in's
	 * clock, 0 none. Returns the number of devices it was queued for.
	 */
	public int pushDialog(String title, String text, String detailsTitle, String detailsText, int seconds)
	{
		synchronized (mLock)
		{
			ServiceStandInFrame dialog = new ServiceStandInFrame(NetworkObject.TYPE_SYSTEM_DIALOG_FROM_NETWORK, 1)
					.putInt(seconds > 0 ? getServiceTime() + seconds : 0)
					.putString(title).putString(text).putString(detailsTitle).putString(detailsText);
			return queueToAll(dialog);
		}
	}

	/**
	 * ServiceInfo (42) with these keys and values, in the map's order.
	 */
	public int pushServiceInfo(Map values)
	{
		synchronized (mLock)
		{
			return queueToAll(serviceInfo(values));
		}
	}

	/**
	 * CustomerCareTools (63): command -1 lock (code = 3-digit privacy code), -2 unlock, -3 master
	 * code (code <= 0: each device's account's code), -4 clear user data, -5 clear sign-in data,
	 * -6 clear browser data, -10 reset stores, -100 restart.
	 */
	public int pushCustomerCare(int command, int code)
	{
		synchronized (mLock)
		{
			int count = 0;
			for (Iterator i = mDevices.values().iterator(); i.hasNext();)
			{
				ServiceStandInDevice device = (ServiceStandInDevice) i.next();
				int deviceCode = code;
				if (command == -3 && code <= 0)
					deviceCode = masterCode(device.mAccount);
				queue(device, customerCare(command, deviceCode));
				count++;
			}
			return count;
		}
	}

	/**
	 * DeviceInfo (29) from each device's account.
	 */
	public int pushDeviceInfo()
	{
		synchronized (mLock)
		{
			int count = 0;
			for (Iterator i = mDevices.values().iterator(); i.hasNext();)
			{
				ServiceStandInDevice device = (ServiceStandInDevice) i.next();
				queue(device, deviceInfo(device.mAccount));
				count++;
			}
			return count;
		}
	}

	/**
	 * The "where are you" query, CellUpdate (68), for the cell each device last reported (devices
	 * that reported none are left out).
	 */
	public int pushCellQuery()
	{
		synchronized (mLock)
		{
			int count = 0;
			for (Iterator i = mDevices.values().iterator(); i.hasNext();)
			{
				ServiceStandInDevice device = (ServiceStandInDevice) i.next();
				if (device.mCellOper == null)
					continue;
				queue(device, cellQuery(device.mCellOper, device.mCellLac, device.mCellCid));
				count++;
			}
			return count;
		}
	}

	/**
	 * The "where are you" query for that cell.
	 */
	public int pushCellQuery(String oper, String lac, String cid)
	{
		synchronized (mLock)
		{
			return queueToAll(cellQuery(oper, lac, cid));
		}
	}

	/**
	 * ServiceTime (27) from the stand-in's clock.
	 */
	public int pushServiceTime()
	{
		synchronized (mLock)
		{
			return queueToAll(serviceTime());
		}
	}

	/**
	 * ServiceTimeSettings (66) with each device's zone.
	 */
	public int pushTimeZone()
	{
		synchronized (mLock)
		{
			int count = 0;
			for (Iterator i = mDevices.values().iterator(); i.hasNext();)
			{
				ServiceStandInDevice device = (ServiceStandInDevice) i.next();
				queue(device, timeZoneSettings(device));
				count++;
			}
			return count;
		}
	}

	/**
	 * Closes every open link (the devices reconnect and log in again). Returns how many.
	 */
	public int drop()
	{
		int count = 0;
		for (Iterator i = mSessions.iterator(); i.hasNext();)
		{
			((Session) i.next()).close();
			count++;
		}
		return count;
	}

	// ------------------------------------------------------------------------------------
	// control lines

	/**
	 * Carries out one control line and returns the answer to print:
	 * <pre>
	 * push dialog &lt;text&gt; &lt;seconds&gt;   text = [title|]text[|details title|details text]; 0 s = no expiry
	 * push info key=value ...          ServiceInfo
	 * push care lock &lt;code&gt; | unlock | master [code] | clearuser | clearauth | clearbrowser
	 *           | resetstores | reboot
	 * push deviceinfo                  DeviceInfo from the account
	 * push cell [oper lac cid]         cell query (default: the device's last cell)
	 * push time | push tz              ServiceTime, ServiceTimeSettings
	 * drop                             close every link
	 * status                           accounts, devices, links
	 * </pre>
	 */
	public String control(String line)
	{
		String[] words = line.trim().split("\\s+");
		if (words.length == 0 || words[0].length() == 0)
			return "";
		try
		{
			switch (words[0])
			{
				case "drop":
					return "dropped " + drop() + " link(s)";
				case "status":
					return status();
				case "push":
					if (words.length < 2)
						break;
					return "queued for " + push(words) + " device(s)";
				default:
					break;
			}
		}
		catch (RuntimeException e)
		{
			return "error: " + e.getMessage();
		}
		return "commands: push dialog <text> <seconds> | push info key=value... | push care <command> [code]"
				+ " | push deviceinfo | push cell [oper lac cid] | push time | push tz | drop | status | quit";
	}

	private int push(String[] words)
	{
		switch (words[1])
		{
			case "dialog":
			{
				if (words.length < 4)
					throw new IllegalArgumentException("push dialog <text> <seconds>");
				int seconds = Integer.parseInt(words[words.length - 1]);
				String[] parts = String.join(" ", Arrays.copyOfRange(words, 2, words.length - 1)).split("\\|", -1);
				if (parts.length == 1)
					return pushDialog("", parts[0], null, null, seconds);
				return pushDialog(parts[0], parts[1], parts.length > 2 ? parts[2] : null,
						parts.length > 3 ? parts[3] : null, seconds);
			}
			case "info":
			{
				Map values = new LinkedHashMap();
				for (int i = 2; i < words.length; i++)
				{
					int eq = words[i].indexOf('=');
					if (eq <= 0)
						throw new IllegalArgumentException("key=value expected: " + words[i]);
					values.put(words[i].substring(0, eq), words[i].substring(eq + 1));
				}
				return pushServiceInfo(values);
			}
			case "care":
			{
				if (words.length < 3)
					throw new IllegalArgumentException("push care <command> [code]");
				int code = words.length > 3 ? Integer.parseInt(words[3]) : 0;
				return pushCustomerCare(careCommand(words[2]), code);
			}
			case "deviceinfo":
				return pushDeviceInfo();
			case "cell":
				if (words.length >= 5)
					return pushCellQuery(words[2], words[3], words[4]);
				return pushCellQuery();
			case "time":
				return pushServiceTime();
			case "tz":
				return pushTimeZone();
			default:
				throw new IllegalArgumentException("unknown push: " + words[1]);
		}
	}

	private static int careCommand(String name)
	{
		switch (name)
		{
			case "lock":
				return -1;
			case "unlock":
				return -2;
			case "master":
				return -3;
			case "clearuser":
				return -4;
			case "clearauth":
				return -5;
			case "clearbrowser":
				return -6;
			case "resetstores":
				return -10;
			case "reboot":
				return -100;
			default:
				throw new IllegalArgumentException("unknown care command: " + name);
		}
	}

	private String status()
	{
		synchronized (mLock)
		{
			StringBuilder s = new StringBuilder();
			s.append("listening on 127.0.0.1:").append(getPort()).append(", ").append(mSessions.size())
					.append(" link(s), ").append(mLoginCount).append(" login(s), ").append(mReceived.size())
					.append(" object(s) received");
			for (Iterator i = mAccounts.iterator(); i.hasNext();)
				s.append("\naccount ").append(i.next());
			for (Iterator i = mDevices.values().iterator(); i.hasNext();)
			{
				ServiceStandInDevice d = (ServiceStandInDevice) i.next();
				s.append("\ndevice ").append(d.mDeviceID).append(": ").append(d.mSession != null ? "online" : "offline")
						.append(", user ").append(d.mAccount == null ? "-" : d.mAccount.mUser)
						.append(", pending ").append(d.mOutbox.size())
						.append(", last received ").append(d.mHasReceived ? String.valueOf(d.mLastReceived) : "none")
						.append(", stores ").append(d.mStores.keySet());
			}
			return s.toString();
		}
	}

	// ------------------------------------------------------------------------------------
	// links

	private void acceptLoop()
	{
		while (!mClosed)
		{
			Socket socket;
			try
			{
				socket = mServer.accept();
			}
			catch (IOException e)
			{
				if (!mClosed)
					log("accept failed: " + e);
				return;
			}
			try
			{
				Session session = new Session(socket);
				mSessions.add(session);
				Thread reader = new Thread(session, "ServiceStandIn.Link " + socket.getPort());
				reader.setDaemon(true);
				reader.start();
			}
			catch (IOException e)
			{
				log("link failed: " + e);
			}
		}
	}

	/**
	 * One link from a device: its reader thread takes frames and hands them to received(); writes
	 * come from any thread, one frame at a time.
	 */
	final class Session implements Runnable
	{
		final Socket mSocket;
		private final DataInputStream mIn;
		private final BufferedOutputStream mBuffer;
		private final ObjectOutputStream mOut;
		private volatile boolean mClosedLink;

		/** the device logged in on this link, null before (under mLock) */
		ServiceStandInDevice mDevice;

		/** the DropBoxInfo exchange is done: objects for the device flow (under mLock) */
		boolean mResynced;

		Session(Socket socket) throws IOException
		{
			mSocket = socket;
			mIn = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			mBuffer = new BufferedOutputStream(socket.getOutputStream());
			mOut = new ObjectOutputStream(mBuffer);
		}

		public void run()
		{
			try
			{
				while (true)
					received(this, readFrame());
			}
			catch (EOFException e)
			{
				// the device closed the link
			}
			catch (IOException e)
			{
				if (!mClosedLink)
					log("link read failed: " + e);
			}
			finally
			{
				close();
				synchronized (mLock)
				{
					if (mDevice != null && mDevice.mSession == this)
						mDevice.mSession = null;
				}
				mSessions.remove(this);
			}
		}

		private ServiceStandInFrame readFrame() throws IOException
		{
			int classID = mIn.readShort();
			int version = mIn.readShort();
			boolean sequenced = (mIn.readByte() & ObjectOutputStream.kFlag_Sequenced) != 0;
			short sequence = mIn.readShort();
			int length = mIn.readInt();
			if (length < 0)
				throw new IOException("body length " + length + " for class " + classID);
			byte[] body = new byte[length];
			mIn.readFully(body);
			return new ServiceStandInFrame(classID, version, sequenced, sequence, body);
		}

		/**
		 * Writes an unsequenced object.
		 */
		void write(Storable object)
		{
			write(object, false, (short) 0);
		}

		synchronized void write(Storable object, boolean sequenced, short sequence)
		{
			if (mClosedLink)
				return;
			try
			{
				if (sequenced)
					mOut.writeSequencedObject(object, sequence);
				else
					mOut.writeObject(object);
				mBuffer.flush();
				if (mTrace)
					log("-> class " + object.getClassID() + (sequenced ? " seq " + sequence : ""));
			}
			catch (IOException e)
			{
				log("link write failed: " + e);
				close();
			}
		}

		void close()
		{
			mClosedLink = true;
			try
			{
				mSocket.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	// ------------------------------------------------------------------------------------
	// received objects

	private void received(Session session, ServiceStandInFrame frame)
	{
		boolean readable = frame.decode();
		if (mTrace)
			log("<- " + frame);
		if (!readable)
			log("class " + frame.mClassID + " v" + frame.mVersion + " does not match its layout: " + frame.get("error"));
		synchronized (mLock)
		{
			ServiceStandInDevice device = session.mDevice;
			frame.mDeviceID = device == null ? null : device.mDeviceID;
			if (frame.mSequenced)
			{
				if (device == null)
				{
					// not taken, so the device sends it again after its login
					log("sequenced class " + frame.mClassID + " before a login, dropped");
					return;
				}
				boolean fresh = !device.mHasReceived || (short) (frame.mSequence - device.mLastReceived) > 0;
				if (fresh)
				{
					device.mHasReceived = true;
					device.mLastReceived = frame.mSequence;
					mReceived.add(frame);
					mLock.notifyAll();
					if (readable)
						handle(session, frame);
				}
				else if (mTrace)
					log("seq " + frame.mSequence + " taken before, acknowledged again");
				session.write(new Ack(device.mLastReceived));
				return;
			}
			mReceived.add(frame);
			mLock.notifyAll();
			if (readable)
				handle(session, frame);
		}
	}

	// caller holds mLock
	private void handle(Session session, ServiceStandInFrame frame)
	{
		try
		{
			answer(session, frame);
		}
		catch (RuntimeException e)
		{
			// a bad account value or the like: the object stays kept, the link stays up
			log("class " + frame.mClassID + " not answered: " + e);
		}
	}

	// caller holds mLock
	private void answer(Session session, ServiceStandInFrame frame)
	{
		switch (frame.mClassID)
		{
			case NetworkObject.TYPE_SESSION_LOCATION_CHECK:
				session.write(new ServiceStandInFrame(NetworkObject.TYPE_SESSION_LOCATION_RESULT, 1).putShort(1)
						.putString(session.mSocket.getLocalAddress().getHostAddress()).putShort(getPort())
						.putShort(3).putShort(0));
				return;
			case NetworkObject.TYPE_IDENTITY_CHECK:
				identityCheck(session, frame);
				return;
			case NetworkObject.TYPE_SERVICE_LOGIN:
				login(session, frame);
				return;
			case NetworkObject.TYPE_PING_REQUEST:
			{
				Pong pong = new Pong();
				pong.SetPayloadSize(frame.getInt("payload", 0));
				session.write(pong);
				return;
			}
			case NetworkObject.TYPE_PING_REPLY:
				return;
			default:
				break;
		}

		ServiceStandInDevice device = session.mDevice;
		if (device == null)
		{
			log("class " + frame.mClassID + " before a login, kept only");
			return;
		}
		switch (frame.mClassID)
		{
			case NetworkObject.TYPE_DROP_BOX_INFO:
				dropBoxInfo(session, device, frame);
				break;
			case NetworkObject.TYPE_ACK_OBJECT:
				device.acknowledged(((Short) frame.get("highest")).shortValue());
				break;
			case NetworkObject.TYPE_BACKINGSTORE_TRANSACTION:
				backingStore(device, frame);
				break;
			case NetworkObject.TYPE_DEVICE_INFO:
				if (frame.getInt("userID", 0) == -1)
					queue(device, deviceInfo(device.mAccount));
				break;
			case NetworkObject.TYPE_CUSTOMER_CARE_TOOLS:
				if (frame.getInt("command", 0) == -3)
					queue(device, customerCare(-3, masterCode(device.mAccount)));
				break;
			case NetworkObject.TYPE_SERVICE_TIME_SETTINGS:
				if (frame.getInt("tz", 0) == 0)
					queue(device, timeZoneSettings(device));
				else
					device.mTimeZoneID = frame.getInt("tz", 0);
				break;
			case NetworkObject.TYPE_CELL_UPDATE:
				device.mCellOper = frame.getString("oper");
				device.mCellLac = frame.getString("lac");
				device.mCellCid = frame.getString("cid");
				device.mCellFlags = frame.getInt("flags", 0);
				break;
			case NetworkObject.TYPE_FUNNEL_TRANSACTION:
				funnel(device, frame);
				break;
			case NetworkObject.TYPE_PHOTO_RECORD_TRANSACTION:
				photos(device, frame);
				break;
			default:
				// kept in mReceived: CellLocation, CrashLog, event logs, account forms
				break;
		}
	}

	// ------------------------------------------------------------------------------------
	// sign-in

	// caller holds mLock
	private ServiceStandInAccount accountFor(String simID, String deviceID)
	{
		for (Iterator i = mAccounts.iterator(); i.hasNext();)
		{
			ServiceStandInAccount a = (ServiceStandInAccount) i.next();
			if (a.matches(simID, deviceID))
				return a;
		}
		return null;
	}

	// caller holds mLock
	private void identityCheck(Session session, ServiceStandInFrame frame)
	{
		ServiceStandInAccount account = accountFor(frame.getString("sim"), frame.getString("device"));
		int action;
		if (account == null)
			action = 1;		// registration
		else if ("error".equals(account.mStatus))
			action = -1;
		else if (account.mIdentityAction != ServiceStandInAccount.kByDevice)
			action = account.mIdentityAction;
		else
		{
			// A device signed in to this account logs in as usual; any other takes the account on
			// (upgrade): a new device asks the password, a used one is cleared first.
			ServiceStandInDevice device = (ServiceStandInDevice) mDevices.get(frame.getString("device"));
			action = device != null && device.mAccount == account ? 0 : 4;
		}
		ServiceStandInFrame result = new ServiceStandInFrame(NetworkObject.TYPE_IDENTITY_CHECK_RESULT, 2).putShort(action);
		// version 2 carries the user for actions 0 and 3, and for 2 and 4
		if (action == 0 || action == 2 || action == 3 || action == 4)
			result.putString(account.mUser);
		log("identity check sim " + frame.getString("sim") + " device " + frame.getString("device") + " -> action " + action
				+ (account != null ? " user " + account.mUser : ""));
		session.write(result);
	}

	// caller holds mLock
	private void login(Session session, ServiceStandInFrame frame)
	{
		int type = frame.getInt("type", 0);
		String user = frame.getString("user");
		String password = frame.getString("password");
		String simID = frame.getString("sim");
		String deviceID = frame.getString("device");

		ServiceStandInAccount account = type == 1 ? getAccount(user) : accountFor(simID, deviceID);
		short result;
		String explanation;
		if (account == null)
		{
			result = (short) (type == 1 ? -1 : -4);
			explanation = type == 1 ? "There is no account named " + user + "."
					: "No account belongs to SIM " + simID + " and device " + deviceID + "; an identity check is needed.";
		}
		else if ("error".equals(account.mStatus))
		{
			result = -3;
			explanation = account.mExplanation != null ? account.mExplanation
					: "The service cannot sign in " + account.mUser + " now.";
		}
		else if (!account.mPassword.equals(password))
		{
			result = (short) ("retry".equals(account.mStatus) ? -2 : -1);
			explanation = "The password for " + account.mUser + " is not correct.";
		}
		else
		{
			result = account.statusResult();
			explanation = result == 0 ? "" : account.mExplanation != null ? account.mExplanation
					: "The account " + account.mUser + " is closed (" + account.mStatus + ").";
		}
		log("login type " + type + " device " + deviceID + (account != null ? " user " + account.mUser : "") + " -> " + result);

		ServiceStandInFrame reply = new ServiceStandInFrame(NetworkObject.TYPE_SERVICE_LOGIN_RESULT, 2).putShort(result)
				.putString(explanation);
		if (result != 0)
		{
			session.write(reply);
			if (session.mDevice != null && session.mDevice.mSession == session)
				session.mDevice.mSession = null;
			session.mDevice = null;
			session.mResynced = false;
			return;
		}

		byte[] key = new byte[16];
		mRandom.nextBytes(key);
		account.mLocationKey = key;
		session.write(reply.putBinary(key));

		ServiceStandInDevice device = (ServiceStandInDevice) mDevices.get(deviceID);
		if (device == null)
		{
			device = new ServiceStandInDevice(deviceID);
			mDevices.put(deviceID, device);
		}
		// an older link of this device is stale now
		if (device.mSession != null && device.mSession != session)
			device.mSession.close();
		device.mSession = session;
		device.mAccount = account;
		session.mDevice = device;
		session.mResynced = false;
		mLoginCount++;

		queue(device, serviceTime());
		Map info = new LinkedHashMap(mServiceInfo);
		info.put("session_cookie", hex(key));
		queue(device, serviceInfo(info));
	}

	// ------------------------------------------------------------------------------------
	// reliable delivery

	// caller holds mLock
	private void dropBoxInfo(Session session, ServiceStandInDevice device, ServiceStandInFrame frame)
	{
		short lastReceivedByService;
		if (Boolean.TRUE.equals(frame.get("hasInfo")))
		{
			short deviceLastSent = ((Short) frame.get("lastSent")).shortValue();
			short deviceLastReceived = ((Short) frame.get("lastReceived")).shortValue();
			// A device whose last numbered object lies behind what was taken from it started its
			// numbering afresh: take what it sends from now on.
			if (device.mHasReceived && (short) (deviceLastSent - device.mLastReceived) < 0)
				device.mHasReceived = false;
			device.resynced(deviceLastReceived);
			// With nothing taken from it, answer the point before the oldest object the device can
			// still hold (32767 behind its last), so that it acknowledges none and sends all.
			lastReceivedByService = device.mHasReceived ? device.mLastReceived : (short) (deviceLastSent - 32767);
		}
		else
		{
			device.resynced((short) (firstPending(device) - 1));
			lastReceivedByService = device.mHasReceived ? device.mLastReceived : -1;
		}
		session.write(new DropBoxInfo(device.lastSent(), lastReceivedByService));
		session.mResynced = true;
		for (Iterator i = device.mOutbox.iterator(); i.hasNext();)
		{
			ServiceStandInDevice.Outgoing entry = (ServiceStandInDevice.Outgoing) i.next();
			session.write(entry.mObject, true, entry.mSequence);
		}
	}

	private static short firstPending(ServiceStandInDevice device)
	{
		for (Iterator i = device.mOutbox.iterator(); i.hasNext();)
		{
			ServiceStandInDevice.Outgoing entry = (ServiceStandInDevice.Outgoing) i.next();
			if (entry.mNumbered)
				return entry.mSequence;
		}
		return device.mNextSequence;
	}

	/**
	 * Keeps the object for the device until acknowledged; writes it now when the device is logged
	 * in and in step. Caller holds mLock.
	 */
	private void queue(ServiceStandInDevice device, Storable object)
	{
		ServiceStandInDevice.Outgoing entry = new ServiceStandInDevice.Outgoing(object);
		device.mOutbox.add(entry);
		Session session = device.mSession;
		if (session != null && session.mResynced)
		{
			entry.mNumbered = true;
			entry.mSequence = device.mNextSequence++;
			session.write(object, true, entry.mSequence);
		}
	}

	// caller holds mLock
	private int queueToAll(Storable object)
	{
		for (Iterator i = mDevices.values().iterator(); i.hasNext();)
			queue((ServiceStandInDevice) i.next(), object);
		return mDevices.size();
	}

	// ------------------------------------------------------------------------------------
	// backing store

	// caller holds mLock
	private void backingStore(ServiceStandInDevice device, ServiceStandInFrame frame)
	{
		String db = frame.getString("db");
		int version = frame.getInt("dbVersion", 0);
		int command = frame.getInt("command", -1);
		int[] uids = (int[]) frame.get("uids");
		byte[][] records = (byte[][]) frame.get("records");

		Storable[] answers;
		switch (command)
		{
			case BackingStoreTransaction.EVENT_BACKINGSTORE_ADD:
			case BackingStoreTransaction.EVENT_BACKINGSTORE_UPDATE:
			{
				ServiceStandInDevice.Store store = device.store(db);
				store.mVersion = version;
				// adds carry the UID negated until the service has them
				for (int i = 0; i < uids.length; i++)
					store.mRecords.put(Integer.valueOf(Math.abs(uids[i])), records[i]);
				answers = new Storable[] { new GenericAppResponse() };
				break;
			}
			case BackingStoreTransaction.EVENT_BACKINGSTORE_REMOVE:
			{
				ServiceStandInDevice.Store store = device.store(db);
				store.mVersion = version;
				for (int i = 0; i < uids.length; i++)
					store.mRecords.remove(Integer.valueOf(Math.abs(uids[i])));
				answers = new Storable[] { new GenericAppResponse() };
				break;
			}
			case BackingStoreTransaction.EVENT_BACKINGSTORE_UPDATE_UID:
			{
				ServiceStandInDevice.Store store = device.store(db);
				int[] newUids = (int[]) frame.get("newUids");
				for (int i = 0; i < uids.length; i++)
				{
					Object record = store.mRecords.remove(Integer.valueOf(Math.abs(uids[i])));
					if (record != null)
						store.mRecords.put(Integer.valueOf(Math.abs(newUids[i])), record);
				}
				answers = new Storable[] { new GenericAppResponse() };
				break;
			}
			case BackingStoreTransaction.EVENT_BACKINGSTORE_RETRIEVE:
			{
				List found = new ArrayList();
				for (Iterator i = device.mStores.entrySet().iterator(); i.hasNext();)
				{
					Map.Entry entry = (Map.Entry) i.next();
					String name = (String) entry.getKey();
					if (db.length() > 0 && !db.equals(name))
						continue;
					ServiceStandInDevice.Store store = (ServiceStandInDevice.Store) entry.getValue();
					int[] storedUids = new int[store.mRecords.size()];
					byte[][] storedRecords = new byte[storedUids.length][];
					int n = 0;
					for (Iterator j = store.mRecords.entrySet().iterator(); j.hasNext(); n++)
					{
						Map.Entry record = (Map.Entry) j.next();
						storedUids[n] = ((Integer) record.getKey()).intValue();
						storedRecords[n] = (byte[]) record.getValue();
					}
					found.add(backingStoreFrame(name, store.mVersion, BackingStoreTransaction.EVENT_BACKINGSTORE_RETRIEVE,
							storedUids, storedRecords, null));
				}
				answers = (Storable[]) found.toArray(new Storable[found.size()]);
				break;
			}
			default:
				log("backing store command " + command + " unknown, not answered");
				return;
		}

		// The request goes back in the layout the device wrote it: update-UID entries carry the new UID.
		Response response = new Response();
		response.mRequest = backingStoreFrame(db, version, command, uids, records, (int[]) frame.get("newUids"));
		response.mResponses = answers;
		queue(device, response);
	}

	private static ServiceStandInFrame backingStoreFrame(String db, int version, int command, int[] uids, byte[][] records,
			int[] newUids)
	{
		ServiceStandInFrame frame = new ServiceStandInFrame(NetworkObject.TYPE_BACKINGSTORE_TRANSACTION, 2).putString(db)
				.putInt(version).putShort(command).putInt(uids.length);
		for (int i = 0; i < uids.length; i++)
		{
			if (newUids != null)
			{
				frame.putInt(uids[i]).putInt(newUids[i]);
				continue;
			}
			byte[] record = records == null || records[i] == null ? new byte[0] : records[i];
			frame.putInt(uids[i]).putInt(record.length).putBytes(record);
		}
		return frame;
	}

	// ------------------------------------------------------------------------------------
	// web proxy and device data

	// caller holds mLock
	private void funnel(final ServiceStandInDevice device, final ServiceStandInFrame frame)
	{
		int command = frame.getInt("command", 0);
		if (command == FunnelTransaction.EVENT_FUNNEL_VERSION_PREF)
		{
			device.mFunnelVersion = frame.getInt("version", 0);
			return;
		}
		if (command == FunnelTransaction.EVENT_FUNNEL_DEVICE_DATA)
		{
			// device data for the devices of the named user
			for (Iterator i = mDevices.values().iterator(); i.hasNext();)
			{
				ServiceStandInDevice target = (ServiceStandInDevice) i.next();
				if (target.mAccount != null && target.mAccount.mUser.equals(frame.getString("user")))
					queue(target, new ServiceStandInFrame(NetworkObject.TYPE_FUNNEL_TRANSACTION, 1).putInt(FunnelTransaction.EVENT_FUNNEL_DEVICE_DATA)
							.putInt(frame.getInt("appID", 0)).putString(frame.getString("class"))
							.putBinary((byte[]) frame.get("data")));
			}
			return;
		}
		// -801: fetched outside the lock, answered when done
		Thread fetcher = new Thread(new Runnable()
		{
			public void run()
			{
				ServiceStandInFrame reply = fetch(frame);
				synchronized (mLock)
				{
					queue(device, reply);
				}
			}
		}, "ServiceStandIn.Fetch");
		fetcher.setDaemon(true);
		fetcher.start();
	}

	/**
	 * Fetches the request's URL and builds the -802 answer: status, message (not sent for 200),
	 * the reply headers as "Name: value" lines, body. A URL that is not http(s) gives 400, a fetch
	 * that fails 502.
	 */
	private ServiceStandInFrame fetch(ServiceStandInFrame request)
	{
		String url = request.getString("url");
		byte[] data = (byte[]) request.get("data");
		int status;
		String message;
		StringBuilder headers = new StringBuilder();
		byte[] body;
		try
		{
			URL target = new URL(url);
			if (!"http".equals(target.getProtocol()) && !"https".equals(target.getProtocol()))
			{
				status = 400;
				message = "Bad Request";
				body = ("The proxy does not fetch " + target.getProtocol() + " URLs").getBytes(StandardCharsets.UTF_8);
			}
			else
			{
				HttpURLConnection connection = (HttpURLConnection) target.openConnection();
				connection.setConnectTimeout(mHttpTimeout);
				connection.setReadTimeout(mHttpTimeout);
				String requestHeaders = request.getString("headers");
				if (requestHeaders != null)
				{
					String[] lines = requestHeaders.split("\r?\n");
					for (int i = 0; i < lines.length; i++)
					{
						int colon = lines[i].indexOf(':');
						if (colon > 0)
							connection.setRequestProperty(lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim());
					}
				}
				if (data != null)
				{
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					try (OutputStream out = connection.getOutputStream())
					{
						out.write(data);
					}
				}
				status = connection.getResponseCode();
				if (status < 0)
					throw new IOException("not an HTTP reply");
				message = connection.getResponseMessage();
				for (Iterator i = connection.getHeaderFields().entrySet().iterator(); i.hasNext();)
				{
					Map.Entry field = (Map.Entry) i.next();
					if (field.getKey() == null)
						continue;	// the status line
					for (Iterator v = ((List) field.getValue()).iterator(); v.hasNext();)
						headers.append(field.getKey()).append(": ").append(v.next()).append("\r\n");
				}
				InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
				body = in == null ? new byte[0] : readAll(in);
				connection.disconnect();
			}
		}
		catch (IOException e)
		{
			status = 502;
			message = "Bad Gateway: " + e;
			headers.setLength(0);
			body = new byte[0];
		}
		log("fetched " + url + " -> " + status);

		ServiceStandInFrame reply = new ServiceStandInFrame(NetworkObject.TYPE_FUNNEL_TRANSACTION, 1).putInt(FunnelTransaction.EVENT_FUNNEL_DATA)
				.putInt(request.getInt("appID", 0)).putString(request.getString("class")).putInt(status);
		if (status != 200)
			reply.putString(message);
		return reply.putString(headers.toString()).putBinary(body);
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		try
		{
			return in.readAllBytes();
		}
		finally
		{
			in.close();
		}
	}

	// ------------------------------------------------------------------------------------
	// photos

	// caller holds mLock
	private void photos(ServiceStandInDevice device, ServiceStandInFrame frame)
	{
		int storeID = frame.getInt("store", 0);
		int command = frame.getInt("command", 0);
		List records = (List) frame.get("records");
		Map store = device.photos(storeID);
		switch (command)
		{
			case PhotoRecordTransaction.kCmd_Add:		// add
			case PhotoRecordTransaction.kCmd_Update:		// update
				for (Iterator i = records.iterator(); i.hasNext();)
				{
					ServiceStandInDevice.Photo photo = (ServiceStandInDevice.Photo) i.next();
					photo.mServiceMod = ++device.mPhotoMark;
					store.put(Integer.valueOf(photo.mUID), photo);
				}
				break;
			case PhotoRecordTransaction.kCmd_Remove:		// remove
				for (Iterator i = records.iterator(); i.hasNext();)
					store.remove(Integer.valueOf(((ServiceStandInDevice.Photo) i.next()).mUID));
				break;
			case PhotoRecordTransaction.kCmd_Start:		// start: the device's marks
			{
				int protocol = frame.getInt("protocol", 0);
				if (protocol != kPhotoProtocol)
					queue(device, new ServiceStandInFrame(NetworkObject.TYPE_PHOTO_RECORD_TRANSACTION, 1).putInt(storeID)
							.putShort(PhotoRecordTransaction.kCmd_VersionPreference).putInt(kPhotoProtocol).putInt(0));
				Map marks = new HashMap();
				for (Iterator i = records.iterator(); i.hasNext();)
				{
					ServiceStandInDevice.Photo held = (ServiceStandInDevice.Photo) i.next();
					marks.put(Integer.valueOf(held.mUID), Integer.valueOf(held.mServiceMod));
				}
				// The device lacks it, or holds an older copy from the service (mark 0 = its own
				// record, which it sent).
				List missing = new ArrayList();
				for (Iterator i = store.values().iterator(); i.hasNext();)
				{
					ServiceStandInDevice.Photo photo = (ServiceStandInDevice.Photo) i.next();
					Integer mark = (Integer) marks.get(Integer.valueOf(photo.mUID));
					if (mark == null || (mark.intValue() != 0 && mark.intValue() != photo.mServiceMod))
						missing.add(photo);
				}
				if (!missing.isEmpty())
					queue(device, photoAdd(storeID, missing));
				break;
			}
			default:
				log("photo command " + command + " is not sent by a device");
				break;
		}
	}

	private static ServiceStandInFrame photoAdd(int storeID, List photos)
	{
		ServiceStandInFrame frame = new ServiceStandInFrame(NetworkObject.TYPE_PHOTO_RECORD_TRANSACTION, 1).putInt(storeID)
				.putShort(PhotoRecordTransaction.kCmd_Add).putInt(kPhotoProtocol).putInt(photos.size());
		for (Iterator i = photos.iterator(); i.hasNext();)
		{
			ServiceStandInDevice.Photo p = (ServiceStandInDevice.Photo) i.next();
			frame.putInt(p.mUID).putInt(p.mDeviceMod).putInt(p.mServiceMod).putShort(p.mRecordVersion);
			// the record: uid, name, created, marks, raw type, size, data
			frame.putInt(p.mUID).putString(p.mName).putInt(p.mCreated).putInt(p.mDeviceMod).putInt(p.mServiceMod)
					.putInt(p.mRawType).putInt(p.mWidth).putInt(p.mHeight).putBinary(p.mData);
		}
		return frame;
	}

	// ------------------------------------------------------------------------------------
	// objects for the device

	private ServiceStandInFrame serviceTime()
	{
		return new ServiceStandInFrame(NetworkObject.TYPE_SERVICE_TIME, 1).putInt(getServiceTime());
	}

	private static ServiceStandInFrame serviceInfo(Map values)
	{
		ServiceStandInFrame frame = new ServiceStandInFrame(NetworkObject.TYPE_SERVICE_INFO, 1).putShort(values.size());
		for (Iterator i = values.entrySet().iterator(); i.hasNext();)
		{
			Map.Entry entry = (Map.Entry) i.next();
			frame.putString(entry.getKey().toString()).putString(entry.getValue().toString());
		}
		return frame;
	}

	private static ServiceStandInFrame deviceInfo(ServiceStandInAccount account)
	{
		return new ServiceStandInFrame(NetworkObject.TYPE_DEVICE_INFO, 1).putInt(account.mUserID)
				.putString(account.mFirstName).putString(account.mLastName).putInt(account.mMailQuota);
	}

	/**
	 * Lock (-1) and master code (-3) carry the code after the command.
	 */
	private static ServiceStandInFrame customerCare(int command, int code)
	{
		ServiceStandInFrame frame = new ServiceStandInFrame(NetworkObject.TYPE_CUSTOMER_CARE_TOOLS, 1).putShort(command);
		if (command == -1 || command == -3)
			frame.putShort(code);
		return frame;
	}

	private static int masterCode(ServiceStandInAccount account)
	{
		return Integer.parseInt(account.mMasterCode.trim());
	}

	private static ServiceStandInFrame cellQuery(String oper, String lac, String cid)
	{
		return new ServiceStandInFrame(NetworkObject.TYPE_CELL_UPDATE, 2).putString(oper).putString(lac).putString(cid);
	}

	// caller holds mLock
	private ServiceStandInFrame timeZoneSettings(ServiceStandInDevice device)
	{
		int zone = device.mTimeZoneID;
		if (zone == 0 && device.mAccount != null)
			zone = device.mAccount.mTimeZoneID;
		if (zone == 0)
			zone = zoneID(mZone);
		return new ServiceStandInFrame(NetworkObject.TYPE_SERVICE_TIME_SETTINGS, 1).putInt(zone);
	}

	/**
	 * The device's time-zone ID (danger.internal.TimeZone) for a host zone: the North American
	 * zones with daylight time by their standard offset (Atlantic 1 .. Aleutian 7), any other zone
	 * as its whole-hour GMT offset (GMT = 24, -12 h = 12 .. +13 h = 37).
	 */
	static int zoneID(java.util.TimeZone zone)
	{
		int hours = Math.round(zone.getRawOffset() / 3600000f);
		if (zone.useDaylightTime() && hours <= -4 && hours >= -10)
			return -3 - hours;
		return 24 + Math.max(-12, Math.min(13, hours));
	}

	private static String hex(byte[] bytes)
	{
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < bytes.length; i++)
			s.append(Character.forDigit((bytes[i] >> 4) & 15, 16)).append(Character.forDigit(bytes[i] & 15, 16));
		return s.toString();
	}

	private static void log(String text)
	{
		System.err.println("ServiceStandIn: " + text);
	}

	// ------------------------------------------------------------------------------------
	// main

	private static Path accountsFile(String argument)
	{
		if (argument != null)
			return Paths.get(argument);
		return Paths.get(System.getProperty("danger.service.accounts", "data/service-accounts.properties"));
	}

	/**
	 * The port the client uses: danger.service.port, else the device's Settings SVCPORT when its
	 * settings file exists, else the default 25025.
	 */
	private static int defaultPort()
	{
		String port = System.getProperty("danger.service.port");
		if (port != null)
			return Integer.parseInt(port);
		if (Files.isRegularFile(Paths.get(System.getProperty("danger.data.dir", "data"), "settings.dat")))
		{
			Settings.installImpl(new FileSettings());
			return Settings.getServicePort();
		}
		return 25025;
	}

	/**
	 * Arguments: [port] [accounts-file]. Reads control lines from standard input until "quit"
	 * (at its end the stand-in keeps running).
	 */
	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : defaultPort();
		ServiceStandIn server = new ServiceStandIn(port, ServiceStandInAccount.load(accountsFile(args.length > 1 ? args[1] : null)));
		System.out.println(server.status());
		System.out.flush();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null)
		{
			if (line.trim().equals("quit"))
			{
				server.close();
				return;
			}
			System.out.println(server.control(line));
			System.out.flush();
		}
		// no more control input: serve until the process is ended
		synchronized (server.mLock)
		{
			while (true)
			{
				try
				{
					server.mLock.wait();
				}
				catch (InterruptedException e)
				{
					return;
				}
			}
		}
	}
}
