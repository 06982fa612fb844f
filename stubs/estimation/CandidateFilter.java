// Stand-in for the vendor proximity library's candidate filter; not the algorithm. It passes the
// candidates on unchanged.
package estimation;

import java.util.List;

import org.apache.commons.math3.linear.RealVector;

import tracking.Track;

public final class CandidateFilter {
    private CandidateFilter() {
    }

    public static List<RealVector> select(List<RealVector> candidates, Track latest) {
        return candidates;
    }
}
