// android.ranging.RangingCapabilities.
// Stand-in for the Android 16 (API 36) ranging API, which the Android host used here (android-all 15)
// lacks. The host has no ranging service: context.getSystemService(RangingManager.class) gives null
// there, so none of this is reached at run time; the classes carry what the callers build and read.
package android.ranging;

import android.ranging.uwb.UwbRangingCapabilities;

public final class RangingCapabilities {
    private final UwbRangingCapabilities mUwb;

    RangingCapabilities(UwbRangingCapabilities uwb) {
        mUwb = uwb;
    }

    public UwbRangingCapabilities getUwbCapabilities() {
        return mUwb;
    }
}
