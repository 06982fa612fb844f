/*
 * Starts monitoring by calling PackageDeleter.deletePackage with the same arguments and maps its
 * failures: a DeleteTimeoutException becomes MonitorException, a DeleteException becomes
 * FileMonitorException with its errCode, and InterruptedException passes through.
 */
package filecheck;

import android.content.Context;

import restore.DeleteException;
import restore.DeleteTimeoutException;
import restore.PackageDeleter;

public class FileMonitorImpl implements FileMonitorApi
{
    @Override
    public void startMonitor(Context context, String path, int type, int timeoutMinutes, long timeoutMillis)
            throws InterruptedException, MonitorException, FileMonitorException
    {
        try
        {
            PackageDeleter.deletePackage(context, path, type, timeoutMinutes, timeoutMillis);
        }
        catch (DeleteTimeoutException e)
        {
            throw new MonitorException(e);
        }
        catch (DeleteException e)
        {
            throw new FileMonitorException(e.errCode, e);
        }
    }
}
