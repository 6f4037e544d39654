package danger.io;

import java.io.IOException;

/**
 * The service's plain acknowledgement of a request, sent inside a Response. It has an empty body;
 * its presence is the answer.
 */
public class GenericAppResponse implements Storable
{
	public GenericAppResponse()
	{
	}

	public int getClassID()
	{
		return NetworkObject.TYPE_GENERIC_APP_RESPONSE;
	}

	public int getClassVersion()
	{
		return 1;
	}

	public void writeToStream(ObjectOutputStream out) throws IOException
	{
	}

	public void readFromStream(ObjectInputStream in, int version) throws IOException
	{
	}
}
