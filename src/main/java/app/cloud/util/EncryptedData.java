/*
 * Holds an encrypted payload as three strings (version, IV and content) and converts between that
 * object and the single colon-delimited text form version:iv:content. parse and toString reverse
 * each other as long as no field contains a colon. create checks that every part is non-empty,
 * while parse only checks the number of parts.
 */
package app.cloud.util;

import android.text.TextUtils;

/**
 * 加密后的数据
 */
public class EncryptedData {

    public static class FormatException extends Exception {
        public FormatException(String message) {
            super(message);
        }
    }
    public String version;

    public String iv;

    public String content;

    public static final String SEPARATOR = ":";

    public static final String FORMAT = "%s:%s:%s";

    public static EncryptedData parse(String str) throws FormatException {
        // A field that holds a colon splits into extra parts, so any count other than three is
        // rejected. For example, "1:abc:xyz" gives version 1, iv abc and content xyz.
        String[] data = TextUtils.split(str, SEPARATOR);
        if (data == null || data.length != 3) {
            throw new FormatException(
                "invalid encrypt string format,the correct format is version:iv:content but original string is:" + str);
        }

        EncryptedData ret = new EncryptedData();
        ret.version = data[0];
        ret.iv = data[1];
        ret.content = data[2];

        return ret;
    }

    public String getContent() {
        return content;
    }

    public String getIv() {
        return iv;
    }

    public String getVersion() {
        return version;
    }

    public static EncryptedData create(String version, String iv, String content) throws FormatException {
        if (TextUtils.isEmpty(version) || TextUtils.isEmpty(iv) || TextUtils.isEmpty(content)) {
            throw new FormatException("invalid AES data");
        }
        EncryptedData ret = new EncryptedData();
        ret.version = version;
        ret.iv = iv;
        ret.content = content;

        return ret;
    }

    @Override
    public String toString() {
        return String.format(FORMAT, version, iv, content);
    }

}
