package sdk.log;

import android.os.Process;

import app.proxy.Logger;

/**
 * Log sink that puts the process and thread ids in front of each message, then hands it on.
 */
public class BinderChannel implements Logger.LogSink {
    public final Logger.LogSink next;

    public BinderChannel(Logger.LogSink next) {
        this.next = next;
    }

    public static BinderChannel format(Logger.LogSink next) {
        return new BinderChannel(next);
    }

    @Override
    public void write(int level, String tag, String message) {
        next.write(level, tag, "[" + Process.myPid() + "-" + Process.myTid() + "] " + message);
    }
}
