/*
 * Holds the per-upload end-to-end encryption material: a random record IV and record key, the
 * record key encrypted under the app key, and a CTR cipher built from the two. The constructor
 * also runs the whole source through a separate cipher to get encryptedSha1. toJson packages the
 * app key version, that digest, the IV and the encrypted key for the encryptInfo parameter.
 */
package app.upload;

import javax.crypto.Cipher;

import org.json.JSONException;
import org.json.JSONObject;

import app.e2ee.E2eeException;
import e2ee.AppKey;
import crypto2.CipherFactory;
import crypto2.HexCodec;
import crypto2.RecordKeys;

public class EncryptionInfo {
    public final String encryptedSha1;

    public final String recordIv;

    public final String recordKey;

    /**
     * Not final because resetCipher and updateCipher replace it; ChunkUploadRequest continues it
     * across chunks with update.
     */
    public Cipher cipher;

    public final String encryptedRecordKey;

    public final AppKey appKey;

    public EncryptionInfo(UploadSource source, AppKey appKey)
            throws E2eeException {
        this.appKey = appKey;
        recordIv = HexCodec.generateRandomKey();
        recordKey = RecordKeys.generateRecordKey();
        encryptedRecordKey = RecordKeys.encryptRecordKey(recordKey,
                appKey.key, recordIv);
        cipher = CipherFactory.createCtrCipher(recordKey, recordIv,
                Cipher.ENCRYPT_MODE);
        encryptedSha1 = computeEncryptedSha1(source);
    }

    public Cipher getCipher() throws E2eeException {
        return cipher;
    }

    public final String computeEncryptedSha1(UploadSource source)
            throws E2eeException {
        // A separate cipher is used so that hashing the whole source does not advance the shared
        // one.
        Cipher cipher = CipherFactory.createCtrCipher(recordKey, recordIv,
                Cipher.ENCRYPT_MODE);
        return source.encryptedDigest(cipher);
    }

    public void resetCipher() throws E2eeException {
        cipher = CipherFactory.createCtrCipher(recordKey, recordIv,
                Cipher.ENCRYPT_MODE);
    }

    public void updateCipher(int offset) throws E2eeException {
        if (offset == 0) {
            resetCipher();
        } else {
            // For a nonzero byte offset the IV comes from HexCodec.encodeWithOffset, letting
            // encryption start part way into the stream.
            String offsetIv = HexCodec.encodeWithOffset(offset, recordIv);
            cipher = CipherFactory.createCtrCipher(recordKey, offsetIv,
                    Cipher.ENCRYPT_MODE);
        }

    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("appKeyVersion", appKey.version);
            json.put("encryptedSha1", encryptedSha1);
            json.put("recordIV", recordIv);
            json.put("encryptedRecordKey", encryptedRecordKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

}
