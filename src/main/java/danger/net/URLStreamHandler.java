package danger.net;

import java.io.IOException;

/**
 * Parses the URLs of one protocol and opens connections for them. A URL built while a
 * URLStreamHandlerFactory is installed keeps the handler the factory gave for its protocol.
 */
public abstract class URLStreamHandler
{
	/**
	 * Opens a connection to the resource the URL names.
	 */
	public abstract URLConnection openConnection(URL url) throws IOException;

	/**
	 * Parses spec from start (just past the protocol's colon) to limit and fills the URL through
	 * URL.set. The layout read is "//host:port/file#ref": without "//" there is no host, without
	 * ":port" the port is -1, and without "#" the ref is null. The file keeps any query.
	 */
	protected void parseURL(URL url, String spec, int start, int limit)
	{
		String rest = spec.substring(start, limit);
		String ref = null;
		int hash = rest.indexOf('#');
		if (hash != -1)
		{
			ref = rest.substring(hash + 1);
			rest = rest.substring(0, hash);
		}

		String host = null;
		int port = -1;
		if (rest.startsWith("//"))
		{
			int end = rest.length();
			int slash = rest.indexOf('/', 2);
			int query = rest.indexOf('?', 2);
			if (slash != -1)
				end = slash;
			if (query != -1 && query < end)
				end = query;
			String authority = rest.substring(2, end);
			rest = rest.substring(end);

			int colon = authority.lastIndexOf(':');
			if (colon != -1)
			{
				String portText = authority.substring(colon + 1);
				authority = authority.substring(0, colon);
				if (portText.length() > 0)
				{
					try
					{
						port = Integer.parseInt(portText);
					}
					catch (NumberFormatException e)
					{
						port = -1;
					}
				}
			}
			host = authority;
		}

		url.set(url.getProtocol(), host, port, rest, ref);
	}
}
