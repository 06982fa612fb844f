package app.device.common;

import android.os.SystemClock;

import app.proxy.Logger;

/**
 * Log sink that drops a line repeating the previous one (same level, tag and message) within
 * WINDOW_MS, so a burst of identical lines is written once; other lines go straight on.
 */
public class ThrottledLogSender implements Logger.LogSink {
    public static final long WINDOW_MS = 1000;

    public final Logger.LogSink next;
    private String lastLine;
    private long lastTime;

    public ThrottledLogSender(Logger.LogSink next) {
        this.next = next;
    }

    @Override
    public void write(int level, String tag, String message) {
        String line = level + "/" + tag + "/" + message;
        long now = SystemClock.elapsedRealtime();
        synchronized (this) {
            if (line.equals(lastLine) && now - lastTime < WINDOW_MS) {
                return;
            }
            lastLine = line;
            lastTime = now;
        }
        next.write(level, tag, message);
    }
}
