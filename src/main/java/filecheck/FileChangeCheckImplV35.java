/*
 * Used on SDK 35 and above. Keeps the parent's scan, list and availability methods and replaces
 * startWatch alone, which here calls transferDataWithOverwrite and also passes the writable flag;
 * exceptions are mapped exactly as in FileChangeCheckImplV33.
 */
package filecheck;

import android.content.Context;

import restore.BackupErrorException;
import restore.BackupException;
import restore.BackupTimeoutException;
import restore.RestoreClient;

public class FileChangeCheckImplV35 extends FileChangeCheckImplV33
{
    @Override
    public void startWatch(Context context, String source, String appPkgName, String channel,
                           String backupTask, final int type, final boolean useStaging,
                           final int packageUid, final boolean writable, final long timeoutMillis)
            throws InterruptedException, FileCheckException, FileChangeCheckException, FileScanException
    {
        try
        {
            // Argument order matches the parent call, with writable inserted just before the
            // timeout.
            RestoreClient.transferDataWithOverwrite(context, source, appPkgName, channel,
                    backupTask, type, useStaging, packageUid, writable, timeoutMillis);
        }
        catch (BackupException e)
        {
            throw new FileCheckException(e);
        }
        catch (BackupErrorException e)
        {
            throw new FileChangeCheckException(e.errCode, e);
        }
        catch (BackupTimeoutException e)
        {
            throw new FileScanException(e);
        }
    }
}
