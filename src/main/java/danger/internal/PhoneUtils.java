package danger.internal;

public class PhoneUtils
{
    /**
     * Keypad digit for each letter 'a' to 'z' in order, indexed by the letter minus 'a'. The
     * string must stay 26 characters long.
     */
    private static final String MAP_CHAR_TO_KEY =
        "22233344455566677778889999";

    public static boolean comparePhoneNumbers(String number1, String number2)
    {
        // Neither argument may be null: the filter passes null through, and endsWith then throws.
        number1 = filterStringForDial(number1);
        number2 = filterStringForDial(number2);

        return compareStrippedPhoneNumbers(number1, number2);
    }

    public static boolean compareStrippedPhoneNumbers(String stripped1,
                                                      String stripped2)
    {
        // Numbers match when one ends with the other and the shorter has more than three
        // characters, or when both are equal. Example: "4155551234" and "5551234" match, and
        // "1234" and "99991234" match, but "234" and "1234" do not. An empty string matches only
        // an empty string.
        return (stripped1.endsWith(stripped2) &&
                (stripped2.length() > 3 ||
                 stripped2.length() == stripped1.length())) ||
               (stripped2.endsWith(stripped1) &&
                (stripped1.length() > 3 ||
                 stripped2.length() == stripped1.length()));
    }

    /** For use by formatDurationString() and formatDurationStringShort() */
    private static final void appendStringLeadingZero(StringBuffer b, int value)
    {
        // Pads to two digits only; values of 100 or more are written in full.
        if(value < 10)
        {
            b.append('0');
        }
        b.append(value);
    }

    /**
     * Takes a duration in seconds and converts to a string in the form
     * [hh:]mm:ss.
     * The hours is omitted unless it's nonzero.
     * @param seconds A duration in seconds.
     * @return The formatted duration string as described above .
    **/

    public static String formatDurationString(int seconds)
    {
        // Example: 3725 gives "01:02:05" and 125 gives "02:05". Hours above 99 print with all
        // their digits.
        StringBuffer buffer = new StringBuffer(8);

        int hours   = seconds/3600;

        if(hours > 0)
        {
            appendStringLeadingZero(buffer, hours);
            buffer.append(':');
            seconds -= 3600*hours;
        }

        appendStringLeadingZero(buffer, seconds/60);
        buffer.append(':');
        appendStringLeadingZero(buffer, seconds%60);

        return buffer.toString();
    }

    /**
     * Returns a shortened duration string: h:mm when there are hours, otherwise m:ss.
     */
    public static String formatDurationStringShort(int seconds)
    {
        // Example: 3725 gives "1:02", with the seconds dropped, and 125 gives "2:05".
        StringBuffer buffer = new StringBuffer(5);

        int hours   = seconds/3600;

        if(hours > 0)
        {
            buffer.append(hours);
            buffer.append(':');
            appendStringLeadingZero(buffer, (seconds%3600)/60);
        }
        else
        {
            buffer.append(seconds/60);
            buffer.append(':');
            appendStringLeadingZero(buffer, seconds%60);
        }

        return buffer.toString();
    }

    public static char convertCharToNumber(char ch)
    {
        if((ch >= 'a') && (ch <= 'z'))
        {
            return MAP_CHAR_TO_KEY.charAt(ch - 'a');
        }
        if((ch >= 'A') && (ch <= 'Z'))
        {
            return MAP_CHAR_TO_KEY.charAt(ch - 'A');
        }
        if (((ch >= '0') && (ch <= '9')) || (ch == '#') || (ch == '*') || (ch == '+'))
        {
            return ch;
        }

        // '\0' means the character has no keypad equivalent; filterStringForDial drops such
        // characters.
        return '\0';
    }

    /**
     * Filter the phone number string
     * <br> <b>Characters accepted:</b>
     * <br> <i>0-9 # * and letters mapped to their keypad digits; + only if it's the first character of the string</i>
     * <br> <b>Characters ignored:</b>
     * <br> <i>All punctuations and spaces, except '+' when located in first place</i>
     * <br> <b>Characters break:</b>
     * <br> <i>';' and ','</i>
     * @param dirtyStringNumber String, the input string
     * @return String, the digits string, null if the input is null
     */
    public static String filterStringForDial(String dirtyStringNumber)
    {
        StringBuffer buf = new StringBuffer();

        if (dirtyStringNumber == null)
        {
            return null;
        }

        // Example: "+1 (555) CALL-NOW;12" gives "+15552255669". Letters become keypad digits, and
        // everything from the first ',' or ';' on is cut.
        for (int i = 0, len = dirtyStringNumber.length(); i < len; i++)
        {
            char c = dirtyStringNumber.charAt(i);
            // A '+' anywhere but first place is dropped.
            if (c == '+')
            {
                /* Only accept '+' when located in first place */
                if (i == 0)
                {
                    buf.append(c);
                }
            }
            // these types of characters always break
            // us out of the parsing
            else if ((c == ',') || (c == ';'))
            {
                break;
            }
            // If not accept, then continue
            else if (c != '\0')
            {
                char d = convertCharToNumber(c);

                if (d != '\0')
                {
                    buf.append(d);
                }
            }
        }

        return buf.toString();
    }

    /**
     * Filter string for the phone number field in the address book
     * <br> <b>Characters accepted:</b>
     * <br> <i>0-9 * # leading '+' lower case (upper-cased) and upper case letters </i>
     * <br> <i> , ;  </i>
     * @param dirtyStringNumber String, the input string
     * @return String, the filtered string, null if the input is null.
     */
    public static String filterStringLeaveLetters(String dirtyStringNumber)
    {
        if(dirtyStringNumber == null)
        {
            return null;
        }

        int len = dirtyStringNumber.length();
        StringBuffer buf = new StringBuffer(len);

        // Unlike filterStringForDial, letters stay letters (upper-cased), and ',' and ';' are
        // kept. Example: "+1 (555) call;12" gives "+1555CALL;12".
        for (int i = 0; i < len; i++)
        {
            char c = dirtyStringNumber.charAt(i);
            if (c == '+' && i == 0) // Only accept '+' when located in first place
            {
                buf.append(c);
            }
            else if (c != '\0') // If not accept, then continue
            {
                if( c >= '0' && c <= '9' ||   // accept digits
                    c == '#' || c == '*' ||   // accept '#' and '*'
                    c == ',' || c == ';')     // accept ',' and ';'
                {
                    buf.append(c);
                }
                // accept lower case letters by upper casing them
                else if(c >= 'a' && c <= 'z')
                {
                    buf.append((char)((c - ('a'-'A'))));
                }
                // accept upper case letters
                else if(c >= 'A' && c <= 'Z')
                {
                    buf.append(c);
                }
            }
        }

        return buf.toString();
    }

    /* Maps '.' to '#' and '@' to '*'; other characters are returned unchanged. */
    public static char mapCharDTMFServices(char input)
    {
        switch(input)
        {
            case '.': return '#';
            case '@': return '*';
        }
        return input;
    }

    /**
     * extractPostDialString extracts the post-dial sequence (; , or both)
     * from a dialstring.
     *
     * @param dialString A String that includes the
     *        complete number and a post dial sequence.
     *
     * @return A String containing the post-dial sequence. An empty string
     *         if no sequence is present.
     */
    public static String extractPostDialString(String dialString)
    {
        int index = -1;
        // dialString must not be null. The sequence starts at whichever of ',' or ';' comes first
        // and includes it: "5551234;99,1" gives ";99,1".
        int commaIndex = dialString.indexOf(',');
        int semiIndex = dialString.indexOf(';');

        if ((commaIndex >= 0) && (semiIndex >= 0))
        {
            index = (commaIndex < semiIndex) ? commaIndex : semiIndex;
        }
        else if (commaIndex >= 0)
        {
            index = commaIndex;
        }
        else if (semiIndex >= 0)
        {
            index = semiIndex;
        }

        if (index >= 0)
        {
            return dialString.substring(index);
        }
        else
        {
            return "";
        }
    }
}
