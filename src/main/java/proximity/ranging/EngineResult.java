package proximity.ranging;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stores the Direction Finder result provided in the callback.
 */
public class EngineResult {
    /**
     * Fields are assigned from the builder without copying, so the lists and arrays are shared
     * with the builder's owner.
     */
    public final UUID deviceId;
    public final int status;
    public final List<Double> azimuths;
    public final List<Double> elevations;
    public final double distance;

    // Estimated target positions.
    public final ArrayList<double[]> targetPositions;

    public final double[] currentPosition;

    public final double[] currentRotation;

    public final LogUtils state;
    public final PositionRelation positionState;
    public final DirectionFinderErrorCode error;

    /**
     * The constructor accepts any combination; the getters below check status on every read.
     */
    public EngineResult(DirectionFinderResultBuilder builder) {
        this.deviceId = builder.deviceId;
        this.status = builder.status;
        this.azimuths = builder.azimuths;
        this.elevations = builder.elevations;
        this.distance = builder.distance;
        this.targetPositions = builder.targetPositions;
        this.currentPosition = builder.currentPosition;
        this.currentRotation = builder.currentRotation;
        this.state = builder.state;
        this.positionState = builder.positionState;
        this.error = builder.error;
    }

    /**
     * Get the algorithm's status.
     */
    public @DirectionFinderStatus int getStatus() {
        return status;
    }

    /**
     * Gets the azimuth values. Invoking this method in any state other than STATUS_1 and
     * STATUS_COARSE_RANGING is an IllegalStateException.
     *
     * @return List of azimuth values
     */
    public List<Double> getAzimuths() {
        // Readable only in STATUS_1 and STATUS_COARSE_RANGING; every other status throws.
        if (status != DirectionFinderStatus.STATUS_1 && status != DirectionFinderStatus.STATUS_COARSE_RANGING)
            throw new IllegalStateException("getAzimuth(): invoked during invalid phase: status = " + status);
        return azimuths;
    }

    /**
     * Gets the elevation values. Invoking this method in any state other than STATUS_1 is an
     * IllegalStateException.
     *
     * @return List of elevation values
     */
    @Deprecated
    public List<Double> getElevations() {
        // Stricter than azimuths: STATUS_1 only.
        if (status != DirectionFinderStatus.STATUS_1)
            throw new IllegalStateException("getElevation(): invoked during invalid phase: status = " + status);
        return elevations;
    }

    /**
     * Get the device ID corresponding to the {@code DirectionFinder} object that generated this result.
     */
    public UUID getDeviceId() {
        return deviceId;
    }

    /**
     * Gets the distance value.
     *
     * @return Distance value
     */
    public double getDistance() {
        // Has no status guard. The no-AR-data path fills it while angles keep their defaults.
        return distance;
    }

    /**
     * Gets the target positions. Invoking this method in any state other than STATUS_1 is an
     * IllegalStateException.
     *
     * @return List of target positions
     */
    public List<double[]> getTargetPositions() {
        // STATUS_1 only, and the value can still be null, which is the builder default.
        if (status != DirectionFinderStatus.STATUS_1)
            throw new IllegalStateException("getTargetPosition(): invoked during invalid phase: status: " + status);
        return targetPositions;
    }

    /**
     * Gets the current position. Invoking this method during STATUS_INVALID is an IllegalStateException.
     *
     * @return Array of position values (x,y,z)
     */
    public double[] getCurrentPosition() {
        // Every status except STATUS_INVALID (-1) passes, including no-AR-data results carrying
        // ZERO_POSITION.
        if (status == DirectionFinderStatus.STATUS_INVALID)
            throw new IllegalStateException("getCurrentPosition(): invoked during invalid phase: status = " + status);
        return currentPosition;
    }

    /**
     * Gets the current rotation. Invoking this method during STATUS_INVALID is an IllegalStateException.
     *
     * @return Array of quaternion numbers (x,y,z,w) defining rotation
     */
    public double[] getCurrentRotation() {
        // Same rule as getCurrentPosition; results with no AR data carry IDENTITY_ROTATION.
        if (status == DirectionFinderStatus.STATUS_INVALID)
            throw new IllegalStateException("getCurrentRotation(): invoked during invalid phase: status = " + status);
        return currentRotation;
    }

    /**
     * The {@link LogUtils} enumeration for the {@link EngineListener} callback.
     */
    public LogUtils getState() {    
        return state;
    }

    public PositionRelation getPositionState() {
        return positionState;
    }

    public DirectionFinderErrorCode getError() {
        return error;
    }
}
