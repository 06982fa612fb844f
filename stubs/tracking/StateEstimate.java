// Stand-in for tracking.StateEstimate of the outside ranging/tracking library (the tree lacks it):
// the current height estimate that TrajectoryPlanner places its anchors at.
package tracking;

public class StateEstimate {
    public double value;

    public StateEstimate(double value) {
        this.value = value;
    }
}
