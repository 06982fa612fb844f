/*
 * Computes MD5 digests as hex text: md5Hex digests raw bytes and passes the digest to toHex, and
 * md5HexUpper encodes a string, reuses md5Hex, then upper-cases the result.
 */
package account;

import util.common.AppLog;

import java.security.MessageDigest;

public class AccountCoder {
    public static final String TAG = "AccountCoder";

    public AccountCoder() {
    }

    public static String md5Hex(byte[] data) {
        // Null or empty input returns null rather than the digest of zero bytes.
        if (data != null && data.length != 0) {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update(data);
                return toHex(digest.digest());
            } catch (Exception ex) {
                // Any failure while digesting is logged and reported as null.
                AppLog.logException(TAG, "getDataMd5Digest", ex);
                return null;
            }
        } else {
            return null;
        }
    }

    public static String toHex(byte[] data) {
        StringBuilder string = new StringBuilder();

        for (int end = 0; end < data.length; ++end) {
            // Each byte becomes two characters, high nibble first; masking the sign-extended byte
            // means 0xA5 (-91) still gives high nibble 10 and low nibble 5.
            int n1 = (data[end] & 0xf0) >> 4;
            long sum = 0;
            // Adding 48 maps 0-9 to '0'-'9' and adding 87 maps 10-15 to 'a'-'f', so 0xA5 becomes
            // "a5".
            if (n1 >= 0 && n1 <= 9) {
                sum += n1 + 48;
            } else {
                sum += n1 + 87;
            }

            string.append((char) (int) sum);
            n1 = data[end] & 15;
            sum = 0;
            if (n1 >= 0 && n1 <= 9) {
                sum += n1 + 48;
            } else {
                sum += n1 + 87;
            }

            string.append((char) (int) sum);
        }

        return string.toString();
    }

    public static String md5HexUpper(String str) {
        if (str == null) {
            return null;
        } else {
            // An empty string yields null here, because md5Hex rejects empty input.
            String md5Digest = md5Hex(str.getBytes());
            return md5Digest == null ? null : md5Digest.toUpperCase();
        }
    }
}
