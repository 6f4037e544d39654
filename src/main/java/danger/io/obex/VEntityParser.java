/*
 * Parses a block of text into VEntityField objects. The constructor first unfolds continuation
 * lines, then splits the text on carriage returns and parses each line. getFields collects every
 * field whose name matches exactly, including case, and unquoteString removes backslash escapes
 * from a value.
 */
package danger.io.obex;

import danger.util.StringTokenizer;
import danger.util.StringUtils;

import java.util.Vector;

public class VEntityParser
{
    private VEntityField[] mFields;

    public final int numFields() { return mFields.length; }
    public final VEntityField getField(int index) { return mFields[index]; }
    
    public final Vector getFields(String name)
    {
    	Vector fields = new Vector();
    	int numFields = numFields();
    	for (int i=0; i<numFields; i++) {
    		VEntityField field = getField(i);
    		if (field.mName.equals(name))
    			fields.addElement(field);
    	}
		return fields;
    }
    
    public static final String unfoldLines(String text)
    {
    	text = StringUtils.stripLF(text);
    	char[] chars = new char[text.length()];
        int position = 0;
        int end = text.length();
        
        for (int i=0; i<end; i++) {
        	char c = text.charAt(i);
        	// A CR followed by a space or tab marks a folded line, so both characters are dropped
        	// and the pieces are joined: "A:b\r c" becomes "A:bc". Fields are then separated on CR
        	// alone.
        	if ('\r' == c && i+1 < end) {
        		char nextChar = text.charAt(i+1);
    			if ('\t' == nextChar || ' ' == nextChar) {
    				i++;
    				continue;
        		}
        	}
        	chars[position] = c;
        	position++;
        }
        
        return new String(chars, 0, position);
    }

    private final void parseFields(String data)
    {
    	StringTokenizer tok = new StringTokenizer(data, "\r");
		int numTokens = tok.countTokens();	
		mFields = new VEntityField[numTokens];
	    for (int i=0; i<numTokens; i++) {
	    	String token = tok.nextToken();
	    	mFields[i] = new VEntityField(token);
	   }
    } 
    
    public static final String unquoteString(String quoted)
    {
    	StringBuffer sb = new StringBuffer();
    	int length = quoted.length();
    	for (int i=0; i<length; i++) {
    		char last = quoted.charAt(i);
    		// A backslash makes the next character literal, so "a\;b" becomes "a;b". A lone
    		// backslash at the very end is kept as is.
    		if (last == '\\' && i+1 < length) {
    			last = quoted.charAt(++i);
    		}
    		sb.append(last);
    	}
    	return sb.toString();
    }

    public VEntityParser(String data)
    {
    	data = unfoldLines(data);
    	parseFields(data);
    }

}
