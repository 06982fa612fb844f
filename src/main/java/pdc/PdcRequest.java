/*
 * Sends JSON requests over HTTPS and turns each reply into a PdcResponse that says whether the
 * call worked and, if not, whether and when to retry. request() builds the URL with appendQuery,
 * opens connections through openConnection3 (which adds cookies via buildCookie and appendParams),
 * and follows 301/302/307 redirects itself in a loop. The loop stops on a 503, on too many
 * redirects, or on a reply it parses. Statuses that are not redirects or 503 are read as a JSON
 * object and classified by resultFromStatus through PdcResponse. A redirect also moves the
 * caller's SyncServerConfig to the new host, so later requests start there.
 */
package pdc;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import error.RetryableException;

public class PdcRequest {
    public static final String logTag = "OpenPdcRequest";
    /**
     * 30000 ms, used as both the connect timeout and the read timeout, so a stalled server fails
     * the call with an IOException after 30 seconds in either phase.
     */
    public static final int connectTimeoutMillis = 1000 * 30;
    public static final String charset = "UTF-8";
    public static final String redirectSupportHeader = "X-XIAOMI-SUPPORT-REDIRECT";
    public static final String redirectCountHeader = "X-XIAOMI-REDIRECT-COUNT";
    public static final String locationHeader = "Location";
    public static final String retryAfterHeader = "Retry-After";
    public static final String userCountryHeader = "X-XIAOMI-USER-COUNTRY";
    public static final String userAgentHeader = "User-Agent";
    public static final String contentTypeHeader = "Content-Type";
    public static final String originHeader = "Origin";

    /**
     * 300000 ms (five minutes), applied when the server body sets the retriable flag or when a
     * network IOException counts as retryable; it matches the 300-second fallback used for 503
     * replies.
     */
    public static final int defaultRetryDelayMillis = 5 * 60 * 1000;

    /**
     * The two-argument constructor fills the fields from a parsed server body. The empty
     * constructor is used for results built locally (503 and retryable I/O failures), which leave
     * statusCode at 0 and data null.
     */
    public static class PdcResponse {

        public boolean succeeded;
        public PdcConstants.ResultCode resultType;
        public String reason;
        public long retryDelayMillis;
        public JSONObject data;
        public int statusCode;
        public int errorCode;
        public String description;

        public PdcResponse(int statusCode, JSONObject json) throws JSONException {
            this.statusCode = statusCode;
            if (json != null) {
                reason = json.optString(PdcKeys.reason);
                description = json.optString(PdcKeys.description);
                // A missing code becomes -1, which no case in resultFromStatus matches, so it
                // falls to that status's default branch.
                errorCode = json.optInt(PdcKeys.code, -1);
                resultType = PdcRequest.resultFor(statusCode, errorCode);
                // succeeded is taken from the status mapping before the retriable override below,
                // so it reflects only status and code.
                succeeded = resultType == PdcConstants.ResultCode.OK;
                // A true retriable flag in the body replaces the mapped result. For example,
                // status 400 with code 11000 maps to UNRETRIABLE_ERROR, but with retriable true it
                // becomes RETRIABLE_ERROR with a five-minute delay.
                if (json.optBoolean(PdcKeys.retriable)) {
                    resultType = PdcConstants.ResultCode.RETRIABLE_ERROR;
                    retryDelayMillis = defaultRetryDelayMillis;
                }
                data = json.optJSONObject(PdcKeys.data);
            }
        }

        public PdcResponse() {
        }
    }

    public static PdcConstants.ResultCode resultFor(int status, int code) {
        return PdcRequest.resultFromStatus(status, code);
    }

    public static String appendQuery(String origin, Map<String, String> params) {
        if (TextUtils.isEmpty(origin)) {
            throw new NullPointerException("origin is not allowed null");
        }
        if (params.isEmpty()) {
            return origin;
        }
        StringBuilder sb = new StringBuilder(origin);
        if (!origin.contains("?")) {
            sb.append("?");
        } else {
            sb.append("&");
        }
        appendParams(params, "&", true, sb);
        return sb.toString();
    }

    /**
     * Maps HTTP status plus the body's error code to a result. 200 is OK, and 500 and 501 are
     * RETRIABLE_ERROR. Under 400, only code 11003 yields NEED_RESYNC, and under 401/403 only 96008
     * yields AUTH_FAILED; every other code and every other status is UNRETRIABLE_ERROR.
     */
    public static PdcConstants.ResultCode resultFromStatus(int status, int code) {
        switch (status) {
            case PdcKeys.httpOk:
                return PdcConstants.ResultCode.OK;
            case 400:
                switch (code) {
                    case 14001:
                    case 11001:
                    case 11002:
                    case 14003:
                    case 11004:
                    case 14005:
                    case 14002:
                        return PdcConstants.ResultCode.UNRETRIABLE_ERROR;
                    case 11003:
                        return PdcConstants.ResultCode.NEED_RESYNC;
                    case 11000:
                        return PdcConstants.ResultCode.UNRETRIABLE_ERROR;
                    case 14004:
                        return PdcConstants.ResultCode.UNRETRIABLE_ERROR;
                    default:
                        return PdcConstants.ResultCode.UNRETRIABLE_ERROR;
                }
            case 401:
            case 403:
                switch (code) {
                    case 96003:
                        return PdcConstants.ResultCode.UNRETRIABLE_ERROR;

                    case 96005:
                        return PdcConstants.ResultCode.UNRETRIABLE_ERROR;

                    case 96010:
                        return PdcConstants.ResultCode.UNRETRIABLE_ERROR;
                    case 96011:
                        return PdcConstants.ResultCode.UNRETRIABLE_ERROR;
                    case 96004:
                        return PdcConstants.ResultCode.UNRETRIABLE_ERROR;
                    case 96012:
                        return PdcConstants.ResultCode.UNRETRIABLE_ERROR;
                    case 96002:
                        return PdcConstants.ResultCode.UNRETRIABLE_ERROR;
                    case 96008:
                        return PdcConstants.ResultCode.AUTH_FAILED;
                    case 96001:
                        return PdcConstants.ResultCode.UNRETRIABLE_ERROR;
                    case 96013:
                        return PdcConstants.ResultCode.UNRETRIABLE_ERROR;
                    case 96007:
                        return PdcConstants.ResultCode.UNRETRIABLE_ERROR;
                    default:
                        return PdcConstants.ResultCode.UNRETRIABLE_ERROR;
                }
            case 500:
                return PdcConstants.ResultCode.RETRIABLE_ERROR;
            case 501:
                return PdcConstants.ResultCode.RETRIABLE_ERROR;
            default:
                return PdcConstants.ResultCode.UNRETRIABLE_ERROR;
        }
    }

    /**
     * Writes key=value pairs to out in the map's iteration order, placing separator only between
     * pairs. A null map appends nothing. With encode true, {a="x y"} becomes "a=x+y", because
     * URLEncoder turns spaces into "+".
     */
    public static void appendParams(Map<String,String> params, String separator,
                                     boolean encode, StringBuilder out) {
        if (params == null) return;
        // Counts pairs already written, so the separator goes before every pair except the first
        // one written.
        int pre = 0;
        for (Map.Entry<String,String> entry : params.entrySet()) {
            if (pre > 0) out.append(separator);
            try {
                String key = encode ? URLEncoder.encode(entry.getKey(), charset) : entry.getKey();
                String val = encode ? URLEncoder.encode(entry.getValue(), charset) : entry.getValue();
                out.append(key).append("=").append(val);
                pre++;
            } catch (UnsupportedEncodingException e) {
                Log.e(logTag, "Cannot encode map values!");
            }
        }
    }

    /**
     * The cast requires an https URL; any other scheme makes the cast throw. Redirects are turned
     * off so request() can count them, add its own headers and update the host on each hop.
     */
    public static HttpsURLConnection openConnection3(String url,
                                                      Map<String,String> cookies) throws IOException {
        HttpsURLConnection connection = (HttpsURLConnection)new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setConnectTimeout(connectTimeoutMillis);
        connection.setReadTimeout(connectTimeoutMillis);
        connection.setUseCaches(false);
        if (cookies != null) {
            connection.setRequestProperty("Cookie", PdcRequest.buildCookie(cookies));
        }
        return connection;
    }

    /**
     * Joins cookies without URL encoding, so {sid=1, lang=en} becomes "sid=1; lang=en" in map
     * iteration order.
     */
    public static String buildCookie(Map<String,String> cookies) {
        StringBuilder cookie = new StringBuilder();
        PdcRequest.appendParams(cookies, "; ", false, cookie);
        return cookie.toString();
    }

    /**
     * Sends one request and returns a classified response. It throws SyncException for encoding
     * errors, non-JSON bodies, non-retryable I/O failures and redirect overflow. Each redirect
     * opens a fresh connection carrying the same method, cookies and post data.
     */
    public static PdcResponse request(OpenPdcSyncServerAdapter.SyncServerConfig userInfo, String url, String method,
                                              Map<String,String> queryParams, Map<String,String> cookies,
                                              String postData)
            throws SyncException {
        int redirectCount = 0;
        // At most 15 redirects are followed; the 16th makes redirectCount exceed this and throws.
        int redirectTimes = 15;
        HttpsURLConnection connection = null;
        Log.v(logTag, "request started at " + url + " as " + method);
        // Query params are added once before the loop; a redirect target from Location is used as
        // given.
        url = PdcRequest.appendQuery(url, queryParams);
        try {
            do {
                connection = PdcRequest.openConnection3(url, cookies);
                connection.setRequestMethod(method);
                connection.setInstanceFollowRedirects(false);
                connection.setRequestProperty(redirectSupportHeader, "true");
                connection.setRequestProperty(originHeader, "Default");
                connection.setRequestProperty(contentTypeHeader, "application/json");
                // The first attempt sends no count header; after the n-th redirect, the follow-up
                // request carries the value n.
                if (redirectCount > 0) {
                    connection.setRequestProperty(redirectCountHeader, String.valueOf(redirectCount));
                }
                if (userInfo != null) {
                    connection.setRequestProperty(userCountryHeader, userInfo.getAccessToken());
                    if (userInfo.getUserAgent() != null) {
                        connection.setRequestProperty(userAgentHeader, userInfo.getUserAgent());
                    }
                }
                // Output must be enabled before connect(), because the body is written to the
                // connection's output stream only after connecting.
                if (!TextUtils.isEmpty(postData)) {
                    connection.setDoOutput(true);
                }
                connection.connect();
                if (!TextUtils.isEmpty(postData)) {
                    BufferedOutputStream outputStream = new BufferedOutputStream(connection.getOutputStream());
                    try {
                        outputStream.write(postData.getBytes(charset));
                    } finally {
                        try {
                            outputStream.close();
                        } catch (IOException ignore) {
                        }
                    }
                }
                // getResponseCode() sends the request and waits for the reply, so it can throw an
                // IOException that is handled by the catch below.
                int status = connection.getResponseCode();
                InputStream inputStream = null;
                switch (status) {
                    case 200:
                        inputStream = connection.getInputStream();
                        break;
                    case 503:
                        // Retry-After is given in seconds
                        int retryAfterSeconds = 300;
                        // A missing or non-numeric header, such as the HTTP-date form, keeps the
                        // 300-second default; a header of "120" gives retryDelayMillis 120000.
                        String retryDelay = connection.getHeaderField(retryAfterHeader);
                        if (!TextUtils.isEmpty(retryDelay)) {
                            try {
                                retryAfterSeconds = Integer.valueOf(retryDelay);
                            } catch (NumberFormatException ignore) {
                            }
                        }
                        Log.w(logTag, "Got retry after " + retryAfterSeconds + " seconds");
                        PdcResponse response = new PdcResponse();
                        response.resultType = PdcConstants.ResultCode.RETRIABLE_ERROR;
                        response.retryDelayMillis = retryAfterSeconds * 1000;
                        connection.disconnect();
                        return response;
                    case 301:
                    case 302:
                    case 307:
                        // The next loop pass requests this Location. Its host is copied into
                        // userInfo so the caller's config follows the move; an unparsable URI
                        // leaves the host unchanged.
                        url = connection.getHeaderField(locationHeader);
                        Log.w(logTag, "Got " + status + " redirection to " + url);
                        if (userInfo != null) {
                            try {
                                URI uri = new URI(url);
                                userInfo.setHost(uri.getHost());
                            } catch (URISyntaxException e) {
                            }
                        }
                        redirectCount++;
                        if (redirectCount > redirectTimes) {
                            throw new SyncException("Redirect Times Exceed " + redirectTimes);
                        }
                        connection.disconnect();
                        continue;
                    default:
                        // Non-200 replies are read from the error stream so that the server's JSON
                        // error body can be classified.
                        inputStream = connection.getErrorStream();
                }
                ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                // A null stream leaves the body empty, and new JSONObject("") then throws
                // JSONException, which becomes a SyncException.
                while (inputStream != null && (len = inputStream.read(buffer)) != -1) {
                    byteBuffer.write(buffer, 0, len);
                }
                byte[] data = byteBuffer.toByteArray();
                String response = new String(data, charset);
                JSONObject json = new JSONObject(response);
                // status is passed along so resultFromStatus can combine it with the body's code.
                PdcResponse responseMessage = new PdcResponse(status, json);
                if (!responseMessage.succeeded) {
                    // The Throwable is logged only for its stack trace, to show which caller got
                    // the failed response.
                    Log.w(logTag, "Got error: status " + status + " with body " + response, new Throwable());
                }
                connection.disconnect();
                return responseMessage;
            }while (true);
        } catch (UnsupportedEncodingException e) {
            Log.e(logTag, "request error", e);
            throw new SyncException(e);
        } catch (IOException e) {
            Log.e(logTag, "request error", e);
            // Retryable I/O failures become a RETRIABLE_ERROR response with the default delay
            // instead of an exception, so callers can schedule another try.
            if (RetryableException.isRetryable(e)) {
                PdcResponse errorMessage = new PdcResponse();
                errorMessage.succeeded = false;
                errorMessage.resultType = PdcConstants.ResultCode.RETRIABLE_ERROR;
                errorMessage.reason = "error";
                errorMessage.retryDelayMillis = defaultRetryDelayMillis;
                return errorMessage;
            } else {
                throw new SyncException(e);
            }
        } catch (JSONException e) {
            Log.e(logTag, "request error", e);
            throw new SyncException(e);
        } finally {
            // Runs on every exit, including returns and thrown exceptions, so the last connection
            // opened is always released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

}
