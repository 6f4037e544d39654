/*
 * Records a component's name, origin and build timestamp, plus two version triples with flags: one
 * the component publishes and one it requires. satisfies checks a published triple against another
 * component's required triple. timeStamp and description turn the GMT timestamp into display text.
 * set copies every field from another instance, which is how Bundle.getComponentVersion hands out
 * its stored version.
 */
package danger.app;

import danger.internal.Date;

/**
	* Identifies the origin and versioning of a controlled component.
	*
	* @see danger.app.Bundle#getComponentVersion
	* @see danger.app.Registrar#findComponentVersionByName
	*/

public class ComponentVersion
{

    public int mPubFlags;
    public int mPubPartner;
    public int mPubMajor;
    public int mPubMinor;

    public int mReqFlags;
    public int mReqPartner;
    public int mReqMajor;
    public int mReqMinor;

    public int mTimestamp;              // GMT
    public int mBuildNumber;

    public String mName;
    public String mOrigin;
    
    public boolean satisfies(ComponentVersion that)
    {
        // A published partner of 0 matches any required partner, majors must be equal, and the
        // minor may be newer; e.g. Pub 0.2.5 satisfies Req 7.2.3, but Pub 3.2.1 fails Req 3.2.4.
        return ((this.mPubPartner == that.mReqPartner || this.mPubPartner == 0)
                    && this.mPubMajor == that.mReqMajor 
                    && this.mPubMinor >= that.mReqMinor);
    }

     // accessors

    public String timeStamp()
    {
        String s;
        int time = mTimestamp;
        
        // Zero means no timestamp is known, so "??:??" is returned instead of a date.
        if (time != 0)
        {
            Date date = new Date();
            date.setDangerTimeGMT(time);
            // Minutes are zero-padded (9 becomes "09"), hours are not, and the zone offset comes
            // last.
            s = date.getShortMonthString() + ' ' + date.getDay() + ' ' +                
                    date.getHours() + ':' +
                    ((date.getMinutes() < 10) ? "0" : "") + date.getMinutes() + ' ' +
                    date.getTimeZone().getOffsetDisplayName();
        }
        else
        {
            s = "??:??";
        }
        return s;
    }
    
    public String description()
    {
        String s, s2;
            
        int time = mTimestamp;
            
        if (time != 0)
        {
            Date date = new Date();
            date.setDangerTimeGMT(time);
            s2 = date.getShortMonthString() + ' ' + date.getDay() + ' ' +                
                    date.getHours() + ':' +
                    ((date.getMinutes() < 10) ? "0" : "") + date.getMinutes() + ' ' +
                    date.getTimeZone().getOffsetDisplayName();
        }
        else
        {
            s2 = "??:??";
        }
        
        // With only the constructor run, mOrigin is null and mTimestamp is 0, so this yields "null
        // ??:??".
        s = mOrigin + ' ' + s2;
            
        return s;
    }
    public void set(ComponentVersion newVersion)
    {
        // A null argument throws on the first read, before any assignment, so this object stays
        // unchanged.
        try
        {
            mPubFlags     = newVersion.mPubFlags;
            mPubPartner   = newVersion.mPubPartner;               
            mPubMajor     = newVersion.mPubMajor;
            mPubMinor     = newVersion.mPubMinor;
            mReqFlags     = newVersion.mReqFlags;
            mReqPartner   = newVersion.mReqPartner;
            mReqMajor     = newVersion.mReqMajor;                
            mReqMinor     = newVersion.mReqMinor;
            mTimestamp    = newVersion.mTimestamp ;
            mBuildNumber  = newVersion.mBuildNumber;

            mName         = newVersion.mName;
            mOrigin       = newVersion.mOrigin;
        }
        catch(NullPointerException ex) { }
    }
    
    public String toString()
    {
        return  mName + ": "  + description() +                                          // Date and Time stamp, mOrigin
            " Pub " + mPubPartner + '.' + mPubMajor + '.' + mPubMinor +  ' ' + mPubFlags + // Publisher
            " Req " + mReqPartner + '.' + mReqMajor + '.' + mReqMinor +  ' ' + mReqFlags; // Requirements
        
    }
    
        // ===================================
        // Construction
        // ===================================

    public ComponentVersion(String name)
    {
        // Every other field keeps its Java default of 0 or null until set copies values in.
        mName = name;
    }
};
