/*
 * Static helpers that check a permission for the current process and read Android system
 * properties by running the getprop command. isMiui builds on getSystemProperty.
 */
package app.util2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class SystemUtils {
    public static boolean hasPermission(Context context, String permission) {
        // The check uses this process's own pid and uid, so it reports what the app itself has
        // been granted.
        return (context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
                == PackageManager.PERMISSION_GRANTED);
    }

    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        java.lang.Process p = null;
        try {
            // Only the first output line of the child process is read. The finally block closes
            // the reader and destroys the process on both the normal and the failing path.
            p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            // This is null when the command prints nothing.
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
            if (p != null) {
                p.destroy();
            }
        }
        return line;
    }

    public static boolean isMiui() {
        String miuiVersionName = getSystemProperty("ro.miui.ui.version.name");
        String miOsVersionName = getSystemProperty("ro.mi.os.version.name");
        // True when either property is non-empty; TextUtils.isEmpty treats a null result from a
        // failed read as empty.
        return !TextUtils.isEmpty(miuiVersionName) || !TextUtils.isEmpty(miOsVersionName);
    }
}
