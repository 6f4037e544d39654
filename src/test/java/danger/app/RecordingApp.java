package danger.app;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import danger.net.URL;
import danger.ui.ScreenWindow;

/**
 * An application for tests (its bundles are compiled by the tests into the bundles folder): it
 * shows one screen, records the events it gets, its suspends, resumes and opened URLs, and runs
 * code on its own thread for the test.
 */
public class RecordingApp extends Application
{
	/** Event type whose argument is a {@link Runnable} run on the application's thread. */
	static final int kRun = 100;

	final LinkedBlockingQueue<Event> mEvents = new LinkedBlockingQueue<Event>();
	final LinkedBlockingQueue<String> mLifecycle = new LinkedBlockingQueue<String>();
	final ScreenWindow mScreen = new ScreenWindow(getClass().getName());

	public void resume()
	{
		mScreen.show();
		mLifecycle.add("resume");
	}

	public void suspend()
	{
		mLifecycle.add("suspend");
	}

	public void openURL(URL url)
	{
		mLifecycle.add("url " + url.toString());
	}

	public boolean receiveEvent(Event e)
	{
		if (e.type == kRun)
		{
			((Runnable)e.argument).run();
			return true;
		}
		if (e.type > 0 || e.type == EventType.EVENT_TIMER || e.type == EventType.EVENT_ALARM || e.type == EventType.EVENT_MESSAGE
			|| e.type == EventType.EVENT_CHECK_PENDING_SYSTEM_UPGRADE_OFFER)
		{
			mEvents.add(e);
		}
		return super.receiveEvent(e);
	}

	/** Runs the code on the application's thread and returns its result. */
	<T> T call(final Callable<T> code) throws Exception
	{
		final CompletableFuture<T> result = new CompletableFuture<T>();
		sendEvent(new Event(this, kRun, 0, 0, (Runnable)() ->
		{
			try
			{
				result.complete(code.call());
			}
			catch (Throwable t)
			{
				result.completeExceptionally(t);
			}
		}));
		return result.get(5, TimeUnit.SECONDS);
	}

	/** The next recorded event, waiting at most the given time; null if none came. */
	Event next(long ms) throws InterruptedException
	{
		return mEvents.poll(ms, TimeUnit.MILLISECONDS);
	}

	/** The next suspend, resume or URL, waiting at most 5 s; null if none came. */
	String nextLifecycle() throws InterruptedException
	{
		return mLifecycle.poll(5, TimeUnit.SECONDS);
	}
}
