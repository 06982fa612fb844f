/*
 * Contract shared by the version-specific implementations behind FileChangeCheck: start a watch,
 * scan one path, list a directory, and report whether the backing service can be used. Each
 * operation takes a timeout and may be interrupted.
 */
package filecheck;

import android.content.Context;

public interface FileChangeCheckApi
{
    void startWatch(Context context, String source, String appPkgName, String channel, String backupTask,
                        int type, boolean useStaging, int packageUid, boolean writable, long timeoutMillis)
            throws InterruptedException, FileCheckException, FileChangeCheckException, FileScanException;

    ScanResult2 scanFile(Context context, String path, long timeoutMs)
            throws InterruptedException, FileCheckException, FileChangeCheckException, FileScanException;

    FileListResult listFiles(Context context, String path, long flags, int filter, long timeoutMs)
            throws InterruptedException, FileCheckException, FileChangeCheckException, FileScanException;

    boolean isSupported();
}
