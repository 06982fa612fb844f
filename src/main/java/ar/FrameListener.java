/*
 * Receives one TrackingSample for each AR frame with a nonzero timestamp.
 */
package ar;

public interface FrameListener {
    void onFrame(final TrackingSample sample);
}
