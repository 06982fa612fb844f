/*
 * Asks AppOpsManager, through reflection on checkOpNoThrow(int, int, String), whether an app
 * operation is permitted for this app's own uid and package name.
 */
package app.util5;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * 系统权限工具类
 */
public class PermissionUtil {

    public static final String VERSION = "8.3.0";
    public static final String LIB_VERSION = "7.3.13";

    public static final String TAG = "PermssionUtil";

    public static boolean isSupported(Context context) {
        return true;
    }

    /**
     * Checks one fixed op code through checkOp.
     */
    public static boolean isAllowed(Context context) {
        return checkOp(context, 10020);
    }

    //To check whether the apk have the enough permission
    public static boolean checkOp(Context context, int pmOp) {
        boolean bRet = false;
        try {
            AppOpsManager appOpsMgr = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Method checkOp = appOpsMgr.getClass().getMethod("checkOpNoThrow", int.class, int.class, String.class);
            int uid = Process.myUid();
            Integer ret = (Integer) checkOp.invoke(appOpsMgr, pmOp, uid, context.getPackageName());
            bRet = (ret == 0);

        } catch (Throwable e) {
            Log.e(TAG, "not support", e);
        }
        return bRet;

    }

    public static void setAllowed(Context context, boolean allow) {
        return;
    }


}
