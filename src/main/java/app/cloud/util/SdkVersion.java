/*
 * Fails class initialization with a RuntimeException when InfoCtorMarker.SDK_VERSION is negative;
 * otherwise it logs that version once, when the class is first loaded.
 */
package app.cloud.util;

import android.util.Log;

public class SdkVersion {

    public static final int VERSION = InfoCtorMarker.SDK_VERSION;
    public static final String TAG = "BrivaTorSdkBuild";

    static {
        if (VERSION < 0) {
            throw new RuntimeException("No BrivaTorSDK runtime!");
        }
        Log.i(TAG, "BrivaTorSdk version: " + VERSION);
    }
}
