package app.accountlogin;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads a cookie header ("name=value; name2=value2") into a map by name.
 */
public class ClientConnectionListener {
    public static Map<String, String> parseCookies(String cookieString) {
        Map<String, String> cookies = new HashMap<>();
        if (cookieString == null) {
            return cookies;
        }
        for (String part : cookieString.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
            }
        }
        return cookies;
    }
}
