// android.ranging.RangingPreference.
// Stand-in for the Android 16 (API 36) ranging API, which the Android host used here (android-all 15)
// lacks. The host has no ranging service: context.getSystemService(RangingManager.class) gives null
// there, so none of this is reached at run time; the classes carry what the callers build and read.
package android.ranging;

public final class RangingPreference {
    public static final int DEVICE_ROLE_RESPONDER = 0;
    public static final int DEVICE_ROLE_INITIATOR = 1;

    private final int mRole;
    private final RangingConfig mParams;
    private final SessionConfig mSessionConfig;

    RangingPreference(int role, RangingConfig params, SessionConfig sessionConfig) {
        mRole = role;
        mParams = params;
        mSessionConfig = sessionConfig;
    }

    public int getDeviceRole() {
        return mRole;
    }

    public RangingConfig getRangingParams() {
        return mParams;
    }

    public SessionConfig getSessionConfig() {
        return mSessionConfig;
    }

    public static final class Builder {
        private final int mRole;
        private final RangingConfig mParams;
        private SessionConfig mSessionConfig;

        public Builder(int role, RangingConfig params) {
            mRole = role;
            mParams = params;
        }

        public Builder setSessionConfig(SessionConfig config) {
            mSessionConfig = config;
            return this;
        }

        public RangingPreference build() {
            return new RangingPreference(mRole, mParams, mSessionConfig);
        }
    }
}
