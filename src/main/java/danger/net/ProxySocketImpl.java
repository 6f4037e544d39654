/*
 * Makes outgoing stream sockets reach their target through a repeater. create allocates the
 * underlying danger.io.Socket, and connect opens a connection to the repeater and runs a text
 * handshake: it reads a versioned banner, writes one request line naming the target, app class and
 * session cookie, then reads status lines until a 2xx arrives or a failure is thrown. The repeater
 * host, port and session cookie are static, so every instance uses them. Listening, accepting and
 * socket options are rejected, and the streams are handed out only after the handshake has
 * succeeded.
 */
package danger.net;

import danger.app.Application;
import danger.io.Socket;
import danger.system.Settings;
import danger.util.DEBUG;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketImpl;

public class ProxySocketImpl extends SocketImpl {
	/**
	 * Shared by all connections and null until setSessionCookie runs; a null value is concatenated
	 * into the request as the text "null".
	 */
	private static String mSessionCookie = null;
	private static String mRepeaterHost = null;
	/**
	 * Used as the repeater port until setRepeaterPort changes it.
	 */
	private static int mRepeaterPort = 5009;

	private Socket mSocket = null;
	private boolean mConnected;
	private InputStream mInStream;
	private OutputStream mOutStream;

	// /////////////////////////////////////////////////////////////////////////

	protected void create(boolean stream) throws IOException 
	{
		// create must run before connect, which dereferences mSocket.
		if (!stream) throw new IOException("Sockets may only be stream-based.");
		mSocket = new Socket();
	}

	protected void connect(String host, int port) throws IOException 
	{
	    // On any handshake failure the socket is closed and set to null, so this impl cannot
	    // connect again without another create.
	    try {
	        proxyConnect(host, port);
	    } catch (IOException e) {
	        mSocket.close();
	        mSocket = null;
	        throw e;
	    }
	}

	protected void connect(InetAddress address, int port) throws IOException 
	{
	    // Passes the host name, not the numeric address, because the repeater is given the target
	    // by name in the request line.
	    connect(address.getHostName(), port);
	}

	protected void connect(SocketAddress sock_addr, int timeout) throws IOException 
	{
	}

	protected void bind(InetAddress host, int port) throws IOException
	{
		if (port < 0) throw new IOException("Dummy exception.");
	}

	protected void listen(int backlog) throws IOException 
	{
		throw new IOException("Sockets may only be outgoing.");
	}

	protected void accept(SocketImpl s) throws IOException 
	{
		throw new IOException("Sockets may only be outgoing.");
	}

	protected InputStream getInputStream() throws IOException 
	{
		// mConnected becomes true only when the handshake receives a 2xx status.
		if (!mConnected) throw new IOException("Socket is not connected.");
		return mInStream;
	}

	protected OutputStream getOutputStream() throws IOException 
	{
		if (!mConnected) throw new IOException("Socket is not connected.");
		return mOutStream;
	}

	protected int available() throws IOException 
	{
		throw new IOException("Not implemented");
	}

	protected void close() throws IOException 
	{
		// Returns quietly when the socket was never created or is already closed, so repeated
		// calls do nothing.
		if (mSocket == null) return;
		mSocket.close();
		mSocket = null;
		mConnected = false;
		address = null;
		if (mSocket != null) throw new IOException("This cannot happen.");
	}

	public String toString() 
	{
		return "ProxySocketImpl at " + hashCode();
	}

	public void setOption(int optID, Object value) throws SocketException 
	{
		throw new SocketException("Socket options not supported.");
	}

	public Object getOption(int optID) throws SocketException 
	{
		throw new SocketException("Socket options not supported.");
	}

	// /////////////////////////////////////////////////////////////////////////

	private final String readLine(InputStream in) throws IOException 
	{
		// Reads one byte at a time up to '\n' and casts each byte to char without multi-byte
		// decoding, then strips one trailing '\r'. For example, "200 ok\r\n" yields "200 ok"; end
		// of stream before '\n' throws.
		StringBuffer sb = new StringBuffer();
		int c = in.read();
		if (c < 0) throw new IOException("Disconnected.");

		while (c != '\n') {
			sb.append((char) c);
			c = in.read();
			if (c < 0) throw new IOException("Disconnected.");
		}
		if (sb.length() > 0 && sb.charAt(sb.length() - 1) == '\r')
			sb.setLength(sb.length() - 1);
		return sb.toString();
	}

	private final void writeString(String str) throws IOException 
	{
		byte[] b;

		b = str.getBytes();
		mOutStream.write(b);
	}

	private final String getToken(String s, char separator) 
	{
		int i;

		// Returns the text before the first separator, or null if there is none; for example,
		// getToken("2:hi", ':') returns "2".
		i = s.indexOf(separator);
		if (i < 0) return null;

		String ret = s.substring(0, i);
		s = s.substring(i + 1);

		return ret;
	}

	public void proxyConnect(String targetHost, int targetPort) throws IOException 
	{
		try {
			DEBUG.p("repeater: " + getRepeaterHost() + ':' + getRepeaterPort());
			mSocket.connect(getRepeaterHost(), getRepeaterPort(), 0);
		} catch (IOException e) {
			DEBUG.p("Failed to reach repeater: " + e.getMessage());
			throw e;
		}

		mInStream = mSocket.getInputStream();
		mOutStream = mSocket.getOutputStream();

		localport = 0;
		port = targetPort;
		// Resolves the target locally after the repeater link is open; a lookup failure is an
		// IOException, so connect still closes the socket.
		address = InetAddress.getByName(targetHost);

		// Reading the hello from the proxy.
		//
		String line = readLine(mInStream);
		// The banner must contain ':', and the text before it is the repeater's maximum version.
		// "3:hi" passes; "10:hi" fails the 1–9 range, and "x:hi" parses as 0 and also fails.
		String token = getToken(line, ':');
		if (token == null)
			throw new IOException("Repeater gave a scrambled banner.");

		int maxVersion;
		try {
			maxVersion = Integer.parseInt(token);
		} catch (NumberFormatException e) {
			maxVersion = 0;
		}
		if (maxVersion < 1 || maxVersion > 9)
			throw new IOException("Repeater gave a scrambled banner "
					        + "(version out of range).");

		String className = Application.getCurrentApp().getBundle().getClassName();
		// With target h, port 80, class a.B and cookie c, this sends "1:cookie:h:80:a.B:c"
		// followed by a newline.
		String request = "1:cookie:" + targetHost + ':' + targetPort + ':'
				+ className + ':' + mSessionCookie;
		writeString(request + '\n');

		// Reading the response from the server.
		//
		while (mConnected == false) {
			line = readLine(mInStream);
			// If the line has no space the token is null, parseInt throws NumberFormatException,
			// and code becomes 0, which the loop treats as a scrambled response.
			token = getToken(line, ' ');

			int code;
			try {
				code = Integer.parseInt(token);
			} catch (NumberFormatException e) {
				code = 0;
			}

			// 1xx lines are logged and reading continues, 200–209 ends the handshake, and 210 or
			// more throws with the whole line as the message. For example, "150 dialing" loops,
			// "200 ok" connects, and "503 busy" fails.
			if (code < 100) {
				DEBUG.p("Scrambled response from the repeater; aborting.");
				throw new IOException("Repeater gave a scrambled response.");
			} else if (code >= 100 && code <= 199) {
				DEBUG.p("repeater: " + line);
			} else if (code >= 200 && code <= 209) {
				DEBUG.p("Connected!");
				mConnected = true;
			} else if (code >= 210) {
				DEBUG.p("Fail: " + line);
				throw new IOException(line);
			}
		}
	}

	public static void setSessionCookie(String cookie) 
	{
		mSessionCookie = cookie;
	}

	public static void setRepeaterHost(String host) 
	{
		mRepeaterHost = host;
	}

	public static String getRepeaterHost() 
	{
		// A host set with setRepeaterHost takes precedence; otherwise the system Settings value is
		// used.
		if (mRepeaterHost != null) return mRepeaterHost;
		return Settings.getRepeaterHost();
	}

	// Sets the repeater port
	public static void setRepeaterPort(int port) 
	{
		mRepeaterPort = port;
	}

	// Gets the repeater port
	public static int getRepeaterPort() 
	{
		return mRepeaterPort;
	}

	/*
	 * Sends a byte of Out-Of-band data through the URGENT Data stream.
	 * @param the data to send. only the least significant 8-bit
	 */
	public void sendUrgentData(int data){}
}
