/*
 * Package-private read and write hooks that FileReader delegates to.
 */
package danger.io;

import java.io.InputStream;

public abstract class FileReaderImpl
{
    abstract InputStream read( String filename, String path );
    abstract void write( byte[] data, String filename, String path );
}
