/*
 * Builds a PathClassLoader over the calling package's own APK files, with a caller-chosen parent
 * that is asked first. getApkPaths collects the base APK, only when the package declares code,
 * plus any split APKs into a single dex path string.
 */
package app.plugin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import dalvik.system.PathClassLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
Factory for generating a ClassLoader given a Context
 */
public class ClassLoaderFactory {
    /**
     * Parent-first: delegate is asked before any class is defined from apkPaths.
     */
    public static ClassLoader createClassLoader(Context context, ClassLoader delegate) {
        String apkPaths = getApkPaths(context);
        return new PathClassLoader(apkPaths, delegate);
    }

    public static String getApkPaths(Context context) {
        List<String> pathList = new ArrayList<>();

        ApplicationInfo applicationInfo = context.getApplicationInfo();
        // the base APK only counts when the package has code
        if ((applicationInfo.flags & ApplicationInfo.FLAG_HAS_CODE) != 0) {
            pathList.add(applicationInfo.sourceDir);
        }
        // split APKs, if any
        String[] splitSourceDirs = applicationInfo.splitSourceDirs;
        if (splitSourceDirs != null) {
            Collections.addAll(pathList, splitSourceDirs);
        }

        // A single entry is returned unchanged; more entries are joined with File.pathSeparator,
        // so base.apk plus split.apk become "base.apk:split.apk" on Android.
        if (pathList.size() == 1) {
            return pathList.get(0);
        } else {
            return TextUtils.join(File.pathSeparator, pathList);
        }
    }
}
