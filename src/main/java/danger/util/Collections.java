package danger.util;

import java.util.Comparator;
import java.util.Vector;

/**
 * Sorting and searching of Vectors. A null comparator means the elements' natural order
 * (Comparable). The sort is stable: elements that compare equal keep their order.
 */
public class Collections
{
	/**
	 * Sorts v into the natural order of its elements.
	 */
	public static void sort(Vector v)
	{
		sort(v, null);
	}

	/**
	 * Sorts v with c, or into natural order when c is null.
	 */
	public static void sort(Vector v, Comparator c)
	{
		java.util.Collections.sort(v, c);
	}

	/**
	 * Searches the sorted v for o in natural order. Returns its index, or -(insertion point) - 1
	 * when it is absent.
	 */
	public static int binarySearch(Vector v, Object o)
	{
		return binarySearch(v, o, null);
	}

	/**
	 * Searches v, sorted by c (natural order when c is null), for o. Returns its index, or
	 * -(insertion point) - 1 when it is absent.
	 */
	public static int binarySearch(Vector v, Object o, Comparator c)
	{
		return java.util.Collections.binarySearch(v, o, c);
	}
}
