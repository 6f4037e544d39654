/*
 * Runs the given SysApp's run method on a thread named "SysApp worker".
 */
package danger.system;

class SysAppThread extends Thread
{
	SysApp mSysApp;
	
	SysAppThread(SysApp s)
	{
		super("SysApp worker");
		mSysApp = s;
	}

	public void run()
	{
		mSysApp.run();
	}
}
