/*
 * Holds two status words and a response byte array, all cleared to zero or null on construction.
 */
package danger.system;

class CRSMResponse
{
    int     sw1;
    int     sw2;
    byte    response[];
    
    private final void init()
    {
        sw1 = 0;
        sw2 = 0;
        response = null;
    }
    
    CRSMResponse()
    {
        init();
    }
}
