package brivator;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Telephony checks of the find-device pages.
 */
public class NetworkUtils {

    /**
     * Whether a lost device could send its location by SMS here, so the pages mention SMS (and
     * its charge): the device is SMS capable and its SIM is ready.
     */
    public static boolean shouldShowSmsAlert(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager != null && telephonyManager.isSmsCapable()
                && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }
}
