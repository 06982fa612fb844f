package util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Closes streams without throwing: a null stream is skipped and a failure to close is ignored.
 * An output stream is flushed first.
 */
public final class IoUtils {
    private IoUtils() {
    }

    public static void closeStreamHelper(InputStream stream) {
        closeQuietly(stream);
    }

    public static void closeOutputStream(OutputStream stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.flush();
        } catch (IOException ignored) {
        }
        closeQuietly(stream);
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
