/*
 * Storable command object exchanged through Service with class ID 63 and version 1. Outgoing, it
 * carries only a command code, as when init finds no stored master code and requests one.
 * Incoming, readFromStream reads the code plus a short payload for the lock and master-code
 * commands. executeCommand then applies it: locking or unlocking the device, setting the master
 * code, clearing stored settings with an alert, or rebooting.
 */
package danger.system;

import danger.SystemStrings;
import danger.app.ResourceDatabase;
import danger.app.ResourceIDs;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Service;
import danger.io.Storable;
import danger.util.DEBUG;

import java.io.IOException;

public class CustomerCareTools implements Storable, SystemStrings, ResourceIDs
{
    /**
     * With kCmd_None, writeToStream writes nothing at all.
     */
    static final short kCmd_None = 0;

    static final short kCmd_LockDevice = -1;

    static final short kCmd_UnlockDevice = -2;

    static final short kCmd_MasterSecurityCode = -3;

    static final short kCmd_ClearUserFlashData = -4;

    static final short kCmd_ClearFlashAuthData = -5;

    static final short kCmd_ClearFlashBrowserData = -6;
    
    static final short kCmd_ResetBackingStoreData = -10;

    static final short kCmd_RestartDevice = -100;
    
    /**
     * This constant is true, so every DEBUG.p trace below runs.
     */
    static final boolean IS_DEBUG = true;

    short mCommand;

    short mMasterPrivacyLockCode;

    /**
     * The payload read for the lock and master-code commands; both accept it only as a three-digit
     * code.
     */
    short mPrivacyLockCode;

    /**
     * A master code is requested only when Settings has none stored.
     */
    static void init()
    {
        String mpcode = Settings.getDeviceMasterCode();
        if (mpcode == null)
        {
            requestMasterCode(); 
        }
    }

    /**
     * The request carries just the command code, because writeToStream writes no payload.
     */
    static void requestMasterCode()
    {
        // send request for master code
        Service.send(new CustomerCareTools(kCmd_MasterSecurityCode));
    }


    void executeCommand()
    {
        switch (mCommand)
        {
            case kCmd_LockDevice:
                // Only a positive value with exactly three decimal digits (100 to 999) is used;
                // for example, 42 becomes "42" and is ignored, while 512 enables security with
                // "512".
                if (mPrivacyLockCode > 0)
                {
                    String lockCodeStr = mPrivacyLockCode+"";
                    if (lockCodeStr.length() == 3)
                    {
                        if (IS_DEBUG)
                        {
                            DEBUG.p("### CCC: lock device...");
                        }
                        Security.enableSecurity(lockCodeStr);
                        SysApp.enterKeyGuardMode(); 
                    }                     
                }              
                break;

            case kCmd_UnlockDevice:
                // Acts only in key-guard or privacy-lock mode: it enters key-guard mode, then
                // disables security.
                if (SysApp.inKeyGuardOrPrivacyLockMode())
                {
                    SysApp.enterKeyGuardMode();
                    Security.disableSecurity();
                }
                break;

            case kCmd_MasterSecurityCode:
                // Uses the same three-digit check as locking; for example, 1234 has four digits
                // and is dropped.
                if (mPrivacyLockCode > 0)
                {
                    String mpcode = mPrivacyLockCode+"";
                    if (mpcode.length() == 3)
                    {
                        if (IS_DEBUG)
                        {
                            DEBUG.p("### CCC: set master code");
                        }
                        Security.setMasterCode(mpcode);                    
                    }                            
                }
                break;
            case kCmd_ClearUserFlashData:
                // Clears the settings, then shows system alert -1133.
                Settings.clear();
                ResourceDatabase.getSysAlert(-1133).show();
                break;
                
            case kCmd_ClearFlashAuthData:
                Settings.clearAuthenticationInfo();
                ResourceDatabase.getSysAlert(-1169).show();            
                break;
            
            case kCmd_ClearFlashBrowserData:
                    if (IS_DEBUG)
                    {
                        DEBUG.p("### CCC: CLEAR BROWSER CONN INFO.");                        
                    }
                    Settings.clearBrowserConnectionInfo();
                    break;
                
            // This command is recognized but does nothing.
            case kCmd_ResetBackingStoreData:
                    break;
                    
            case kCmd_RestartDevice:
                if (IS_DEBUG)
                {
                    DEBUG.p("### CCC: REBOOT...");                    
                }
                Hardware.reboot();
                
                break;
                
            default:
                break;
        }
    }


    /**
     * Writes one short, or nothing for kCmd_None; payload fields are never written.
     */
    public void writeToStream(ObjectOutputStream s) throws IOException
    {
        // sends a command w/o payload
        if (mCommand != kCmd_None)
        {
            s.writeShort(mCommand);
        }
    }

    public void readFromStream(ObjectInputStream s, int classVersion) 
        throws IOException
    {
        // The command short is always read first; only the lock and master-code commands are
        // followed by a payload short, and every other command is a bare code. classVersion is not
        // consulted.
        mCommand = s.readShort();

        switch(mCommand)
        {
            case kCmd_LockDevice:
                mPrivacyLockCode = s.readShort();
                if (IS_DEBUG)
                {
                    DEBUG.p("### CCC: received LOC command");
                }
                break;
                
            case kCmd_MasterSecurityCode:
                mPrivacyLockCode = s.readShort();
                if (IS_DEBUG)
                {
                    DEBUG.p("### CCC: received MASTER SECURITY CODE");
                }
                break;

            default:
                break;            
        }
    }

    public int getClassID()
    {
        // The class ID and version identify this type in the Storable stream.
        return 63;
    }

    public int getClassVersion()
    {
        return 1;
    }

    /**
     * Leaves mCommand at 0 (kCmd_None) until readFromStream fills it.
     */
    public CustomerCareTools()
    {

    }

    public CustomerCareTools(short cmd)
    {
        mCommand = cmd;
    }
}
