/*
 * Starts clock correction by delivering an action intent for TimeCorrectionReceiver through
 * ForegroundService, does so only for SSL failures, and formats wall-clock or elapsed-realtime
 * timestamps for debug output.
 */
package com.xiaomi.finddevice.common.util;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.xiaomi.finddevice.v2.time.TimeCorrectionReceiver;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

import javax.net.ssl.SSLException;

import miui.cloud.common.XLogger;

public class TimeUtil {

    public static void correctTime(Context context) {
        Intent intent = new Intent(context, TimeCorrectionReceiver.class);
        intent.setAction("com.xiaomi.finddevice.CORRECT_TIME");
        ForegroundService.startSilently(context, intent);
    }

    public static void correctTimeIfNecessaryOnNetworkError(Context context, IOException vicious) {
        // Only SSLException and its subclasses start a correction; any other IOException is
        // ignored.
        if (vicious instanceof SSLException) {
            XLogger.log(vicious);
            correctTime(context);
        }
    }

    /**
     * Negative times give "N/A". Otherwise the default locale's date-time format is used.
     */
    public static String getDebugTimeSting(long time) {
        if (time < 0) {
            return "N/A";
        }
        return DateFormat.getDateTimeInstance().format(new Date(time));
    }

    public static String getDebugTimeStringElapsedRealtime(long elapsedRealtime) {
        if (elapsedRealtime < 0) {
            return "N/A";
        }
        // Shifts the current wall time by how far the given elapsed time lies from elapsed time
        // now. For example, wall time 1,000,000, elapsed now 50,000 and an input of 40,000 give
        // 990,000.
        long unix = System.currentTimeMillis() + (elapsedRealtime - SystemClock.elapsedRealtime());
        return getDebugTimeSting(unix);
    }
}
