/*
 * Records how one record was encrypted, namely its encrypted record key, its IV and an app key
 * version, and converts them to and from a JSONObject under the three name constants.
 */
package e2ee;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class EncryptedRecord implements Serializable {
    public final String encryptedRecordKey;
    public final String recordIV;
    /**
     * Stored as a JSON number; fromJson's getLong also accepts a numeric string.
     */
    public final long appKeyVersion;

    public static final String ENCRYPTED_RECORD_KEY_KEY = "encryptedRecordKey";
    public static final String RECORD_IV_KEY = "recordIV";
    public static final String APP_KEY_VERSION_KEY = "appKeyVersion";

    public EncryptedRecord(String encryptedRecordKey, String recordIV, long appKeyVersion) {
        this.encryptedRecordKey = encryptedRecordKey;
        this.recordIV = recordIV;
        this.appKeyVersion = appKeyVersion;
    }

    /**
     * All three names are required; a missing name or a non-numeric version throws JSONException.
     */
    public static EncryptedRecord fromJson(JSONObject json) throws JSONException {
        String encryptedDataKey = json.getString(ENCRYPTED_RECORD_KEY_KEY);
        String recordIV = json.getString(RECORD_IV_KEY);
        long appKeyVersion = json.getLong(APP_KEY_VERSION_KEY);

        return new EncryptedRecord(encryptedDataKey, recordIV, appKeyVersion);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        json.put(ENCRYPTED_RECORD_KEY_KEY, encryptedRecordKey);
        json.put(RECORD_IV_KEY, recordIV);
        json.put(APP_KEY_VERSION_KEY, appKeyVersion);

        return json;
    }

    @Override
    public String toString() {
        // The label is KeyEntry, not the class name, so searching logs for EncryptedRecord will
        // not find this text.
        return "KeyEntry{" +
                "encryptedRecordKey='" + encryptedRecordKey + '\'' +
                ", recordIV='" + recordIV + '\'' +
                ", appKeyVersion=" + appKeyVersion +
                '}';
    }
}
