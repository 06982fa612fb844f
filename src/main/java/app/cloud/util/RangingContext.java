package app.cloud.util;

import android.os.Looper;

/**
 * Set up before each blocking call to a bound service (SecurityServiceConnection). Such a call
 * waits for onServiceConnected, which the main thread delivers, so it must run on a worker
 * thread; a call made on the main thread is logged.
 */
public class RangingContext {

    public static void init() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            BrivaTorLogger.warn("Blocking service call on the main thread. ");
        }
    }
}
