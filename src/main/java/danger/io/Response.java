package danger.io;

import java.io.IOException;

/**
 * The service's answer to a request. It carries the request it answers, echoed back by the
 * service, and the objects that answer it. NetworkObject.dispatch routes a Response by the class ID
 * of its request, so that it reaches the handler of that kind of request.
 * <p>
 * Body: the request as a nested object, int count, then that many nested objects (each a frame as
 * ObjectOutputStream.writeObject writes it). A nested object of an unknown class is read as null.
 */
public class Response implements Storable
{
	public Storable mRequest;

	public Storable[] mResponses;

	public Response()
	{
	}

	public int getClassID()
	{
		return NetworkObject.TYPE_RESPONSE;
	}

	public int getClassVersion()
	{
		return 1;
	}

	public void writeToStream(ObjectOutputStream out) throws IOException
	{
		out.writeObject(mRequest);
		out.writeInt(mResponses.length);
		for (int i = 0; i < mResponses.length; i++)
			out.writeObject(mResponses[i]);
	}

	public void readFromStream(ObjectInputStream in, int version) throws IOException
	{
		mRequest = in.readObject();
		int count = in.readInt();
		if (count < 0)
			throw new ObjectFormatException("Response: negative count " + count);
		mResponses = new Storable[count];
		for (int i = 0; i < count; i++)
			mResponses[i] = in.readObject();
	}
}
