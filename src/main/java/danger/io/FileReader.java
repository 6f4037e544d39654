/*
 * Static front for a pluggable file reader: installImpl sets the implementation that read and
 * write delegate to. Until one is installed, read returns null and write does nothing.
 */
package danger.io;

import java.io.InputStream;

public class FileReader
{
    public static void installImpl( FileReaderImpl  impl )
    {
        mImpl = impl;
    }

    public static InputStream read( String filename, String path)
    {
        InputStream stream = null;
        if( mImpl != null )
        {
            stream = mImpl.read( filename, path );
        }
        return stream;
    }

    public static void write( byte[] data, String filename, String path)
    {
        if( mImpl != null )
        {
            mImpl.write( data, filename, path );
        }
    }
    
    private static FileReaderImpl  mImpl;
}
