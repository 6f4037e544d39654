package danger.app;

import danger.system.Hardware;
import danger.system.SystemTimer;

/**
 * The <code>Dispatcher</code> is responsible for queueing events and timers
 * and dispatching them to their <code>Listener</code>s.
 *
 * <p>In order to dispatch events, the <code>run()</code> method must be
 * invoked in the thread that wishes to dispatch events.
 *
 * <p>Events are dispatched directly to their <code>Listener</code> by the
 * <code>Dispatcher</code>.  If an <code>Event</code>'s <code>Listener</code>
 * is <code>null</code>, the <code>Dispatcher</code>'s default
 * <code>Listener</code> receives it instead.
 *
 * <p>To send events to a <code>Dispatcher</code> from other threads, use
 * <code>Dispatcher.sendEvent()</code>, which synchronizes on the event queue.
 */
public class Dispatcher implements Runnable
{
    /**
     * Turn on debugging for the class.
     */
    private static final boolean mDebug = false;
    
    /**
     * The event queue.
     */
    private Event mQueue = new Event (0, 0);
    
    /**
     * The doubly-linked list of <code>TimerNode</code>s.
     */
    private TimerNode mTimers;
    
    /**
     * The Dispatcher's current thread.
     */
    private Thread mThread;
    
    /**
     * A <code>Listener</code> to use in the event that the
     * <code>Event</code>'s provide <code>null</code> as a listener.
     */
    private Listener mDefault;

    /**
     * Whether or not the <code>Dispatcher</code>'s <code>run()</code>
     * method should abort execution.
     * @see Dispatcher#run
     */
    private boolean mAbort;
    
    /**
     * Sets the default <code>Listener</code> for the
     * <code>Dispatcher</code>.
     * 
     * @param def the default <code>Listener</code>.
     */
    public void setDefaultListener (Listener def) { mDefault = def; }

    /**
     * Notify the Dispatcher to abort its <code>run</code> loop at the 
     * next opportunity.
     */
    public void abort()
    {
        // notify() needs the monitor held. run() reads mAbort under this same lock, so the flag
        // and the wake-up arrive together.
        synchronized (mQueue)
        {
            // Set the abort flag and notify the thread to run the loop
            // again.  Breaking out of the loop causes <code>run()</code>
            // to return.
            mAbort = true;
            mQueue.notify();
        }
    }

    /**
     * Send an event through this dispatcher.  The event will be dispatched
     * by this dispatcher's event queue.
     *
     * @param event the event to send to through this dispatcher.
     * @see Listener#sendEvent
     * @see Event#setListener
     * @see Event#sendToTarget
     */
    public final void sendEvent (Event event)
    {
        // A null event is reported and ignored here rather than thrown. The try covers only the
        // sent check.
        try {
            // Throw a run time exception if this Event instance has already
            // been sent.
            if (event.sent) throw new RuntimeException ("Event " +
                                                    "instances can only be " +
                                                    "sent once");
        } catch (NullPointerException ignore) {
            ignore.printStackTrace();
            return;
        }

        // Throw a run time exception if the event provided has a non-null
        // listener that is associated with a different dispatcher.
        if (event.target != null && event.target.mDispatcher != this) throw 
            new RuntimeException ("Called Dispatcher.sendEvent with another " +
                                      "Dispatcher's events");

        // Set the event's to "sent".
        event.sent = true;

        // Synchronize on the event queue.
        synchronized (mQueue)
        {
            // Only one event of type -33969 is kept in the queue.  If one
            // is already waiting, drop this one and return immediately.
            if (-33969 == event.type)
            {
                // A linear scan of the whole queue. It runs under the lock, so no second -33969
                // can be queued between the scan and the insert. A dropped duplicate is still
                // marked sent and cannot be sent again.
                for (Event e = mQueue.next; e != mQueue; e = e.next)
                {
                    if (-33969 == e.type) return;
                }
            }

            // Coalescing keeps a run of wheel presses as one event at the tail. A press in the
            // same direction bumps the tail's data. A press in the other direction takes one back.
            // With the tail at data 0, two more downs bring it to 2; one up then brings it to 1,
            // and nothing new is queued.
            try {
                // Determine whether or not to send a greedy widget event, or
                // simply to increment an existing greedy widget event.
                // The following must be true before attempting to prevent
                // addition of a new event to the queue:
                //
                //  1)  The event is a regular widget down or up event.
                //  2)  There are events in the queue.
                //  3)  The last event in the queue was a regular widget event.
                //  4)  Both events (the event and the previous event) are from
                //      the same widget
                //
                if ((event.type == -11 || 
                     event.type == -10) &&
                    (mQueue.prev != mQueue) &&
                    (event.what == -1) &&
                    (mQueue.prev.what == -1) &&
                    ((mQueue.prev.type == -11) ||
                     (mQueue.prev.type == -10)))
                {
                    // If the previous event in the queue is of the same type
                    // as the provided event, increment the event in the queue.
                    if (event.type == mQueue.prev.type)
                    {
                        ++mQueue.prev.data;
                    }
                    // Otherwise this is a new event since there was a change
                    // in the state of the widget.  Decrement the event in the
                    // queue.  If the event is decremented below 0 then remove 
                    // the event in the queue.
                    else if (--mQueue.prev.data < 0)
                    {
                        // Surgically remove the greedy widget event from
                        // the queue
                        mQueue.prev = mQueue.prev.prev;
                        // Reached when the tail was at data 0 and an opposite press came in. The
                        // tail is unlinked and the new event is not queued, so the two cancel and
                        // neither is dispatched.
                        mQueue.prev.next = mQueue;
                    }

                    // The greedy widget event in the queue was incremented
                    // or decremented, now return without adding a new event
                    // to the queue.
                }
                else
                // Surgically insert the new event at the tail of the queue,
                // being sure to notify the queue as well.
                {
                    // Insert event before the queue
                    event.prev = mQueue.prev;
                    event.next = mQueue;
                    event.prev.next = event;
                    mQueue.prev = event;
                    // Wakes run() if it is waiting on an empty queue or on a pending timer.
                    mQueue.notify();
                }
            } catch (RuntimeException ignore) {
                // A failure while linking is printed, not thrown. The event stays marked sent
                // either way.
                ignore.printStackTrace();
            }
        }
    }

    /**
     * Insert a <code>TimerNode</code> in the global list of 
     * <code>TimerNode</code>s.
     *
     * @param node a <code>TimerNode</code> to be inserted.
     */
    private final void insert (TimerNode node)
    {
        // Use some temporary TimerNode objects to find the location of 
        // the provided node, based on its wakeup time.
        TimerNode timer = mTimers;

        // Find the spot in the link list.
        while ((timer.next != mTimers) && (timer.next.wake.compareTo (node.wake) <= 0))
        {
            // This stops after the last node whose wake is not later than the new one. Nodes with
            // equal wake times therefore fire in the order they were inserted, and the list stays
            // sorted earliest first after the sentinel. The caller must hold the mQueue lock, and
            // the node must not already be linked.
            timer = timer.next;
        }
        
        // Surgically insert the provided node into the link list.
        node.prev = timer;
        // timer.next is always a real link, because the sentinel points to itself when the list is
        // empty.
        node.next = timer.next;
        timer.next.prev = node;
        timer.next = node;
    }

    /**
     * This is the main loop of execution.  Threads that wish to receive 
     * events should invoke their <code>run()</code> method.
     */
    public void run()
    {
        // Set the current thread.
        mThread = Thread.currentThread();

        // The event waiting to be dispatched.
        Event event = null;

        // Loop forever.
        while (true)
        {
            try {
                // Check to see if the dispatcher should abort.
                synchronized (mQueue)
                {
                    // Read under mQueue because abort() writes it under that lock. The same check
                    // is made again just before the untimed wait, so an abort that comes while the
                    // queue is being examined is either seen there or wakes the wait.
                    if (mAbort)
                    {
                        // Return from run
                        return;
                    }
                }

                // If an event has been taken from the queue, deliver it.
                if (event != null)
                {
                    // Delivery happens outside the lock, so other threads can call sendEvent,
                    // startTimer or stopTimer while a listener runs.
                    dispatchEvent (event);

                    // Null out the event.  It will be set to a new value
                    // below if the queue is non-empty.  If not, the thread
                    // will wait on the queue object.
                    event = null;
                }
                
                // Queued events always win over timers. A timer fires only on a pass where the
                // event queue is empty, so a steady stream of events delays every timer.
                synchronized (mQueue)
                {
                    // There is at least one event in the queue.
                    if (mQueue.next != mQueue)
                    {
                        // Capture the head's next event
                        event = mQueue.next;
                        
                        // Surgically remove event from the queue
                        event.next.prev = event.prev;
                        event.prev.next = event.next;
                        event.next = event.prev = null;
                    }
                    // Is there an active timer node in the queue?
                    else if (mTimers.next != mTimers)
                    {
                        // Has the timer expired?
                        if (mTimers.next.wake.hasExpired())
                        {
                            // Convert the TimerNode into an event.
                            TimerNode timer = mTimers.next;
                            
                            // Capture the event
                            event = new Event (timer.target, -33);
                            
                            // Set various attributes for the event.
                            event.argument = timer.context;
                            // The timer's context and data travel as argument and data. The
                            // timestamp is the time it fired, not the time it was started.
                            event.data = timer.data;
                            event.timestamp = Hardware.getSystemTime();
                            
                            // Remove the timer from the queue
                            timer.prev.next = timer.next;
                            // The node is unlinked before any reinsertion, so insert() never meets
                            // it already in the list.
                            timer.next.prev = timer.prev;
                            
                            // If the timer repeats, put it back in and
                            // set it so it won't expire immediately.
                            // Otherwise, mark the timer as inactive.
                            if (timer.repeats)
                            {
                                // Set timeout
                                timer.wake.setTimeout (timer.delay);
                                
                                // Reinsert the timer
                                insert (timer);
                            }
                            else
                            {
                                // Clearing active lets startTimer link the node again, and makes a
                                // later stopTimer do nothing.
                                timer.active = false;
                            }
                        }
                        // The timer hasn't expired; wait until the timer
                        // expires... or is awakened for some other reason.
                        else
                        {
                            try {
                                // The wait ends early on a notify from sendEvent, startTimer or
                                // abort, and the loop then rechecks from the top.
                                mQueue.wait (mTimers.next.wake.timeToExpiration());
                            } 
                            catch (InterruptedException ie) 
                            {
                                // No matter, the loop will run again and
                                // (the main point of this line), the abort
                                // condition at the top of the loop will be
                                // checked.
                            }
                        }
                    }
                    // The queue is empty, wait for an event to arrive.  Note
                    // that an InterruptException will not cause the thread
                    // to terminate when abort is called.  The InterruptException
                    // merely allows the event queue to be checked for abort.
                    else
                    {
                        // Check for abort
                        if (mAbort)
                        {
                            // Return from run.
                            return;
                        }
                        
                        // Wait for an event to show up.
                        mQueue.wait();
                    }
                }
            }
            catch (Throwable t)
            {
                // The event is dropped, so a listener that throws is not retried. The loop goes on
                // with the next event.
                event = null;
                
                System.err.println ("Dispatcher: caught expection " + t);

                t.printStackTrace();
            }
        }
    }

    /**
     * Deliver the event and then handle the greedy events logic.
     * 
     * <p>A widget event may carry a count of queued repetitions.  Such an
     * event is first delivered as a multiple-wheel event; if no listener
     * handles it, the <code>Dispatcher</code> creates the copies and sends
     * them to the event's listener individually.
     * 
     * <p>If the listener handles the multiple-wheel event, then no copies of
     * the event are delivered to the listener.
     * 
     * @param event the Event to be delivered.
     */
    private final void dispatchEvent (Event event)
    {
        // If there is no listener associated with the event, then set the
        // default listener.
        if (event.target == null) event.target = mDefault;
        
        // data above zero marks a coalesced run. After the bump, data is the number of presses: a
        // tail that reached 2 becomes 3 and is offered once as a multiple-wheel event.
        if (((event.type == -11) ||
             (event.type == -10)) &&
            (event.what == -1) &&
            (event.data > 0))
        {
            // Record how many events were received, bumped by one.
            ++event.data;
            
            // Go greedy.
            event.what = -10;
            
            // Deliver the event to the listener.
            if (event.target.receiveEventInternal (event)) return;
            // receiveEventInternal gets the first chance. A true from either call ends delivery,
            // and no copies are made.
            if (event.target.receiveEvent (event)) return;
            
            // synchronize on the event queue
            synchronized (mQueue)
            {
                // Create event copies.
                for (int i=0; i<event.data-1; ++i)
                {
                    // Create an event from the origial... "copy" it.
                    Event _event = new Event (event);
                    
                    // Set the various fields for a single widget event.
                    _event.what = -1;
                    _event.data = 1;
                    
                    // Surgically insert the new event into the queue.
                    _event.next = mQueue.next;
                    _event.prev = mQueue;
                    _event.next.prev = _event;
                    _event.prev.next = _event;
                }
            }
            
            // Here's where we do a little trick.  Set up the first event in
            // the series.
            event = new Event (event);
            // A fresh copy is delivered, because the original's what and data were rewritten for
            // the multiple-wheel delivery.
            event.what = -1;
            event.data = 1;
        }
        
        // Send the event, either the orignal or the first "copy" in the 
        // series.  IPC events are completed afterwards even if the
        // listener throws.
        try {
            if (event.target.receiveEventInternal (event))
            {
                /* done */
            }
            else
            {
                event.target.receiveEvent (event);
            }
        } finally {
            // This runs even when the listener throws, and the listener's exception still reaches
            // run() afterwards. Anything thrown by the cast or by complete() is dropped, so it
            // cannot replace that exception.
            if (event.type == -44||
                event.type == -45)
            {
                try {
                    IPCIncoming result = (IPCIncoming) event.argument;

                    // If autoComplete() is set, complete the call as
                    // early as possible.
                    if (result.autoComplete())
                    {
                        result.complete();
                    }
                }
                catch (Throwable throwable) { 
                }
            }
        }
    }

    /**
     * Starts a <code>TimerNode</code> if it isn't already active.
     * 
     * @param node the <code>TimerNode</code> to start.
     */
    void startTimer (TimerNode node)
    {
        // Synchronize on the event queue.
        synchronized (mQueue)
        {
            // Check the node's state and, if necessary, start the node.
            if (!node.active)
            {
                // Set the node's state to active
                node.active = true;
                
                // Set (or create) the node's timer
                if (node.wake == null)
                {
                    // The SystemTimer is created on the first start and reused on later starts.
                    node.wake = new SystemTimer (node.delay);
                }
                else
                {
                    node.wake.setTimeout (node.delay);
                }
                
                // Insert the node in the list of nodes
                insert (node);

                // Wake run() so it re-examines the timer list.
                mQueue.notify();
            }
        }
    }

    /**
     * Lets the <code>Dispatcher</code> know that a <code>TimerNode</code>'s
     * has been stopped.
     * 
     * @param node the <code>TimerNode</code> that has been stopped.
     */
    void stopTimer (TimerNode node)
    {
        // Synchronize on the event queue
        synchronized (mQueue)
        {
            // Check state, and conditionally remove the node from the
            // global node list.
            if (node.active)
            {
                // Set the timer node's state to inactive
                node.active = false;
                
                // Remove the node from the global node list
                node.prev.next = node.next;
                // The active flag guards both directions: a second stop does not unlink twice, and
                // a second start does not link the node in twice.
                node.next.prev = node.prev;
            }
        }
    }

    /**
     * Cancel system events of a certain type and code.
     *
     * @param cancelType The type to cancel
     * @param cancelWhat The what value to cancel
     */
    void cancelEvents (int cancelType, int cancelWhat)
    {
        // Synchronize on the event queue.
        synchronized (mQueue)
        {
            // Walk the list
            for (Event event = mQueue.next; event != mQueue; )
            {
                // Grab the next pointer, this node may be deleted
                Event next = event.next;
            
                // On a match, surgically remove the node
                if ((event.type == cancelType) && (event.what == cancelWhat))
                {
                    // Surgically remove the node
                    event.prev.next = event.next;
                    // next was read before this unlink, because the links are nulled below. The
                    // sentinel itself is never compared, since the loop stops at mQueue.
                    event.next.prev = event.prev;
                    
                    // Just in case someone has a reference to the event.
                    event.next = event.prev = null;
                }

                // Move the current node
                event = next;
            }
        }
    }

    /**
     * Constructs a new <code>Dispatcher</code> object.
     */
    public Dispatcher()
    {
        // Initialize the event queue.
        mQueue.next = mQueue;
        // mQueue is a sentinel that is never dispatched. It is also the lock for the queue, the
        // timer list and mAbort. The queue is empty when next points back to mQueue.
        mQueue.prev = mQueue;
        
        // Initialize the timer queue.
        mTimers = new TimerNode();
        // Sentinel for the timer list. Real nodes follow it, sorted by wake.
        mTimers.next = mTimers;
        mTimers.prev = mTimers;
    }
}
