package danger.net;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.util.Vector;

/**
 *
 * A listener socket for Inter-Process Connections. Once an IPCServerSocket is
 * created, the server can obtain a {@link IPCServerSocket.Connector Connector}
 * for creating connections to itself. The server can then accept incoming IPC
 * requests over time by calling the {@link #accept() accept()} method, which
 * returns an {@link IPCSocket IPCSocket} object for a new connection request.
 * When the server is done with the server socket, it can call 
 * {@link #close() close()}, which also notifies the close listener.
 *
 * IPCServerSocket objects represent server sockets; IPCSocket objects
 * represent connections.
 *
 * <h3>
 * Lifecycle
 * </h3>
 *
 * IPCServerSockets are not reusable; once they are closed, they stay closed.
 *
 */

public final class IPCServerSocket {

    /**
     * The connector object is the lock for all mutable state below. accept and connect0 also wait
     * and notify on it.
     */
    private static final boolean DEBUG = true;

    private final String name;
    private final Connector connector;
    private final CloseListener closeListener;
    private boolean connectorAvailable; // Is the connector available to give out?
    private boolean closed; // If closed, objects on the waitingSockets are dead
    private int timeout; // milliseconds
    private Vector waitingSockets; // A queue of nascent or connected IPCSockets

    /**
     * The listener of the close of a server socket.
     */

    public static interface CloseListener {
        void serverClosed(IPCServerSocket sock);
    }
        

    public final String toString() 
    {
        StringBuffer sb = new StringBuffer("IPCServerSocket[");
        sb.append("name=");
        sb.append(name);
        sb.append(", ");
        sb.append("timeout=");
        sb.append(timeout);
        sb.append(", ");
        sb.append("closed=");
        sb.append(closed);
        sb.append(']');
        return sb.toString();
    }

    public final String getName() 
    {
        return name;
    }

    /**
     * Gets the connector that can be used to connect to this socket. This
     * connector can only be gotten once.
     *
     * @returns Connector - the single connector for this server socket.
     * @throws RuntimeException - if asked for the connector more than once.
     */

    public final Connector getConnector()
        {
            System.err.println("IPCServerSocket: getConnector()");
            // The check and the hand-out happen under the lock, so two concurrent callers cannot
            // both receive the connector.
            synchronized (connector) {
                if (connectorAvailable == false) {
                    throw new RuntimeException("Connector already handed out");
                } else {
                    connectorAvailable = false;
                    return connector;
                }
            }
        }

    /**
     * Listens for a connection to be made to this socket and accepts it. The
     * <code>accept()</code> method blocks until a client connects.
     * Connections are accepted in FIFO order.
     *
     * @returns An IPCSocket object that is connected to the
     * accepted socket.
     *
     * @throws InterruptedIOException - on timeout.
     *
     * @throws SocketException - if the socket is closed.
     */
    public final IPCSocket accept() throws IOException 
    {
        System.err.println("IPCServerSocket: accept()");
        synchronized(this.connector) {
            if (closed) 
                    throw new SocketException("Server socket closed");
            if (this.waitingSockets.size() == 0) {
                // Wait around for a while
                try {
                    System.err.println("IPCServerSocket: accept() waiting");
                    // With a timeout this is a single wait; with timeout 0 it waits again until a
                    // request arrives or close() is called. If woken with the queue still empty,
                    // including by close(), the caller gets the timeout exception below.
                    do {
                        this.connector.wait(this.timeout); // if timeout == 0, then
                                                           // we wait forever
                    } while (this.timeout == 0 && !this.closed
                             && this.waitingSockets.size() == 0);
                } catch (InterruptedException e) { 
                    // Got interrupted (not timed out).
                    throw new InterruptedIOException();
                }
                if (this.waitingSockets.size() == 0) {
                    // Timed out
                    throw new InterruptedIOException("Socket timeout");
                }
            }
            // Now there is a connected socket waiting for us, or we are closed
            if (this.closed) throw new SocketException("Server socket closed");

            // The head of the queue is the oldest request, which gives FIFO order.
            IPCSocket waitingSocket = 
                    (IPCSocket)this.waitingSockets.firstElement();
            this.waitingSockets.removeElementAt(0);
            return IPCSocket.makeSocketConnectedTo(waitingSocket);
        }
    }
    
    /**
     * Closes this socket.  Any thread currently blocked in
     * <code>accept()</code> will stop blocking and throw an IOException; so
     * will all future calls to <code>accept()</code>.  After a server socket
     * is closed, it may no longer be reused.
     *
     * @throws IOException - if an error occurs while closing the socket.
     */
    public final void close() throws IOException
    {
        System.err.println("IPCServerSocket: close()");
        IPCSocket[] wakeups;
        // The first call wins; later calls return early, so the listener fires once. The queue is
        // copied and cleared under the connector lock.
        synchronized(this.connector) {
            if (this.closed) return;
            
            this.closed = true; 
            this.connector.notifyAll();
            wakeups = new IPCSocket[this.waitingSockets.size()];
            this.waitingSockets.copyInto(wakeups);
            this.waitingSockets.removeAllElements();
        }
        // Wake up the connecting threads waiting on the dropped sockets.
        for (int i = 0; i < wakeups.length; i++) {
            IPCSocket waitingSocket = wakeups[i];
            synchronized(waitingSocket) {
                waitingSocket.notifyAll();
            }
        }
        // Called outside every lock; the listener may call back into this socket.
        if (this.closeListener != null) this.closeListener.serverClosed(this);
    }

    /**
     * Determines if the ServerSocket is closed. This is true if
     * {@link #close() close()} has been called.
     */

    public final boolean isClosed()
    {
        synchronized (this.connector) {
            return this.closed;
        }
    }

    /**
     * Sets the timeout in milliseconds used by <code>accept()</code>;
     * 0 means wait forever.
     */

    public final void setSoTimeout(int milliseconds) throws SocketException
    {
        // A negative value is rejected before locking, even on a closed socket.
        if (milliseconds < 0) throw new IllegalArgumentException("timeout < 0");
        
        synchronized (this.connector) {
            // The new value takes effect at the next wait in accept(); a wait already in progress
            // keeps the old timeout.
            if (this.closed) throw new SocketException("Server socket closed");
            else this.timeout = milliseconds;
        }
    }

    /**
     * Retrieves the setting for SO_TIMEOUT. 
     * <code>getSoTimeout()</code> returns 0 if option is disabled.
     */

    public final int getSoTimeout() throws IOException
    {
        synchronized (this.connector) {
            if (this.closed) throw new SocketException("Server socket closed");
            return this.timeout;
        }
    }

    // ---------------- Internal Methods ---------------------

    /**
     * A "nascent" IPCSocket is one that is in the remains of the process of being
     * constructed. It is waiting to be connected and accepted by the server.
     * This helper method returns a nascent IPCSocket.  Its connected() state
     * should be waited on.  Since it has been queued up, it may also be closed
     * at any time before the accept call happens or times out.
     */

    final IPCSocket connect0(int timeout) throws IOException
    {
        System.err.println("IPCServerSocket: connect0()");
        // Created before taking the lock. If the server is closed, the socket is simply dropped.
        IPCSocket sock = IPCSocket.makeNascentSocket();
        synchronized (this.connector) {
            if (this.closed) throw new SocketException("Server socket closed");
            // Queue then notify, so a thread blocked in accept() sees the new entry when it wakes.
            this.waitingSockets.addElement(sock);
            this.connector.notifyAll();
        }
        try {
            sock.waitForConnection(timeout);
        } finally {
            // After we connect, or time out, the connection is no longer
            // pending, so remove it from the queue
            synchronized (this.connector) {
                // Runs whether the wait succeeded, timed out or threw. If accept() already
                // dequeued the socket, removeElement finds nothing and does nothing.
                this.waitingSockets.removeElement(sock);
            }
        }
        return sock;
    }

    /**
     * name is required; cl may be null, in which case close() notifies no one.
     */
    public IPCServerSocket(String name, CloseListener cl)
    {
        System.err.println("IPCServerSocket: constructed " + name);
    	if (name == null) throw new NullPointerException("name == null");
        this.name = name;
        this.closeListener = cl;
        this.closed = false;
        this.timeout = 0;
        this.connector = new Connector();
        this.connectorAvailable = true;
        // A Vector grows past this initial capacity as requests queue up.
        this.waitingSockets = new Vector(2);
    }    

    // --------------------- Nested Classes -------------------------

    /**
     * 
     * A connector for connecting to an IPC server socket.
     *
     */
    
    public class Connector {
        
        /**
         * Sends a connection request to this socket and blocks until the
         * server connects.
         *     
         * @param timeoutMillis - milliseconds to wait; 0 for no timeout
         *     
         * @return An IPCSocket that can be used to communicate with this server
         *     
         * @throws IOException - on timeout.
         */
        
        public IPCSocket connect(int timeoutMillis) throws IOException
        {
            // Inner class, so it always connects to the server socket that created it.
            return IPCServerSocket.this.connect0(timeoutMillis);
        }
    }
}
