package com.xiaomi.aivsbluetoothsdk.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * File helpers of the SDK (debug audio files).
 */
public class FileUtil {

    private FileUtil() {
    }

    public static boolean checkFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * Path of external storage / appName / dirName / subDirName, creating the directories that
     * are missing, then fileName appended when it is given. Null or empty parts are skipped.
     */
    public static String splicingFilePath(String appName, String dirName, String subDirName, String fileName) {
        File dir = Environment.getExternalStorageDirectory();
        for (String part : new String[]{appName, dirName, subDirName}) {
            if (!TextUtils.isEmpty(part)) {
                dir = new File(dir, part);
            }
        }
        if (!dir.exists() && !dir.mkdirs()) {
            XLog.w("FileUtil", "splicingFilePath: cannot create " + dir.getPath());
        }
        if (TextUtils.isEmpty(fileName)) {
            return dir.getPath();
        }
        return new File(dir, fileName).getPath();
    }
}
