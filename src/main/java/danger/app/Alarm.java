/*
 * Alarm wraps an AlarmNode that holds an absolute wake time, a listener, the creating application,
 * an int and a context object, and hands that node to one AlarmDispatcher shared by all alarms.
 * The dispatcher is fetched lazily from the system app bundle. Constructors fix the wake time at
 * creation as the current absolute time plus the given seconds. An alarm does nothing until
 * activate() is called.
 */
package danger.app;

import danger.system.Hardware;
import danger.system.SysApp;

public class Alarm {
	static AlarmDispatcher mDispatcher;
	AlarmNode mNode;

	static AlarmDispatcher getDispatcher() {
		if (mDispatcher == null)
			mDispatcher = ((SysApp) Registrar.getSysAppBundle().mApp)
					.getAlarmDispatcher();
		return mDispatcher;
	}

	public void activate() {
		getDispatcher().activateAlarm(mNode);
	}

	public void deactivate() {
		getDispatcher().deactivateAlarm(mNode);
	}

	public void resetWake(int time) {
		// The node is unlinked before its wake time changes because the dispatcher keeps nodes
		// sorted by wake time. Changing it while linked would leave the list out of order.
		deactivate();
		mNode.wake = Hardware.getAbsoluteTime() + time;
		activate();
	}

	public static int getNextAlarmTime() {
		return getDispatcher().getNextAlarmTime();
	}

	public static void forceProcessAlarms() {
		getDispatcher().notifyAlarms();
	}

	public Alarm(int seconds) {
		this(seconds, (Listener) null, (Object) null);
	}

	public Alarm(int seconds, Listener target) {
		this(seconds, target, (Object) null);
	}

	public Alarm(int seconds, Listener target, Object context) {
		this(seconds, target, 0, context);
	}

	public Alarm(int seconds, Listener target, int data, Object context) {
		mNode = new AlarmNode();
		mNode.wake = Hardware.getAbsoluteTime() + seconds;
		mNode.target = target;
		mNode.app = Application.getCurrentApp();
		mNode.data = data;
		mNode.context = context;
	}
}
