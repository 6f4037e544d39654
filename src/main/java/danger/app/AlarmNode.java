package danger.app;

/**
 * An entry in the AlarmDispatcher's alarm list: a circular, doubly linked list sorted by wake time,
 * whose head is a sentinel node. Alarm owns one node.
 */
class AlarmNode
{
	AlarmNode next;

	AlarmNode prev;

	/** when the alarm fires, in absolute seconds (Hardware.getAbsoluteTime) */
	int wake;

	/** true while the node is in the list */
	boolean active;

	/** receives the alarm event */
	Listener target;

	/** the application whose queue gets the event */
	Application app;

	/** becomes the event's data */
	int data;

	/** becomes the event's argument */
	Object context;
}
