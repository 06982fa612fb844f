package brivator;

import android.util.Log;

/**
 * Debug switches by key: a key is enabled when its log tag is loggable at DEBUG level (set with
 * "setprop log.tag.KEY DEBUG").
 */
public final class Logger {
    private Logger() {
    }

    public static boolean isEnabled(String key) {
        return Log.isLoggable(key, Log.DEBUG);
    }
}
