/*
 * Returns 240 on API level 36 or later and 300 on older releases.
 */
package sdk.compat;

import android.os.Build;

public final class SdkTimeouts {

    public static final long getTimeout() {
        if (Build.VERSION.SDK_INT >= 36) {
            return 240;
        } else {
            return 300;
        }
    }
}
