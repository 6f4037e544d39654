/*
 * Negative integer event type ids for system components, grouped into blocks whose bases step down
 * by 100 from -32867. Each block's ids count downward from its base, so a block holds at most 100
 * ids before it reaches the next base. The interface extends EventType, so any implementer sees
 * both sets of constants.
 */
package danger.app;

public interface SystemEventIds extends EventType {
	/**
	 * Chooser ids run from -32867 down to -32870, since CHOOSER_SHOW_HINTS is the base minus 3.
	 */
	int CHOOSER_BASE = -32867;

	int CHOOSER_APP_LIST_CHANGED = CHOOSER_BASE;
	int CHOOSER_SELECT_DEFAULT_APP = CHOOSER_BASE - 1;
	int CHOOSER_SELECT_APP = CHOOSER_BASE - 2;
	int CHOOSER_SHOW_HINTS = CHOOSER_BASE - 3;

	int kScreenWindow_Base = -32967;

	int kScreenWindow_PhoneCallEnd = kScreenWindow_Base;
	int kScreenWindow_PhoneCallVolume = kScreenWindow_Base - 0x01;

	int kRingTonePicker_Base = -33067;

	/**
	 * The ring tone picker ids are -33067, -33068 and -33069.
	 */
	int kRingTonePicker_SelectRingTone = kRingTonePicker_Base;
	int kRingTonePicker_MenuLostFocus = kRingTonePicker_Base - 0x01;
	int kRingTonePicker_MenuSelectionChanged = kRingTonePicker_Base - 0x02;

	int kRingToneDialog_Base = -33167;

	int kRingToneDialog_Done = kRingToneDialog_Base;

	int kNumberEditor_Base = -33267;

	int kNumberEditor_Select = kNumberEditor_Base;
	int kNumberEditor_Change = kNumberEditor_Base - 0x01;

	/**
	 * Twelve ids, -33367 through -33378; for example, kDateTimeEditor_AMPMChange is -33367 - 0x0b
	 * = -33378.
	 */
	int kDateTimeEditor_Base = -33367;

	int kDateTimeEditor_MonthSelect = kDateTimeEditor_Base;
	int kDateTimeEditor_DaySelect = kDateTimeEditor_Base - 0x01;
	int kDateTimeEditor_YearSelect = kDateTimeEditor_Base - 0x02;
	int kDateTimeEditor_HourSelect = kDateTimeEditor_Base - 0x03;
	int kDateTimeEditor_MinuteSelect = kDateTimeEditor_Base - 0x04;
	int kDateTimeEditor_AMPMSelect = kDateTimeEditor_Base - 0x05;
	int kDateTimeEditor_MonthChange = kDateTimeEditor_Base - 0x06;
	int kDateTimeEditor_DayChange = kDateTimeEditor_Base - 0x07;
	int kDateTimeEditor_YearChange = kDateTimeEditor_Base - 0x08;
	int kDateTimeEditor_HourChange = kDateTimeEditor_Base - 0x09;
	int kDateTimeEditor_MinuteChange = kDateTimeEditor_Base - 0x0a;
	int kDateTimeEditor_AMPMChange = kDateTimeEditor_Base - 0x0b;

	int kDateDialog_Base = -33467;

	int kDateDialog_Done = kDateTimeEditor_MonthSelect;
	int kDateDialog_PickDate = kDateTimeEditor_DaySelect;

	/**
	 * The AudioPreviewWindow, Clock and PendingStatusView blocks each define a single id equal to
	 * their block base.
	 */
	int AudioPreviewWindow_Base = -33567;

	int AudioPreviewWindow_Stop = AudioPreviewWindow_Base;

	int Clock_Base = -33667;

	int Clock_TimeStringChanged = Clock_Base;

	int NotificationManager_Base = -33767;

	int NotificationManager_PhoneCallDurationChanged = NotificationManager_Base;

	int PendingIconManager_Base = -33767;

	int PendingIconManager_IndicatorsChanged = PendingIconManager_Base;

	int PendingStatusView_Base = -33867;

	int PendingStatusView_SizeChanged = PendingStatusView_Base;

	/**
	 * Application ids take -33967 down to -33971, the lowest values in this interface.
	 */
	int Application_Base = -33967;

	int APPLICATION_SPLASH_SCREEN_CHANGED = Application_Base;
	int APPLICATION_SPLASH_SCREEN_PAINTED = Application_Base - 0x01;
	int APPLICATION_SPLASH_PAINT = Application_Base - 0x02;
	int APPLICATION_LAUNCHER_MENU_SHORTCUT = Application_Base - 0x03;
	int APPLICATION_NO_LONGER_UNRESPONSIVE = Application_Base - 0x04;
}
