package danger.util;

/**
 * Debug output of the network code, on the error stream like DEBUG. Messages with a level (1 =
 * errors and unknown objects) are marked with it.
 */
public class NETDEBUG
{
	public static void p(String str)
	{
		System.err.println("NET: " + str);
	}

	public static void p(String str, int level)
	{
		System.err.println("NET(" + level + "): " + str);
	}
}
