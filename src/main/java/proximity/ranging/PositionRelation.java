package proximity.ranging;

/**
 * Provides relative position information.
 */
public enum PositionRelation {
    CURRENT,
    DIFFERENT,
    BELOW,
    ABOVE,
    /**
     * Default in DirectionFinderResultBuilder when no relation is set.
     */
    UNKNOWN
}
