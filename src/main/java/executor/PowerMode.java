package executor;

/**
 * Intent passed to {@link ExecutorFactory} methods; the default factory ignores it.
 */
public enum PowerMode {

    /**
     * DefaultExecutorFactory never reads either constant.
     */
    LOW_POWER,

    HIGH_SPEED
}
