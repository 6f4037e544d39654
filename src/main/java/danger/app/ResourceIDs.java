/*
 * Declares a table of named int constants and nothing else: no methods, no state and no code that
 * runs. Nearly all values are negative and fall into separate numeric bands. Within a band the
 * numbers mostly run one apart or ten apart. Several numbered series can therefore be computed
 * from their first member, such as the digits, speaker levels, hint bitmaps and the four-frame
 * signal groups. Every negative value in the file is distinct. The only positive values are four
 * dialog-item constants, and all four equal 1.
 */
package danger.app;

/**
 * As interface fields, every member here is public, static and final whether or not those
 * modifiers are written. A class can implement the interface to use the names unqualified, or
 * write ResourceIDs.NAME. All members are int compile-time constants, so the Java compiler copies
 * each literal value into every class that uses it. After a number here changes, each of those
 * classes must be recompiled, or it keeps the old value.
 */
public interface ResourceIDs
{
    /**
     * Battery entries come in pairs: each base ID is even and its _i companion is the next lower
     * number, e.g. ID_Icon_BatteryHot is -1108 and ID_Icon_BatteryHot_i is -1109. The band from
     * -1106 to -1189 is one unbroken descending run shared by icon and alert constants. A new
     * entry cannot be added inside it without renumbering others or using a gap elsewhere.
     */
    public static final int ID_Icon_BatteryFrame                                = -1106;    
    public static final int ID_Icon_BatteryFrame_i                              = -1107;    
    public static final int ID_Icon_BatteryHot                                  = -1108;    
    public static final int ID_Icon_BatteryHot_i                                = -1109;
    public static final int ID_Icon_BatteryCold                                 = -1110;
    public static final int ID_Icon_BatteryCold_i                               = -1111;
    public static final int ID_Icon_BatteryCharge                               = -1112;    
    public static final int ID_Icon_BatteryCharge_i                             = -1113;    
    public static final int ID_Icon_BatteryLow                                  = -1114;
    public static final int ID_Icon_BatteryLow_i                                = -1115;
    /**
     * The tower pair keeps the battery pattern: the base is -1116 and its companion is one lower,
     * -1117.
     */
    public static final int ID_Icon_Sig_Tower                                   = -1116;
    public static final int ID_Icon_Sig_Tower_i                                 = -1117;
    /**
     * These four numbered frames run one after another, and their _i companions follow as a
     * separate block of four instead of alternating. Frame n is -1117 - n and its _i is -1121 - n,
     * so frame 3 is -1120 and frame 3 _i is -1124.
     */
    public static final int ID_Icon_Sig_xmit1                                   = -1118;
    public static final int ID_Icon_Sig_xmit2                                   = -1119;
    public static final int ID_Icon_Sig_xmit3                                   = -1120;
    public static final int ID_Icon_Sig_xmit4                                   = -1121;
    public static final int ID_Icon_Sig_xmit1_i                                 = -1122;
    public static final int ID_Icon_Sig_xmit2_i                                 = -1123;
    public static final int ID_Icon_Sig_xmit3_i                                 = -1124;
    public static final int ID_Icon_Sig_xmit4_i                                 = -1125;
    /**
     * The pairs from here to ID_Icon_Sig_Phone go back to the base-then-companion order, each
     * companion one below its base.
     */
    public static final int ID_Icon_Sig_RadioOff                                = -1126;
    public static final int ID_Icon_Sig_RadioOff_i                              = -1127;
    public static final int ID_Icon_Sig_NotReg                                  = -1128;  
    public static final int ID_Icon_Sig_NotReg_i                                = -1129;
    public static final int ID_Icon_Sig_NoSIM                                   = -1130;    
    public static final int ID_Icon_Sig_NoSIM_i                                 = -1131;
    /**
     * ID_Icon_Sig_Phone and its _i companion are not adjacent. kClearFlashAlert takes -1133, which
     * pushes ID_Icon_Sig_Phone_i to -1134. From there on, base IDs in this band are odd rather
     * than even. So "companion = base - 1" holds pair by pair, but no rule based on even or odd
     * position holds across the whole band.
     */
    public static final int ID_Icon_Sig_Phone                                   = -1132;
    /**
     * An alert constant placed inside the icon band. Its value lies between an icon and that
     * icon's companion, so reusing -1133 for an icon would make two names share one value.
     */
    public static final int kClearFlashAlert                                    = -1133;
    public static final int ID_Icon_Sig_Phone_i                                 = -1134;
    public static final int ID_Icon_Sig_Roam                                    = -1135;
    public static final int ID_Icon_Sig_Roam_i                                  = -1136;
    /**
     * Same block layout as the transmit frames. Frame n is -1136 - n and its _i is -1140 - n, so
     * ID_Icon_Sig_Gprs4 is -1140 and ID_Icon_Sig_Gprs4_i is -1144.
     */
    public static final int ID_Icon_Sig_Gprs1                                   = -1137;
    public static final int ID_Icon_Sig_Gprs2                                   = -1138;
    public static final int ID_Icon_Sig_Gprs3                                   = -1139;
    public static final int ID_Icon_Sig_Gprs4                                   = -1140;
    public static final int ID_Icon_Sig_Gprs1_i                                 = -1141;
    public static final int ID_Icon_Sig_Gprs2_i                                 = -1142;
    public static final int ID_Icon_Sig_Gprs3_i                                 = -1143;
    public static final int ID_Icon_Sig_Gprs4_i                                 = -1144;
    /**
     * A single pair between the numbered groups: base -1145, companion -1146.
     */
    public static final int ID_Icon_Sig_IP                                      = -1145;
    public static final int ID_Icon_Sig_IP_i                                    = -1146;
    /**
     * Frame n is -1146 - n and its _i is -1150 - n. For example, ID_Icon_Sig_Connect2 is -1148 and
     * ID_Icon_Sig_Connect2_i is -1152.
     */
    public static final int ID_Icon_Sig_Connect1                                = -1147;
    public static final int ID_Icon_Sig_Connect2                                = -1148;
    public static final int ID_Icon_Sig_Connect3                                = -1149;
    public static final int ID_Icon_Sig_Connect4                                = -1150;
    public static final int ID_Icon_Sig_Connect1_i                              = -1151;
    public static final int ID_Icon_Sig_Connect2_i                              = -1152;
    public static final int ID_Icon_Sig_Connect3_i                              = -1153;
    public static final int ID_Icon_Sig_Connect4_i                              = -1154;
    /**
     * Frame n is -1154 - n and its _i is -1158 - n. For example, ID_Icon_Sig_Login1 is -1155 and
     * ID_Icon_Sig_Login1_i is -1159, the last numbered frame block in this band.
     */
    public static final int ID_Icon_Sig_Login1                                  = -1155;
    public static final int ID_Icon_Sig_Login2                                  = -1156;
    public static final int ID_Icon_Sig_Login3                                  = -1157;
    public static final int ID_Icon_Sig_Login4                                  = -1158;
    public static final int ID_Icon_Sig_Login1_i                                = -1159;
    public static final int ID_Icon_Sig_Login2_i                                = -1160;
    public static final int ID_Icon_Sig_Login3_i                                = -1161;
    public static final int ID_Icon_Sig_Login4_i                                = -1162;
    public static final int ID_Icon_Sig_Connected                               = -1163;
    public static final int ID_Icon_Sig_Connected_i                             = -1164;
    public static final int ID_Icon_Sig_Tower_Large                             = -1165;  
    public static final int ID_Icon_Sig_Tower_Large_i                           = -1166;
    public static final int ID_Icon_Sig_Data                                    = -1167;
    public static final int ID_Icon_Sig_Data_i                                  = -1168;
    /**
     * A second alert constant inside the icon band, between ID_Icon_Sig_Data_i at -1168 and
     * ID_Email_Alert_Icon at -1170.
     */
    public static final int kClearAuthAlert                                     = -1169;
    /**
     * Five base/companion pairs fill -1170 through -1179, each companion one below its base.
     */
    public static final int ID_Email_Alert_Icon                                 = -1170;  
    public static final int ID_Email_Alert_Icon_i                               = -1171;
    public static final int ID_IM_Alert_Icon                                    = -1172;
    public static final int ID_IM_Alert_Icon_i                                  = -1173;
    public static final int ID_SMS_Alert_Icon                                   = -1174;
    public static final int ID_SMS_Alert_Icon_i                                 = -1175;
    public static final int ID_Voicemail_Alert_Icon                             = -1176;  
    public static final int ID_Voicemail_Alert_Icon_i                           = -1177;
    public static final int ID_PhoneForward_Icon                                = -1178;  
    public static final int ID_PhoneForward_Icon_i                              = -1179;
    /**
     * Ten alert constants fill -1180 through -1189 one apart and close the first band. The next
     * value used is -1317, so -1190 through -1316 are free as far as this interface goes.
     */
    public static final int kSystemUpgradeSuccessAlert                          = -1180;
    public static final int kSimLockedOutAlert                                  = -1181;
    public static final int kPUKAcceptedAlert                                   = -1182;
    public static final int kOptionalRegistrationAlert                          = -1183;
    public static final int kInvalidPasswordAlert                               = -1184;
    public static final int kAccountUpdateSuccessAlert                          = -1185;
    public static final int kNoHomeNetworkAlert                                 = -1186;
    public static final int kNetworkConnectFailedAlert                          = -1187;   
    public static final int kRadioErrorAlert                                    = -1188;
    public static final int kATChannelTimeoutAlert                              = -1189;
    
    /// Camera App
    public static final int ID_ICON_PHOTO_CAPTURE_REVIEW     	                = -1317;
    /**
     * The camera group runs from -1317 to -1328 one apart, twelve icon entries in all.
     */
    public static final int ID_ICON_PHOTO_CAPTURE_CONTINUOUS 	                = -1318;
    public static final int ID_ICON_PHOTO_CAPTURE_BUTTON     	                = -1319;
    public static final int ID_ICON_PHOTO_ROLLFULL           	                = -1320;
    public static final int ID_ICON_PHOTO_GALLERY_EMPTY      	                = -1321;
    public static final int ID_ICON_PHOTO_CAPTURE_SPLASH     	                = -1322;
    public static final int ID_ICON_PHOTO_CAMERA             	                = -1323;
    public static final int ID_ICON_PHOTO_FLIP               	                = -1324;
    public static final int ID_ICON_PHOTO_CHECK_FOCUS        	                = -1325;
    public static final int ID_ICON_PHOTO_CHECK_MARK         	                = -1326;
    public static final int ID_ICON_PHOTO_LEFT_ARROW         	                = -1327;
    public static final int ID_ICON_PHOTO_RIGHT_ARROW        	                = -1328;
    
    /**
     * A sound resource continues the same numbering right after the camera icons. The values in
     * this file do not encode what kind of resource a constant names.
     */
    public static final int ID_SOUND_PHOTO_CAPTURE_CLICK     	                = -1329;
    
    // Number Digits
    // ------------------------------
    public static final int ID_DIGIT_ZERO                    	                = -1350;
    /**
     * The digits run one apart from ID_DIGIT_ZERO at -1350, so ID_DIGIT_ZERO - d gives the
     * constant for digit d. For example, 7 gives -1350 - 7 = -1357, which is ID_DIGIT_SEVEN. Any d
     * outside 0 to 9 falls into -1360 through -1372 or above -1350, where no constant is defined
     * here.
     */
    public static final int ID_DIGIT_ONE                                        = -1351;
    public static final int ID_DIGIT_TWO                                         = -1352;
    public static final int ID_DIGIT_THREE                                       = -1353;
    public static final int ID_DIGIT_FOUR                                        = -1354;
    public static final int ID_DIGIT_FIVE                                        = -1355;
    public static final int ID_DIGIT_SIX                                         = -1356;
    public static final int ID_DIGIT_SEVEN                                       = -1357;
    public static final int ID_DIGIT_EIGHT                                       = -1358;
    public static final int ID_DIGIT_NINE                                        = -1359;

    /**
     * A new run starts after a gap and covers -1373 through -1378, one apart.
     */
    public static final int ID_LARGE_ASTERISK                                    = -1373;
    public static final int ID_SLEEPSCREEN_WAKEHINT		                         = -1374;
    public static final int ID_SLEEPSCREEN_BACKGROUND                            = -1375;
    public static final int ID_PRIVACYSCREEN_WIDGET                              = -1376;
    public static final int ID_PRIVACYSCREEN_OVAL                                = -1377;
    public static final int ID_LUGGAGETAG                                        = -1378;

    // Partner Logos
    // ------------------------------
    public static final int ID_DANGER_LICENSE_BANNER                             = -1418;
    /**
     * The three entries from -1418 to -1420 run one apart. -1421 and -1422 are then skipped before
     * the titlebar and logo constants.
     */
    public static final int ID_PARTNER_LOGO                                      = -1419;
    public static final int ID_PARTNER_BANNER                                    = -1420;

    /**
     * These two values, -1423 and -1424, lead straight into the icon run at -1425 without a gap.
     */
    public static final int ID_HIPTOP_TITLEBAR_BANNER                            = -1423;
    public static final int ID_HIPTOP_LOGO                                       = -1424;

    // Icons
    // ------------------------------
    public static final int ID_ARROW_TINY_LEFT                                   = -1425;
    /**
     * One continuous run from -1425 to -1436 spans this heading and the next two. A new icon
     * cannot be placed here without shifting later IDs, even though it lies under a separate
     * heading.
     */
    public static final int ID_ARROW_TINY_RIGHT                                  = -1426;
    public static final int ID_ICON_NOTICE                                       = -1427;
    public static final int ID_ICON_STOP                                         = -1428;
    public static final int ID_ICON_ERROR_ALERT                                  = -1429;
    public static final int ID_ICON_USE_KEYBOARD                                 = -1430;
    public static final int ID_ICON_LOCKED                                       = -1431;
    public static final int ID_ICON_UNLOCKED                                     = -1432;
    public static final int ID_ICON_CAUTION					     = -1433;
    
    // System DataIcons
    // ------------------------------
    public static final int ID_SIM                               	             = -1434;
    /**
     * Still part of the run that started at -1425: -1434 and -1435, followed by -1436 under the
     * next heading.
     */
    public static final int ID_BrokenImageIcon               	                 = -1435;
    
    // Keyboard Hints Map
    // ------------------------------
    public static final int ID_ICON_KEYBOARD_MEDIUM                              = -1436;

    // Scrollbar Arrows
    // ------------------------------
    public static final int ID_SCROLL_THUMB_UP                                   = -1500;
    /**
     * The two scroll thumbs are -1500 and -1501, alone in their hundred.
     */
    public static final int ID_SCROLL_THUMB_DOWN                                 = -1501;

    /**
     * Three lock-related IDs, -1600 to -1602, one apart.
     */
    public static final int ID_KEYGUARD_ICON                                     = -1600;
    public static final int ID_LOCK_ICON                                         = -1601;
    public static final int ID_LOCK_ICON2                                        = -1602;

    // Menu Command Keys
    // ------------------------------
    public static final int ID_MENU_SHORTCUT_BACK                                = -1700;
    /**
     * Eight menu shortcut constants fill -1700 through -1707 one apart.
     */
    public static final int ID_MENU_SHORTCUT_DIAMOND                             = -1701;
    public static final int ID_MENU_SHORTCUT_DISCARD                             = -1702;
    public static final int ID_MENU_SHORTCUT_JUMP                                = -1703;
    public static final int ID_MENU_SHORTCUT_LEFT                                = -1704;
    public static final int ID_MENU_SHORTCUT_RETURN                              = -1705;
    public static final int ID_MENU_SHORTCUT_RIGHT                               = -1706;
    public static final int ID_MENU_SHORTCUT_POWER                               = -1707;

    /**
     * The speaker levels step by 20 while the IDs step by 1. Level L (0, 20, … 100) maps to -1805
     * + L / 20, so level 60 gives -1805 + 3 = -1802, which is ID_Speaker60. A level that is not a
     * multiple of 20 has no constant of its own.
     */
    public static final int ID_Speaker100                                        = -1800;
    public static final int ID_Speaker80                                         = -1801;
    public static final int ID_Speaker60                                         = -1802;
    public static final int ID_Speaker40                                         = -1803;
    public static final int ID_Speaker20                                         = -1804;
    public static final int ID_Speaker0                                          = -1805;
    /**
     * The numbering continues past the speaker levels through -1808, so these three are not part
     * of the level formula.
     */
    public static final int ID_Buzz                                              = -1806;
    public static final int ID_Flash                                             = -1807;
    public static final int ID_Dot                                               = -1808;
    
    // Icons
    // ------------------------------
    public static final int ID_BUTTON_SHORTCUT_BACK                              = -1900;
    /**
     * The back button sits alone at -1900. The slider entries start again at -1910 and run one
     * apart to -1912.
     */
    public static final int ID_SLIDER_ARROW_UP                                   = -1910;
    public static final int ID_SLIDER_ARROW_DOWN                                 = -1911;
    public static final int ID_SLIDER_THUMB                                      = -1912;
    /**
     * The menu icons step by ten, from -3000 to -3070, eight entries in all, with nine unused
     * numbers between each pair.
     */
    public static final int ID_MENU_ICON_ADD_CONTACT                             = -3000;
    public static final int ID_MENU_ICON_ATTACH_PHOTO                            = -3010;
    public static final int ID_MENU_ICON_CALL_BACK                               = -3020;
    public static final int ID_MENU_ICON_MAIL_ATTACH                             = -3030;
    public static final int ID_MENU_ICON_PENCIL                                  = -3040;
    public static final int ID_MENU_ICON_PHONE                                   = -3050;
    public static final int ID_MENU_ICON_SETTINGS                                = -3060;
    public static final int ID_MENU_ICON_TRASH                                   = -3070;
    /**
     * The fifteen hint bitmaps run one apart, so ID_BITMAP_HINTS_n is -4099 - n. For example, n =
     * 1 gives -4100 and n = 15 gives -4114. The two-digit names start at 01, not 00.
     */
    public static final int ID_BITMAP_HINTS_01                                   = -4100;
    public static final int ID_BITMAP_HINTS_02                                   = -4101;
    public static final int ID_BITMAP_HINTS_03                                   = -4102;
    public static final int ID_BITMAP_HINTS_04                                   = -4103;
    public static final int ID_BITMAP_HINTS_05                                   = -4104;
    public static final int ID_BITMAP_HINTS_06                                   = -4105;
    public static final int ID_BITMAP_HINTS_07                                   = -4106;
    public static final int ID_BITMAP_HINTS_08                                   = -4107;
    public static final int ID_BITMAP_HINTS_09                                   = -4108;
    public static final int ID_BITMAP_HINTS_10                                   = -4109;
    public static final int ID_BITMAP_HINTS_11                                   = -4110;
    public static final int ID_BITMAP_HINTS_12                                   = -4111;
    public static final int ID_BITMAP_HINTS_13                                   = -4112;
    public static final int ID_BITMAP_HINTS_14                                   = -4113;
    public static final int ID_BITMAP_HINTS_15                                   = -4114;
    /**
     * Four phone entries step by ten from -5000 to -5030.
     */
    public static final int ID_PHONE_MISSED_ICON                                 = -5000;
    public static final int ID_PHONE_INCOMING_ICON                               = -5010;
    public static final int ID_PHONE_OUTGOING_ICON                               = -5020;
    public static final int ID_PHONE_VOICE_MAIL_BITMAP                           = -5030;
    /**
     * The long run from -7000 to -7560 steps by ten. -7251 is the only value off that step.
     */
    public static final int ID_ArrowDownBlackIcon                                = -7000;
    public static final int ID_ArrowDownWhiteIcon                                = -7010;
    public static final int ID_ArrowUpBlackIcon                                  = -7020;
    public static final int ID_BrowserIconSmall                                  = -7030;
    public static final int ID_ChatIconSmall                                     = -7040;
    public static final int ID_CheckBoxOffDisabled                               = -7050;
    public static final int ID_CheckBoxOff                                       = -7060;
    public static final int ID_CheckBoxOnDisabled                                = -7070;
    public static final int ID_CheckBoxOn                                        = -7080;
    public static final int ID_CheckMark                                         = -7090;
    public static final int ID_ChooserIcon                                       = -7100;
    public static final int ID_ClosedFolderIcon                                  = -7110;
    public static final int ID_ClosedInboxFolderIcon                             = -7120;
    public static final int ID_ClosedSentItemsFolderIcon                         = -7130;
    public static final int ID_ClosedTrashFolderIcon                             = -7140;
    public static final int ID_DiamondCheckMark                                  = -7150;
    public static final int ID_DoubleArrows                                      = -7160;
    public static final int ID_DownArrowIcon                                     = -7170;
    public static final int ID_EmailIconSmall                                    = -7180;
    public static final int ID_GenericLargeIcon                                  = -7190;
    public static final int ID_GenericUserIcon                                   = -7200;
    public static final int ID_HorizGrayDottedLine                               = -7210;
    public static final int ID_LightbulbIcon                                     = -7220;
    public static final int ID_MailBoxIconSmall                                  = -7230;
    public static final int ID_MarqueeTail                                       = -7240;
    public static final int ID_MenuArrows                                        = -7250;
    /**
     * Uses -7251, one step past ID_MenuArrows at -7250. It is the only member of the ten-step run
     * that is not a multiple of ten.
     */
    public static final int ID_MenuArrowsFocused                                 = -7251;
    public static final int ID_MenuMark                                          = -7260;
    public static final int ID_NetActive                                         = -7270;
    public static final int ID_OpenFolderIcon                                    = -7280;
    public static final int ID_OpenInboxFolderIcon                               = -7290;
    public static final int ID_OpenSentItemsFolderIcon                           = -7300;
    public static final int ID_OpenTrashFolderIcon                               = -7310;
    public static final int ID_PencilIconSmall                                   = -7320;
    public static final int ID_PhoneIconSmall                                    = -7330;
    public static final int ID_PrefsIconSmall                                    = -7340;
    /**
     * The three bar pieces are -7350, -7360 and -7370, ten apart.
     */
    public static final int ID_ProgressBarLeftCap                                = -7350;
    public static final int ID_ProgressBarMiddle                                 = -7360;
    public static final int ID_ProgressBarRightCap                               = -7370;
    /**
     * The waiting frames keep the ten-step, so frame n is -7370 - 10n. For example, frame 1 is
     * -7380 and frame 4 is -7410.
     */
    public static final int ID_ProgressBarWaiting1                               = -7380;
    public static final int ID_ProgressBarWaiting2                               = -7390;
    public static final int ID_ProgressBarWaiting3                               = -7400;
    public static final int ID_ProgressBarWaiting4                               = -7410;
    /**
     * Four radio button states follow the same order as the four check box states above: off
     * disabled, off, on disabled, on, ten apart.
     */
    public static final int ID_RadioButtonOffDisabled                            = -7420;
    public static final int ID_RadioButtonOff                                    = -7430;
    public static final int ID_RadioButtonOnDisabled                             = -7440;
    public static final int ID_RadioButtonOn                                     = -7450;
    public static final int ID_SearchIcon                                        = -7460;
    public static final int ID_SubMenuMark                                       = -7470;
    public static final int ID_TextArrowDown                                     = -7480;
    public static final int ID_TextArrowUp                                       = -7490;
    public static final int ID_TinyFlag                                          = -7500;
    public static final int ID_MonthIcon                                         = -7510;
    /**
     * The five log view entries close the ten-step run at -7560.
     */
    public static final int ID_LogViewFirstMissed                                = -7520;
    public static final int ID_LogViewInArrow                                    = -7530;
    public static final int ID_LogViewOutArrow                                   = -7540;
    public static final int ID_LogViewScrollDown                                 = -7550;
    public static final int ID_LogViewScrollUp                                   = -7560;
  
    // Intl Strings
    // ------------------------------
    public static final int kGMTOffsetDialogTitle                                = -8000;
    /**
     * The three intl string constants run one apart from -8000 to -8002.
     */
    public static final int kOffset                                              = -8001;
    public static final int kGMTOffsetMsg                                        = -8002;
    
    // Photo Browser Test Images
    // ------------------------------
    public static final int ID_PhotoTestData2                                    = -10000;
    /**
     * The entries under this heading step by ten from -10000 to -10050. Then -10060 and -10061 sit
     * one apart, and the system alert block follows at -10062 with no gap.
     */
    public static final int ID_PhotoTestData3                                    = -10010;
    public static final int ID_PhotoTestData4                                    = -10020;
    public static final int ID_PhotoBrowserLoading                               = -10030;
    public static final int ID_BITMAP_SPEAKER                                    = -10040;
    public static final int ID_ChooserLeftSide                                   = -10050;
    public static final int ID_NavArrowLeft                                      = -10060;
    public static final int ID_NavArrowRight                                     = -10061;

    // System Alerts
    // ------------------------------
    public static final int kAttemptingSIMUnlockAlert                            = -10062;
    /**
     * Five alert constants fill -10062 through -10066 one apart, right after ID_NavArrowRight at
     * -10061.
     */
    public static final int kLockedBuildAlert                                    = -10063;
    public static final int kConfirmPowerOffAlert                                = -10064;
    public static final int kUpgradeCleanupAlert                                 = -10065;
    public static final int kPoweringOffAlert				         = -10066;
    
    // Command IDs
    //
    // NOTE: some of these are under 1000 and above 0
    //
    // ------------------------------
    // Shared Dialog Items
    // ------------------------------
    public static final int kID_ShowLoginButton                                  = 1;
    /**
     * All four dialog-item constants equal 1 and so compare equal. Code cannot tell them apart by
     * value, and two of them cannot both label cases in one switch, because Java rejects duplicate
     * case constants. They are the only positive values in the interface.
     */
    public static final int kID_ConnectButton                                    = 1;
    public static final int kID_ReportButton                                     = 1;
    public static final int kID_ATReportButton                                   = 1;
    
    // ------------------------------
    // Intl Tables
    // ------------------------------
    public static final int kSpecialCharacterQuickPicks                          = -11000;
    /**
     * The three intl table constants run one apart from -11000 and are the most negative values in
     * the interface.
     */
    public static final int kSpecialCharacterBigGrid                             = -11001;
    public static final int kUnicodeCodePageData                                 = -11002;
}
