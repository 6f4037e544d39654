/*
 * Mutable holder for an endpoint's address, port, encryption flag and retry count.
 */
package danger.io;

public class LocationRecord 
{
    public String mIPAddr;
    public short  mPort;
    
    public boolean mUseEncryption;
    public short mRetryCount;
}
