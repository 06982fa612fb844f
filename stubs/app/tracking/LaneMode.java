// Stand-in for the vendor proximity library's lane modes (near/far, picked by the last track's
// kind) with their tuning numbers; not the algorithm. The real numbers are not in the tree, so
// spacing, margin and limit are a neutral 0.0 here.
package app.tracking;

public enum LaneMode {
    NEAR,
    FAR;

    public final double spacing = 0.0;
    public final double margin = 0.0;
    public final double limit = 0.0;
}
