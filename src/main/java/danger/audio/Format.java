/*
 * Classifies audio data by its first four bytes, either from a byte array or from a resource
 * looked up by id. determineType packs the bytes into an int with data[0] lowest and compares it
 * with four known header values; anything that does not match, including null or data shorter than
 * four bytes, gives UNKNOWN. determineTypeFromResource looks for resource type 4, first in the
 * given application and then in the system database, and when none is found or its header is not
 * recognised repeats the search with resource type 3.
 */
package danger.audio;

import danger.app.Application;
import danger.app.Resource;
import danger.app.ResourceDatabase;
import danger.util.DEBUG;

public class Format 
{
    /**
     * determineType has no case for RTX, so it never returns that value.
     */
    public interface Type
    {
        public static final int UNKNOWN = 0;
        public static final int MIDI    = 1;
        public static final int RMF     = 2;
        public static final int WAV     = 3;
        public static final int AIF     = 4;
        public static final int RTX     = 5;
    }
   
    // Private header identifiers (first four bytes read little-endian)
    private static final int ID_MidiHeader = 0x6468544d;    // 'MThd'
    private static final int ID_RmfHeader  = 0x5a455249;    // 'IREZ'
    private static final int ID_WavHeader  = 0x46464952;    // 'RIFF'
    private static final int ID_AifHeader  = 0x4d524f46;    // 'FORM'
                                                                                     
    public static int determineType(byte [] data)
    {
        int header   = 0;
        int fileType = Type.UNKNOWN;
                
        // Read the first four bytes
        if ((data != null) && (data.length >= 4))
        {
            header = data[0] + (data[1]<<8) + (data[2]<<16) + (data[3]<<24);
        }
            
        // A debug level above 4 prints the four expected header values, and a level above 3 also
        // prints the value read.
        if (AudioManager.getDebugLevel() > 4)
        {
            DEBUG.p("AUDIO::Midi " + ID_MidiHeader);
            DEBUG.p("AUDIO::RMF "  + ID_RmfHeader);
            DEBUG.p("AUDIO::WAV "  + ID_WavHeader);
            DEBUG.p("AUDIO::AIF "  + ID_AifHeader);
        }
        
        if (AudioManager.getDebugLevel() > 3)
        {
            DEBUG.p("AUDIO::File type is " + header);                
        }
        
        
        // Determne the file type
        switch (header)
        {
            case ID_MidiHeader:
                fileType = Type.MIDI;
                break;
                
            case ID_RmfHeader:
                fileType = Type.RMF;
                break;
                
            case ID_WavHeader:
                // Can't distinguish just yet
                fileType = Type.WAV;
                break;
                
            case ID_AifHeader:
                fileType = Type.AIF;
                break;
                
            default:
                fileType = Type.UNKNOWN;
        }

        return fileType;
    }
    
    public static int determineTypeFromResource(int resId, Application rezApp)
    {
        int tone = Type.UNKNOWN;
        Resource res = null;
        // One four-byte buffer serves both lookups; only the header bytes are read from the
        // resource.
        byte [] data = new byte[4];
        
        if (rezApp != null)
        {
            if (AudioManager.getDebugLevel() > 3)
            {
                DEBUG.p("AUDIO::Looking for app resource SEQ " + resId);                
            }
            
            // A resource in the application wins over a system resource with the same id, since
            // the system database is consulted only when this returns null.
            res = rezApp.getResource(4, resId);   
        }
        
        if (res == null)
        {
            if (AudioManager.getDebugLevel() > 3)
            {
                DEBUG.p("AUDIO::Looking for sys resource SEQ " + resId);                
            }
            
            res = ResourceDatabase.getSysResource(4, resId);
        }        
        
        if (res != null)
        {
            res.getBytes(data, 0, 4);
            
            tone = determineType(data);
            
            // Dropping res forces the type 3 search below; if that finds nothing, the UNKNOWN from
            // the first check is returned.
            if (tone == Type.UNKNOWN)
            {
                // Check SOUND rez
                res = null;
            }
        }
        
        if (res == null)
        {
            if (rezApp != null)
            {
                if (AudioManager.getDebugLevel() > 3)
                {
                    DEBUG.p("AUDIO::Looking for app resource SOUND " + resId);                
                }
                
                res = rezApp.getResource(3, resId);   
            }
            
            if (res == null)
            {
                if (AudioManager.getDebugLevel() > 3)
                {
                    DEBUG.p("AUDIO::Looking for sys resource SOUND " + resId);                
                }
                
                res = ResourceDatabase.getSysResource(3, resId);
            }
            
            if (res != null)
            {
                res.getBytes(data, 0, 4);
                tone = determineType(data);
            }
        }
        
        
        data = null;
        res = null;
                
        return tone;
    }
}
