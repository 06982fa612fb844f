package proximity.ranging;

/**
 * Nearby detection state of a DirectionFinderEngine, read and set by its device trackers: whether a
 * target has come near, and the strongest RSSI seen since (Integer.MIN_VALUE until measured).
 */
public final class DetectionFlags {
    public boolean nearby = false;
    public int highestRssi = Integer.MIN_VALUE;
}
