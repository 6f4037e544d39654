package danger.io;

import java.io.IOException;

/**
 * Thrown when an object stream holds data that its reader cannot interpret, such as an unsupported
 * class version.
 */
public class ObjectFormatException extends IOException
{
	public ObjectFormatException(String message)
	{
		super(message);
	}
}
