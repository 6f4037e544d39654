package danger.net;

/**
 * Makes the stream handler for a protocol; installed with URL.setURLStreamHandlerFactory.
 */
public interface URLStreamHandlerFactory
{
	/**
	 * Returns the handler for the protocol, given with its colon (such as "http:"), or null when
	 * the protocol is not supported.
	 */
	URLStreamHandler createURLStreamHandler(String protocol);
}
