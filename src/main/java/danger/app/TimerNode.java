package danger.app;

import danger.system.SystemTimer;

/**
 * An entry in a Dispatcher's timer list: a circular, doubly linked list sorted by wake time, whose
 * head is a sentinel node. Timer owns one node; Dispatcher links, fires and re-arms it.
 */
class TimerNode
{
	TimerNode next;

	TimerNode prev;

	/** when the timer fires; null until it is first started */
	SystemTimer wake;

	/** true while the node is in the list */
	boolean active;

	/** delay in milliseconds */
	int delay;

	boolean repeats;

	/** receives the timer event */
	Listener target;

	/** becomes the event's data */
	int data;

	/** becomes the event's argument */
	Object context;
}
