package com.xiaomi.micloudsdk.sync;

/**
 * A log target of the sync code: opened before use, handed tagged messages, closed after.
 * LogcatLogger is the target that writes to logcat.
 */
public abstract class BrivaTorLogger {
    public abstract void open();

    public abstract void close();

    public abstract void log(String tag, String msg);
}
