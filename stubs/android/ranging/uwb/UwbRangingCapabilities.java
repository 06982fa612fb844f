// android.ranging.uwb.UwbRangingCapabilities.
// Stand-in for the Android 16 (API 36) ranging API, which the Android host used here (android-all 15)
// lacks. The host has no ranging service: context.getSystemService(RangingManager.class) gives null
// there, so none of this is reached at run time; the classes carry what the callers build and read.
package android.ranging.uwb;

import java.util.Collections;
import java.util.List;

public final class UwbRangingCapabilities {
    private final List<Integer> mConfigIds;
    private final List<Integer> mChannels;
    private final List<Integer> mPreambleIndexes;
    private final List<Integer> mUpdateRates;
    private final List<Integer> mSlotDurations;

    UwbRangingCapabilities(List<Integer> configIds, List<Integer> channels, List<Integer> preambleIndexes,
            List<Integer> updateRates, List<Integer> slotDurations) {
        mConfigIds = configIds;
        mChannels = channels;
        mPreambleIndexes = preambleIndexes;
        mUpdateRates = updateRates;
        mSlotDurations = slotDurations;
    }

    public List<Integer> getSupportedConfigIds() {
        return Collections.unmodifiableList(mConfigIds);
    }

    public List<Integer> getSupportedChannels() {
        return Collections.unmodifiableList(mChannels);
    }

    public List<Integer> getSupportedPreambleIndexes() {
        return Collections.unmodifiableList(mPreambleIndexes);
    }

    public List<Integer> getSupportedRangingUpdateRates() {
        return Collections.unmodifiableList(mUpdateRates);
    }

    public List<Integer> getSupportedSlotDurations() {
        return Collections.unmodifiableList(mSlotDurations);
    }
}
