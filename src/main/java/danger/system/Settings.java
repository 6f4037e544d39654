/*
 * A static facade over a pluggable SettingsImpl store. Every accessor forwards to sImpl under a
 * fixed string key, so installImpl must run before any other call or the first access throws
 * NullPointerException. Booleans are stored as ints 1 and 0. Many getters pass -1 as the default
 * to detect an unset key and substitute a fallback. Writes go only to the store: save persists
 * them, and clear, clearAuthenticationInfo and clearBrowserConnectionInfo call save themselves,
 * while the single-value setters do not. Package-private accessors serve classes in the same
 * package: Security uses the passcode pair and ServiceInfo uses the home network code.
 */
package danger.system;

import danger.helpers.SpecialCharacterHelper;
import danger.internal.Date;
import danger.util.LocaleUtils;

import java.util.Locale;

/**
 * The Settings class is used for controlling device settings.   It
 * exposes a set of statics which delegate to an internal settings
 * provider.
 */
public class Settings
{
    /**
     * The installed backend; null until installImpl runs, and replaced by each later call.
     */
    static SettingsImpl sImpl;

    public static final String kPreferenceVersion                   = "PRFV";
    public static final String kPreferenceData                      = "PRFD";
    public static final String kScreenContrast                      = "contrast";

    /**
     * Storage key strings. Changing one leaves any value already saved under the old name
     * unreachable through these accessors.
     */
    static final String kKeyGuardEnabled10                          = "KGRD";
    static final String kKeyGuardDelay10                            = "KGDL";
    static final String kDeepSleepDelay10                           = "DSDL";
    static final String kDeepSleepEnabled10                         = "DSEN";
    static final String kLuggageTagKey10                            = "LTAG";
    static final String kSleepMessageKey10                          = "UMSG";
    static final String kAutomaticBacklight10                       = "AUBK";
    static final String kUseLightMeter10                            = "LTMR";
    static final String kBacklightDelay10                           = "BKLT";
    static final String kKeyDelay10                                 = "KDLY";
    static final String kKeyRate10                                  = "KRAT";
    static final String kHotKeys10                                  = "HKEYS";
    static final String kAutoTextRule10                             = "AUTOTEXTRULE";
    static final String kAutoTextDictionary10                       = "AUTOTEXTDICT";
    static final String kTimeZoneID10                               = "TMZN";
    static final String kSpeedDial10                                = "SPEEDDIAL";
    static final String kDataRoaming                                = "DATAROAMING";

    // The PLMN (Public Land Mobile Network) code, stored as a string
    // and only compared with other codes.
    static final String kHomePLMN                                   = "HOME_PLMN";

    static final String kUserID                                     = "USERID";
    static final String kSIMID                                      = "SIMID";
    static final String kDeviceCodeKey                              = "PASSCODE";
    static final String kDeviceMasterCodeKey                        = "MSCODE";
    static final String kUserName                                   = "USERNAME";
    static final String kPassword                                   = "PASSWORD";
    static final String kUsersFirstName                             = "FIRSTNAME";
    static final String kUsersLastName                              = "LASTNAME";
    static final String kNewDeviceSignature                         = "VIRGINHIPTOP";
    static final String kMailQuotaKey                               = "MAILQUOTA";
    static final String kLastShutdown                               = "SHUTDOWN";
    static final String kServiceHost                                = "SVCHST";
    static final String kServicePort                                = "SVCPORT";
    static final String kServiceSecure                              = "SVCSEC";
    static final String kServiceReDirector                          = "SVCREDIR";
    static final String kWebProxyHost                               = "WPRXYHST";
    static final String kWebProxyPort                               = "WPRXYPORT";
    static final String kWebProxySecure                             = "WPRXYSEC";
    static final String kRepeaterHost                               = "RPTHST";
    static final String kAccountDeactivated                         = "BAD_ACCT";

    static final String kEnableAutoChat                             = "enable_auto_chat";
    static final String kSkipCurrentChatSounds                      = "skip_chat_sounds";
    static final String kUSBNetworking                              = "usb_networking";
    static final String kPacketTracing                              = "packet_tracing";

    static final String kDebugATFlags                               = "at_driver";

    static final String kSendRadioResetLog                          = "send_radio_reset_log";

    public static final String kAllowPrivacyLockKey                 = "allow_privacy_lock";


    /**
     * Private keys, reached only through the locale and input-favorites accessors below.
     */
    private static final String kLocale = "LOCALE";
    private static final String kInputMethodFavorites =
        "INPUT-FAVORITES";


    /**
     * Must run before any other accessor, since every method dereferences sImpl.
     */
    public static final void installImpl(SettingsImpl impl)
    {
        sImpl = impl;
    }

    /**
     * Pushes the stored contrast and light-meter choice into Hardware. Reading the light meter may
     * itself store a default of true when the key is unset.
     */
    static void restoreDeviceSettings()
    {
        Hardware.setContrast         (getContrast());
        Hardware.useLightMeter       (getUseLightMeter());
    }


    /**
     * Only a stored 1 reads as true; 0, 2 or -5 all read false. The default is passed as 1 or 0,
     * so an unset key yields defaultValue.
     */
    public static final boolean getBooleanValue(String key, boolean defaultValue)
    {
        return sImpl.getIntValue(key, defaultValue ? 1 : 0) == 1;
    }


    public static final void setBooleanValue(String key, boolean value)
    {
        sImpl.setIntValue(key, value ? 1 : 0);
    }


    public static final int getIntValue(String key, int defaultValue)
    {
        return sImpl.getIntValue(key, defaultValue);
    }


    public static final void setIntValue(String key, int value)
    {
        sImpl.setIntValue(key, value);
    }


    /**
     * What a missing key returns depends on the installed backend; the getters here treat null as
     * unset.
     */
    public static final String getStringValue(String key)
    {
        return sImpl.getStringValue(key);
    }


    public static final void setStringValue(String key, String value)
    {
        sImpl.setStringValue(key, value);
    }


    public static final byte[] getByteValue(String key)
    {
        return sImpl.getByteValue(key);
    }


    public static final void setByteValue(String key, byte[] src)
    {
        sImpl.setByteValue(key, src);
    }


    /**
     * Persists pending changes; the single-value setters in this class never call it themselves.
     */
    public static final void save()
    {
        sImpl.save();
    }


    public static final void restore()
    {
        sImpl.restore();
    }


    /**
     * Wipes every key and saves at once, so the empty state is persisted.
     */
    public static final void clear()
    {
        sImpl.clear();
        sImpl.save();
    }


    public static final void remove(String key)
    {
        sImpl.remove(key);
    }


    /**
     * Removes identity and credential keys, including the device passcode, and saves. The master
     * code, service endpoints and other settings survive.
     */
    public static final void clearAuthenticationInfo()
    {
        remove(kUserID);
        remove(kUserName);
        remove(kPassword);
        remove(kUsersFirstName);
        remove(kUsersLastName);
        remove(kSIMID);
        remove(kDeviceCodeKey);
        sImpl.save();
    }

    /**
     * Drops the three web proxy keys and saves the result.
     */
    public static final void clearBrowserConnectionInfo()
    {
        remove(kWebProxyHost);
        remove(kWebProxyPort);
        remove(kWebProxySecure);
        sImpl.save();
    }

    public static final boolean getUseLightMeter()
    {
        // -1 marks an unset key here, and unlike getBooleanValue any positive value reads as true,
        // so a stored 2 means on.
        int enabled = sImpl.getIntValue(kUseLightMeter10, -1);

        // The first read writes the default, so later reads find a stored 1; that write is not
        // saved here.
        if (enabled == -1) {

            // No stored value: default to ON.
            setUseLightMeter(true);

            return true;
        }

        return enabled > 0 ? true : false;
    }


    public static final void setUseLightMeter(boolean value)
    {
        sImpl.setIntValue(kUseLightMeter10, value ? 1 : 0);
    }


    public static final int getContrast()
    {
        // When unset, falls back to the contrast the hardware currently reports.
        return getIntValue(kScreenContrast, Hardware.getContrast());
    }


    public static final void setContrast(int contrast)
    {
        sImpl.setIntValue(kScreenContrast, contrast);
    }


    public static final boolean isUSBNetworkingEnabled()
    {
        return getBooleanValue(kUSBNetworking, false);
    }


    public static final void enableUSBNetworking(boolean enabled)
    {
        setBooleanValue(kUSBNetworking, enabled);
    }


    public static final boolean isDataRoamingEnabled()
    {
        // Roaming defaults to enabled when nothing is stored.
        return getBooleanValue(kDataRoaming, true);
    }


    public static final void enableDataRoaming(boolean enabled)
    {
        // Uses the same 1/0 encoding that setBooleanValue writes.
        sImpl.setIntValue(kDataRoaming, enabled ? 1 : 0);
    }


    public static final boolean enableAutoChat()
    {
        return getBooleanValue(kEnableAutoChat, false);
    }


    public static final boolean skipCurrentChatSounds()
    {
        return getBooleanValue(kSkipCurrentChatSounds, false);
    }


    /**
     * ServiceInfo reads this to skip rewriting an unchanged home network code.
     */
    static String getHomePLMN()
    {
        return sImpl.getStringValue(kHomePLMN);
    }


    static void setHomePLMN(String homePLMN)
    {
        sImpl.setStringValue(kHomePLMN, homePLMN);
    }


    public static final void enablePacketTracing(boolean enabled)
    {
        setBooleanValue(kPacketTracing, enabled);
    }


    public static final boolean getPacketTracing()
    {
        return getBooleanValue(kPacketTracing, false);
    }


    public static final void setSendRadioResetLog(boolean enabled)
    {
        setBooleanValue(kSendRadioResetLog, enabled);
    }


    public static final boolean getSendRadioResetLog()
    {
        return getBooleanValue(kSendRadioResetLog, false);
    }


    public static final void setUserID(int userId)
    {
        // Device info settings

        sImpl.setIntValue(kUserID, userId);
    }


    public static final int getUserID()
    {
        // -1 means no user ID is stored.
        return getIntValue(kUserID, -1);
    }


    /**
     * Precedence is the Config dispatcher override, then the stored host, then a fixed fallback
     * host when the stored one is null or empty.
     */
    public static final String getServiceHost()
    {
        if (Config.DISPATCHER() != null)
            return Config.DISPATCHER();

        String hostname = sImpl.getStringValue(kServiceHost);
        if ((hostname == null) || hostname.equals(""))
            hostname = "disp.qa.example";

        return hostname;
    }


    public static final int getServicePort()
    {
        // Any negative stored value, including the -1 unset marker, gives the fixed default port.
        int servicePort = getIntValue(kServicePort, -1);
        if (servicePort < 0)
            servicePort = 25025;

        return servicePort;
    }


    public static final boolean getServiceSecure()
    {
        // Unset reads -1, so only an explicit stored 1 makes this true.
        int secure = getIntValue(kServiceSecure, -1);

        return secure == 1;
    }


    public static final boolean getServiceReDirector()
    {
        // External configuration forces the redirector on, whatever is stored.
        if (Config.EXTERNAL())
            return true;

        return getBooleanValue(kServiceReDirector, true);
    }


    public static final String getWebProxyHost()
    {
        // External configuration hides any stored web proxy host by returning null.
        if (Config.EXTERNAL())
            return null;

        return sImpl.getStringValue(kWebProxyHost);
    }


    public static final int getWebProxyPort()
    {
        // As with the service port, any negative value, including unset, gives the fixed default.
        int servicePort = getIntValue(kWebProxyPort, -1);
        if (servicePort < 0)
            servicePort = 25026;

        return servicePort;
    }


    public static final boolean getWebProxySecure()
    {
        int secure = getIntValue(kWebProxySecure, -1);

        return secure == 1;
    }


    public static final String getRepeaterHost()
    {
        // A null or empty stored host falls back to a fixed repeater host.
        String host = sImpl.getStringValue(kRepeaterHost);
        if ((host == null) || host.equals(""))
            host = "repeater.prod1.example";

        return host;
    }


    public static final boolean getAccountDeactivated()
    {
        return getBooleanValue(kAccountDeactivated, false);
    }


    /**
     * Package-private: Security reads it to decide whether a passcode is set and to match entries.
     */
    static String getDevicePassCode()
    {
        return sImpl.getStringValue(kDeviceCodeKey);
    }


    /**
     * May be null; Security checks for null before comparing.
     */
    static String getDeviceMasterCode()
    {
        return sImpl.getStringValue(kDeviceMasterCodeKey);
    }


    public static final void setServiceHost(String serviceHost)
    {
        sImpl.setStringValue(kServiceHost, serviceHost);
    }


    public static final void setServicePort(int servicePort)
    {
        sImpl.setIntValue(kServicePort, servicePort);
    }


    public static final void setServiceSecure(boolean secure)
    {
        sImpl.setIntValue(kServiceSecure, secure ? 1 : 0);
    }


    public static final void setServiceReDirector(boolean serviceReDirector)
    {
        sImpl.setIntValue(kServiceReDirector, serviceReDirector ? 1 : 0);
    }


    public static final void setWebProxyHost(String webProxyHost)
    {
        sImpl.setStringValue(kWebProxyHost, webProxyHost);
    }


    public static final void setWebProxyPort(int webProxyPort)
    {
        sImpl.setIntValue(kWebProxyPort, webProxyPort);
    }


    public static final void setWebProxySecure(boolean secure)
    {
        sImpl.setIntValue(kWebProxySecure, secure ? 1 : 0);
    }


    public static final void setAccountDeactivated(boolean deactivated)
    {
        sImpl.setIntValue(kAccountDeactivated, deactivated ? 1 : 0);
    }


    /**
     * Written by Security.enableSecurity and disableSecurity; not saved here.
     */
    static void setDevicePassCode(String passCode)
    {
        sImpl.setStringValue(kDeviceCodeKey, passCode);
    }


    static void setDeviceMasterCode(String masterCode)
    {
        sImpl.setStringValue(kDeviceMasterCodeKey, masterCode);
    }


    public static final void setLastShutdownTime(Date date)
    {
        // -1 stands for no time, so a null date is stored as -1.
        int time = -1;

        if (date != null)
            time = date.getTime();

        sImpl.setIntValue(kLastShutdown, time);
    }


    public static final Date getLastShutdownTime()
    {
        Date date = null;
        int time = getIntValue(kLastShutdown, -1);

        // Reads -1 back as a null date, mirroring setLastShutdownTime.
        if (time != -1)
        {
            date = new Date();
            date.setTime(time);
        }

        return date;
    }


    public static final String getUserName()
    {
        return sImpl.getStringValue(kUserName);
    }


    public static final void setUserName(String userName)
    {
        sImpl.setStringValue(kUserName, userName);
    }


    public static final String getPassword()
    {
        return sImpl.getStringValue(kPassword);
    }


    public static final void setPassword(String password)
    {
        sImpl.setStringValue(kPassword, password);
    }

    public static final Locale getLocale()
    {
        // An unset locale is set from the platform default and written back, so later reads stay
        // stable even if the default changes.
        String str = sImpl.getStringValue(kLocale);
        Locale locale = null;
        if (str == null) {
            locale = Locale.getDefault();
            setLocale(locale);
        } else {
            // Splits the stored text, such as the "en_US" that setLocale(Locale) writes through
            // Locale.toString, into language, region and variant.
            String language = LocaleUtils.getLanguageFromString(str);
            String country = LocaleUtils.getRegionFromString(str);
            String variant = LocaleUtils.getVariantFromString(str);
            Locale l = new Locale(language, country, variant);
            locale = l;
        }

        return locale;
    }

    public static final void setLocale(String localeString)
    {
        sImpl.setStringValue(kLocale, localeString);
    }

    public static final void setLocale(Locale locale)
    {
        // A null locale throws NullPointerException here.
        setLocale(locale.toString());
    }

    public static final int getMailQuota()
    {
        // -1 means no quota is stored.
        return getIntValue(kMailQuotaKey, -1);
    }


    public static final void setMailQuota(int bytes)
    {
        setIntValue(kMailQuotaKey, bytes);
    }


    public static final String getUserFirstName()
    {
        return sImpl.getStringValue(kUsersFirstName);
    }


    public static final void setUserFirstName(String firstName)
    {
        sImpl.setStringValue(kUsersFirstName, firstName);
    }


    public static final String getUserLastName()
    {
        return sImpl.getStringValue(kUsersLastName);
    }


    public static final void setUserLastName(String lastName)
    {
        sImpl.setStringValue(kUsersLastName, lastName);
    }


    static final void setNewDevice(boolean newDevice)
    {
        // true stores 1. false removes the key only if it is present, so clearing an absent flag
        // makes no store call.
        if (newDevice)
        {
            sImpl.setIntValue(kNewDeviceSignature, 1);
        } else
        {
            if (getIntValue(kNewDeviceSignature, -1) != -1)
                remove(kNewDeviceSignature);
        }
    }


    static final boolean isNewDevice()
    {
        // An absent key reads -1 and a stored 0 reads as not new; only positive values count.
        int val = getIntValue(kNewDeviceSignature, -1);

        return val > 0 ? true : false;
    }


    static final String getCachedSIMID()
    {
        return sImpl.getStringValue(kSIMID);
    }


    static void setCachedSIMID(String simId)
    {
        sImpl.setStringValue(kSIMID, simId);
    }


    public static final int getDebugATDriverFlags()
    {
        // -1 when no flags are stored.
        return getIntValue(kDebugATFlags, -1);
    }


    public static final void setDebugATDriverFlags(int flags)
    {
        sImpl.setIntValue(kDebugATFlags, flags);
    }


    public static final void setInputMethodFavorites(char[] favorites)
    {
        // The characters are stored as one string; within the helper's limit the whole array is
        // kept. A null array throws NullPointerException at the length check.
        int maxFavorites = SpecialCharacterHelper.getMaxFavorites();

        if (favorites.length > maxFavorites)
        {
            sImpl.setStringValue(kInputMethodFavorites, new String(favorites, 0, 10));
        }
        else
        {
            sImpl.setStringValue(kInputMethodFavorites, new String(favorites));
        }
    }

    public static final String getInputMethodFavorites()
    {
        String str = sImpl.getStringValue(kInputMethodFavorites);
        // Never returns null: missing favorites come back as an empty string.
        if (str == null)
        {
            str = "";
        }

        return str;
    }
}
