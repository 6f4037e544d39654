/*
 * A grid control whose rows are Vectors of TableCell, each cell spanning one or more columns.
 * autoSize must run after changes, and it does work only when a sizing setter or addRow has
 * flagged a change. Outside fixed mode, it takes column widths from the first row and each row's
 * height from that row's first cell, then sizes the control to fit. paint lays cells out left to
 * right and top to bottom, separated by mCellSpacing bands and surrounded by a border of
 * mBorderWidth.
 */
package danger.ui;

import java.util.Vector;

public class Table extends Control {
    /**
     * When true, autoSize keeps the set column widths and row heights, and paint sizes cells from
     * them.
     */
    boolean         mUseFixedFormat;
    /**
     * Set by sizing changes; autoSize returns at once while it is false.
     */
    boolean         mSizeChanged;
    int             mNumCols;
    int       	    mNumRows;
    int             mBorderWidth;
    int             mCellSpacing;
    int             mCellPadding;
    int             mBorderColor;
    int             mSpacingColor;
    int[]           mColWidths;
    int[]           mRowHeights;
    Vector          mRowList;
    
    public Table()
    {
    	mRowList = new Vector();
    	mSizeChanged = true;
    	mBorderColor = mStyle.getFrameColor(false);
    	mSpacingColor = mStyle.getFrameColor(false);
    }
    
    public Table(int numcols, int numrows)
    {
    	this();
    	mNumCols = numcols;
    	mNumRows = numrows;
    	mColWidths = new int[mNumCols];
    	mRowHeights = new int[mNumRows];
    }
    
    public void setUseFixedColRowSize(boolean flag)
    {
        mUseFixedFormat = flag;
    }
    
    public boolean getUseFixedColRowSize()
    {
    	return mUseFixedFormat;
    }
    
	public void sizeChanged()
	{
		mSizeChanged = true;
	}
	
	public int getColumns()
	{
		return mNumCols;
	}
	
	public int getRows()
	{
		return mNumRows;
	}
	
	public void setBorderWidth(int width)
	{
		mBorderWidth = width;
		sizeChanged();
	}
	
	public int getBorderWidth()
	{
		return mBorderWidth;
	}
	
	public void setCellSpacing(int width)
	{
		sizeChanged();
		mCellSpacing = width;
	}
	
	public int getCellSpacing()
	{
		return mCellSpacing;
	}
	
	public void setCellPadding(int padding)
	{
		mCellPadding = padding;
	}
	
	public int getCellPadding()
	{
		return mCellPadding;
	}
	
	public void setBorderColor(int color)
	{
		mBorderColor = color;
	}
	
	public int getBorderColor()
	{
		return mBorderColor;
	}
	
	public void setSpacingColor(int color)
	{
		mSpacingColor = color;
	}
	
	public int getSpacingColor()
	{
		return mSpacingColor;
	}

	/**
	 * Walks the row adding each cell's column span and returns the cell whose span covers col. For
	 * example, with spans 2 and 1, column 1 gives the first cell and column 2 the second. It
	 * returns null when col lies beyond the row's spans.
	 */
	public TableCell getTableCell(int row, int col)
	{
		TableCell cell, foundCell = null;
		if (row >= mNumRows || col >= mNumCols) return null;
		Vector rowList = (Vector)mRowList.elementAt(row);
		int i = 0, columns = 0, size = rowList.size();
		
        for (i = 0; i < size; i++) {
		    cell = (TableCell)rowList.elementAt(i);
            if (columns == col) {
				foundCell = cell;
				break;
			}
			if (columns + cell.getColSpan() > col) {
				foundCell = cell;
				break;
            }
            columns += cell.getColSpan();
		}
		return foundCell;
	}
	
	public void setNthColumnWidth(int col, int width)
	{
		if (col >= mNumCols) return;

		if (mColWidths[col] != width) {
			mColWidths[col] = width;
			sizeChanged();
		}
	}
	
	public void setNthRowHeight(int row, int height)
	{
		if (row >= mNumRows) return;

		if (mRowHeights[row] != height) {
			mRowHeights[row] = height;
			sizeChanged();
		}
	}
	
	public boolean addRow(Vector rowList)
	{
		if (rowList == null) return false;
		mRowList.addElement(rowList);
		sizeChanged();
		return true;
	}
    
    /**
     * Outside fixed mode this expects at least one row. The total width is both borders plus the
     * spacing between columns plus every column width. For example, border 1, spacing 2 and
     * columns of 32, 32 and 32 give 2 + 4 + 96 = 102.
     */
    public void autoSize()
    {
		if (!mSizeChanged) return;
		int c, i, size, spread, numcols, width, height;
		
		if (!mUseFixedFormat) {
			numcols = 0;
			Vector row = (Vector)mRowList.elementAt(0);
			size = row.size();
			for (i = 0; i < size; i++)
				numcols += ((TableCell)row.elementAt(i)).getColSpan();
			if (numcols != mNumCols) {
				mNumCols = numcols;
				mColWidths = new int[mNumCols];
			}
		    // Column widths come from the first row only. A spanning cell gives each column a
		    // share after taking out the interior spacing, and the last column gets the remainder.
		    // Width 100, spread 3 and spacing 2 give (100 - 4) / 3 = 32, so the columns are 32, 32
		    // and 32.
		    for (c = 0, i = 0; i < size; i++) {
				TableCell cell = (TableCell) row.elementAt(i);
				spread = cell.getColSpan();
				width = cell.getWidth();
				if (spread > 1) 
                    width = (width - (mCellSpacing * (spread - 1))) / spread;
                // this should find and fill in any lost pixels by extending the last column
                for (int j = 0; j < spread; j++) {
					if (j > 0 && j == (spread - 1))
                        mColWidths[c] = cell.getWidth() - (width * (spread -1)) - (mCellSpacing * (spread - 1));
					else
                        mColWidths[c] = width;
                    c++;
                }
            }
			// Row arrays are reallocated only when the row count changes. Every row must have at
			// least one cell, since its height is read from cell 0.
			if (mRowList.size() != mNumRows) {
				mNumRows = mRowList.size();
				mRowHeights = new int[mNumRows];
            }
			for (i = 0; i < mNumRows; i++) {
				TableCell cell = 
                    (TableCell) ((Vector) mRowList.elementAt(i)).elementAt(0);
				mRowHeights[i] = cell.getHeight();
            }
        }
		width = mBorderWidth * 2 + (mCellSpacing * (mNumCols - 1));
		height = mBorderWidth * 2 + (mCellSpacing * (mNumRows - 1));
		for (i = 0; i < mNumCols; i++)
			width += mColWidths[i];
		for (i = 0; i < mNumRows; i++)
			height += mRowHeights[i];
		setSize(width, height);
		mSizeChanged = false;
    }
    
    /**
     * fillRect here is given left, top, right and bottom edges, as the spacing fills show. The
     * four border strips are drawn over the background before any cells.
     */
    public void paint(Pen pen)
    {
		Rect cellRect = new Rect();
		int i, j, width, height, rowY = 0, cellX = 0, size, spread;
        super.paint(pen);
		pen.setColor(getBackgroundColor());
        pen.fillRect(0, 0, getWidth(), getHeight());
		pen.setColor(mBorderColor);
		pen.fillRect(0, 0, getWidth(), mBorderWidth);
		pen.fillRect(getWidth() - mBorderWidth, 0, getWidth(), getHeight());
		pen.fillRect(0, getHeight() - mBorderWidth, getWidth(), getHeight());
		pen.fillRect(0, 0, mBorderWidth, getHeight());
		rowY = mBorderWidth;
        for (i = 0; i < mNumRows; i++) {
            Vector rowList = (Vector)mRowList.elementAt(i);
            spread = 0;
            cellX = mBorderWidth;
			// In fixed mode rows and cells take the set heights and column widths; otherwise the
			// row height comes from the row's first cell, and each cell uses its own width. Gaps
			// between cells and between rows are mCellSpacing wide, in mSpacingColor.
			height = mUseFixedFormat ? mRowHeights[i] : ((TableCell)rowList.elementAt(0)).getHeight();
			size = rowList.size();
            for (j = 0; j < size; j++) {
				TableCell cell = (TableCell) rowList.elementAt(j);
				width = cell.getWidth();
				if (mUseFixedFormat) {
					// In fixed mode a spanning cell covers its columns plus the gaps inside them.
					// For example, a span of 2 over columns of 32 and 32 with spacing 2 gives 66
					// pixels.
					width = mCellSpacing * (cell.getColSpan() - 1);
					for (int c = spread; c < spread + cell.getColSpan() && c < mNumCols; c++)
						width += mColWidths[c];
				}
				cellRect.left = cellX;
				cellRect.top = rowY;
				cellRect.right = cellRect.left + width;
				cellRect.bottom = cellRect.top + height;
                cell.paint(pen, cellRect);
				// Spacing is filled only between cells, not after the last one, because the right
				// border covers that edge.
				if (j < size - 1) {
					pen.setColor(mSpacingColor);
                    pen.fillRect(cellRect.right, 
                                 cellRect.top, 
                                 cellRect.right + mCellSpacing, 
                                 cellRect.bottom);
                }
                cellX += width + mCellSpacing;
                spread += cell.getColSpan();
            }
			// The last row gets no spacing band below it, since the bottom border follows.
			if (i < mNumRows - 1) {
				pen.setColor(mSpacingColor);
				pen.fillRect(mBorderWidth, 
                             rowY + height, 
                             (getWidth() - mBorderWidth), 
                             rowY + height + mCellSpacing);
            }
            rowY += height + mCellSpacing;
        }
    }
    
}
