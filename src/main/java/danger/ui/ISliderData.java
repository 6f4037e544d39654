/*
 * Declares get and set pairs for a slider's title, value, minimum, maximum, slider-portion width,
 * type, bitmaps and description; no method here checks one value against another.
 */
package danger.ui;

public interface ISliderData {
    /**
     * Three distinct int constants, 1, 2 and 3; the interface itself does not tie them to
     * setSliderType or check any value passed in.
     */
    public static final int kCompressed = 1;
    public static final int kUncompressed = 2;
    public static final int kWindowOnly = 3;

    public void setTitle(String title);
    public void setValue(int value);
    public void setMinValue(int value);
    public void setMaxValue(int value);
    public void setSliderPortionWidth(int sliderPortionWidth);
    public void setSliderType(int sliderType);
    public void setBitmaps(Bitmap[] bitmaps);
    public void setDescription(String description);

    public String getTitle();
    public int getValue();
    public int getMinValue();
    public int getMaxValue();
    public int getSliderPortionWidth();
    public int getSliderType();
    public Bitmap[] getBitmaps();
    public String getDescription();
}
