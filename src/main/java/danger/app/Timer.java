package danger.app;

public class Timer
{
	/** the smallest delay a timer may have */
	static final int kMinTimerDelay = 30;

	/**
	 * The timer node used by this timer when it is installed in the timer queue.
	 */
	TimerNode mNode;

	/** The Dispatcher that this Timer object is attached to */
	Dispatcher mDispatcher;

	/**
	 * Start the timer.
	 */
	public void start() {
		// The dispatcher chosen at construction owns the node, and start and stop both go through
		// it.
		mDispatcher.startTimer(mNode);
	}

	/**
	 * Stop the timer.
	 */
	public void stop() {
		mDispatcher.stopTimer(mNode);
	}

	/**
	 * Change the delay associated with the timer and start it again.
	 * 
	 * @param delay
	 *            The new delay.
	 */
	public void resetDelay(int delay) {
		// The node is stopped before its delay changes and started again afterward, so the new
		// delay counts from this call.
		stop();
		if (delay < kMinTimerDelay)
			delay = kMinTimerDelay;
		mNode.delay = delay;
		start();
	}

	/**
	 * Construct a non-repeating Timer whose overall delay is <code>delay</code>
	 * and which has no target; it uses the dispatcher of
	 * <code>Application.getCurrentApp()</code>.
	 * 
	 * @param delay
	 *            The overall delay associated with this timer's expiration (in
	 *            milliseconds).
	 * @see #Timer(int,boolean, danger.app.Listener)
	 * @see #Timer(int,boolean, danger.app.Listener,java.lang.Object)
	 * @see #Timer(int,boolean, danger.app.Listener,int,java.lang.Object)
	 * @see Application#getCurrentApp
	 */
	public Timer(int delay) {
		// With no target, the dispatcher comes from Application.getCurrentApp(), which must be
		// non-null when this runs.
		this(delay, false, null);
	}

	/**
	 * Construct a Timer with both a delay and repetition.
	 * 
	 * @param delay
	 *            is the overall delay associated with this Timer object's
	 *            expiration, in milliseconds.
	 * @param repeats
	 *            indicates whether or not the timer is a one-shot timer
	 * @param target
	 *            is the Listener with which the Timer is to be associated.
	 */
	public Timer(int delay, boolean repeats, Listener target) {
		this(delay, repeats, target, 0, null);
	}

	/**
	 * Construct a Timer with both a delay and repetition.
	 * 
	 * @param delay
	 *            is the overall delay associated with this Timer object's
	 *            expiration, in milliseconds.
	 * @param repeats
	 *            indicates whether or not the timer is a one-shot timer
	 * @param target
	 *            is the Listener with which the Timer is to be associated.
	 * @param context
	 *            an Object of yours to use with the timer object.
	 */
	public Timer(int delay, boolean repeats, Listener target, Object context) {
		this(delay, repeats, target, 0, context);
	}

	/**
	 * Construct a Timer with both a delay and repetition.
	 * 
	 * @param delay
	 *            is the overall delay associated with this Timer object's
	 *            expiration, in milliseconds.
	 * @param repeats
	 *            indicates whether or not the timer is a one-shot timer
	 * @param target
	 *            is the Listener with which the Timer is to be associated.
	 * @param data
	 *            an int that you can pass with the timer event.
	 * @param context
	 *            an Object of yours to use with the timer object.
	 */
	public Timer(int delay, boolean repeats, Listener target, int data,
			Object context) {
		// Delays below kMinTimerDelay are raised to it, so Timer(10) fires after 30 ms.
		if (delay < kMinTimerDelay)
			delay = kMinTimerDelay;
		mNode = new TimerNode();
		mNode.delay = delay;
		mNode.repeats = repeats;
		mNode.target = target;
		mNode.data = data;
		mNode.context = context;

		// get the dispatcher from the target, or from the current app
		if (target != null)
			mDispatcher = target.mDispatcher;
		else
			mDispatcher = Application.getCurrentApp().mDispatcher;
	}
}
