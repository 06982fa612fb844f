// Stand-in for the vendor proximity library's measurement clusterer (measurement.Clusterer), which
// RangingTracker runs over its filtered measurements; not the algorithm. It finds no cluster: the
// summary is UNKNOWN with value 0.
package measurement;

import java.util.List;

import proximity.ranging.PositionRelation;
import tracking.StateEstimate;
import tracking.Track;

public class Clusterer {
    public Clusterer() {
    }

    public StateEstimate cluster(List<Track> measurements) {
        return new StateEstimate(PositionRelation.UNKNOWN, 0.0);
    }
}
