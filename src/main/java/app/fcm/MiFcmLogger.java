/*
 * Writes level-filtered messages to the Android log under one tag and masks strings before they
 * are logged. Each filtered method prints only when the static logLevel is at or below its own
 * level, so a higher logLevel silences more output. logLevel starts at 0, which is LEVEL_VERBOSE,
 * so everything prints until setLogLevel raises it. The force methods ignore the level entirely.
 */
package app.fcm;

import android.text.TextUtils;
import android.util.Log;

public class MiFcmLogger {
    public static int logLevel;

    public static final String TAG =
            "MiFcmWrapper-" + FcmConstants.APP_ID;

    public static final int LEVEL_VERBOSE = 0;

    public static final int LEVEL_DEBUG = 1;

    public static final int LEVEL_WARN = 2;

    public static final int LEVEL_ERROR = 3;

    public static final int LEVEL_NONE = 4;

    public static void info(String msg) {
        // info uses the verbose threshold, so it is the first output dropped once logLevel reaches
        // LEVEL_DEBUG or above.
        if (logLevel <= LEVEL_VERBOSE) {
            Log.i(TAG, msg);
        }
    }

    public static void debug(String msg) {
        if (logLevel <= LEVEL_DEBUG) {
            Log.d(TAG, msg);
        }
    }

    public static void warn(String msg) {
        if (logLevel <= LEVEL_WARN) {
            Log.w(TAG, msg);
        }
    }

    public static void error(String msg) {
        if (logLevel <= LEVEL_ERROR) {
            Log.e(TAG, msg);
        }
    }

    // 强制 debug 日志，不受日志级别限制
    public static void forceDebug(String msg) {
        Log.d(TAG, msg);
    }

    // 强制 error 日志，不受日志级别限制
    public static void forceError(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * 将下标为 keepLen 整数倍的字符替换为 *，keepLen <= 0 时按 3 处理
     */
    public static String obfuscate(String originData, int keepLen) {
        // Null or empty input gives an empty string, never null.
        if (TextUtils.isEmpty(originData)) {
            return "";
        }
        StringBuilder obfuscatedData = new StringBuilder();
        try {
            int len = originData.length();
            if (keepLen <= 0) {
                keepLen = 3;
            }
            // Example with keepLen 3: "abcdefg" becomes "*bc*ef*" because indexes 0, 3 and 6 are
            // masked; keepLen 1 masks every character.
            for (int i = 0; i < len; i++) {
                if (i % keepLen == 0) {
                    obfuscatedData.append("*");
                } else {
                    obfuscatedData.append(originData.charAt(i));
                }
            }
        } catch (Throwable e) {
            // On failure the partly built text is still returned instead of the exception.
            error("Obfuscate string error: " + e);
        }
        return obfuscatedData.toString();
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }
}
