/*
 * Drives the service client against a loopback peer inside the test: each test installs a device
 * aimed at the peer's port, initializes Service, then plays the service end frame by frame. Peer
 * reads frames as class ID, version, flag byte, sequence and a length-prefixed body, and writes
 * objects through the client's own ObjectOutputStream, so both ends use one wire layout. The tests
 * keep the order the client needs: login request, login result, the client's DropBoxInfo, the
 * peer's DropBoxInfo answer, and only then sequenced objects. Handlers registered per class ID and
 * a Recorder catch what the client hands on. The finally blocks put static client state back so
 * later tests start alike.
 */
package danger.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import danger.app.Application;
import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.io.ServiceObjects.Ack;
import danger.system.Hardware;
import danger.system.ServiceTestDevice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The service client against a loopback peer (a plain ServerSocket speaking the frame layout):
 * reliable objects wait for login and the drop-box exchange, travel sequenced, are dropped on Ack
 * and resent after a lost link; Responses reach the handler of their request's class; sequenced
 * objects from the peer are acknowledged and handed on once.
 */
public class ServiceTest
{
	/**
	 * The service end for the current test; setUp makes a new one per test, so each test gets its
	 * own port.
	 */
	private Peer mPeer;

	@Before
	public void setUp() throws Exception
	{
		mPeer = new Peer();
		// Must come before Service.initialize so the client is set up against this peer's port and
		// a new temporary directory.
		ServiceTestDevice.install(Files.createTempDirectory("service-test"), mPeer.port());
		Service.initialize();
	}

	@After
	public void tearDown() throws Exception
	{
		// The client is shut down before the peer closes; the next setUp initializes Service again
		// against a new peer.
		Service.shutdown(true);
		mPeer.close();
	}

	@Test
	public void reliableObjectWaitsForLoginAndTravelsSequenced() throws Exception
	{
		// Sent before login, so the client has to hold it until the drop-box exchange ends, which
		// the frame order below checks.
		Service.send(new Note(7, "h\u00e9llo"));
		Service.login((short) 0, null, "secret", null);

		mPeer.accept();
		Frame login = mPeer.next();
		assertEquals(NetworkObject.TYPE_SERVICE_LOGIN, login.mClassID);
		assertFalse(login.mSequenced);
		ObjectInputStream body = login.body();
		assertEquals(0, body.readShort());			// normal login: no user name follows
		assertEquals("secret", body.readString());
		assertEquals("310150123456789", body.readString());

		// Nothing reliable goes out before the login answer and the drop-box exchange.
		mPeer.answerLogin(0);
		// The client's DropBoxInfo carries the last sequence it has handed out; with the Note
		// already queued, that is the Note's own sequence, as the Note frame shows below.
		short lastSent = mPeer.expectDropBoxInfo();
		// Answering lastSent - 1 tells the client the peer holds everything before the Note, so
		// the Note is what goes out next.
		mPeer.answerDropBoxInfo((short) (lastSent - 1));

		Frame note = mPeer.next();
		assertEquals(57, note.mClassID);
		assertTrue(note.mSequenced);
		assertEquals(lastSent, note.mSequence);
		body = note.body();
		assertEquals(7, body.readInt());
		assertEquals("h\u00e9llo", body.readString());
		// Polled because the flag can turn true on the client's own thread after the frames have
		// been written.
		assertTrue(poll(() -> Service.isLoggedIn()));

		// Once in step, a send goes out at once with the next sequence.
		Service.send(new Note(8, "next"));
		Frame next = mPeer.next();
		assertEquals(57, next.mClassID);
		// The short cast keeps the expectation in step with the 16-bit wrap: for lastSent = 32767
		// it expects -32768.
		assertEquals((short) (lastSent + 1), next.mSequence);
		assertEquals(8, next.body().readInt());
	}

	@Test
	public void ackedObjectsAreDroppedAndTheRestResentAfterReconnect() throws Exception
	{
		// logIn also acknowledges anything earlier tests left, so the two Notes are the only
		// unacknowledged objects.
		mPeer.logIn();
		Service.send(new Note(1, "a"));
		Service.send(new Note(2, "b"));
		Frame a = mPeer.next();
		Frame b = mPeer.next();
		assertEquals((short) (a.mSequence + 1), b.mSequence);
		// Acknowledges a only, unsequenced; b stays in the client's drop box.
		mPeer.send(new Ack(a.mSequence), (short) 0, false);

		// The link drops; the client logs in again by itself.
		mPeer.dropConnection();
		// Blocks, up to the server's 10 s timeout, until the client reconnects by itself.
		mPeer.accept();
		Frame relogin = mPeer.next();
		assertEquals(NetworkObject.TYPE_SERVICE_LOGIN, relogin.mClassID);
		assertEquals(0, relogin.body().readShort());
		mPeer.answerLogin(0);
		// Nothing new was sent, so the last handed-out sequence is still b's.
		assertEquals(b.mSequence, mPeer.expectDropBoxInfo());
		// The peer claims to have nothing: only the unacknowledged object comes again.
		mPeer.answerDropBoxInfo((short) (a.mSequence - 1));

		// The peer claimed only a.mSequence - 1, yet a does not come back: the client dropped it
		// on the Ack, so b is the only resend.
		Frame again = mPeer.next();
		assertEquals(b.mSequence, again.mSequence);
		assertEquals(2, again.body().readInt());
		mPeer.send(new Ack(b.mSequence), (short) 0, false);

		Service.send(new Note(3, "c"));
		Frame c = mPeer.next();
		// Numbering continues after b rather than starting over with the new link.
		assertEquals((short) (b.mSequence + 1), c.mSequence);
		assertEquals(3, c.body().readInt());
	}

	@Test
	public void responseReachesTheHandlerOfItsRequestClassOnce() throws Exception
	{
		Recorder recorder = new Recorder();
		// Registered under the request's class ID, BackingStoreTransaction, since the Response
		// below wraps such a request.
		NetworkObject.registerHandler(NetworkObject.TYPE_BACKINGSTORE_TRANSACTION, applicationWithoutWindows(),
				recorder);
		try
		{
			mPeer.logIn();
			// Sequence 0 is the first the client expects here; the wrap test puts its
			// last-received counter back to -1 afterwards.
			mPeer.send(response("first"), (short) 0, true);
			Event event = recorder.next();
			assertEquals(EventType.EVENT_APP_NETWORK, event.type);
			Response response = (Response) event.argument;
			assertEquals("first", ((BackingStoreTransaction) response.mRequest).getDBName());
			assertTrue(response.mResponses[0] instanceof GenericAppResponse);
			// Each sequenced object from the peer is answered with an unsequenced Ack holding its
			// sequence.
			assertEquals(0, mPeer.expectAck());

			// The same sequence again is acknowledged again but not handed on twice.
			mPeer.send(response("first"), (short) 0, true);
			// The repeat is acked but makes no event: the next recorder.next() returns "second",
			// so "first" was not delivered twice.
			assertEquals(0, mPeer.expectAck());
			mPeer.send(response("second"), (short) 1, true);
			assertEquals(1, mPeer.expectAck());
			event = recorder.next();
			assertEquals("second", ((BackingStoreTransaction) ((Response) event.argument).mRequest).getDBName());
		}
		finally
		{
			// sHandlers is a static table indexed by class ID; clearing the slot keeps this
			// handler out of later tests.
			NetworkObject.sHandlers[NetworkObject.TYPE_BACKINGSTORE_TRANSACTION] = null;
			recorder.stop();
		}
	}

	@Test
	public void sequencesWrapFrom32767ToMinus32768ForAckAndResend() throws Exception
	{
		mPeer.logIn();
		// The drop box is empty when its last sequence sits one below its first, which holds once
		// logIn's Ack has been processed.
		assertTrue("drop box empty", poll(() -> new DropBox().getLastSequence() == (short) (firstSequence() - 1)));
		// Moves the numbering to 32766 so four sends cross the wrap: 32766, 32767, -32768, -32767.
		new DropBox().setFirstSequence((short) 32766);
		for (int i = 1; i <= 4; i++)
			Service.send(new Note(i, "n" + i));
		short[] expected = { 32766, 32767, -32768, -32767 };
		for (int i = 0; i < 4; i++)
			assertEquals(expected[i], mPeer.next().mSequence);

		// An Ack across the wrap drops what it covers; the rest is resent after a lost link.
		mPeer.send(new Ack((short) 32767), (short) 0, false);
		mPeer.dropConnection();
		mPeer.accept();
		assertEquals(NetworkObject.TYPE_SERVICE_LOGIN, mPeer.next().mClassID);
		mPeer.answerLogin(0);
		assertEquals(-32767, mPeer.expectDropBoxInfo());
		// The peer claims 32767, so resending starts at the next sequence, -32768.
		mPeer.answerDropBoxInfo((short) 32767);
		Frame again = mPeer.next();
		assertEquals(-32768, again.mSequence);
		assertEquals(3, again.body().readInt());
		assertEquals(-32767, mPeer.next().mSequence);
		mPeer.send(new Ack((short) -32767), (short) 0, false);
		// With everything acked the first sequence is the next free one: -32767 + 1 = -32766.
		assertTrue("all acknowledged", poll(() -> firstSequence() == -32766));

		// Objects from the service numbered across the wrap are each taken once.
		Recorder recorder = new Recorder();
		NetworkObject.registerHandler(NetworkObject.TYPE_BACKINGSTORE_TRANSACTION, applicationWithoutWindows(),
				recorder);
		try
		{
			String[] names = { "a", "b", "c" };
			short[] sequences = { 32766, 32767, -32768 };
			for (int i = 0; i < 3; i++)
			{
				// Each is acked with its own sequence and delivered in order across the step from
				// 32767 to -32768.
				mPeer.send(response(names[i]), sequences[i], true);
				assertEquals(sequences[i], mPeer.expectAck());
				assertEquals(names[i], ((BackingStoreTransaction) ((Response) recorder.next().argument).mRequest).getDBName());
			}
			mPeer.send(response("c"), (short) -32768, true);
			assertEquals(-32768, mPeer.expectAck());
			// The repeated -32768 is acked, and 300 ms of waiting finds no second event.
			assertEquals("not handed on twice", null, recorder.mEvents.poll(300, TimeUnit.MILLISECONDS));
		}
		finally
		{
			NetworkObject.sHandlers[NetworkObject.TYPE_BACKINGSTORE_TRANSACTION] = null;
			recorder.stop();
			// the other tests number the service's objects from 0, as for a fresh client
			java.lang.reflect.Field f = Service.class.getDeclaredField("sLastReceived");
			f.setAccessible(true);
			f.set(null, Short.valueOf((short) -1));
		}
	}

	@Test
	public void dropBoxInfoOfVersionOneStartsTheReliableObjects() throws Exception
	{
		Service.send(new Note(5, "v1"));
		Service.login((short) 0, null, "secret", null);
		mPeer.accept();
		assertEquals(NetworkObject.TYPE_SERVICE_LOGIN, mPeer.next().mClassID);
		mPeer.answerLogin(0);
		short lastSent = mPeer.expectDropBoxInfo();

		// version 1: the two sequences without the has-info flag
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream body = new ObjectOutputStream(bytes);
		body.writeShort((short) -1);
		body.writeShort((short) (lastSent - 1));
		mPeer.send(new Raw(NetworkObject.TYPE_DROP_BOX_INFO, 1, bytes.toByteArray()), (short) 0, false);

		Frame note = mPeer.next();
		assertEquals(lastSent, note.mSequence);
		assertEquals(5, note.body().readInt());
	}

	@Test
	public void identityCheckWithTheDataLinkDownGivesItsCallbackTheError() throws Exception
	{
		Recorder recorder = new Recorder();
		// Radio data off makes the identity check fail; the finally turns it on again and clears
		// the error code for later tests.
		Hardware.enableRadioData(false);
		try
		{
			Service.checkIdentity(new ServiceCallbackEvent(recorder, 1));
			// The error code comes back through the callback event on the Recorder's dispatcher,
			// not as an exception.
			assertEquals(17, ((ServiceCallbackEvent) recorder.next()).getError());
		}
		finally
		{
			Hardware.enableRadioData(true);
			Service.clearConnectionErrorOfType(17);
			recorder.stop();
		}
	}

	/** The sequence of the oldest object the drop box holds (or of the next one). */
	private static short firstSequence()
	{
		try
		{
			// Read with f.get(null), so mFirstSequence is static and shared by every DropBox,
			// which is why new DropBox() in the tests sees the client's state.
			java.lang.reflect.Field f = DropBox.class.getDeclaredField("mFirstSequence");
			f.setAccessible(true);
			return ((Short) f.get(null)).shortValue();
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	// ------------------------------------------------------------------------------------

	private static Response response(String dbName)
	{
		// The handler tests read back only the DB name and the type of the first inner response.
		BackingStoreTransaction request = new BackingStoreTransaction();
		request.setDBName(dbName);
		request.setCommand((short) 3);
		Response response = new Response();
		response.mRequest = request;
		response.mResponses = new Storable[] { new GenericAppResponse() };
		return response;
	}

	/**
	 * A handler's application only receives the final sendEvent, which delivers through the
	 * event's listener; an instance is made without running the window-bound constructor.
	 */
	private static Application applicationWithoutWindows() throws Exception
	{
		// A serialization constructor runs only Object's constructor, so none of Application's own
		// constructors or field initializers run.
		Constructor<?> constructor = sun.reflect.ReflectionFactory.getReflectionFactory()
				.newConstructorForSerialization(Application.class, Object.class.getDeclaredConstructor());
		return (Application) constructor.newInstance();
	}

	private interface Condition
	{
		boolean holds();
	}

	/**
	 * Checks up to 200 times, 25 ms apart (about five seconds), then once more so a condition that
	 * turns true during the last sleep still counts.
	 */
	private static boolean poll(Condition condition) throws InterruptedException
	{
		for (int i = 0; i < 200; i++)
		{
			if (condition.holds())
				return true;
			Thread.sleep(25);
		}
		return condition.holds();
	}

	/**
	 * An outbound object: int number, string text.
	 */
	public static class Note implements Storable
	{
		int mNumber;
		String mText;

		public Note(int number, String text)
		{
			mNumber = number;
			mText = text;
		}

		public int getClassID()
		{
			// The class ID the tests expect on the wire for every Note frame.
			return 57;
		}

		public int getClassVersion()
		{
			return 1;
		}

		public void writeToStream(ObjectOutputStream out) throws IOException
		{
			out.writeInt(mNumber);
			out.writeString(mText);
		}

		/**
		 * Empty because Notes only go from client to peer, which reads them back as raw Frames.
		 */
		public void readFromStream(ObjectInputStream in, int version) throws IOException
		{
		}
	}

	/**
	 * A frame with a body given as bytes, for objects whose client class only reads.
	 */
	static class Raw implements Storable
	{
		int mClassID;
		int mVersion;
		byte[] mBody;

		Raw(int classID, int version, byte[] body)
		{
			mClassID = classID;
			mVersion = version;
			mBody = body;
		}

		public int getClassID()
		{
			return mClassID;
		}

		public int getClassVersion()
		{
			return mVersion;
		}

		public void writeToStream(ObjectOutputStream out) throws IOException
		{
			// The body goes out exactly as given, so a test can write a layout no client class
			// writes itself.
			out.writeBytes(mBody);
		}

		public void readFromStream(ObjectInputStream in, int version) throws IOException
		{
		}
	}

	static final class Frame
	{
		int mClassID;
		int mVersion;
		boolean mSequenced;
		short mSequence;
		byte[] mBody;

		ObjectInputStream body()
		{
			// A new stream on each call, so the body can be read again from its start.
			return new ObjectInputStream(new ByteArrayInputStream(mBody));
		}
	}

	/**
	 * The service end: accepts the client's links and reads and writes frames.
	 */
	static final class Peer
	{
		private final ServerSocket mServer;
		private java.net.Socket mSocket;
		private DataInputStream mIn;
		private OutputStream mOut;

		Peer() throws IOException
		{
			// Port 0 lets the system pick a free port on loopback; the 10 s timeout makes accept
			// fail rather than hang if the client never connects.
			mServer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
			mServer.setSoTimeout(10000);
		}

		int port()
		{
			return mServer.getLocalPort();
		}

		void accept() throws IOException
		{
			mSocket = mServer.accept();
			// Same 10 s limit on reads, so next() fails instead of hanging when an expected frame
			// never arrives.
			mSocket.setSoTimeout(10000);
			mIn = new DataInputStream(mSocket.getInputStream());
			mOut = mSocket.getOutputStream();
		}

		Frame next() throws IOException
		{
			Frame frame = new Frame();
			// Header: short class ID, short version, a flag byte whose low bit marks a sequenced
			// frame, short sequence, int body length, then the body.
			frame.mClassID = mIn.readShort();
			frame.mVersion = mIn.readShort();
			frame.mSequenced = (mIn.readByte() & 1) != 0;
			frame.mSequence = mIn.readShort();
			frame.mBody = new byte[mIn.readInt()];
			mIn.readFully(frame.mBody);
			return frame;
		}

		void send(Storable object, short sequence, boolean sequenced) throws IOException
		{
			ObjectOutputStream out = new ObjectOutputStream(mOut);
			if (sequenced)
				out.writeSequencedObject(object, sequence);
			else
				out.writeObject(object);
		}

		void answerLogin(int result) throws IOException
		{
			// Login result body: short result, a string, and only for result 0 a three-byte
			// binary; sent as class version 2.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream body = new ObjectOutputStream(bytes);
			body.writeShort((short) result);
			body.writeString("");
			if (result == 0)
				body.writeBinary(new byte[] { 1, 2, 3 });
			send(new Raw(NetworkObject.TYPE_SERVICE_LOGIN_RESULT, 2, bytes.toByteArray()), (short) 0, false);
		}

		/**
		 * Reads the client's DropBoxInfo and returns the last sequence it has handed out.
		 */
		short expectDropBoxInfo() throws IOException
		{
			Frame info = next();
			assertEquals(NetworkObject.TYPE_DROP_BOX_INFO, info.mClassID);
			ObjectInputStream body = info.body();
			// The first short must be 1; the second is the client's last handed-out sequence.
			assertEquals(1, body.readShort());
			return body.readShort();
		}

		void answerDropBoxInfo(short lastReceived) throws IOException
		{
			// -1 first, then the sequence up to which the peer claims to hold the client's
			// objects.
			send(new danger.io.ServiceObjects.DropBoxInfo((short) -1, lastReceived), (short) 0, false);
		}

		short expectAck() throws IOException
		{
			Frame ack = next();
			assertEquals(NetworkObject.TYPE_ACK_OBJECT, ack.mClassID);
			return ack.body().readShort();
		}

		/**
		 * Has the client log in and acknowledges everything it held from earlier tests.
		 */
		void logIn() throws IOException
		{
			Service.login((short) 0, null, "secret", null);
			accept();
			assertEquals(NetworkObject.TYPE_SERVICE_LOGIN, next().mClassID);
			answerLogin(0);
			short lastSent = expectDropBoxInfo();
			// The Ack for lastSent clears whatever earlier tests left, before the DropBoxInfo
			// answer lets the client send.
			send(new Ack(lastSent), (short) 0, false);
			answerDropBoxInfo(lastSent);
		}

		void dropConnection() throws IOException
		{
			// Only the accepted link closes; the server stays open so the client can reconnect.
			mSocket.close();
		}

		void close() throws IOException
		{
			// mSocket is still null if the test never accepted a link.
			if (mSocket != null)
				mSocket.close();
			mServer.close();
		}
	}

	/**
	 * A listener with its own dispatcher thread, keeping the events it gets.
	 */
	static final class Recorder extends Listener
	{
		private final LinkedBlockingQueue<Event> mEvents = new LinkedBlockingQueue<Event>();
		private final Dispatcher mDispatcher;

		Recorder()
		{
			this(new Dispatcher());
		}

		private Recorder(Dispatcher dispatcher)
		{
			// The listener is bound to its own Dispatcher, run on a daemon thread, so events
			// arrive without the test thread; stop() aborts that dispatcher.
			super(dispatcher);
			mDispatcher = dispatcher;
			Thread thread = new Thread(dispatcher, "ServiceTest.Recorder");
			thread.setDaemon(true);
			thread.start();
		}

		public boolean receiveEvent(Event event)
		{
			mEvents.add(event);
			return true;
		}

		Event next() throws InterruptedException
		{
			// Waits up to 10 s; a missing event fails the test instead of blocking it.
			Event event = mEvents.poll(10, TimeUnit.SECONDS);
			assertNotNull("no event arrived", event);
			return event;
		}

		void stop()
		{
			mDispatcher.abort();
		}
	}
}
