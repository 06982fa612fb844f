// Stand-in for the vendor proximity library's fusion solver (Estimator.solver); not the algorithm.
// It gives no result, so RangingTracker never leaves initialization.
package estimation;

import java.util.List;
import java.util.Optional;

import org.apache.commons.math3.linear.RealVector;

import tracking.Track;

public class FusionSolver {
    public Optional<List<RealVector>> solve(List<Fusion> steps, List<Track> measurements) {
        return Optional.empty();
    }
}
