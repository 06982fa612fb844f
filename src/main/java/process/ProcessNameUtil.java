package process;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

/**
 * Process checks for the local-control service.
 */
public final class ProcessNameUtil {
    /**
     * The service bound by central.control.CentralCore (its COMPONENT_CLASS).
     */
    public static final String LOCAL_CONTROL_SERVICE = "com.xiaomi.smarthome.localcontrol.common.ILocalControlService";

    private ProcessNameUtil() {
    }

    /**
     * The name of the calling process (the package name for the main process).
     */
    public static String getProcessName(Context context) {
        return Application.getProcessName();
    }

    /**
     * True when the calling process is the one the manifest assigns to the local-control
     * service, so its calls can go straight to CentralManager instead of through the binder.
     */
    public static boolean isServiceProcess(Context context) {
        try {
            ServiceInfo info = context.getPackageManager().getServiceInfo(
                    new ComponentName(context, LOCAL_CONTROL_SERVICE), 0);
            return TextUtils.equals(Application.getProcessName(), info.processName);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
