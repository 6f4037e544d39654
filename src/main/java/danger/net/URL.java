package danger.net;

import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Holds a parsed spec; the protocol handler chosen at construction decides which fields are filled
 * and whether a connection can be opened.
 */
public class URL {
	//	Constants
	//
	static final String khttpProtocolHeader = "http://";
	static final int khttpProtocolHeaderLength = khttpProtocolHeader.length();
	
	
    //  Spec Information:
    //
	String mSpec;
    String mFile;
    String mHost;
    String mProtocol;
    int mPort;
    String mRef;



    //  Processing Helpers:
    //
    boolean mArgsParsed;
    IPCMessage mArguments;
    URLStreamHandler mHandler;
   
    URLConnection mURLConnection;


    //  Statics:
    //
    static URLStreamHandlerFactory mHandlerFactory;
    
    
    //	Initialize
    //
    private void initialize() {
    	//	Always
    	//
    	mArgsParsed = false;
    }
    

    //  Constructor:
    //
    public URL(String strSpec)  {
        // Initialize URL info
	    initialize();
        mSpec = strSpec;
        parseURL(strSpec);
    }

    //  Go to a url string
    //
    public static void gotoURL(String strURL) throws URLException {
    	//	Extract the protocol
    	//
		String strProtocol = getProtocol(strURL);
		
		//	Tell registrar to launch the url message
		//
		IPCMessage msg = new IPCMessage();
		msg.addItem("url", strURL);
		// The message name carries the protocol with its colon, e.g. "url.http:". A zero return
		// means nothing took the message.
		if(Registrar.sendMessage("url."+strProtocol, msg, null) == 0) {
			throw new URLException("URL:  No handler for '"+strProtocol+"'");
		}
    }

    //	Go to a url object
    //
    public static void gotoURL(URL url) throws URLException {
    	// Sends the original spec string, not a string rebuilt from the parsed fields.
    	gotoURL(url.toString());
    }
    
    //  Start Parsing...
    //
    protected void parseURL(String strSpec) {
        //  First, break the URL down into a protocol and path
        //
        mProtocol = getProtocol(strSpec);
        // The factory is static, so changing it affects only URLs built afterwards.
        if (mHandlerFactory != null) {
            URLStreamHandler urlStreamHandler;
            urlStreamHandler = mHandlerFactory.createURLStreamHandler(mProtocol);
            if (urlStreamHandler != null) {
                mHandler = urlStreamHandler;
                // The handler gets the offset just past the colon and fills the fields through
                // set(); mHandler stays null when no handler is found.
                urlStreamHandler.parseURL(this, strSpec, mProtocol.length(), strSpec.length());
                return;
            }
        }
        mFile = strSpec.substring(mProtocol.length());
    }

    public final Object getContent() throws IOException {
		// The first connection is cached and reused by later calls.
		if(mURLConnection == null) {
    		mURLConnection = openConnection();
		}
		
		if(mURLConnection != null) {
	        return mURLConnection.getContent();
		}
		
		return null;
    }

    public final InputStream openStream() throws IOException {
        return null;
    }

    public URLConnection openConnection() throws IOException {
    	if(mHandler != null) {
	    	// Every call asks the handler for a new connection and replaces the cached one.
	    	mURLConnection = mHandler.openConnection(this);
    		return mURLConnection;
    	}
    	
    	return null;
    }

    public static void setURLStreamHandlerFactory(URLStreamHandlerFactory urlStreamHandlerFactory) {
        mHandlerFactory = urlStreamHandlerFactory;
    }

    /**
     * For handlers during parsing; mSpec is left unchanged, so toString() still returns the
     * constructor input.
     */
    protected void set(String protocol, String host, int port, String file, String ref) {
        // Save the information
	    mProtocol = protocol;
	    mHost = host;
	    mPort = port;
	    mFile = file;
	    mRef = ref;
    }
    
    //  Getters
    //
    public String  getSpec() {
        return mSpec;
    }
    public int getPort() {
        return mPort;
    }
    public String  getProtocol() {
        return mProtocol;
    }
    public String  getHost() {
        return mHost;
    }
    public String  getFile() {
        return mFile;
    }
    public String  getRef() {
        return mRef;
    }
        
    //  Comparisons
    public boolean equals(Object obj) {
        return false;
    }
    public int hashCode() {
        return 0;
    }
    public boolean sameFile(URL url) {
        return false;
    }

    //  Utilities
    public String toString() {
        return mSpec;
    }
    public String toExternalForm() {
        return mSpec;
    }

    //	Static Utilities
    //
	public static boolean equalURLNoFragment(String url1, String url2)
	{
		int htlen1 = 0, htlen2 = 0, len = 0;
		
		//	Chop off the fragment.
		//
		int pnd1 = url1.indexOf('#');
		int pnd2 = url2.indexOf('#');
		
		//	Chop off the protocol
		//
		if(url1.startsWith(khttpProtocolHeader)) {
			htlen1 = khttpProtocolHeaderLength;
		}
		if(url2.startsWith(khttpProtocolHeader)) {
			htlen2 = khttpProtocolHeaderLength;
		}	
		
		//	Only strip the protocol when just one of the strings has it.
		//
		if((htlen1 > 0) && (htlen2 > 0)) {
			// When both have the prefix, it stays on both and still has to match.
			htlen1 = htlen2 = 0;
		}
		
		//	Figure out protocol and front..
		//
		String a, b;
		
		//	Get the first string.
		//
		if(pnd1 == -1) {
			//	The string has no fragment.  Easy.
			//
			a = (htlen1 == 0) ? url1 : url1.substring(htlen1);
		} else {
			//	The string has a fragment.
			//
			a = url1.substring(htlen1, pnd1);
		}
		
		//	Get the second string.
		//
		if(pnd2 == -1) {
			//	The string has no fragment.  Easy.
			//
			b = (htlen2 == 0) ? url2 : url2.substring(htlen2);
		} else {
			//	The string has a fragment.
			//
			b = url2.substring(htlen2, pnd2);
		}
		
		//	Do the check
		//
		return equalURL(a, b);
	}
	
	//	Compare
	//
	public static boolean equalURL(String a, String b) {
		//	If they're equal, no problem
		//
		if(a.equals(b)) return true;
		
		//	If they can match if the shorter one gets a '/' add to the end of it
		//
		int aLen = a.length();
		int bLen = b.length();
		
		// A length difference of exactly one is allowed if the longer string ends in '/' and
		// starts with the shorter one, e.g. "a/b/" vs "a/b".
		if((aLen - bLen) == 1) {
			if(a.startsWith(b) && (a.charAt(aLen-1) == '/')) {
				return true;
			}
		} else if((bLen - aLen) == 1) {
			if(b.startsWith(a) && (b.charAt(bLen-1) == '/')) {
				return true;
			}
		}
		
		//	Nothing else works...
		//
		return false;
	}

	public static String getProtocol(String url) { 
		//	Protocol MUST be at the beginning of the URL
		//
		int colonIndex = url.indexOf(':');
		
		//	If there is no protocol return
		//
		if (colonIndex == -1) return "";
		
		//	There protocol should be the first part of the url
		//
		String header = url.substring(0, colonIndex+1).toLowerCase(); 
		
		//	If the protocol contains an invalid character, return no protocol 
		//
		if (header.indexOf('/') != -1) return "";
		if (header.indexOf('?') != -1) return "";
		if (header.indexOf('.') != -1) return "";
		if (header.indexOf('&') != -1) return "";
	    if (header.indexOf('#') != -1) return "";
	    
		return header;    
	 }
	
    //	Argument extraction
    //
    private final void readArgs() {
        // Runs once per URL. Parsing starts after the first '?': names run to '=' or '&', values to '&'.
        // Names are lowercased; values are trimmed, then decoded. For example, "p?A=1&b= 2 " gives
        // a="1" and b="2".
        int start	= mSpec.indexOf('?') + 1, 
        	end		= start,
        	len		= mSpec.length();
        
        // A spec with no '?' gets an empty message. A trailing '?' skips the loop and leaves
        // mArguments null.
        if(start == 0) {
            mArguments = new IPCMessage();
            mArgsParsed = true;
            return;
        }
        
        //	Parsing
        //
        while(start < len) {
            while(end < len && mSpec.charAt(end) != '=' && mSpec.charAt(end) != '&') end++;
            String name = mSpec.substring(start,end);
            start = mSpec.startsWith("=", end) ? ++end : end;
            while(end < len && mSpec.charAt(end) != '&') end++;
            String svalue = mSpec.substring(start,end);
            svalue = StringUtils.urlDecode(stripWhiteSpace(svalue));
			
            // Created on the first pair only, so getArgument must allow for null.
            if(mArguments == null)	mArguments = new IPCMessage();
            mArguments.addItem(name.toLowerCase(), svalue);
            
            start = ++end;
        }
        
        mArgsParsed = true;
    }
    
    private final String stripWhiteSpace(String str) { 
        int len = str.length();
        int strt = 0, end = len -1;
        
		// strip white space from the front
		while(strt < len) {
			if(!Character.isWhitespace(str.charAt(strt)))
				break;
			else 
				strt++;
        }
        // Empty or all-whitespace input returns here, so the backward scan always stops on a
        // non-space character.
        if (strt == len) return "";
        
        // strip white space from the end
        while(end >= 0) { 
            if(!Character.isWhitespace(str.charAt(end))) 
                break;
            else 
                end--;
        }
		
        return str.substring(strt, end+1);
    }

    // 	Argument Extraction
    //
    public final String getArgument(String name) {
    	//	If not parsed, parse
    	//
        if (!mArgsParsed) readArgs();
        
        //	If no args, return nothing
        //
        if(mArguments == null) return "";
        
        //	Get the arg
        //
        String val = mArguments.findString(name.toLowerCase());
        
        //	Return it
        //
        return (val == null) ? "" : val;
    }
}
