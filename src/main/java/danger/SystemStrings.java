/*
 * Defines each named system string as a negative int ID, from -9000 down to -9385; the text itself
 * is not held here. Interface fields are implicitly public static final, so any class can read
 * them as SystemStrings.kRsrc_X, and a class that implements the interface can use the bare names.
 * Because each value is a compile-time constant, javac copies the number into every class that
 * reads it. Changing a value therefore reaches a caller only after that caller is recompiled. No
 * two names here share a value, so a new entry needs a number not yet used.
 */
package danger;

//
// STRING RESOURCES
//

public interface SystemStrings
{
    /**
     * IDs start at -9000 and count down by one per entry. For most of this file the names follow
     * text sort order and the values follow that order, so kRsrc_ATChannelStatus is -9000 and
     * kRsrc_ATChannelTimeout is -9001.
     */
    int kRsrc_ATChannelStatus = -9000;
    int kRsrc_ATChannelTimeout = -9001;
    int kRsrc_AboutToPowerOffDialogTitle = -9002;
    int kRsrc_AboutToPowerOffMessage = -9003;
    int kRsrc_AccountDisabledLabel = -9004;
    int kRsrc_AccountDisabledMessage = -9005;
    int kRsrc_ActivationMessage = -9006;
    int kRsrc_AdvancedStrings = -9007;
    int kRsrc_AtCommandTimeout = -9008;
    int kRsrc_AtoZ = -9009;
    int kRsrc_AttachChecked = -9010;
    int kRsrc_AttemptingSIMUnlockLabel = -9011;
    int kRsrc_AttemptingSIMUnlockMessage = -9012;
    int kRsrc_AttemptingSignIn = -9013;
    int kRsrc_AudioInfoFormat = -9014;
    int kRsrc_AudioPreviewTitle = -9015;
    int kRsrc_AudioStopButtonTitle = -9016;
    int kRsrc_BadCmuxChecksum = -9017;
    int kRsrc_BasicStrings = -9018;
    int kRsrc_BrandName = -9019;
    int kRsrc_Brightness = -9020;
    int kRsrc_BrightnessLower = -9021;
    int kRsrc_Bytes = -9022;
    int kRsrc_Camera = -9023;
    int kRsrc_CameraNotDetected = -9024;
    int kRsrc_CameraNotDetectedDesc = -9025;
    int kRsrc_Cancel = -9026;
    int kRsrc_Capture = -9027;
    int kRsrc_CaptureNew = -9028;
    int kRsrc_ChangePINSucessMessage = -9029;
    int kRsrc_ChannelWriteTimeout = -9030;
    int kRsrc_ClearAuthSettingsLabel = -9031;
    int kRsrc_ClearAuthSettingsMsg = -9032;
    int kRsrc_ClearFlashSettingsLabel = -9033;
    int kRsrc_ClearFlashSettingsMsg = -9034;
    int kRsrc_ClockNotSetMessage = -9035;
    int kRsrc_ClockNotSetTitle = -9036;
    int kRsrc_Comma = -9037;
    int kRsrc_Confirm = -9038;
    int kRsrc_ConfirmPowerOffButton = -9039;
    int kRsrc_ConfirmPowerOffMessage = -9040;
    int kRsrc_ConfirmPowerOffTitle = -9041;
    int kRsrc_Connecting = -9042;
    int kRsrc_Continue = -9043;
    int kRsrc_Continuous = -9044;
    int kRsrc_Contrast = -9045;
    int kRsrc_ContrastLower = -9046;
    int kRsrc_Copy = -9047;
    int kRsrc_CustomerCareContact = -9048;
    int kRsrc_CustomizeLabel = -9049;
    int kRsrc_CustomizeRingtoneTitle = -9050;
    int kRsrc_Cut = -9051;
    /**
     * Names ending in StringPair, like DateStampStringPair, PhoneNumberStringPair,
     * TimeStampStringPair and UserIDStringPair further down, are single int IDs like the rest. The
     * one-to-one check on values covers them too.
     */
    int kRsrc_DateStampStringPair = -9052;
    int kRsrc_DateTime = -9053;
    int kRsrc_DefaultShortcuts = -9054;
    int kRsrc_DefaultSystemUpgradeLabel = -9055;
    int kRsrc_DefaultSystemUpgradeMessage = -9056;
    int kRsrc_DeleteSelection = -9057;
    int kRsrc_DeviceName = -9058;
    int kRsrc_DicardRingToneToMakeRoom = -9059;
    int kRsrc_Disable = -9060;
    int kRsrc_Discard = -9061;
    int kRsrc_DiscardChecked = -9062;
    int kRsrc_DiscardConfirmationMulti = -9063;
    int kRsrc_DiscardConfirmationSingle = -9064;
    int kRsrc_DiscardHighlighted = -9065;
    int kRsrc_DiscardPhoto = -9066;
    int kRsrc_DiscardPhotos = -9067;

    /**
     * The count skips -9068 here: DiscardPhotos is -9067 and DoSystemUpgradeLabel is -9069. No
     * name in this interface uses -9068.
     */
    int kRsrc_DoSystemUpgradeLabel = -9069;
    int kRsrc_DoSystemUpgradeMessage = -9070;
    int kRsrc_Done = -9071;
    int kRsrc_Edit = -9072;
    int kRsrc_Ellipsis = -9073;
    int kRsrc_EmergencyHelpText = -9074;
    int kRsrc_EmergencyPhone = -9075;
    int kRsrc_EmptyGallery = -9076;
    int kRsrc_Enable = -9077;
    int kRsrc_EnterNetPIN = -9078;
    int kRsrc_EnterNetPINLabel = -9079;
    int kRsrc_EnterNewPINLabel = -9080;
    int kRsrc_EnterNewPINMessage = -9081;
    int kRsrc_EnterPINCodeLabel = -9082;
    int kRsrc_EnterPINCodeMessage = -9083;
    int kRsrc_ErrRecordNotFound = -9084;
    int kRsrc_Error = -9085;
    int kRsrc_ExistingAccount = -9086;
    int kRsrc_FatalNetworkError = -9087;
    int kRsrc_FixedUserLoginMessage = -9088;
    int kRsrc_Flip = -9089;
    int kRsrc_FolderEditorDeleteMessage = -9090;
    int kRsrc_FullScreen = -9091;
    int kRsrc_Gallery = -9092;
    int kRsrc_IDTagDefaultMsg = -9093;
    int kRsrc_IconFamily_Calendar = -9094;
    int kRsrc_IconFamily_Contacts = -9095;
    int kRsrc_ImportGroupName = -9096;
    /**
     * These four profile IDs step by two (-9097, -9099, -9101, -9103), not by one. The odd values
     * between them (-9098, -9100, -9102) are not used by any name here. They break the text-sort
     * order too: Profile sits between ImportGroupName and Inactive.
     */
    int kRsrc_ProfileLoud = -9097;
    int kRsrc_ProfileNormal = -9099;
    int kRsrc_ProfileSoft = -9101;
    int kRsrc_ProfileMute = -9103;
    int kRsrc_Inactive = -9104;
    int kRsrc_IncorrectPINCodeLabel = -9105;
    int kRsrc_IncorrectPINCodeMessage = -9106;
    int kRsrc_InvalidAPNOrNonGPRS_SIM = -9107;
    int kRsrc_InvalidAPNOrNonGPRS_SIMLabel = -9108;
    int kRsrc_InvalidPasswordLabel = -9109;
    int kRsrc_InvalidPasswordMessage = -9110;
    int kRsrc_InvalidSIMMarqueeMessage = -9111;
    int kRsrc_InvalidUsernamePasswordMsg = -9112;
    int kRsrc_KeepIt = -9113;
    int kRsrc_KeyGuardTitle = -9114;
    int kRsrc_LockedOutSIMMarqueeMessage = -9115;
    int kRsrc_LockedSIMMarqueeMessage = -9116;
    int kRsrc_LoggedIn = -9117;
    int kRsrc_LoggingIn = -9118;
    int kRsrc_LoginButtonLabel = -9119;
    int kRsrc_LoginLabel = -9120;
    int kRsrc_LoginMessage = -9121;
    int kRsrc_LoginProgress = -9122;
    int kRsrc_LoginProgressSuccess = -9123;
    int kRsrc_MismatchedNewPINMessage = -9124;
    int kRsrc_MissingSIMLabel = -9125;
    int kRsrc_MissingSIMMarqueeMessage = -9126;
    int kRsrc_MissingSIMMessage = -9127;
    int kRsrc_Mute = -9128;
    int kRsrc_Name = -9129;
    int kRsrc_NeedLoginLabel = -9130;
    int kRsrc_NeedLoginMessage = -9131;
    int kRsrc_NeedsPUKLabel = -9132;
    int kRsrc_NeedsPUKMessage = -9133;
    /**
     * These suffixes sort as text, not as numbers, so code 1 is -9134, codes 11 to 13 are -9135 to
     * -9137, and code 2 is -9138. A suffix number cannot be turned into an ID by arithmetic. No
     * constant exists for suffix 8 or 10, so a lookup for those codes needs its own case.
     */
    int kRsrc_NetErrorCode1 = -9134;
    int kRsrc_NetErrorCode11 = -9135;
    int kRsrc_NetErrorCode12 = -9136;
    int kRsrc_NetErrorCode13 = -9137;
    int kRsrc_NetErrorCode2 = -9138;
    int kRsrc_NetErrorCode3 = -9139;
    int kRsrc_NetErrorCode4 = -9140;
    int kRsrc_NetErrorCode5 = -9141;
    int kRsrc_NetErrorCode6 = -9142;
    int kRsrc_NetErrorCode7 = -9143;
    int kRsrc_NetErrorCode9 = -9144;
    int kRsrc_NetPINIncorrect = -9145;
    int kRsrc_NetPINIncorrectLabel = -9146;
    int kRsrc_NetPINLabel = -9147;
    int kRsrc_Netlog = -9148;
    int kRsrc_Network = -9149;
    int kRsrc_NetworkIpDead = -9150;
    int kRsrc_NetworkUnavailableLabel = -9151;
    int kRsrc_NetworkUnavailableMarqueeMessage = -9152;
    int kRsrc_NetworkUnavailableMessage = -9153;
    int kRsrc_New = -9154;
    int kRsrc_NewLine2 = -9155;
    int kRsrc_NewPINLabel = -9156;
    int kRsrc_NewPhotosAtBottom = -9157;
    int kRsrc_NewPhotosAtTop = -9158;
    int kRsrc_NewRingToneReceived = -9159;
    int kRsrc_NewSIMDetectedLabel = -9160;
    int kRsrc_NewSIMDetectedMessage = -9161;
    int kRsrc_NewUserLoggedInSuccessLabel = -9162;
    int kRsrc_Next = -9163;
    int kRsrc_NonCarrierSIMMessage = -9164;
    int kRsrc_NonXXXSIMLabel = -9165;
    int kRsrc_None = -9166;
    int kRsrc_NonhiptopEnabledSIMMessage = -9167;
    int kRsrc_NotLoggedIn = -9168;
    int kRsrc_NotLoggedInMarqueeMessage = -9169;
    int kRsrc_OK = -9170;
    int kRsrc_OSVersion = -9171;
    int kRsrc_OldPINLabel = -9172;
    int kRsrc_OnPhoneCallMarqueeMessage = -9173;
    int kRsrc_PINCodeTooShortMessage = -9174;
    int kRsrc_PUKAcceptedLabel = -9175;
    int kRsrc_PUKIncorrectLabel = -9176;
    int kRsrc_PUKIncorrectMessage = -9177;
    int kRsrc_PUKLabel = -9178;
    int kRsrc_PartnerName = -9179;
    int kRsrc_PasscodeMask = -9180;
    int kRsrc_PasswordLabel = -9181;
    int kRsrc_Paste = -9182;
    int kRsrc_PdpActivateTimeout = -9183;
    int kRsrc_Period = -9184;
    int kRsrc_PhoneCallVolume = -9185;
    int kRsrc_PhoneEndCall = -9186;
    int kRsrc_PhoneEndCallShortcut = -9187;

    /**
     * This block of contact-field names (First, Middle, Last, Nickname, Company, Email, Phone)
     * breaks the descending run. It takes -9361 to -9367, with Phone listed first but holding the
     * highest magnitude, -9367.
     */
    int kRsrc_Phone = -9367;
    int kRsrc_First = -9361;
    int kRsrc_Middle = -9362;
    int kRsrc_Last = -9363;
    int kRsrc_Nickname = -9364;
    int kRsrc_Company = -9365;
    int kRsrc_Email = -9366;

    /**
     * Numbering picks up again at -9188, one past PhoneEndCallShortcut at -9187. The contact block
     * above does not affect this sequence.
     */
    int kRsrc_PhoneInUseLabel = -9188;
    int kRsrc_PhoneInUseMessage = -9189;
    int kRsrc_PhoneNumberChangedLabel = -9190;
    int kRsrc_PhoneNumberChangedMessage = -9191;
    int kRsrc_PhoneNumberStringPair = -9192;
    int kRsrc_PhoneStatus = -9193;
    int kRsrc_PhotoLeft = -9194;
    int kRsrc_PhotoLimitExceeded = -9195;
    int kRsrc_PhotoLimitExceededDesc = -9196;
    int kRsrc_PhotoLimitReached = -9197;
    int kRsrc_PhotoLimitReachedDesc = -9198;
    int kRsrc_PhotoName = -9199;
    int kRsrc_PhotosLeft = -9200;

    /**
     * The count jumps from -9200 (PhotosLeft) to -9203 (Prev). Neither -9201 nor -9202 is used by
     * any name in this interface.
     */
    int kRsrc_Prev = -9203;
    int kRsrc_Previous = -9204;
    int kRsrc_PrivacyLockTitle = -9205;

    int kRsrc_QuoteClose = -9206;
    int kRsrc_QuoteOpen = -9207;

    int kRsrc_RadioError = -9208;
    int kRsrc_RadioFirmwareFixed = -9209;
    int kRsrc_RadioHasBeenReset = -9210;
    int kRsrc_RadioIgnoredLowPowerRequest = -9211;
    int kRsrc_RadioNotFoundMessage = -9212;
    int kRsrc_RadioNotFoundTitle = -9213;
    int kRsrc_RadioOffLabel = -9214;
    int kRsrc_RadioOffMarqueeMessage = -9215;
    int kRsrc_RadioOffMessage = -9216;
    int kRsrc_RadioReset = -9217;
    int kRsrc_RadioUnregisteredLabel = -9218;
    int kRsrc_RadioUnregisteredMarqueeMessage = -9219;
    int kRsrc_RadioUnregisteredMessage = -9220;
    int kRsrc_RadioVersion = -9221;
    int kRsrc_RadioWontWake = -9222;
    int kRsrc_RecoverableNetworkError = -9223;
    int kRsrc_RegOptionLabel = -9224;
    int kRsrc_RegOptionLoginButton = -9225;
    int kRsrc_RegOptionMessage = -9226;
    int kRsrc_RegOptionRegisterButton = -9227;
    int kRsrc_Remove = -9228;
    int kRsrc_Rename = -9229;
    int kRsrc_RenamePhoto = -9230;
    int kRsrc_Replace = -9231;
    int kRsrc_Report = -9232;
    int kRsrc_Restart = -9233;
    int kRsrc_Retry = -9234;
    int kRsrc_Review = -9235;
    int kRsrc_RingToneBuzzerLabel = -9236;
    int kRsrc_RingToneFlasherLabel = -9237;
    int kRsrc_RingToneSoundLabel = -9238;
    int kRsrc_RoamingDataOffMarqueeMessage = -9239;
    int kRsrc_RoamingDataOffMessage = -9240;
    int kRsrc_RoamingLabel = -9241;
    int kRsrc_RoamingMarqueeMessage = -9242;
    int kRsrc_RoamingRadioOffMessage = -9243;

    /**
     * These eight values run one apart with no gaps. For suffix n from 1 to 8 the ID is -9243
     * minus n, so suffix 3 gives -9246 and suffix 8 gives -9251.
     */
    int kRsrc_SIMErrorCode1 = -9244;
    int kRsrc_SIMErrorCode2 = -9245;
    int kRsrc_SIMErrorCode3 = -9246;
    int kRsrc_SIMErrorCode4 = -9247;
    int kRsrc_SIMErrorCode5 = -9248;
    int kRsrc_SIMErrorCode6 = -9249;
    int kRsrc_SIMErrorCode7 = -9250;
    int kRsrc_SIMErrorCode8 = -9251;

    int kRsrc_SIMHardwareError = -9252;
    int kRsrc_SIMInitTimeout = -9253;
    int kRsrc_SIMLockedLabel = -9254;
    int kRsrc_SIMLockedMessage = -9255;
    int kRsrc_SIMLockedOutLabel = -9256;
    int kRsrc_SIMLockedOutMessage = -9257;
    int kRsrc_SIMNotEnabledLabel = -9258;
    int kRsrc_SIMNotReadyLabel = -9259;
    int kRsrc_SIMNotReadyMarqueeMessage = -9260;
    int kRsrc_SIMNotReadyMessage = -9261;
    int kRsrc_SIMUnlockedLabel = -9262;
    int kRsrc_SIMUnlockedMessage = -9263;
    int kRsrc_Save = -9264;
    int kRsrc_SelectAll = -9265;
    int kRsrc_SendChecked = -9266;
    int kRsrc_SignalStrength = -9267;
    int kRsrc_SleepAlertPostMessage = -9268;
    int kRsrc_Sorry = -9269;
    int kRsrc_Sort = -9270;
    int kRsrc_SortOrder = -9271;
    int kRsrc_SortPhotos = -9272;
    int kRsrc_SortPhotosBy = -9273;
    int kRsrc_SoundControlsTitle = -9274;
    int kRsrc_SpecialChars = -9275;
    int kRsrc_Star99PoundError = -9276;
    int kRsrc_String_Attempts = -9277;
    int kRsrc_Submit = -9278;
    int kRsrc_Support = -9279;
    int kRsrc_SysDialogDetails = -9280;
    int kRsrc_Syslog = -9281;
    int kRsrc_SystemUpgradeOpt1 = -9282;
    int kRsrc_SystemUpgradeOpt2 = -9283;
    int kRsrc_SystemUpgradeOpt3 = -9284;
    int kRsrc_SystemUpgradeSuccessLabel = -9285;
    int kRsrc_SystemUpgradeSuccessMessage = -9286;


    /**
     * The zones sort by name text, so GMTMinus10 to 12 come before GMTMinus2. The values therefore
     * do not track UTC offset: GMTMinus1 is -9294 and GMTMinus2 is -9298. Mapping an offset to an
     * ID needs a table, not a subtraction.
     */
    int kRsrc_TZ_Alaska = -9287;
    int kRsrc_TZ_Aleutian = -9288;
    int kRsrc_TZ_Arizona = -9289;
    int kRsrc_TZ_Atlantic = -9290;
    int kRsrc_TZ_Central = -9291;
    int kRsrc_TZ_Eastern = -9292;
    int kRsrc_TZ_GMT = -9293;
    int kRsrc_TZ_GMTMinus1 = -9294;
    int kRsrc_TZ_GMTMinus10 = -9295;
    int kRsrc_TZ_GMTMinus11 = -9296;
    int kRsrc_TZ_GMTMinus12 = -9297;
    int kRsrc_TZ_GMTMinus2 = -9298;
    int kRsrc_TZ_GMTMinus3 = -9299;
    int kRsrc_TZ_GMTMinus4 = -9300;
    int kRsrc_TZ_GMTMinus5 = -9301;
    int kRsrc_TZ_GMTMinus6 = -9302;
    int kRsrc_TZ_GMTMinus7 = -9303;
    int kRsrc_TZ_GMTMinus8 = -9304;
    int kRsrc_TZ_GMTMinus9 = -9305;
    int kRsrc_TZ_GMTPlus1 = -9306;
    int kRsrc_TZ_GMTPlus10 = -9307;
    int kRsrc_TZ_GMTPlus11 = -9308;
    int kRsrc_TZ_GMTPlus12 = -9309;
    int kRsrc_TZ_GMTPlus13 = -9310;
    int kRsrc_TZ_GMTPlus2 = -9311;
    int kRsrc_TZ_GMTPlus3 = -9312;
    int kRsrc_TZ_GMTPlus4 = -9313;
    int kRsrc_TZ_GMTPlus5 = -9314;
    int kRsrc_TZ_GMTPlus6 = -9315;
    int kRsrc_TZ_GMTPlus7 = -9316;
    int kRsrc_TZ_GMTPlus8 = -9317;
    int kRsrc_TZ_GMTPlus9 = -9318;
    int kRsrc_TZ_Hawaii = -9319;
    int kRsrc_TZ_IndianaEast = -9320;
    int kRsrc_TZ_Mountain = -9321;
    int kRsrc_TZ_Pacific = -9322;

    /**
     * PuertoRico and Samoa sit after Pacific and continue the same run. This keeps the zone IDs in
     * a single range from -9287 to -9324.
     */
    int kRsrc_TZ_PuertoRico = -9323;
    int kRsrc_TZ_Samoa = -9324;
    int kRsrc_TextEdit = -9325;
    int kRsrc_TimeStampStringPair = -9326;
    int kRsrc_Timestamp = -9327;
    int kRsrc_TryAgain = -9328;
    int kRsrc_UartBreak = -9329;
    int kRsrc_UartFramingError = -9330;
    int kRsrc_UartOverrun = -9331;
    int kRsrc_UnMute = -9332;
    int kRsrc_UnknownRadioErrorCode = -9333;
    int kRsrc_UnlockStatusText = -9334;
    int kRsrc_UnsafeToUpgradeMessage = -9335;
    int kRsrc_UnsafeToUpgradeTitle = -9336;
    int kRsrc_UpgradeSuccessLabel = -9337;
    int kRsrc_UpgradeSuccessMessage = -9338;
    int kRsrc_UserIDStringPair = -9339;
    int kRsrc_UsernameLabel = -9340;
    int kRsrc_ViewFullscreen = -9341;
    int kRsrc_ViewGallery = -9342;
    int kRsrc_ViewLicense = -9343;
    int kRsrc_ViewThumbnails = -9344;
    int kRsrc_Volume = -9345;
    int kRsrc_WaitingForActivation = -9346;
    int kRsrc_WrongComboAlertHelpText = -9347;
    int kRsrc_WrongComboAlertMessage = -9348;
    int kRsrc_WrongComboAlertTitle = -9349;
    /**
     * ZtoA (-9350) and AtoZ (-9009) are far apart because each sits where its name falls in the
     * sort. The same applies to the lowercase photo and photos IDs just below, -9351 and -9352.
     */
    int kRsrc_ZtoA = -9350;
    int kRsrc_photo = -9351;
    int kRsrc_photos = -9352;

    /**
     * From here the text-sort order gives way to add order. Each following group takes the next
     * free values after -9352: FPLMN entries take -9353 to -9356, and the three that follow end at
     * -9360.
     */
    int kRsrc_FPLMNOnlyLabel = -9353;
    int kRsrc_FPLMNOnlyMessage = -9354;
    int kRsrc_FPLMNOnlyConnect = -9355;
    int kRsrc_FPLMNConnectFailed = -9356;

    int kRsrc_DangerLegalAgreement = -9357;

    int kRsrc_MenuShortcutMenuAndBack = -9358;
    int kRsrc_MenuShortcutJumpAndBack = -9359;
    int kRsrc_MenuShortcutPowerSwitch = -9360;

    /**
     * These jump to -9374 because -9361 to -9373 are already taken by the contact block near
     * PhoneEndCallShortcut and by the entries at the end of the file. BatteryTooLow and
     * UpgradeVerifyFailed then run one apart up to Unknown at -9378.
     */
    int kRsrc_BatteryTooLowTitle = -9374;
    int kRsrc_BatteryTooLowMessage = -9375;

    int kRsrc_UpgradeVerifyFailedTitle = -9376;
    int kRsrc_UpgradeVerifyFailedMessage = -9377;

    int kRsrc_Unknown = -9378;

    /**
     * The values in this group run in reverse of their order here: RecentAbbrev -9373,
     * FavoriteAbbrev -9372, AddToContacts -9371, IncludeThisContact -9370, AddAll -9369 and Add
     * -9368. That fills the space between the contact block's -9367 and BatteryTooLowTitle's
     * -9374. IMEI is placed among them but takes -9379, right after Unknown.
     */
    int kRsrc_RecentAbbrev = -9373;
    int kRsrc_FavoriteAbbrev = -9372;
    int kRsrc_IMEI = -9379;
    int kRsrc_AddToContacts = -9371;

    int kRsrc_IncludeThisContact = -9370;
    int kRsrc_AddAll = -9369;

    int kRsrc_Add = -9368;
    /**
     * These six take -9380 to -9385, the last values used. -9385 is the lowest ID in the
     * interface, so -9386 is the next number past the end of the range.
     */
    int kRsrc_Voice = -9380;
    int kRsrc_Beeps = -9381;
    int kRsrc_ChimesFore = -9382;
    int kRsrc_ChimesBack = -9383;
    int kRsrc_Discreet = -9384;
    int kRsrc_Songs = -9385;

}
