/*
 * Prints debug output to System.err: each p overload formats objects, ints, wrapped text or byte
 * runs and then calls p(String), while hexDump builds its own rows. The profiling and tracing
 * hooks are native declarations or stubs that return fixed values.
 */
package danger.util;

public class DEBUG {
    public static void p(Object o) {
	p(o.toString());
    }

    /**
     * A newline goes in after every wrap+1 characters, because pos is incremented before the test;
     * with wrap 3, "abcdefgh" prints as "abcd\nefgh\n". A null string prints nothing.
     */
    public static void p(String str, int wrap) {
	if (str != null) {
	    int len = str.length();
	    StringBuffer buf = new StringBuffer(len + 20);
	    int pos = 0;
	    for (int i = 0; i < len; i++) {
		buf.append(str.charAt(i));
		if (++pos > wrap) {
		    buf.append('\n');
		    pos = 0;
		}
	    }
	    p(buf.toString());
        }
    }

    public static void p(String str) {	
	System.err.println(str);
    }

    public static void p(int val)  {
	p(String.valueOf(val));
    }

  static private final char [] hex_digits =
    { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };


    public static void p (byte buf[], int start, int length)
    {
      StringBuffer buffer = new StringBuffer(64);
      int i = 0;

      int ix = start;
      for (i =0;i < length; ++i)
	{
	  // Masking after the shift drops the sign extension of negative bytes, so 0xAB prints as "ab"
	  // and never produces a negative index.
	  buffer.append(hex_digits[(buf[ix] >> 4) & 0xf]);
	  buffer.append(hex_digits[ buf[ix] & 0xf ]);
	  buffer.append(' ');

	  // A line is flushed after every 16 bytes; any partial line left over is printed after the
	  // loop.
	  if (i%16==15)
	    {
	      DEBUG.p(buffer.toString());
	      buffer.setLength(0);
	    }
	  ++ix;
	}
      
      if (buffer.length()!=0)
	DEBUG.p(buffer.toString());
    }


    public static void p(byte a[]){
	p (a, 0, a.length);
    }

    public static final void hexDump (byte buf[], int offset, boolean ascii,
			       boolean clipEnd) {

	String ts;
	int    tx;
	char   tc;

	// With clipEnd, at most 128 bytes from offset are shown; the clamp below keeps end within the
	// array.
	int    end = (clipEnd) ? (offset + (buf.length > 128 ? 128 : buf.length)) : buf.length;
	// never read past the end of the buffer
	if (end > buf.length) {
	    end = buf.length;
	}

	for (int ix=offset; ix < end; ix += 8) {
	    tx = 0;
	    ts = "";
	    while ((tx + ix) < end && tx < 8) {
		String tstr = Integer.toString( ((int) buf[ix + tx]) & 0xff, 16);
		if (tstr.length() == 1) {
		    ts += '0';
		}
		ts += tstr;
		ts += ' ';
		// An extra gap after the fourth byte splits each 8-byte row into two groups.
		if (tx == 3) {
		    ts += "  ";
		}
		tx ++;
	    }
	    if (ix + tx == end) {
		int rem = (ix + tx) % 8;
		for (int ix1 = 0; ix1 < rem; ix1++) {
		    ts += ' ';
		}
	    }
	    if (ascii) {
		ts += "    ";
		tx = 0;
		while ((tx + ix) < end && tx < 8) {
		    // Bytes are sign-extended when cast, so values 0x80 to 0xff become chars far above 126
		    // and print as '.', like control codes.
		    tc = (char)buf[ix + tx];
		    if (tc > 31 && tc < 127) {
			ts += tc;
		    } else {
			ts += '.';
		    }
		    tx++;
		}
	    }
	    DEBUG.p(ts);

	}
    }

  public static void stop ()
  {
  }

    /**
     * Native methods need a native implementation bound at run time; without one, a call throws
     * UnsatisfiedLinkError.
     */
    public static native void profile_begin( );
    public static native void profile_end( );
    public static native boolean profile_empty( );
    public static int timer(){return 0;}
    public static int timer(int id) {return 0;}

    public static native void trace_on( );
    public static native void trace_off( );
}
