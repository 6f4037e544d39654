package danger.app;

import java.util.Comparator;

/**
 * Orders PhotoRecords by creation date (type 0) or name (type 1), ascending (order 1) or
 * descending (order 0).
 */
public class PhotoRecordComparator implements Comparator
{
	private int mType;
	private int mOrder;

	public PhotoRecordComparator(int type, int order)
	{
		mType = type;
		mOrder = order;
	}

	public void setType(int type)
	{
		mType = type;
	}

	public void setOrder(int order)
	{
		mOrder = order;
	}

	public int compare(Object o1, Object o2)
	{
		PhotoRecord a = (PhotoRecord) o1;
		PhotoRecord b = (PhotoRecord) o2;
		int result;
		if (mType == 1)
		{
			// Names compare without case first, so "apple" and "Banana" sort as a person expects.
			result = a.getName().compareToIgnoreCase(b.getName());
			if (result == 0)
				result = a.getName().compareTo(b.getName());
		}
		else
		{
			result = Integer.compare(a.mDateCreated, b.mDateCreated);
		}
		return (mOrder == 1) ? result : -result;
	}
}
