package danger.ui;

/**
 * Table element
 * Specifies the behavior and size of a single Table cell, including an
 * element (string, int, or Drawable) to display within the cell and
 * the cell's size.
 *
 * @see Table
 */
public class TableCell
{
/**
 * Constant for getElementType()
 */
public static final int TYPE_NONE     = 0;

/**
 * Constant for getElementType()
 */
public static final int TYPE_INT      = 1;

/**
 * Constant for getElementType()
 */
public static final int TYPE_STRING   = 2;

/**
 * Constant for getElementType()
 */
public static final int TYPE_DRAWABLE = 3;


//----------------------------------------------------------------------
// Member data
//----------------------------------------------------------------------

int   mWidth;
int   mHeight;
int   mColSpan = 1;
int   mRowSpan = 1;
int   mForegroundColor;
int   mBackgroundColor = -1;
int   mAlignFlag;
int   mElementType;
int   mIntValue;
String mStringValue;
Font  mFont;
Table mParent;


//----------------------------------------------------------------------
// Methods
//----------------------------------------------------------------------

public void setParent(Table parent) { mParent = parent; }

/**
 * Specifies the width and height of this cell and notifies the
 * parent Table, if any, that the size has changed.
 */
public void setSize(int width, int height)
{
    mWidth  = width;
    mHeight = height;

    // The parent is told about the new size only when the cell has one.
    if (mParent != null)
        mParent.sizeChanged();
}

/**
 * Returns the width of this cell
 */
public int getWidth() { return mWidth; }

/**
 * Returns the height of this cell
 */
public int getHeight() { return mHeight; }

/**
 * Specifies the this cell occupies 1 or more columns in the table.
 * The default is 1
 */
public void setColSpan(int colSpan) { mColSpan = colSpan; }

/**
 * Returns the number of columns that this cell occupies. The default is 1.
 */
public int getColSpan() { return mColSpan; }

/**
 * Specifies the this cell occupies 1 or more rows in the table.
 * The default is 1
 */
public void setRowSpan(int rowSpan) { mRowSpan = rowSpan; }

/**
 * Returns the number of rows that this cell occupies. The default is 1.
 */
public int getRowSpan() { return mRowSpan; }

/**
 * Sets the alignment for this cell.
 * 0 for left-aligned, 1 for right-aligned, any other value for centered
 */
public void setAlignment(int alignFlag)
{
    mAlignFlag = alignFlag;
}

/**
 * Gets alignment for this cell.
 * See setAlignment() for a description of the return value
 */
public int getAlignment()
{
    return mAlignFlag;
}

/**
 * specifies the font to use for rendering the text when the cell type is integer
 * or string
 */
public void setFont(Font font)
{
    // A null font is ignored, so once a font is set the cell never falls back to the pen's font.
    if (font != null)
        mFont = font;
}

/**
 * Specifies the foreground color of this cell
 */
public final void setForegroundColor(int color)
{
    mForegroundColor = color;
}

/**
 * Retrieves the cell's foreground color.
 */
public final int getForegroundColor() { return mForegroundColor; }

/**
 * Specifies the background color of this cell.
 * The default color is -1, which means no background is filled.
 */
public final void setBackgroundColor(int color)
{
    mBackgroundColor = color;
}

/**
 * Retrieves the cell's background color.
 */
public final int getBackgroundColor() { return mBackgroundColor; }

/**
 * Retrieves the element type of this cell.
 *
 * @return one of TYPE_NONE (0), TYPE_INT (1), TYPE_STRING (2) or TYPE_DRAWABLE (3)
 */
public int getElementType() { return mElementType; }

/**
 * Retrieves the cell's element as an int. This is only valid if the
 * element type of this cell is TYPE_INT.
 */
public int getElementAsInt() { return mIntValue; }

/**
 * Specifies the element of this cell as an int.
 * If the cell is then rendered, the int will be stringified and rendered
 * using the font specified by setFont()
 */
public void setElementToInt(int element)
{
    mIntValue = element;
    mElementType = TYPE_INT;
}

/**
 * Retrieves the cell's element as a string. This is only valid if the
 * element type of this cell is TYPE_STRING.
 */
public String getElementAsString() { return mStringValue; }

/**
 * Specifies the element of this cell as a String.
 * If the cell is then rendered, the String will be rendered
 * using the font specified by setFont()
 */
public void setElementToString(String element)
{
    mStringValue = element;
    mElementType = TYPE_STRING;
}

/**
 * Returns the cell's element as a Drawable. Always returns null.
 */
public View getElementAsDrawable() { return null; }

/**
 * Marks the element of this cell as a Drawable.
 * The Drawable itself is not stored.
 */
public void setElementToDrawable(View theDrawable)
{
    mElementType = TYPE_DRAWABLE;
}


/**
 * Called by Table when the cell needs to be redrawn.
 * pen and rect tell you where to draw.
 * Subclasses may override this method to perform their own drawing.
 */
public void paint(Pen pen, Rect rect)
{
    // Fill background
    //
    if (mBackgroundColor != -1)
    {
        // A colour of -1 means no fill, so -1 can never be used as a real fill colour.
        pen.setColor(mBackgroundColor);
        pen.fillRect(rect.left, rect.top, rect.right, rect.bottom);
    }

    pen.setColor(mForegroundColor);
    // Font is chosen in order: the cell's font, then the pen's current font, then the system font,
    // so text is always drawn with some font.
    Font font = mFont != null ? mFont : pen.getFont();
    if (font == null)
        font = Font.findSystemFont();
    // Text is drawn at rect.top plus the ascent, so the tops of the glyphs line up with the top of
    // the cell.
    int fontTopToBaseline = font.getAscent();

    switch (mElementType)
    {
    case TYPE_NONE:
        break;
    case TYPE_INT:
        // An int element is rendered by turning it into text stored in mStringValue, so afterwards
        // getElementAsString() returns that text (for example "42") rather than any string set
        // earlier.
        mStringValue = "" + mIntValue;
        // and fall through
    case TYPE_STRING: {
        int padding = 1;
        int offset;

        // A null string draws nothing.
        if (mStringValue == null)
            break;

        // Offsets are relative to rect.left. In a 40-pixel cell with 30-pixel text, left gives 1,
        // right gives 40 - 30 - 1 = 9, and center gives (40 - 30) / 2 = 5. If the text is wider
        // than the cell, the offset goes negative.
        if (mAlignFlag == 0)       // left aligned
            offset = padding;
        else if (mAlignFlag == 1)  // right aligned
            offset = rect.getWidth() - font.getWidth(mStringValue) - padding;
        else                       // center aligned
            offset = (rect.getWidth() - font.getWidth(mStringValue)) / 2;

        // The pen keeps this font after paint returns.
        pen.setFont(font);
        pen.drawText(rect.left + offset,
                     rect.top + fontTopToBaseline,
                     mStringValue);

        break;
    }
    default:
        // TYPE_DRAWABLE also ends here, so nothing is drawn for it.
        break;
    }
}

/**
 * The foreground defaults to 0, which is black for an RGB value.
 */
public TableCell() { mForegroundColor = 0x000000; }

/**
 * Constructs a TableCell which is a child of the Table you pass to this
 * constructor.
 */
public TableCell(Table theTable) {
    this();
    mParent = theTable;
}

}
