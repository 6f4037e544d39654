/*
 * Receives events through an optional dispatcher and sends them through one. sendEvent sets the
 * event's target to this listener when the target is missing and then hands the event to the
 * target's dispatcher. If the dispatcher is null, the NullPointerException is printed and the
 * event is dropped. Constructors take the current application's dispatcher unless they are given
 * one.
 */
package danger.app;

public class Listener
{
	Dispatcher mDispatcher;

	public boolean receiveEvent(Event currentEvent)
	{
		return false;
	}

	protected boolean receiveEventInternal(Event currentEvent)
	{
		return false;
	}

	public final void sendEvent(Event newEvent)
	{
		try
		{
			if (newEvent.target == null)
				newEvent.target = this;
			newEvent.target.mDispatcher.sendEvent(newEvent);
		}
		catch (NullPointerException ex)
		{
			ex.printStackTrace();
		}
	}

	public final void sendEvent(int type, int arg1, int arg2, Object obj)
	{
		sendEvent(new Event(null, type, arg1, arg2, obj));
	}

	public final void cancelEvents(int type, int arg1)
	{
		try
		{
			mDispatcher.cancelEvents(type, arg1);
		}
		catch (NullPointerException npe)
		{
			npe.printStackTrace();
		}
	}

	public Listener()
	{
		try
		{
			mDispatcher = Application.getCurrentApp().mDispatcher;
		}
		catch (Throwable ex)
		{
			System.err.println("Listener (" + this
					+ ") has null dispatcher");
			mDispatcher = null;
		}
	}

	public Listener(Dispatcher dispatcher)
	{
		if (dispatcher == null)
		{
			try
			{
				mDispatcher = Application.getCurrentApp().mDispatcher;
			}
			catch (Throwable ex)
			{
				System.err.println("Listener (" + this
						+ ") has null dispatcher");
				mDispatcher = null;
			}
		}
		else
		{
			mDispatcher = dispatcher;
		}
	}

	/**
	 * Leaves mDispatcher null, so sendEvent and cancelEvents only print a NullPointerException
	 * until a dispatcher is assigned.
	 */
	Listener(boolean dummy)
	{
	}
}
