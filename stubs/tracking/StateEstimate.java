// Stand-in for tracking.StateEstimate of the outside ranging/tracking library (the tree lacks it):
// the clustering result of the ranged positions, i.e. the height estimate (value) that
// TrajectoryPlanner places its anchors at, and the relative position (method) it was found as.
// RangingTracker keeps it as its cluster summary.
package tracking;

import proximity.ranging.PositionRelation;

public class StateEstimate {
    public final PositionRelation method;
    public double value;

    public StateEstimate(double value) {
        this(PositionRelation.UNKNOWN, value);
    }

    public StateEstimate(PositionRelation method, double value) {
        this.method = method;
        this.value = value;
    }
}
