/*
 * Static entry point that chooses FileMonitorImpl on SDK 33 and above when the class loads and
 * forwards startMonitor to it. Support means only that an implementation exists; unlike
 * FileChangeCheck, no service is asked, and an unsupported call throws IllegalStateException.
 */
package filecheck;

import android.content.Context;

import app.cloud.util.SdkVersion;

public class FileMonitorFacade
{
    public static FileMonitorApi impl;

    static
    {
        if (SdkVersion.VERSION >= 33)
            impl = new FileMonitorImpl();
        else
            impl = null;
    }

    public static void startMonitor(Context context, String path, int type, int timeoutMinutes, long timeoutMs)
            throws InterruptedException, MonitorException, FileMonitorException
    {
        if (!isMonitorSupported())
            throw new IllegalStateException("function not support. ");

        impl.startMonitor(context, path, type, timeoutMinutes, timeoutMs);
    }

    public static boolean isMonitorSupported()
    {
        return impl != null;
    }
}
