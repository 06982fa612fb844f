/*
 * Each line is written under this sink's lock, then forwarded outside the lock to the next sink. A
 * failed file write is logged to logcat and never stops the forwarding. Rotation is checked before
 * each write, so log0.txt can pass maxFileSize by one line.
 */
package app.proxy;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File log manager: appends each line to log0.txt in the folder the LogDirProvider gives; when that
 * file reaches maxFileSize it is rolled to log1.txt and so on, keeping at most fileCount files.
 * Every line is then handed to the next sink.
 */
public class DownloadRequest implements Logger.LogSink {

    public interface LogDirProvider {
        File getLogDir(Context context);
    }

    public static final String FILE_PREFIX = "log";

    public final Context context;
    public final LogDirProvider logDirProvider;
    public final long maxFileSize;
    public final int fileCount;
    public final Logger.LogSink next;
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);

    public DownloadRequest(Context context, LogDirProvider logDirProvider, long maxFileSize, int fileCount, Logger.LogSink next) {
        this.context = context;
        this.logDirProvider = logDirProvider;
        this.maxFileSize = maxFileSize;
        // A fileCount below 1 is raised to 1, so the rotation below always has a valid count.
        this.fileCount = Math.max(1, fileCount);
        this.next = next;
    }

    @Override
    public void write(int level, String tag, String message) {
        // Locking on this keeps concurrent writes from interleaving lines or rotating files at the
        // same time.
        synchronized (this) {
            try {
                append(level, tag, message);
            } catch (IOException | RuntimeException e) {
                Log.w("DownloadRequest", "write log failed", e);
            }
        }
        if (next != null) {
            next.write(level, tag, message);
        }
    }

    private void append(int level, String tag, String message) throws IOException {
        File dir = logDirProvider.getLogDir(context);
        // A missing folder is created; if that fails, the line is dropped from the file but still
        // forwarded.
        if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
            return;
        }
        File current = new File(dir, FILE_PREFIX + "0.txt");
        if (current.length() >= maxFileSize) {
            // Walking from the oldest slot down moves each file one place without overwriting the
            // next. With fileCount 3, log1 replaces log2, then log0 becomes log1, and log0.txt
            // starts anew.
            for (int i = fileCount - 1; i >= 1; i--) {
                File from = new File(dir, FILE_PREFIX + (i - 1) + ".txt");
                File to = new File(dir, FILE_PREFIX + i + ".txt");
                if (from.exists()) {
                    to.delete();
                    from.renameTo(to);
                }
            }
            // With one file the loop does nothing, so the full log0.txt is deleted and restarted
            // instead.
            if (fileCount == 1) {
                current.delete();
            }
        }
        String line = timeFormat.format(new Date()) + " " + level + " " + tag + ": " + message + "\n";
        // Append mode, with the stream closed again after every line.
        try (OutputStream out = new FileOutputStream(current, true)) {
            out.write(line.getBytes(StandardCharsets.UTF_8));
        }
    }
}
