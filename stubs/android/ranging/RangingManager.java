// android.ranging.RangingManager.
// Stand-in for the Android 16 (API 36) ranging API, which the Android host used here (android-all 15)
// lacks. The host has no ranging service: context.getSystemService(RangingManager.class) gives null
// there, so none of this is reached at run time; the classes carry what the callers build and read.
package android.ranging;

import java.util.concurrent.Executor;

public final class RangingManager {
    public interface RangingCapabilitiesCallback {
        void onRangingCapabilities(RangingCapabilities capabilities);
    }

    RangingManager() {
    }

    public void registerCapabilitiesCallback(Executor executor, RangingCapabilitiesCallback callback) {
    }

    public void unregisterCapabilitiesCallback(RangingCapabilitiesCallback callback) {
    }

    public RangingSession createRangingSession(Executor executor, RangingSession.Callback callback) {
        return new RangingSession(executor, callback);
    }
}
