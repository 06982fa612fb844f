// android.ranging.raw.RawInitiatorRangingConfig.
// Stand-in for the Android 16 (API 36) ranging API, which the Android host used here (android-all 15)
// lacks. The host has no ranging service: context.getSystemService(RangingManager.class) gives null
// there, so none of this is reached at run time; the classes carry what the callers build and read.
package android.ranging.raw;

import android.ranging.RangingConfig;

import java.util.ArrayList;
import java.util.List;

public final class RawInitiatorRangingConfig extends RangingConfig {
    private final List<RawRangingDevice> mDevices;

    RawInitiatorRangingConfig(List<RawRangingDevice> devices) {
        mDevices = devices;
    }

    public List<RawRangingDevice> getRawRangingDevices() {
        return mDevices;
    }

    public static final class Builder {
        private final List<RawRangingDevice> mDevices = new ArrayList<>();

        public Builder addRawRangingDevice(RawRangingDevice device) {
            mDevices.add(device);
            return this;
        }

        public RawInitiatorRangingConfig build() {
            return new RawInitiatorRangingConfig(new ArrayList<>(mDevices));
        }
    }
}
