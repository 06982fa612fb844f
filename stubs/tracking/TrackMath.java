// Small partial replacement for tracking.TrackMath of the outside ranging/tracking library (the
// tree lacks it): the x-z projection of a position and column centering, as TrajectoryPlanner uses
// them. Its candidate scoring (computeDecibelScores) is the vendor proximity library's and only a
// stand-in here, not the algorithm: every point scores 0.
package tracking;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;

public final class TrackMath {
    private TrackMath() {
    }

    /** The (x, z) part of an (x, y, z) position. */
    public static RealVector toProjection(RealVector position) {
        return MatrixUtils.createRealVector(new double[]{position.getEntry(0), position.getEntry(2)});
    }

    /** The rows as a matrix with each column's mean subtracted. */
    public static RealMatrix centerColumns(double[][] rows) {
        RealMatrix m = MatrixUtils.createRealMatrix(rows);
        for (int c = 0; c < m.getColumnDimension(); c++) {
            double mean = 0.0;
            for (int r = 0; r < m.getRowDimension(); r++) {
                mean += m.getEntry(r, c);
            }
            mean /= m.getRowDimension();
            for (int r = 0; r < m.getRowDimension(); r++) {
                m.setEntry(r, c, m.getEntry(r, c) - mean);
            }
        }
        return m;
    }

    /** Stand-in: one score per point, all 0. */
    public static List<Double> computeDecibelScores(List<Track> tracks, List<RealVector> points,
            boolean refined, double weight) {
        List<Double> scores = new ArrayList<>(points.size());
        for (int i = 0; i < points.size(); i++) {
            scores.add(0.0);
        }
        return scores;
    }
}
