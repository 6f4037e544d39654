package danger.system;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.io.ATInterface;
import danger.util.DEBUG;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Driver of one AT channel of the modem, reached through {@link Hardware#getATInterface}.
 * <p>
 * Commands carry their terminating '\r' and are written unchanged; the blocking calls lock this
 * driver, so a caller may hold <code>synchronized (driver)</code> around a pair of calls. The echo
 * of a command is dropped; "OK" ends it, "ERROR", "+CME ERROR: ..." and "+CMS ERROR: ..." end it
 * with a {@link ModemErrorResult} carrying the exact line. A line that is not part of the pending
 * command's answer (or any line while no command is pending) goes, in order, to
 * {@link #handleUnsolicitedResponse} on the driver's own thread, which also runs the asynchronous
 * commands and the channel callbacks.
 * <p>
 * Life cycle (<code>mState</code>): 0 opening, 1 available and initializing, 2 no radio (the
 * channel does not answer "AT"), 3 closed, 4 initialized ({@link #initSequenceComplete}). When the
 * channel ends the driver calls {@link #onChannelClose} and keeps trying to open it again; once it
 * answers, {@link #onChannelAvailable} follows.
 */
public abstract class ATDriver
{
	/** 0 opening, 1 available/initializing, 2 no radio, 3 closed, 4 initialized. */
	public int mState;

	private static final int kStateOpening = 0;
	private static final int kStateAvailable = 1;
	private static final int kStateNoRadio = 2;
	private static final int kStateClosed = 3;
	private static final int kStateInitialized = 4;

	private static final int kTimeoutMs = 20 * 1000;
	private static final int kLongTimeoutMs = 3 * 60 * 1000;
	private static final int kProbeTimeoutMs = 5 * 1000;
	private static final int kProbeRetryMs = 10 * 1000;
	private static final int kReopenDelayMs = 1000;

	/** The most bytes moved by one READ BINARY or UPDATE BINARY. */
	private static final int kMaxChunk = 255;

	/** SIM commands of AT+CRSM (GSM 11.11). */
	private static final int kGetResponse = 192;
	private static final int kReadBinary = 176;
	private static final int kReadRecord = 178;
	private static final int kUpdateBinary = 214;
	private static final int kUpdateRecord = 220;
	private static final int kAbsoluteRecordMode = 4;

	/** Markers queued between lines for the driver thread. */
	private static final Object kMarkerClose = new Object();

	/** Every driver started with init(), for safeToEnterSleep. */
	private static final Vector sDrivers = new Vector();

	private final int mChannel;
	private final String mName;

	/** Guards the channel, the pending command and the queues; the reader takes only this lock. */
	private final Object mLock = new Object();

	private ATInterface mInterface;
	private OutputStream mOut;
	private Command mPending;
	private Thread mReader;

	/** Unsolicited lines (String) and channel markers, in arrival order. */
	private final Vector mLines = new Vector();
	/** Asynchronous commands not yet finished. */
	private final Vector mTasks = new Vector();

	private int mStopCount;
	private int mSquelchCount;
	private boolean mNextLongTimeout;

	/** GSM 03.38 default alphabet; index = septet. 0x1B is the escape to the extension table. */
	private static final String kGSMAlphabet =
		"@\u00a3$\u00a5\u00e8\u00e9\u00f9\u00ec\u00f2\u00c7\n\u00d8\u00f8\r\u00c5\u00e5"
		+ "\u0394_\u03a6\u0393\u039b\u03a9\u03a0\u03a8\u03a3\u0398\u039e\033\u00c6\u00e6\u00df\u00c9"
		+ " !\"#\u00a4%&'()*+,-./0123456789:;<=>?"
		+ "\u00a1ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00c4\u00d6\u00d1\u00dc\u00a7"
		+ "\u00bfabcdefghijklmnopqrstuvwxyz\u00e4\u00f6\u00f1\u00fc\u00e0";

	/** Extension table: septets after the escape, and the characters they stand for. */
	private static final String kGSMExtSeptets = "\n\u0014()/<=>@e";
	private static final String kGSMExtChars = "\f^{}\\[~]|\u20ac";

	private static final char kHexDigits[] = "0123456789ABCDEF".toCharArray();

	/**
	 * Stores the channel number and the name used in logs and timeout reports. No I/O happens
	 * until {@link #init}.
	 */
	protected ATDriver(int channel, String name) throws ATDriverError
	{
		mChannel = channel;
		mName = name;
		mState = kStateOpening;
	}

	/**
	 * Opens the channel and starts the driver's threads. The channel is then probed with "AT";
	 * once it answers, {@link #onChannelAvailable} is called on the driver thread.
	 *
	 * @throws ATDriverError code 0 if the channel cannot be opened
	 */
	protected void init() throws ATDriverError
	{
		ATInterface at;

		try
		{
			at = Hardware.getATInterface(mChannel);
		}
		catch (Exception ex)
		{
			throw new ATDriverError(ATDriverError.kErrorChannelClosed);
		}
		if (at == null)
		{
			throw new ATDriverError(ATDriverError.kErrorChannelClosed);
		}

		open(at);

		mReader = new Thread(new Runnable()
		{
			public void run()
			{
				readChannel();
			}
		}, "ATDriver " + mName + " reader");
		mReader.setDaemon(true);

		Thread worker = new Thread(new Runnable()
		{
			public void run()
			{
				work();
			}
		}, "ATDriver " + mName);
		worker.setDaemon(true);

		synchronized (sDrivers)
		{
			sDrivers.addElement(this);
		}
		mReader.start();
		worker.start();
	}

	/** Called on the driver thread once the channel answers, after each (re)open. */
	protected void onChannelAvailable()
	{
	}

	/** Called on the driver thread when the channel has ended. */
	protected void onChannelClose()
	{
	}

	/**
	 * Called on the driver thread with each line that is not part of a command's answer. A
	 * response of several lines is read on with {@link #stopAutoHandleResponse},
	 * {@link #getNextLine} and {@link #resumeAutoHandleResponse}, holding this driver's lock.
	 */
	protected void handleUnsolicitedResponse(String line)
	{
	}

	/**
	 * Holds back the delivery of unsolicited lines so that {@link #getNextLine} receives them.
	 * Calls nest; each needs a {@link #resumeAutoHandleResponse}.
	 */
	protected void stopAutoHandleResponse()
	{
		synchronized (mLock)
		{
			mStopCount++;
		}
	}

	/** Ends one {@link #stopAutoHandleResponse}. */
	protected void resumeAutoHandleResponse()
	{
		synchronized (mLock)
		{
			if (mStopCount > 0)
			{
				mStopCount--;
			}
			mLock.notifyAll();
		}
	}

	/**
	 * Returns the next unsolicited line.
	 *
	 * @throws ATDriverError code 0 if the channel closes first, 1 if no line comes in time, 5 on
	 * the reader thread
	 */
	protected String getNextLine() throws ATDriverError
	{
		if (Thread.currentThread() == mReader)
		{
			throw new ATDriverError(ATDriverError.kErrorInvalidThread);
		}

		long deadline = System.currentTimeMillis() + kTimeoutMs;

		synchronized (mLock)
		{
			for (;;)
			{
				if (!mLines.isEmpty())
				{
					Object item = mLines.firstElement();
					if (!(item instanceof String))
					{
						throw new ATDriverError(ATDriverError.kErrorChannelClosed);
					}
					mLines.removeElementAt(0);
					return (String)item;
				}

				long left = deadline - System.currentTimeMillis();
				if (left <= 0)
				{
					throw new ATDriverError(ATDriverError.kErrorRadioNotPresent);
				}
				try
				{
					mLock.wait(left);
				}
				catch (InterruptedException ex)
				{
					throw new ATDriverError(ATDriverError.kErrorOther);
				}
			}
		}
	}

	/** The owner has finished its start-up sequence on this channel (state 4). */
	public void initSequenceComplete()
	{
		synchronized (mLock)
		{
			if (mState == kStateAvailable)
			{
				mState = kStateInitialized;
			}
		}
	}

	/** True while the channel is open and answering (states 1 and 4). */
	public boolean isChannelAvailable()
	{
		int state = mState;
		return state == kStateAvailable || state == kStateInitialized;
	}

	/** False while the channel does not answer "AT". */
	public boolean isRadioFunctioning()
	{
		return mState != kStateNoRadio;
	}

	/**
	 * False while any driver has a command in flight or queued, holds back its unsolicited lines,
	 * has unsolicited lines not yet handled, or is answering but not yet initialized.
	 */
	public static boolean safeToEnterSleep()
	{
		synchronized (sDrivers)
		{
			for (int i = 0, n = sDrivers.size(); i < n; i++)
			{
				ATDriver d = (ATDriver)sDrivers.elementAt(i);
				synchronized (d.mLock)
				{
					if (d.mPending != null || !d.mTasks.isEmpty() || d.mStopCount > 0
						|| !d.mLines.isEmpty() || d.mState == kStateAvailable)
					{
						return false;
					}
				}
			}
		}
		return true;
	}

	/** The next command (blocking or asynchronous) gets the long timeout. */
	public void setNextCommandLongTimeout()
	{
		synchronized (mLock)
		{
			mNextLongTimeout = true;
		}
	}

	/** Mutes the logging of commands and their answers; calls nest. */
	public void squelchDebugMessages()
	{
		synchronized (mLock)
		{
			mSquelchCount++;
		}
	}

	/** Ends one {@link #squelchDebugMessages}. */
	public void unsquelchDebugMessages()
	{
		synchronized (mLock)
		{
			if (mSquelchCount > 0)
			{
				mSquelchCount--;
			}
		}
	}

	/**
	 * Sends a command and waits for its final result.
	 *
	 * @throws ModemErrorResult on an error result line
	 * @throws ATDriverError code 0 if the channel is closed, 1 if the radio does not answer
	 */
	public synchronized void sendCommand(String cmd) throws ATDriverError
	{
		execute(cmd, null, false, takeTimeout(), false);
	}

	/**
	 * Sends a command and returns the whole first line of its answer that starts with prefix.
	 *
	 * @throws ATDriverError code 2 if the command succeeds without such a line
	 */
	public synchronized String sendCommandGetResponse(String cmd, String prefix) throws ATDriverError
	{
		Command c = execute(cmd, prefix, false, takeTimeout(), false);
		if (c.mMatches.isEmpty())
		{
			throw new ATDriverError(ATDriverError.kErrorInvalidResponse);
		}
		return (String)c.mMatches.firstElement();
	}

	/** Sends a command and returns every whole line of its answer that starts with prefix. */
	public synchronized String[] sendCommandGetMultilineResponse(String cmd, String prefix) throws ATDriverError
	{
		Command c = execute(cmd, prefix, true, takeTimeout(), false);
		String[] lines = new String[c.mMatches.size()];
		c.mMatches.copyInto(lines);
		return lines;
	}

	/**
	 * Sends a command whose answer is a bare number (IMEI, IMSI) and returns that line.
	 *
	 * @throws ATDriverError code 2 if the command succeeds without a numeric line
	 */
	public synchronized String sendCommandGetNumericResponse(String cmd) throws ATDriverError
	{
		Command c = execute(cmd, "", false, takeTimeout(), false);
		if (c.mMatches.isEmpty())
		{
			throw new ATDriverError(ATDriverError.kErrorInvalidResponse);
		}
		return (String)c.mMatches.firstElement();
	}

	/**
	 * Queues a command for the driver thread. When it has finished, onDone's argument becomes an
	 * {@link ATDriverAsyncResult} holding the old argument, the lines of the answer (String[]) and
	 * the error (null on success), and onDone is sent.
	 */
	public void sendCommandAsync(String cmd, Event onDone)
	{
		synchronized (mLock)
		{
			mTasks.addElement(new AsyncCommand(cmd, onDone, takeTimeout()));
			mLock.notifyAll();
		}
	}

	/**
	 * Parses the fields after the first ':' of a response line, one per format letter: 'i' an
	 * unquoted integer (Integer), 's' a string with its quotes removed (String), 'r' a range
	 * "(lo-hi)" (int[] {lo, hi}). Parsing stops at the first missing or unfitting field, so the
	 * Vector may be shorter than the format; extra fields are ignored.
	 */
	public static Vector parseResponseLine(String format, String line)
	{
		Vector result = new Vector();

		if (line == null)
		{
			return result;
		}

		int pos = line.indexOf(':') + 1;
		int len = line.length();

		for (int f = 0; f < format.length(); f++)
		{
			while (pos < len && line.charAt(pos) == ' ')
			{
				pos++;
			}
			if (pos > len)
			{
				break;
			}

			// Find the end of the field: a comma outside quotes and parentheses.
			int end = pos;
			boolean quoted = false;
			int depth = 0;
			while (end < len)
			{
				char c = line.charAt(end);
				if (c == '"')
				{
					quoted = !quoted;
				}
				else if (!quoted && c == '(')
				{
					depth++;
				}
				else if (!quoted && c == ')')
				{
					depth--;
				}
				else if (!quoted && depth <= 0 && c == ',')
				{
					break;
				}
				end++;
			}

			String field = line.substring(pos, end).trim();
			boolean isQuoted = field.length() >= 2 && field.charAt(0) == '"'
				&& field.charAt(field.length() - 1) == '"';
			Object value = null;

			switch (format.charAt(f))
			{
			case 'i':
				if (!isQuoted)
				{
					try
					{
						value = Integer.valueOf(field);
					}
					catch (NumberFormatException ex)
					{
					}
				}
				break;

			case 's':
				value = isQuoted ? field.substring(1, field.length() - 1) : field;
				break;

			case 'r':
				value = parseRange(field);
				break;
			}

			if (value == null)
			{
				break;
			}
			result.addElement(value);

			if (end >= len)
			{
				// No field follows this one.
				pos = len + 1;
			}
			else
			{
				pos = end + 1;
			}
		}

		return result;
	}

	/** Reads a whole transparent EF of the SIM. */
	public synchronized byte[] readSIMEFTransparent(int df, int ef) throws ATDriverError
	{
		byte[] info = getFileInfo(df, ef);
		int size = unpackToInt(info, 2, 2);
		byte[] data = new byte[size];

		for (int off = 0; off < size; off += kMaxChunk)
		{
			int n = Math.min(kMaxChunk, size - off);
			byte[] chunk = sim(kReadBinary, df, ef, off >> 8, off & 0xFF, n, null).response;
			if (chunk == null || chunk.length < n)
			{
				throw new ATDriverError(ATDriverError.kErrorInvalidResponse);
			}
			System.arraycopy(chunk, 0, data, off, n);
		}
		return data;
	}

	/** Reads one record (1-based) of a record EF of the SIM. */
	public synchronized byte[] readSIMEFRecord(int df, int ef, int recNo) throws ATDriverError
	{
		byte[] info = getFileInfo(df, ef);
		return readRecord(df, ef, recNo, unpackToInt(info, 14, 1));
	}

	/** Reads every record of a record EF of the SIM; the elements are byte[]. */
	public synchronized Vector readSIMEFRecordsAll(int df, int ef) throws ATDriverError
	{
		byte[] info = getFileInfo(df, ef);
		int size = unpackToInt(info, 2, 2);
		int recLen = unpackToInt(info, 14, 1);
		Vector records = new Vector();

		if (recLen == 0)
		{
			throw new ATDriverError(ATDriverError.kErrorInvalidResponse);
		}
		for (int i = 1; i <= size / recLen; i++)
		{
			records.addElement(readRecord(df, ef, i, recLen));
		}
		return records;
	}

	/** Writes data to a transparent EF of the SIM from its start. */
	public synchronized void writeSIMEFTransparent(int df, int ef, byte[] data) throws ATDriverError
	{
		for (int off = 0; off < data.length; off += kMaxChunk)
		{
			int n = Math.min(kMaxChunk, data.length - off);
			byte[] chunk = new byte[n];
			System.arraycopy(data, off, chunk, 0, n);
			sim(kUpdateBinary, df, ef, off >> 8, off & 0xFF, n, chunk);
		}
	}

	/** Writes one record (1-based) of a record EF of the SIM. */
	public synchronized void writeSIMEFRecord(int df, int ef, int recNo, byte[] data) throws ATDriverError
	{
		sim(kUpdateRecord, df, ef, recNo, kAbsoluteRecordMode, data.length, data);
	}

	/**
	 * Decodes a SIM alpha field: GSM default alphabet (one septet per byte) up to the first 0xFF,
	 * or UCS2 in the 0x80, 0x81 and 0x82 forms. Empty gives "".
	 */
	public static String EFStringToString(byte[] d, int off, int len)
	{
		StringBuffer s = new StringBuffer();
		int end = off + len;

		if (len == 0)
		{
			return "";
		}

		int first = d[off] & 0xFF;

		if (first == 0x80)
		{
			for (int i = off + 1; i + 1 < end; i += 2)
			{
				int c = ((d[i] & 0xFF) << 8) | (d[i + 1] & 0xFF);
				if (c == 0xFFFF)
				{
					break;
				}
				s.append((char)c);
			}
		}
		else if ((first == 0x81 && len >= 3) || (first == 0x82 && len >= 4))
		{
			int count = d[off + 1] & 0xFF;
			int base;
			int i;

			if (first == 0x81)
			{
				base = (d[off + 2] & 0xFF) << 7;
				i = off + 3;
			}
			else
			{
				base = ((d[off + 2] & 0xFF) << 8) | (d[off + 3] & 0xFF);
				i = off + 4;
			}
			for (; count > 0 && i < end; count--, i++)
			{
				int b = d[i] & 0xFF;
				if ((b & 0x80) != 0)
				{
					s.append((char)(base + (b & 0x7F)));
				}
				else if (b == 0x1B && i + 1 < end && count > 1)
				{
					i++;
					count--;
					s.append(extensionChar(d[i] & 0x7F));
				}
				else
				{
					s.append(kGSMAlphabet.charAt(b));
				}
			}
		}
		else
		{
			for (int i = off; i < end; i++)
			{
				int b = d[i] & 0xFF;
				if (b == 0xFF)
				{
					break;
				}
				if (b == 0x1B && i + 1 < end && (d[i + 1] & 0xFF) != 0xFF)
				{
					i++;
					s.append(extensionChar(d[i] & 0x7F));
				}
				else
				{
					s.append(kGSMAlphabet.charAt(b & 0x7F));
				}
			}
		}
		return s.toString();
	}

	/**
	 * Encodes s into the SIM alpha field d[off .. off+len): GSM default alphabet if every
	 * character has a code there, else UCS2 (0x80 form); the rest is padded with 0xFF.
	 *
	 * @throws ArrayIndexOutOfBoundsException if s does not fit
	 */
	public static void stringToEFString(byte[] d, int off, int len, String s)
	{
		byte[] coded = encodeGSM(s);

		if (coded == null)
		{
			coded = new byte[1 + 2 * s.length()];
			coded[0] = (byte)0x80;
			for (int i = 0; i < s.length(); i++)
			{
				coded[1 + 2 * i] = (byte)(s.charAt(i) >> 8);
				coded[2 + 2 * i] = (byte)s.charAt(i);
			}
		}
		if (coded.length > len)
		{
			throw new ArrayIndexOutOfBoundsException(coded.length);
		}
		System.arraycopy(coded, 0, d, off, coded.length);
		for (int i = coded.length; i < len; i++)
		{
			d[off + i] = (byte)0xFF;
		}
	}

	/**
	 * Decodes a BCD dialling number from d[begin .. end), low nibble first, up to the first 0xF
	 * nibble: 0xA '*', 0xB '#', 0xC ','. A type of number 0x91 (international) puts '+' in
	 * front. No digits give "".
	 */
	public static String EFPhoneNumberToString(byte[] d, int begin, int end, byte toa)
	{
		StringBuffer s = new StringBuffer();

		decode:
		for (int i = begin; i < end; i++)
		{
			for (int shift = 0; shift <= 4; shift += 4)
			{
				int nibble = (d[i] >> shift) & 0xF;
				switch (nibble)
				{
				case 0xF:
					break decode;
				case 0xA:
					s.append('*');
					break;
				case 0xB:
					s.append('#');
					break;
				case 0xC:
					s.append(',');
					break;
				case 0xD:
				case 0xE:
					break;
				default:
					s.append((char)('0' + nibble));
				}
			}
		}

		if (s.length() > 0 && (toa & 0xFF) == 0x91)
		{
			s.insert(0, '+');
		}
		return s.toString();
	}

	/** Decodes nChars septets of GSM 7-bit packed text starting at d[off]. */
	public static String decode8BitTo7BitString(byte[] d, int off, int nChars)
	{
		StringBuffer s = new StringBuffer(nChars);

		for (int i = 0; i < nChars; i++)
		{
			int septet = septetAt(d, off, i);
			if (septet == 0x1B && i + 1 < nChars)
			{
				i++;
				s.append(extensionChar(septetAt(d, off, i)));
			}
			else
			{
				s.append(kGSMAlphabet.charAt(septet));
			}
		}
		return s.toString();
	}

	/**
	 * Converts nChars hex digits of s starting at off into nChars / 2 bytes.
	 *
	 * @throws ArrayIndexOutOfBoundsException if s is too short
	 */
	public static byte[] hexStringToByteArray(String s, int off, int nChars)
	{
		if (off < 0 || off + nChars > s.length())
		{
			throw new ArrayIndexOutOfBoundsException(off + nChars);
		}

		byte[] d = new byte[nChars / 2];
		for (int i = 0; i < d.length; i++)
		{
			d[i] = (byte)Integer.parseInt(s.substring(off + 2 * i, off + 2 * i + 2), 16);
		}
		return d;
	}

	/** Two upper-case hex digits per byte. */
	public static String byteArrayToHexString(byte[] d)
	{
		StringBuffer s = new StringBuffer(d.length * 2);

		for (int i = 0; i < d.length; i++)
		{
			s.append(kHexDigits[(d[i] >> 4) & 0xF]);
			s.append(kHexDigits[d[i] & 0xF]);
		}
		return s.toString();
	}

	/** The unsigned big-endian value of nBytes (at most 4) bytes at d[off]. */
	public static int unpackToInt(byte[] d, int off, int nBytes)
	{
		int value = 0;

		for (int i = 0; i < nBytes; i++)
		{
			value = (value << 8) | (d[off + i] & 0xFF);
		}
		return value;
	}

	//------------------------------------------------------------------------
	// Commands
	//------------------------------------------------------------------------

	/** One command on the wire and the lines of its answer. */
	private static final class Command
	{
		final String mEcho;
		/** The tag of the command's own information lines, e.g. "+CREG" for AT+CREG?. */
		final String mTag;
		/** null: none; "": the first numeric line; else the lines starting with it. */
		final String mPrefix;
		final boolean mMulti;
		final boolean mSquelched;

		boolean mEchoSeen;
		boolean mDone;
		ATDriverError mError;
		final Vector mMatches = new Vector();
		final Vector mLines = new Vector();

		Command(String cmd, String prefix, boolean multi, boolean squelched)
		{
			mEcho = cmd.trim();
			mTag = tagOf(mEcho);
			mPrefix = prefix;
			mMulti = multi;
			mSquelched = squelched;
		}

		/** Takes line if it belongs to this command's answer. */
		boolean takes(String line)
		{
			boolean match;

			if (mPrefix == null)
			{
				match = false;
			}
			else if (mPrefix.length() == 0)
			{
				match = Character.isDigit(line.charAt(0));
			}
			else
			{
				match = line.startsWith(mPrefix);
			}

			if (match && (mMulti || mMatches.isEmpty()))
			{
				mMatches.addElement(line);
				mLines.addElement(line);
				return true;
			}
			if (mTag != null && line.startsWith(mTag)
				&& (line.length() == mTag.length() || !Character.isLetterOrDigit(line.charAt(mTag.length()))))
			{
				mLines.addElement(line);
				return true;
			}
			return false;
		}

		static String tagOf(String cmd)
		{
			if (cmd.length() < 4 || !cmd.regionMatches(true, 0, "AT", 0, 2) || "+%$".indexOf(cmd.charAt(2)) < 0)
			{
				return null;
			}

			int end = 3;
			while (end < cmd.length() && Character.isLetterOrDigit(cmd.charAt(end)))
			{
				end++;
			}
			return cmd.substring(2, end).toUpperCase();
		}
	}

	/** A command queued by sendCommandAsync. */
	private static final class AsyncCommand
	{
		final String mCmd;
		final Event mOnDone;
		final int mTimeout;

		AsyncCommand(String cmd, Event onDone, int timeout)
		{
			mCmd = cmd;
			mOnDone = onDone;
			mTimeout = timeout;
		}
	}

	/** The timeout of the next command; clears the long-timeout request. */
	private int takeTimeout()
	{
		synchronized (mLock)
		{
			boolean isLong = mNextLongTimeout;
			mNextLongTimeout = false;
			return isLong ? kLongTimeoutMs : kTimeoutMs;
		}
	}

	/**
	 * Writes cmd and waits for its final result. The caller holds this driver's lock. probe is
	 * the "AT" check of a freshly opened channel, allowed before the channel is available.
	 */
	private Command execute(String cmd, String prefix, boolean multi, int timeout, boolean probe) throws ATDriverError
	{
		if (Thread.currentThread() == mReader)
		{
			throw new ATDriverError(ATDriverError.kErrorInvalidThread);
		}

		Command c;
		OutputStream out;

		synchronized (mLock)
		{
			if (mOut == null || mState == kStateClosed || (mState == kStateOpening && !probe))
			{
				throw new ATDriverError(ATDriverError.kErrorChannelClosed);
			}
			if (mState == kStateNoRadio && !probe)
			{
				throw new ATDriverError(ATDriverError.kErrorRadioNotPresent);
			}
			c = new Command(cmd, prefix, multi, mSquelchCount > 0);
			out = mOut;
			mPending = c;
		}

		if (!c.mSquelched)
		{
			DEBUG.p("AT " + mName + "> " + c.mEcho);
		}

		try
		{
			out.write(cmd.getBytes("ISO-8859-1"));
			out.flush();
		}
		catch (IOException ex)
		{
			synchronized (mLock)
			{
				if (mPending == c)
				{
					mPending = null;
				}
			}
			throw new ATDriverError(ATDriverError.kErrorChannelClosed);
		}

		long deadline = System.currentTimeMillis() + timeout;

		synchronized (mLock)
		{
			try
			{
				long left;
				while (!c.mDone && (left = deadline - System.currentTimeMillis()) > 0)
				{
					mLock.wait(left);
				}
			}
			catch (InterruptedException ex)
			{
				c.mError = new ATDriverError(ATDriverError.kErrorOther);
				c.mDone = true;
			}
			if (mPending == c)
			{
				mPending = null;
			}
		}

		if (!c.mDone)
		{
			DEBUG.p("AT " + mName + ": timeout on " + c.mEcho);
			if (!probe)
			{
				IPCMessage msg = new IPCMessage();
				msg.addItem("channel", mChannel);
				msg.addItem("channel-debug", mName);
				msg.addItem("state", "timeout");
				msg.addItem("command", c.mEcho);
				SysApp.reportATChannelTimeout(msg);
			}
			throw new ATDriverError(ATDriverError.kErrorRadioNotPresent);
		}
		if (c.mError != null)
		{
			throw c.mError;
		}
		return c;
	}

	/** "(lo-hi)" or "(n)" as {lo, hi}; null if field is not a range. */
	private static int[] parseRange(String field)
	{
		if (field.length() < 3 || field.charAt(0) != '(' || field.charAt(field.length() - 1) != ')')
		{
			return null;
		}

		String inner = field.substring(1, field.length() - 1).trim();
		int dash = inner.indexOf('-', 1);

		try
		{
			if (dash < 0)
			{
				int v = Integer.parseInt(inner);
				return new int[] { v, v };
			}
			return new int[] { Integer.parseInt(inner.substring(0, dash).trim()),
				Integer.parseInt(inner.substring(dash + 1).trim()) };
		}
		catch (NumberFormatException ex)
		{
			return null;
		}
	}

	private static boolean isErrorResult(String line)
	{
		return line.equals("ERROR") || line.startsWith("+CME ERROR") || line.startsWith("+CMS ERROR");
	}

	//------------------------------------------------------------------------
	// Channel
	//------------------------------------------------------------------------

	private void open(ATInterface at)
	{
		at.setReadTimeout(ATInterface.kInfiniteTimeout);

		synchronized (mLock)
		{
			mInterface = at;
			mOut = at.getOutputStream();
			mState = kStateOpening;
		}

		final ATInterface probed = at;
		Thread probe = new Thread(new Runnable()
		{
			public void run()
			{
				probe(probed);
			}
		}, "ATDriver " + mName + " probe");
		probe.setDaemon(true);
		probe.start();
	}

	/** Sends "AT" until the channel answers OK, then queues the channel-available callback. */
	private void probe(ATInterface at)
	{
		for (;;)
		{
			try
			{
				synchronized (this)
				{
					synchronized (mLock)
					{
						if (mInterface != at)
						{
							return;
						}
					}
					execute("AT\r", null, false, kProbeTimeoutMs, true);
				}
				synchronized (mLock)
				{
					if (mInterface == at)
					{
						mLines.addElement(at);
						mLock.notifyAll();
					}
				}
				return;
			}
			catch (ATDriverError ex)
			{
				if (ex.mCode == ATDriverError.kErrorChannelClosed)
				{
					return;
				}
				synchronized (mLock)
				{
					if (mInterface != at)
					{
						return;
					}
					mState = kStateNoRadio;
				}
			}

			try
			{
				Thread.sleep(kProbeRetryMs);
			}
			catch (InterruptedException ex)
			{
				return;
			}
		}
	}

	/** The reader thread: reads lines until the channel ends, then opens it again. */
	private void readChannel()
	{
		for (;;)
		{
			ATInterface at;

			synchronized (mLock)
			{
				at = mInterface;
			}

			while (at == null)
			{
				try
				{
					Thread.sleep(kReopenDelayMs);
				}
				catch (InterruptedException ex)
				{
					return;
				}
				try
				{
					at = Hardware.getATInterface(mChannel);
				}
				catch (Exception ex)
				{
					at = null;
				}
				if (at != null)
				{
					open(at);
				}
			}

			readLines(at.getInputStream());

			synchronized (mLock)
			{
				mInterface = null;
				mOut = null;
				mState = kStateClosed;
				if (mPending != null)
				{
					mPending.mError = new ATDriverError(ATDriverError.kErrorChannelClosed);
					mPending.mDone = true;
					mPending = null;
				}
				mLines.addElement(kMarkerClose);
				mLock.notifyAll();
			}
			DEBUG.p("AT " + mName + ": channel closed");
			at.close();
		}
	}

	/** Reads lines from in and hands each on; returns at the end of the stream. */
	private void readLines(InputStream in)
	{
		StringBuffer line = new StringBuffer();

		for (;;)
		{
			int b;

			try
			{
				b = in.read();
			}
			catch (InterruptedIOException ex)
			{
				continue;
			}
			catch (IOException ex)
			{
				return;
			}

			if (b < 0)
			{
				return;
			}
			if (b == '\r' || b == '\n')
			{
				if (line.length() > 0)
				{
					received(line.toString());
					line.setLength(0);
				}
			}
			else
			{
				line.append((char)b);
			}
		}
	}

	/** Gives a line to the pending command, or queues it as unsolicited. */
	private void received(String line)
	{
		boolean log;

		synchronized (mLock)
		{
			Command c = mPending;

			if (c != null && !c.mEchoSeen && line.equals(c.mEcho))
			{
				c.mEchoSeen = true;
				return;
			}

			log = c == null || !c.mSquelched;

			if (c != null && line.equals("OK"))
			{
				c.mDone = true;
				mPending = null;
				mLock.notifyAll();
			}
			else if (c != null && isErrorResult(line))
			{
				c.mError = new ModemErrorResult(line);
				c.mDone = true;
				mPending = null;
				mLock.notifyAll();
			}
			else if (c == null || !c.takes(line))
			{
				mLines.addElement(line);
				mLock.notifyAll();
			}
		}

		if (log)
		{
			DEBUG.p("AT " + mName + "< " + line);
		}
	}

	/** The driver thread: unsolicited lines and channel callbacks first, then queued commands. */
	private void work()
	{
		for (;;)
		{
			Object item;

			synchronized (mLock)
			{
				for (;;)
				{
					if (mStopCount == 0 && !mLines.isEmpty())
					{
						item = mLines.firstElement();
						mLines.removeElementAt(0);
						break;
					}
					if (!mTasks.isEmpty())
					{
						item = mTasks.firstElement();
						break;
					}
					try
					{
						mLock.wait();
					}
					catch (InterruptedException ex)
					{
						return;
					}
				}
			}

			try
			{
				if (item instanceof String)
				{
					handleUnsolicitedResponse((String)item);
				}
				else if (item == kMarkerClose)
				{
					onChannelClose();
				}
				else if (item instanceof AsyncCommand)
				{
					runAsync((AsyncCommand)item);
				}
				else
				{
					boolean current;
					synchronized (mLock)
					{
						current = mInterface == item;
						if (current)
						{
							mState = kStateAvailable;
						}
					}
					if (current)
					{
						onChannelAvailable();
					}
				}
			}
			catch (RuntimeException ex)
			{
				ex.printStackTrace();
			}
		}
	}

	private void runAsync(AsyncCommand a)
	{
		Object result = null;
		ATDriverError error = null;

		try
		{
			synchronized (this)
			{
				Command c = execute(a.mCmd, null, false, a.mTimeout, false);
				String[] lines = new String[c.mLines.size()];
				c.mLines.copyInto(lines);
				result = lines;
			}
		}
		catch (ATDriverError ex)
		{
			error = ex;
		}
		finally
		{
			synchronized (mLock)
			{
				mTasks.removeElement(a);
			}
		}

		a.mOnDone.argument = new ATDriverAsyncResult(a.mOnDone.argument, result, error);
		a.mOnDone.sendToTarget();
	}

	//------------------------------------------------------------------------
	// SIM files
	//------------------------------------------------------------------------

	/** Sends one AT+CRSM command and checks its status words. */
	private CRSMResponse sim(int command, int df, int ef, int p1, int p2, int p3, byte[] data) throws ATDriverError
	{
		StringBuffer cmd = new StringBuffer("AT+CRSM=");
		cmd.append(command).append(',').append(ef).append(',').append(p1).append(',').append(p2)
			.append(',').append(p3).append(',');
		if (data != null)
		{
			cmd.append('"').append(byteArrayToHexString(data)).append('"');
		}
		cmd.append(",\"3F00").append(byteArrayToHexString(new byte[] { (byte)(df >> 8), (byte)df }));
		cmd.append("\"\r");

		Vector v = parseResponseLine("iis", sendCommandGetResponse(cmd.toString(), "+CRSM:"));
		if (v.size() < 2)
		{
			throw new ATDriverError(ATDriverError.kErrorInvalidResponse);
		}

		CRSMResponse r = new CRSMResponse();
		r.sw1 = ((Integer)v.elementAt(0)).intValue();
		r.sw2 = ((Integer)v.elementAt(1)).intValue();
		if (v.size() > 2)
		{
			String hex = (String)v.elementAt(2);
			try
			{
				r.response = hexStringToByteArray(hex, 0, hex.length());
			}
			catch (NumberFormatException ex)
			{
				throw new ATDriverError(ATDriverError.kErrorInvalidResponse);
			}
		}

		if (r.sw1 != 0x90 && r.sw1 != 0x91 && r.sw1 != 0x9F)
		{
			throw new ATDriverError(ATDriverError.kErrorOther);
		}
		return r;
	}

	/** GET RESPONSE of an EF: size at bytes 2-3, record length at byte 14. */
	private byte[] getFileInfo(int df, int ef) throws ATDriverError
	{
		byte[] info = sim(kGetResponse, df, ef, 0, 0, 15, null).response;
		if (info == null || info.length < 15)
		{
			throw new ATDriverError(ATDriverError.kErrorInvalidResponse);
		}
		return info;
	}

	private byte[] readRecord(int df, int ef, int recNo, int recLen) throws ATDriverError
	{
		byte[] rec = sim(kReadRecord, df, ef, recNo, kAbsoluteRecordMode, recLen, null).response;
		if (rec == null || rec.length < recLen)
		{
			throw new ATDriverError(ATDriverError.kErrorInvalidResponse);
		}
		return rec;
	}

	//------------------------------------------------------------------------
	// GSM 7-bit alphabet
	//------------------------------------------------------------------------

	private static int septetAt(byte[] d, int off, int index)
	{
		int bit = index * 7;
		int i = off + (bit >> 3);
		int shift = bit & 7;
		int value = (d[i] & 0xFF) >> shift;

		if (shift > 1)
		{
			value |= (d[i + 1] & 0xFF) << (8 - shift);
		}
		return value & 0x7F;
	}

	private static char extensionChar(int septet)
	{
		int i = kGSMExtSeptets.indexOf((char)septet);
		return i < 0 ? ' ' : kGSMExtChars.charAt(i);
	}

	/** One septet per byte (with escapes), or null if a character has no code. */
	private static byte[] encodeGSM(String s)
	{
		byte[] out = new byte[2 * s.length()];
		int n = 0;

		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			int code = c == '\033' ? -1 : kGSMAlphabet.indexOf(c);

			if (code >= 0)
			{
				out[n++] = (byte)code;
				continue;
			}

			int ext = kGSMExtChars.indexOf(c);
			if (ext < 0)
			{
				return null;
			}
			out[n++] = 0x1B;
			out[n++] = (byte)kGSMExtSeptets.charAt(ext);
		}

		byte[] coded = new byte[n];
		System.arraycopy(out, 0, coded, 0, n);
		return coded;
	}
}
