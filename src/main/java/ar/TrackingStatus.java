/*
 * Tracking outcomes: TRACKING, the ARCore pause reasons, and NONE as the fallback.
 */
package ar;

public enum TrackingStatus {
    TRACKING,
    BAD_STATE,
    CAMERA_UNAVAILABLE,
    EXCESSIVE_MOTION,
    INSUFFICIENT_FEATURES,
    INSUFFICIENT_LIGHT,
    NONE
}
