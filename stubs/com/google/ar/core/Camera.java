// Stand-in for com.google.ar.core.Camera of ARCore (outside code; see Session.java). Never produced
// here, since no Session can be created.
package com.google.ar.core;

public class Camera {
    Camera() {
    }

    public TrackingState getTrackingState() {
        return TrackingState.STOPPED;
    }

    public TrackingFailureReason getTrackingFailureReason() {
        return TrackingFailureReason.NONE;
    }
}
