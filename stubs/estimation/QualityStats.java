// Stand-in for the vendor proximity library's quality statistics (RangingTracker's spatial quality);
// not the algorithm. Projections are empty and their extent is 0.
package estimation;

import java.util.ArrayList;
import java.util.List;

import tracking.Track;

public class QualityStats {
    public QualityStats() {
    }

    /** Stand-in: no projected values. */
    public static List<Double> project(List<Track> measurements, int angleDegrees) {
        return new ArrayList<>();
    }

    /** Stand-in: no extent. */
    public static double extent(List<Double> values) {
        return 0.0;
    }
}
