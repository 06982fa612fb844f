/*
 * Holds one versioned app key record and converts it to and from a flat JSON object whose five
 * field names are the public constants below. KeyManager.decryptJsonAppKey uses the same
 * DECRYPT_APPKEY name to rewrite that field before the text would reach fromJson.
 */
package e2ee;

import org.json.JSONException;
import org.json.JSONObject;

public class AppKey {
    public static final int CURRENT_VERSION = 1;
    public static final String DECRYPT_APPKEY_KEY = "DECRYPT_APPKEY";
    public static final String APPKEY_VERSION_KEY = "APPKEY_VERSION";
    public static final String ENCRYPT_APPKEY_KEY = "ENCRYPT_APPKEY";
    public static final String APPKEY_IV_KEY = "APPKEY_IV";
    public static final String APPKEY_INFO_VERSION_KEY = "APPKEY_INFO_VERSION";
    public final String iv;
    /**
     * Used by KeyManager as the key of its per-version cache.
     */
    public final long version;
    public final int infoVersion;
    /**
     * Holds the DECRYPT_APPKEY value; after KeyManager.decryptJsonAppKey this is the RSA-decrypted
     * key, re-encoded as URL-safe unpadded Base64.
     */
    public final String key;
    public final String encryptKey;

    public AppKey(int infoVersion, long appKeyVersion, String encryptedAppKey, String decryptedAppKey, String iv) {
        this.infoVersion = infoVersion;
        this.version = appKeyVersion;
        this.encryptKey = encryptedAppKey;
        this.key = decryptedAppKey;
        this.iv = iv;
    }

    /**
     * Every key is required. A missing key or a non-numeric version throws JSONException.
     * key is taken exactly as stored.
     */
    public static AppKey fromJson(String jsonText) throws JSONException {
        JSONObject json = new JSONObject(jsonText);
        long appKeyVersion = json.getLong(APPKEY_VERSION_KEY);
        String encryptedAppKey = json.getString(ENCRYPT_APPKEY_KEY);
        String iv = json.getString(APPKEY_IV_KEY);
        String decryptAppKey = json.getString(DECRYPT_APPKEY_KEY);
        int infoVersion = json.getInt(APPKEY_INFO_VERSION_KEY);

        return new AppKey(infoVersion, appKeyVersion, encryptedAppKey, decryptAppKey, iv);
    }

    public String toJson() throws JSONException {
        JSONObject json = new JSONObject();

        // Writes the same five names fromJson reads, so a round trip keeps every non-null field;
        // version and infoVersion are stored as JSON numbers.
        json.put(APPKEY_VERSION_KEY, version);
        json.put(ENCRYPT_APPKEY_KEY, encryptKey);
        json.put(DECRYPT_APPKEY_KEY, key);
        json.put(APPKEY_IV_KEY, iv);
        json.put(APPKEY_INFO_VERSION_KEY, infoVersion);

        return json.toString();
    }
}
