// Partial stand-in for measurement.Geometry of the vendor proximity library (the tree lacks it), as
// RangingTracker calls it. distance and toLocalFrame are plain vector math written here; refine and
// dynamicRange are the vendor algorithm and only stand-ins, not the algorithm: refine leaves the
// measurements unchanged and dynamicRange is 0.
package measurement;

import java.util.List;

import tracking.Track;

public final class Geometry {
    private Geometry() {
    }

    /** Euclidean distance of two (x, y, z) points. */
    public static double distance(double[] a, double[] b) {
        double dx = a[0] - b[0];
        double dy = a[1] - b[1];
        double dz = a[2] - b[2];
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * The world vector v in the frame of a device whose rotation is the quaternion q in (x, y, z, w)
     * order: v rotated by the inverse of q.
     */
    public static double[] toLocalFrame(double[] v, double[] q) {
        double x = -q[0];
        double y = -q[1];
        double z = -q[2];
        double w = q[3];
        // t = 2 * (q.xyz x v); v' = v + w * t + q.xyz x t
        double tx = 2.0 * (y * v[2] - z * v[1]);
        double ty = 2.0 * (z * v[0] - x * v[2]);
        double tz = 2.0 * (x * v[1] - y * v[0]);
        return new double[] {
            v[0] + w * tx + (y * tz - z * ty),
            v[1] + w * ty + (z * tx - x * tz),
            v[2] + w * tz + (x * ty - y * tx)};
    }

    /** Stand-in: leaves the measurements unchanged. */
    public static void refine(List<Track> measurements) {
    }

    /** Stand-in: no extent. */
    public static double dynamicRange(List<Track> measurements) {
        return 0.0;
    }
}
