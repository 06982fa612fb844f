// Stand-in for tracking.Measurement of the outside ranging/tracking library (the tree lacks it): one
// ranging input as AlgoEngine hands it over, the values copied from DirectionFinderRangingParameters.
package tracking;

import proximity.ranging.DirectionFinderRangingParameters;

public class Measurement {
    public final int technology;
    public final double distance;
    public final int rssi;
    public final long timestamp;
    public final int confidence;
    public final double rawConfidence;

    public Measurement(DirectionFinderRangingParameters params) {
        this.technology = params.getTechnology();
        this.distance = params.getDistance();
        this.rssi = params.getRssi();
        this.timestamp = params.getTimestamp();
        this.confidence = params.getConfidence();
        this.rawConfidence = params.getRawConfidence();
    }
}
