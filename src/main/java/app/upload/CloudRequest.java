/*
 * Builds, signs, sends and decrypts HTTP requests to a file service, and keeps downloaded bytes in
 * temporary cache files. Subclasses supply the HTTP method and base parameters. buildSignedParams
 * adds the encrypted extra parameters and a signature, and requestJson puts them in the query
 * string, connects and checks the status. readResponse then decrypts the body and follows any
 * redirect it names, using new connections from openConnection2 with a rising redirect count. The
 * instance fields customUrl, context and extraParams are shared by these calls, and context must
 * be set or no connection is opened.
 */
package app.upload;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import auth.AuthToken;
import app.cloud.util.BrivaTorConstants;
import app.cloud.util.BrivaTorLogger;
import app.cloud.util.LogSanitizer;
import app.cloud.util.TextUtils2;
import app.e2ee.E2eeException;
import app.e2ee.E2eeManager;
import app.exception.CloudAccessException;
import accountutil.AccountManager2;
import accountutil.CryptoUtils;
import app.proxy.Logger;

/**
 * Subclasses implement getHttpMethod and buildParams, and may override onBeforeConnect and
 * getBaseUrl.
 */
public abstract class CloudRequest {
    public static final String TAG = "BrivaTorSDKRequest";
    public static final int DEFAULT_TIMEOUT_MS = 30000;
    public static final int SHORT_TIMEOUT_MS = 5000;
    // 4 MB
    public static final int MAX_SIZE_BYTES = 4 * 1024 * 1024;
    /**
     * Default base URL, used whenever customUrl is null or empty.
     */
    public static final String USER_FILE_URL = BrivaTorConstants.StatusApiUrls.FILE_HOST + "/mic/file/v2/user/full";
    public String customUrl = null;
    /**
     * openConnection2 returns null while this is null, so it must be set before any request.
     */
    public Context context = null;
    /**
     * Values here are encrypted and signed in buildSignedParams; putting a key again replaces the
     * earlier value.
     */
    public final Map<String, String> extraParams = new HashMap<String, String>();

    /**
     * Headers are added only once E2eeManager is initialized; the status header then carries the
     * enabled flag as "true" or "false".
     */
    public final void addE2eeHeaders(HttpURLConnection conn) {
        if (!E2eeManager.getInstance().isInitialized()) {
            BrivaTorLogger.infoWithTag(TAG, "not add e2ee header");
        } else {
            conn.setRequestProperty("X-E2EE", "1.0");
            conn.setRequestProperty("X-E2EE-STATUS",
                    String.valueOf(E2eeManager.getInstance().isE2eeEnabled()));
        }
    }

    /**
     * Returns this so calls can be chained.
     */
    public CloudRequest addParam(String key, String value) {
        extraParams.put(key, value);
        return this;
    }

    /**
     * Used both as the connection's request method and as an input to the signature, so both
     * always agree.
     */
    public abstract String getHttpMethod();

    /**
     * May return null; buildSignedParams treats null as an empty list.
     */
    public abstract List<NameValuePair> buildParams(String secret) throws UnsupportedEncodingException,
            IllegalBlockSizeException, BadPaddingException;

    public List<NameValuePair> buildSignedParams(String secret, String userId) throws UnsupportedEncodingException,
            IllegalBlockSizeException, BadPaddingException {
        List<NameValuePair> params = buildParams(secret);
        if (params == null) {
            params = new ArrayList<NameValuePair>();
        }

        // Each extra value is encrypted as UTF-8 with the same secret that signs the request.
        if (!extraParams.isEmpty()) {
            for (Map.Entry<String, String> entry : extraParams.entrySet()) {
                String strValue = entry.getValue();
                String encrypted = TextUtils2.encrypt(secret, strValue, "UTF-8");
                params.add(new BasicNameValuePair(entry.getKey(), encrypted));
            }
        }

        // The TreeMap sorts names so the signature does not depend on list order; if two pairs
        // share a name, only the last value reaches the signature.
        final TreeMap<String, String> treeMap = new TreeMap<String, String>();
        for (NameValuePair pair : params) {
            treeMap.put(pair.getName(), pair.getValue());
        }

        String signature = TextUtils2.generateSignature(getHttpMethod(), String.format(getBaseUrl(), userId), treeMap,
                secret);
        params.add(new BasicNameValuePair("signature", signature));
        return params;
    }

    /**
     * Returns customUrl when it is non-empty, otherwise USER_FILE_URL.
     */
    public String getBaseUrl() {
        String url = USER_FILE_URL;
        return !TextUtils.isEmpty(customUrl) ? customUrl : url;
    }

    /**
     * With redirectCount 0 the caller has already connected and checked the status. With a higher
     * count this is a fresh redirect connection, so it connects, runs onBeforeConnect, and checks
     * the status here. A non-200 auth failure throws, and any other non-200 code returns null.
     */
    public String readResponse(HttpURLConnection conn, AuthToken token, String userAgent, int redirectCount)
            throws IOException, IllegalBlockSizeException, BadPaddingException, CloudAccessException, E2eeException {
        if (redirectCount > 0) {
            conn.connect();
            onBeforeConnect(conn);
            int responseCode = conn.getResponseCode();
            if (responseCode != 200) {
                if (CloudAccessException.isAuthFailure(responseCode)) {
                    throw new CloudAccessException(responseCode, conn);
                }

                Logger.log(String.format("The responsed message is %s, code is %d", conn.getResponseMessage(),
                        responseCode));
                return null;
            }
        }

        StringBuilder sb = null;
        String responseBody = null;
        String responseString = null;
        // Lines are joined without their line breaks before decryption.
        BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        sb = new StringBuilder();
        String line;
        while ((line = rd.readLine()) != null) {
            sb.append(line);
        }
        responseString = sb.toString();
        // make sure that we start with a non-empty response.
        if (TextUtils.isEmpty(responseString)) {
            throw new IOException("empty response is invalid.");
        }

        try {
            // Decryption uses the token secret. An IllegalArgumentException is logged and rethrown
            // so that requestJson's handler also sees it.
            responseBody = TextUtils2.decrypt(token.secret, responseString, "UTF-8");
        } catch (IllegalArgumentException e) {
            Log.d("Request", "IllegalArgumentException Response:" + responseString + " url:" + conn.getURL());
            throw e;
        }

        if (!TextUtils.isEmpty(responseBody)) {
            // A non-empty redirect URL triggers a recursive call. For example, the first redirect
            // is opened with count 1, which also sends the redirect-count header "1".
            String redirectUrl = CryptoUtils.extractRedirectUrl(responseBody, redirectCount);
            if (!TextUtils.isEmpty(redirectUrl)) {
                redirectCount++;
                return readResponse(openConnection2(redirectUrl, userAgent, redirectCount), token, userAgent,
                        redirectCount);
            }
        }
        return responseBody;
    }

    /**
     * Does nothing by default. readResponse calls it only for redirected connections, after
     * connect().
     */
    public void onBeforeConnect(HttpURLConnection conn) throws IOException, IllegalBlockSizeException,
            BadPaddingException, E2eeException {
    }

    /**
     * Configures the connection but does not connect. It returns null for an empty URL, a null
     * context, a malformed URL, or an IOException from openConnection. If setRequestMethod throws,
     * the partly configured connection is still returned.
     */
    public HttpURLConnection openConnection2(String urlStr, String userAgent, int redirectCount)
            throws CloudAccessException {
        if (TextUtils.isEmpty(urlStr)) {
            return null;
        }
        if (context == null) {
            return null;
        }

        HttpURLConnection urlConnection = null;
        if (CryptoUtils.isProxyEnabled()) {
            // When the proxy is enabled the URL is rewritten before use, so the logged URL is the
            // rewritten one.
            urlStr = CryptoUtils.rewriteUrl(urlStr, false);
        }

        Logger.log("The connection url is:" + urlStr);
        try {
            URL url = new URL(urlStr);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setReadTimeout(DEFAULT_TIMEOUT_MS);
            urlConnection.setConnectTimeout(DEFAULT_TIMEOUT_MS);
            urlConnection.setRequestMethod(getHttpMethod());
            if (!TextUtils.isEmpty(userAgent)) {
                // The userAgent argument is sent as the Cookie header; the User-Agent header comes
                // from AccountManager2.
                urlConnection.setRequestProperty("Cookie", userAgent);
            }

            urlConnection.setRequestProperty("User-Agent", AccountManager2.getUserAgent());
            // The count header is sent only on redirects, while the two support headers are sent
            // on every connection.
            if (redirectCount > 0) {
                urlConnection.setRequestProperty("X-XIAOMI-REDIRECT-COUNT", "" + redirectCount);
            }
            urlConnection.setRequestProperty("X-XIAOMI-SUPPORT-REDIRECT", "true");
            urlConnection.setRequestProperty("X-SUPPORT-HTTPS", "true");
            addE2eeHeaders(urlConnection);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            BrivaTorLogger.warnWithTag(TAG, LogSanitizer.sanitize(e.toString()));
        }
        return urlConnection;
    }

    /**
     * For example, ("u", "a=1") gives "u?a=1", and an empty or null query returns url unchanged.
     */
    public String appendQuery(String url, String query) {
        return !TextUtils.isEmpty(query) ? String.format("%s?%s", url, query) : url;
    }

    /**
     * Returns null when no connection can be opened, on a non-200 code that is not an auth
     * failure, when readResponse returns null, and when a caught exception occurs. It throws
     * CloudAccessException on auth failures and rethrows IllegalArgumentException.
     */
    public JSONObject requestJson(String userId, AuthToken token, String userAgent) throws CloudAccessException {
        HttpURLConnection connection = null;
        JSONObject result = null;
        List<NameValuePair> paramPairs = null;
        String responseString = "";
        try {
            paramPairs = buildSignedParams(token.secret, userId);
            // Signed parameters always travel in the URL-encoded query string, whatever the HTTP
            // method.
            connection = openConnection2(
                    appendQuery(getBaseUrl(), URLEncodedUtils.format(paramPairs, "UTF-8")), userAgent, 0);
            if (connection == null) {
                return null;
            }
            connection.connect();

            int responseCode = connection.getResponseCode();
            if (responseCode == 200) {
                // Passing 0 tells readResponse that the connection is already open and its status
                // has been checked.
                responseString = readResponse(connection, token, userAgent, 0);
                if (responseString != null) {
                    result = new JSONObject(responseString);
                }
            } else {
                if (CloudAccessException.isAuthFailure(responseCode)) {
                    throw new CloudAccessException(responseCode, connection);
                }

                Logger.log(String.format("The responsed message is %s, code is %d", connection.getResponseMessage(),
                        responseCode));
            }
        } catch (IOException e) {
            BrivaTorLogger.warnWithTag(TAG, "failed to request http for " + LogSanitizer.sanitize(e.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            Log.d("Request", "Bad base 64 exception: " + getBaseUrl() + " response:" + responseString);
            throw e;
        } catch (E2eeException e) {
            e.printStackTrace();
        } finally {
            // Disconnects on every path, including thrown exceptions.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * Reads the cached file for cloudId fully, in 1024-byte chunks. The file is deleted in finally
     * even when reading fails, so cached data can be loaded only once. It returns null when no
     * file exists, and after an IOException it may return partial bytes.
     */
    public ByteArrayOutputStream loadTempDownload(Context context, String cloudId) {
        File cache = new File(context.getCacheDir() + File.separator + cloudId);
        if (cache.exists()) {
            Logger.log(String.format("getTemporaryDownloadData:The temporary downloaded file %s exist", cache.getName()));
            FileInputStream input = null;
            ByteArrayOutputStream output = null;
            try {
                input = new FileInputStream(cache);
                output = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int length = -1;
                while ((length = input.read(buffer)) != -1) {
                    output.write(buffer, 0, length);
                }
                output.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                cache.delete();
            }
            return output;
        }
        return null;
    }

    /**
     * Writes the bytes to the cache directory under cloudId, replacing any earlier file of that
     * name, so loadTempDownload can read them later. Failures are only printed and are not
     * reported to the caller.
     */
    public void saveTempFile(Context context, ByteArrayOutputStream content, String cloudId) {
        FileOutputStream output = null;
        try {
            Logger.log(String.format("Save temporary downloaded data to file %s", cloudId));
            output = new FileOutputStream(context.getCacheDir()
                    + File.separator + cloudId);
            output.write(content.toByteArray());
            output.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
