/*
 * Formats a dialable string for display and maps a caret position from the unformatted text to the
 * formatted text. The input is first reduced by PhoneUtils.filterStringLeaveLetters. Then each
 * pattern from sFormatTable is tried in table order, and the first one that matches decides where
 * hyphens go. The static initializer builds that table from sFormatTableRaw when the class loads,
 * so every call reads the same shared, read-only array.
 */
package danger.internal;

public class PhoneNumberFormatter
{
    /** Static method to format string in danger.ui.format.PhoneNumberTextFormat.
     * @param    number -- may be null, in which case "" is returned
     */
    public static String formatPhoneNumber(String number)
    {
        // Passes false, so short inputs are filtered and matched like any other number.
        return formatPhoneNumber(number, false);
    }

    /** Static method to format string in danger.ui.format.PhoneNumberTextFormat.
     * @param    number -- may be null, in which case "" is returned
     * @param    allowShortNumberOnly -- supress short numbers (less than 5 characters)
     *                from conversion if true.
     */
    public static String formatPhoneNumber(String number, boolean allowShortNumberOnly)
    {
        // Returning early keeps a null away from the filter and from the matching loops.
        if (number == null)
        {
            return "";
        }

        // This only applies when the flag is set. In that case "*86" (3 chars) comes back exactly
        // as given, and it is not filtered either.
        if (allowShortNumberOnly && number.length() < 5)
        {
            return number;
        }

        // Spaces, hyphens and other punctuation are dropped and lowercase letters are upper-cased.
        // A '+' survives only as the first char. Because the old hyphens are removed here,
        // formatting an already formatted string gives the same result again.
        number = PhoneUtils.filterStringLeaveLetters(number);
        // The first matching pattern wins, so order matters. For example, "4155551234" fails "*=",
        // "#=", every "011..." and "1-..." entry, and "xxx-xxxx" (7 chars only). It then matches
        // "xxx-xxx-xxxx=" and becomes "415-555-1234".
        for (int i = 0; i < sFormatTable.length; i++)
        {
            if (matchNumberToPattern(number, sFormatTable[i]))
            {
                return formatNumberToPattern(number, sFormatTable[i]);
            }
        }

        // No pattern matched. This happens for an empty string, or for a leading '+' that no
        // "+..." entry fits. The filtered string is returned without hyphens.
        return number;
    }

    /** Finds the new insertion point for the formatted version of the string.
     *
     * @param    oldString the unformatted original string before the format change
     * @param    oldInsertionPoint the old insertion pt in oldString
     * @param    newString the formatted string
     * @return   the new insertionPt for the newString
     */
    public static int findNewInsertionPoint(String oldString, int oldInsertionPoint, String newString)
    {
        // Create a copy of the oldString chars up to oldInsertionPoint index,
        String oldSubString = oldString.substring(0, oldInsertionPoint);
        // and filter it to the dtmf chars buffer counterpart
        String filteredOldSubString = PhoneUtils.filterStringLeaveLetters(oldSubString);
        // so we can compute the new insertion point.
        int newInsertionPoint = filteredOldSubString.length() + oldInsertionPoint - oldInsertionPoint;
        // Now, we use this newInsertionPoint to establish the real newInsertion pt.
        if (newInsertionPoint < 0)
        {
            newInsertionPoint = 0;
        }
        // newInsertionPoint now holds the count of kept chars that came before the caret; the "+
        // old - old" term cancels out. The loop below walks newString and skips any char outside
        // the accepted set until it has passed that many. Example: old "415555" with caret 6 gives
        // a count of 6. Walking "415-555" passes 4,1,5 (index 3), skips '-' (index 4), then passes
        // 5,5,5 and returns 7. oldInsertionPoint must lie within 0..oldString.length() or
        // substring throws.
        int newStringLength = newString.length();
        int index = 0;
        while((newInsertionPoint > 0) && (index < newStringLength))
        {
            char c = newString.charAt(index);
            // Hyphens inserted by formatNumberToPattern fall outside this set, so they never use
            // up the count.
            if (( c == '+') || (c == ',') || (c == ';') ||
                (c == '*') || (c == '#') || (Character.isLetterOrDigit(c)))
            {
                --newInsertionPoint;
            }
            ++index;
        }
        // The index just past the last counted char. When the count is zero, the caret lands at 0
        // of the new string.
        return index;
    }

    /**
     * In a pattern, '-' is skipped without consuming input, '=' accepts whatever follows, and 'x'
     * matches any char except '+'. Any other char must match exactly. If the number runs out
     * before the pattern does, the result stays true when the last step matched. So a partial
     * entry such as "01" matches "011-1-xxx-xxx-xxxx=", and digits can be formatted while they are
     * still being typed.
     */
    private    final static boolean matchNumberToPattern(String numberString, String pattern)
    {
        int numberIndex = 0, patternIndex = 0;
        boolean result = false;
        final int kMaxNumberLength = numberString.length();
        final int kMaxPatternLength = pattern.length();
        while ((numberIndex < kMaxNumberLength) && (patternIndex < kMaxPatternLength))
        {
            char patternChar = pattern.charAt(patternIndex);

            if (patternChar == '-')
            {
                patternIndex++;
                continue;
            }
            // Reaching '=' ends the test successfully, whatever remains in the number.
            if (patternChar == '=')
            {
                result = true;
                break;
            }
            char numberChar = numberString.charAt(numberIndex);
            // 'x' never matches '+', so "+..." numbers cannot fall into the all-'x' entries that
            // appear before the "+" entries.
            if (patternChar == 'x' && (numberChar != '+'))
            {
                result = true;
                patternIndex++;
                numberIndex++;
                continue;
            }
            // The first literal mismatch rejects the pattern, even if earlier chars matched.
            if (patternChar != numberChar)
            {
                result = false;
                break;
            }
            result = true;
            patternIndex++;
            numberIndex++;
        }

        // A pattern used up without '=' must also use up the number exactly. For example,
        // "xxx-xxxx" accepts "5551234" but rejects "5551234567".
        if (result && (patternIndex == kMaxPatternLength))
        {
            if (numberIndex != kMaxNumberLength)
            {
                result = false;
            }
        }
        return result;
    }

    // Assumed number is not null and the patterns are ok (symmetry in pattern specification).
    private final static String formatNumberToPattern(String number, String pattern)
    {
        final int kMaxNumberLength = number.length();
        final int kMaxPatternLength = pattern.length();
        int numberIndex = 0, patternIndex = 0;
        StringBuffer outString = new StringBuffer(kMaxNumberLength + 4);
        // Pattern chars other than '-' ('x', literals, even '=') each copy one number char.
        // Example: "011441234" with "011-44-x=" builds "011-44-12"; the loop stops at the
        // pattern's end, and the tail "34" is appended below, giving "011-44-1234". A hyphen is
        // only emitted while number chars remain, so a partial entry gets no trailing hyphen.
        while ((numberIndex < kMaxNumberLength) && (patternIndex < kMaxPatternLength))
        {
            char currentChar = number.charAt(numberIndex);
            // if we find a '-' in the pattern it means that we stuff a '-' to the numberOut
            // but don't bump numberIndex.
            if (pattern.charAt(patternIndex) == '-')
            {
                patternIndex++;
                // check for false hyphen on words and ignore (drop) if one exists 
                if((numberIndex != 0) && (Character.isLetter(number.charAt(numberIndex - 1)) && Character.isLetter(currentChar)))
                {
                    continue;
                }
                
                // insert a '-' for missed pattern
                outString.append('-');
            }
            else
            {
                outString.append(currentChar);
                numberIndex++;
                patternIndex++;
            }
        }

        // The remainder after the pattern ends is copied as-is; this is what lets '=' mean "and
        // anything after".
        for (int index = numberIndex; index < kMaxNumberLength; index++)
        {
            outString.append(number.charAt(index));
        }

        return outString.toString();
    }

    // This map is initialized from sFormatTableRaw
    private static final String sFormatTable[];

    /* Newline-separated patterns, tried in order:
     * 'x' matches any character other than '+', '-' marks where a hyphen is inserted,
     * '=' ends the pattern and accepts whatever follows; other characters must match exactly.
     */
    private    static final String sFormatTableRaw = "*=\n"
                                                     + "#=\n"
                                                     + "011-1-xxx-xxx-xxxx=\n"
                                                     + "011-20-x=\n"
                                                     + "011-27-x=\n"
                                                     + "011-30-x=\n"
                                                     + "011-31-x=\n"
                                                     + "011-32-x=\n"
                                                     + "011-33-x=\n"
                                                     + "011-34-x=\n"
                                                     + "011-36-x=\n"
                                                     + "011-36-x=\n"
                                                     + "011-39-x=\n"
                                                     + "011-40-x=\n"
                                                     + "011-41-x=\n"
                                                     + "011-43-x=\n"
                                                     + "011-44-x=\n"
                                                     + "011-45-x=\n"
                                                     + "011-46-x=\n"
                                                     + "011-47-x=\n"
                                                     + "011-48-x=\n"
                                                     + "011-49-x=\n"
                                                     + "011-51-x=\n"
                                                     + "011-52-x=\n"
                                                     + "011-53-x=\n"
                                                     + "011-54-x=\n"
                                                     + "011-55-x=\n"
                                                     + "011-56-x=\n"
                                                     + "011-57-x=\n"
                                                     + "011-58-x=\n"
                                                     + "011-60-x=\n"
                                                     + "011-61-x=\n"
                                                     + "011-62-x=\n"
                                                     + "011-63-x=\n"
                                                     + "011-64-x=\n"
                                                     + "011-65-x=\n"
                                                     + "011-66-x=\n"
                                                     + "011-7-x=\n"
                                                     + "011-81-x=\n"
                                                     + "011-82-x=\n"
                                                     + "011-84-x=\n"
                                                     + "011-86-x=\n"
                                                     + "011-90-x=\n"
                                                     + "011-91-x=\n"
                                                     + "011-92-x=\n"
                                                     + "011-93-x=\n"
                                                     + "011-94-x=\n"
                                                     + "011-95-x=\n"
                                                     + "011-98-x=\n"
                                                     + "011-xxx-x=\n"
                                                     + "1-xxx-xxx-xxxx=\n"
                                                     + "xxx-xxxx\n"
                                                     + "xxx-xxx-xxxx=\n"
                                                     + "+1-xxx-xxx-xxxx=\n"
                                                     + "+20-x=\n"
                                                     + "+27-x=\n"
                                                     + "+30-x=\n"
                                                     + "+31-x=\n"
                                                     + "+32-x=\n"
                                                     + "+33-x=\n"
                                                     + "+34-x=\n"
                                                     + "+36-x=\n"
                                                     + "+36-x=\n"
                                                     + "+39-x=\n"
                                                     + "+40-x=\n"
                                                     + "+41-x=\n"
                                                     + "+43-x=\n"
                                                     + "+44-x=\n"
                                                     + "+45-x=\n"
                                                     + "+46-x=\n"
                                                     + "+47-x=\n"
                                                     + "+48-x=\n"
                                                     + "+49-x=\n"
                                                     + "+51-x=\n"
                                                     + "+52-x=\n"
                                                     + "+53-x=\n"
                                                     + "+54-x=\n"
                                                     + "+55-x=\n"
                                                     + "+56-x=\n"
                                                     + "+57-x=\n"
                                                     + "+58-x=\n"
                                                     + "+60-x=\n"
                                                     + "+61-x=\n"
                                                     + "+62-x=\n"
                                                     + "+63-x=\n"
                                                     + "+64-x=\n"
                                                     + "+65-x=\n"
                                                     + "+66-x=\n"
                                                     + "+7-x=\n"
                                                     + "+81-x=\n"
                                                     + "+82-x=\n"
                                                     + "+84-x=\n"
                                                     + "+86-x=\n"
                                                     + "+90-x=\n"
                                                     + "+91-x=\n"
                                                     + "+92-x=\n"
                                                     + "+93-x=\n"
                                                     + "+94-x=\n"
                                                     + "+95-x=\n"
                                                     + "+98-x=\n"
                                                     + "+xxx-x=\n";
    /**
     * Splits sFormatTableRaw on '\n' into sFormatTable, keeping the raw order. Every entry,
     * including the last, must end in '\n'. Otherwise indexOf returns -1 and substring throws
     * during class loading.
     */
    static    // init this table from the appended lines from sFormatTableRaw 
    {
        // Initial table size; doubled on overflow and trimmed to the real count afterwards.
        final int kMaxFormatListSize = 101; // max patterns
        String[] tempTable;
        int max = kMaxFormatListSize;
        while(true)
        {
            try
            {
                tempTable = new String[max];
                int tableIndex = 0;
                int startIndex = 0;
                final int kLen = sFormatTableRaw.length();
                while(startIndex < kLen)
                {
                    // Each line is taken from startIndex up to the next newline. Duplicate entries
                    // are kept, and a later duplicate is never reached because the earlier copy
                    // matches first.
                    int lineSeparatorIndex = sFormatTableRaw.indexOf('\n', startIndex);
                    tempTable[tableIndex++] = sFormatTableRaw.substring(startIndex, lineSeparatorIndex);
                    startIndex = lineSeparatorIndex + 1;
                }

                // When the line count differs from the array size, a notice is printed and the
                // array is trimmed, so sFormatTable.length always equals the real number of
                // patterns.
                if (tableIndex != max)
                {
                    System.err.println("****** BAD SIZE FOR PhoneNumberFormatter LIST; ADJUST max TO BE " + tableIndex + " ******");
                    String[] shrinkTable = new String[tableIndex];
                    System.arraycopy(tempTable, 0, shrinkTable, 0, tableIndex);
                    tempTable = shrinkTable;
                }
                break;
            }
            catch (ArrayIndexOutOfBoundsException e)
            {
                // The table overflowed, so its size is doubled and the whole string is parsed
                // again from the start.
                max = max * 2;
            }
        }
        sFormatTable = tempTable;
    }
}
