package apps.web;

import java.util.concurrent.LinkedBlockingQueue;

import danger.app.Application;
import danger.app.Event;
import danger.net.HTTPConnection;
import danger.net.HTTPTransaction;

/**
 * A test application of its own bundle (the tests compile its resources): on event kFetch it
 * asks the service's web proxy for the URL in the event's argument, and keeps the replies that
 * reach it.
 */
public class Web extends Application
{
	/** Event type whose argument is the URL to fetch. */
	public static final int kFetch = 100;

	/** The replies that reached the application, in order. */
	public static final LinkedBlockingQueue<HTTPTransaction> sReplies = new LinkedBlockingQueue<HTTPTransaction>();

	/** The running instance. */
	public static volatile Web sInstance;

	public Web()
	{
		sInstance = this;
	}

	public boolean receiveEvent(Event e)
	{
		if (e.type == kFetch)
		{
			HTTPConnection.get((String)e.argument, "Accept: text/plain", (short)0);
			return true;
		}
		return super.receiveEvent(e);
	}

	public void networkEvent(Object message)
	{
		if (message instanceof HTTPTransaction)
			sReplies.add((HTTPTransaction)message);
	}
}
