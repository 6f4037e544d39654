package danger.app;

 /**
  * well-known events created for boot, etc.
  */
public interface ResourceEvents
{
	/**
	 * run by auth for cleaning up after upgrade
	 */
	public static final int kAuth_UpgradeCleanupOldData = -40000;

	/**
	 * power-off of the device has been confirmed
	 */
    public static final int kEvent_PowerOffConfirmed = -40001;

	/**
	 * runs boot sequence behavior.
	 */
    public static final int kEvent_BootValidation = -40002;

	/**
	 * starts service app.
	 */
    public static final int kEvent_StartValidateService = -40003;

	/**
	 * starts login dialog.
	 */
    public static final int kEvent_ShowLogin = -40004;

	/**
	 * starts registration process.
	 */
    public static final int kEvent_LaunchRegistration = -40005;
}
