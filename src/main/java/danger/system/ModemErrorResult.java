/*
 * Carries a modem's response text in an ATDriverError built with argument 3.
 */
package danger.system;

public class ModemErrorResult extends ATDriverError
{
	public String response;

	public ModemErrorResult(String r)
	{
		super(3);
		response = r;
	}
}
