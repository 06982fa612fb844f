package app.proxy;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closing streams in finally blocks: a null stream is skipped and a failure to close is only
 * logged.
 */
public final class StreamUtils {
    private StreamUtils() {
    }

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
            Logger.warn("close failed: " + e);
        }
    }
}
