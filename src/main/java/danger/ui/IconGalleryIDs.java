/*
 * Defines the bitmap IDs for the icon gallery as six blocks of sixteen negative int constants, one
 * block per family and size; IconGallery implements this interface, so its lookup tables name them
 * unqualified and hand them to Bitmaps.get. Within a block the suffix counts up while the value
 * counts down by one from the block's base, so suffix NN equals the base minus (NN - 1). Blocks
 * start a hundred apart, from -6000 to -6500, so no two constants share a value.
 */
package danger.ui;

public interface IconGalleryIDs {
    /**
     * Contacts, small: base -6000, so _01 is -6000 and _16 is -6015. IconGallery places this block
     * in row kFamily_Contacts of mFamiliesSmall, where array index i holds suffix i + 1.
     */
    public static final int ID_ICON_CONTACTS_SMALL_01 = -6000;
    public static final int ID_ICON_CONTACTS_SMALL_02 = -6001;
    public static final int ID_ICON_CONTACTS_SMALL_03 = -6002;
    public static final int ID_ICON_CONTACTS_SMALL_04 = -6003;
    public static final int ID_ICON_CONTACTS_SMALL_05 = -6004;
    public static final int ID_ICON_CONTACTS_SMALL_06 = -6005;
    public static final int ID_ICON_CONTACTS_SMALL_07 = -6006;
    public static final int ID_ICON_CONTACTS_SMALL_08 = -6007;
    public static final int ID_ICON_CONTACTS_SMALL_09 = -6008;
    public static final int ID_ICON_CONTACTS_SMALL_10 = -6009;
    public static final int ID_ICON_CONTACTS_SMALL_11 = -6010;
    public static final int ID_ICON_CONTACTS_SMALL_12 = -6011;
    public static final int ID_ICON_CONTACTS_SMALL_13 = -6012;
    public static final int ID_ICON_CONTACTS_SMALL_14 = -6013;
    public static final int ID_ICON_CONTACTS_SMALL_15 = -6014;
    public static final int ID_ICON_CONTACTS_SMALL_16 = -6015;
    /**
     * Contacts, medium: base -6100; for example, _11 is -6100 - 10 = -6110, reached by
     * IconGallery.getIcon(kFamily_Contacts, kSize_Medium, 10).
     */
    public static final int ID_ICON_CONTACTS_MEDIUM_01 = -6100;
    public static final int ID_ICON_CONTACTS_MEDIUM_02 = -6101;
    public static final int ID_ICON_CONTACTS_MEDIUM_03 = -6102;
    public static final int ID_ICON_CONTACTS_MEDIUM_04 = -6103;
    public static final int ID_ICON_CONTACTS_MEDIUM_05 = -6104;
    public static final int ID_ICON_CONTACTS_MEDIUM_06 = -6105;
    public static final int ID_ICON_CONTACTS_MEDIUM_07 = -6106;
    public static final int ID_ICON_CONTACTS_MEDIUM_08 = -6107;
    public static final int ID_ICON_CONTACTS_MEDIUM_09 = -6108;
    public static final int ID_ICON_CONTACTS_MEDIUM_10 = -6109;
    public static final int ID_ICON_CONTACTS_MEDIUM_11 = -6110;
    public static final int ID_ICON_CONTACTS_MEDIUM_12 = -6111;
    public static final int ID_ICON_CONTACTS_MEDIUM_13 = -6112;
    public static final int ID_ICON_CONTACTS_MEDIUM_14 = -6113;
    public static final int ID_ICON_CONTACTS_MEDIUM_15 = -6114;
    public static final int ID_ICON_CONTACTS_MEDIUM_16 = -6115;
    /**
     * Contacts, large: base -6200, running to -6215; this block is row 0 of mFamiliesLarge.
     */
    public static final int ID_ICON_CONTACTS_LARGE_01 = -6200;
    public static final int ID_ICON_CONTACTS_LARGE_02 = -6201;
    public static final int ID_ICON_CONTACTS_LARGE_03 = -6202;
    public static final int ID_ICON_CONTACTS_LARGE_04 = -6203;
    public static final int ID_ICON_CONTACTS_LARGE_05 = -6204;
    public static final int ID_ICON_CONTACTS_LARGE_06 = -6205;
    public static final int ID_ICON_CONTACTS_LARGE_07 = -6206;
    public static final int ID_ICON_CONTACTS_LARGE_08 = -6207;
    public static final int ID_ICON_CONTACTS_LARGE_09 = -6208;
    public static final int ID_ICON_CONTACTS_LARGE_10 = -6209;
    public static final int ID_ICON_CONTACTS_LARGE_11 = -6210;
    public static final int ID_ICON_CONTACTS_LARGE_12 = -6211;
    public static final int ID_ICON_CONTACTS_LARGE_13 = -6212;
    public static final int ID_ICON_CONTACTS_LARGE_14 = -6213;
    public static final int ID_ICON_CONTACTS_LARGE_15 = -6214;
    public static final int ID_ICON_CONTACTS_LARGE_16 = -6215;
    /**
     * Calendar, small: base -6300. The calendar blocks follow all three contacts blocks, so the
     * bases go contacts small, medium and large, then calendar small, medium and large, each 100
     * lower than the one before.
     */
    public static final int ID_ICON_CALENDAR_SMALL_01 = -6300;
    public static final int ID_ICON_CALENDAR_SMALL_02 = -6301;
    public static final int ID_ICON_CALENDAR_SMALL_03 = -6302;
    public static final int ID_ICON_CALENDAR_SMALL_04 = -6303;
    public static final int ID_ICON_CALENDAR_SMALL_05 = -6304;
    public static final int ID_ICON_CALENDAR_SMALL_06 = -6305;
    public static final int ID_ICON_CALENDAR_SMALL_07 = -6306;
    public static final int ID_ICON_CALENDAR_SMALL_08 = -6307;
    public static final int ID_ICON_CALENDAR_SMALL_09 = -6308;
    public static final int ID_ICON_CALENDAR_SMALL_10 = -6309;
    public static final int ID_ICON_CALENDAR_SMALL_11 = -6310;
    public static final int ID_ICON_CALENDAR_SMALL_12 = -6311;
    public static final int ID_ICON_CALENDAR_SMALL_13 = -6312;
    public static final int ID_ICON_CALENDAR_SMALL_14 = -6313;
    public static final int ID_ICON_CALENDAR_SMALL_15 = -6314;
    public static final int ID_ICON_CALENDAR_SMALL_16 = -6315;
    /**
     * Calendar, medium: base -6400; _07 is -6400 - 6 = -6406, the value at index 6 of row
     * kFamily_Calendar in mFamiliesMedium.
     */
    public static final int ID_ICON_CALENDAR_MEDIUM_01 = -6400;
    public static final int ID_ICON_CALENDAR_MEDIUM_02 = -6401;
    public static final int ID_ICON_CALENDAR_MEDIUM_03 = -6402;
    public static final int ID_ICON_CALENDAR_MEDIUM_04 = -6403;
    public static final int ID_ICON_CALENDAR_MEDIUM_05 = -6404;
    public static final int ID_ICON_CALENDAR_MEDIUM_06 = -6405;
    public static final int ID_ICON_CALENDAR_MEDIUM_07 = -6406;
    public static final int ID_ICON_CALENDAR_MEDIUM_08 = -6407;
    public static final int ID_ICON_CALENDAR_MEDIUM_09 = -6408;
    public static final int ID_ICON_CALENDAR_MEDIUM_10 = -6409;
    public static final int ID_ICON_CALENDAR_MEDIUM_11 = -6410;
    public static final int ID_ICON_CALENDAR_MEDIUM_12 = -6411;
    public static final int ID_ICON_CALENDAR_MEDIUM_13 = -6412;
    public static final int ID_ICON_CALENDAR_MEDIUM_14 = -6413;
    public static final int ID_ICON_CALENDAR_MEDIUM_15 = -6414;
    public static final int ID_ICON_CALENDAR_MEDIUM_16 = -6415;
    /**
     * Calendar, large: base -6500, ending at -6515, the lowest value here. A seventeenth icon in
     * any block would also need an entry in IconGallery's matching table row, because getIconCount
     * reads the row length, not these constants.
     */
    public static final int ID_ICON_CALENDAR_LARGE_01 = -6500;
    public static final int ID_ICON_CALENDAR_LARGE_02 = -6501;
    public static final int ID_ICON_CALENDAR_LARGE_03 = -6502;
    public static final int ID_ICON_CALENDAR_LARGE_04 = -6503;
    public static final int ID_ICON_CALENDAR_LARGE_05 = -6504;
    public static final int ID_ICON_CALENDAR_LARGE_06 = -6505;
    public static final int ID_ICON_CALENDAR_LARGE_07 = -6506;
    public static final int ID_ICON_CALENDAR_LARGE_08 = -6507;
    public static final int ID_ICON_CALENDAR_LARGE_09 = -6508;
    public static final int ID_ICON_CALENDAR_LARGE_10 = -6509;
    public static final int ID_ICON_CALENDAR_LARGE_11 = -6510;
    public static final int ID_ICON_CALENDAR_LARGE_12 = -6511;
    public static final int ID_ICON_CALENDAR_LARGE_13 = -6512;
    public static final int ID_ICON_CALENDAR_LARGE_14 = -6513;
    public static final int ID_ICON_CALENDAR_LARGE_15 = -6514;
    /**
     * Last entry of the last block; its index in the IconGallery row is 15, the highest index
     * getIcon accepts without falling into its catch.
     */
    public static final int ID_ICON_CALENDAR_LARGE_16 = -6515;
}
