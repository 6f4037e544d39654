package danger.io.obex;

/**
 * One NAME=VALUE property of a vCard or vCalendar field, as in "TEL;TYPE=HOME:...".
 */
public class Property
{
	public String mName;

	public String mValue;
}
