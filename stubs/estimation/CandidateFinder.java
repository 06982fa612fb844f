// Stand-in for the vendor proximity library's candidate finder (Estimator.candidateFinder); not the
// algorithm. It finds no candidates.
package estimation;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.linear.RealVector;

import tracking.Track;

public class CandidateFinder {
    public List<RealVector> find(List<Track> measurements, double height) {
        return new ArrayList<>();
    }
}
