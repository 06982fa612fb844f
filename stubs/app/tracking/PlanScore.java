// Stand-in for the vendor proximity library's candidate-plan scoring (PlanScore.score over the
// tracks and its refine step); not the algorithm. It scores nothing: no matches, costs 0, and
// refine gives no result.
package app.tracking;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.apache.commons.math3.linear.RealVector;

import tracking.Track;

public final class PlanScore {
    /** Cost bounds a score is judged against. */
    public static final class Bounds {
        public final double upper;
        public final double margin;

        public Bounds(double upper, double margin) {
            this.upper = upper;
            this.margin = margin;
        }
    }

    public final List<BinderChannel> matches;
    public final double bestCost;
    public final Bounds account;

    public PlanScore(List<BinderChannel> matches, double bestCost, Bounds account) {
        this.matches = matches;
        this.bestCost = bestCost;
        this.account = account;
    }

    public static PlanScore score(List<Track> tracks, List<Logger> candidates) {
        return new PlanScore(Collections.emptyList(), 0.0, new Bounds(0.0, 0.0));
    }

    public Optional<List<RealVector>> refine(List<Logger> candidates) {
        return Optional.empty();
    }
}
