// android.ranging.raw.RawRangingDevice.
// Stand-in for the Android 16 (API 36) ranging API, which the Android host used here (android-all 15)
// lacks. The host has no ranging service: context.getSystemService(RangingManager.class) gives null
// there, so none of this is reached at run time; the classes carry what the callers build and read.
package android.ranging.raw;

import android.ranging.RangingDevice;
import android.ranging.uwb.UwbRangingParams;

public final class RawRangingDevice {
    private final RangingDevice mDevice;
    private final UwbRangingParams mUwbParams;

    RawRangingDevice(RangingDevice device, UwbRangingParams uwbParams) {
        mDevice = device;
        mUwbParams = uwbParams;
    }

    public RangingDevice getRangingDevice() {
        return mDevice;
    }

    public UwbRangingParams getUwbRangingParams() {
        return mUwbParams;
    }

    public static final class Builder {
        private RangingDevice mDevice;
        private UwbRangingParams mUwbParams;

        public Builder setRangingDevice(RangingDevice device) {
            mDevice = device;
            return this;
        }

        public Builder setUwbRangingParams(UwbRangingParams params) {
            mUwbParams = params;
            return this;
        }

        public RawRangingDevice build() {
            return new RawRangingDevice(mDevice, mUwbParams);
        }
    }
}
