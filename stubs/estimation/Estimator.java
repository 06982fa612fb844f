// Stand-in for estimation.Estimator of the outside proximity algorithm library (the tree lacks
// it): DirectionFinderEngine only builds and keeps one.
package estimation;

public class Estimator {
    public Estimator() {
    }
}
