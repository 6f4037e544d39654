package danger.system;

import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceDatabase;
import danger.internal.Date;
import danger.util.format.DateFormat;

import java.util.Vector;

/** Provides information about the system clock.
  *
  * <p>You do not create a Clock object.
  */
public class Clock
{
    /** Register a listener to be notified when the clock is updated.
     */
    public static void RegisterListener(Listener listener)
    {
        synchronized (sLock)
        {
            sListeners.addElement(listener);
        }
    }

    /**
     *  Get the current system time string
     *
     * @return the time as a string
     */
    public static String getTimeString()
    {
        // The first check skips the lock once a string exists. The second check, under the lock,
        // keeps two threads from both formatting it.
        if (sTimeString == null)
        {
            synchronized (sLock)
            {
                if (sTimeString == null)
                    updateTimeString();
            }
        }

        return sTimeString;
    }

    /**
     * Called to update time string and notifies
        listeners registered to receive updated clock info
     */
    public static void update()
    {
        // Listeners are notified while sLock is held, so RegisterListener waits until all events
        // have been sent.
        synchronized (sLock)
        {
            updateTimeString();

            int len = sListeners.size();
            for (int i = 0; i < len; i++)
            {
                Listener l = (Listener) sListeners.elementAt(i);
                // Each listener gets its own event, sent after the string has been updated.
                Event e = new Event(l, -33667);
                e.sendToTarget();
            }
        }
    }

    /**
     *  update time string
     */

    private static final void updateTimeString()
    {
        // The format comes from a system string resource, so display follows that resource.
        String fs = ResourceDatabase.getSysString(-2052);
        Date d;
        // Date construction is serialised on its own lock, separate from sLock.
        synchronized(sDateLock)
        {
            d = new Date();
        }
        sTimeString = DateFormat.withFormat(fs, d);
    }

    private static Object sLock = new Object();

    private static Object sDateLock = new Object();

    private static Vector sListeners = new Vector();

    private static String sTimeString;

    private Clock()
    {
    }
}
