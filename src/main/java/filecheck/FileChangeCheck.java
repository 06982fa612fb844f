/*
 * Static entry point for file watching, scanning and listing that picks one implementation when
 * the class loads and forwards every call to it. SDK 35 and above get FileChangeCheckImplV35, SDK
 * 33 and 34 get FileChangeCheckImplV33, and older versions get none. Each operation first calls
 * isSupported, which needs an implementation and a positive answer from it, and throws
 * IllegalStateException otherwise; checked failures from the implementation pass through
 * unchanged.
 */
package filecheck;

import android.content.Context;

import app.cloud.util.SdkVersion;
import brivator.Logger;

public class FileChangeCheck
{
    /**
     * Public and not final, so assigning it elsewhere changes what every call here uses.
     */
    public static FileChangeCheckApi impl;

    static
    {
        if (SdkVersion.VERSION >= 35)
            impl = new FileChangeCheckImplV35();
        else if (SdkVersion.VERSION >= 33)
            impl = new FileChangeCheckImplV33();
        else
            impl = null;
    }

    /**
     * Throws IllegalStateException, not one of the declared checked exceptions, when unsupported,
     * so callers should test isSupported first.
     */
    public static void startWatch(Context context, String source, String appPkgName,
                                  String channel, String backupTask, int type, boolean useStaging,
                                  int packageUid, boolean writable, long timeoutMillis)
            throws InterruptedException, FileCheckException, FileChangeCheckException, FileScanException
    {
        if (!isSupported())
            throw new IllegalStateException("function not support. ");

        impl.startWatch(context, source, appPkgName, channel, backupTask, type,
                useStaging, packageUid, writable, timeoutMillis);
    }

    public static ScanResult2 scanFile(Context context, String path, long timeoutMs)
            throws InterruptedException, FileCheckException, FileChangeCheckException, FileScanException
    {
        if (!isSupported())
            throw new IllegalStateException("function not support. ");

        return impl.scanFile(context, path, timeoutMs);
    }

    public static FileListResult listFiles(Context context, String path, long flags,
                                           int filter, long timeoutMs)
            throws InterruptedException, FileCheckException, FileChangeCheckException, FileScanException
    {
        if (!isSupported())
            throw new IllegalStateException("function not support. ");

        return impl.listFiles(context, path, flags, filter, timeoutMs);
    }

    public static boolean isFileChangeCheckEnabled() {
        // Needs both platform support and the "support_file_change_check" switch (brivator.Logger);
        // support is checked first.
        return isSupported() && Logger.isEnabled("support_file_change_check");
    }

    public static boolean isSupported()
    {
        return impl != null && impl.isSupported();
    }
}
