package danger.system;

/**
 * The device's OBEX port (infrared), installed with ObexPort.installImpl.
 */
public abstract class ObexPortImpl
{
	/**
	 * Returns true when the device can send and receive OBEX objects.
	 */
	public abstract boolean isObexSupported();

	/**
	 * Blocks until the next object arrives and returns it.
	 */
	public abstract ObexObject getNextObject();

	/**
	 * Sends the object; returns true when it was sent.
	 */
	public abstract boolean sendObject(ObexObject object);
}
