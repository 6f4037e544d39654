/*
 * Receives configuration as key/value strings in a Storable stream and applies each known key.
 * Some values go into static fields that the static getters read with built-in fallbacks; others
 * are written to Settings or passed to SysApp, Authentication or ProxySocketImpl. readFromStream
 * reads a count, then that many pairs, and calls processKeyValue for each in stream order, so for
 * field-backed keys a later pair overrides an earlier one. Unknown keys are ignored, and nothing
 * is written back out. The static fields are shared by every instance and last for the life of the
 * process.
 */
package danger.system;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.net.ProxySocketImpl;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.io.IOException;

public class ServiceInfo implements Storable
{
    // Service Info will go through the the kev-value pairs and
    // call the callback for each, which will do something with a
    // setting, change behavior, etc.

    public void writeToStream   (ObjectOutputStream s) throws IOException {
        // don't write anything.
    }

    public void readFromStream(ObjectInputStream s, int classVersion) throws IOException {
        // The count is a signed short, so zero or a negative value reads no pairs. The loop index
        // is also a short, which caps one message at 32767 pairs.
        short num = s.readShort();
        DEBUG.p("ServiceInfo: received " + num + " key/value pair(s)");
        for (short i = 0; i < num; i++) {
            String key = s.readString();
            String value = s.readString();
            processKeyValue(key, value);
        }
    }

    public int getClassID() {
        return 42;
    }

    public int getClassVersion() {
        return 1;
    }


    /**
     * Keys match exactly and case-sensitively. Each branch returns after handling its key, so at
     * most one action runs per pair.
     */
    void processKeyValue(String key, String value)
    {
        if (key.equals(kDefaultMailDomainKey)) {
            sDefaultMailDomain = value;
            return;
        }

        if (key.equals(kSearchRedirectURLKey)) {
            sSearchRedirectURL = value;
            return;
        }

        // The value is stretched by half before it is stored, so "100" becomes 150; SysApp is then
        // notified of the change.
        if (key.equals(kServicePingTimeoutKey)) {
            // seconds
            sPingTimeout = addPingTimeoutFactor(StringUtils.toInt(value));
            // Tell SysApp about updated ping time out
            SysApp.resetConnectionTimeout();
            return;
        }

        if (key.equals(kHomePLMNKey)) {
            // Compares with the stored code first so Settings is written only on a change; a null
            // stored value counts as different.
            if (!value.equals(Settings.getHomePLMN())){
                // only update the stored home PLMN if it has changed.
                Settings.setHomePLMN(value);
            }
            return;
        }

        if (key.equals(kSendRadioReport)) {
            SysApp.sendRadioReport(StringUtils.toInt(value));
            return;
        }

        if (key.equals(kSendRadioResetLog)) {
            // values above 0 enable sending the radio reset log
            boolean b = false;
            // Zero or a negative value turns the log off.
            if (StringUtils.toInt(value) > 0)
                b = true;
            Settings.setSendRadioResetLog(b);
            return;
        }

        if (key.equals(kAllowCachePIN)) {
            Authentication.setAllowCachePIN(StringUtils.toInt(value));
            return;
        }

        if (key.equals(kSessionCookieKey)) {
            // cookie to be sent with server traffic
            ProxySocketImpl.setSessionCookie(value);
            return;
        }

        if (key.equals(kRepeaterHostKey)) {
            // host[:port]
            int colon = value.indexOf(':');
            if (colon >= 0) {
                // host:port
                ProxySocketImpl.setRepeaterHost(value.substring(0, colon));
                ProxySocketImpl.setRepeaterPort(StringUtils.toInt(value.substring(colon+1)));
            } else {
                // just set the host
                ProxySocketImpl.setRepeaterHost(value);
            }
            return;
        }

    }

    /**
     * Returns the built-in default until a mail_domain pair has been received.
     */
    public static String getDefaultMailDomain()
    {
        return sDefaultMailDomain != null ? sDefaultMailDomain : kDefaultMailDomain;
    }

    public static String getSearchRedirectURL()
    {
        return sSearchRedirectURL  != null ? sSearchRedirectURL : kDefaultSearchRedirectURL;
    }

    /**
     * The result already includes the 50% margin. Before any ping_interval_seconds pair arrives,
     * it is the built-in default, which is used without the margin.
     */
    public static int getConnectionTimeout()
    {
        return sPingTimeout;
    }

    /**
     * Add an extra 50% to the ping timeout allowed.
     */
    private static final int addPingTimeoutFactor(int pingTimeout) {
        // Multiplies before dividing, so 101 gives 303/2 = 151; evaluating 3/2 first would give 1
        // and return the input unchanged. Very large inputs overflow in the multiplication.
        return (pingTimeout * 3/2);
    }

    /**
     * Null means no value has arrived yet, and the getters then return the defaults below.
     */
    private static String sSearchRedirectURL = null;
    private static String sDefaultMailDomain = null;
    private static int    sPingTimeout = ServiceInfo.kDefaultPingTimeout;

    /**
     * Key names exactly as they appear in the incoming stream.
     */
    static final String kSearchRedirectURLKey  = "search_redirector_url";
    static final String kDefaultMailDomainKey  = "mail_domain";
    static final String kServicePingTimeoutKey = "ping_interval_seconds";
    static final String kHomePLMNKey           = "home-plmn";
    static final String kSendRadioReport       = "send_radio_crashlog";
    static final String kSendRadioResetLog     = "send_radio_reset_log";
    static final String kAllowCachePIN         = "allow_cache_pin";
    static final String kSessionCookieKey      = "session_cookie";
    static final String kRepeaterHostKey       = "repeater_host";

    static final String kDefaultSearchRedirectURL = "search.example";
    static final String kDefaultMailDomain        = "";
    static final int    kDefaultPingTimeout       = 495;

}
