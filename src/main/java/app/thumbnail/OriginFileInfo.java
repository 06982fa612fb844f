/*
 * Carries an origin file's sha1 and its encryption record, from which a thumbnail upload derives
 * its IV and key; Parser builds one from a JSON record via EncryptedRecord.fromJson, with the sha1
 * supplied separately.
 */
package app.thumbnail;

import org.json.JSONException;
import org.json.JSONObject;

import e2ee.EncryptedRecord;

/**
 * 用于指定一个源文件，在上传它的缩略图时可知源文件的sha1、密钥等关键信息
 */
public class OriginFileInfo {

    public final String sha1;

    public final EncryptedRecord encryptionKey;

    public OriginFileInfo(String sha1, EncryptedRecord encryptionKey, OriginFileOptions options) throws JSONException {
        this(sha1, encryptionKey);
    }

    public OriginFileInfo(String sha1, EncryptedRecord encryptionKey) throws JSONException {
        this.sha1 = sha1;
        this.encryptionKey = encryptionKey;
    }

    public static class Parser {
        public static OriginFileInfo parse(String sha1, JSONObject data) throws JSONException {
            return new OriginFileInfo(sha1, EncryptedRecord.fromJson(data), null);
        }
    }
}
