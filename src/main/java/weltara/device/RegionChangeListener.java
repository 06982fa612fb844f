package weltara.device;

/**
 * Receives device region changes. DeviceModule and RegionChangeObserver hand calls to TaskRunner
 * instead of calling it inline.
 */
public interface RegionChangeListener {
    void onRegionChanged();
}
