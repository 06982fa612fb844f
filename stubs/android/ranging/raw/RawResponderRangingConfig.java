// android.ranging.raw.RawResponderRangingConfig.
// Stand-in for the Android 16 (API 36) ranging API, which the Android host used here (android-all 15)
// lacks. The host has no ranging service: context.getSystemService(RangingManager.class) gives null
// there, so none of this is reached at run time; the classes carry what the callers build and read.
package android.ranging.raw;

import android.ranging.RangingConfig;

public final class RawResponderRangingConfig extends RangingConfig {
    private final RawRangingDevice mDevice;

    RawResponderRangingConfig(RawRangingDevice device) {
        mDevice = device;
    }

    public RawRangingDevice getRawRangingDevice() {
        return mDevice;
    }

    public static final class Builder {
        private RawRangingDevice mDevice;

        public Builder setRawRangingDevice(RawRangingDevice device) {
            mDevice = device;
            return this;
        }

        public RawResponderRangingConfig build() {
            return new RawResponderRangingConfig(mDevice);
        }
    }
}
