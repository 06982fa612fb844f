// Stand-in for estimation.Estimator of the outside proximity algorithm library (the tree lacks it),
// the fusion state that DirectionFinderEngine keeps and RangingTracker initializes its anchors from;
// not the algorithm. Its candidate finder and solver are stand-ins that find nothing, so the
// cluster result stays empty.
package estimation;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.linear.RealVector;

public class Estimator {
    public final CandidateFinder candidateFinder = new CandidateFinder();
    public final FusionSolver solver = new FusionSolver();
    /** The latest candidate frames, newest last. */
    public List<List<RealVector>> recentEstimates = new ArrayList<>();
    public final List<Fusion> steps = new ArrayList<>();
    public List<RealVector> clusterResult = new ArrayList<>();

    public Estimator() {
    }
}
