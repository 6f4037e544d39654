/*
 * Sends a category and message record through Service.send and echoes it to debug output. Storable
 * support writes the date as an int from getUnixTimeGMT, followed by the category and the message.
 * Only class version 1 is read back.
 */
package danger.internal;

import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Service;
import danger.io.Storable;
import danger.util.DEBUG;

import java.io.IOException;

/**
 simple utility for logging events through a Service.
*/
public class ServiceEventLogger implements Storable
{
    public static void log(String category,
                           String eventMessage)
    {
        ServiceEventLogger l = new ServiceEventLogger(category, eventMessage);

        Service.send(l);

        // Also duplicate to the debug output, to assist debugging
        DEBUG.p("ServiceEventLog: [" +
                           l.mDate.getShortDateString() + " " + l.mDate.getTimeString() +
                           "] [" + l.mCategory + "] " + l.mMessage);
    }

    // Storable stuff

    public void writeToStream(ObjectOutputStream stream)
        throws IOException
    {
        // Field order here must match readFromStream.
        stream.writeInt(mDate.getUnixTimeGMT());
        stream.writeString(mCategory);
        stream.writeString(mMessage);
    }

    public void readFromStream(ObjectInputStream stream, int version)
        throws IOException, ObjectFormatException
    {
        if (version == 1)
        {
            mDate = new Date(stream.readInt());
            mCategory = stream.readString();
            mMessage = stream.readString();
        }
        else
        {
            // Any version other than 1 is rejected rather than read with an unknown layout.
            throw new ObjectFormatException("unsupported version");
        }
    }

    public int getClassID()
    {
        return 57;
    }

    public int getClassVersion()
    {
        return 1;
    }

    // internals

    private ServiceEventLogger(String cat, String msg)
    {
        // Null becomes "" so writeString and the debug line never receive null.
        mCategory = (cat == null) ? "" : cat;
        mMessage = (msg == null) ? "" : msg;
    }

    /**
     * Set by the field initializer, so each record carries the date from when it was built, and
     * log reads it right after construction.
     */
    Date mDate = new Date();
    String mCategory;
    String mMessage;
}
