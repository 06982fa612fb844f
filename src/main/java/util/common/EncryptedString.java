/*
 * Holds the three parts of an encrypted value and converts between them and one colon-joined
 * string: parse splits, create validates the parts, toString joins them with FORMAT.
 */
package util.common;

import android.text.TextUtils;

/**
 * An encrypted string with its metadata: version, iv and content.
 * The text form is "version:iv:content", using ':' as delimiter.
 */
public class EncryptedString {
    public static final String FORMAT = "%s:%s:%s";
    public static final String SEPARATOR = ":";

    public String version;
    public String iv;
    public String content;

    /**
     * Transform the string to EncryptedString
     */
    public static EncryptedString parse(String cipher) throws EncryptedStringException {
        // Exactly three parts are needed: "v1:abc:xyz" passes, while content holding another ':'
        // gives four parts and is rejected. Unlike create, empty parts are not refused here.
        String[] elements = TextUtils.split(cipher, SEPARATOR);
        if (elements == null || elements.length != 3) {
            throw new EncryptedStringException("invalid encrypt string format,"
                    + "the correct format is version:iv:content but original string is:" + cipher);
        }
        EncryptedString encryptedString = new EncryptedString();
        encryptedString.version = elements[0];
        encryptedString.iv = elements[1];
        encryptedString.content = elements[2];

        return encryptedString;
    }

    public static EncryptedString create(String version, String iv, String content) throws EncryptedStringException {
        // All three parts must be non-empty, so an object built here round-trips through toString
        // and parse as long as no part contains ':'.
        if (TextUtils.isEmpty(version) || TextUtils.isEmpty(iv) || TextUtils.isEmpty(content)) {
            throw new EncryptedStringException("invalid AES data");
        }

        EncryptedString encryptedString = new EncryptedString();
        encryptedString.version = version;
        encryptedString.iv = iv;
        encryptedString.content = content;

        return encryptedString;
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

    @Override
    public String toString() {
        return String.format(FORMAT, version, iv, content);
    }


    /**
     * Checked exception thrown by parse and create for malformed input.
     */
    public static class EncryptedStringException extends Exception {
        public EncryptedStringException(String detail) {
            super(detail);
        }
    }
}
