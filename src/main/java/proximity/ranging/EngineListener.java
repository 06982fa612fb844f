package proximity.ranging;

/**
 * Callback interface for direction finder results and metrics.
 */
public interface EngineListener {

    /**
     * Provides the Direction Finder result.
     *
     * @param result DirectionFinderResult object
     */
    void onResult(EngineResult result);

    /**
     * Provides the Direction Finder metrics.
     *
     * @param metrics DirectionFinderMetrics object
     */
    void onMetrics(EngineMetrics metrics);
}
