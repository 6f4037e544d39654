/*
 * Splits one line of the form NAME;P=V:value into its parts, so "TEL;TYPE=CELL:x" gives name TEL,
 * one property TYPE=CELL and value x. The constructor cuts at the first colon and passes the
 * prefix to parseProperties, which splits it on semicolons.
 */
package danger.io.obex;

import danger.util.StringTokenizer;

public class VEntityField
{
	public String mName;
    public String mValue;
    protected Property[] mProperties;

    public final int numProperties() { return mProperties.length; }
    public final String propertyName(int i) { return mProperties[i].mName; }
    public final String propertyValue(int i) { return mProperties[i].mValue; }

    private final void parseProperties(String prefix)
    {
    	StringTokenizer tok = new StringTokenizer(prefix, ";");
        int numTokens = tok.countTokens();
        if (0 == numTokens) {
        	mName = "";
        	mProperties = new Property[0];
        	return;
        }
        mName = tok.nextToken();
        
        mProperties = new Property[numTokens-1];
        for (int i=1; i<numTokens; i++) {
        	mProperties[i-1] = new Property();
            String token = tok.nextToken();
            int eqSign = token.indexOf('=');
    		// A property without '=' is still kept, with an empty name and an empty value, so
    		// numProperties counts it.
    		if (-1 == eqSign) {
    			mProperties[i-1].mName = "";
    			mProperties[i-1].mValue = "";
    		} else {
    			mProperties[i-1].mName = token.substring(0, eqSign);
    			mProperties[i-1].mValue = token.substring(eqSign+1, token.length());
    		}
        }
    }
    
    public VEntityField(String whole)
    {
    	int colonIndex = whole.indexOf(':');
        // A line with no colon gives an empty name, an empty value and no properties instead of
        // failing.
        if (-1 == colonIndex) {
        	mName = "";
        	mValue = "";
        	mProperties = new Property[0];
        	return;
        }
        
    	// Only the first colon splits the line, so any later colons stay inside the value.
    	mValue = whole.substring(colonIndex+1, whole.length());
        String prefix = whole.substring(0, colonIndex);
        parseProperties(prefix);
    }
}
