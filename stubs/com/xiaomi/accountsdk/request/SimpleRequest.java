// Stand-in for com.xiaomi.accountsdk.request.SimpleRequest of the maker's account SDK (sign-in; outside
// code the tree lacks): plain HTTP GET with query parameters and cookies, over HttpURLConnection.
// 403 answers throw AccessDeniedException, 401 AuthenticationFailureException.
package com.xiaomi.accountsdk.request;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

public final class SimpleRequest {
    private static final int TIMEOUT_MS = 30000;

    private SimpleRequest() {
    }

    public static final class StreamContent {
        private final InputStream mStream;
        private final Map<String, List<String>> mHeaders;
        private final HttpURLConnection mConnection;

        StreamContent(HttpURLConnection connection, InputStream stream, Map<String, List<String>> headers) {
            mConnection = connection;
            mStream = stream;
            mHeaders = headers;
        }

        public InputStream getStream() {
            return mStream;
        }

        public String getHeader(String name) {
            if (mHeaders == null) {
                return null;
            }
            for (Map.Entry<String, List<String>> e : mHeaders.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && e.getValue() != null
                        && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        public void closeStream() {
            try {
                mStream.close();
            } catch (IOException ignored) {
                // closing quietly
            }
            mConnection.disconnect();
        }
    }

    public static StreamContent getAsStream(String url, Map<String, String> params, Map<String, String> cookies)
            throws IOException, AccessDeniedException, AuthenticationFailureException {
        StringBuilder full = new StringBuilder(url);
        if (params != null && !params.isEmpty()) {
            full.append(url.contains("?") ? '&' : '?');
            boolean first = true;
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (!first) {
                    full.append('&');
                }
                first = false;
                full.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(full.toString()).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        if (cookies != null && !cookies.isEmpty()) {
            StringBuilder c = new StringBuilder();
            for (Map.Entry<String, String> e : cookies.entrySet()) {
                if (c.length() > 0) {
                    c.append("; ");
                }
                c.append(e.getKey()).append('=').append(e.getValue());
            }
            conn.setRequestProperty("Cookie", c.toString());
        }
        int code = conn.getResponseCode();
        if (code == HttpURLConnection.HTTP_FORBIDDEN) {
            conn.disconnect();
            throw new AccessDeniedException("access denied, code: " + code);
        }
        if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
            conn.disconnect();
            throw new AuthenticationFailureException("authentication failure, code: " + code);
        }
        if (code != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            throw new IOException("unexpected http code: " + code);
        }
        return new StreamContent(conn, conn.getInputStream(), conn.getHeaderFields());
    }
}
