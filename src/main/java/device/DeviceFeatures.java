package device;

import android.os.Build;

/**
 * Facts about the platform that the sync statistics depend on.
 */
public class DeviceFeatures {

    /**
     * Whether the telephony providers key rows by SIM id ("sim_id"/"simid" columns) rather than by
     * subscription id: platforms before subscription ids came in (Android 5.1).
     */
    public static boolean isSimIdSupported() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1;
    }
}
