/*
 * Names this app's processes from the package name and asks ActivityManager whether the main
 * process is the one behind a pid or is currently in the foreground. Both queries walk
 * getRunningAppProcesses and pick out the entry whose process name is the package name, so the
 * other processes named with the suffix constants never satisfy them.
 */
package app.json;

import android.app.ActivityManager;
import android.content.Context;

import java.util.Iterator;
import java.util.List;

public class ProcessUtil {
    public static final String EXTRA_PROCESS_NAME = "process_name";
    public static final String SUFFIX_CORE = ":core";
    public static final String SUFFIX_PLUGIN0 = ":plugin0";
    public static final String SUFFIX_PLUGIN1 = ":plugin1";
    public static final String SUFFIX_PLUGIN2 = ":plugin2";
    public static final String SUFFIX_PLUGIN3 = ":plugin3";
    public static final String SUFFIX_FRAME1 = ":frame1";
    public static final String SUFFIX_FRAME2 = ":frame2";
    public static final String SUFFIX_CAMERA = ":camera";
    public static final String ACTION_PROCESS_DEAD = "action.coremanager.process_dead";

    public ProcessUtil() {
    }

    public static String getMainProcessName(Context context) {
        return context.getPackageName();
    }

    public static String getPluginProcessName(Context context) {
        // The plugin name has no digit, unlike the SUFFIX_PLUGIN0 through SUFFIX_PLUGIN3
        // constants.
        return context.getPackageName() + ":plugin";
    }

    public static boolean isCurrentProcessPid(Context context, int pid) {
        // "activity" is the value of Context.ACTIVITY_SERVICE.
        Iterator iterator = ((ActivityManager)context.getSystemService("activity")).getRunningAppProcesses().iterator();

        ActivityManager.RunningAppProcessInfo info;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            info = (ActivityManager.RunningAppProcessInfo)iterator.next();
        } while(info.pid != pid || !getMainProcessName(context).equals(info.processName));

        return true;
    }

    // True when the main process is running in the foreground or is visible.
    public static boolean isAppInForeground(Context context) {
        List runningAppProcesses = ((ActivityManager)context.getSystemService("activity")).getRunningAppProcesses();
        // A null list means no process is reported as running, which is treated as not in the
        // foreground.
        if (runningAppProcesses == null) {
            return false;
        } else {
            Iterator iterator = runningAppProcesses.iterator();

            ActivityManager.RunningAppProcessInfo info;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                info = (ActivityManager.RunningAppProcessInfo)iterator.next();
            } while(!info.processName.equalsIgnoreCase(getMainProcessName(context)) || info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);

            return true;
        }
    }
}
