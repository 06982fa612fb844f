/*
 * Rewrites a URL's query string by merging its existing parameters with new ones, with the new
 * values taking precedence.
 */
package app.accountlogin;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class UriUtils {

    public static final String USER_ID = "userId";

    /**
     * 用传入的参数替换或追加Uri的query参数
     *
     * @param url   原链接
     * @param query 需要替换或追加的query参数
     * @return 返回替换后的Uri，失败时返回原始Uri
     */
    public static String replaceQueryParams(String url, Map<String, String> query) {
        Map<String, String> queryMap = new HashMap<>();
        Uri uri = Uri.parse(url);
        try {
            // getQueryParameterNames throws UnsupportedOperationException for opaque URIs such as
            // mailto:x, and the url is then returned unchanged; a repeated name keeps only its
            // first value.
            for (String param : uri.getQueryParameterNames()) {
                queryMap.put(param, uri.getQueryParameter(param));
            }
        } catch (UnsupportedOperationException e) {
            return url;
        }
        if (query != null) {
            queryMap.putAll(query);
        }
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
        uriBuilder.clearQuery();

        // Parameters are rebuilt from a HashMap, so their order can differ from the input; for
        // example, ?a=1&b=2 with {b:3, c:4} yields a=1, b=3 and c=4 in hash order.
        for (Map.Entry<String, String> entry : queryMap.entrySet()) {
            uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return uriBuilder.build().toString();
    }
}
