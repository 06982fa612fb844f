// Stand-in for the vendor proximity library's fusion step (one step over the candidates and the
// measurements, with its estimate); not the algorithm. The step's estimate is the candidates
// unchanged.
package estimation;

import java.util.List;

import org.apache.commons.math3.linear.RealVector;

import tracking.Track;

public class Fusion {
    public final List<RealVector> estimate;

    public Fusion(List<RealVector> estimate) {
        this.estimate = estimate;
    }

    public static Fusion step(List<RealVector> candidates, List<Track> measurements) {
        return new Fusion(candidates);
    }
}
