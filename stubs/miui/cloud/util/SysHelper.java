// Stand-in for miui.cloud.util.SysHelper of the OS vendor's cloud framework (the host on a real
// phone): device capability checks answered from the Android host's PackageManager/TelephonyManager,
// and text masking.
package miui.cloud.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

public final class SysHelper {
    private SysHelper() {
    }

    public static boolean hasTelephonyFeature(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public static boolean hasSmsCapability(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.isSmsCapable();
    }

    /** Keeps the first {@code head} and last {@code tail} characters and masks the rest. */
    public static String maskMiddle(String s, int head, int tail, char mask) {
        if (s == null) {
            return null;
        }
        int n = s.length();
        if (n <= head + tail) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.substring(0, head));
        for (int i = head; i < n - tail; i++) {
            sb.append(mask);
        }
        sb.append(s.substring(n - tail));
        return sb.toString();
    }
}
