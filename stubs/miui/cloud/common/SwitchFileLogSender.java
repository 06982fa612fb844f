// Stand-in for miui.cloud.common.SwitchFileLogSender of the OS vendor's cloud framework (the host on
// a real phone): appends log lines to a file in the folder a PathProvider gives, switches to a fresh
// file when one reaches the size limit (keeping at most fileCount files), then passes the line on.
package miui.cloud.common;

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

public class SwitchFileLogSender implements XLogger.LogSender {
    public interface PathProvider {
        File getPath(Context context);
    }

    private static final String FILE_PREFIX = "log";

    private final Context mContext;
    private final PathProvider mPathProvider;
    private final long mMaxFileSize;
    private final int mFileCount;
    private final XLogger.LogSender mNext;
    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);

    public SwitchFileLogSender(Context context, PathProvider pathProvider, long maxFileSize, int fileCount,
            XLogger.LogSender next) {
        mContext = context;
        mPathProvider = pathProvider;
        mMaxFileSize = maxFileSize;
        mFileCount = Math.max(1, fileCount);
        mNext = next;
    }

    @Override
    public void sendLog(int priority, String tag, String msg) {
        synchronized (this) {
            try {
                write(priority, tag, msg);
            } catch (IOException | RuntimeException e) {
                Log.w("SwitchFileLogSender", "write log failed", e);
            }
        }
        if (mNext != null) {
            mNext.sendLog(priority, tag, msg);
        }
    }

    private void write(int priority, String tag, String msg) throws IOException {
        File dir = mPathProvider.getPath(mContext);
        if (dir == null) {
            return;
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        File current = new File(dir, FILE_PREFIX + "0.txt");
        if (current.length() >= mMaxFileSize) {
            // shift log0 -> log1 -> ... ; the oldest falls off
            for (int i = mFileCount - 1; i >= 1; i--) {
                File from = new File(dir, FILE_PREFIX + (i - 1) + ".txt");
                File to = new File(dir, FILE_PREFIX + i + ".txt");
                if (from.exists()) {
                    to.delete();
                    from.renameTo(to);
                }
            }
            if (mFileCount == 1) {
                current.delete();
            }
        }
        String line = mTimeFormat.format(new Date()) + " " + priority + " " + tag + ": " + msg + "\n";
        try (OutputStream out = new FileOutputStream(current, true)) {
            out.write(line.getBytes(StandardCharsets.UTF_8));
        }
    }
}
