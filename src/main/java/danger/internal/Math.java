package danger.internal;

/**
 * Integer helpers. Within danger.internal this class stands in front of java.lang.Math.
 */
public class Math
{
	/**
	 * value limited to min..max. When max is below min (an empty list gives max = -1), min wins.
	 */
	public static int clamp(int value, int min, int max)
	{
		if (value > max)
			value = max;
		if (value < min)
			value = min;
		return value;
	}
}
