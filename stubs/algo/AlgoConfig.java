// Stand-in for algo.AlgoConfig of the outside proximity algorithm library (the tree lacks it): the
// library's tuning holder, kept as one shared instance; no caller reads a value from it.
package algo;

public final class AlgoConfig {
    private static final AlgoConfig INSTANCE = new AlgoConfig();

    private AlgoConfig() {
    }

    public static AlgoConfig getInstance() {
        return INSTANCE;
    }
}
