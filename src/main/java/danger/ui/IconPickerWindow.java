/*
 * Popup grid window that lists an IconPicker's bitmaps and works directly on the picker's fields.
 * The constructor sizes cells from the picker's cell size, then calcSize chooses the rows and
 * columns and the window size. paint draws a framed border and one page of icons, chosen by
 * getFirstVisibleEntry around the highlighted index, with up and down arrows when there are more
 * items than rows. Widget keys and Enter move the highlight, commit it through select, or cancel
 * through autoHide, which restores the selection saved in the constructor.
 */
package danger.ui;

import danger.app.Event;
import danger.system.Bitmaps;

public class IconPickerWindow extends Window
{
    /**
     * Caps the visible rows; any larger count turns on the scroll arrows.
     */
    static final int kMaxNumRows = 4;
    /**
     * Height reserved above the grid for the up arrow when arrows are shown.
     */
    static final int kArrowRowHeight = 5;
    
    IconPicker  mPicker;
    int         mNumRows, mNumColumns;
    int         mRowHeight, mColumnWidth;
    boolean     mShowArrows;
    
    /**
     * Highlight at the time the window was built; autoHide puts it back so that cancelling commits
     * the original value.
     */
    int         mOriginalSelection;

    void calcSize (Rect menuRect)
    {
        mPicker.mWindow.getHeight();
        int         numItems = mPicker.iconCount();
        int         maxColumns = mPicker.mMaxColumns;
        
        menuRect.left = 0;
        menuRect.top = 0;

        if (numItems > kMaxNumRows)
        {
            // Too many items to display simultaneously.
            // Display a maximum of kMaxNumRows at a time.
            mNumRows = kMaxNumRows;
            // Arrows add 8 px more base height than the case without arrows (10 against 2).
            mShowArrows = true;

            // room for the up and down arrows
            menuRect.bottom = 10;
        }
        else
        {
            // Not too many items so don't need to display the arrows.
            menuRect.bottom = 2;
            mNumRows = numItems;
        }
        
        // we might need to adjust the columns
        mNumColumns = 1;
        // Takes the widest layout, up to the picker's maximum, whose rows times columns is still
        // less than the item count, otherwise one column. With 10 items, 4 rows and at most 4
        // columns, 16 and 12 fail and 8 passes, giving 2 columns.
        for (int cols = maxColumns; cols >= 1; cols--)
        {
            if (numItems > mNumRows * cols)
            {
                mNumColumns = cols;
                break;
            }
        }
        
        // factor in rowheight and padding
        menuRect.bottom += mRowHeight * mNumRows;

        menuRect.bottom += 5;   // additional padding at bottom

        menuRect.right = mColumnWidth * mNumColumns;
        menuRect.right += 7;
    }
    
    public void paint (Pen pen)
    {
        drawOpenMenuFrame (pen);
        drawOpenMenuContents (pen);
    }

    public void drawOpenMenuFrame (Pen pen)
    {
        Rect        box = getBounds();
        
        pen.push ();
        
        // draw the double border
        //
        pen.setSize (2, 2);
        // Draws a 2 px rounded border in one style colour, fills the inside with the background
        // colour, then draws a second rounded border in another style colour around it.
        box.inset (1, 1);

        pen.setColor (mStyle.getColor (47));
        pen.drawRoundRect (box, 3, 3);

        box.translate (-1, -1);
        box.left++;
        box.top++;
        box.inset (1, 1);

        pen.setColor (mStyle.getBackgroundColor (false));
        pen.fillRect (box);

        box.inset (-2, -2);
        box.right--;
        box.bottom--;

        pen.setColor (mStyle.getColor (48));
        pen.drawRoundRect (box, 3, 3);

        pen.pop ();
    }
    
    public void drawOpenMenuContents (Pen pen)
    {
        Rect        back = getBounds();
        int         startItemIndex = getFirstVisibleEntry();
                        
        Bitmap      itemBitmap;
        int         x, itemIndex, stopItemIndex;
        
        // getFirstVisibleEntry can return a negative start when there are fewer items than a page,
        // so it is clamped to 0.
        if (startItemIndex < 0)
            startItemIndex = 0;
        
        // Stops after one page or at the end of the list, whichever comes first.
        stopItemIndex = Math.min (startItemIndex + mNumRows * mNumColumns, 
                                     mPicker.mItems.size());
        
        // inset past the border
        back.inset (2+1, 2+1);
        back.right--;
        if (mShowArrows)
            back.top += kArrowRowHeight;        // 5

        // back becomes the first cell; the loop below moves it cell by cell.
        back.right = back.left + mColumnWidth;
        back.bottom = back.top + mRowHeight;

        pen.setColor (mStyle.getColor (30));
        
        // Draw the icons 
        //
        for (x = 0, itemIndex = startItemIndex; itemIndex < stopItemIndex; 
                                                        itemIndex++)
        {
            itemBitmap = (Bitmap) mPicker.mItems.elementAt (itemIndex);
            
            // just draw the hilite box
            //
            if (itemIndex == mPicker.mCurrentSelection)
                pen.fillRoundRect (back, 2, 2);

            // Draw the icon for the column/row
            pen.drawBitmap (back.left + (mColumnWidth - itemBitmap.getWidth()) / 2,
                            back.top + (mRowHeight - itemBitmap.getHeight()) / 2 + 1, itemBitmap);

            // do some fancy columns & rows
            //
            x++;
            // After the last column, back moves to the first column of the next row. With 2
            // columns 36 px wide, it moves 36 left and 36 down.
            if (x == mNumColumns)
            {
                x = 0;
                back.translate (-(mColumnWidth * (mNumColumns - 1)), 0);
                back.translate (0, mRowHeight);
            }
            else
                back.translate (mColumnWidth, 0);
        }
        
        // Up arrow and down arrow
        // ------------------------------------------------------------

        getBounds (back);
        back.inset (2, 2);
        if (mShowArrows)
        {   
            // Centres the arrow horizontally: half of the width left over beside the arrow, then
            // offset by the inset left edge.
            x = (back.right - Bitmaps.get (-7490).getWidth()) - 1;
            x /= 2;
            x += back.left;
            // The up arrow shows only when the page does not start at item 0, and the down arrow
            // only when items remain after the page.
            if (startItemIndex != 0)
                pen.drawBitmap (x, back.top + 2, Bitmaps.get (-7490));
            if (mPicker.mItems.size() != stopItemIndex)
                pen.drawBitmap (x, 
                                back.bottom - (2 + Bitmaps.get (-7480).getHeight()),
                                Bitmaps.get (-7480));
        }
    }
    
    // Returns the index of the upper left item in the currently
    // visible page.
    int getFirstVisibleEntry ()
    {
        int         itemCount = mPicker.iconCount();
        int         currentSelection = mPicker.mCurrentSelection;
        int         result;
        
        // Keeps the highlight near the middle row. With 4 rows, 2 columns and 10 items the half
        // page is 4. Highlights 0 to 4 start at 0, and 6 or more start at 10 + 0 - 8 = 2.
        // Highlight 5 snaps to row start 4, minus 4, giving 0.
        if (currentSelection <= (mNumRows / 2) * mNumColumns)
            result = 0;
        else if (currentSelection 
                    + (mNumRows / 2) * mNumColumns >= itemCount)
            result = itemCount + (mNumColumns - itemCount % mNumColumns) % mNumColumns 
                        - mNumRows * mNumColumns;
        else
        {
            // snap to row
            result = currentSelection - (currentSelection % mNumColumns);
            result -= (mNumRows / 2) * mNumColumns;
        }
        return result;
    }

    public boolean eventWidgetDown (int keyCode, Event event)
    {
        switch (keyCode)
        {
            case -9:
                // Key -9 commits the current highlight, because unlike autoHide it does not
                // restore the original selection first.
                mPicker.exitPicker ();
                
                hide();
                return false;
                
            // On press, keys -8 and -1 move the highlight forward.
            case -8:
            case -1:
                advanceHilite ();
                return true;
                
            case -6:
                reverseHilite ();
                return true;
                
            default:
                return false;
        }
    }
    
    public boolean eventWidgetUp (int keyCode, Event event)
    {
        switch (keyCode)
        {
            // Keys -4 and -3 cancel the popup.
            case -4:
            case -3:
                autoHide ();
                return true;
                
            case -2:
                select ();
                return true;

            case -1:
                reverseHilite ();
                return true;
                
            default:
                return false;
        }
    }

    protected void autoHide ()
    {
        // restore the selection the picker was opened with
        mPicker.mCurrentSelection = mOriginalSelection;
        
        // exitPicker commits the restored selection, so cancelling leaves mValue at the selection
        // the window was opened with.
        mPicker.exitPicker ();
        invalidate ();
    }
    
    public boolean eventKeyUp (char keyCode, Event event)
    {
        // As in IconPicker, this only matches the zero char, since char is unsigned.
        if (keyCode < 1)
        {
            // do nothing for button only keys.
            //
            return false;
        }
        else if ('\r' == keyCode)
            select ();
        else
            return false;
        return true;
    }
    
    void advanceHilite ()
    {
        // Stops at the last item without wrapping around.
        if (mPicker.mCurrentSelection < mPicker.mItems.size() - 1)
        {
            mPicker.mCurrentSelection++;
            invalidate();
        }
    }
    
    void reverseHilite ()
    {
        // Stops at item 0 without wrapping around.
        if (mPicker.mCurrentSelection > 0)
        {
            mPicker.mCurrentSelection--;
            invalidate();
        }
    }
    
    void select ()
    {
        // exitPicker updates mValue before the event is sent, so the event's receiver sees the new
        // choice.
        mPicker.exitPicker ();
        mPicker.handleSelect ();
    }
    
    public IconPickerWindow (IconPicker picker)
    {
        mPicker = picker;
        // Cells add 2 px padding on each side, so a 32 px icon cell gives 36 px rows and columns.
        mRowHeight = 2 + picker.mIconCellSize + 2;
        mColumnWidth = 2 + picker.mIconCellSize + 2;
        
        Rect        r = new Rect ();

        // calcSize reads mRowHeight and mColumnWidth, so those must be set before it runs.
        calcSize (r);
        setSize (r.getWidth(), r.getHeight());
        
        // remembered so that cancelling can restore it
        //
        mOriginalSelection = mPicker.mCurrentSelection;
        
        autoHideIfIdle (true);
    }
}
