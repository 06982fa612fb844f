/*
 * Builds and holds the encryption material for one upload: an app key, an IV, a key that is either
 * generated or recovered, and that key encrypted under the app key with the IV. Instances come
 * only from the nested factory. The upload fills in the encrypted SHA-1 later, and toJson writes
 * the fields out as a JSON object.
 */
package app.upload2;

import org.json.JSONException;
import org.json.JSONObject;

import app.e2ee.E2eeException;
import crypto2.HexCodec;
import crypto2.RecordKeys;
import e2ee.AppKey;
import e2ee.KeyManager;
import e2ee.EncryptedRecord;

public class EncryptInfo {
    private AppKey appKey;
    private String encryptedFileKey; // File-Key
    private String encryptedSha1; // Encrypted Sha1
    private String recordIV;
    private String encryptedRecordKey; // Record-Key
    /**
     * Fixed at construction; when false, every other field stays null.
     */
    private final boolean encrypted;

    public static class EncryptInfoFactory {
        private EncryptInfoFactory() {
            throw new IllegalStateException("Factory class can not be instantiated");
        }

        /**
         * When disabled, the result carries no keys. When enabled, a fresh IV and key are made,
         * and a missing app key fails with code -700 instead of yielding an instance with a null
         * key.
         */
        public static EncryptInfo create(boolean enabled) throws E2eeException, InterruptedException {
            if (enabled) {
                String IV = HexCodec.generateRandomKey();
                AppKey appKey = KeyManager.getInstance().getAppKey();
                if (appKey == null) {
                    throw new E2eeException(-700, "need encryptInfo but appkey is null");
                }
                String fileKey = RecordKeys.generateRecordKey(); // generate file-key
                // The plain key returned by generateRecordKey ends up in the encryptedFileKey
                // field; its encrypted form becomes encryptedRecordKey.
                return new EncryptInfo(appKey, IV, true, RecordKeys.encryptRecordKey(fileKey, appKey.key, IV), fileKey);
            }
            return new EncryptInfo(false);
        }

        /**
         * Recovers the key from a stored record using that record's own IV and app-key version,
         * then encrypts it again under the given recordIV.
         */
        public static EncryptInfo createFromRecord(String recordIV, EncryptedRecord encryptionKey)
                throws E2eeException, JSONException, InterruptedException {
            AppKey appKey = KeyManager.getInstance().getAppKeyByVersion(encryptionKey.appKeyVersion);
            String fileKey = RecordKeys.decryptRecordKey(encryptionKey.encryptedRecordKey, encryptionKey.recordIV, appKey.version);
            return new EncryptInfo(appKey, recordIV, true, RecordKeys.encryptRecordKey(fileKey, appKey.key, recordIV), fileKey);
        }
    }

    private EncryptInfo(boolean enabled) {
        this.encrypted = enabled;
    }

    private EncryptInfo(AppKey appKey, String IV, boolean enabled, String encryptedFk, String fileKey) {
        this.appKey = appKey;
        this.recordIV = IV;
        this.encrypted = enabled;
        this.encryptedRecordKey = encryptedFk;
        this.encryptedFileKey = fileKey;
    }

    public AppKey getAppKey() {
        return appKey;
    }

    public String getEncryptedRecordKey() {
        return encryptedRecordKey;
    }

    public String getEncryptedSha1() {
        return encryptedSha1;
    }

    public String getRecordIV() {
        return recordIV;
    }

    public String getEncryptedFileKey() { return encryptedFileKey; }

    /**
     * appKey must be non-null here. org.json drops a key whose value is null, so encryptedSha1 is
     * absent until setEncryptedSha1 runs.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject itemIE = new JSONObject();
        itemIE.put("appKeyVersion", appKey.version);
        itemIE.put("encryptedSha1", encryptedSha1);
        itemIE.put("recordIV", recordIV);
        itemIE.put("encryptedRecordKey", encryptedRecordKey);
        return itemIE;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncryptedSha1(String encryptedSha1) {
        this.encryptedSha1 = encryptedSha1;
    }

    /**
     * Decrypts with the current recordIV and appKey, so call setRecordIV first when both change;
     * otherwise encryptedFileKey is derived with the old IV.
     */
    public void setEncryptedRecordKey(String encryptedRecordKey) throws E2eeException, InterruptedException {
        this.encryptedRecordKey = encryptedRecordKey;
        this.encryptedFileKey = RecordKeys.decryptRecordKey(encryptedRecordKey, recordIV, appKey.version);
    }

    public void setRecordIV(String recordIV) {
        this.recordIV = recordIV;
    }
}
