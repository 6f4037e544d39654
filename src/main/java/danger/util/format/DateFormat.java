package danger.util.format;

import danger.app.Application;
import danger.internal.Date;

import java.io.IOException;
import java.io.StringReader;

/**
	A reusable date formatter. See danger.internal.Date for the date fields
	used. Supports quoted text and the date and time pattern letters below.
*/
public class DateFormat {

	// We need to support quoting

	private static final char kQuote = '\'';

	private static final char kEra = 'G';
	private static final char kYear = 'y';
	private static final char kMonth = 'M';
	private static final char kDate = 'd';
	private static final char kHourOf12 = 'h';
	private static final char kHourOf24 = 'H';
	private static final char kMinute = 'm';
	private static final char kSeconds = 's';
	private static final char kDay = 'E';
	private static final char kDayOfWeekInMonth = 'F';
	private static final char kAMPMMarker = 'a';
	private static final char kHourInDay = 'k';
	private static final char kHourInAMPM = 'K';



	/**	Load the String from the given resource id and format a date with it
	 */
	public static final String fromRsrc(int rsrcID, Date date) {
		String localeDateFormat;
		Application app = Application.getCurrentApp();

		localeDateFormat = app.getString(rsrcID);
		if (localeDateFormat != null)
			return DateFormat.withFormat(localeDateFormat, date);

		// A missing resource yields an empty string rather than null.
		return "";
	}



	/**	Format a date using a string. Sort of a replacement for printf.
	 */
	public static final String withFormat(String format, Date date) {
		StringReader reader;
		StringBuffer buf;

		buf = new StringBuffer();
		reader = new StringReader(format);

		try {
			int c;
			for (c = reader.read(); c > -1; c = reader.read()) {
				switch(c) {
				case kEra:
					emitEra(date, buf);
					break;

				case kYear:
					// Each pattern case rewinds to the mark left after the previous character, so
					// the letter just read is counted with the rest of its run. A fresh
					// StringReader's mark is at position 0, which covers a letter at the very
					// start.
					reader.reset();
					emitYear(date, buf, reader);
					break;

				case kMonth:
					reader.reset();
					emitMonth(date, buf, reader);
					break;

				case kDate:
					reader.reset();
					emitNumber(date.getDay(), buf, reader, kDate);
					break;

				case kHourInDay:
					reader.reset();
					// Hours 1..24: midnight prints as 24.
					emitNumber((date.getHours() == 0) ? 24 : date.getHours(), buf, reader, kHourInDay);
					break;

				case kHourOf12:
					{
						// Hours above 12 drop by 12 and 0 becomes 12, so 13 gives 1 and 0 gives
						// 12.
						int hour = date.getHours();
						if (hour > 12)
							hour -=12;
						if (hour < 1)
							hour = 12;

						reader.reset();
						emitNumber(hour, buf, reader, kHourOf12);
					}
					break;

				case kHourOf24:
					reader.reset();
					emitNumber(date.getHours(), buf, reader, kHourOf24);
					break;

				case kHourInAMPM:
					{
						// Hours of 12 and above drop by 12, so 12 gives 0 and 23 gives 11.
						int hour = date.getHours();
						if (hour > 11)
							hour -=12;

						reader.reset();
						emitNumber(hour, buf, reader, kHourInAMPM);
					}
					break;

				case kMinute:
					reader.reset();
					emitNumber(date.getMinutes(), buf, reader, kMinute);
					break;

				case kSeconds:
					reader.reset();
					emitNumber(date.getSeconds(), buf, reader, kSeconds);
					break;

				case kDay:
					reader.reset();
					emitText(date.getShortDayString(), date.getDayString(),buf, reader, kDay);
					break;

				case kDayOfWeekInMonth:
					reader.reset();
					emitNumber(date.getOrdinalDayOfMonth(), buf, reader, kDayOfWeekInMonth);
					break;

				case kAMPMMarker:
					reader.reset();
					emitAMPM(date, buf, reader, kAMPMMarker);
					break;

				case kQuote:
					// This case does not rewind, because emitQuotedText starts reading after the
					// opening quote.
					emitQuotedText(buf, reader);
					break;

				default:
					// Any other character, including unlisted letters, is copied unchanged.
					buf.append((char)(c & 0xffff));
					break;
				}

				// record reader mark for transition
				reader.mark( 1024 ); // arbitrary "big number", since we never reset more than one
									// char
			}
		} catch (IOException e) {
			// StringReader only fails once closed; on failure the text built so far is returned.
			e.printStackTrace();
		}

		return buf.toString();
	}

	// The rest of this file contains various emit* functions, which are all simple.

	private static final void emitEra(Date date, StringBuffer buf) {
		buf.append(date.getEraString());
	}

	private static final void emitYear(Date date, StringBuffer buf, StringReader reader) throws IOException {
		// Only runs of exactly 2 or 4 letters emit anything; runs of other lengths are consumed
		// silently.
		int num = countTokens(kYear, reader);
		if (2 == num)
			buf.append(date.getShortYearString());
		else if (4 == num)
			buf.append(date.getYear());

		reader.skip(num);
	}

	private static final void emitMonth(Date date, StringBuffer buf, StringReader reader) throws IOException {
		int num = countTokens(kMonth, reader);
		// Five or more letters also give the full name. One or two letters give the number,
		// zero-padded to the run length.
		if (num >= 4)
			buf.append(date.getMonthString());
		else if (num == 3)
			buf.append(date.getShortMonthString());
		else {
			zeroPad(date.getMonth(), num, buf);
		}

		reader.skip(num);
	}

	private static final void emitNumber(int number, StringBuffer buf,
											StringReader reader, char matchToken) throws IOException {

		int num = countTokens(matchToken, reader);
		zeroPad(number, num, buf);
		reader.skip(num);
	}

	private static final void emitText(String shortString, String longString,
										StringBuffer buf, StringReader reader, char matchToken)
												throws IOException {

		int num = countTokens(matchToken, reader);
		// Up to three letters give the short form, and four or more give the long one.
		if (num < 4)
			buf.append(shortString);
		else
			buf.append(longString);

		reader.skip(num);
	}

	private static final void emitAMPM(Date date, StringBuffer buf, StringReader reader,
											char matchToken) throws IOException {
		// The whole run is consumed, but only one marker is emitted whatever its length.
		int num = countTokens(matchToken, reader);

		buf.append(date.getAMPMString());

		reader.skip(num);
	}

	// We are in a quoted state when we start. Copy characters literally until a
	// single quote is found that is not followed by another quote; a doubled quote
	// inside the quoted text emits one quote.

	private static final void emitQuotedText(StringBuffer buf, StringReader reader) throws IOException {
		int c = reader.read();
		boolean bIsGreedy = false;

		// In the case of "''" -- emit a single "'"

		if ('\'' == c) {
			buf.append('\'');
			return;
		}

		// If the input ends before a closing quote, the rest is copied literally.
		while (-1 != c) {
			if ('\'' == c) {
				// Marks the spot after this quote so that, if it closes the text, the next
				// character can be pushed back.
				reader.mark( 1024 );
				if (bIsGreedy == false) {
					bIsGreedy = true;
					c = reader.read();
					continue;
				} else {
					// double occurance of ('), emit one (eg turn "a''b" into "a'b");
					buf.append('\'');
					bIsGreedy = false;
				}
			} else {
				if (bIsGreedy) {
					// closing quote found: put back the character after it and stop
					reader.reset();
					return;
				}

				buf.append((char)(c & 0xffff));
			}

			c = reader.read();
		}
	}

	/**
	 * Counts the run of matchToken from the current position, then rewinds so the caller can skip
	 * the run. After the callers' reset the count is at least 1.
	 */
	private static final int countTokens(char matchToken, StringReader reader) throws IOException {
		int matches = 0;

		reader.mark(1024);

		int reading = reader.read();
		while (reading > -1 && reading == matchToken) {
			matches++;
			reading = reader.read();
		}

		// rewind to where counting started
		reader.reset();
		return matches;
	}

	private static final void zeroPad(int value, int length, StringBuffer buf) {
		// Runs longer than four letters emit nothing at all, not even the value. For example,
		// value 7 with length 3 gives "007", and value 1234 with length 2 gives "1234".
		if (length < 1 || length > 4)
			return;

		if (length == 4 && value < 1000)
			buf.append('0');

		if (length >= 3 && value < 100)
			buf.append('0');

		if (length >= 2 && value < 10)
			buf.append('0');

		buf.append(value);
	}
}
