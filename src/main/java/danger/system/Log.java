/*
 * Reads one native log chosen by a log number; select closes the current log, clears mCookie and
 * reopens, and both constructors go through select, defaulting to kSysLog.
 */
package danger.system;

public class Log {
	public void select(int log)
	{
		close();
		mCookie = 0;
		mWhich = log;
		open();
	}
	
	public native int read(byte[] buf);

	// tail - starting lines before the end of log
	public native int tail(byte[] buf, int offset);
	
	public final static int
		kSysLog = 0,
		kPrevSysLog = 1,
		kNetLog = 121479;

	private int	mCookie;
	private int	mWhich;


	private final native void open();
	private final native void close();
	
	public Log(int which)
	{
		select(which);
	}

	public Log() {
		select(kSysLog);
	}
}
