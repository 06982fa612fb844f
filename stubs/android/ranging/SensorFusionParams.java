// android.ranging.SensorFusionParams.
// Stand-in for the Android 16 (API 36) ranging API, which the Android host used here (android-all 15)
// lacks. The host has no ranging service: context.getSystemService(RangingManager.class) gives null
// there, so none of this is reached at run time; the classes carry what the callers build and read.
package android.ranging;

public final class SensorFusionParams {
    private final boolean mEnabled;

    SensorFusionParams(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isSensorFusionEnabled() {
        return mEnabled;
    }

    public static final class Builder {
        private boolean mEnabled = true;

        public Builder setSensorFusionEnabled(boolean enabled) {
            mEnabled = enabled;
            return this;
        }

        public SensorFusionParams build() {
            return new SensorFusionParams(mEnabled);
        }
    }
}
