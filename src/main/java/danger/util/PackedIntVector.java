package danger.util;

/**
 * PackedIntVector is a dynamic set of integers stored in a packed array,
 * similar to a matrix.  The numColumns() defines how many columns
 * (or rectangular shape at least).  The numRows() doesn't have
 * a pre-set maximum value, hence the term "dynamic".
 */
public class PackedIntVector
{	
	/**
	 * Returns the value in row <code>row</code>, column <code>column</code>.
	 */
	public int	valueAt(int row, int column)
	{
		// OR-ing the two indices yields a negative value whenever either one is negative, so one
		// test covers both lower bounds.
		if ((row | column) < 0 || row >= mNumRows || column >= mNumColumns)
			throw new ArrayIndexOutOfBoundsException();

		// Rows are stored back to back: with 4 columns, row 2 column 1 is mData[9].
		return mData[row * mNumColumns + column];
	}

	/**
	 * Returns all of the values in row <code>row</code> as a
	 * newly allocated integer array.
	 */
	public int[]	valueAt(int row) { return valueAt(row, null); }

	/**
	 * Returns all of the values in row <code>row</code> as the
	 * integer array <code>values</code>, which is allocated
	 * if necessary.
	 */
	public int[]	valueAt(int row, int[] values)
	{
		if (row < 0 || row >= mNumRows)
			throw new ArrayIndexOutOfBoundsException();

		// A supplied array must hold at least mNumColumns entries, or arraycopy throws.
		if (values == null)
			values = new int[mNumColumns];

		System.arraycopy(mData, row*mNumColumns,
						 values, 0, mNumColumns);

		return values;
	}

	/**
	 * Ensures room for <code>extra</code> rows of new data.
	 * It will resize the internal array storing the data
	 * as necessary.
	 */
	public final void		ensureCapacity(int extra)
	{
		// Capacity is counted in rows; mMaxRows * mNumColumns ints are allocated.
		int		needed = mNumRows+extra;

		if (needed <= mMaxRows) return;

		// Grows by half again plus 10 rows: 5 rows needed with 4 columns gives (7 + 10) * 4 = 68
		// ints before ArrayUtils.idealIntArrayLength adjusts it.
		needed = (((needed*3)/2)+10)*mNumColumns;
		// Dividing back by the column count keeps the capacity a whole number of rows.
		mMaxRows = ArrayUtils.idealIntArrayLength(needed)/mNumColumns;

		int[]	newData = new int[mMaxRows * mNumColumns];
		// Only rows in use are copied; the rest of the new array starts at zero.
		System.arraycopy(mData, 0, newData, 0, mNumRows * mNumColumns);
		mData = newData;
	}

	/**
	 * Adds a new, empty (all zeroes) row to the vector.
	 */
	public final int		newRow()
	{
		ensureCapacity(1);
		// Returns the index of the row just added; the count is bumped after.
		return mNumRows++;
	}

	/**
	 * Adds a new row to the vector, initialized from
	 * the supplied integer array <code>values</code>.
	 */
	public final int		newRow(int[] values)
	{
		ensureCapacity(1);
		// values must hold at least mNumColumns entries.
		System.arraycopy(values, 0,
						 mData, mNumRows*mNumColumns, mNumColumns);
		return mNumRows++;
	}

	/**
	 * Inserts a new zeroed row at the given row index
	 * <code>row</code>.
	 */
	public final void		newRowAt(int row) { newRowAt(row, mZeroData); }
	
	/**
	 * Inserts a new row at the given row index
	 * <code>row</code>, initialized from
	 * the supplied integer array <code>values</code>.
	 */
	public final void		newRowAt(int row, int[] values)
	{
		// Only existing indices are accepted; appending at mNumRows must go through newRow().
		if (row < 0 || row >= mNumRows)
			throw new ArrayIndexOutOfBoundsException();

		// The shift below writes one row past the current last row, so room is made first.
		ensureCapacity(1);

		// arraycopy handles overlapping ranges, so rows move up in place: inserting at 1 in 3 rows
		// moves rows 1..2 to 2..3.
		System.arraycopy(mData, row*mNumColumns, mData,
						 (row+1)*mNumColumns, (mNumRows-row)*mNumColumns);

		// row is still below mNumRows here, so setValue's bounds check passes before the count
		// grows.
		setValue(row, values);

		mNumRows++;
	}
	
	/**
	 * Removes the row at index <code>row</code>.
	 */
	public final void		removeRowAt(int row)
	{
		if (row < 0 || row >= mNumRows)
			throw new ArrayIndexOutOfBoundsException();

		// Removing the last row needs no shift.
		if (row < mNumRows-1)
			System.arraycopy(
				mData, (row+1)*mNumColumns, mData,
				row*mNumColumns, (mNumRows-row-1)*mNumColumns);

		// The vacated last row is zeroed so a later newRow() that reuses it starts from zeroes.
		setValue(mNumRows-1, mZeroData);
		mNumRows--;
	}

	/**
	 * Sets the cell in <code>row</code>, <code>column</code> to
	 * <code>value</code>.
	 */
	public final void		setValue(int row, int column, int value)
	{
		if ((row | column) < 0 || row >= mNumRows
			|| column >= mNumColumns)
			throw new ArrayIndexOutOfBoundsException();

		mData[row * mNumColumns + column] = value;
	}

	/**
	 * Copies the integers in <code>values</code> into the respective
	 * columns of row <code>row</code>.
	 */
	public final void		setValue(int row, int[] values)
	{
		if (row < 0 || row >= mNumRows) throw new ArrayIndexOutOfBoundsException();

		System.arraycopy(values, 0,
						 mData, row*mNumColumns, mNumColumns);
	}

	/**
	 * Adds <code>delta</code> to the value in column <code>column</code>
	 * for all rows.
	 */
	public final void	applyColumnDelta(int column, int delta)
	{
		applyColumnDelta(column, 0, mNumRows, delta);
	}

	/**
	 * Adds <code>delta</code> to the value in column <code>column</code>
	 * for all rows starting at <code>startRow</code>.
	 */
	public final void	applyColumnDelta(int column, int startRow, int delta)
	{
		applyColumnDelta(column, startRow, mNumRows-startRow, delta);
	}
	
	/**
	 * Adds <code>delta</code> to the value in column <code>column</code>
	 * for <code>numRows</code> rows starting at <code>startRow</code>.
	 */
	public final void	applyColumnDelta(int column, int startRow,
										 int numRows, int delta)
	{
		if ((startRow | column) < 0 || startRow+numRows > mNumRows
			|| column >= mNumColumns)
			throw new ArrayIndexOutOfBoundsException();

		// Stepping by mNumColumns stays in one column: column 2 from row 1 with 4 columns touches
		// 6, 10, 14, ...
		int		pos = startRow*mNumColumns + column;
		for (int i=0; i<numRows; i++, pos += mNumColumns)
			mData[pos] += delta;
	}

	/**
	 * Throws out any data that might be stored in the vector.
	 */
	public final void			removeAllRows()
	{
		// Drops all data and shrinks back to 4 rows; mZeroData stays valid since the column count
		// is unchanged.
		mMaxRows = 4;
		mNumRows = 0;
		mData = new int[mMaxRows * mNumColumns];
	}

	/**
	 * Returns the dimension of each row in this vector.
	 */
	public final int		numColumns() { return mNumColumns; }
	/**
	 * Returns the current number of rows in the vector.
	 */
	public final int		numRows() { return mNumRows; }

	/**
	 * Throwaway test of interesting functionality.
	 */
	public static final void		test()
	{
		PackedIntVector		v = new PackedIntVector(4);
		int[]				x = new int[4];

		x[0] = 0; x[1] = 1; x[2] = 2; x[3] = 3;
		v.newRow(x);  v.newRow(x);

		v.applyColumnDelta(0, 0);
		v.applyColumnDelta(1, 1);
		v.applyColumnDelta(2, 2);
		v.applyColumnDelta(3, 3);

		v.newRowAt(1, x);
		v.applyColumnDelta(2, 1, 2, -1);

		v.newRow(x); v.newRow(x); v.newRow(x);

		// Reuses x as the destination buffer; valueAt(4) below allocates a new array instead.
		v.valueAt(5, x);
		x[0]++; x[1]++; x[2]++; x[3]++;
		v.setValue(5, x);

		x = v.valueAt(4);
		x[0]--; x[1]--; x[2]--; x[3]--;
		v.setValue(4, 0, x[0]);
		v.setValue(4, 1, x[1]);
		v.setValue(4, 2, x[2]);
		v.setValue(4, 3, x[3]);

		v.removeRowAt(1);

		v.newRow();

		v.dump();
	}

	/**
	 * Prints to standard error, one line per row in use; spare capacity is not shown.
	 */
	public final void			dump()
	{
		System.err.println(">>>>>  Test of PackedIntVector  <<<<<");
		System.err.println(">>>>>  mMaxRows = " + mMaxRows);
		System.err.println(">>>>>  mNumRows = " + mNumRows);
		System.err.println(">>>>>  mNumColumns = " + mNumColumns);

		for (int j=0; j<mNumRows; j++) {
			System.err.print("" + mData[j*mNumColumns + 0]);
			for (int i=1; i<mNumColumns; i++)
				System.err.print(", " + mData[j*mNumColumns + i]);
			System.err.println("");
		}
	}
	
	/**
	 * Instantiates a new PackedIntVector.  This defaults to 1 column.
	 */
	public PackedIntVector() { this(4, 1); }

	/**
	 * Instantiates a new PackedIntVector with <code>numColumns</code> columns.
	 */
	public PackedIntVector(int numColumns) { this(4, numColumns); }

	/**
	 * Instantiates a new PackedIntVector with room for at least
	 * <code>minRows</code> rows and <code>numColumns</code> columns.
	 */
	public PackedIntVector(int minRows, int numColumns)
	{
		// At least 4 rows of capacity are always reserved.
		if (minRows < 4) minRows = 4;
		// Negative column counts fall back to one column.
		if (numColumns < 0) numColumns = 1;
		mMaxRows = ArrayUtils.idealIntArrayLength(minRows * numColumns)/numColumns;
		mData = new int[mMaxRows * numColumns];
		// A row of zeroes shared by newRowAt(int) and removeRowAt; it is only read, never written.
		mZeroData = new int[numColumns];
		mNumRows = 0;
		mNumColumns = numColumns;
	}

	/**
	 * Holds mMaxRows rows, of which the first mNumRows are in use.
	 */
	private int[]		mData;
	private int[]		mZeroData;
	private int			mMaxRows;
	private int			mNumRows;
	private int			mNumColumns;
}
