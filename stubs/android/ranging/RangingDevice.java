// android.ranging.RangingDevice.
// Stand-in for the Android 16 (API 36) ranging API, which the Android host used here (android-all 15)
// lacks. The host has no ranging service: context.getSystemService(RangingManager.class) gives null
// there, so none of this is reached at run time; the classes carry what the callers build and read.
package android.ranging;

import java.util.UUID;

public final class RangingDevice {
    private final UUID mUuid;

    RangingDevice(UUID uuid) {
        mUuid = uuid;
    }

    public UUID getUuid() {
        return mUuid;
    }

    public static final class Builder {
        private UUID mUuid = UUID.randomUUID();

        public Builder setUuid(UUID uuid) {
            mUuid = uuid;
            return this;
        }

        public RangingDevice build() {
            return new RangingDevice(mUuid);
        }
    }
}
