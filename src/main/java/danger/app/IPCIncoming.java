/*
 * Wraps a message received from another bundle together with its sender and the Registrar token
 * that completes it. Auto-complete starts true.
 */
package danger.app;

public class IPCIncoming
{
	Bundle mSender;
	IPCMessage mMessage;
	int mToken;
	boolean mAutoComplete;

	public Bundle getSender()
	{
		return mSender;
	}

	public IPCMessage getMessage()
	{
		return mMessage;
	}

	/**
	 * Hands the stored token back to the Registrar. completeReturnToSender also brings the sender
	 * to the foreground.
	 */
	void complete()
	{
		Registrar.completeMessage(mToken);
	}

	void completeReturnToSender()
	{
		Registrar.completeMessage(mToken);
		Registrar.bringToForeground(mSender);
	}

	public final void setAutoComplete(boolean auto)
	{
		mAutoComplete = auto;
	}

	public final boolean autoComplete()
	{
		return mAutoComplete;
	}

	private void initAutoComplete()
	{
		mAutoComplete = true;
	}

	IPCIncoming(IPCMessage message, Bundle sender, int token)
	{
		initAutoComplete();

		mMessage = message;
		mSender = sender;
		mToken = token;
	}
}
