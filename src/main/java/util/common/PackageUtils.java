/*
 * Reads package facts from the PackageManager of a given Context: the packages sharing a uid, an
 * app's version code, the debuggable flag of the calling app, and whether a package is present.
 * Each helper queries the manager afresh and keeps no state.
 */
package util.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;

import java.util.Arrays;
import java.util.List;

public class PackageUtils {
    public static final String TAG = "PackageUtils";
    
    public static String getPrimaryPackageName(Context context, int uid) {
        // sort packageName at this function will make the order of PackageName consistent.
        // thus the getPrimaryPackageName will only depend on itself.
        String packageNames[] = getPackagesForUid2(context, uid);
        if (packageNames != null && packageNames.length > 0) {
            // For a uid shared by "com.b" and "com.a" the result is "com.a", whatever order the
            // manager returns; the array is sorted in place.
            Arrays.sort(packageNames);
            return packageNames[0];
        }
        return null;
    }
    
    public static String[] getPackagesForUid2(Context context, int uid) {
        final String[] packageNames = context.getPackageManager().getPackagesForUid(uid);
        return packageNames;
    }
    
    public static int getVersionCode(Context context, String pkgname) {
        // -1 is returned for a package that is not found.
        int versionCode = -1;
        try {
            versionCode = context.getPackageManager().getPackageInfo(pkgname, 0).versionCode;
        } catch (NameNotFoundException e) {
            versionCode = -1;
        }
        return versionCode;
    }
    
    public static boolean isDebuggable(Context context) {
        if (context == null) {
            throw new NullPointerException("context cannot be null");
        }
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        return ((applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }
    
    public static boolean isAppInstalled(Context context, String pkgname) {
        
        // First scans every activity that handles ACTION_MAIN; if none belongs to the package, a
        // direct lookup follows, so packages without such an activity still count as installed.
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        final PackageManager pm = context.getPackageManager();
        final List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo info : list) {
            if (info.activityInfo.packageName.equals(pkgname)) {
                return true;
            }
        }
        
        try {
            pm.getApplicationInfo(pkgname, 0);
            return true;
        } catch (NameNotFoundException e) {
            // not installed
        }
        
        return false;
    }
}
