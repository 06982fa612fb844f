// android.ranging.RangingData.
// Stand-in for the Android 16 (API 36) ranging API, which the Android host used here (android-all 15)
// lacks. The host has no ranging service: context.getSystemService(RangingManager.class) gives null
// there, so none of this is reached at run time; the classes carry what the callers build and read.
package android.ranging;

public final class RangingData {
    private final RangingMeasurement mDistance;
    private final int mRssi;
    private final long mTimestampMillis;

    RangingData(RangingMeasurement distance, int rssi, long timestampMillis) {
        mDistance = distance;
        mRssi = rssi;
        mTimestampMillis = timestampMillis;
    }

    public RangingMeasurement getDistance() {
        return mDistance;
    }

    public int getRssi() {
        return mRssi;
    }

    public long getTimestampMillis() {
        return mTimestampMillis;
    }
}
