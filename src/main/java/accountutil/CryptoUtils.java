package accountutil;

import app.exception.CloudAccessException;

/**
 * The string scheme of the cloud account layer (BrivaTorUtils, AccountHelper): encrypting and
 * decrypting values. The scheme belongs to the cloud service and is not carried in this app, so
 * nothing is encrypted or decrypted here: both calls fail with a CloudAccessException, which their
 * callers already handle.
 */
public class CryptoUtils {
    /**
     * No scheme is available.
     */
    public static final int CRYPTO_VERSION_NONE = 0;
    public static final int TIMEOUT_MS = AccountManager2.TIMEOUT_MS;

    public static String decrypt(String data, boolean old) throws CloudAccessException {
        throw new CloudAccessException("Decryption is not available. ");
    }

    public static String encrypt(String data, boolean old) throws CloudAccessException {
        throw new CloudAccessException("Encryption is not available. ");
    }

    public static int getTimeout(boolean old) {
        return TIMEOUT_MS;
    }

    public static int getCryptoVersion(boolean old) {
        return CRYPTO_VERSION_NONE;
    }

    /** Redirects a response may ask for before it is taken as final. */
    public static final int MAX_REDIRECTS = 3;

    /**
     * The URL a decrypted cloud response asks the request to be sent to instead ("redirectUrl", at
     * the top level or under "data"), or null if it names none, is not JSON, or redirectCount has
     * reached MAX_REDIRECTS.
     */
    public static String extractRedirectUrl(String responseBody, int redirectCount) {
        if (responseBody == null || redirectCount >= MAX_REDIRECTS) {
            return null;
        }
        try {
            org.json.JSONObject json = new org.json.JSONObject(responseBody);
            String url = json.optString("redirectUrl", null);
            if (url == null) {
                org.json.JSONObject data = json.optJSONObject("data");
                url = data != null ? data.optString("redirectUrl", null) : null;
            }
            return android.text.TextUtils.isEmpty(url) ? null : url;
        } catch (org.json.JSONException e) {
            return null;
        }
    }

    /**
     * Whether requests go through a proxy that needs URLs rewritten. This app has no such proxy
     * setting, so never.
     */
    public static boolean isProxyEnabled() {
        return false;
    }

    /**
     * The URL to open through the proxy; with no proxy configured (isProxyEnabled) it is the URL
     * itself.
     */
    public static String rewriteUrl(String url, boolean old) {
        return url;
    }
}
