/*
 * Process-wide static cache from a key to a url string; getUrl returns null for keys never stored.
 */
package app.map.marker;

import java.util.HashMap;
import java.util.Map;

/**
 * 按 key 缓存 url.
 */
public class MarkerUrlStore {

    public static final Map<String, String> urls = new HashMap<>();

    public static String getUrl(String key) {
        return urls.get(key);
    }

    public static void putUrl(String key, String url) {
        urls.put(key, url);
    }

}
