package danger.net;

import java.io.IOException;

/**
 * A connection to the resource a URL names, opened by the URL's stream handler.
 */
public abstract class URLConnection
{
	/**
	 * Fetches and returns the resource's content.
	 */
	public abstract Object getContent() throws IOException;
}
