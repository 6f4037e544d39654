/*
 * Shared integer constants inherited by the picker classes: command event types in the 5001 to
 * 5015 range for picker actions, and the sort and capture-mode codes stored as preferences.
 */
package danger.ui.photopicker;

public interface PhotoPickerCommands {
    static final int kCmd_Rename		= 5001;
    static final int kCmd_Delete		= 5002;
    static final int kCmd_DeleteMarked	= 5003;

    static final int kCmd_ShowRenameDialog	= 5004;
    static final int kCmd_FlipImage		= 5006;

    static final int kCmd_CapturePhoto		= 5007;
    static final int kCmd_SetVisibleView	= 5008;
    static final int kCmd_ShowSortDialog	= 5009;
    static final int kCmd_EmailMarked		= 5010;
    static final int kCmd_ChangeCaptureMode	= 5011;
    static final int kCmd_SetCaptureMode	= 5012;
    
    static final int kCmd_ExitPicker		= 5013;
    static final int kCmd_DoDelete		= 5014;
    static final int kCmd_DoDeleteMarked	= 5015;

    /*  sort/order for the photo gallery */
    static final int kSort_Descending		= 0;
    static final int kSort_Ascending		= 1;
    /**
     * Sort types reuse 0 and 1, the same values as the sort orders, so a stored value means
     * nothing without the key it is stored under.
     */
    static final int kSort_Date			= 0;
    static final int kSort_Name			= 1;

    /*  capture modes for the capture view */
    static final int kReviewMode		= 0;
    static final int kContinuousMode	= 1;
    
}
