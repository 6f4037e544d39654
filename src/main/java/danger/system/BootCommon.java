/*
 * Runs the shared boot sequence in a fixed order, logging each step to standard error. It restores
 * settings and preferences, sets up the title bar, shows the chooser and prelaunches apps. It then
 * reports boot success to the hardware and starts boot authentication.
 */
package danger.system;

import danger.app.Registrar;
import danger.ui.Screen;

public class BootCommon
{
    public static void
    run()
    {
        System.err.println("*** Restore device settings ***");
        Settings.restoreDeviceSettings();

        System.err.println("*** Restore device preferences ***");
        Preferences.restorePreferences();

        System.err.println("*** Initialize Titlebar ***");
        Screen.initializeTitlebar();

        System.err.println("*** LAUNCHER INIT ***");
        Registrar.showChooser();
        Registrar.prelaunchApps();

        Hardware.bootSuccess();

        System.err.println("*** boot authentication ***");

        Authentication.bootValidation();
    }
}
