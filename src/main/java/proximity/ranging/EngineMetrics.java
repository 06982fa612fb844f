package proximity.ranging;

import androidx.annotation.NonNull;

import java.util.UUID;

/**
 * Stores the Direction Finder metrics result provided in the callback.
 */
public class EngineMetrics {
    /**
     * Immutable snapshot of a DirectionFinderMetricsBuilder; any metric the builder left unset
     * reads as NaN.
     */
    public final UUID deviceId;

    public final double rangingAvailability;
    public final double rangingQuality;
    public final double spatialMovementQuality;

    /**
     * The three doubles are copied by value, so later builder changes never reach this object.
     */
    public EngineMetrics(DirectionFinderMetricsBuilder builder) {
        this.deviceId = builder.deviceId;
        this.rangingAvailability = builder.rangingAvailability;
        this.rangingQuality = builder.rangingQuality;
        this.spatialMovementQuality = builder.spatialMovementQuality;
    }

    /**
     * Get the {@code DirectionFinder} deviceId ({@code UUID}) corresponding to this result.
     */
    public UUID getDeviceId() {
        return deviceId;
    }

    /**
     * Gets the ranging availability.
     */
    public double getRangingAvailability() {
        return rangingAvailability;
    }

    /**
     * Gets the ranging quality.
     */
    public double getRangingQuality() {
        return rangingQuality;
    }

    /**
     * Gets the spatial movement quality.
     */
    public double getSpatialMovementQuality() {
        return spatialMovementQuality;
    }

    @Override
    @NonNull
    public String toString() {
        return "DirectionFinderMetrics{" +
                "DeviceId=" + deviceId +
                ", RangingAvailability=" + rangingAvailability +
                ", RangingQuality=" + rangingQuality +
                ", SpatialMovementQuality=" + spatialMovementQuality +
                '}';
    }
}
