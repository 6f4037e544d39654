package danger.app;

import danger.net.IPCServerSocket;
import danger.net.IPCSocket;

import java.io.IOException;
import java.net.SocketException;
import java.util.Hashtable;

/**
 * Returns IPCServerSocket's given a known globally visible name. <br>
 * <br>
 * Use this class to avoid the rendesvous problem of creating/connecting
 * sockets between applications with no common parent.
 */
public final class SocketRegistrar {
	private static final boolean DEBUG = true;

	/**
	 * Create an IPCServerSocket with the given name. Name cannot be null else a
	 * NullPointerException will be thrown. If a socket has already been created
	 * with the given name, an IllegalArgumentException will be thrown. This
	 * returns a SocketServer object which may be used to create a socket for
	 * the given name.
	 * 
	 * @param name
	 *            The name the SocketServer will register to
	 * @return The SocketServer instance. Will never be null.
	 * @throws NullPointerException
	 *             the name was null
	 * @throws IllegalArgumentException
	 *             the name is already in use for an existing SocketServer.
	 */
	static public final IPCServerSocket makeServerSocket(String name) {
		if (DEBUG)
			System.err.println("SocketRegistrar: makeServerSocket(" + name
					+ ')');

		if (name == null)
			throw new NullPointerException("name == null");

		// Lookup and insert happen under one lock, so two callers cannot both register the same
		// name.
		synchronized (sSocketTable) {
			SocketInternals si = (SocketInternals) sSocketTable.get(name);

			if (si != null)
				throw new IllegalArgumentException("Server socket named \""
						+ name + "\" already exists");

			si = new SocketInternals();
			si.serverSocket = new IPCServerSocket(name, sCloseListener);
			si.connector = si.serverSocket.getConnector();

			sSocketTable.put(name, si);

			return si.serverSocket;
		}
	}

	/**
	 * Create a Socket connected to the server with the given name. If the named
	 * server is not found, a SocketException will be thrown. Name cannot be
	 * null else a NullPointerException will be thrown.
	 * 
	 * @param name
	 *            The name the Socket will register to
	 * @return The Socket instance. Will never be null.
	 * @throws NullPointerException
	 *             the name was null
	 * @throws SocketException
	 *             the name could not be found.
	 */
	static public final IPCSocket makeSocket(String name, int timeout)
			throws IOException {
		if (DEBUG)
			System.err.println("SocketRegistrar: makeSocket(" + name + ')');

		if (name == null)
			throw new NullPointerException("name == null");

		SocketInternals si = null;

		synchronized (sSocketTable) {
			si = (SocketInternals) sSocketTable.get(name);
		}

		if (DEBUG)
			System.err.println("SocketRegistrar: makeSocket(" + name
					+ ") found internals: " + si);

		if (si == null)
			throw new SocketException("No server named \"" + name + '"');

		// connect runs after the table lock is released, so a slow connect does not hold up other
		// registrations or lookups.
		return si.connector.connect(timeout);
	}

	static public final IPCSocket makeSocket(String name) throws IOException {
		return makeSocket(name, 0);
	}

	private SocketRegistrar() {
	};

	static private TheCloseListener sCloseListener = new TheCloseListener();

	static private Hashtable sSocketTable = new Hashtable();

	static private class SocketInternals {
		public IPCServerSocket serverSocket;
		public IPCServerSocket.Connector connector;

		public String toString() {
			return "SocketInternals[" + serverSocket + ", " + connector + ']';
		}
	}

	static private class TheCloseListener implements
			IPCServerSocket.CloseListener {
		public void serverClosed(IPCServerSocket serverSocket) {
			String name = serverSocket.getName();

			synchronized (sSocketTable) {
				// Removing the entry by name when its server closes lets makeServerSocket reuse
				// that name afterward.
				sSocketTable.remove(name);
			}
		}
	}
}
