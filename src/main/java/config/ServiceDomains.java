/*
 * Resolves a URI's host to a cookie domain paired with its service id, and maps between service
 * ids and domains in both directions. fromUri picks a domain by host-suffix match, then looks up
 * the paired service through getServiceForDomain, while getDomainForService is the reverse lookup.
 * The class holds only constants and static methods, with no mutable state.
 */
package config;

import android.net.Uri;
import android.util.Pair;

/**
 * Maps service ids to cookie domains and back.
 */
public class ServiceDomains {
    public static final String IO_SERVICE = "xiaomiio";
    public static final String ROUTER_SERVICE = "xiaoqiang";
    public static final String PASSPORT_SERVICE = "passportapi";
    public static final String HOME_SERVICE = "xiaomihome";
    public static final String STORE_SERVICE = "miotstore";
    public static final String PAY_SERVICE = "mipaycom";
    public static final String ESHOP_MOBILE_SERVICE = "mi_eshopm_go";
    public static final String HUODONG_SERVICE = "mi_huodong";
    public static final String AI_HOST = "assistant.example";
    public static final String THIRD_PARTY_TEST_SERVICE = "miot-third-test";
    public static final String TVIDEO_SERVICE = "tvideo";
    public static final String KFS_CHAT_SERVICE = "kfs_chat";
    public static final String SYSTEM_APP_SERVICE = "miui_mijia";

    public static final String VENDOR_PACKAGE = "com.xiaomi";
    public static final String IO_DOMAIN = ".devices.example";
    public static final String ROUTER_DOMAIN = "gateway.example";
    public static final String ACCOUNT_DOMAIN = "login.example";
    public static final String HOME_DOMAIN = ".household.example";
    public static final String SHOP_API_DOMAIN = "store.devices.example";
    public static final String RECHARGE_DOMAIN = "topup.payments.example";
    public static final String MOBILE_SHOP_DOMAIN = "m.shop.example";
    public static final String HUODONG_DOMAIN = ".events.example";

    public static final String DEFAULT_VALUE = "0";

    public static Pair<String, String> fromUri(Uri uri) {
        String host = uri.getHost();
        if (host == null) {
            return null;
        }
        String domain = null;
        // Host-suffix checks on label boundaries, so subdomains also match. The first matching
        // branch wins. The home and events checks omit the leading dot, so the bare host
        // "household.example" still maps to ".household.example".
        if (matchesDomain(host, "household.example")) {
            domain = HOME_DOMAIN;
        } else if (matchesDomain(host, ACCOUNT_DOMAIN)) {
            domain = ACCOUNT_DOMAIN;
        } else if (matchesDomain(host, SHOP_API_DOMAIN)) {
            domain = SHOP_API_DOMAIN;
        } else if (matchesDomain(host, RECHARGE_DOMAIN)) {
            domain = RECHARGE_DOMAIN;
        } else if (matchesDomain(host, MOBILE_SHOP_DOMAIN)) {
            domain = MOBILE_SHOP_DOMAIN;
        } else if (matchesDomain(host, "events.example")) {
            domain = HUODONG_DOMAIN;
        }
        if (domain == null) {
            return null;
        } else {
            // Each domain assigned above has a case in getServiceForDomain, so the second element
            // is never the empty default on this path.
            return Pair.create(domain, getServiceForDomain(domain));
        }
    }

    /**
     * The added dot keeps the match on a label boundary, so "a.login.example" matches
     * "login.example" but "xlogin.example" does not. The comparison is case-sensitive, so
     * "LOGIN.example" fails.
     */
    private static boolean matchesDomain(String host, String domain) {
        return host.equals(domain) || host.endsWith("." + domain);
    }

    /**
     * A switch on a null String throws NullPointerException, and any unmatched domain returns "".
     * Keys must match exactly, leading dot included, so "devices.example" returns "" while
     * ".devices.example" maps to IO_SERVICE.
     */
    public static String getServiceForDomain(String domain) {
        switch (domain) {
            case ACCOUNT_DOMAIN:
                return PASSPORT_SERVICE;
            case IO_DOMAIN:
                return IO_SERVICE;
            case RECHARGE_DOMAIN:
                return PAY_SERVICE;
            case SHOP_API_DOMAIN:
                return STORE_SERVICE;
            case MOBILE_SHOP_DOMAIN:
                return ESHOP_MOBILE_SERVICE;
            case ROUTER_DOMAIN:
                return ROUTER_SERVICE;
            case HOME_DOMAIN:
                return HOME_SERVICE;
            case HUODONG_DOMAIN:
                return HUODONG_SERVICE;
            default:
                return "";
        }
    }

    /**
     * THIRD_PARTY_TEST_SERVICE and IO_SERVICE both map to IO_DOMAIN, so the round trip is not
     * one-to-one: mapping that domain back gives IO_SERVICE only. TVIDEO_SERVICE, KFS_CHAT_SERVICE
     * and SYSTEM_APP_SERVICE have no case and return "". A null service throws.
     */
    public static String getDomainForService(String service) {
        switch (service) {
            case PASSPORT_SERVICE:
                return ACCOUNT_DOMAIN;
            case THIRD_PARTY_TEST_SERVICE:
            case IO_SERVICE:
                return IO_DOMAIN;
            case PAY_SERVICE:
                return RECHARGE_DOMAIN;
            case STORE_SERVICE:
                return SHOP_API_DOMAIN;
            case ESHOP_MOBILE_SERVICE:
                return MOBILE_SHOP_DOMAIN;
            case ROUTER_SERVICE:
                return ROUTER_DOMAIN;
            case HOME_SERVICE:
                return HOME_DOMAIN;
            case HUODONG_SERVICE:
                return HUODONG_DOMAIN;
            default:
                return "";
        }
    }
}
