/*
 * Abstract connection exposing input and output streams, close, and a read timeout in
 * milliseconds, with kInfiniteTimeout equal to -1.
 */
package danger.io;

import java.io.InputStream;
import java.io.OutputStream;

public abstract class ATInterface
{
    public static final int kInfiniteTimeout = -1;

    public abstract InputStream getInputStream();

    public abstract OutputStream getOutputStream();
    
    public abstract void close();

    public abstract void setReadTimeout(int milliseconds);

}
