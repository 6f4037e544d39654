package danger.ui.photopicker;

/**
 * The three pictures the simulator "captures" in turn. Their bytes become the raw data of a
 * simulator photo (raw type 3), which is never decoded: the review and browser views show the
 * system placeholder bitmaps (ID_PhotoTestData2..4) instead, so the data is a blank placeholder
 * that only names the picture's size.
 */
public class PhotoPickerTestData
{
	public static String kStrBitmap2 = "blank 96x72 simulator photo 2";
	public static String kStrBitmap3 = "blank 96x72 simulator photo 3";
	public static String kStrBitmap4 = "blank 96x72 simulator photo 4";
}
