/*
 * Mutable holder for one result, passed to the EngineResult constructor, which copies each field
 * reference. The defaults are one-element azimuth and elevation lists holding 0.0, a NaN distance,
 * null positions and rotation, and NONE, UNKNOWN and no error for the states.
 */
package proximity.ranging;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class DirectionFinderResultBuilder {

    public final UUID deviceId;
    public final int status;

    public List<Double> azimuths = SingleItemList.toList(0.0);

    public List<Double> elevations = SingleItemListUtil.toList(0.0);

    public double distance = Double.NaN;


    public ArrayList<double[]> targetPositions = null;

    public double[] currentPosition = null;

    public double[] currentRotation = null;

    public LogUtils state = LogUtils.NONE;

    public PositionRelation positionState = PositionRelation.UNKNOWN;

    public DirectionFinderErrorCode error =  DirectionFinderErrorCode.NONE;

    public DirectionFinderResultBuilder(UUID deviceId,  int status) {
        this.deviceId = deviceId;
        this.status = status;
    }

}
