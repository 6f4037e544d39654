package danger.system;

import danger.app.IPCMessage;

import java.util.Vector;

/** Configuration options */
public final class Config
{
    /** the gateway port which applications connect to. */
    public static final int GATEWAY_PORT = 25025;

    /** the secure gateway port. */
    public static final int GATEWAY_SECURE_PORT = 5012;

    /** the director port. */
    public static final int DIRECTOR_PORT = 5001;

    /** redirector */
    public static final boolean USE_IP_REDIRECTOR = true;

    /** the port of the proxy that carries binary content */
    public static final int WEBPROXY_PORT = 25026;

    /** the secure port of the proxy that carries binary content */
    public static final int WEBPROXY_SECURE_PORT = 25027;

    /** the dns name of the repeater */
    public static final String REPEATER_HOST = "repeater.prod1.example";

    /** whether to create demo data */
    public static final boolean CREATE_DEMO_DATA = false;

    /** whether this is an external build */
    public static final boolean EXTERNAL()
    {
        return _EXTERNAL;
    }

    /** The dispatcher used */
    public static final String DISPATCHER()
    {
        return _DISPATCHER;
    }

    /** whether this is an simulator build */
    public static final boolean SIMULATOR()
    {
        return _SIMULATOR;
    }


    /** The build name */
    public static final String BUILD_NAME()
    {
        return _BUILD_NAME;
    }

    /** whether MOD_0013 audio is disabled */
    public static final boolean DISABLE_MOD_0013_AUDIO()
    {
        return _DISABLE_MOD_0013_AUDIO;
    }

    /** whether to enable fta audio */
    public static final boolean ENABLE_FTA_AUDIO()
    {
        return _ENABLE_FTA_AUDIO;
    }

    /** whether to show syslog menu */
    public static final boolean SYSLOG_MENU_ENABLED()
    {
        return _SYSLOG_MENU_ENABLED;
    }

    /** whether no_kansas is set */
    public static final boolean NO_KANSAS()
    {
        return _NO_KANSAS;
    }

    /** Prevents ringtones from mail */
    public static final boolean NO_RINGTONES_FROM_MAIL()
    {
        return _NO_RINGTONES_FROM_MAIL;
    }

    /** Should applications not be prelaunched on bootup? */
    public static final boolean DONT_PRELAUNCH()
    {
        return _DONT_PRELAUNCH;
    }

    /** Name of an application to automatically launch after boot. */
    public static final String BOOT_APP()
    {
        return _BOOT_APP;
    }

    /** whether has_insomnia is set */
    public static final boolean HAS_INSOMNIA()
    {
        return _HAS_INSOMNIA;
    }

    /** whether this build is locked to one or more IMEIs */
    public static final boolean LOCKED_TO_IMEI()
    {
        // True only when install found at least one lock_to_imei_N entry.
        if (ALLOWED_IMEI_LIST != null)
            return true;
        return false;
    }

    /**
     * With no list, every IMEI is allowed, including null. With a list, an exact equals match is
     * required, so null is rejected.
     */
    public static final boolean ALLOWED_IMEI(String imei)
    {
        if (ALLOWED_IMEI_LIST == null)
            return true;
        for (int i=0; i<ALLOWED_IMEI_LIST.length; i++)
            if (ALLOWED_IMEI_LIST[i].equals(imei))
                return true;
        return false;
    }

    /**
     * Install values into config object
     *
     * @param cfg The IPCMessage containing values
     */

    public static final void install(IPCMessage cfg) {
        // Only the first install takes effect; later calls are ignored, even when they carry
        // different values.
        if (not_configured == false) {
            // already configured
        }
        else {
            // Set before cfg is read, so even an install that fails part way is not repeated.
            not_configured = false; // just once!

            // Each of these flags can only be switched on; a zero value leaves the default in
            // place.
            if (cfg.findInt("simulator") != 0) {
                System.err.println("Config: simulator build");
                _SIMULATOR = true;
            }

            if (cfg.findInt("external") != 0) {
                System.err.println("Config: external build");
                _EXTERNAL = true;
            }

            String str;

            if ((str = cfg.findString("dispatcher")) != null) {
                System.err.println("Config: dispatcher is '" + str + '\'');
                _DISPATCHER = str;
            }

            if ((str = cfg.findString("bootapp")) != null) {
                _BOOT_APP = str; // does not print.
            }

            if (cfg.findInt("dont_prelaunch") != 0) {
                _DONT_PRELAUNCH = true;
            }

            if (cfg.findInt("has_insomnia") != 0) {
                _HAS_INSOMNIA = true;
            }

            // Inverted: no_kansas defaults to true, and only a zero value clears it.
            if (cfg.findInt("no_kansas") == 0) {
                _NO_KANSAS = false;
            }

            if (cfg.findInt("disable_mod_0013_audio") != 0) {
                _DISABLE_MOD_0013_AUDIO = true;
            }

            if (cfg.findInt("enable_fta_audio") != 0) {
                _ENABLE_FTA_AUDIO = true;
            }

            // Applied immediately instead of being stored as a flag.
            if (cfg.findInt("genie_debugging") != 0) {
                Hardware.enableGenieDebugging();
            }

            if (cfg.findInt("syslog_menu_enabled") != 0)
                _SYSLOG_MENU_ENABLED = true;

            if (cfg.findInt("no_ringtones_from_mail") != 0)
                _NO_RINGTONES_FROM_MAIL = true;

            if ((str = cfg.findString("build_name")) != null) {
                System.err.println("Config: build_name is '" + str + '\'');
                _BUILD_NAME = str;
            }

            // Default: not IMEI-locked
            Vector v = new Vector();
            int i;
            // Reads lock_to_imei_0, lock_to_imei_1 and so on up to the first missing index. A gap
            // ends the list, so lock_to_imei_2 is ignored when lock_to_imei_1 is absent.
            for (i=0; (str = cfg.findString("lock_to_imei_" + i)) != null; i++)
                v.addElement(str);
            // The list is created only when non-empty, because a null list is what means unlocked.
            if (v.size() > 0) {
                ALLOWED_IMEI_LIST = new String[v.size()];
                v.copyInto(ALLOWED_IMEI_LIST);
            }
        }
    }

    /** configuration for External build */
    private static boolean _EXTERNAL = false;

    /** Dispatcher name */
    private static String _DISPATCHER = null;

    /** Configuration for SIMULATOR build */
    private static boolean _SIMULATOR = false;

    /** Build name */
    private static String _BUILD_NAME = null;

    /** Disable MOD_0013 audio. */
    private static boolean _DISABLE_MOD_0013_AUDIO = false;

    /** Enable FTA audio. */
    private static boolean _ENABLE_FTA_AUDIO = false;

    /** Show syslog in about menu. */
    private static boolean _SYSLOG_MENU_ENABLED = false;

    /** no_kansas setting */
    private static boolean _NO_KANSAS = true;

    /** Prevent ringtones from coming down mail */
    private static boolean _NO_RINGTONES_FROM_MAIL = false;

    /** IMEI allowed list */
    private static String[] ALLOWED_IMEI_LIST = null;

    /** No prelaunching */
    private static boolean _DONT_PRELAUNCH = false;

    /** Name of application to automatically launch after boot. */
    private static String _BOOT_APP = null;

    /** has_insomnia setting */
    private static boolean _HAS_INSOMNIA = false;

    /** Is it configured yet ? */
    private static boolean not_configured = true;
}
