// android.ranging.DataNotificationConfig.
// Stand-in for the Android 16 (API 36) ranging API, which the Android host used here (android-all 15)
// lacks. The host has no ranging service: context.getSystemService(RangingManager.class) gives null
// there, so none of this is reached at run time; the classes carry what the callers build and read.
package android.ranging;

public final class DataNotificationConfig {
    public static final int NOTIFICATION_CONFIG_DISABLE = 0;
    public static final int NOTIFICATION_CONFIG_ENABLE = 1;
    public static final int NOTIFICATION_CONFIG_PROXIMITY_LEVEL = 2;
    public static final int NOTIFICATION_CONFIG_PROXIMITY_EDGE = 3;

    private final int mType;

    DataNotificationConfig(int type) {
        mType = type;
    }

    public int getNotificationConfigType() {
        return mType;
    }

    public static final class Builder {
        private int mType = NOTIFICATION_CONFIG_ENABLE;

        public Builder setNotificationConfigType(int type) {
            mType = type;
            return this;
        }

        public DataNotificationConfig build() {
            return new DataNotificationConfig(mType);
        }
    }
}
