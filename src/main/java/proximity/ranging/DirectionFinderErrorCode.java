package proximity.ranging;

/**
 * Error codes reported in a direction finder result.
 */
public enum DirectionFinderErrorCode {
    BAD_STATE,
    CAMERA_UNAVAILABLE,
    EXCESSIVE_MOTION,
    INSUFFICIENT_FEATURES,
    INSUFFICIENT_LIGHT,
    /**
     * Default in DirectionFinderResultBuilder when no error is set.
     */
    NONE
}
