/*
 * Static pass-throughs to the MD5 hex helpers, with identical null behaviour.
 */
package account;

public class CoderFacade {
    public static String getMd5Hex(byte[] data) {
        return AccountCoder.md5Hex(data);
    }

    public static String getMd5HexUpper(String data) {
        return AccountCoder.md5HexUpper(data);
    }
}
