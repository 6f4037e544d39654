/*
 * Runs ATDriver with the test as the modem: TestDevice replaces Hardware's device and hands a
 * driver the TestChannel stored under its channel number, and that channel moves bytes through two
 * queues. A driver opens its channel in init, writes the AT probe and becomes available once the
 * test answers; openDriver does this for most tests. Blocking driver calls run on the sCallers
 * pool so the test thread can read each command and write the modem's reply, and failure() unwraps
 * the ATDriverError from the Future. The parser and codec tests call static methods and need no
 * channel.
 */
package danger.system;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.Listener;
import danger.io.ATInterface;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Rules of ATDriver that SystemPhone rests on: command/response parsing (echo, prefixes, error
 * lines, unsolicited lines, channel close and reopen, SIM files over AT+CRSM), the field rules of
 * parseResponseLine, the SIM string and phone-number codecs, and asynchronous result delivery.
 * The modem end is the test itself: an ATInterface whose lines the test writes and reads.
 */
public class ATDriverTest
{
	/**
	 * Upper bound for each wait on the driver, so a test fails instead of hanging.
	 */
	private static final int kWaitSeconds = 5;

	private static Field sImplField;
	private static Object sSavedImpl;
	private static TestDevice sDevice;
	/**
	 * Each driver gets a number no earlier test used, since getATInterface removes a channel once
	 * it is handed out.
	 */
	private static int sNextChannel = 100;
	private static ExecutorService sCallers;

	/** The device hands out the test's channels, one per channel number. */
	static final class TestDevice extends DesktopHardware
	{
		/**
		 * Raw table from Integer channel number to TestChannel; a number can be opened once until
		 * the test stores a new channel under it.
		 */
		final Hashtable mChannels = new Hashtable();

		ATInterface getATInterface(int atChannel) throws Exception
		{
			ATInterface c = (ATInterface)mChannels.remove(Integer.valueOf(atChannel));
			if (c == null)
			{
				// A missing channel is an IOException here; unopenableChannelFailsInit expects
				// init to report it as kErrorChannelClosed.
				throw new IOException("no channel " + atChannel);
			}
			return c;
		}
	}

	/** An AT channel whose modem end is driven by the test. */
	static final class TestChannel extends ATInterface
	{
		/**
		 * Bytes queued for the driver to read; -1 marks end of stream.
		 */
		final LinkedBlockingQueue<Integer> mToDriver = new LinkedBlockingQueue<Integer>();
		final LinkedBlockingQueue<Integer> mFromDriver = new LinkedBlockingQueue<Integer>();
		volatile boolean mClosed;

		private final InputStream mIn = new InputStream()
		{
			public int read() throws IOException
			{
				try
				{
					int b = mToDriver.take().intValue();
					if (b < 0)
					{
						// The end marker is put back so later reads also see -1 instead of
						// blocking in take.
						mToDriver.put(Integer.valueOf(-1));
					}
					return b;
				}
				catch (InterruptedException ex)
				{
					// An interrupt while waiting becomes InterruptedIOException, the stream form
					// of an interrupt.
					throw new InterruptedIOException();
				}
			}
		};

		private final OutputStream mOut = new OutputStream()
		{
			public void write(int b) throws IOException
			{
				// Once closed, writes fail, so a driver writing to a closed channel gets an
				// IOException.
				if (mClosed)
				{
					throw new IOException("closed");
				}
				// Masked to 0..255 so the queue holds unsigned byte values.
				mFromDriver.add(Integer.valueOf(b & 0xFF));
			}
		};

		public InputStream getInputStream()
		{
			return mIn;
		}

		public OutputStream getOutputStream()
		{
			return mOut;
		}

		public void close()
		{
			mClosed = true;
			// Pushes the end marker so a reader blocked in take wakes and sees -1.
			mToDriver.add(Integer.valueOf(-1));
		}

		/**
		 * Ignored: reads from mIn block until a byte or the end marker is queued.
		 */
		public void setReadTimeout(int milliseconds)
		{
		}

		/** The next command the driver wrote, without its '\r'. */
		String command() throws InterruptedException
		{
			StringBuilder s = new StringBuilder();
			for (;;)
			{
				// Each byte waits up to kWaitSeconds; on timeout the failure shows what had been
				// written so far.
				Integer b = mFromDriver.poll(kWaitSeconds, TimeUnit.SECONDS);
				assertNotNull("driver sent no command; so far: " + s, b);
				if (b.intValue() == '\r')
				{
					return s.toString();
				}
				s.append((char)b.intValue());
			}
		}

		/** Modem output: each line framed by CR LF. */
		void send(String... lines)
		{
			for (String line : lines)
			{
				// Each line is framed CR LF, line, CR LF, so consecutive lines arrive with an
				// empty line between them.
				for (char c : ("\r\n" + line + "\r\n").toCharArray())
				{
					mToDriver.add(Integer.valueOf(c));
				}
			}
		}

		/** The modem ends the channel. */
		void hangUp()
		{
			// Unlike close, this ends only the driver's input; writes still succeed.
			mToDriver.add(Integer.valueOf(-1));
		}
	}

	/** Records what the driver hands on; reads a "+CMT:" body with getNextLine. */
	static final class TestDriver extends ATDriver
	{
		final LinkedBlockingQueue<String> mUnsolicited = new LinkedBlockingQueue<String>();
		final Semaphore mAvailable = new Semaphore(0);
		final Semaphore mClosed = new Semaphore(0);

		TestDriver(int channel) throws ATDriverError
		{
			super(channel, "test");
			// init runs in the constructor, so the driver has opened its channel, or thrown,
			// before the test gets it.
			init();
		}

		protected void onChannelAvailable()
		{
			// Released on each call, so a test can wait for the first availability and again for a
			// reopen.
			mAvailable.release();
		}

		protected void onChannelClose()
		{
			mClosed.release();
		}

		protected void handleUnsolicitedResponse(String s)
		{
			if (s.startsWith("+CMT:"))
			{
				synchronized (this)
				{
					try
					{
						// Automatic handling is stopped so getNextLine here reads the +CMT body
						// instead of it arriving as another unsolicited line; the two are joined
						// with CR.
						stopAutoHandleResponse();
						s = s + '\r' + getNextLine();
					}
					catch (ATDriverError ex)
					{
					}
					finally
					{
						// Resumed in finally so the driver keeps handling lines even if
						// getNextLine fails.
						resumeAutoHandleResponse();
					}
				}
			}
			mUnsolicited.add(s);
		}

		String nextUnsolicited() throws InterruptedException
		{
			// Null after kWaitSeconds, so an assertEquals on it fails rather than hangs.
			return mUnsolicited.poll(kWaitSeconds, TimeUnit.SECONDS);
		}
	}

	/** A listener on its own dispatcher that keeps the events it receives. */
	static final class Receiver extends Listener
	{
		final LinkedBlockingQueue<Event> mEvents = new LinkedBlockingQueue<Event>();

		Receiver(Dispatcher d)
		{
			super(d);
		}

		public boolean receiveEvent(Event e)
		{
			mEvents.add(e);
			return true;
		}
	}

	@BeforeClass
	public static void installDevice() throws Exception
	{
		// Hardware keeps the first device installed; this class puts its own in place and back.
		sImplField = Hardware.class.getDeclaredField("impl");
		sImplField.setAccessible(true);
		// Kept so restoreDevice can put the original device back after the class.
		sSavedImpl = sImplField.get(null);
		sDevice = new TestDevice();
		sImplField.set(null, sDevice);
		// Daemon threads, so a caller still stuck in the driver does not keep the JVM running.
		sCallers = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "ATDriverTest caller");
			t.setDaemon(true);
			return t;
		});
	}

	@AfterClass
	public static void restoreDevice() throws Exception
	{
		// Interrupts callers still blocked before the original device returns.
		sCallers.shutdownNow();
		sImplField.set(null, sSavedImpl);
	}

	private TestChannel mChannel;
	private int mChannelNumber;

	/** A driver on a fresh channel that has answered its "AT" probe. */
	private TestDriver openDriver() throws Exception
	{
		mChannelNumber = sNextChannel++;
		mChannel = new TestChannel();
		sDevice.mChannels.put(Integer.valueOf(mChannelNumber), mChannel);
		TestDriver d = new TestDriver(mChannelNumber);
		// The driver's first write is the AT probe; the answer echoes it, then OK.
		assertEquals("AT", mChannel.command());
		mChannel.send("AT", "OK");
		// Waits on the onChannelAvailable callback rather than polling.
		assertTrue("channel never became available", d.mAvailable.tryAcquire(kWaitSeconds, TimeUnit.SECONDS));
		assertTrue(d.isChannelAvailable());
		return d;
	}

	private static <T> Future<T> call(Callable<T> c)
	{
		// Runs a blocking driver call off the test thread, which then plays the modem.
		return sCallers.submit(c);
	}

	private static <T> T result(Future<T> f) throws Exception
	{
		return f.get(kWaitSeconds, TimeUnit.SECONDS);
	}

	/** The ATDriverError a call ended with. */
	private static ATDriverError failure(Future<?> f) throws Exception
	{
		try
		{
			f.get(kWaitSeconds, TimeUnit.SECONDS);
		}
		catch (ExecutionException ex)
		{
			if (ex.getCause() instanceof ATDriverError)
			{
				return (ATDriverError)ex.getCause();
			}
			throw ex;
		}
		// fail throws, so the return only satisfies the compiler.
		fail("call succeeded");
		return null;
	}

	// ---- command/response parsing

	@Test
	public void responseIsWholeFirstMatchingLineAndOtherLinesAreUnsolicited() throws Exception
	{
		TestDriver d = openDriver();

		Future<String> f = call(() -> d.sendCommandGetResponse("AT+CPIN?\r", "+CPIN:"));
		assertEquals("AT+CPIN?", mChannel.command());
		// Echo and a CREG line come before the match: the echo is dropped, CREG goes to
		// handleUnsolicitedResponse, and the first +CPIN: line is the result.
		mChannel.send("AT+CPIN?", "+CREG: 1,\"00C3\",\"1A2B\"", "+CPIN: SIM PIN", "OK");

		assertEquals("+CPIN: SIM PIN", result(f));
		assertEquals("+CREG: 1,\"00C3\",\"1A2B\"", d.nextUnsolicited());

		// The prefix need not end with a colon; the line comes back whole.
		f = call(() -> d.sendCommandGetResponse("AT+CGMR\r", "Rev"));
		assertEquals("AT+CGMR", mChannel.command());
		mChannel.send("AT+CGMR", "Rev DM100 build 7", "OK");
		assertEquals("Rev DM100 build 7", result(f));
	}

	@Test
	public void okWithoutMatchingLineIsInvalidResponse() throws Exception
	{
		TestDriver d = openDriver();

		Future<String> f = call(() -> d.sendCommandGetResponse("ATI\r", "Vendor"));
		assertEquals("ATI", mChannel.command());
		mChannel.send("ATI", "OK");

		// OK with no line starting "Vendor" ends the command with kErrorInvalidResponse.
		assertEquals(ATDriverError.kErrorInvalidResponse, failure(f).mCode);
	}

	@Test
	public void errorLinesThrowModemErrorResultWithTheExactLine() throws Exception
	{
		TestDriver d = openDriver();
		String[] errors = { "+CME ERROR: incorrect password", "ERROR", "+CMS ERROR: 500" };

		for (String error : errors)
		{
			// One driver serves all three errors, so it stays usable after each error line.
			Future<Object> f = call(() -> {
				d.sendCommand("AT+CPIN=0000\r");
				return null;
			});
			assertEquals("AT+CPIN=0000", mChannel.command());
			mChannel.send("AT+CPIN=0000", error);

			ATDriverError e = failure(f);
			assertTrue(e instanceof ModemErrorResult);
			assertEquals(ATDriverError.kErrorOther, e.mCode);
			assertEquals(error, ((ModemErrorResult)e).response);
		}
	}

	@Test
	public void multilineResponseReturnsEveryMatchingLine() throws Exception
	{
		TestDriver d = openDriver();

		Future<String[]> f = call(() -> d.sendCommandGetMultilineResponse("AT+CPBR=1,3\r", "+CPBR:"));
		assertEquals("AT+CPBR=1,3", mChannel.command());
		mChannel.send("AT+CPBR=1,3", "+CPBR: 1,\"555\",129,\"A\"", "+CPBR: 3,\"+444\",145,\"B\"", "OK");
		assertArrayEquals(new String[] { "+CPBR: 1,\"555\",129,\"A\"", "+CPBR: 3,\"+444\",145,\"B\"" },
			result(f));

		f = call(() -> d.sendCommandGetMultilineResponse("AT+CPBR=4,5\r", "+CPBR:"));
		assertEquals("AT+CPBR=4,5", mChannel.command());
		mChannel.send("AT+CPBR=4,5", "OK");
		// No matching line before OK gives an empty array, not an error.
		assertEquals(0, result(f).length);
	}

	@Test
	public void numericResponseIsTheDigitsLine() throws Exception
	{
		TestDriver d = openDriver();

		Future<String> f = call(() -> d.sendCommandGetNumericResponse("AT+CGSN\r"));
		assertEquals("AT+CGSN", mChannel.command());
		// The line of digits is the result; the +CGREG line before it goes on as unsolicited.
		mChannel.send("AT+CGSN", "+CGREG: 1", "001010000000016", "OK");

		assertEquals("001010000000016", result(f));
		assertEquals("+CGREG: 1", d.nextUnsolicited());
	}

	@Test
	public void commandsOwnLinesAreNotUnsolicited() throws Exception
	{
		TestDriver d = openDriver();

		Future<Object> f = call(() -> {
			d.sendCommand("AT+CLVL?\r");
			return null;
		});
		assertEquals("AT+CLVL?", mChannel.command());
		mChannel.send("AT+CLVL?", "+CLVL: 3", "OK");
		result(f);

		// With no command pending RING is the first unsolicited line, so the echo, the +CLVL line
		// and OK were all taken by the command.
		mChannel.send("RING");
		assertEquals("RING", d.nextUnsolicited());
	}

	@Test
	public void multiLineUnsolicitedIsReadWithGetNextLine() throws Exception
	{
		TestDriver d = openDriver();

		// Header, body, then a RING that must arrive on its own.
		mChannel.send("+CMT: \"+15555550100\",,\"05/01/02,10:00:00+00\"", "hello there", "RING");

		assertEquals("+CMT: \"+15555550100\",,\"05/01/02,10:00:00+00\"\rhello there", d.nextUnsolicited());
		assertEquals("RING", d.nextUnsolicited());
	}

	@Test
	public void channelCloseFailsThePendingCommandAndTheChannelReopens() throws Exception
	{
		TestDriver d = openDriver();

		Future<String> f = call(() -> d.sendCommandGetResponse("AT+COPS=?\r", "+COPS:"));
		assertEquals("AT+COPS=?", mChannel.command());
		// End of input while the command waits for its reply.
		mChannel.hangUp();

		assertEquals(ATDriverError.kErrorChannelClosed, failure(f).mCode);
		assertTrue("no close callback", d.mClosed.tryAcquire(kWaitSeconds, TimeUnit.SECONDS));
		assertFalse(d.isChannelAvailable());
		assertEquals(3, d.mState);

		try
		{
			d.sendCommand("AT\r");
			fail("command on a closed channel");
		}
		catch (ATDriverError ex)
		{
			assertEquals(ATDriverError.kErrorChannelClosed, ex.mCode);
		}

		// The driver opens the channel again and probes it.
		TestChannel again = new TestChannel();
		// Storing a new channel under the same number lets the driver's reopen succeed; until then
		// getATInterface would throw.
		sDevice.mChannels.put(Integer.valueOf(mChannelNumber), again);
		assertEquals("AT", again.command());
		again.send("AT", "OK");
		assertTrue("no second available callback", d.mAvailable.tryAcquire(kWaitSeconds, TimeUnit.SECONDS));
		assertTrue(d.isChannelAvailable());
		assertEquals(1, d.mState);
		d.initSequenceComplete();
		assertEquals(4, d.mState);
	}

	@Test
	public void channelThatNeverAnswersIsNoRadio() throws Exception
	{
		mChannelNumber = sNextChannel++;
		mChannel = new TestChannel();
		sDevice.mChannels.put(Integer.valueOf(mChannelNumber), mChannel);
		TestDriver d = new TestDriver(mChannelNumber);
		assertEquals("AT", mChannel.command());

		// Allows three times the usual wait for the driver to give up on the unanswered probe.
		long deadline = System.currentTimeMillis() + 3 * kWaitSeconds * 1000;
		while (d.mState != 2 && System.currentTimeMillis() < deadline)
		{
			Thread.sleep(50);
		}
		assertEquals(2, d.mState);
		assertFalse(d.isRadioFunctioning());
		assertFalse(d.isChannelAvailable());
		try
		{
			// With no radio, commands fail with kErrorRadioNotPresent rather than
			// kErrorChannelClosed.
			d.sendCommand("AT+CSQ\r");
			fail("command without radio");
		}
		catch (ATDriverError ex)
		{
			assertEquals(ATDriverError.kErrorRadioNotPresent, ex.mCode);
		}
	}

	@Test
	public void unopenableChannelFailsInit()
	{
		try
		{
			// No channel was stored under this number, so init cannot open one.
			new TestDriver(sNextChannel++);
			fail("init without a channel");
		}
		catch (ATDriverError ex)
		{
			assertEquals(ATDriverError.kErrorChannelClosed, ex.mCode);
		}
	}

	@Test
	public void notSafeToSleepBeforeInitializedOrWithACommandInFlight() throws Exception
	{
		TestDriver d = openDriver();
		// Not yet safe while only the probe has been answered.
		assertFalse(ATDriver.safeToEnterSleep());

		d.initSequenceComplete();
		Future<Object> f = call(() -> {
			d.sendCommand("AT+CSQ\r");
			return null;
		});
		assertEquals("AT+CSQ", mChannel.command());
		// Still not safe while AT+CSQ waits for its reply, even after initSequenceComplete.
		assertFalse(ATDriver.safeToEnterSleep());
		mChannel.send("AT+CSQ", "+CSQ: 20,0", "OK");
		result(f);
	}

	@Test
	public void transparentFileIsReadWithGetResponseThenReadBinary() throws Exception
	{
		TestDriver d = openDriver();

		Future<byte[]> f = call(() -> d.readSIMEFTransparent(0x7F20, 0x6F14));
		// 0x6F14 is 28436 and the path is 3F00 then the directory 7F20; 192 is the get-response
		// step, asking for the 15-byte header.
		assertEquals("AT+CRSM=192,28436,0,0,15,,\"3F007F20\"", mChannel.command());
		// 15-byte EF header: size 3 at bytes 2-3, transparent (byte 13 = 0).
		mChannel.send("+CRSM: 144,0,\"000000036F14040000000001020000\"", "OK");
		// 176 is the read-binary step; its length 3 comes from the size in the header.
		assertEquals("AT+CRSM=176,28436,0,0,3,,\"3F007F20\"", mChannel.command());
		mChannel.send("+CRSM: 144,0,\"486FFF\"", "OK");

		assertArrayEquals(new byte[] { 0x48, 0x6F, (byte)0xFF }, result(f));
	}

	@Test
	public void everyRecordIsReadAndWrittenByNumber() throws Exception
	{
		TestDriver d = openDriver();

		Future<Vector> f = call(() -> d.readSIMEFRecordsAll(0x7F20, 0x6FC6));
		assertEquals("AT+CRSM=192,28614,0,0,15,,\"3F007F20\"", mChannel.command());
		// Two records of 2 bytes: size 4, linear fixed, record length 2.
		mChannel.send("+CRSM: 144,0,\"000000046FC6040000000001020102\"", "OK");
		// Records are read one at a time with 178, numbers 1 then 2, mode 4, and the record length
		// 2 from the header.
		assertEquals("AT+CRSM=178,28614,1,4,2,,\"3F007F20\"", mChannel.command());
		mChannel.send("+CRSM: 144,0,\"0102\"", "OK");
		assertEquals("AT+CRSM=178,28614,2,4,2,,\"3F007F20\"", mChannel.command());
		mChannel.send("+CRSM: 144,0,\"0304\"", "OK");

		Vector records = result(f);
		assertEquals(2, records.size());
		assertArrayEquals(new byte[] { 1, 2 }, (byte[])records.elementAt(0));
		assertArrayEquals(new byte[] { 3, 4 }, (byte[])records.elementAt(1));

		Future<Object> w = call(() -> {
			d.writeSIMEFRecord(0x7F10, 0x6F40, 1, new byte[] { (byte)0xAB, 0x01 });
			return null;
		});
		// Writes use 220 with the data as hex in the first string and the path in the second;
		// 0x6F40 is 28480.
		assertEquals("AT+CRSM=220,28480,1,4,2,\"AB01\",\"3F007F10\"", mChannel.command());
		mChannel.send("+CRSM: 144,0", "OK");
		result(w);
	}

	@Test
	public void simStatusOtherThanSuccessIsAnError() throws Exception
	{
		TestDriver d = openDriver();

		Future<byte[]> f = call(() -> d.readSIMEFRecord(0x7F10, 0x6F17, 1));
		assertEquals("AT+CRSM=192,28439,0,0,15,,\"3F007F10\"", mChannel.command());
		mChannel.send("+CRSM: 148,4", "OK");

		// Status 148 is not success; the modem line itself was no error line, so the failure is a
		// plain ATDriverError, not a ModemErrorResult.
		ATDriverError e = failure(f);
		assertFalse(e instanceof ModemErrorResult);
	}

	// ---- parseResponseLine

	@Test
	public void parseReadsFieldsAfterTheColon()
	{
		// One format letter per field: i an integer, s a string with its quotes removed; fields
		// start after the colon and space.
		Vector v = ATDriver.parseResponseLine("iiss", "+CREG: 2,1,\"00C3\",\"1A2B\"");
		assertEquals(4, v.size());
		assertEquals(Integer.valueOf(2), v.elementAt(0));
		assertEquals(Integer.valueOf(1), v.elementAt(1));
		assertEquals("00C3", v.elementAt(2));
		assertEquals("1A2B", v.elementAt(3));

		v = ATDriver.parseResponseLine("iis", "+COPS: 0,0,\"Home, Sweet\"");
		// A comma inside quotes stays in the string.
		assertEquals("Home, Sweet", v.elementAt(2));

		v = ATDriver.parseResponseLine("s", "+CPIN: SIM PIN");
		assertEquals("SIM PIN", v.elementAt(0));
	}

	@Test
	public void parseStopsAtTheFirstMissingOrUnfittingField()
	{
		// An integer field refuses a quoted value: the CREG legacy fallback rests on this.
		assertEquals(1, ATDriver.parseResponseLine("iiss", "+CREG: 1,\"00C3\",\"1A2B\"").size());
		// With s in the second slot the same line parses fully.
		assertEquals(3, ATDriver.parseResponseLine("iss", "+CREG: 1,\"00C3\",\"1A2B\"").size());
		// A short line gives only the fields it has.
		assertEquals(2, ATDriver.parseResponseLine("iiss", "+CREG: 2,0").size());
		assertEquals(1, ATDriver.parseResponseLine("ii", "+CGREG: 1").size());
		// A non-numeric first field gives an empty vector, not an exception.
		assertEquals(0, ATDriver.parseResponseLine("i", "+CSQ: x,0").size());
		assertEquals(0, ATDriver.parseResponseLine("i", "").size());
	}

	@Test
	public void parseIgnoresExtraFields()
	{
		// Fields past the format are ignored: three of nine values are taken.
		Vector v = ATDriver.parseResponseLine("sii", "+CPMS: \"SM\",0,20,\"SM\",0,20,\"SM\",0,20");
		assertEquals(3, v.size());
		assertEquals("SM", v.elementAt(0));
		assertEquals(Integer.valueOf(20), v.elementAt(2));
	}

	@Test
	public void parseReadsRanges()
	{
		Vector v = ATDriver.parseResponseLine("r", "+CLVL: (0-8)");
		// r reads a parenthesized low-high pair as an int[2].
		assertArrayEquals(new int[] { 0, 8 }, (int[])v.elementAt(0));

		v = ATDriver.parseResponseLine("rii", "+CPBR: (1-250),40,16");
		assertEquals(3, v.size());
		assertArrayEquals(new int[] { 1, 250 }, (int[])v.elementAt(0));
		assertEquals(Integer.valueOf(16), v.elementAt(2));

		// A bare number does not fit r, so nothing is returned.
		assertEquals(0, ATDriver.parseResponseLine("r", "+CLVL: 5").size());
	}

	// ---- SIM string and number codecs

	@Test
	public void efStringDecodesDefaultAlphabetUpToPadding()
	{
		byte[] d = { 'H', 'o', 'm', 'e', 0x00, 0x11, 0x1B, 0x65, (byte)0xFF, (byte)0xFF };
		// Decoding stops at the first 0xFF padding; the escape pair 0x1B 0x65 yields a single
		// character.
		assertEquals("Home@_\u20ac", ATDriver.EFStringToString(d, 0, d.length));
		assertEquals("", ATDriver.EFStringToString(new byte[] { (byte)0xFF, (byte)0xFF }, 0, 2));
		assertEquals("", ATDriver.EFStringToString(d, 0, 0));
		// Offset and length pick a slice: offset 1, length 2 gives "om".
		assertEquals("om", ATDriver.EFStringToString(d, 1, 2));
	}

	@Test
	public void efStringDecodesUCS2Forms()
	{
		byte[] plain = { (byte)0x80, 0x04, 0x10, 0x00, 0x41, (byte)0xFF, (byte)0xFF };
		// 0x80 starts big-endian 16-bit characters, read up to the 0xFF padding: 0x04 0x10 is
		// U+0410, 0x00 0x41 is 'A'.
		assertEquals("\u0410A", ATDriver.EFStringToString(plain, 0, plain.length));

		// 0x81: count, base/128, then 0x80|offset from base or a default-alphabet character.
		byte[] based = { (byte)0x81, 0x03, 0x08, (byte)0x81, 0x20, (byte)0x82, (byte)0xFF };
		// Base 0x08 * 128 = 0x400; 0x81 gives 0x400 + 1 = U+0401, 0x20 a space, 0x82 gives U+0402.
		assertEquals("\u0401 \u0402", ATDriver.EFStringToString(based, 0, based.length));

		byte[] based2 = { (byte)0x82, 0x02, 0x04, 0x00, (byte)0x90, 0x41 };
		// 0x82: count 2, then a 16-bit base 0x0400; 0x90 gives 0x400 + 0x10 = U+0410 and 0x41 is
		// 'A'.
		assertEquals("\u0410A", ATDriver.EFStringToString(based2, 0, based2.length));
	}

	@Test
	public void stringToEFStringPadsAndRoundTrips()
	{
		byte[] d = new byte[8];
		ATDriver.stringToEFString(d, 0, d.length, "Mo@");
		// '@' becomes 0x00, the rest of the buffer is 0xFF padding, and decoding stops at that
		// padding.
		assertArrayEquals(new byte[] { 'M', 'o', 0x00, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF }, d);
		assertEquals("Mo@", ATDriver.EFStringToString(d, 0, d.length));

		// A character outside the default alphabet switches to UCS2.
		ATDriver.stringToEFString(d, 0, d.length, "\u0416x");
		// A leading 0x80 marks the UCS2 form.
		assertEquals((byte)0x80, d[0]);
		assertEquals("\u0416x", ATDriver.EFStringToString(d, 0, d.length));

		ATDriver.stringToEFString(d, 0, d.length, "");
		assertEquals("", ATDriver.EFStringToString(d, 0, d.length));
	}

	@Test(expected = ArrayIndexOutOfBoundsException.class)
	public void stringToEFStringRefusesTooLongText()
	{
		// Five characters into four bytes throw rather than truncate.
		ATDriver.stringToEFString(new byte[4], 0, 4, "Hello");
	}

	@Test
	public void phoneNumberIsBCDLowNibbleFirst()
	{
		byte[] d = { 0x21, 0x43, (byte)0xF5, (byte)0xFF };
		// Each byte's low nibble comes first: 0x21 gives 1 then 2, and F in 0xF5 ends the number;
		// TOA 0x91 adds '+', 0x81 does not.
		assertEquals("12345", ATDriver.EFPhoneNumberToString(d, 0, d.length, (byte)0x81));
		assertEquals("+12345", ATDriver.EFPhoneNumberToString(d, 0, d.length, (byte)0x91));

		byte[] specials = { (byte)0xBA, (byte)0xFC };
		// Nibbles A, B and C give '*', '#' and ','; in 0xBA the A comes first.
		assertEquals("*#,", ATDriver.EFPhoneNumberToString(specials, 0, 2, (byte)0x81));

		byte[] empty = { (byte)0xFF, (byte)0xFF };
		// All padding gives "" even with the '+' TOA.
		assertEquals("", ATDriver.EFPhoneNumberToString(empty, 0, 2, (byte)0x91));
	}

	@Test
	public void adnRecordRoundTripsThroughTheCodecs() throws Exception
	{
		GSMADNRecord rec = new GSMADNRecord();
		rec.mAlphaTag = "Voice mail";
		rec.mDialingNumber = "+15555550199";
		rec.mRecordSize = 28;
		rec.mTOA = (byte)0x81;

		// getAsEFRecord encodes and the byte-array constructor decodes; the leading '+' comes back
		// although mTOA was set to 0x81.
		GSMADNRecord back = new GSMADNRecord(rec.getAsEFRecord());
		assertEquals("Voice mail", back.mAlphaTag);
		assertEquals("+15555550199", back.mDialingNumber);
	}

	@Test
	public void packedSevenBitTextDecodes()
	{
		byte[] d = { (byte)0xE8, 0x32, (byte)0x9B, (byte)0xFD, 0x46, (byte)0x97, (byte)0xD9, (byte)0xEC, 0x37 };
		// The count is in characters, not bytes: 10 characters from 9 bytes, or only the first 5.
		assertEquals("hellohello", ATDriver.decode8BitTo7BitString(d, 0, 10));
		assertEquals("hello", ATDriver.decode8BitTo7BitString(d, 0, 5));
	}

	@Test
	public void hexHelpers()
	{
		assertArrayEquals(new byte[] { 0x00, (byte)0xC3 }, ATDriver.hexStringToByteArray("00C3", 0, 4));
		// Offset 1, length 4 skip the bracket; lower-case hex digits are accepted.
		assertArrayEquals(new byte[] { 0x1A, 0x2B }, ATDriver.hexStringToByteArray("[1a2b]", 1, 4));
		// Upper case, two digits per byte.
		assertEquals("00C3FF", ATDriver.byteArrayToHexString(new byte[] { 0x00, (byte)0xC3, (byte)0xFF }));

		// Unsigned and big-endian.
		assertEquals(0xC3, ATDriver.unpackToInt(new byte[] { 0x00, (byte)0xC3 }, 0, 2));
		assertEquals(0xFFFE, ATDriver.unpackToInt(new byte[] { (byte)0xFF, (byte)0xFE }, 0, 2));
		// Offset 1, length 1 reads just 0xFF, as 255 rather than -1.
		assertEquals(0xFF, ATDriver.unpackToInt(new byte[] { 1, (byte)0xFF }, 1, 1));
	}

	@Test(expected = ArrayIndexOutOfBoundsException.class)
	public void hexStringTooShortIsOutOfBounds()
	{
		// Four characters from offset 1 run past "[00C", which has only three there.
		ATDriver.hexStringToByteArray("[00C", 1, 4);
	}

	@Test(expected = ArrayIndexOutOfBoundsException.class)
	public void unpackPastTheEndIsOutOfBounds()
	{
		ATDriver.unpackToInt(new byte[] { 1 }, 0, 2);
	}

	// ---- asynchronous results

	@Test
	public void asyncResultCarriesTheCallersArgumentAndTheError() throws Exception
	{
		TestDriver d = openDriver();
		// A dispatcher on its own daemon thread delivers completion events to the Receiver; the
		// finally aborts it.
		Dispatcher dispatcher = new Dispatcher();
		Thread t = new Thread(dispatcher, "ATDriverTest dispatcher");
		t.setDaemon(true);
		t.start();
		try
		{
			Receiver r = new Receiver(dispatcher);
			Object userArg = new Object();

			d.setNextCommandLongTimeout();
			// The Event's type 2 comes back unchanged and its argument becomes
			// ATDriverAsyncResult.mUserArg.
			d.sendCommandAsync("AT+CPIN=1234\r", new Event(r, 2, 0, 0, userArg));
			assertEquals("AT+CPIN=1234", mChannel.command());
			mChannel.send("AT+CPIN=1234", "OK");

			Event e = r.mEvents.poll(kWaitSeconds, TimeUnit.SECONDS);
			assertNotNull("no completion event", e);
			assertEquals(2, e.type);
			ATDriverAsyncResult ar = (ATDriverAsyncResult)e.argument;
			assertSame(userArg, ar.mUserArg);
			assertNull(ar.mError);

			d.sendCommandAsync("AT+CPIN=0000\r", new Event(r, 2, 0, 0, userArg));
			assertEquals("AT+CPIN=0000", mChannel.command());
			mChannel.send("AT+CPIN=0000", "+CME ERROR: incorrect password");

			e = r.mEvents.poll(kWaitSeconds, TimeUnit.SECONDS);
			assertNotNull("no completion event", e);
			ar = (ATDriverAsyncResult)e.argument;
			assertSame(userArg, ar.mUserArg);
			// The modem's error line arrives in mError instead of being thrown.
			assertTrue(ar.mError instanceof ModemErrorResult);
			assertEquals("+CME ERROR: incorrect password", ((ModemErrorResult)ar.mError).response);

			// A closed channel is reported through the event, never thrown.
			mChannel.hangUp();
			assertTrue(d.mClosed.tryAcquire(kWaitSeconds, TimeUnit.SECONDS));
			// After the close callback the send still completes through the event, carrying
			// kErrorChannelClosed.
			d.sendCommandAsync("AT+CLCK=\"PN\",0,\"1\"\r", new Event(r, 2, 0, 0, null));
			e = r.mEvents.poll(kWaitSeconds, TimeUnit.SECONDS);
			assertNotNull("no completion event", e);
			ar = (ATDriverAsyncResult)e.argument;
			assertEquals(ATDriverError.kErrorChannelClosed, ar.mError.mCode);
		}
		finally
		{
			dispatcher.abort();
		}
	}
}
