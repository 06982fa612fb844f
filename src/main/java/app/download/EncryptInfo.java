/*
 * Holds the encryption metadata of one record, parsed from the "encryptInfo" object of a JSON
 * response; recordKey stays null until decryptRecordKey runs on the parsed fields.
 */
package app.download;

import org.json.JSONException;
import org.json.JSONObject;

import app.e2ee.E2eeException;
import crypto2.RecordKeys;

public class EncryptInfo {
  public long appKeyVersion;
  public String encryptedSha1;
  public String recordIv;
  public String encryptedRecordKey;

  public String recordKey;

  public static EncryptInfo fromJson(JSONObject response) throws JSONException {
    JSONObject encryptInfo = response.optJSONObject("encryptInfo");
    // A response without encryption info yields null, while a present object missing any of the
    // four fields throws JSONException from getLong or getString.
    if (encryptInfo == null) return null;

    EncryptInfo info = new EncryptInfo();
    info.setAppKeyVersion(encryptInfo.getLong("appKeyVersion"));
    info.setEncryptedSha1(encryptInfo.getString("encryptedSha1"));
    info.setRecordIv(encryptInfo.getString("recordIV"));
    info.setEncryptedRecordKey(encryptInfo.getString("encryptedRecordKey"));
    return info;
  }

  public void decryptRecordKey() throws E2eeException, InterruptedException {
    // Needs the encrypted key, IV and key version set first, as fromJson does.
    recordKey = RecordKeys.decryptRecordKey(encryptedRecordKey, recordIv, appKeyVersion);
  }

  public String getRecordIv() {
    return recordIv;
  }

  public String getRecordKey() {
    return recordKey;
  }

  public void setAppKeyVersion(long appKeyVersion) {
    this.appKeyVersion = appKeyVersion;
  }

  public void setEncryptedSha1(String encryptedSha1) {
    this.encryptedSha1 = encryptedSha1;
  }

  public void setEncryptedRecordKey(String encryptedRecordKey) {
    this.encryptedRecordKey = encryptedRecordKey;
  }

  public void setRecordIv(String recordIv) {
    this.recordIv = recordIv;
  }
}
