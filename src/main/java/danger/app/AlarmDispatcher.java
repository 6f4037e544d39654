/*
 * The dispatcher keeps active alarms in a circular doubly linked list sorted by wake time, behind
 * the sentinel mAlarms, which is also the lock and monitor. run() loops forever on its own thread.
 * It sleeps until the earliest wake time or a notify, unlinks each due node, builds an AlarmEvent
 * of type -34 for it, and sends that event on the next pass outside the lock. activateAlarm and
 * notifyAlarms call notify so the thread recomputes its sleep.
 */
package danger.app;

import danger.system.Hardware;
import danger.util.DEBUG;

public class AlarmDispatcher implements Runnable {
	private AlarmNode mAlarms;
	private static final boolean _DEBUG = false;

	public void run() {
		AlarmEvent event = null;
		while (true) {
			try {
				// The event built in the previous pass is sent here, after the lock is released,
				// so sending never holds mAlarms.
				if (event != null) {
					dispatchEvent(event);
					event = null;
				}
				synchronized (mAlarms) {
					if (mAlarms.next != mAlarms) {
						int now = Hardware.getAbsoluteTime();
						if (mAlarms.next.wake <= now) {
							AlarmNode alarm = mAlarms.next;
							event = new AlarmEvent(alarm.app, alarm.target,
									-34, alarm.data, alarm.context);
							(alarm.prev).next = alarm.next;
							(alarm.next).prev = alarm.prev;
							alarm.active = false;
						} else {
							// Wake times are in seconds, and wait takes milliseconds. For example,
							// wake 105 and now 100 waits 5000 ms, unless a notify ends it early.
							int time = mAlarms.next.wake - now;
							try {
								mAlarms.wait(time * 1000L);
							} catch (InterruptedException e) {
								// something happened that requires us to
								// restart our sleep
							}
						}
					} else {
						// With the list empty, the thread waits until activateAlarm or
						// notifyAlarms notifies the monitor.
						mAlarms.wait();
					}
				}
			} catch (Exception e) {
				DEBUG.p(new StringBuffer("AlarmDispatcher: caught ")
						.append(e).toString());
				e.printStackTrace();
			}
		}
	}

	void dispatchEvent(AlarmEvent event) {
		// An alarm created without a listener is delivered to its application.
		if (event.target == null)
			event.target = event.app;
		try {
			event.app.sendEvent(event);
		} catch (NullPointerException e) {
			DEBUG.p(new StringBuffer("AlarmDisp.DispatchEvent: caught ")
					.append(e).toString());
			e.printStackTrace();
		}
	}

	void activateAlarm(AlarmNode node) {
		try {
			if (node.app == null) {
				DEBUG.p("AlarmDisp.ActivateAlarm: AlarmNode.app can't be null!");
				return;
			} else {
				if (!node.active) {
					node.active = true;
					synchronized (mAlarms) {
						AlarmNode n;
						// The scan stops before the first node with a later wake, so equal times
						// keep activation order. For wakes 10, 20, 20, 30, a new 20 goes after the
						// second 20.
						for (n = mAlarms; n.next != mAlarms
								&& n.next.wake <= node.wake; n = n.next)
							;
						node.prev = n;
						node.next = n.next;
						n.next.prev = node;
						n.next = node;
						mAlarms.notify();
						return;
					}
				}
			}
		} catch (Exception e) {
		}
	}

	void deactivateAlarm(AlarmNode node) {
		try {
			synchronized (mAlarms) {
				if (node.active) {
					node.active = false;
					node.prev.next = node.next;
					node.next.prev = node.prev;
				}
			}
		} catch (Exception e) {
		}
	}

	int getNextAlarmTime() {
		synchronized (mAlarms) {
			if (mAlarms.next != mAlarms)
				return mAlarms.next.wake;
			// -1 means no alarm is pending.
			return -1;
		}
	}

	void notifyAlarms() {
		try {
			synchronized (mAlarms) {
				mAlarms.notify();
			}
		} catch (Exception e) {
		}
	}

	public AlarmDispatcher() {
		mAlarms = new AlarmNode();
		mAlarms.next = mAlarms;
		mAlarms.prev = mAlarms;
	}
}
