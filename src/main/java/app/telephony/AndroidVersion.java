/*
 * Gives two flag values that are nonzero only from Android S_V2 (API 32) on, and 0 on earlier
 * releases.
 */
package app.telephony;

import android.os.Build;

public class AndroidVersion {

    public static int getMinSdkFlag() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2 ? 2 : 0;
    }

    public static int getMaxSdkFlag() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2 ? 4 : 0;
    }
}
