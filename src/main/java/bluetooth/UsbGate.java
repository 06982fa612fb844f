package bluetooth;

import android.content.Context;

/**
 * Whether adb and USB transfer may stay on while the phone is locked in lost mode: only on a
 * debuggable build.
 */
public class UsbGate {

    public static boolean isAllowed(Context context) {
        return miui.os.Build.IS_DEBUGGABLE;
    }
}
