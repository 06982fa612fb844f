package accountutil;

import android.content.Context;

import devicecredential.DeviceIdUtil;

/**
 * The context and device id the cloud account layer works with: the context AccountManager2 was
 * initialised with, and the device id derived from it.
 */
public class DeviceUtils {

    public static Context getContext() {
        return AccountManager2.getContext();
    }

    /**
     * Null before AccountManager2.init, or when the device has no id.
     */
    public static String getDeviceId() {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        return DeviceIdUtil.getDeviceId(context);
    }
}
