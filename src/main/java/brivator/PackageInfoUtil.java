/*
 * Package-manager helpers that report the on-disk APK size of a package and whether a package is
 * installed or enabled, each answered from its ApplicationInfo.
 */
package brivator;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;

public class PackageInfoUtil
{
    public static final String tag = "PkgInfoUtil";

    /**
     * Sums the lengths of the base APK and every split APK, and a path that is not a regular file
     * adds nothing, so a 10 MB base plus two 2 MB splits gives 14 MB. Expects applicationInfo to
     * be set.
     */
    public static long getPackageSize(PackageInfo packageInfo)
    {
        long ret = 0;

        File sourceDir = new File(packageInfo.applicationInfo.sourceDir);
        if (sourceDir.isFile())
        {
            ret += sourceDir.length();
        }

        if (packageInfo.applicationInfo.splitSourceDirs != null)
        {
            for (String splitDir : packageInfo.applicationInfo.splitSourceDirs)
            {
                File split = new File(splitDir);
                if (split.isFile())
                {
                    ret += split.length();
                }
            }
        }

        return ret;
    }

    public static boolean isPackageEnabled(Context context, String pkgName)
    {
        try
        {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(pkgName, 0);
            return info.enabled;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // A missing package also returns false, so false does not tell disabled apart from not
            // installed; only this case logs an error.
            Log.e(tag, "isPkgEnable ", e);
            return false;
        }
    }

    public static boolean isPackageInstalled(Context context, String pkgName)
    {
        try
        {
            context.getPackageManager().getApplicationInfo(pkgName, 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException ignore)
        {
            return false;
        }
    }
}
