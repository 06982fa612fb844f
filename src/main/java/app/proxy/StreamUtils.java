package app.proxy;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams without letting a failure of close() reach the caller; null is allowed.
 */
public class StreamUtils {

    public static void close(Closeable closeable) {
        closeQuietly(closeable);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Logger.w("close failed. ", e);
        }
    }
}
