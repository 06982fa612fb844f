// Stand-in for com.google.ar.core.Frame of ARCore (outside code; see Session.java). Never produced here,
// since no Session can be created.
package com.google.ar.core;

public class Frame {
    Frame() {
    }

    public Camera getCamera() {
        return new Camera();
    }

    public long getTimestamp() {
        return 0L;
    }

    public Pose getAndroidSensorPose() {
        return new Pose(new float[3], new float[]{0f, 0f, 0f, 1f});
    }
}
