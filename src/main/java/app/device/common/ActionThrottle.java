package app.device.common;

import android.os.SystemClock;

/**
 * Guards against double taps: the first action passes, and any other within the interval after it
 * is throttled.
 */
public class ActionThrottle {
    public static final long DEFAULT_INTERVAL_MS = 500L;

    private final long intervalMs;
    private long lastActionTime = -1L;

    public ActionThrottle() {
        this(DEFAULT_INTERVAL_MS);
    }

    public ActionThrottle(long intervalMs) {
        this.intervalMs = intervalMs;
    }

    /** True when this action comes within the interval after the last one that passed. */
    public synchronized boolean isThrottled() {
        long now = SystemClock.elapsedRealtime();
        if (lastActionTime >= 0 && now - lastActionTime < intervalMs) {
            return true;
        }
        lastActionTime = now;
        return false;
    }
}
