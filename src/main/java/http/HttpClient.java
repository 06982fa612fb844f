/*
 * Builds a GET URL by appending URL-encoded params to the given url and opens an HttpURLConnection
 * with one timeout for both connect and read. It sets the headers and a single Cookie header, then
 * returns the status with the body decoded as UTF-8, or only the status when readBody is false.
 * Non-2xx answers give null, and I/O failures propagate as IOException. Once opened, the
 * connection is disconnected on every return or exception.
 */
package http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Plain GET requests over HttpURLConnection; the params go into the query string.
 */
public final class HttpClient {

    private HttpClient() {
    }

    /**
     * Body and status of one answer; text is null when the body was not read.
     */
    public static final class Response {
        public final int code;
        public final String text;

        public Response(int code, String text) {
            this.code = code;
            this.text = text;
        }

        public String getText() {
            return text;
        }

        @Override
        public String toString() {
            return "Response{code=" + code + ", text=" + text + "}";
        }
    }

    /**
     * Sends a GET to url with params as query, headers and cookies as request headers. Returns null
     * for a status other than 2xx.
     */
    public static Response request(String url, Map<String, String> params, Map<String, String> headers,
                                   Map<String, String> cookies, boolean readBody, int timeoutMs) throws IOException {
        StringBuilder full = new StringBuilder(url);
        if (params != null && !params.isEmpty()) {
            // An existing query in url is extended with '&', so "a?x=1" with params {y=2} becomes
            // "a?x=1&y=2".
            full.append(url.contains("?") ? '&' : '?');
            boolean first = true;
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (!first) {
                    full.append('&');
                }
                first = false;
                // Keys and values are form-encoded as UTF-8, so a space becomes '+'; a null value
                // is sent empty, giving "key=".
                full.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(full.toString()).openConnection();
        try {
            conn.setRequestMethod(HttpMethod.GET.name);
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            if (cookies != null && !cookies.isEmpty()) {
                StringBuilder cookie = new StringBuilder();
                for (Map.Entry<String, String> e : cookies.entrySet()) {
                    if (cookie.length() > 0) {
                        cookie.append("; ");
                    }
                    // Cookie names and values go in as given, joined with "; ", so {a=1, b=2}
                    // gives "a=1; b=2".
                    cookie.append(e.getKey()).append('=').append(e.getValue());
                }
                conn.setRequestProperty("Cookie", cookie.toString());
            }
            // getResponseCode sends the request, so every header must be set before this line.
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                return null;
            }
            if (!readBody) {
                return new Response(code, null);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                // The body is collected in 4096-byte chunks until read returns -1 and decoded only
                // at the end, so multi-byte UTF-8 characters split across chunks stay intact.
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                return new Response(code, new String(out.toByteArray(), StandardCharsets.UTF_8));
            }
        } finally {
            // Also runs after either return above or a failed read, releasing the connection in
            // every case.
            conn.disconnect();
        }
    }
}
