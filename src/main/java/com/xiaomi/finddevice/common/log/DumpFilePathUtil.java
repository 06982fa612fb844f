/*
 * Builds paths under the files directory of device-protected storage, all inside a dump folder.
 * Only the dctp and did helpers create their directories.
 */
package com.xiaomi.finddevice.common.log;

import android.content.Context;

import java.io.File;

public class DumpFilePathUtil {
    public static File getDumpFilePath(Context context) {
        return new File(context.createDeviceProtectedStorageContext().getFilesDir(), "dump");
    }

    public static File getLogFilePath(Context context) {
        return new File(context.createDeviceProtectedStorageContext().getFilesDir(), "dump/log");
    }

    public static File getDCTPFilePath(Context context) {
        File p = new File(context.createDeviceProtectedStorageContext().getFilesDir(), "dump/dctp");
        // mkdirs returns false when the folder already exists or cannot be made, and the result is
        // ignored either way.
        p.mkdirs();
        return p;
    }

    public static File getDidFilePath(Context context) {
        File p = new File(context.createDeviceProtectedStorageContext().getFilesDir(), "dump/did");
        p.mkdirs();
        return p;
    }
}
