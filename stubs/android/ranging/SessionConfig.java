// android.ranging.SessionConfig.
// Stand-in for the Android 16 (API 36) ranging API, which the Android host used here (android-all 15)
// lacks. The host has no ranging service: context.getSystemService(RangingManager.class) gives null
// there, so none of this is reached at run time; the classes carry what the callers build and read.
package android.ranging;

public final class SessionConfig {
    private final SensorFusionParams mSensorFusionParams;
    private final DataNotificationConfig mDataNotificationConfig;
    private final boolean mAngleOfArrivalNeeded;

    SessionConfig(SensorFusionParams fusion, DataNotificationConfig notification, boolean aoa) {
        mSensorFusionParams = fusion;
        mDataNotificationConfig = notification;
        mAngleOfArrivalNeeded = aoa;
    }

    public boolean isAngleOfArrivalNeeded() {
        return mAngleOfArrivalNeeded;
    }

    public static final class Builder {
        private SensorFusionParams mFusion;
        private DataNotificationConfig mNotification;
        private boolean mAoa;

        public Builder setSensorFusionParams(SensorFusionParams params) {
            mFusion = params;
            return this;
        }

        public Builder setDataNotificationConfig(DataNotificationConfig config) {
            mNotification = config;
            return this;
        }

        public Builder setAngleOfArrivalNeeded(boolean needed) {
            mAoa = needed;
            return this;
        }

        public SessionConfig build() {
            return new SessionConfig(mFusion, mNotification, mAoa);
        }
    }
}
