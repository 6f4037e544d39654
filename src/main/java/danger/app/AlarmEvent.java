/*
 * An Event that also carries the application the dispatcher sends it through.
 */
package danger.app;

class AlarmEvent extends Event {
	Application app;

	public AlarmEvent(Application target, Listener listener, int type,
			int data, Object arg) {
		super(listener, type, 0, data, arg);
		app = target;
	}
}
