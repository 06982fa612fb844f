/*
 * Holds parameter and field names used when building file requests, plus the string values "1" and
 * "2"; the class contains only constants. Several names repeat ApiResponse keys with identical
 * strings, such as the temporary id, hosting server, file id and share id keys.
 */
package app.upload;

public class FileKeys {
    public static final String KEY_ST = "st";
    public static final String KEY_TYPE = "type";
    public static final String KEY_EXT = "ext";

    public static final String KEY_DIGEST = "digest";
    public static final String KEY_UPLOAD_FILE0 = "uploadfile0";
    public static final String KEY_TMP_ID = "tmpid";
    public static final String KEY_HOSTING_SERVER = "_hostingserver";
    public static final String KEY_OFFSET = "offset";
    public static final String KEY_SIGNATURE = "signature";
    public static final String KEY_FILES = "files";
    public static final String KEY_CKEY_HINT = "ckeyhint";
    public static final String KEY_FI = "fi";
    public static final String KEY_SHARE_TO = "shareTo";
    /**
     * Numeric values kept as strings, ready to use as parameter values.
     */
    public static final String VALUE_TWO = "2";
    public static final String VALUE_ONE = "1";

    public static final String KEY_FILE_ID = "fileId";
    public static final String KEY_SHARE_ID = "shareId";
    public static final String KEY_THUMB = "thumb";
    public static final String KEY_SCALE = "scale";

    /**
     * 加密后的信息
     */
    public static final String KEY_ENCRYPT_INFO = "encryptInfo";

    /**
     * block原数据的sha1
     */
    public static final String KEY_BLOCK_ORIGIN_SHA1 = "blockOriginSha1";
}
