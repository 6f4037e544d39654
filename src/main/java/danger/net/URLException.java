package danger.net;

/**
 * Thrown when a URL cannot be handled, such as when no application takes its scheme.
 */
public class URLException extends Exception
{
	public URLException(String message)
	{
		super(message);
	}
}
