/*
 * Immutable set of tuning values for ProximityFilter, with named presets. Equality, hashing and
 * the string form all go through fieldValues, so two policies holding the same eight values are
 * equal.
 */
package proximity.rtt;

import java.util.Arrays;

import records.RecordBase;

import tracking.HashHelper;
import tracking.ToStringHelper;

public final class RttPolicy extends RecordBase {
    public final double percentile;
    public final long referenceRssi;
    public final double distanceThreshold;
    public final int windowSize;
    public final double referenceDistance;
    public final int trimCount;
    public final long timeWindowMs;
    public final long maxOutlierCount;

    /**
     * DEFAULT is the only preset with a finite RSSI reference (-74 at distance 2.5); the others
     * use Long.MAX_VALUE and infinity, which keeps the weak-RSSI check in ProximityFilter from
     * rejecting.
     */
    public static final RttPolicy DEFAULT = new RttPolicy(4, 7, 0.3, 3000L, 4L, 4.0, -74L, 2.5);
    /**
     * Window of 5 trimmed by 2, a 5500 ms time window and 1 tolerated outlier.
     */
    public static final RttPolicy LONG_WINDOW = new RttPolicy(2, 5, 0.3, 5500L, 1L, 4.0, Long.MAX_VALUE, Double.POSITIVE_INFINITY);
    public static final RttPolicy UNBOUNDED = new RttPolicy(4, 7, 0.3, 3000L, 4L, 4.0, Long.MAX_VALUE, Double.POSITIVE_INFINITY);
    /**
     * Higher 0.4 percentile, a tighter 2.0 distance threshold and 2 tolerated outliers.
     */
    public static final RttPolicy UNBOUNDED_HALF_RATIO = new RttPolicy(4, 7, 0.4, 3000L, 2L, 2.0, Long.MAX_VALUE, Double.POSITIVE_INFINITY);
    /**
     * Window of one sample trimmed by one, so each batch replaces the history once it holds a
     * sample.
     */
    public static final RttPolicy SINGLE_SAMPLE = new RttPolicy(1, 1, 0.4, 3000L, 2L, 4.0, Long.MAX_VALUE, Double.POSITIVE_INFINITY);

    /**
     * The argument order differs from the field declaration order; the presets above follow the
     * constructor's order.
     */
    public RttPolicy(int trimCount, int windowSize, double percentile, long timeWindowMs, long maxOutlierCount,
                     double distanceThreshold, long referenceRssi, double referenceDistance) {

        this.trimCount = trimCount;
        this.windowSize = windowSize;
        this.percentile = percentile;
        this.timeWindowMs = timeWindowMs;
        this.maxOutlierCount = maxOutlierCount;
        this.distanceThreshold = distanceThreshold;
        this.referenceRssi = referenceRssi;
        this.referenceDistance = referenceDistance;

    }

    private boolean isSameConfig(Object obj) {
        if (obj == null) {
            return false;
        }
        Class otherClass = obj.getClass();
        if (RttPolicy.class != otherClass) {
            return false;
        }
        // Compares the eight values in order; boxed doubles compare through Double.equals, so NaN
        // equals NaN while 0.0 differs from -0.0.
        return Arrays.equals(fieldValues(), ((RttPolicy) obj).fieldValues());
    }

    /**
     * Fixed order of the eight values shared by equals, hashCode and toString; a new field has to
     * be added here for all three to see it.
     */
    private Object[] fieldValues() {
        Object[] objArr = new Object[8];
        objArr[0] = trimCount;
        objArr[1] = windowSize;
        objArr[2] = percentile;
        objArr[3] = timeWindowMs;
        objArr[4] = maxOutlierCount;
        objArr[5] = distanceThreshold;
        objArr[6] = referenceRssi;
        objArr[7] = referenceDistance;
        return objArr;

    }

    @Override
    public final boolean equals(Object obj) {
        return isSameConfig(obj);
    }

    @Override
    public final int hashCode() {
        return HashHelper.hash(RttPolicy.class, fieldValues());
    }

    @Override
    public final String toString() {
        // Passes the values together with a semicolon-separated string of eight single-letter
        // names.
        return ToStringHelper.format(fieldValues(), RttPolicy.class, "a;b;c;d;e;f;g;h");

    }

}
