/*
 * Mutable holder for one device's metrics, copied field by field into EngineMetrics. Each quality
 * value stays NaN until it is set.
 */
package proximity.ranging;

import java.util.UUID;

public final class DirectionFinderMetricsBuilder {

    public final UUID deviceId;
    public double rangingAvailability = Double.NaN;

    public double rangingQuality = Double.NaN;

    public double spatialMovementQuality = Double.NaN;

    public DirectionFinderMetricsBuilder(UUID deviceId) {
        this.deviceId = deviceId;
    }
}
