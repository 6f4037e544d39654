package danger.ui;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import danger.app.Application;
import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.app.ThreadAppImpl;
import danger.system.TestSystem;

/**
 * The application the toolkit tests are: launched on the booted headless system, it builds
 * widgets on its own thread, as apps do, while the test drives them with host events.
 */
public class ToolkitTestApp extends Application
{
	private static final int kRun = 7001;
	private static volatile ToolkitTestApp sInstance;

	public ToolkitTestApp()
	{
		sInstance = this;
	}

	/** Boots the system (once) and launches this application in front. */
	public static void start()
	{
		if (!TestSystem.bootActivated())
			throw new AssertionError("boot refused");
		synchronized (ToolkitTestApp.class)
		{
			if (sInstance == null)
			{
				ThreadAppImpl.launchSystemBundle("ToolkitTest", ToolkitTestApp.class.getName());
				if (!TestSystem.waitFor(() -> sInstance != null, 5000))
					throw new AssertionError("test app did not start");
			}
		}
	}

	/** Runs the code on the application's thread and returns its result. */
	@SuppressWarnings("unchecked")
	public static <T> T run(Callable<T> code)
	{
		CompletableFuture<Object> done = new CompletableFuture<Object>();
		sInstance.sendEvent(new Event(sInstance, kRun, 0, 0, new Object[] { code, done }));
		try
		{
			return (T)done.get(5, TimeUnit.SECONDS);
		}
		catch (java.util.concurrent.ExecutionException e)
		{
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException)
				throw (RuntimeException)cause;
			if (cause instanceof Error)
				throw (Error)cause;
			throw new RuntimeException(cause);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/** A listener of the application that keeps copies of the events it receives. */
	public static class Recorder extends Listener
	{
		private final LinkedBlockingQueue<Event> mEvents = new LinkedBlockingQueue<Event>();

		public boolean receiveEvent(Event e)
		{
			mEvents.add(new Event(e));
			return true;
		}

		/** The next event received, waiting at most ms; null if none came. */
		public Event next(long ms)
		{
			try
			{
				return mEvents.poll(ms, TimeUnit.MILLISECONDS);
			}
			catch (InterruptedException e)
			{
				return null;
			}
		}
	}

	/** A new recorder on the application's dispatcher. */
	public static Recorder recorder()
	{
		return run(() -> new Recorder());
	}

	/** Shows a full-screen window of the application with the view as its focused child. */
	public static ScreenWindow showWith(final View view, final int width, final int height)
	{
		return run(() -> {
			ScreenWindow w = new ScreenWindow("Test");
			view.setPosition(2, 2);
			view.setSize(width, height);
			w.addChild(view);
			view.show();
			w.setFocusedChild(view);
			w.show();
			return w;
		});
	}

	/** Menu held + key, as the keyboard sends a shortcut; returns when it is handled. */
	public static void shortcut(char c)
	{
		TestSystem.send(EventType.EVENT_WIDGET_DOWN, EventType.DEVICE_BUTTON_MENU, 0, EventType.EVENT_MODIFIER_MENU_BUTTON);
		TestSystem.send(EventType.EVENT_KEY_DOWN, c, c, EventType.EVENT_MODIFIER_MENU_BUTTON);
		TestSystem.send(EventType.EVENT_KEY_UP, c, c, EventType.EVENT_MODIFIER_MENU_BUTTON);
		TestSystem.send(EventType.EVENT_WIDGET_UP, EventType.DEVICE_BUTTON_MENU, 0, 0);
		settle();
	}

	/** Waits (bounded) until a window of the class is the active one; returns it, or null. */
	public static Window waitForActive(final Class<?> windowClass)
	{
		TestSystem.waitFor(() -> windowClass.isInstance(WindowManager.getActiveWindow()), 2000);
		Window w = WindowManager.getActiveWindow();
		return windowClass.isInstance(w) ? w : null;
	}

	/** Hides every window of this application that is on screen (between tests). */
	public static void hideAll()
	{
		run(() -> {
			Window w;
			while ((w = WindowManager.getFrontWindow(sInstance)) != null)
				w.hide();
			return null;
		});
	}

	/** Waits until the application has handled every event queued before this call. */
	public static void settle()
	{
		run(() -> null);
	}

	@SuppressWarnings("unchecked")
	public boolean receiveEvent(Event e)
	{
		if (e.type != kRun)
			return super.receiveEvent(e);
		Object[] job = (Object[])e.argument;
		CompletableFuture<Object> done = (CompletableFuture<Object>)job[1];
		try
		{
			done.complete(((Callable<Object>)job[0]).call());
		}
		catch (Throwable t)
		{
			done.completeExceptionally(t);
		}
		return true;
	}
}
