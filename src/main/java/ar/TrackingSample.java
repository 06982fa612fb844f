/*
 * Record carrying a frame's status, millisecond timestamp, translation and rotation quaternion.
 */
package ar;

public record TrackingSample(
    TrackingStatus state,
    long timestampMs,
    double[] translation,
    double[] rotationQuaternion
) {
}
