package account.service;

import android.util.Log;

/**
 * Log of the account code: one tag, info level.
 */
public class Logger {
    public static final String TAG = "PassportSDK";

    public static void log(String message) {
        Log.i(TAG, message);
    }
}
