/*
 * Serializable record of one backing-store command on a named database: a command code, the
 * database version, a list of record UIDs and, for each UID, either a byte payload or a
 * replacement UID. writeToStream and readFromStream use the same field order. The version passed
 * to readFromStream decides whether the database version is present, matching getClassVersion on
 * the writing side.
 */
package danger.io;

import danger.util.DEBUG;

import java.io.IOException;

public class BackingStoreTransaction implements Storable
{
    // backing store events
    static final public short EVENT_BACKINGSTORE_ADD        = 0;
    static final public short EVENT_BACKINGSTORE_REMOVE     = 1;
    static final public short EVENT_BACKINGSTORE_UPDATE     = 2;
    static final public short EVENT_BACKINGSTORE_RETRIEVE   = 3;
    static final public short EVENT_BACKINGSTORE_UPDATE_UID = 4;
    
    public static final boolean DEBUG_LARGE_TRANSACTION = false;
    
    short mCommand;
    String mDBName;
    int mDBVersion;
    int[] mUIDs;
    int[] mNewUIDs;
    byte[][] mData;
    
    public BackingStoreTransaction()
    {
    }
    
    public void setCommand( short command ) 
    {
        mCommand = command;
    }

    public short getCommand() 
    {
        return mCommand;
    }

    public void setDBName( String name ) 
    {
        mDBName = name;
    }

    public String getDBName() 
    {
        return mDBName;
    }

    public void setDBVersion( int dbVersion ) 
    {
        mDBVersion = dbVersion;
    }

    public int getDBVersion() 
    {
        return mDBVersion;
    }

    public int[] getUIDs()
    {
        return mUIDs;
    }

    public void setUIDs( int[] UIDs )
    {
        mUIDs = UIDs;
    }

    public void setNewUIDs( int[] UIDs )
    {
        mNewUIDs = UIDs;
    }
    
    public byte[][] getRecords()
    {
        return mData;
    }

    public void setRecords( byte[][] data )
    {
        mData = data;
    }
    
    /**
     * Writes the name, then the database version (only when the class version is above 1, and it
     * is 2 here), the command and the record count. Each record then gets its UID followed by
     * either the new UID or a length and bytes. E.g. an add with UIDs {7, 9} and records {3 bytes,
     * null} writes 2, 7, 3, the bytes, 9, 0. mNewUIDs or a non-null mData must be at least as long
     * as mUIDs.
     */
    public void writeToStream( ObjectOutputStream output ) throws IOException 
    {
        output.writeString( mDBName );
        if (this.getClassVersion() > 1)
        {
        	output.writeInt( mDBVersion );
        }
        output.writeShort( mCommand );

        int numRecords;
        // Null UIDs write a count of zero and no records.
        if( mUIDs != null )
        {
            numRecords = mUIDs.length;
        }
        else
        {
            numRecords = 0;
        }

        output.writeInt( numRecords );  // write # of records
        for( int ii = 0; ii < numRecords; ii++ )
        {
            output.writeInt( mUIDs[ii] );
            if( mCommand == EVENT_BACKINGSTORE_UPDATE_UID )
            {
                output.writeInt( mNewUIDs[ii] );
            }
            else
            {
                if( mData == null || mData[ii] == null )
                {
                    output.writeInt( 0 );    // size
                }
                else
                {
                    output.writeInt( mData[ii].length );    // size
                    output.writeBytes( mData[ii] );
                }
            }
        }
    }

    /**
     * Reads the layout that writeToStream produces; for versions 1 and below the database version
     * is absent and set to 0. A record written with size 0, including a null one, comes back as an
     * empty array. When the count is 0 or negative, nothing is allocated and the previous mUIDs,
     * mData and mNewUIDs stay in place.
     */
    public void readFromStream( ObjectInputStream input, int version  ) throws IOException 
    {
        mDBName = input.readString();
        if (version > 1)
        {
        	mDBVersion = input.readInt();
        }
        else
        {
        	mDBVersion = 0;
        }
        mCommand = input.readShort();

        int numRecords = 0;
        int numBytes = 0;

        numRecords = input.readInt();   // read # of records
        int ii = 0;
        try 
        {
        	if( numRecords > 0 )
        	{
        		mUIDs = new int[numRecords];
        		mData = new byte[numRecords][];
        		// mNewUIDs is allocated only for UID updates; in that case mData keeps null
        		// entries because no payload follows.
        		if( mCommand == EVENT_BACKINGSTORE_UPDATE_UID )
        		{
        			mNewUIDs = new int[numRecords];
        		}
        		for( ii = 0; ii < numRecords; ii++ )
        		{
        			mUIDs[ii] = input.readInt();
        			if( mCommand == EVENT_BACKINGSTORE_UPDATE_UID )
        			{
        				mNewUIDs[ii] = input.readInt();
        				continue;
        			}
        			numBytes = input.readInt();
        			// A negative size cannot be allocated. It is raised as a size mismatch, logged
        			// below with the database name, command and count, and rethrown to the caller.
        			if( numBytes < 0 )
        			{
        				throw new SizeMismatchException("Invalid record size " + numBytes);
        			}
        			mData[ii] = new byte[numBytes];
        			input.readBytes( mData[ii] );
        		} 
            }
        } 
        catch (SizeMismatchException exception)
        {
        	DEBUG.p("### BackingStoreTransaction.ReadFromStream() caught SizeMismatchException");
        	DEBUG.p("    dbName = " + mDBName);
        	DEBUG.p("    command = " + mCommand);
        	DEBUG.p("    num records = " + numRecords);
        	throw exception;
        }
    }

    /**
     * Class ID 11 for this Storable.
     */
    public int getClassID()
    {
       return 11;
    }

    public int getClassVersion()
    {
        return 2;
    }

};
