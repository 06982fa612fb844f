/*
 * Implements the file-check operations by calling RestoreClient and translating its exceptions
 * into this package's types. Every method maps them the same way: BackupException becomes
 * FileCheckException, BackupErrorException becomes FileChangeCheckException carrying its errCode,
 * and BackupTimeoutException becomes FileScanException, while InterruptedException passes through.
 * Availability is whatever RestoreClient.isServiceAvailable reports.
 */
package filecheck;

import android.content.Context;

import restore.BackupErrorException;
import restore.BackupException;
import restore.BackupTimeoutException;
import restore.DirectoryInfo;
import restore.ListDirResult;
import restore.RegularFileInfo;
import restore.RestoreClient;
import restore.RestoreFileInfo;

/**
 * Implementation used on SDK 33 and 34; {@link FileChangeCheckImplV35} overrides startWatch.
 */
public class FileChangeCheckImplV33 implements FileChangeCheckApi
{
    @Override
    public void startWatch(Context context, String source, String appPkgName, String channel,
                        String backupTask, final int type, final boolean useStaging,
                        final int packageUid, final boolean writable, final long timeoutMillis)
        throws InterruptedException, FileCheckException, FileChangeCheckException, FileScanException
    {
        try
        {
            // Nothing is returned: success is a normal return of transferData2, and any failure
            // arrives as one of the three mapped exceptions.
            RestoreClient.transferData2(context, source, appPkgName, channel,
                    backupTask, type, useStaging, packageUid, timeoutMillis);
        }
        catch (BackupException e)
        {
            // The catch blocks are the same in all three methods, so a new RestoreClient exception
            // type has to be mapped in each of them.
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

    @Override
    public ScanResult2 scanFile(Context context, String path, long timeoutMs)
            throws InterruptedException, FileCheckException, FileChangeCheckException, FileScanException
    {
        try
        {
            // Only DirectoryInfo and RegularFileInfo are handled; any other subtype, or a null
            // result, ends in IllegalStateException, which is not translated.
            RestoreFileInfo info = RestoreClient.getDataFileInfo2(context, path, timeoutMs);
            // A directory yields only its path; a regular file also carries its size and content
            // digests.
            if (info instanceof DirectoryInfo)
                return new ScanResultPath(((DirectoryInfo) info).path);
            else if (info instanceof RegularFileInfo)
                return new ScanResultFileInfo(((RegularFileInfo) info).path,
                        ((RegularFileInfo) info).size, ((RegularFileInfo) info).md5, ((RegularFileInfo) info).sha1);
            else
                throw new IllegalStateException("unknown scan info " + info);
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

    @Override
    public boolean isSupported()
    {
        // Asks RestoreClient on every call; nothing is cached here.
        return RestoreClient.isServiceAvailable();
    }

    @Override
    public FileListResult listFiles(Context context, String path, long flags, int filter, long timeoutMs)
            throws InterruptedException, FileCheckException, FileChangeCheckException, FileScanException
    {
        try
        {
            // The listing's paths array and timestamp are passed into FileListResult as they are,
            // without copying.
            ListDirResult result = RestoreClient.listDataDir2(context, path, flags, filter, timeoutMs);
            return new FileListResult(result.paths, result.timestamp);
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
