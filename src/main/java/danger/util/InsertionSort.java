package danger.util;

public class InsertionSort
{
    /**
     * Sorts in place, largest first when Ascending is false. Arrays of length 0 or 1 are left
     * unchanged.
     */
    public static void sort (int nums[],boolean Ascending)
    {
	// move the extreme value to the front so it acts as a sentinel
	for (int i=1; i<nums.length; i++)
	{
	    if (Ascending && (nums[i] < nums[0]) ||
		!Ascending && (nums[i] > nums[0]) )
	    {
		int tmp = nums[0];
		nums[0] = nums[i];
		nums[i] = tmp;
	    }
	}
	for (int i=2; i<nums.length; i++)
	{
	    int j=i;
	    int b=nums[i];

	    // nums[0] stops this loop at j == 1 without an explicit bound check.
	    while (( Ascending && (nums[j-1] > b)) ||
		   (!Ascending && (nums[j-1] < b)) )
	    {
		nums[j] = nums[j-1];
		j--;
	    }
	    nums[j] = b;
	}
    }
}
