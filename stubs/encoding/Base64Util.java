// Stand-in for encoding.Base64Util of a library the tree lacks (outside code): standard Base64
// without line breaks, on the host's android.util.Base64.
package encoding;

import android.util.Base64;

public final class Base64Util {
    private Base64Util() {
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] encodeBytes(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }
}
