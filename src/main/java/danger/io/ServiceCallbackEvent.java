package danger.io;

import danger.app.Event;
import danger.app.Listener;

/**
 * The event a caller hands to Service with a request; Service sends it back to its target when the
 * request cannot reach the service, carrying the reason as a NoServiceErrorTypes code.
 */
public class ServiceCallbackEvent extends Event
{
	private int mError;

	public ServiceCallbackEvent(Listener target, int type)
	{
		super(target, type);
	}

	/**
	 * The NoServiceErrorTypes code of the failure; 0 until Service sets one.
	 */
	public int getError()
	{
		return mError;
	}

	void setError(int error)
	{
		mError = error;
	}
}
