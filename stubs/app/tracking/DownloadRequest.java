// Stand-in for the vendor proximity library's model-fitting optimizer (TrajectoryPlanner's helper,
// solve from a start point over the tracks); not the algorithm. It fits nothing: the start point
// comes back unchanged with cost 0.
package app.tracking;

import java.util.List;

import org.apache.commons.math3.linear.MatrixUtils;

import tracking.Track;

public final class DownloadRequest {
    public BinderChannel solve(double[] start, List<Track> tracks, boolean refined) {
        return new BinderChannel(MatrixUtils.createRealVector(start.clone()), 0.0);
    }
}
