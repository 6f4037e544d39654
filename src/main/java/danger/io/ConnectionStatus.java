/*
 * Storable carrying one int status, CONNECTION_UP or CONNECTION_DOWN, that is written and read as
 * a single int under class ID 20 and version 1; readFromStream ignores the version.
 */
package danger.io;

import java.io.IOException;

public class ConnectionStatus implements Storable {
	
	public static final int	CONNECTION_UP = 1;
	public static final int	CONNECTION_DOWN = 2;
	
	public int	mConnectionStatus;

	public void writeToStream( ObjectOutputStream output ) throws IOException
	{
		output.writeInt(mConnectionStatus );
	}

	public void readFromStream( ObjectInputStream input, int version ) throws IOException
	{
		mConnectionStatus = input.readInt();
	}

	public int getClassID()
	{
		return 20;
	}

	public int getClassVersion()
	{
		return 1;
	}

    public ConnectionStatus( int connectionStatus )
    {
        mConnectionStatus = connectionStatus;
    }
}
