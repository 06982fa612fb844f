// Stand-in for miui.cloud.common.IOUtil of the OS vendor's cloud framework (the host on a real phone).
package miui.cloud.common;

import java.io.Closeable;
import java.io.IOException;

public final class IOUtil {
    private IOUtil() {
    }

    public static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
            // quietly
        }
    }
}
