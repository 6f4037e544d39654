package danger.audio;

/**
 * Thrown when the audio platform cannot create or load a sound or sequence.
 */
public class AudioException extends Exception
{
	public AudioException()
	{
	}

	public AudioException(String message)
	{
		super(message);
	}
}
