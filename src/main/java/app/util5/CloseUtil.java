package app.util5;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

/**
 * Closes the pieces of a locked file quietly; any of them may be null.
 */
public final class CloseUtil {

    private CloseUtil() {
    }

    /**
     * Releases the lock first (it needs the channel still open), then closes the channel and the
     * file. Errors are ignored so every piece gets its turn.
     */
    public static void closeAll(FileChannel channel, FileLock lock, RandomAccessFile file) {
        if (lock != null) {
            try {
                lock.release();
            } catch (IOException ignored) {
            }
        }
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException ignored) {
            }
        }
        if (file != null) {
            try {
                file.close();
            } catch (IOException ignored) {
            }
        }
    }
}
