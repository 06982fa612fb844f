/*
 * Logs each message to logcat at info level under the caller's tag; open and close do nothing.
 */
package com.xiaomi.micloudsdk.sync;

import android.util.Log;

public class LogcatLogger extends BrivaTorLogger {
    public LogcatLogger() {
    }

    @Override
    public void open() {
    }

    @Override
    public void close() {
    }

    @Override
    public void log(final String tag, final String msg) {
        Log.i(tag, msg);
    }
}
