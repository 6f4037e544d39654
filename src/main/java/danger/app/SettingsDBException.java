package danger.app;

/**
 * Thrown by SettingsDB and CategoryDB when a record is missing or cannot be read.
 */
public class SettingsDBException extends Exception
{
	public SettingsDBException(String message)
	{
		super(message);
	}
}
