// android.ranging.uwb.UwbRangingParams.
// Stand-in for the Android 16 (API 36) ranging API, which the Android host used here (android-all 15)
// lacks. The host has no ranging service: context.getSystemService(RangingManager.class) gives null
// there, so none of this is reached at run time; the classes carry what the callers build and read.
package android.ranging.uwb;

/**
 * Session key info, ranging update rate and slot duration are stored but have no getters in this
 * stub, unlike the Android 16 class, which exposes them.
 */
public final class UwbRangingParams {
    private final int mSessionId;
    private final int mConfigId;
    private final UwbAddress mDeviceAddress;
    private final UwbAddress mPeerAddress;
    private final byte[] mSessionKeyInfo;
    private final int mRangingUpdateRate;
    private final int mSlotDuration;
    private final UwbComplexChannel mComplexChannel;

    UwbRangingParams(Builder b) {
        mSessionId = b.mSessionId;
        mConfigId = b.mConfigId;
        mDeviceAddress = b.mDeviceAddress;
        mPeerAddress = b.mPeerAddress;
        mSessionKeyInfo = b.mSessionKeyInfo;
        mRangingUpdateRate = b.mRangingUpdateRate;
        mSlotDuration = b.mSlotDuration;
        mComplexChannel = b.mComplexChannel;
    }

    public int getSessionId() {
        return mSessionId;
    }

    public int getConfigId() {
        return mConfigId;
    }

    public UwbAddress getDeviceAddress() {
        return mDeviceAddress;
    }

    public UwbAddress getPeerAddress() {
        return mPeerAddress;
    }

    public UwbComplexChannel getComplexChannel() {
        return mComplexChannel;
    }

    public static final class Builder {
        private final int mSessionId;
        private final int mConfigId;
        private final UwbAddress mDeviceAddress;
        private final UwbAddress mPeerAddress;
        private byte[] mSessionKeyInfo;
        private int mRangingUpdateRate;
        private int mSlotDuration;
        private UwbComplexChannel mComplexChannel;

        public Builder(int sessionId, int configId, UwbAddress deviceAddress, UwbAddress peerAddress) {
            mSessionId = sessionId;
            mConfigId = configId;
            mDeviceAddress = deviceAddress;
            mPeerAddress = peerAddress;
        }

        public Builder setSessionKeyInfo(byte[] info) {
            mSessionKeyInfo = info == null ? null : info.clone();
            return this;
        }

        public Builder setRangingUpdateRate(int rate) {
            mRangingUpdateRate = rate;
            return this;
        }

        public Builder setSlotDuration(int duration) {
            mSlotDuration = duration;
            return this;
        }

        public Builder setComplexChannel(UwbComplexChannel channel) {
            mComplexChannel = channel;
            return this;
        }

        public UwbRangingParams build() {
            return new UwbRangingParams(this);
        }
    }
}
