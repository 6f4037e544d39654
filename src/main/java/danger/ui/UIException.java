package danger.ui;

/**
 * Thrown by the user interface classes when they are used in a way they do not support, such as
 * drawing into an immutable bitmap.
 */
public class UIException extends RuntimeException
{
	public UIException(String message)
	{
		super(message);
	}
}
