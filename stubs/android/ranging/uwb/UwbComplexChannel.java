// android.ranging.uwb.UwbComplexChannel.
// Stand-in for the Android 16 (API 36) ranging API, which the Android host used here (android-all 15)
// lacks. The host has no ranging service: context.getSystemService(RangingManager.class) gives null
// there, so none of this is reached at run time; the classes carry what the callers build and read.
package android.ranging.uwb;

public final class UwbComplexChannel {
    public static final int UWB_CHANNEL_5 = 5;
    public static final int UWB_CHANNEL_9 = 9;
    public static final int UWB_PREAMBLE_CODE_INDEX_9 = 9;
    public static final int UWB_PREAMBLE_CODE_INDEX_10 = 10;
    public static final int UWB_PREAMBLE_CODE_INDEX_11 = 11;
    public static final int UWB_PREAMBLE_CODE_INDEX_12 = 12;

    private final int mChannel;
    private final int mPreambleIndex;

    UwbComplexChannel(int channel, int preambleIndex) {
        mChannel = channel;
        mPreambleIndex = preambleIndex;
    }

    public int getChannel() {
        return mChannel;
    }

    public int getPreambleIndex() {
        return mPreambleIndex;
    }

    public static final class Builder {
        private int mChannel = UWB_CHANNEL_9;
        private int mPreambleIndex = UWB_PREAMBLE_CODE_INDEX_11;

        public Builder setChannel(int channel) {
            mChannel = channel;
            return this;
        }

        public Builder setPreambleIndex(int index) {
            mPreambleIndex = index;
            return this;
        }

        public UwbComplexChannel build() {
            return new UwbComplexChannel(mChannel, mPreambleIndex);
        }
    }
}
