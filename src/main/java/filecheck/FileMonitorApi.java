/*
 * Contract for starting a monitor on a path with two timeout values, one in minutes and one in
 * milliseconds.
 */
package filecheck;

import android.content.Context;

public interface FileMonitorApi
{
    void startMonitor(Context context, String path, int type, int timeoutMinutes, long timeoutMillis)
            throws InterruptedException, MonitorException, FileMonitorException;
}
