// Small replacement for jp.CookieUtils, a cookie helper of the smart-home (IoT) SDK (outside code, no
// registry serves it): puts a cookie for a site into a java.net.CookieManager, or empties it.
package jp;

import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;

public final class CookieUtils {
    private CookieUtils() {
    }

    public static void clearCookies(CookieManager cookieManager) {
        if (cookieManager != null) {
            cookieManager.getCookieStore().removeAll();
        }
    }

    public static void addCookie(CookieManager cookieManager, String url, String name, String value, String domain, String path) {
        if (cookieManager == null || name == null) {
            return;
        }
        HttpCookie cookie = new HttpCookie(name, value);
        cookie.setDomain(domain);
        cookie.setPath(path);
        cookie.setVersion(0);
        cookieManager.getCookieStore().add(url == null ? null : URI.create(url), cookie);
    }
}
