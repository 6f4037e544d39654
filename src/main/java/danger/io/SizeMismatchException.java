package danger.io;

import java.io.IOException;

/**
 * Thrown when the number of bytes read for an object does not match the length its data announced.
 */
public class SizeMismatchException extends IOException
{
	public SizeMismatchException(String message)
	{
		super(message);
	}
}
